/*
 * Shows a popup menu of strings and turns the chosen index into a call on whichever game screen
 * the menu type names. The menu is either a three-column, four-row grid laid out like a phone
 * keypad (type 0) or a vertical list that scrolls under a highlight. show fixes the geometry and
 * the initial selection. paint draws the panel and, on its first call on a device with pointer
 * support, builds the touch rectangles. handleKey moves the selection or, on confirm, closes the
 * menu and dispatches; handlePointer turns taps into the same key codes, and canSelect decides
 * from live game state which entries are enabled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.PacketBuffer;

/**
 * A single instance is reused for every menu, and each show call clears hitRects so touch
 * rectangles are rebuilt for the new items. show does not reset lastActionTime, so the type 17
 * cooldown carries over from one menu to the next.
 */
public final class OptionMenu {
    /**
     * Selects both the layout (0 is the grid, any other value the list) and which handler
     * handleKey calls on confirm; it is -1 until the first show.
     */
    private byte type = -1;
    private boolean active = false;
    private boolean centered;
    private String[] items = null;
    private short originX;
    private short originY;
    private short itemWidth;
    private short panelHeight;
    /**
     * Number of list rows that fit in the panel; for the grid it is set to the item count and is
     * not used when drawing.
     */
    private byte visibleRows = 0;
    /**
     * Index into items of the highlighted entry; in grid mode the arrow keys derive it as rowIndex
     * * 3 + colIndex.
     */
    private byte selectedIndex;
    /**
     * Row within the visible window that holds the highlight, from 0 to visibleRows - 1; the first
     * item drawn is selectedIndex - scrollOffset.
     */
    private byte scrollOffset;
    private byte rowIndex;
    private byte colIndex;
    /**
     * Pixel height of one list row or one grid cell.
     */
    private byte rowHeight;
    /**
     * Time in milliseconds of the last confirm of entry 2 on a type 17 menu; canSelect disables
     * that entry for 180000 ms (three minutes) afterwards.
     */
    private long lastActionTime;
    // Touch areas: [0] scroll up, [1] scroll down, [2..] the items
    private int[][] hitRects = null;

    public final boolean isActive() {
        return this.active;
    }

    public final byte getType() {
        return this.type;
    }

    /**
     * Dropping items marks the menu unused, but type, selectedIndex and the geometry are kept, and
     * handleKey reads type and selectedIndex after closing when it dispatches.
     */
    public final void close() {
        this.items = null;
        this.active = false;
    }

