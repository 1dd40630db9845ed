/*
 * Runs a gem synthesis screen. loadItems fills the inventory from a server packet. paint draws six
 * placement slots on the left with an estimated success rate, a paged item grid on the right and a
 * description panel below, while key or pointer input moves one cursor between the slots and the
 * grid. handleAction takes an action id and moves items between the grid and the slots, recording
 * in each placed item's version field the inventory index it came from. sendSynthesis sets
 * GameCanvas.sceneBusy, which blocks input until handleResponse reads the result code and, on
 * success, merges the new gem into the inventory.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GemSynthesisScreen {
    private GameCanvas game = GameCanvas.getInstance();
    private boolean wide = GameCanvas.wideScreen;
    private Image stilettoImage;
    /**
     * The grid is 6 rows by 5 columns on wide screens and 4 by 4 otherwise. Page math, grid
     * indexes and the pointer hit table all depend on these two values.
     */
    private final int rows = wide ? 6 : 4;
    private final int cols = wide ? 5 : 4;
    private int page = 0;
    /**
     * Kept at least 1, because handleKey takes the page modulo this value and a zero would divide
     * by zero.
     */
    private int pageCount = 1;
    /**
     * Has two meanings. With focusArea 0 it is the absolute inventory index under the grid cursor,
     * which paint recomputes from page, row and column. With focusArea 1 it is a slot index from 0
     * to 5 into equipped and slotPositions.
     */
    private int selectedIndex = 0;
    private int selectedRow = 0;
    private int selectedCol = 0;
    /**
     * 0 means the cursor is on the item grid and 1 means it is on the six placement slots.
     */
    private int focusArea = 0;
    /**
     * Built lazily by the first paint call, as an x,y pair for each of the six slots, and not
     * recomputed afterwards.
     */
    private int[][] slotPositions = null;
    private Item2[] equipped = new Item2[6]; // 0: kind-0 item, 1: kind-1 item, 2-5: the four gems
    /**
     * Counts animation ticks of the highlight overlay. It is shared by every highlighted tile, so
     * several highlighted items count down together.
     */
    private int blinkTimer = 0;
    private Item2[] items = null;

    public GemSynthesisScreen() {
        this.stilettoImage = GameImages.loadFromResource("/image/stiletto_studded.png");
    }

    public final void loadItems(PacketBuffer pkt) {
        // Rewinds first so that reading starts at the leading byte, which is the item count. Each
        // record then holds a kind byte, a quality byte only for kind 1, an 8-byte expiresAt, slot
        // and rarity bytes, a short count and a byte minLevel only for kind 2, and a description
        // string.
        pkt.rewind();
        this.items = new Item2[pkt.readByte()];
        for (int i = 0; i < this.items.length; ++i) {
            Item2 item = new Item2();
            item.kind = pkt.readByte();
            if (item.kind == 1) {
                item.quality = pkt.readByte();
            }
            item.expiresAt = pkt.readLong();
            item.slot = pkt.readByte();
            item.rarity = pkt.readByte();
            // The rarity byte is masked with 255 so that it picks the icon file as an unsigned
            // value; for example, a byte of -2 loads 254.png.
            item.icon = GameImages.loadFromResource("/image/item/" + (item.rarity & 255) + ".png");
            if (item.kind == 2) {
                item.count = pkt.readShort();
                item.minLevel = pkt.readByte();
            }
            item.description = pkt.readString();
            item.visible = true;
            this.items[i] = item;
        }
        GameCanvas.sceneBusy = false;
        this.game.setSystemState((byte) 83);
        // This is ceiling division with a floor of one page. With a 4x4 grid, 17 items give
        // (17+15)/16 = 2 pages, and 0 items give 15/16 = 0, which is raised to 1.
        this.pageCount = Math.max(1, (this.items.length + this.rows * this.cols - 1) / (this.rows * this.cols));
    }

    public final void handleResponse(PacketBuffer pkt) {
        // The first byte picks the outcome. Each known code shows a notice, and only codes 0 and 6
        // empty the placement slots. An unknown code shows nothing, but sceneBusy is still cleared
        // below, so input unblocks whatever the server answers.
        byte resultCode = pkt.readByte();
        switch (resultCode) {
            case 0: {
                MessageBox box = this.game.dialogBox;
                this.game.dialogBox.getClass();
                box.show("Chu\u0341c m\u01b0\u0340ng", "\u0110\u00e1 t\u1ed5ng h\u1ee3p th\u00e0nh c\u00f4ng m\u1ed9t qu\u1ea7ng quanh ph\u00eda b\u00ean ph\u1ea3i c\u1ee7a c\u00e1c m\u1ee5c l\u00e0 m\u1edbi t\u1ed5ng h\u1ee3p \u0111\u00e1 qu\u00fd!", (byte) 19);
                // The slots are emptied before the new gem is merged, so clearSlots also drops the
                // highlight on every existing item. After that, only the merged or appended gem
                // blinks.
                this.clearSlots();
                // The rest of the packet is one gem record laid out like a kind-2 record in
                // loadItems, but without the leading kind and quality bytes. Its kind is therefore
                // set here.
                Item2 newGem = new Item2();
                newGem.kind = 2;
                newGem.expiresAt = pkt.readLong();
                newGem.slot = pkt.readByte();
                newGem.rarity = pkt.readByte();
                newGem.icon = GameImages.loadFromResource("/image/item/" + (newGem.rarity & 255) + ".png");
                newGem.count = pkt.readShort();
                newGem.minLevel = pkt.readByte();
                newGem.description = pkt.readString();
                newGem.stackable = true;
                newGem.visible = true;
                this.addItem(newGem);
                // The page count is recomputed because addItem may have grown the array by one
                // entry.
                this.pageCount = Math.max(1, (this.items.length + this.rows * this.cols - 1) / (this.rows * this.cols));
                break;
            }
            case 1: {
                MessageBox box = this.game.dialogBox;
                this.game.dialogBox.getClass();
                box.show("M\u1eb9o", "ba l\u00f4 c\u1ee7a b\u1ea1n l\u00e0 \u0111\u1ea7y , xin vui l\u00f2ng mi\u1ec5n ph\u00ed m\u1ed9t s\u1ed1 kh\u00f4ng gian \u0111\u1ec3 t\u1ea1o ra m\u1ed9t m\u1ee5c m\u1edbi!", (byte) 19);
                break;
            }
            case 2: {
                MessageBox box = this.game.dialogBox;
                this.game.dialogBox.getClass();
                box.show("M\u1eb9o", "Y\u00eau c\u1ea7u t\u1ed5ng h\u1ee3p \u0111\u00e1 qu\u00fd ph\u1ea3i gi\u1ed1ng!", (byte) 19);
                break;
            }
            case 3: {
                MessageBox box = this.game.dialogBox;
                this.game.dialogBox.getClass();
                box.show("M\u1eb9o", "T\u1ed5ng h\u1ee3p \u0111\u00e1 c\u1ea7n ph\u1ea3i c\u00f3 b\u1ed1n!", (byte) 19);
                break;
            }
            case 4: {
                MessageBox box = this.game.dialogBox;
                this.game.dialogBox.getClass();
                box.show("M\u1eb9o", "Kh\u00f4ng v\u00e0o \u0111\u00e1 qu\u00fd t\u1ed5ng h\u1ee3p!", (byte) 19);
                break;
            }
            case 5: {
                MessageBox box = this.game.dialogBox;
                this.game.dialogBox.getClass();
                box.show("M\u1eb9o", "Kh\u00f4ng \u0111\u1eb7t Lingshi!", (byte) 19);
                break;
            }
            case 6: {
                MessageBox box = this.game.dialogBox;
                this.game.dialogBox.getClass();
                box.show("T\u00f4i xin l\u1ed7i", "\u0110\u00e1 t\u1ed5ng h\u1ee3p th\u1ea5t b\u1ea1i, h\u00e3y ti\u1ebfp t\u1ee5c th\u1eed!", (byte) 19);
                this.clearSlots();
                break;
            }
            case 7: {
                MessageBox box = this.game.dialogBox;
                this.game.dialogBox.getClass();
                box.show("M\u1eb9o", "\u0111\u00e1 t\u1ed5ng h\u1ee3p \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u1eb7t trong m\u1ee9c cao nh\u1ea5t, kh\u00f4ng y\u00eau c\u1ea7u t\u1ed5ng h\u1ee3p \u0111\u00e1 qu\u00fd!", (byte) 19);
                break;
            }
            case 8: {
                MessageBox box = this.game.dialogBox;
                this.game.dialogBox.getClass();
                box.show("T\u00f4i xin l\u1ed7i", "s\u1ecfi \u0111\u00e1 qu\u00fd t\u1ed5ng h\u1ee3p v\u1edbi n\u00e2ng cao Lingshi si\u00eau cao kh\u00f4ng \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng Lingshi c\u1ea5p th\u1ea5p!", (byte) 19);
                break;
            }
        }
        // Cleared after every code so that input resumes and paint stops drawing the busy dialog
        // that sendSynthesis caused.
        GameCanvas.sceneBusy = false;
    }

    /**
     * Merges by expiresAt. The first inventory entry with the same value and a slot value below 99
     * gets +1 and is highlighted, and the incoming item is dropped. 99 is the largest value the
     * two-digit badge in paint can show. With no match, the array is copied into a new one that is
     * one entry longer and the item is appended, so existing indexes, including those saved in
     * version fields, stay valid.
     */
    private void addItem(Item2 item) {
        for (int i = 0; i < this.items.length; ++i) {
            if (item.expiresAt != this.items[i].expiresAt || this.items[i].slot >= 99) continue;
            this.items[i].slot = (byte) (this.items[i].slot + 1);
            this.items[i].stackable = true;
            return;
        }
        Item2[] newItems = new Item2[this.items.length + 1];
        for (int i = 0; i < this.items.length; ++i) {
            newItems[i] = this.items[i];
        }
        newItems[this.items.length] = item;
        this.items = newItems;
    }

    /**
     * Empties all six placement slots without putting anything back into the inventory. It also
     * stops every highlight, so callers must have items loaded.
     */
    private void clearSlots() {
        for (int i = 0; i < this.equipped.length; ++i) {
            this.equipped[i] = null;
        }
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].stackable = false;
        }
    }

    public final void paint(Graphics g) {
        int lifted = GameImages.titleBlank.getHeight();
        int width = GameCanvas.getScreenWidth();
        // The panel height is the screen minus the title banner and the bottom menu bar, including
        // its 6-pixel margin.
        int panelHeight = GameCanvas.getScreenHeight() - lifted - (GameImages.menuWord.getHeight() + 6);
        // Height of the upper section, which is split into a left half for the slots and a right
        // half for the grid. The bottom panel below it shows descriptions.
        int sectionHeight = this.wide ? 116 + UiLayout.lineHeight + 4 + 24 : 74 + UiLayout.lineHeight + 2 + 20;
        g.setColor(0x5B7D83);
        g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawBannerText("T\u1ed5ng h\u1ee3p \u0111\u00e1 qu\u00fd", 0, 0, g);
        UiDraw.drawNineSlice(0, lifted, width >> 1, sectionHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
        UiDraw.drawNineSlice(width >> 1, lifted, width >> 1, sectionHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
        UiDraw.drawNineSlice(0, lifted + sectionHeight, width, panelHeight - sectionHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
        boolean initTiles = false;
        // The shared hit table on GameCanvas is built only when pointer input exists and no table
        // is present yet. Its first 6 rows are the slot rectangles and the rest are the grid tiles
        // in row-major order, each stored as x, y, width and height. pointerPressed relies on
        // paint having filled it.
        if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
            this.game.mapTiles = new int[6 + this.rows * this.cols][4];
            initTiles = true;
        }
        if (this.slotPositions == null) {
            this.slotPositions = new int[6][2];
            // The slots sit around the centre of the left half at width/4. Slots 0 and 1 form the
            // middle pair, 2 and 3 the upper pair and 4 and 5 the lower pair, with the gem pairs
            // pushed 15 pixels outward. For a width of 240 the centre is 60, so slot 0 is at x 38,
            // slot 1 at 62, slot 2 at 23 and slot 3 at 77.
            this.slotPositions[0][0] = (width >> 2) - 22;
            this.slotPositions[0][1] = lifted + (sectionHeight >> 1) - 15;
            this.slotPositions[1][0] = (width >> 2) + 2;
            this.slotPositions[1][1] = lifted + (sectionHeight >> 1) - 15;
            this.slotPositions[2][0] = (width >> 2) - 22 - 15;
            this.slotPositions[2][1] = lifted + (sectionHeight >> 1) - 45;
            this.slotPositions[3][0] = (width >> 2) + 2 + 15;
            this.slotPositions[3][1] = lifted + (sectionHeight >> 1) - 45;
            this.slotPositions[4][0] = (width >> 2) - 22 - 15;
            this.slotPositions[4][1] = lifted + (sectionHeight >> 1) + 15;
            this.slotPositions[5][0] = (width >> 2) + 2 + 15;
            this.slotPositions[5][1] = lifted + (sectionHeight >> 1) + 15;
            if (initTiles) {
                this.game.mapTiles[0][0] = this.slotPositions[0][0];
                this.game.mapTiles[0][1] = this.slotPositions[0][1];
                this.game.mapTiles[0][2] = 20;
                this.game.mapTiles[0][3] = 20;
                this.game.mapTiles[1][0] = this.slotPositions[1][0];
                this.game.mapTiles[1][1] = this.slotPositions[1][1];
                this.game.mapTiles[1][2] = 20;
                this.game.mapTiles[1][3] = 20;
                this.game.mapTiles[2][0] = this.slotPositions[2][0];
                this.game.mapTiles[2][1] = this.slotPositions[2][1];
                this.game.mapTiles[2][2] = 20;
                this.game.mapTiles[2][3] = 20;
                this.game.mapTiles[3][0] = this.slotPositions[3][0];
                this.game.mapTiles[3][1] = this.slotPositions[3][1];
                this.game.mapTiles[3][2] = 20;
                this.game.mapTiles[3][3] = 20;
                this.game.mapTiles[4][0] = this.slotPositions[4][0];
                this.game.mapTiles[4][1] = this.slotPositions[4][1];
                this.game.mapTiles[4][2] = 20;
                this.game.mapTiles[4][3] = 20;
                this.game.mapTiles[5][0] = this.slotPositions[5][0];
                this.game.mapTiles[5][1] = this.slotPositions[5][1];
                this.game.mapTiles[5][2] = 20;
                this.game.mapTiles[5][3] = 20;
            }
        }
        for (int slot = 0; slot < this.slotPositions.length; ++slot) {
            // The frame graphic is taken from the stiletto image at x 20 for the two item slots
            // and at x 40 for the four gem slots.
            int frameX = slot > 1 ? 40 : 20;
            UiDraw.drawImageRegion(this.slotPositions[slot][0], this.slotPositions[slot][1], this.stilettoImage, frameX, 0, 20, 20, g);
            if (this.equipped[slot] == null) continue;
            UiDraw.drawImageRegion(this.slotPositions[slot][0] + 2, this.slotPositions[slot][1] + 2, this.equipped[slot].icon, 0, 0, this.equipped[slot].icon.getWidth(), this.equipped[slot].icon.getHeight(), g);
        }
        g.setColor(0x143BFF);
        StringBuilder sb = new StringBuilder().append("T\u1ef7 l\u1ec7 th\u00e0nh c\u00f4ng");
        int successRate = 0;
        // The rate starts at the quality of the item in slot 1. It gains 20 if all four gems are
        // present with equal counts and minLevel below 40, or 10 if minLevel is exactly 40, and is
        // capped at 100. For example, quality 70 with level-30 gems shows 90%, and quality 95
        // shows 100%.
        if (this.equipped[1] != null) {
            successRate = (byte) (0 + this.equipped[1].quality);
        }
        if (this.equipped[2] != null && this.equipped[3] != null && this.equipped[4] != null && this.equipped[5] != null && this.equipped[2].count == this.equipped[3].count && this.equipped[2].count == this.equipped[4].count && this.equipped[2].count == this.equipped[5].count) {
            if (this.equipped[2].minLevel < 40) {
                successRate = (byte) (successRate + 20);
            } else if (this.equipped[2].minLevel == 40) {
                successRate = (byte) (successRate + 10);
            }
        }
        if (successRate > 100) {
            successRate = 100;
        }
        sb.append(successRate).append("%");
        g.drawString(sb.toString(), width >> 2, lifted + sectionHeight - 23, 17);
        // The grid is centred in the right half. The shift binds after the subtraction, so for a
        // width of 240 with 19-pixel tiles, (120 - 76) >> 1 = 22 and gridX = 120 + 2 + 22 = 144.
        int gridX = (width >> 1) + (this.wide ? 3 : 2) + ((width >> 1) - this.cols * (this.wide ? 21 : 19) >> 1);
        int gridY = lifted + (this.wide ? 17 : 15);
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.cols; ++col) {
                int tileX = col * (this.wide ? 21 : 19) + gridX;
                int tileY = row * (this.wide ? 21 : 19) + gridY;
                UiDraw.drawImageRegion(tileX, tileY, GameImages.itemBlank, 0, 0, 18, 18, g);
                if (initTiles) {
                    this.game.mapTiles[6 + row * this.cols + col][0] = tileX;
                    this.game.mapTiles[6 + row * this.cols + col][1] = tileY;
                    this.game.mapTiles[6 + row * this.cols + col][2] = 18;
                    this.game.mapTiles[6 + row * this.cols + col][3] = 18;
                }
                // Maps the visible tile to an inventory index. With a 4x4 grid on page 1, row 2
                // and column 3 give 16 + 8 + 3 = 27.
                int itemIndex = this.page * this.rows * this.cols + row * this.cols + col;
                // Empty tiles, tiles past the end of the inventory and items hidden because all
                // their units are placed in slots get the blank tile only.
                if (this.items == null || itemIndex >= this.items.length || this.items[itemIndex] == null || !this.items[itemIndex].visible) continue;
                Item2 item = this.items[itemIndex];
                UiDraw.drawImageRegion(tileX + 1, tileY + 1, item.icon, 0, 0, item.icon.getWidth(), item.icon.getHeight(), g);
                if (item.stackable) {
                    // The overlay frame cycles with frameCounter % 4. On each frame where that is
                    // 0, blinkTimer advances, and the fifth advance ends the highlight and resets
                    // the timer.
                    UiDraw.drawImageRegion(tileX, tileY, GameImages.tileOverlay, 20 * (GameCanvas.frameCounter % 4), 0, 18, 18, g);
                    if (GameCanvas.frameCounter % 4 == 0) {
                        ++this.blinkTimer;
                        if (this.blinkTimer > 4) {
                            item.stackable = false;
                            this.blinkTimer = 0;
                        }
                    }
                }
                // paint treats the item's slot value as a quantity: values of 1 or less get no
                // badge. Digits come from icon02 in 5-pixel cells. For example, 23 draws cell 2 as
                // the tens digit and then cell 3 as the units digit, right-aligned to the icon.
                if (item.slot <= 1) continue;
                if (item.slot > 9) {
                    UiDraw.drawImageRegion(tileX + item.icon.getWidth() - 10, tileY + item.icon.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (item.slot / 10), 0, 5, GameImages.icon02.getHeight(), g);
                }
                UiDraw.drawImageRegion(tileX + item.icon.getWidth() - 5, tileY + item.icon.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (item.slot % 10), 0, 5, GameImages.icon02.getHeight(), g);
            }
        }
        // The page indicator is drawn as current page, then a separator cell from icon01, then the
        // page count, ending 18 pixels from the right edge.
        UiDraw.drawNumber(this.page + 1, width - 18 - ((this.wide ? 8 : 6) << 1), lifted + sectionHeight - (this.wide ? 25 : 16), GameImages.icon01, this.wide ? 8 : 6, g, 20);
        UiDraw.drawImageRegion(width - 18 - (this.wide ? 8 : 6), lifted + sectionHeight - (this.wide ? 25 : 16), GameImages.icon01, this.wide ? 80 : 60, 0, this.wide ? 8 : 6, this.wide ? 12 : 9, g);
        UiDraw.drawNumber(this.pageCount, width - 18, lifted + sectionHeight - (this.wide ? 25 : 16), GameImages.icon01, this.wide ? 8 : 6, g, 20);
        if (this.focusArea == 0) {
            // Recomputed on every frame, so arrow keys only need to change row and column. The
            // cursor leaving the slot area with selectedIndex 0 is corrected here.
            this.selectedIndex = this.page * this.rows * this.cols + this.selectedRow * this.cols + this.selectedCol;
            UiDraw.drawSmallCornerFrame(this.selectedCol * (this.wide ? 21 : 19) + gridX - 2, this.selectedRow * (this.wide ? 21 : 19) + gridY - 2, 21, 21, g);
            if (this.items != null && this.selectedIndex < this.items.length && this.items[this.selectedIndex] != null && this.items[this.selectedIndex].visible) {
                g.setColor(0x143BFF);
                String description = this.items[this.selectedIndex].description;
                UiDraw.drawScrollingText(description, 0 + (this.wide ? 14 : 9), lifted + sectionHeight + (this.wide ? 10 : 8), width - ((this.wide ? 14 : 9) << 1), panelHeight - sectionHeight - ((this.wide ? 10 : 8) << 1), g);
            }
        } else if (this.focusArea == 1) {
            // In the slot area, the frame is 2 pixels larger than the grid frame and shows the
            // description of whatever is placed in the selected slot.
            UiDraw.drawSmallCornerFrame(this.slotPositions[this.selectedIndex][0] - 2, this.slotPositions[this.selectedIndex][1] - 2, 23, 23, g);
            if (this.equipped[this.selectedIndex] != null) {
                g.setColor(0x143BFF);
                String description = this.equipped[this.selectedIndex].description;
                UiDraw.drawScrollingText(description, 0 + (this.wide ? 14 : 9), lifted + sectionHeight + (this.wide ? 10 : 8), width - ((this.wide ? 14 : 9) << 1), panelHeight - sectionHeight - ((this.wide ? 10 : 8) << 1), g);
            }
        }
        UiDraw.drawLabelPair("Menu", "Quay tr\u1edf l\u1ea1i", g);
        UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 17, g);
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, g);
        }
    }

    public final void pointerPressed(int x, int y) {
        // No input is accepted while a synthesis request is waiting for handleResponse.
        if (GameCanvas.sceneBusy) {
            return;
        }
        // A tap on itemRects[1] acts like key 35, which advances the page.
        if (UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
            this.handleKey(35);
            return;
        }
        // Scans the hit table in order and handles the first rectangle hit. A first tap only moves
        // the selection there, and a tap on what is already selected acts like key -6 and opens
        // the option menu.
        for (int i = 0; i < this.game.mapTiles.length; ++i) {
            if (!UiDraw.isInRect(x, y, this.game.mapTiles[i][0], this.game.mapTiles[i][1], this.game.mapTiles[i][2], this.game.mapTiles[i][3])) continue;
            if (i < 6) {
                if (this.focusArea != 1 || this.selectedIndex != i) {
                    this.focusArea = 1;
                    this.selectedIndex = i;
                    return;
                }
                this.handleKey(-6);
                return;
            }
            if (i < 6) break;
            // Grid entries start at row 6 of the table, so entry i maps to tile i - 6 on the
            // current page. With 4 columns, i = 11 gives tile 5, which is row 1 and column 1.
            if (this.focusArea != 0 || this.selectedIndex != this.page * this.rows * this.cols + i - 6) {
                this.focusArea = 0;
                this.selectedIndex = this.page * this.rows * this.cols + i - 6;
                this.selectedRow = (i - 6) / this.cols;
                this.selectedCol = (i - 6) % this.cols;
                return;
            }
            this.handleKey(-6);
            return;
        }
    }

    public final void handleKey(int keyCode) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        switch (keyCode) {
            case 35: {
                // Wraps to page 0 after the last page, relying on pageCount being at least 1.
                this.page = (this.page + 1) % this.pageCount;
                break;
            }
            case -7: {
                // Leaving the screen switches the system state and drops the GameCanvas reference
                // to this screen.
                this.game.setSystemState((byte) 30);
                this.game.gemSynthesisScreen = null;
                break;
            }
            case -6:
            // Both keys open the same option menu, whose first entry differs between the grid and
            // the slot area. Any other focusArea value does nothing.
            case -5: {
                if (this.focusArea == 0) {
                    OptionMenu optionMenu = this.game.hudPanel;
                    String[] optionArray = new String[]{"(1) \u0111\u1eb7t", "(2) t\u1ed5ng h\u1ee3p"};
                    GameCanvas.getInstance().hudPanel.getClass();
                    optionMenu.show(optionArray, (byte) 53, false, true);
                    break;
                }
                if (this.focusArea != 1) break;
                OptionMenu optionMenu = this.game.hudPanel;
                String[] optionArray = new String[]{"(1) lo\u1ea1i b\u1ecf", "(2) t\u1ed5ng h\u1ee3p"};
                GameCanvas.getInstance().hudPanel.getClass();
                optionMenu.show(optionArray, (byte) 53, false, true);
                break;
            }
            case -4: {
                if (this.focusArea == 0) {
                    if (this.selectedCol >= this.cols - 1) break;
                    ++this.selectedCol;
                    break;
                }
                if (this.focusArea != 1) break;
                // In the slot area, slots 0, 2 and 4 are the left column. Moving right from them
                // goes to the slot beside them, and moving right from the right column moves focus
                // to the grid.
                if (this.selectedIndex == 0 || this.selectedIndex == 2 || this.selectedIndex == 4) {
                    ++this.selectedIndex;
                    break;
                }
                this.selectedIndex = 0;
                this.focusArea = 0;
                break;
            }
            case -3: {
                if (this.focusArea == 0) {
                    if (this.selectedCol > 0) {
                        --this.selectedCol;
                        break;
                    }
                    // Moving left from the grid's first column enters the slot area at slot 0. The
                    // grid row and column are kept, so returning restores the grid cursor.
                    this.focusArea = 1;
                    this.selectedIndex = 0;
                    break;
                }
                if (this.focusArea != 1 || this.selectedIndex != 1 && this.selectedIndex != 3 && this.selectedIndex != 5) break;
                --this.selectedIndex;
                break;
            }
            case -2: {
                if (this.focusArea == 0) {
                    if (this.selectedRow >= this.rows - 1) break;
                    ++this.selectedRow;
                    break;
                } else if (this.focusArea == 1) {
                    // Down steps through the slot layout: upper pair to middle pair (2 to 0, 3 to
                    // 1) and middle pair to lower pair (0 to 4, 1 to 5). The lower pair does not
                    // move.
                    if (this.selectedIndex == 0) {
                        this.selectedIndex = 4;
                        break;
                    }
                    if (this.selectedIndex == 1) {
                        this.selectedIndex = 5;
                        break;
                    }
                    if (this.selectedIndex == 2) {
                        this.selectedIndex = 0;
                        break;
                    }
                    if (this.selectedIndex != 3) break;
                    this.selectedIndex = 1;
                    break;
                }
                break;
            }
            case -1: {
                if (this.focusArea == 0) {
                    if (this.selectedRow <= 0) break;
                    --this.selectedRow;
                    break;
                }
                if (this.focusArea != 1) break;
                // Up is the reverse: middle to upper (0 to 2, 1 to 3) and lower to middle (4 to 0,
                // 5 to 1). The upper pair does not move.
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 2;
                    break;
                }
                if (this.selectedIndex == 1) {
                    this.selectedIndex = 3;
                    break;
                }
                if (this.selectedIndex == 4) {
                    this.selectedIndex = 0;
                    break;
                }
                if (this.selectedIndex != 5) break;
                this.selectedIndex = 1;
            }
        }
    }

    /**
     * Action 1 only checks whether synthesis can start and shows a dialog; it sends nothing
     * itself. Action 0 places the selected grid item into a slot, or takes the selected slot's
     * item back.
     */
    public final void handleAction(int actionId) {
        switch (actionId) {
            case 1: {
                // Requires an item in slot 0 and all four gem slots filled. Slot 1 is optional
                // here and in sendSynthesis.
                if (this.equipped[0] == null) {
                    MessageBox box = this.game.dialogBox;
                    this.game.dialogBox.getClass();
                    box.show("M\u1eb9o", "Xin vui l\u00f2ng \u0111\u1eb7t t\u1ed5ng h\u1ee3p Lingshi c\u1ea7n!", (byte) 19);
                    break;
                }
                if (this.equipped[2] != null && this.equipped[3] != null && this.equipped[4] != null && this.equipped[5] != null) {
                    if (this.equipped[2].count == this.equipped[3].count && this.equipped[2].count == this.equipped[4].count && this.equipped[2].count == this.equipped[5].count) {
                        MessageBox box = this.game.dialogBox;
                        this.game.dialogBox.getClass();
                        // Only when all four gem counts match is this dialog shown, with a
                        // different dialog type from the plain notices.
                        box.show("M\u1eb9o", "T\u1ed5ng h\u1ee3p kh\u00f4ng Gems bi\u1ebfn m\u1ea5t!! \u039e t\u1ed5ng h\u1ee3p th\u00e0nh c\u00f4ng! Nh\u1eadn m\u1ed9t \u0111\u00e1 qu\u00fd cao c\u1ea5p h\u01a1n! Cho d\u00f9 ti\u1ebfp t\u1ee5c kh\u00f4ng?", (byte) 65);
                        break;
                    }
                    MessageBox box = this.game.dialogBox;
                    this.game.dialogBox.getClass();
                    box.show("M\u1eb9o", "\u0110\u00e1 qu\u00fd l\u00e0 t\u1ea5t c\u1ea3 c\u00f9ng lo\u1ea1i ph\u1ea3i \u0111\u01b0\u1ee3c t\u1ed5ng h\u1ee3p!", (byte) 19);
                } else {
                    MessageBox box = this.game.dialogBox;
                    this.game.dialogBox.getClass();
                    box.show("M\u1eb9o", "Xin vui l\u00f2ng \u0111\u1eb7t nhu c\u1ea7u \u0111\u00e1 qu\u00fd t\u1ed5ng h\u1ee3p, b\u1ed1n \u0111\u00e1 kh\u00f4ng th\u1ec3 thi\u1ebfu \u0111\u01b0\u1ee3c!", (byte) 19);
                }
                break;
            }
            case 0: {
                if (this.focusArea == 0) {
                    if (this.items == null) break;
                    if (this.selectedIndex >= this.items.length) break;
                    if (this.items[this.selectedIndex] == null || !this.items[this.selectedIndex].visible) break;
                    // The item's kind picks its slot: kind 0 goes to slot 0, kind 1 to slot 1, and
                    // kind 2 to the first empty slot from 2 to 5. If the target is taken, a notice
                    // is shown instead, and items of any other kind are ignored.
                    if (this.items[this.selectedIndex].kind == 0) {
                        if (this.equipped[0] == null) {
                            this.placeItem(0);
                            break;
                        }
                        MessageBox box = this.game.dialogBox;
                        this.game.dialogBox.getClass();
                        box.show(null, "Xin vui l\u00f2ng lo\u1ea1i b\u1ecf c\u00e1c b\u00e0i vi\u1ebft b\u1eaft \u0111\u1ea7u v\u1edbi m\u1ed9t r\u1eafc!", (byte) 19);
                        break;
                    }
                    if (this.items[this.selectedIndex].kind == 1) {
                        if (this.equipped[1] == null) {
                            this.placeItem(1);
                            break;
                        }
                        MessageBox box = this.game.dialogBox;
                        this.game.dialogBox.getClass();
                        box.show(null, "Xin vui l\u00f2ng lo\u1ea1i b\u1ecf c\u00e1c nh\u00e2n v\u1eadt \u0111\u00e3 s\u1ed1ng l\u1ea1i trong s\u1ef1 t\u1ed5ng h\u1ee3p c\u1ee7a b\u00e0i vi\u1ebft!", (byte) 19);
                        break;
                    }
                    if (this.items[this.selectedIndex].kind != 2) break;
                    if (this.equipped[2] == null) {
                        this.placeItem(2);
                        break;
                    }
                    if (this.equipped[3] == null) {
                        this.placeItem(3);
                        break;
                    }
                    if (this.equipped[4] == null) {
                        this.placeItem(4);
                        break;
                    }
                    if (this.equipped[5] == null) {
                        this.placeItem(5);
                        break;
                    }
                    MessageBox box = this.game.dialogBox;
                    this.game.dialogBox.getClass();
                    box.show(null, "H\u00e3y g\u1ee1 b\u1ecf nh\u1eefng vi\u00ean \u0111\u00e1 tr\u1edf n\u00ean sinh t\u1ed5ng h\u1ee3p l\u1ea1i tr\u00ean b\u00e0i vi\u1ebft!", (byte) 19);
                    break;
                }
                if (this.focusArea != 1) break;
                if (this.equipped[this.selectedIndex] == null) {
                    return;
                }
                // version holds the inventory index the item was taken from. If that entry was
                // hidden because its last unit was placed, it is shown again; otherwise its
                // quantity is raised back by one. For example, an item at 3 placed and removed
                // goes 3, 2, 3.
                if (!this.items[this.equipped[this.selectedIndex].version].visible) {
                    this.items[this.equipped[this.selectedIndex].version].visible = true;
                } else {
                    this.items[this.equipped[this.selectedIndex].version].slot = (byte) (this.items[this.equipped[this.selectedIndex].version].slot + 1);
                }
                this.equipped[this.selectedIndex] = null;
                break;
            }
        }
    }

    /**
     * Takes one unit out of the selected inventory entry and puts that same object into the slot.
     * An entry with more than one unit keeps showing with one less, and a single unit is hidden
     * instead. The source index is recorded in version so removal can find the entry again.
     */
    private void placeItem(int slot) {
        if (this.items[this.selectedIndex].slot > 1) {
            Item2 item2 = this.items[this.selectedIndex];
            item2.slot = (byte) (item2.slot - 1);
        } else {
            this.items[this.selectedIndex].visible = false;
        }
        this.equipped[slot] = this.items[this.selectedIndex];
        this.equipped[slot].version = this.selectedIndex;
    }

    /**
     * Requires slot 0 and gem slots 2 to 5 to be filled, since each is dereferenced. The packet
     * carries the four gem expiresAt values, then slot 0's, then slot 1's or 0 when slot 1 is
     * empty.
     */
    public final void sendSynthesis() {
        PacketBuffer pkt = GameMain.newPacket(13003);
        pkt.writeLong(this.equipped[2].expiresAt);
        pkt.writeLong(this.equipped[3].expiresAt);
        pkt.writeLong(this.equipped[4].expiresAt);
        pkt.writeLong(this.equipped[5].expiresAt);
        pkt.writeLong(this.equipped[0].expiresAt);
        if (this.equipped[1] != null) {
            pkt.writeLong(this.equipped[1].expiresAt);
        } else {
            pkt.writeLong(0L);
        }
        GameCanvas.getInstance().gameClient.send(pkt);
        // Set only after sending. This blocks handleKey and pointerPressed and makes paint draw
        // the busy dialog until handleResponse clears it.
        GameCanvas.sceneBusy = true;
    }
}
