/*
 * Drives one screen for three ingot operations chosen by mode: refining ore into ingots, escorting
 * ingots, and casting ingots into money. An open call reads the starting counts from a server
 * packet, sets the mode and switches the canvas state. Paint then draws the input field, the
 * derived result and the current counts, while handleKey and pointerPressed edit a digit string
 * and send it as a request packet. GameCanvas.sceneBusy is the shared gate: once a request is sent
 * it blocks input and draws a waiting dialog until the matching result handler clears it and
 * updates the counts.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RefineScreen2 {
   /**
    * Ore count from the refine packet. It is shown beside the ore icon in mode 0 and drops by ten
    * per ingot on a successful refine.
    */
   private int itemCount;
   /**
    * Ingot count. Each open call replaces it from its packet, and the result handlers adjust it
    * locally on success.
    */
   private short quantity;
   // 0: refine ore into ingots, 1: escort ingots, 2: cast ingots into money
   private int mode = 0;
   /**
    * Digit string typed by the player, at most five digits with no leading zero, so when not empty
    * it parses as an int no larger than 99999.
    */
   private String inputText = "";
   /**
    * Computed by paint from inputText in modes 0 and 2, so it reflects the last frame drawn.
    * onRefineResult reads it back to apply the refined amount.
    */
   private String resultText = "";
   private Image itemIcon = GameImages.loadFromResource("/image/item/176.png");
   private Image oreIcon;
   private Image cashIcon;
   /**
    * Loaded only on touch devices; paint draws the keypad from it only under the same check.
    */
   private Image digitSprite;

   public RefineScreen2() {
      this.oreIcon = GameImages.loadFromResource("/image/item/175.png");
      this.cashIcon = GameImages.loadFromResource("/image/item/0.png");
      if(GameCanvas.hasPointerEvents) {
         this.digitSprite = GameImages.loadFromResource("/image/damage2.png");
      }

   }

   /**
    * Called after a successful refine or cast so the next request starts from an empty field.
    */
   private void clearInput() {
      this.inputText = "";
      this.resultText = "";
   }

   /**
    * The int ore count is read before the short ingot count, and this order must match the packet
    * layout. Clearing sceneBusy lets the screen accept input.
    */
   public final void openRefine(PacketBuffer packet) {
      this.itemCount = packet.readInt();
      this.quantity = packet.readShort();
      GameCanvas.sceneBusy = false;
      this.mode = 0;
      GameCanvas.getInstance().setSystemState((byte)81);
   }

   /**
    * On code 0 the counts change by the amount held in resultText: with resultText "2", itemCount
    * drops by 20 and quantity rises by 2. Codes 1 and 2 only show advice and keep the input for
    * correction. Any other code shows nothing, and every path clears sceneBusy.
    */
   public final void onRefineResult(PacketBuffer packet) {
      byte result;
      if((result = packet.readByte()) == 0) {
         GameCanvas.getInstance().dialogBox.showMessage("Xin chúc mừng:", "Tinh luyện đồng thỏi thành công!", (byte)19);
         this.itemCount -= Short.parseShort(this.resultText) * 10;
         this.quantity = (short)(this.quantity + Short.parseShort(this.resultText));
         this.clearInput();
      } else if(result == 1) {
         GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Không đủ số lượng đồng tinh chế!", (byte)19);
      } else if(result == 2) {
         GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Lưu trữ để hạn chế số lượng phôi đồng (lên đến 1000 số lượng các cửa hàng)!", (byte)19);
      }

      GameCanvas.sceneBusy = false;
   }

   /**
    * Escort mode reads only the ingot count; itemCount keeps whatever value it had before.
    */
   public final void openTransfer(PacketBuffer packet) {
      this.quantity = packet.readShort();
      GameCanvas.sceneBusy = false;
      this.mode = 1;
      GameCanvas.getInstance().setSystemState((byte)81);
   }

   /**
    * Code 0 leaves the screen before showing the success message. Codes 1 to 7 keep the screen and
    * show the matching advice, and sceneBusy is cleared in every case so input resumes.
    */
   public final void onTransferResult(PacketBuffer packet) {
      byte result;
      if((result = packet.readByte()) == 0) {
         leaveScreen();
         GameCanvas.getInstance().dialogBox.showMessage((String)null, "Biaoju bắt đầu con đường!", (byte)19);
      } else if(result == 1) {
         GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Hiện không phải là thỏi đồng có thể hộ tống đủ!", (byte)19);
      } else if(result == 2) {
         GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Hệ thống, số lượng các thỏi đồng đã được lưu trữ quá mức giới hạn, lên đến 1.000 hộ tống!", (byte)19);
      } else if(result == 3) {
         GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Biaoju đã là trên đường đi hộ tống của bạn hoặc bạn cần phải thu thập tiền, nơi đúc chia Biaoju!", (byte)19);
      } else if(result == 4) {
         GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Đi theo tối đa chỉ 50 thỏi đồng!", (byte)19);
      } else if(result == 5) {
         GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Bạn đã đạt đến số lần tối đa một ngày, chỉ có thể hộ tống 10 Biaoju!", (byte)19);
      } else if(result == 6) {
         GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Biaoju có cách của mình, không phải cùng một lúc nhiều hơn hộ tống Biaoju!", (byte)19);
      } else if(result == 7) {
         GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Có người áp tải trong Biaoju quá mức giới hạn, ùn tắc giao thông, hộ tống lại sau!", (byte)19);
      }

      GameCanvas.sceneBusy = false;
   }

   public final void openSell(PacketBuffer packet) {
      this.quantity = packet.readShort();
      GameCanvas.sceneBusy = false;
      this.mode = 2;
      GameCanvas.getInstance().setSystemState((byte)81);
   }

   /**
    * On success the cast amount is taken from inputText, not resultText: with inputText "3",
    * quantity drops by 3. The field is cleared only on success.
    */
   public final void onSellResult(PacketBuffer packet) {
      byte result;
      if((result = packet.readByte()) == 0) {
         GameCanvas.getInstance().dialogBox.showMessage("Xin chúc mừng:", "Đúc thành công tiền!", (byte)19);
         this.quantity = (short)(this.quantity - Short.parseShort(this.inputText));
         this.clearInput();
      } else if(result == 1) {
         GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Không có đủ thỏi đồng có thể được làm thành tiền!", (byte)19);
      }

      GameCanvas.sceneBusy = false;
   }

   /**
    * Redrawn each frame, this also recomputes resultText for modes 0 and 2, so the value that
    * handleKey checks is the one last shown.
    */
   public final void paint(Graphics graphics) {
      int width = GameCanvas.getScreenWidth();
      int top = GameImages.titleBlank.getHeight();
      int menuHeight = GameImages.menuWord.getHeight();
      // Space reserved under the panel for the soft-key label row: the label height plus 6 pixels.
      int footerHeight = menuHeight + 6;
      graphics.setColor(5995907);
      graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
      if(this.mode == 0) {
         UiDraw.drawBannerText("Tinh chỉnh các thỏi đồng", 0, 0, graphics);
      } else if(this.mode == 1) {
         UiDraw.drawBannerText("Đi theo đồng thỏi", 0, 0, graphics);
      } else if(this.mode == 2) {
         UiDraw.drawBannerText("Đúc tiền", 0, 0, graphics);
      }

      UiDraw.drawNineSlice(0, top, width, GameCanvas.getScreenHeight() - top - footerHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
      int inputY = top + UiLayout.lineHeight;
      int valueX;
      if(this.mode == 0) {
         graphics.setColor(0);
         String label;
         graphics.drawString(label = "Nhập số quặng đồng tinh chế:", 8, inputY, 20);
         // The input box starts one pixel after the label text and stretches to 10 pixels from the
         // right edge.
         UiDraw.fillPanel(8 + UiLayout.font.stringWidth(label) + 1, inputY, width - (8 + UiLayout.font.stringWidth(label) + 1) - 10, UiLayout.lineHeight - 2, graphics);
         graphics.setColor(0);
         graphics.drawString(this.inputText, 8 + UiLayout.font.stringWidth(label) + 1 + 2, inputY, 20);
         // On even frames the text is drawn again with a trailing bar, which makes the cursor
         // blink.
         if(GameCanvas.frameCounter % 2 == 0) {
            graphics.drawString(this.inputText + "|", 8 + UiLayout.font.stringWidth(label) + 1 + 2, inputY, 20);
         }

         int rowY = inputY + (UiLayout.lineHeight + 8);
         graphics.drawString(label = "Có thể được tinh chế thành các thỏi đồng số:", 8, rowY, 20);
         UiDraw.drawImageRegion(8 + UiLayout.font.stringWidth(label) + 1, rowY, this.itemIcon, 0, 0, this.itemIcon.getWidth(), this.itemIcon.getHeight(), graphics);
         valueX = 8 + UiLayout.font.stringWidth(label) + 1 + (this.itemIcon.getWidth() + 1);
         graphics.setColor(1326079);
         // ten ore make one ingot
         String ingots;
         if(this.inputText.equals("") || this.inputText == null) {
            ingots = "";
         } else {
            int count;
            // Integer division drops remainders. Input "25" gives 2 ingots, while input "7" gives
            // 0, shown as empty so that confirming is refused.
            if((count = Integer.parseInt(this.inputText) / 10) == 0) {
               ingots = "";
            } else {
               ingots = (new StringBuffer()).append(count).append("").toString();
            }
         }

         this.resultText = ingots;
         graphics.drawString(this.resultText, valueX, rowY, 20);
         rowY += UiLayout.lineHeight * 3;
         graphics.setColor(0);
         graphics.drawString("Số lượng ban đầu của thỏi đồng", 8, rowY, 20);
         // The second column begins just right of the screen centre.
         graphics.drawString("Số lượng quặng đồng ban đầu", (GameCanvas.getScreenWidth() >> 1) + 2, rowY, 20);
         rowY += UiLayout.lineHeight;
         UiDraw.drawImageRegion(15, rowY, this.itemIcon, 0, 0, this.itemIcon.getWidth(), this.itemIcon.getHeight(), graphics);
         graphics.setColor(1326079);
         graphics.drawString((new StringBuffer()).append(this.quantity).append("").toString(), 15 + this.itemIcon.getWidth() + 1, rowY, 20);
         UiDraw.drawImageRegion((GameCanvas.getScreenWidth() >> 1) + 9, rowY, this.oreIcon, 0, 0, this.oreIcon.getWidth(), this.oreIcon.getHeight(), graphics);
         graphics.drawString((new StringBuffer()).append(this.itemCount).append("").toString(), (GameCanvas.getScreenWidth() >> 1) + 9 + this.itemIcon.getWidth() + 1, rowY, 20);
      } else if(this.mode == 1) {
         graphics.setColor(0);
         String label;
         graphics.drawString(label = "Số lượng hộ tống:", 8, inputY, 20);
         UiDraw.fillPanel(8 + UiLayout.font.stringWidth(label) + 1, inputY, width - (8 + UiLayout.font.stringWidth(label) + 1) - 10, UiLayout.lineHeight - 2, graphics);
         graphics.setColor(0);
         graphics.drawString(this.inputText, 8 + UiLayout.font.stringWidth(label) + 1 + 2, inputY, 20);
         if(GameCanvas.frameCounter % 2 == 0) {
            graphics.drawString(this.inputText + "|", 8 + UiLayout.font.stringWidth(label) + 1 + 2, inputY, 20);
         }

         int rowY = inputY + (UiLayout.lineHeight + 8);
         graphics.drawString(label = "Có một số thỏi đồng:", 8, rowY, 20);
         UiDraw.drawImageRegion(8 + UiLayout.font.stringWidth(label) + 1, rowY, this.itemIcon, 0, 0, this.itemIcon.getWidth(), this.itemIcon.getHeight(), graphics);
         valueX = 8 + UiLayout.font.stringWidth(label) + 1 + this.itemIcon.getWidth() + 1;
         graphics.setColor(1326079);
         graphics.drawString((new StringBuffer()).append(this.quantity).append("").toString(), valueX, rowY, 20);
         graphics.setColor(0);
         // Anchor 17 is HCENTER combined with TOP, so the hint is centred at mid-screen.
         graphics.drawString("Đi theo tối đa là 50 thỏi đồng", width >> 1, rowY + UiLayout.lineHeight * 3, 17);
      } else if(this.mode == 2) {
         graphics.setColor(0);
         String label;
         graphics.drawString(label = "Số lượng các thỏi đúc bằng đồng tiền:", 8, inputY, 20);
         UiDraw.fillPanel(8 + UiLayout.font.stringWidth(label) + 1, inputY, width - (8 + UiLayout.font.stringWidth(label) + 1) - 10, UiLayout.lineHeight - 2, graphics);
         graphics.setColor(0);
         graphics.drawString(this.inputText, 8 + UiLayout.font.stringWidth(label) + 1 + 2, inputY, 20);
         if(GameCanvas.frameCounter % 2 == 0) {
            graphics.drawString(this.inputText + "|", 8 + UiLayout.font.stringWidth(label) + 1 + 2, inputY, 20);
         }

         int rowY = inputY + (UiLayout.lineHeight + 8);
         graphics.drawString(label = "Số tiền có thể được đúc:", 8, rowY, 20);
         UiDraw.drawImageRegion(8 + UiLayout.font.stringWidth(label) + 1, rowY, this.cashIcon, 0, 0, this.cashIcon.getWidth(), this.cashIcon.getHeight(), graphics);
         valueX = 8 + UiLayout.font.stringWidth(label) + 1 + (this.cashIcon.getWidth() + 1);
         graphics.setColor(1326079);
         // each ingot casts into 1000 money
         String money;
         if(this.inputText.equals("") || this.inputText == null) {
            money = "";
         } else {
            // Input "3" shows "3000". With at most five digits the product stays within int range.
            money = (new StringBuffer()).append(Integer.parseInt(this.inputText) * 1000).append("").toString();
         }

         this.resultText = money;
         graphics.drawString(this.resultText, valueX, rowY, 20);
         graphics.setColor(0);
         rowY += UiLayout.lineHeight + 8;
         graphics.drawString(label = "Số lượng các thỏi đồng ban đầu:", 8, rowY, 20);
         UiDraw.drawImageRegion(8 + UiLayout.font.stringWidth(label) + 1, rowY, this.itemIcon, 0, 0, this.itemIcon.getWidth(), this.itemIcon.getHeight(), graphics);
         valueX = 8 + UiLayout.font.stringWidth(label) + 1 + (this.itemIcon.getWidth() + 1);
         graphics.setColor(1326079);
         graphics.drawString((new StringBuffer()).append(this.quantity).append("").toString(), valueX, rowY, 20);
      }

      // The left label names the action of the current mode; the right label is the same back
      // label in each mode.
      if(this.mode == 0) {
         UiDraw.drawLabelPair("Tinh chỉnh", "Quay trở lại", graphics);
      } else if(this.mode == 1) {
         UiDraw.drawLabelPair("Đi theo", "Quay trở lại", graphics);
      } else if(this.mode == 2) {
         UiDraw.drawLabelPair("Đúc", "Quay trở lại", graphics);
      }

      UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 4, 17, graphics);
      if(GameCanvas.hasPointerEvents) {
         boolean created = false;
         // The hit-area array is allocated on the first touch paint, and only that paint fills it,
         // because created stays false once the array exists.
         if(GameCanvas.getInstance().mapTiles == null) {
            GameCanvas.getInstance().mapTiles = new int[10][4];
            created = true;
         }

         // The 150-pixel keypad is centred horizontally. The shift applies to the width minus 150
         // because subtraction binds tighter than >>.
         int x = GameCanvas.getScreenWidth() - 150 >> 1;
         // The 27-pixel strip sits 5 pixels above the footer row.
         int y = GameCanvas.getScreenHeight() - menuHeight - 6 - 5 - 27;
         UiDraw.drawNineSlice(x, y, 150, 27, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);

         // touch keypad with the digits 0-9; hit areas are recorded on first paint
         for(int digit = 0; digit < 10; ++digit) {
            // Each digit cell is 11x16, taken from the sprite at x equal to 11 times the digit and
            // spaced 14 pixels apart. Digit 9 starts at x+131 and ends at x+142, inside the
            // 150-pixel strip.
            UiDraw.drawImageRegion(x + 5 + digit * 3 + digit * 11, y + 5, this.digitSprite, 11 * digit, 0, 11, 16, graphics);
            if(created) {
               // Stored as left, top, width and height, the order pointerPressed passes to
               // isInRect.
               GameCanvas.getInstance().mapTiles[digit][0] = x + 5 + digit * 3 + digit * 11;
               GameCanvas.getInstance().mapTiles[digit][1] = y + 5;
               GameCanvas.getInstance().mapTiles[digit][2] = 11;
               GameCanvas.getInstance().mapTiles[digit][3] = 16;
            }
         }
      }

      // While a request is pending a dialog covers the screen, and handleKey ignores keys until a
      // result handler clears the flag.
      if(GameCanvas.sceneBusy) {
         UiDraw.drawDialog((String)null, graphics);
      }

   }

   /**
    * Touches are ignored while a request is pending. A hit on the rectangle in itemRects row 1
    * acts as key 35 (delete). Otherwise the first keypad cell containing the point becomes its
    * digit key code, so cell 4 becomes 52.
    */
   public final void pointerPressed(int x, int y) {
      if(!GameCanvas.sceneBusy) {
         if(UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
            this.handleKey(35);
         } else {
            for(int index = 0; index < GameCanvas.getInstance().mapTiles.length; ++index) {
               if(UiDraw.isInRect(x, y, GameCanvas.getInstance().mapTiles[index][0], GameCanvas.getInstance().mapTiles[index][1], GameCanvas.getInstance().mapTiles[index][2], GameCanvas.getInstance().mapTiles[index][3])) {
                  this.handleKey(index + 48);
                  break;
               }
            }

         }
      }
   }

   /**
    * Keys 35 and -8 delete the last digit, -7 leaves, -6 and -5 validate and send the request for
    * the current mode, and 48 to 57 append digits. Nothing happens while sceneBusy is set.
    */
   public final void handleKey(int key) {
      if(!GameCanvas.sceneBusy) {
         int length;
         switch(key) {
         case -8:
         case 35:
            // Removal uses the trimmed length. inputText holds only digits, so this drops exactly
            // its last character.
            if((length = this.inputText.trim().length()) > 0) {
               this.inputText = this.inputText.substring(0, length - 1);
            }
            break;
         case -7:
            leaveScreen();
            break;
         case -6:
         case -5:
            if(this.mode == 0) {
               // Refine checks resultText rather than inputText, so fewer than ten ore, which give
               // an empty result, are refused here.
               if(this.resultText.trim().equals("")) {
                  GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Số lượng các thỏi đồng tinh chế không thể được 0! 10 đồng cho một thỏi đồng!", (byte)19);
                  return;
               }

               // The range check runs before Short.parseShort, which would fail on values above
               // 32767 such as 40000.
               if(Integer.parseInt(this.inputText) > Short.MAX_VALUE) {
                  GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Lưu trữ để hạn chế số lượng phôi đồng (lên đến 1000 số lượng các cửa hàng)!", (byte)19);
                  return;
               }

               PacketBuffer packet;
               (packet = GameMain.newPacket(10217)).writeShort(Short.parseShort(this.inputText));
               GameCanvas.getInstance().gameClient.send(packet);
               GameCanvas.sceneBusy = true;
            } else if(this.mode == 1) {
               if(this.inputText.trim().equals("")) {
                  GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Áp tải cọc đồng không thể là 0!", (byte)19);
                  return;
               }

               // Capping at 50 also keeps the value inside short range for the write below.
               if(Integer.parseInt(this.inputText) > 50) {
                  GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Đi theo hộ tống tối đa là 50 thỏi đồng một lần!", (byte)19);
                  return;
               }

               PacketBuffer packet;
               (packet = GameMain.newPacket(10219)).writeShort(Short.parseShort(this.inputText));
               GameCanvas.getInstance().gameClient.send(packet);
               GameCanvas.sceneBusy = true;
            } else if(this.mode == 2) {
               if(this.inputText.trim().equals("")) {
                  GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Số lượng các thỏi đúc bằng đồng tiền không thể là 0!", (byte)19);
                  return;
               }

               // The same short-range guard as refine, here reported as not enough ingots.
               if(Integer.parseInt(this.inputText) > Short.MAX_VALUE) {
                  GameCanvas.getInstance().dialogBox.showMessage("Lời khuyên:", "Không có đủ thỏi đồng có thể được làm thành tiền!", (byte)19);
                  return;
               }

               PacketBuffer packet;
               (packet = GameMain.newPacket(10220)).writeShort(Short.parseShort(this.inputText));
               GameCanvas.getInstance().gameClient.send(packet);
               GameCanvas.sceneBusy = true;
            }
            break;
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57: {
            // digit keys: at most five digits and no leading zero
            String digit = (new StringBuffer()).append(key - 48).append("").toString();
            // Appending is refused once five digits exist, and also when the result parses to 0.
            // That happens only when 0 is typed into an empty field, so "0" cannot start the
            // number but "10" is allowed.
            if(this.inputText.length() < 5 && Integer.parseInt(this.inputText + digit) != 0) {
               this.inputText = this.inputText + digit;
            }
            break;
         }
         default:
            break;
         }

      }
   }

   /**
    * Clears the canvas's reference to this screen, then switches the canvas state. It runs from
    * the back key and on a successful escort.
    */
   private static void leaveScreen() {
      GameCanvas.getInstance().refineScreen2 = null;
      GameCanvas.getInstance().setSystemState((byte)30);
   }
}