    /**
     * skipInput chooses a list centred on screen with a 20 px vertical margin instead of one
     * pinned to the bottom-left corner with a 10 px margin; type 0 ignores it. centered only
     * changes text alignment. items must not be null; the array is stored as given, not copied.
     */
    public final void show(String[] items, byte type, boolean skipInput, boolean centered) {
        this.rowHeight = UiLayout.lineHeight;
        // Rows shrink by 3 px on narrow screens when all items plus the 6 px border would not fit
        // in the screen height minus 10. For example, 10 items at line height 18 on a 160 px
        // screen need 186 > 150, so rows become 15 px. On wide screens the line height stays
        // unchanged.
        if (this.rowHeight * items.length + 6 > GameCanvas.getScreenHeight() - 10) {
            this.rowHeight = (byte) (GameCanvas.wideScreen ? UiLayout.lineHeight : UiLayout.lineHeight - 3);
        }
        // Cleared so that the next paint rebuilds the touch rectangles for this layout.
        this.hitRects = null;
        this.centered = centered;
        this.type = type;
        this.items = items;
        this.active = true;
        this.itemWidth = 0;
        for (int i = 0; i < this.items.length; i++) {
            this.itemWidth = (short) Math.max(this.itemWidth, UiLayout.font.stringWidth(this.items[i]));
        }
        // Adds 16 px of padding around the widest label, then applies a floor of 73 px on wide
        // screens or 58 px otherwise.
        this.itemWidth += 16;
        this.itemWidth = (short) Math.max(this.itemWidth, GameCanvas.wideScreen ? 73 : 58);
        if (this.type == 0) {
            this.visibleRows = (byte) this.items.length;
            // Grid cells are taller than list rows. The panel is always four rows high plus a 6 px
            // border, whatever the item count.
            this.rowHeight = (byte) (UiLayout.lineHeight + 6);
            this.panelHeight = (short) (4 * this.rowHeight + 6);
            // Each column is capped at a third of the screen width. The shift binds after the
            // subtraction, so originX is (width - 3 * itemWidth) / 2; on a 240 px screen with
            // itemWidth capped at 80, that is 0.
            this.itemWidth = (short) Math.min(this.itemWidth, GameCanvas.getScreenWidth() / 3);
            this.originX = (short) (GameCanvas.getScreenWidth() - this.itemWidth * 3 >> 1);
            this.originY = (short) (GameCanvas.getScreenHeight() - this.panelHeight >> 1);
            // The grid opens on row 1, column 1, which is index 4, the position of the keypad's 5
            // key.
            this.rowIndex = this.colIndex = 1;
            this.selectedIndex = (byte) (this.rowIndex * 3 + this.colIndex);
            return;
        }
        if (skipInput) {
            // The height is clipped to whole rows. With 15 px rows, 12 items and a 160 px screen,
            // min(180, 140) = 140 gives 9 rows and a 141 px panel, leaving 3 px of border above
            // and below the rows.
            this.panelHeight = (short) Math.min(this.rowHeight * this.items.length, GameCanvas.getScreenHeight() - 20);
            this.visibleRows = (byte) (this.panelHeight / this.rowHeight);
            this.panelHeight = (short) (this.visibleRows * this.rowHeight + 6);
            this.originX = (short) (GameCanvas.getScreenWidth() - this.itemWidth >> 1);
            this.originY = (short) (GameCanvas.getScreenHeight() - this.panelHeight >> 1);
        } else {
            // Same rounding with only a 10 px margin, and the panel sits at the left edge and the
            // bottom of the screen. The 160 px example gives min(180, 150) = 150, 10 rows, and a
            // 156 px panel at y = 4.
            this.panelHeight = (short) Math.min(this.rowHeight * this.items.length, GameCanvas.getScreenHeight() - 10);
            this.visibleRows = (byte) (this.panelHeight / this.rowHeight);
            this.panelHeight = (short) (this.visibleRows * this.rowHeight + 6);
            this.originX = 0;
            this.originY = (short) (GameCanvas.getScreenHeight() - this.panelHeight);
        }
        // Lists with more than two visible rows open with the highlight on the middle row, e.g.
        // index 4 of 9 rows. Because selectedIndex equals scrollOffset, drawing still starts at
        // item 0. Shorter windows start on the first item.
        if (this.visibleRows > 2) {
            this.scrollOffset = (byte) (this.visibleRows >> 1);
            this.selectedIndex = this.scrollOffset;
        } else {
            this.scrollOffset = 0;
            this.selectedIndex = 0;
        }
    }

