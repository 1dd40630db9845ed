/*
 * Sends queued byte packets over a DataOutputStream on a dedicated thread that the constructor
 * starts. enqueue() appends to a Vector and wakes the thread; run() writes and flushes packets in
 * FIFO order and waits on this object's monitor while the queue is empty. The loop ends once
 * stop() is called or MGUPMidlet.running turns false, after which the stream is closed.
 */
package cn.jalbevik.mgup.client;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class MessageWriter implements Runnable
{
    private DataOutputStream out = null;
    private Vector queue = new Vector();
    private boolean running = true;

    /**
     * Static, so it totals bytes written by every writer, counting only writes that did not throw.
     */
    private static int bytesSent = 0;

    public MessageWriter( DataOutputStream out )
    {
        this.out = out;
        
        new Thread( this ).start();
    }

    public final void stop()
    {
        running = false;
        synchronized( this )
        {
            notifyAll();
        }
    }

    public final void enqueue( byte[] packet )
    {
        queue.addElement( packet );
        synchronized( this )
        {
            notifyAll();
        }
    }

    public final void run()
    {
        while( MGUPMidlet.running && running )
        {
            if( queue.size() > 0 )
            {
                byte[] packet = (byte[])queue.elementAt( 0 );
                // The packet leaves the queue before the write, so one whose write throws is
                // dropped, not retried.
                queue.removeElementAt( 0 );
                try
                {
                    out.write( packet );
                    out.flush();
                    bytesSent += packet.length;
                }catch( Exception e )
                {
                    System.out.println( "发送消息出现错误,丢弃该消息!" );
                    e.printStackTrace();
                }
            }else
            {
                synchronized( this )
                {
                    try
                    {
                        // Checking again under the lock means a packet added after the outer size
                        // check is not slept through, because enqueue's notifyAll must wait for
                        // this lock.
                        if( queue.size() == 0 )
                        {
                            wait();
                        }
                    }catch( InterruptedException e )
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        try
        {
            out.close();
        }catch( IOException e )
        {
            e.printStackTrace();
        }
    }
}
