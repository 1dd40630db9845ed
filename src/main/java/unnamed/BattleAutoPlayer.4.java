/*
 * Turns key presses, touches and a few server packets on the main map screen into targeting,
 * interaction and movement requests. handleKey is the hub: handlePointer changes touches on HUD
 * rectangles into the same key codes, and it changes touches on the map into tile coordinates that
 * either select an entity through findActor and chooseTarget or request a path through sendPath.
 * Both entry points check the same gates in the same order, and each gate that applies takes the
 * input: a busy scene, a pending info message, the game-over panel, the blocked prompt and an open
 * overlay screen. Selection state is shared through currentTarget, pendingTarget and actors, and
 * finishAction clears attack, collect and follow state before most new actions.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleAutoPlayer {
    private GameCanvas game = null;
    private static MapData[] skillCache = null;
    private static boolean loaded = false;

    private long lastTick;

    /**
     * While set, resetFlags also clears target and animating; otherwise those two are left
     * untouched.
     */
    private boolean collecting = false;

    private int counter = 0;

    private byte mode = 0;
    public BaseEntity target = null;
    public boolean active = false;
    public BaseEntity pendingTarget;
    /**
     * While true, keys other than -5 and -6 are dropped. Key -5 answers the prompt by sending
     * packet 10614 with the player's column and then row, and clears the flag.
     */
    private boolean blocked = false;
    private short[][] cells = null;

    private short index = 0;
    /**
     * Entities that can be selected; only slots below cooldown are scanned, and the ordering loops
     * in key 35 stop at the first null slot.
     */
    private BaseEntity[] actors = null;


    /**
     * Number of live slots in actors; it also sets the minimum size of itemsBuffer.
     */
    private short cooldown = 0;

    public short maxDrawnPlayers = 20;

    /**
     * Pixel origin of the map on screen; handlePointer subtracts it and divides by 16 to get a
     * tile, e.g. x = 100 with offsetX = 4 gives column 6.
     */
    private short offsetX;

    private short offsetY;

    private boolean paused = false;

    /**
     * Entity that key -5 acts on; key 35 cycles it, and it falls back to the player when no other
     * candidate qualifies.
     */
    public BaseEntity currentTarget = null;

    private Vector effects = null;

    private boolean dirty2;

    private boolean attacking;

    private boolean locked;

    private boolean animating = false;

    private int chatCol = 0;

    private SaveData2 inventory = null;

    public Animation deathAnim1;
    private Image arrowImage;
    private Image frameImage2;
    private Image auxImage;
    private Image cornerImage;
    private Image heartImage;
    private Image overlay;


    /**
     * The value 9 marks a mode in which -5 applies the team target and restores the value to 10.
     */
    public byte cellSize = 10;

    /**
     * HUD hit boxes as {x, y, width, height}; handlePointer maps each row index to a key code.
     */
    public int[][] damageTable = null;

    /**
     * Rects {x, y, w, h}: 0 closes the game-over panel, 3 bounds the blocked prompt with 1 as its
     * confirm button, and 2 confirms in cellSize 9 mode.
     */
    private int[][] buttonRects = null;

    private Animation assistant;

    private short selectedRow;

    private short selectedCol;

    public short activeBar = 0;

    /**
     * While non-null, the next key or touch only dismisses it through showWelcome.
     */
    public String lastMessage = null;

    private byte fogStage = 0;


    private String[] messages = null;

    private boolean autoAttack = false;


    /**
     * Direction codes handed to sendPath for server-requested moves; touch moves use defaultCodes
     * instead.
     */
    public final byte[] directions = new byte[] { -1, -2, -3, -4, -5 };



    private byte[] defaultCodes = new byte[] { -1 };

    private boolean lockedSkill = false;

    private boolean loadedMap = false;


    /**
     * Scratch array reused by key 35 to order candidates; it is only reallocated when it is
     * shorter than cooldown.
     */
    private BaseEntity[] itemsBuffer = null;

    private boolean gameOver;

    /**
     * Reads one byte from the packet as the new stage and drops the cached overlay image along
     * with it.
     */
    public final void readFogStage(PacketBuffer packet) {
        this.fogStage = packet.readByte();
        this.overlay = null;
    }
    public final void handleKey(int key) {
        // In system state 30 with sceneBusy set, all input is dropped. Key -5 on the blocked
        // prompt sets sceneBusy, so input stays off until it is cleared elsewhere.
        if (this.game.getSystemState2() == 30 && GameCanvas.sceneBusy)
            return;
        // A pending message takes whatever key was pressed; nothing else runs on that press.
        if (this.lastMessage != null) {
            this.showWelcome();
            return;
        }
        // With the game-over panel up, only -5, -6 and -7 close it, and every key stops here.
        if (this.gameOver) {
            if (key == -5 || key == -6 || key == -7)
                this.hidePanel();
            return;
        }
        if (this.blocked && key != -6) {
            if (key == -5) {
                PacketBuffer packet;
                (packet = PacketFactory.create(10614)).writeByte(this.game.playerState.col);
                packet.writeByte(this.game.playerState.row);
                this.game.gameClient.send(packet);
                this.blocked = false;
                GameCanvas.sceneBusy = true;
                this.reset();
            }
            return;
        }
        // The overlay receives every key except -6, so -6 always reaches the main menu.
        if (this.active && this.game.overlayScreen != null &&
                key != -6) {
            this.game.overlayScreen.handleKey(key);
            return;
        }
        switch (key) {
            // Keys -1 to -4 only cancel the current action.
            case -4:
            case -3:
            case -2:
            case -1:
                finishAction();
                return;
            case -5:
                // In cellSize 9 mode, -5 confirms the team target when there is one, then always
                // leaves the mode.
                if (this.cellSize == 9) {
                    if (this.game.teamScreen.target != null) {
                        this.reset();
                        applyTeamTarget(false);
                    }
                    this.cellSize = 10;
                    return;
                }
                if (this.currentTarget == null)
                    return;
                this.reset();
                // On arena maps only direction-2 entities react to -5.
                if (this.game.mapScene.isArena() && this.currentTarget.direction != 2)
                    return;
                switch (this.currentTarget.direction) {
                    case 3:
                        finishAction();
                        tryStartAttack(this.currentTarget, null);
                        return;
                    case 2:
                        // A direction-2 entity labelled "Door" falls through and does nothing; the
                        // others have their flags applied with 0.
                        if (this.currentTarget.label != null && this.currentTarget.label
                                .equals("Door"))
                            break;
                        applyFlags(this.currentTarget.flags, (byte)0);
                        return;
                    case 1:
                        // Special-code characters are ignored. Selecting yourself re-enters as key
                        // 35 to move to another target, and on event maps any character re-enters
                        // as key 53, which is action slot 4.
                        if (((CharacterSprite)this.currentTarget).isSpecialCode())
                            break;
                        if (this.currentTarget == this.game.playerState) {
                            handleKey(35);
                            return;
                        }
                        if (this.game.mapScene.isEventMap()) {
                            handleKey(53);
                            return;
                        }
                        // Characters at stage 3 or 4 get a four-entry menu with id 25; all others
                        // get the eleven-entry menu with id 10.
                        if (this.currentTarget.stage == 4 ||
                                this.currentTarget.stage == 3) {
                            String[] ss = { "(1) Tomb", "(2) View", "(3) chat", "(4) e-mail"};
                            OptionMenu hud = this.game.hudPanel;
                            this.game.hudPanel.getClass();
                            hud.show(ss, (byte)25, true, true);
                            return;
                        }
                        String[] ss2 = {
                                "(1) View", "(2) chat", "(3) team up", "(4) Bạn bè",
                                "(5) chứng minh của họ( ga bem nhau)", "(6) e-mail",
                                "(7), kinh doanh", "(8) học nghề", "(9) more experienced",
                                "(*) Sau", "(0) hoa"
                        };
                        OptionMenu hud1 = this.game.hudPanel;
                        this.game.hudPanel.getClass();
                        hud1.show(ss2, (byte)10, true, true);
                        return;
                }
                return;
            case -6:
                this.game.hudPanel.show(this.menuNames, (byte)0, false, true);
                return;
            // Each press shows one queued notice. Type 7 uses dialog style 27, type 8 uses 11 and
            // the other listed types use 25; type 4 and unknown types are taken with nothing
            // shown. An empty queue opens category 4.
            case -7: {
                Notice notice;
                if ((notice = NoticeQueue.next()) != null) {
                    switch (notice.type) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            this.game.dialogBox.showMessage(null, notice.text, (byte)25);
                            break;
                        case 4:
                            break;
                        case 7:
                            this.game.dialogBox.showMessage(null, notice.text, (byte)27);
                            break;
                        case 8:
                            this.game.dialogBox.showMessage(null, notice.text, (byte)11);
                            break;
                        default:
                            break;
                    }
                } else {
                    this.openCategory(4);
                }
                return;
            }
            case -8:
                return;
            // Key 35 attacks a pending target off-arena, otherwise it cycles currentTarget through
            // the nearby entities.
            case 35:
                if (this.pendingTarget != null && !this.game.mapScene.isArena()) {
                    finishAction();
                    requestSkillAttack();
                    return;
                }
                if (this.attacking)
                    this.attacking = false;
                clearTicking();
                this.animating = false;
                if (this.dirty2)
                    reset();
                if (this.pendingTarget != null && !this.game.mapScene.isArena()) {
                    this.currentTarget = null;
                    return;
                }
                if (this.actors != null) {
                    BaseEntity target = this.currentTarget;
                    this.currentTarget = null;
                    // The buffer is cleared because the scans below stop at the first null, so
                    // leftover entries would make the list longer.
                    if (this.itemsBuffer == null || this.itemsBuffer.length < this.cooldown)
                        this.itemsBuffer = new BaseEntity[this.cooldown];
                    for (int i = 0; i < this.itemsBuffer.length; i++)
                        this.itemsBuffer[i] = null;
                    // order candidates: type 2 first, then type 3, then type 1
                    int k = 0;
                    int m;
                    for (m = 0; m < this.cooldown && m < this.actors.length &&
                            this.actors[m] != null; m++) {
                        if (this.actors[m].direction == 2)
                            this.itemsBuffer[k++] = this.actors[m];
                    }
                    for (m = 0; m < this.cooldown && m < this.actors.length &&
                            this.actors[m] != null; m++) {
                        if (this.actors[m].direction == 3)
                            this.itemsBuffer[k++] = this.actors[m];
                    }
                    for (m = 0; m < this.cooldown && m < this.actors.length &&
                            this.actors[m] != null; m++) {
                        if (this.actors[m].direction == 1)
                            this.itemsBuffer[k++] = this.actors[m];
                    }
                    // pick the next selectable entity in range after the current one, wrapping around
                    for (m = 0; m < k && m < this.itemsBuffer.length &&
                            this.itemsBuffer[m] != null; m++) {
                        // If currentTarget is not in the ordered list, for example when it is
                        // null, nothing is assigned here and the player becomes the target below.
                        if (this.itemsBuffer[m] == target) {
                            int n = m;
                            int i1;
                            BaseEntity back = null;
                            // Searches forward from the current entry for the next selectable
                            // entity whose manhattanDistance from the player is at most 8, then
                            // wraps to the start. The current entry is never chosen again, so with
                            // one candidate the selection falls back to the player. Example:
                            // ordered [A, B, C] with B current and C at distance 9 gives A, if A
                            // is in range.
                            for (i1 = n + 1; i1 < this.itemsBuffer.length; i1++) {
                                if (this.itemsBuffer[i1] == null)
                                    break;
                                if (isSelectable(this.itemsBuffer[i1]) && manhattanDistance(this.game.playerState, this.itemsBuffer[i1]) <= 8) {
                                    back = this.itemsBuffer[i1];
                                    break;
                                }
                            }
                            if (back == null) {
                                for (i1 = 0; i1 < n && this.itemsBuffer[i1] != null; i1++) {
                                    if (isSelectable(this.itemsBuffer[i1]) &&
                                            manhattanDistance(this.game.playerState, this.itemsBuffer[i1]) <= 8) {
                                        back = this.itemsBuffer[i1];
                                        break;
                                    }
                                }
                            }
                            this.currentTarget = back;
                            break;
                        }
                    }
                    if (this.currentTarget == null)
                        this.currentTarget = this.game.playerState;
                }
                return;
            // Key 42 toggles locked, but the lock stays on only if one of the five entries in
            // skillLevels[2] is nonzero; otherwise it is switched back off and a title message is
            // shown.
            case 42:
                finishAction();
                this.locked = !this.locked;
                if (this.locked) {
                    boolean bl = false;
                    for (int i1 = 0; i1 < 5; i1++) {
                        if (this.game.skillLevels[2][i1] != 0) {
                            bl = true;
                            break;
                        }
                    }
                    if (!bl) {
                        this.locked = false;
                        String text = new String("Thông số kỹ thuật cần thiết lập sự kết hợp!");
                        setTitle(text);
                        return;
                    }
                    this.chatCol = 0;
                    return;
                }
                return;
            case 48:
                this.game.loginScreen.leave();
                return;
            // Keys 49 to 56 select slots 0 to 7 of the current action page, e.g. key 51 gives slot
            // 2.
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
                performCellAction(this.game.actionPage, key - 49, false);
                return;
            // Key 57 switches actionPage between 0 and 1.
            case 57:
                this.game.actionPage = (this.game.actionPage + 1) % 2;
                return;

        }
        // Only keys with no case arrive here; every handled key, -8 included, returns earlier.
        System.out.println(new StringBuffer().append("mainMenu_defaultkey")
                .append(key).toString());
    }

    /**
     * Picks the file from the player state divided by 10, e.g. state 25 reads "/md/info_2.d", and
     * keeps its first string. Any failure leaves lastMessage null, so no message gates input.
     */
    public final void loadInfoMessage() {
        try {
            String str = this.game.loadStringArray(
                    new StringBuffer().append("/md/info_")
                            .append(this.game.playerState.state / 10)
                            .append(".d")
                            .toString())[0];
            this.lastMessage = str;
        } catch (Exception e) {
            this.lastMessage = null;
            e.printStackTrace();
        }
    }

    /**
     * Clearing the message opens input again; the welcome dialog appears only for state 1 on a map
     * whose name contains the given substring.
     */
    private void showWelcome() {
        this.lastMessage = null;
        if (this.game.playerState.state == 1 && this.game.mapScene.mapName
                .indexOf("Xin Shoucun") != -1)
            this.game.dialogBox.showMessage(null, "Chao mung den voi the gioi S-T Online! Phim ...  de xem hd nguoi choi moi, Phim ???de xem va chon nhiem vu!", (byte)11);
    }

    /**
     * Clears attack, collect, hunt and follow state and then stops ticking; most new actions call
     * this first so an older action cannot run alongside them.
     */
    public final void finishAction() {
        resetFlags();
        clearTicking();
    }

    /**
     * The collect target is cleared only while collecting; autoAttack is always cleared.
     */
    private void resetFlags() {
        if (this.attacking)
            this.attacking = false;
        if (this.collecting) {
            this.target = null;
            this.collecting = false;
            this.animating = false;
        }
        this.autoAttack = false;
        reset();
        cancelHunt();
        stopAutoFollow();
    }





    /**
     * Checks the same gates in the same order as handleKey, but uses rectangles where handleKey
     * uses key codes.
     */
    public final void handlePointer(int x, int y) {
        if (this.game.getSystemState2() == 30 && GameCanvas.sceneBusy)
            return;
        if (this.lastMessage != null) {
            showWelcome();
            return;
        }
        if (this.gameOver) {
            if (UiDraw.isInRect(x, y, this.buttonRects[0][0], this.buttonRects[0][1], this.buttonRects[0][2], this.buttonRects[0][3]))
                hidePanel();
            return;
        }
        if (this.active && this.game.overlayScreen != null) {
            this.game.overlayScreen.handlePointer(x, y);
            return;
        }
        // A touch inside prompt area 3 is always taken and confirms only inside rect 1. Touches
        // outside area 3 fall through to normal handling, whereas blocked keys are dropped.
        if (this.blocked && UiDraw.isInRect(x, y, this.buttonRects[3][0], this.buttonRects[3][1], this.buttonRects[3][2], this.buttonRects[3][3])) {
            if (UiDraw.isInRect(x, y, this.buttonRects[1][0], this.buttonRects[1][1], this.buttonRects[1][2], this.buttonRects[1][3]))
                handleKey(-5);
            return;
        }
        if (this.cellSize == 9) {
            if (UiDraw.isInRect(x, y, this.buttonRects[2][0], this.buttonRects[2][1], this.buttonRects[2][2], this.buttonRects[2][3])) {
                handleKey(-5);
                return;
            }
        }
        // HUD rects are tested in index order and the first hit wins: 0 gives -6, 1 to 9 give keys
        // 49 to 57, 10 gives -7 and 11 gives 35. A hit on any other index is taken with no action.
        for (int i = 0; i < this.damageTable.length; i++) {
            if (UiDraw.isInRect(x, y, this.damageTable[i][0], this.damageTable[i][1], this.damageTable[i][2], this.damageTable[i][3])) {
                switch (i) {
                    case 0:
                        handleKey(-6);
                        return;
                    case 10:
                        handleKey(-7);
                        return;
                    case 11:
                        handleKey(35);
                        return;
                    case 1:
                        handleKey(49);
                        return;
                    case 2:
                        handleKey(50);
                        return;
                    case 3:
                        handleKey(51);
                        return;
                    case 4:
                        handleKey(52);
                        return;
                    case 5:
                        handleKey(53);
                        return;
                    case 6:
                        handleKey(54);
                        return;
                    case 7:
                        handleKey(55);
                        return;
                    case 8:
                        handleKey(56);
                        return;
                    case 9:
                        handleKey(57);
                        return;
                }
                return;
            }
        }
        // Tiles are 16 pixels square; integer division truncates, and the result is cast to byte
        // before the bounds check.
        byte col = (byte)((x - this.offsetX) / 16);
        byte row = (byte)((y - this.offsetY) / 16);
        if (!this.game.mapScene.isInBounds(row, col))
            return;
        BaseEntity betarget = null;
        // Entities are picked from a touch only when nothing is pending or the map is an arena.
        if (this.pendingTarget == null || this.game.mapScene.isArena()) {
            // the tile below the touched one is checked first
            if (row < this.game.mapScene.rows - 2) {
                // The tile below is checked only when row is less than rows - 2. Types are tried
                // in the order 2, 1, 3, unlike the 2, 3, 1 order of key 35. Tapping the current
                // target acts like -5, and tapping any other entity selects it.
                if ((betarget = findActor(row + 1, col, (byte)2)) != null) {
                    if (betarget == this.currentTarget) {
                        handleKey(-5);
                    } else {
                        chooseTarget(betarget);
                    }
                }

                if (betarget == null && (betarget = findActor(row + 1, col, (byte)1)) != null) {
                    if (betarget == this.currentTarget) {
                        handleKey(-5);
                    } else {
                        chooseTarget(betarget);
                    }
                }

                if (betarget == null && (betarget = findActor(row + 1, col, (byte)3)) != null) {
                    if (betarget == this.currentTarget) {
                        handleKey(-5);
                    } else {
                        chooseTarget(betarget);
                    }
                }
            }



            // The touched tile itself is tried next, with the same type order and the same tap
            // rules.
            if (betarget == null && (betarget = findActor(row, col, (byte)2)) != null) {
                if (betarget == this.currentTarget) {
                    handleKey(-5);
                } else {
                    chooseTarget(betarget);
                }
            }

            if (betarget == null && (betarget = findActor(row, col, (byte)1)) != null) {
                if (betarget == this.currentTarget) {
                    handleKey(-5);
                } else {
                    chooseTarget(betarget);
                }
            }
            if (betarget == null && (betarget = findActor(row, col, (byte)3)) != null) {
                if (betarget == this.currentTarget) {
                    handleKey(-5);
                } else {
                    chooseTarget(betarget);
                }
            }
        }
        // When no entity was hit, a tile for which isBlocked returns true gets a path request: the
        // touch point relative to the map origin is stored, actions are cleared and sendPath runs
        // with defaultCodes. For any other tile only a title message is shown.
        if (betarget == null) {
            if (this.game.mapScene.isBlocked(row, col)) {



                this.assistant.reset();
                this.selectedRow = (short)(x - this.offsetX);
                this.selectedCol = (short)(y - this.offsetY);
                finishAction();
                sendPath(col, row, this.defaultCodes);
                this.lockedSkill = true;
                this.loadedMap = false;
            } else {
                String text = new String("Không thể đạt được!");
                setTitle(text);
                return;
            }
        }
    }

    /**
     * Stops attacking, ticking and animation before switching, the same steps key 35 takes. A
     * direction-3 pick is acted on at once: after finishAction, and a refresh of the player's
     * coordinates when its stage is nonzero, it re-enters handleKey(-5), which leads to
     * tryStartAttack.
     */
    private void chooseTarget(BaseEntity picked) {
        if (this.attacking)
            this.attacking = false;
        clearTicking();
        this.animating = false;
        if (this.dirty2)
            reset();
        this.currentTarget = picked;
        if (this.currentTarget.direction == 3) {
            finishAction();
            if (this.game.playerState.stage != 0)
                this.game.playerState.updateCoordinates();
            handleKey(-5);
        }
    }







    /**
     * Reads column and then row, matching the order sendPath receives from handlePointer, and
     * clears the current action before the path request.
     */
    public final void readPosition(PacketBuffer packet) {
        byte b1 = packet.readByte();
        byte b2 = packet.readByte();
        finishAction();
        sendPath(b1, b2, this.directions);
    }

    /**
     * Scans from slot cooldown - 1 downward, so when several selectable entities of the same type
     * share the tile, the highest slot wins.
     */
    private BaseEntity findActor(int row, int col, byte type) {
        int i;
        for (i = this.cooldown - 1; this.actors != null && i >= 0 && i <
                this.actors.length; i--) {
            if (this.actors[i] != null && this.actors[i].direction == type)
                if (isSelectable(this.actors[i]) && this.actors[i].col == col &&
                        this.actors[i].row == row)
                    return this.actors[i];
        }
        return null;
    }





    /**
     * With flag true, a target within distance 8 is sent as packet 10707 with its id and a title
     * message is shown; a farther target does nothing. With flag false, standing on the target's
     * tile sends 10705 and switches to system state 31; anywhere else computeWayfinding runs
     * toward it.
     */
    public final void applyTeamTarget(boolean flag) {
        if (this.game.teamScreen.target == null)
            return;
        if (flag) {
            if (manhattanDistance(this.game.playerState, this.game.teamScreen.target) <= 8) {
                PacketBuffer packet10707;
                (packet10707 = PacketFactory.create(10707)).writeInt(this.game.teamScreen.target.data.id);
                this.game.gameClient.send(packet10707);
                String text2 = new String("Tự động nhat do đã được thiết lập");
                setTitle(text2);
            }
        } else if (this.game.teamScreen.target.col == this.game.playerState.col && this.game.teamScreen.target.row == this.game.playerState.row) {
            PacketBuffer packet10705;
            (packet10705 = PacketFactory.create(10705)).writeInt(this.game.teamScreen.target.data.id);
            this.game.gameClient.send(packet10705);
            this.game.setSystemState((byte)31);
        } else {
            computeWayfinding(this.game.teamScreen.target);
            return;
        }
    }
}
