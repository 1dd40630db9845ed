/*
 * Runs a recharge flow made of three screens, driven by server packets and by key or pointer
 * input. A list screen (paintConfirm, handleListKey) shows entries received by loadList. A form
 * screen (paint, handleKey) collects an account, a card number, a card password and a
 * denomination, which is picked in a popup that openRechargeForm fills. A menu screen
 * (paintResult, keyPressedResult) offers the entry options. Each paint method records hit
 * rectangles in the shared game.mapTiles, but only when it finds that array null, and the matching
 * pointer handler tests taps against those rectangles, so a paint must come before taps.
 * GameCanvas.sceneBusy is set while a request is outstanding; it blocks input until a reply
 * handler clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.Encrypter;
import cn.jalbevik.mgup.client.MGUPMidlet;
import cn.jalbevik.mgup.client.PacketBuffer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TopUpScreen {
    private GameCanvas game = null;
    /**
     * Labels for the menu screen drawn by paintResult; the constructor picks either three or two
     * labels depending on the client channel.
     */
    private String[] pagerItems = null;
    /**
     * listCursor is the selected pagerItems index and listScroll is that entry's row inside the
     * visible window, so listCursor - listScroll is the first entry drawn.
     */
    private int listCursor = 2;
    private int listScroll = 2;
    /**
     * Number of rows that fit in paintResult's list box; it is measured on the first paint, and -1
     * means not measured yet.
     */
    private int visibleRows = -1;
    /**
     * btnMenuItems and btnMenuIndices are parallel: a label and a server-side code for each list
     * entry. A code at or below 30 selects the four-field form, and 99 marks the trailing help
     * entry added by loadList.
     */
    private String[] btnMenuItems = null;
    private byte[] btnMenuIndices = null;
    /**
     * selBtnIndex and dlgScroll play the same cursor and window-row roles for the list screen as
     * listCursor and listScroll do for the menu screen.
     */
    private int selBtnIndex = 0;
    private int dlgScroll = 0;
    /**
     * Rows that fit in paintConfirm's list box, measured lazily; -1 forces a new measurement after
     * loadList or resetDefaultList.
     */
    private int visibleItemCount = -1;
    private String formLabel = "";
    private String[] formLabels = null;
    /**
     * Focus is kept as a row index in paint's label/box sequence: odd values 1, 3, 5 and 7 are the
     * boxes of fields 0 to 3 (2 * field + 1). Key and tap handling only ever sets it to those odd
     * values on the form path.
     */
    private int formFocus = 1;
    /**
     * Account name sent with a recharge; at submit time it is compared with the login name to
     * decide whether it goes into the packet.
     */
    public String playerName = null;
    private String customName = "";
    private String customMoney = "";
    /**
     * The chosen denomination, held as the decimal text of a short read in openRechargeForm; empty
     * means none has been chosen yet.
     */
    private String money = "";
    private String[] hints = null;
    /**
     * The popup is modal while shown: handleKey and pointerPressed pass all input to it.
     */
    private boolean popMenuShown = false;
    private String[] popupItems = null;
    /**
     * Radio flags parallel to popupItems. openRechargeForm marks the first entry, and
     * handlePopupKey keeps exactly one entry marked.
     */
    private boolean[] popSelected = null;
    private Image checkedIcon;
    private int popMenuCursor = 0;
    private Image statusBarFrame;
    /**
     * Popup hit rects: one per item, then the confirm label at index popupItems.length and the
     * cancel label at index length + 1. Setting it to null makes paintPopup rebuild it on the next
     * open.
     */
    private int[][] popMenuRects = null;
    /**
     * Amounts offered by selectDenomination; recharge_index remembers which one was chosen, so
     * startPurchase can reuse it.
     */
    private byte[] recharge_exte = {2, 10, 50};
    private byte recharge_index = 0;

    /**
     * Builds the screen for the logged-in player, with the account field prefilled from the login
     * data.
     */
    public TopUpScreen() {
        this.game = GameCanvas.getInstance();
        this.playerName = this.game.gameClient.loginData.playerName;
        this.checkedIcon = GameImages.loadFromResource("/image/selectblank-4.png");
        if (GameCanvas.hasPointerEvents) {
            // A strip of ten digit glyphs, each 11 px wide, drawn as the on-screen keypad; it is
            // needed only when the device reports pointer events.
            this.statusBarFrame = GameImages.loadFromResource("/image/damage2.png");
        }
        if (this.game.gameClient.getChannel() == 1019) {
            this.pagerItems = new String[]{"1. Tài khoản nạp tiền", "2. Props siêu thị", "3. Vấn tin số dư"};
        } else {
            this.pagerItems = new String[]{"1. Into the top-", "2 vào các trung tâm mua sắm"};
        }
        // Puts the menu cursor on the first entry at the top of the window, replacing the field
        // initialisers.
        this.listScroll = 0;
        this.listCursor = 0;
    }

    /**
     * Reads one unsigned byte and halves it to get the entry count; for example, 6 gives 3
     * entries, each read as a string followed by a code byte. A fixed help entry with code 99 is
     * then appended, and the list screen is shown with sceneBusy cleared so input resumes.
     */
    public final void loadList(PacketBuffer pb_) {
        int size_ = (pb_.readByte() & 0xFF) / 2;
        this.btnMenuItems = new String[size_ + 1];
        this.btnMenuIndices = new byte[size_ + 1];
        this.selBtnIndex = 0;
        this.dlgScroll = 0;
        this.visibleItemCount = -1;
        for (int i = 0; i < size_; i++) {
            // Labels are numbered from 1, which matches the digit shortcuts in handleListKey (key
            // 1 selects index 0).
            this.btnMenuItems[i] = new StringBuffer().append(i + 1).append(".").append(pb_.readString()).toString();
            this.btnMenuIndices[i] = pb_.readByte();
        }
        this.btnMenuItems[size_] = new StringBuffer().append(size_ + 1).append(".").append("Tỷ lệ trao đổi và giúp nạp tiền nạp tiền").toString();
        this.btnMenuIndices[size_] = 99;
        this.game.setSystemState((byte) 74);
        GameCanvas.sceneBusy = false;
    }

    /**
     * Installs two fixed entries when no list came from the server. Their codes stay 0, so
     * selecting either leads to the four-field form path (0 <= 30).
     */
    public final void resetDefaultList() {
        this.btnMenuItems = new String[]{"1. Shenzhouxing phim hoạt hình Road", "2.Q kênh xu"};
        this.btnMenuIndices = new byte[3];
        this.selBtnIndex = 0;
        this.dlgScroll = 0;
        this.visibleItemCount = -1;
        this.game.setSystemState((byte) 74);
        GameCanvas.sceneBusy = false;
    }

    /**
     * Reads a count byte, then that many shorts, each stored as decimal text; for example, count 3
     * with 10, 30, 50 gives {"10", "30", "50"} with "10" pre-marked. It then titles the form with
     * the selected list entry, sets the four prompts, picks a hint by entry code and switches to
     * the form state.
     */
    public final void openRechargeForm(PacketBuffer pb_) {
        byte num_ = pb_.readByte();
        this.popupItems = new String[num_];
        this.popSelected = new boolean[num_];
        for (byte temp_ = 0; temp_ < num_; temp_++) {
            String rate = new StringBuffer().append(pb_.readShort()).append("").toString();
            this.popupItems[temp_] = rate;
            if (temp_ == 0) {
                this.popSelected[temp_] = true;
            } else {
                this.popSelected[temp_] = false;
            }
        }
        TopUpScreen screen = this;
        screen.formLabel = screen.btnMenuItems[screen.selBtnIndex];
        String[] strArr = screen.formLabels = new String[4];
        strArr[0] = "Xin vui lòng nhập số tài khoản của bạn để nạp tiền:";
        strArr[1] = "Xin nhập vào tài khoản thẻ trả trước của bạn:";
        strArr[2] = "Xin vui lòng nhập mật khẩu thẻ sạc của bạn:";
        strArr[3] = "Hãy chọn mệnh giá thẻ trả trước của bạn:";
        if (this.btnMenuIndices[this.selBtnIndex] <= 30) {
            // Hints are wrapped to the screen width minus 15 px, so paint can draw them one line
            // per 17 px.
            this.hints = UiDraw.wrapText("Lưu ý: Xin vui lòng lựa chọn đúng đắn của mệnh giá thẻ trả trước, nếu bạn chọn sai, thẻ nạp tiền, nghỉ hưu, số tài khoản không tăng số lượng.", GameCanvas.getScreenWidth() - 15, UiLayout.font);
        } else {
            this.hints = UiDraw.wrapText("Lưu ý: cách nạp tiền WAP để chuyển đổi một nửa tỷ lệ của thẻ trả trước.", GameCanvas.getScreenWidth() - 15, UiLayout.font);
        }
        this.game.setSystemState((byte) 72);
        GameCanvas.sceneBusy = false;
    }

    /**
     * Draws the form. The title bar is one line high; the body panel runs down to the soft-key
     * strip, whose height is menuWord height + 6. The popup and the busy dialog are drawn over the
     * form when active.
     */
    public final void paint(Graphics g_) {
        g_.setColor(5995907);
        g_.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        int ahead_ = GameCanvas.getScreenWidth();
        byte leftz_ = (byte) (0 + UiLayout.lineHeight);
        UiDraw.drawNineSlice(0, 0, ahead_, leftz_, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g_);
        g_.setColor(592137);
        g_.drawString(this.formLabel, 7, 2, 20);
        int temps_ = 0 + leftz_;
        int leftw_ = GameCanvas.getScreenHeight() - temps_ - (GameImages.menuWord.getHeight() + 6);
        UiDraw.drawNineSlice(0, temps_, ahead_, leftw_, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g_);
        int temp_ = 0;
        if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
            // one rect per input field, plus ten for the on-screen digit keys
            this.game.mapTiles = new int[this.formLabels.length + 10][4];
            temp_ = 1;
        }
        // Only entries coded 30 or below show the text fields and hints; other codes get just the
        // frame, the keypad and the popup.
        if (this.btnMenuIndices[this.selBtnIndex] <= 30) {
            int tempt_ = temps_ + 6;
            // Walks twice as many rows as there are prompts: even rows draw prompt i / 2 and odd
            // rows draw its input box, each row 15 px below the last.
            for (int i = 0; i < (this.formLabels.length << 1); i++) {
                g_.setColor(0);
                if (i % 2 == 0) {
                    g_.drawString(this.formLabels[i / 2], 22, tempt_, 20);
                } else {
                    UiDraw.fillPanel(22, tempt_, ahead_ - 32, UiLayout.lineHeight - 5, g_);
                    // Stores box i / 2's rect at mapTiles index i / 2, so pointerPressed can turn
                    // a tapped tile back into a focus value.
                    if (temp_ != 0) {
                        this.game.mapTiles[i / 2][0] = 22;
                        this.game.mapTiles[i / 2][1] = tempt_;
                        this.game.mapTiles[i / 2][2] = ahead_ - 32;
                        this.game.mapTiles[i / 2][3] = UiLayout.lineHeight - 5;
                    }
                    g_.setColor(0);
                    if (i == 1) {
                        g_.drawString(this.playerName.trim(), 24, tempt_, 20);
                    } else if (i == 3) {
                        g_.drawString(this.customName.trim(), 24, tempt_, 20);
                    } else if (i == 5) {
                        g_.drawString(this.customMoney.trim(), 24, tempt_, 20);
                    } else if (i == 7) {
                        g_.drawString(this.money.trim(), 24, tempt_, 20);
                    }
                }
                // The focused row gets a marker. On every fourth frame the value is redrawn with a
                // trailing "|" as a blinking caret; the denomination box (focus 7) has no caret.
                if (i == this.formFocus) {
                    UiDraw.drawIcon(6, tempt_, g_);
                    g_.setColor(0);
                    if (GameCanvas.frameCounter % 4 == 0) {
                        if (this.formFocus == 1) {
                            g_.drawString(new StringBuffer().append(this.playerName.trim()).append("|").toString(), 24, tempt_, 20);
                        } else if (this.formFocus == 3) {
                            g_.drawString(new StringBuffer().append(this.customName.trim()).append("|").toString(), 24, tempt_, 20);
                        } else if (this.formFocus == 5) {
                            g_.drawString(new StringBuffer().append(this.customMoney.trim()).append("|").toString(), 24, tempt_, 20);
                        }
                    }
                }
                tempt_ += 15;
            }
            g_.setColor(16711680);
            // Hints start just below the last box: after 8 rows, tempt_ is temps_ + 126 before
            // this step back of 5 px.
            tempt_ -= 5;
            for (int i = 0; i < this.hints.length; i++) {
                g_.drawString(this.hints[i], 7, tempt_ + i * 17 + 5, 20);
            }
            // The bottom icon differs between the account or denomination boxes and the two
            // digit-typed card boxes.
            if (this.formFocus == 1 || this.formFocus == 7) {
                UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 3, 17, g_);
            } else if (this.formFocus == 3 || this.formFocus == 5) {
                UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 4, 17, g_);
            }
        }
        if (GameCanvas.hasPointerEvents) {
            // Centres a 150 px keypad strip; key i sits at wide_ + 14 * i + 5, so key 9 ends at
            // wide_ + 137 inside the strip. The strip is 27 px tall and ends 5 px above the
            // soft-key area.
            int wide_ = (GameCanvas.getScreenWidth() - 150) >> 1;
            int heiv_ = GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6 - 5 - 27;
            // The keypad is drawn only while a card field has focus, but its rects are recorded
            // regardless. A tap there while another box has focus still sends a digit key to
            // handleKey.
            if (this.formFocus == 3 || this.formFocus == 5) {
                UiDraw.drawNineSlice(wide_, heiv_, 150, 27, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g_);
            }
            for (int i = 0; i < 10; i++) {
                if (this.formFocus == 3 || this.formFocus == 5) {
                    UiDraw.drawImageRegion(wide_ + (i * 3) + (i * 11) + 5, heiv_ + 5, this.statusBarFrame, i * 11, 0, 11, 16, g_);
                }
                if (temp_ != 0) {
                    this.game.mapTiles[i + this.formLabels.length][0] = wide_ + (i * 3) + (i * 11) + 5;
                    this.game.mapTiles[i + this.formLabels.length][1] = heiv_ + 5;
                    this.game.mapTiles[i + this.formLabels.length][2] = 11;
                    this.game.mapTiles[i + this.formLabels.length][3] = 16;
                }
            }
        }
        // Soft-key labels for the form; the popup and the busy dialog are drawn last so they cover
        // the form.
        UiDraw.drawLabelPair("Nạp tiền", "Quay trở lại", g_);
        if (this.popMenuShown) {
            paintPopup(g_);
        }
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, g_);
        }
    }

    /**
     * Maps a tap to the same key codes handleKey uses, so touch and keys share one path. It relies
     * on a paint having filled game.mapTiles, and on popMenuRects while the popup is shown.
     */
    public final void pointerPressed(int x_, int y_) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        // Taps that miss every popup rect are swallowed, which keeps the popup modal.
        if (this.popMenuShown) {
            int taxy_ = y_;
            int taxx_ = x_;
            for (int i = 0; i < this.popMenuRects.length; i++) {
                if (UiDraw.isInRect(taxx_, taxy_, this.popMenuRects[i][0], this.popMenuRects[i][1], this.popMenuRects[i][2], this.popMenuRects[i][3])) {
                    // Tapping confirm, or the item already under the cursor, acts as -6: it marks
                    // the item, or commits it if it is already marked. Tapping another item only
                    // moves the cursor.
                    if (i == this.popSelected.length || i == this.popMenuCursor) {
                        handlePopupKey(-6);
                    } else if (i == this.popSelected.length + 1) {
                        handlePopupKey(-7);
                    } else {
                        this.popMenuCursor = i;
                    }
                    return;
                }
            }
            return;
        }
        // When a card field has focus, this soft-key area sends -8, which handleKey treats as
        // deleting the last digit; otherwise it sends -5.
        if (UiDraw.isInRect(x_, y_, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
            if (this.formFocus == 3 || this.formFocus == 5) {
                handleKey(-8);
            } else {
                handleKey(-5);
            }
        }
        // Tiles below mapTiles.length - 10 are field boxes. Tapping box 2 sets focus to 5, and
        // tapping the already-focused box acts as -5. The last ten tiles are keys: with 14 tiles,
        // tile 4 sends 57 - 9 = 48 and tile 13 sends 57.
        for (int i = 0; i < this.game.mapTiles.length; i++) {
            if (UiDraw.isInRect(x_, y_, this.game.mapTiles[i][0], this.game.mapTiles[i][1], this.game.mapTiles[i][2], this.game.mapTiles[i][3])) {
                if (i < this.game.mapTiles.length - 10) {
                    if (this.formFocus == 1 + (i << 1)) {
                        handleKey(-5);
                    } else {
                        this.formFocus = 1 + (i << 1);
                    }
                } else {
                    // the last ten rects map to the digit keys '0'..'9'
                    handleKey((57 - (this.game.mapTiles.length - i - 1)));
                }
                return;
            }
        }
    }

    /**
     * Key handling for the form, with ignore-while-busy and popup-first routing. Codes -1 and -2
     * step focus up and down, -5 activates the focused box, -6 submits, -7 returns to the list,
     * and 48 to 57 type digits.
     */
    public final void handleKey(int keyCode_) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        if (this.popMenuShown) {
            handlePopupKey(keyCode_);
            return;
        }
        if (this.btnMenuIndices[this.selBtnIndex] <= 30) {
            switch (keyCode_) {
                case -5:
                    // The account box is edited through the shared inputForm with its prompt, not
                    // digit by digit; the denomination box opens the popup; -5 does nothing on the
                    // card boxes.
                    if (this.formFocus == 1) {
                        this.game.gameClient.inputForm.configure("Xin vui lòng nhập số tài khoản của bạn để nạp tiền:", (byte) 15, null);
                    }
                    if (this.formFocus == 7) {
                        this.popMenuShown = true;
                        break;
                    }
                    break;
                case -2:
                    // Moves focus two rows down to the next box. The cap is formLabels.length * 2
                    // - 1 = 7, the last box.
                    if (this.formFocus < (this.formLabels.length << 1) - 1) {
                        this.formFocus += 2;
                        break;
                    }
                    break;
                case -1:
                    // Moves focus two rows up, stopping at the first box (1).
                    if (this.formFocus > 1) {
                        this.formFocus -= 2;
                        break;
                    }
                    break;
                case -6:
                    // Checks the four fields in form order and reports only the first empty one,
                    // so the player fixes them top to bottom.
                    if (this.playerName == null || this.playerName.length() <= 0) {
                        MessageBox messageBox = this.game.dialogBox;
                        messageBox.show("Được đăng nhập không chính xác", "Bạn chưa nhập vào các trò chơi nạp tiền vào tài khoản, xin vui lòng nhập lại.", (byte) 19);
                        break;
                    } else if (this.customName == null || this.customName.length() <= 0) {
                        MessageBox messageBox2 = this.game.dialogBox;
                        messageBox2.show("Được đăng nhập không chính xác", "Bạn không cần phải nhập vào tài khoản thẻ trả trước của bạn, xin vui lòng nhập lại.", (byte) 19);
                        break;
                    } else if (this.customMoney == null || this.customMoney.length() <= 0) {
                        MessageBox messageBox3 = this.game.dialogBox;
                        messageBox3.show("Được đăng nhập không chính xác", "Bạn chưa nhập mật khẩu thẻ sạc của bạn, xin vui lòng nhập lại.", (byte) 19);
                        break;
                    } else if (this.money == null || this.money.length() <= 0) {
                        MessageBox messageBox4 = this.game.dialogBox;
                        messageBox4.show("Được đăng nhập không chính xác", "Xin lỗi, bạn không chọn các mệnh giá nạp tiền của thẻ, chọn thẻ mệnh giá quyền trả trước!", (byte) 19);
                        break;
                    } else {
                        // Packet layout: entry code byte; true if the account equals the login
                        // name, otherwise false followed by the trimmed name; denomination as a
                        // short; card number; encrypted statusText followed by the password. The
                        // screen is then discarded via goBack.
                        PacketBuffer packetBuffer = GameMain.newPacket(10923);
                        packetBuffer.writeByte(this.btnMenuIndices[this.selBtnIndex]);
                        if (this.playerName.equals(this.game.gameClient.loginData.playerName)) {
                            packetBuffer.writeBoolean(true);
                        } else {
                            packetBuffer.writeBoolean(false);
                            packetBuffer.writeString(this.playerName.trim());
                        }
                        // money is only ever set to popup text made from a short, or to "" (which
                        // the check above rejects), so this parse reverses openRechargeForm's
                        // conversion.
                        packetBuffer.writeShort(Short.parseShort(this.money));
                        packetBuffer.writeString(this.customName);
                        packetBuffer.writeString(new Encrypter().encrypt(this.game.statusText + this.customMoney));
                        this.game.gameClient.send(packetBuffer);
                        goBack();
                        break;
                    }
                // Removes the last character of the focused card field, measured on the trimmed
                // length, for example "123" becomes "12". Key 35 is KEY_POUND, and -8 comes from
                // the soft-key tap in pointerPressed.
                case -8:
                case 35:
                    if (this.formFocus == 3) {
                        int tall_ = 0;
                        int tall_2 = this.customName.trim().length();
                        tall_ = tall_2;
                        if (tall_2 > 0) {
                            this.customName = this.customName.substring(0, tall_ - 1);
                            break;
                        }
                    } else if (this.formFocus == 5) {
                        int tall_3 = 0;
                        int tall_4 = this.customMoney.trim().length();
                        tall_3 = tall_4;
                        if (tall_4 > 0) {
                            this.customMoney = this.customMoney.substring(0, tall_3 - 1);
                            break;
                        }
                    }
                    break;
                // Returns to the list and clears the card fields, the denomination, the focus and
                // the list position; the account name is kept.
                case -7:
                    this.game.setSystemState((byte) 74);
                    this.customName = "";
                    this.customMoney = "";
                    this.money = "";
                    this.formFocus = 1;
                    this.selBtnIndex = 0;
                    this.dlgScroll = this.selBtnIndex;
                    break;
                // Codes 48 to 57 are KEY_NUM0 to KEY_NUM9, so keyCode - 48 is the digit; for
                // example, 55 appends 7 to the focused card field.
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    if (this.formFocus == 1) {
                        this.game.gameClient.inputForm.configure("Xin vui lòng nhập số tài khoản của bạn để nạp tiền:", (byte) 15, null);
                        break;
                    } else if (this.formFocus == 3) {
                        this.customName = new StringBuffer().append(this.customName).append(keyCode_ - 48).toString();
                        break;
                    } else if (this.formFocus == 5) {
                        this.customMoney = new StringBuffer().append(this.customMoney).append(keyCode_ - 48).toString();
                        break;
                    } else if (this.formFocus == 7) {
                        this.popMenuShown = true;
                        break;
                    }
                    break;
            }
        } else {
            // Entries coded above 30 have no text fields: -5 opens the popup, -6 only reports a
            // missing denomination, and -7 goes back to the list.
            switch (keyCode_) {
                case -6:
                    if (this.money == null || this.money.equals("")) {
                        MessageBox messageBox5 = this.game.dialogBox;
                        messageBox5.show(null, "Xin lỗi, bạn không chọn các mệnh giá nạp tiền của thẻ, chọn thẻ mệnh giá quyền trả trước!", (byte) 19);
                        break;
                    }
                    break;
                case -7:
                    this.game.setSystemState((byte) 74);
                    this.money = "";
                    this.formFocus = 0;
                    break;
                case -5:
                    this.popMenuShown = true;
                    break;
            }
        }
    }

    /**
     * Draws a centred 120 px box whose height is 40 + 20 per item; three items give 100 px, placed
     * at (60, 110) on a 240x320 screen. Rows are 19 px apart, starting 12 px below the top.
     */
    private void paintPopup(Graphics g_) {
        int high_ = 40 + (this.popupItems.length * 20);
        int ahead_ = (GameCanvas.getScreenWidth() - 120) / 2;
        int heiv_ = (GameCanvas.getScreenHeight() - high_) / 2;
        UiDraw.drawNineSlice(ahead_, heiv_, 120, high_, GameImages.blankBox, 0, 0, GameImages.blankBox.getWidth(), GameImages.blankBox.getHeight(), g_);
        int temp_ = 0;
        // Rects are built on the first paint after each open, because every close resets
        // popMenuRects to null.
        if (this.popMenuRects == null && GameCanvas.hasPointerEvents) {
            this.popMenuRects = new int[this.popupItems.length + 2][4];
            temp_ = 1;
        }
        heiv_ += 12;
        for (int i = 0; i < this.popupItems.length; i++) {
            // A checked or blank box shows which item is marked; the separate cursor icon at the
            // left edge shows which item keys act on.
            if (this.popSelected[i]) {
                UiDraw.drawImageRegion(ahead_ + 6 + 16, heiv_, this.checkedIcon, 0, 0, this.checkedIcon.getWidth(), this.checkedIcon.getHeight(), g_);
            } else {
                UiDraw.drawImageRegion(ahead_ + 6 + 16, heiv_, GameImages.skillBlank, 0, 0, GameImages.skillBlank.getWidth(), GameImages.skillBlank.getHeight(), g_);
            }
            g_.setColor(0);
            g_.drawString(this.popupItems[i], ahead_ + 6 + 16 + 20, heiv_, 20);
            if (temp_ != 0) {
                this.popMenuRects[i][0] = ahead_ + 6 + 16;
                this.popMenuRects[i][1] = heiv_;
                // A tap area covers the icon plus the label width, so the label text is tappable
                // too.
                this.popMenuRects[i][2] = this.checkedIcon.getWidth() + UiLayout.font.stringWidth(this.popupItems[i]);
                this.popMenuRects[i][3] = UiLayout.lineHeight;
            }
            if (i == this.popMenuCursor) {
                UiDraw.drawIcon(ahead_ + 6, heiv_, g_);
            }
            heiv_ += 19;
        }
        g_.setColor(1326079);
        int tempt_ = heiv_ + 10;
        // Confirm is anchored TOP|LEFT (20) and cancel TOP|RIGHT (24) at the box edge minus 10.
        // The cancel rect therefore starts one text width to the left of that edge.
        g_.drawString("Xác định", ahead_ + 10, tempt_, 20);
        g_.drawString("Huỷ", (ahead_ + 120) - 10, tempt_, 24);
        if (temp_ != 0) {
            this.popMenuRects[this.popupItems.length][0] = ahead_ + 10;
            this.popMenuRects[this.popupItems.length][1] = tempt_;
            this.popMenuRects[this.popupItems.length][2] = UiLayout.font.stringWidth("Xác định");
            this.popMenuRects[this.popupItems.length][3] = UiLayout.lineHeight;
            this.popMenuRects[this.popupItems.length + 1][0] = ((ahead_ + 120) - 10) - UiLayout.font.stringWidth("Huỷ");
            this.popMenuRects[this.popupItems.length + 1][1] = tempt_;
            this.popMenuRects[this.popupItems.length + 1][2] = UiLayout.font.stringWidth("Huỷ");
            this.popMenuRects[this.popupItems.length + 1][3] = UiLayout.lineHeight;
        }
    }

    /**
     * Keys for the modal popup. Cancel (-7) closes it without changing money.
     */
    private void handlePopupKey(int keyCode_) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        switch (keyCode_) {
            case -7:
                this.popMenuShown = false;
                this.popMenuRects = null;
                this.popMenuCursor = 0;
                break;
            case -6:
            case -5:
                // Choosing takes two steps: the first press on an unmarked item makes it the only
                // marked one, and a press on the marked item commits it to money and closes the
                // popup. With the first item pre-marked, one press commits it.
                if (this.popSelected[this.popMenuCursor]) {
                    this.money = this.popupItems[this.popMenuCursor];
                    this.popMenuShown = false;
                    this.popMenuRects = null;
                    this.popMenuCursor = 0;
                    break;
                } else {
                    for (int i = 0; i < this.popupItems.length; i++) {
                        this.popSelected[i] = false;
                    }
                    this.popSelected[this.popMenuCursor] = true;
                    break;
                }
            case -2:
                // The cursor is clamped to the item range on both directions.
                if (this.popMenuCursor < this.popupItems.length - 1) {
                    this.popMenuCursor++;
                    break;
                }
                break;
            case -1:
                if (this.popMenuCursor > 0) {
                    this.popMenuCursor--;
                    break;
                }
                break;
        }
    }

    /**
     * Draws the list screen titled with gameplayScene.notice, showing a window of entries that
     * starts at selBtnIndex - dlgScroll (clamped to 0).
     */
    public final void paintConfirm(Graphics g_) {
        g_.setColor(5995907);
        g_.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        int ahead_ = GameCanvas.getScreenWidth();
        byte heigh_ = (byte) (0 + UiLayout.lineHeight);
        UiDraw.drawNineSlice(0, 0, ahead_, heigh_, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g_);
        g_.setColor(592137);
        g_.drawString(this.game.gameplayScene.notice, 7, 2, 20);
        int temps_ = 0 + heigh_;
        int leftw_ = GameCanvas.getScreenHeight() - temps_ - (GameImages.menuWord.getHeight() + 6);
        UiDraw.drawNineSlice(0, temps_, ahead_, leftw_, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g_);
        // Measured once per list load: rows of lineHeight - 1 px that fit in the body panel.
        if (this.visibleItemCount == -1) {
            this.visibleItemCount = leftw_ / (UiLayout.lineHeight - 1);
        }
        int numx_ = this.selBtnIndex - this.dlgScroll;
        if ((numx_) < 0) {
            numx_ = 0;
        }
        int i = numx_;
        int temp_ = 0;
        // Sized for every entry, but only rows visible on this paint get rects; the others stay
        // all zero.
        if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
            this.game.mapTiles = new int[this.btnMenuItems.length][4];
            temp_ = 1;
        }
        temps_ += 12;
        while (true) {
            // Stops at the window end or the list end, whichever comes first.
            if ((i >= numx_ + this.visibleItemCount) || (this.btnMenuItems == null) || (i >= this.btnMenuItems.length)) {
                break;
            }
            if (i == this.selBtnIndex) {
                UiDraw.fillPanel(21, temps_, ahead_ - 30, UiLayout.lineHeight - 2, g_);
                UiDraw.drawIcon(6, temps_ + 3, g_);
            }
            g_.setColor(0);
            g_.drawString(this.btnMenuItems[i], 22, temps_, 20);
            if (temp_ != 0) {
                this.game.mapTiles[i][0] = 21;
                this.game.mapTiles[i][1] = temps_;
                this.game.mapTiles[i][2] = ahead_ - 30;
                this.game.mapTiles[i][3] = UiLayout.lineHeight - 2;
            }
            temps_ += UiLayout.lineHeight;
            i++;
        }
        // A position bar is drawn only when there are more entries than rows.
        if (this.btnMenuItems != null && this.visibleItemCount < this.btnMenuItems.length) {
            UiDraw.drawIndexedBar((0 + ahead_) - 8, 8 + UiLayout.lineHeight, 7, leftw_ - 15, this.selBtnIndex, this.btnMenuItems.length, g_);
        }
        UiDraw.drawLabelPair("Xác định", "Quay trở lại", g_);
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, g_);
        }
    }

    /**
     * Turns a tap into synthetic key presses through GameCanvas.keyPressed. The press count is the
     * difference between the tapped index and dlgScroll; for example, i = 3 with dlgScroll = 1
     * sends two down presses, and equal values send -5.
     */
    public final void pointerPressedConfirm(int x_, int y_) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        for (int i = 0; i < this.game.mapTiles.length; i++) {
            if (UiDraw.isInRect(x_, y_, this.game.mapTiles[i][0], this.game.mapTiles[i][1], this.game.mapTiles[i][2], this.game.mapTiles[i][3])) {
                if (i < this.dlgScroll) {
                    int leftc_ = this.dlgScroll - i;
                    for (int j = 0; j < leftc_; j++) {
                        GameCanvas.getInstance().keyPressed(-1);
                    }
                } else if (i > this.dlgScroll) {
                    int leftc_2 = i - this.dlgScroll;
                    for (int j = 0; j < leftc_2; j++) {
                        GameCanvas.getInstance().keyPressed(-2);
                    }
                } else {
                    GameCanvas.getInstance().keyPressed(-5);
                }
                return;
            }
        }
    }

    /**
     * List keys: -7 leaves to state 79, -5 or -6 acts on the selected entry, -1 and -2 move the
     * selection, and 49 to 57 jump to an entry and select it.
     */
    public final void handleListKey(int keyCode_) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        switch (keyCode_) {
            case -7:
                this.game.setSystemState((byte) 79);
                return;
            case -6:
            case -5:
                // On this channel the choice is made by position rather than by code: positions 0
                // and 2 request with -1, and position 1 opens a three-entry amount menu, matching
                // the three values in recharge_exte.
                if (this.game.gameClient.getChannel() == 1126) {
                    switch (this.selBtnIndex) {
                        case 0:
                            sendRequest(-1);
                            break;
                        case 1:
                            String[] lie_ = {"(1) top-2Q tiền tệ", "(2) đầu-10Q tiền tệ", "(3) top-50Q tiền tệ"};
                            OptionMenu optionMenu = this.game.hudPanel;
                            optionMenu.show(lie_, (byte) 55, true, false);
                            break;
                        case 2:
                            sendRequest(-1);
                            break;
                    }
                } else if (this.btnMenuIndices[this.selBtnIndex] != 99) {
                    PacketBuffer packetBuffer = GameMain.newPacket(10922);
                    packetBuffer.writeByte(this.btnMenuIndices[this.selBtnIndex]);
                    this.game.gameClient.send(packetBuffer);
                    break;
                } else {
                    this.game.setSystemState((byte) 30);
                    this.game.topUpScreen = null;
                    this.game.gameplayScene.sendSelect((short) 3000, (byte) 0);
                    break;
                }
                break;
            case -2:
                // Once dlgScroll reaches the last visible row, it stops growing and the window
                // slides instead; for example, with 5 rows, cursor 4 at row 4 moves to cursor 5
                // and the window starts at 1.
                if (this.selBtnIndex < this.btnMenuItems.length - 1) {
                    this.selBtnIndex++;
                    if (this.dlgScroll < this.visibleItemCount - 1) {
                        this.dlgScroll++;
                        break;
                    }
                }
                break;
            case -1:
                if (this.selBtnIndex > 0) {
                    this.selBtnIndex--;
                    if (this.dlgScroll > 0) {
                        this.dlgScroll--;
                        break;
                    }
                }
                break;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // KEY_NUM1 maps to index 0, and so on. Indices past the list are ignored, and
                // KEY_NUM0 is not handled here.
                int index_ = (keyCode_ - 48) - 1;
                if ((this.btnMenuIndices != null) && (index_ < this.btnMenuIndices.length) && index_ >= 0) {
                    this.selBtnIndex = index_;
                    handleListKey(-5);
                    break;
                }
                break;
        }
    }

    /**
     * Picks an amount by index, for example 2 gives 50, and remembers the index so startPurchase
     * can scale the same amount.
     */
    public final void selectDenomination(int index_) {
        this.recharge_index = (byte) index_;
        sendRequest(this.recharge_exte[this.recharge_index]);
    }

    /**
     * Sends the amount as an int in packet 11044 and blocks input until startPurchase clears
     * sceneBusy.
     */
    private void sendRequest(int num_) {
        PacketBuffer packetBuffer = GameMain.newPacket(11044);
        packetBuffer.writeInt(num_);
        this.game.gameClient.send(packetBuffer);
        GameCanvas.sceneBusy = true;
    }

    /**
     * Handles the reply to sendRequest: a commodity short followed by an order long. When both are
     * -1, it only shows a notice.
     */
    public final void startPurchase(PacketBuffer pb_) {
        GameCanvas.sceneBusy = false;
        short commodity_id = pb_.readShort();
        long order_id = pb_.readLong();
        if ((commodity_id == -1) && (order_id == -1)) {
            MessageBox messageBox = this.game.dialogBox;
            messageBox.show("Mẹo", "Mall tính năng nạp tiền trong các trò chơi mở trong thời gian thử nghiệm được, cảm ơn bạn đã hỗ trợ của bạn!", (byte) 11);
            return;
        }
        // Dispatches on the same list positions handleListKey used, passing the order id as
        // decimal text. Position 1 also passes the chosen amount times 10, for example 10 gives
        // 100.
        switch (this.selBtnIndex) {
            case 0:
                MGUPMidlet.shenZhouFuBuyGoods(this.game, new StringBuffer().append("").append(order_id).toString(), commodity_id);
                return;
            case 1:
                MGUPMidlet.qbBuyGoods(this.game, new StringBuffer().append("").append(order_id).toString(), commodity_id, this.recharge_exte[this.recharge_index] * 10);
                return;
            case 2:
                MGUPMidlet.smsBuyGoods(this.game, new StringBuffer().append("").append(order_id).toString(), commodity_id);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the menu screen: pagerItems in the top half of the body and gameplayScene.lastAction
     * as scrolling text in the bottom half.
     */
    public final void paintResult(Graphics g_) {
        int half_ = GameCanvas.getScreenWidth();
        g_.setColor(5995907);
        g_.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawBannerText("Mall", 0, 0, g_);
        int temps_ = 0 + GameImages.titleBlank.getHeight();
        int leftw_ = GameCanvas.getScreenHeight() - temps_ - (GameImages.menuWord.getHeight() + 6);
        int heigh_ = leftw_ / 2;
        UiDraw.drawNineSlice(0, temps_, half_, heigh_, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g_);
        UiDraw.drawNineSlice(0, temps_ + heigh_, half_, heigh_, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g_);
        if (this.game.gameplayScene.lastAction != null) {
            g_.setColor(0);
            UiDraw.drawScrollingText(this.game.gameplayScene.lastAction, 15, (temps_ + heigh_) + 15, half_ - 30, heigh_ - 30, g_);
        }
        if (this.visibleRows == -1) {
            // Rows that fit in half the body; for example, heigh_ = 100 with lineHeight = 20 gives
            // 100 / 19 = 5.
            this.visibleRows = heigh_ / (UiLayout.lineHeight - 1);
        }
        int numx_ = this.listCursor - this.listScroll;
        if ((numx_) < 0) {
            numx_ = 0;
        }
        int j = numx_;
        int temp_ = 0;
        if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
            this.game.mapTiles = new int[this.pagerItems.length][4];
            temp_ = 1;
        }
        // Rows are lineHeight - 3 px apart. The selected row is drawn in white on a panel, the
        // others in colour 1326079.
        temps_ += 7;
        while (true) {
            if ((j < numx_ + this.visibleRows) && (this.pagerItems != null) && (j < this.pagerItems.length)) {
                if (j == this.listCursor) {
                    UiDraw.fillPanel(21, temps_, half_ - 30, UiLayout.lineHeight - 2, g_);
                    UiDraw.drawIcon(6, temps_ + 3, g_);
                    g_.setColor(16777215);
                    g_.drawString(this.pagerItems[j], 26, temps_, 20);
                } else {
                    g_.setColor(1326079);
                    g_.drawString(this.pagerItems[j], 26, temps_, 20);
                }
                if (temp_ != 0) {
                    this.game.mapTiles[j][0] = 21;
                    this.game.mapTiles[j][1] = temps_;
                    this.game.mapTiles[j][2] = half_ - 30;
                    this.game.mapTiles[j][3] = UiLayout.lineHeight - 2;
                }
                temps_ += UiLayout.lineHeight - 3;
                j++;
            } else {
                break;
            }
        }
        // A position bar appears only when there are more options than rows.
        if (this.pagerItems != null && this.visibleRows < this.pagerItems.length) {
            UiDraw.drawIndexedBar((0 + half_) - 10, 8 + UiLayout.lineHeight, 6, heigh_ - 18, this.listCursor, this.pagerItems.length, g_);
        }
        UiDraw.drawLabelPair("Xác định", "Quit", g_);
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, g_);
        }
    }

    /**
     * Same tap-to-key replay as pointerPressedConfirm, measured against listScroll.
     */
    public final void pointerPressedResult(int x_, int y_) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        for (int i = 0; i < this.game.mapTiles.length; i++) {
            if (UiDraw.isInRect(x_, y_, this.game.mapTiles[i][0], this.game.mapTiles[i][1], this.game.mapTiles[i][2], this.game.mapTiles[i][3])) {
                if (i < this.listScroll) {
                    int leftc_ = this.listScroll - i;
                    for (int j = 0; j < leftc_; j++) {
                        GameCanvas.getInstance().keyPressed(-1);
                    }
                } else if (i > this.listScroll) {
                    int leftc_2 = i - this.listScroll;
                    for (int j = 0; j < leftc_2; j++) {
                        GameCanvas.getInstance().keyPressed(-2);
                    }
                } else {
                    GameCanvas.getInstance().keyPressed(-5);
                }
                return;
            }
        }
    }

    /**
     * Menu keys: -7 leaves the flow, -5 or -6 opens the selected option, and the scrolling follows
     * the same rule as handleListKey. KEY_NUM1 to KEY_NUM3 open options 0 to 2 directly.
     */
    public final void keyPressedResult(int keyCode_) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        switch (keyCode_) {
            case -7:
                goBack();
                return;
            case -6:
            case -5:
                this.game.gameplayScene.openTopUp(this.listCursor);
                return;
            case -2:
                if (this.listCursor < this.pagerItems.length - 1) {
                    this.listCursor++;
                    if (this.listScroll < this.visibleRows - 1) {
                        this.listScroll++;
                        return;
                    }
                    return;
                }
                return;
            case -1:
                if (this.listCursor > 0) {
                    this.listCursor--;
                    if (this.listScroll > 0) {
                        this.listScroll--;
                        return;
                    }
                    return;
                }
                return;
            case 49:
                this.game.gameplayScene.openTopUp(0);
                return;
            case 50:
                this.game.gameplayScene.openTopUp(1);
                return;
            case 51:
                this.game.gameplayScene.openTopUp(2);
                return;
            default:
                return;
        }
    }

    /**
     * Clears the game's reference to this screen and switches to state 30.
     */
    private void goBack() {
        this.game.topUpScreen = null;
        this.game.setSystemState((byte) 30);
    }

    /**
     * Reads one result byte: 0 shows success, and any other value is appended to the failure text
     * (3 gives "...=!3"). sceneBusy is cleared either way.
     */
    public final void onTopUpResult(PacketBuffer pb_) {
        byte result_ = pb_.readByte();
        if (result_ == 0) {
            MessageBox messageBox = this.game.dialogBox;
            messageBox.show(null, "Chúc mừng thành công top-up của bạn!", (byte) 11);
        } else {
            MessageBox messageBox2 = this.game.dialogBox;
            String stringBuffer = new StringBuffer().append("Xin lỗi, không nạp tiền, hãy thử lại sau Lỗi type =!").append(result_).toString();
            messageBox2.show(null, stringBuffer, (byte) 11);
        }
        GameCanvas.sceneBusy = false;
    }
}
