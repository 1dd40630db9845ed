package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import cn.jalbevik.mgup.client.MGUPMidlet;

/**
 * Login data kept in the record store: account name and password, the session token, the last
 * server and role, the settings flags, the key map and the shortcut grids of up to four roles.
 */
public final class SaveData {
    /** Account name. */
    public String playerName = "";
    /** Account password. */
    public String nickname = "";
    /** Token the login server gave the account. */
    public String extra = "";
    /** Id of the last server chosen. */
    public long totalTime = 0L;
    /** Time of the last role login, 0 before any. */
    public long bestTime = 0L;
    /** Slot id of the last role chosen. */
    public long lastTime = 0L;
    public boolean savePassword = false;
    /** Settings: 0-2 and 7-10 from the settings menu, 3-6 from the server. */
    public boolean[] flags = new boolean[11];
    /** Key map, see KeyCodeMap. */
    public int[] stats = new int[20];
    public byte mode = 0;
    public int loginCount = 0;
    /** Role slot id owning each shortcut grid. */
    public long[] slotIds = new long[4];
    /** Shortcut grid of each role: three rows of eight. */
    public int[][][] slotGrids = new int[4][3][8];

    public final void load() {
        byte[] data = MGUPMidlet.loadRms("loginData");
        if (data == null || data.length == 0) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            this.playerName = in.readUTF();
            this.nickname = in.readUTF();
            this.extra = in.readUTF();
            this.totalTime = in.readLong();
            this.bestTime = in.readLong();
            this.lastTime = in.readLong();
            this.savePassword = in.readBoolean();
            for (int i = 0; i < this.flags.length; ++i) {
                this.flags[i] = in.readBoolean();
            }
            for (int i = 0; i < this.stats.length; ++i) {
                this.stats[i] = in.readInt();
            }
            this.mode = in.readByte();
            this.loginCount = in.readInt() + 1;
            for (int i = 0; i < this.slotIds.length; ++i) {
                this.slotIds[i] = in.readLong();
                for (int j = 0; j < 3; ++j) {
                    for (int k = 0; k < 8; ++k) {
                        this.slotGrids[i][j][k] = in.readInt();
                    }
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(this.playerName);
            // the password is kept only when the player asked for it
            out.writeUTF(this.savePassword ? this.nickname : "");
            out.writeUTF(this.extra);
            out.writeLong(this.totalTime);
            out.writeLong(this.bestTime);
            out.writeLong(this.lastTime);
            out.writeBoolean(this.savePassword);
            for (int i = 0; i < this.flags.length; ++i) {
                out.writeBoolean(this.flags[i]);
            }
            for (int i = 0; i < this.stats.length; ++i) {
                out.writeInt(this.stats[i]);
            }
            out.writeByte(this.mode);
            out.writeInt(this.loginCount);
            for (int i = 0; i < this.slotIds.length; ++i) {
                out.writeLong(this.slotIds[i]);
                for (int j = 0; j < 3; ++j) {
                    for (int k = 0; k < 8; ++k) {
                        out.writeInt(this.slotGrids[i][j][k]);
                    }
                }
            }
            out.close();
            MGUPMidlet.saveRms("loginData", bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Forgets the roles' shortcut grids (another account). */
    public final void clearSlots() {
        for (int i = 0; i < this.slotIds.length; ++i) {
            this.slotIds[i] = 0L;
            this.slotGrids[i] = new int[3][8];
        }
    }

    /**
     * Returns the shortcut grid of the role roleIds[index]; grids of roles not in roleIds are freed,
     * and a role without a grid takes a free one.
     */
    public final int[][] findSlot(int index, long[] roleIds) {
        for (int i = 0; i < this.slotIds.length; ++i) {
            boolean found = false;
            for (int j = 0; j < roleIds.length; ++j) {
                if (this.slotIds[i] == roleIds[j]) {
                    found = true;
                }
            }
            if (!found) {
                this.slotIds[i] = 0L;
                this.slotGrids[i] = new int[3][8];
            }
        }
        for (int i = 0; i < this.slotIds.length; ++i) {
            if (this.slotIds[i] == roleIds[index]) {
                return this.slotGrids[i];
            }
        }
        for (int i = 0; i < this.slotIds.length; ++i) {
            if (this.slotIds[i] == 0L) {
                this.slotIds[i] = roleIds[index];
                return this.slotGrids[i];
            }
        }
        return this.slotGrids[0];
    }
}
