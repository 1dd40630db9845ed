/*
 * Runs a backpack grid screen with a strip of eight shop cells below it, in one of several modes
 * that decide what select and back do with the chosen item. The constructor sends a query and sets
 * sceneBusy; readInventory, readStats and the other packet handlers fill the arrays and clear that
 * flag, and the input handlers ignore keys and taps while it is set. paint draws the current page,
 * the shop strip, the cursor and either the description or the stat table, and records the touch
 * rectangles that onPointerPressed hit-tests. getSelectedIndex folds column, row and page into the
 * one array index that all handlers use.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.PacketBuffer;

/**
 * Inventory screen
 */
public final class InventoryScreen {

    /**
     * Grid contents in the order readInventory received them, equipment first. Handlers set an
     * entry to null when the server reports the item gone, so the array keeps its length and
     * positions while holes appear. It stays null until the first inventory packet, and paint
     * shows a loading dialog while it is null.
     */
    private Item2[] items;
    /**
     * Cells of the shop strip, filled by readItems. paint, the shop menu and the buy path index it
     * by selectedCol, and paint draws at most eight of them.
     */
    private Item2[] shopItems;
    // stat labels
    private String[] statLabels;
    // stat values
    private short[][] statValues;
    /**
     * True only while a non-empty stat table from readStats is drawn in place of the description.
     * paint turns it off as soon as the HUD option menu is no longer active.
     */
    private boolean showStats;
    /**
     * Copied once from GameCanvas.wideScreen, so a screen keeps its layout even if that flag
     * changes later. Wide means a 9 by 4 grid on a 24-pixel pitch with 36 cells per page;
     * otherwise the grid is 8 by 3 on a 20-pixel pitch with 24 cells per page.
     */
    private boolean wideLayout;
    private int gold;
    private int pageIndex;
    /**
     * Backpack capacity, read as an unsigned byte so it ranges from 0 to 255. Grid cells at or
     * beyond it are drawn crossed out.
     */
    private int totalSlots;
    /**
     * Number of pages needed for totalSlots, rounded up. It starts at 1 so the '#' paging key has
     * a valid divisor before the first inventory arrives.
     */
    private int pageCount;
    /**
     * Cursor position on the current page. A row equal to the grid's row count (3, or 4 in the
     * wide layout) means the cursor is on the shop strip, where the column picks a shop cell
     * instead of a grid cell.
     */
    private int selectedCol;
    private int selectedRow;
    /**
     * Created only for modes 0, 1, 5, 6 and 7. paint and the input handlers check it for null
     * before use.
     */
    private InputDialog inputBox;
    // selected quantity
    public int quantity;
    /**
     * Selects the query byte sent at construction, the left soft-key label and the branch of
     * onCommand that handles select and back.
     */
    private byte mode;
    /**
     * Canvas singleton through which the screen sends packets, shows dialogs, reaches the player
     * state and replaces or drops itself through shopScreen.
     */
    GameCanvas game;
    // default quantity for buy
    private byte buyCount;
    // horse IDs for feed
    private long[] horseIds;

    /**
     * Resets every field, then creates the count dialog only for the modes whose select action may
     * ask for a number. It sends query packet 10709 with one mode byte and sets sceneBusy, so all
     * input is ignored until a reply handler clears it.
     */
    public InventoryScreen(byte modeValue) {
        this.items = null;
        this.shopItems = null;
        this.statLabels = null;
        this.statValues = null;
        this.showStats = false;
        this.wideLayout = GameCanvas.wideScreen;
        this.gold = 0;
        this.pageIndex = 0;
        this.pageCount = 1;
        this.selectedCol = 0;
        this.selectedRow = 0;
        this.inputBox = null;
        this.quantity = 0;
        this.mode = 0;
        this.buyCount = 1;
        this.horseIds = null;

        this.game = GameCanvas.getInstance();

        this.mode = modeValue;

        // Create input dialog for certain modes
        switch (this.mode) {
        case 0:
        case 1:
        case 5:
        case 6:
        case 7:
            this.inputBox = new InputDialog();
            break;
        }

        // Send query packet based on mode
        PacketBuffer pkt = GameMain.newPacket(10709);
        // Modes 6 and 7 are sent as 0 and 1, so the server receives the same query as for modes 0
        // and 1. Every other mode, mode 8 included, is sent as its own value.
        switch (this.mode) {
        case 0:
            pkt.writeByte(this.mode);
            break;
        case 6:
            pkt.writeByte((byte) 0);
            break;
        case 7:
            pkt.writeByte((byte) 1);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        default:
            pkt.writeByte(this.mode);
            break;
        }
        this.game.gameClient.send(pkt);

        GameCanvas.sceneBusy = true;
    }

    // =========================================================================
    // Packet handlers
    // =========================================================================

    public final void handleOpen(PacketBuffer buf) {
        // Reply to an open or binding request. A first byte of 0 replaces game.shopScreen with a
        // fresh screen in mode 8, whose constructor sends its own query. A first byte of 1 is
        // followed by a detail byte: 0 reports success and empties the selected cell, and 1
        // reports failure.
        byte errorCode;

        // Read message type byte
        if ((errorCode = buf.readByte()) == 0) {
            // The old screen still finishes this method after the new one is stored, so the
            // sceneBusy reset at the end still runs.
            this.game.shopScreen = null;
            this.game.shopScreen = new InventoryScreen((byte) 8);
        } else if (errorCode == 1) {
            // Read error detail byte
            byte errDetail;
            if ((errDetail = buf.readByte()) == 0) {
                MessageBox msgBox = this.game.dialogBox;
                msgBox.show("Hoạt động thành công", "Chưa cam kết bản ghi đã được!", (byte) 19);

                // This relies on the cursor still pointing at the cell the request was made for.
                // The entry becomes an empty cell rather than being shifted out.
                this.items[this.getSelectedIndex()] = null;
            } else if (errDetail == 1) {
                MessageBox msgBox = this.game.dialogBox;
                msgBox.show("Hoạt động không thành công", "No unbound items!", (byte) 19);
            }
        }

        GameCanvas.sceneBusy = false;
    }

    /**
     * Appends one server section to vec. The section is a category byte applied to every item and
     * a signed count byte, then for each item a long key, a byte stored in slot, the description
     * and the rarity byte. A count of 0 or a negative byte adds nothing. The fields must be read
     * in exactly this order, or every later section is misread.
     */
    private static void readItemList(PacketBuffer pkt, Vector vec) {
        Item2 item;
        byte category = pkt.readByte();
        byte count = pkt.readByte();

        for (int t = 0; t < count; t++) {
            item = new Item2(category);
            item.expiresAt = pkt.readLong();
            item.slot = pkt.readByte();
            item.description = pkt.readString();
            item.rarity = pkt.readByte();
            vec.addElement(item);
        }
    }

    // Reads the shop strip items
    private void readItems(PacketBuffer pkt) {
        // The count replaces shopItems outright, even when it is 0, so an old strip never survives
        // a refresh. Each entry is built with category 8 and carries a key, maxLevel, slot,
        // description and rarity.
        byte count = pkt.readByte();
        this.shopItems = new Item2[count];

        for (int i = 0; i < count; i++) {
            Item2 item = new Item2((byte) 8);
            item.expiresAt = pkt.readLong();
            // onItemMenu uses maxLevel to decide whether a purchase asks for a quantity: 0 buys
            // one unit at once.
            item.maxLevel = pkt.readByte();
            item.slot = pkt.readByte();
            item.description = pkt.readString();

            // On channel 1019 the description also carries the price and label. The price is the
            // text from index 3 up to the ξ marker, and the label is the text from three
            // characters after ξ up to Ψ. If ξ sits at index 8, the price comes from characters 3
            // to 7. Any parsing failure is swallowed, which leaves price and label at their
            // defaults while the item is still added.
            if (this.game.gameClient.getChannel() == 1019) {
                try {
                    int xiIdx = item.description.indexOf("ξ");
                    int psiIdx = item.description.indexOf("Ψ");
                    item.price = Integer.parseInt(item.description.substring(3, xiIdx));
                    item.label = item.description.substring(xiIdx + 3, psiIdx);
                } catch (Exception e) {
                }
            }
            item.rarity = pkt.readByte();
            // The icon path uses the rarity as an unsigned value, so a byte of -1 loads 255.png
            // rather than a negative file name.
            item.icon = GameImages.loadFromResource("/image/item/" + (item.rarity & 255) + ".png");
            this.shopItems[i] = item;
        }
    }

