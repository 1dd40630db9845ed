/*
 * Runs a refine screen. The player places one upgradable item (kind 0) and up to four material
 * items (kind 2) from a paged inventory grid into a five-slot panel, sees the combined success
 * rate, and sends a refine request. sendOpenRequest asks for the inventory and loadItems fills it.
 * render draws everything each frame, records touch rectangles and recomputes selectedIndex from
 * the cursor. Key and pointer input move the cursor or open a two-entry menu, whose options 0 and
 * 1 handleSelect and handleAssign act on. handleResult applies the outcome. GameCanvas.sceneBusy is the
 * shared flag that makes input handlers return early while a server reply is awaited.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RefineScreen {
    /**
     * Captured once when the screen is built; every later dialog, menu and action call goes
     * through this instance.
     */
    private GameCanvas game = GameCanvas.getInstance();
    /**
     * Chooses between a 5-column by 6-row grid (30 items per page) and a 4 by 4 grid (16 per
     * page), plus the wide or narrow pixel offsets used throughout render.
     */
    private boolean wideLayout = GameCanvas.wideScreen;
    private int page = 0;
    private int pageCount = 1;
    private int cursorColumn = 0;
    private int cursorRow = 0;
    private int selectedIndex = 0;
    /**
     * Top-left corners of the five panel slots, each 20 by 20. Index 0 is the main item slot and 1
     * to 4 are the material slots. render fills it, and the highlight frame and the last five hit
     * rectangles read from it.
     */
    private int buttonRects[][] = new int[5][2];
    /**
     * Panel slot under the cursor while inRefinePanel is true: 0 is the main item and 1 to 4 are
     * materials[slotIndex - 1].
     */
    private int slotIndex;
    private Image stilettoImage;
    private Image starImage;
    /**
     * True when the cursor is in the five-slot panel, false when it is in the inventory grid.
     * Input handling and description drawing branch on it.
     */
    private boolean inRefinePanel = false;

    /**
     * Percent shown under the panel. recalcRate rebuilds it from the placed item and materials and
     * caps it at 100. resetRefine sets it back to the item's own rate.
     */
    private int successRate;
    private int gold;
    /**
     * Multiplier read from the server. Refine cost is always (level + 1) squared times this value.
     */
    private int costFactor;

    /**
     * Inventory from the last loadItems. An entry whose available flag is false has its last copy
     * placed in the panel and is not drawn or selectable.
     */
    private Item2[] items;
    /**
     * Item in the main panel slot. It is the same object as its entry in items, so level, rate and
     * cost changes made here also show in the grid.
     */
    private Item2 stiletto;
    /**
     * Placed materials, holding at most four entries. Removing one leaves a null hole instead of
     * shrinking the array, so later code must skip nulls.
     */
    private Item2[] materials;
    /**
     * Scratch copy that handleAssign uses while growing materials by one slot.
     */
    private Item2[] tempMaterials;

    public RefineScreen() {
        stilettoImage = GameImages.loadFromResource("/image/stiletto_studded.png");
        starImage = GameImages.loadFromResource("/image/littlestar.png");
    }

    public void sendOpenRequest() {
        // Clears the flag, sends the action and open request, then sets busy so input is ignored
        // until loadItems clears it again.
        GameCanvas.sceneBusy = false;

        game.setSystemState((byte) 71);

        PacketBuffer message = GameMain.newPacket(12001);
        message.writeByte((byte) 2);
        game.gameClient.send(message);

        GameCanvas.sceneBusy = true;
    }

    /**
     * Parses the inventory reply. The layout is: one ignored byte, gold, item count, cost factor,
     * then per item kind, id, count, icon id, kind-specific fields and a description. Fields must
     * be read in exactly this order, or every later value shifts.
     */
    public void loadItems(PacketBuffer message) {
        message.readByte();
        gold = message.readInt();
        byte count = message.readByte();
        costFactor = message.readInt();
        items = new Item2[count];

        for (int i = 0; i < count; i++) {
            Item2 item = new Item2();
            item.kind = message.readByte();
            item.expiresAt = message.readLong();
            item.slot = message.readByte();
            item.rarity = message.readByte();
            // Masking with 255 turns a negative icon byte into 0..255, so byte -1 loads icon 255.
            item.icon = GameImages.loadFromResource(
                new StringBuffer().append("/image/item/").append(item.rarity & 255).append(".png").toString());

            // Only kind 0 carries a level and an upgradable flag, and only kind 2 carries a bonus.
            // Other kinds go straight to the description.
            if (item.kind == 0) {
                item.minLevel = message.readByte();
                item.stackable = message.readBoolean();
                // Example: level 2 with costFactor 100 gives 3 * 3 * 100 = 900. Items that are not
                // upgradable keep cost 0.
                if (item.stackable)
                    item.price = (item.minLevel + 1) * (item.minLevel + 1) * costFactor;
                item.durability = rateForLevel(item.minLevel);
            } else if (item.kind == 2) {
                item.quality = message.readByte();
            }

            item.description = message.readString();
            item.visible = true;
            items[i] = item;
        }

        Item2[] list = items;
        RefineScreen self = this;
        self.page = 0;
        // Rounds up with at least one page: 15 or exactly 16 items on the narrow grid give one
        // page, and 17 give 2.
        if (!self.wideLayout)
            self.pageCount = (list.length - 1) / 16 + 1;
        else
            self.pageCount = (list.length - 1) / 30 + 1;

        // Ends the busy period begun by sendOpenRequest.
        GameCanvas.sceneBusy = false;
    }

    // base success rate in percent for an item's current refine level
    private static byte rateForLevel(byte level) {
        if (level == 0) return 20;
        if (level == 1) return 10;
        if (level == 2) return 5;
        if (level == 3) return 2;
        if (level == 4) return 1;
        return 0;
    }

    /**
     * Reads one result code and shows a dialog for each known code. Code 2 lowers the placed
     * item's level and code 3 raises it. Both of these use stiletto without a null check, so they
     * expect the request to have come from sendRefineRequest. Any code, known or not, ends by
     * clearing busy.
     */
    public void handleResult(PacketBuffer message) {
        byte code = message.readByte();

        if (code == 0) {
            MessageBox dialog = game.dialogBox;
            // Dereferences game.dialog so a null dialog throws NullPointerException before show is
            // reached. The same pattern repeats before every dialog and menu call in this class.
            game.dialogBox.getClass();
            dialog.show(
                "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
                "Tinh ch\u1ec9nh t\u00ecnh tr\u1ea1ng thi\u1ebfu ti\u1ec1n l\u00e0 c\u1ea7n thi\u1ebft",
                (byte) 19
            );
        } else if (code == 1) {
            MessageBox dialog2 = game.dialogBox;
            game.dialogBox.getClass();
            dialog2.show(
                "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
                "Kh\u00f4ng ph\u1ea3i b\u00e0i vi\u1ebft",
                (byte) 19
            );
        } else if (code == 2) {
            MessageBox dialog3 = game.dialogBox;
            game.dialogBox.getClass();
            dialog3.show(
                "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
                "Xin l\u1ed7i, tinh ch\u1ec9nh kh\u00f4ng, h\u00e3y th\u1eed!",
                (byte) 19
            );
            // Trace: level 4 becomes 0, 3 becomes 2, 2 becomes 1, and levels 0 and 1 stay as they
            // are. Rate and cost are then rebuilt for the resulting level.
            if (stiletto.minLevel == 4)
                stiletto.minLevel = 0;
            else if (stiletto.minLevel > 1)
                stiletto.minLevel = (byte) (stiletto.minLevel - 1);
            stiletto.durability = rateForLevel(stiletto.minLevel);
            stiletto.price = (stiletto.minLevel + 1) * (stiletto.minLevel + 1) * costFactor;
            // Materials are cleared on failure as well as on success.
            resetRefine();
        } else if (code == 3) {
            MessageBox dialog4 = game.dialogBox;
            game.dialogBox.getClass();
            dialog4.show(
                "Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng",
                "Xin ch\u00fac m\u1eebng, tinh ch\u1ebf c\u00e1c th\u00e0nh c\u00f4ng!",
                (byte) 19
            );
            // Level 5 stays at 5 with its rate and cost unchanged. Otherwise, level 2 becomes 3,
            // with rate 2 and cost 16 times costFactor.
            int paid = stiletto.price;
            if (stiletto.minLevel != 5) {
                stiletto.minLevel = (byte) (stiletto.minLevel + 1);
                stiletto.durability = rateForLevel(stiletto.minLevel);
                stiletto.price = (stiletto.minLevel + 1) * (stiletto.minLevel + 1) * costFactor;
            }
            // Subtracts the cost paid for the attempt. With factor 100, success from level 2
            // takes 900 from gold.
            gold = gold - paid;
            resetRefine();
        } else if (code == 4) {
            MessageBox dialog5 = game.dialogBox;
            game.dialogBox.getClass();
            dialog5.show(
                "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
                "Thi\u1ebft b\u1ecb \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn \u0111\u1ec9nh, kh\u00f4ng c\u1ea7n ph\u1ea3i ti\u1ebfp t\u1ee5c tinh ch\u1ebf!",
                (byte) 19
            );
        } else if (code == 5) {
            MessageBox dialog6 = game.dialogBox;
            game.dialogBox.getClass();
            dialog6.show(
                "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
                "C\u00f3 th\u1ec3 kh\u00f4ng s\u1eed d\u1ee5ng ch\u1ea5t x\u00fac t\u00e1c kh\u00f4ng tinh ch\u1ebf!",
                (byte) 19
            );
        } else if (code == 6) {
            MessageBox dialog7 = game.dialogBox;
            game.dialogBox.getClass();
            dialog7.show(
                "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
                "Thi\u1ebft b\u1ecb c\u1ea5p kh\u00f4ng \u0111\u00e1p \u1ee9ng \u0111\u01b0\u1ee3c ph\u1ea1m vi s\u1eed d\u1ee5ng ch\u1ea5t x\u00fac t\u00e1c!",
                (byte) 19
            );
        } else if (code == 7) {
            MessageBox dialog8 = game.dialogBox;
            game.dialogBox.getClass();
            dialog8.show(
                "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
                "B\u1ea5t h\u1ee3p ph\u00e1p ho\u1ea1t \u0111\u1ed9ng, kh\u00f4ng c\u00f3 v\u1eadt li\u1ec7u x\u00fac t\u00e1c n\u00f3!",
                (byte) 19
            );
        }

        GameCanvas.sceneBusy = false;
    }

    /**
     * Drops the whole materials array. Inventory entries handed over as materials keep their
     * reduced count or unavailable state.
     */
    private void resetRefine() {
        materials = null;
        successRate = stiletto.durability;
    }

    /**
     * Answer to the description request sent by key 42. The target is chosen from inRefinePanel
     * and selectedIndex as they stand now. Because key 42 sets busy, input cannot move the cursor
     * before this arrives.
     */
    public void readDescription(PacketBuffer message) {
        if (inRefinePanel) {
            stiletto.description = message.readString();
        } else {
            items[selectedIndex].description = message.readString();
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Draws one frame in a fixed order. Background and title come first, then three panels, level
     * stars, the panel slots with their icons, the grid slots, the current page of items with
     * count digits, the description box, the cursor frame, the rate text, the page indicator, soft
     * keys, badges and finally the busy overlay.
     */
    public void render(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawBannerText("Tinh ch\u1ec9nh", 0, 0, graphics);

        int titleHeight = GameImages.titleBlank.getHeight();
        int halfWidth = GameCanvas.getScreenWidth() / 2;
        // Bottom of the usable area: the screen height minus the title row and a soft-key strip of
        // small-font height plus 6.
        int panelBottom = GameCanvas.getScreenHeight() - titleHeight - (GameImages.menuWord.getHeight() + 6);

        int panelHeight;
        // Works out to 144 + extraHeight when wide and 96 + extraHeight when narrow. This height
        // is shared by the two upper panels.
        if (wideLayout)
            panelHeight = 116 + UiLayout.lineHeight + (wideLayout ? 4 : 2) + (wideLayout ? 24 : 20);
        else
            panelHeight = 74 + UiLayout.lineHeight + (wideLayout ? 4 : 2) + (wideLayout ? 24 : 20);

        // The two upper halves hold the refine panel on the left and the inventory grid on the
        // right. The full-width strip below holds the description.
        UiDraw.drawNineSlice(0, titleHeight, halfWidth, panelHeight,
            GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        UiDraw.drawNineSlice(halfWidth + 0, titleHeight, halfWidth, panelHeight,
            GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        UiDraw.drawNineSlice(0, titleHeight + panelHeight, GameCanvas.getScreenWidth(), panelBottom - panelHeight,
            GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);

        if (inRefinePanel) {
            if (stiletto != null && slotIndex == 0) {
                // Draws one star per level of the item in slot 0, 14 px apart, starting 76 px from
                // the right edge. Level 3 draws at width - 76, width - 62 and width - 48.
                for (int i = 0; i < stiletto.minLevel; i++) {
                    UiDraw.drawImageRegion(GameCanvas.getScreenWidth() - 20 - 56 + (i * 12 + (i << 1)),
                        titleHeight / 2, starImage, 9, 0, 12, 11, graphics);
                }
            }
        } else if (items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].visible) {
            for (int i = 0; i < items[selectedIndex].minLevel; i++) {
                UiDraw.drawImageRegion(GameCanvas.getScreenWidth() - 20 - 56 +
                    (i * 12 + (i << 1)), titleHeight / 2, starImage, 9, 0, 12, 11, graphics);
            }
        }

        // rows times columns equals the page size used for paging: 6 * 5 = 30 and 4 * 4 = 16.
        int rows = wideLayout ? 6 : 4;
        int columns = wideLayout ? 5 : 4;
        // GameImages.itemBlank holds two frames side by side, so half its width is one cell.
        byte slotW = (byte) (GameImages.itemBlank.getWidth() >> 1);
        byte slotH = (byte) GameImages.itemBlank.getHeight();
        boolean recalcSlots = false;

        // the grid cells come first, followed by the five refine panel slots
        if (game.mapTiles == null && GameCanvas.hasPointerEvents) {
            game.mapTiles = new int[rows * columns + 5][4];
            recalcSlots = true;
        }

        // A 20 px slot placed 10 px left and up of the left half's centre, so it sits centred
        // there. The four material slots are placed around it, two above and two below.
        buttonRects[0][0] = halfWidth / 2 - 10;
        buttonRects[0][1] = titleHeight + (panelHeight - UiLayout.lineHeight) / 2 - 10;
        UiDraw.drawImageRegion(buttonRects[0][0], buttonRects[0][1], stilettoImage, 0, 0, 20, 20, graphics);
        if (stiletto != null) {
            UiDraw.drawImageRegion(buttonRects[0][0] + 2, buttonRects[0][1] + 2,
                stiletto.icon, 0, 0, stiletto.icon.getWidth(), stiletto.icon.getHeight(), graphics);
        }

        buttonRects[1][0] = wideLayout ? halfWidth / 2 - 40 : halfWidth / 2 - 35;
        buttonRects[1][1] = wideLayout ? titleHeight + (panelHeight - UiLayout.lineHeight) / 2 - 45 : titleHeight + (panelHeight - UiLayout.lineHeight) / 2 - 40;
        UiDraw.drawImageRegion(buttonRects[1][0], buttonRects[1][1], stilettoImage, 40, 0, 20, 20, graphics);

        buttonRects[2][0] = wideLayout ? halfWidth / 2 + 20 : halfWidth / 2 + 15;
        buttonRects[2][1] = wideLayout ? titleHeight + (panelHeight - UiLayout.lineHeight) / 2 - 45 : titleHeight + (panelHeight - UiLayout.lineHeight) / 2 - 40;
        UiDraw.drawImageRegion(buttonRects[2][0], buttonRects[2][1], stilettoImage, 40, 0, 20, 20, graphics);

        buttonRects[3][0] = wideLayout ? halfWidth / 2 - 40 : halfWidth / 2 - 35;
        buttonRects[3][1] = wideLayout ? titleHeight + (panelHeight - UiLayout.lineHeight) / 2 + 25 : titleHeight + (panelHeight - UiLayout.lineHeight) / 2 + 20;
        UiDraw.drawImageRegion(buttonRects[3][0], buttonRects[3][1], stilettoImage, 40, 0, 20, 20, graphics);

        buttonRects[4][0] = wideLayout ? halfWidth / 2 + 20 : halfWidth / 2 + 15;
        buttonRects[4][1] = wideLayout ? titleHeight + (panelHeight - UiLayout.lineHeight) / 2 + 25 : titleHeight + (panelHeight - UiLayout.lineHeight) / 2 + 20;
        UiDraw.drawImageRegion(buttonRects[4][0], buttonRects[4][1], stilettoImage, 40, 0, 20, 20, graphics);

        int pos;
        // Material at index pos is drawn in panel slot pos + 1. materials never has more than four
        // entries, so pos + 1 stays within buttonRects.
        for (pos = 0; materials != null && pos < materials.length; pos++) {
            if (materials[pos] != null) {
                UiDraw.drawImageRegion(buttonRects[pos + 1][0] + 1, buttonRects[pos + 1][1] + 1,
                    materials[pos].icon, 0, 0, materials[pos].icon.getWidth(), materials[pos].icon.getHeight(), graphics);
            }
        }

        if (recalcSlots) {
            // Copies the five panel slot corners into the tail of game.mapTiles with a fixed 20 by 20
            // size.
            for (int i = rows * columns; i < rows * columns + 5; i++) {
                game.mapTiles[i][0] = buttonRects[i - rows * columns][0];
                game.mapTiles[i][1] = buttonRects[i - rows * columns][1];
                game.mapTiles[i][2] = 20;
                game.mapTiles[i][3] = 20;
            }
        }

        int offsetX = 0;
        int offsetY = 0;
        int idx;
        // Outer loop over columns and inner loop over rows, so hit rectangle index = column * rows
        // + row. On the wide grid, column 2 row 3 is entry 15.
        for (int i = 0; i < columns; i++) {
            for (idx = 0; idx < rows; idx++) {
                // (halfWidth * 3 - gridWidth) >> 1 centres the grid on three quarters of the
                // screen width, the middle of the right half. Worked example with width 240 and
                // narrow layout: (360 - 80) >> 1 = 140, plus 3 gives 143 for column 0, then steps
                // of 19.
                int x = offsetX + (halfWidth * 3 - columns * (wideLayout ? 24 : 20) >> 1) + (wideLayout ? 8 : 3);
                int y = titleHeight + offsetY + (wideLayout ? 10 : 7) + (wideLayout ? -1 : 10);
                // Empty slot frames are skipped while busy, but their hit rectangles are still
                // recorded.
                if (!GameCanvas.sceneBusy) {
                    UiDraw.drawImageRegion(x, y, GameImages.itemBlank, 0, 0, slotW, slotH, graphics);
                }
                if (recalcSlots) {
                    game.mapTiles[i * rows + idx][0] = x;
                    game.mapTiles[i * rows + idx][1] = y;
                    game.mapTiles[i * rows + idx][2] = slotW;
                    game.mapTiles[i * rows + idx][3] = slotH;
                }
                offsetY += wideLayout ? 24 : 20;
            }
            offsetX += wideLayout ? 21 : 19;
            offsetY = 0;
        }

        // Draws only the current page. Index idx goes in row-major order: slotCol = idx % columns
        // and slotRow = (idx % pageSize) / columns. Narrow example: idx 21 on page 1 lands at
        // column 1, row 1.
        pos = page * (wideLayout ? 30 : 16);
        for (idx = pos; items != null && idx < items.length && idx < pos + (wideLayout ? 30 : 16); idx++) {
            if (items[idx] != null && items[idx].visible) {
                int slotCol = idx % columns;
                int slotRow = idx % (columns * rows) / columns;
                int drawX = slotCol * (wideLayout ? 21 : 19) +
                    (halfWidth * 3 - columns * (wideLayout ? 24 : 20) >> 1) + (wideLayout ? 10 : 4);
                int drawY = titleHeight + slotRow * (wideLayout ? 24 : 20) +
                    (wideLayout ? 10 : 7) + (wideLayout ? 1 : 11);
                UiDraw.drawImageRegion(drawX, drawY, items[idx].icon, 0, 0,
                    items[idx].icon.getWidth(), items[idx].icon.getHeight(), graphics);
                // Counts of 1 show no digits. Tens and units are cut from a strip of 5 px glyphs,
                // so count 23 takes the glyph at x 10, then the one at x 15.
                if (items[idx].slot > 1) {
                    if (items[idx].slot > 9) {
                        int digitX = slotCol * (wideLayout ? 21 : 19) +
                            (halfWidth * 3 - columns * (wideLayout ? 24 : 20) >> 1) +
                            (wideLayout ? 9 : 4) + items[idx].icon.getWidth() - 10;
                        int digitY = titleHeight + slotRow * (wideLayout ? 24 : 20) +
                            (wideLayout ? 10 : 7) + items[idx].icon.getHeight() -
                            GameImages.icon02.getHeight() + (wideLayout ? 0 : 11);
                        UiDraw.drawImageRegion(digitX, digitY, GameImages.icon02,
                                 5 * (items[idx].slot / 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                    }
                    int digitX2 = slotCol * (wideLayout ? 21 : 19) +
                        (halfWidth * 3 - columns * (wideLayout ? 24 : 20) >> 1) +
                        (wideLayout ? 9 : 4) + items[idx].icon.getWidth() - 5;
                    int digitY2 = titleHeight + slotRow * (wideLayout ? 24 : 20) +
                        (wideLayout ? 10 : 7) + items[idx].icon.getHeight() -
                        GameImages.icon02.getHeight() + (wideLayout ? 0 : 11);
                    UiDraw.drawImageRegion(digitX2, digitY2, GameImages.icon02,
                        5 * (items[idx].slot % 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                }
            }
        }

        // One shared text box under the panels shows the description of whatever the cursor is on:
        // the main item, a material, or a grid item.
        int drawX;
        int drawWidth;
        if (inRefinePanel) {
            if (slotIndex == 0) {
                if (stiletto != null) {
                    graphics.setColor(1326079);
                    drawX = 0 + (wideLayout ? 14 : 9);
                    int drawY = titleHeight + panelHeight + (wideLayout ? 10 : 8);
                    drawWidth = GameCanvas.getScreenWidth() - ((wideLayout ? 14 : 9) << 1);
                    int drawHeight = panelBottom - panelHeight - ((wideLayout ? 10 : 8) << 1);
                    UiDraw.drawScrollingText(stiletto.description, drawX, drawY, drawWidth, drawHeight, graphics);
                }
            } else if (materials != null && slotIndex - 1 < materials.length && materials[slotIndex - 1] != null) {
                graphics.setColor(1326079);
                drawX = 0 + (wideLayout ? 14 : 9);
                int drawY = titleHeight + panelHeight + (wideLayout ? 10 : 8);
                drawWidth = GameCanvas.getScreenWidth() - ((wideLayout ? 14 : 9) << 1);
                int drawHeight = panelBottom - panelHeight - ((wideLayout ? 10 : 8) << 1);
                UiDraw.drawScrollingText(materials[slotIndex - 1].description, drawX, drawY, drawWidth, drawHeight, graphics);
            }
        } else if (items != null) {
            // selectedIndex is recomputed here, in row-major order with the page offset, from the
            // cursor each frame. handleAssign, key 42 and readDescription therefore see the cursor
            // position only after a frame has been drawn. Narrow page 1, row 2, column 3 gives 2 *
            // 4 + 3 + 16 = 27.
            selectedIndex = cursorRow * columns + cursorColumn + page * (columns * rows);
            if (selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].visible) {
                graphics.setColor(1326079);
                drawX = 0 + (wideLayout ? 14 : 9);
                int drawY = titleHeight + panelHeight + (wideLayout ? 10 : 8);
                drawWidth = GameCanvas.getScreenWidth() - ((wideLayout ? 14 : 9) << 1);
                int drawHeight = panelBottom - panelHeight - ((wideLayout ? 10 : 8) << 1);
                UiDraw.drawScrollingText(items[selectedIndex].description, drawX, drawY, drawWidth, drawHeight, graphics);
            }
        }

        if (inRefinePanel) {
            // The highlight frame is 2 px larger on each side than one slot cell.
            UiDraw.drawSmallCornerFrame(buttonRects[slotIndex][0] - 2, buttonRects[slotIndex][1] - 2,
                slotW + 4, slotH + 4, graphics);
        } else {
            UiDraw.drawSmallCornerFrame(
                cursorColumn * (wideLayout ? 21 : 19) + (halfWidth * 3 - columns * (wideLayout ? 24 : 20) >> 1) + (wideLayout ? 8 : 3) - 2,
                titleHeight + cursorRow * (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7) + (wideLayout ? -1 : 10) - 2,
                slotW + 4, slotH + 4, graphics);
        }

        graphics.setColor(1326079);
        // Anchor 17 is Graphics.HCENTER | TOP, so the rate text is centred under the left panel.
        graphics.drawString(
            new StringBuffer().append("T\u1ef7 l\u1ec7 th\u00e0nh c\u00f4ng").append(successRate).append("%").toString(),
            halfWidth / 2, titleHeight + panelHeight - (wideLayout ? 23 : 21), 17);

        // Page indicator drawn right to left: the page number, then the glyph at cell 10 of
        // GameImages.icon01 (x 80 or 60), then pageCount nearest the right edge.
        UiDraw.drawNumber(page + 1, GameCanvas.getScreenWidth() - 18 - ((wideLayout ? 8 : 6) << 1),
            titleHeight + panelHeight - (wideLayout ? 18 : 15), GameImages.icon01, wideLayout ? 8 : 6, graphics, 20);
        UiDraw.drawImageRegion(GameCanvas.getScreenWidth() - 18 - (wideLayout ? 8 : 6),
            titleHeight + panelHeight - (wideLayout ? 18 : 15), GameImages.icon01,
            wideLayout ? 80 : 60, 0, wideLayout ? 8 : 6, wideLayout ? 12 : 9, graphics);
        UiDraw.drawNumber(pageCount, GameCanvas.getScreenWidth() - 18,
            titleHeight + panelHeight - (wideLayout ? 18 : 15), GameImages.icon01, wideLayout ? 8 : 6, graphics, 20);

        UiDraw.drawLabelPair("Menu", "Quay tr\u1edf l\u1ea1i", graphics);

        // The same test appears in onPointerPressed and (with grid focus) key 42: a kind 0 item is highlighted in
        // the grid, or a placed main item is selected in the panel. It decides which badges are
        // drawn and which touch buttons are active.
        if (items != null && selectedIndex < items.length &&
            items[selectedIndex] != null && items[selectedIndex].kind == 0 && items[selectedIndex].visible ||
            stiletto != null && slotIndex == 0 && inRefinePanel) {
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 8, 24, graphics);
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 20, graphics);
        } else {
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 5, 17, graphics);
        }

        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, graphics);
        }
    }

    /**
     * Ignored while busy. Touch buttons from Layout are checked first. With a refinable item
     * highlighted, button 0 acts as key 42 and button 2 as key 35. Otherwise button 1 acts as key
     * 35. After that the recorded hit rectangles are searched.
     */
    public void onPointerPressed(int x, int y) {
        if (GameCanvas.sceneBusy) return;

        if (items != null && selectedIndex < items.length &&
            items[selectedIndex] != null && items[selectedIndex].kind == 0 && items[selectedIndex].visible ||
            stiletto != null && slotIndex == 0 && inRefinePanel) {

            if (UiDraw.isInRect(x, y, UiLayout.itemRects[0][0], UiLayout.itemRects[0][1],
                    UiLayout.itemRects[0][2], UiLayout.itemRects[0][3])) {
                handleKey(42);
                return;
            }
            if (UiDraw.isInRect(x, y, UiLayout.itemRects[2][0], UiLayout.itemRects[2][1],
                    UiLayout.itemRects[2][2], UiLayout.itemRects[2][3])) {
                handleKey(35);
                return;
            }
        } else {
            if (UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1],
                    UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
                handleKey(35);
                return;
            }
        }

        // Expects game.mapTiles to have been built by render before any tap arrives.
        for (int i = 0; i < game.mapTiles.length; i++) {
            if (UiDraw.isInRect(x, y, game.mapTiles[i][0], game.mapTiles[i][1], game.mapTiles[i][2], game.mapTiles[i][3])) {
                if (i >= game.mapTiles.length - 5) {
                    inRefinePanel = true;
                    // Converts the tail index to a slot number. With 21 rectangles, i = 16 gives
                    // slot 0 and i = 20 gives slot 4. Tapping the slot already selected acts like
                    // key -6 and opens the menu.
                    if (slotIndex == 5 - (game.mapTiles.length - i)) {
                        handleKey(-6);
                        return;
                    }
                    slotIndex = 5 - (game.mapTiles.length - i);
                    return;
                } else {
                    inRefinePanel = false;
                    // Grid rectangles are stored column-major, so column = i / rows and row = i %
                    // rows. A second tap on the current cell opens the menu.
                    if (cursorColumn == i / (wideLayout ? 6 : 4) && cursorRow == i % (wideLayout ? 6 : 4)) {
                        handleKey(-6);
                        return;
                    }
                    cursorColumn = i / (wideLayout ? 6 : 4);
                    cursorRow = i % (wideLayout ? 6 : 4);
                    return;
                }
            }
        }
    }

    /**
     * Ignored while busy. The panel slots form a cross: 1 and 2 above, 0 in the middle, 3 and 4
     * below. Arrow keys move between them, and moving right from 0, 2 or 4 returns to the grid's
     * top-left cell.
     */
    public void handleKey(int key) {
        if (GameCanvas.sceneBusy) return;

        switch (key) {
            case -1:
                // Adding rows before subtracting keeps the result non-negative, so row 0 wraps to
                // the bottom row (narrow: (0 + 4 - 1) % 4 = 3).
                if (!inRefinePanel)
                    cursorRow = (cursorRow + (wideLayout ? 6 : 4) - 1) % (wideLayout ? 6 : 4);
                else if (slotIndex == 0)
                    slotIndex = 1;
                else if (slotIndex == 3)
                    slotIndex = 0;
                else if (slotIndex == 4)
                    slotIndex = 0;
                break;
            case -2:
                if (inRefinePanel) {
                    if (slotIndex == 0)
                        slotIndex = 3;
                    else if (slotIndex == 1)
                        slotIndex = 0;
                    else if (slotIndex == 2)
                        slotIndex = 0;
                } else {
                    cursorRow = (cursorRow + 1) % (wideLayout ? 6 : 4);
                }
                break;
            case -3:
                if (!inRefinePanel) {
                    // Moving left from grid column 0 enters the panel at the main slot instead of
                    // wrapping.
                    if (cursorColumn == 0) {
                        inRefinePanel = true;
                        slotIndex = 0;
                    } else {
                        cursorColumn = (cursorColumn + (wideLayout ? 5 : 4) - 1) % (wideLayout ? 5 : 4);
                    }
                } else if (slotIndex == 2)
                    slotIndex = 1;
                else if (slotIndex == 4)
                    slotIndex = 3;
                break;
            case -4:
                if (!inRefinePanel) {
                    cursorColumn = (cursorColumn + 1) % (wideLayout ? 5 : 4);
                } else if (slotIndex == 0) {
                    inRefinePanel = false;
                    cursorColumn = 0;
                    cursorRow = 0;
                } else if (slotIndex == 1)
                    slotIndex = 2;
                else if (slotIndex == 2) {
                    inRefinePanel = false;
                    cursorColumn = 0;
                    cursorRow = 0;
                } else if (slotIndex == 3)
                    slotIndex = 4;
                else if (slotIndex == 4) {
                    inRefinePanel = false;
                    cursorColumn = 0;
                    cursorRow = 0;
                }
                break;
            case -5:
            case -6:
                // Opens a two-entry menu. Id 32 is used in the panel and 31 in the grid.
                // handleSelect and handleAssign each take option 0 or 1 matching these entries.
                if (inRefinePanel) {
                    {
                        OptionMenu menu = GameCanvas.getInstance().hudPanel;
                        String[] options = {
                            "(1) lo\u1ea1i b\u1ecf",
                            "(2) Tinh ch\u1ec9nh"
                        };
                        GameCanvas.getInstance().hudPanel.getClass();
                        menu.show(options, (byte) 32, false, true);
                    }
                } else {
                    OptionMenu menu2 = GameCanvas.getInstance().hudPanel;
                    String[] options = {
                        "(1) \u0111\u1eb7t",
                        "(2) Tinh ch\u1ec9nh"
                    };
                    GameCanvas.getInstance().hudPanel.getClass();
                    menu2.show(options, (byte) 31, false, true);
                }
                break;
            case 35:
                // 35 is the character code of '#'. It advances the page and wraps, so page 1 of 2
                // goes back to 0.
                page = (page + 1) % pageCount;
                return;
            case 42:
                // 42 is the character code of '*'. It requests the description of the current item
                // by id and sets busy until readDescription answers.
                if (!inRefinePanel && items != null && selectedIndex < items.length &&
                    items[selectedIndex] != null && items[selectedIndex].kind == 0 && items[selectedIndex].visible ||
                    stiletto != null && slotIndex == 0 && inRefinePanel) {
                    PacketBuffer message = GameMain.newPacket(10717);
                    if (inRefinePanel)
                        message.writeLong(stiletto.expiresAt);
                    else
                        message.writeLong(items[selectedIndex].expiresAt);
                    game.gameClient.send(message);
                    GameCanvas.sceneBusy = true;
                    return;
                }
                return;
            case -7:
                // Leaves to the map and drops game.refineScreen.
                game.setSystemState((byte) 30);
                game.refineScreen = null;
                return;
        }
    }

    /**
     * Panel menu handler. Option 0 takes the item in the selected slot out of the panel and
     * returns it to the inventory, then rebuilds the rate. Option 1 goes to confirmRefine.
     */
    public void handleSelect(int option) {
        switch (option) {
            case 0:
                if (slotIndex == 0) {
                    if (stiletto != null) {
                        long id = stiletto.expiresAt;
                        Item2[] list = items;
                        long target = id;
                        // Finds the inventory entry with the same id and makes it selectable
                        // again. Its count was never changed for a kind 0 placement, so nothing is
                        // added back.
                        for (int i = 0; i < list.length; i++) {
                            if (list[i] != null && list[i].expiresAt == target) {
                                list[i].visible = true;
                                break;
                            }
                        }
                        stiletto = null;
                    } else {
                        MessageBox dialog9 = game.dialogBox;
                        game.dialogBox.getClass();
                        dialog9.show(null, "thi\u1ebft b\u1ecb l\u1ecdc kh\u00f4ng \u0111\u01b0a v\u00e0o \u1edf tr\u00ean", (byte) 19);
                    }
                } else if (materials != null && slotIndex - 1 < materials.length && materials[slotIndex - 1] != null) {
                    Item2[] list = items;
                    long material = materials[slotIndex - 1].expiresAt;
                    Item2[] entries = list;
                    int i = 0;
                    while (i < entries.length) {
                        if (entries[i] == null || entries[i].expiresAt != material) {
                            i++;
                        } else {
                            // If the entry was still available, one copy had been taken by
                            // decrementing its count, so the count is restored: 3 became 2, and
                            // removal makes it 3 again. If it was unavailable, its last copy was
                            // placed and the flag is restored.
                            if (entries[i].visible)
                                ++entries[i].slot;
                            else
                                entries[i].visible = true;
                            break;
                        }
                    }
                    // Leaves a null hole. The hole is filled again only once materials has grown
                    // to four entries.
                    materials[slotIndex - 1] = null;
                } else {
                    MessageBox dialog10 = game.dialogBox;
                    game.dialogBox.getClass();
                    dialog10.show(null, "\u0110\u1eebng \u0111\u1ec3 khoan tr\u00ean ch\u1ea5t x\u00fac t\u00e1c", (byte) 19);
                }
                recalcRate();
                break;
            case 1:
                confirmRefine();
                break;
        }
    }

    /**
     * Grid menu handler. Option 0 places the highlighted item into the panel, as the main item if
     * kind 0 or as a material if kind 2. Option 1 goes to confirmRefine. Entries whose last copy
     * is already placed are ignored.
     */
    public void handleAssign(int option) {
        switch (option) {
            case 0:
                if (items != null && selectedIndex < items.length && items[selectedIndex] != null
                        && !items[selectedIndex].visible) return;
                if (items != null && selectedIndex < items.length && items[selectedIndex] != null) {
                    if (items[selectedIndex].kind == 0) {
                        if (items[selectedIndex].stackable) {
                            if (stiletto == null) {
                                stiletto = new Item2();
                                // Shares the inventory object rather than copying it. The entry is
                                // hidden with its count kept, so a kind 0 entry becomes
                                // unavailable even when its count is above 1.
                                stiletto = items[selectedIndex];
                                items[selectedIndex].visible = false;
                                recalcRate();
                            } else {
                                MessageBox dialog6 = game.dialogBox;
                                game.dialogBox.getClass();
                                dialog6.show(null, "Tinh ch\u1ec9nh c\u00e1c thi\u1ebft b\u1ecb ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u1eb7t m\u1ed9t", (byte) 19);
                            }
                        } else {
                            MessageBox dialog7 = game.dialogBox;
                            game.dialogBox.getClass();
                            dialog7.show(null, "thi\u1ebft b\u1ecb kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c tinh ch\u1ebf m\u00e0 kh\u00f4ng c\u00f3 tinh ch\u1ebf hay", (byte) 19);
                        }
                    } else if (items[selectedIndex].kind == 2) {
                        if (materials == null) {
                            materials = new Item2[1];
                            materials[0] = items[selectedIndex];
                            releaseSelectedItem();
                        } else if (materials.length < 4) {
                            tempMaterials = new Item2[materials.length];
                            copyArray(materials, tempMaterials);
                            materials = new Item2[tempMaterials.length + 1];
                            copyArray(tempMaterials, materials);
                            materials[tempMaterials.length] = items[selectedIndex];
                            releaseSelectedItem();
                        } else {
                            // At four entries, the first null hole left by a removal is reused.
                            // With no hole, a dialog is shown instead.
                            boolean hasEmpty = false;
                            Item2[] check = materials;
                            int i = 0;
                            while (true) {
                                if (i < check.length) {
                                    if (check[i] == null) {
                                        hasEmpty = true;
                                        break;
                                    }
                                    i++;
                                } else {
                                    hasEmpty = false;
                                    break;
                                }
                            }
                            if (hasEmpty) {
                                for (int j = 0; j < materials.length; j++) {
                                    if (materials[j] == null) {
                                        materials[j] = items[selectedIndex];
                                        releaseSelectedItem();
                                        break;
                                    }
                                }
                            } else {
                                MessageBox dialog8 = game.dialogBox;
                                game.dialogBox.getClass();
                                dialog8.show(null, "Ch\u1ea5t x\u00fac t\u00e1c ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0a 4 b\u00e0i", (byte) 19);
                            }
                        }
                    }
                }
                break;
            case 1:
                confirmRefine();
                break;
        }
    }

    /**
     * Sums the main item's level rate and every placed material's bonus. A level 1 item (10) plus
     * bonuses 30 and 25 gives 65. Totals above 100 are cut to 100.
     */
    private void recalcRate() {
        int total = 0;
        if (stiletto != null) total += stiletto.durability;
        if (materials != null) {
            for (int i = 0; i < materials.length; i++) {
                if (materials[i] != null) total += materials[i].quality;
            }
        }
        if (total > 100) total = 100;
        successRate = total;
    }

    /**
     * Checks that a main item is placed and that gold covers its cost. Dialog type 44 is shown
     * only when it does, and that dialog carries the cost. Every other outcome uses type 19.
     */
    private void confirmRefine() {
        if (stiletto != null) {
            if (stiletto.price > gold) {
                MessageBox dialog4 = game.dialogBox;
                String message = new StringBuffer().append("Tinh ch\u1ec9nh chi ph\u00ed \u00edt h\u01a1n! C\u1ea7n v\u00e0ng").append(stiletto.price).toString();
                game.dialogBox.getClass();
                dialog4.show(null, message, (byte) 19);
            } else {
                MessageBox dialog5 = game.dialogBox;
                String message = new StringBuffer().append("Ti\u00eau th\u1ee5 v\u00e0ng tinh ch\u1ebf, c\u00e1c m\u1eb7t h\u00e0ng s\u1ebd").append(stiletto.price).append("Cho d\u00f9 ti\u1ebfp t\u1ee5c kh\u00f4ng?").toString();
                game.dialogBox.getClass();
                dialog5.show(null, message, (byte) 44);
            }
        } else {
            MessageBox dialog6 = game.dialogBox;
            game.dialogBox.getClass();
            dialog6.show(null, "Xin vui l\u00f2ng \u0111\u1eb7t c\u00e1c thi\u1ebft b\u1ecb c\u1ea7n tinh ch\u1ec9nh", (byte) 19);
        }
    }

    /**
     * Sends the main item id, then the number of non-null materials, then their ids in slot order
     * with holes skipped: [A, null, B] sends count 2, then A, then B. It expects stiletto to be
     * set and holds busy until handleResult.
     */
    public void sendRefineRequest() {
        PacketBuffer message = GameMain.newPacket(12005);
        message.writeLong(stiletto.expiresAt);
        if (materials == null || countMaterials(materials) == 0) {
            message.writeByte((byte) 0);
        } else {
            message.writeByte((byte) countMaterials(materials));
            for (int i = 0; i < materials.length; i++) {
                if (materials[i] != null)
                    message.writeLong(materials[i].expiresAt);
            }
        }
        game.gameClient.send(message);
        GameCanvas.sceneBusy = true;
    }

    private static int countMaterials(Item2[] list) {
        int count = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) count++;
        }
        return count;
    }

    /**
     * The rate is rebuilt first because the caller has already placed the item. Then one copy is
     * taken from the inventory entry, or the entry is hidden when only one was left.
     */
    private void releaseSelectedItem() {
        recalcRate();
        if (items[selectedIndex].slot > 1)
            items[selectedIndex].slot--;
        else
            items[selectedIndex].visible = false;
    }

    /**
     * dst must be at least as long as src, or the copy throws ArrayIndexOutOfBoundsException.
     */
    private static void copyArray(Item2[] src, Item2[] dst) {
        for (int i = 0; i < src.length; i++) {
            dst[i] = src[i];
        }
    }
}
