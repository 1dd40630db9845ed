/*
 * Runs the gem synthesis screen. readItems fills a paged item grid from a server message, and
 * paint draws that grid in the right half of the screen, six synthesis slots in the left half and
 * the description of the focused entry below them. Key and pointer input move a focus between the
 * grid (focusArea 0) and the slots (focusArea 1). Menu choices arrive through handleFire, which
 * moves items between grid and slots or asks to confirm, and sendSynthesis sends the slotted ids
 * and locks input until onSynthesizeResult unlocks it. Slot 0 takes a type 0 item, slot 1 a type 1
 * item that carries a success rate, and slots 2 to 5 take type 2 gems.
 */
package unnamed;

import cn.jalbevik.mgup.client.Message;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slot items are the same Equipment objects as their grid entries, so moving an item only changes
 * that entry's count or occupied flag and records slotIndex for the way back.
 */
public final class StoneSynthesis {
    private GameMain game;
    /**
     * Copied from GameMain.largeScreen at construction; it picks the grid size, spacing and the
     * sizes of the page indicator.
     */
    private boolean largeLayout;

    private Image stilettoImage;

    /**
     * Grid rows and columns per page: 6 by 5 (30 cells) on a large screen, 4 by 4 (16) otherwise.
     */
    private final int rowCount;
    private final int colCount;
    private int pageIndex;
    private int pageCount;

    /**
     * Index into items when focusArea is 0, or into slotItems (0 to 5) when it is 1; paint
     * recomputes it from page, row and column on each grid frame.
     */
    private int selectedIndex;
    private int selectedRow;
    private int selectedCol;
    private int focusArea;

    /**
     * Top-left x and y of each of the six slots, built on the first paint and then kept.
     */
    private int[][] slotPositions;
    private Equipment[] slotItems;

    /**
     * One counter shared by all highlighted items; it ends the highlight of the item painted when
     * it passes 4.
     */
    private int blinkTick;

    private Equipment[] items;

    public StoneSynthesis() {
        this.game = GameMain.getInstance();
        this.pageIndex = 0;
        this.pageCount = 1;
        this.selectedIndex = 0;
        this.selectedRow = 0;
        this.selectedCol = 0;
        this.focusArea = 0;
        this.slotPositions = null;
        this.slotItems = new Equipment[6];
        this.blinkTick = 0;
        this.items = null;
        this.largeLayout = GameMain.largeScreen;
        this.rowCount = largeLayout ? 6 : 4;
        this.colCount = largeLayout ? 5 : 4;
        this.stilettoImage = Assets.loadImage("/image/stiletto_studded.png");
    }

    /**
     * Reads a byte count, then per item a type, a success rate only for type 1, the id, count and
     * icon id, attribute and quality only for type 2, and a description, in that order.
     */
    public final void readItems(Message msg) {
        msg.reset();
        this.items = new Equipment[msg.readByte()];

        for (int i = 0; i < this.items.length; ++i) {
            Equipment item = new Equipment();
            item.type = msg.readByte();
            if (item.type == 1) {
                item.successRate = msg.readByte();
            }

            item.itemId = msg.readLong();
            item.count = msg.readByte();
            item.iconId = msg.readByte();
            // The mask reads the icon id as unsigned, so a byte of -56 loads icon 200.
            item.icon = Assets.loadImage("/image/item/" + (item.iconId & 255) + ".png");
            if (item.type == 2) {
                item.attribute = msg.readShort();
                item.quality = msg.readByte();
            }

            item.description = msg.readString();
            this.items[i] = item;
        }

        GameMain.inputLocked = false;
        this.game.sendCommand((byte) 83);
        // Integer division truncates toward zero, so 0 items still give 1 page, 30 items on the
        // 30-cell large grid give 1 page and 31 give 2.
        this.pageCount = 1 + (this.items.length - 1) / (this.rowCount * this.colCount);
    }

