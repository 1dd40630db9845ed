/*
 * Holds the character sheet: attribute and combat values read from server packets, plus a local
 * plan for spending free points before it is sent. readStats fills the values from a packet and
 * from the shared player state; handleAction and handlePointer move the selection and shift points
 * between freePoints and the pending counters; confirming sends the plan and sets
 * GameCanvas.sceneBusy until applyUpdate handles the reply. paint draws the whole screen and, on
 * pointer devices, records the hit rectangles in canvas.mapTiles that handlePointer later reads,
 * so paint must run before any pointer input.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.PacketBuffer;

/**
 * Attribute allocation and stats panel with free points.
 */
public final class AttributePanel {
    /**
     * Selected attribute row, 0 to 3 in statLabels order; keys wrap it around in both directions.
     */
    private int selectedIndex = 0;
    /**
     * Unspent points; each pending increment takes one and each decrement gives one back, so it
     * never drops below zero.
     */
    private int freePoints = 0;
    private int job = 0;
    private int strength = 0;
    private int agility = 0;
    private int physique = 0;
    private int spirit = 0;
    /**
     * Arrays hold copies of the int fields, not links to them, so every write to a field has to be
     * repeated into its array slot, as readStats and handleAction do.
     */
    private int[] baseStats = { strength, agility, physique, spirit };
    private int pendingStrength = 0;
    private int pendingAgility = 0;
    private int pendingPhysique = 0;
    private int pendingSpirit = 0;
    /**
     * Slot order matches statLabels and is also the attribute id sent when the plan is confirmed.
     */
    private int[] pendingStats = { pendingStrength, pendingAgility, pendingPhysique, pendingSpirit };
    private int maxHp = 0;
    private int maxMp = 0;
    private int maxExp = 0;
    /**
     * Slots 0 and 1 are the caps for vitals slots 0 and 1; the experience cap is kept apart in
     * maxExp.
     */
    private int[] maxVitals = { maxHp, maxMp };
    private int hp = 0;
    private int mp = 0;
    private int reputation = 0;
    private int attack = 0;
    private int antiMatter = 0;
    private int exp = 0;
    /**
     * Order matches vitalLabels; slots 2 to 4 come from the packet, the rest from the player
     * state.
     */
    private int[] vitals = { hp, mp, reputation, attack, antiMatter, exp };
    private int moGong = 0;
    private int mofang = 0;
    private int hits = 0;
    private int dodge = 0;
    private int crit = 0;
    private int[] combatStats = { moGong, mofang, hits, dodge, crit };
    private String[] statLabels = { "Strength:", "Agility:", "Vật lý:", "Trí tuệ:" };
    private String[] vitalLabels = { "HP:", "MP:", "Uy tín:", "Trong cuộc tấn công:", "Anti-Matter:", "Kinh nghiệm:" };
    private String[] combatLabels = { "Mo Gong:", "Mofang:", "Hits:", "Dodge:", "Crit:" };
    /**
     * One-line text of vitals and combat stats, built lazily by paint for small screens and
     * cleared whenever the stats change.
     */
    private String summaryText = null;

