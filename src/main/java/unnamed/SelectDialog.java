/*
 * Modal list dialog with two modes: mode 4 picks one of three face options and sends the choice to
 * the server, and mode 5 toggles nine settings held in loginData.flags, some of which are also
 * sent. open sizes and centers the panel. paint draws the rows and records touch rectangles on its
 * first call, and onPointer turns taps into onAction key codes. onAction moves the selection, or
 * sends a packet and sets GameCanvas.sceneBusy. handleResponse clears that flag and reports the
 * result; while it is set, input is ignored and paint adds UiDraw.drawDialog on top.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectDialog {
    private GameCanvas     canvas = null;
    /**
     * Either 4 or 5; open gives any value other than 4 the nine-item list, but paint and onAction
     * act only on 4 and 5.
     */
    private byte mode = 0;
    private String[]	 items = null;
    
    private int	 x;
    private int	 y;
    private int	 width;
    private int	 height;
    
    /**
     * Set by open; handleResponse detaches the dialog from the canvas once this is false.
     */
    public boolean visible = false;
    
    /**
     * Loaded lazily for mode 4 and kept across opens; its width also sets where the row text
     * starts.
     */
    private Image	 blankImage = null;
    
    // touch areas of the rows plus the two soft buttons, filled on the first paint
    private int[][]			 touchRects = null;
    
    private int			 visibleRows  = 0;
    /**
     * Index into items of the highlighted entry; cursorRow is its position within the visible
     * window, so the first visible item is selected minus cursorRow.
     */
    private int		 selected;
    private int		 cursorRow;
    private byte		 rowHeight;

    public SelectDialog() {
        this.canvas = GameCanvas.getInstance();
    }

    public final void open(byte mode) {
        this.visible = true;
        this.mode = mode;
        if (this.mode == 4) {
            if (this.blankImage == null)
                this.blankImage = GameImages.loadFromResource("/image/selectblank-4.png");
            
            this.items = new String[] { "Mô hình dân sự", "Hình thức Knight", "Chân giá trị trong chế độ" };
            // faceIndex is 1-based while rows are 0-based, so face 1 highlights row 0.
            this.cursorRow = this.canvas.playerState.faceIndex - 1;
            this.selected  = this.cursorRow;
            // Rows are at least lineHeight tall and grow to fit the image plus 4 px.
            this.rowHeight = (byte)Math.max(this.blankImage.getHeight() +4, UiLayout.lineHeight);
            this.width = this.blankImage.getWidth() + (UiLayout.fontWidth << 3) + 30;
        } else {
            this.items = new String[] { "Biệt danh Show", "Người chơi hiển thị", "Bản đồ", "Gần đây kênh chat", "Nhóm kênh chat", "Gang kênh", "Thế giới Channel", "Thiết bị hiệu quả", "Audio Switches" };
            this.cursorRow = (this.selected = 0);
            this.rowHeight = UiLayout.lineHeight;
            this.width = (UiLayout.fontWidth << 3) + 52;
        }
        // One extra row holds the soft labels, plus 20 px of padding. With lineHeight 16 and nine
        // items that gives 180 px; on a 160 px screen it clips to 150 px, leaving (150-15-16)/16 =
        // 7 visible rows.
        this.height = this.rowHeight * this.items.length + this.rowHeight + 20;
        if (this.height > GameCanvas.getScreenHeight() - 10) {
            this.height = GameCanvas.getScreenHeight() - 10;
            this.visibleRows = (this.height - 15 - this.rowHeight) / this.rowHeight;
        } else {
            this.visibleRows = this.items.length;
        }
        // Width is capped at five sixths of the screen, then the panel is centered; shift binds
        // looser than minus, so x = (screenWidth - width) / 2.
        this.width = Math.min(this.width, GameCanvas.getScreenWidth() - GameCanvas.getScreenWidth() / 6);
        this.x = GameCanvas.getScreenWidth() - this.width >> 1;
        this.y = GameCanvas.getScreenHeight() - this.height >> 1;
    }

    public final void paint(Graphics g) {
        if (!this.visible)
            return;
        UiDraw.drawNineSlice(this.x, this.y, this.width, this.height, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
        g.setColor(40430);
        boolean fillRects = false;
        if (this.touchRects == null && GameCanvas.hasPointerEvents) {
            this.touchRects = new int[this.items.length + 2][4];
            fillRects = true;
        }
        // The highlight bar and icon follow cursorRow, the on-screen row, not selected.
        UiDraw.fillPanel(this.x + 21, this.y + 10 + this.rowHeight * this.cursorRow, this.width - 30, this.rowHeight - 2, g);
        UiDraw.drawIcon(this.x + 6, this.y + 13 + this.rowHeight * this.cursorRow, g);
        g.setColor(0);
        int i = this.y + 10;
        switch (this.mode) {
        case 4:
            for (byte row = 0; row < this.items.length; row++) {
                // The row of the current face shows blankImage and the others show skillBlank;
                // anchor 20 is TOP|LEFT.
                g.drawImage((row == this.canvas.playerState.faceIndex - 1) ? this.blankImage : GameImages.skillBlank, this.x + 23, i + 2, 20);
                g.drawString(this.items[row], this.x + 25 + this.blankImage.getWidth(), i + 2, 20);
                if (fillRects) {
                    this.touchRects[row][0] = this.x + 21;
                    this.touchRects[row][1] = i;
                    this.touchRects[row][2] = this.width - 30;
                    this.touchRects[row][3] = this.rowHeight - 2;
                }
                i += this.rowHeight;
            }
            break;
        case 5:
            int half = GameImages.arrowImage.getWidth() >> 1;
            // Continuing the example above, selected 8 with cursorRow 6 shows items 2 to 8.
            int first = this.selected - this.cursorRow;
            if (first < 0)
                first = 0;
            for (int row = first; row < first + this.visibleRows && row < this.items.length; row++) {
                g.drawString(this.items[row], this.x + 23, i, 20);
                int arrowX;
                // The right arrow uses the right half of arrowImage and the left arrow the left
                // half; the flag's value label is right-aligned (anchor 24, TOP|RIGHT) between
                // them.
                UiDraw.drawImageRegion(arrowX = this.x + 21 + (this.width - 30) - half - 3, i + 3, GameImages.arrowImage, half, 0, half, GameImages.arrowImage.getHeight(), g);
                boolean[] flags = this.canvas.gameClient.loginData.flags;
                int flagIndex;
                // the last row is stored at flag index 10
                if (row == 8) {
                    this.canvas.gameClient.loginData.getClass();
                    flagIndex = 10;
                } else {
                    flagIndex = row;
                }
                g.drawString(flags[flagIndex] ? "M\u01a1\u0309" : "Guan", arrowX - 3, i, 24);
                UiDraw.drawImageRegion(arrowX - (half + 6 + UiLayout.fontWidth), i + 3, GameImages.arrowImage, 0, 0, half, GameImages.arrowImage.getHeight(), g);
                // Rectangles are stored by item index, at the y where that row was drawn on the
                // first paint.
                if (fillRects) {
                    this.touchRects[row][0] = this.x + 21;
                    this.touchRects[row][1] = i;
                    this.touchRects[row][2] = this.width - 30;
                    this.touchRects[row][3] = UiLayout.lineHeight - 2;
                }
                i += this.rowHeight;
            }
            break;
        }
        // The two soft labels sit 5 px below the last drawn row.
        i += 5;
        g.drawString("Ngày OK", this.x + 8, i, 20);
        g.drawString("【】 Quay lại", this.x + this.width - 8 - UiLayout.font.stringWidth("【】 Quay lại"), i, 20);
        if (fillRects) {
            this.touchRects[this.items.length][0] = this.x + 15;
            this.touchRects[this.items.length][1] = i;
            this.touchRects[this.items.length][2] = UiLayout.font.stringWidth("Ngày OK");
            this.touchRects[this.items.length][3] = UiLayout.lineHeight;
            this.touchRects[this.items.length + 1][0] = this.x + this.width - 8 - UiLayout.font.stringWidth("【】 Quay lại");
            this.touchRects[this.items.length + 1][1] = i;
            this.touchRects[this.items.length + 1][2] = UiLayout.font.stringWidth("【】 Quay lại");
            this.touchRects[this.items.length + 1][3] = UiLayout.lineHeight;
        }
        // Scroll markers appear only when not every item fits. Each is three lines shifted by the
        // canvas animation phase, narrowing toward the top at the top edge and toward the bottom
        // at the bottom edge.
        if (this.visibleRows < this.items.length) {
            if (this.selected != 0) {
                // scroll-up marker
                int centerX = this.x + (this.width >> 1);
                int topY = this.y + 6;
                g.setColor(3077887);
                int phase = GameCanvas.getInstance().getAnimationPhase();
                for (int k = 0; k < 3; k++)
                    g.drawLine(centerX - (k + 1), topY + k - phase, centerX + (k + 1), topY + k - phase);
            }
            if (this.selected < this.items.length - 1) {
                // scroll-down marker
                int centerX = this.x + (this.width >> 1);
                int topY = this.y + this.height - 6 - this.rowHeight;
                g.setColor(3077887);
                int phase = GameCanvas.getInstance().getAnimationPhase();
                for (int k = 0; k < 3; k++)
                    g.drawLine(centerX - 3 + k, topY + k + phase, centerX + 3 - k, topY + k + phase);
            }
        }
        if (GameCanvas.sceneBusy)
            UiDraw.drawDialog(null, g);
    }

    /**
     * Rectangles are tested in index order and the first hit wins; the last two map to -6 and -7
     * in either mode.
     */
    public final void onPointer(int px, int py) {
        if (GameCanvas.sceneBusy)
            return;
        for (byte index = 0; this.touchRects != null && index < this.touchRects.length; index++) {
            if (UiDraw.isInRect(px, py, this.touchRects[index][0], this.touchRects[index][1], this.touchRects[index][2], this.touchRects[index][3])) {
                if (index == this.touchRects.length - 2) {
                    onAction(-6);
                    return;
                }
                if (index == this.touchRects.length - 1) {
                    onAction(-7);
                    return;
                }
                switch (this.mode) {
                // In mode 4, a tap on another row only selects it, and a tap on the already
                // selected row sends -5.
                case 4:
                    if (index != this.selected) {
                        this.cursorRow = index;
                        this.selected = index;
                        return;
                    }
                    onAction(-5);
                    return;
                case 5:
                    // In mode 5 the tap is replayed as repeated -1 or -2 actions, so onAction's
                    // scroll bookkeeping runs; cursorRow 2 and tapped index 5 give three -2
                    // actions.
                    int row = this.cursorRow;
                    if (index < row) {
                        for (int k = 0; k < row - index; k++)
                            onAction(-1);
                        return;
                    }
                    if (index > row) {
                        for (int k = 0; k < index - row; k++)
                            onAction(-2);
                        return;
                    }
                    onAction(-5);
                    return;
                }
                return;
            }
        }
        // When no rectangle is hit, position decides: inside the panel, above the rows counts as
        // -1 and the bottom strip as -2, while anywhere outside the panel counts as -7.
        int[] bounds = {this.x, this.y, this.width, this.height };
        if (UiDraw.isInRect(px, py, bounds[0], bounds[1], bounds[2], bounds[3])) {
            if (py < this.y + 10) {
                onAction(-1);
                return;
            }
            if (py > this.y + this.height - 6 - this.rowHeight)
                onAction(-2);
        } else {
            onAction(-7);
        }
    }

    /**
     * Key -1 and -2 move the selection. Key -5, and in mode 5 also -4 and -3, acts on it. Keys -6
     * and -7 close the dialog into system state 30. Nothing happens while a request is pending.
     */
    public final void onAction(int key) {
        if (GameCanvas.sceneBusy)
            return;
        GameCanvas current = GameCanvas.getInstance();
        switch (this.mode) {
        case 4:
            switch (key) {
            case -6:
            case -7:
                current.clearSelectDialog();
                current.setSystemState((byte)30);
                return;
            case -5:
                // A request is sent only when the choice differs from the current face, as a
                // 1-based index; faceIndex changes only after a success reply.
                if (this.selected != current.playerState.faceIndex - 1) {
                    PacketBuffer packet;
                    (packet = GameMain.newPacket(11002)).writeByte((byte)(this.selected + 1));
                    current.gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                }
                return;
            case -1:
                if (this.selected > 0) {
                    this.selected--;
                    this.cursorRow = this.selected;
                }
                return;
            case -2:
                if (this.selected + 1 < this.items.length) {
                    this.selected++;
                    this.cursorRow = this.selected;
                }
                return;
            }
            return;
        case 5:
            switch (key) {
            case -6:
            case -7:
                current.clearSelectDialog();
                current.setSystemState((byte)30);
                return;
            case -5:
            case -4:
            case -3:
                // Flags flip locally at once and no reply reverts them; rows 0, 2, 7 and 8 send
                // nothing, and rows 3 to 6 are sent as 0 to 3.
                switch (this.selected) {
                case 0:
                    current.gameClient.loginData.flags[0] = !current.gameClient.loginData.flags[0];
                    return;
                case 1: {
                    // The sent byte reflects the flag before the flip: 3 when it was set, 2 when
                    // it was clear.
                    PacketBuffer packet;
                    (packet = GameMain.newPacket(11003)).writeByte((byte)(current.gameClient.loginData.flags[1] ? 3 : 2));
                    current.gameClient.loginData.flags[1] = !current.gameClient.loginData.flags[1];
                    current.gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                    return;
                }
                case 2:
                    current.gameClient.loginData.flags[2] = !current.gameClient.loginData.flags[2];
                    return;
                case 3:
                case 4:
                case 5:
                case 6: {
                    current.gameClient.loginData.flags[this.selected] = !current.gameClient.loginData.flags[this.selected];
                    PacketBuffer packet;
                    (packet = GameMain.newPacket(10821)).writeByte((byte)(this.selected - 3));
                    current.gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                    return;
                }
                case 7:
                    current.gameClient.loginData.flags[7] = !current.gameClient.loginData.flags[7];
                    current.releaseEquipFrames();
                    return;
                case 8:
                    // Row 8 maps to flag 10; turning it off stops and drops the audio player, and
                    // turning it on asks the gameplay scene to update sound.
                    current.gameClient.loginData.getClass();
                    current.gameClient.loginData.flags[10] = !current.gameClient.loginData.flags[10];
                    if (!current.gameClient.loginData.flags[10]) {
                        if (current.audioPlayer != null) {
                            current.audioPlayer.stop();
                            current.audioPlayer = null;
                        }
                    } else {
                        current.gameplayScene.updateSound();
                    }
                    return;
                }
                return;
            case -1:
                if (this.selected > 0) {
                    this.selected--;
                    // At cursorRow 0 the window scrolls up instead of the cursor.
                    if (this.cursorRow > 0)
                        this.cursorRow--;
                }
                return;
            case -2:
                if (this.selected < this.items.length - 1) {
                    this.selected++;
                    // At the window's last row the cursor stays and the window scrolls: with seven
                    // visible rows, selected 6 at cursorRow 6 becomes selected 7 at cursorRow 6,
                    // showing items 1 to 7.
                    if (this.cursorRow < this.visibleRows - 1)
                        this.cursorRow++;
                }
                return;
            }
            return;
        }
    }

    /**
     * sceneBusy is cleared first, so input resumes whatever the reply. Type 4 answers a face
     * request: result 0 commits selected+1 as faceIndex, and results 1 to 3 each show a different
     * notice. Type 5 result 0 shows a notice only while the canvas's dialog is visible, and result
     * 1 passes the rest of the packet to the gameplay scene.
     */
    public final void handleResponse(PacketBuffer packet, byte type) {
        GameCanvas.sceneBusy = false;
        switch (type) {
        case 4:
            switch (packet.readByte()) {
            case 0: {
                this.canvas.playerState.faceIndex = (byte)(this.selected + 1);
                MessageBox box;
                (box = this.canvas.dialogBox).getClass();
                box.show("Mẹo", "Thay đổi thành công", (byte)19);
                break;
            }
            case 1: {
                MessageBox box;
                (box = this.canvas.dialogBox).getClass();
                box.show("Mẹo", "Mô hình này đã được", (byte)19);
                break;
            }
            case 2: {
                MessageBox box;
                (box = this.canvas.dialogBox).getClass();
                box.show("Mẹo", "PK giá trị là 0 không của nhân phẩm trong các mô hình khác không thể được chuyển giao", (byte)19);
                break;
            }
            case 3: {
                MessageBox box;
                (box = this.canvas.dialogBox).getClass();
                box.show("Mẹo", "PK mô hình báo lỗi", (byte)19);
                break;
            }
            }
            break;
        case 5:
            switch (packet.readByte()) {
            case 0:
                if (this.canvas.selectDialog != null && this.canvas.selectDialog.visible) {
                    MessageBox box;
                    box = this.canvas.dialogBox;
                    GameCanvas.getInstance().dialogBox.getClass();
                    box.show("Mẹo", "Thay đổi thành công", (byte)19);
                }
                break;
            case 1:
                this.canvas.gameplayScene.readEvents(packet, (byte)0);
                break;
            }
            break;
        }
        // A dialog hidden before its reply arrived is removed from the canvas here.
        if (!this.visible)
            this.canvas.clearSelectDialog();
    }
}