    /**
     * Replaces the selected cell's description with a string from the packet, but only when that
     * cell holds an item of kind 2; otherwise the string is left unread. sceneBusy is cleared in
     * every case.
     */
    public final void updateItemText(PacketBuffer buf) {
        if (this.items != null) {
            int selIdx = this.getSelectedIndex();
            if (selIdx < this.items.length && this.items[selIdx] != null) {
                if (this.items[this.getSelectedIndex()].kind == 2) {
                    this.items[this.getSelectedIndex()].description = buf.readString();
                }
            }
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Parses the full backpack reply. Its sections must be read in this fixed order: capacity,
     * gold, the equipment section, the stackable section, three generic sections, then the shop
     * strip. Items from all sections go into one Vector, so their arrival order becomes grid
     * order.
     */
    public final void readInventory(PacketBuffer pkt) {
        Vector items = new Vector();
        this.totalSlots = pkt.readByte() & 255;
        // Rounds the capacity up to whole pages. On the narrow layout, 50 slots give 50 / 24 = 2
        // plus 1 for the remainder, so 3 pages, while 48 slots give exactly 2. A capacity of 0
        // gives 0 pages.
        this.pageCount = this.totalSlots / (this.wideLayout ? 36 : 24) + (this.totalSlots % (this.wideLayout ? 36 : 24) == 0 ? 0 : 1);
        this.gold = pkt.readInt();

        // Equipment section
        byte category = pkt.readByte();
        byte count = pkt.readByte();
        // Equipment entries carry equipped, tradable and category fields. slot is forced to 1, so
        // paint never draws a stack number on them.
        for (int i = 0; i < count; i++) {
            Item2 item = new Item2(category);
            item.expiresAt = pkt.readLong();
            item.equipped = pkt.readByte() != 0;
            item.description = pkt.readString();
            item.rarity = pkt.readByte();
            item.tradable = pkt.readBoolean();
            item.category = pkt.readByte();
            item.slot = 1;
            items.addElement(item);
        }

        // Second item section
        category = pkt.readByte();
        count = pkt.readByte();
        // Entries here have both an int count and a byte slot. paint and the use handlers treat
        // only slot as the stack size.
        for (int i = 0; i < count; i++) {
            Item2 item = new Item2(category);
            item.expiresAt = pkt.readLong();
            item.count = pkt.readInt();
            item.visible = pkt.readBoolean();
            item.slot = pkt.readByte();
            item.description = pkt.readString();
            item.rarity = pkt.readByte();
            items.addElement(item);
        }

        // Additional sub-lists
        InventoryScreen.readItemList(pkt, items);
        InventoryScreen.readItemList(pkt, items);
        InventoryScreen.readItemList(pkt, items);

        // Shop items section
        this.readItems(pkt);

        // Build the combined item array
        this.buildItems(items);

        GameCanvas.sceneBusy = false;
    }

    /**
     * Copies the Vector into a new items array of the same length and loads each icon from its
     * unsigned rarity. The new array replaces the earlier one, so removed cells and old icons are
     * dropped.
     */
    private void buildItems(Vector vec) {
        this.items = new Item2[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            Item2 item = (Item2) vec.elementAt(i);
            item.icon = GameImages.loadFromResource("/image/item/" + (item.rarity & 255) + ".png");
            this.items[i] = item;
        }
    }

    /**
     * Reads a stat table. Counts of -1 to -4 return and leave the previous table untouched. A
     * positive count replaces both arrays and turns showStats on, while 0 builds empty arrays and
     * leaves showStats as it was.
     */
    public final void readStats(PacketBuffer pkt) {
        byte count;
        switch (count = pkt.readByte()) {
        case -4:
            return;
        case -3:
            return;
        case -2:
            return;
        case -1:
            return;
        default:
            this.statLabels = new String[count];
            this.statValues = new short[count][3];

            for (int i = 0; i < count; i++) {
                byte type;
                // Each entry starts with a type byte that picks its label from the seven fixed
                // texts.
                switch (type = pkt.readByte()) {
                case 0:
                    this.statLabels[i] = "Trong cuộc tấn công";
                    break;
                case 1:
                    this.statLabels[i] = "Anti-Matter";
                    break;
                case 2:
                    this.statLabels[i] = "Phương pháp tấn công";
                    break;
                case 3:
                    this.statLabels[i] = "Phòng chống bằng cách";
                    break;
                case 4:
                    this.statLabels[i] = "Lượt";
                    break;
                case 5:
                    this.statLabels[i] = "Né tránh";
                    break;
                case 6:
                    this.statLabels[i] = "Crit";
                    break;
                }

                // Column 0 is an unsigned flag that paint uses to choose the icon05 or icon06
                // digit strip for column 2. Columns 1 and 2 are the two numbers paint draws on
                // either side of a separator.
                this.statValues[i][0] = (short)(pkt.readByte() & 255);
                this.statValues[i][1] = (short)pkt.readShort();
                this.statValues[i][2] = (short)pkt.readShort();
            }

            if (count > 0) {
                this.showStats = true;
            }
            return;
        }
    }

    public final void handleUseResult(PacketBuffer buf) {
        // Reply to equip, unequip, use and discard actions. An errorCode above 0 is a failure
        // whose message depends on both bytes, with subCode naming the action. A code of 0 or
        // below is success, and subCode then decides how local state changes. Some branches read
        // further fields, so their read order must match the packet.
        byte errorCode = buf.readByte();
        byte subCode = buf.readByte();

        MessageBox msgBox;

        // Cleared before anything else, so every dialog below and every success path run with
        // input enabled again.
        GameCanvas.sceneBusy = false;

        if (errorCode > 0) {
            if (subCode == 0) {
                msgBox = this.game.dialogBox;
                msgBox.show("Hoạt động không thành công", "Thiết bị được sử dụng", (byte) 11);
                return;
            }

            if (subCode == 1) {
                if (errorCode == 1) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Sự nghiệp của bạn không thể được trang bị các đạo cụ.", (byte) 11);
                    return;
                }
                if (errorCode == 2) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Ít hơn trình độ của bạn.", (byte) 11);
                    return;
                }
                if (errorCode == 3) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Độ bền thiết bị để 0.", (byte) 11);
                    return;
                }
                if (errorCode == 4) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Các thiết bị đã được không tồn tại.", (byte) 11);
                    return;
                }
                if (errorCode == 5) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Thiết bị đã hết hạn.", (byte) 11);
                    return;
                }
                if (errorCode == 6) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Mục này không được trang bị.", (byte) 11);
                    return;
                }
            }

            if (subCode == 2) {
                if (errorCode == 1) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Mục này không được trang bị.", (byte) 11);
                    return;
                }
                if (errorCode == 2) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Các thiết bị không tồn tại.", (byte) 11);
                    return;
                }
            }

            if (subCode == 3) {
                if (errorCode == 1) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Sử dụng sai đối tượng.", (byte) 11);
                    return;
                }
                if (errorCode == 2) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Làm mát thời gian chưa đến.", (byte) 11);
                    return;
                }
                if (errorCode == 3) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Mục này không thể được sử dụng trực tiếp.", (byte) 11);
                    return;
                }
                if (errorCode == 4) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Không có vật phẩm nào", (byte) 11);
                    return;
                }
                if (errorCode == 5) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Các mặt hàng đã hết hạn.", (byte) 11);
                    return;
                }
                if (errorCode == 6) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Khoản không tồn tại.", (byte) 11);
                    return;
                }
                // Code 7 is the only failure that shows no dialog. Instead the screen closes and
                // an auto battle panel in mode 1 takes over.
                if (errorCode == 7) {
                    // Open auto battle panel
                    this.game.autoBattlePanel = new AutoBattlePanel((byte) 1);
                    this.game.shopScreen = null;
                    return;
                }
                if (errorCode == 8) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Các bài viết sẽ bao gồm việc sử dụng hiệu quả của các bài báo ban đầu, muốn tiếp tục không?", (byte) 42);
                    return;
                }
                if (errorCode == 12) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "ớp của bạn không, không thể sử dụng mặt hàng này.", (byte) 11);
                    return;
                }
                // Codes 13 and 14 under subCode 3 end silently, with no dialog.
                if (errorCode == 13) return;
                if (errorCode == 14) return;
                // Code 15 carries its own message text, which is read from the buffer only in this
                // branch.
                if (errorCode == 15) {
                    msgBox = this.game.dialogBox;
                    String message = buf.readString();
                    msgBox.show("Hoạt động không thành công", message, (byte) 11);
                    return;
                }
                if (errorCode == 16) {
                    msgBox = this.game.dialogBox;
                    msgBox.show("Hoạt động không thành công", "Ba lô đã đạt đến công suất tối đa và không thể được mở rộng.", (byte) 11);
                    return;
                }
            }

            // Default error
            msgBox = this.game.dialogBox;
            // Any combination not matched above ends here and shows the two raw codes; for
            // example, errorCode 9 with subCode 3 shows Error Type:9/3.
            String errMsg = "Error Type:" + errorCode + "/" + subCode;
            msgBox.show("Hoạt động không thành công", errMsg, (byte) 11);
            return;
        }

        // Success case
        if (subCode == 0) {
            // Remove the item
            this.items[this.getSelectedIndex()] = null;
            return;
        }

        if (subCode == 1) {
            // Equip success: the previously worn item is taken off first
            long prevItemId = buf.readLong();
            if (prevItemId != 0L) {
                this.setItemEquipped(prevItemId, false);
            }

            long itemId = buf.readLong();
            byte slotType = buf.readByte();
            short itemRes = (short)buf.readShort();

            // If slotType == 1, read another short
            short itemEx = 0;
            if (slotType == 1) {
                itemEx = (short)buf.readShort();
            }

            // When the new item is category 9, setItemEquipped clears every category 9 flag before
            // setting this one, so the newly worn item ends up the only one marked.
            this.setItemEquipped(itemId, true);

            // Update player state based on equipment slot type
            switch (slotType) {
            case 1:
                this.game.playerState.handId = itemRes;
                this.game.playerState.weaponId = itemEx;
                break;
            case 2:
                this.game.playerState.bodyId = itemRes;
                break;
            case 3:
                this.game.playerState.headId = itemRes;
                break;
            case 5:
                this.game.playerState.legId = itemRes;
                break;
            case 9:
                this.game.playerState.cloakId = itemRes;
                break;
            }

            this.game.playerState.loadFrames();
            return;
        }

        if (subCode == 2) {
            // Equipment removed
            byte switchVal = buf.readByte();
            short switchRes = (short)buf.readShort();
            // Unequipping clears the flag on the selected cell instead of searching by key as the
            // equip path does.
            this.items[this.getSelectedIndex()].equipped = false;

            // Update player state
            switch (switchVal) {
            // Type 1 also sets weaponId to 0, pairing with the extra short that the equip path
            // reads only for that type.
            case 1:
                this.game.playerState.handId = switchRes;
                this.game.playerState.weaponId = 0;
                break;
            case 2:
                this.game.playerState.bodyId = switchRes;
                break;
            case 3:
                this.game.playerState.headId = switchRes;
                break;
            case 5:
                this.game.playerState.legId = switchRes;
                break;
            case 9:
                this.game.playerState.cloakId = switchRes;
                break;
            }

            this.game.playerState.loadFrames();
            return;
        }

        if (subCode == 3) {
            // Item used; the backpack size may have changed
            int newSlots = buf.readByte() & 255;
            if (newSlots != this.totalSlots) {
                this.totalSlots = newSlots;
                this.pageCount = this.totalSlots / (this.wideLayout ? 36 : 24) + (this.totalSlots % (this.wideLayout ? 36 : 24) == 0 ? 0 : 1);
                msgBox = this.game.dialogBox;
                String successMsg = "Thành công gói mở rộng, hiện nay tổng số mạng tinh thể xếp ba lô:" + this.totalSlots;
                msgBox.show(null, successMsg, (byte) 19);
            }

            // When the flag is set, two signed deltas follow. The first is added to posX and
            // capped at posY, and the second is added to mp and capped at maxMp. Neither is
            // floored when negative.
            if (buf.readBoolean()) {
                // Stats changed
                this.game.playerState.posX += buf.readShort();
                if (this.game.playerState.posX > this.game.playerState.posY) {
                    this.game.playerState.posX = this.game.playerState.posY;
                }
                this.game.playerState.mp += buf.readShort();
                if (this.game.playerState.mp > this.game.playerState.maxMp) {
                    this.game.playerState.mp = this.game.playerState.maxMp;
                }
            }

            // errorCode -1 shows a success message and leaves the stack alone. Any other
            // non-positive code takes one from the selected stack and empties the cell when it
            // reaches 0, so a stack of 3 used once shows 2.
            if (errorCode != -1) {
                // Decrement item count
                this.items[this.getSelectedIndex()].slot = (byte)(this.items[this.getSelectedIndex()].slot - 1);
                if (this.items[this.getSelectedIndex()].slot == 0) {
                    this.items[this.getSelectedIndex()] = null;
                    return;
                }
            } else {
                msgBox = this.game.dialogBox;
                msgBox.show(null, "Sử dụng thành công!", (byte) 19);
                return;
            }
        }
    }

    // =========================================================================
    // Rendering
    // =========================================================================

    public final void paint(Graphics g) {
        // Hide stats if popup not visible
        if (this.showStats && !this.game.hudPanel.isActive()) {
            // Stats stay visible only while the HUD option menu is open; once it closes, the panel
            // shows the description again.
            this.showStats = false;
        }

        // Clear background
        g.setColor(5995907);
        g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());

        int x, y;

        // Title "Ba lô"
        UiDraw.drawBannerText("Ba lô", 0, 0, g);

        // The gold amount is drawn starting at this x, with the money icon placed just to its
        // left.
        x = this.wideLayout ? 150 : 113;
        y = this.wideLayout ? 15 : 12;

        // Draw gold icon
        UiDraw.drawImageRegion(x - GameImages.moneyIcon.getWidth() - 2, y, GameImages.moneyIcon,
            0, 0, GameImages.moneyIcon.getWidth(), GameImages.moneyIcon.getHeight(), g);
        // Draw gold number
        UiDraw.drawNumber(this.gold, x, y, GameImages.icon01, this.wideLayout ? 8 : 6, g, 20);

        // Top panel
        int titleH = GameImages.titleBlank.getHeight();
        int panelW = GameCanvas.getScreenWidth();
        // The body height is the screen minus the title and the soft-key bar. The grid panel takes
        // midPanelH of it and the description panel takes the rest.
        int bodyH = GameCanvas.getScreenHeight() - titleH - (GameImages.menuWord.getHeight() + 6);
        // The grid panel height covers the grid rows, the recommendation caption and the shop
        // strip. With a line height of 12, the narrow layout gives 74 + 12 + 2 + 20 = 108 pixels.
        int midPanelH = this.wideLayout ? 116 + UiLayout.lineHeight + 4 + 24 : 74 + UiLayout.lineHeight + 2 + 20;

        // Grid panel
        UiDraw.drawNineSlice(0, titleH, panelW, midPanelH,
            GameImages.messageBlank, 0, 0,
            GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);

        // Description panel
        UiDraw.drawNineSlice(0, titleH + midPanelH, panelW, bodyH - midPanelH,
            GameImages.messageBlank, 0, 0,
            GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);

        // Draw item grid
        int cols = this.wideLayout ? 9 : 8;
        int rows = this.wideLayout ? 4 : 3;
        // Register touch zones for pointer navigation
        boolean needSetup = false;
        // Touch rectangles are allocated only on pointer devices, and only while game.mapTiles is
        // null: rows*cols grid cells followed by 8 shop cells. They are filled only during the
        // paint that allocates them. This works because cell positions do not depend on which page
        // is shown.
        if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
            this.game.mapTiles = new int[rows * cols + 8][4];
            needSetup = true;
        }

        // itemBlank holds two slot backgrounds side by side, so each is half its width. The left
        // one is drawn for grid cells and the right one for shop cells.
        byte slotW = (byte)(GameImages.itemBlank.getWidth() >> 1);
        byte slotH = (byte)GameImages.itemBlank.getHeight();
        // Only the left half of redItem is drawn, and both the tradable overlay and the equipped
        // marker are centred using this half width.
        byte iconHalfW = (byte)(GameImages.redItem.getWidth() >> 1);
        byte iconHalfH = (byte)GameImages.redItem.getHeight();

        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                // The grid is centred. Because >> binds more loosely than -, the offset is (panelW
                // - cols*pitch) / 2. On a 176-pixel narrow screen that is (176 - 160) / 2 = 8, so
                // column 2 starts at x 48.
                short cellX = (short)(col * (this.wideLayout ? 24 : 20) + (panelW - cols * (this.wideLayout ? 24 : 20) >> 1));
                short cellY = (short)(titleH + row * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7));

                // Draw slot background
                UiDraw.drawImageRegion(cellX, cellY, GameImages.itemBlank,
                    0, 0, slotW, slotH, g);

                if (needSetup) {
                    // Rectangles are stored column-major at col * rows + row, which
                    // onPointerPressed undoes with division and remainder by the row count.
                    this.game.mapTiles[col * rows + row][0] = cellX;
                    this.game.mapTiles[col * rows + row][1] = cellY;
                    this.game.mapTiles[col * rows + row][2] = slotW;
                    this.game.mapTiles[col * rows + row][3] = slotH;
                }

                // This uses the same index formula as getSelectedIndex: narrow page 1, row 2,
                // column 3 gives 24 + 16 + 3 = 43.
                short itemIdx = (short)(this.pageIndex * (cols * rows) + cols * row + col);

                // Slots beyond the backpack capacity are crossed out
                if (itemIdx >= this.totalSlots) {
                    UiDraw.drawImageRegion(cellX + 2, cellY + 2,
                        GameImages.deleteTask, 0, 0, 14, 14, g);
                }

                // Cells past the end of items, or holding null, get only their background.
                if (this.items != null && itemIdx < this.items.length && this.items[itemIdx] != null) {
                    Item2 item = this.items[itemIdx];

                    // Draw item icon
                    g.drawImage(item.icon, cellX + (slotW >> 1), cellY + (slotH >> 1), 3);

                    // Draw tradable indicator
                    if (item.tradable) {
                        UiDraw.drawImageRegion(cellX + (slotW - iconHalfW >> 1),
                            cellY + (slotH - iconHalfH >> 1),
                            GameImages.redItem, 0, 0, iconHalfW, iconHalfH, g);
                    }

                    // Draw stack count for stackable items
                    if (item.slot > 1) {
                        if (item.slot > 9) {
                            // Tens digit
                            UiDraw.drawImageRegion(cellX + item.icon.getWidth() - 10,
                                cellY + item.icon.getHeight() - GameImages.icon02.getHeight(),
                                GameImages.icon02, 5 * (item.slot / 10), 0, 5, GameImages.icon02.getHeight(), g);
                        }
                        // Units digit
                        UiDraw.drawImageRegion(cellX + item.icon.getWidth() - 5,
                            cellY + item.icon.getHeight() - GameImages.icon02.getHeight(),
                            GameImages.icon02, 5 * (item.slot % 10), 0, 5, GameImages.icon02.getHeight(), g);
                    }

                    // Draw equipped indicator
                    if (item.equipped) {
                        UiDraw.drawImageRegion(cellX + (slotW - iconHalfW >> 1),
                            cellY + (slotH - iconHalfH >> 1) + item.icon.getHeight() - GameImages.icon02.getHeight(),
                            GameImages.icon02, 65, 0, 5, GameImages.icon02.getHeight(), g);
                    }
                }
            }
        }

        // Draw page indicator
        short pageIndicatorX = (short)(panelW - (panelW - cols * (this.wideLayout ? 24 : 20) >> 1) - 3 * (this.wideLayout ? 9 : 7));
        short pageIndicatorY = (short)(titleH + rows * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7));
        short slashX = (short)(pageIndicatorX + UiDraw.drawNumber(this.pageIndex + 1, pageIndicatorX, pageIndicatorY,
            GameImages.icon01, this.wideLayout ? 8 : 6, g, 20) * (this.wideLayout ? 9 : 7));
        UiDraw.drawImageRegion(slashX, pageIndicatorY, GameImages.icon01,
            this.wideLayout ? 80 : 60, 0,
            this.wideLayout ? 8 : 6, this.wideLayout ? 12 : 9, g);
        short pageCountX = (short)(slashX + (this.wideLayout ? 9 : 7));
        UiDraw.drawNumber(this.pageCount, pageCountX, pageIndicatorY, GameImages.icon01,
            this.wideLayout ? 8 : 6, g, 20);

        // Draw "Treasures Gallery heat recommend articles" title
        UiDraw.drawOutlinedText("Treasures Gallery heat recommend articles",
            panelW >> 1, titleH + rows * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7),
            11023619, 16777215, 17, g);

        // Draw shop items
        for (int i = 0; i < 8; i++) {
            short shopCellX = (short)(i * (this.wideLayout ? 24 : 20) + (panelW - 8 * (this.wideLayout ? 24 : 20) >> 1));
            short shopCellY = (short)(titleH + rows * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7)
                + UiLayout.lineHeight + (this.wideLayout ? 4 : 2));

            // Draw slot background (shop variant)
            UiDraw.drawImageRegion(shopCellX, shopCellY, GameImages.itemBlank,
                slotW, 0, slotW, slotH, g);

            // Draw shop item icon
            if (this.shopItems != null && i < this.shopItems.length && this.shopItems[i] != null
                    && this.shopItems[i].icon != null) {
                g.drawImage(this.shopItems[i].icon, shopCellX + (slotW >> 1),
                    shopCellY + (slotH >> 1), 3);
            }

            // Shop rectangles follow the grid rectangles, at indexes rows*cols through rows*cols +
            // 7.
            if (needSetup) {
                this.game.mapTiles[rows * cols + i][0] = shopCellX;
                this.game.mapTiles[rows * cols + i][1] = shopCellY;
                this.game.mapTiles[rows * cols + i][2] = slotW;
                this.game.mapTiles[rows * cols + i][3] = slotH;
            }
        }

        // Draw selection cursor
        if (this.wideLayout ? this.selectedRow == 4 : this.selectedRow == 3) {
            // Shop section selected
            UiDraw.drawSmallCornerFrame(
                (short)(this.selectedCol * (this.wideLayout ? 24 : 20) + (panelW - 8 * (this.wideLayout ? 24 : 20) >> 1)) - 2,
                (short)(titleH + rows * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7)
                    + UiLayout.lineHeight + (this.wideLayout ? 4 : 2)) - 2,
                slotW + 3, slotH + 3, g);

            // Draw shop item description
            if (this.shopItems != null && this.selectedCol < this.shopItems.length) {
                g.setColor(1326079);
                UiDraw.drawScrollingText(this.shopItems[this.selectedCol].description,
                    0 + (this.wideLayout ? 14 : 9), titleH + midPanelH + (this.wideLayout ? 10 : 8),
                    panelW - ((this.wideLayout ? 14 : 9) << 1),
                    bodyH - midPanelH - ((this.wideLayout ? 10 : 8) << 1), g);
            }
        } else {
            // Inventory grid section selected
            UiDraw.drawSmallCornerFrame(
                (short)(this.selectedCol * (this.wideLayout ? 24 : 20) + (panelW - cols * (this.wideLayout ? 24 : 20) >> 1)) - 2,
                (short)(titleH + this.selectedRow * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7)) - 2,
                slotW + 3, slotH + 3, g);

            // Draw item description unless stats are shown
            if (this.items != null && !this.showStats) {
                int selIdx = this.getSelectedIndex();
                if (selIdx < this.items.length && this.items[selIdx] != null) {
                    g.setColor(1326079);
                    UiDraw.drawScrollingText(this.items[this.getSelectedIndex()].description,
                        0 + (this.wideLayout ? 14 : 9), titleH + midPanelH + (this.wideLayout ? 10 : 8),
                        panelW - ((this.wideLayout ? 14 : 9) << 1),
                        bodyH - midPanelH - ((this.wideLayout ? 10 : 8) << 1), g);
                }
            }
        }

        // Draw stats panel, two columns
        if (this.showStats) {
            for (int i = 0; i < this.statLabels.length; i++) {
                // Stats are laid out two per row: even entries start at the left margin and odd
                // ones at mid-screen. Entry 3, for example, sits on the second row at panelW / 2.
                short sx = (short)(i % 2 == 0 ? 0 + (this.wideLayout ? 14 : 9) : panelW >> 1);
                short sy = (short)(titleH + midPanelH + (this.wideLayout ? 10 : 8) + i / 2 * (UiLayout.lineHeight + (this.wideLayout ? 4 : 2)));

                g.setColor(6099336);
                g.drawString(this.statLabels[i], sx, sy, 20);

                // Digits are centred vertically on the label by half the difference between the
                // font height and the glyph height.
                short statY = (short)(sy + (short)(UiLayout.font.getHeight() - (this.wideLayout ? 10 : 7) >> 1));
                short statX = (short)(sx + (UiLayout.font.stringWidth(this.statLabels[i]) + 2));
                short separatorX = (short)(statX + UiDraw.drawNumber(this.statValues[i][1], statX, statY, GameImages.icon01,
                    this.wideLayout ? 8 : 6, g, 20) * (this.wideLayout ? 9 : 7));
                UiDraw.drawImageRegion(separatorX, statY, GameImages.icon05,
                    this.wideLayout ? 90 : 67, 0,
                    this.wideLayout ? 10 : 7, GameImages.icon05.getHeight(), g);
                short bonusX = (short)(separatorX + (this.wideLayout ? 10 : 7));
                // Column 0 chooses icon05 or icon06 for the second number and its trailing mark,
                // so the same layout is drawn with one of two glyph strips.
                short signX = (short)(bonusX + UiDraw.drawNumber(this.statValues[i][2], bonusX, statY,
                    this.statValues[i][0] != 0 ? GameImages.icon05 : GameImages.icon06,
                    this.wideLayout ? 8 : 6, g, 20) * (this.wideLayout ? 9 : 7));
                UiDraw.drawImageRegion(signX, statY,
                    this.statValues[i][0] != 0 ? GameImages.icon05 : GameImages.icon06,
                    this.wideLayout ? 80 : 60, 0,
                    this.wideLayout ? 10 : 7, GameImages.icon05.getHeight(), g);
            }
        }

        // Draw bottom button icons
        if (!this.game.hudPanel.isActive() && this.items != null) {
            GameImages.deleteTask.getHeight();
            int selIdx = this.getSelectedIndex();
            if (selIdx < this.items.length && this.items[this.getSelectedIndex()] != null) {
                if (this.items[this.getSelectedIndex()].kind == 2) {
                    // Equipment - show 2 buttons
                    UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 8, 24, g);
                    UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 20, g);
                } else {
                    UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 17, g);
                }
            } else {
                // No item selected
                UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 17, g);
            }
        }

        // Draw button labels
        if (this.mode == 0) {
            UiDraw.drawLabelPair("Menu", "Quay trở lại", g);
        } else if (this.mode == 6) {
            UiDraw.drawLabelPair("Trong", "Quay trở lại", g);
        } else if (this.mode == 8) {
            UiDraw.drawLabelPair("Xác định", "Quay trở lại", g);
        } else {
            UiDraw.drawLabelPair("Chọn", "Quay trở lại", g);
        }

        // Draw loading dialog
        if (this.items == null || GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, g);
        }

        // Draw input dialog if visible
        if (this.inputBox != null && this.inputBox.isVisible()) {
            this.inputBox.paint(g);
        }

        // Draw gameplay overlay
        this.game.gameplayScene.paint(g);
    }

    // Sends the selected item with the given count
    public final void onCommandUse(int count) {
        // Rejects a count larger than the selected stack. Otherwise it sends packet 10478 with a 0
        // byte, the item key and the count as one byte. It then closes the screen and moves to
        // state 75 for mode 1, or to state 30 for any other mode, also dropping warehouseScreen.
        if (count > this.items[this.getSelectedIndex()].slot) {
            MessageBox msgBox = this.game.dialogBox;
            msgBox.show(null, "Nhập một lỗi: không quá nhiều, bạn có thể tặng cho nó.", (byte) 19);
            return;
        }
        PacketBuffer pkt = GameMain.newPacket(10478);
        pkt.writeByte((byte) 0);
        pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
        pkt.writeByte((byte) count);
        this.game.gameClient.send(pkt);
        this.game.shopScreen = null;
        if (this.mode == 1) {
            this.game.setSystemState((byte) 75);
        } else {
            this.game.setSystemState((byte) 30);
            this.game.warehouseScreen = null;
        }
        GameCanvas.sceneBusy = true;
    }

    public final void handleBuyResult(PacketBuffer buf) {
        byte result;
        // Result 4 is a successful purchase: three trailing fields are read and discarded, then
        // the inventory is requested again with query 10709 and byte 0. Other results only show a
        // message. Result 3 uses different text on channel 1019, and result 6 appends a short read
        // from the packet. Unknown results show nothing.
        if ((result = buf.readByte()) == 4) {
            buf.readInt();
            buf.readLong();
            buf.readByte();
            MessageBox msgBox = this.game.dialogBox;
            msgBox.show(null, "Mua thành công", (byte) 19);
            // Reload the inventory
            PacketBuffer pkt = GameMain.newPacket(10709);
            pkt.writeByte((byte) 0);
            this.game.gameClient.send(pkt);
            GameCanvas.sceneBusy = true;
        } else if (result == 3) {
            if (this.game.gameClient.getChannel() == 1019) {
                MessageBox msgBox = this.game.dialogBox;
                msgBox.show("Mẹo", "Bạn không có đủ điểm, nạp tiền ngay cho trung tâm mua nó?", (byte) 55);
            } else {
                MessageBox msgBox = this.game.dialogBox;
                msgBox.show("Mẹo", "Bạn không có đủ thời gian và tiền tệ không gian, nạp tiền ngay cho trung tâm mua nó?", (byte) 55);
            }
        } else if (result == 2) {
            MessageBox msgBox = this.game.dialogBox;
            msgBox.show("Mua không thành công", "Không đủ số sản phẩm, xin vui lòng lưu trữ thông tin làm mới.", (byte) 11);
        } else if (result == 1) {
            MessageBox msgBox = this.game.dialogBox;
            msgBox.show("Mua không thành công", "không có sản phẩm này!", (byte) 11);
        } else if (result == 0) {
            MessageBox msgBox = this.game.dialogBox;
            msgBox.show(null, "không có cửa hàng này.", (byte) 11);
        } else if (result == 5) {
            MessageBox msgBox = this.game.dialogBox;
            msgBox.show("Mẹo", "Không thể mua ba lô của bạn đầy, hãy làm sạch túi.", (byte) 11);
        } else if (result == 6) {
            MessageBox msgBox = this.game.dialogBox;
            String msg = "Ít hơn giá trị đóng góp của bạn, để:" + buf.readShort();
            msgBox.show("Mua không thành công", msg, (byte) 11);
        } else if (result == 7) {
            MessageBox msgBox = this.game.dialogBox;
            msgBox.show("Mua không thành công", "Phi tinh xảy ra khi một lỗi, hãy thử lại sau!", (byte) 11);
        }
        GameCanvas.sceneBusy = false;
    }

    // Sends the selected item with the count typed into the input dialog
    public final void confirmDeposit() {
        // Same packet layout as the single-item deposit in onCommand's mode 6, but with the count
        // the user typed. Integer.parseInt throws on empty or non-numeric text, and the cast keeps
        // only the low byte, so 200 is sent as -56.
        PacketBuffer pkt = GameMain.newPacket(10720);
        pkt.writeByte((byte) 0);
        pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
        pkt.writeByte((byte) Integer.parseInt(this.inputBox.inputText.trim()));
        this.game.gameClient.send(pkt);
        GameCanvas.sceneBusy = true;
    }

    // =========================================================================
    // Pointer input
    // =========================================================================

    public final void onPointerPressed(int x, int y) {
        // Taps are ignored while a request is pending, and a visible input dialog receives every
        // tap.
        if (GameCanvas.sceneBusy) return;

        // Check input dialog first
        if (this.inputBox != null && this.inputBox.isVisible()) {
            this.inputBox.handlePointer(x, y);
            return;
        }

        // Check bottom button areas
        if (this.items != null && this.getSelectedIndex() < this.items.length && this.items[this.getSelectedIndex()] != null
                && this.items[this.getSelectedIndex()].kind == 2) {
            if (UiDraw.isInRect(x, y, UiLayout.itemRects[0][0], UiLayout.itemRects[0][1],
                    UiLayout.itemRects[0][2], UiLayout.itemRects[0][3])) {
                this.onCommand(42);
                return;
            }
            if (UiDraw.isInRect(x, y, UiLayout.itemRects[2][0], UiLayout.itemRects[2][1],
                    UiLayout.itemRects[2][2], UiLayout.itemRects[2][3])) {
                this.onCommand(35);
                return;
            }
        } else if (UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1],
                UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
            this.onCommand(35);
            return;
        }

        // Check grid item cells
        int idx;
        // Grid rectangles come before the last eight shop rectangles. A first tap on a cell only
        // moves the cursor, and tapping the cell that is already selected sends -6 as if select
        // were pressed. On the narrow layout, index 7 maps to column 7 / 3 = 2 and row 7 % 3 = 1.
        for (idx = 0; idx < this.game.mapTiles.length - 8; idx++) {
            if (UiDraw.isInRect(x, y,
                    this.game.mapTiles[idx][0],
                    this.game.mapTiles[idx][1],
                    this.game.mapTiles[idx][2],
                    this.game.mapTiles[idx][3])) {
                if (this.selectedCol == idx / (this.wideLayout ? 4 : 3)
                    && this.selectedRow == idx % (this.wideLayout ? 4 : 3)) {
                    this.onCommand(-6);
                    return;
                }
                this.selectedCol = idx / (this.wideLayout ? 4 : 3);
                this.selectedRow = idx % (this.wideLayout ? 4 : 3);
                return;
            }
        }

        // Check shop item cells
        idx = this.game.mapTiles.length - 8;
        for (int shopIdx = 0; shopIdx < 8; shopIdx++) {
            if (UiDraw.isInRect(x, y,
                    this.game.mapTiles[idx + shopIdx][0],
                    this.game.mapTiles[idx + shopIdx][1],
                    this.game.mapTiles[idx + shopIdx][2],
                    this.game.mapTiles[idx + shopIdx][3])) {
                if (this.selectedCol == shopIdx && this.selectedRow == (this.wideLayout ? 4 : 3)) {
                    this.onCommand(-6);
                    return;
                }
                this.selectedCol = shopIdx;
                this.selectedRow = this.wideLayout ? 4 : 3;
                return;
            }
        }
    }

    // =========================================================================
    // Command handling
    // =========================================================================

    public final void onCommand(int command) {
        // Key handler for the whole screen, also reached from taps. A pending request blocks it,
        // and a visible input dialog receives the key instead.
        if (GameCanvas.sceneBusy) return;

        // If input dialog is visible, delegate
        if (this.inputBox != null && this.inputBox.isVisible()) {
            this.inputBox.handleKey(command);
            return;
        }

        // Anything but the soft keys and select is navigation
        if (command != -5 && command != -6 && command != -7) {
            // Rows wrap through the grid plus one shop row, and columns wrap through the grid
            // width. UP from row 0 therefore lands on the shop row, which is row 3 on the narrow
            // layout.
            int maxRow = this.wideLayout ? 5 : 4;
            int maxCol = this.wideLayout ? 9 : 8;

            switch (command) {
            case -4: // RIGHT
                this.selectedCol = (this.selectedCol + 1) % maxCol;
                break;
            case -3: // LEFT
                this.selectedCol = (this.selectedCol + maxCol - 1) % maxCol;
                break;
            case -2: // DOWN
                this.selectedRow = (this.selectedRow + 1) % maxRow;
                break;
            case -1: // UP
                this.selectedRow = (this.selectedRow + maxRow - 1) % maxRow;
                break;
            case 35: // '#' - next page
                // Paging wraps back to the first page and resets the cursor to the top-left cell.
                this.pageIndex = (this.pageIndex + 1) % this.pageCount;
                this.selectedCol = 0;
                this.selectedRow = 0;
                break;
            case 42: // '*'
                // '*' sends packet 10717 to bind an unbound kind 2 item and marks it bound
                // immediately, without waiting for the reply, so pressing it again sends nothing.
                if (this.getSelectedIndex() < this.items.length && this.items[this.getSelectedIndex()] != null) {
                    if (this.items[this.getSelectedIndex()].kind == 2 && !this.items[this.getSelectedIndex()].bound) {
                        PacketBuffer pkt = GameMain.newPacket(10717);
                        pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
                        this.game.gameClient.send(pkt);
                        GameCanvas.sceneBusy = true;
                        this.items[this.getSelectedIndex()].bound = true;
                    }
                }
                break;
            }

            // The shop row has only 8 cells
            if (this.selectedRow == maxRow - 1 && this.selectedCol == 8) {
                this.selectedCol = 7;
            }
            return;
        }

        // SOFTKEY_1, SOFTKEY_2, SELECT
        switch (mode) {
        case 0:
            switch (command) {
            case -7:
                this.game.shopScreen = null;
                this.game.setSystemState((byte) 30);
                break;
            case -6:
            case -5:
                // On the shop row, select opens the buy/recharge menu, but only when a shop item
                // exists for that column. On the grid, the menu depends on the item's kind,
                // equipped flag and category.
                if (this.wideLayout ? this.selectedRow == 4 : this.selectedRow == 3) {
                    // Shop section
                    if (this.shopItems != null && this.selectedCol < this.shopItems.length) {
                        // Show shop menu: buy / recharge
                        OptionMenu menu = this.game.hudPanel;
                        String[] items = { "(1) mua", "(2) nạp tiền" };
                        menu.show(items, (byte) 4, false, false);
                    }
                } else if (this.items != null) {
                    int idx = this.getSelectedIndex();
                    if (idx < this.items.length && this.items[idx] != null) {
                        if (this.items[idx].kind == 2) {
                            // Equipment item
                            if (this.items[idx].equipped) {
                                // Category 9 items get a four-entry menu whose second entry
                                // depends on whether the player is riding.
                                if (this.items[idx].category == 9) {
                                    if (this.game.playerState.riding) {
                                        OptionMenu menu = this.game.hudPanel;
                                        String[] items2 = { "(1) Tháo", "(2) không tiếp tục", "(3) ăn", "(4) nhanh chóng thiết lập" };
                                        menu.show(items2, (byte) 46, false, false);
                                    } else {
                                        OptionMenu menu = this.game.hudPanel;
                                        String[] items2 = { "(1) Tháo", "(2) đưa ra", "(3) ăn", "(4) nhanh chóng thiết lập" };
                                        menu.show(items2, (byte) 46, false, false);
                                    }
                                } else {
                                    OptionMenu menu = this.game.hudPanel;
                                    String[] items2 = { "(1) Tháo", "(2) nhanh chóng thiết lập" };
                                    menu.show(items2, (byte) 5, false, false);
                                }
                                // Every kind 2 menu is followed by packet 10710 carrying the item
                                // key. Kind 3 and other kinds send nothing.
                                PacketBuffer pkt = GameMain.newPacket(10710);
                                pkt.writeLong(this.items[idx].expiresAt);
                                this.game.gameClient.send(pkt);
                            } else if (this.items[idx].category == 9) {
                                OptionMenu menu = this.game.hudPanel;
                                String[] items2 = { "(1) ăn", "(2) bị loại bỏ", "Cưỡi( xe, thú)", "(4) nhanh chóng thiết lập" };
                                menu.show(items2, (byte) 47, false, false);
                                PacketBuffer pkt = GameMain.newPacket(10710);
                                pkt.writeLong(this.items[idx].expiresAt);
                                this.game.gameClient.send(pkt);
                            } else {
                                OptionMenu menu = this.game.hudPanel;
                                String[] items2 = { "(1) bị loại bỏ", "(2) thiết bị", "(3) nhanh chóng thiết lập" };
                                menu.show(items2, (byte) 6, false, false);
                                PacketBuffer pkt = GameMain.newPacket(10710);
                                pkt.writeLong(this.items[idx].expiresAt);
                                this.game.gameClient.send(pkt);
                            }
                        } else if (this.items[idx].kind == 3) {
                            // Kind 3 items offer the use entry only when their visible flag, read
                            // from the stackable section, is set.
                            if (this.items[idx].visible) {
                                OptionMenu menu = this.game.hudPanel;
                                String[] items2 = { "(1) bị loại bỏ", "(2) việc sử dụng", "(3) nhanh chóng thiết lập" };
                                menu.show(items2, (byte) 7, false, false);
                            } else {
                                OptionMenu menu = this.game.hudPanel;
                                String[] items2 = { "(1) bị loại bỏ", "(2) nhanh chóng thiết lập" };
                                menu.show(items2, (byte) 8, false, false);
                            }
                        } else {
                            // Other item types
                            OptionMenu menu = this.game.hudPanel;
                            String[] items2 = { "(1) bị loại bỏ", "(2) nhanh chóng thiết lập" };
                            menu.show(items2, (byte) 8, false, false);
                        }
                    }
                }
                break;
            }
            return;

        case 1:
        case 7:
            switch (command) {
            case -7:
                this.game.shopScreen = null;
                // Mode 1 returns to state 75 and mode 7 to state 76.
                if (this.mode == 1) {
                    this.game.setSystemState((byte) 75);
                } else {
                    this.game.setSystemState((byte) 76);
                }
                break;
            case -6:
            case -5:
                // Select on a grid cell refuses equipped items. It opens the count dialog when the
                // stack is larger than 1, and otherwise gives one item through onCommandUse. On
                // the shop row or an empty cell it does nothing.
                if (!(this.wideLayout ? this.selectedRow == 4 : this.selectedRow == 3)
                        && this.getSelectedIndex() < this.items.length && this.items[this.getSelectedIndex()] != null) {
                    if (this.items[this.getSelectedIndex()].equipped) {
                        // Can't select equipped items
                        MessageBox msgBox = this.game.dialogBox;
                        msgBox.show("Mẹo", "Không thể chọn cơ thể đã được trang bị các đạo cụ, xin vui lòng loại bỏ.", (byte) 19);
                    } else if (this.items[this.getSelectedIndex()].slot > 1) {
                        // Stackable - need quantity input
                        InputDialog input = this.inputBox;
                        input.show("Xin vui lòng nhập số tiền tặng", (byte) 13, true);
                    } else {
                        this.onCommandUse(1);
                    }
                }
                break;
            }
            return;

        case 2:
        case 3:
            // Modes 2 and 3 hand a choice to autoBattlePanel, passing true for mode 2. Select
            // passes the selected item, or null on the shop row or an empty cell, while back
            // passes nothing. In both cases the screen then closes to state 78.
            switch (command) {
            case -6:
            case -5:
                if (!(this.wideLayout ? this.selectedRow == 4 : this.selectedRow == 3) && this.getSelectedIndex() < this.items.length && this.items[this.getSelectedIndex()] != null) {
                    this.game.autoBattlePanel.setItem(this.mode == 2, this.items[this.getSelectedIndex()]);
                } else {
                    this.game.autoBattlePanel.setItem(this.mode == 2, null);
                }
                break;
            }
            this.game.shopScreen = null;
            this.game.setSystemState((byte) 78);
            break;

        case 5: // Mail attachment selection
            switch (command) {
            case -7:
                this.game.shopScreen = null;
                this.game.setSystemState((byte) 51);
                break;
            case -6:
            case -5:
                MailScreen mailScreen = this.game.getMailScreen();
                int idx = this.getSelectedIndex();
                // Only kinds 2, 3 and 4 may be attached. An equipped item is refused, and so is an
                // item already attached, since attachments are compared by key.
                if (!(this.wideLayout ? this.selectedRow == 4 : this.selectedRow == 3) && this.items != null && idx < this.items.length && this.items[idx] != null) {
                    Item2 selectedItem = this.items[idx];
                    if (selectedItem.kind != 2 && selectedItem.kind != 3 && selectedItem.kind != 4) {
                        // Can't attach this item type
                        MessageBox msgBox = this.game.dialogBox;
                        msgBox.show("Mẹo", "Chỉ có thể chọn thiết bị, hàng tiêu dùng hoặc nâng cấp các mục đính kèm.", (byte) 19);
                    } else if (selectedItem.equipped) {
                        MessageBox msgBox = this.game.dialogBox;
                        msgBox.show("Mẹo", "Không thể chọn cơ thể đã được trang bị các đạo cụ, xin vui lòng loại bỏ.", (byte) 19);
                    } else {
                        // Check for duplicate attachment
                        for (int i = 0; i < mailScreen.attachments.length; i++) {
                            if (mailScreen.attachments[i] != null
                                && mailScreen.attachments[i].expiresAt == this.items[idx].expiresAt) {
                                MessageBox msgBox = this.game.dialogBox;
                                msgBox.show("Mẹo", "Bạn đã bật prop này mà trên đó các Phụ lục", (byte) 19);
                                return;
                            }
                        }

                        // A stack opens the count dialog. A single item goes straight into
                        // attachments[selectedAttach - 1], so selectedAttach counts from 1.
                        if (this.items[idx].slot > 1) {
                            // Stackable - ask for quantity
                            InputDialog input = this.inputBox;
                            input.show("Xin vui lòng nhập số", (byte) 7, true);
                        } else {
                            int attachIdx = mailScreen.selectedAttach - 1;
                            mailScreen.attachments[attachIdx] = this.items[idx];
                            // The label is the text from two characters after the Я marker up to
                            // the Ψ marker, or a fixed no-description text when Я is absent.
                            if (mailScreen.attachments[attachIdx].description.indexOf("Я") < 0) {
                                mailScreen.attachments[attachIdx].label = "Không có mô tả";
                            } else {
                                mailScreen.attachments[attachIdx].label = mailScreen.attachments[attachIdx].description.substring(
                                    mailScreen.attachments[attachIdx].description.indexOf("Я") + 2,
                                    mailScreen.attachments[attachIdx].description.indexOf("Ψ"));
                            }
                            this.game.shopScreen = null;
                            this.game.setSystemState((byte) 51);
                        }
                    }
                }
                break;
            }
            return;

        case 6:
            switch (command) {
            // Back in mode 6 moves to state 76, sends packet 10719 and stays busy until a reply
            // arrives.
            case -7:
                this.game.setSystemState((byte) 76);
                {
                    PacketBuffer pkt = GameMain.newPacket(10719);
                    this.game.gameClient.send(pkt);
                }
                GameCanvas.sceneBusy = true;
                break;
            case -6:
            case -5:
                if (!(this.wideLayout ? this.selectedRow == 4 : this.selectedRow == 3)
                        && this.getSelectedIndex() < this.items.length && this.items[this.getSelectedIndex()] != null) {
                    if (this.items[this.getSelectedIndex()].equipped) {
                        MessageBox msgBox = this.game.dialogBox;
                        msgBox.show("Mẹo", "Không thể chọn cơ thể đã được trang bị các đạo cụ, xin vui lòng loại bỏ.", (byte) 19);
                    } else {
                        // A stack asks for a deposit count with 1 prefilled. A single item is
                        // deposited at once as packet 10720 with count 1.
                        if (this.items[this.getSelectedIndex()].slot > 1) {
                            // Stackable - ask for deposit
                            InputDialog input = this.inputBox;
                            input.showWithValue("Xin vui lòng nhập số tiền đặt cọc", (byte) 10, false, 1);
                        } else {
                            PacketBuffer pkt = GameMain.newPacket(10720);
                            pkt.writeByte((byte) 0);
                            pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
                            pkt.writeByte((byte) 1);
                            this.game.gameClient.send(pkt);
                            GameCanvas.sceneBusy = true;
                        }
                    }
                }
                break;
            }
            return;

        case 8:
            switch (command) {
            case -7:
                this.game.shopScreen = null;
                this.game.setSystemState((byte) 30);
                break;
            case -6:
            case -5:
                // Select sends packet 10725 carrying gameplayScene.targetId, which onSlotMenu sets
                // to an item key, followed by the selected item's key. Back closes to state 30.
                if (!(this.wideLayout ? this.selectedRow == 4 : this.selectedRow == 3) && this.getSelectedIndex() < this.items.length && this.items[this.getSelectedIndex()] != null) {
                    PacketBuffer pkt = GameMain.newPacket(10725);
                    pkt.writeLong(GameCanvas.getInstance().gameplayScene.targetId);
                    pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
                    GameCanvas.getInstance().gameClient.send(pkt);
                    GameCanvas.sceneBusy = true;
                    return;
                }
                break;
            }
            break;
        }
    }

    // Attaches the selected item to the mail with the entered quantity
    public final void confirmAttachQuantity() {
        // Applies quantity to the mail attachment chosen earlier. The attachment is the same Item2
        // object as the grid cell, so setting its slot to the count also changes the stack the
        // grid shows. A count above the stack removes the attachment again and shows an error; a
        // count equal to the stack, say 5 of 5, is accepted.
        MailScreen mailScreen = this.game.getMailScreen();
        int attachIdx = mailScreen.selectedAttach - 1;
        mailScreen.attachments[attachIdx] = this.items[this.getSelectedIndex()];

        if (this.quantity <= this.items[this.getSelectedIndex()].slot) {
            mailScreen.attachments[attachIdx].slot = (byte)this.quantity;
            if (mailScreen.attachments[attachIdx].description.indexOf("Я") < 0) {
                mailScreen.attachments[attachIdx].label = "Không có mô tả";
            } else {
                mailScreen.attachments[attachIdx].label = mailScreen.attachments[attachIdx].description.substring(
                    mailScreen.attachments[attachIdx].description.indexOf("Я") + 2,
                    mailScreen.attachments[attachIdx].description.indexOf("Ψ"));
            }
            this.game.shopScreen = null;
            this.game.setSystemState((byte) 51);
            return;
        }
        mailScreen.attachments[attachIdx] = null;
        MessageBox msgBox = this.game.dialogBox;
        msgBox.show("Mẹo", "Số lượng bạn nhập vào lớn hơn số lượng bạn có", (byte) 19);
    }

    public final void confirmDrop() {
        // Resets the gameplay scene, then sends packet 10711 with the item key and sub-type 0. The
        // menu handlers send the same packet with sub-types 1 to 3.
        this.game.gameplayScene.reset();
        PacketBuffer pkt = GameMain.newPacket(10711);
        pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
        pkt.writeByte((byte) 0);
        this.game.gameClient.send(pkt);
        GameCanvas.sceneBusy = true;
    }

    // =========================================================================
    // Menu command handlers
    // =========================================================================

    public final void onItemMenu(int command) {
        // Entries of the shop menu opened from the shop row. Entry 0 buys the selected shop item;
        // entry 1 opens top-up and closes the screen to state 30.
        switch (command) {
        case 0: // buy
            Item2 shopItem;
            if ((shopItem = this.shopItems[this.selectedCol]) == null) {
                return;
            }
            // maxLevel 0 buys a single unit without asking. Otherwise the quantity dialog opens
            // with 1 prefilled.
            if (shopItem.maxLevel == 0) {
                buyItem(1, false);
                return;
            }
            InputDialog input = this.inputBox;
            input.showWithValue("Xin vui lòng nhập số lượng mua", (byte) 14, false, 1);
            return;

        case 1:
            this.game.gameplayScene.openTopUp(0);
            this.game.setSystemState((byte) 30);
            this.game.shopScreen = null;
            break;
        }
    }

    public final void buyItem(int quantity, boolean confirmed) {
        // A positive quantity replaces buyCount; 0 or less reuses the previous count, which starts
        // at 1. The value is cast to a byte, so 300 would be stored as 44.
        if (quantity > 0) {
            this.buyCount = (byte)quantity;
        }

        Item2 item = this.shopItems[this.selectedCol];
        // On channel 1019 the first call only shows a confirmation with the total price, price
        // times count; for example, 15 times 2 gives 30. The purchase is sent only when buyItem is
        // called again with confirmed set to true.
        if (!confirmed && this.game.gameClient.getChannel() == 1019) {
            // Ask for confirmation first
            MessageBox msgBox = this.game.dialogBox;
            String msg = "Bạn sẽ mua" + item.label + this.buyCount
                + "Tháng, tổng giá hàng hoá" + (item.price * this.buyCount)
                + "Điểm, nếu những điểm ít hơn số dư sẽ được tự động trừ vào hóa đơn điện thoại của bạn cho, muốn tiếp tục không?";
            msgBox.show("Mẹo", msg, (byte) 61);
            return;
        }

        // Send buy packet
        int packetId;
        // The packet id depends on the channel. Both packets carry the short 1000, the shop item
        // key and the count byte.
        if (this.game.gameClient.getChannel() == 1019) {
            packetId = 10928;
        } else {
            packetId = 10902;
        }

        PacketBuffer pkt = GameMain.newPacket(packetId);
        pkt.writeShort((short)1000);
        pkt.writeLong(item.expiresAt);
        pkt.writeByte(this.buyCount);
        this.game.gameClient.send(pkt);
        GameCanvas.sceneBusy = true;
    }

    public final void confirmBuyInput() {
        // Get quantity from input dialog
        String text = this.inputBox.inputText;
        // Blank input is ignored. Otherwise the text is parsed and buyItem runs unconfirmed, so
        // channel 1019 still asks for confirmation. Non-numeric text makes parseInt throw.
        if (text != null && !text.trim().equals("")) {
            int qty = Integer.parseInt(text.trim().trim());
            buyItem(qty, false);
        }
    }

    public final void onEquipMenu(int command) {
        // Entry 0 sends packet 10711 with sub-type 2 and waits for the reply. Entry 1 moves to
        // state 35 and closes the screen.
        switch (command) {
        case 0:
            {
                PacketBuffer pkt = GameMain.newPacket(10711);
                pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
                pkt.writeByte((byte) 2);
                this.game.gameClient.send(pkt);
                GameCanvas.sceneBusy = true;
            }
            break;
        case 1:
            this.game.setSystemState((byte) 35);
            this.game.shopScreen = null;
            break;
        }
    }

    public final void onBagMenu(int command) {
        // Entry 0 sends 10711 with sub-type 2. Entry 1 sends 11014 with the item key while riding,
        // or otherwise starts a local effect with that key. Entry 2 sends 11018, and entry 3 moves
        // to state 35.
        switch (command) {
        case 0:
            {
                PacketBuffer pkt = GameMain.newPacket(10711);
                pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
                pkt.writeByte((byte) 2);
                this.game.gameClient.send(pkt);
                GameCanvas.sceneBusy = true;
            }
            break;
        case 1:
            {
                if (this.game.playerState.riding) {
                    PacketBuffer pkt = GameMain.newPacket(11014);
                    pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
                    this.game.gameClient.send(pkt);
                } else {
                    this.game.gameplayScene.startEffect(this.items[this.getSelectedIndex()].expiresAt);
                }
            }
            break;
        case 2:
            {
                PacketBuffer pkt = GameMain.newPacket(11018);
                pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
                this.game.gameClient.send(pkt);
                GameCanvas.sceneBusy = true;
            }
            break;
        case 3:
            this.game.setSystemState((byte) 35);
            this.game.shopScreen = null;
            break;
        }
    }

    // =========================================================================
    // Protocol handlers
    // =========================================================================

    public final void handleFeedResult(PacketBuffer buf) {
        // Busy is cleared before reading, so every outcome re-enables input. Only result 0 carries
        // more data: the key of the feed item that was used.
        GameCanvas.sceneBusy = false;
        MessageBox msgBox;

        switch (buf.readByte()) {
        case 0: // Success
            msgBox = this.game.dialogBox;
            msgBox.show(null, "Feed gắn kết thành công!", (byte) 19);
            // Reduce the item count
            long expiresAt = buf.readLong();
            // The first item with that key loses one from its stack and is emptied at 0 or below.
            // If no cell matches, nothing changes.
            for (int i = 0; i < this.items.length; i++) {
                if (this.items[i] != null && this.items[i].expiresAt == expiresAt) {
                    this.items[i].slot = (byte)(this.items[i].slot - 1);
                    if (this.items[i].slot <= 0) {
                        this.items[i] = null;
                    }
                    break;
                }
            }
            // Then it replays the '*' key through onCommand, which acts on the currently selected
            // cell.
            this.onCommand(42);
            return;

        case 1:
            msgBox = this.game.dialogBox;
            msgBox.show("Ăn thất bại", "Bạn không có đạo cụ cho ăn thích hợp.", (byte) 11);
            return;

        case 2:
            msgBox = this.game.dialogBox;
            msgBox.show("Mẹo", "Gắn kết bền hơn, không cho ăn.", (byte) 11);
            return;

        case 3:
            msgBox = this.game.dialogBox;
            msgBox.show("Ăn thất bại", "Props nguồn cấp dữ liệu của bạn đã hết hạn.", (byte) 11);
            return;

        case 4:
            msgBox = this.game.dialogBox;
            msgBox.show("Ăn thất bại", "Mount cấp với mức độ ăn của đạo cụ không thống nhất.", (byte) 11);
            return;

        default:
            msgBox = this.game.dialogBox;
            msgBox.show(null, "Trường hợp ngoại lệ khi cho ăn ngựa, xin vui lòng thử lại sau.", (byte) 11);
            return;
        }
    }

    public final void readHorses(PacketBuffer buf) {
        // Stores the ids in the same order as their names, so the index picked in the list dialog
        // is also the index into horseIds for feedHorse. A count of 0 shows an empty list.
        byte count = buf.readByte();
        this.horseIds = new long[count];
        String[] names = new String[count];

        for (int i = 0; i < count; i++) {
            this.horseIds[i] = buf.readLong();
            names[i] = buf.readString();
        }

        // Show horse selection
        MessageBox msgBox = this.game.dialogBox;
        msgBox.showList("Hãy lựa chọn những con ngựa để nuôi:", names, (byte) 49);
    }

    public final void feedHorse(int horseIndex) {
        // Sends packet 10499 with the selected item's key and the chosen horse id, then drops the
        // ids. feedHorse must therefore follow a fresh readHorses each time.
        PacketBuffer pkt = GameMain.newPacket(10499);
        pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
        pkt.writeLong(this.horseIds[horseIndex]);
        this.game.gameClient.send(pkt);
        this.horseIds = null;
    }

    public final void onBagSubMenu(int command) {
        // Entry 0 sends 11018 and waits for the reply. Entry 1 only asks for confirmation in a
        // warning dialog. Entry 2 starts a local effect with the item key, and entry 3 moves to
        // state 35.
        switch (command) {
        case 0:
            {
                PacketBuffer pkt = GameMain.newPacket(11018);
                pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
                this.game.gameClient.send(pkt);
                GameCanvas.sceneBusy = true;
            }
            break;
        case 1:
            {
                MessageBox msgBox = this.game.dialogBox;
                msgBox.show("Cảnh báo", "Bạn có chắc bạn muốn bỏ đồ vật đó?", (byte) 13);
            }
            break;
        case 2:
            this.game.gameplayScene.startEffect(this.items[this.getSelectedIndex()].expiresAt);
            break;
        case 3:
            this.game.setSystemState((byte) 35);
            this.game.shopScreen = null;
            break;
        }
    }

    // =========================================================================
    // Helper methods
    // =========================================================================

    public final void setItemEquipped(long itemId, boolean equipped) {
        // Finds the first item with the given key and sets its flag. When equipping a category 9
        // item, every category 9 item is unmarked first, so at most one stays equipped. An unknown
        // key or a null items array changes nothing.
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (this.items[i] != null && this.items[i].expiresAt == itemId) {
                if (equipped && this.items[i].category == 9) {
                    // Only one category 9 item can be worn
                    for (int j = 0; j < this.items.length; j++) {
                        if (this.items[j] != null && this.items[j].category == 9) {
                            this.items[j].equipped = false;
                        }
                    }
                }
                this.items[i].equipped = equipped;
                return;
            }
        }
    }

    public final void onStoreMenu(int command) {
        // Entry 0 asks for confirmation, entry 1 sends 10711 with sub-type 1, and entry 2 moves to
        // state 35.
        switch (command) {
        case 0:
            {
                MessageBox msgBox = this.game.dialogBox;
                msgBox.show("Cảnh báo", "Bạn có chắc bạn muốn bỏ đồ vật đó?", (byte) 13);
            }
            break;
        case 1:
            {
                PacketBuffer pkt = GameMain.newPacket(10711);
                pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
                pkt.writeByte((byte) 1);
                this.game.gameClient.send(pkt);
                GameCanvas.sceneBusy = true;
            }
            break;
        case 2:
            this.game.setSystemState((byte) 35);
            this.game.shopScreen = null;
            break;
        }
    }

    public final void onSlotMenu(int command) {
        // Entry 1 sends 10711 with sub-type 3 and records the item key in gameplayScene.targetId,
        // which mode 8 later sends together with the second item chosen.
        switch (command) {
        case 0:
            {
                MessageBox msgBox = this.game.dialogBox;
                msgBox.show("Cảnh báo", "Bạn có chắc bạn muốn bỏ đồ vật đó?", (byte) 13);
            }
            break;
        case 1:
            {
                PacketBuffer pkt = GameMain.newPacket(10711);
                pkt.writeLong(this.items[this.getSelectedIndex()].expiresAt);
                pkt.writeByte((byte) 3);
                this.game.gameClient.send(pkt);
                GameCanvas.sceneBusy = true;
                this.game.gameplayScene.targetId = this.items[this.getSelectedIndex()].expiresAt;
            }
            break;
        case 2:
            this.game.setSystemState((byte) 35);
            this.game.shopScreen = null;
            break;
        }
    }

    // Selected index from col/row/page
    private int getSelectedIndex() {
        // Uses the grid width as row stride and the page size as page stride. Narrow page 1, row
        // 2, column 3 gives 3 + 16 + 24 = 43; wide page 0, row 1, column 8 gives 17.
        return this.wideLayout ? (this.selectedCol + this.selectedRow * 9 + this.pageIndex * 36)
                               : (this.selectedCol + (this.selectedRow << 3) + this.pageIndex * 24);
    }
}
