/*
 * Runs a screen where the player moves an equipment item, a recording stone and an optional lucky
 * charm from a paged inventory grid into three slots, types a short text and sends a record
 * request. loadItems fills the grid from a packet. paint draws the screen and also derives
 * selectedIndex and the touch rectangles in game.mapTiles. keyAction, pointerPressed and
 * commandAction move focus and move items between grid and slots. Each request sets
 * GameCanvas.sceneBusy, so input is ignored and a dialog is drawn until showResult, updateItem or
 * loadItems clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Grid and slots refer to the same Item2 objects, so a stack count changed through one array shows
 * in the other.
 */
public final class RecordScreen {
  private GameCanvas game;
  /**
   * Picks the 4x5 grid and the larger page-indicator glyphs; otherwise the grid is 3x4.
   */
  private boolean largeScreen;
  private int rows;
  private int cols;

  /**
   * Meaning depends on focus: with focus 0 it is an index into items that includes the page
   * offset, with focus 1 a slot index 0 to 2, and with focus 2 it is kept at 0.
   */
  private int selectedIndex;
  /**
   * Row and column are page-local; paint combines them with page to rebuild selectedIndex while
   * the grid has focus.
   */
  private int selectedRow;
  private int selectedColumn;
  // 0: item grid, 1: recording slots, 2: text field
  private int focus;
  // positions of the three slots and the text field
  private int[][] item;
  /**
   * Zero-based page shown in the grid; it is not reset when the list changes.
   */
  private int page;
  /**
   * Kept at least 1, so the modulo in the KEY_POUND handler never divides by zero.
   */
  private int pageCount;

  private Image stilettoImage;
  // 0: equipment, 1: recording stone, 2: lucky charm
  private Item2[] slots;

  public String text;

  private Item2[] items;

  /**
   * The stiletto image holds three 20x20 frames side by side, one drawn behind each slot.
   */
  public RecordScreen() {
    game = GameCanvas.getInstance();
    largeScreen = GameCanvas.wideScreen;
    rows = this.largeScreen ? 4 : 3;
    cols = this.largeScreen ? 5 : 4;
    selectedIndex = 0;
    selectedRow = 0;
    selectedColumn = 0;
    focus = 0;
    item = null;
    page = 0;
    pageCount = 1;
    slots = new Item2[3];
    text = "";
    items = null;
    stilettoImage = GameImages.loadFromResource("/image/stiletto_studded.png");
  }

  /**
   * Reads one record per item in fixed field order; the price field is present only for kind 0, so
   * the reads must stay in this order or every later field shifts.
   */
  public final void loadItems(PacketBuffer packet) {
    // The leading int is read only to advance past it.
    packet.readInt();
    items = new Item2[packet.readByte()];
    for (int i = 0; i < items.length; i++) {
      Item2 item;
      (item = new Item2()).kind = packet.readByte();
      item.expiresAt = packet.readLong();
      item.slot = packet.readByte();
      item.rarity = packet.readByte();
      // The icon is chosen by rarity, masked to 0 to 255 so a negative byte still gives a
      // non-negative file name.
      item.icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/").append(item.rarity & 0xFF).append(".png").toString());
      if (item.kind == 0) {
        item.price = packet.readInt();
      }

      item.description = packet.readString();
      item.visible = true;
      items[i] = item;
    }

    // Clears the busy flag that a request set, so input is accepted again.
    GameCanvas.sceneBusy = false;
    // Rounds up to whole pages: 13 items at 12 per page gives (13 + 11) / 12 = 2, and 0 items
    // gives 0, which max raises to 1.
    pageCount = Math.max(1, (items.length + rows * cols - 1) / (rows * cols));
    game.setSystemState((byte) 82);
  }

