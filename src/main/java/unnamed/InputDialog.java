/*
 * Drives a modal number entry box: show or showWithValue opens it with a title and a type, and
 * paint draws it each frame. On touch devices, the first paint after opening also records the
 * touch rectangles that handlePointer turns into key codes. handleKey edits the text or closes the
 * box; a confirm key parses the digits and confirm passes the number, by type, to a screen reached
 * through GameCanvas. Each show clears hitRects, so the next paint rebuilds them for the new
 * layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.PacketBuffer;

/**
 * The number entry box the item screens open over themselves. Its type byte names the screen
 * action that takes the number once it is confirmed.
 */
public final class InputDialog {
    private boolean visible = false;
    private String title = "";
    private byte type;
    public String inputText = "";
    // Touch areas: [0] confirm, [1] delete, [2] back, [3..12] the digits 0-9
    private int[][] hitRects = null;
    /**
     * Loaded on the first touch-enabled paint and kept for every later opening.
     */
    private Image digitImage = null;

    public final boolean isVisible() {
        return this.visible;
    }

    public final void show(String title, byte type, boolean flag) {
        this.title = title;
        this.type = type;
        this.inputText = "";
        this.visible = true;
        // Cleared so the next paint computes touch areas from the new title's box width.
        this.hitRects = null;
    }

    public final void showWithValue(String title, byte type, boolean flag, int value) {
        this.show(title, type, flag);
        // Prefills the field, e.g. value 250 shows "250", which backspace then shortens from its
        // last digit.
        this.inputText = "" + value;
    }

    public final void paint(Graphics g) {
        int screenWidth = GameCanvas.getScreenWidth();
        int screenHeight = GameCanvas.getScreenHeight();
        // Width is the larger of the title width and both button labels plus 20, then plus a 20
        // margin, capped at the screen width.
        int boxWidth = Math.min(Math.max(UiLayout.font.stringWidth(this.title), UiLayout.font.stringWidth("Xác địnhQuay trở lại") + 20) + 20, screenWidth);
        // Three rows (title, input field, buttons) plus 10 pixels of padding.
        int boxHeight = UiLayout.lineHeight * 3 + 10;
        int x = (screenWidth - boxWidth) / 2;
        int y = (screenHeight - boxHeight) / 2;
        UiDraw.drawNineSlice(x, y, boxWidth, boxHeight, GameImages.blankBox, 0, 0, GameImages.blankBox.getWidth(), GameImages.blankBox.getHeight(), g);
        y += 5;
        g.setColor(0);
        g.drawString(this.title, x + 7, y, 20);
        y += UiLayout.lineHeight;
        UiDraw.fillPanel(x + 7, y, boxWidth - 15, UiLayout.lineHeight - 3, g);
        g.setColor(0);
        // The caret blinks by appending "|" on even frames only.
        if (GameCanvas.frameCounter % 2 == 0) {
            g.drawString(this.inputText + "|", x + 8, y, 20);
        } else {
            g.drawString(this.inputText, x + 8, y, 20);
        }
        y += UiLayout.lineHeight;
        g.setColor(0x143BFF);
        g.drawString("Xác định", x + 8, y, 20);
        UiDraw.drawIconSlot(x + boxWidth / 2, y + 2, 4, 17, g);
        // Anchor 24 is TOP|RIGHT, so the back label ends 10 pixels inside the box's right edge; 20
        // elsewhere is TOP|LEFT.
        g.drawString("Quay trở lại", x + boxWidth - 10, y, 24);
        // Without pointer events neither touch areas nor the digit pad exist, and keys alone drive
        // the box.
        if (!GameCanvas.hasPointerEvents) {
            return;
        }
        // The same flag guards the digit rectangles in the loop below, so all 13 are built
        // together on one frame and then kept.
        boolean initRects = this.hitRects == null;
        if (initRects) {
            this.hitRects = new int[13][];
            this.hitRects[0] = new int[] { x + 8, y, UiLayout.font.stringWidth("Xác định"), UiLayout.lineHeight };
            // The delete area is sideGap wide, centred on the box's middle where the delete icon
            // is drawn.
            this.hitRects[1] = new int[] { x + boxWidth / 2 - (UiLayout.sideGap >> 1), y + 2, UiLayout.sideGap, GameImages.deleteTask.getHeight() };
            this.hitRects[2] = new int[] { x + boxWidth - 10 - UiLayout.font.stringWidth("Quay trở lại"), y, UiLayout.font.stringWidth("Quay trở lại"), UiLayout.lineHeight };
        }
        if (this.digitImage == null) {
            this.digitImage = GameImages.loadFromResource("/image/damage2.png");
        }
        // the digit pad, as the warehouse's money entry draws it
        int padWidth = 150;
        int padX = (screenWidth - padWidth) >> 1;
        // The 27-pixel pad sits above the bottom menu bar, leaving gaps of 6 and 5 pixels.
        int padY = screenHeight - GameImages.menuWord.getHeight() - 6 - 5 - 27;
        UiDraw.drawNineSlice(padX, padY, padWidth, 27, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g);
        for (int i = 0; i < 10; i++) {
            // Digit i is the i-th 11x16 cell of the strip, placed at 14-pixel spacing; e.g. digit
            // 3 comes from source x 33 and is drawn at padX + 47.
            UiDraw.drawImageRegion(padX + i * 14 + 5, padY + 5, this.digitImage, i * 11, 0, 11, 16, g);
            if (initRects) {
                this.hitRects[3 + i] = new int[] { padX + i * 14 + 5, padY + 5, 11, 16 };
            }
        }
    }

