/*
 * Drives a full-screen wayfinding panel whose content comes from server packets. It has four
 * modes: an NPC list, a monster list, a party list, and a map of linked points. Each list handler
 * and onMapData parses a packet into entries or mapPoints, sets the mode and clears
 * GameCanvas.sceneBusy; paint then draws that mode, and handleKey and handlePointer turn input
 * into selection moves or outgoing requests. Sending a request sets sceneBusy, which makes both
 * input methods return until a result handler clears it. selectedIndex and scrollOffset serve
 * every mode, and list-row hit rectangles are kept in GameCanvas.mapTiles, written by paint and
 * read by handlePointer.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WayfindingScreen {

    // Icon offsets for hidden and visible map points, then the icon cell size.
    private static final short[][] ICON_LAYOUT = {
        { 10, 28 }, { 8, 28 }, { 23, 28 }
    };
    /**
     * Three tab labels, matching the three equal parts the tab strip is split into and the keys 49
     * to 51 that select them; onMapData picks the tab whose label contains the map title.
     */
    private static final String[] TAB_LABELS = { "(1) c\u1ed5 \u0111\u1ea1i", "(2) Datang", "(3) trong t\u01b0\u01a1ng lai" };

    /**
     * Rows for modes 0, 1 and 3. While it is null, the list key, pointer and paint paths return
     * early.
     */
    private RankEntry[] entries;
    /**
     * Points of the mode 2 map, built by onMapData; the same-map confirm in the NPC and monster
     * lists nulls it after sending a path.
     */
    private ShopItem[] mapPoints;
    /**
     * Point that directional moves start from and that confirm, back and key 35 act on; the mode 2
     * paths keep it equal to mapPoints[selectedIndex].
     */
    private ShopItem selectedPoint;
    private final Image mapPointIcon;
    private final Image mapSelectIcon;
    private final String[] tabNames;
    private int tabIndex;
    /**
     * Index into entries in the list modes, or into mapPoints in mode 2.
     */
    private int selectedIndex;
    /**
     * Screen row of the selection inside the visible window, so the first drawn row is
     * selectedIndex minus scrollOffset.
     */
    private int scrollOffset;
    /**
     * Stays -1 until the first list paint works out how many rows fit; after that it is not
     * recomputed for this instance.
     */
    private int visibleRows;
    /**
     * Pairs of indexes into mapPoints; paintCity draws a line for each pair.
     */
    private byte[][] links;
    /**
     * True when the first byte of the map packet is zero. It switches the map between a tabbed
     * view with two bottom buttons and a titled view with one.
     */
    private boolean inCity;
    private String title;
    // 0 = NPC list, 1 = monster list, 2 = map, 3 = wedding list
    private byte mode;
    /**
     * Title plus map text of the selected list row. paint builds it lazily, and every selection
     * move clears it so the marquee shows the new row.
     */
    private String cachedLabel;

    /**
     * Mode -1 and visibleRows -1 both mean not yet set: with mode -1, handleKey does nothing and
     * paint draws only the frame. The two map images are loaded once here and reused by every map
     * paint.
     */
    public WayfindingScreen() {
        this.mode = -1;
        this.visibleRows = -1;
        this.links = null;
        this.tabNames = WayfindingScreen.TAB_LABELS;
        this.cachedLabel = null;
        this.mapPointIcon = GameImages.loadFromResource("/image/mappoint.png");
        this.mapSelectIcon = GameImages.loadFromResource("/image/mapselect.png");
    }

    /**
     * Routes a key by mode: modes 0 and 1 are handled inline, the map goes to handleCommand and
     * the party list to handleListKey. Nothing happens while a request is pending.
     */
    public final void handleKey(final int key) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        switch (this.mode) {
            case 0:
            case 1: {
                PacketBuffer packet;
                if (this.entries == null) {
                    return;
                }
                switch (key) {
                    case -7: {
                        closeScreen();
                        break;
                    }
                    case -6:
                    case -5: {
                        if (this.entries.length == 0) {
                            break;
                        }
                        // The entry's score is compared with the current map id. On the same map,
                        // its rank and vip values plus the scene's directions go to sendPath.
                        // Otherwise startAutoPath also gets the target map. Either way the screen
                        // closes.
                        if (this.entries[this.selectedIndex].score == GameCanvas.getInstance().mapScene.mapId) {
                            GameCanvas.getInstance().gameplayScene.sendPath(this.entries[this.selectedIndex].rank, this.entries[this.selectedIndex].vip, GameCanvas.getInstance().gameplayScene.directions);
                            this.mapPoints = null;
                        } else {
                            GameCanvas.getInstance().gameplayScene.startAutoPath(this.entries[this.selectedIndex].score, this.entries[this.selectedIndex].rank, this.entries[this.selectedIndex].vip);
                        }
                        closeScreen();
                        break;
                    }
                    case -1: {
                        if (this.selectedIndex <= 0) {
                            break;
                        }
                        --this.selectedIndex;
                        // scrollOffset stops at 0, so once the selection reaches the top visible
                        // row the window scrolls up with it. Example: selectedIndex 5 with
                        // scrollOffset 0 becomes 4 and 0, and the first drawn row moves from 5 to
                        // 4.
                        if (this.scrollOffset > 0) {
                            --this.scrollOffset;
                        }
                        // Clearing the cache makes paint rebuild the marquee text for the newly
                        // selected row.
                        this.cachedLabel = null;
                        break;
                    }
                    case -2: {
                        if (this.selectedIndex >= this.entries.length - 1) {
                            break;
                        }
                        ++this.selectedIndex;
                        // scrollOffset stops at visibleRows-1, the bottom row; after that the
                        // window scrolls down with the selection.
                        if (this.scrollOffset < this.visibleRows - 1) {
                            ++this.scrollOffset;
                        }
                        this.cachedLabel = null;
                        break;
                    }
                    default: {
                        break;
                    }
                    case 35: {
                        if (this.entries == null || this.entries.length == 0) {
                            break;
                        }
                        (packet = GameMain.newPacket(11019)).writeByte((byte)((this.mode == 0) ? 2 : 3));
                        packet.writeShort((short)this.entries[this.selectedIndex].timestamp);
                        GameCanvas.getInstance().gameClient.send(packet);
                        GameCanvas.sceneBusy = true;
                        break;
                    }
                }
                break;
            }
            case 2: {
                this.handleCommand(key);
                break;
            }
            case 3: {
                this.handleListKey(key);
                break;
            }
        }
    }

    /**
     * Clears the pending flag before anything else, so input works again whatever the code. It
     * then shows one message per result code. Only code 0 reads an extra int, which is placed
     * inside the message; unknown codes show the code itself.
     */
    public static void onGiftResult(final PacketBuffer p) {
        GameCanvas.sceneBusy = false;
        final GameCanvas instance = GameCanvas.getInstance();
        final byte code = p.readByte();
        switch (code) {
            case 0: {
                instance.dialogBox.showMessage(null, "Qu\u00e0 t\u1eb7ng th\u00e0nh c\u00f4ng, b\u1ea1n c\u00f3 \u0111\u01b0\u1ee3c" + p.readInt() + "Kinh nghi\u1ec7m hi\u1ec7n t\u1ea1i in return.", (byte)11);
                break;
            }
            case 1: {
                instance.dialogBox.showMessage(null, "Qu\u00e0 t\u1eb7ng kh\u00f4ng th\u00e0nh c\u00f4ng: B\u1ea1n kh\u00f4ng c\u00f3 m\u00f3n qu\u00e0 cho c\u1ea3 hai tay.", (byte)11);
                break;
            }
            case 2: {
                instance.dialogBox.showMessage(null, "Qu\u00e0 t\u1eb7ng kh\u00f4ng th\u00e0nh c\u00f4ng: s\u1ed1 l\u01b0\u1ee3ng c\u00e1c g\u00f3i d\u1eef li\u1ec7u g\u1eedi qua gi\u1edbi h\u1ea1n.", (byte)11);
                break;
            }
            case 3: {
                instance.dialogBox.showMessage(null, "Qu\u00e0 t\u1eb7ng kh\u00f4ng th\u00e0nh c\u00f4ng: Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng online.", (byte)11);
                break;
            }
            default: {
                instance.dialogBox.showMessage(null, "Qu\u00e0 t\u1eb7ng kh\u00f4ng th\u00e0nh c\u00f4ng, lo\u1ea1i l\u1ed7i:" + code, (byte)11);
                break;
            }
        }
    }

    /**
     * Handles party-list keys. The loop takes the place of recursion: an up or down move that
     * lands on a header row sets the key again and repeats, so the selection skips headers.
     * Example with rows header, guest, guest, header, guest, guest: pressing up at index 4 lands
     * on the header at 3 and repeats to 2.
     */
    private void handleListKey(int key) {
        while (this.entries != null && !GameCanvas.sceneBusy) {
            PacketBuffer packet;
            switch (key) {
                case -7: {
                    closeScreen();
                    return;
                }
                case -6:
                case -5: {
                    if (this.selectedIndex >= this.entries.length) {
                        return;
                    }
                    (packet = GameMain.newPacket(10214)).writeLong(this.entries[this.selectedIndex].timestamp);
                    GameCanvas.getInstance().gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                    return;
                }
                case -1: {
                    // Row 0 is always a header, so index 1 is the top. The offset is pinned to 1
                    // so that header stays drawn above the selection.
                    if (this.selectedIndex <= 1) {
                        this.scrollOffset = 1;
                        return;
                    }
                    --this.selectedIndex;
                    if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                    // Header rows (timestamp 0) cannot be selected; skip past them.
                    if (this.selectedIndex > 1 && this.entries[this.selectedIndex].timestamp == 0L) {
                        key = -1;
                        continue;
                    }
                    return;
                }
                case -2: {
                    if (this.selectedIndex >= this.entries.length - 1) {
                        return;
                    }
                    ++this.selectedIndex;
                    if (this.scrollOffset < this.visibleRows - 1) {
                        ++this.scrollOffset;
                    }
                    // This bound keeps the repeat from running past the last row. The last row is
                    // always a guest, because each party ends with one.
                    if (this.selectedIndex < this.entries.length - 1 && this.entries[this.selectedIndex].timestamp == 0L) {
                        key = -2;
                        continue;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        }
    }

    /**
     * Draws the party list: header rows in red and guests in black, the selected row on a panel
     * with a pointer icon, and a scroll bar when there are more rows than fit.
     */
    private void paintList(final Graphics graphics) {
        graphics.setColor(6099336);
        UiDraw.drawColoredText("Danh s\u00e1ch c\u01b0\u1edbi", 8, 1, 6099336, graphics);
        if (this.entries == null) {
            return;
        }
        final int top = UiLayout.lineHeight;
        final int screenWidth = GameCanvas.getScreenWidth();
        final int listHeight = GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6);
        // On the first paint this also moves the selection to index 1, the first guest, because
        // row 0 is a header. Example: listHeight 200 and lineHeight 18 give 190/17 = 11 rows.
        if (this.visibleRows == -1) {
            this.visibleRows = (listHeight - 10) / (UiLayout.lineHeight - 1);
            this.selectedIndex = 1;
            this.scrollOffset = 1;
        }
        final GameCanvas instance = GameCanvas.getInstance();
        int recordRects = 0;
        // Hit rectangles are recorded only when none exist and the device reports pointer events;
        // the list handlers null mapTiles so a new list records fresh ones. handlePointer compares
        // these indexes with scrollOffset, treating them as screen rows.
        if (instance.mapTiles == null && GameCanvas.hasPointerEvents) {
            instance.mapTiles = new int[this.visibleRows][4];
            recordRects = 1;
        }
        int rowY = top + 5;
        int firstRow;
        // Floored at 0. Example: selection 12 on screen row 4 draws entries from 8 onward.
        if ((firstRow = this.selectedIndex - this.scrollOffset) < 0) {
            firstRow = 0;
        }
        graphics.setColor(0);
        for (int i = firstRow; i < firstRow + this.visibleRows && i < this.entries.length; ++i) {
            if (i == this.selectedIndex) {
                UiDraw.fillPanel(21, rowY, screenWidth - 30, UiLayout.lineHeight - 2, graphics);
                UiDraw.drawIcon(6, rowY + 3, graphics);
                graphics.setColor(0);
            }
            if (recordRects != 0) {
                instance.mapTiles[i][0] = 21;
                instance.mapTiles[i][1] = rowY;
                instance.mapTiles[i][2] = screenWidth - 30;
                instance.mapTiles[i][3] = UiLayout.lineHeight - 2;
            }
            if (this.entries[i].timestamp == 0L) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(0);
            }
            graphics.drawString(this.entries[i].title, 23, rowY, 20);
            rowY += UiLayout.lineHeight;
        }
        if (this.visibleRows < this.entries.length) {
            UiDraw.drawIndexedBar(screenWidth + 0 - 8, UiLayout.lineHeight + 8, 7, listHeight - 16, this.selectedIndex, this.entries.length, graphics);
        }
    }

    /**
     * Builds three rows per party from an unsigned count byte. Each party reads two guests, each a
     * long and a string. A header row is then placed in front of them, made from the first guest's
     * title plus a fixed suffix. Timestamp 0 is what marks a header for paint, keys and taps. The
     * handler ends by switching to mode 3, dropping old hit rectangles and setting system state
     * 49.
     */
    public final void onPartyList(final PacketBuffer packetBuffer) {
        final int count = packetBuffer.readByte() & 0xFF;
        final RankEntry[] entries = this.entries = new RankEntry[count * 3];
        // Each party takes three rows: a header row followed by the two guests.
        for (int i = 0; i < count; ++i) {
            final int base = i * 3;
            (entries[base + 1] = new RankEntry()).timestamp = packetBuffer.readLong();
            entries[base + 1].title = packetBuffer.readString();
            (entries[base + 2] = new RankEntry()).timestamp = packetBuffer.readLong();
            entries[base + 2].title = packetBuffer.readString();
            (entries[base] = new RankEntry()).timestamp = 0L;
            entries[base].title = entries[base + 1].title + "\u0110\u00e1m c\u01b0\u1edbi vui v\u1ebb";
        }
        this.mode = 3;
        GameCanvas.sceneBusy = false;
        GameCanvas.getInstance().mapTiles = null;
        GameCanvas.getInstance().setSystemState((byte)49);
    }

    /**
     * Maps a tap to the same actions as keys. Bottom buttons are tested first, then, by mode, the
     * tab strip, the map points or the list rows.
     */
    public final void handlePointer(final int x, final int y) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        final int buttonY = GameCanvas.getScreenHeight() - GameImages.deleteTask.getHeight() - 3;
        int buttonWidth;
        if (GameCanvas.wideScreen) {
            buttonWidth = 41;
        } else {
            buttonWidth = 31;
        }
        // The city map has two buttons meeting at screen centre: the left one acts as confirm and
        // the right one as key 35. Other modes have one centred button that sends 35. Example:
        // width 240 and button width 31 put the single button at (240-31)>>1 = 104.
        if (this.mode == 2 && this.inCity) {
            if (UiDraw.isInRect(x, y, (GameCanvas.getScreenWidth() >> 1) - buttonWidth, buttonY, buttonWidth, GameImages.deleteTask.getHeight())) {
                this.handleKey(-5);
                return;
            }
            if (UiDraw.isInRect(x, y, GameCanvas.getScreenWidth() >> 1, buttonY, buttonWidth, GameImages.deleteTask.getHeight())) {
                this.handleKey(35);
                return;
            }
        }
        else if (UiDraw.isInRect(x, y, GameCanvas.getScreenWidth() - buttonWidth >> 1, buttonY, buttonWidth, GameImages.deleteTask.getHeight())) {
            this.handleKey(35);
            return;
        }
        switch (this.mode) {
            default: {
                break;
            }
            case 2: {
                if (y < UiLayout.lineHeight) {
                    // The header is split into three equal tabs. Example: width 240 and x 170 give
                    // tab 2, which is forwarded as key 51 so handleCommand performs the switch.
                    final int tab = x / (GameCanvas.getScreenWidth() / 3);
                    if (tab != this.tabIndex) {
                        this.handleKey(tab + 49);
                    }
                    break;
                }
                // This origin centres a 176 by 208 map horizontally and inside the space below the
                // header. paintCity uses the same formula, so tap and draw positions line up.
                final int left = GameCanvas.getScreenWidth() - 176 >> 1;
                final int top = GameCanvas.getScreenHeight() - UiLayout.lineHeight - 208 >> 1;
                for (int j = 0; this.mapPoints != null && j < this.mapPoints.length; ++j) {
                    // The hit box is the icon cell as paintCity draws it. A tap on the already
                    // selected point confirms through the canvas; a tap on any other point only
                    // selects it.
                    if (UiDraw.isInRect(x, y, this.mapPoints[j].x - WayfindingScreen.ICON_LAYOUT[this.mapPoints[j].visible ? 1 : 0][0] + left, this.mapPoints[j].y - WayfindingScreen.ICON_LAYOUT[2][1] + (top + UiLayout.lineHeight), WayfindingScreen.ICON_LAYOUT[2][0], WayfindingScreen.ICON_LAYOUT[2][1])) {
                        if (this.selectedIndex == j) {
                            GameCanvas.getInstance().keyPressed(-5);
                            return;
                        }
                        this.selectedIndex = j;
                        this.selectedPoint = this.mapPoints[this.selectedIndex];
                        return;
                    }
                }
                break;
            }
            case 0:
            case 1:
            case 3: {
                final GameCanvas instance = GameCanvas.getInstance();
                for (int i = 0; this.entries != null && instance.mapTiles != null && i < instance.mapTiles.length; ++i) {
                    if (UiDraw.isInRect(x, y, instance.mapTiles[i][0], instance.mapTiles[i][1], instance.mapTiles[i][2], instance.mapTiles[i][3])) {
                        // Row of the current selection on screen, taken before any key moves it.
                        final int selectedRow = this.scrollOffset;
                        // For a tap above the selection, the party list moves directly but refuses
                        // a header target. The other lists replay that many up presses through the
                        // canvas, so scrolling follows the key rules.
                        if (i < selectedRow) {
                            if (3 == this.mode) {
                                final int step = selectedRow - i;
                                // Example: selection 7 on screen row 3 and a tap on row 1 give
                                // step 2 and target entry 5.
                                if (this.entries[this.selectedIndex - step].timestamp == 0L) {
                                    return;
                                }
                                this.selectedIndex -= step;
                                this.scrollOffset -= step;
                                break;
                            }
                            for (int k = 0; k < selectedRow - i; ++k) {
                                GameCanvas.getInstance().keyPressed(-1);
                            }
                            break;
                        }
                        else if (i > selectedRow) {
                            if (3 == this.mode) {
                                final int step = i - selectedRow;
                                // Also refuses a target beyond the last row.
                                if (this.selectedIndex + step >= this.entries.length || this.entries[this.selectedIndex + step].timestamp == 0L) {
                                    return;
                                }
                                this.selectedIndex += step;
                                this.scrollOffset += step;
                                break;
                            }
                            else {
                                for (int l = 0; l < i - selectedRow; ++l) {
                                    GameCanvas.getInstance().keyPressed(-2);
                                }
                                break;
                            }
                        }
                        else {
                            // A tap on the selected row confirms it.
                            GameCanvas.getInstance().keyPressed(-5);
                            return;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Fills the background, draws the header and body frames, then the mode's content, the bottom
     * icons and the soft-key labels. The body stops menuWord height plus 6 above the bottom,
     * leaving room for the soft-key bar.
     */
    public final void paint(final Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        final int screenWidth = GameCanvas.getScreenWidth();
        final int lineHeight = UiLayout.lineHeight;
        UiDraw.drawNineSlice(0, 0, screenWidth, lineHeight, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);
        final int bodyTop = 0 + lineHeight;
        UiDraw.drawNineSlice(0, bodyTop, screenWidth, GameCanvas.getScreenHeight() - bodyTop - (GameImages.menuWord.getHeight() + 6), GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        switch (this.mode) {
            case 0:
            case 1: {
                graphics.setColor(6099336);
                UiDraw.drawColoredText((this.mode == 0) ? "NPC danh s\u00e1ch" : "Danh s\u00e1ch Monster", 8, 1, 6099336, graphics);
                if (this.entries == null) {
                    break;
                }
                final int top = UiLayout.lineHeight;
                final int width = GameCanvas.getScreenWidth();
                final int listHeight = GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6);
                if (this.visibleRows == -1) {
                    // One row fewer than the party list, because a column header line takes the
                    // first row. Example: 190/17 = 11, minus 1 gives 10.
                    this.visibleRows = (listHeight - 10) / (UiLayout.lineHeight - 1) - 1;
                }
                final GameCanvas instance = GameCanvas.getInstance();
                int recordRects = 0;
                if (instance.mapTiles == null && GameCanvas.hasPointerEvents) {
                    instance.mapTiles = new int[this.visibleRows][4];
                    recordRects = 1;
                }
                // The name column is centred at a quarter of the width and the map column at three
                // quarters; anchor 17 centres text horizontally at its top.
                final int mapColumnX = GameCanvas.getScreenWidth() - (GameCanvas.getScreenWidth() >> 2);
                final int headerY = top + 5;
                graphics.setColor(0);
                graphics.drawString("T\u00ean", GameCanvas.getScreenWidth() >> 2, headerY, 17);
                graphics.drawString("B\u1ea3n \u0111\u1ed3", mapColumnX, headerY, 17);
                int rowY = headerY + UiLayout.lineHeight;
                int firstRow;
                if ((firstRow = this.selectedIndex - this.scrollOffset) < 0) {
                    firstRow = 0;
                }
                graphics.setColor(0);
                for (int j = firstRow; j < firstRow + this.visibleRows && j < this.entries.length; ++j) {
                    if (j == this.selectedIndex) {
                        UiDraw.fillPanel(21, rowY, width - 30, UiLayout.lineHeight - 2, graphics);
                        UiDraw.drawIcon(6, rowY + 3, graphics);
                        graphics.setColor(0);
                    }
                    if (recordRects != 0) {
                        instance.mapTiles[j][0] = 21;
                        instance.mapTiles[j][1] = rowY;
                        instance.mapTiles[j][2] = width - 30;
                        instance.mapTiles[j][3] = UiLayout.lineHeight - 2;
                    }
                    // Built once per selection; handleKey clears it on every move.
                    if (j == this.selectedIndex && this.cachedLabel == null) {
                        this.cachedLabel = this.entries[j].title + this.entries[j].guild;
                    }
                    // A selected row that does not fit is scrolled as a marquee.
                    if (this.cachedLabel != null && j == this.selectedIndex && (UiLayout.font.stringWidth(this.cachedLabel) > width - 30 || UiLayout.font.stringWidth(this.entries[j].guild) > GameCanvas.getScreenWidth() - (mapColumnX - 20) - 15)) {
                        UiDraw.drawMarquee(this.cachedLabel, 23, rowY, width - 32, graphics);
                    }
                    else {
                        // Otherwise title and map text are drawn separately: the map text is
                        // clipped to the row's panel, and the clip is then restored to the full
                        // screen.
                        UiDraw.drawColoredText(this.entries[j].title, 25, rowY, 0, graphics);
                        graphics.setClip(21, rowY, width - 30, UiLayout.lineHeight - 2);
                        graphics.drawString(this.entries[j].guild, mapColumnX - 20, rowY, 20);
                        graphics.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                    }
                    rowY += UiLayout.lineHeight;
                }
                if (this.visibleRows < this.entries.length) {
                    UiDraw.drawIndexedBar(width + 0 - 8, UiLayout.lineHeight + 8, 7, listHeight - 16, this.selectedIndex, this.entries.length, graphics);
                    break;
                }
                break;
            }
            case 2: {
                this.paintCity(graphics);
                break;
            }
            case 3: {
                this.paintList(graphics);
                break;
            }
        }
        GameImages.deleteTask.getHeight();
        // The city map gets two bottom icons side by side, the party list gets none, and the other
        // modes get one.
        if (this.mode == 2 && this.inCity) {
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 2, 24, graphics);
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 1, 20, graphics);
        } else if (this.mode != 3) {
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 1, 17, graphics);
        }
        if (this.mode == 2 && !this.inCity) {
            UiDraw.drawLabelPair("Wayfinding", "Quay tr\u1edf l\u1ea1i", graphics);
        } else if (this.mode == 3) {
            UiDraw.drawLabelPair("Phong b\u00ec \u0111\u1ecf", "Quit", graphics);
        } else {
            UiDraw.drawLabelPair("Wayfinding", "Quit", graphics);
        }
        // While a request is pending, a dialog covers the screen until a result handler clears
        // sceneBusy.
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, graphics);
        }
    }

    /**
     * Code 0 closes the screen and codes 1 to 6 show fixed failure messages. Code 5 uses dialog
     * type 29 instead of 11, and any other code is shown inside the message. sceneBusy is cleared
     * before the switch, so input resumes in every case.
     */
    public final void onTravelResult(final PacketBuffer packetBuffer) {
        final GameCanvas instance = GameCanvas.getInstance();
        GameCanvas.sceneBusy = false;
        final byte code = packetBuffer.readByte();
        switch (code) {
            case 0: {
                closeScreen();
                break;
            }
            case 1: {
                instance.dialogBox.showMessage("\u77ac\u79fb th\u1ea5t b\u1ea1i", "Lo\u1ea1i l\u1ed7i, h\u00e3y th\u1eed l\u1ea1i sau.", (byte)11);
                break;
            }
            case 2: {
                instance.dialogBox.showMessage("\u77ac\u79fb th\u1ea5t b\u1ea1i", "B\u1ea3n \u0111\u1ed3 kh\u00f4ng t\u1ed3n t\u1ea1i, h\u00e3y th\u1eed l\u1ea1i sau.", (byte)11);
                break;
            }
            case 3: {
                instance.dialogBox.showMessage("\u77ac\u79fb th\u1ea5t b\u1ea1i", "NPC kh\u00f4ng t\u1ed3n t\u1ea1i, h\u00e3y th\u1eed l\u1ea1i sau.", (byte)11);
                break;
            }
            case 4: {
                instance.dialogBox.showMessage("\u77ac\u79fb th\u1ea5t b\u1ea1i", "Monster trang web kh\u00f4ng t\u1ed3n t\u1ea1i, h\u00e3y th\u1eed l\u1ea1i sau.", (byte)11);
                break;
            }
            case 5: {
                instance.dialogBox.showMessage("\u77ac\u79fb th\u1ea5t b\u1ea1i", "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n reel, ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m \u0111\u1ec3 mua n\u00f3?", (byte)29);
                break;
            }
            case 6: {
                instance.dialogBox.showMessage("\u77ac\u79fb th\u1ea5t b\u1ea1i", "B\u1ea3n \u0111\u1ed3 kh\u00f4ng c\u00f3 s\u1eb5n trong c\u00e1c t\u00ednh n\u0103ng Thu\u1eadn Ngh\u0129a!", (byte)11);
                break;
            }
            default: {
                instance.dialogBox.showMessage("\u77ac\u79fb th\u1ea5t b\u1ea1i", "S\u1eed d\u1ee5ng di chuy\u1ec3n kh\u00f4ng th\u00e0nh c\u00f4ng, m\u00e3 l\u1ed7i =" + code, (byte)11);
                break;
            }
        }
    }

    /**
     * Draws the map: either a title or the three tabs with the current one highlighted, then link
     * lines, point icons, the player sprite, markers, labels and the selection ring.
     */
    private void paintCity(final Graphics graphics) {
        if (!this.inCity) {
            graphics.setColor(6099336);
            UiDraw.drawColoredText(this.title, 18, 1, 6099336, graphics);
        }
        else {
            final int tabWidth = GameCanvas.getScreenWidth() / 3;
            UiDraw.drawNineSlice(tabWidth * this.tabIndex, 0, tabWidth, UiLayout.lineHeight, GameImages.menuSelect, 0, 0, GameImages.menuSelect.getWidth(), GameImages.menuSelect.getHeight(), graphics);
            for (int i = 0; i < this.tabNames.length; ++i) {
                if (i == this.tabIndex) {
                    graphics.setColor(16777215);
                }
                else {
                    graphics.setColor(592137);
                }
                graphics.drawString(this.tabNames[i], tabWidth * i + (tabWidth >> 1), 1, 17);
            }
        }
        if (this.mapPoints != null) {
            final int left = GameCanvas.getScreenWidth() - 176 >> 1;
            final int top = GameCanvas.getScreenHeight() - UiLayout.lineHeight - 208 >> 1;
            final int mapTop = top + UiLayout.lineHeight;
            graphics.setColor(6511443);
            // Lines join linked points 5 pixels above each point's y, the same lift used for the
            // selection ring.
            for (int i = 0; i < this.links.length; ++i) {
                graphics.drawLine(this.mapPoints[this.links[i][0]].x + left, this.mapPoints[this.links[i][0]].y + mapTop - 5, this.mapPoints[this.links[i][1]].x + left, this.mapPoints[this.links[i][1]].y + mapTop - 5);
            }
            final GameCanvas instance = GameCanvas.getInstance();
            for (int j = 0; j < this.mapPoints.length; ++j) {
                UiDraw.drawImageRegion(this.mapPoints[j].x - WayfindingScreen.ICON_LAYOUT[this.mapPoints[j].visible ? 1 : 0][0] + left, this.mapPoints[j].y - WayfindingScreen.ICON_LAYOUT[2][1] + mapTop, this.mapPointIcon, this.mapPoints[j].visible ? WayfindingScreen.ICON_LAYOUT[2][0] : 0, 0, WayfindingScreen.ICON_LAYOUT[2][0], WayfindingScreen.ICON_LAYOUT[2][1], graphics);
                if (this.mapPoints[j].enabled) {
                    // Points flagged enabled get the player's avatar sprite. It is cut from
                    // stageImages with the rect for the avatar type: stage image 2 for type 0,
                    // image 1 for any other type.
                    UiDraw.drawImageRegion(this.mapPoints[j].x - (UiLayout.buttonRects[instance.playerState.avatarType][2] >> 1) + left, this.mapPoints[j].y - UiLayout.buttonRects[instance.playerState.avatarType][3] + mapTop, GameImages.stageImages[(instance.playerState.avatarType == 0) ? 2 : 1], UiLayout.buttonRects[instance.playerState.avatarType][0], UiLayout.buttonRects[instance.playerState.avatarType][1], UiLayout.buttonRects[instance.playerState.avatarType][2], UiLayout.buttonRects[instance.playerState.avatarType][3], graphics);
                }
                if (this.mapPoints[j].selected) {
                    // Points flagged selected get the gameplay scene's marker image, centred above
                    // the point.
                    graphics.drawImage(instance.gameplayScene.markerImage, this.mapPoints[j].x + left, this.mapPoints[j].y - instance.gameplayScene.markerImage.getHeight() + 5 + mapTop, 17);
                }
                if (this.selectedPoint == this.mapPoints[j]) {
                    graphics.setColor(1326079);
                }
                else {
                    graphics.setColor(0);
                }
                // Labels are drawn at the point's width and height fields, which onMapData reads
                // as a position separate from x and y. The selected point's label uses the
                // highlight colour.
                graphics.drawString(this.mapPoints[j].label, this.mapPoints[j].width + left, this.mapPoints[j].height + mapTop, 20);
                if (this.selectedIndex == j) {
                    // Anchor 3 centres the ring image on the point.
                    graphics.drawImage(this.mapSelectIcon, this.mapPoints[j].x + left, this.mapPoints[j].y - 5 + mapTop, 3);
                }
            }
        }
    }

    /**
     * Map-mode commands. Each case builds at most one packet, and a built packet is sent once at
     * the end with sceneBusy set. Cases that only move the selection or close the screen send
     * nothing.
     */
    private void handleCommand(final int key) {
        PacketBuffer packet = null;
        switch (key) {
            case -4:
            case -3:
            case -1:
            case -2: {
                if (this.mapPoints == null) {
                    return;
                }
                // Move to the nearest point in the pressed direction.
                int bestDistance = Integer.MAX_VALUE;
                int bestIndex = 0;
                int distance = 0;
                for (int j = 0; j < this.mapPoints.length; ++j) {
                    final ShopItem shopItem;
                    if ((shopItem = this.mapPoints[j]) != this.selectedPoint) {
                        switch (key) {
                            case -1: {
                                distance = this.selectedPoint.y - shopItem.y;
                                break;
                            }
                            case -2: {
                                distance = shopItem.y - this.selectedPoint.y;
                                break;
                            }
                            case -4: {
                                distance = shopItem.x - this.selectedPoint.x;
                                break;
                            }
                            case -3: {
                                distance = this.selectedPoint.x - shopItem.x;
                                break;
                            }
                        }
                        // Only the pressed axis is measured. Points behind the selection give a
                        // negative distance and are skipped, and a point level with it gives 0 and
                        // wins. Example: selected y 100 and others at 80, 60 and 120 with key -1
                        // give 20, 40 and -20, so the point at 80 is chosen.
                        if (distance >= 0 && distance < bestDistance) {
                            bestDistance = distance;
                            bestIndex = j;
                        }
                    }
                }
                // If no point qualified, bestDistance is still MAX_VALUE and the selection is
                // kept.
                if (bestDistance != Integer.MAX_VALUE) {
                    this.selectedPoint = this.mapPoints[this.selectedIndex = bestIndex];
                    break;
                }
                break;
            }
            case 49:
            case 50:
            case 51: {
                // Keys 49 to 51 give tabs 0 to 2. A tab change goes out on request 10206 as the
                // negative short -(tab+1), so tab 2 is sent as -3. The same request carries a
                // point's price for a city confirm and 0 for back from a non-city map.
                final int newTab = (short)(key - 48) - 1;
                if (this.inCity && newTab != this.tabIndex) {
                    packet = GameMain.newPacket(10206);
                    this.tabIndex = newTab;
                    packet.writeShort((short)-(this.tabIndex + 1));
                    break;
                }
                break;
            }
            case -5: {
                if (this.selectedPoint == null) {
                    return;
                }
                // Confirm in the city sends 10206 with the point's price; outside the city it runs
                // the -6 path instead.
                if (this.inCity) {
                    (packet = GameMain.newPacket(10206)).writeShort(this.selectedPoint.price);
                    break;
                }
                this.handleCommand(-6);
                break;
            }
            case -6: {
                if (this.selectedPoint == null) {
                    return;
                }
                // City points with stock 0 show a message and send nothing. Request 10207 carries
                // the stock in the city and the price outside it.
                if (this.inCity && this.selectedPoint.stock == 0) {
                    GameCanvas.getInstance().dialogBox.showMessage(null, "Kh\u00f4ng th\u1ec3 t\u00ecm th\u1ea5y \u0111\u01b0\u1eddng v\u00e0o th\u00e0nh ph\u1ed1!", (byte)11);
                    return;
                }
                (packet = GameMain.newPacket(10207)).writeShort(this.inCity ? this.selectedPoint.stock : this.selectedPoint.price);
                break;
            }
            case -7: {
                // Back closes the screen from the city; from any other map it sends 10206 with 0
                // instead.
                if (this.inCity) {
                    closeScreen();
                    break;
                }
                (packet = GameMain.newPacket(10206)).writeShort((short)0);
                break;
            }
            case 35: {
                if (this.selectedPoint == null) {
                    return;
                }
                if (this.inCity && this.selectedPoint.stock == 0) {
                    GameCanvas.getInstance().dialogBox.showMessage(null, "Kh\u00f4ng Thu\u1eadn Ngh\u0129a \u0111\u1ebfn th\u00e0nh ph\u1ed1!", (byte)11);
                    return;
                }
                (packet = GameMain.newPacket(11019)).writeByte((byte)1);
                packet.writeShort(this.inCity ? this.selectedPoint.stock : this.selectedPoint.price);
                GameCanvas.sceneBusy = true;
                break;
            }
        }
        if (packet != null) {
            GameCanvas.getInstance().gameClient.send(packet);
            GameCanvas.sceneBusy = true;
        }
    }

    /**
     * Reads an unsigned byte count, then for each row a title, rank and vip bytes, a short map id
     * into score, a short into timestamp, and the map text into guild. The rank and vip values are
     * appended to the title for display. Switches to mode 0 and drops old hit rectangles. The
     * packet's raw data is kept in dataA only when dataA is still null.
     */
    public final void onNpcList(final PacketBuffer packetBuffer) {
        this.entries = new RankEntry[packetBuffer.readByte() & 0xFF];
        for (int i = 0; i < this.entries.length; ++i) {
            (this.entries[i] = new RankEntry()).title = packetBuffer.readString();
            this.entries[i].rank = packetBuffer.readByte();
            this.entries[i].vip = packetBuffer.readByte();
            this.entries[i].score = packetBuffer.readShort();
            this.entries[i].timestamp = packetBuffer.readShort();
            this.entries[i].guild = packetBuffer.readString();
            this.entries[i].title = this.entries[i].title + "\u042f6 (" + this.entries[i].rank + "," + this.entries[i].vip + ") \u03a8";
        }
        this.mode = 0;
        GameCanvas.sceneBusy = false;
        GameCanvas.getInstance().mapTiles = null;
        if (GameCanvas.getInstance().gameplayScene.dataA == null) {
            GameCanvas.getInstance().gameplayScene.dataA = packetBuffer.getData();
        }
    }

    /**
     * Same layout as the NPC list, plus a status byte after vip that is shown in brackets on the
     * title. The count is an unsigned short, so up to 65535 rows. Raw data goes to dataB only when
     * it is still null.
     */
    public final void onMonsterList(final PacketBuffer packetBuffer) {
        this.entries = new RankEntry[packetBuffer.readShort() & 0xFFFF];
        for (int i = 0; i < this.entries.length; ++i) {
            (this.entries[i] = new RankEntry()).title = packetBuffer.readString();
            this.entries[i].rank = packetBuffer.readByte();
            this.entries[i].vip = packetBuffer.readByte();
            this.entries[i].status = packetBuffer.readByte();
            this.entries[i].score = packetBuffer.readShort();
            this.entries[i].timestamp = packetBuffer.readShort();
            this.entries[i].guild = packetBuffer.readString();
            this.entries[i].title = this.entries[i].title + "\u042f6 [" + this.entries[i].status + "] \u03A8";
        }
        this.mode = 1;
        GameCanvas.sceneBusy = false;
        GameCanvas.getInstance().mapTiles = null;
        if (GameCanvas.getInstance().gameplayScene.dataB == null) {
            GameCanvas.getInstance().gameplayScene.dataB = packetBuffer.getData();
        }
    }

    /**
     * Reads a flag byte where 0 means city, then a current map id outside the city, the title,
     * link pairs of map ids, and the points. The selection starts at index 0. A point matching the
     * current map moves it, and so does any enabled point, with the last one read winning. If
     * nothing moved it, point 0 is chosen.
     */
    public final void onMapData(final PacketBuffer packetBuffer) {
        this.selectedPoint = null;
        this.selectedIndex = 0;
        this.inCity = (packetBuffer.readByte() == 0);
        final short currentMapId = this.inCity ? 0 : packetBuffer.readShort();
        this.title = packetBuffer.readString();
        if (this.inCity) {
            for (int i = 0; i < this.tabNames.length; ++i) {
                // The tab is the first label containing the title; if no label contains it,
                // tabIndex keeps its previous value.
                if (this.tabNames[i].indexOf(this.title) != -1) {
                    this.tabIndex = i;
                    break;
                }
            }
        }
        final short[][] linkIds = new short[packetBuffer.readByte()][];
        for (int j = 0; j < linkIds.length; ++j) {
            linkIds[j] = new short[] { packetBuffer.readShort(), packetBuffer.readShort() };
        }
        final GameCanvas instance = GameCanvas.getInstance();
        this.mapPoints = new ShopItem[packetBuffer.readByte()];
        for (int k = 0; k < this.mapPoints.length; ++k) {
            (this.mapPoints[k] = new ShopItem()).price = packetBuffer.readShort();
            this.mapPoints[k].label = packetBuffer.readString();
            this.mapPoints[k].width = packetBuffer.readShort();
            this.mapPoints[k].height = packetBuffer.readShort();
            this.mapPoints[k].x = packetBuffer.readShort();
            this.mapPoints[k].y = packetBuffer.readShort();
            // In the city every point is visible; elsewhere only the current map's point is.
            if (this.inCity || currentMapId == this.mapPoints[k].price) {
                this.mapPoints[k].visible = true;
                if (currentMapId == this.mapPoints[k].price) {
                    this.selectedPoint = this.mapPoints[this.selectedIndex = k];
                }
            }
            // In the city, enabled, selected and stock come from the packet. Elsewhere, enabled
            // marks the player's current map and selected the gameplay scene's id, both found by
            // comparing against price.
            if (this.inCity) {
                this.mapPoints[k].enabled = packetBuffer.readBoolean();
                this.mapPoints[k].selected = packetBuffer.readBoolean();
                this.mapPoints[k].stock = packetBuffer.readShort();
            }
            else {
                if (instance.mapScene.mapId == this.mapPoints[k].price) {
                    this.mapPoints[k].enabled = true;
                }
                if (instance.gameplayScene.sceneId == this.mapPoints[k].price) {
                    this.mapPoints[k].selected = true;
                }
            }
            if (this.mapPoints[k].enabled) {
                this.selectedPoint = this.mapPoints[this.selectedIndex = k];
            }
        }
        // Translate link endpoints from map ids into point indices.
        this.links = new byte[linkIds.length][2];
        for (int l = 0; l < linkIds.length; ++l) {
            // Linear search for each endpoint. An id with no matching point leaves the index at 0,
            // so that link is drawn to point 0.
            for (int m = 0; m < this.mapPoints.length; ++m) {
                if (this.mapPoints[m].price == linkIds[l][0]) {
                    this.links[l][0] = (byte)m;
                    break;
                }
            }
            for (int m = 0; m < this.mapPoints.length; ++m) {
                if (this.mapPoints[m].price == linkIds[l][1]) {
                    this.links[l][1] = (byte)m;
                    break;
                }
            }
        }
        if (this.selectedPoint == null) {
            this.selectedPoint = this.mapPoints[this.selectedIndex = 0];
        }
        this.mode = 2;
        GameCanvas.sceneBusy = false;
    }

    /**
     * Static, and called from the key paths and the result handler alike. It sets system state 30
     * unless the secondary state is 1, then drops the canvas's reference to this screen.
     */
    public static void closeScreen() {
        final GameCanvas instance = GameCanvas.getInstance();
        if (instance.getSystemState2() != 1) {
            instance.setSystemState((byte)30);
        }
        instance.wayfindingScreen = null;
    }
}