    /**
     * Code 0 carries the new gem in the type 2 layout; codes 1 to 8 only pick a message box, and
     * any other code shows nothing, but input is unlocked in every case.
     */
    public final void onSynthesizeResult(Message msg) {
        byte result = msg.readByte();
        switch(result) {
        case 0:
            this.game.messageBox.show("恭喜您", "宝石合成成功,右边有光环环绕的物品是新合成的宝石!", (byte)19);
            // Runs before addItem, so the highlight it clears on every item is then set again only
            // on the new or merged gem.
            this.clearSlots();
            Equipment item = new Equipment();
            item.type = 2;
            item.itemId = msg.readLong();
            item.count = msg.readByte();
            item.iconId = msg.readByte();
            item.icon = Assets.loadImage("/image/item/" + (item.iconId & 255) + ".png");
            item.attribute = msg.readShort();
            item.quality = msg.readByte();
            item.description = msg.readString();
            item.highlighted = true;
            this.addItem(item);
            this.pageCount = 1 + (this.items.length - 1) / (this.rowCount * this.colCount);
            break;
        case 1:
            this.game.messageBox.show("温馨提示", "您的背包已满,请腾出一定的空间生成新物品!", (byte)19);
            break;
        case 2:
            this.game.messageBox.show("温馨提示", "需要合成的宝石必须相同!", (byte)19);
            break;
        case 3:
            this.game.messageBox.show("温馨提示", "需要合成的宝石必须有4个!", (byte)19);
            break;
        case 4:
            this.game.messageBox.show("温馨提示", "没有放入合成的宝石!", (byte)19);
            break;
        case 5:
            this.game.messageBox.show("温馨提示", "没有放入灵石!", (byte)19);
            break;
        case 6:
            this.game.messageBox.show("很抱歉", "宝石合成失败,请继续努力!", (byte)19);
            // On failure the slots are emptied as on success; the grid counts given up when the
            // gems were slotted are not restored.
            this.clearSlots();
            break;
        case 7:
            this.game.messageBox.show("温馨提示", "放入的合成宝石已经是最高级别的,不需要进行宝石合成!", (byte)19);
            break;
        case 8:
            this.game.messageBox.show("很抱歉", "用高级宝石合成超级宝石必须使用高级灵石,不能用低级灵石!", (byte)19);
            break;
        }

        GameMain.inputLocked = false;
    }

    /**
     * Merges into the first entry with the same id and a count under 99, raising that count by
     * one; otherwise it grows the array by one and appends, so the grid can gain a page.
     */
    private void addItem(Equipment item) {
        // stack onto an existing entry of the same item if it is not full
        for (int i = 0; i < this.items.length; ++i) {
            if (item.itemId == this.items[i].itemId && this.items[i].count < 99) {
                this.items[i].count++;
                this.items[i].highlighted = true;
                return;
            }
        }

        Equipment[] newArray = new Equipment[this.items.length + 1];

        for (int i = 0; i < this.items.length; ++i) {
            newArray[i] = this.items[i];
        }

        newArray[this.items.length] = item;
        this.items = newArray;
    }

