/*
 * Fetches a URL with an HTTP GET on a thread of its own and hands the response body to a
 * ResponseListener, wrapped in a PacketBuffer of the caller's type. The constructor sets a
 * 30-second deadline and starts the thread at once, so run() may begin before the constructor
 * returns. run() opens a gateway or a direct connection, but the constructor sets useGateway to
 * false, so the direct path is the one taken. On a timeout or a read failure the listener still
 * gets a buffer holding an empty byte block; only a failed open returns without calling it.
 */
package cn.jalbevik.mgup.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable
{
    private boolean useGateway = false;
    private String url;
    private String host;
    private String path;
    private short type;
    private ResponseListener listener = null;
    private long deadline = 0;

    public HttpFetcher( String url, ResponseListener listener, short type )
    {
        this.url = url;
        this.useGateway = false;

        this.listener = listener;
        this.type = type;
        // The deadline is an absolute time, 30 * 1000 ms after construction, and the read loop
        // checks it before each single-byte read.
        deadline = System.currentTimeMillis() + 30 * 1000;

        new Thread( this ).start();
    }
    
    /**
     * Sends the request to a fixed proxy address, with the real host in the X-Online-Host header
     * and only the path in the URL; any IOException yields null.
     */
    private HttpConnection openGatewayConnection()
    {
        HttpConnection conn = null;
        try
        {
            String urlPath = "http://10.0.0.172:80" + path;
            conn = (HttpConnection)Connector.open( urlPath, Connector.READ,
                                                   true );
            conn.setRequestProperty( "X-Online-Host", host );
            conn.setRequestMethod( "GET" );
            conn.setRequestProperty( "User-Agent",
                                     "Profile/MIDP-2.0 Configuration/CLDC-1.0" );
        } catch( IOException e )
        {
            conn = null;
            e.printStackTrace();
        }

        return conn;
    }

    private HttpConnection openDirectConnection()
    {
        HttpConnection conn = null;
        try
        {
            conn = (HttpConnection)Connector.open( url );
            conn.setRequestMethod( "GET" );
        } catch( IOException e )
        {
            conn = null;
            e.printStackTrace();
        }
        return conn;
    }

    public final void run()
    {
        HttpConnection conn = null;
        if( useGateway )
        {
            conn = openGatewayConnection();
        } else
        {
            conn = openDirectConnection();
        }

        if( conn == null )
        {
            System.out.println( "------Http连接失败------" );
            return;
        }

        DataInputStream dis = null;
        try
        {
            System.out.println( "------Http连接成功------conn.getURL() = " +
                                conn.getURL() );
            dis = new DataInputStream( conn.openInputStream() );
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            int c = 0;
            // Reading stops at end of stream or once the deadline passes; in the second case c is
            // not -1, which the next line uses to tell a complete body from a cut-off one.
            while( System.currentTimeMillis() < deadline && (c = dis.read()) != -1 )
            {
                content.write( c );
            }

            // A timed-out read gives an empty array, so partial data is thrown away; a complete
            // but empty body also has length 0 and logs the same timeout message.
            byte[] packet = c == -1 ? content.toByteArray() : new byte[0];
            if( packet == null || packet.length <= 0 )
            {
                System.out.println( "------Http连接超时------" );
            }
            PacketBuffer buffer = new PacketBuffer( type );
            // writeBytes puts a 3-byte length before the body, so the listener gets it back with
            // readBytes after rewinding.
            buffer.writeBytes( packet );
            listener.dispatch( buffer );
        } catch( IOException e )
        {
            System.out.println( "------Http读取数据失败------" );
            e.printStackTrace();

            // A failed read still notifies the listener, with a zero-length body, so it can detect
            // failure from an empty readBytes() result.
            PacketBuffer buffer = new PacketBuffer( type );
            buffer.writeBytes( new byte[0] );
            listener.dispatch( buffer );
        } finally
        {
            try
            {
                if( dis != null )
                {
                    dis.close();
                }
                conn.close();
            } catch( IOException e )
            {
                System.out.println( "----Http关闭连接时出现错误-----" );
                e.printStackTrace();
            }
        }
    }
}