    /**
     * Reads 13 shorts in a fixed order: four attributes, reputation, attack, antiMatter, four
     * combat values, freePoints, then crit. Vitals, caps, experience and job come from the player
     * state instead of the packet.
     */
    public final void readStats(PacketBuffer packet) {
        this.strength = packet.readShort();
        this.agility = packet.readShort();
        this.physique = packet.readShort();
        this.spirit = packet.readShort();
        this.baseStats[0] = this.strength;
        this.baseStats[1] = this.agility;
        this.baseStats[2] = this.physique;
        this.baseStats[3] = this.spirit;
        this.reputation = packet.readShort();
        this.vitals[2] = this.reputation;
        this.attack = packet.readShort();
        this.vitals[3] = this.attack;
        this.antiMatter = packet.readShort();
        this.vitals[4] = this.antiMatter;
        this.moGong = packet.readShort();
        this.combatStats[0] = this.moGong;
        this.mofang = packet.readShort();
        this.combatStats[1] = this.mofang;
        this.hits = packet.readShort();
        this.combatStats[2] = this.hits;
        this.dodge = packet.readShort();
        this.combatStats[3] = this.dodge;
        // freePoints sits between dodge and crit in the stream; moving this read would shift crit
        // onto the wrong value.
        this.freePoints = packet.readShort();
        this.crit = packet.readShort();
        this.combatStats[4] = this.crit;
        // Clearing the busy flag re-enables input and removes the waiting dialog drawn by paint.
        GameCanvas.sceneBusy = false;
        GameCanvas g = GameCanvas.getInstance();
        this.job = g.playerState.job;
        this.maxHp = g.playerState.posY;
        this.maxVitals[0] = this.maxHp;
        this.maxMp = g.playerState.maxMp;
        this.maxVitals[1] = this.maxMp;
        this.maxExp = g.playerState.maxExp;
        this.hp = g.playerState.posX;
        this.vitals[0] = this.hp;
        this.mp = g.playerState.mp;
        this.vitals[1] = this.mp;
        this.exp = g.playerState.exp;
        this.vitals[5] = this.exp;
        // Forces paint to rebuild the scrolling summary from the new values.
        this.summaryText = null;
    }

    /**
     * Handles the server reply to a confirmed plan. On success the pending counters are zeroed and
     * two player-state values plus the full stats block are read; on failure only the busy flag is
     * cleared, so the pending points and the reduced freePoints stay as they were.
     */
    public final void applyUpdate(PacketBuffer packet) {
        GameCanvas g = GameCanvas.getInstance();
        boolean ok;
        if (ok = packet.readBoolean()) {
            this.pendingStrength = 0;
            this.pendingStats[0] = this.pendingStrength;
            this.pendingAgility = 0;
            this.pendingStats[1] = this.pendingAgility;
            this.pendingPhysique = 0;
            this.pendingStats[2] = this.pendingPhysique;
            this.pendingSpirit = 0;
            this.pendingStats[3] = this.pendingSpirit;
            // These player-state fields must be written before readStats, which copies them into
            // maxHp and maxMp.
            g.playerState.posY = packet.readInt();
            g.playerState.maxMp = packet.readShort();
            this.readStats(packet);
        } else {
            GameCanvas.sceneBusy = false;
        }
    }

