/*
 * Applies server packets to client-side game state. It swaps the 16 action slots starting at
 * frameBase and the shortcut grids into and out of an illusion mode, updates character sprites
 * found in mapScene.actors, shows rename, team and system dialogs, and dispatches system menu
 * choices. Actors are looked up by the id written as a decimal string, and some handlers also try
 * a "-" prefixed key. toggleIllusion must first be called with a true flag, because the false path
 * restores the slots, grids and timestamp saved by that earlier call. Several reply handlers clear
 * GameCanvas.sceneBusy, and menu actions that send a request set it.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import cn.jalbevik.mgup.client.PacketBuffer;

/**
 * Handles server packets for character, rename and team state, the illusion shortcut
 * slots, and the system menu actions.
 */
public final class BattleAutoPlayer {

    private GameCanvas game = null;

    private static boolean loaded = false;

    private byte state = 0;

    public Target target = null;

    private short index = 0;

    private boolean active = false;

    private boolean[] flags = null;

    private boolean pending = false;

    private Vector entries = null;

    private boolean visible;

    private boolean enabled;

    private Image image;

    /**
     * Action slots; toggleIllusion saves and rebuilds only the 16 entries from frameBase, but its
     * index checks accept any position in the whole array.
     */
    public SaveData2[] actions;

    /**
     * Start index of the 16-slot window that toggleIllusion saves, copies and restores.
     */
    int frameBase = 0;

    /**
     * Shortcut sprites, indexed by the same row and column as game.shortcutIds; during the
     * illusion they are replaced by rows of 8, 8 and 5 cells.
     */
    public SpriteSlot[][] newGoods = null;

    private Image icon;

    /**
     * The 16 SaveData2 objects from before the illusion, put back as the same objects when it
     * ends.
     */
    private SaveData2[] activeSkills = null;

    /**
     * The shortcut id grid that was in use before the illusion.
     */
    private int[][] levelMatrix = null;

    /**
     * The newGoods grid that was in use before the illusion.
     */
    private SpriteSlot[][] itemMatrix = null;

    /**
     * Client timestamp from before the illusion, put back when it ends.
     */
    private long lastStateChange = 0L;