    /**
     * Only drops the slot references and highlights; unlike taking an item off through handleFire,
     * it gives nothing back to the grid entries.
     */
    private void clearSlots() {
        for (int i = 0; i < this.slotItems.length; ++i) {
            this.slotItems[i] = null;
        }

        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].highlighted = false;
        }

    }

    /**
     * infoAreaH is the height of the upper band that holds the slots and grid: 144 plus the font
     * height on a large screen, 96 plus it otherwise.
     */
    public final void paint(Graphics g) {
        int topBarH = Assets.topBar.getHeight();
        int screenW = GameMain.getWidth();
        int panelAreaH = GameMain.getHeight() - topBarH - (Assets.bottomBar.getHeight() + 6);
        int infoAreaH = this.largeLayout ? 116 + Layout.fontHeight + 4 + 24 : 74 + Layout.fontHeight + 2 + 20;

        g.setColor(5995907);
        g.fillRect(0, 0, GameMain.getWidth(), GameMain.getHeight());
        DrawUtil.drawTitle("宝石合成", 0, 0, g);
        DrawUtil.drawTiled(0, topBarH, screenW >> 1, infoAreaH, Assets.panel, 0, 0, Assets.panel.getWidth(), Assets.panel.getHeight(), g);
        DrawUtil.drawTiled(screenW >> 1, topBarH, screenW >> 1, infoAreaH, Assets.panel, 0, 0, Assets.panel.getWidth(), Assets.panel.getHeight(), g);
        DrawUtil.drawTiled(0, topBarH + infoAreaH, screenW, panelAreaH - infoAreaH, Assets.panel, 0, 0, Assets.panel.getWidth(), Assets.panel.getHeight(), g);
        int count = 0;
        // The hit table is built only while it is null and hits are recorded; count then marks
        // this frame as the one that fills it, with the six slots first and the grid cells after
        // them.
        if (this.game.hitAreas == null && GameMain.recordHits) {
            this.game.hitAreas = new int[(6 + this.rowCount * (this.colCount))][4];
            count = 1;
        }

        // Slots 0 and 1 sit side by side at mid height, slots 2 and 3 are 30 pixels higher and
        // slots 4 and 5 30 pixels lower, both pairs 15 pixels further out, so 0, 2 and 4 form the
        // left column.
        if (this.slotPositions == null) {
            this.slotPositions = new int[6][2];
            this.slotPositions[0][0] = (screenW >> 2) - 22;
            this.slotPositions[0][1] = topBarH + (infoAreaH >> 1) - 15;
            this.slotPositions[1][0] = (screenW >> 2) + 2;
            this.slotPositions[1][1] = topBarH + (infoAreaH >> 1) - 15;
            this.slotPositions[2][0] = (screenW >> 2) - 22 - 15;
            this.slotPositions[2][1] = topBarH + (infoAreaH >> 1) - 45;
            this.slotPositions[3][0] = (screenW >> 2) + 2 + 15;
            this.slotPositions[3][1] = topBarH + (infoAreaH >> 1) - 45;
            this.slotPositions[4][0] = (screenW >> 2) - 22 - 15;
            this.slotPositions[4][1] = topBarH + (infoAreaH >> 1) + 15;
            this.slotPositions[5][0] = (screenW >> 2) + 2 + 15;
            this.slotPositions[5][1] = topBarH + (infoAreaH >> 1) + 15;
            if (count != 0) {
                this.game.hitAreas[0][0] = this.slotPositions[0][0];
                this.game.hitAreas[0][1] = this.slotPositions[0][1];
                this.game.hitAreas[0][2] = 20;
                this.game.hitAreas[0][3] = 20;
                this.game.hitAreas[1][0] = this.slotPositions[1][0];
                this.game.hitAreas[1][1] = this.slotPositions[1][1];
                this.game.hitAreas[1][2] = 20;
                this.game.hitAreas[1][3] = 20;
                this.game.hitAreas[2][0] = this.slotPositions[2][0];
                this.game.hitAreas[2][1] = this.slotPositions[2][1];
                this.game.hitAreas[2][2] = 20;
                this.game.hitAreas[2][3] = 20;
                this.game.hitAreas[3][0] = this.slotPositions[3][0];
                this.game.hitAreas[3][1] = this.slotPositions[3][1];
                this.game.hitAreas[3][2] = 20;
                this.game.hitAreas[3][3] = 20;
                this.game.hitAreas[4][0] = this.slotPositions[4][0];
                this.game.hitAreas[4][1] = this.slotPositions[4][1];
                this.game.hitAreas[4][2] = 20;
                this.game.hitAreas[4][3] = 20;
                this.game.hitAreas[5][0] = this.slotPositions[5][0];
                this.game.hitAreas[5][1] = this.slotPositions[5][1];
                this.game.hitAreas[5][2] = 20;
                this.game.hitAreas[5][3] = 20;
            }
        }

        for (int i = 0; i < this.slotPositions.length; ++i) {
            // Slots 0 and 1 take the frame at x 20 of the slot image, the four gem slots the frame
            // at x 40.
            DrawUtil.drawRegion(this.slotPositions[i][0], this.slotPositions[i][1], this.stilettoImage, i > 1 ? 40 : 20, 0, 20, 20, g);
            if (this.slotItems[i] != null) {
                DrawUtil.drawRegion(this.slotPositions[i][0] + 2, this.slotPositions[i][1] + 2, this.slotItems[i].icon, 0, 0, this.slotItems[i].icon.getWidth(), this.slotItems[i].icon.getHeight(), g);
            }
        }

        g.setColor(1326079);
        // success rate: the charm's rate plus a bonus for four matching gems
        byte rate = 0;
        StringBuffer buffer = new StringBuffer();
        if (this.slotItems[1] != null) {
            rate = (byte) (0 + this.slotItems[1].successRate);
        }

        if (this.slotItems[2] != null && this.slotItems[3] != null && this.slotItems[4] != null && this.slotItems[5] != null) {
            if (this.slotItems[2].attribute == this.slotItems[3].attribute && this.slotItems[2].attribute == this.slotItems[4].attribute && this.slotItems[2].attribute == this.slotItems[5].attribute) {
                if (this.slotItems[2].quality < 40) {
                    rate += 20;
                } else if (this.slotItems[2].quality == 40) {
                    rate += 10;
                }
            }
        }

        if (rate > 100) {
            rate = 100;
        }

        g.drawString(buffer.append("成功率").append(rate).append("%").toString(), screenW >> 2, topBarH + infoAreaH - 23, 17);
        int pad;
        if (this.largeLayout) {
            pad = 3;
        } else {
            pad = 2;
        }

        int colSpacing = this.largeLayout ? 21 : 19;
        int rowSpacing = this.largeLayout ? 21 : 19;
        // Shift binds looser than minus, so this centers the grid in the right half: on a 240
        // pixel small screen (120 - 76) >> 1 is 22 and gridX is 144.
        int gridX = (screenW >> 1) + pad + ((screenW >> 1) - this.colCount * colSpacing >> 1);
        int gridY = topBarH + (this.largeLayout ? 17 : 15);

        for (int row = 0; row < this.rowCount; ++row) {
            for (int col = 0; col < this.colCount; ++col) {
                int sx = col * colSpacing + gridX;
                int sy = row * rowSpacing + gridY;
                DrawUtil.drawRegion(sx, sy, Assets.slot, 0, 0, 18, 18, g);
                if (count != 0) {
                    this.game.hitAreas[6 + row * (this.colCount) + col][0] = sx;
                    this.game.hitAreas[6 + row * (this.colCount) + col][1] = sy;
                    this.game.hitAreas[6 + row * (this.colCount) + col][2] = 18;
                    this.game.hitAreas[6 + row * (this.colCount) + col][3] = 18;
                }

                // Grid position plus the page offset; cells past the end of items stay empty, so
                // the last page may be partly blank.
                int idx = this.pageIndex * this.rowCount * this.colCount + row * (this.colCount) + col;
                if (this.items != null && idx < this.items.length && this.items[idx] != null && this.items[idx].occupied) {
                    Equipment eq = this.items[idx];
                    DrawUtil.drawRegion(sx + 1, sy + 1, eq.icon, 0, 0, eq.icon.getWidth(), eq.icon.getHeight(), g);
                    if (eq.highlighted) {
                        // The highlight animates through four 20 pixel frames, and after five
                        // counter steps on frames where the frame count is a multiple of 4, the
                        // highlight of the item painted is cleared.
                        DrawUtil.drawRegion(sx, sy, Assets.highlight, 20 * (GameMain.frameCount % 4), 0, 18, 18, g);
                        if (GameMain.frameCount % 4 == 0) {
                            ++this.blinkTick;
                            if (this.blinkTick > 4) {
                                eq.highlighted = false;
                                this.blinkTick = 0;
                            }
                        }
                    }

                    // Counts of 2 to 9 draw one 5 pixel digit; from 10 the tens digit is drawn 5
                    // pixels further left.
                    if (eq.count > 1) {
                        if (eq.count > 9) {
                            DrawUtil.drawRegion(sx + eq.icon.getWidth() - 10, sy + eq.icon.getHeight() - Assets.digits.getHeight(), Assets.digits, 5 * (eq.count / 10), 0, 5, Assets.digits.getHeight(), g);
                        }

                        DrawUtil.drawRegion(sx + eq.icon.getWidth() - 5, sy + eq.icon.getHeight() - Assets.digits.getHeight(), Assets.digits, 5 * (eq.count % 10), 0, 5, Assets.digits.getHeight(), g);
                    }
                }
            }
        }

        // Draws the current page, a separator taken from the arrows image and the page total at
        // the right edge of the upper band.
        DrawUtil.drawDigits(this.pageIndex + 1, screenW - 18 - ((this.largeLayout ? 8 : 6) << 1), topBarH + infoAreaH - (this.largeLayout ? 25 : 16), Assets.arrows, this.largeLayout ? 8 : 6, g, 20);
        DrawUtil.drawRegion(screenW - 18 - (this.largeLayout ? 8 : 6), topBarH + infoAreaH - (this.largeLayout ? 25 : 16), Assets.arrows, this.largeLayout ? 80 : 60, 0, this.largeLayout ? 8 : 6, this.largeLayout ? 12 : 9, g);
        DrawUtil.drawDigits(this.pageCount, screenW - 18, topBarH + infoAreaH - (this.largeLayout ? 25 : 16), Assets.arrows, this.largeLayout ? 8 : 6, g, 20);
        if (this.focusArea == 0) {
            // selectedIndex is recomputed here from the page, row and column, so a key or tap that
            // only changes the row or column takes effect on the next paint.
            this.selectedIndex = this.pageIndex * this.rowCount * this.colCount + this.selectedRow * (this.colCount) + this.selectedCol;
            int fx = this.selectedCol * colSpacing + gridX;
            int fy = this.selectedRow * rowSpacing + gridY;
            DrawUtil.drawFocus(fx - 2, fy - 2, 21, 21, g);
            if (this.items != null && this.selectedIndex < this.items.length && this.items[this.selectedIndex] != null && this.items[this.selectedIndex].occupied) {
                g.setColor(1326079);
                DrawUtil.drawWrappedText(this.items[this.selectedIndex].description, 0 + (this.largeLayout ? 14 : 9), topBarH + infoAreaH + (this.largeLayout ? 10 : 8), screenW - ((this.largeLayout ? 14 : 9) << 1), panelAreaH - infoAreaH - ((this.largeLayout ? 10 : 8) << 1), g);
            }
        } else if (this.focusArea == 1) {
            // In slot focus selectedIndex must be 0 to 5, since it indexes slotPositions directly.
            DrawUtil.drawFocus(this.slotPositions[this.selectedIndex][0] - 2, this.slotPositions[this.selectedIndex][1] - 2, 23, 23, g);
            if (this.slotItems[this.selectedIndex] != null) {
                g.setColor(1326079);
                DrawUtil.drawWrappedText(this.slotItems[this.selectedIndex].description, 0 + (this.largeLayout ? 14 : 9), topBarH + infoAreaH + (this.largeLayout ? 10 : 8), screenW - ((this.largeLayout ? 14 : 9) << 1), panelAreaH - infoAreaH - ((this.largeLayout ? 10 : 8) << 1), g);
            }
        }

        DrawUtil.drawSoftKeys("菜单", "返回", g);
        DrawUtil.drawHeader(GameMain.getWidth() >> 1, 5, 17, g);
        if (GameMain.inputLocked) {
            DrawUtil.drawBusy(null, g);
        }

    }

    /**
     * Needs game.hitAreas to be filled by paint first. A tap on the second button rect flips the
     * page; otherwise the first hit area wins, and tapping the entry that already has focus acts
     * like key -6 and opens the menu.
     */
    public final void handlePointer(int x, int y) {
        if (!GameMain.inputLocked) {
            if (!DrawUtil.hitTest(x, y, Layout.buttonRects[1][0], Layout.buttonRects[1][1], Layout.buttonRects[1][2], Layout.buttonRects[1][3])) {
                for (int i = 0; i < this.game.hitAreas.length; ++i) {
                    if (DrawUtil.hitTest(x, y, this.game.hitAreas[i][0], this.game.hitAreas[i][1], this.game.hitAreas[i][2], this.game.hitAreas[i][3])) {
                        if (i < 6) {
                            if (this.focusArea == 1 && this.selectedIndex == i) {
                                this.handleKey(-6);
                                return;
                            }

                            this.focusArea = 1;
                            this.selectedIndex = i;
                            return;
                        }

                        if (i >= 6) {
                            // This compares against the grid index including the page offset,
                            // as paint computes it.
                            int cell = this.pageIndex * this.rowCount * this.colCount + i - 6;
                            if (this.focusArea != 0 || this.selectedIndex != cell) {
                                this.focusArea = 0;
                                this.selectedIndex = cell;
                                this.selectedRow = (i - 6) / (this.colCount);
                                this.selectedCol = (i - 6) % (this.colCount);
                                return;
                            }

                            this.handleKey(-6);
                            return;
                        }
                    }
                }

            } else {
                this.handleKey(35);
            }
        }
    }

    /**
     * Key -7 leaves the screen, -6 and -5 open the action menu, -1 to -4 move the focus and 35
     * flips the page; nothing happens while input is locked.
     */
    public final void handleKey(int code) {
        if (!GameMain.inputLocked) {
            switch(code) {
            case -7:
                this.game.sendCommand((byte) 30);
                // Clearing the reference drops this screen from GameMain, so no further calls
                // should reach this instance.
                this.game.stoneSynthesis = null;
                return;
            case -6:
            case -5:
                if (this.focusArea == 0) {
                    Menu menu = this.game.menu;
                    String[] options = new String[]{"(1)放上", "(2)合成"};
                    // Both focus areas use menu id 53; the chosen row comes back as the action of
                    // handleFire, 0 for place or take off and 1 for synthesize.
                    menu.show(options, (byte) 53, false, true);
                    return;
                } else if (this.focusArea == 1) {
                    Menu menu = this.game.menu;
                    String[] options = new String[]{"(1)取下", "(2)合成"};
                    menu.show(options, (byte) 53, false, true);
                }

                return;
            case -4:
                if (this.focusArea == 0) {
                    if (this.selectedCol < (this.colCount) - 1) {
                        ++this.selectedCol;
                    }
                } else if (this.focusArea == 1) {
                    // right column of the slots leads back to the item grid
                    if (this.selectedIndex != 0 && this.selectedIndex != 2 && this.selectedIndex != 4) {
                        this.selectedIndex = 0;
                        this.focusArea = 0;
                        return;
                    }

                    ++this.selectedIndex;
                }
                break;
            case -3:
                if (this.focusArea == 0) {
                    if (this.selectedCol > 0) {
                        --this.selectedCol;
                        break;
                    }

                    // Moving left from the first grid column enters the slots at index 0; row and
                    // column are kept for the way back.
                    this.focusArea = 1;
                    this.selectedIndex = 0;

                    break;
                } else {
                    if (this.focusArea == 1 && (this.selectedIndex == 1 || this.selectedIndex == 3 || this.selectedIndex == 5)) {
                        --this.selectedIndex;
                        return;
                    }
                }
                break;
            case -2:
                if (this.focusArea == 0) {
                    if (this.selectedRow < this.rowCount - 1) {
                        ++this.selectedRow;
                    }
                } else if (this.focusArea == 1) {
                    // In the slot columns moving down goes 2 to 0 to 4 on the left and 3 to 1 to 5
                    // on the right; 4 and 5 stay put.
                    if (this.selectedIndex == 0) {
                        this.selectedIndex = 4;
                        return;
                    }

                    if (this.selectedIndex == 1) {
                        this.selectedIndex = 5;
                        return;
                    }

                    if (this.selectedIndex == 2) {
                        this.selectedIndex = 0;
                        return;
                    }

                    if (this.selectedIndex == 3) {
                        this.selectedIndex = 1;
                        return;
                    }
                }
                break;
            case -1:
                if (this.focusArea == 0) {
                    if (this.selectedRow > 0) {
                        --this.selectedRow;
                    }
                } else if (this.focusArea == 1) {
                    // Moving up reverses the down order: 4 to 0 to 2 on the left and 5 to 1 to 3
                    // on the right.
                    if (this.selectedIndex == 0) {
                        this.selectedIndex = 2;
                        return;
                    }

                    if (this.selectedIndex == 1) {
                        this.selectedIndex = 3;
                        return;
                    }

                    if (this.selectedIndex == 4) {
                        this.selectedIndex = 0;
                        return;
                    }

                    if (this.selectedIndex == 5) {
                        this.selectedIndex = 1;
                        return;
                    }
                }
                break;
            case 35:
                // Wraps to page 0 after the last page, and pageCount is always at least 1, so the
                // modulo is defined.
                this.pageIndex = (this.pageIndex + 1) % this.pageCount;
            }

        }
    }

    /**
     * Action 0 places the focused grid item into the slot matching its type, or returns the
     * focused slot item to the grid; action 1 checks the slots and either shows an error or opens
     * the box of type 65.
     */
    public final void handleFire(int action) {
        switch(action) {
        case 0:
            if (this.focusArea == 0) {
                // An entry whose occupied flag is false has all its units slotted, so it cannot be
                // placed again.
                if (this.items == null || this.selectedIndex >= this.items.length || this.items[this.selectedIndex] == null || !this.items[this.selectedIndex].occupied) {
                    return;
                }

                if (this.items[this.selectedIndex].type == 0) {
                    if (this.slotItems[0] == null) {
                        this.moveToSlot(0);
                        return;
                    }

                    this.game.messageBox.show((String)null, "请先取下灵石再放上该物品!", (byte)19);
                    return;
                }

                if (this.items[this.selectedIndex].type == 1) {
                    if (this.slotItems[1] == null) {
                        this.moveToSlot(1);
                        return;
                    }

                    this.game.messageBox.show((String)null, "请先取下合成符再放上该物品!", (byte)19);
                    return;
                }

                // Gems fill the first free slot among 2 to 5, so four gems of one stack go into
                // slots 2, 3, 4 and 5 in order.
                if (this.items[this.selectedIndex].type == 2) {
                    if (this.slotItems[2] == null) {
                        this.moveToSlot(2);
                        return;
                    }

                    if (this.slotItems[3] == null) {
                        this.moveToSlot(3);
                        return;
                    }

                    if (this.slotItems[4] == null) {
                        this.moveToSlot(4);
                        return;
                    }

                    if (this.slotItems[5] == null) {
                        this.moveToSlot(5);
                        return;
                    }

                    this.game.messageBox.show((String)null, "请先取下合成宝石再放上该物品!", (byte)19);
                    return;
                }
            } else {
                if (this.focusArea == 1) {
                    if (this.slotItems[this.selectedIndex] == null) {
                        return;
                    }

                    // return the slotted item to its grid entry
                    if (!this.items[this.slotItems[this.selectedIndex].slotIndex].occupied) {
                        this.items[this.slotItems[this.selectedIndex].slotIndex].occupied = true;
                    } else {
                        this.items[this.slotItems[this.selectedIndex].slotIndex].count++;
                    }

                    this.slotItems[this.selectedIndex] = null;
                    return;
                }
            }
            break;
        case 1:
            if (this.slotItems[0] == null) {
                this.game.messageBox.show("温馨提示", "请放上需要合成的灵石!", (byte)19);
                return;
            }

            // Slot 1 is not required here; sendSynthesis writes 0 in its place when it is empty.
            if (this.slotItems[2] == null || this.slotItems[3] == null || this.slotItems[4] == null || this.slotItems[5] == null) {
                this.game.messageBox.show("温馨提示", "请放上需要合成的宝石,四个宝石缺一不可!", (byte)19);
                return;
            }

            if (this.slotItems[2].attribute == this.slotItems[3].attribute && this.slotItems[2].attribute == this.slotItems[4].attribute && this.slotItems[2].attribute == this.slotItems[5].attribute) {
                this.game.messageBox.show("温馨提示", "合成失败!宝石消失!ξ合成成功!得到一个更高级的宝石!是否继续?", (byte)65);
                return;
            }

            this.game.messageBox.show("温馨提示", "宝石类型必须全部都相同才能合成!", (byte)19);
            return;
        }

    }

    /**
     * Each placement takes one unit: a count of 3 becomes 2, and a count of 1 leaves the count at
     * 1 but marks the entry unoccupied.
     */
    private void moveToSlot(int i) {
        if (this.items[this.selectedIndex].count > 1) {
            this.items[this.selectedIndex].count--;
        } else {
            this.items[this.selectedIndex].occupied = false;
        }

        this.slotItems[i] = this.items[this.selectedIndex];
        this.slotItems[i].slotIndex = this.selectedIndex;
    }

    /**
     * Expects slots 0 and 2 to 5 filled, as handleFire checks before its confirm box. Writes the
     * four gem ids first, then the slot 0 id, then the slot 1 id or 0, and locks input until
     * onSynthesizeResult unlocks it.
     */
    public final void sendSynthesis() {
        Message msg = PacketFactory.create(13003);
        msg.writeLong(this.slotItems[2].itemId);
        msg.writeLong(this.slotItems[3].itemId);
        msg.writeLong(this.slotItems[4].itemId);
        msg.writeLong(this.slotItems[5].itemId);
        msg.writeLong(this.slotItems[0].itemId);
        if (this.slotItems[1] != null) {
            msg.writeLong(this.slotItems[1].itemId);
        } else {
            msg.writeLong(0L);
        }

        GameMain.getInstance().network.send(msg);
        GameMain.inputLocked = true;
    }
}
