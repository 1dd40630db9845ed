/*
 * Runs the relationship screen, a single object that draws three views and reacts to keys and
 * taps. It shows a menu of six rule topics, a scrolling view of the chosen topic's wrapped text,
 * and a list of relation entries with a points and stars header. loadEntries fills that list from
 * a server packet and clears GameCanvas.sceneBusy, which otherwise blocks list input and draws a
 * busy dialog over it. The menu and list views both keep their tap rectangles in the shared
 * GameCanvas.mapTiles table, which is rebuilt on the next paint whenever it is null. Most response
 * handlers show a dialog and then detach this screen by nulling gameCanvas.relationshipScreen; the
 * two removal handlers instead edit the list in place.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RelationshipScreen {

   /**
    * Fetched once at construction and used for dialogs, state changes and the shared touch table.
    */
   private GameCanvas gameCanvas = GameCanvas.getInstance();
   /**
    * Taken from GameCanvas.wideScreen; paintList passes 8 instead of 6 to drawNumber when it is
    * set.
    */
   private boolean showIcon;
   /**
    * Index into rules of the highlighted topic; the up and down keys keep it within
    * 0..rules.length-1.
    */
   private int selectedRule = 0;
   /**
    * Wrapped lines of the selected topic's text, built when the topic is opened; null until then,
    * and paintDetail draws nothing while null.
    */
   private String[] textLines = null;
   /**
    * lineIndex is the absolute index of the current text line, and lineScroll is that line's row
    * within the visible window, so the first drawn line is lineIndex minus lineScroll.
    */
   private int lineIndex = 0;
   private int lineScroll = 0;
   /**
    * -1 means "not yet measured"; paintDetail computes the row count on its first call and keeps
    * it afterwards.
    */
   private int visibleLines = -1;
   /**
    * Same absolute index and window-row pair as lineIndex and lineScroll, applied to entries.
    */
   private int entryIndex = 0;
   private int entryScroll = 0;
   /**
    * Row capacity of the entry list, computed lazily by paintList the same way as visibleLines.
    */
   private int visibleEntries = -1;
   /**
    * points and stars are the header values read at the start of loadEntries.
    */
   private int points = 0;
   private byte stars;
   /**
    * Compacted array of loaded entries; null before loadEntries, and shortened by removeNulls when
    * the server reports a removal.
    */
   private MailEntry[] entries = null;
   /**
    * Menu labels for the six topics; handleRulesKey has one text branch for each index 0..5, in
    * the same order.
    */
   private String[] rules = new String[]{
      "1, lợi ích của thầy dạy và học nghề", "2, kinh nghiệm là đã đạt được", "3, làm các điều kiện của Master", "4, các điều kiện của đệ tử", "5, bình thường từ các mối quan hệ tư vấ", "6, việc tạm ứng từ các mối quan hệ tư vấn"
   };


   public RelationshipScreen() {
      this.showIcon = GameCanvas.wideScreen;
   }

   /**
    * Reads one result byte and shows a dialog only for codes 0, 1, 2, 3 and 11; any other code
    * shows nothing, but the screen is detached either way.
    */
   public final void handleTeacherResponse(PacketBuffer netMsg) {
      byte result = netMsg.readByte();
      if(result == 0) {
         this.gameCanvas.dialogBox.show(null, "Giáo viên không còn trực tuyến", (byte)11);
      } else if(result == 1) {
         this.gameCanvas.dialogBox.show(null, "Bạn đã có một thầy", (byte)11);
      } else if(result == 2) {
         this.gameCanvas.dialogBox.show(null, "Anh ta đã thành 1 đẹ tử của bạn", (byte)11);
      } else if(result == 3) {
         this.gameCanvas.dialogBox.show(null, "Đối với người tập sự thành công", (byte)19);
      } else if(result == 11) {
         this.gameCanvas.dialogBox.show(null, "Mỗi khác và sự khác biệt phải lớn hơn 10 độ của bạn, kỹ năng thất bại", (byte)19);
      }

      // Detaching here means every reply handled by this method ends this screen's life, whatever
      // the code.
      this.gameCanvas.relationshipScreen = null;
   }

   /**
    * Same shape as handleTeacherResponse, with its own code set 0, 1, 2 and 9.
    */
   public final void handleExperienceResponse(PacketBuffer netMsg) {
      byte result = netMsg.readByte();
      if(result == 0) {
         this.gameCanvas.dialogBox.show(null, "Kinh nghiệm một thất bại: họ không online.", (byte)11);
      } else if(result == 1) {
         this.gameCanvas.dialogBox.show(null, "Kinh nghiệm một thất bại: ở phía bên kia có một tổng thể.", (byte)11);
      } else if(result == 2) {
         this.gameCanvas.dialogBox.show(null, "Đối với kinh nghiệm thành công hơn nữa!", (byte)19);
      } else if(result == 9) {
         this.gameCanvas.dialogBox.show(null, "Kinh nghiệm một thất bại: ở phía bên kia với trình độ của bạn của sự khác biệt phải lớn hơn 10.", (byte)19);
      }

      this.gameCanvas.relationshipScreen = null;
   }

   /**
    * Recognises codes 5 through 8 only; other codes still detach the screen without a dialog.
    */
   public final void handleRelationResponse(PacketBuffer netMsg) {
      byte result = netMsg.readByte();
      if(result == 5) {
         this.gameCanvas.dialogBox.show(null, "Các ứng viên có thầy nó!", (byte)11);
      } else if(result == 6) {
         this.gameCanvas.dialogBox.show(null, "Bạn là đệ tử của anh ta", (byte)11);
      } else if(result == 7) {
         this.gameCanvas.dialogBox.show(null, "Hoạt động không thành công, để xây dựng mối quan hệ không bình thường!", (byte)11);
      } else if(result == 8) {
         this.gameCanvas.dialogBox.show(null, "Có kinh nghiệm thành công!", (byte)19);
      }

      this.gameCanvas.relationshipScreen = null;
   }

   /**
    * Reads the result byte and then a server-supplied message string before branching, so both
    * fields are consumed even when the code is neither 9 nor 10.
    */
   public final void handleMessageResponse(PacketBuffer netMsg) {
      byte result = netMsg.readByte();
      String message = netMsg.readString();
      if(result == 9) {
         this.gameCanvas.dialogBox.show(null, message, (byte)19);
      } else if(result == 10) {
         this.gameCanvas.dialogBox.show(null, message, (byte)11);
      }

      this.gameCanvas.relationshipScreen = null;
   }

   /**
    * Codes 3 through 6 map to fixed texts; the dialog type differs only for code 4.
    */
   public final void handleApprenticeResponse(PacketBuffer netMsg) {
      byte result = netMsg.readByte();
      if(result == 3) {
         this.gameCanvas.dialogBox.show(null, "Bạn là người học việc của anh ta", (byte)11);
      } else if(result == 4) {
         this.gameCanvas.dialogBox.show(null, "Anh ta có 1 mátẻ", (byte)19);
      } else if(result == 5) {
         this.gameCanvas.dialogBox.show(null, "Huấn luyện viên thành công", (byte)11);
      } else if(result == 6) {
         this.gameCanvas.dialogBox.show(null, "Hoạt động không thành công, mối quan hệ bất thường", (byte)11);
      }

      this.gameCanvas.relationshipScreen = null;
   }

   /**
    * Same pattern as handleMessageResponse, with codes 7 and 8 selecting the dialog type for the
    * server text.
    */
   public final void handleStatusResponse(PacketBuffer netMsg) {
      byte result = netMsg.readByte();
      String message = netMsg.readString();
      if(result == 7) {
         this.gameCanvas.dialogBox.show(null, message, (byte)19);
      } else if(result == 8) {
         this.gameCanvas.dialogBox.show(null, message, (byte)11);
      }

      this.gameCanvas.relationshipScreen = null;
   }

   /**
    * Packet layout is stars byte, points int, then a byte count of records tagged with the first
    * label, then a short count of records tagged with the second label. Each record is a long, an
    * id long, a name string and a boolean. Both groups go into one list, first group first.
    */
   public final void loadEntries(PacketBuffer netMsg) {
      Vector list = new Vector();
      this.stars = netMsg.readByte();
      this.points = netMsg.readInt();

      int i;
      MailEntry entry;
      // The loop test is i-- > 0, so a count of zero, or a negative value from the signed byte,
      // yields no records; the entry built in the body is appended by the loop update after each
      // pass.
      for(i = netMsg.readByte(); i -- > 0; list.addElement(entry)) {
         entry = new MailEntry(this);
         // the first long of each record is skipped
         netMsg.readLong();
         // The second long is kept in the time field, which the rest of the class treats as the
         // entry's identifier: removals match on it and commands send it to the server.
         entry.time = netMsg.readLong();
         entry.name = netMsg.readString();
         // enabled only selects the text colour in paintList.
         entry.enabled = netMsg.readBoolean();
         entry.content = "Thạc sĩ";
      }

      // The second group's count is read as a short, so it can exceed what the first group's byte
      // count allows.
      for(i = netMsg.readShort(); i -- > 0; list.addElement(entry)) {
         entry = new MailEntry(this);
         netMsg.readLong();
         entry.time = netMsg.readLong();
         entry.name = netMsg.readString();
         entry.enabled = netMsg.readBoolean();
         entry.content = "G\u01a1\u0309i";
      }

      // Copies the Vector into a typed array; with both counts zero this is an empty array rather
      // than null.
      this.entries = new MailEntry[list.size()];

      for(i = 0; i < this.entries.length; ++i) {
         this.entries[i] = (MailEntry)list.elementAt(i);
      }

      // Clearing the busy flag lets keyPressedList and pointerPressedList act again and removes
      // the busy dialog drawn by paintList.
      GameCanvas.sceneBusy = false;
   }

   /**
    * Result 0 and 2 only show a dialog. Result 1 carries the id of an entry to drop: the first
    * entry whose time equals it is nulled, and the array is then compacted.
    */
   public final void handleTeacherRemoved(PacketBuffer netMsg) {
      byte result = netMsg.readByte();
      long removedId;
      int i;
      if(result == 0) {
         this.gameCanvas.dialogBox.show(null, "Không có thầy", (byte)11);
      } else if(result == 1) {
         removedId = netMsg.readLong();

         for(i = 0; this.entries != null && i < this.entries.length; ++i) {
            if(this.entries[i] != null && this.entries[i].time == removedId) {
               this.entries[i] = null;
               break;
            }
         }

         this.gameCanvas.dialogBox.show(null, "Thành công từ thầy", (byte)11);
         // After compaction the selection is pulled back if it now points past the end, e.g. three
         // entries with entryIndex 2: one is removed, the length becomes 2, entryIndex drops to 1
         // and entryScroll drops by one if it was above 0.
         this.entries = removeNulls(this.entries);
         if(this.entryIndex >= this.entries.length && this.entryIndex > 0) {
            --this.entryIndex;
            if(this.entryScroll > 0) {
               --this.entryScroll;
            }
         }
         // Nulling the shared touch table makes the next paintList rebuild the rectangles for the
         // shifted rows.
         this.gameCanvas.mapTiles = null;
      } else if(result == 2) {
         this.gameCanvas.dialogBox.show(null, "From failure", (byte)11);
      }

   }

   /**
    * Same removal sequence as handleTeacherRemoved, differing only in dialog texts; it also keeps
    * the screen attached.
    */
   public final void handleGatewayCleanup(PacketBuffer netMsg) {
      byte result = netMsg.readByte();
      long removedId;
      int i;
      if(result == 0) {
         this.gameCanvas.dialogBox.show(null, "Những người tập sự không tồn tại", (byte)11);
      } else if(result == 1) {
         removedId = netMsg.readLong();

         for(i = 0; this.entries != null && i < this.entries.length; ++i) {
            if(this.entries[i] != null && this.entries[i].time == removedId) {
               this.entries[i] = null;
               break;
            }
         }

         this.gameCanvas.dialogBox.show(null, "Gateway clean-up thành công", (byte)11);
         this.entries = removeNulls(this.entries);
         if(this.entryIndex >= this.entries.length && this.entryIndex > 0) {
            --this.entryIndex;
            if(this.entryScroll > 0) {
               --this.entryScroll;
            }
         }
         this.gameCanvas.mapTiles = null;
      } else if(result == 2) {
         this.gameCanvas.dialogBox.show(null, "House in failure", (byte)11);
      }

   }

   // Returns a copy one element shorter, without the null slots.
   private static MailEntry[] removeNulls(MailEntry[] source) {
      // The result length is fixed at source.length - 1, so exactly one slot of source is expected
      // to be null; survivors keep their relative order.
      MailEntry[] compacted = new MailEntry[source.length - 1];
      int count = 0;

      for(int i = 0; i < source.length; ++i) {
         if(source[i] != null) {
            compacted[count++] = source[i];
         }
      }

      return compacted;
   }

   /**
    * Draws the topic menu: background, banner, a nine-slice panel sized between the title image
    * and the soft-key bar, then one row for each topic.
    */
   public final void paint(Graphics g) {
      g.setColor(5995907);
      g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
      UiDraw.drawBannerText("Trợ giúp", 0, 0, g);
      byte left = 0;
      int top = GameImages.titleBlank.getHeight() + left;
      int width = GameCanvas.getScreenWidth();
      int panelHeight = GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6);
      UiDraw.drawNineSlice(0, top, width, panelHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
      boolean buildTouchAreas = false;
      int textX = 23;
      int y = top + 12;
      // The touch table is created only when it is null and the device reports pointer events;
      // each row then records x, y, width and height in slots 0..3.
      if(this.gameCanvas.mapTiles == null && GameCanvas.hasPointerEvents) {
         this.gameCanvas.mapTiles = new int[this.rules.length][4];
         buildTouchAreas = true;
      }

      for(int i = 0; i < this.rules.length; ++i) {
         if(i == this.selectedRule) {
            // The highlight box is lineHeight - 2 tall, while rows advance by lineHeight - 3, so
            // neighbouring highlight boxes overlap by one pixel.
            UiDraw.fillPanel(textX - 2, y, width - 30, UiLayout.lineHeight - 2, g);
            UiDraw.drawIcon(left + 6, y + 3, g);
         }

         if(buildTouchAreas) {
            this.gameCanvas.mapTiles[i][0] = textX - 2;
            this.gameCanvas.mapTiles[i][1] = y;
            this.gameCanvas.mapTiles[i][2] = width - 30;
            this.gameCanvas.mapTiles[i][3] = UiLayout.lineHeight - 2;
         }

         g.setColor(0);
         // Anchor 20 is Graphics.TOP | Graphics.LEFT, so y is the top of the text.
         g.drawString(this.rules[i], textX, y, 20);
         y += UiLayout.lineHeight - 3;
      }

      UiDraw.drawLabelPair("Xác định", "Quay trở lại", g);
   }

   /**
    * Finds the first stored rectangle containing the tap. Tapping the row that is already selected
    * opens it, as the left soft key would; tapping another row only moves the selection, so
    * opening needs two taps.
    */
   public final void pointerPressed(int x, int y) {
      for(int i = 0; i < this.gameCanvas.mapTiles.length; ++i) {
         if(UiDraw.isInRect(x, y, this.gameCanvas.mapTiles[i][0], this.gameCanvas.mapTiles[i][1], this.gameCanvas.mapTiles[i][2], this.gameCanvas.mapTiles[i][3])) {
            if(this.selectedRule == i) {
               this.handleRulesKey(-6);
            } else {
               this.selectedRule = i;
            }

            return;
         }
      }

   }

   /**
    * -7 leaves for state 52 and resets the selection to the first topic. -6 and -5 open the
    * selected topic, and -2 and -1 move the selection down and up without wrapping.
    */
   public final void handleRulesKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.gameCanvas.setSystemState((byte)52);
         this.selectedRule = 0;
         break;
      case -6:
      case -5:
         String text = null;
         if(this.selectedRule == 0) {
            text = "Thạc sĩ có thể được thu hoạch tất cả các môn đệ (bao gồm cả các môn đệ là tất cả các tính, vv) kinh nghiệm trong một tỷ lệ nhất định của tổng giá trị chia; từng nhận được một người học việc (bao gồm cả các môn đệ là tất cả các tính, vv), Master tăng 1 điểm, là bậc thầy của sự gia tăng hội nhập tăng Tiêu đề của riêng \"của họ quý tộc\"; chủ đề cao hơn của giới quý tộc, cao hơn các tỷ lệ phần trăm chia sẻ.";
         } else if(this.selectedRule == 1) {
            text = "Thạc sĩ vào ngày hôm sau khi người đầu tiên trên mạng truy cập kể từ khi người cuối cùng sau khi tất cả các điểm kinh nghiệm, chỉ cho một ngày. Chúng tôi từ chối điều gì đó cho không có gì, Master có thể được giao cho những kinh nghiệm có giá trị và thạc sĩ kinh nghiệm của riêng Shaguai tương quan, nếu người chủ đã không giết bất kỳ lạ này chia sẻ sau đó, kinh nghiệm của các giá trị của số không.";
         } else if(this.selectedRule == 2) {
            text = "cấp của họ phải được cao hơn hơn 10 người tập sự; khi họ là môn đệ của người khác, họ sẽ có kinh nghiệm; Hà số học sinh không có giới hạn trên, không thể chấp nhận các tài khoản khác theo cùng một điện thoại và vai trò của người tập sự. Chúng tôi ủng hộ để giúp đỡ người mới, người học việc khi thu nhập là 15 và ở trên, từ kinh nghiệm của người học việc để có được bình thường 1 / 4.";
         } else if(this.selectedRule == 3) {
            text = "Được thấp hơn mức tổng thể cho hơn 10; phải được 50 dưới đây; có thể được nghiên cứu theo sự phân chia khác-sub hoặc tập sự phân chia để tái tham gia các giáo phái khác; khi ông là bậc thầy khi những người khác, cô có thể huấn luyện viên; lên đến huấn luyện viên ba lần; cùng một điện thoại Tất cả các tài khoản và vai trò, không thể có cùng một điện thoại theo chủ.";
         } else if(this.selectedRule == 4) {
            text = "Apprentice cấp bằng hoặc nhiều hơn trình độ thạc sĩ; người tập sự đạt cấp 50; người tập sự đến bốn tuần";
         } else if(this.selectedRule == 5) {
            text = "Thân thiện với các trường hợp, bạn có thể áp dụng cho thử việc từ các thỏa thuận tổng thể, cả hai đều từ mối quan hệ. Out, thầy không còn nhận được chia; hoàn cảnh không thân thiện, các môn đệ đơn vị lực lượng phiến quân, một thời gian thử việc sẽ bị nghiêm trị.";
         }

         // Wraps the chosen text to the screen width minus 18 using the shared UI font, then
         // switches to state 64, where the wrapped lines are shown.
         this.textLines = UiDraw.wrapText(text, GameCanvas.getScreenWidth() - 18, UiLayout.font);
         this.gameCanvas.setSystemState((byte)64);
         break;
      case -2:
         if(this.selectedRule < this.rules.length - 1) {
            ++this.selectedRule;
         }
         break;
      case -1:
         if(this.selectedRule > 0) {
            --this.selectedRule;
         }
      }

   }

   /**
    * Draws the wrapped text window from firstLine with the same title and panel as paint, and adds
    * a scroll bar only when there are more lines than fit.
    */
   public final void paintDetail(Graphics g) {
      g.setColor(5995907);
      g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
      UiDraw.drawBannerText("Trợ giúp", 0, 0, g);
      byte left = 0;
      int top = GameImages.titleBlank.getHeight() + left;
      int width = GameCanvas.getScreenWidth();
      int panelHeight = GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6);
      UiDraw.drawNineSlice(0, top, width, panelHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
      int firstLine;
      int y = top + 12;
      if(this.visibleLines == -1) {
         // Example: with a 320-pixel screen, y of 40, a 20-pixel soft-key image and lineHeight 18,
         // the capacity is (320 - 40 - 26) / 17 = 14 rows.
         this.visibleLines = (GameCanvas.getScreenHeight() - y - (GameImages.menuWord.getHeight() + 6)) / (UiLayout.lineHeight - 1);
      }

      firstLine = this.lineIndex - this.lineScroll;
      // The clamp covers a lineScroll larger than lineIndex, which can occur because leaving the
      // view resets lineIndex but not lineScroll.
      if(firstLine < 0) {
         firstLine = 0;
      }

      g.setColor(0);

      for(int i = firstLine; i < firstLine + this.visibleLines && this.textLines != null && i < this.textLines.length; ++i) {
         g.drawString(this.textLines[i], 8, y, 20);
         y += UiLayout.lineHeight - 2;
      }

      if(this.textLines != null && this.visibleLines < this.textLines.length) {
         // The bar is given the absolute lineIndex and the total line count, not the window
         // position.
         UiDraw.drawIndexedBar(left + width - 8, GameImages.titleBlank.getHeight() + 8, 7, panelHeight - 17, this.lineIndex, this.textLines.length, g);
      }

      UiDraw.drawLabelPair((String)null, "Quay trở lại", g);
   }

   public final void keyPressedDetail(int keyCode) {
      switch(keyCode) {
      case -7:
         this.gameCanvas.setSystemState((byte)63);
         this.lineIndex = 0;
         break;
      case -2:
         if(this.textLines != null && this.lineIndex < this.textLines.length - 1) {
            ++this.lineIndex;
            if(this.lineScroll < this.visibleLines - 1) {
               ++this.lineScroll;
            }
         }
         break;
      case -1:
         if(this.lineIndex > 0) {
            --this.lineIndex;
            if(this.lineScroll > 0) {
               --this.lineScroll;
            }
         }
      }

   }

   /**
    * The header is two rows tall, showing the player's nickname and the points number on the left
    * and the stars value right-aligned. Below it a panel lists each non-null entry's name on the
    * left and its group label on the right.
    */
   public final void paintList(Graphics g) {
      g.setColor(5995907);
      g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
      int width = GameCanvas.getScreenWidth();
      int headerHeight = (UiLayout.lineHeight - 3) * 2;
      UiDraw.drawNineSlice(0, 0, width, headerHeight, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g);
      g.setColor(592137);
      g.drawString("Biệt danh", 10, 1, 20);
      g.drawString("Tích phân", 10, 0 + UiLayout.lineHeight - 5, 20);
      g.setColor(1326079);
      g.drawString(this.gameCanvas.playerState.nickname, 10 + UiLayout.font.stringWidth("Biệt danh") + 5, 1, 20);
      // The points value is drawn with the icon01 image strip instead of the font; the digit step
      // passed is 8 on wide screens and 6 otherwise.
      UiDraw.drawNumber(this.points, 10 + UiLayout.font.stringWidth("Tích phân") + 5, 0 + UiLayout.lineHeight - 1, GameImages.icon01, this.showIcon?8:6, g, 20);
      // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the text ends 20 pixels from the right
      // edge.
      g.drawString(this.stars + "Star", width - 20, 0 + UiLayout.lineHeight - 5, 24);
      int y = headerHeight + 0;
      int panelHeight = GameCanvas.getScreenHeight() - y - (GameImages.menuWord.getHeight() + 6);
      UiDraw.drawNineSlice(0, y, width, panelHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
      y += 12;
      g.setColor(592137);
      g.drawString("Biệt danh", 26, y, 20);
      g.drawString("Mối quan hệ", width - 20, y, 24);
      y += UiLayout.lineHeight - 3;
      if(this.visibleEntries == -1) {
         this.visibleEntries = (GameCanvas.getScreenHeight() - y - (GameImages.menuWord.getHeight() + 6)) / (UiLayout.lineHeight - 1);
      }

      int firstEntry = this.entryIndex - this.entryScroll;
      if(firstEntry < 0) {
         firstEntry = 0;
      }

      boolean buildTouchAreas = false;
      // Unlike paint, this also requires entries to be loaded. The table has one row per entry but
      // is indexed by window row (i - firstEntry), so row 0 is always the top visible entry.
      if(this.gameCanvas.mapTiles == null && GameCanvas.hasPointerEvents && this.entries != null) {
         this.gameCanvas.mapTiles = new int[this.entries.length][4];
         buildTouchAreas = true;
      }

      for(int i = firstEntry; i < firstEntry + this.visibleEntries && this.entries != null && i < this.entries.length; ++i) {
         if(this.entries[i] != null) {
            if(i == this.entryIndex) {
               UiDraw.fillPanel(21, y, width - 30, UiLayout.lineHeight - 2, g);
               UiDraw.drawIcon(0 + 6, y + 3, g);
            }

            if(buildTouchAreas) {
               this.gameCanvas.mapTiles[i - firstEntry][0] = 21;
               this.gameCanvas.mapTiles[i - firstEntry][1] = y;
               this.gameCanvas.mapTiles[i - firstEntry][2] = width - 30;
               this.gameCanvas.mapTiles[i - firstEntry][3] = UiLayout.lineHeight - 2;
            }

            // Entries with enabled set use a fixed colour; the rest use palette slot 6.
            g.setColor(this.entries[i].enabled?6099336:UiLayout.palette[6]);
            g.drawString(this.entries[i].name, 26, y, 20);
            g.drawString(this.entries[i].content, width - 20, y, 24);
            y += UiLayout.lineHeight - 3;
         }
      }

      if(this.entries != null && this.visibleEntries < this.entries.length) {
         // The bar's top is derived from the header height, which is 2 * (lineHeight - 5), plus 8.
         UiDraw.drawIndexedBar(width + 0 - 8, (UiLayout.lineHeight - 5 << 1) + 8, 7, panelHeight - 17, this.entryIndex, this.entries.length, g);
      }

      if(this.entries != null && this.entries.length > 0) {
         for(int i = 0; i < this.entries.length; ++i) {
            if(this.entries[i] != null) {
               UiDraw.drawLabelPair("Menu", "Quay trở lại", g);
               break;
            }

            UiDraw.drawLabelPair("Trợ giúp", "Quay trở lại", g);
         }
      } else {
         UiDraw.drawLabelPair("Trợ giúp", "Quay trở lại", g);
      }

      // While the busy flag is set, a dialog with no text is drawn over the list.
      if(GameCanvas.sceneBusy) {
         UiDraw.drawDialog((String)null, g);
      }
   }

   /**
    * Turns a tap into key presses so selection and scrolling go through the normal key path.
    * Tapped window row i is compared with entryScroll, the selected row's position in the window.
    * Example: entryScroll 2 and a tap on row 0 sends -1 twice; a tap on row 4 sends -2 twice; a
    * tap on row 2 sends -5, which opens the action menu.
    */
   public final void pointerPressedList(int x, int y) {
      if(!GameCanvas.sceneBusy) {
         for(int i = 0; i < this.gameCanvas.mapTiles.length; ++i) {
            if(UiDraw.isInRect(x, y, this.gameCanvas.mapTiles[i][0], this.gameCanvas.mapTiles[i][1], this.gameCanvas.mapTiles[i][2], this.gameCanvas.mapTiles[i][3])) {
               int scroll = this.entryScroll;
               if(i < scroll) {
                  for(int step = 0; step < scroll - i; ++step) {
                     GameCanvas.getInstance().keyPressed(-1);
                  }
               } else if(i > scroll) {
                  for(int step = 0; step < i - scroll; ++step) {
                     GameCanvas.getInstance().keyPressed(-2);
                  }
               } else {
                  GameCanvas.getInstance().keyPressed(-5);
               }

               return;
            }
         }

      }
   }

   /**
    * Maps the seven-item action menu, in order, to commands 0..6. Several commands read
    * entries[entryIndex], so the list must be loaded and non-empty.
    */
   public final void handleEntryCommand(int command) {
      PacketBuffer packet;
      switch(command) {
      case 0:
         if(this.entries[this.entryIndex] != null) {
            // Sends request 10443 with the entry id, marks the scene busy, detaches this screen
            // and switches to state 48.
            packet = GameMain.newPacket(10443);
            packet.writeLong(this.entries[this.entryIndex].time);
            GameCanvas.getInstance().gameClient.send(packet);
            GameCanvas.sceneBusy = true;
            this.close();
            GameCanvas.getInstance().setSystemState((byte)48);
         }
         break;
      case 1:
         if(this.entries[this.entryIndex] != null) {
            // Chat arguments are the type "2", the entry id as text and the entry name, handed to
            // the chat input form.
            String[] chatArgs = new String[]{Integer.toString(2), String.valueOf(this.entries[this.entryIndex].time), this.entries[this.entryIndex].name};
            GameCanvas.getInstance().gameClient.inputForm.configure("Hình thức trò chuyện", (byte)8, chatArgs);
         }
         break;
      case 2:
         packet = GameMain.newPacket(10426);
         packet.writeLong(this.entries[this.entryIndex].time);
         GameCanvas.getInstance().gameClient.send(packet);
         break;
      case 3:
         // Commands 3 and 4 both send request 10449 with a flag byte, 1 or 0. Only the flag-1
         // variant also closes the screen.
         packet = GameMain.newPacket(10449);
         packet.writeByte((byte)1);
         GameCanvas.getInstance().gameClient.send(packet);
         this.close();
         break;
      case 4:
         packet = GameMain.newPacket(10449);
         packet.writeByte((byte)0);
         GameCanvas.getInstance().gameClient.send(packet);
         break;
      case 5:
         // Switches to state 63, the same state the detail view returns to.
         this.gameCanvas.setSystemState((byte)63);
         break;
      case 6:
         if(this.entries[this.entryIndex] != null) {
            // Passes the entry id as the teleport target.
            this.gameCanvas.requestTeleport(this.entries[this.entryIndex].time);
         }
      }

   }

   /**
    * Same command layout as handleEntryCommand for the six-item menu. Command 3 instead sends
    * request 10450 with the entry id, and help and teleport move down to 4 and 5.
    */
   public final void handleApprenticeCommand(int command) {
      PacketBuffer packet;
      switch(command) {
      case 0:
         if(this.entries[this.entryIndex] != null) {
            packet = GameMain.newPacket(10443);
            packet.writeLong(this.entries[this.entryIndex].time);
            GameCanvas.getInstance().gameClient.send(packet);
            GameCanvas.sceneBusy = true;
            this.close();
            GameCanvas.getInstance().setSystemState((byte)48);
         }
         break;
      case 1:
         if(this.entries[this.entryIndex] != null) {
            String[] chatArgs = new String[]{Integer.toString(2), String.valueOf(this.entries[this.entryIndex].time), this.entries[this.entryIndex].name};
            GameCanvas.getInstance().gameClient.inputForm.configure("Hình thức trò chuyện", (byte)8, chatArgs);
         }
         break;
      case 2:
         packet = GameMain.newPacket(10426);
         packet.writeLong(this.entries[this.entryIndex].time);
         GameCanvas.getInstance().gameClient.send(packet);
         break;
      case 3:
         packet = GameMain.newPacket(10450);
         packet.writeLong(this.entries[this.entryIndex].time);
         GameCanvas.getInstance().gameClient.send(packet);
         break;
      case 4:
         this.gameCanvas.setSystemState((byte)63);
         break;
      case 5:
         if(this.entries[this.entryIndex] != null) {
            this.gameCanvas.requestTeleport(this.entries[this.entryIndex].time);
         }
      }

   }

   /**
    * Ignored entirely while the busy flag is set. -7 closes the screen, -6 and -5 open an action
    * menu or the help topics, and -2 and -1 move the selection using the same index and window
    * pair as keyPressedDetail.
    */
   public final void keyPressedList(int keyCode) {
      if(!GameCanvas.sceneBusy) {
         switch(keyCode) {
         case -7:
            this.close();
            break;
         case -6:
         case -5:
            if(this.entries != null && this.entries.length > 0) {
               for(int i = 0; i < this.entries.length; ++i) {
                  if(this.entries[i] != null) {
                     // The seven-item menu (type 19) appears only when the first entry is selected
                     // and carries the first group's label; any other selection gets the six-item
                     // menu (type 20).
                     if(this.entryIndex == 0 && this.entries[this.entryIndex].content.equals("Thạc sĩ")) {
                        this.gameCanvas.hudPanel.show(new String[]{"(1) View", "(2) chat", "Team up", "(4) áp dụng từ", "(5) buộc phải ra khỏi", "(6) Trợ giúp", "(7) Thuận Nghĩa"}, (byte)19, false, true);
                     } else {
                        this.gameCanvas.hudPanel.show(new String[]{"(1) View", "(2) chat", "Team up", "(4) clean-up", "(5) Trợ giúp", "(6) Thuận Nghĩa"}, (byte)20, false, true);
                     }
                     break;
                  }

                  this.gameCanvas.setSystemState((byte)63);
               }
            } else {
               this.gameCanvas.setSystemState((byte)63);
            }
            break;
         case -2:
            // entries is dereferenced directly here, so this assumes loadEntries has already run.
            if(this.entryIndex < this.entries.length - 1) {
               ++this.entryIndex;
               if(this.entryScroll < this.visibleEntries - 1) {
                  ++this.entryScroll;
               }
            }
            break;
         case -1:
            if(this.entryIndex > 0) {
               --this.entryIndex;
               if(this.entryScroll > 0) {
                  --this.entryScroll;
               }
            }
         }

      }
   }

   /**
    * State 30 is entered before the canvas reference is cleared; once nulled, this object no
    * longer receives packets or input through that field.
    */
   private void close() {
      this.gameCanvas.setSystemState((byte)30);
      this.gameCanvas.relationshipScreen = null;
   }
}