    public final void toggleIllusion(PacketBuffer pb) {
        // A true flag enters the illusion and is followed by an entry list and a timestamp; a
        // false flag restores the saved state and reads nothing more from the packet.
        if (pb.readBoolean()) {
            // keep the original 16 slots and shortcut bars so they can be restored later
            this.activeSkills = new SaveData2[16];
            for (int i = 0; i < 16; i++) {
                this.activeSkills[i] = this.actions[this.frameBase + i];
            }
            // Only references are kept; fresh grids are assigned further down, so the saved ones
            // are never written to while the illusion lasts.
            this.levelMatrix = this.game.shortcutIds;
            this.itemMatrix = this.newGoods;
            // Saved because the long read at the end of this branch overwrites the client
            // timestamp.
            this.lastStateChange = this.game.gameClient.timestamp.getTimestamp();
            // Each slot gets a fresh SaveData2 that copies only kind, title, slot, grade, locked,
            // level and maxLevel, so the per-entry changes below reach the copies and not the
            // saved originals.
            for (int i = 0; i < 16; i++) {
                SaveData2 orig = this.activeSkills[i];
                this.actions[this.frameBase + i] = null;
                this.actions[this.frameBase + i] = new SaveData2();
                this.actions[this.frameBase + i].kind = orig.kind;
                this.actions[this.frameBase + i].title = orig.title;
                this.actions[this.frameBase + i].slot = orig.slot;
                this.actions[this.frameBase + i].grade = orig.grade;
                this.actions[this.frameBase + i].locked = orig.locked;
                this.actions[this.frameBase + i].level = orig.level;
                this.actions[this.frameBase + i].maxLevel = orig.maxLevel;
            }
            // Fresh grids: three rows of eight shortcut ids, and sprite rows of 8, 8 and 5.
            this.game.shortcutIds = new int[3][8];
            this.newGoods = new SpriteSlot[3][];
            this.newGoods[0] = new SpriteSlot[8];
            this.newGoods[1] = new SpriteSlot[8];
            this.newGoods[2] = new SpriteSlot[5];
            // Fixed values -1 to -5 go to row 1, columns 1, 7, 3, 5 and 4; they can't clash with
            // slot references, which are -10 or lower.
            this.game.shortcutIds[1][1] = -1;
            this.game.shortcutIds[1][7] = -2;
            this.game.shortcutIds[1][3] = -3;
            this.game.shortcutIds[1][5] = -4;
            this.game.shortcutIds[1][4] = -5;
            // Row 1 columns that take the first three accepted entries, in this order.
            int[] cellPositions = {0, 2, 6};
            int posIdx = 0;
            byte bagCount = pb.readByte();
            for (int i = 0; i < bagCount; i++) {
                byte idx = pb.readByte();
                // The short is scaled by 100, so 25 becomes 2500.
                int lvlup = pb.readShort() * 100;
                short cnt = pb.readShort();
                byte type = pb.readByte();
                // All four fields are read before this check, so a skipped entry still uses its
                // six bytes and the stream stays aligned.
                if (idx < 0 || idx >= this.actions.length || this.actions[idx] == null) {
                    continue;
                }
                this.actions[idx].lvlup = lvlup;
                this.actions[idx].cnt = cnt;
                this.actions[idx].type = type;
                this.actions[idx].status = 1;
                this.actions[idx].borrowed = true;
                this.actions[idx].minLevel = 17;
                // A slot is referenced as -(idx + 10), so idx 3 becomes -13, the same encoding
                // releaseSlots searches for. Rows 0 and 2 are placed by the loop position i, so a
                // skipped entry leaves its column empty, while posIdx advances only for accepted
                // entries.
                if (i < this.game.shortcutIds[0].length) this.game.shortcutIds[0][i] = -(idx + 10);
                if (i < 2) this.game.shortcutIds[2][i] = -(idx + 10);
                if (posIdx < cellPositions.length) {
                    this.game.shortcutIds[1][cellPositions[posIdx++]] = -(idx + 10);
                }
            }
            // Replaces the client timestamp; the earlier value is in lastStateChange.
            this.game.gameClient.timestamp.setTimestamp(pb.readLong());
            // A nonzero timestamp adds one item shortcut, id 1500, shared by row 0 column 3 and
            // row 1 column 6, and it replaces any entry the loop put in row 0 column 3.
            if (this.game.gameClient.timestamp.getTimestamp() != 0L) {
                SpriteSlot ss = new SpriteSlot();
                ss.overlayId = 1500;
                ss.soundOffset = 99;
                ss.quantity = 4;
                // The path is built from soundOffset, giving "/image/item/99.png".
                ss.sprite = GameImages.loadFromResource(
                        new StringBuffer().append("/image/item/").append(ss.soundOffset)
                                .append(".png").toString());
                this.game.shortcutIds[0][3] = 1500;
                this.newGoods[0][3] = ss;
                this.game.shortcutIds[1][6] = 1500;
                this.newGoods[1][6] = ss;
            }
            // Set after the loop, so these values replace any entries placed in row 0 columns 4
            // and 5.
            this.game.shortcutIds[0][4] = -5;
            this.game.shortcutIds[0][5] = -6;
        } else if (this.hasWeights()) {
            for (int i = 0; i < 16; i++) {
                this.actions[this.frameBase + i] = null;
                this.actions[this.frameBase + i] = this.activeSkills[i];
            }
            this.game.shortcutIds = this.levelMatrix;
            this.newGoods = this.itemMatrix;
            this.game.gameClient.timestamp.setTimestamp(this.lastStateChange);
            this.resetCaches();
        } else {
            // A false flag arrived but hasWeights() returned false; nothing is changed, and the
            // message is only logged.
            System.out.println("------ Err: the illusion, the current is not fantasy ------");
        }
    }

    /**
     * Reads a character id. The upgrade byte and level short are read only when the actor "42" for
     * id 42 exists, and they are left unread otherwise. Level and maxLevel both get the same
     * value, and unlike updateNickname there is no "-" key fallback.
     */
    public final void upgradeLevel(PacketBuffer pb) {
        short characterId = pb.readShort();
        CharacterSprite sprite =
                (CharacterSprite) this.game.mapScene.actors.get(
                        new StringBuffer().append(characterId).append("").toString());
        if (sprite != null) {
            sprite.upgrade = pb.readByte();
            sprite.maxLevel = sprite.level = pb.readShort();
        } else {
            System.out.println(
                    "- ERR - m\u1ed9t ng\u01b0\u1eddi n\u00e0o \u0111\u00f3 \u0111\u1ec3 n\u00e2ng c\u1ea5p l\u00ean m\u1ee9c c\u1ee5 th\u1ec3: \u1ea3o gi\u00e1c, ng\u01b0\u1eddi kh\u00f4ng ph\u1ea3i l\u00e0 b\u1ea3n \u0111\u1ed3 ------");
        }
    }


