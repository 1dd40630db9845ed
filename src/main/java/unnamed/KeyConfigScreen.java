/*
 * Drives a Vietnamese-language screen for binding skills and bag items to hotkeys. It has two
 * modes: a grid of two 8-slot panels plus a 5-slot combo row, and a paged list of skills and
 * items. In group 1 the list instead hands one skill to the auto-battle panel. open() requests the
 * list from the server and sets GameCanvas.sceneBusy, which blocks handleKey until loadData()
 * fills skills and items and clears the flag. Key and touch input move the cursors and write
 * choices into GameCanvas.attributeGrid and gameplayScene.cellOverlays. Resetting
 * GameCanvas.mapTiles to null makes the next paint() rebuild the touch areas that handlePointer()
 * tests.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeyConfigScreen {

    // ── Navigation state ───────────────────────────────────────────────────
    // mode false: browsing the hotkey grid
    // mode true:  browsing the skill/item list
    private boolean editing = false;

    // Cursor in the hotkey grid (3 panels × 8 columns)
    private int tab;
    /**
     * Column runs 0-7 on tabs 0 and 1 and 0-4 on tab 2, the combo row; key handling resets it to 0
     * whenever the tab becomes 2, so it never points past the fifth combo slot.
     */
    private int column;

    // Cursor in the skill/item list (row 0-1 = skills, row 2-3 = items)
    private int slot;
    /**
     * Together with slot and the page of its section, row picks a flat index of slot + (row mod 2)
     * * perRow + page * 2 * perRow; with perRow 8, skill page 1, row 1 and slot 3 that gives 3 + 8
     * + 16 = 27.
     */
    private int row;

    // ── Resources ──────────────────────────────────────────────────────────
    private Image emptyIcon;
    /**
     * Stays null until loadData; entries 0..count-1 are the player's skills, and seven more
     * entries with kind -1 to -7 stand for built-in actions.
     */
    private SaveData2[] skills;
    /**
     * A null value here is what makes open() send the data request, so the request goes out only
     * until the first response has been loaded.
     */
    private SpriteSlot[] items;

    // ── Pagination ─────────────────────────────────────────────────────────
    private int itemPage;
    /**
     * Page counts start at 1 so the gauges show 1/1 before data arrives; loadData recomputes them
     * as a ceiling division by two rows of perRow.
     */
    private int itemPageCount;
    private int skillPage;
    private int skillPageCount;
    /**
     * Sets the column count of the list mode only (9 on wide screens, else 8); the hotkey grid
     * always has 8 columns.
     */
    private int perRow;

    // ── Additional state ───────────────────────────────────────────────────
    // What confirming in the list does: 0 binds to a hotkey, 1 hands the skill to the selector
    private byte activateGroup;

    public KeyConfigScreen() {
        this.emptyIcon = null;
        this.skills = null;
        this.items = null;
        this.itemPage = 0;
        this.itemPageCount = 1;
        this.skillPage = 0;
        this.skillPageCount = 1;
        this.perRow = 0;
        this.activateGroup = 0;
        // One image holds the combo label at its left and a separator after it; paint() cuts both
        // out by x offset (28 or 36 for the label, 7 or 9 for the separator).
        this.emptyIcon = GameImages.loadFromResource("/image/no04.png");
        this.perRow = GameCanvas.wideScreen ? 9 : 8;
    }

    // ── Activation ─────────────────────────────────────────────────────────

    /**
     * Opens the skill/item list in the given mode. The list data is requested
     * from the server the first time. The cursor starts on the top skill row.
     */
    public final void open(final byte group) {
        // The group decides what confirming in the list does and where the back key leads, so it
        // must be set before any input reaches the list.
        this.activateGroup = group;
        final GameCanvas cv = GameCanvas.getInstance();
        if (this.items == null) {
            // Request skill/item data from the server
            final PacketBuffer request = GameMain.newPacket(10412);
            cv.gameClient.send(request);
            // Keeps handleKey ignoring every key until loadData clears the flag, so the list
            // cannot be confirmed against null data.
            GameCanvas.sceneBusy = true;
        }
        // Slot is not reset here, so the list cursor keeps the column it had last time.
        this.row = 0;               // start on the first skills row
        this.editing = true;
        // The list lays out perRow*4 touch areas against the grid's 21, so the old table must be
        // dropped for paint() to rebuild it.
        cv.mapTiles = null;         // force hit-area recalculation on next paint
    }

    // ── Navigation ─────────────────────────────────────────────────────────

    /**
     * Keyboard navigation.
     *  false state: browse the hotkey grid with left/right and up/down.
     *  true state:  browse the skill/item list with directional keys.
     *  -7 backs out, -6 and -5 confirm (leaving the screen from the grid
     *  on -6), 35 flips the page of the list section under the cursor.
     */
    public final void handleKey(int keyCode) {
        // While a server request is pending every key is dropped, including back.
        if (GameCanvas.sceneBusy) return;
        GameCanvas cv = GameCanvas.getInstance();
        switch (keyCode) {
        case -1:
            if (!this.editing) {
                // Adding 2 mod 3 steps back one tab with wraparound, e.g. from tab 0 to tab 2; the
                // column is reset on reaching tab 2 because the combo row has only 5 slots.
                this.tab = (this.tab + 2) % 3;
                if (this.tab == 2) {
                    this.column = 0;
                    return;
                }
            } else {
                // Adding 3 mod 4 moves the list row up by one and wraps from row 0 to row 3; rows
                // cross from the skill section into the item section with no stop.
                this.row = (this.row + 3) % 4;
                return;
            }
            break;
        case -2:
            if (!this.editing) {
                this.tab = (this.tab + 1) % 3;
                if (this.tab == 2) {
                    this.column = 0;
                    return;
                }
            } else {
                this.row = (this.row + 1) % 4;
                return;
            }
            break;
        case -3:
            if (!this.editing) {
                if (this.tab == 2) {
                    // On the combo row the column wraps within 5 slots: adding 4 mod 5 steps left,
                    // so column 0 goes to 4.
                    this.column = (this.column + 4) % 5;
                    return;
                }
                this.column = (this.column + 7) % 8;
                return;
            } else {
                // Adding perRow - 1 before the modulo keeps the value non-negative, so slot 0
                // wraps to perRow - 1.
                this.slot = (this.slot + this.perRow - 1) % this.perRow;
                return;
            }
        case -4:
            if (!this.editing) {
                if (this.tab == 2) {
                    this.column = (this.column + 1) % 5;
                    return;
                }
                this.column = (this.column + 1) % 8;
                return;
            } else {
                this.slot = (this.slot + 1) % this.perRow;
                return;
            }
        case -7:
            if (!this.editing) {
                // From the grid, back leaves the screen by moving to system state 30 and releasing
                // this screen from the canvas.
                cv.setSystemState((byte)30);
                cv.clearKeyConfigScreen();
            } else if (this.activateGroup == 0) {
                // In group 0, back from the list returns to the grid; the touch table is dropped
                // because its layout differs between the modes.
                this.editing = false;
                cv.mapTiles = null;
            } else if (this.activateGroup == 1) {
                // In group 1 the screen was opened to pick one skill, so back leaves straight to
                // state 78 without leaving list mode.
                cv.setSystemState((byte)78);
            }
            return;
        case -6:
            if (!this.editing) {
                cv.setSystemState((byte)30);
                cv.clearKeyConfigScreen();
                return;
            }
            // In list mode this key does exactly what -5 does; only in the grid does it differ, by
            // leaving the screen.
            this.handleKey(-5);
            return;
        case -5:
            if (!this.editing) {
                // Confirming in the grid opens the list in group 0, with the grid cursor kept as
                // the target of the binding.
                this.open((byte)0);
                return;
            }
            assign: {
                if (this.row < 2) {
                    // Skill rows use skillPage, and item rows below use itemPage, so the two
                    // sections page on their own.
                    int itemIndex = this.slot + this.row * this.perRow + this.skillPage * (this.perRow << 1);
                    if (this.activateGroup == 0) {
                        if (this.skills != null && itemIndex < this.skills.length) {
                            // A negative kind marks one of the seven built-in actions added by
                            // loadData.
                            if (this.skills[itemIndex].kind < 0) {
                                if (this.tab < 2) {
                                    // Panels 1 and 2 take any built-in action and store its kind
                                    // as is, from -1 to -7.
                                    cv.attributeGrid[this.tab][this.column] = this.skills[itemIndex].kind;
                                } else if (this.skills[itemIndex].kind == -5) {
                                    cv.attributeGrid[this.tab][this.column] = this.skills[itemIndex].kind;
                                } else {
                                    GameCanvas.getInstance().dialogBox.showMessage(null, "H\u00e0nh \u0111\u1ed9ng n\u00e0y kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c \u0111\u1eb7t combo!", (byte)11);
                                }
                            } else {
                                // A real skill is stored as -(kind + 10), e.g. kind 3 becomes -13,
                                // so stored skills fall at -10 or lower and never collide with the
                                // built-in values -1 to -7.
                                cv.attributeGrid[this.tab][this.column] = -(this.skills[itemIndex].kind + 10);
                            }
                        } else {
                            // A cursor past the end of the list means an empty slot, and
                            // confirming it clears the binding and its overlay.
                            cv.attributeGrid[this.tab][this.column] = 0;
                            cv.gameplayScene.cellOverlays[this.tab][this.column] = null;
                        }
                    } else if (this.skills != null && itemIndex < this.skills.length) {
                        if (this.skills[itemIndex].kind < 0) {
                            if (this.skills[itemIndex].kind == -5) {
                                // In group 1 the -5 entry passes actions[0] to the auto-battle
                                // panel instead of the synthetic entry itself.
                                cv.autoBattlePanel.addSlot(cv.gameplayScene.actions[0]);
                                cv.setSystemState((byte)78);
                            } else {
                                GameCanvas.getInstance().dialogBox.showMessage(null, "K\u1ef9 n\u0103ng chi\u1ebfn \u0111\u1ea5u t\u1ef1 \u0111\u1ed9ng ho\u1eb7c t\u1ea5n c\u00f4ng th\u00f4ng th\u01b0\u1eddng ch\u1ec9 l\u1ef1a ch\u1ecdn!", (byte)11);
                            }
                        } else {
                            cv.autoBattlePanel.addSlot(this.skills[itemIndex]);
                            cv.setSystemState((byte)78);
                        }
                    } else {
                        // An empty list slot in group 1 passes null, and the panel receives that
                        // null as its choice.
                        cv.autoBattlePanel.addSlot((SaveData2) null);
                        cv.setSystemState((byte)78);
                    }
                } else if (this.activateGroup == 1) {
                    // Group 1 accepts only skills, so any confirm on an item row just shows a
                    // message and stays in the list.
                    GameCanvas.getInstance().dialogBox.showMessage(null, "K\u1ef9 n\u0103ng chi\u1ebfn \u0111\u1ea5u t\u1ef1 \u0111\u1ed9ng ho\u1eb7c t\u1ea5n c\u00f4ng th\u00f4ng th\u01b0\u1eddng ch\u1ec9 l\u1ef1a ch\u1ecdn!", (byte)19);
                } else {
                    // Rows 2 and 3 are the item section, so row - 2 gives the row within that
                    // section.
                    int itemIndex = this.slot + (this.row - 2) * this.perRow + this.itemPage * (this.perRow << 1);
                    if (this.items != null && itemIndex < this.items.length) {
                        // Frame 1500 marks the extra entries that loadData appends; they are
                        // barred from the combo row and may occupy at most one slot across panels
                        // 1 and 2.
                        if (this.items[itemIndex].frame == 1500) {
                            if (this.tab == 2) {
                                GameCanvas.getInstance().dialogBox.showMessage(null, "M\u1eb7t h\u00e0ng n\u00e0y kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c \u0111\u1eb7t combo!", (byte)11);
                            } else {
                                // The scan skips the cell under the cursor itself, so binding the
                                // same entry again to the same cell is allowed.
                                for (int tab = 0; tab < 2; ++tab) {
                                    for (int column = 0; column < 8; ++column) {
                                        if (cv.attributeGrid[tab][column] == this.items[itemIndex].frame && (this.tab != tab || this.column != column)) {
                                            GameCanvas.getInstance().dialogBox.showMessage(null, "c\u0169ng c\u00f3 th\u1ec3 thi\u1ebft \u0111\u1eb7t s\u1ed1 l\u01b0\u1ee3ng g\u1eafn k\u1ebft c\u00e1c ph\u00edm t\u1eaft!", (byte)11);
                                            // Leaving the labeled block skips the binding, but the
                                            // steps after the block still return group 0 to the
                                            // grid.
                                            break assign;
                                        }
                                    }
                                }
                                // Only the appended entries carry a stamp, read as a long by
                                // loadData, and it is handed to the client before the binding is
                                // written.
                                cv.gameClient.timestamp.setTimestamp(this.items[itemIndex].stamp);
                                cv.attributeGrid[this.tab][this.column] = this.items[itemIndex].frame;
                                cv.gameplayScene.cellOverlays[this.tab][this.column] = this.items[itemIndex];
                            }
                        } else {
                            // Ordinary items need no duplicate check and may be bound to several
                            // cells, the combo row included.
                            cv.attributeGrid[this.tab][this.column] = this.items[itemIndex].frame;
                            cv.gameplayScene.cellOverlays[this.tab][this.column] = this.items[itemIndex];
                        }
                    } else {
                        // An item cursor past the end of the list clears the target cell, just as
                        // an empty skill slot does.
                        cv.attributeGrid[this.tab][this.column] = 0;
                        cv.gameplayScene.cellOverlays[this.tab][this.column] = null;
                    }
                }
            }
            // After any confirm in group 0, whether accepted or refused with a message, the screen
            // goes back to the grid.
            if (this.activateGroup == 0) {
                this.editing = false;
            }
            cv.mapTiles = null;
            return;
        case 35: {
            if (this.editing) {
                if (this.row < 2) {
                    // Skills and items page separately; the section is chosen by the cursor row,
                    // and a single page is never flipped.
                    if (this.skillPageCount > 1) {
                        this.skillPage = (this.skillPage + 1) % this.skillPageCount;
                    }
                    return;
                }
                // The item page wraps to 0 after the last one, e.g. with 3 pages it goes 0, 1, 2,
                // 0.
                if (this.itemPageCount > 1) {
                    this.itemPage = (this.itemPage + 1) % this.itemPageCount;
                }
            }
            return;
        }
        }
    }

    // ── Rendering ──────────────────────────────────────────────────────────

    public final void paint(final Graphics g) {
        // Both modes paint the same frame: a background, a banner, an upper and a lower nine-slice
        // panel and the soft-key labels; only the contents differ.
        final boolean wide = GameCanvas.wideScreen;
        final GameCanvas cv = GameCanvas.getInstance();

        // Background
        g.setColor(5995907);
        g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());

        // ── Top banner ─────────────────────────────────────────────────────
        final int bannerW = GameCanvas.getScreenWidth();
        UiDraw.drawBannerText("C\u00e1c ph\u00edm t\u1eaft", 0, 0, g);

        final int titleH = GameImages.titleBlank.getHeight();
        // Height of the upper panel
        final int listH = UiLayout.lineHeight * 2 + 80 + (wide ? 40 : 0);

        // ── Upper panel ─────────────────────────────────────────────────────
        int listPanelH = listH;
        // On narrow screens the upper panel grows by 4 pixels in list mode, which moves the lower
        // panel down by the same amount.
        if (this.editing && !wide) listPanelH += 4;
        UiDraw.drawNineSlice(0, titleH, bannerW, listPanelH,
            GameImages.messageBlank, 0, 0,
            GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);

        // ── Lower panel (down to the soft-key bar) ──────────────────────────
        final int gridY = titleH + listPanelH;
        // The lower panel stops this far above the bottom edge to leave room for the soft-key
        // labels drawn by drawLabelPair.
        final int softKeyBarH = GameImages.menuWord.getHeight() + 6;
        UiDraw.drawNineSlice(0, gridY, bannerW,
            GameCanvas.getScreenHeight() - gridY - softKeyBarH,
            GameImages.messageBlank, 0, 0,
            GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);

        if (!this.editing) {
            // ── Hotkey grid ────────────────────────────────────────────────

            // Initialise hit-test areas on first paint
            boolean initHitTest = false;
            // The table is filled only on the paint that follows a reset; rows 0-7 hold panel 1,
            // rows 8-15 panel 2 and rows 16-20 the combo row, which matches the i / 8, i % 8 split
            // in handlePointer.
            if (cv.mapTiles == null && GameCanvas.hasPointerEvents) {
                cv.mapTiles = new int[21][4];
                initHitTest = true;
            }

            final int slotSize  = 20;
            int cellY = UiLayout.lineHeight;
            // Panel 2 is drawn one rowGap below panel 1, and the cursor reuses this step as rowGap
            // * tab.
            final int rowGap = 20 + cellY + (wide ? 13 : 0);
            int cellX = wide ? 30 : 12;
            // Compute horizontal gap between cells
            final int colGap = (GameCanvas.getScreenWidth() - (cellX << 1) - slotSize * 8) / 7;
            // The gap is worked out before this 2-pixel shift, so the narrow layout keeps its
            // spacing but starts further left; e.g. a width of 240 gives (240 - 24 - 160) / 7 = 8,
            // and the cells start at x 10 with a step of 28.
            if (!wide) cellX -= 2;
            final int labelY = GameImages.titleBlank.getHeight() + (wide ? 13 : 6);

            // Labels for panel 1 and panel 2
            g.setColor(1326079);
            g.drawString("Ch\u1ebf \u0111\u1ed9 1", cellX, labelY, 20);
            g.drawString("Ch\u00ea\u0301 \u0111\u00f4\u0323 2", cellX, labelY + rowGap, 20);
            g.setColor(11023619);
            g.drawString("Phi\u0301m '9 'ch\u00eca kh\u00f3a \u0111\u1ec3 chuy\u1ec3n \u0111\u1ed5i ch\u1ebf \u0111\u1ed9 1 v\u00e0  ch\u1ebf \u0111\u1ed9 2",
                         GameCanvas.getScreenWidth() >> 1, labelY + cellY + rowGap + (wide ? 30 : 25), 17);

            // Both panels share each cell's x, so one loop pass draws column col of panel 1 and of
            // panel 2.
            int rowTopY = labelY + cellY;
            // Draw 8 slots for panel 1 (row 0) and panel 2 (row 1)
            for (int col = 0; col < 8; ++col) {
                UiDraw.fillPanel(cellX, rowTopY, slotSize, slotSize, g);
                cv.gameplayScene.drawCell(0, col, cellX + 2,
                                             rowTopY + 2, g);

                UiDraw.fillPanel(cellX, rowTopY + rowGap, slotSize, slotSize, g);
                cv.gameplayScene.drawCell(1, col, cellX + 2,
                                             rowTopY + rowGap + 2, g);

                // Record hit-test areas for touch input
                if (initHitTest) {
                    // Each row of the table holds x, y, width and height, in the order that
                    // UiDraw.isInRect is called with in handlePointer.
                    cv.mapTiles[col][0] = cellX;
                    cv.mapTiles[col][1] = rowTopY;
                    cv.mapTiles[col][2] = slotSize;
                    cv.mapTiles[col][3] = slotSize;

                    cv.mapTiles[col + 8][0] = cellX;
                    cv.mapTiles[col + 8][1] = rowTopY + rowGap;
                    cv.mapTiles[col + 8][2] = slotSize;
                    cv.mapTiles[col + 8][3] = slotSize;
                }

                // Digit label (1–8) at the lower right of each slot
                UiDraw.drawImageRegion(cellX + 15, rowTopY + 13, GameImages.icon02, 5 * (col + 1),
                              0, 5, GameImages.icon02.getHeight(), g);
                UiDraw.drawImageRegion(cellX + 15, rowTopY + rowGap + 13, GameImages.icon02, 5 * (col + 1),
                              0, 5, GameImages.icon02.getHeight(), g);

                // After the loop cellX lies one step past column 7, and the cursor below works
                // back from that position.
                cellX += colGap + slotSize;
            }

            // Corner-bracket cursor for panel 1 or 2 (only when tab ≠ 2)
            if (this.tab != 2) {
                // With the numbers above cellX ends at 10 + 8 * 28 = 234, and column 3 gives 234 -
                // 28 * 5 = 94 = 10 + 3 * 28, minus 1 for the frame border.
                UiDraw.drawSmallCornerFrame(cellX - (colGap + slotSize) * (8 - this.column) - 1,
                    rowTopY + rowGap * this.tab - 1, slotSize + 1, slotSize + 1, g);
            }

            // ── Combo panel (tab 2) ─────────────────────────────────────────
            final int shiftTitleY = GameImages.titleBlank.getHeight()
                + cellY * 2 + 80 + (wide ? 58 : 5);
            UiDraw.drawOutlinedText("'Combo Key *'", GameCanvas.getScreenWidth() >> 1, shiftTitleY,
                11023619, 16777215, 17, g);

            // Wide screens push the combo slots 5 pixels lower, away from the title.
            int shiftY = shiftTitleY + cellY;
            if (wide) shiftY += 5;

            final int shiftGap = wide ? 3 : 0; // gap between combo slots
            cellX = wide ? 20 : 8;

            // Label sprite
            UiDraw.drawImageRegion(cellX, shiftY + 4, this.emptyIcon, 0, 0,
                wide ? 36 : 28, this.emptyIcon.getHeight(), g);
            // The first combo slot starts after the label region; on a narrow screen that is 8 + 0
            // + 28 = 36.
            cellX += shiftGap + (wide ? 36 : 28);

            // 5 combo slots with separator sprites between them
            for (int i = 0; i < 5; ++i) {
                System.out.println("fuck");
                UiDraw.fillPanel(cellX, shiftY, slotSize, slotSize, g);
                cv.gameplayScene.drawCell(2, i, cellX + 2, shiftY + 2, g);

                if (initHitTest) {
                    cv.mapTiles[16 + i][0] = cellX;
                    cv.mapTiles[16 + i][1] = shiftY;
                    cv.mapTiles[16 + i][2] = slotSize;
                    cv.mapTiles[16 + i][3] = slotSize;
                }

                // No separator follows the last slot, so cellX stays on slot 4, and the cursor
                // below counts back from it.
                if (i != 4) {
                    // Separator sprite
                    UiDraw.drawImageRegion(cellX += shiftGap + slotSize, shiftY + 4, this.emptyIcon,
                        wide ? 36 : 28, 0, wide ? 9 : 7,
                        this.emptyIcon.getHeight(), g);
                    cellX += shiftGap + (wide ? 9 : 7);
                }
            }

            // Corner-bracket cursor for combo panel (tab == 2)
            if (this.tab == 2) {
                // Each combo slot takes up slotSize + 2 * shiftGap + separator width, i.e. 27
                // narrow or 35 wide, so column c sits (4 - c) strides left of slot 4.
                UiDraw.drawSmallCornerFrame(cellX - (slotSize + (shiftGap << 1) + (wide ? 9 : 7)) * (4 - this.column) - 1,
                    shiftY - 1, slotSize + 1, slotSize + 1, g);
            }

            // "Cài đặt (OK)" (Setup OK) hint at the bottom
            // Suppressed when the cursor is on column 1, 3, 4, 5 or 7 of panel 2
            if (this.tab != 1 || (this.column != 1 && this.column != 7
                    && this.column != 3 && this.column != 4 && this.column != 5)) {
                UiDraw.drawOutlinedText("C\u00e0i \u0111\u1eb7t (OK)", GameCanvas.getScreenWidth() >> 1,
                    GameCanvas.getScreenHeight() - cellY + 2, 11023619, 16777215, 17, g);
            }

        } else {
            // ── Skill / item list ──────────────────────────────────────────

            // Column layout
            final int listSlotSize = 20;
            // Sets the vertical distance from the skill section to the bag section; the label, the
            // gauge, both item rows and the item cursor are all placed with it.
            int listItemGapV = 40 + UiLayout.lineHeight + (wide ? 6 : 3); // vertical offset for bag row
            int listCellX = wide ? 20 : 12;
            // Same spacing rule as the grid but with perRow columns and perRow - 1 gaps; the
            // division is integer, so any remainder is left at the right edge.
            final int listColGap = (GameCanvas.getScreenWidth() - (listCellX << 1)
                - listSlotSize * this.perRow) / (this.perRow - 1);
            if (!wide) { listCellX -= 2; listItemGapV -= 6; }

            final int listLabelY = GameImages.titleBlank.getHeight() + (wide ? 13 : 4);

            // "Kỹ năng" (Skill) section label + page gauge
            g.setColor(1326079);
            g.drawString("K\u1ef9 n\u0103ng", listCellX, listLabelY, 20);
            drawGauge(listCellX + 5 + (UiLayout.fontWidth << 1), listLabelY + 2,
                      this.skillPage, this.skillPageCount, wide, g);

            // "Ba lô" (Bag) section label + page gauge
            g.drawString("Ba l\u00f4", listCellX, listLabelY + listItemGapV, 20);
            drawGauge(listCellX + 5 + (UiLayout.fontWidth << 1), listLabelY + 2 + listItemGapV,
                          this.itemPage, this.itemPageCount, wide, g);

            // Two rows for skill section, two rows for item section
            int listRowY = listLabelY + UiLayout.lineHeight;
            if (!wide) listRowY -= 4;

            // Initialise hit-test areas for 4 × perRow slots
            boolean initHitTest = false;
            if (cv.mapTiles == null && GameCanvas.hasPointerEvents) {
                // The list table has four rows of perRow entries, ordered row by row, so
                // handlePointer turns a flat index back into row and slot with i / perRow and i %
                // perRow.
                cv.mapTiles = new int[this.perRow << 2][4];
                initHitTest = true;
            }

            for (int c = 0; c < this.perRow; ++c) {
                // Skill rows (rows 0 and 1)
                this.drawSkillSlot(listCellX, listRowY, c + this.skillPage * (this.perRow << 1), g);
                this.drawSkillSlot(listCellX, listRowY + (wide ? 23 : 22),
                                   c + this.perRow + this.skillPage * (this.perRow << 1), g);

                // Bag item rows (rows 2 and 3)
                this.drawItemSlot(listCellX, listRowY + listItemGapV,
                                  c + this.itemPage * (this.perRow << 1), g);
                this.drawItemSlot(listCellX, listRowY + listItemGapV + (wide ? 23 : 22),
                                  c + this.perRow + this.itemPage * (this.perRow << 1), g);

                // Record hit-test areas
                if (initHitTest) {
                    cv.mapTiles[c][0] = listCellX;
                    cv.mapTiles[c][1] = listRowY;
                    cv.mapTiles[c][2] = listSlotSize;
                    cv.mapTiles[c][3] = listSlotSize;

                    // Entries at c + perRow * k cover the k-th row, matching the order of the rows
                    // in handlePointer.
                    cv.mapTiles[c + this.perRow][0] = listCellX;
                    cv.mapTiles[c + this.perRow][1] = listRowY + (wide ? 23 : 22);
                    cv.mapTiles[c + this.perRow][2] = listSlotSize;
                    cv.mapTiles[c + this.perRow][3] = listSlotSize;

                    cv.mapTiles[c + (this.perRow << 1)][0] = listCellX;
                    cv.mapTiles[c + (this.perRow << 1)][1] = listRowY + listItemGapV;
                    cv.mapTiles[c + (this.perRow << 1)][2] = listSlotSize;
                    cv.mapTiles[c + (this.perRow << 1)][3] = listSlotSize;

                    cv.mapTiles[c + this.perRow * 3][0] = listCellX;
                    cv.mapTiles[c + this.perRow * 3][1] = listRowY + listItemGapV + (wide ? 23 : 22);
                    cv.mapTiles[c + this.perRow * 3][2] = listSlotSize;
                    cv.mapTiles[c + this.perRow * 3][3] = listSlotSize;
                }

                // As in the grid, listCellX finishes one step past the last column, and the cursor
                // below subtracts (perRow - slot) steps.
                listCellX += listColGap + listSlotSize;
            }

            // Corner-bracket cursor — skill row (row 0 or 1)
            if (this.row < 2) {
                // The cursor works out its column from the position after the loop, and row 1 sits
                // 22 or 23 pixels below row 0.
                UiDraw.drawSmallCornerFrame(
                    listCellX - (listColGap + listSlotSize) * (this.perRow - this.slot) - 1,
                    listRowY + (wide ? 23 : 22) * this.row - 1,
                    listSlotSize + 1, listSlotSize + 1, g);
            } else {
                // Corner-bracket cursor — item row (row 2 or 3)
                UiDraw.drawSmallCornerFrame(
                    listCellX - (listColGap + listSlotSize) * (this.perRow - this.slot) - 1,
                    listRowY + listItemGapV + (wide ? 23 : 22) * (this.row - 2) - 1,
                    listSlotSize + 1, listSlotSize + 1, g);
            }

            // Description text for the selected skill or item
            final int descX = wide ? 20 : 12;
            final int descY = GameImages.titleBlank.getHeight() + UiLayout.lineHeight * 2 + 80
                + (wide ? 45 : 10);
            final int descTextH = GameCanvas.getScreenHeight() - descY - softKeyBarH - 5;
            String selectedDesc = null;

            if (this.row < 2) {
                // The description uses the same index formula as confirming, so it always matches
                // the entry that -5 would pick; nothing is shown for a slot past the end.
                final int keyIdx = this.slot + this.row * this.perRow
                    + this.skillPage * (this.perRow << 1);
                if (this.skills != null && keyIdx < this.skills.length) {
                    selectedDesc = this.skills[keyIdx].title;
                }
            } else {
                final int keyIdx = this.slot + (this.row - 2) * this.perRow
                    + this.itemPage * (this.perRow << 1);
                if (this.items != null && keyIdx < this.items.length) {
                    selectedDesc = this.items[keyIdx].key;
                }
            }

            if (selectedDesc != null) {
                g.setColor(0);
                // The description box takes the width between two descX margins and the height
                // down to 5 pixels above the soft-key bar.
                UiDraw.drawScrollingText(selectedDesc, descX, descY,
                    GameCanvas.getScreenWidth() - (descX << 1), descTextH, g);
            }

            // Icon at the top centre in list mode
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 17, g);
        }

        // ── Bottom soft-key labels ─────────────────────────────────────────
        UiDraw.drawLabelPair("X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", g);

        // Loading indicator
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, g);
        }
    }

    // ── Private draw helpers ───────────────────────────────────────────────

    private static void drawGauge(final int x, int y, final int current, final int total,
                                  final boolean wide, final Graphics g) {
        // Moves the narrow gauge down 2 pixels to line it up with the section label.
        if (!wide) y += 2;
        final int segW = wide ? 8 : 6;
        int cx = x;
        // Draw current page number
        UiDraw.drawNumber(current + 1, cx, y, GameImages.icon01, segW, g, 20);
        // Separator sprite
        UiDraw.drawImageRegion(cx += segW, y, GameImages.icon01, wide ? 80 : 60, 0,
                      wide ? 8 : 6, wide ? 12 : 9, g);
        // The total is drawn two segment widths after x: the page number, then the separator
        // region from icon01, then the count.
        cx += segW;
        // Draw page count (at least 1)
        UiDraw.drawNumber(total > 0 ? total : 1, cx, y, GameImages.icon01, wide ? 8 : 6, g, 20);
    }

    /**
     * Always draws the empty slot frame, then an icon only when idx is inside the list, so slots
     * past the end show empty.
     */
    private void drawSkillSlot(final int x, final int y, final int idx, final Graphics g) {
        UiDraw.fillPanel(x, y, 20, 20, g);
        if (this.skills == null || idx >= this.skills.length) return;
        if (this.skills[idx].kind < 0) {
            // Built-in actions have a negative kind
            final int actionIdx = -1 * this.skills[idx].kind - 1;
            // Built-in kinds -1 to -5 map to action indexes 0-4 and take 16-pixel frames at 16 *
            // index; e.g. kind -3 gives index 2 and frame x 32.
            if (actionIdx < 5) {
                UiDraw.drawImageRegion(x + 2, y + 2, GameImages.arrow5, actionIdx * 16, 0, 16, 16, g);
            } else if (actionIdx == 5) {
                UiDraw.drawImageRegion(x + 2, y + 2, GameImages.arrow5, 128, 0, 16, 16, g);
            } else if (actionIdx == 6) {
                // The seventh built-in action, kind -7, picks one of two frames depending on
                // loginData.flags[1].
                if (GameCanvas.getInstance().gameClient.loginData.flags[1]) {
                    UiDraw.drawImageRegion(x + 2, y + 2, GameImages.arrow5, 160, 0, 16, 16, g);
                } else {
                    UiDraw.drawImageRegion(x + 2, y + 2, GameImages.arrow5, 144, 0, 16, 16, g);
                }
            } else {
                System.out.println("?drawSkill?");
            }
        } else {
            // Skill icon from the 16-column skill sprite sheets
            final int spriteIdx = this.skills[idx].kind
                - GameCanvas.getInstance().gameplayScene.frameBase;
            // Skill icons are numbered from frameBase; indexes 16 and up come from extraFrames[3]
            // at column spriteIdx mod 16, while lower ones use the sheet for the player's variant.
            if (spriteIdx >= 16) {
                UiDraw.drawImageRegion(x + 2, y + 2, GameImages.extraFrames[3],
                              16 * (spriteIdx % 16), 0, 16, 16, g);
            } else {
                UiDraw.drawImageRegion(x + 2, y + 2,
                    GameImages.extraFrames[GameCanvas.getInstance().playerState.variant],
                    spriteIdx * 16, 0, 16, 16, g);
            }
        }
    }

    /**
     * Draws the empty frame first, then an item's image 2 pixels in, when idx lies inside the
     * list.
     */
    private void drawItemSlot(final int x, final int y, final int idx, final Graphics g) {
        UiDraw.fillPanel(x, y, 20, 20, g);
        if (this.items == null || idx >= this.items.length) return;
        g.drawImage(this.items[idx].image, x + 2, y + 2, 20);
    }

    // ── Data loading ───────────────────────────────────────────────────────

    /**
     * Populate the skill list and item list from the server response buffer.
     *
     * Wire format:
     *   byte count        — number of skills
     *   byte[count]       — indices into gameplayScene.actions
     *   byte itemCount    — number of bag items
     *   per item: int, byte (icon id), short, string (description), byte
     *   byte comboCount   — number of extra items with frame 1500
     *   per extra item: long, string (description)
     */
    public final void loadData(final PacketBuffer buf) {
        // The buffer must be read in the exact order of the wire format, since every field follows
        // straight on from the previous one.
        final GameCanvas cv = GameCanvas.getInstance();
        int count = buf.readByte();

        // Allocate list with 7 extra entries for built-in actions
        this.skills = new SaveData2[count + 7];
        this.skillPage = 0;
        // Ceiling division by two rows per page; e.g. 10 skills plus 7 built-ins is 17 entries,
        // and with perRow 8 that is 17 / 16 = 1 plus a partial page, so 2 pages.
        this.skillPageCount = this.skills.length / (this.perRow << 1);
        if (this.skills.length % (this.perRow << 1) > 0) {
            ++this.skillPageCount;
        }

        // Synthetic action entries occupy indices count..count+6
        // These represent built-in actions (movement, attacks, shield) — not player skills.
        int syntheticIdx = 0;
        String[] syntheticTexts = {
            "Di chuy\u1ec3n l\u00ean ",
            "Di chuy\u1ec3n xu\u1ed1ng ",
            "Di chuy\u1ec3n sang tr\u00e1i",
            "Di chuy\u1ec3n sang pha\u0309i",
            "Vai tr\u00f2 c\u1ee7a c\u00e1c cu\u1ed9c t\u1ea5n c\u00f4ng th\u00f4ng th\u01b0\u01a1\u0300ng",
            " k\u1ef9 n\u0103ng k\u1ebft h\u1ee3p ",
            "Shield ch\u1ebf \u0111\u1ed9 chuy\u1ec3n \u0111\u1ed5i player"
        };
        // skills[count..count+6] have negative kind values (action slots)
        // skills[0..count-1] come from gameplayScene.actions
        for (int i = 0; i < this.skills.length; ++i) {
            if (i < count) {
                // Each skill byte indexes gameplayScene.actions, so the list holds the same
                // objects, not copies; the built-in entries are fresh objects.
                this.skills[i] = cv.gameplayScene.actions[buf.readByte()];
            } else {
                this.skills[i] = new SaveData2();
                // syntheticIdx runs 0-6, giving kinds -1 to -7; drawSkillSlot turns these back
                // into action indexes 0-6.
                this.skills[i].kind =  (byte)-(syntheticIdx + 1);
                this.skills[i].title = syntheticTexts[syntheticIdx++];
            }
        }

        // ── Items ──────────────────────────────────────────────────────────
        this.items = new SpriteSlot[buf.readByte()];
        this.itemPage = 0;
        this.itemPageCount = this.items.length / (this.perRow << 1);
        if (this.items.length % (this.perRow << 1) > 0) {
            ++this.itemPageCount;
        }

        // Each item reads int, byte, short, string and byte in that order; a change to the server
        // format must be matched here.
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = new SpriteSlot();
            this.items[i].frame = buf.readInt();
            // The byte is masked to 0-255 and names the icon file /image/item/<id>.png.
            this.items[i].x = (buf.readByte() & 0xFF);
            // The short is multiplied by 100 before it is stored.
            this.items[i].y = buf.readShort() * 100;
            this.items[i].key = buf.readString();
            this.items[i].flags = buf.readByte();
            this.items[i].image = GameImages.loadFromResource(
                "/image/item/" + this.items[i].x + ".png");
        }

        // ── Extra items (frame 1500) appended at the end ───────────────────
        byte comboCount = buf.readByte();
        // Appended entries go after the regular items, so the page count has to be worked out
        // again from the new length.
        if (comboCount > 0) {
            final SpriteSlot[] extended = new SpriteSlot[this.items.length + comboCount];
            final int baseLen = this.items.length;
            for (int i = 0; i < this.items.length; ++i) {
                extended[i] = this.items[i];
            }
            this.items = extended;
            // Same ceiling as above in a single expression; e.g. 7 items plus 2 appended with
            // perRow 8 gives (9 + 15) / 16 = 1 page.
            this.itemPageCount = (this.items.length + (this.perRow << 1) - 1) / (this.perRow << 1);
            for (int i = 0; i < comboCount; ++i) {
                this.items[baseLen + i] = new SpriteSlot();
                this.items[baseLen + i].stamp = buf.readLong();
                // Frame 1500 is the marker that confirm checks to reject the combo row and
                // repeated bindings; these entries always use icon 99.
                this.items[baseLen + i].frame = 1500;
                this.items[baseLen + i].x = 99;
                this.items[baseLen + i].key = buf.readString();
                this.items[baseLen + i].flags = 4;
                this.items[baseLen + i].image = GameImages.loadFromResource(
                    "/image/item/" + this.items[baseLen + i].x + ".png");
            }
        }

        // Clearing the flag hands input back to handleKey and removes the loading dialog on the
        // next paint.
        GameCanvas.sceneBusy = false;
    }

    // ── Touch (pointer) input ──────────────────────────────────────────────

    /**
     * Translate touch coordinates into keyboard navigation events.
     * A tap at the bottom centre acts as OK in grid mode and flips the page
     * in list mode. Hit-test coordinates are stored in GameCanvas.mapTiles
     * by the first paint after they were reset.
     */
    public final void handlePointer(final int x, final int y) {
        // Bottom centre: confirm / page
        if (y > GameCanvas.getScreenHeight() - UiLayout.lineHeight + 2
                && x > (GameCanvas.getScreenWidth() >> 1) - (UiLayout.fontWidth << 1)
                && x < (GameCanvas.getScreenWidth() >> 1) + (UiLayout.fontWidth << 1)) {
            // The bottom-centre tap zone is 4 font widths wide and goes through the canvas key
            // path, so it behaves like OK in the grid and like the page key in the list.
            if (!this.editing) {
                GameCanvas.getInstance().keyPressed(-5); // OK
            } else {
                GameCanvas.getInstance().keyPressed(35);  // Page
            }
            return;
        }
        // Slot hit-test
        final GameCanvas cv = GameCanvas.getInstance();
        // With no table, because no paint has run since the last reset or the device has no
        // pointer events, the loop body never runs and slot taps are ignored.
        for (int i = 0; cv.mapTiles != null && i < cv.mapTiles.length; ++i) {
            if (!UiDraw.isInRect(x, y, cv.mapTiles[i][0], cv.mapTiles[i][1],
                                 cv.mapTiles[i][2], cv.mapTiles[i][3])) {
                continue;
            }
            // Index-to-cell mapping depends on the table layout of the mode last painted, which is
            // why every mode switch resets mapTiles.
            if (!this.editing) {
                // Grid: convert flat index to tab + column
                final int hitTab    = i / 8;
                final int hitColumn = i % 8;
                if (hitTab != this.tab || hitColumn != this.column) {
                    // First tap: move cursor to the tapped cell
                    this.tab    = hitTab;
                    this.column = hitColumn;
                } else {
                    // Second tap on the same cell: press OK
                    cv.keyPressed(-5);
                }
            } else {
                // List: convert flat index to row + slot
                final int hitRow  = i / this.perRow;
                // Rows 0-1 are skills and 2-3 are items, matching the row numbers used by keyboard
                // navigation.
                final int hitSlot = i % this.perRow;
                // A tap on a new cell only moves the cursor; a second tap on the cell already
                // selected confirms it through the canvas, like pressing OK.
                if (hitRow != this.row || hitSlot != this.slot) {
                    this.row  = hitRow;
                    this.slot = hitSlot;
                } else {
                    cv.keyPressed(-5);
                }
            }
            // Only the first matching area is handled, so touch areas that overlap cannot fire
            // twice.
            break;
        }
    }
}
