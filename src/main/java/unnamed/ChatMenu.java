/*
 * Keeps a six-tab chat log, with one tab showing every channel combined, and draws it with a
 * scrollbar and a selection cursor. It also sends chat, quick phrases and actions on a selected
 * speaker, and stamps a cooldown on world chat. Incoming text arrives through receiveMessages or
 * sendQuickMessage and reaches addMessage. addMessage wraps it into one record per screen line and
 * trims the lists. handleKey and handleTouch move onTabIndex, messageIndex and scrollOffset, which
 * paint reads to pick the visible rows. runMenuAction acts on the record under the cursor.
 * handleTouch relies on the hit rectangles that paint stores in the canvas's mapTiles.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.PacketBuffer;

public final class ChatMenu {
    /**
     * Index of the shown tab and of its list in menu2, 0 to 5; it also picks the outgoing channel
     * and packet.
     */
    private int onTabIndex;
    /**
     * Index of the selected record in the current tab's list; it is 0 when the list is empty, so
     * callers compare it with size() before reading.
     */
    private int messageIndex;
    /**
     * Screen row of the selected record within the visible window, 0 to row_number-1; the first
     * visible record is messageIndex - scrollOffset.
     */
    private int scrollOffset;
    private String[] tabLabels;
    /**
     * One Vector of DataRecord per tab; list 0 receives every record and lists 1-5 only their own
     * channel.
     */
    private Vector[] menu2;
    /**
     * Indexed by channel number, the same index used for menu2 and onTabIndex.
     */
    private String[] chatPrefixes;
    private final String[] menuOptions;
    private final String[] quickPhrases;
    /**
     * Number of message rows that fit below the tabs, fixed in the constructor.
     */
    private int row_number;
    /**
     * Last up, down or menu key press, used for the 8 s idle test that allows trimming and
     * auto-jumping to the newest message.
     */
    private long lastInputTime;
    /**
     * When world chat was last allowed, for the 5 s cooldown in checkWorldCooldown.
     */
    private long lastWorldChatTime;

    public ChatMenu() {
        this.onTabIndex = 0;
        this.tabLabels = null;
        this.menu2 = null;
        this.chatPrefixes = new String[]{"[Thế giới]", "[Đóng chat]", "[Whisper]", "[Team chat]", "[Trợ giúp chat]", "[Hệ thống]"};
        this.menuOptions = new String[]{"(1), sau đó lặng lẽ", "(2) các kênh để nói chuyện", "(3) Xem người này", "(4) mời tham gia vào đội lên", "(5) Thêm với bạn bè", "(6) gửi tin nhắn", "(7) Fast bài phát biểu", "(8) che chắn người"};
        this.quickPhrases = new String[]{"(1) Xin chào, tất cả mọi người! Tôi là một tân binh, hãy cẩn thận!", "2) đội lên để làm nhiệm vụ, xin vui lòng thêm tôi!", "(2) Kênh tuyên bố (3) Tôi muốn huấn luyện viên, xin được đầu bếp bậc thầy của tôi!", "(4) sức mạnh của sự giúp đỡ mạnh mẽ, chào mừng bạn đến tham gia!", "(5) người, tôi học hỏi lẫn nhau, mặc dù, đưa ngựa của bạn lên!", "(6) Không bị ám ảnh với Colombia, Costa Rica là huyền thoại!", "(7) anh em không chơi các trò chơi, là cô đơn!", "(8) Tôi đào bluegrass, bạn đang là buổi chiều!", "(9) trong năm nay, không có củ cải một đáng tin cậy!", "(*) X với tôi, và tôi đã được ra chơi xì dầu!"};
        this.row_number = -1;
        this.lastInputTime = 0L;
        this.menu2 = new Vector[6];
        this.menu2[0] = new Vector();
        this.menu2[1] = new Vector();
        this.menu2[2] = new Vector();
        this.menu2[3] = new Vector();
        this.menu2[4] = new Vector();
        this.menu2[5] = new Vector();
        this.row_number = (GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6 - UiLayout.lineHeight - 15) / UiLayout.lineHeight;
        final int n;
        // Labels with digit hints are used only when a sixth of the screen fits the widest short
        // label and the font is narrow; e.g. width 240 gives 40 px per tab.
        if ((n = GameCanvas.getScreenWidth() / 6) >= UiLayout.font.stringWidth("Hệ thống") && UiLayout.fontWidth < 20) {
            this.tabLabels = new String[]{"Toàn diện (1)", "Gần (2)", "Tư nhân (3)", "Nhóm (4)", "Trợ giúp (5)", "Hệ thống (6)"};
        }
        else {
            this.tabLabels = new String[]{"Toàn diện", "Đóng lại", "Riêng", "Team", "Trợ giúp", "Hệ thống"};
        }
    }

    /**
     * Empties all six lists but leaves messageIndex and scrollOffset unchanged.
     */
    public final void clearMessages() {
        for (int n = 0; n < this.menu2.length; ++n) {
            this.menu2[n].removeAllElements();
        }
    }

    /**
     * True when more than 8000 ms have passed since the last navigation or menu key.
     */
    private boolean isIdleTimeout() {
        boolean b = false;
        if (System.currentTimeMillis() - this.lastInputTime > 8000L) {
            b = true;
        }
        return b;
    }

    /**
     * Selects the newest message of the current tab before the canvas switches state.
     */
    public final void resetView() {
        this.clampSelection();
        GameCanvas.getInstance().setSystemState((byte) 38);
    }

    /**
     * n is the channel and also indexes chatPrefixes, so it must be 0-5. The wire order per entry
     * is an optional long, a name, then the text, and the reads must keep that order. Channel 5
     * has no long, and its records get 0.
     */
    public final void receiveMessages(final int n, final PacketBuffer packetBuffer) {
        for (short n2 = packetBuffer.readShort(), n3 = 0; n3 < n2; ++n3) {
            final long n4 = (n == 5) ? 0L : packetBuffer.readLong();
            final String s;
            final String s2;
            // A non-empty name gives "prefix[name]:text", otherwise "prefix:text"; both branches
            // read the text string after the name.
            if ((s = packetBuffer.readString()) != null && s.length() > 0) {
                s2 = this.chatPrefixes[n] + "[" + s + "]:" + packetBuffer.readString();
            }
            else {
                s2 = this.chatPrefixes[n] + ":" + packetBuffer.readString();
            }
            this.addMessage(n4, s, s2, n);
        }
    }

    /**
     * Reads one result byte: 1 is silent, 2 to 4 show a failure dialog, and any other value is
     * ignored.
     */
    public static void handleServerResult(final PacketBuffer packetBuffer) {
        final GameCanvas instance;
        final MessageBox dialogBox = (instance = GameCanvas.getInstance()).dialogBox;
        switch (packetBuffer.readByte()) {
            case 1: {
                return;
            }
            case 2: {
                dialogBox.showMessage("Gửi thất bại", "Họ không trực tuyến, không thể nhận được các tin nhắn chat!", (byte) 11);
                return;
            }
            case 3: {
                dialogBox.showMessage("Gửi thất bại", "Bạn không cần phải tham gia bất cứ đội", (byte) 11);
                return;
            }
            case 4: {
                dialogBox.showMessage("Gửi thất bại", "Bạn không tham gia bất cứ các băng nhóm.", (byte) 11);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Ignored while GameCanvas.sceneBusy is set, which runMenuAction sets after asking to view a
     * player.
     */
    public final void handleKey(final int n) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        final GameCanvas instance = GameCanvas.getInstance();
        switch (n) {
            case -7: {
                instance.setSystemState((byte) 30);
                return;
            }
            case -5:
            // Both keys open the action menu built from menuOptions and count as activity for the
            // idle timer.
            case -6: {
                instance.hudPanel.show(this.menuOptions, (byte) 9, false, true);
                this.lastInputTime = System.currentTimeMillis();
                return;
            }
            case -3: {
                // Adding length - 1 before the modulo wraps left from the first tab; e.g. 0
                // becomes (0+6-1)%6 = 5.
                this.onTabIndex = (this.onTabIndex + this.tabLabels.length - 1) % this.tabLabels.length;
                this.clampSelection();
                return;
            }
            case -4: {
                this.onTabIndex = (this.onTabIndex + 1) % this.tabLabels.length;
                this.clampSelection();
                return;
            }
            // Moves the selection to the previous record. scrollOffset shrinks only until it
            // reaches the top row; after that the window itself scrolls up.
            case -1: {
                this.lastInputTime = System.currentTimeMillis();
                if (this.messageIndex > 0) {
                    --this.messageIndex;
                    if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                }
                return;
            }
            case -2: {
                this.lastInputTime = System.currentTimeMillis();
                // Stops at the last record. scrollOffset is capped at the bottom row, so further
                // moves scroll the window down.
                if (this.messageIndex < this.menu2[this.onTabIndex].size() - 1) {
                    ++this.messageIndex;
                    if (this.scrollOffset < this.row_number - 1) {
                        ++this.scrollOffset;
                    }
                }
                return;
            }
            default: {
                switch (n) {
                    // Key code 48 is MIDP's KEY_NUM0 and starts a chat in the current channel,
                    // menu action 1.
                    case 48: {
                        this.runMenuAction(1);
                        return;
                    }
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54: {
                        final int onTabIndex;
                        // Keys 1 to 6, codes 49 to 54, jump to tabs 0 to 5; pressing the digit of
                        // the tab already shown does nothing.
                        if (this.onTabIndex != (onTabIndex = n - 49)) {
                            this.onTabIndex = onTabIndex;
                            this.clampSelection();
                            return;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Selects the newest record, or index 0 when empty, and puts it on the bottom visible row. For
     * example, 30 records and 16 rows give messageIndex 29, scrollOffset 15 and first visible
     * record 14.
     */
    private void clampSelection() {
        this.messageIndex = this.menu2[this.onTabIndex].size() - 1;
        this.messageIndex = Math.max(0, this.messageIndex);
        this.scrollOffset = Math.min(this.messageIndex, this.row_number - 1);
    }

    /**
     * Draws the header tabs, the body panel and soft-key labels, then the scrollbar and the
     * visible rows. On a pointer device the first paint with mapTiles null also records one hit
     * rectangle per tab, followed by one per row.
     */
    public final void paint(final Graphics graphics) {
        final GameCanvas instance = GameCanvas.getInstance();
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        int max;
        final int height;
        final int width;
        // max is the header height; height is the body below it, and height2 is the scrollbar
        // track, 16 px shorter.
        final int height2 = (height = GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6 - (max = Math.max(UiLayout.lineHeight, GameImages.menuSelect.getHeight()))) - 16;
        final int width2 = (width = GameCanvas.getScreenWidth()) - 8;
        final int n = max + 8;
        boolean b = false;
        if (instance.mapTiles == null && GameCanvas.hasPointerEvents) {
            instance.mapTiles = new int[this.row_number + this.tabLabels.length][4];
            b = true;
        }
        UiDraw.drawNineSlice(0, 0, width, max, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);
        final int width3;
        // Each tab is screen width / tab count wide, and the highlight is drawn under the current
        // tab; anchor 17 in the loop below is HCENTER|TOP.
        UiDraw.drawNineSlice((width3 = GameCanvas.getScreenWidth() / this.tabLabels.length) * this.onTabIndex, 0, width3, max, GameImages.menuSelect, 0, 0, GameImages.menuSelect.getWidth(), GameImages.menuSelect.getHeight(), graphics);
        for (int n2 = 0; n2 < this.tabLabels.length; ++n2) {
            graphics.setColor((n2 == this.onTabIndex) ? 16777215 : 1326079);
            graphics.drawString(this.tabLabels[n2], width3 * n2 + (width3 >> 1), 2, 17);
            if (b) {
                instance.mapTiles[n2][0] = width3 * n2;
                instance.mapTiles[n2][1] = 0;
                instance.mapTiles[n2][2] = width3;
                instance.mapTiles[n2][3] = UiLayout.lineHeight;
            }
        }
        UiDraw.drawNineSlice(0, max, width, height, GameImages.messageBlank4, 0, 0, GameImages.messageBlank4.getWidth(), GameImages.messageBlank4.getHeight(), graphics);
        UiDraw.drawLabelPair("Menu", "Quay trở lại", graphics);
        UiDraw.drawBottomIcon(width >> 1, 7, 17, graphics);
        final int messageIndex = this.messageIndex;
        final int size;
        // The scrollbar is drawn only when the tab has records, clipped to a 7 px strip at the
        // right edge. The clip is restored to the full screen afterwards.
        if ((size = this.menu2[this.onTabIndex].size()) > 0) {
            final GameCanvas canvas;
            if ((canvas = GameCanvas.getInstance()).touchArea == null && GameCanvas.hasPointerEvents) {
                canvas.touchArea = new int[] { width2, n, 7, height2 };
            }
            int n3;
            if ((n3 = messageIndex) >= size) {
                n3 = size - 1;
            }
            final Graphics graphics2 = graphics;
            final int n4 = width2;
            final int n5 = n;
            final int n6 = 7;
            final int n7 = height2;
            graphics2.setClip(n4, n5, n6, n7);
            drawPanel(n4, n5, n6, n7, graphics2);
            final int n8 = width2 + 1;
            final int n9 = height2 - 2;
            int n10;
            // Thumb length is the inner track height divided by the record count, with a minimum
            // of 1 px.
            if ((n10 = n9 / size) <= 0) {
                n10 = 1;
            }
            int n11;
            // The last record pins the thumb to the track bottom, which integer division would
            // otherwise miss. For example, track 200 and 30 records give thumb 6: index 10 starts
            // 60 px down, and index 29 starts 194 px down rather than 174.
            if (n3 != size - 1) {
                n11 = n + 1 + n10 * n3;
            }
            else {
                n11 = n + 1 + n9 - n10;
            }
            graphics.setColor(6720917);
            graphics.drawLine(n8 + 1, n11, n8 + 1, n11 + n10);
            graphics.setColor(6720917);
            graphics.drawLine(n8 + 2, n11, n8 + 2, n11 + n10);
            graphics.setColor(6720917);
            graphics.drawLine(n8 + 3, n11, n8 + 3, n11 + n10);
            graphics.setColor(0);
            graphics.drawRect(n8, n11, 5, n10);
            graphics.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        }
        int n12;
        // First visible record; it is clamped at 0 in case scrollOffset ever exceeds messageIndex.
        if ((n12 = this.messageIndex - this.scrollOffset) < 0) {
            n12 = 0;
        }
        int n13 = max + 10;
        if (b) {
            // Row hit rectangles go after the tab rectangles in mapTiles, one per screen row
            // whether or not a record fills it.
            for (int n14 = 0; n14 < this.row_number; ++n14) {
                instance.mapTiles[n14 + this.tabLabels.length][0] = 6;
                instance.mapTiles[n14 + this.tabLabels.length][1] = n13 + UiLayout.lineHeight * n14;
                instance.mapTiles[n14 + this.tabLabels.length][2] = width - 16;
                instance.mapTiles[n14 + this.tabLabels.length][3] = UiLayout.lineHeight - 2;
            }
        }
        // Draws at most row_number records starting at n12, and only the selected one gets a
        // highlight panel.
        for (int n15 = n12; n15 < n12 + this.row_number && n15 < this.menu2[this.onTabIndex].size(); ++n15) {
            final int color = graphics.getColor();
            if (n15 == this.messageIndex) {
                drawPanel(6, n13, width - 15, UiLayout.lineHeight - 2, graphics);
            }
            final DataRecord dataRecord = (DataRecord)this.menu2[this.onTabIndex].elementAt(n15);
            if (n15 == n12 || dataRecord.value.indexOf(1071) >= 0 || dataRecord.value.indexOf(936) <= 0) {
                graphics.setColor(colorForChannel(dataRecord.flag));
            }
            else {
                graphics.setColor(color);
            }
            // The channel colour passed here is used for plain text; rows with face images draw in
            // the Graphics colour set just above.
            drawMessage(dataRecord, 8, n13, colorForChannel(dataRecord.flag), graphics);
            n13 += UiLayout.lineHeight;
        }
    }

    /**
     * Fills a dark box, outlines it, then draws a lighter right and bottom edge. Width and height
     * are reduced by one first because drawRect spans one pixel more than its size.
     */
    private static void drawPanel(final int n, final int n2, int n3, int n4, final Graphics graphics) {
        graphics.setColor(3227714);
        --n3;
        --n4;
        graphics.fillRect(n, n2, n3, n4);
        graphics.setColor(922389);
        graphics.drawRect(n, n2, n3, n4);
        graphics.setColor(5003608);
        graphics.drawLine(n + n3, n2, n + n3, n2 + n4);
        graphics.drawLine(n, n2 + n4, n + n3, n2 + n4);
    }

    /**
     * Colours for channels 0 to 5 and two extra codes; any other value shares the colour of code
     * 10.
     */
    private static int colorForChannel(final int n) {
        switch (n) {
            case 0: {
                return 14852257;
            }
            case 1: {
                return 16777215;
            }
            case 2: {
                return 16075519;
            }
            case 3: {
                return 7112697;
            }
            case 4: {
                return 2817792;
            }
            case 5: {
                return 16777032;
            }
            case 10: {
                return 14688802;
            }
            case 11: {
                return UiLayout.palette[6];
            }
            default: {
                return 14688802;
            }
        }
    }

    /**
     * Hit-tests the soft-key rectangle first, then the mapTiles rectangles that paint stored. Tabs
     * are indices below tabLabels.length, and rows come after them. Row taps are replayed as key
     * presses through the canvas so that scrolling follows handleKey's rules.
     */
    public final void handleTouch(final int n, final int n2) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        final GameCanvas instance = GameCanvas.getInstance();
        if (UiDraw.isInRect(n, n2, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
            this.handleKey(48);
            return;
        }
        int i = 0;
        while (i < instance.mapTiles.length) {
            if (!UiDraw.isInRect(n, n2, instance.mapTiles[i][0], instance.mapTiles[i][1], instance.mapTiles[i][2], instance.mapTiles[i][3])) {
                ++i;
                continue;
            }
            // Tapping the tab already shown falls through to the break and does nothing.
            if (i < this.tabLabels.length) {
                if (this.onTabIndex != i) {
                    this.onTabIndex = i;
                    this.clampSelection();
                    return;
                }
            }
            else {
                // touched a message row: scroll to it, or open the menu if it is already selected
                final int row = i - this.tabLabels.length;
                final int scrollOffset = this.scrollOffset;
                if (row < scrollOffset) {
                    // A row above the cursor sends one up key per row of distance; e.g. cursor on
                    // row 5 and tap on row 2 sends three.
                    for (int j = 0; j < scrollOffset - row; ++j) {
                        instance.keyPressed(-1);
                    }
                }
                else {
                    // Tapping the cursor's own row opens the action menu. The size check keeps it
                    // shut when the list is empty, since messageIndex 0 is then not below size 0.
                    if (row <= scrollOffset) {
                        if (this.messageIndex < this.menu2[this.onTabIndex].size()) {
                            instance.keyPressed(-6);
                        }
                        return;
                    }
                    for (int j = 0; j < row - scrollOffset; ++j) {
                        instance.keyPressed(-2);
                    }
                }
            }
            break;
        }
    }

    /**
     * flag indexes menu2, so it must be 0-5. The full text goes to the gameplay scene unwrapped.
     * Here it is wrapped to the screen width less 16 px, and each non-empty line becomes its own
     * record with the same id and name. The same record object goes to its channel list and to
     * list 0.
     */
    public final void addMessage(final long timestamp, final String name, String formatMessage, final int flag) {
        GameCanvas.getInstance().gameplayScene.addMessage(colorForChannel(flag), formatMessage);
        final String[] wrapText = UiDraw.wrapText(formatMessage, GameCanvas.getScreenWidth() - 16, UiLayout.font);
        for (int i = 0; i < wrapText.length; ++i) {
            if (wrapText[i] != null && wrapText[i].length() > 0) {
                formatMessage = wrapText[i];
                final DataRecord e = new DataRecord();
                e.timestamp = timestamp;
                e.name = name;
                e.value = formatMessage;
                e.flag = (byte)flag;
                if (flag != 0) {
                    // Channel lists over 50 are cut back to their newest 50. This happens only
                    // when they pass 100, or when the player is idle and the HUD menu is closed,
                    // so browsing does not shift indices. For example, 120 records lose the oldest
                    // 70, and after the add 51 remain.
                    if (this.menu2[flag].size() > 50 && (this.menu2[flag].size() > 100 || this.isIdleTimeout() && !GameCanvas.getInstance().hudPanel.isActive())) {
                        final int j = this.menu2[flag].size() - 50;
                        for (int n = 0; n < j; ++n) {
                            this.menu2[flag].removeElementAt(0);
                        }
                    }
                    this.menu2[flag].addElement(e);
                }
                // The combined list follows the same rule with thresholds 100 and 150, keeping its
                // newest 100.
                if (this.menu2[0].size() > 100 && (this.menu2[0].size() > 150 || this.isIdleTimeout() && !GameCanvas.getInstance().hudPanel.isActive())) {
                    final int j = this.menu2[0].size() - 100;
                    for (int n = 0; n < j; ++n) {
                        this.menu2[0].removeElementAt(0);
                    }
                }
                this.menu2[0].addElement(e);
            }
        }
        // After an idle period the cursor jumps to the newest record; while the player is browsing
        // the selection stays put.
        if (this.isIdleTimeout() && !GameCanvas.getInstance().hudPanel.isActive()) {
            this.clampSelection();
        }
    }

    /**
     * n is the zero-based position in menuOptions. The actions that target someone read the record
     * under the cursor. They show a prompt when nothing is selected and refuse when the record's
     * id equals the player's own.
     */
    public final void runMenuAction(final int n) {
        final GameCanvas instance;
        final MessageBox dialogBox = (instance = GameCanvas.getInstance()).dialogBox;
        final String[] array = new String[3];
        switch (n) {
            case 0: {
                if (this.messageIndex >= this.menu2[this.onTabIndex].size()) {
                    dialogBox.showMessage("Mẹo", "Xin vui lòng chọn đối tượng tư nhân Chat.", (byte) 11);
                    return;
                }
                final DataRecord dataRecord;
                if ((dataRecord = (DataRecord)this.menu2[this.onTabIndex].elementAt(this.messageIndex)).timestamp == instance.playerState.timestamp) {
                    dialogBox.showMessage("Mẹo", "Bạn có thể không phải với tư nhân riêng của họ chat.", (byte) 11);
                    return;
                }
                // The form receives channel "2", the target id and the target name.
                array[0] = Integer.toString(2);
                array[1] = String.valueOf(dataRecord.timestamp);
                array[2] = dataRecord.name;
                instance.gameClient.inputForm.configure("Hình thức trò chuyện", (byte) 8, array);
                return;
            }
            case 1: {
                // On tab 2 a target is needed, so this reuses action 0; other tabs open the form
                // with only the channel set.
                if (this.onTabIndex == 2) {
                    this.runMenuAction(0);
                    return;
                }
                if (this.checkWorldCooldown()) {
                    array[0] = Integer.toString(this.onTabIndex);
                    instance.gameClient.inputForm.configure("Hình thức trò chuyện", (byte) 8, array);
                    return;
                }
                break;
            }
            case 2: {
                if (this.messageIndex >= this.menu2[this.onTabIndex].size()) {
                    dialogBox.showMessage("Mẹo", "Xin vui lòng chọn View Object.", (byte) 11);
                    return;
                }
                final DataRecord dataRecord2 = (DataRecord)this.menu2[this.onTabIndex].elementAt(this.messageIndex);
                final PacketBuffer packetBuffer;
                (packetBuffer = GameMain.newPacket(10443)).writeLong(dataRecord2.timestamp);
                instance.gameClient.send(packetBuffer);
                instance.setSystemState((byte) 48);
                GameCanvas.sceneBusy = true;
                return;
            }
            case 3: {
                if (this.messageIndex >= this.menu2[this.onTabIndex].size()) {
                    dialogBox.showMessage("Mẹo", "Xin vui lòng chọn đối tượng mời.", (byte) 11);
                    return;
                }
                final DataRecord dataRecord3;
                if ((dataRecord3 = (DataRecord)this.menu2[this.onTabIndex].elementAt(this.messageIndex)).timestamp == instance.playerState.timestamp) {
                    dialogBox.showMessage("Mẹo", "Bạn không thể chọn đội của mình.", (byte) 11);
                    return;
                }
                final PacketBuffer packetBuffer2;
                (packetBuffer2 = GameMain.newPacket(10426)).writeLong(dataRecord3.timestamp);
                instance.gameClient.send(packetBuffer2);
                return;
            }
            case 4: {
                if (this.messageIndex >= this.menu2[this.onTabIndex].size()) {
                    dialogBox.showMessage("Mẹo", "Chọn Thêm Object.", (byte) 11);
                    return;
                }
                final DataRecord dataRecord4;
                if ((dataRecord4 = (DataRecord)this.menu2[this.onTabIndex].elementAt(this.messageIndex)).timestamp == instance.playerState.timestamp) {
                    dialogBox.showMessage("Mẹo", "Bạn không thể thêm mình là bạn bè.", (byte) 11);
                    return;
                }
                final PacketBuffer packetBuffer3;
                (packetBuffer3 = GameMain.newPacket(10417)).writeByte((byte) 1);
                packetBuffer3.writeString(dataRecord4.name);
                instance.gameClient.send(packetBuffer3);
                return;
            }
            case 5: {
                // Refused whenever gameplayScene.hasWeights() is true, before any selection check.
                if (instance.gameplayScene.hasWeights()) {
                    dialogBox.showMessage("Mẹo", "Illusion là không được phép sử dụng tính năng này!", (byte) 11);
                    return;
                }
                if (this.messageIndex >= this.menu2[this.onTabIndex].size()) {
                    dialogBox.showMessage("Mẹo", "Xin vui lòng chọn đối tượng mail.", (byte) 11);
                    return;
                }
                final DataRecord dataRecord5;
                if ((dataRecord5 = (DataRecord)this.menu2[this.onTabIndex].elementAt(this.messageIndex)).timestamp == instance.playerState.timestamp) {
                    dialogBox.showMessage("Mẹo", "Bạn không có thể cho email của bạn.", (byte) 11);
                    return;
                }
                array[0] = dataRecord5.name;
                // Mail data is name, subject and id; the subject depends on the tab, and on tab 5
                // it stays null.
                switch (this.onTabIndex) {
                    case 0:
                    case 1:
                    case 2: {
                        array[1] = "Nhâ\u0323n" + instance.playerState.label + "Thư";
                        break;
                    }
                    case 3: {
                        array[1] = "Nhận được thư của nhóm";
                        break;
                    }
                    case 4: {
                        array[1] = "Nhận được thư của các băng đảng";
                        break;
                    }
                    default: {
                        break;
                    }
                }
                array[2] = Long.toString(dataRecord5.timestamp);
                instance.getMailScreen().setMailData(array);
                instance.setSystemState((byte) 51);
                return;
            }
            case 6: {
                // Opens the quick phrase menu only after the cooldown check; sendQuickMessage does
                // not check again.
                if (this.checkWorldCooldown()) {
                    instance.hudPanel.show(this.quickPhrases, (byte) 12, false, false);
                    return;
                }
                break;
            }
            case 7: {
                if (this.messageIndex >= this.menu2[this.onTabIndex].size()) {
                    dialogBox.showMessage("Mẹo", "Xin vui lòng chọn đối tượng che chắn.", (byte) 11);
                    return;
                }
                final DataRecord dataRecord6;
                if ((dataRecord6 = (DataRecord)this.menu2[this.onTabIndex].elementAt(this.messageIndex)).timestamp == instance.playerState.timestamp) {
                    dialogBox.showMessage("Mẹo", "Bạn không thể khiên chính mình!", (byte) 11);
                    return;
                }
                final PacketBuffer packetBuffer4;
                (packetBuffer4 = GameMain.newPacket(10422)).writeLong(dataRecord6.timestamp);
                instance.gameClient.send(packetBuffer4);
                return;
            }
            default: {
                System.out.println("Wow, Yorke, những gì bạn nhấn nút");
                break;
            }
        }
    }

    /**
     * Only tab 0 is limited. The time is stamped when the form or phrase menu is allowed to open,
     * not when text is sent. For example, an opening allowed at t blocks tries until t+5000 ms.
     */
    private boolean checkWorldCooldown() {
        if (this.onTabIndex == 0) {
            final GameCanvas instance = GameCanvas.getInstance();
            if (System.currentTimeMillis() - this.lastWorldChatTime < 5000L) {
                System.out.println(new StringBuffer().append(this.lastWorldChatTime).append("/").append(System.currentTimeMillis() - this.lastWorldChatTime).toString());
                instance.dialogBox.showMessage("Mẹo", "Nói khoảng kênh thế giới vẫn chưa đến, xin vui lòng chờ ...", (byte) 19);
                return false;
            }
            this.lastWorldChatTime = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * n indexes quickPhrases. The packet code depends on the tab; tab 2 also writes the target id
     * after the same checks as action 0, and tab 5 sends nothing.
     */
    public final void sendQuickMessage(final int n) {
        final GameCanvas instance = GameCanvas.getInstance();
        PacketBuffer packetBuffer = null;
        switch (this.onTabIndex) {
            case 0: {
                packetBuffer = GameMain.newPacket(10815);
                break;
            }
            case 1: {
                packetBuffer = GameMain.newPacket(10803);
                break;
            }
            case 2: {
                if (this.messageIndex >= this.menu2[this.onTabIndex].size()) {
                    instance.dialogBox.showMessage("Mẹo", "Xin vui lòng chọn đối tượng tư nhân Chat.", (byte) 11);
                    return;
                }
                final DataRecord dataRecord;
                if ((dataRecord = (DataRecord)this.menu2[this.onTabIndex].elementAt(this.messageIndex)).timestamp == instance.playerState.timestamp) {
                    instance.dialogBox.showMessage("Mẹo", "Bạn có thể không phải với tư nhân riêng của họ chat.", (byte) 11);
                    return;
                }
                (packetBuffer = GameMain.newPacket(10801)).writeLong(dataRecord.timestamp);
                break;
            }
            case 3: {
                packetBuffer = GameMain.newPacket(10804);
                break;
            }
            case 4: {
                packetBuffer = GameMain.newPacket(10806);
                break;
            }
            default: {
                return;
            }
        }
        // the first three characters are the "(n)" numbering of the entry
        final String substring = this.quickPhrases[n].substring(3);
        packetBuffer.writeString(substring);
        instance.gameClient.send(packetBuffer);
        // The sent phrase is also added locally, under the player's own label and id, in the
        // current channel.
        final String s = this.chatPrefixes[this.onTabIndex] + "[" + instance.playerState.label + "]:" + substring;
        this.addMessage(instance.playerState.timestamp, instance.playerState.label, s, this.onTabIndex);
    }

    /**
     * Draws at x=n, y=n2 with anchor 20, TOP|LEFT. Text without face codes goes to drawColoredText
     * in colour n3; otherwise each character is drawn one at a time, advancing x by its width.
     */
    public static void drawMessage(final DataRecord dataRecord, int n, final int n2, final int n3, final Graphics graphics) {
        // '\u03bc' followed by two digits stands for a face image
        if (dataRecord.value.indexOf(956) >= 0) {
            for (int i = 0; i < dataRecord.value.length(); ++i) {
                char char1;
                if ((char1 = dataRecord.value.charAt(i)) == '\u03bc') {
                    // Fewer than two characters after the marker: the marker alone is skipped.
                    if (i > dataRecord.value.length() - 3) {
                        continue;
                    }
                    final int face;
                    // Two digit characters form the face index, e.g. "07" gives 0*10+7 = 7. An
                    // index with no image draws nothing, but its two digits are still skipped.
                    if (GameImages.getFace(face = (dataRecord.value.charAt(i + 1) - '0') * 10 + (dataRecord.value.charAt(i + 2) - '0')) != null) {
                        graphics.drawImage(GameImages.getFace(face), n, n2, 20);
                        n += GameImages.getFace(face).getWidth();
                    }
                    i += 2;
                }
                else {
                    graphics.drawChar(char1, n, n2, 20);
                    n += UiLayout.font.charWidth(char1);
                }
            }
            return;
        }
        UiDraw.drawColoredText(dataRecord.value, n, n2, n3, graphics);
    }
}
