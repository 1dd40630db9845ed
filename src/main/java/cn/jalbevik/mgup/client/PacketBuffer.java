/*
 * Big-endian read/write cursor over a byte array, tagged with a message type, used to build and
 * parse messages. Reads and writes share one position, so after writing a message rewind() is
 * needed before reading it back. Byte blocks and strings carry a 3-byte length prefix, each char
 * takes 2 bytes, and toPacket() frames the written bytes with a 2-byte total length and a 2-byte
 * type. Callers must stay within the array: going past its end throws
 * ArrayIndexOutOfBoundsException.
 */
package cn.jalbevik.mgup.client;

public final class PacketBuffer
{
    private short type = 0;
    private byte[] buffer = null;
    private int position = 0;
    public boolean flag = false;
    public PacketBuffer( int type )
    {
        this.type = (short)type;
        // Fixed capacity of 1024 bytes; the array never grows.
        this.buffer = new byte[1024];
        position = 0;
    }

    /**
     * Keeps the given array itself, not a copy, and starts reading from its first byte.
     */
    public PacketBuffer( int type, byte[] buffer )
    {
        this.type = (short)type;
        this.buffer = buffer;
        position = 0;
    }

    public final void rewind()
    {
        position = 0;
    }

    /**
     * Drops the array, so later reads, writes and getData throw NullPointerException.
     */
    public final void clear()
    {
        position = 0;
        type = 0;
        buffer = null;
    }

    public final void writeBoolean( boolean v )
    {
        buffer[position++] = (byte)(v ? 1 : 0);
    }

    public final boolean readBoolean()
    {
        // Only the byte 1 reads as true; any other value, not just 0, reads as false.
        boolean b = buffer[position++] == 1 ? true : false;
        return b;
    }

    public final void writeByte( byte v )
    {
        buffer[position++] = v;
    }

    public final byte readByte()
    {
        return buffer[position++];
    }

    public final void writeBytes( byte[] v )
    {
        // The 3-byte prefix holds lengths up to 16,777,215; a 300-byte block writes 00 01 2C and
        // then the data.
        this.writeMedium( v.length );
        for( int i = 0; i < v.length; i++ )
        {
            this.writeByte( v[i] );
        }
    }

    public final byte[] readBytes()
    {
        byte[] v = new byte[this.readMedium()];
        for( int i = 0; i < v.length; i++ )
        {
            v[i] = this.readByte();
        }
        return v;
    }

    public final void writeShort( short v )
    {
        buffer[position++] = (byte)(v >>> 8);
        buffer[position++] = (byte)v;
    }

    public final short readShort()
    {
        // Masking with 0xFF stops sign extension, and Java evaluates the left operand first, so
        // the high byte is read first: 0x01, 0xF4 gives 256 + 244 = 500.
        return (short)(((buffer[position++] & 0xFF) << 8) + (buffer[position++] & 0xFF));
    }

    public final void writeInt( int v )
    {
        buffer[position++] = (byte)(v >>> 24);
        buffer[position++] = (byte)(v >>> 16);
        buffer[position++] = (byte)(v >>> 8);
        buffer[position++] = (byte)v;
    }

    public final int readInt()
    {
        int result = 0;
        // A first byte of 0x80 or more makes the result negative, matching what writeInt stores
        // for negative values.
        result = ((buffer[position++] & 0xFF) << 24)
                 + ((buffer[position++] & 0xFF) << 16)
                 + ((buffer[position++] & 0xFF) << 8)
                 + (buffer[position++] & 0xFF);
        return result;
    }

    private void writeMedium( int v )
    {
        buffer[position++] = (byte)(v >>> 16);
        buffer[position++] = (byte)(v >>> 8);
        buffer[position++] = (byte)v;
    }

    private int readMedium()
    {
        int result = 0;
        result = ((buffer[position++] & 0xFF) << 16)
                 + ((buffer[position++] & 0xFF) << 8)
                 + (buffer[position++] & 0xFF);
        return result;
    }