    /**
     * Key codes as used here: -1 and -2 move up and down, -3 and -4 move left and right in the
     * grid, -5 and -6 confirm, and -7 closes. The MIDP codes for digits, star and pound pick an
     * entry directly. Confirm checks canSelect, closes the menu, then passes selectedIndex to the
     * handler for the current type; several handlers send a packet and set GameCanvas.sceneBusy.
     */
    public final void handleKey(int key) {
        GameCanvas game = GameCanvas.getInstance();
        byte cmd;
        switch (key) {
            case -6:
            case -5:
                // Confirming a disabled entry does nothing, and the menu stays open.
                if (!this.canSelect(this.selectedIndex)) {
                    return;
                }
                // Closing first means items is already null while the handler runs.
                this.close();
                switch (this.type) {
                    case 0:
                        game.gameplayScene.openCategory(this.selectedIndex);
                        break;
                    case 1:
                        // The returned screen is discarded here; the sceneBusy check below gates
                        // both entries.
                        game.getKeyConfigScreen();
                        if (!GameCanvas.sceneBusy) {
                            switch (this.selectedIndex) {
                                case 0:
                                    game.setSystemState((byte) 35);
                                    game.getKeyConfigScreen().open((byte) 0);
                                    break;
                                case 1:
                                    game.dialogBox.show(null,
                                            "B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n reset t\u1ea5t c\u1ea3 c\u00e1c k\u1ef9 n\u0103ng?",
                                            (byte) 12);
                                    break;
                                default:
                                    System.out.println("\n\n\n\noh fuck,what is the type is ? menu_Key");
                                    break;
                            }
                        }
                        break;
                    case 2:
                        game.gameplayScene.openShopWindow(this.selectedIndex);
                        break;
                    case 3:
                        game.gameplayScene.openShopPage(this.selectedIndex);
                        break;
                    case 4:
                        game.shopScreen.onItemMenu(this.selectedIndex);
                        break;
                    case 5:
                        game.shopScreen.onEquipMenu(this.selectedIndex);
                        break;
                    case 6:
                        game.shopScreen.onStoreMenu(this.selectedIndex);
                        break;
                    case 7:
                        game.shopScreen.onSlotMenu(this.selectedIndex);
                        break;
                    case 8: {
                        // Entry 0 asks for confirmation through the dialog box with code 13. Entry
                        // 1 switches the system state and drops the shop screen reference.
                        InventoryScreen shop = game.shopScreen;
                        switch (this.selectedIndex) {
                            case 0:
                                shop.game.dialogBox.show("C\u1ea3nh b\u00e1o",
                                        "B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n b\u1ecf \u0111\u1ed3 v\u1eadt \u0111\u00f3( t\u00f4\u0301t nh\u00e2\u0301t la\u0300 \u0111\u00ea\u0309 t\u0103\u0323ng ng\u01b0\u01a1\u0300i ju \u0111i)?",
                                        (byte) 13);
                                break;
                            case 1:
                                shop.game.setSystemState((byte) 35);
                                shop.game.shopScreen = null;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 9:
                        game.chatMenu.runMenuAction(this.selectedIndex);
                        break;
                    case 10:
                        game.gameplayScene.handleMenuAction(this.selectedIndex, 1);
                        break;
                    case 11: {
                        PacketBuffer msg;
                        // Most entries send a request packet, set sceneBusy and switch the system
                        // state. Where a list will be shown, a PlayerListPanel of the matching
                        // mode is created first. Entry 2 instead fills its list locally from the
                        // map.
                        switch (this.selectedIndex) {
                            case 0:
                                msg = GameMain.newPacket(10215);
                                game.gameClient.send(msg);
                                GameCanvas.sceneBusy = true;
                                game.playerListPanel = new PlayerListPanel((byte) 4);
                                game.setSystemState((byte) 47);
                                break;
                            case 1:
                                msg = GameMain.newPacket(10446);
                                game.gameClient.send(msg);
                                game.setSystemState((byte) 52);
                                GameCanvas.sceneBusy = true;
                                break;
                            case 2: {
                                game.gameplayScene.finishAction();
                                game.playerListPanel = new PlayerListPanel((byte) 0);
                                PlayerListPanel list = game.playerListPanel;
                                // Collects map actors for the list. Null slots and actors whose
                                // direction is 3 are skipped. Direction 2 actors count only when
                                // visible and labelled with something other than "Door". Every
                                // other actor counts unless its CharacterSprite is hidden.
                                BaseEntity[] entities = list.game.mapScene.actorSlots;
                                Vector nearby = new Vector();
                                for (int i = 0; i < entities.length; i++) {
                                    if (entities[i] != null && entities[i].direction != 3) {
                                        if (entities[i].direction == 2) {
                                            if (entities[i].visible && entities[i].label != null
                                                    && !entities[i].label.equals("Door")) {
                                                nearby.addElement(entities[i]);
                                            }
                                        } else if (!((CharacterSprite) entities[i]).hidden) {
                                            nearby.addElement(entities[i]);
                                        }
                                    }
                                }
                                // Actors with direction 1 are added as they are. Each other actor
                                // is replaced by a new CharacterSprite that copies only its label
                                // and flags and has state -1.
                                list.entries = new CharacterSprite[nearby.size()];
                                for (int i = 0; i < list.entries.length; i++) {
                                    BaseEntity entity = (BaseEntity) nearby.elementAt(i);
                                    if (entity.direction == 1) {
                                        list.entries[i] = (CharacterSprite) entity;
                                    } else {
                                        list.entries[i] = new CharacterSprite();
                                        list.entries[i].label = entity.label;
                                        list.entries[i].state = -1;
                                        list.entries[i].flags = entity.flags;
                                    }
                                }
                                game.setSystemState((byte) 47);
                                break;
                            }
                            case 3:
                                msg = GameMain.newPacket(10430);
                                game.gameClient.send(msg);
                                GameCanvas.sceneBusy = true;
                                game.setSystemState((byte) 42);
                                break;
                            case 4:
                                msg = GameMain.newPacket(10424);
                                game.gameClient.send(msg);
                                GameCanvas.sceneBusy = true;
                                game.setSystemState((byte) 45);
                                break;
                            case 5:
                                msg = GameMain.newPacket(10471);
                                game.gameClient.send(msg);
                                GameCanvas.sceneBusy = true;
                                break;
                            case 6:
                                game.playerListPanel = new PlayerListPanel((byte) 1);
                                msg = GameMain.newPacket(10483);
                                game.gameClient.send(msg);
                                GameCanvas.sceneBusy = true;
                                game.setSystemState((byte) 47);
                                break;
                            case 7:
                                game.setSystemState((byte) 30);
                                game.gameplayScene.sendSelect((short) 2999, (byte) 0);
                                break;
                            case 8:
                                game.playerListPanel = new PlayerListPanel((byte) 2);
                                msg = GameMain.newPacket(10425);
                                game.gameClient.send(msg);
                                GameCanvas.sceneBusy = true;
                                game.setSystemState((byte) 47);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 12:
                        game.chatMenu.sendQuickMessage(this.selectedIndex);
                        break;
                    case 13:
                        game.getTeamScreen3().handleMenuAction(this.selectedIndex);
                        break;
                    case 14:
                        game.getFriendScreen().runMenuAction(this.selectedIndex);
                        break;
                    case 15:
                        game.playerListPanel.onRoleAction(this.selectedIndex);
                        break;
                    case 16:
                        game.gameplayScene.sendItemData(this.selectedIndex);
                        break;
                    case 17:
                        game.gameplayScene.onMenuAction(this.selectedIndex);
                        // Starts the cooldown that canSelect applies to this entry.
                        if (this.selectedIndex == 2) {
                            this.lastActionTime = System.currentTimeMillis();
                        }
                        break;
                    case 18:
                        game.getMailScreen().onCommand(this.selectedIndex);
                        break;
                    case 19:
                        game.getRelationshipScreen().handleEntryCommand(this.selectedIndex);
                        break;
                    case 20:
                        game.getRelationshipScreen().handleApprenticeCommand(this.selectedIndex);
                        break;
                    case 22:
                        game.rankScreen.onMenu(this.selectedIndex);
                        break;
                    case 23:
                        game.rankScreen.onSubMenu(this.selectedIndex);
                        break;
                    case 25:
                        game.gameplayScene.handleMenuAction(this.selectedIndex, 2);
                        break;
                    case 26:
                        game.getPunchPanel().onOptionSelected(this.selectedIndex);
                        break;
                    case 27:
                        game.getPunchPanel().onCommandSelected(this.selectedIndex);
                        break;
                    case 28:
                        game.getMosaicScreen().handlePlaceAction(this.selectedIndex);
                        break;
                    case 29:
                        game.getMosaicScreen().handleRemoveAction(this.selectedIndex);
                        break;
                    case 30:
                        game.getAuctionScreen().handleBidCommand(this.selectedIndex);
                        break;
                    case 31:
                        game.getRefineScreen().handleAssign(this.selectedIndex);
                        break;
                    case 32:
                        game.getRefineScreen().handleSelect(this.selectedIndex);
                        break;
                    case 34:
                        game.getGangScreen().onMainMenuSelect((int) this.selectedIndex);
                        break;
                    case 35: {
                        WarehouseScreen warehouse = game.warehouseScreen;
                        // Entry 0 opens an InventoryScreen in mode 6 through the warehouse session
                        // and switches its state. Entry 1 sends a request and marks the scene
                        // busy.
                        switch (this.selectedIndex) {
                            case 0:
                                warehouse.session.shopScreen = new InventoryScreen((byte) 6);
                                warehouse.session.setSystemState((byte) 34);
                                break;
                            case 1: {
                                PacketBuffer msg = GameMain.newPacket(10723);
                                GameCanvas.getInstance().gameClient.send(msg);
                                GameCanvas.sceneBusy = true;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 36:
                        game.getGangScreen().onActionKey(this.selectedIndex);
                        break;
                    case 37:
                        game.warehouseScreen.onMenu(this.selectedIndex);
                        break;
                    case 38:
                        game.getGangScreen().onMemberAction(this.selectedIndex);
                        break;
                    case 39:
                        game.getGangScreen().onRoleAction(this.selectedIndex);
                        break;
                    case 40:
                        game.playerListPanel.onEnemyAction(this.selectedIndex);
                        break;
                    case 41:
                        game.playerListPanel.onWickedAction(this.selectedIndex);
                        break;
                    case 42: {
                        WarehouseScreen warehouse = game.warehouseScreen;
                        // Both entries open the warehouse input dialog, with codes 8 and 9
                        // respectively.
                        switch (this.selectedIndex) {
                            case 0:
                                warehouse.getDialog().show("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ti\u1ec1n quy\u00ean g\u00f3p",
                                        (byte) 8, true);
                                break;
                            case 1:
                                warehouse.getDialog().show("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ti\u1ec1n cho vay",
                                        (byte) 9, true);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 43:
                        game.warehouseScreen.onDepositMenu(this.selectedIndex);
                        break;
                    case 44:
                        game.warehouseScreen.onWithdrawMenu(this.selectedIndex);
                        break;
                    case 45:
                        game.autoBattlePanel.setCurrentValue(this.selectedIndex);
                        break;
                    case 46:
                        game.shopScreen.onBagMenu(this.selectedIndex);
                        break;
                    case 47:
                        game.shopScreen.onBagSubMenu(this.selectedIndex);
                        break;
                    case 48:
                        game.getMailScreen().onMessageMenu(this.selectedIndex);
                        break;
                    case 49:
                        game.playerListPanel.onFriendAction(this.selectedIndex);
                        break;
                    case 50:
                        game.playerListPanel.onMenuSelect(this.selectedIndex);
                        break;
                    case 51:
                        game.getRecordScreen().commandAction(this.selectedIndex);
                        break;
                    case 52: {
                        MailScreen mail = game.getMailScreen();
                        // Entry 0 forwards key code 42 to the mail list. Entry 1 asks for
                        // confirmation through the dialog box with code 63.
                        switch (this.selectedIndex) {
                            case 0:
                                mail.onListKey(42);
                                break;
                            case 1:
                                mail.app.dialogBox.show("M\u1eb9o",
                                        "B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n x\u00f3a t\u1ea5t c\u1ea3 c\u00e1c tin nh\u1eafn v\u00e0o h\u1ed9p th\u01b0 \u0111\u1ebfn ( ke\u0309o v\u01a1\u0323 bi\u00ea\u0301t thi\u0300 ch\u00ea\u0301t)?",
                                        (byte) 63);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 53:
                        game.getGemSynthesisScreen().handleAction(this.selectedIndex);
                        break;
                    case 54:
                        // For this type, the handler is chosen by the secondary system state
                        // rather than by the menu type; any state other than 30, 45 or 47 does
                        // nothing.
                        byte state = game.getSystemState2();
                        switch (state) {
                            case 30:
                                game.gameplayScene.sendOption(this.selectedIndex);
                                break;
                            case 45:
                                game.getFriendScreen().chooseGroup(this.selectedIndex);
                                break;
                            case 47:
                                game.playerListPanel.sendFlower(this.selectedIndex);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 55:
                        game.getTopUpScreen().selectDenomination(this.selectedIndex);
                        break;
                    case 56:
                        game.getRankingScreen().runMenuAction(this.selectedIndex);
                        break;
                    // Types with no case here, such as 21, 24 and 33, only print a message, after
                    // the menu has already closed.
                    default:
                        System.out.println("!!!!!callMenu Default Key!!!!!");
                }
                break;
            // Right and left wrap around the three columns. Adding 2 mod 3 moves one column left
            // without going negative, so column 0 goes to 2.
            case -4:
                if (this.type == 0) {
                    this.colIndex = (byte) ((this.colIndex + 1) % 3);
                    this.selectedIndex = (byte) (this.rowIndex * 3 + this.colIndex);
                }
                break;
            case -3:
                if (this.type == 0) {
                    this.colIndex = (byte) ((this.colIndex + 2) % 3);
                    this.selectedIndex = (byte) (this.rowIndex * 3 + this.colIndex);
                }
                break;
            case -2:
                // In the grid, down wraps over four rows. In a list, the selection moves until the
                // last item, and scrollOffset follows until it reaches the bottom row of the
                // window, after which the window itself scrolls. For example, with 9 visible rows,
                // offset 8 and index 8, down gives index 9 with offset 8, so items 1 to 9 are
                // drawn.
                if (this.type == 0) {
                    this.rowIndex = (byte) ((this.rowIndex + 1) % 4);
                    this.selectedIndex = (byte) (this.rowIndex * 3 + this.colIndex);
                } else if (this.selectedIndex < this.items.length - 1) {
                    this.selectedIndex++;
                    if (this.scrollOffset < this.visibleRows - 1) {
                        this.scrollOffset++;
                    }
                }
                break;
            case -1:
                if (this.type == 0) {
                    // (rowIndex + 3) % 4 moves one row up with wrap, so row 0 goes to row 3.
                    this.rowIndex = (byte) ((this.rowIndex + 3) % 4);
                    this.selectedIndex = (byte) (this.rowIndex * 3 + this.colIndex);
                } else if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                }
                break;
            case 35:
                // Pound, star and zero pick indices 11, 9 and 10, the bottom keypad row of the
                // grid; nothing happens if the menu is shorter. The recursive confirm still
                // applies canSelect, but selectedIndex has already moved by then.
                cmd = 11;
                if (cmd < this.items.length) {
                    this.selectedIndex = 11;
                    this.handleKey(-5);
                }
                break;
            case 42:
                cmd = 9;
                if (cmd < this.items.length) {
                    this.selectedIndex = 9;
                    this.handleKey(-5);
                }
                break;
            case 48:
                cmd = 10;
                if (cmd < this.items.length) {
                    this.selectedIndex = 10;
                    this.handleKey(-5);
                }
                break;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Digits 1 to 9 pick indices 0 to 8, so key 49 gives 0 and key 57 gives 8. Unlike
                // the three keys above, a disabled entry leaves the selection unchanged.
                cmd = (byte) (key - 48 - 1);
                if (cmd < this.items.length && cmd >= 0 && this.canSelect(cmd)) {
                    this.selectedIndex = cmd;
                    this.handleKey(-5);
                }
                break;
            // -7 closes the menu without dispatching.
            case -7:
                this.close();
        }
    }

    /**
     * Types other than 0, 13, 17, 30, 34 and 39 enable every index. For those six, the answer
     * depends on game state read at call time, so paint re-evaluates it on every frame.
     */
    private boolean canSelect(int index) {
        if (this.type != 0
                && this.type != 13
                && this.type != 17
                && this.type != 34
                && this.type != 39
                && this.type != 30) {
            return true;
        }
        GameCanvas game = GameCanvas.getInstance();
        if (this.type == 0) {
            // While the player is dead, the grid enables only indices 1, 3, 8 and 11.
            if (game.playerState.dead) {
                if (index == 1 || index == 8 || index == 3 || index == 11) {
                    return true;
                }
                return false;
            }
            // With a target selected or player mode 3 or 4, only indices 0, 2, 3, 4, 8 and 11 are
            // enabled, and index 0 is also off while actionLocked is set.
            if (game.gameplayScene.target != null || (game.playerState.mode == 4) || (game.playerState.mode == 3)) {
                if (index == 3 || index == 2 || index == 8 || index == 4 || index == 0 || index == 11) {
                    if (index == 0 && game.gameplayScene.actionLocked) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            // Otherwise every index is enabled except index 0 inside a dungeon.
            if (game.mapScene.isDungeon() && index == 0) {
                return false;
            }
            return true;
        } else if (this.type == 13 && game.getTeamScreen3().selectedMember != null) {
            // An enabled member allows every entry; otherwise only entries 0, 1, 3, 4, 6 and 7 are
            // allowed.
            if (game.getTeamScreen3().selectedMember.enabled) {
                return true;
            }
            if (index == 0 || index == 1 || index == 3 || index == 4 || index == 6 || index == 7) {
                return true;
            }
            return false;
        } else if (this.type == 17) {
            // Entry 2 stays disabled for 180000 ms after its last confirm; if it was confirmed at
            // time t, it re-enables at t + 180000.
            if (index == 2 && System.currentTimeMillis() - this.lastActionTime < 180000L) {
                return false;
            }
            return true;
        } else {
            // For type 34, index 1 and any index outside 0 to 4 are always on. Indices 0 and 2
            // need isLeader, 3 needs a positive memberCount, and 4 needs canKick. A failed check
            // breaks out and reaches the final return false.
            if (this.type == 34) {
                switch (index) {
                    case 0:
                    case 2:
                        if (game.rankScreen.isLeader) {
                            return true;
                        }
                        break;
                    case 1:
                        return true;
                    case 3:
                        if (game.rankScreen.memberCount > 0) {
                            return true;
                        }
                        break;
                    case 4:
                        if (game.rankScreen.canKick) {
                            return true;
                        }
                        break;
                    default:
                        return true;
                }
            }
            // Type 39 allows indices 0, 1 and 4 only when memberCount is exactly 1, and any other
            // index when memberCount is positive.
            if (this.type == 39) {
                switch (index) {
                    case 0:
                    case 1:
                    case 4:
                        if (game.rankScreen.memberCount == 1) {
                            return true;
                        }
                        break;
                    default:
                        if (game.rankScreen.memberCount > 0) {
                            return true;
                        }
                        break;
                }
            }
            if (this.type == 30) {
                return game.getAuctionScreen().canPerform(index);
            }
            return false;
        }
    }

    /**
     * Draws nothing while inactive. The list draws at most visibleRows items, starting at
     * selectedIndex - scrollOffset, and colours each one by canSelect. It then draws the highlight
     * over row scrollOffset and redraws the selected label on it in white. Finally it adds
     * animated arrows when the list is longer than the window.
     */
    public final void paint(Graphics g) {
        if (!this.active) {
            return;
        }
        if (this.type == 0) {
            this.paintGridMenu(g);
            return;
        }

        boolean needCalc = false;
        // Rectangles are built on the first painted frame after show, and only on devices with
        // pointer events; later frames reuse them.
        if (this.hitRects == null && GameCanvas.hasPointerEvents) {
            this.hitRects = new int[2 + this.visibleRows][4];
            needCalc = true;
        }

        UiDraw.drawNineSlice(originX, originY, itemWidth, panelHeight,
                GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g);

        int textAnchor = Graphics.TOP | Graphics.LEFT;
        int textX = originX + 5;
        if (centered) {
            textAnchor = Graphics.TOP | Graphics.HCENTER;
            textX = originX + (itemWidth >> 1);
        }

        // panelHeight is visibleRows * rowHeight + 6, so for rows taller than 6 px the remainder
        // is the 6 px border, and halving it centres the rows. For example, 141 % 15 = 6 gives a 3
        // px offset.
        int drawY = originY + (panelHeight % rowHeight) / 2;
        if (needCalc) {
            // Slots 0 and 1 are the top and bottom border strips, each as tall as that offset;
            // handlePointer turns taps on them into up and down keys.
            this.hitRects[0][0] = originX;
            this.hitRects[0][1] = originY;
            this.hitRects[0][2] = itemWidth;
            this.hitRects[0][3] = (panelHeight % rowHeight) / 2;
            this.hitRects[1][0] = originX;
            this.hitRects[1][1] = originY + panelHeight - this.hitRects[0][3];
            this.hitRects[1][2] = itemWidth;
            this.hitRects[1][3] = this.hitRects[0][3];
        }
        // Index of the first item drawn; e.g. index 9 with offset 8 starts at item 1.
        int startRow = selectedIndex - scrollOffset;
        if (startRow < 0) {
            startRow = 0;
        }
        for (int i = startRow; i < startRow + this.visibleRows && i < items.length; i++) {
            if (needCalc) {
                hitRects[i + 2][0] = originX;
                hitRects[i + 2][1] = drawY;
                hitRects[i + 2][2] = itemWidth;
                hitRects[i + 2][3] = rowHeight;
            }
            // The selected row's label is drawn here in whichever colour was set last, then
            // covered by the highlight below.
            if (i != selectedIndex) {
                if (canSelect(i)) {
                    g.setColor(0x143BFF);
                } else {
                    g.setColor(0x5D5D5D);
                }
            }
            g.drawString(items[i], textX, drawY, textAnchor);
            drawY += rowHeight;
        }

        // The highlight goes on row scrollOffset of the window, which is where selectedIndex
        // falls, since drawing began at selectedIndex - scrollOffset.
        drawY = originY + (panelHeight % rowHeight) / 2 + scrollOffset * rowHeight;
        UiDraw.drawNineSlice(originX, drawY, itemWidth - 1, rowHeight,
                GameImages.menuSelect, 0, 0, GameImages.menuSelect.getWidth(), GameImages.menuSelect.getHeight(), g);
        g.setColor(0xFFFFFF);
        g.drawString(items[selectedIndex], textX, drawY + 1, textAnchor);
        // Arrows appear only when the items overflow the window: an up arrow at the top unless the
        // first item is selected, and a down arrow at the bottom unless the last one is. Each
        // arrow is three lines, 3, 5 and 7 px wide, shifted by the canvas animation phase: up for
        // the top arrow, down for the bottom one.
        if (visibleRows < items.length) {
            if (selectedIndex != 0) {
                int py = originY + 3;
                g.setColor(0x2EF6FF);
                int animPhase = GameCanvas.getInstance().getAnimationPhase();
                for (int i = 0; i < 3; i++) {
                    g.drawLine(textX - (i + 1), py + i - animPhase, textX + (i + 1), py + i - animPhase);
                }
            }

            if (selectedIndex < items.length - 1) {
                int py = originY + panelHeight - 6;
                g.setColor(0x2EF6FF);
                int animPhase = GameCanvas.getInstance().getAnimationPhase();
                for (int i = 0; i < 3; i++) {
                    g.drawLine(textX - 3 + i, py + i + animPhase, textX + 3 - i, py + i + animPhase);
                }
            }
        }
    }

    /**
     * Draws a panel three columns wide and four rows high and fills cells in row-major order,
     * skipping indices past the end of items, so fewer than 12 items leave the trailing cells
     * empty. Touch rectangles use slots 2 onward by item index; slots 0 and 1 stay all zero in
     * this mode.
     */
    private void paintGridMenu(Graphics g) {
        boolean needCalc = false;
        if (this.hitRects == null && GameCanvas.hasPointerEvents) {
            this.hitRects = new int[2 + this.items.length][4];
            needCalc = true;
        }
        UiDraw.drawNineSlice(originX, originY, itemWidth * 3, panelHeight, GameImages.menuBlank,
                0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g);

        int py = originY + 3;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                int idx = i * 3 + j;
                int px = originX + j * itemWidth;
                if (idx >= this.items.length) {
                    continue;
                }
                if (needCalc) {
                    this.hitRects[idx + 2][0] = px;
                    this.hitRects[idx + 2][1] = py;
                    this.hitRects[idx + 2][2] = itemWidth;
                    this.hitRects[idx + 2][3] = rowHeight;
                }
                if (idx != selectedIndex) {
                    if (canSelect(idx)) {
                        g.setColor(0x143BFF);
                    } else {
                        g.setColor(0x5D5D5D);
                    }
                } else {
                    // The highlight is inset by 3 px at the top and bottom of the cell.
                    UiDraw.drawNineSlice(px, py + 3, itemWidth - 1, rowHeight - 6, GameImages.menuSelect,
                            0, 0, GameImages.menuSelect.getWidth(), GameImages.menuSelect.getHeight(), g);
                    g.setColor(0xFFFFFF);
                }
                // Labels are centred horizontally in their column; vertically they are offset by
                // half the difference between the highlight image height and the font height.
                g.drawString(items[idx], px + (itemWidth >> 1), py + 3 + (GameImages.menuSelect.getHeight() - UiLayout.font.getHeight() >> 1),
                        Graphics.HCENTER | Graphics.TOP);
            }
            py += rowHeight;
        }
    }

    /**
     * Scans for the first rectangle that contains the point. Slots 0 and 1 post up and down keys
     * through the canvas, and an item slot acts directly. A point outside every rectangle posts
     * -7, the code handleKey treats as close. hitRects is filled by paint, so this relies on at
     * least one frame having been drawn since show.
     */
    public final void handlePointer(int px, int py) {
        int hitIdx;
        for (hitIdx = 0; hitIdx < this.hitRects.length
                && !UiDraw.isInRect(px, py, this.hitRects[hitIdx][0], this.hitRects[hitIdx][1], this.hitRects[hitIdx][2], this.hitRects[hitIdx][3]);
                hitIdx++) {
        }
        switch (hitIdx) {
            case 0:
                GameCanvas.getInstance().keyPressed(-1);
                break;
            case 1:
                GameCanvas.getInstance().keyPressed(-2);
                break;
            default:
                if (hitIdx < this.hitRects.length) {
                    hitIdx -= 2;
                    // In the grid, the first tap on a cell selects it, and a second tap on the
                    // same cell confirms.
                    if (this.type == 0) {
                        if (hitIdx != this.selectedIndex) {
                            this.selectedIndex = (byte) hitIdx;
                        } else {
                            this.handleKey(-5);
                        }
                    } else {
                        // Scrolling changes scrollOffset, so the step count uses its value before the moves
                        byte offset = this.scrollOffset;
                        // In the list, the slot number is compared with the highlighted row, and
                        // the difference is replayed as up or down presses so the normal scrolling
                        // rules apply. For example, with the highlight on row 4, a tap on row 6
                        // sends two downs. A tap on the highlighted row confirms.
                        if (hitIdx < offset) {
                            for (int i = 0; i < offset - hitIdx; i++) {
                                this.handleKey(-1);
                            }
                        } else if (hitIdx > offset) {
                            for (int i = 0; i < hitIdx - offset; i++) {
                                this.handleKey(-2);
                            }
                        } else {
                            this.handleKey(-5);
                        }
                    }
                } else {
                    GameCanvas.getInstance().keyPressed(-7);
                }
                break;
        }
    }
}
