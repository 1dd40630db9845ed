// Part of the start (start.sh and the start test), not of the MIDlet: writes the setting that
// MGUPMidlet reads before its fixed addresses, the record store "spaceTimeIps", in the layout
// MGUPMidlet reads and destroyApp writes (short id, then ip wap, ip net, port wap, port net), as
// the file MicroEmulator keeps it in (--rms file), so that the client talks to 127.0.0.1:<port>.
//
// Start: java -cp target/classes:target/test-classes StartSetting <record store folder> <port>
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.jalbevik.mgup.client.PacketBuffer;

public class StartSetting {
    public static void write(File folder, int port) throws IOException {
        PacketBuffer pkt = new PacketBuffer(0);
        pkt.writeShort((short) 0x8c);
        pkt.writeString("127.0.0.1");
        pkt.writeString("127.0.0.1");
        pkt.writeString("" + port);
        pkt.writeString("" + port);
        byte[] record = pkt.getData();

        folder.mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, "spaceTimeIps.rs")));
        out.writeUTF("spaceTimeIps");
        out.writeInt(1);                          // version
        out.writeLong(System.currentTimeMillis()); // last modified
        out.writeInt(2);                          // next record id
        out.writeInt(1);                          // record 1
        out.writeInt(record.length);
        out.write(record);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        write(new File(args[0]), Integer.parseInt(args[1]));
    }
}