  /**
   * Reads one result code and reports it. Focus returns to the slots first, so a description that
   * updateItem reads later goes into slots[0].
   */
  public final void showResult(PacketBuffer packet) {
    focus = 1;
    selectedIndex = 0;
    switch (packet.readByte()) {
      case 0:
        game.dialogBox.showMessage("Xin chúc mừng:", "Văn bản ghi thành công!", (byte) 19);
        // Success returns without clearing sceneBusy, because finishRecord has just sent a
        // follow-up request and set the flag again.
        finishRecord(true);
        return;
      case 1:
        game.dialogBox.showMessage("Lời khuyên:", "Server không thể tìm thấy các thiết bị!", (byte) 19);
        break;
      case 2:
        game.dialogBox.showMessage("Lời khuyên:", "Server không thể tìm thấy những bùa may mắn!", (byte) 19);
        break;
      case 3:
        game.dialogBox.showMessage("Lời khuyên:", "Server không thể tìm thấy đá ghi!!", (byte) 19);
        break;
      case 4:
        game.dialogBox.showMessage("Lời khuyên:", "Bạn không có đủ tiền để ghi các trang thiết bị!", (byte) 19);
        break;
      case 5:
        game.dialogBox.showMessage("Lời khuyên:", "Epic cấp trang thiết bị cao cấp cần ghi khắc đá!", (byte) 19);
        break;
      case 6:
        game.dialogBox.showMessage("Tôi hối tiếc:", "Nhận thất bại, thiết bị biến mất, tiếp tục nhiên liệu!", (byte) 19);
        // Code 6 drops the equipment along with the stone and charm; any code not listed shows no
        // message and only clears the busy flag.
        finishRecord(false);
        break;
      case 7:
        game.dialogBox.showMessage("Lời khuyên:", "danh tiếng của bạn không đủ điều kiện ghi trên thiết bị!", (byte) 19);
        break;
    }

    GameCanvas.sceneBusy = false;
  }

  /**
   * The stone and charm are cleared in both outcomes without being returned to the grid, so their
   * counts stay reduced. On success the equipment stays in slots[0] and its description is
   * requested again with packet 10717.
   */
  private void finishRecord(boolean success) {
    if (success) {
      PacketBuffer packet;
      (packet = GameMain.newPacket(10717)).writeLong(slots[0].expiresAt);
      GameCanvas.getInstance().gameClient.send(packet);
      GameCanvas.sceneBusy = true;
    } else {
      // The failed equipment is only removed from the slot; its grid entry stays hidden because
      // placing it set visible to false.
      slots[0] = null;
    }

    slots[1] = null;
    slots[2] = null;
    text = "";
  }

  /**
   * Stores a description string that was requested. With focus 0 it goes to the selected grid
   * item, with focus 1 it always goes to slots[0] whatever slot is selected, and with focus 2
   * nothing is read.
   */
  public final void updateItem(PacketBuffer packet) {
    if (focus == 0) {
      items[selectedIndex].description = packet.readString();
    } else if (focus == 1) {
      slots[0].description = packet.readString();
    }

    GameCanvas.sceneBusy = false;
  }