    /**
     * Draws the title with free points, name and job, a preview box with the player's entity, the
     * four attribute rows with base and pending values, then vitals and combat stats either as
     * columns or as one scrolling text.
     */
    public final void paint(Graphics g) {
        GameCanvas canvas = GameCanvas.getInstance();
        boolean largeScreen = GameCanvas.wideScreen;
        g.setColor(5995907);
        g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawBannerText("Bất động sản", 0, 0, g);
        int titleHeight;
        // Places text so it sits at the bottom of the title image, e.g. a 30-pixel title with a
        // 12-pixel font gives y 18.
        int bannerY = (titleHeight = GameImages.titleBlank.getHeight()) - UiLayout.font.getHeight();
        // Subtraction binds before the shift, so this is half the gap between font and digit
        // height, e.g. (14 - 8) >> 1 = 3, which centres the digits on a text line.
        int bannerOffsetY = UiLayout.font.getHeight() - GameImages.icon01.getHeight() >> 1;
        UiDraw.drawNineSlice(0, titleHeight, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6 - GameImages.titleBlank.getHeight(), GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
        // Title labels start six character widths from the right edge; their numbers go two widths
        // plus 5 pixels further right.
        int labelX = GameCanvas.getScreenWidth() - UiLayout.fontWidth * 6;
        g.setColor(16777215);
        g.drawString("Tiềm năng:", labelX, bannerY, 20);
        UiDraw.drawNumber(this.freePoints, labelX + (UiLayout.fontWidth << 1) + 5, bannerY + bannerOffsetY, GameImages.icon01, largeScreen ? 8 : 6, g, 20);
        int nameY = titleHeight + (largeScreen ? 8 : 5);
        g.setColor(0);
        g.drawString(canvas.playerState.label, largeScreen ? 15 : 10, nameY, 20);
        g.setColor(6099336);
        g.drawString("Lớp:", labelX, nameY, 20);
        UiDraw.drawNumber(this.job, labelX + (UiLayout.fontWidth << 1) + 5, nameY + bannerOffsetY, GameImages.icon01, largeScreen ? 8 : 6, g, 20);
        int panelX = largeScreen ? 26 : 13;
        int panelW = largeScreen ? 46 : 36;
        int panelY = nameY + UiLayout.lineHeight;
        int panelH = largeScreen ? 65 : 50;
        UiDraw.drawNineSlice(panelX, panelY, panelW, panelH, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g);
        // The entity is centred in the preview box and stands 6 or 3 pixels above its bottom edge.
        UiDraw.drawEntityLayers(canvas.playerState, panelX + (panelW >> 1), panelY + panelH - (largeScreen ? 6 : 3), g);
        UiDraw.drawOutlinedText(canvas.levelNames[canvas.playerState.variant], panelX + (panelW >> 1), panelY + panelH + 3, 16777215, 16721703, 17, g);
        // Attribute rows are slightly tighter than a normal text line: 2 pixels less on wide
        // screens, 4 on small ones.
        int rowH = UiLayout.lineHeight - (largeScreen ? 2 : 4);
        int listX = panelX + (panelW + (largeScreen ? 10 : 3));
        int listW = GameCanvas.getScreenWidth() - listX - 28;
        // Highlight and marker follow selectedIndex, so only the selected row shows the arrows.
        UiDraw.fillPanel(listX + 21, panelY + rowH * this.selectedIndex, listW, rowH, g);
        UiDraw.drawIcon(listX + 6, panelY + rowH * this.selectedIndex + 3, g);
        // left and right halves of the arrow image on the selected row
        UiDraw.drawImageRegion(listX + 21 + listW - 10 - (largeScreen ? 16 : 12) - GameImages.arrowImage.getWidth(), panelY + 2 + rowH * this.selectedIndex, GameImages.arrowImage, 0, 0, GameImages.arrowImage.getWidth() >> 1, GameImages.arrowImage.getHeight(), g);
        UiDraw.drawImageRegion(listX + 21 + listW - 4 - (GameImages.arrowImage.getWidth() >> 1), panelY + 2 + rowH * this.selectedIndex, GameImages.arrowImage, GameImages.arrowImage.getWidth() >> 1, 0, GameImages.arrowImage.getWidth() >> 1, GameImages.arrowImage.getHeight(), g);
        // Hit rectangles are built only once, while mapTiles is null and the device reports
        // pointer events; later layout changes are not recomputed.
        boolean fillTiles = false;
        if (canvas.mapTiles == null && GameCanvas.hasPointerEvents) {
            canvas.mapTiles = new int[12][4];
            fillTiles = true;
        }
        // Slots 0 to 3 are the full attribute rows.
        for (int i = 0; fillTiles && i < 4; ++i) {
            canvas.mapTiles[i][0] = listX + 21;
            canvas.mapTiles[i][1] = panelY + rowH * i;
            canvas.mapTiles[i][2] = listW;
            canvas.mapTiles[i][3] = rowH;
        }
        // Row j's left arrow half goes in slot 4 + 2j and its right half in 5 + 2j, e.g. row 3
        // uses slots 10 and 11, filling all 12. The boxes use the drawn x positions but span the
        // full row height.
        for (int j = 0; fillTiles && j < 4; ++j) {
            canvas.mapTiles[(j << 1) + 4][0] = listX + 21 + listW - 10 - (largeScreen ? 16 : 12) - GameImages.arrowImage.getWidth();
            canvas.mapTiles[(j << 1) + 4][1] = panelY + rowH * j;
            canvas.mapTiles[(j << 1) + 4][2] = GameImages.arrowImage.getWidth() >> 1;
            canvas.mapTiles[(j << 1) + 4][3] = rowH;
            canvas.mapTiles[(j << 1) + 5][0] = listX + 21 + listW - 4 - (GameImages.arrowImage.getWidth() >> 1);
            canvas.mapTiles[(j << 1) + 5][1] = panelY + rowH * j;
            canvas.mapTiles[(j << 1) + 5][2] = GameImages.arrowImage.getWidth() >> 1;
            canvas.mapTiles[(j << 1) + 5][3] = rowH;
        }
        // Anchor 24 (RIGHT and TOP) right-aligns both numbers just left of each arrow half, so
        // values of any width end at the same edge.
        g.setColor(6099336);
        for (int i2 = 0; i2 < 4; ++i2) {
            g.drawString(this.statLabels[i2], listX + 24, panelY + rowH * i2, 20);
            UiDraw.drawNumber(this.baseStats[i2], listX + 21 + listW - 12 - (largeScreen ? 24 : 18) - GameImages.arrowImage.getWidth(), panelY + rowH * i2 + bannerOffsetY, GameImages.icon01, largeScreen ? 8 : 6, g, 24);
            UiDraw.drawNumber(this.pendingStats[i2], listX + 21 + listW - 6 - (GameImages.arrowImage.getWidth() >> 1), panelY + rowH * i2 + bannerOffsetY, GameImages.icon01, largeScreen ? 8 : 6, g, 24);
        }
        int textX = largeScreen ? 9 : 7;
        // Stat text starts below whichever is lower: the preview caption plus one line, or the
        // four attribute rows.
        int textY = (largeScreen ? 5 : -3) + Math.max(panelY + panelH + 3 + UiLayout.lineHeight, panelY + (rowH << 2));
        int lineH;
        // Splits the space left above the soft-key bar into six lines, capped at lineHeight. For
        // example, a 320-pixel screen, 20-pixel menu image and textY 220 give (320 - 20 - 16 -
        // 220) / 6 = 10; with a 14-pixel font, 10 is not below 10, so columns are still used.
        if ((lineH = Math.min(UiLayout.lineHeight, (GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 16 - textY) / 6)) < UiLayout.font.getHeight() - 4) {
            // too little room for one line per stat: show everything as one scrolling text
            if (this.summaryText == null) {
                this.summaryText = "";
                // Rows 0 and 1 pair each vital and its cap with a combat stat; rows 2 to 4 pair a
                // vital with a combat stat; experience and maxExp close the text with no combat
                // partner.
                for (int j3 = 0; j3 < 2; ++j3) {
                    this.summaryText = new StringBuffer().append(this.summaryText).append(this.vitalLabels[j3]).append(this.vitals[j3]).append("/").append(this.maxVitals[j3]).append(";").append(this.combatLabels[j3]).append(this.combatStats[j3]).append("; Ξ").toString();
                }
                for (int j3 = 2; j3 < 5; ++j3) {
                    this.summaryText = new StringBuffer().append(this.summaryText).append(this.vitalLabels[j3]).append(this.vitals[j3]).append(";").append(this.combatLabels[j3]).append(this.combatStats[j3]).append("; Ξ").toString();
                }
                this.summaryText = new StringBuffer().append(this.summaryText).append(this.vitalLabels[5]).append(this.vitals[5]).append("/").append(this.maxExp).toString();
            }
            // The scrolling area gets the full width minus a margin on each side and the height of
            // six computed lines.
            UiDraw.drawScrollingText(this.summaryText, textX, textY, GameCanvas.getScreenWidth() - (textX << 1), lineH * 6, g);
        } else {
            for (int j3 = 0; j3 < 6; ++j3) {
                g.drawString(this.vitalLabels[j3], textX, textY + j3 * lineH, 20);
                int j4 = UiDraw.drawNumber(this.vitals[j3], textX + UiLayout.font.stringWidth(this.vitalLabels[j3]) + 2, textY + j3 * lineH + bannerOffsetY, GameImages.icon01, largeScreen ? 8 : 6, g, 20);
                // HP, MP and experience also show a cap. The count returned by drawNumber is used
                // as a number of 9- or 7-pixel advances to place an icon01 region and the cap
                // after the value.
                if (j3 == 0 || j3 == 1 || j3 == 5) {
                    UiDraw.drawImageRegion(textX + UiLayout.font.stringWidth(this.vitalLabels[j3]) + 2 + j4 * (largeScreen ? 9 : 7), textY + j3 * lineH + bannerOffsetY, GameImages.icon01, largeScreen ? 80 : 60, 0, largeScreen ? 8 : 6, largeScreen ? 12 : 9, g);
                    UiDraw.drawNumber(j3 == 5 ? this.maxExp : this.maxVitals[j3], textX + UiLayout.font.stringWidth(this.vitalLabels[j3]) + 2 + (j4 + 1) * (largeScreen ? 9 : 7), textY + j3 * lineH + bannerOffsetY, GameImages.icon01, largeScreen ? 8 : 6, g, 20);
                }
            }
            // Combat stats start two thirds across the screen, on the same line positions as the
            // vitals.
            int combatX = GameCanvas.getScreenWidth() - GameCanvas.getScreenWidth() / 3;
            for (int j3 = 0; j3 < 5; ++j3) {
                g.drawString(this.combatLabels[j3], combatX, textY + j3 * lineH, 20);
                UiDraw.drawNumber(this.combatStats[j3], combatX + UiLayout.font.stringWidth(this.combatLabels[j3]) + 2, textY + j3 * lineH + bannerOffsetY, GameImages.icon01, largeScreen ? 8 : 6, g, 20);
            }
        }
        UiDraw.drawLabelPair("Xác định", "Quay trở lại", g);
        // While waiting on the server, a dialog is drawn over the finished screen.
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, g);
        }
    }

    /**
     * The first tap on a row only selects it. A tap on the row that is already selected then
     * checks that row's arrow halves: left sends -3 (take a point back), right sends -4 (add a
     * point). Reads mapTiles directly, so paint must have built them first.
     */
    public final void handlePointer(int x, int y) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        GameCanvas canvas = GameCanvas.getInstance();
        boolean inRow = false;
        for (int i = 0; i < 4; ++i) {
            if (!UiDraw.isInRect(x, y, canvas.mapTiles[i][0], canvas.mapTiles[i][1], canvas.mapTiles[i][2], canvas.mapTiles[i][3])) continue;
            if (this.selectedIndex == i) {
                inRow = true;
                break;
            }
            this.selectedIndex = i;
            break;
        }
        for (int i = 0; inRow && i < 4; ++i) {
            if (UiDraw.isInRect(x, y, canvas.mapTiles[(i << 1) + 4][0], canvas.mapTiles[(i << 1) + 4][1], canvas.mapTiles[(i << 1) + 4][2], canvas.mapTiles[(i << 1) + 4][3])) {
                this.handleAction(-3);
                return;
            }
            if (!UiDraw.isInRect(x, y, canvas.mapTiles[(i << 1) + 5][0], canvas.mapTiles[(i << 1) + 5][1], canvas.mapTiles[(i << 1) + 5][2], canvas.mapTiles[(i << 1) + 5][3])) continue;
            this.handleAction(-4);
            return;
        }
    }

    /**
     * Actions: -4 adds a point and -3 removes one on the selected row, -5 and -6 confirm, -2 and
     * -1 move down and up, -7 leaves. Each add is guarded by freePoints and each remove by its
     * pending counter, so the sum of the pending counters always equals the points taken from
     * freePoints.
     */
    public final void handleAction(int action) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        GameCanvas canvas = GameCanvas.getInstance();
        switch (action) {
            case -4: {
                switch (this.selectedIndex) {
                    case 0: {
                        if (this.freePoints <= 0) break;
                        this.pendingStrength++;
                        this.pendingStats[0] = this.pendingStrength;
                        --this.freePoints;
                        break;
                    }
                    case 1: {
                        if (this.freePoints <= 0) break;
                        this.pendingAgility++;
                        this.pendingStats[1] = this.pendingAgility;
                        --this.freePoints;
                        break;
                    }
                    case 2: {
                        if (this.freePoints <= 0) break;
                        this.pendingPhysique++;
                        this.pendingStats[2] = this.pendingPhysique;
                        --this.freePoints;
                        break;
                    }
                    case 3: {
                        if (this.freePoints <= 0) break;
                        this.pendingSpirit++;
                        this.pendingStats[3] = this.pendingSpirit;
                        --this.freePoints;
                    }
                }
                return;
            }
            case -3: {
                switch (this.selectedIndex) {
                    case 0: {
                        if (this.pendingStrength <= 0) break;
                        this.pendingStrength--;
                        this.pendingStats[0] = this.pendingStrength;
                        ++this.freePoints;
                        break;
                    }
                    case 1: {
                        if (this.pendingAgility <= 0) break;
                        this.pendingAgility--;
                        this.pendingStats[1] = this.pendingAgility;
                        ++this.freePoints;
                        break;
                    }
                    case 2: {
                        if (this.pendingPhysique <= 0) break;
                        this.pendingPhysique--;
                        this.pendingStats[2] = this.pendingPhysique;
                        ++this.freePoints;
                        break;
                    }
                    case 3: {
                        if (this.pendingSpirit <= 0) break;
                        this.pendingSpirit--;
                        this.pendingStats[3] = this.pendingSpirit;
                        ++this.freePoints;
                    }
                }
                return;
            }
            case -5: 
            case -6: {
                // An empty plan sends nothing and just leaves the screen.
                if (this.pendingStrength == 0 && this.pendingAgility == 0 && this.pendingPhysique == 0 && this.pendingSpirit == 0) {
                    this.handleAction(-7);
                    return;
                }
                // Only non-zero counters are sent, each as an attribute id and an amount.
                Vector<int[]> allocations = new Vector<int[]>();
                if (this.pendingStrength != 0) {
                    int[] entry;
                    (entry = new int[2])[0] = 0;
                    entry[1] = this.pendingStrength;
                    allocations.addElement(entry);
                }
                if (this.pendingAgility != 0) {
                    int[] entry;
                    (entry = new int[2])[0] = 1;
                    entry[1] = this.pendingAgility;
                    allocations.addElement(entry);
                }
                if (this.pendingPhysique != 0) {
                    int[] entry;
                    (entry = new int[2])[0] = 2;
                    entry[1] = this.pendingPhysique;
                    allocations.addElement(entry);
                }
                if (this.pendingSpirit != 0) {
                    int[] entry;
                    (entry = new int[2])[0] = 3;
                    entry[1] = this.pendingSpirit;
                    allocations.addElement(entry);
                }
                // Packet layout is a count byte, then a byte id and a short amount per entry;
                // strength 2 and spirit 1 give 2, (0, 2), (3, 1).
                PacketBuffer packet = GameMain.newPacket(10408);
                int size = allocations.size();
                packet.writeByte((byte) size);
                for (int i = 0; i < size; ++i) {
                    int[] alloc = allocations.elementAt(i);
                    packet.writeByte((byte) alloc[0]);
                    packet.writeShort((short) alloc[1]);
                }
                canvas.gameClient.send(packet);
                // Blocks all input until applyUpdate or readStats clears the flag.
                GameCanvas.sceneBusy = true;
                return;
            }
            case -2: {
                // Wraps from row 3 back to row 0.
                this.selectedIndex = (this.selectedIndex + 1) % 4;
                return;
            }
            case -1: {
                // Adding 4 keeps the value non-negative before the modulo, so row 0 goes to row 3.
                this.selectedIndex = (this.selectedIndex + 4 - 1) % 4;
                return;
            }
            case -7: {
                // Leaves the panel by switching to system state 30 and dropping the canvas's
                // skillScreen reference.
                canvas.setSystemState((byte) 30);
                canvas.skillScreen = null;
                return;
            }
        }
    }
}
