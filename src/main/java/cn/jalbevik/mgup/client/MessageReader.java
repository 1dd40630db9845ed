/*
 * Runs a background thread that reads framed messages from the server stream and hands each one to
 * ResponseListener.dispatch. Each frame starts with an unsigned 16-bit total length and a 16-bit
 * command. Commands listed in commandIds carry one extra flag byte before the body. The loop ends
 * when the midlet or this reader stops, on a length of 0xFFFF, or on any exception, and the stream
 * is then closed.
 */
package cn.jalbevik.mgup.client;

import java.io.DataInputStream;
import java.io.IOException;

public final class MessageReader implements Runnable {
    private DataInputStream input;
    private short command = 0;
    private int length = 0;
    private boolean running = true;
    private boolean encrypted = false;
    /** 协议处理器 */
    private ResponseListener manager = null;
    /** 收到信息的字节数 */
    private static int bytesReceived = 0;

    /**
     * Commands whose body is preceded by the flag byte; each message is checked against the list
     * with a linear scan.
     */
    private final short[] commandIds= new short [] {
        (short)20815, (short)20709, (short)20710, (short)20717, (short)20409, (short)20412, 
        (short)20714, (short)20101, (short)20201, (short)21001, (short)20911, (short)20407, (short)20724, (short)20413, 
        (short)20414, (short)20801, (short)20802, (short)20803, (short)20805, (short)20807, (short)20816, (short)20424, 
        (short)20439, (short)20810, (short)20812, (short)20818, (short)20425, (short)20814, (short)10919, (short)20920, 
        (short)20901, (short)20907, (short)20203, (short)20204, (short)20206, (short)20446, (short)20456, (short)20104, 
        (short)21008, (short)21009, (short)20915, (short)20912, (short)20208, (short)20461, (short)20462, (short)20469, 
        (short)22001, (short)20475, (short)20719, (short)20477, (short)20483, (short)20918, (short)21016, (short)21017, 
        (short)20210, (short)20122, (short)21031, (short)20215, (short)20124, (short)20127, (short)20125, (short)22006, 
        (short)23002, (short)21039, (short)21040, (short)20131, (short)20822
    };

    private int readCount = 0;

    /**
     * The thread starts here, so the reader is already consuming input when the constructor
     * returns.
     */
    public MessageReader(DataInputStream in, ResponseListener respListener) {
        input = in;
        manager = respListener;
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * 停止Reader线程.
     */
    public final void stop() {
        // The flag is checked only before the next length read. A thread blocked on the stream
        // leaves when data arrives or the stream fails, e.g. when ResponseListener.close closes
        // the socket.
        running = false;
    }

    /**
     * Reader线程，持续地从服务器获取信息.
     */
    public final void run() {
        try {
            // readShort returns -1 for the bytes 0xFFFF, so that length ends the loop; end of
            // stream throws instead and is handled below.
            while (MGUPMidlet.running && running && (length = input.readShort()) != -1) {
                length &= 65535; //short 转成无符号
                command = input.readShort();
                encrypted = false;

                // 这些命令在内容前多一个标志字节
                byte[] content = null;
                for (int i = 0; i < commandIds.length; i++) {
                    if (command == commandIds[i]) {
                        encrypted = input.readByte() == 1;
                        // The length includes the 4 header bytes and the flag byte: a length of 20
                        // leaves 15 body bytes.
                        content = new byte[length - 5];
                        break;
                    }
                }
                if (content == null) {
                    // Without the flag byte, a length of 20 leaves 16 body bytes.
                    content = new byte[length - 4];
                }

                // read may return fewer bytes than asked. The rest are taken one at a time with
                // readByte, which blocks until they arrive.
                readCount = input.read(content);
                if (readCount != content.length) {
                    while (readCount < content.length) {
                        content[readCount++] = input.readByte();
                    }
                }

                //收到的每一条消息创建一个自己的协议对象
                PacketBuffer packetbuffer = new PacketBuffer(command, content);
                packetbuffer.flag = encrypted;
                manager.dispatch(packetbuffer);

                // Counts whole frames, header included, summed over every reader because the field
                // is static.
                bytesReceived += length;
                Thread.sleep(5L);
            }
        } catch (Exception e) {
        	System.out.println("~~~~网络故障,收消息时出现错误~~~~");
            e.printStackTrace();
            // A failure after a stop request is not reported. Otherwise close(true) tears down the
            // connection and notifies the session.
            if (MGUPMidlet.running && running) {
                manager.close(true);
            }
        }
        try {
            input.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