  /**
   * Also records layout state: item positions and the mapTiles hit rectangles are computed here,
   * and the focus-0 selectedIndex is rebuilt here, so input handlers depend on at least one paint
   * having run.
   */
  public final void paint(Graphics graphics) {
    int titleHeight;
    int blockWidth;
    int blockHeight;
    int fillTiles;
    int gridX;
    int column;
    int row;
    int cellY;
    titleHeight = GameImages.titleBlank.getHeight();
    blockWidth = GameCanvas.getScreenWidth();
    // The panel height leaves room for the title at the top and the menu labels at the bottom.
    blockHeight = (GameCanvas.getScreenHeight() - titleHeight) - (GameImages.menuWord.getHeight() + 8 - 2);
    graphics.setColor(0x5b7d83);
    graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    UiDraw.drawBannerText("Công nhận", 0, 0, graphics);
    // Splits the area into two top half-width panels, slots on the left and grid on the right,
    // plus a full-width bottom panel for text and descriptions.
    UiDraw.drawNineSlice(0, titleHeight, blockWidth >> 1, blockHeight >> 1, GameImages.messageBlank, 0, 0,
        GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
    UiDraw.drawNineSlice(blockWidth >> 1, titleHeight, blockWidth >> 1, blockHeight >> 1, GameImages.messageBlank, 0, 0,
        GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
    UiDraw.drawNineSlice(0, titleHeight + (blockHeight >> 1), blockWidth, blockHeight >> 1, GameImages.messageBlank, 0, 0,
        GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
    fillTiles = 0;
    // The touch table is built only when the device reports pointer events and no table exists
    // yet. fillTiles limits the filling to this one paint.
    if ((game.mapTiles == null) && GameCanvas.hasPointerEvents) {
      // Entries 0 to 2 are the slots, 3 is the text field and 4 onward are the grid cells of one
      // page, each as {x, y, width, height}.
      game.mapTiles = new int[4 + (rows * cols)][4];
      fillTiles = 1;
    }

    // Positions are computed once from the screen size of the first paint. With a width of 240 the
    // slots sit at x 50, 30 and 70: slot 0 above, slots 1 and 2 side by side below.
    if (item == null) {
      item = new int[4][2];
      item[0][0] = (blockWidth >> 2) - 10;
      item[0][1] = titleHeight + (blockHeight >> 2) - 30;
      item[1][0] = (blockWidth >> 2) - 30;
      item[1][1] = titleHeight + (blockHeight >> 2);
      item[2][0] = (blockWidth >> 2) + 10;
      item[2][1] = titleHeight + (blockHeight >> 2);
      // Simplifies to 20, so the text field starts 20 pixels in and is 40 pixels narrower than the
      // screen.
      item[3][0] = (blockWidth - (blockWidth - 40)) >> 1;
      item[3][1] = titleHeight + (blockHeight >> 1) + 8;
      if (fillTiles != 0) {
        game.mapTiles[0][0] = item[0][0];
        game.mapTiles[0][1] = item[0][1];
        game.mapTiles[0][2] = 20;
        game.mapTiles[0][3] = 20;
        game.mapTiles[1][0] = item[1][0];
        game.mapTiles[1][1] = item[1][1];
        game.mapTiles[1][2] = 20;
        game.mapTiles[1][3] = 20;
        game.mapTiles[2][0] = item[2][0];
        game.mapTiles[2][1] = item[2][1];
        game.mapTiles[2][2] = 20;
        game.mapTiles[2][3] = 20;
        game.mapTiles[3][0] = item[3][0];
        game.mapTiles[3][1] = item[3][1];
        game.mapTiles[3][2] = blockWidth - 40;
        game.mapTiles[3][3] = UiLayout.lineHeight - 2;
      }
    }

    UiDraw.drawImageRegion(item[0][0], item[0][1], stilettoImage, 0, 0, 20, 20, graphics);
    UiDraw.drawImageRegion(item[1][0], item[1][1], stilettoImage, 20, 0, 20, 20, graphics);
    UiDraw.drawImageRegion(item[2][0], item[2][1], stilettoImage, 40, 0, 20, 20, graphics);
    // Slot icons are inset by 2 pixels inside their 20x20 frames.
    for (column = 0; column < slots.length; column++) {
      if (slots[column] != null) {
        UiDraw.drawImageRegion(item[column][0] + 2, item[column][1] + 2, slots[column].icon, 0, 0,
            slots[column].icon.getWidth(), slots[column].icon.getHeight(), graphics);
      }
    }

    graphics.setColor(0x143bff);
    // The success-rate label depends only on whether a lucky charm is placed.
    if (slots[2] == null) {
      graphics.drawString("5% tỷ lệ thành công", blockWidth >> 2, (titleHeight + (blockHeight >> 1) - 23), 17);
    } else {
      graphics.drawString("100% tỷ lệ thành công", blockWidth >> 2, (titleHeight + (blockHeight >> 1) - 23), 17);
    }

    // Centres cols*20 pixels in the right half and adds a small nudge. Example: width 240 on a
    // large screen gives 120 + (120 - 100) / 2 + 3 = 133.
    gridX = (blockWidth >> 1) + (((blockWidth >> 1) - (cols * 20)) >> 1) + (this.largeScreen ? 3 : 2);
    // column is reused here as the top y of the grid.
    column = titleHeight + (this.largeScreen ? 12 : 11);
    for (row = 0; row < rows; row++) {
      for (int i = 0; i < cols; i++) {
        final int cellX;
        cellX = i * 20 + gridX;
        cellY = row * 20 + column;
        UiDraw.drawImageRegion(cellX, cellY, GameImages.itemBlank, 0, 0, 18, 18, graphics);
        if (fillTiles != 0) {
          // Touch entries use the page-local cell number, so the same rectangles serve every page.
          game.mapTiles[4 + row * cols + i][0] = cellX;
          game.mapTiles[4 + row * cols + i][1] = cellY;
          game.mapTiles[4 + row * cols + i][2] = 18;
          game.mapTiles[4 + row * cols + i][3] = 18;
        }

        final int itemIndex;
        // Adds the page offset; cells past the end of items stay empty.
        itemIndex = page * rows * cols + row * cols + i;
        if (items != null && itemIndex < items.length && items[itemIndex] != null && items[itemIndex].visible) {
          Item2 item = items[itemIndex];
          UiDraw.drawImageRegion(cellX + 1, cellY + 1, item.icon, 0, 0, item.icon.getWidth(), item.icon.getHeight(),
              graphics);
          // A count badge is drawn only for stacks above 1, using 5-pixel-wide digit frames from
          // icon02. For 23, frame 2 is drawn as the tens digit and frame 3 as the ones digit.
          if (item.slot > 1) {
            if (item.slot > 9) {
              UiDraw.drawImageRegion((cellX + item.icon.getWidth()) - 10, (cellY + item.icon.getHeight()) - GameImages.icon02.getHeight(),
                  GameImages.icon02, 5 * (item.slot / 10), 0, 5, GameImages.icon02.getHeight(), graphics);
            }

            UiDraw.drawImageRegion((cellX + item.icon.getWidth()) - 5, (cellY + item.icon.getHeight()) - GameImages.icon02.getHeight(),
                GameImages.icon02, 5 * (item.slot % 10), 0, 5, GameImages.icon02.getHeight(), graphics);
          }
        }
      }
    }

    // Draws the page indicator as current page, a separator glyph from icon01, then the page
    // total.
    UiDraw.drawNumber(page + 1, (blockWidth - 18) - ((this.largeScreen ? 8 : 6) << 1),
        (titleHeight + (blockHeight >> 1) - (this.largeScreen ? 25 : 16)), GameImages.icon01, this.largeScreen ? 8 : 6, graphics, 20);
    UiDraw.drawImageRegion(blockWidth - 18 - (this.largeScreen ? 8 : 6), titleHeight + (blockHeight >> 1) - (this.largeScreen ? 25 : 16),
        GameImages.icon01, this.largeScreen ? 80 : 60, 0, this.largeScreen ? 8 : 6, this.largeScreen ? 12 : 9, graphics);
    UiDraw.drawNumber(pageCount, blockWidth - 18, (titleHeight + (blockHeight >> 1) - (this.largeScreen ? 25 : 16)), GameImages.icon01, this.largeScreen ? 8 : 6,
        graphics, 20);
    UiDraw.fillPanel(item[3][0], item[3][1], blockWidth - 40, UiLayout.lineHeight - 2, graphics);
    // Placeholder text shows only when the field is blank and not focused.
    if (!text.trim().equals("") || focus == 2) {
      graphics.setColor(0xaf14ff);
      graphics.drawString(text, item[3][0] + 5, item[3][1] + 1, 20);
    } else {
      graphics.setColor(0x565656);
      graphics.drawString("Bấm phím OK để nhập văn bản ở đây", item[3][0] + 5, item[3][1] + 1, 20);
    }

    if (focus == 0) {
      // Keyboard moves change only row and column, and this line turns them into the item index
      // for the current page.
      selectedIndex = page * rows * cols + selectedRow * cols + selectedColumn;
      UiDraw.drawSmallCornerFrame((selectedColumn * 20 + gridX) - 2, (selectedRow * 20 + column) - 2, 21, 21, graphics);
      if (items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].visible) {
        graphics.setColor(0x143bff);
        UiDraw.drawScrollingText(items[selectedIndex].description, item[3][0] - 5, item[3][1] + UiLayout.lineHeight,
            blockWidth - ((this.largeScreen ? 14 : 9) << 1), blockHeight - item[3][1] - 5, graphics);
        // Equipment (kind 0) gets two bottom icons, matching the two extra touch areas that
        // pointerPressed checks for it.
        if (items[selectedIndex].kind == 0) {
          UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 20, graphics);
          UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 8, 24, graphics);
        } else {
          UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 17, graphics);
        }
      } else {
        UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 17, graphics);
      }
    } else if (focus == 1) {
      UiDraw.drawSmallCornerFrame(item[selectedIndex][0] - 2, item[selectedIndex][1] - 2, 23, 23, graphics);
      if (slots[selectedIndex] != null) {
        graphics.setColor(0x143bff);
        UiDraw.drawScrollingText(slots[selectedIndex].description, item[3][0] - 5, item[3][1] + UiLayout.lineHeight,
            blockWidth - ((this.largeScreen ? 14 : 9) << 1), blockHeight - item[3][1] - 5, graphics);
        if (slots[selectedIndex].kind == 0) {
          UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 20, graphics);
          UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 8, 24, graphics);
        } else {
          UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 17, graphics);
        }
      } else {
        graphics.setColor(0xaf14ff);
        // An empty slot shows a hint for that slot's role instead of a description.
        if ((slots[0] == null) && (selectedIndex == 0)) {
          UiDraw.drawScrollingText("Mẹo】 【thiết bị để ghi đặt ở đó!", item[3][0] - 5, item[3][1] + UiLayout.lineHeight, blockWidth - ((this.largeScreen ? 14 : 9) << 1),
              blockHeight - item[3][1] - 5, graphics);
        } else if ((slots[1] == null) && (selectedIndex == 1)) {
          UiDraw.drawScrollingText("Mẹo】 【ghi đá đặt ở đó!", item[3][0] - 5, item[3][1] + UiLayout.lineHeight, blockWidth - ((this.largeScreen ? 14 : 9) << 1),
              blockHeight - item[3][1] - 5, graphics);
        } else if ((slots[2] == null) && (selectedIndex == 2)) {
          UiDraw.drawScrollingText("Mẹo】 【ghi đặt có bùa may mắn, có thể tăng tỷ lệ thành công!", item[3][0] - 5, item[3][1] + UiLayout.lineHeight,
              blockWidth - ((this.largeScreen ? 14 : 9) << 1), blockHeight - item[3][1] - 5, graphics);
        }

        UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 17, graphics);
      }
    } else if ((focus == 2) && ((GameCanvas.frameCounter % 2) == 0)) {
      graphics.setColor(0xaf14ff);
      graphics.drawString(new StringBuffer().append(text).append("|").toString(), item[3][0] + 5, item[3][1] + 1, 20);
    }

    UiDraw.drawLabelPair("Menu", "Quay trở lại", graphics);
    // While a request is pending, a dialog is drawn over the screen.
    if (GameCanvas.sceneBusy) {
      UiDraw.drawDialog(null, graphics);
    }
  }

  /**
   * Touch input maps onto keyAction or focus changes. It expects game.mapTiles to have been built
   * by paint.
   */
  public final void pointerPressed(int x, int y) {
    int i;
    if (GameCanvas.sceneBusy) {
      return;
    }

    // With equipment selected, touch area 0 acts as KEY_STAR and area 2 as KEY_POUND. For anything
    // else, area 1 acts as KEY_POUND to turn the page.
    if (((((focus == 0) && (items != null)) && (selectedIndex < items.length)) && ((items[selectedIndex] != null) && (items[selectedIndex].visible)) && (items[selectedIndex].kind == 0)) || (((focus == 1) && (slots[selectedIndex] != null)) && (slots[selectedIndex].kind == 0))) {
      if (UiDraw.isInRect(x, y, UiLayout.itemRects[0][0], UiLayout.itemRects[0][1], UiLayout.itemRects[0][2], UiLayout.itemRects[0][3])) {
        keyAction(Canvas.KEY_STAR);
        return;
      }

      if (UiDraw.isInRect(x, y, UiLayout.itemRects[2][0], UiLayout.itemRects[2][1], UiLayout.itemRects[2][2], UiLayout.itemRects[2][3])) {
        keyAction(Canvas.KEY_POUND);
        return;
      }
    } else if (UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
      keyAction(Canvas.KEY_POUND);
      return;
    }

    // The first rectangle that contains the point wins. Tapping the element that already has focus
    // opens its menu through key -6, and tapping another element only moves focus.
    for (i = 0; i < game.mapTiles.length; i++) {
      if (UiDraw.isInRect(x, y, game.mapTiles[i][0], game.mapTiles[i][1], game.mapTiles[i][2], game.mapTiles[i][3])) {
        if (i < 3) {
          if (focus == 1 && selectedIndex == i) {
            keyAction(-6);
            break;
          }

          focus = 1;
          selectedIndex = i;
          break;
        }

        if (i == 3) {
          if (focus == 2) {
            keyAction(-6);
            break;
          }

          focus = 2;
          selectedIndex = 0;
          break;
        }

        if (i > 3) {
          // The touch index is page-local, so the page offset is added before comparing it with
          // selectedIndex.
          if (focus == 0 && selectedIndex == page * rows * cols + i - 4) {
            keyAction(-6);
            break;
          }

          focus = 0;
          // Leaves out the page offset, but only row and column are used afterward, and paint adds
          // page back when it rebuilds selectedIndex.
          selectedIndex = i - 4;
          selectedRow = selectedIndex / cols;
          selectedColumn = selectedIndex % cols;
          break;
        }
        break;
      }
    }
  }

  /**
   * Ignored while a request is pending. Negative codes move focus between grid, slots and text
   * field, and the menu keys open option lists handled by commandAction.
   */
  public final void keyAction(int key) {
    if (GameCanvas.sceneBusy) {
      return;
    }

    switch (key) {
      // At column 0 this leaves the grid for slot 0. Inside the slots it selects slot 1, the
      // lower-left slot.
      case -3:
        if (focus == 0) {
          if (selectedColumn > 0) {
            selectedColumn--;
          } else {
            focus = 1;
            selectedIndex = 0;
          }
        } else if (focus == 1) {
          selectedIndex = 1;
        }

        return;
      case -4:
        if (focus == 0) {
          if (selectedColumn < cols - 1) {
            selectedColumn++;
          }
        } else if (focus == 1) {
          // Moving right from slot 2 enters the grid. selectedRow and selectedColumn keep their
          // old values, and paint recomputes selectedIndex from them.
          if (selectedIndex != 2) {
            selectedIndex = 2;
          } else {
            focus = 0;
            selectedIndex = 0;
          }
        }

        return;
      case -1:
        if (focus == 0) {
          if (selectedRow > 0) {
            selectedRow--;
          }
        } else if (focus == 1) {
          selectedIndex = 0;
        } else if (focus == 2) {
          focus = 0;
          selectedIndex = 0;
        }

        return;
      case -2:
        if (focus == 0) {
          if (selectedRow < rows - 1) {
            selectedRow++;
          } else {
            // Going down from the last grid row, or from either lower slot, moves focus to the
            // text field.
            focus = 2;
            selectedIndex = 0;
          }
        } else if (focus == 1) {
          if (selectedIndex == 0) {
            selectedIndex = 1;
          } else if ((selectedIndex == 1) || (selectedIndex == 2)) {
            focus = 2;
            selectedIndex = 0;
          }
        }

        return;
      case Canvas.KEY_STAR:
        // Asks the server for the description of the selected equipment with packet 10717. Other
        // selections make this key do nothing.
        if ((focus == 0) && (items != null) && (selectedIndex < items.length) && (items[selectedIndex] != null) && (items[selectedIndex].visible) && (items[selectedIndex].kind == 0)) {
          PacketBuffer packet;
          (packet = GameMain.newPacket(10717)).writeLong(items[selectedIndex].expiresAt);
          GameCanvas.getInstance().gameClient.send(packet);
          GameCanvas.sceneBusy = true;
          return;
        }

        if ((focus == 1) && (slots[selectedIndex] != null) && (slots[selectedIndex].kind == 0)) {
          PacketBuffer packet;
          (packet = GameMain.newPacket(10717)).writeLong(slots[selectedIndex].expiresAt);
          GameCanvas.getInstance().gameClient.send(packet);
          GameCanvas.sceneBusy = true;
          return;
        }

        break;
      // In the text field, key -5 opens text input directly, while -6 shows a menu whose single
      // option leads to commandAction(1).
      case -6: // fall through
      case -5:
        if (focus == 0) {
          game.hudPanel.show(new String[]{"(1) đặt", "(2) ghi"}, (byte) 51, false, true);
        } else if (focus == 1) {
          game.hudPanel.show(new String[]{"(1) loại bỏ", "(2) ghi"}, (byte) 51, false, true);
        } else if (focus == 2) {
          if (key == -5) {
            game.gameClient.inputForm.configure("Văn bản ghi", (byte) 21, null);
            return;
          }

          if (key == -6) {
            game.hudPanel.show(new String[]{"(1) ghi"}, (byte) 51, false, true);
          }
        }

        return;
      case Canvas.KEY_POUND:
        // Cycles through pages: with pageCount 2 the page goes 0, 1, 0.
        page = (page + 1) % pageCount;
        return;
      case -7:
        game.setSystemState((byte) 30);
        // Leaves the screen by switching system state and dropping the game's reference to this
        // screen.
        game.recordScreen = null;
        return;
    }
  }

  /**
   * Command 0 places the selected grid item, removes the selected slot item, or in the text field
   * acts like command 1. Command 1 validates the setup and asks for confirmation.
   */
  public final void commandAction(int command) {
    switch (command) {
      case 0:
        if (focus == 0) {
          // Empty cells, hidden items and indexes past the end, which are possible after paging,
          // are ignored.
          if ((items == null) || (selectedIndex >= items.length) || (items[selectedIndex] == null) || (!items[selectedIndex].visible)) {
            return;
          }

          if (items[selectedIndex].kind == 0) {
            // Equipment is never stacked, so it is hidden whole instead of having its count
            // reduced.
            if (slots[0] == null) {
              items[selectedIndex].visible = false;
              slots[0] = items[selectedIndex];
              // version keeps the grid index so the item can be returned to the same entry later.
              slots[0].version = selectedIndex;
              return;
            }

            game.dialogBox.showMessage(null, "Xin vui lòng loại bỏ các thiết bị đã sống lại trên bài viết!", (byte) 19);
            return;
          }

          if (items[selectedIndex].kind == 2) {
            if (slots[1] == null) {
              // Stones and charms take one from the stack. Because slot and grid share the object,
              // a stack of 3 shows 2 in both places, and the last one is hidden instead.
              if (items[selectedIndex].slot > 1) {
                items[selectedIndex].slot--;
              } else {
                items[selectedIndex].visible = false;
              }

              slots[1] = items[selectedIndex];
              slots[1].version = selectedIndex;
              return;
            }

            game.dialogBox.showMessage(null, "Xin vui lòng loại đá khắc đã sống lại trên bài viết!", (byte) 19);
            return;
          }

          if (items[selectedIndex].kind == 1) {
            if (slots[2] == null) {
              if (items[selectedIndex].slot > 1) {
                items[selectedIndex].slot--;
              } else {
                items[selectedIndex].visible = false;
              }

              slots[2] = items[selectedIndex];
              slots[2].version = selectedIndex;
              return;
            }

            game.dialogBox.showMessage(null, "Xin vui lòng loại bỏ các break may mắn đã sống lại trên bài viết!", (byte) 19);
            return;
          }
        } else {
          if (focus == 1) {
            if (slots[selectedIndex] == null) {
              return;
            }

            // Returning undoes the placement: a hidden item becomes visible again, while a visible
            // stack gets its count back.
            if (!items[slots[selectedIndex].version].visible) {
              items[slots[selectedIndex].version].visible = true;
            } else {
              items[slots[selectedIndex].version].slot++;
            }

            slots[selectedIndex] = null;
            return;
          }

          if (focus == 2) {
            commandAction(1);
          }
        }

        return;
      case 1:
        // The equipment, the stone and non-empty text are required; the charm is optional.
        if (slots[0] == null) {
          game.dialogBox.showMessage("Lời khuyên:", "Xin vui lòng đặt các thiết bị cần thiết khắc!", (byte) 19);
          return;
        }

        if (slots[1] == null) {
          game.dialogBox.showMessage("Lời khuyên:", "Xin vui lòng đặt đá ghi!", (byte) 19);
          return;
        }

        if (text.equals("")) {
          game.dialogBox.showMessage("Lời khuyên:", "Xin vui lòng nhập các văn bản mô tả khắc!", (byte) 19);
          focus = 2;
          selectedIndex = 0;
          return;
        }

        // The length limit is checked on the trimmed text, counted in characters.
        if (text.trim().length() > 8) {
          game.dialogBox.showMessage("Mẹo", "Khắc chữ không lớn hơn 8 bytes!", (byte) 19);
          return;
        }

        // Only asks for confirmation, showing the equipment price; dialog type 64 handles the
        // answer, and nothing is sent here.
        game.dialogBox.showMessage("Mẹo", new StringBuffer().append("Tăng cường sự thành công của tài sản ghi ghi đá đi! Ξ ghi thất bại,! Thiết bị biến mất ghi đá đi!! Ξ khắc chi phí thiết bị các nhu cầu:").append(slots[0].price).append("Cho dù tiếp tục không?").toString(), (byte) 64);
        return;
    }
  }

  /**
   * Needs slots[0] and slots[1] filled, which commandAction(1) checks before it asks for
   * confirmation. The server reads the fields in this order: equipment, charm, stone, text.
   */
  public final void sendRecord() {
    PacketBuffer packet;
    (packet = GameMain.newPacket(12007)).writeLong(slots[0].expiresAt);
    // A missing charm is sent as 0.
    if (slots[2] == null) {
      packet.writeLong(0L);
    } else if (slots[2] != null) {
      packet.writeLong(slots[2].expiresAt);
    }

    packet.writeLong(slots[1].expiresAt);
    packet.writeString(text);
    GameCanvas.getInstance().gameClient.send(packet);
    // Input stays blocked until showResult reads the outcome.
    GameCanvas.sceneBusy = true;
  }
}
