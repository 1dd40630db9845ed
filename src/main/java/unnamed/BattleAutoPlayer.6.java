/*
 * Handles server replies and sends requests for the player's field and battle actions: item-use
 * results and quick-bar cooldowns, skill effect animations, menus and shops, and movement.
 * Movement runs two ways: readSteps turns a server step list into a queue of direction bytes,
 * while computeWayfinding and sendPath compute direction codes locally with
 * AutoBattlePanel.computePathCodes and queue them to the client. handlePath stores Trigger
 * waypoints in activeEffects, and each advancePath call takes the next one. Most requests set
 * GameCanvas.sceneBusy after sending, and several reply handlers here clear it when the answer
 * arrives.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleAutoPlayer {
    private GameCanvas game = null;
    private static ResourceEntry[] skillCache = null;
    /**
     * Static flag set while a path is being computed or walked; handleMove, handleRoute and failed
     * wayfinding set it back to false.
     */
    private static boolean loaded = false;
    private long startTime;
    private boolean collecting = false;
    private int counter = 0;
    private long lastTick = 0L;
    public BaseEntity target = null;
    public boolean active = false;
    public short area = -1;
    public BaseEntity target2;
    private short[][] cells = null;
    private short index = 0;
    private boolean dirty = false;
    private boolean paused = false;
    public BaseEntity currentTarget = null;
    private Image frameImage;
    private Vector effects = null;
    /**
     * Pending Trigger waypoints from handlePath, consumed front-first by advancePath and emptied
     * by reset.
     */
    private Vector activeEffects = new Vector();
    /**
     * Direction bytes (boxed as Byte) built by readSteps; reset empties it and handleRoute may
     * drop its last entry.
     */
    private Vector actionQueue = new Vector();
    private boolean dirty2;
    private boolean attacking;
    private boolean locked;
    private boolean animating = false;
    private WeatherParticle particle = null;
    private Trigger menu = null;
    public SkillAnim compound;
    private Image frameImage2;
    private Image overlay;
    public Image background;
    /**
     * Walker animations queued by addItemEffect and parseEffects.
     */
    private Vector effects2 = new Vector();
    /**
     * Parallel to game.items rows 0 and 1 (8 columns each); an entry's cooldownGroup decides which
     * cooldown restarts after an item use.
     */
    public SpriteSlot[][] cellOverlays = null;
    /**
     * Both cooldowns start at 17, and handleItemUse sets one or both to 8 when an item of the
     * matching group is used.
     */
    private byte cooldownA = 17;
    private byte cooldownB = 17;
    private Image bufferA;
    private Image bufferB;
    public byte cellSize = 10;
    private long attackTimer = 0L;
    public String notice;
    public int[][] damageTable = null;
    private Image bufferC;
    public short activeBar = 0;
    private boolean autoAttack = false;
    /**
     * Cached shop text from handleShopText; openCategory case 4 asks the server for it only while
     * this is null.
     */
    public String lastAction = null;
    private short currentId = 0;
    /**
     * dataA and dataB cache reply buffers for the item set by setCurrentId, so sendItemData can
     * replay them without a new request.
     */
    public byte[] dataA;
    public byte[] dataB;
    /**
     * Table of direction codes passed to computePathCodes by computeWayfinding and advancePath.
     */
    public final byte[] directions = {-1, -2, -3, -4, -5};
    private boolean lockedSkill = false;
    private boolean loadedMap = false;
    public boolean alertPending;

    public final void handleItemUse(PacketBuffer packet) {
        GameCanvas.sceneBusy = false;
        // Only positive results carry the item id right after the result byte; result -1 reads its
        // own id later, then falls into the HP/MP block.
        byte result = packet.readByte();
        int itemId = 0;
        if (result > 0) {
            itemId = packet.readInt();
        }
        switch (result) {
            case -1:
                setTitle("Ghi \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng h\u1ebft!");
                removeItem(packet.readInt());
                // falls through
            case -2:
            case 0:
                // Results -1, -2 and 0 read a flag and, when it is set, two unsigned shorts added
                // to HP and MP, each clamped to its maximum; with hp 90, a gain of 30 and maxHp
                // 100, hp ends at 100.
                if (packet.readBoolean()) {
                    // Masking with 0xffff reads the short as 0 to 65535, so a restore is never
                    // negative.
                    game.playerState.hp += packet.readShort() & 0xffff;
                    game.playerState.mp += packet.readShort() & 0xffff;
                    if (game.playerState.hp > game.playerState.maxHp) {
                        game.playerState.hp = game.playerState.maxHp;
                    }
                    if (game.playerState.mp > game.playerState.maxMp) {
                        game.playerState.mp = game.playerState.maxMp;
                    }
                }
                break;
            case 1:
                setTitle("S\u1eed d\u1ee5ng sai \u0111\u1ed1i t\u01b0\u1ee3ng!");
                break;
            case 2:
                setTitle("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
                break;
            case 3:
                setTitle("Kh\u00f4ng th\u1ec3 tr\u1ef1c ti\u1ebfp s\u1eed d\u1ee5ng!");
                break;
            case 4:
                setTitle("Ghi \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng h\u1ebft!");
                removeItem(itemId);
                break;
            case 12:
                setTitle("l\u1edbp c\u1ee7a b\u1ea1n kh\u00f4ng!");
                break;
            default:
                setTitle("T\u00ecm \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng kh\u00f4ng th\u00e0nh c\u00f4ng!");
                break;
        }
        // Result 4 already removed the item, so only other positive results start a cooldown; in
        // each of rows 0 and 1 the first column holding itemId sets group 1 to restart cooldownA,
        // group 2 cooldownB, group 3 both, all to 8.
        if (result > 0 && result != 4) {
            // start the cooldown of the group the used item belongs to
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 8; col++) {
                    if (game.items[row][col] != itemId) {
                        continue;
                    }
                    if (cellOverlays[row][col].cooldownGroup == 1) {
                        cooldownA = 8;
                    } else if (cellOverlays[row][col].cooldownGroup == 2) {
                        cooldownB = 8;
                    } else if (cellOverlays[row][col].cooldownGroup == 3) {
                        cooldownA = 8;
                        cooldownB = 8;
                    }
                    break;
                }
            }
        }
    }

    public final void addItemEffect(PacketBuffer packet) {
        BaseEntity ent;
        // Actors are keyed by the id as a string; the effect is added only when the actor exists
        // and its flipped flag is set, using skill animation 31 at its pixel position.
        if ((ent = (BaseEntity) game.mapScene.actors.get(packet.readShort() + "")) != null && ent.flipped) {
            effects2.addElement(new Walker(ent.pixelX, ent.pixelY, loadSkillAnim(31), null, ent));
        }
    }

    public final void parseEffects(PacketBuffer packet) {
        // The entry count is read unsigned, so it ranges 0 to 255.
        int numReceivers = packet.readByte() & 0xff;
        for (int i = 0; i < numReceivers; i++) {
            // All five fields are read before any lookup, so entries that add no effect still
            // leave the buffer in step for the next entry.
            short senderDbId = packet.readShort();
            short receiverDbId = packet.readShort();
            byte senderAnimId = packet.readByte();
            byte receiverAnimId = packet.readByte();
            boolean hasLink2 = packet.readByte() != 0;
            BaseEntity sender = (BaseEntity) game.mapScene.actors.get(senderDbId + "");
            BaseEntity receiver = (BaseEntity) game.mapScene.actors.get(receiverDbId + "");
            // When the plain id is not a key, the same id prefixed with "-" is tried.
            if (sender == null) {
                sender = (BaseEntity) game.mapScene.actors.get("-" + senderDbId);
            }
            if (receiver == null) {
                receiver = (BaseEntity) game.mapScene.actors.get("-" + receiverDbId);
            }
            // Nothing is added unless both ends exist and at least one is flipped; with the link
            // flag the Walker runs from sender to receiver position, otherwise it stays on the
            // sender and carries both animations.
            if (sender != null && receiver != null && (sender.flipped || receiver.flipped)) {
                if (hasLink2) {
                    effects2.addElement(new Walker(sender.pixelX, sender.pixelY, receiver.pixelX, receiver.pixelY, loadSkillAnim(senderAnimId), loadSkillAnim(receiverAnimId)));
                } else {
                    effects2.addElement(new Walker(sender.pixelX, sender.pixelY, loadSkillAnim(senderAnimId), loadSkillAnim(receiverAnimId), sender));
                }
            }
        }
    }

    private void removeItem(int itid) {
        // In rows 0 and 1 the break leaves only the inner loop, so at most the first match per row
        // is cleared, along with its overlay.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 8; j++) {
                if (game.items[i][j] == itid) {
                    game.items[i][j] = 0;
                    cellOverlays[i][j] = null;
                    break;
                }
            }
        }
        // Row 2 has five slots; every match is cleared there, and its overlay is cleared in the
        // gameplay scene's grid, not in this object's.
        for (int j = 0; j < 5; j++) {
            if (game.items[2][j] == itid) {
                game.items[2][j] = 0;
                game.gameplayScene.cellOverlays[2][j] = null;
            }
        }
    }

    private void clearTicking() {
        if (locked) {
            locked = false;
        }
    }

    public final void handleShopText(PacketBuffer packet) {
        lastAction = packet.readString();
        // A null or empty reply falls back to one of two built-in texts, picked by whether the
        // current map id is 1126; the result is cached in lastAction either way.
        if (lastAction == null || lastAction.length() <= 0) {
            if (game.gameClient.getCurrentMapId() == 1126) {
                lastAction = "chao mung den voi Space-time trung tam mua sam! Nguoi choi mua dao cu trong sieu thi can dung S-T tien ! Ban co the su dung the Shenzhouxing, Q tien xu hoac gui SMS de nap S-T tien.Ty le trao doi : 1nhan dan te = 10S-T tien, 1Q tien xu = 10 S-T tien.";
            } else {
                lastAction = "chao mung den voi Space-time trung tam mua sam! Nguoi choi mua dao cu trong sieu thi can dung S-T tien ! Nguoi choi co the su dung 1 so cach de nap tien. Toi muon cho cac ban mot tro choi vui ve!";
            }
        }
        // The state change follows the cache write, so the shop screen finds lastAction already
        // set.
        game.setSystemState((byte) 79);
        GameCanvas.sceneBusy = false;
    }

    public final void openCategory(int i) {
        // The index picks which hudPanel menu to show, each with its own byte passed to show.
        switch (i) {
            case 0: {
                String[] shopCategories = {"(1) NPC Danh muc", "(2) H\u1ec7 th\u1ed1ng b\u1ea3n \u0111\u1ed3",
                        "monster Danh m\u1ee5c ch\u00ednh"};
                game.hudPanel.show(shopCategories, (byte) 16, true, true);
                // Opening this menu also drops queued steps and waypoints, clears locked and hides
                // other menus.
                reset();
                clearTicking();
                hideMenus();
                return;
            }
            case 1:
                game.hudPanel.show(new String[] {"(1) k\u1ef9 n\u0103ng th\u1ef1c h\u00e0nh", "(2) Thi\u1ebft l\u1eadp skills"}, (byte) 3, true, true);
                return;
            case 2:
                game.hudPanel.show(new String[] {"(1) love companion", "(2) ph\u00e2n chia only", "(3) g\u1ea7n", "(4) teams Friends",
                        "(5) Good Friends", "(6) to help school", "(7)  ng\u01b0\u1eddi Qiu ",
                        "(8) \u0111\u00e1nh gi\u00e1", "(9) danh s\u00e1ch \u0111en"}, (byte) 11, true, true);
                return;
            case 3:
                game.hudPanel.show(new String[] {"(1) T\u00e0i s\u1ea3n", "(2) trang b\u1ecb", "(3) t\u00ean g\u1ecdi"}, (byte) 2, true, true);
                return;
            case 4:
                // The text is requested only once; after handleShopText caches it, later calls
                // switch state straight away.
                if (lastAction == null) {
                    PacketBuffer packet = GameMain.createPacket(10925);
                    game.gameClient.sendPacket(packet);
                    GameCanvas.sceneBusy = true;
                    return;
                }
                game.setSystemState((byte) 79);
                return;
            case 5:
                game.shopScreen = new InventoryScreen((byte) 0);
                game.setSystemState((byte) 34);
                return;
            case 6:
                game.getCmScreen().setVisible(false);
                return;
            case 7:
                game.getCmScreen().setVisible(true);
                return;
            case 8:
                game.loginScreen.reset();
                return;
            case 9:
                game.hudPanel.show(new String[] {"(1) viet tin nhan", "(2), e-mail"}, (byte) 22, true, true);
                return;
            case 10:
                openTopUp(0);
                return;
            case 11:
                game.hudPanel.show(new String[] {"(1) G\u1ecdi GM", "(2) Bug tr\u00ecnh", "(3) death from the card",
                        "(4) Menu ch\u1ecdn nh\u00e2n v\u1eadt", "(5) PK mod", "(6) game setting",
                        "(7) nhanh ch\u00f3ng thi\u1ebft l\u1eadp", "(8) h\u1ec7 th\u1ed1ng th\u1eddi gian",
                        "(9) out of the game", "(*) Tro lai menu chinh"}, (byte) 17, true, false);
                return;
            default:
                System.out.println("\n\n\n\noh fuck,what is the type is ?");
                return;
        }
    }

    public final void openTopUp(int i) {
        // On map 1019 the choices are an input form, the props shop or request 10927; elsewhere
        // case 0 sets notice and opens the Bm screen on map 1126 or sends request 10921.
        if (game.gameClient.getCurrentMapId() == 1019) {
            switch (i) {
                case 0:
                    game.gameClient.inputForm.configure("T\u00e0i kho\u1ea3n n\u1ea1p ti\u1ec1n", (byte) 19, null);
                    return;
                case 1:
                    openPropsShop();
                    return;
                case 2: {
                    PacketBuffer packet = GameMain.createPacket(10927);
                    game.gameClient.sendPacket(packet);
                    GameCanvas.sceneBusy = true;
                    break;
                }
                default:
                    break;
            }
            return;
        }
        switch (i) {
            case 0: {
                notice = "T\u00e0i kho\u1ea3n n\u1ea1p ti\u1ec1n";
                if (game.gameClient.getCurrentMapId() == 1126) {
                    game.getBmScreen().open();
                    return;
                }
                PacketBuffer packet = GameMain.createPacket(10921);
                game.gameClient.sendPacket(packet);
                GameCanvas.sceneBusy = true;
                return;
            }
            case 1:
                openPropsShop();
                break;
            default:
                break;
        }
    }

    private void openPropsShop() {
        notice = "Props si\u00eau th\u1ecb";
        PacketBuffer packet = GameMain.createPacket(10920);
        game.gameClient.sendPacket(packet);
        GameCanvas.sceneBusy = true;
    }

    public final void sendSelect(short type, byte inventoryType) {
        // The packet carries the bar type, a zero byte and an empty string; activeBar keeps the
        // type for later use.
        PacketBuffer packet = GameMain.createPacket(10101);
        activeBar = type;
        packet.writeShort(activeBar);
        packet.writeByte((byte) 0);
        packet.writeString("");
        game.gameClient.sendPacket(packet);
        GameCanvas.sceneBusy = true;
    }

    public final void openShopWindow(int window) {
        PacketBuffer packet = null;
        switch (window) {
            // Each case creates its screen object and changes state before sending, so the reply
            // has a screen to fill; unknown windows send nothing.
            case 0:
                game.skillScreen = new AttributePanel();
                packet = GameMain.createPacket(10407);
                game.setSystemState((byte) 32);
                break;
            case 1:
                game.chatScreen = new EquipScreen();
                packet = GameMain.createPacket(10413);
                game.setSystemState((byte) 37);
                break;
            case 2:
                game.autoBattlePanel = new AutoBattlePanel((byte) 2);
                packet = GameMain.createPacket(10134);
                game.setSystemState((byte) 78);
                break;
            default:
                break;
        }
        if (packet != null) {
            game.gameClient.sendPacket(packet);
            GameCanvas.sceneBusy = true;
        }
    }

    public final void openShopPage(int page) {
        PacketBuffer packet = null;
        GameCanvas.sceneBusy = true;
        game.setSystemState((byte) 33);
        switch (page) {
            case 0:
                game.inventoryScreen = new SkillPanel(0);
                packet = GameMain.createPacket(10409);
                break;
            case 1:
                game.inventoryScreen = new SkillPanel(2);
                packet = GameMain.createPacket(11032);
                break;
            default:
                break;
        }
        game.gameClient.sendPacket(packet);
    }

    public final void setCurrentId(short itid) {
        // Changing to a different id drops both cached buffers; setting the same id keeps them.
        if (currentId != itid) {
            dataA = null;
            dataB = null;
        }
        currentId = itid;
    }

    public final void sendItemData(int which) {
        PacketBuffer packet = null;
        switch (which) {
            // Cases 0 and 2 replay cached data through the Bj screen when present and send a
            // request only when it is null; case 1 always requests, with a zero short.
            case 0:
                if (dataA == null) {
                    packet = GameMain.createPacket(10203);
                    break;
                }
                game.getBjScreen().applyDataA(new PacketBuffer(0, dataA));
                break;
            case 1:
                packet = GameMain.createPacket(10206);
                packet.writeShort((short) 0);
                break;
            case 2:
                if (dataB == null) {
                    packet = GameMain.createPacket(10204);
                    break;
                }
                game.getBjScreen().applyDataB(new PacketBuffer(0, dataB));
                break;
            default:
                System.out.println("\n\n\n\noh fuck,what is the type is ?");
                break;
        }
        if (packet != null) {
            game.gameClient.sendPacket(packet);
            GameCanvas.sceneBusy = true;
        }
        // State 49 is entered whether the data was replayed or requested.
        game.setSystemState((byte) 49);
    }

    public final void updateBounds(PacketBuffer packet) {
        // HP is read as an int and MP as an unsigned short; both effect objects are reset, and
        // action points are zeroed only when target2 is null.
        game.playerState.hp = packet.readInt();
        game.playerState.mp = packet.readShort() & 0xffff;
        game.playerState.effect.reset();
        game.playerState.shadow.reset();
        if (target2 == null) {
            game.playerState.actionPoints = 0;
        }
        resetState();
        GameCanvas.sceneBusy = false;
    }

    public final void handleMove(PacketBuffer packet) {
        // Clearing loaded marks the path request as answered before the new steps replace the
        // queue.
        loaded = false;
        readSteps(packet);
    }

    public final void handleRoute(PacketBuffer packet) {
        loaded = false;
        readSteps(packet);
        // The last queued step is always dropped without pointer events; with pointer events it is
        // dropped only while lockedSkill is false, which sendPath sets.
        if (actionQueue.size() > 0) {
            if (!GameCanvas.hasPointerEvents) {
                actionQueue.removeElementAt(actionQueue.size() - 1);
                return;
            }
            if (!lockedSkill) {
                actionQueue.removeElementAt(actionQueue.size() - 1);
            }
        }
    }

    private void readSteps(PacketBuffer packet) {
        if (actionQueue.size() > 0) {
            actionQueue.removeAllElements();
        }
        int numActions;
        // The count is read unsigned; a zero count calls reset, which also clears waypoints and
        // menu.
        if ((numActions = packet.readByte() & 0xff) == 0) {
            reset();
        }
        byte prevDir = -1;
        // A turn adds an extra entry: facing 2 with steps 1,1,3 gives 1 (turn from 2), 1, 1, then
        // 3 twice, so the queue is 1,1,1,3,3. prevDir starts at -1 so the first step never counts
        // as a turn.
        for (int i = 0; i < numActions; i++) {
            byte currDir = packet.readByte();
            if (i == 0 && currDir != game.playerState.direction) {
                actionQueue.addElement(new Byte(currDir));
            }
            actionQueue.addElement(new Byte(currDir));
            if (prevDir != -1 && prevDir != currDir) {
                actionQueue.addElement(new Byte(currDir));
            }
            prevDir = currDir;
        }
    }

    public final void handlePath(PacketBuffer packet) {
        GameCanvas.sceneBusy = false;
        if (packet.readBoolean()) {
            game.dialogBox.showMessage(null,
                    "b\u1ea3n \u0111\u1ed3 kh\u00f4ng ph\u1ea3i l\u00e0 th\u1eddi gian v\u00e0 kh\u00f4ng gian, th\u1eddi gian s\u1ebd t\u1ef1 \u0111\u1ed9ng t\u00ecm \u0111\u1ebfn c\u00e1c \u0111i\u1ec3m giao h\u00e0ng.",
                    (byte) 19);
        }
        // A stunned player gets a message and the step list is left unread.
        if (game.playerState.isStunned()) {
            game.dialogBox.showMessage(null, "Body condition will not lift, can not move!", (byte) 19);
            return;
        }
        byte steps;
        if ((steps = packet.readByte()) == 0) {
            return;
        }
        if (attacking) {
            attacking = false;
        }
        if (collecting) {
            target = null;
            collecting = false;
            animating = false;
        }
        // A new route cancels attacking, collecting, auto attack, hunting, locked and any queued
        // steps or waypoints before loading the new list.
        autoAttack = false;
        reset();
        cancelHunt();
        clearTicking();
        if (activeEffects.size() != 0) {
            activeEffects.removeAllElements();
        }
        for (int i = 0; i < steps; i++) {
            // Java evaluates the arguments left to right, so the fields are read in the order
            // short, byte, byte, short.
            activeEffects.addElement(new Trigger(packet.readShort(), packet.readByte(), packet.readByte(), packet.readShort()));
        }
        advancePath();
    }

    /**
     * Takes the head waypoint: if its x equals the current map id, a path to its dirX and dirY is
     * requested, otherwise menu is set to null; the head is removed in both cases, so each call
     * moves one waypoint on.
     */
    public final void advancePath() {
        if (activeEffects.size() != 0) {
            menu = (Trigger) activeEffects.elementAt(0);
            if (menu.x == game.mapScene.mapId) {
                sendPath(menu.dirX, menu.dirY, directions);
            } else {
                menu = null;
            }
            activeEffects.removeElementAt(0);
        }
    }

    /**
     * Clears walking state only; flags such as loaded and target are left as they are.
     */
    public final void reset() {
        if (dirty2) {
            dirty2 = false;
        }
        if (actionQueue.size() > 0) {
            actionQueue.removeAllElements();
        }
        if (activeEffects.size() > 0) {
            activeEffects.removeAllElements();
        }
        menu = null;
    }

    private void startWayfinding(BaseEntity ent) {
        // Both flags are set before computing, and computeWayfinding clears loaded again on
        // failure.
        loaded = true;
        dirty2 = true;
        computeWayfinding(ent);
    }

    private void computeWayfinding(BaseEntity ent) {
        if (game.playerState.isStunned()) {
            return;
        }
        // An unwalkable target shows a failure title; with alertPending the target falls back to
        // the player and both flags are cleared.
        if (!game.mapScene.isWalkable(ent.row, ent.col)) {
            setTitle("Wayfinding kh\u00f4ng th\u00e0nh c\u00f4ng! Tomb");
            if (alertPending) {
                loaded = false;
                dirty2 = false;
                currentTarget = game.playerState;
            }
            return;
        }
        loaded = true;
        byte[] paths;
        // On the half grid every coordinate is halved by a right shift, so column 13 becomes 6;
        // start and end are passed as column then row.
        if (game.playerState.useHalfGrid) {
            paths = AutoBattlePanel.computePathCodes(game.mapScene.halfGrid, directions, game.playerState.col >> 1, game.playerState.row >> 1, ent.col >> 1, ent.row >> 1);
        } else {
            paths = AutoBattlePanel.computePathCodes(game.mapScene.blockGrid, directions, game.playerState.col, game.playerState.row, ent.col, ent.row);
        }
        if (paths != null && paths.length > 0) {
            PacketBuffer packet = GameMain.createPacket(20603);
            // The packet holds a length byte, then one code per step; the rewind lets the queued
            // packet be read from its start.
            packet.writeByte((byte) paths.length);
            for (int i = 0; i < paths.length; i++) {
                packet.writeByte(paths[i]);
            }
            packet.rewind();
            game.gameClient.queue(packet);
            return;
        }
        // An empty or null path ends the same way as an unwalkable target, and loaded is cleared
        // whatever alertPending is.
        setTitle("Wayfinding kh\u00f4ng th\u00e0nh c\u00f4ng! Tomb");
        if (alertPending) {
            loaded = false;
            dirty2 = false;
            currentTarget = game.playerState;
        }
        loaded = false;
    }

    /**
     * y is used as the column and x as the row, matching isWalkable(row, col); advancePath passes
     * dirX as y and dirY as x. Returns true only when a path was queued.
     */
    public final boolean sendPath(byte y, byte x, byte[] dirs) {
        if (game.playerState.isStunned()) {
            return false;
        }
        if (!game.mapScene.isWalkable(x, y)) {
            setTitle("Wayfinding kh\u00f4ng th\u00e0nh c\u00f4ng! Tomb");
            if (alertPending) {
                loaded = false;
                dirty2 = false;
                currentTarget = game.playerState;
            }
            return false;
        }
        loaded = true;
        // lockedSkill is cleared on every walkable request, which lets handleRoute drop the last
        // step when pointer events are on.
        lockedSkill = false;
        byte[] paths;
        if (game.playerState.useHalfGrid) {
            paths = AutoBattlePanel.computePathCodes(game.mapScene.halfGrid, dirs, game.playerState.col >> 1, game.playerState.row >> 1, y >> 1, x >> 1);
        } else {
            paths = AutoBattlePanel.computePathCodes(game.mapScene.blockGrid, dirs, game.playerState.col, game.playerState.row, y, x);
        }
        if (paths != null && paths.length > 0) {
            // Same flow as computeWayfinding but with request 20205, and a success also sets
            // loadedMap.
            loadedMap = true;
            PacketBuffer packet = GameMain.createPacket(20205);
            packet.writeByte((byte) paths.length);
            for (int i = 0; i < paths.length; i++) {
                packet.writeByte(paths[i]);
            }
            packet.rewind();
            game.gameClient.queue(packet);
            return true;
        }
        setTitle("Wayfinding kh\u00f4ng th\u00e0nh c\u00f4ng! Tomb");
        if (alertPending) {
            loaded = false;
            dirty2 = false;
            currentTarget = game.playerState;
        }
        loaded = false;
        return false;
    }

    public final void sendPosition(short timeStamp, byte secondStamp, byte dir) {
        // Sends the player's column and row with the two stamps and a direction, then marks the
        // scene busy until a reply clears it.
        PacketBuffer packet = GameMain.createPacket(10202);
        packet.writeShort(game.playerState.col);
        packet.writeShort(game.playerState.row);
        packet.writeShort(timeStamp);
        packet.writeByte(secondStamp);
        packet.writeByte(dir);
        game.gameClient.sendPacket(packet);
        GameCanvas.sceneBusy = true;
    }

    private void sendItemUse(short itid) {
        // The system state changes before the request, and sceneBusy is left untouched here.
        game.setSystemState((byte) 1);
        PacketBuffer packet = GameMain.createPacket(10403);
        packet.writeShort(itid);
        game.gameClient.sendPacket(packet);
    }
}
