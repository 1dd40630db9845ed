/*
 * Shows the player's friend list, keeps the selection and scroll window, and turns server replies
 * and key or touch input into dialogs, menus and outgoing packets. handleFriendPacket fills or
 * shrinks friends from a packet, and the key handlers move selected and scrollOffset together.
 * paint draws the visible window of rows, starting at selected minus scrollOffset. On the first
 * paint after canvas.mapTiles is cleared on a pointer device, paint records one hit rectangle per
 * drawn row, which the pointer handlers turn into repeated up, down or confirm keys. Sending
 * methods set GameCanvas.sceneBusy, which makes input ignored and paint overlay a dialog until a
 * reply handler clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;

public final class FriendScreen {

    /**
     * Friend entries: time holds the id sent to the server and matched on removal, text the name,
     * kind picks the gender label, count fills the third column, and done enables viewing and
     * teleport. Null until the first list packet arrives.
     */
    private TimedEntry[] friends = null;
    /**
     * Last request packet built by runMenuAction; each action that sends replaces it.
     */
    private PacketBuffer request = null;
    /**
     * Result byte of the latest add or remove reply, stored by both reply handlers; nothing in
     * this class reads it.
     */
    private static byte lastResult;
    /**
     * Index into friends of the highlighted entry; every friends[selected] access assumes it is in
     * range.
     */
    private int selected;
    /**
     * Screen row, counted from the top of the visible window, where the selected entry sits; paint
     * starts drawing at selected minus this value.
     */
    private int scrollOffset;
    /**
     * Number of rows that fit in the list area; it stays -1 until paint computes it once, and it
     * is never recomputed.
     */
    private int visibleRows = -1;
    /**
     * Parallel to groupIds, filled by readGroups: groupIds[i] is the id sent when groupNames[i] is
     * chosen.
     */
    private String[] groupNames = null;
    private byte[] groupIds = null;
    /**
     * When non-null, paint shows this help page instead of the list, and both key handlers swallow
     * every key except -7, which clears it.
     */
    private String helpText = null;
    /**
     * Picks which left soft-key label paint shows over the list; the -7 key in handleCommand
     * resets it.
     */
    public boolean choiceMode = false;

    /**
     * Maps reply byte 0, 1 or 2 to a tip dialog, 2 being success; any other value only updates
     * lastResult. Unlike the other reply handlers, it leaves sceneBusy as it is.
     */
    public static void onAddFriendResult(PacketBuffer packet) {
        switch (lastResult = packet.readByte()) {
            case 0:
                GameCanvas.getInstance().dialogBox.show("Mẹo", "Thêm bạn bè thất bại: vai trò không tồn tại.", (byte) 19);
                return;

            case 1:
                GameCanvas.getInstance().dialogBox.show("Mẹo", "\u0110\u00f4\u0301i ph\u01b0\u01a1ng \u0111\u00e3 \u0111\u01b0\u1ee3c b\u1ea1n c\u1ee7a b\u1ea1n, v\u00e0 kh\u00f4ng c\u1ea7n ph\u1ea3i l\u1eb7p l\u1ea1i th\u00eam.", (byte) 19);
                return;

            case 2:
                GameCanvas.getInstance().dialogBox.show("Mẹo", "Thêm bạn bè thành công!", (byte) 19);
                return;
        }
    }

    /**
     * Handles friend replies by action: 0 only releases the busy flag, 1 is a removal reply and 2
     * is a full list. sceneBusy is cleared first, so input resumes whatever the action.
     */
    public final void handleFriendPacket(PacketBuffer packet, int action) {
        GameCanvas.sceneBusy = false;
        GameCanvas canvas = GameCanvas.getInstance();

        switch (action) {

            case 0:
                return;

            case 1:

                // Removal reply: result 0 shows a dialog, 1 carries the removed id, and any other
                // value does nothing more.
                switch (lastResult = packet.readByte()) {

                    case 0:
                        canvas.dialogBox.show("Mẹo", "Để loại bỏ vai trò không tồn tại", (byte) 19);
                        return;

                    case 1:
                        long friendId = packet.readLong();

                        int index = 0;

                        // Blanks out the first entry whose time equals the removed id; the new
                        // array below is one shorter, so exactly one slot must have been cleared
                        // here.
                        while (friends != null && index < friends.length) {
                            if (friends[index] != null && friends[index].time == friendId) {
                                friends[index] = null;
                                break;
                            }

                            index++;
                        }

                        // Compact the list, dropping the removed entry
                        TimedEntry[] reduced = new TimedEntry[friends.length - 1];
                        int writeIndex = 0;
                        int readIndex = 0;

                        while (readIndex < friends.length) {
                            if (friends[readIndex] != null) {
                                reduced[writeIndex] = friends[readIndex];
                                writeIndex++;
                            }

                            readIndex++;
                        }

                        friends = reduced;
                        // Keeps selected in range after the shrink. Example: with 5 friends and
                        // selected 4, removing one leaves length 4, so selected drops to 3 and
                        // scrollOffset moves up with it.
                        if (selected >= friends.length && selected > 0) {
                            selected--;
                            if (scrollOffset > 0) {
                                scrollOffset--;
                            }
                        }
                        // Drops the touch rectangles so the next paint rebuilds them for the
                        // shorter list.
                        canvas.mapTiles = null;
                        canvas.dialogBox.show("Mẹo", "Hủy bỏ bạn bè thành công", (byte) 19);
                }

                return;

            case 2:
                // List reply: a short count, then for each entry a discarded long, the id, the
                // name, a kind byte, a count short and the done flag, read in that order.
                short listSize = packet.readShort();
                friends = new TimedEntry[listSize];

                // A count of 0 still replaces friends with an empty array, so the old list is gone
                // before the dialog shows.
                if (listSize <= 0) {
                    canvas.dialogBox.show("Mẹo", "Bạn chưa thêm bất kỳ bạn bè!", (byte) 19);
                    return;
                }

                for (int index = 0; index < friends.length; index++) {
                    friends[index] = new TimedEntry();
                    // Read and discarded so that the following fields line up with the stream.
                    packet.readLong();
                    friends[index].time = packet.readLong();
                    friends[index].text = packet.readString();
                    friends[index].kind = packet.readByte();
                    friends[index].count = packet.readShort();
                    friends[index].done = packet.readBoolean();
                }
        }
    }

    /**
     * Reads the group choices: a count byte, then that many name and id pairs. A count of 0 shows
     * a dialog with style 29 instead of the menu; in both cases sceneBusy is cleared at the end.
     */
    public final void readGroups(PacketBuffer packet) {
        byte count;

        if ((count = packet.readByte()) == 0) {
            GameCanvas.getInstance().dialogBox.show("Mẹo", "Bạn không có đủ hoa, nó ngay lập tức đến trung tâm mua bán để mua?", (byte) 29);
        } else {
            groupNames = new String[count];
            groupIds = new byte[count];

            for (int index = 0; index < count; index++) {
                groupNames[index] = packet.readString();
                groupIds[index] = packet.readByte();
            }

            // Offers groupNames in a HUD menu with id 54.
            GameCanvas.getInstance().hudPanel.show(groupNames, (byte) 54, true, true);
        }

        GameCanvas.sceneBusy = false;
    }

    /**
     * Sends opcode 10824 with the selected friend's id and the group id at groupIndex, which must
     * index groupIds from the last readGroups. sceneBusy stays set until a reply handler clears
     * it.
     */
    public final void chooseGroup(int groupIndex) {
        PacketBuffer packet = GameMain.newPacket(10824);
        packet.writeLong(friends[selected].time);
        packet.writeByte(groupIds[groupIndex]);
        GameCanvas.getInstance().gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }

    /**
     * Shows one of four dialogs for flower reply codes 0 to 3, with code 0 using a different title
     * from the other three; other codes show nothing. sceneBusy is cleared in every case.
     */
    public static void onFlowerResult(PacketBuffer packet) {
        byte result;

        switch (result = packet.readByte()) {

            case 0:
                GameCanvas.getInstance().dialogBox.show("Chu\u0341c m\u01b0\u0340ng", "Hoa \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi cho \u0111\u00f4\u0301i phueoeng, vi\u1ec7c kh\u00e1c \u0111\u1ec3 gia t\u0103ng nh\u1eefng ng\u01b0\u1eddi c\u00f2n l\u1ea1i!", (byte) 19);
                break;

            case 1:
                GameCanvas.getInstance().dialogBox.show("Tôi xin lỗi", "Hoa thất bại, tiếp tục nhiên liệu!", (byte) 19);
                break;

            case 2:
                GameCanvas.getInstance().dialogBox.show("Tôi xin lỗi", "Hoa \u0111\u1ed1i t\u01b0\u1ee3ng kh\u00f4ng tr\u1ef1c tuy\u1ebfn!", (byte) 19);
                break;

            case 3:
                GameCanvas.getInstance().dialogBox.show("Tôi xin lỗi", "c\u1ea3 hai ph\u1ea3i g\u1eafn v\u1edbi nhau nh\u01b0 b\u1ea1n b\u00e8 g\u1eedi hoa!", (byte) 19);
                break;
        }

        GameCanvas.sceneBusy = false;
    }

    /**
     * Carries out a menu choice for the selected friend. Most choices send a packet whose only
     * payload is the friend's id; some also leave this screen through setSystemState and
     * clearFriendScreen, and some set sceneBusy to wait for a reply.
     */
    public final void runMenuAction(int action) {

        GameCanvas canvas = GameCanvas.getInstance();

        switch (action) {

            case 0:
                // View works only for entries with done set; it sends opcode 10443 and switches to
                // state 48.
                if (friends[selected] != null) {
                    if (!friends[selected].done) {
                        canvas.dialogBox.show(null, "Xin lỗi, chỉ có thể xem player thông tin trực tuyến.", (byte) 19);
                        return;
                    }

                    request = GameMain.newPacket(10443);
                    request.writeLong(friends[selected].time);
                    canvas.gameClient.send(request);
                    canvas.setSystemState((byte) 48);
                    canvas.clearFriendScreen();
                    GameCanvas.sceneBusy = true;
                    return;
                }
                break;

            case 1:
                if (friends[selected] != null) {
                    // The chat form gets three arguments: the literal "2", the friend's id as
                    // text, then the name.
                    String[] options = new String[]{Integer.toString(2), String.valueOf(friends[selected].time), friends[selected].text};
                    canvas.gameClient.inputForm.configure("Hình thức trò chuyện", (byte) 8, options);
                    return;
                }
                break;

            // Choices 2 and 3 send opcodes 10426 and 10464 and stay on this screen without setting
            // sceneBusy.
            case 2:
                request = GameMain.newPacket(10426);
                request.writeLong(friends[selected].time);
                canvas.gameClient.send(request);
                return;

            case 3:
                request = GameMain.newPacket(10464);
                request.writeLong(friends[selected].time);
                canvas.gameClient.send(request);
                return;

            case 4:
                if (friends[selected] == null) {
                    canvas.dialogBox.show("Mẹo", "Xin vui lòng chọn đối tượng mail", (byte) 19);
                    return;
                }

                // Refuses to mail the player's own entry, found by comparing playerState.timestamp
                // with the friend id.
                if (friends[selected].time == canvas.playerState.timestamp) {
                    canvas.dialogBox.show("Mẹo", "Bạn không thể gửi tin nhắn cho mình", (byte) 19);
                    return;
                }

                // Mail data order is name, then subject line with the player's label, then id;
                // handleCommand builds the same values with the id second.
                String[] mailOptions = new String[]{
                    friends[selected].text,
                    "Nhận bạn bè [" + canvas.playerState.label + "] Thư",
                    Long.toString(friends[selected].time)
                };

                canvas.getMailScreen().setMailData(mailOptions);
                canvas.setSystemState((byte) 51);
                canvas.clearFriendScreen();
                return;

            case 5:
                if (friends[selected] != null) {
                    // Opcode 10421 waits for a reply with sceneBusy set, like choice 0.
                    request = GameMain.newPacket(10421);
                    request.writeLong(friends[selected].time);
                    canvas.gameClient.send(request);
                    GameCanvas.sceneBusy = true;
                    return;
                }
                break;

            case 6:
                // Choices 6 and 7 send opcodes 10447 and 10448 and return to state 30.
                request = GameMain.newPacket(10447);
                request.writeLong(friends[selected].time);
                canvas.gameClient.send(request);
                canvas.setSystemState((byte) 30);
                canvas.clearFriendScreen();
                return;

            case 7:
                request = GameMain.newPacket(10448);
                request.writeLong(friends[selected].time);
                canvas.gameClient.send(request);
                canvas.setSystemState((byte) 30);
                canvas.clearFriendScreen();
                return;

            case 8:
                // A teleport is requested only for entries with done set.
                if (friends[selected] != null && friends[selected].done) {
                    canvas.requestTeleport(friends[selected].time);
                } else {
                    canvas.dialogBox.show(null, "Xin lỗi, chỉ có thể làm được điều này trên mạng chơi.", (byte) 19);
                }
                return;

            case 9:
                // Sends opcode 10726 with no payload; the selected entry is not used.
                request = GameMain.newPacket(10726);
                canvas.gameClient.send(request);
                GameCanvas.sceneBusy = true;
        }
    }

    // Translates a tap on a row into key presses that move the selection to it or confirm it
    public final void handlePointer(int pointerX, int pointerY) {
        if (GameCanvas.sceneBusy) {
            return;
        }

        GameCanvas canvas = GameCanvas.getInstance();

        int rowIndex = 0;
        // Each mapTiles row holds x, y, width and height for one drawn row, stored by screen
        // position, so rowIndex compares directly with scrollOffset. Example: with scrollOffset 1,
        // a tap on row 3 sends -2 twice and moves the selection two rows down, while a tap on row
        // 1 sends -6 and opens the menu.
        while (rowIndex < canvas.mapTiles.length) {
            if (UiDraw.isInRect(pointerX, pointerY, canvas.mapTiles[rowIndex][0], canvas.mapTiles[rowIndex][1], canvas.mapTiles[rowIndex][2], canvas.mapTiles[rowIndex][3])) {

                if (rowIndex < scrollOffset) {
                    for (int steps = 0; steps < scrollOffset - rowIndex; steps++) {
                        GameCanvas.getInstance().keyPressed(-1);
                    }
                    return;
                }

                if (rowIndex > scrollOffset) {
                    for (int steps = 0; steps < rowIndex - scrollOffset; steps++) {
                        GameCanvas.getInstance().keyPressed(-2);
                    }
                    return;
                }

                GameCanvas.getInstance().keyPressed(-6);
                return;
            }

            rowIndex++;
        }
    }

    /**
     * Key input for the normal list: -7 leaves for state 30, -6 and -5 open the menu or the help
     * page, and -2 and -1 move the selection down and up.
     */
    public final void handleKey(int keyCode) {
        if (GameCanvas.sceneBusy) {
            return;
        }

        if (helpText != null) {
            if (keyCode == -7) {
                helpText = null;
            }
            return;
        }

        switch (keyCode) {

            case -7:
                GameCanvas.getInstance().setSystemState((byte) 30);
                GameCanvas.getInstance().clearFriendScreen();
                return;

            case -6:
            case -5:
                if (friends != null && friends.length > 0) {
                    String[] options;

                    if (friends[selected] != null && friends[selected].done) {
                        // Entries with done set get ten options; the others get only the first
                        // eight.
                        options = new String[]{"(1) View", "(2) chat", "(3) team up", "(4) vào giúp đỡ", "(5) e-mail", "(6) xóa", "(7) huấn luyện viên", "(8) có kinh nghiệm", "(9) Thuận Nghĩa", "(*) Flower giao hàng"};
                    } else {
                        options = new String[]{"(1) View", "(2) chat", "(3) team up", "(4) vào giúp đỡ", "(5) e-mail", "(6) xóa", "(7) huấn luyện viên", "(8) có kinh nghiệm"};
                    }

                    GameCanvas.getInstance().hudPanel.show(options, (byte) 14, false, true);
                } else {
                    // An empty or missing list shows the help page instead of a menu.
                    helpText = "Th\u00eam ba\u0323n be\u0300 co\u0301 3 ca\u0301ch: 1. cho\u0323n 1 player b\u00e2\u0301t ky\u0300, nh\u00e2\u0301n phi\u0301m OK, l\u01b0\u0323a cho\u0323n g\u0103\u0301n v\u01a1\u0301i nhau nh\u01b0 ba\u0323n be\u0300. 2. Phi\u0301m m\u00ea\u0300m tra\u0301i - xa\u0303 h\u00f4\u0323i - player - phi\u0301m m\u00ea\u0300m tra\u0301i \u0111\u00ea\u0309 th\u00eam ba\u0323n. 3. Trong k\u00eanh chat, cho\u0323n m\u00f4\u0323t cu\u00f4\u0323c tro\u0300 chuy\u00ea\u0323n -  phi\u0301m m\u00ea\u0300m tra\u0301i...d\u00ea\u0303 th\u00ea\u0301 co\u0300n gi\u0300@_@";
                }
                return;

            case -2:
                if (friends != null && selected < friends.length - 1) {
                    selected++;

                    // The highlight slides down until the last visible line; after that
                    // scrollOffset stays put and the start index grows, which scrolls the list.
                    // Example: with visibleRows 9, selected 8 and scrollOffset 8, pressing down
                    // gives selected 9 and a start index of 1.
                    if (scrollOffset < visibleRows - 1) {
                        scrollOffset++;
                    }
                }
                break;

            case -1:
                if (selected > 0) {
                    selected--;

                    // Moving up mirrors this: the highlight climbs to row 0, after which the list
                    // scrolls.
                    if (scrollOffset > 0) {
                        scrollOffset--;
                        return;
                    }
                }
        }
    }

    // Same as handlePointer, but feeds the keys to the mail-recipient selection handler
    public final void handlePointerKeys(int pointerX, int pointerY) {
        if (GameCanvas.sceneBusy) {
            return;
        }

        GameCanvas canvas = GameCanvas.getInstance();

        int rowIndex = 0;
        while (rowIndex < canvas.mapTiles.length) {
            if (UiDraw.isInRect(pointerX, pointerY, canvas.mapTiles[rowIndex][0], canvas.mapTiles[rowIndex][1], canvas.mapTiles[rowIndex][2], canvas.mapTiles[rowIndex][3])) {

                if (rowIndex < scrollOffset) {
                    for (int steps = 0; steps < scrollOffset - rowIndex; steps++) {
                        handleCommand(-1);
                    }
                    return;
                }

                if (rowIndex > scrollOffset) {
                    for (int steps = 0; steps < rowIndex - scrollOffset; steps++) {
                        handleCommand(-2);
                    }
                    return;
                }

                handleCommand(-6);
                return;
            }

            rowIndex++;
        }
    }

    /**
     * Key input while the list is used to pick a mail recipient. Navigation and help work as in
     * handleKey, but confirm opens the message form for the selected friend, and -7 also clears
     * choiceMode.
     */
    public final void handleCommand(int keyCode) {
        if (GameCanvas.sceneBusy) {
            return;
        }

        if (helpText != null) {
            if (keyCode == -7) {
                helpText = null;
            }
            return;
        }

        switch (keyCode) {

            case -7:
                this.choiceMode = false;
                GameCanvas.getInstance().setSystemState((byte) 30);
                GameCanvas.getInstance().clearFriendScreen();
                return;

            case -6:
            case -5:
                if (friends != null && friends.length > 0) {
                    if (friends[selected] == null) {
                        GameCanvas.getInstance().dialogBox.show("Mẹo", "Xin vui lòng chọn đối tượng mail", (byte) 19);
                        return;
                    }

                    if (friends[selected].time == GameCanvas.getInstance().playerState.timestamp) {
                        GameCanvas.getInstance().dialogBox.show("Mẹo", "Bạn không thể gửi tin nhắn cho mình", (byte) 19);
                        return;
                    }

                    String[] commandOptions = new String[]{
                        friends[selected].text,
                        Long.toString(friends[selected].time),
                        "Nhận bạn bè [" + GameCanvas.getInstance().playerState.label + "] Thư"
                    };

                    // Opens the message form with mode 6 and returns to state 30, closing this
                    // screen.
                    GameCanvas.getInstance().gameClient.inputForm.configure("Thông báo nội dung", (byte) 6, commandOptions);
                    GameCanvas.getInstance().setSystemState((byte) 30);
                    GameCanvas.getInstance().clearFriendScreen();
                    return;
                }

                helpText = "Th\u00eam ba\u0323n be\u0300 co\u0301 3 ca\u0301ch: 1. cho\u0323n 1 player b\u00e2\u0301t ky\u0300, nh\u00e2\u0301n phi\u0301m OK, l\u01b0\u0323a cho\u0323n g\u0103\u0301n v\u01a1\u0301i nhau nh\u01b0 ba\u0323n be\u0300. 2. Phi\u0301m m\u00ea\u0300m tra\u0301i - xa\u0303 h\u00f4\u0323i - player - phi\u0301m m\u00ea\u0300m tra\u0301i \u0111\u00ea\u0309 th\u00eam ba\u0323n. 3. Trong k\u00eanh chat, cho\u0323n m\u00f4\u0323t cu\u00f4\u0323c tro\u0300 chuy\u00ea\u0323n -  phi\u0301m m\u00ea\u0300m tra\u0301i...d\u00ea\u0303 th\u00ea\u0301 co\u0300n gi\u0300@_@";
                return;

            case -2:
                if (friends != null && selected < friends.length - 1) {
                    selected++;

                    if (scrollOffset < visibleRows - 1) {
                        scrollOffset++;
                    }
                }
                break;

            case -1:
                if (selected > 0) {
                    selected--;

                    if (scrollOffset > 0) {
                        scrollOffset--;
                        return;
                    }
                }
        }
    }

    /**
     * Draws the background and the content panel, then either the help page or the header row, the
     * visible window of friends, a scroll bar and the soft-key labels. Layout is recomputed on
     * every call except visibleRows.
     */
    public final void paint(Graphics graphics) {
        GameCanvas canvas = GameCanvas.getInstance();
        boolean useExtendedLayout = GameCanvas.wideScreen;

        graphics.setColor(0x5B7D83);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());

        int contentTop = GameImages.icon01.getHeight();
        int contentWidth = GameCanvas.getScreenWidth();
        // The content area runs from below the top icon to above the bottom menu image, less a
        // 6-pixel gap.
        int contentHeight = GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6 - contentTop;

        UiDraw.drawNineSlice(0, contentTop, contentWidth, contentHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);

        if (helpText != null) {
            UiDraw.drawBannerText("Trợ giúp của bạn bè", 0, 0, graphics);
            graphics.setColor(0);
            UiDraw.drawScrollingText(helpText, 10, contentTop + 10, contentWidth - 20, contentHeight - 20, graphics);
            UiDraw.drawLabelPair(null, "Quay trở lại", graphics);
            return;
        }

        UiDraw.drawBannerText("Bạn bè", 0, 0, graphics);

        if (friends != null && friends.length > 0) {
            // The name column starts further right on wide screens; the other two columns are
            // anchored to the right edge by the width of their header text.
            int nicknameX = 0 + (useExtendedLayout ? 35 : 25);
            int genderX = contentWidth - UiLayout.font.stringWidth("Sex favorability") - 20;
            int favorabilityX = contentWidth - UiLayout.font.stringWidth("S\u01a1\u0309 thi\u0301ch") - 10;

            graphics.setColor(0);
            graphics.drawString("Biệt danh", nicknameX, contentTop + 4, 20);
            graphics.drawString("Giới tính", genderX, contentTop + 4, 20);
            graphics.drawString("S\u01a1\u0309 thi\u0301ch", favorabilityX, contentTop + 4, 20);

            int rowTop = contentTop + UiLayout.lineHeight;
            int rowHeight = UiLayout.lineHeight - 1;

            if (visibleRows == -1) {
                // Example: contentHeight 200 and lineHeight 21 give rowHeight 20 and 200 / 20 - 1
                // = 9 rows, one row being taken by the header.
                visibleRows = contentHeight / rowHeight - 1;
            }

            // Starting here puts selected at screen row scrollOffset; the index is clamped at 0 in
            // case scrollOffset exceeds selected.
            int startIndex = selected - scrollOffset;
            if (startIndex < 0) {
                startIndex = 0;
            }

            // Touch hit rectangles are recorded once, on the first paint after the list changes
            boolean useTouchMap = false;
            if (canvas.mapTiles == null && GameCanvas.hasPointerEvents && friends != null) {
                // One slot is made per friend, but only drawn rows get a rectangle, stored by
                // screen row.
                canvas.mapTiles = new int[friends.length][4];
                useTouchMap = true;
            }

            for (int row = startIndex; friends != null && row < startIndex + visibleRows && row < friends.length; row++) {
                // Null entries are skipped without advancing rowTop or recording a rectangle.
                if (friends[row] == null) {
                    continue;
                }

                int rowWidth = contentWidth - 30;

                if (row == selected) {
                    UiDraw.fillPanel(21, rowTop, rowWidth, rowHeight - 1, graphics);
                    UiDraw.drawIcon(6, rowTop + 3, graphics);
                }

                graphics.setColor(friends[row].done ? 0x5D1188 : UiLayout.palette[6]);
                // Clips the name to its column so long names do not run into the gender column,
                // then restores the full-screen clip.
                graphics.setClip(nicknameX, rowTop, genderX - nicknameX, UiLayout.lineHeight);
                graphics.drawString(friends[row].text, nicknameX, rowTop, 20);
                graphics.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());

                graphics.drawString(friends[row].kind == 0 ? "Sex girl" : "Sex boy", genderX, rowTop, 20);
                graphics.drawString(Integer.toString(friends[row].count), favorabilityX, rowTop, 20);

                if (useTouchMap) {
                    canvas.mapTiles[row - startIndex][0] = 21;
                    canvas.mapTiles[row - startIndex][1] = rowTop;
                    canvas.mapTiles[row - startIndex][2] = rowWidth;
                    canvas.mapTiles[row - startIndex][3] = rowHeight - 1;
                }

                rowTop += UiLayout.lineHeight;
            }

            if (friends != null) {
                // The scroll bar along the right edge shows selected out of friends.length.
                UiDraw.drawIndexedBar(contentWidth + 0 - 8, GameImages.icon01.getHeight() + 8, 7, contentHeight - 16, selected, friends.length, graphics);
            }

            if (friends != null && friends.length > 0) {
                if (this.choiceMode) {
                    UiDraw.drawLabelPair("Chọn", "Quay trở lại", graphics);
                } else {
                    UiDraw.drawLabelPair("Hình thức trò chuyện menu", "Quay trở lại", graphics);
                }
            } else {
                UiDraw.drawLabelPair("Trợ giúp", "Quay trở lại", graphics);
            }

            // While a request is pending, a dialog overlays the list.
            if (GameCanvas.sceneBusy) {
                UiDraw.drawDialog(null, graphics);
            }

        } else {
            UiDraw.drawLabelPair("Trợ giúp", "Quay trở lại", graphics);
            if (GameCanvas.sceneBusy) {
                UiDraw.drawDialog(null, graphics);
            }
        }
    }
}
