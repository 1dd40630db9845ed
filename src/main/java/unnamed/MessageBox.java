package unnamed;

import java.util.Calendar;

import cn.jalbevik.mgup.client.PacketBuffer;

import javax.microedition.lcdui.Graphics;

/**
 * The dialog GameCanvas keeps as dialogBox. Its type byte picks the buttons and what a choice
 * does: a question type runs its action on -5/-6 and only closes on -7, every other type closes
 * on any of the three keys.
 */
public final class MessageBox {
    private String title = null;
    private String[] lines = null;
    // entries of a list (show with a String[], showList, showMenu), null for a plain message
    private String[] items = null;
    private byte type = 0;
    private boolean visible = false;
    private int titleColor = 0xFFFFFF;
    private int cursor = 0;
    private int firstLine = 0;
    private int x;
    private int y;
    private int width;
    private int height;

    public final void show(String title, String content, byte type) {
        this.open(title, content, null, type);
    }

    public final void showMessage(String title, String content, byte type) {
        this.show(title, content, type);
    }

    public final void show(String title, String[] items, byte type) {
        this.open(title, null, items, type);
    }

    public final void showList(String title, String[] items, byte type) {
        this.show(title, items, type);
    }

    public final void showMenu(String content, String[] labels, byte type) {
        this.open(null, content, labels, type);
    }

    public final void showDetail(byte kind, int color, String title, String sub, String content, boolean hasImage, byte type) {
        this.open(title, (sub == null || sub.length() == 0) ? content : sub + "\n" + content, null, type);
        this.titleColor = UiLayout.palette[color % UiLayout.palette.length];
    }

    private void open(String title, String content, String[] items, byte type) {
        this.title = title;
        this.items = items;
        this.type = type;
        this.cursor = 0;
        this.firstLine = 0;
        this.titleColor = 0xFFFFFF;
        this.width = GameCanvas.getScreenWidth() - 20;
        this.lines = content == null ? new String[0] : UiDraw.wrapText(content, this.width - 16, UiLayout.font);
        int rows = this.lines.length + (items == null ? 0 : items.length) + (title == null ? 0 : 1);
        this.height = Math.min(rows * UiLayout.lineHeight + 20, this.maxHeight());
        this.x = 10;
        this.y = GameCanvas.getScreenHeight() - this.height >> 1;
        this.visible = true;
    }

    private int maxHeight() {
        return GameCanvas.getScreenHeight() - 2 * (GameImages.menuWord.getHeight() + 6);
    }