    public final void handlePointer(int px, int py) {
        if (this.hitRects == null) {
            return;
        }
        // Rectangles are tested in index order, so the first one that contains the point wins.
        for (int i = 0; i < this.hitRects.length; i++) {
            if (UiDraw.isInRect(px, py, this.hitRects[i][0], this.hitRects[i][1], this.hitRects[i][2], this.hitRects[i][3])) {
                if (i == 0) {
                    this.handleKey(-5);
                } else if (i == 1) {
                    this.handleKey(-8);
                } else if (i == 2) {
                    this.handleKey(-7);
                } else {
                    // Rectangle i from 3 upward sends key 48 + i - 3, the character code of digit
                    // i - 3; e.g. rectangle 5 sends 50, digit 2.
                    this.handleKey(48 + i - 3);
                }
                return;
            }
        }
    }

    public final void handleKey(int key) {
        switch (key) {
            // Key 35 ('#') and -8 both delete the last digit; empty text stays empty.
            case 35:
            case -8:
                if (this.inputText.length() > 0) {
                    this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
                }
                break;
            // Back closes the box without confirming, so the typed number is dropped.
            case -7:
                this.visible = false;
                break;
            // The box is hidden before confirm runs, so a screen opened by the action is not
            // covered by this dialog.
            case -6:
            case -5:
                this.visible = false;
                this.confirm();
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
            case 57:
                // at most nine digits and no leading zero
                if (this.inputText.length() < 9 && Integer.parseInt(this.inputText + (key - 48)) > 0) {
                    this.inputText = this.inputText + (key - 48);
                }
                break;
        }
    }

    private void confirm() {
        GameCanvas game = GameCanvas.getInstance();
        // Empty text confirms as 0.
        int value = this.inputText.length() > 0 ? Integer.parseInt(this.inputText) : 0;
        // A type with no case here, such as 9, only closes the box.
        switch (this.type) {
            case 1:     // the shop page's amount: sold on its sell list, else bought
                if (game.getShopPage().selected == 1) {
                    game.getShopPage().requestSale(value);
                    break;
                }
                game.getShopPage().requestPurchase(value, false);
                break;
            case 2:
                game.getTradeScreen().submitGoldOffer();
                break;
            case 3:
                game.getTradeScreen().confirmItemAmount();
                break;
            case 4: {
                // a bid on the selected auction item; 10917 with action 0 is the buy-out
                AuctionScreen auction = game.getAuctionScreen();
                PacketBuffer packet = GameMain.newPacket(10917);
                // The body is the selected item's id (long), action byte 1 and the bid amount
                // (int).
                packet.writeLong(auction.items[auction.selectedIndex].id);
                packet.writeByte((byte) 1);
                packet.writeInt(value);
                game.gameClient.send(packet);
                GameCanvas.sceneBusy = true;
                break;
            }
            case 5:
                // The gang screen receives the raw text rather than the parsed number.
                game.gangScreen.sendAmount(this.inputText);
                break;
            case 6:
                // Only stores the coin amount on the mail screen; nothing is sent here.
                game.getMailScreen().coins = value;
                break;
            case 7:
                game.shopScreen.quantity = value;
                game.shopScreen.confirmAttachQuantity();
                break;
            case 8:
                game.warehouseScreen.sendContribution(0, value);
                break;
            case 10:
                game.shopScreen.confirmDeposit();
                break;
            case 11:
                game.warehouseScreen.sendSplit();
                break;
            case 12:
                // Narrowed to a byte, so values above 127 wrap, e.g. 200 becomes -56.
                game.warehouseScreen.sendQuantity((byte) value);
                break;
            case 13:
                game.shopScreen.onCommandUse(value);
                break;
            case 14:
                game.shopScreen.confirmBuyInput();
                break;
        }
    }
}