    public final void writeLong( long v )
    {
        buffer[position++] = (byte)((v >>> 56) & 0xFF);
        buffer[position++] = (byte)((v >>> 48) & 0xFF);
        buffer[position++] = (byte)((v >>> 40) & 0xFF);
        buffer[position++] = (byte)((v >>> 32) & 0xFF);
        buffer[position++] = (byte)((v >>> 24) & 0xFF);
        buffer[position++] = (byte)((v >>> 16) & 0xFF);
        buffer[position++] = (byte)((v >>> 8) & 0xFF);
        buffer[position++] = (byte)(v & 0xFF);
    }

    public final long readLong()
    {
        long result = 0;
        // Each byte is widened to long before shifting, because an int shift by 32 or more would
        // use only the low five bits of the distance.
        result = ((long)(buffer[position++] & 0xff) << 56)
                 + ((long)(buffer[position++] & 0xff) << 48)
                 + ((long)(buffer[position++] & 0xff) << 40)
                 + ((long)(buffer[position++] & 0xff) << 32)
                 + ((long)(buffer[position++] & 0xff) << 24)
                 + ((long)(buffer[position++] & 0xff) << 16)
                 + ((long)(buffer[position++] & 0xff) << 8)
                 + ((long)(buffer[position++] & 0xff));

        return result;
    }  

    public final void writeString( String v )
    {
        // A null string is written as empty, so readString returns "" rather than null.
        if( v == null )
        {
            v = "";
        }
        // The prefix counts chars, not bytes: "ab" writes 00 00 02 then 00 61 00 62, 7 bytes in
        // all.
        this.writeMedium( v.length() );
        for( int i = 0; i < v.length(); i++ )
        {
            char b = v.charAt( i );
            writeShort( (short)b );
        }
    }

    public final String readString()
    {
        int len = this.readMedium();
        StringBuffer buf = new StringBuffer( len );
        for( int i = 0; i < len; i++ )
        {
            char b = (char)readShort();
            buf.append( b );
        }
        return buf.toString();
    }

    public final short getType()
    {
        return type;
    }

    public final byte[] getData()
    {
        // Returns the backing array itself when it is exactly full, a copy of the first position
        // bytes when partly written, and null when position is 0.
        if( position == buffer.length )
        {
            return buffer;
        }else if( position > 0 )
        {
            byte[] data = new byte[position];
            System.arraycopy( buffer, 0, data, 0, position );
            return data;
        }else
        {
            return null;
        }
    }

    protected final byte[] toPacket()
    {
        // The length field counts its own 2 bytes and the 2-byte type as well as the data, so 10
        // data bytes give a length of 14.
        byte[] packet = new byte[position + 4];
        // Both header fields are 2 bytes, so a total above 32767 is refused with an exception
        // instead of being written.
        if( packet.length > 32767 || type > 32767 )
        {
            throw new RuntimeException( "出错了:简化版消息长度和消息类型用short表示,最大值为 " +
                                        Short.MAX_VALUE + ",当前消息长度 = " +
                                        packet.length + ",消息类型 = " + type );
        } else
        {
            // 最终包: length(2byte)-messageType(2byte)-data(nbyte)

            packet[0] = (byte)(packet.length >>> 8);
            packet[1] = (byte)packet.length;

            packet[2] = (byte)(type >>> 8);
            packet[3] = (byte)type;

            if( position > 0 )
            {
                System.arraycopy( buffer, 0, packet, 4, position );
            }

            return packet;
        }
    }

    /**
     * Replaces the whole array with the decompressed result without touching position; if
     * decompression throws, the old array stays and the error is only printed.
     */
    public final void decompress()
    {
        if( buffer != null && buffer.length > 0 )
        {
            try
            {
                buffer = ByteCompression.decompress( buffer );
            } catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }
}
