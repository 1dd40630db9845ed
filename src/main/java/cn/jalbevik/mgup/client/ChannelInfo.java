/*
 * Read-only record of one channel's name, URL, count and summary, whose protected fields are
 * filled by code in the same package; updateTime has no getter.
 */
package cn.jalbevik.mgup.client;

public final class ChannelInfo
{
    protected long updateTime;
    protected String name;
    protected String url;
    protected int count;
    protected String summary;

    public final String getName()
    {
        return name;
    }

    public final String getUrl()
    {
        return url;
    }

    public final int getCount()
    {
        return count;
    }

    public final String getSummary()
    {
        return summary;
    }
}
