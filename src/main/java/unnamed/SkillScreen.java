/*
 * Shows a table of skills read from a server packet. loadSkills fills the list and switches the
 * canvas to state 85, and paint draws it in three columns. onAction moves the selection or sends
 * packet 13006 for the selected id, and onLearnResult reports the reply. skills stays null until
 * loadSkills runs, and sceneBusy blocks input from request to reply.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;

import javax.microedition.lcdui.Graphics;

public final class SkillScreen {
    private GameCanvas     canvas = GameCanvas.getInstance();

    /**
     * Header x positions, computed on the first paint and kept; only [i][0] is used: 0 for the
     * name column, 2 for the middle column, 1 for the right column.
     */
    private int[][] columnX = null;

    private int     selected = 0;

    private ShopItem2[]	 skills = null;

    public final void loadSkills(PacketBuffer packet)   {
        byte count = packet.readByte();
        this.skills = new ShopItem2[count];
        for (byte i = 0; i < count; i++) {
            // The id is kept in amount; it matches entries in the second section and is the
            // request payload.
            ShopItem2 skill;
            (skill = new ShopItem2()).amount = packet.readInt();
            skill.title = packet.readString();
            this.skills[i] = skill;
        }
        // In the second section, each entry is an id followed by three shorts, stored on the skill
        // with that id.
        count = packet.readByte();
        for (byte i = 0; i < count; i++) {

            int id = packet.readInt();
            for (byte j = 0; j < this.skills.length; j++) {
                if (this.skills[j].amount != id)
                    continue;
                this.skills[j].minLevel = packet.readShort();
                this.skills[j].maxLevel = packet.readShort();
                this.skills[j].cost = packet.readShort();
                break;
            }
        }
        GameCanvas.sceneBusy = false;
        // Ends the wait and switches the canvas to system state 85.
        this.canvas.setSystemState((byte)85);
    }

    public final void onLearnResult(PacketBuffer packet) {
        switch (packet.readByte()) {
        case 0:
            this.canvas.dialogBox.show(this.skills[this.selected].title, "Chúc mừng bạn đã học tập thành công!",
                    (byte)19);
            // On success only minLevel, shown in the middle column, goes up by one; the other
            // results just show a notice.
            this.skills[this.selected].minLevel++;
            break;
        case 1:
            this.canvas.dialogBox.show("Mẹo", "Nếu không có các kỹ năng sản xuất!", (byte)19);
            break;
        case 2:
            this.canvas.dialogBox.show("Mẹo", "Lên đến hai kỹ năng sản xuất để tìm hiểu, bạn có thể chọn để quên nhau học hỏi!",
                    (byte)19);
            break;
        case 3:
            this.canvas.dialogBox.show("Mẹo", "lớp của bạn là không đủ để học các kỹ năng sản xuất!",
                    (byte)19);
            break;
        case 4:
            this.canvas.dialogBox.show("Mẹo", "trình độ của bạn đủ để học các kỹ năng sản xuất!", (byte)19);
            break;
        }
        // sceneBusy is cleared for every result, including unknown codes.
        GameCanvas.sceneBusy = false;
    }
    public final void paint(Graphics g) {
        int top = GameImages.titleBlank.getHeight();
        int screenWidth = GameCanvas.getScreenWidth();
        // The panel fills the space between the title strip and the bottom label bar, less 6 px.
        int panelHeight = GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6);
        g.setColor(5995907);
        g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawBannerText("Kỹ năng sản xuất", 0, 0, g);
        UiDraw.drawNineSlice(0, top, screenWidth, panelHeight, GameImages.messageBlank, 0, 0,
                GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
        if (this.columnX == null) {
            this.columnX = new int[3][2];
            this.columnX[0][0] = 10;
            // The right header ends 7 px from the edge, and the middle header sits 8 px to its
            // left.
            this.columnX[1][0] = screenWidth - 7 - UiLayout.font.stringWidth("Thành thạo");
            this.columnX[2][0] = this.columnX[1][0] - 8 - UiLayout.font.stringWidth("Lớp");
        }
        int rowY = top + 8;
        g.setColor(0);
        g.drawString("Tên kỹ năng", this.columnX[0][0], rowY, 20);
        g.drawString("Lớp", this.columnX[2][0], rowY, 20);
        g.drawString("Thành thạo", this.columnX[1][0], rowY, 20);
        for (int row = 0; row < this.skills.length; row++) {
            // Rows step by lineHeight - 2 below the header; the selected row gets a panel and
            // white text.
            rowY += UiLayout.lineHeight - 2;
            if (row == this.selected) {
                UiDraw.fillPanel(6, rowY, screenWidth - 13, UiLayout.lineHeight - 2, g);
                g.setColor(16777215);
            } else {
                g.setColor(0);
            }
            g.drawString(this.skills[row].title, this.columnX[0][0], rowY, 20);
            g.drawString(this.skills[row].minLevel + "", this.columnX[2][0], rowY, 20);
            // Drawn 10 px left of the right header as maxLevel/cost.
            g.drawString(this.skills[row].maxLevel + "/" + this.skills[row].cost, this.columnX[1][0] - 10, rowY, 20);
        }
        UiDraw.drawLabelPair("Học", "Quay trở lại", g);
    }

    public final void onAction(int key) {
        if (GameCanvas.sceneBusy)
            return;
        switch (key) {
        // Key -7 returns to state 30 and drops the canvas's reference to this screen.
        case -7:
            this.canvas.setSystemState((byte)30);
            this.canvas.skillScreen = null;
            break;
        case -6:
        case -5:
            // With no skills nothing is sent; otherwise the selected id goes out and input waits
            // for onLearnResult.
            if (this.skills.length == 0)
                break;
            PacketBuffer packet;
            (packet = GameMain.newPacket(13006)).writeInt(this.skills[this.selected].amount);
            GameCanvas.getInstance().gameClient.send(packet);
            GameCanvas.sceneBusy = true;
            break;
        case -2:
            // The selection is clamped to the list and does not wrap.
            if (this.selected < this.skills.length - 1)
                this.selected++;
            break;
        case -1:
            if (this.selected > 0)
                this.selected--;
            break;
        }
    }
}
