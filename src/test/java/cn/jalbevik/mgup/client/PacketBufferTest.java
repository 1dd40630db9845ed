/*
 * Round-trips PacketBuffer's typed writes through a second buffer built from the same bytes,
 * checks the header toPacket puts before the body, and checks that decompress inflates a zlib body
 * but leaves bytes it cannot inflate readable as written.
 */
package cn.jalbevik.mgup.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.zip.Deflater;

import org.junit.Test;

public class PacketBufferTest {

    /** What a writer puts in, a reader of the same bytes takes out, in order. */
    @Test
    public void eachTypeReadsBackAsWritten() {
        PacketBuffer out = new PacketBuffer(10304);
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeByte((byte) -7);
        out.writeShort((short) -2);
        out.writeInt(0x80000001);
        out.writeLong(-1234567890123L);
        out.writeString("角色Ab");
        // A null string is written so that it reads back as the empty string, as the assertion
        // below expects.
        out.writeString(null);
        out.writeBytes(new byte[] {1, (byte) 0xff, 3});

        PacketBuffer in = new PacketBuffer(10304, out.getData());
        assertTrue(in.readBoolean());
        assertFalse(in.readBoolean());
        assertEquals(-7, in.readByte());
        assertEquals(-2, in.readShort());
        assertEquals(0x80000001, in.readInt());
        assertEquals(-1234567890123L, in.readLong());
        assertEquals("角色Ab", in.readString());
        assertEquals("", in.readString());
        assertArrayEquals(new byte[] {1, (byte) 0xff, 3}, in.readBytes());
    }

    /** The frame is length:u16 (header included) type:u16 body, as MessageReader reads it. */
    @Test
    public void toPacketPutsLengthAndTypeBeforeTheBody() {
        PacketBuffer pkt = new PacketBuffer(0x7d1);
        pkt.writeShort((short) 5);
        pkt.writeString("v1");
        byte[] frame = pkt.toPacket();
        assertEquals(4 + 2 + 3 + 4, frame.length);
        // The first two bytes, big-endian, hold the whole frame length, the 4-byte header
        // included.
        assertEquals(frame.length, ((frame[0] & 0xff) << 8) | (frame[1] & 0xff));
        assertEquals(0x7d1, ((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
        // getData holds only the body, so a reader over it starts at the short, not at the header.
        PacketBuffer body = new PacketBuffer(0, pkt.getData());
        assertEquals(5, body.readShort());

        // An empty body still gives a 4-byte frame: length and type alone.
        assertEquals(4, new PacketBuffer(1).toPacket().length);
    }

    @Test
    public void decompressInflatesZlibAndLeavesOtherDataAlone() {
        PacketBuffer plain = new PacketBuffer(20815);
        plain.writeInt(42);
        plain.writeString("地图");
        byte[] data = plain.getData();
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        byte[] packed = new byte[256];
        // n is how many of the 256 bytes the deflater filled; only those are copied out as the
        // compressed body.
        int n = deflater.deflate(packed);
        byte[] compressed = new byte[n];
        System.arraycopy(packed, 0, compressed, 0, n);

        PacketBuffer in = new PacketBuffer(20815, compressed);
        in.decompress();
        assertEquals(42, in.readInt());
        assertEquals("地图", in.readString());

        // These bytes are not a zlib stream, so decompress leaves them as they are: readShort
        // gives 0 from the two zero bytes and readByte gives 7.
        PacketBuffer bad = new PacketBuffer(20815, new byte[] {0, 0, 7});
        bad.decompress();
        assertEquals(7, bad.readShort() + bad.readByte());
    }

}
