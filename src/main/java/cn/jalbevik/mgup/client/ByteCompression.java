/*
 * Inflates a complete zlib stream into a byte array, reading output in 1 KB chunks until the
 * stream ends and turning truncated or corrupt input into IllegalArgumentException.
 */
package cn.jalbevik.mgup.client;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * 解压服务器消息和资源文件(.d)中的zlib数据.
 */
public final class ByteCompression
{
    public static byte[] decompress( byte[] data )
    {
        Inflater inflater = new Inflater();
        inflater.setInput( data );
        ByteArrayOutputStream out = new ByteArrayOutputStream( data.length * 2 );
        byte[] chunk = new byte[1024];
        try
        {
            while( !inflater.finished() )
            {
                int n = inflater.inflate( chunk );
                // A zero-byte inflate that wants more input or a dictionary means the stream
                // stopped early; without this check the loop would never finish.
                if( n == 0 && (inflater.needsInput() || inflater.needsDictionary()) )
                {
                    throw new IllegalArgumentException( "数据不完整" );
                }
                out.write( chunk, 0, n );
            }
        } catch( DataFormatException e )
        {
            throw new IllegalArgumentException( e.getMessage() );
        } finally
        {
            inflater.end();
        }
        return out.toByteArray();
    }
}
