/*
 * Runs an in-game mail screen with two views chosen by `state`. State 1 is a scrollable inbox
 * list. State 0 is a compose or read view with a money field and five attachment slots, where a
 * non-null `currentMail` means reading and null means composing. Key, pointer and option-menu
 * handlers build request packets with `GameMain.newPacket`, send them through `app.gameClient` and
 * set `GameCanvas.sceneBusy`; the result handlers parse server replies, update the shared fields
 * and clear that flag. The paint methods record touch rectangles in the shared `app.mapTiles` only
 * when it is null and the device has pointer events, so view changes here reset it to null, and
 * `pointerPressed` maps hits on those rectangles back to simulated keys.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;

public final class MailScreen {
    /**
     * Recipient text drawn after the first label. It is written into the send packet when
     * `sendMode` is non-zero, and it holds the sender name while a mail is being read.
     */
    private String recipients = null;
    private String subject = null;
    /**
     * Numeric recipient id written instead of the text when `sendMode` is 0. `setMailData` parses
     * it from the third string it is given.
     */
    private long recipientId = 0;
    /**
     * Starts with a prompt text, so the non-empty body check in `onCommand` passes unless the text
     * is edited away. Reading a mail overwrites it with the mail content.
     */
    public String body = "Xin vui lòng nhập nội dung bạn muốn gửi";
    public byte sendMode = 0;
    /**
     * Limits which selections are usable while composing: keys stop at `freeAttachCount` - 1 and
     * taps are refused from `freeAttachCount` up. With 2, that leaves the money field and the
     * first item slot.
     */
    public byte freeAttachCount = 2;
    /**
     * 0 selects the money field and 1 to 5 select `attachments[selectedAttach - 1]`. The same
     * index drives the highlight frame, the extract menu and attachment removal.
     */
    public int selectedAttach = 0;
    private InputDialog dialog = null;
    public long coins = 0;
    /**
     * Five fixed entries where null means an empty slot. The mail detail reply fills them in read
     * mode.
     */
    public Item2[] attachments = new Item2[5];
    /**
     * Inbox rows. Null until the first list reply, and an entry is set to null once a delete
     * request is sent so its row draws empty.
     */
    private AccountInfo[] mails = null;
    /**
     * Absolute index of the highlighted mail. `scrollOffset` is that row's position on screen, so
     * the first drawn index is `selectedMail` - `scrollOffset`.
     */
    private int selectedMail;
    private int scrollOffset;
    /**
     * Number of rows that fit in the list panel, computed once in the constructor.
     */
    private int rowCount = 0;
    private byte responseCode;
    /**
     * 0 is the compose or read view and 1 is the inbox; the screen opens on the inbox.
     */
    private byte state = 1;
    /**
     * Non-null only while a received mail is read. Its `id` goes into the extract packets, and its
     * `expiresAt` is reused as the reply recipient id.
     */
    private AccountInfo currentMail = null;
    /**
     * Index into `attachments` recorded by an item extract request, so the success reply knows
     * which slot to empty. -1 means no extraction is pending.
     */
    private int extractSlot = -1;
    GameCanvas app = GameCanvas.getInstance();

    public MailScreen() {
        // Each list row is as tall as the larger of the blank item image and a text line, so both
        // the icons and the text fit.
        int itemH = Math.max(GameImages.itemBlank.getHeight(), UiLayout.lineHeight);
        // Example: a 320 px screen, 20 px menu bar, 30 px title, 16 px line and 20 px rows give
        // (320-20-6-30-16-10)/20 = 238/20 = 11 rows. Integer division drops the partial row.
        rowCount = (GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6
                - GameImages.titleBlank.getHeight() - UiLayout.lineHeight - 10) / itemH;
        state = 1;
        // Clearing the shared touch rectangles makes the next paint rebuild them for this screen.
        app.mapTiles = null;
    }

    /**
     * When given, `mailInfo` must hold recipient text, subject and a decimal id at indices 0 to 2.
     * `Long.parseLong` throws NumberFormatException on a malformed id, and a null array keeps the
     * current recipient and subject.
     */
    public final void setMailData(String[] mailInfo) {
        if (mailInfo != null) {
            recipients = mailInfo[0];
            subject = mailInfo[1];
            recipientId = Long.parseLong(mailInfo[2]);
        }
        // Switches to the compose view and empties the money and attachments, so values left from
        // a previously read mail do not appear in the new draft.
        state = 0;
        app.mapTiles = null;
        selectedAttach = 0;
        coins = 0;
        for (int i = 0; i < attachments.length; i++) {
            attachments[i] = null;
        }
        // Sends request 11034 and marks the scene busy, which makes `paint` draw the busy overlay
        // until a handler clears the flag.
        PacketBuffer pkt = GameMain.newPacket(11034);
        app.gameClient.send(pkt);
        GameCanvas.sceneBusy = true;
    }

    public final void onCommand(int index) {
        // Refuses every command while the gameplay scene reports `hasWeights`, showing a tip
        // instead.
        if (app.gameplayScene.hasWeights()) {
            MessageBox msgBox = app.dialogBox;
            msgBox.show("Mẹo", "Illusion là không được phép sử dụng tính năng này!", (byte) 11);
            return;
        }
        switch (index) {
            case 0: {
                // Recipient, subject and body must each be non-null and non-empty. The first
                // failing field shows a tip and nothing is sent.
                if (recipients == null || recipients == "" || recipients.equals("")) {
                    MessageBox msgBox = app.dialogBox;
                    msgBox.show("Mẹo", "Xin vui lòng điền vào các người nhận", (byte) 19);
                    return;
                }
                if (subject == null || subject == "" || subject.equals("")) {
                    MessageBox msgBox = app.dialogBox;
                    msgBox.show("Mẹo", "Xin vui lòng điền vào các tiêu đề tin nhắn", (byte) 19);
                    return;
                }
                if (body == null || body == "" || body.equals("")) {
                    MessageBox msgBox = app.dialogBox;
                    msgBox.show("Mẹo", "Xin vui lòng điền vào các nội dung e-mail", (byte) 19);
                    return;
                }
                // Packet order: mode byte, then the numeric id (mode 0) or the recipient text, a
                // zero byte, subject, body, and finally either the attachment block or a single
                // false flag.
                PacketBuffer pkt = GameMain.newPacket(10808);
                pkt.writeByte(sendMode);
                if (sendMode == 0) {
                    pkt.writeLong(recipientId);
                } else {
                    pkt.writeString(recipients);
                }
                pkt.writeByte((byte) 0);
                pkt.writeString(subject);
                pkt.writeString(body);
                // no money and no item attached: send without attachment block
                for (int i = 0; coins <= 0 && i < attachments.length; i++) {
                    // The loop only runs while `coins` is zero or less. It writes false and sends
                    // when the last entry is still empty, and it breaks at the first filled entry.
                    // Example: `coins` 0 with only `attachments[2]` set breaks at i 2 and
                    // continues to the full block; `coins` 50 skips the loop entirely.
                    if (attachments[i] == null && i == attachments.length - 1) {
                        pkt.writeBoolean(false);
                        app.gameClient.send(pkt);
                        return;
                    }
                    if (attachments[i] != null) {
                        break;
                    }
                }
                // Attachment block: a true flag, the money amount, the count of filled entries,
                // then the `expiresAt` long and `slot` byte of each filled entry in array order,
                // with gaps skipped.
                pkt.writeBoolean(true);
                pkt.writeLong(coins);
                int itemCount = 0;
                for (int i = 0; i < attachments.length; i++) {
                    if (attachments[i] != null) {
                        itemCount++;
                    }
                }
                pkt.writeByte((byte) itemCount);
                for (int i = 0; i < attachments.length; i++) {
                    if (attachments[i] != null) {
                        pkt.writeLong(attachments[i].expiresAt);
                        pkt.writeByte(attachments[i].slot);
                    }
                }
                app.gameClient.send(pkt);
                return;
            }
            case 1: {
                // Opens the shared input form with type 6, prefilled with the recipient text, the
                // id as a decimal string and the subject.
                String[] defaults = new String[3];
                defaults[0] = recipients;
                defaults[1] = Long.toString(recipientId);
                defaults[2] = subject;
                InputForm inputForm = app.gameClient.inputForm;
                inputForm.configure("Thông báo nội dung", (byte) 6, defaults);
                return;
            }
            case 2: {
                // Hides the gameplay panel and hands control to a new `InventoryScreen` of type 5
                // by switching the system state to 34.
                app.gameplayScene.hidePanel();
                app.shopScreen = new InventoryScreen((byte) 5);
                app.setSystemState((byte) 34);
                return;
            }
            case 3:
                // A selection inside the guard clears `attachments[selectedAttach - 1]`. Selection
                // 0, the money field, is rejected with a tip.
                if (selectedAttach <= 0 || selectedAttach >= 5) {
                    MessageBox msgBox = app.dialogBox;
                    msgBox.show("Mẹo", "Hãy lựa chọn các thiết bị tương ứng và sau đó loại bỏ các tập tin đính kèm bởi 【】",
                            (byte) 19);
                    return;
                }
                attachments[selectedAttach - 1] = null;
                return;
            default:
                return;
        }
    }

    /**
     * Reads one result byte. Codes 1 and 2 show success, switch to system state 30 and call
     * `clearMailScreen`. Codes 6 to 10 show specific errors and keep the draft for editing. Any
     * other value shows a generic failure.
     */
    public final void onSendResult(PacketBuffer pkt) {
        byte resultCode = pkt.readByte();
        switch (resultCode) {
            case 1: {
                MessageBox msgBox = app.dialogBox;
                msgBox.show("Mẹo", "Gửi mail thành công, các dòng khác.", (byte) 19);
                app.setSystemState((byte) 30);
                app.clearMailScreen();
                break;
            }
            case 2: {
                MessageBox msgBox = app.dialogBox;
                msgBox.show("Mẹo", "Gửi tin nhắn offline thành công.", (byte) 19);
                app.setSystemState((byte) 30);
                app.clearMailScreen();
                break;
            }
            case 6: {
                MessageBox msgBox = app.dialogBox;
                msgBox.show("Gửi Lỗi", "Thiếu tiền", (byte) 19);
                break;
            }
            case 7: {
                MessageBox msgBox = app.dialogBox;
                msgBox.show("Gửi Lỗi", "Quy định đính kèm không tồn tại.", (byte) 19);
                break;
            }
            case 8: {
                MessageBox msgBox = app.dialogBox;
                msgBox.show("Gửi Lỗi", "Hệ thống không thể tìm thấy những người nhận thư.", (byte) 19);
                break;
            }
            case 9: {
                MessageBox msgBox = app.dialogBox;
                msgBox.show("Gửi Lỗi", "Bạn không thể gửi mail cho mình.", (byte) 19);
                break;
            }
            case 10: {
                MessageBox msgBox = app.dialogBox;
                msgBox.show("Gửi Lỗi", "Bạn không cần phải mở rộng prop-mail đính kèm, không thể gửi file đính kèm nhiều.", (byte) 19);
                break;
            }
            default: {
                MessageBox msgBox = app.dialogBox;
                msgBox.show(null, "Gửi Mail không thành công! Xin vui lòng thử lại sau.", (byte) 19);
                return;
            }
        }
    }

    /**
     * Handles the list reply. Code 3 installs an empty array. Code 4 shows a full-inbox warning
     * and falls through to 5, so the list that follows is still read. Other codes leave `mails`
     * unchanged.
     */
    public final void onMailListResult(PacketBuffer pkt) {
        byte resultCode = pkt.readByte();
        switch (resultCode) {
            case 3: {
                MessageBox msgBox = app.dialogBox;
                msgBox.show("Mẹo", "Không có hộp thư e-mail.", (byte) 11);
                mails = new AccountInfo[0];
                break;
            }
            case 4: {
                MessageBox msgBox = app.dialogBox;
                msgBox.show("Mẹo", "Quá nhiều thông điệp của bạn Hộp thư đến, một số thông báo không thể đọc, xóa thông tin vô ích.", (byte) 11);
            }
            case 5: {
                // The count byte is read unsigned, giving 0 to 255 entries. Each entry is read as
                // id, name, status, nickname and mode, and this order must match the packet.
                int mailCount = pkt.readByte() & 0xFF;
                mails = null;
                mails = new AccountInfo[mailCount];
                // A fresh list puts the highlight back on the first mail in the top row.
                scrollOffset = 0;
                selectedMail = 0;
                for (int i = 0; i < mails.length; i++) {
                    mails[i] = new AccountInfo();
                    mails[i].id = pkt.readLong();
                    mails[i].name = pkt.readString();
                    mails[i].status = pkt.readByte();
                    mails[i].nickname = pkt.readString();
                    mails[i].mode = pkt.readByte();
                }
                break;
            }
        }
        // Clears the busy flag for every result code, and drops the touch rectangles so the list
        // rows are recorded again.
        GameCanvas.sceneBusy = false;
        app.mapTiles = null;
    }

    /**
     * Draws the inbox: background, title, panel and column headings (subject at x 50, sender at
     * three quarters of the width). It then draws a scroll bar and up to `rowCount` rows starting
     * at `selectedMail` - `scrollOffset`.
     */
    private void paintMailList(Graphics g) {
        g.setColor(5995907);
        g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        int offsetY = GameImages.titleBlank.getHeight();
        int w = GameCanvas.getScreenWidth();
        int availH = GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6 - offsetY;
        UiDraw.drawBannerText("Mail", 0, 0, g);
        UiDraw.drawNineSlice(0, offsetY, w, availH,
                GameImages.messageBlank, 0, 0,
                GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
        // The Menu label and the bottom icons appear only when the highlighted row holds a mail,
        // the same test `onListKey` uses before opening the menu.
        if (mails == null || selectedMail >= mails.length || mails[selectedMail] == null) {
            UiDraw.drawLabelPair(null, "Quay trở lại", g);
        } else {
            UiDraw.drawLabelPair("Menu", "Quay trở lại", g);
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 8, 24, g);
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 4, 20, g);
        }
        offsetY += 5;
        g.setColor(0xEE);
        // w/2 + w/4, e.g. 120 + 60 = 180 on a 240-pixel screen.
        int senderX = 0 + (w >> 1) + (w >> 2);
        g.drawString("Tiêu đề", 50, offsetY, 20);
        g.drawString("From", senderX, offsetY, 20);
        offsetY += UiLayout.lineHeight;
        // Before the first list reply, only the headings are drawn.
        if (mails == null) {
            return;
        }
        if (mails != null) {
            UiDraw.drawIndexedBar(0 + w - 8, GameImages.titleBlank.getHeight() + 8, 7, availH - 16, selectedMail, mails.length, g);
        }
        byte mapIdx = -1;
        // Rectangles are recorded only when the shared array was cleared and the device has
        // pointer events; otherwise `mapIdx` stays -1 and the writes are skipped. Rows are
        // recorded by on-screen position, not by mail index.
        if (app.mapTiles == null && GameCanvas.hasPointerEvents) {
            app.mapTiles = new int[rowCount][4];
            mapIdx = 0;
        }
        int rowH = Math.max(GameImages.itemBlank.getHeight(), UiLayout.lineHeight);
        g.setColor(0);
        int startIdx;
        // If `scrollOffset` exceeds `selectedMail`, the start index is clamped to 0.
        if ((startIdx = selectedMail - scrollOffset) < 0) {
            startIdx = 0;
        }
        // Stops after `rowCount` rows or at the end of the list, whichever comes first.
        for (int i = startIdx; i < startIdx + rowCount && i < mails.length; i++) {
            if (i == selectedMail) {
                UiDraw.fillPanel(21, offsetY, w - 30, rowH - 2, g);
                UiDraw.drawIcon(6, offsetY + 3, g);
                g.setColor(0);
            }
            if (mapIdx != -1) {
                app.mapTiles[mapIdx][0] = 21;
                app.mapTiles[mapIdx][1] = offsetY;
                app.mapTiles[mapIdx][2] = w - 30;
                app.mapTiles[mapIdx][3] = rowH;
                mapIdx++;
            }
            UiDraw.drawImageRegion(28, offsetY, GameImages.itemBlank, 0, 0, 18, 18, g);
            if (mails[i] != null) {
                // Status 0 draws the `arrow5` region at x 96, and any other status the region at x
                // 112. Opening a mail in `onListKey` sets status to 1, which switches the icon.
                if (mails[i].status == 0) {
                    UiDraw.drawImageRegion(29, offsetY + 1, GameImages.arrow5, 96, 0, 16, 16, g);
                } else {
                    UiDraw.drawImageRegion(29, offsetY + 1, GameImages.arrow5, 112, 0, 16, 16, g);
                }
                // A mode above zero adds the `iconRects[12]` marker, and `isGameMaster` adds the
                // `iconRects[13]` marker below it.
                if (mails[i].mode > 0) {
                    UiDraw.drawImageRegion(45 - UiLayout.iconRects[12][2], offsetY + 1, GameImages.littleStar,
                            UiLayout.iconRects[12][0], UiLayout.iconRects[12][1], UiLayout.iconRects[12][2], UiLayout.iconRects[12][3], g);
                }
                if (mails[i].isGameMaster()) {
                    UiDraw.drawImageRegion(45 - UiLayout.iconRects[13][2], offsetY + 17 - UiLayout.iconRects[12][3],
                            GameImages.littleStar, UiLayout.iconRects[13][0], UiLayout.iconRects[13][1],
                            UiLayout.iconRects[13][2], UiLayout.iconRects[13][3], g);
                }
                // Each column is clipped so long text stays out of the next column. The
                // full-screen clip is restored before the next row is drawn.
                g.setClip(50, offsetY, senderX - 50 - 10, rowH);
                g.drawString(mails[i].nickname, 50, offsetY, 20);
                g.setClip(senderX, offsetY, w - 10 - senderX, rowH);
                g.drawString(mails[i].name, senderX, offsetY, 20);
                g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            }
            offsetY += rowH;
        }
    }

    /**
     * Shows the outcome of the operation, then requests the list again with packet 10810 and keeps
     * the scene busy until `onMailListResult` clears it.
     */
    public final void onActionResult(PacketBuffer pkt) {
        byte resultCode = pkt.readByte();
        if (resultCode == 1) {
            MessageBox msgBox = app.dialogBox;
            msgBox.show(null, "Hoạt động thành công!", (byte) 19);
        } else {
            MessageBox msgBox = app.dialogBox;
            msgBox.show(null, "Hoạt động không thành công, một số thông báo không thể được gỡ bỏ, xin vui lòng liên hệ với Gm!", (byte) 11);
        }
        PacketBuffer reqPkt = GameMain.newPacket(10810);
        app.gameClient.send(reqPkt);
        GameCanvas.sceneBusy = true;
    }

    /**
     * All list keys are ignored while a request is outstanding.
     */
    public final void onListKey(int keyCode) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        switch (keyCode) {
            // -7 leaves the mail screen through system state 30 and `clearMailScreen`.
            case -7:
                app.setSystemState((byte) 30);
                app.clearMailScreen();
                break;
            // -6 and -5 open option menu 52 with view and remove entries, but only when the
            // highlighted row holds a mail.
            case -6:
            case -5:
                if (mails == null || selectedMail >= mails.length || mails[selectedMail] == null) {
                    return;
                }
                OptionMenu menu = app.hudPanel;
                String[] options = new String[]{"(1) View", "(2) Remove All"};
                menu.show(options, (byte) 52, false, false);
                return;
            // -2 moves the highlight down. `scrollOffset` grows until the highlight reaches row
            // `rowCount` - 1, after which the window scrolls instead. Example: with `rowCount` 11,
            // `scrollOffset` 10 and `selectedMail` going from 10 to 11, the first drawn index
            // moves from 0 to 1.
            case -2:
                if (mails != null && selectedMail < mails.length - 1) {
                    selectedMail++;
                    if (scrollOffset < rowCount - 1) {
                        scrollOffset++;
                        break;
                    }
                }
                break;
            // -1 is the mirror case: the highlight climbs to the top row before the window scrolls
            // back.
            case -1:
                if (selectedMail > 0) {
                    selectedMail--;
                    if (scrollOffset > 0) {
                        scrollOffset--;
                        break;
                    }
                }
                break;
            // 35 sends request 10813 with the mail id and nulls the row locally, so it draws empty
            // and the menu guard refuses it.
            case 35:
                if (mails == null || selectedMail >= mails.length || mails[selectedMail] == null) {
                    return;
                }
                PacketBuffer pkt = GameMain.newPacket(10813);
                pkt.writeLong(mails[selectedMail].id);
                app.gameClient.send(pkt);
                mails[selectedMail] = null;
                GameCanvas.sceneBusy = true;
                break;
            // 42 opens the mail. It empties attachments and money so the detail reply fills clean
            // slots, sends 10812 with the id, and marks the mail read so its row icon changes.
            case 42:
                if (mails == null || selectedMail >= mails.length || mails[selectedMail] == null) {
                    return;
                }
                for (int i = 0; i < 5; i++) {
                    attachments[i] = null;
                }
                coins = 0;
                PacketBuffer readPkt = GameMain.newPacket(10812);
                readPkt.writeLong(mails[selectedMail].id);
                app.gameClient.send(readPkt);
                mails[selectedMail].status = 1;
                GameCanvas.sceneBusy = true;
                break;
        }
    }

    /**
     * `replyType` selects which request the reply answers: 0 carries mail detail, while 1 and 2
     * only show tips or update slots by code. Every path ends by clearing `sceneBusy`.
     */
    public final void onReplyData(PacketBuffer pkt, byte replyType) {
        switch (replyType) {
            case 0: {
                responseCode = pkt.readByte();
                switch (responseCode) {
                    case 2: {
                        MessageBox msgBox = app.dialogBox;
                        msgBox.show("Mẹo", "Các bài viết không tồn tại", (byte) 19);
                        break;
                    }
                    // Code 3 builds `currentMail` from the list entry's id plus the detail fields.
                    // The sender name goes into `recipients`, the content into `body` and the list
                    // nickname into `subject`, so the compose layout shows the mail with a From
                    // label.
                    case 3: {
                        currentMail = new AccountInfo();
                        currentMail.id = mails[selectedMail].id;
                        currentMail.name = pkt.readString();
                        currentMail.expiresAt = pkt.readLong();
                        currentMail.email = pkt.readString();
                        // The boolean flag says whether money and items follow. Only when it is
                        // set are `coins` and the item records read.
                        currentMail.mode = (byte) (pkt.readBoolean() ? 1 : 0);
                        body = currentMail.email;
                        recipients = currentMail.name;
                        subject = mails[selectedMail].nickname;
                        if (currentMail.mode == 1) {
                            coins = pkt.readLong();
                            byte itemCount = pkt.readByte();
                            // At most five items are stored; when the count byte is larger, the
                            // remaining records are not read from the packet.
                            for (int i = 0; i < itemCount && i < attachments.length; i++) {
                                attachments[i] = new Item2();
                                attachments[i].expiresAt = pkt.readLong();
                                attachments[i].label = pkt.readString();
                                attachments[i].rarity = pkt.readByte();
                                attachments[i].slot = pkt.readByte();
                                // The icon path is built from the rarity byte read unsigned; e.g.
                                // rarity 7 loads /image/item/7.png.
                                attachments[i].icon = GameImages.loadFromResource(
                                        new StringBuffer().append("/image/item/").append(attachments[i].rarity & 0xFF).append(".png").toString());
                            }
                        }
                        // Entering state 0 with `currentMail` set makes `onKeyPressed` route keys
                        // to `onReplyKey`.
                        state = 0;
                        app.mapTiles = null;
                        break;
                    }
                }
                break;
            }
            case 1: {
                responseCode = pkt.readByte();
                switch (responseCode) {
                    case 2: {
                        MessageBox msgBox = app.dialogBox;
                        msgBox.show("Mẹo", "Các bài viết không tồn tại", (byte) 19);
                        break;
                    }
                    case 7: {
                        MessageBox msgBox = app.dialogBox;
                        msgBox.show("Mẹo", "Hủy bỏ thư thành công", (byte) 19);
                        break;
                    }
                }
                break;
            }
            case 2: {
                responseCode = pkt.readByte();
                switch (responseCode) {
                    case 2: {
                        MessageBox msgBox = app.dialogBox;
                        msgBox.show("Mẹo", "Các bài viết không tồn tại", (byte) 19);
                        break;
                    }
                    case 0: {
                        MessageBox msgBox = app.dialogBox;
                        msgBox.show("Mẹo", "Không có tập tin đính kèm vào e-mail", (byte) 19);
                        break;
                    }
                    case 5: {
                        MessageBox msgBox = app.dialogBox;
                        msgBox.show("Mẹo", "Nhận e-mail đính kèm thành công", (byte) 19);
                        // On a successful item extraction, only the slot recorded in `extractSlot`
                        // is emptied, and then the marker is reset.
                        if (currentMail != null && extractSlot >= 0 && attachments[extractSlot] != null) {
                            attachments[extractSlot] = null;
                        }
                        extractSlot = -1;
                        break;
                    }
                    case 4: {
                        MessageBox msgBox = app.dialogBox;
                        msgBox.show("Mẹo", "Thêm tiền thành công", (byte) 19);
                        // A successful money extraction zeroes the amount, so a repeat request is
                        // stopped by the zero check in `onMessageMenu`.
                        coins = 0;
                        break;
                    }
                    case 6: {
                        MessageBox msgBox = app.dialogBox;
                        msgBox.show("Mẹo", "Các tập tin đính kèm của prop không tồn tại", (byte) 19);
                        break;
                    }
                    case 8: {
                        MessageBox msgBox = app.dialogBox;
                        msgBox.show("Mẹo", "Ba lô đầy, không thể nhận được file đính kèm", (byte) 19);
                        break;
                    }
                }
                break;
            }
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Keys while reading a mail: -7 returns to the list and drops `currentMail`; -6 and -5 open
     * option menu 48 (reply, extract, delete); -4 and -3 move the selection.
     */
    private void onReplyKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                state = 1;
                app.mapTiles = null;
                currentMail = null;
                break;
            }
            case -6:
            case -5: {
                OptionMenu menu = app.hudPanel;
                String[] options = new String[]{"(1) Trả lời", "(2) để trích xuất tập tin đính kèm", "(3) xóa"};
                menu.show(options, (byte) 48, false, false);
                return;
            }
            case -4:
                // Read mode lets the selection reach every slot up to 5, whatever the value of
                // `freeAttachCount`.
                if (selectedAttach < 5) {
                    selectedAttach++;
                    break;
                }
                return;
            case -3:
                if (selectedAttach > 0) {
                    selectedAttach--;
                    break;
                }
                return;
        }
    }

    /**
     * Handles read-view option menu choices: 0 replies, 1 extracts the selected money or item, and
     * 2 deletes.
     */
    public final void onMessageMenu(int menuIdx) {
        switch (menuIdx) {
            case 0: {
                // Mail from a game master opens the input form with type 7 and leaves the mail
                // screen, instead of building a reply.
                if (currentMail.isGameMaster()) {
                    InputForm inputForm = app.gameClient.inputForm;
                    inputForm.configure("Gọi GM", (byte) 7, null);
                    app.setSystemState((byte) 30);
                    app.clearMailScreen();
                } else {
                    // A zero `expiresAt`, the value used as the reply recipient id, blocks the
                    // reply with a tip.
                    if (currentMail.expiresAt == 0) {
                        MessageBox msgBox = app.dialogBox;
                        msgBox.show(null, "Không thể trả lời tin nhắn này: Hệ thống không thể tìm thấy các tác giả tương ứng.", (byte) 11);
                        return;
                    }
                    // Reuses `setMailData` with the recipient text, a "Re:"-prefixed subject and
                    // the id string. Clearing `currentMail` afterwards turns state 0 into compose
                    // mode, where `setMailData` has already emptied the attachments.
                    String[] replyInfo = new String[3];
                    replyInfo[0] = recipients;
                    replyInfo[1] = new StringBuffer().append("Re:").append(subject).toString();
                    replyInfo[2] = Long.toString(currentMail.expiresAt);
                    setMailData(replyInfo);
                    currentMail = null;
                    return;
                }
                return;
            }
            case 1: {
                switch (selectedAttach) {
                    default:
                        return;
                    case 0: {
                        // Money extraction sends 10811 with the mail id, type byte 0 and the
                        // amount. A zero amount shows a tip and sends nothing.
                        if (coins <= 0) {
                            MessageBox msgBox = app.dialogBox;
                            msgBox.show(null, "Tiền có thể được trích xuất là số 0!", (byte) 19);
                            return;
                        }
                        if (currentMail != null) {
                            PacketBuffer pkt = GameMain.newPacket(10811);
                            pkt.writeLong(currentMail.id);
                            pkt.writeByte((byte) 0);
                            pkt.writeLong(coins);
                            app.gameClient.send(pkt);
                            return;
                        }
                        return;
                    }
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        // Item extraction sends 10811 with type byte 1 and the item's `expiresAt`
                        // long. It records `extractSlot` so the success reply empties that slot.
                        if (currentMail == null || attachments[selectedAttach - 1] == null) {
                            MessageBox msgBox = app.dialogBox;
                            msgBox.show(null, "Cần chọn các mục tương ứng!", (byte) 11);
                            return;
                        }
                        PacketBuffer pkt = GameMain.newPacket(10811);
                        pkt.writeLong(currentMail.id);
                        pkt.writeByte((byte) 1);
                        pkt.writeLong(attachments[selectedAttach - 1].expiresAt);
                        extractSlot = selectedAttach - 1;
                        app.gameClient.send(pkt);
                        return;
                    }
                }
            }
            // Delete replays key 35 on the still-selected list row and then leaves as if -7 were
            // pressed. The key-35 step does nothing while a request is outstanding, because
            // `onListKey` ignores keys when busy.
            case 2:
                onListKey(35);
                onReplyKey(-7);
        }
    }

    /**
     * State 0 draws the compose or read layout and state 1 the inbox. The busy overlay is drawn
     * last, over either view.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0: {
                g.setColor(5995907);
                g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                int offsetY = GameImages.titleBlank.getHeight();
                int w = GameCanvas.getScreenWidth();
                int availH = GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6 - offsetY;
                int mapIdx = 0;
                // This view records nine rectangles: 0 recipient line, 1 subject line, 2 body
                // panel, 3 money icon, 4 to 8 the five slots. Here `mapIdx` is only a flag, not a
                // counter.
                if (app.mapTiles == null && GameCanvas.hasPointerEvents) {
                    app.mapTiles = new int[9][4];
                    mapIdx = 1;
                }
                UiDraw.drawBannerText("Thư", 0, 0, g);
                UiDraw.drawNineSlice(0, offsetY, w, availH,
                        GameImages.messageBlank, 0, 0,
                        GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
                g.setColor(0xEE);
                // The first label shows To or From depending on whether a mail is being read.
                if (currentMail == null) {
                    g.drawString("Đến:", 0 + (GameCanvas.wideScreen ? 20 : 15), offsetY + 8, 20);
                } else {
                    g.drawString("From:", 0 + (GameCanvas.wideScreen ? 20 : 15), offsetY + 8, 20);
                }
                g.drawString("Tiêu đề:", 0 + (GameCanvas.wideScreen ? 20 : 15), offsetY + 8 + UiLayout.lineHeight, 20);
                if (mapIdx != 0) {
                    app.mapTiles[0][0] = 0 + (GameCanvas.wideScreen ? 20 : 15);
                    app.mapTiles[0][1] = offsetY + 8;
                    app.mapTiles[0][2] = GameCanvas.getScreenWidth();
                    app.mapTiles[0][3] = UiLayout.lineHeight;
                    app.mapTiles[1][0] = 0 + (GameCanvas.wideScreen ? 20 : 15);
                    app.mapTiles[1][1] = offsetY + 8 + UiLayout.lineHeight;
                    app.mapTiles[1][2] = GameCanvas.getScreenWidth();
                    app.mapTiles[1][3] = UiLayout.lineHeight;
                }
                if (recipients != null) {
                    g.drawString(recipients, 0 + (GameCanvas.wideScreen ? 20 : 15)
                            + UiLayout.font.stringWidth("Đến:"), offsetY + 8, 20);
                }
                if (subject != null) {
                    int startX = 0 + (GameCanvas.wideScreen ? 20 : 15)
                            + UiLayout.font.stringWidth("Tiêu đề:");
                    g.setClip(startX, offsetY + 8 + UiLayout.lineHeight,
                            w - 10 - startX, UiLayout.lineHeight);
                    g.drawString(subject, startX, offsetY + 8 + UiLayout.lineHeight, 20);
                    g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                }
                // The body panel starts two lines below the header, and its height, availH -
                // 5·lineHeight + 3, leaves room for the header and attachment rows.
                UiDraw.fillPanel(0 + (GameCanvas.wideScreen ? 20 : 15), offsetY + 8 + (UiLayout.lineHeight << 1),
                        w - (GameCanvas.wideScreen ? 30 : 20) - 10,
                        availH - UiLayout.lineHeight * 5 + 3, g);
                if (mapIdx != 0) {
                    app.mapTiles[2][0] = 0 + (GameCanvas.wideScreen ? 20 : 15);
                    app.mapTiles[2][1] = offsetY + 8 + (UiLayout.lineHeight << 1);
                    app.mapTiles[2][2] = w - (GameCanvas.wideScreen ? 30 : 20) - 10;
                    app.mapTiles[2][3] = availH - UiLayout.lineHeight * 5 + 3;
                }
                if (body != null) {
                    g.setColor(0xEE);
                    UiDraw.drawScrollingText(body,
                            0 + (GameCanvas.wideScreen ? 20 : 15) + 6,
                            offsetY + 8 + (UiLayout.lineHeight << 1) + 6,
                            w - (GameCanvas.wideScreen ? 30 : 20) - 10 - 12,
                            availH - UiLayout.lineHeight * 5 + 3 - 12, g);
                }
                g.drawString("Attachment:", 0 + (GameCanvas.wideScreen ? 20 : 15),
                        GameCanvas.getScreenHeight() - 6 - offsetY - (GameCanvas.wideScreen ? 15 : 20)
                                - UiLayout.lineHeight + 3, 20);
                UiDraw.drawImageRegion(0 + (GameCanvas.wideScreen ? 20 : 15)
                        + UiLayout.font.stringWidth("Attachment:"),
                        GameCanvas.getScreenHeight() - 6 - offsetY - (GameCanvas.wideScreen ? 15 : 20)
                                - UiLayout.lineHeight + 8,
                        GameImages.moneyIcon, 0, 0,
                        GameCanvas.wideScreen ? 20 : 18, GameCanvas.wideScreen ? 20 : 18, g);
                if (mapIdx != 0) {
                    app.mapTiles[3][0] = 0 + (GameCanvas.wideScreen ? 20 : 15)
                            + UiLayout.font.stringWidth("Attachment:");
                    app.mapTiles[3][1] = GameCanvas.getScreenHeight() - 6 - offsetY
                            - (GameCanvas.wideScreen ? 15 : 20) - UiLayout.lineHeight + 8;
                    app.mapTiles[3][2] = GameCanvas.wideScreen ? 20 : 18;
                    app.mapTiles[3][3] = GameCanvas.wideScreen ? 20 : 18;
                }
                // Each slot is half the blank item image wide, and the five slots are
                // right-aligned against the same margin as the labels. Example: a 36 px image
                // gives 18 px slots, so on a 240 px screen with a 15 px margin they start at
                // 240-15-90 = 135.
                int slotW = GameImages.itemBlank.getWidth() >> 1;
                int slotH = GameImages.itemBlank.getHeight();
                int startX = w - (0 + (GameCanvas.wideScreen ? 20 : 15)) - slotW * 5;
                int slotY = GameCanvas.getScreenHeight() - 6 - offsetY
                        - (GameCanvas.wideScreen ? 15 : 20) - UiLayout.lineHeight + 3;
                for (int i = 0; i < 5; i++) {
                    UiDraw.drawImageRegion(startX + slotW * i, slotY,
                            GameImages.itemBlank, 0, 0, slotW, slotH, g);
                    if (attachments != null && i < attachments.length && attachments[i] != null) {
                        g.drawImage(attachments[i].icon,
                                startX + slotW * i + (slotW >> 1), slotY + (slotH >> 1), 3);
                        // A positive `slot` value is drawn as digits from `icon02`, where each
                        // digit is a 5-pixel column at x = 5·digit. For 23, the 2 comes from x 10
                        // and is placed 10 px left of the icon width; the 3 comes from x 15 and is
                        // placed 5 px left.
                        if (attachments[i].slot > 0) {
                            if (attachments[i].slot > 9) {
                                UiDraw.drawImageRegion(startX + slotW * i
                                        + attachments[i].icon.getWidth() - 10,
                                        slotY + attachments[i].icon.getHeight()
                                                - GameImages.icon02.getHeight(),
                                        GameImages.icon02, 5 * (attachments[i].slot / 10), 0,
                                        5, GameImages.icon02.getHeight(), g);
                            }
                            UiDraw.drawImageRegion(startX + slotW * i
                                    + attachments[i].icon.getWidth() - 5,
                                    slotY + attachments[i].icon.getHeight()
                                            - GameImages.icon02.getHeight(),
                                    GameImages.icon02, 5 * (attachments[i].slot % 10), 0,
                                    5, GameImages.icon02.getHeight(), g);
                        }
                    }
                    // While composing, slots from index `freeAttachCount` - 1 onward get the
                    // `tileFrame` overlay. With 2, only the first slot stays plain, which matches
                    // the selection limit in `onKeyPressed`.
                    if (currentMail == null && i >= freeAttachCount - 1) {
                        UiDraw.drawImageRegion(startX + slotW * i + 2, slotY + 2,
                                GameImages.tileFrame, 0, 0, 14, 14, g);
                    }
                    if (mapIdx != 0) {
                        app.mapTiles[i + 4][0] = startX + slotW * i;
                        app.mapTiles[i + 4][1] = slotY;
                        app.mapTiles[i + 4][2] = slotW;
                        app.mapTiles[i + 4][3] = slotH;
                    }
                }
                // The money amount and currency word are drawn on the line below the money icon.
                g.drawString(new StringBuffer().append(coins).append("Vàng").toString(),
                        0 + (GameCanvas.wideScreen ? 20 : 15)
                                + UiLayout.font.stringWidth("Attachment:"),
                        GameCanvas.getScreenHeight() - 6 - offsetY
                                - (GameCanvas.wideScreen ? 15 : 20) + 3, 20);
                // Draws the selection frame around the money icon (0) or the chosen slot. A
                // selected item's label is drawn with anchor 24 (TOP|RIGHT), so it ends at the
                // panel's right edge.
                switch (selectedAttach) {
                    case 0:
                        UiDraw.drawSmallCornerFrame(0 + (GameCanvas.wideScreen ? 20 : 15)
                                + UiLayout.font.stringWidth("Attachment:") - 5,
                                slotY, GameCanvas.wideScreen ? 20 : 18,
                                GameCanvas.wideScreen ? 20 : 18, g);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        UiDraw.drawSmallCornerFrame(startX + slotW * (selectedAttach - 1) - 1,
                                slotY - 1, slotW + 2, slotH + 2, g);
                        if (attachments[selectedAttach - 1] != null) {
                            g.drawString(attachments[selectedAttach - 1].label,
                                    0 + (GameCanvas.wideScreen ? 20 : 15)
                                            + (w - (GameCanvas.wideScreen ? 30 : 20) - 10),
                                    GameCanvas.getScreenHeight() - 6 - offsetY
                                            - (GameCanvas.wideScreen ? 15 : 20) + 3, 24);
                        }
                        break;
                }
                // The number input dialog, when open, paints over the form.
                if (dialog != null && dialog.isVisible()) {
                    dialog.paint(g);
                }
                UiDraw.drawLabelPair("Menu", "Quay trở lại", g);
                break;
            }
            case 1:
                paintMailList(g);
                break;
        }
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, g);
        }
    }

    /**
     * Routes keys by view: inbox keys go to `onListKey`, read-mode keys to `onReplyKey`, and
     * compose keys are handled here. An open number dialog takes every compose key first.
     */
    public final void onKeyPressed(int keyCode) {
        switch (state) {
            case 0: {
                if (currentMail == null) {
                    if (dialog != null && dialog.isVisible()) {
                        dialog.handleKey(keyCode);
                        return;
                    }
                    // Compose keys are ignored while a request is outstanding.
                    if (!GameCanvas.sceneBusy) {
                        switch (keyCode) {
                            case -7:
                                app.setSystemState((byte) 30);
                                app.clearMailScreen();
                                break;
                            case -6: {
                                OptionMenu menu = app.hudPanel;
                                String[] options = new String[]{"(1) gửi tin nhắn", "(2) biên tập nội dung",
                                        "(3) Thêm phụ kiện", "(4) loại bỏ các tập tin đính kèm"};
                                menu.show(options, (byte) 18, false, true);
                                return;
                            }
                            // -5 on the money field opens the number dialog, with type 6 and a
                            // single reused instance. On any slot, -5 acts like command 2 and
                            // opens the inventory.
                            case -5:
                                if (selectedAttach == 0) {
                                    if (dialog == null) {
                                        dialog = new InputDialog();
                                    }
                                    InputDialog dialogBox = dialog;
                                    dialogBox.show("Xin vui lòng nhập số", (byte) 6, true);
                                    return;
                                }
                                onCommand(2);
                                return;
                            // -4 moves right only up to `freeAttachCount` - 1. At that limit with
                            // selection 1, it shows the purchase prompt with box type 29.
                            case -4:
                                if (selectedAttach < freeAttachCount - 1) {
                                    selectedAttach++;
                                    break;
                                }
                                if (selectedAttach == 1) {
                                    MessageBox msgBox = app.dialogBox;
                                    msgBox.show("Mẹo", "Bạn cần phải mua các phụ kiện mở rộng các đạo cụ để sử dụng tính năng này, ngay lập tức đến trung tâm để mua nó?", (byte) 29);
                                    return;
                                }
                                break;
                            case -3:
                                if (selectedAttach > 0) {
                                    selectedAttach--;
                                    break;
                                }
                                break;
                        }
                        break;
                    }
                    return;
                }
                onReplyKey(keyCode);
                return;
            }
            case 1:
                onListKey(keyCode);
                return;
        }
    }

    public final void pointerPressed(int x, int y) {
        // An open number dialog takes every tap first.
        if (dialog != null && dialog.isVisible()) {
            dialog.handlePointer(x, y);
            return;
        }
        switch (state) {
            case 0: {
                // Taps are tested against the rectangles recorded by `paint`; nothing is tested
                // while `mapTiles` is null.
                for (int i = 0; app.mapTiles != null && i < app.mapTiles.length; i++) {
                    if (UiDraw.isInRect(x, y, app.mapTiles[i][0], app.mapTiles[i][1],
                            app.mapTiles[i][2], app.mapTiles[i][3])) {
                        // rects 3..8 are the money field and the five item slots
                        if (i >= 3) {
                            // After subtracting 3, i equals the `selectedAttach` value of the hit:
                            // 0 for money, 1 to 5 for slots. Tapping the current selection replays
                            // key -5 through `app.keyPressed`.
                            i -= 3;
                            if (selectedAttach == i) {
                                app.keyPressed(-5);
                                return;
                            }
                            // While composing, taps from `freeAttachCount` up show the purchase
                            // prompt; with 2, slots 2 to 5 are refused.
                            if (currentMail == null && i >= freeAttachCount) {
                                MessageBox msgBox = app.dialogBox;
                                msgBox.show("Mẹo", "Bạn cần phải mua các phụ kiện mở rộng các đạo cụ để sử dụng tính năng này, ngay lập tức đến trung tâm để mua nó?", (byte) 29);
                                return;
                            }
                            selectedAttach = i;
                            return;
                        }
                        // Hits on rectangles 0 to 2 open the recipient and subject form only while
                        // composing; in read mode they do nothing.
                        if (currentMail == null) {
                            String[] defaults = new String[3];
                            defaults[0] = recipients;
                            defaults[1] = Long.toString(recipientId);
                            defaults[2] = subject;
                            InputForm inputForm = app.gameClient.inputForm;
                            inputForm.configure("Thông báo nội dung", (byte) 6, defaults);
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            case 1: {
                // The fixed `UiLayout.itemRects` entries 0 and 2 act as the open key (42) and the
                // delete key (35).
                if (UiDraw.isInRect(x, y, UiLayout.itemRects[0][0], UiLayout.itemRects[0][1],
                        UiLayout.itemRects[0][2], UiLayout.itemRects[0][3])) {
                    onKeyPressed(42);
                    return;
                }
                if (UiDraw.isInRect(x, y, UiLayout.itemRects[2][0], UiLayout.itemRects[2][1],
                        UiLayout.itemRects[2][2], UiLayout.itemRects[2][3])) {
                    onKeyPressed(35);
                    return;
                }
                // Row rectangles are indexed by on-screen row, and `scrollOffset` is the
                // highlighted row, so their difference is the number of up or down keys to replay.
                // Example: `scrollOffset` 3 and a tap on row 1 replays -1 twice; a tap on the
                // highlighted row replays -5 to open its menu.
                for (int i = 0; app.mapTiles != null && i < app.mapTiles.length; i++) {
                    if (UiDraw.isInRect(x, y, app.mapTiles[i][0], app.mapTiles[i][1],
                            app.mapTiles[i][2], app.mapTiles[i][3])) {
                        if (i < scrollOffset) {
                            for (int j = 0; j < scrollOffset - i; j++) {
                                app.keyPressed(-1);
                            }
                        } else if (i > scrollOffset) {
                            for (int j = 0; j < i - scrollOffset; j++) {
                                app.keyPressed(-2);
                            }
                        } else {
                            app.keyPressed(-5);
                        }
                        return;
                    }
                }
                return;
            }
        }
    }
}
