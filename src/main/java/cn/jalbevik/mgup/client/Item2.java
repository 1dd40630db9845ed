/*
 * Holds three strings read through getters: getTitle returns name, getContent value, getUrl extra.
 */
package cn.jalbevik.mgup.client;

public final class Item2
{
    protected String name;
    protected String value;
    protected String extra;

    public final String getTitle()
    {
        return name;
    }

    public final String getContent()
    {
        return value;
    }

    public final String getUrl()
    {
        return extra;
    }
}