    public final boolean isActive() {
        return this.visible;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isShowing() {
        return this.visible;
    }

    public final byte getType() {
        return this.type;
    }

    /** True for the types that ask a question: they show a cancel key and act on confirm. */
    private boolean isQuestion() {
        switch (this.type) {
        case 1: case 2: case 9: case 12: case 13: case 14: case 17: case 22: case 23: case 28:
        case 29: case 32: case 34: case 36: case 38: case 39: case 40: case 41: case 42: case 43:
        case 44: case 48: case 49: case 50: case 51: case 55: case 56: case 57: case 58: case 60:
        case 61: case 62: case 63: case 64: case 65: case 66: case 67: case 20:
            return true;
        }
        return false;
    }

    /** With a null Graphics only the state is updated (GameCanvas calls it so while idle). */
    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        if (this.type == 47) {
            // the clock dialog shows the current time
            Calendar c = Calendar.getInstance();
            this.lines = new String[] { two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE)) + ":" + two(c.get(Calendar.SECOND)) };
        }
        if (g == null) {
            return;
        }
        UiDraw.drawNineSlice(this.x, this.y, this.width, this.height, GameImages.blankBox, 0, 0,
                GameImages.blankBox.getWidth(), GameImages.blankBox.getHeight(), g);
        int rowY = this.y + 10;
        int bottom = this.y + this.height - 10;
        if (this.title != null) {
            g.setColor(this.titleColor);
            g.drawString(this.title, this.x + (this.width >> 1), rowY, Graphics.TOP | Graphics.HCENTER);
            rowY += UiLayout.lineHeight;
        }
        g.setColor(0xFFFFFF);
        for (int i = this.firstLine; i < this.lines.length && rowY + UiLayout.lineHeight <= bottom; i++) {
            UiDraw.drawColoredText(this.lines[i], this.x + 8, rowY, 0xFFFFFF, g);
            rowY += UiLayout.lineHeight;
        }
        for (int i = 0; this.items != null && i < this.items.length && rowY + UiLayout.lineHeight <= bottom; i++) {
            if (i == this.cursor) {
                UiDraw.fillPanel(this.x + 6, rowY - 1, this.width - 12, UiLayout.lineHeight, g);
            }
            g.setColor(0xFFFFFF);
            g.drawString(this.items[i], this.x + 10, rowY, Graphics.TOP | Graphics.LEFT);
            rowY += UiLayout.lineHeight;
        }
        UiDraw.drawLabelPair("\u786e\u5b9a", this.isQuestion() ? "\u53d6\u6d88" : null, g);
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : "" + n;
    }

    public final void handlePointer(int px, int py) {
        if (UiLayout.softKeyRects != null) {
            if (UiDraw.isInRect(px, py, UiLayout.softKeyRects[0][0], UiLayout.softKeyRects[0][1], UiLayout.softKeyRects[0][2], UiLayout.softKeyRects[0][3])) {
                this.handleKey(-6);
                return;
            }
            if (UiDraw.isInRect(px, py, UiLayout.softKeyRects[1][0], UiLayout.softKeyRects[1][1], UiLayout.softKeyRects[1][2], UiLayout.softKeyRects[1][3])) {
                this.handleKey(-7);
                return;
            }
        }
        if (this.items != null) {
            int rowY = this.y + 10 + (this.lines.length - this.firstLine + (this.title == null ? 0 : 1)) * UiLayout.lineHeight;
            for (int i = 0; i < this.items.length; i++) {
                if (UiDraw.isInRect(px, py, this.x, rowY + i * UiLayout.lineHeight, this.width, UiLayout.lineHeight)) {
                    if (i == this.cursor) {
                        this.handleKey(-5);
                    } else {
                        this.cursor = i;
                    }
                    return;
                }
            }
        }
    }

    public final void handleKey(int key) {
        switch (key) {
        case -1:
            if (this.items != null) {
                this.cursor = (this.cursor + this.items.length - 1) % this.items.length;
            } else if (this.firstLine > 0) {
                this.firstLine--;
            }
            return;
        case -2:
            if (this.items != null) {
                this.cursor = (this.cursor + 1) % this.items.length;
            } else if (this.firstLine < this.lines.length - 1) {
                this.firstLine++;
            }
            return;
        case -5:
        case -6:
        case -7:
            break;
        default:
            return;
        }
        byte kind = this.type;
        this.visible = false;
        GameCanvas game = GameCanvas.getInstance();
        GameMain session = game.gameClient;
        if (kind == 31 || kind == 32) {
            // login notices: the account screen shows the next one or opens the notice's link
            game.accountScreen.handleMessageKey(key);
            return;
        }
        if (kind == 23) {
            // a trade invitation (TradeScreen.onTradeSent, 20909): the answer is the request that
            // pairs with it (reply = request + 10000); its body, the dealCode and accept or refuse,
            // is inferred from the code. Accepted, 20910 opens the trade on both sides.
            PacketBuffer answer = GameMain.newPacket(10909);
            answer.writeShort(game.getTradeScreen().dealCode);
            answer.writeBoolean(key != -7);
            session.send(answer);
            return;
        }
        if (key == -7) {
            switch (kind) {
            case 1:
            case 2:
                session.exitGame();
                return;
            case 28:
                game.setSystemState((byte) 2);
                return;
            }
            return;
        }
        switch (kind) {
        case 1:   // network lost: back to the start and connect again
        case 10:  // role data unreadable
        case 17:  // leave the current activity for the login screen
        case 62:  // log out to the main menu
            session.reconnect();
            return;
        case 2:   // new version: open the download page and quit
            try {
                session.openPlatformUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            session.exitGame();
            return;
        case 3:   // account name refused: enter it again
        case 4:   // login refused: enter account and password again
            game.setSystemState((byte) 9);
            return;
        case 5:
        case 6:
            game.setSystemState((byte) 2);
            return;
        case 9:   // close the program
        case 30:  // account kicked or locked
            session.exitGame();
            return;
        case 12:  // reset all skills: 10411, answered by 20411 (SkillPanel.onResetResult)
            session.send(GameMain.newPacket(10411));
            GameCanvas.sceneBusy = true;
            return;
        case 13:
            game.shopScreen.confirmDrop();
            return;
        case 14:
        case 29:
        case 55:  // to the mall
            game.gameplayScene.openCategory(4);
            return;
        case 57:  // bag full: open the bag
            game.gameplayScene.openCategory(5);
            return;
        case 20:
            game.getMissionScreen().selectItem(this.cursor);
            return;
        case 22:  // the NPC shop's repair cost: repair
            game.getShopPage().confirmRepair();
            return;
        case 28:  // account already online: log in anyway
            session.connectToWorld();
            return;
        case 34:  // no saved password: register a new account
            session.busy = true;
            session.sendPurchase(null, null, true, session.loginData.extra, game.customerId, game.md5Code);
            return;
        case 36:  // sell the NPC shop's chosen item
            game.getShopPage().requestSale(1);
            return;
        case 38:
            game.getGangScreen().requestDetail();
            return;
        case 39:
            game.getPunchPanel().submitDrill();
            return;
        case 40:
            game.playerListPanel.sendWatch();
            return;
        case 41:
            game.warehouseScreen.sendDestroy();
            return;
        case 44:
            game.getRefineScreen().sendRefineRequest();
            return;
        case 48:
            session.inputForm.configure("Thay \u0111\u1ed5i m\u1eadt kh\u1ea9u", (byte) 12, null);
            return;
        case 49:
            game.shopScreen.feedHorse(this.cursor);
            return;
        case 50:
            session.inputForm.configure("Thay \u0111\u1ed5i t\u00ean", (byte) 13, null);
            return;
        case 51:
            game.getAuctionScreen().submitAuction();
            return;
        case 56:
            game.accountScreen.setSecurityQuestion(this.cursor);
            return;
        case 58:
            game.accountScreen.requestDeleteRole();
            return;
        case 60:
            game.getShopPage().requestPurchase(0, true);
            return;
        case 61:
            game.shopScreen.buyItem(0, true);
            return;
        case 64:
            game.getRecordScreen().sendRecord();
            return;
        case 65:
            game.getGemSynthesisScreen().sendSynthesis();
            return;
        case 66:
            game.getGangScreen().requestMemberOp();
            return;
        case 67:
            game.getExchangeScreen().exchange();
            return;
        }
    }
}