    /**
     * A type byte of 0 and any other value pick between two confirmation texts. Both use dialog
     * kind 50, and sceneBusy is cleared afterwards.
     */
    public final void showRenamePrompt(PacketBuffer pb) {
        if (pb.readByte() == 0) {
            this.game.dialogBox.show(null,
                    "B\u1ea1n th\u1ef1c s\u1ef1 c\u1ea7n ph\u1ea3i s\u1eeda \u0111\u1ed5i vai tr\u00f2 c\u1ee7a t\u00ean? S\u1eeda \u0111\u1ed5i m\u1ed9t\u3011 \u3010mi\u1ec5n ph\u00ed",
                    (byte)50);
        } else {
            this.game.dialogBox.show(null,
                    "B\u1ea1n th\u1ef1c s\u1ef1 c\u1ea7n ph\u1ea3i s\u1eeda \u0111\u1ed5i vai tr\u00f2 c\u1ee7a t\u00ean? C\u1ea7n ph\u1ea3i ti\u00eau th\u1ee5 \"S\u1eeda \u0111\u1ed5i t\u00ean> \u0111\u1ea1o c\u1ee5.",
                    (byte)50);
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Only code 1 reads more: the new name, stored in playerState.playerName before it is shown.
     * Codes 0 and -1 to -7 each show a fixed message; any other code shows nothing, but sceneBusy
     * is still cleared.
     */
    public final void onRenameResult(PacketBuffer pb) {
        byte errorCode = pb.readByte();
        if (errorCode == 0) {
            this.game.dialogBox.show(null,
                    "N\u1ebfu kh\u00f4ng c\u00f3 s\u1eeda \u0111\u1ed5i, v\u00e0 vai tr\u00f2 hi\u1ec7n t\u1ea1i c\u1ee7a c\u00f9ng t\u00ean!",
                    (byte)19);
        } else if (errorCode == 1) {
            this.game.playerState.playerName = pb.readString();
            this.game.dialogBox.show(null,
                    new StringBuffer().append("t\u00ean m\u1edbi vai tr\u00f2 c\u1ee7a b\u1ea1n l\u00e0:")
                            .append(this.game.playerState.playerName).toString(),
                    (byte)19);
        } else if (errorCode == -1) {
            this.game.dialogBox.show(null,
                    "S\u1eeda \u0111\u1ed5i th\u1ea5t b\u1ea1i: vai tr\u00f2 c\u1ee7a c\u00e1c t\u00ean \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng!",
                    (byte)19);
        } else if (errorCode == -2) {
            this.game.dialogBox.show(null,
                    "S\u1eeda \u0111\u1ed5i th\u1ea5t b\u1ea1i: vai tr\u00f2 c\u1ee7a c\u00e1c t\u00ean kh\u00e1c th\u01b0\u1eddng!",
                    (byte)19);
        } else if (errorCode == -3) {
            this.game.dialogBox.show(null,
                    "S\u1eeda \u0111\u1ed5i th\u1ea5t b\u1ea1i: vai tr\u00f2 c\u1ee7a chi\u1ec1u d\u00e0i t\u00ean c\u1ee7a h\u01a1n 12 k\u00fd t\u1ef1!",
                    (byte)19);
        } else if (errorCode == -4) {
            this.game.dialogBox.show(null,
                    "S\u1eeda \u0111\u1ed5i th\u1ea5t b\u1ea1i: vai tr\u00f2 c\u1ee7a t\u00ean NPC v\u00e0 c\u00f9ng t\u00ean!",
                    (byte)19);
        } else if (errorCode == -5) {
            this.game.dialogBox.show(null,
                    "Thay \u0111\u1ed5i kh\u00f4ng th\u00e0nh c\u00f4ng: T\u00ean c\u00f3 ch\u1ee9a c\u00e1c k\u00fd t\u1ef1 b\u1ea5t h\u1ee3p ph\u00e1p kh\u00f4ng \u0111\u01b0\u1ee3c cho ph\u00e9p!",
                    (byte)19);
        } else if (errorCode == -6) {
            this.game.dialogBox.show(null,
                    "Thay \u0111\u1ed5i kh\u00f4ng th\u00e0nh c\u00f4ng: Kh\u00f4ng c\u00f3 thay \u0111\u1ed5i c\u00e1c th\u1ebb t\u00ean!",
                    (byte)19);

        } else if (errorCode == -7) {
            this.game.dialogBox.show(null,
                    "S\u1eeda \u0111\u1ed5i th\u1ea5t b\u1ea1i: s\u1eed d\u1ee5ng th\u1ea5t b\u1ea1i!",
                    (byte)19);
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Both fields are read before the lookup, so the buffer is used up whether or not an actor
     * matches. Id 42 tries key "42" and then "-42"; if neither is found, the nickname is dropped.
     */
    public final void updateNickname(PacketBuffer pb) {
        short characterId = pb.readShort();
        String nickname = pb.readString();
        CharacterSprite sprite =
                (CharacterSprite) this.game.mapScene.actors.get(
                        new StringBuffer().append(characterId).append("").toString());
        if (sprite != null) {
            sprite.nickname = nickname;
        } else {
            sprite =
                    (CharacterSprite) this.game.mapScene.actors.get(
                            new StringBuffer().append("-").append(characterId).toString());
            if (sprite != null) sprite.nickname = nickname;
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Unlike updateNickname, the count and labels are read only when an actor is found. A positive
     * count replaces labels and labelTypes with parallel arrays of that length, and zero or a
     * negative count sets both to null.
     */
    public final void updateTags(PacketBuffer pb) {
        short characterId = pb.readShort();
        CharacterSprite sprite =
                (CharacterSprite) this.game.mapScene.actors.get(
                        new StringBuffer().append(characterId).append("").toString());
        if (sprite == null) {
            sprite =
                    (CharacterSprite) this.game.mapScene.actors.get(
                            new StringBuffer().append("-").append(characterId).toString());
        }
        if (sprite != null) {
            byte count = pb.readByte();
            if (count > 0) {
                sprite.labels = new String[count];
                sprite.labelTypes = new byte[count];
                for (int i = 0; i < count; i++) {
                    sprite.labels[i] = pb.readString();
                    sprite.labelTypes[i] = pb.readByte();
                }
            } else {
                sprite.labels = null;
                sprite.labelTypes = null;
            }
        }
    }

    /**
     * The six fields are read in the order shown. color & 0xFF passes the byte as unsigned, so -1
     * becomes 255.
     */
    public final void onSystemMessage(PacketBuffer pb) {
        byte type = pb.readByte();
        byte color = pb.readByte();
        String title = pb.readString();
        String sub = pb.readString();
        String content = pb.readString();
        boolean hasImage = pb.readBoolean();
        this.game.dialogBox.showDetail(type, color & 0xFF, title, sub, content, hasImage,
                (byte)52);
    }

    /**
     * ckScreen2 is always dropped; the system state switches to 30 and the ck screen is cleared
     * only when getSystemState2() returns 42.
     */
    public final void onKickedFromTeam() {
        this.game.gameplayScene.setTitle("B\u1ea1n \u0111\u00e3 b\u1ecb \u0111u\u1ed5i ra kh\u1ecfi \u0111\u1ed9i ");
        this.game.ckScreen2 = null;
        if (this.game.getSystemState2() == 42) {
            this.game.setSystemState((byte)30);
            this.game.clearCkScreen();
        }
    }

    /**
     * Only results 7, 8 and 9 read another string, a name placed in brackets in front of the text
     * passed to setTitle. Results 0 to 6, 10 and 11 read nothing more, and any other code shows a
     * generic failure with the number appended, such as 12.
     */
    public final void onTeamResult(PacketBuffer pb) {
        byte result = pb.readByte();
        switch (result) {
            case 0:
                this.game.dialogBox.show("M\u1eb9o", "They do not line", (byte)19);
                break;
            case 4:
                this.game.dialogBox.show("M\u1eb9o",
                        "Nh\u00f3m nghi\u00ean c\u1ee9u c\u1ee7a ng\u01b0\u1eddi n\u1ed9p \u0111\u01a1n \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn",
                        (byte)19);
                break;
            case 2:
                this.game.dialogBox.show("M\u1eb9o",
                        "M\u1ed9t y\u00eau c\u1ea7u th\u00e0nh c\u00f4ng v\u00e0 ch\u1edd \u0111\u1ee3i cho b\u00e0i tr\u1ea3 l\u1eddi",
                        (byte)19);
                break;
            case 9:
                this.setTitle(new StringBuffer().append("\u3010")
                        .append(pb.readString()).append("\u3011")
                        .append("T\u1eeb ch\u1ed1i tham gia \u0111\u1ed9i").toString());
                break;
            case 7:
                this.setTitle(new StringBuffer().append("\u3010")
                        .append(pb.readString()).append("\u3011")
                        .append("Kh\u00f4ng \u0111\u00e1p \u1ee9ng l\u1eddi m\u1eddi \u0111\u1ec3 \u0111\u1ed9i l\u00ean m\u1ed9t th\u1eddi gian d\u00e0i")
                        .toString());
                break;
            case 8:
                this.setTitle(new StringBuffer().append("\u3010")
                        .append(pb.readString()).append("\u3011")
                        .append("Gia nh\u1eadp \u0111\u1ed9i").toString());
                break;
            case 5:
                this.game.dialogBox.show("M\u1eb9o",
                        "B\u1ea1n \u0111\u00e3 th\u00e0nh c\u00f4ng t\u1eeb ch\u1ed1i m\u1eddi \u0111\u1ed9i", (byte)19);
                break;
            case 3:
                this.game.dialogBox.show("M\u1eb9o",
                        "Ng\u01b0\u1eddi n\u1ed9p \u0111\u01a1n \u0111\u00e3 gia nh\u1eadp h\u00e0ng ng\u0169 c\u00e1c kh\u00e1c",
                        (byte)19);
                break;
            case 6:
                this.setTitle("Th\u00e0nh c\u00f4ng gia nh\u1eadp h\u00e0ng ng\u0169");
                break;
            case 1:
                this.game.dialogBox.show("M\u1eb9o",
                        "B\u00ean kia \u0111\u00e3 gia nh\u1eadp h\u00e0ng ng\u0169 kh\u00e1c",
                        (byte)19);
                break;
            case 10:
                this.game.dialogBox.show("M\u1eb9o",
                        "B\u1ea1n kh\u00f4ng ph\u1ea3i l\u00e0 \u0111\u1ed9i tr\u01b0\u1edfng, kh\u00f4ng c\u00f3 quy\u1ec1n m\u1eddi ng\u01b0\u1eddi kh\u00e1c v\u00e0o \u0111\u1ed9i",
                        (byte)19);
                break;
            case 11:
                this.game.dialogBox.show("M\u1eb9o", "Nh\u00f3m n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i",
                        (byte)19);
                break;
            default:
                this.game.dialogBox.show(null,
                        new StringBuffer().append("Nh\u00f3m kh\u00f4ng th\u00e0nh c\u00f4ng, lo\u1ea1i l\u1ed7i:")
                                .append(result).toString(),
                        (byte)19);
                break;
        }
    }

    /**
     * Each record is an id short followed by a name string. The name is read even when no actor
     * matches, so later records stay aligned.
     */
    public final void updateMemberNames(PacketBuffer pb) {
        short memberCount = pb.readShort();
        for (int i = 0; i < memberCount; i++) {
            ScreenState screen =
                    (ScreenState) this.game.mapScene.actors.get(
                            new StringBuffer().append(pb.readShort()).append("").toString());
            String name = pb.readString();
            if (screen != null) screen.label = name;
        }
    }

    /**
     * Dispatches system menu choices 0 to 9; any other id is only logged with its number.
     */
    public final void onMenuAction(int actionId) {
        switch (actionId) {
            case 0:
                this.game.gameClient.inputForm.configure("G\u1ecdi GM",
                        (byte) 7, null);
                this.game.clearAbScreen();
                break;
            case 1:
                // Any exception from opening the URL is caught and shown as a dialog, so the menu
                // call never throws from here.
                try {
                    this.game.gameClient.openUrl(GameMain.getInstance().getBugUrl());
                } catch (Exception e) {
                    this.game.dialogBox.show(null,
                            "M\u1edf tr\u00ecnh duy\u1ec7t, h\u00e3y ki\u1ec3m tra c\u00e1c thi\u1ebft l\u1eadp m\u1ea1ng!",
                            (byte)11);
                    e.printStackTrace();
                }
                break;
            case 2: {
                // sceneBusy is set before packet 11004 is sent; the ab screen is then closed and
                // resetState() is called.
                GameCanvas.sceneBusy = true;
                PacketBuffer pb = GameMain.createPacket(11004);
                this.game.gameClient.sendPacket(pb);
                this.game.clearAbScreen();
                this.resetState();
                break;
            }
            case 3:  {
                this.sendRetreat();
                this.game.clearAbScreen();
                break;
            }
            case 4:
                // The menu id 4 is used directly as the new ab screen state.
                this.game.getAbScreen().setState((byte) actionId);
                break;
            case 5: {
                // Switches the ab screen to state 5 before sending packet 10820; sceneBusy is set
                // after the send.
                this.game.getAbScreen().setState((byte) actionId);
                PacketBuffer pb = GameMain.createPacket(10820);
                this.game.gameClient.sendPacket(pb);
                GameCanvas.sceneBusy = true;
                break;
            }
            case 6:
                this.game.setSystemState((byte)35);
                break;
            case 7:
                // Shows the fixed text 00:00:00 in a dialog of kind 47.
                this.game.dialogBox.show("Th\u1eddi gian hi\u1ec7n t\u1ea1i", "00:00:00",
                        (byte)47);
                break;
            case 8:
                // Choices 8 and 9 only open confirmation dialogs, of kinds 9 and 62, and take no
                // further action here.
                this.game.dialogBox.show(null,
                        "B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n \u0111\u00f3ng ch\u01b0\u01a1ng tr\u00ecnh?",
                        (byte)9);
                break;
            case 9:
                this.game.dialogBox.show(null,
                        "B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n \u0111\u0103ng xu\u1ea5t v\u00e0 quay tr\u1edf l\u1ea1i menu ch\u00ednh?",
                        (byte)62);
                break;
            default:
                System.out.println(new StringBuffer()
                        .append("----- N\u00fat C\u00e0i \u0111\u1eb7t h\u1ec7 th\u1ed1ng ph\u1ea3n \u1ee9ng ------:")
                        .append(actionId).toString());
                break;
        }
    }

    public final void onRestTimeResult(PacketBuffer pb) {
        // Cleared first, so sceneBusy is released for both outcomes.
        GameCanvas.sceneBusy = false;
        // On success, hours and then minutes are read, playerState is refreshed and a new turn
        // starts. On failure nothing more is read and only a title is shown.
        if (pb.readBoolean()) {
            this.game.playerState.restHours = pb.readByte();
            this.game.playerState.restMinutes = pb.readByte();
            this.game.playerState.refresh();
            this.game.gameplayScene.startTurn();
        } else {
            this.game.gameplayScene.setTitle("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
        }
    }

    /**
     * Each listed index is checked against gameplayScene.actions; indexes that are out of range or
     * point to an empty slot are skipped and no shortcuts are touched.
     */
    public final void releaseSlots(PacketBuffer pb) {
        byte slotCount = pb.readByte();
        for (int i = 0; i < slotCount; i++) {
            byte slotIdx = pb.readByte();
            if (slotIdx < 0 || slotIdx >= this.game.gameplayScene.actions.length
                    || this.game.gameplayScene.actions[slotIdx] == null) {
                continue;
            }
            // A valid slot is reset to status 0 and marked not equipped before its shortcuts are
            // searched.
            this.game.gameplayScene.actions[slotIdx].status = 0;
            this.game.gameplayScene.actions[slotIdx].equipped = false;
            // clear every shortcut that still points at the released slot
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < this.game.shortcutIds[row].length; col++) {
                    // References use the same -(index + 10) encoding as toggleIllusion, so slot 5
                    // matches -15; matching cells in all three rows are set to 0.
                    if (this.game.shortcutIds[row][col] == -(slotIdx + 10)) {
                        this.game.shortcutIds[row][col] = 0;
                    }
                }
            }
        }
    }
}
