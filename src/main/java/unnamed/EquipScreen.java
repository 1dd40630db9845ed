/*
 * Implements the equipment screen, in one of two modes. In mode 1, loadEquipView shows the
 * player's own slots and stats, and the player can open a bag list and equip from it. In mode 0,
 * readPlayerInfo shows another player's gear read-only. A cursor (slotCol, slotRow) moves over a
 * grid of nine slots; getSelectedKind turns that cell into an item kind, and toSlotIndex turns the
 * kind into an index into slotItems and the blank slot strip. Confirming a slot sends a request
 * and sets GameCanvas.sceneBusy, which blocks input until readBagItems or onEquipResult clears it.
 * While bagItems is non-null, keys, taps and painting act on the two-column bag list instead of
 * the slot grid.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipScreen {
    /**
     * Seven unsigned stat values from loadEquipView, drawn beside the first seven labels in mode
     * 1; paint indexes it by label row, so labels must not outnumber it.
     */
    private int[] stats = new int[7];
    /**
     * Text lines in the top-right panel: seven stat names in mode 1, four info lines in mode 0.
     */
    private String[] labels = null;
    /**
     * Horizontal strip of 20x20 slot backgrounds; drawSlot crops the cell at x = slotIndex * 20,
     * so slot indexes 0..8 need a strip at least 180 pixels wide.
     */
    private Image blankImage = null;
    /**
     * Grid cursor, columns 1..4 and rows 1..3, starting on the top-left cell (kind 2); the key
     * handlers only ever land it on the nine cells getSelectedKind maps to a kind.
     */
    private int slotCol = 1;
    private int slotRow = 1;
    /**
     * Indexed by toSlotIndex(kind), not by kind or by screen position; null means the slot is
     * empty.
     */
    private ItemSlot2[] slotItems = new ItemSlot2[9];
    /**
     * Items offered for the selected slot, laid out two per row; null means the list is closed,
     * and paint, onKeyAction and onPointerPressed all branch on that.
     */
    private ItemSlot2[] bagItems = null;
    /**
     * Per bag item and per stat: [0] sign, [1] current value, [2] value after equipping; paint
     * only shows a stat row when [1] and [2] differ.
     */
    private int[][][] itemStats = null;
    private int selectedCol;
    private int selectedRow;
    /**
     * Row of the selection within the visible window, 0..visibleRows-1; the first drawn row is
     * selectedRow - rowInView.
     */
    private int rowInView;
    /**
     * -1 means "recompute on next paint"; it is reset when a new bag list is requested, and
     * hitBoxes is sized from it.
     */
    private int visibleRows = -1;
    private int rowCount;
    /**
     * Screen rectangles [x, y, w, h] for the visible list cells, in drawing order, two per visible
     * row; they describe window positions, not item indexes, so they stay valid while the list
     * scrolls.
     */
    private int[][] hitBoxes = null;
    private CharacterSprite currentEquip = null;
    private GameCanvas game = GameCanvas.getInstance();
    /**
     * 1 for own equipment (editable), 0 for viewing another player (read-only).
     */
    private byte mode = 0;
    /**
     * Screen position to slot index: positions 0..4 ring the character box (top, upper left, upper
     * right, lower left, lower right) and 5..8 form the row beneath it; e.g. position 1 draws slot
     * 5, which holds kind 2.
     */
    private byte[] slotOrder = new byte[]{0, 5, 2, 3, 4, 1, 7, 6, 8};
    /**
     * Text shown in the list area while the bag list is closed; movement resets it to a
     * placeholder and drawSlot replaces it with the selected slot's caption on the next paint.
     */
    private String hint = null;

    public EquipScreen() {
        this.blankImage = GameImages.loadFromResource("/image/equipblank.png");
    }

    /**
     * Reads the player's own equipment: an item count, then per item kind, serial, icon number and
     * caption, then seven unsigned stat shorts; the reads must follow this wire order exactly.
     */
    public final void loadEquipView(PacketBuffer packet) {
        this.mode = 1;
        this.currentEquip = this.game.playerState;
        this.labels = new String[]{"Trong cu\u1ed9c t\u1ea5n c\u00f4ng", "Anti-Matter", "Mogong", "Mofang", "L\u01b0\u1ee3t", "Tra\u0341nh ( dodge)", "Blow( th\u1ed5i)"};
        GameCanvas.sceneBusy = false;

        for(int i = 0; i < this.slotItems.length; ++i) {
            this.slotItems[i] = null;
        }

        byte remaining;
        // The count is a signed byte, so a count of zero or above 127 (negative) reads no items.
        for(remaining = packet.readByte(); remaining > 0; --remaining) {
            ItemSlot2 item;
            (item = new ItemSlot2()).kind = packet.readByte();
            item.serial = packet.readLong();
            item.level = packet.readByte();
            // The level byte is masked to 0..255 and used as the icon file number, e.g. -1 loads
            // /image/item/255.png.
            item.icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/").append(item.level & 255).append(".png").toString());
            item.caption = packet.readString();
            // Empty or missing captions get a placeholder so the hint area never shows blank text
            // for a filled slot.
            if (item.caption == null || "".equals(item.caption) || "" == item.caption) {
                item.caption = "Kh\u00f4ng";
            }

            // Kinds outside 1..9 fall through to index 0, the same slot as kind 3, and a later
            // item of the same kind replaces an earlier one.
            this.slotItems[toSlotIndex(item.kind)] = item;
        }

        // Masking with 0xFFFF keeps values above 32767 positive, e.g. a raw short of -1 becomes
        // 65535.
        for(int i = 0; i < this.stats.length; ++i) {
            this.stats[i] = packet.readShort() & '\uffff';
        }

    }

    /**
     * Reads a view of another player. Status 0 shows a failure message and leaves the screen;
     * status 1 reads id, name, level, profession, gang and facing, then the items, and finds or
     * builds a sprite to draw. Mode is set to 0 before the status is read, so the screen is
     * read-only in every case.
     */
    public final void readPlayerInfo(PacketBuffer packet) {
        this.mode = 0;
        switch(packet.readByte()) {
            case 0:
                // Status 0 needs no further packet reads; the screen drops itself from GameCanvas,
                // and the system state becomes 30.
                this.game.dialogBox.showMessage((String)null, "Xem th\u00f4ng tin player kh\u00f4ng th\u00e0nh c\u00f4ng: h\u1ecd kh\u00f4ng online", (byte)19);
                this.game.setSystemState((byte)30);
                this.game.equipScreen = null;
                break;
            case 1:
                this.labels = new String[4];
                short playerId = packet.readShort();
                String name = packet.readString();
                byte level = packet.readByte();
                byte profession = packet.readByte();
                String gang = packet.readString();
                byte facing = packet.readByte();
                this.labels[0] = new StringBuffer().append("Bi\u1ec7t danh:").append(name).toString();
                this.labels[1] = new StringBuffer().append("L\u1edbp:").append(level).toString();
                // The profession byte indexes game.levelNames directly, so it must lie within that
                // array.
                this.labels[2] = new StringBuffer().append("Ngh\u1ec1 Nghi\u1ec7p:").append(this.game.levelNames[profession]).toString();
                this.labels[3] = new StringBuffer().append("Gang:").append(gang).toString();

                for(int i = 0; i < this.slotItems.length; ++i) {
                    this.slotItems[i] = null;
                }

                byte remaining;
                for(remaining = packet.readByte(); remaining > 0; --remaining) {
                    ItemSlot2 item = new ItemSlot2();
                    item.kind = packet.readByte();
                    // In this packet the second item field is an unsigned part id kept in width,
                    // used below to dress a freshly built sprite, rather than a serial.
                    item.width = (short)(packet.readByte() & 255);
                    item.level = packet.readByte();
                    item.icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/").append(item.level & 255).append(".png").toString());
                    item.caption = packet.readString();
                    this.slotItems[toSlotIndex(item.kind)] = item;
                }

                // Actors are keyed by the id as a string; the second lookup tries the same id with
                // a leading "-".
                this.currentEquip = (CharacterSprite)GameCanvas.getInstance().mapScene.actors.get(new StringBuffer().append(playerId).append("").toString());
                if (this.currentEquip == null) {
                    this.currentEquip = (CharacterSprite)GameCanvas.getInstance().mapScene.actors.get(new StringBuffer().append("-").append(playerId).toString());
                }

                // Player not on the current map: build a sprite from the received equipment
                if (this.currentEquip == null) {
                    this.currentEquip = new CharacterSprite();
                    this.currentEquip.label = name;
                    this.currentEquip.level = level;
                    this.currentEquip.facing = facing;
                    this.currentEquip.variant = profession;

                    // Only kinds 1, 2, 3, 5 and 9 change the sprite (hand, body, head, leg,
                    // cloak); the other kinds are shown as slot icons only.
                    for(int i = 0; this.slotItems != null && i < this.slotItems.length; ++i) {
                        if (this.slotItems[i] != null) {
                            switch(this.slotItems[i].kind) {
                                case 1:
                                    this.currentEquip.handId = this.slotItems[i].width;
                                    break;
                                case 2:
                                    this.currentEquip.bodyId = this.slotItems[i].width;
                                    break;
                                case 3:
                                    this.currentEquip.headId = this.slotItems[i].width;
                                    break;
                                case 5:
                                    this.currentEquip.legId = this.slotItems[i].width;
                                    break;
                                case 9:
                                    this.currentEquip.cloakId = this.slotItems[i].width;
                            }
                        }
                    }

                    // The frame tables must exist before loadFrames, which fills them from the
                    // part ids set above; a sprite found on the map already has its frames and
                    // skips this.
                    this.currentEquip.skinFrames = new Animation[3][4];
                    this.currentEquip.headFrames = new Animation[3][4];
                    this.currentEquip.bodyFrames = new Animation[3][4];
                    this.currentEquip.legFrames = new Animation[3][4];
                    this.currentEquip.handFrames = new Animation[3][4];
                    this.currentEquip.weaponFrames = new Animation[4];
                    this.currentEquip.cloakFrames = new Animation[3][4];
                    this.currentEquip.loadFrames();
                }
        }

        // Cleared for every status, including unknown ones, so input is never left blocked.
        GameCanvas.sceneBusy = false;
    }

    // Maps an equipment kind to its slot index on the blank slot image
    private static byte toSlotIndex(byte kind) {
        // Unknown kinds, including 0 from an empty grid cell, map to index 0.
        int index = 0;
        switch(kind) {
            case 1:
                index = 3;
                break;
            case 2:
                index = 5;
                break;
            case 3:
                index = 0;
                break;
            case 4:
                index = 2;
                break;
            case 5:
                index = 4;
                break;
            case 6:
                index = 7;
                break;
            case 7:
                index = 6;
                break;
            case 8:
                index = 1;
                break;
            case 9:
                index = 8;
        }

        return (byte)index;
    }

    private int getSelectedIndex() {
        // Two cells per row, e.g. row 3 column 1 gives index 7.
        return (this.selectedRow << 1) + this.selectedCol;
    }

    /**
     * Handles the server's answer to an equip request. On success it shows a message that depends
     * on whether list entry 0 was chosen, reads which part changed and its new id, rebuilds the
     * player's frames and sends request 10413. On failure it reads nothing more and only unblocks
     * input.
     */
    public final void onEquipResult(PacketBuffer packet) {
        if (packet.readBoolean()) {
            if (this.getSelectedIndex() == 0) {
                this.game.dialogBox.showMessage((String)null, "H\u1ee7y b\u1ecf s\u1ef1 th\u00e0nh c\u00f4ng", (byte)19);
            } else {
                this.game.dialogBox.showMessage((String)null, "Trang b\u1ecb th\u00e0nh c\u00f4ng", (byte)19);
            }

            // Kind 1 carries two shorts (hand and weapon), kinds 2, 3, 5 and 9 carry one, and any
            // other kind carries none.
            switch(packet.readByte()) {
                case 1:
                    this.game.playerState.handId = packet.readShort();
                    this.game.playerState.weaponId = packet.readShort();
                    break;
                case 2:
                    this.game.playerState.bodyId = packet.readShort();
                    break;
                case 3:
                    this.game.playerState.headId = packet.readShort();
                    break;
                case 5:
                    this.game.playerState.legId = packet.readShort();
                    break;
                case 9:
                    this.game.playerState.cloakId = packet.readShort();
            }

            // Frames are reloaded here because the part ids above only change which animations
            // loadFrames picks.
            this.game.playerState.loadFrames();
            PacketBuffer request = GameMain.newPacket(10413);
            this.game.gameClient.send(request);
            GameCanvas.sceneBusy = false;
        } else {
            GameCanvas.sceneBusy = false;
        }

    }

    /**
     * Reads the bag list for the selected slot: an unsigned item count, then per item serial, icon
     * number, label, a quality byte and a variable list of stat changes. It resets the list arrays
     * and computes rowCount. It ends by clearing sceneBusy, which onKeyAction set when it sent
     * request 10414.
     */
    public final void readBagItems(PacketBuffer packet) {
        int itemCount = packet.readByte() & 255;
        // Rounds up to whole two-item rows, e.g. 5 items give 2 + 1 = 3 rows.
        this.rowCount = itemCount >> 1;
        if (itemCount % 2 != 0) {
            ++this.rowCount;
        }

        this.bagItems = null;
        this.itemStats = null;
        this.bagItems = new ItemSlot2[itemCount];
        this.itemStats = new int[itemCount][7][3];

        for(int i = 0; i < itemCount; ++i) {
            ItemSlot2 item;
            (item = new ItemSlot2()).kind = this.getSelectedKind();
            item.serial = packet.readLong();
            item.level = packet.readByte();
            // A serial of 0 gets no icon, so paint draws that entry as plain black text without
            // the icon offset.
            if (item.serial != 0L) {
                item.icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/").append(item.level & 255).append(".png").toString());
            }

            item.label = packet.readString();
            // Kept in count and used by paint only to pick the label colour (values 1..5).
            item.count = packet.readByte();
            this.bagItems[i] = item;

            // Every stat entry is read in full even when skipped, so the stream stays aligned for
            // the next item.
            for(byte remaining = packet.readByte(); remaining > 0; --remaining) {
                byte statIndex = packet.readByte();
                int sign = packet.readByte();
                int currentValue = packet.readShort();
                int newValue = packet.readShort();
                // Stat indexes outside 0..6 are dropped, so each entry is always three ints of
                // sign, current and new values.
                if (statIndex >= 0 && statIndex < this.itemStats[i].length) {
                    this.itemStats[i][statIndex][0] = sign;
                    this.itemStats[i][statIndex][1] = currentValue;
                    this.itemStats[i][statIndex][2] = newValue;
                }
            }
        }

        GameCanvas.sceneBusy = false;
    }

    /**
     * Draws the whole screen from the state built by the readers: panels, soft-key labels, the
     * character box with nine slots around it, the label and stat column, then either the bag list
     * or the hint text, then effects and a busy overlay. On the first paint with pointer support
     * it also records slot and list hit rectangles, which onPointerPressed reads.
     */
    public final void paint(Graphics graphics) {
        boolean wide = GameCanvas.wideScreen;
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawBannerText(this.mode == 0 ? "Xem" : "Thi\u1ebft b\u1ecb", 0, 0, graphics);
        int titleHeight = GameImages.titleBlank.getHeight();
        int screenWidth = GameCanvas.getScreenWidth();
        // Height left between the title and the soft-key bar, less a 6-pixel margin.
        int contentHeight = GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6 - titleHeight;
        int rowGap = UiLayout.lineHeight - (wide ? 2 : 7);
        // Text line pitch for the stat column, never under 14 pixels even on small fonts.
        int lineStep = Math.max(rowGap, 14);
        // Subtraction binds before the shift, so this is half the difference between font and
        // digit glyph height, centring digits on a text line.
        int iconOffset = UiLayout.font.getHeight() - GameImages.icon01.getHeight() >> 1;
        int topHeight;
        if (wide) {
            // Tall enough for seven lines plus 14 pixels of padding, with a floor; e.g. lineStep
            // 14 gives 112, raised to 125 here or kept at 112 on narrow screens. Wide screens
            // split this band into two side-by-side panels.
            topHeight = Math.max(lineStep * this.stats.length + 14, 125);
            UiDraw.drawNineSlice(0, titleHeight, screenWidth >> 1, topHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
            UiDraw.drawNineSlice(screenWidth >> 1, titleHeight, screenWidth >> 1, topHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        } else {
            topHeight = Math.max(lineStep * this.stats.length + 14, 110);
            UiDraw.drawNineSlice(0, titleHeight, screenWidth, topHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        }

        UiDraw.drawNineSlice(0, titleHeight + topHeight, screenWidth, contentHeight - topHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        // Viewing another player or auto-attack shows only the back label; otherwise the left
        // label differs by whether the bag list is open.
        if (this.game.gameplayScene.autoAttack || this.mode == 0) {
            UiDraw.drawLabelPair((String)null, "Quay tr\u1edf l\u1ea1i", graphics);
        } else if (this.bagItems == null) {
            UiDraw.drawLabelPair("Thay \u0111\u00f4\u0309i", "Quay tr\u1edf l\u1ea1i", graphics);
        } else {
            UiDraw.drawLabelPair("Thi\u1ebft b\u1ecb", "Quay tr\u1edf l\u1ea1i", graphics);
        }

        int boxWidth = wide ? 46 : 36;
        // Wide screens centre the box in the left half (quarter width minus half of 46); narrow
        // screens pin it at x 31.
        int boxX = wide ? (GameCanvas.getScreenWidth() >> 2) - (boxWidth >> 1) : 31;
        int boxHeight = wide ? 65 : 50;
        int boxY = titleHeight + (wide ? (topHeight >> 1) - (boxHeight >> 1) : 31);
        UiDraw.drawNineSlice(boxX, boxY, boxWidth, boxHeight, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);
        if (this.currentEquip != null) {
            UiDraw.drawEntityLayers(this.currentEquip, boxX + (boxWidth >> 1), boxY + boxHeight - (wide ? 6 : 3), graphics);
        }

        // Slot hit boxes are recorded once, on the first paint with pointer support
        boolean recordSlots = false;
        // Slot rectangles go into game.mapTiles, and only while it is null, so they keep the
        // coordinates of that first paint.
        if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
            this.game.mapTiles = new int[9][4];
            recordSlots = true;
        }

        // Each slot is 20x20 with a 3-pixel gap from the box: the top slot sits 23 above it, side
        // slots 23 to the left or 3 past the right edge.
        this.drawSlot(boxX + (boxWidth - 20 >> 1), boxY - 23, this.slotOrder[0], (byte)20, graphics);
        if (recordSlots) {
            this.game.mapTiles[0][0] = boxX + (boxWidth - 20 >> 1);
            this.game.mapTiles[0][1] = boxY - 23;
            this.game.mapTiles[0][3] = this.game.mapTiles[0][2] = 20;
        }

        this.drawSlot(boxX - 23, boxY - 10, this.slotOrder[1], (byte)20, graphics);
        if (recordSlots) {
            this.game.mapTiles[1][0] = boxX - 23;
            this.game.mapTiles[1][1] = boxY - 10;
            this.game.mapTiles[1][3] = this.game.mapTiles[1][2] = 20;
        }

        this.drawSlot(boxX + boxWidth + 3, boxY - 10, this.slotOrder[2], (byte)20, graphics);
        if (recordSlots) {
            this.game.mapTiles[2][0] = boxX + boxWidth + 3;
            this.game.mapTiles[2][1] = boxY - 10;
            this.game.mapTiles[2][3] = this.game.mapTiles[2][2] = 20;
        }

        this.drawSlot(boxX - 23, boxY + 14, this.slotOrder[3], (byte)20, graphics);
        if (recordSlots) {
            this.game.mapTiles[3][0] = boxX - 23;
            this.game.mapTiles[3][1] = boxY + 14;
            this.game.mapTiles[3][3] = this.game.mapTiles[3][2] = 20;
        }

        this.drawSlot(boxX + boxWidth + 3, boxY + 14, this.slotOrder[4], (byte)20, graphics);
        if (recordSlots) {
            this.game.mapTiles[4][0] = boxX + boxWidth + 3;
            this.game.mapTiles[4][1] = boxY + 14;
            this.game.mapTiles[4][3] = this.game.mapTiles[4][2] = 20;
        }

        // Bottom row of four slots starts level with the left slots and steps 23 (wide) or 21
        // (narrow) pixels.
        for(int i = 0; i < 4; ++i) {
            this.drawSlot(boxX - 23 + (wide ? 23 : 21) * i, boxY + boxHeight + 3, this.slotOrder[i + 5], (byte)20, graphics);
            if (recordSlots) {
                this.game.mapTiles[i + 5][0] = boxX - 23 + (wide ? 23 : 21) * i;
                this.game.mapTiles[i + 5][1] = boxY + boxHeight + 3;
                this.game.mapTiles[i + 5][3] = this.game.mapTiles[i + 5][2] = 20;
            }
        }

        int textX;
        if (wide) {
            textX = (GameCanvas.getScreenWidth() >> 1) + 10;
        } else {
            // Starts right of whichever reaches further, the bottom row or the right slots, plus
            // 3; e.g. boxX 31, width 36 gives max(91, 90) + 3 = 94.
            textX = Math.max(boxX - 23 + (wide ? 23 : 21) * 3 + 20, boxX + boxWidth + 23);
            ++textX;
            ++textX;
            ++textX;
        }

        // Centres the label block in the top panel: e.g. topHeight 112 and seven lines of 14 give
        // an offset of (112 - 98) >> 1 = 7.
        int textY = GameImages.titleBlank.getHeight() + (topHeight - lineStep * this.stats.length >> 1);
        graphics.setColor(6099336);
        // Mode 0 shows its four text lines with no numbers.
        if (this.mode == 0) {
            for(int row = 0; this.labels != null && row < this.labels.length; ++row) {
                graphics.drawString(this.labels[row], textX, textY + lineStep * row, 20);
            }
        } else {
            for(int row = 0; this.labels != null && row < this.labels.length; ++row) {
                int rowY = textY + lineStep * row;
                graphics.drawString(this.labels[row], textX, rowY, 20);
                int numberX = textX + (UiLayout.fontWidth << 1) + 3;
                int numberY = rowY + iconOffset;
                // drawNumber returns the digit count, used below to place the arrow after the last
                // glyph at 9 (wide) or 7 (narrow) pixels per digit.
                int digits = UiDraw.drawNumber(this.stats[row], numberX, numberY, GameImages.icon01, wide ? 8 : 6, graphics, 20);
                // Show the stat the selected bag item would give when it differs
                if (this.bagItems != null && this.bagItems.length > 0) {
                    int selected = this.getSelectedIndex();
                    // Only valid while the selected index is inside bagItems, which the list
                    // navigation keeps true.
                    if (this.itemStats[selected][row][1] != this.itemStats[selected][row][2]) {
                        int arrowX = numberX + digits * (wide ? 9 : 7);
                        UiDraw.drawImageRegion(arrowX, numberY, GameImages.icon05, wide ? 90 : 67, 0, wide ? 10 : 7, GameImages.icon05.getHeight(), graphics);
                        int newValueX = arrowX + (wide ? 10 : 7);
                        // The new value is drawn in icon05 glyphs for a positive sign and icon06
                        // otherwise, and the same sheet supplies the trailing sign mark.
                        int signX = newValueX + UiDraw.drawNumber(this.itemStats[selected][row][2], newValueX, numberY, this.itemStats[selected][row][0] > 0 ? GameImages.icon05 : GameImages.icon06, wide ? 8 : 6, graphics, 20) * (wide ? 9 : 7);
                        UiDraw.drawImageRegion(signX, numberY, this.itemStats[selected][row][0] > 0 ? GameImages.icon05 : GameImages.icon06, wide ? 80 : 60, 0, wide ? 10 : 7, GameImages.icon05.getHeight(), graphics);
                    }
                }
            }
        }

        int listX = wide ? 19 : 14;
        int listWidth = GameCanvas.getScreenWidth() - (listX << 1);
        int listY = GameImages.titleBlank.getHeight() + topHeight + (wide ? 12 : 10);
        int listHeight = GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 16 - listY;
        // Computed once per list session; onKeyAction resets it to -1 when a new list is
        // requested, so it is always set here before hitBoxes is sized from it.
        if (this.visibleRows == -1) {
            this.visibleRows = listHeight / UiLayout.lineHeight;
        }

        if (this.bagItems != null) {
            boolean recordBoxes = false;
            // Allocated only after visibleRows is known, with two cells per visible row; cells
            // filled here are only those drawn on this paint.
            if (this.hitBoxes == null && GameCanvas.hasPointerEvents) {
                this.hitBoxes = new int[this.visibleRows << 1][4];
                recordBoxes = true;
            }

            // Narrow screens widen the list by 5 pixels each side; the hint branch below still
            // uses the unshifted bounds.
            if (!wide) {
                listX -= 5;
                listWidth += 10;
            }

            int firstRow;
            // Top of the window; e.g. selectedRow 5 with rowInView 1 draws from row 4.
            if ((firstRow = this.selectedRow - this.rowInView) < 0) {
                firstRow = 0;
            }

            int boxIndex = 0;
            int drawnRows = 0;
            int selected = this.getSelectedIndex();
            int columnWidth = listWidth >> 1;

            for(int row = firstRow; row < firstRow + this.visibleRows && row < this.rowCount; ++row) {
                int rowOffset = UiLayout.lineHeight * drawnRows;

                for(int column = 0; column < 2; ++column) {
                    int index;
                    // A final row of an odd-sized list has only its left cell drawn.
                    if ((index = (row << 1) + column) < this.bagItems.length) {
                        if (selected == index) {
                            UiDraw.drawIcon(listX + columnWidth * column, listY + 3 + rowOffset, graphics);
                        }

                        if (this.bagItems[index].icon != null) {
                            graphics.drawImage(this.bagItems[index].icon, listX + columnWidth * column + 15, listY + rowOffset, 20);
                            // Quality colours for values 1..5; any other value keeps the colour
                            // last set.
                            switch(this.bagItems[index].count) {
                                case 1:
                                    graphics.setColor(16777215);
                                    break;
                                case 2:
                                    graphics.setColor(49943);
                                    break;
                                case 3:
                                    graphics.setColor(40430);
                                    break;
                                case 4:
                                    graphics.setColor(16479744);
                                    break;
                                case 5:
                                    graphics.setColor(11403519);
                            }

                            graphics.drawString(this.bagItems[index].label, listX + columnWidth * column + 15 + 23, listY + rowOffset, 20);
                        } else {
                            graphics.setColor(0);
                            graphics.drawString(this.bagItems[index].label, listX + columnWidth * column + 15, listY + rowOffset, 20);
                        }

                        if (recordBoxes) {
                            this.hitBoxes[boxIndex][0] = listX + columnWidth * column + 15;
                            this.hitBoxes[boxIndex][1] = listY + rowOffset;
                            this.hitBoxes[boxIndex][2] = columnWidth;
                            this.hitBoxes[boxIndex++][3] = UiLayout.lineHeight;
                        }
                    }
                }

                ++drawnRows;
            }

            // The scroll bar appears only when rows outnumber the window.
            if (this.visibleRows < this.rowCount) {
                UiDraw.drawIndexedBar(GameCanvas.getScreenWidth() - 8, listY, 7, listHeight, this.selectedRow, this.rowCount, graphics);
            }
        } else if (this.hint != null) {
            graphics.setColor(0);
            UiDraw.drawScrollingText(this.hint, listX, listY, listWidth, listHeight, graphics);
        }

        this.game.gameplayScene.drawEffect(graphics);
        // While a request is pending, a dialog is drawn over the screen; the input handlers ignore
        // everything until sceneBusy clears.
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog((String)null, graphics);
        }

    }

    /**
     * Draws one slot background from the strip, a corner frame when it is the selected slot, and
     * the item icon inset 2 pixels. The size argument is not read; 20 is used throughout.
     */
    private void drawSlot(int x, int y, int slotIndex, byte size, Graphics graphics) {
        UiDraw.drawImageRegion(x, y, this.blankImage, slotIndex * 20, 0, 20, 20, graphics);
        // The selected slot's caption is copied into hint, so hint follows the cursor one paint
        // after each move.
        if (toSlotIndex(this.getSelectedKind()) == slotIndex) {
            UiDraw.drawSmallCornerFrame(x, y, 20, 20, graphics);
            if (this.slotItems[slotIndex] != null) {
                this.hint = this.slotItems[slotIndex].caption;
            }
        }

        if (this.slotItems[slotIndex] != null && this.slotItems[slotIndex].icon != null) {
            graphics.drawImage(this.slotItems[slotIndex].icon, x + 2, y + 2, 20);
        }

    }

    /**
     * Turns a tap into cursor changes or key actions, and ignores taps while a request is pending.
     * With the list closed it hit-tests game.mapTiles, so paint must have recorded them first;
     * with the list open it hit-tests hitBoxes.
     */
    public final void onPointerPressed(int x, int y) {
        if (!GameCanvas.sceneBusy) {
            int i;
            int targetCol;
            int targetRow;
            int step;
            if (this.bagItems == null) {
                for(i = 0; i < this.game.mapTiles.length; ++i) {
                    if (UiDraw.isInRect(x, y, this.game.mapTiles[i][0], this.game.mapTiles[i][1], this.game.mapTiles[i][2], this.game.mapTiles[i][3])) {
                        targetCol = 0;
                        targetRow = 0;
                        // The tapped screen position becomes the grid cell that getSelectedKind
                        // maps to the same slot, e.g. position 0 (top) becomes cell (2,1), kind 3,
                        // slot 0.
                        switch(i) {
                            case 0:
                                targetCol = 2;
                                targetRow = 1;
                                break;
                            case 1:
                                targetCol = 1;
                                targetRow = 1;
                                break;
                            case 2:
                                targetCol = 3;
                                targetRow = 1;
                                break;
                            case 3:
                                targetCol = 1;
                                targetRow = 2;
                                break;
                            case 4:
                                targetCol = 3;
                                targetRow = 2;
                                break;
                            case 5:
                                targetCol = 1;
                                targetRow = 3;
                                break;
                            case 6:
                                targetCol = 2;
                                targetRow = 3;
                                break;
                            case 7:
                                targetCol = 3;
                                targetRow = 3;
                                break;
                            case 8:
                                targetCol = 4;
                                targetRow = 3;
                        }

                        // Tapping the slot already under the cursor acts like the select key,
                        // opening the bag list.
                        if (this.slotCol == targetCol && this.slotRow == targetRow) {
                            this.onKeyAction(-6);
                            return;
                        }

                        // Reset so an empty slot shows the placeholder; drawSlot overwrites it for
                        // a filled slot on the next paint.
                        this.hint = "Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb.";
                        this.slotCol = targetCol;
                        this.slotRow = targetRow;
                        return;
                    }
                }
            } else {
                for(i = 0; this.hitBoxes != null && i < this.hitBoxes.length; ++i) {
                    if (UiDraw.isInRect(x, y, this.hitBoxes[i][0], this.hitBoxes[i][1], this.hitBoxes[i][2], this.hitBoxes[i][3])) {
                        // Here targetCol holds the tapped cell's row within the window and
                        // targetRow the selection's row within the window.
                        targetCol = i >> 1;
                        targetRow = this.rowInView;
                        // Checks the tapped cell still holds an item: e.g. selectedRow 5,
                        // rowInView 1, tapped box 6 gives index (5 + 3 - 1) * 2 + 0 = 14.
                        if (((this.selectedRow + targetCol - targetRow) << 1) + i % 2 >= this.bagItems.length) {
                            return;
                        }
                        // Moves by repeated up or down key actions so selectedRow, rowInView and
                        // the window scroll update exactly as with keys.
                        if (targetCol < targetRow) {
                            for(step = 0; step < targetRow - targetCol; ++step) {
                                this.onKeyAction(-1);
                            }

                            this.selectedCol = i % 2;
                            return;
                        }

                        if (targetCol > targetRow) {
                            for(step = 0; step < targetCol - targetRow; ++step) {
                                this.onKeyAction(-2);
                            }

                            this.selectedCol = i % 2;
                            return;
                        }

                        // A tap on the other column of the selected row only moves the selection.
                        if (this.selectedCol != i % 2) {
                            this.selectedCol = i % 2;
                            return;
                        }

                        // A tap on the item already selected confirms it.
                        this.onKeyAction(-5);
                        return;
                    }
                }
            }

        }
    }

    /**
     * Handles keys, all ignored while a request is pending. -7 closes the list or leaves the
     * screen, -6 and -5 select, -4 and -3 move right and left, -2 and -1 move down and up. With
     * the list closed they act on the slot grid; with it open they act on the list, and
     * onPointerPressed drives the same code.
     */
    public final void onKeyAction(int key) {
        if (!GameCanvas.sceneBusy) {
            PacketBuffer request;
            switch(key) {
                // Back closes the bag list first; only a second press leaves the screen and drops
                // it from GameCanvas.
                case -7:
                    if (this.bagItems != null) {
                        this.bagItems = null;
                        this.hitBoxes = null;
                    } else {
                        this.game.setSystemState((byte)30);
                        this.game.equipScreen = null;
                    }
                    break;
                case -6:
                case -5:
                    // Selection does nothing while auto-attacking or when viewing another player.
                    if (!this.game.gameplayScene.autoAttack && this.mode != 0) {
                        int selected;
                        if (this.bagItems == null) {
                            // Requests the bag list for the slot's kind and resets the list cursor
                            // and sizing, so the next paint recomputes visibleRows and hitBoxes;
                            // readBagItems clears sceneBusy.
                            request = GameMain.newPacket(10414);
                            request.writeByte(this.getSelectedKind());
                            this.game.gameClient.send(request);
                            this.rowInView = 0;
                            this.selectedRow = 0;
                            this.selectedCol = 0;
                            this.visibleRows = -1;
                            this.hitBoxes = null;
                            GameCanvas.sceneBusy = true;
                        } else {
                            if (this.bagItems.length <= 0) {
                                this.game.dialogBox.showMessage("M\u1eb9o", "B\u1ea1n kh\u00f4ng c\u00f3 lo\u1ea1i thi\u1ebft b\u1ecb, h\u00e3y truy c\u1eadp v\u00e0o trung t\u00e2m mua", (byte)11);
                                return;
                            }

                            selected = this.getSelectedIndex();
                            // An entry with serial 0 is refused when the slot is already empty.
                            if (this.bagItems[selected].serial == 0L && this.slotItems[toSlotIndex(this.getSelectedKind())] == null) {
                                this.game.dialogBox.showMessage("M\u1eb9o", "B\u1ea1n hi\u1ec7n kh\u00f4ng \u0111\u01b0\u1ee3c trang b\u1ecb c\u00e1c \u0111\u1ea1o c\u1ee5 nh\u01b0 v\u1eady.", (byte)11);
                                return;
                            }

                            // Kind 9 into an empty slot starts a local effect with the item's
                            // serial instead of sending an equip request.
                            if (this.bagItems[selected].kind == 9 && this.slotItems[toSlotIndex(this.getSelectedKind())] == null) {
                                this.game.gameplayScene.startEffect(this.bagItems[selected].serial);
                            } else {
                                request = GameMain.newPacket(10415);
                                request.writeByte(this.getSelectedKind());
                                request.writeLong(this.bagItems[selected].serial);
                                this.game.gameClient.send(request);
                                GameCanvas.sceneBusy = true;
                            }

                            // The list closes after any choice that gets this far, returning input
                            // to the slot grid.
                            this.bagItems = null;
                            this.hitBoxes = null;
                        }
                    }
                    break;
                case -4:
                    if (this.bagItems == null) {
                        this.hint = "Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb.";
                        if (this.slotCol <= 3) {
                            // On the grid, right steps along a row but jumps two columns on the
                            // middle row, since cell (2,2) is the character box: (1,2) goes to
                            // (3,2). Only the bottom row reaches column 4.
                            if (this.slotRow == 3 && this.slotCol != 4) {
                                ++this.slotCol;
                            } else if (this.slotRow == 1 && this.slotCol < 3) {
                                ++this.slotCol;
                            } else if (this.slotRow == 2 && this.slotCol < 3) {
                                this.slotCol += 2;
                            }
                        }
                    } else if (this.getSelectedIndex() < this.bagItems.length - 1) {
                        this.selectedCol = (this.selectedCol + 1) % 2;
                    }
                    break;
                case -3:
                    if (this.bagItems == null) {
                        this.hint = "Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb.";
                        if (this.slotCol > 1) {
                            if (this.slotRow == 2) {
                                // Left on the middle row jumps over the character box, e.g. (3,2)
                                // to (1,2).
                                this.slotCol -= 2;
                            } else {
                                --this.slotCol;
                            }
                        }
                    } else if (this.bagItems.length % 2 == 0 || this.getSelectedIndex() < this.bagItems.length - 1) {
                        this.selectedCol = (this.selectedCol + 1) % 2;
                    }
                    break;
                case -2:
                    if (this.bagItems == null) {
                        this.hint = "Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb.";
                        if (this.slotRow < 3) {
                            // Down from (3,2) goes diagonally to (4,3), the only way into column
                            // 4; down in column 2 skips the box, from (2,1) to (2,3).
                            if (this.slotCol == 3 && this.slotRow == 2) {
                                ++this.slotRow;
                                ++this.slotCol;
                            } else if (this.slotCol == 2) {
                                this.slotRow += 2;
                            } else {
                                ++this.slotRow;
                            }
                        }
                    } else if (this.selectedRow < this.rowCount - 1) {
                        // Moving down to a final half-row from the right column snaps to the left
                        // cell: e.g. 7 items, index 5 becomes index 6.
                        if (this.getSelectedIndex() == this.bagItems.length - 2) {
                            this.selectedCol = 0;
                        }

                        ++this.selectedRow;
                        // The highlight moves down within the window until its last row; after
                        // that the window scrolls instead.
                        if (this.rowInView < this.visibleRows - 1) {
                            ++this.rowInView;
                        }
                    }
                    break;
                case -1:
                    if (this.bagItems == null) {
                        this.hint = "Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb.";
                        if (this.slotRow > 1) {
                            // Up mirrors down: (4,3) goes back to (3,2), and column 2 jumps from
                            // row 3 to row 1.
                            if (this.slotRow == 3 && this.slotCol == 4) {
                                --this.slotRow;
                                --this.slotCol;
                            } else if (this.slotCol == 2) {
                                this.slotRow -= 2;
                            } else {
                                --this.slotRow;
                            }
                        }
                    } else if (this.selectedRow > 0) {
                        --this.selectedRow;
                        if (this.rowInView > 0) {
                            --this.rowInView;
                        }
                    }
            }

        }
    }

    // Equipment kind at the cursor position in the slot grid, 0 if none
    private byte getSelectedKind() {
        // Grid cells to kinds: the top row holds kinds 2, 3, 4, the middle row 1 and 5 with no
        // centre cell, and the bottom row 8, 6, 7, 9.
        if (this.slotCol == 1 && this.slotRow == 1) {
            return 2;
        } else if (this.slotCol == 1 && this.slotRow == 2) {
            return 1;
        } else if (this.slotCol == 1 && this.slotRow == 3) {
            return 8;
        } else if (this.slotCol == 2 && this.slotRow == 1) {
            return 3;
        } else if (this.slotCol == 2 && this.slotRow == 3) {
            return 6;
        } else if (this.slotCol == 3 && this.slotRow == 1) {
            return 4;
        } else if (this.slotCol == 3 && this.slotRow == 2) {
            return 5;
        } else if (this.slotCol == 3 && this.slotRow == 3) {
            return 7;
        } else {
            return (byte)(this.slotCol == 4 && this.slotRow == 3 ? 9 : 0);
        }
    }
}
