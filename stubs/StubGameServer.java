// Stand-in for the game's servers (the login server and the game server it sends the client to),
// for local runs and tests only: a game's server is not rebuilt here, and this holds no game rules.
// It listens on 127.0.0.1, reads the client's frames (length:u16 type:u16 body) and answers each
// request type with the reply packets that a plain-text script lists, field by field, framed as
// MessageReader reads them (a flag byte for the types it lists; 1 = body zlib-compressed).
//
// Script: '#' starts a comment.  "on <type>" starts the replies to a request type; "reply <type>
// [compressed]" starts a reply packet; then one field a line: byte|boolean|short|int|long <value>,
// string <text to the end of the line>, or bytes <hex> (a 3-byte length, then the bytes).
// "$PORT" in a value stands for the port it listens on.
//
// Start: java -cp target/classes:target/test-classes StubGameServer <port> <script>
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Deflater;

import cn.jalbevik.mgup.client.PacketBuffer;

public class StubGameServer implements Runnable {
    /** The types MessageReader reads with a flag byte before the body. */
    private static final short[] FLAGGED = {
        20815, 20709, 20710, 20717, 20409, 20412, 20714, 20101, 20201, 21001, 20911, 20407, 20724, 20413,
        20414, 20801, 20802, 20803, 20805, 20807, 20816, 20424, 20439, 20810, 20812, 20818, 20425, 20814,
        10919, 20920, 20901, 20907, 20203, 20204, 20206, 20446, 20456, 20104, 21008, 21009, 20915, 20912,
        20208, 20461, 20462, 20469, 22001, 20475, 20719, 20477, 20483, 20918, 21016, 21017, 20210, 20122,
        21031, 20215, 20124, 20127, 20125, 22006, 23002, 21039, 21040, 20131, 20822 };

    /** Request type -> Vector of reply frames, in script order. */
    private final Hashtable replies = new Hashtable();
    private final ServerSocket server;
    /** The requests received, in order (type and body), for tests to check what the client sent. */
    private final Vector received = new Vector();

    public StubGameServer(int port, Reader script) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        readScript(new BufferedReader(script));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void readScript(BufferedReader in) throws IOException {
        Vector current = null;
        PacketBuffer packet = null;
        boolean compressed = false;
        String line;
        while ((line = in.readLine()) != null) {
            String text = line.trim();
            if (text.length() == 0 || text.startsWith("#")) {
                continue;
            }
            String[] word = text.split("\\s+", 2);
            String value = word.length > 1 ? word[1].replace("$PORT", "" + getPort()) : "";
            if (word[0].equals("on") || word[0].equals("reply")) {
                if (packet != null) {
                    current.addElement(frame(packet, compressed));
                }
                packet = null;
            }
            if (word[0].equals("on")) {
                current = new Vector();
                replies.put(Integer.valueOf(value.trim()), current);
            } else if (word[0].equals("reply")) {
                String[] part = value.split("\\s+");
                packet = new PacketBuffer(Integer.parseInt(part[0]), new byte[65536]);
                compressed = part.length > 1 && part[1].equals("compressed");
            } else if (word[0].equals("string")) {
                packet.writeString(value);
            } else if (word[0].equals("boolean")) {
                packet.writeBoolean(value.equals("true"));
            } else if (word[0].equals("byte")) {
                packet.writeByte((byte) Long.parseLong(value));
            } else if (word[0].equals("short")) {
                packet.writeShort((short) Long.parseLong(value));
            } else if (word[0].equals("int")) {
                packet.writeInt((int) Long.parseLong(value));
            } else if (word[0].equals("long")) {
                packet.writeLong(Long.parseLong(value));
            } else if (word[0].equals("bytes")) {
                byte[] bytes = new byte[value.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
                }
                packet.writeBytes(bytes);
            } else {
                throw new IOException("script: unknown line: " + line);
            }
        }
        if (packet != null) {
            current.addElement(frame(packet, compressed));
        }
    }

    /** The frame MessageReader reads: length:u16 (all of it) type:u16 [flag] body. */
    private static byte[] frame(PacketBuffer packet, boolean compressed) {
        byte[] body = packet.getData();
        if (body == null) {
            body = new byte[0];
        }
        boolean flagged = false;
        for (int i = 0; i < FLAGGED.length; i++) {
            flagged |= FLAGGED[i] == packet.getType();
        }
        if (compressed) {
            Deflater deflater = new Deflater();
            deflater.setInput(body);
            deflater.finish();
            byte[] out = new byte[body.length + 64];
            int n = deflater.deflate(out);
            body = new byte[n];
            System.arraycopy(out, 0, body, 0, n);
        }
        int head = flagged ? 5 : 4;
        byte[] frame = new byte[head + body.length];
        frame[0] = (byte) (frame.length >>> 8);
        frame[1] = (byte) frame.length;
        frame[2] = (byte) (packet.getType() >>> 8);
        frame[3] = (byte) packet.getType();
        if (flagged) {
            frame[4] = (byte) (compressed ? 1 : 0);
        }
        System.arraycopy(body, 0, frame, head, body.length);
        return frame;
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(client);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (true) {
                int length = in.readUnsignedShort();
                int type = in.readShort();
                byte[] body = new byte[length - 4];
                in.readFully(body);
                received.addElement(new Object[] {Integer.valueOf(type), body});
                System.out.println("stub server: request " + type);
                Vector answer = (Vector) replies.get(Integer.valueOf(type));
                for (int i = 0; answer != null && i < answer.size(); i++) {
                    out.write((byte[]) answer.elementAt(i));
                }
                out.flush();
            }
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The last request of this type received since the last call to forget(), or null. */
    public PacketBuffer lastRequest(int type) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                Object[] request = (Object[]) received.elementAt(i);
                if (((Integer) request[0]).intValue() == type) {
                    return new PacketBuffer(type, (byte[]) request[1]);
                }
            }
            return null;
        }
    }

    /** Adds to the script, or replaces, the answers to the request types this script text lists. */
    public void answer(Reader script) throws IOException {
        readScript(new BufferedReader(script));
    }

    public void forget() {
        received.removeAllElements();
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException {
        StubGameServer stub = new StubGameServer(Integer.parseInt(args[0]), new FileReader(args[1]));
        System.out.println("stub server: listening on 127.0.0.1:" + stub.getPort());
        stub.run();
    }
}
