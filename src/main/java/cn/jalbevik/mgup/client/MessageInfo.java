/*
 * Read-only record of one message's time, title, kind byte and content, whose protected fields are
 * set by same-package code.
 */
package cn.jalbevik.mgup.client;

public final class MessageInfo
{
    protected long time;
    protected String title;
    protected byte kind;
    protected String content;

    public final long getTime()
    {
        return time;
    }

    public final String getTitle()
    {
        return title;
    }

    public final byte getKind()
    {
        return kind;
    }

    public final String getContent()
    {
        return content;
    }
}
