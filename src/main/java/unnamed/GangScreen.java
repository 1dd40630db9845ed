/*
 * Drives a paged gang menu screen whose menuType byte picks one of eight views: contribution
 * options, gang list, member list, management list, election list, map list, city list and clan
 * points. setMode is the entry point. It resets the list state, sets the title and, for list
 * views, sends the first page request through requestList, which sets GameCanvas.sceneBusy. The
 * reply handlers (onDataReceived, onSearchResult, onListLoaded, onMemberListLoaded and the result
 * callbacks) fill or edit the members array and clear sceneBusy. paint and onKey both branch on
 * menuType and share cursor, firstRow and the page fields, and pointer taps are turned back into
 * key presses.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;

public final class GangScreen {
    /**
     * View selector read by paint and onKey. It holds 1 until the first setMode call, and only
     * setMode creates goldPanel for mode 1.
     */
    private byte menuType = 1;

    private String title;
    /**
     * Absolute index into members, not an offset within the visible window. The list views keep it
     * inside the window that starts at firstRow.
     */
    private int cursor;
    /**
     * Server page number of the most recently received page. requestList always starts at page 1,
     * and 0 means no page has been received yet.
     */
    private int page;
    private int pageCount;
    /**
     * Computed once in the constructor. It is also the row count sent in page requests, so local
     * windows and server pages have the same size.
     */
    private int rowsPerPage = -1;
    /**
     * Index of the first visible row. A value of -1 means no list has been positioned yet, and the
     * list branches of paint draw no rows until a reply sets it to 0 or more.
     */
    private int firstRow = -1;
    /**
     * Entries shown by every list view. onDataReceived appends new pages to it until it holds more
     * than 50 entries, and then starts a fresh array.
     */
    private NetEntry[] members = null;
    /**
     * Routes the reply in onDataReceived's sibling onDescriptionResult: true opens an edit form
     * with the text, false caches the text in the selected entry's tag.
     */
    private boolean editingDescription = false;
    private InputDialog goldPanel = null;
    /**
     * In modes 3 and 4 it changes the confirm key and soft label. When true, confirming opens a
     * message form addressed to the selected member instead of the member menu. setMode clears it.
     */
    public boolean selectMode = false;
    public String message = null;
    /**
     * When true, row 0 of server page 1 is coloured with palette[2], ahead of the highlightName
     * rule.
     */
    private boolean enabled = false;
    /**
     * Row labels for mode 1, indexed by cursor 0 to 2. They match the three branches of
     * handleGoldKey and sendAmount.
     */
    private String[] contributionHints = {
            "1. Tài trợ đã đóng góp cho giá trị của vàng",
            "2. Đóng góp với giá trị của đô\u0300",
            "3 Thời gian và. Không gian đóng góp cho giá trị của tiền tệ để mua" };
    /**
     * Set by onActionKey in mode 2. While true, paint shows the selected entry's tag in a bottom
     * panel, and onCommand ignores every key except -7, which only clears this flag.
     */
    private boolean viewingDetail = false;
    /**
     * Server page held at index 0 of members. Paging back with key 42 requests firstPage - 1,
     * while paging forward uses page + 1.
     */
    private int firstPage = 0;
    /**
     * Tells onDataReceived where to place the window: at the end of a back-fetched page when true,
     * and at the start of the appended rows when false.
     */
    private boolean pagedBack = false;
    /**
     * Read from the type 3 reply. A row is highlighted when this string ends with that row's
     * title.
     */
    private String highlightName = null;
    /**
     * Role titles indexed by the role byte in type 2 replies. onRoleAction and the result handlers
     * compare titles against these entries and assign them.
     */
    private final String[] roleNames = { "Bangzhong", "Main fact", "Phó chính thực tế" };

    public GangScreen() {
        int height = GameImages.titleBlank.getHeight();
        // The usable height is the screen minus the title image, the bottom bar (menuWord height +
        // 6) and 10 pixels of padding. It is divided by lineHeight - 1, and one row is then taken
        // off for the column header. Example: a 320 screen, 30 title, 20 menuWord and lineHeight
        // 21 give (320 - 30 - 26 - 10) / 20 - 1 = 12 - 1 = 11 rows.
        this.rowsPerPage = (GameCanvas.getScreenHeight() - height - (GameImages.menuWord.getHeight() + 6) - 10) / (UiLayout.lineHeight - 1) - 1;
    }

    /**
     * Clears the list state first, so that data from the previous view is never painted under the
     * new title. viewingDetail, firstPage and pagedBack are left as they were.
     */
    public final void setMode(byte mode) {
        this.members = null;
        this.page = 0;
        this.pageCount = 0;
        this.cursor = 0;
        this.firstRow = -1;
        this.menuType = mode;

        this.selectMode = false;
        switch (this.menuType) {
            case 1:
                this.title = "Gang đóng góp";
                this.goldPanel = new InputDialog();
                break;

            case 2:
                this.title = "Gang danh sách";
                // Modes 2 and 6 request the same type 1 list, and onKey also routes both to
                // onCommand type 1.
                requestList(1, 1);
                break;

            case 3:
                this.title = "Các thành viên băng đảng";
                requestList(1, 2);
                break;

            case 4:
                this.title = "Quản lý băng đảng";
                requestList(1, 3);
                break;

            case 5:
                this.title = "Bầu cử";
                break;

            case 6:
                this.title = "Gang bản đồ";
                requestList(1, 1);
                break;

            case 7:
                this.title = "Danh sách thành phố";
                break;

            case 8:
                this.title = "Clan điểm";
                // Mode 8 sends a request only when getSystemState2 returns 75. onDataReceived
                // calls setMode(8) only when it does not, so switching modes from inside that
                // reply sends no second request.
                if (75 == GameCanvas.getInstance().getSystemState2()) {
                    requestList(1, 4);
                }
                break;
        }
        // Every mode ends in system state 75, including modes 5 and 7, which send nothing here.
        GameCanvas.getInstance().setSystemState((byte) 75);
    }

    /**
     * Maps main-menu indices 0 to 4 onto modes 1 to 5, and ignores any other index.
     */
    public final void onMainMenuSelect(int index) {
        switch (index) {
            case 0:
                setMode((byte) 1);
                break;
            case 1:
                setMode((byte) 2);
                break;
            case 2:
                setMode((byte) 3);
                break;
            case 3:
                setMode((byte) 4);
                break;
            case 4:
                // setMode sends nothing for mode 5, so the election request is made here. It is
                // marked busy before the mode switch.
                PacketBuffer packet = GameMain.newPacket(10475);
                GameCanvas.getInstance().gameClient.send(packet);
                GameCanvas.sceneBusy = true;
                setMode((byte) 5);
                break;
        }
    }

    /**
     * Picks the request packet by list type: 10461 for type 1, 11031 for type 4 with a fixed size
     * of 20, and 10469 for types 2 and 3, which therefore send identical packets. The page number
     * and row count are written as single bytes.
     */
    private void requestList(int page, int type) {
        PacketBuffer packet;
        if (type == 1) {
            packet = GameMain.newPacket(10461);
            packet.writeByte((byte) page);
            packet.writeByte((byte) this.rowsPerPage);
        } else if (type == 4) {
            packet = GameMain.newPacket(11031);
            packet.writeByte((byte) page);
            packet.writeByte((byte) 20);
        } else {
            packet = GameMain.newPacket(10469);
            packet.writeByte((byte) page);
            packet.writeByte((byte) this.rowsPerPage);
        }
        GameCanvas.getInstance().gameClient.send(packet);
        // The busy flag makes onKey and pointerPressed return early until a reply handler clears
        // it.
        GameCanvas.sceneBusy = true;
    }

    public final void onKey(int key) {
        // Keys arriving while a request is pending are dropped, not queued.
        if (GameCanvas.sceneBusy) {
            return;
        }
        switch (this.menuType) {
            case 1:
                handleGoldKey(key);
                break;

            case 2:
            case 6:
                onCommand(key, 1);
                break;

            case 3:
                onCommand(key, 2);
                break;

            case 4:
                onCommand(key, 3);
                break;

            case 5:
                // Modes 5 and 7 ignore every key except -7 until a list has arrived. Their cursor
                // moves across the whole array, with no firstRow window.
                if (this.members != null || key == -7) {
                    switch (key) {
                        case -7:
                            resetView();
                            break;

                        case -6:
                        case -5:
                            // This also rules out an empty array, because cursor 0 is not less
                            // than length 0.
                            if (this.cursor < this.members.length) {
                                PacketBuffer packet = GameMain.newPacket(10470);
                                packet.writeLong(this.members[this.cursor].timestamp);
                                GameCanvas.getInstance().gameClient.send(packet);
                                GameCanvas.sceneBusy = true;
                            }
                            break;

                        case -1:
                            if (this.cursor > 0) {
                                this.cursor--;
                            }
                            break;

                        case -2:
                            if (this.cursor < this.members.length - 1) {
                                this.cursor++;
                            }
                            break;
                    }
                }
                break;

            case 7:
                if ((this.members != null) || (key == -7)) {
                    switch (key) {
                        case -7:
                            resetView();
                            break;

                        case -6:
                        case -5:
                            if (this.cursor < this.members.length) {
                                System.out.println("");
                                PacketBuffer packet = GameMain.newPacket(10117);
                                NetEntry member = this.members[this.cursor];
                                // Entries filled by onSearchResult store a single byte in
                                // timestamp, so this cast writes back the same value for them.
                                packet.writeByte((byte) member.timestamp);
                                GameCanvas.getInstance().gameClient.send(packet);
                                GameCanvas.sceneBusy = true;
                            }
                            break;

                        case -1:
                            if (this.cursor > 0) {
                                this.cursor--;
                            }
                            break;

                        case -2:
                            if (this.cursor < this.members.length - 1) {
                                this.cursor++;
                            }
                            break;
                    }
                }
                break;

            case 8:
                // Type 4 makes onCommand page and move the cursor but show no menu on confirm.
                onCommand(key, 4);
        }
    }

    /**
     * Draws the background and the title banner. For every mode except 7 it then draws one framed
     * panel, and the mode-specific content goes on top. Tap rectangles are written into
     * canvas.mapTiles only on a frame where mapTiles was null and the device has pointer events.
     * Reply handlers that replace the list set mapTiles to null so the next frame records fresh
     * rectangles.
     */
    public final void paint(Graphics gr) {
        int screenWidth = GameCanvas.getScreenWidth();

        gr.setColor(0x5B7D83);
        gr.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawBannerText(this.title, 0, 0, gr);

        if (this.menuType != 7) {

            int top = 0 + GameImages.titleBlank.getHeight();
            // The panel fills the same band the constructor measured: from the bottom of the title
            // down to the top of the bottom bar.
            UiDraw.drawNineSlice(0, top, screenWidth, GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6), GameImages.messageBlank, 0, 0,
                    GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), gr);
        }
        switch (this.menuType) {
            case 1: {
                int top = GameImages.titleBlank.getHeight() + UiLayout.lineHeight;

                screenWidth = GameCanvas.getScreenWidth();
                gr.setColor(0x1747);
                // The message gets a two-line box, and top moves down by two lines so that the
                // three option rows start below it.
                UiDraw.drawScrollingText(this.message, 25, top, GameCanvas.getScreenWidth() - 35, UiLayout.lineHeight << 1, gr);
                top += UiLayout.lineHeight << 1;
                GameCanvas canvas = GameCanvas.getInstance();
                boolean allocated = false;
                // allocated records whether this frame created the array. Only that frame fills
                // it, so rectangles from an earlier frame are kept as they are.
                if ((canvas.mapTiles == null) && GameCanvas.hasPointerEvents) {
                    canvas.mapTiles = new int[3][4];
                    allocated = true;
                }
                gr.setColor(0x1747);

                for (int i = 0; i < 3; i++) {

                    if (i == this.cursor) {
                        UiDraw.fillPanel(21, top, screenWidth - 30, UiLayout.lineHeight - 2, gr);
                        UiDraw.drawIcon(6, top + 3, gr);

                        gr.setColor(0x1747);
                    }

                    if (allocated) {
                        canvas.mapTiles[i][0] = 21;
                        canvas.mapTiles[i][1] = top;
                        canvas.mapTiles[i][2] = screenWidth - 30;
                        canvas.mapTiles[i][3] = UiLayout.lineHeight - 2;
                    }
                    // Anchor 20 is Graphics.TOP | LEFT (16 + 4). Anchor 24, used elsewhere in this
                    // method, is TOP | RIGHT (16 + 8).
                    gr.drawString(this.contributionHints[i], 25, top, 20);

                    top += UiLayout.lineHeight;
                }

                UiDraw.drawLabelPair("Xác định", "Quay trở lại", gr);
                // The input dialog is painted after the rows so that it covers them while it is
                // open.
                if (this.goldPanel.isVisible()) {
                    this.goldPanel.paint(gr);
                }
                break;
            }

            case 2:
            case 6:
            case 8: {
                int top = GameImages.titleBlank.getHeight();

                screenWidth = GameCanvas.getScreenWidth();
                int height = GameImages.menuWord.getHeight();
                top += 5;

                gr.setColor(0x1747);

                int secondX;

                // Mode 8 shows rank, name and score columns. The name column starts after the
                // width of a sample string, and the score is right-aligned at width - 15. The
                // other modes show name, leader at mid-screen and a right-aligned count.
                if (this.menuType == 8) {
                    gr.drawString("Đánh giá", 25, top, 20);
                    int thirdX = 25 + UiLayout.font.stringWidth("Name said");
                    gr.drawString("Tên", thirdX, top, 20);
                    gr.drawString("Tích phân", GameCanvas.getScreenWidth() - 15, top, 24);
                    secondX = thirdX;
                } else {
                    gr.drawString("Tên", 25, top, 20);
                    secondX = GameCanvas.getScreenWidth() >> 1;
                    gr.drawString("Main fact", secondX, top, 20);
                    gr.drawString("Số người", GameCanvas.getScreenWidth() - 15, top, 24);
                }

                // Rows are drawn only after a reply has set firstRow to 0 or more. Before that,
                // only the header and the back label are shown.
                if ((this.members != null) && (this.firstRow >= 0)) {
                    GameCanvas canvas = GameCanvas.getInstance();
                    boolean allocated = false;
                    if ((canvas.mapTiles == null) && GameCanvas.hasPointerEvents) {
                        canvas.mapTiles = new int[this.rowsPerPage][4];
                        allocated = true;
                    }
                    top += UiLayout.lineHeight;
                    // Draws the window from firstRow up to firstRow + rowsPerPage, clipped to the
                    // array length. It stops at the first null slot; modes 3 and 4 skip a null
                    // slot instead.
                    for (int i = this.firstRow; (i < this.members.length) && (i < this.firstRow + this.rowsPerPage); i++) {

                        if (this.members[i] == null) {
                            break;
                        }

                        if (i == this.cursor) {
                            UiDraw.fillPanel(21, top, screenWidth - 30, UiLayout.lineHeight - 2, gr);
                            UiDraw.drawIcon(6, top + 3, gr);
                        }
                        if (allocated) {
                            canvas.mapTiles[i][0] = 21;
                            canvas.mapTiles[i][1] = top;
                            canvas.mapTiles[i][2] = screenWidth - 30;
                            canvas.mapTiles[i][3] = UiLayout.lineHeight - 2;
                        }

                        // Colour priority: the enabled first-row rule, then the highlightName
                        // suffix match, and otherwise the default text colour.
                        if ((this.enabled) && (this.firstRow == 0) && (i == 0) && (this.page == 1)) {
                            gr.setColor(UiLayout.palette[2]);
                        } else if ((this.highlightName != null) && (this.highlightName.endsWith(this.members[i].title))) {
                            gr.setColor(UiLayout.palette[2]);
                        } else {
                            gr.setColor(0x5D1188);
                        }

                        if (i == this.cursor) {
                            // Only the selected name scrolls as a marquee. Other names are clipped
                            // to half the screen minus 30 pixels.
                            UiDraw.drawMarquee(this.members[i].name, 25, top, (GameCanvas.getScreenWidth() >> 1) - 5 - 25, gr);
                        } else {
                            UiDraw.drawClippedText(this.members[i].name, 25, top, (GameCanvas.getScreenWidth() >> 1) - 5 - 25, gr);
                        }
                        // The title column runs from secondX to the left edge of the count column,
                        // whose width is measured from its header text "Số người" plus 20 pixels
                        // of margin.
                        UiDraw.drawClippedText(this.members[i].title, secondX, top, GameCanvas.getScreenWidth() - 20 - UiLayout.font.stringWidth("Số người") - secondX, gr);

                        gr.drawString(this.members[i].url, GameCanvas.getScreenWidth() - 20, top, 24);

                        top += UiLayout.lineHeight;
                    }

                    // The detail panel takes the bottom third of the screen above the bar. Its
                    // text comes from the selected entry's tag, which onDescriptionResult or
                    // onSearchResult fills.
                    if (this.viewingDetail) {
                        height = GameCanvas.getScreenHeight() / 3;
                        top = GameCanvas.getScreenHeight() - height - (GameImages.menuWord.getHeight() + 6);
                        UiDraw.drawNineSlice(0, top, screenWidth, height, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), gr);
                        if (this.members[this.cursor].tag != null) {
                            gr.setColor(0x143BFF);
                            UiDraw.drawScrollingText(this.members[this.cursor].tag, 10, top + 5, screenWidth - 20, height - 10, gr);
                        }

                        UiDraw.drawLabelPair(null, "Quay trở lại", gr);
                    } else {
                        height = GameImages.deleteTask.getHeight();

                        // The up arrow shows while there are loaded rows above the window or an
                        // earlier server page. The down arrow shows while there are loaded rows
                        // below the window or a later server page.
                        if ((this.firstRow > 0) || (this.page > 1)) {
                            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 9, 24, gr);
                        }
                        if ((this.firstRow + this.rowsPerPage < this.members.length) || (this.page < this.pageCount)) {
                            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 10, 20, gr);
                        }
                        if (this.menuType == 8) {
                            UiDraw.drawLabelPair(null, "Quay trở lại", gr);
                        } else {
                            UiDraw.drawLabelPair("Menu", "Quay trở lại", gr);
                        }
                    }
                } else {
                    UiDraw.drawLabelPair(null, "Quay trở lại", gr);
                }
                break;
            }

            case 3:
            case 4: {
                int top = GameImages.titleBlank.getHeight();

                screenWidth = GameCanvas.getScreenWidth();
                top += 5;
                gr.setColor(0x1747);

                gr.drawString("Tên", 25, top, 20);
                gr.drawString("Nhâ\u0323n da\u0323ng", GameCanvas.getScreenWidth() - 15, top, 24);
                if ((this.members != null) && (this.firstRow >= 0)) {
                    GameCanvas canvas = GameCanvas.getInstance();
                    boolean allocated = false;
                    if ((canvas.mapTiles == null) && GameCanvas.hasPointerEvents) {
                        canvas.mapTiles = new int[this.rowsPerPage][4];
                        allocated = true;
                    }
                    top += UiLayout.lineHeight;
                    for (int i = this.firstRow; (i < this.members.length) && (i < this.firstRow + this.rowsPerPage); i++) {

                        if (this.members[i] == null) {
                            continue;
                        }
                        if (i == this.cursor) {
                            UiDraw.fillPanel(21, top, screenWidth - 30, UiLayout.lineHeight - 2, gr);
                            UiDraw.drawIcon(6, top + 3, gr);
                        }
                        if (allocated) {
                            canvas.mapTiles[i][0] = 21;
                            canvas.mapTiles[i][1] = top;
                            canvas.mapTiles[i][2] = screenWidth - 30;
                            canvas.mapTiles[i][3] = UiLayout.lineHeight - 2;
                        }

                        // The player's own entry is drawn in palette[2]. Other members use the
                        // default colour when enabled and palette[6] when not.
                        gr.setColor(this.members[i].timestamp == canvas.playerState.timestamp ? UiLayout.palette[2]
                                : this.members[i].enabled ? 0x5D1188 : UiLayout.palette[6]);
                        gr.drawString(this.members[i].name, 25, top, 20);

                        gr.drawString(this.members[i].title, GameCanvas.getScreenWidth() - 20, top, 24);

                        top += UiLayout.lineHeight;
                    }

                    GameImages.deleteTask.getHeight();
                    if ((this.firstRow > 0) || (this.page > 1)) {
                        UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 9, 24, gr);
                    }
                    if ((this.firstRow + this.rowsPerPage < this.members.length) || (this.page < this.pageCount)) {
                        UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 10, 20, gr);
                    }
                    // The soft label follows the confirm behaviour chosen in onCommand type 2:
                    // select when selectMode is set, and the menu otherwise.
                    if (this.selectMode) {
                        UiDraw.drawLabelPair("Chọn", "Quay trở lại", gr);
                    } else {
                        UiDraw.drawLabelPair("Menu", "Quay trở lại", gr);
                    }
                } else {
                    UiDraw.drawLabelPair(null, "Quay trở lại", gr);
                }
                break;
            }

            case 5: {
                int top = GameImages.titleBlank.getHeight();

                GameImages.menuWord.getHeight();
                // Column width is the width of "Bí mật" plus 5, and the columns are placed right
                // to left from width - 4. Example: width 240 and text width 35 give a column width
                // of 40, so fourthX = 196, thirdX = 156 and secondX = 116.
                int secondX = 5 + UiLayout.font.stringWidth("Bí mật");
                int fourthX = GameCanvas.getScreenWidth() - 4 - secondX;
                int thirdX = fourthX - secondX;
                secondX = thirdX - secondX;
                top += 5;
                gr.setColor(0x1747);
                gr.drawString("Biệt danh", 8, top, 20);
                gr.drawString("Chuyên nghiệp", secondX, top, 20);
                gr.drawString("Lớp", thirdX, top, 20);
                gr.drawString("Phiếu", fourthX, top, 20);
                if (this.members != null) {
                    GameCanvas canvas = GameCanvas.getInstance();
                    boolean allocated = false;
                    if ((canvas.mapTiles == null) && (GameCanvas.hasPointerEvents)) {
                        canvas.mapTiles = new int[this.rowsPerPage][4];
                        allocated = true;
                    }

                    top += UiLayout.lineHeight;
                    gr.setColor(0x5D1188);
                    // The election view always draws from index 0 and shows at most rowsPerPage
                    // entries, without a scrolling window.
                    for (int i = 0; (i < this.members.length) && (i < this.rowsPerPage); i++) {

                        if (i == this.cursor) {
                            UiDraw.fillPanel(6, top, GameCanvas.getScreenWidth() - 12, UiLayout.lineHeight - 2, gr);
                            gr.setColor(0x5D1188);
                        }
                        if (allocated) {
                            canvas.mapTiles[i][0] = 6;
                            canvas.mapTiles[i][1] = top;
                            canvas.mapTiles[i][2] = GameCanvas.getScreenWidth() - 12;
                            canvas.mapTiles[i][3] = UiLayout.lineHeight - 2;
                        }
                        gr.drawString(this.members[i].name, 8, top, 20);
                        gr.drawString(this.members[i].title, secondX, top, 20);
                        gr.drawString(this.members[i].level, thirdX, top, 20);

                        gr.drawString(this.members[i].url, fourthX, top, 20);

                        top += UiLayout.lineHeight;
                    }
                }
                UiDraw.drawLabelPair("Bình chọn", "Quay trở lại", gr);
                break;
            }

            case 7: {
                int top = GameImages.titleBlank.getHeight();

                screenWidth = GameCanvas.getScreenWidth();
                // Mode 7 splits the screen into a six-line box for the list and a second box down
                // to the bar for the selected entry's tag.
                int height = 6 * UiLayout.lineHeight;
                UiDraw.drawNineSlice(0, top, screenWidth, height, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), gr);
                top += height;
                height = GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6);
                UiDraw.drawNineSlice(0, top, screenWidth, height, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), gr);
                if ((this.members != null) && (this.members[this.cursor].tag != null)) {
                    gr.setColor(0x143BFF);
                    UiDraw.drawScrollingText(this.members[this.cursor].tag, 10, top + 5, screenWidth - 20, height - 10, gr);
                }
                top = GameImages.titleBlank.getHeight();
                top += 5;
                gr.setColor(0x1747);
                gr.drawString("Tên", 25, top, 20);
                gr.drawString("Controller", GameCanvas.getScreenWidth() >> 1, top, 20);

                if ((this.members != null) && (this.firstRow >= 0)) {
                    GameCanvas canvas = GameCanvas.getInstance();
                    boolean allocated = false;
                    if ((canvas.mapTiles == null) && GameCanvas.hasPointerEvents) {
                        canvas.mapTiles = new int[this.rowsPerPage][4];
                        allocated = true;
                    }
                    // Rows in this view are spaced lineHeight - 2 apart, tighter than in the other
                    // views.
                    top += UiLayout.lineHeight - 2;
                    for (int i = this.firstRow; (i < this.members.length) && (i < this.firstRow + this.rowsPerPage); i++) {

                        if (this.members[i] == null) {
                            break;
                        }

                        if (i == this.cursor) {
                            UiDraw.fillPanel(21, top, screenWidth - 30, UiLayout.lineHeight - 2, gr);
                            UiDraw.drawIcon(6, top + 3, gr);
                        }
                        if (allocated) {
                            canvas.mapTiles[i][0] = 21;
                            canvas.mapTiles[i][1] = top;
                            canvas.mapTiles[i][2] = screenWidth - 30;
                            canvas.mapTiles[i][3] = UiLayout.lineHeight - 2;
                        }

                        gr.setColor(0x5D1188);
                        gr.drawString(this.members[i].name, 25, top, 20);

                        gr.drawString(this.members[i].title, GameCanvas.getScreenWidth() >> 1, top, 20);

                        top += UiLayout.lineHeight - 2;
                    }
                    UiDraw.drawLabelPair("Áp dụng", "Quay trở lại", gr);
                } else {
                    UiDraw.drawLabelPair(null, "Quay trở lại", gr);
                }
                break;
            }
        }

        // The busy dialog is drawn last, so it covers every view while a request is pending.
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, gr);
        }
    }

    /**
     * Parses the typed amount. Text that does not parse is logged and sent as 0, so "abc" sends a
     * donation of 0. Cursor 0 sends kind 1 and cursor 2 sends kind 2, each with the value as a
     * long. Cursor 1 returns without sending, because that row opens the inventory screen instead.
     * This method does not set sceneBusy.
     */
    public final void sendAmount(String amount) {
        PacketBuffer packet = GameMain.newPacket(10478);
        int value = 0;
        try {
            value = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (this.cursor == 0) {
            packet.writeByte((byte) 1);
            packet.writeLong(value);
        } else if (this.cursor == 2) {
            packet.writeByte((byte) 2);
            packet.writeLong(value);
        } else {
            System.out.println("------- Tại sao ?-------");
            return;
        }

        GameCanvas.getInstance().gameClient.send(packet);
    }

    /**
     * While the input dialog is visible it receives every key. Only when it is hidden do keys move
     * between the three rows or activate one of them.
     */
    private void handleGoldKey(int key) {
        if (this.goldPanel.isVisible()) {
            this.goldPanel.handleKey(key);
            return;
        }

        switch (key) {
            case -7:
                resetView();
                break;

            case -6:
            case -5:
                if (this.cursor == 0) {
                    // Both donation rows open the same dialog type 5. Which packet kind is sent
                    // later depends on cursor, so cursor must not change while the dialog is open.
                    this.goldPanel.show("Đồng xu vàng tặng số tiền:", (byte) 5, true);
                } else if (this.cursor == 1) {
                    // The middle row replaces the canvas shop screen and moves to system state 34,
                    // with no request from this screen.
                    GameCanvas.getInstance().shopScreen = new InventoryScreen((byte) 1);
                    GameCanvas.getInstance().setSystemState((byte) 34);
                } else {
                    this.goldPanel.show("Số tiền quyên góp thời gian và không gian:", (byte) 5, true);
                }
                break;

            case -1:
                if (this.cursor > 0) {
                    this.cursor--;
                }
                break;
            case -2:
                if (this.cursor < 2) {
                    this.cursor++;
                }
                break;

            case 49:
            case 50:
            case 51:
                // The number keys '1' to '3' (key codes 49 to 51) select rows 0 to 2 and then
                // recurse with -5 to activate them. For example, key 51 sets cursor 2 and opens
                // the time-and-space donation dialog.
                this.cursor = (key - 49);
                handleGoldKey(-5);
        }
    }

    /**
     * The key values match the item lists onCommand shows for type 1: three items (view, add,
     * search) in mode 2 and two items (enter, search) in the other modes.
     */
    public final void onActionKey(int key) {
        GameCanvas canvas = GameCanvas.getInstance();
        int type = key;
        if (this.menuType == 2) {
            switch (type) {
                case 0:
                    if ((this.members == null) || (this.members.length <= 0)) {
                        return;
                    }
                    // The flag is set before the request, so paint shows the detail panel straight
                    // away. The request is sent only when tag is still null, so viewing the same
                    // entry again reuses the cached text.
                    this.viewingDetail = true;

                    if (this.members[this.cursor].tag == null) {
                        PacketBuffer packet = GameMain.newPacket(10462);
                        packet.writeLong(this.members[this.cursor].timestamp);
                        canvas.gameClient.send(packet);
                        // Clearing the flag makes onDescriptionResult store the reply in tag
                        // instead of opening the edit form.
                        this.editingDescription = false;
                        GameCanvas.sceneBusy = true;
                    }
                    break;

                case 1:
                    if ((this.members == null) || (this.members.length <= 0)) {
                        return;
                    }
                    PacketBuffer packet = GameMain.newPacket(10463);
                    packet.writeLong(this.members[this.cursor].timestamp);
                    canvas.gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                    break;

                case 2:
                    canvas.gameClient.inputForm.configure("Tìm băng đảng", (byte) 11, null);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    if ((this.members == null) || (this.members.length <= 0)) {
                        return;
                    }
                    canvas.setSystemState((byte) 1);
                    PacketBuffer packet = GameMain.newPacket(10481);
                    packet.writeLong(this.members[this.cursor].timestamp);
                    canvas.gameClient.send(packet);
                    // resetView runs after the request and sets system state 30, which replaces
                    // the state 1 set above, and it drops the canvas reference to this screen.
                    resetView();
                    return;
                case 1:
                    canvas.gameClient.inputForm.configure("Tìm băng đảng", (byte) 11, null);
                    break;
            }
        }
    }

    /**
     * Ignores a null or empty name. If a loaded entry has exactly that name, the window and cursor
     * jump to it, so that entry becomes the top visible row. Otherwise the list is cleared, so
     * paint shows no rows, and the server is asked to search.
     */
    public final void selectByName(String name) {
        if ((name == null) || (name.length() <= 0)) {
            return;
        }

        if (this.members != null) {
            for (int i = 0; i < this.members.length; i++) {
                if (this.members[i].name.equals(name)) {
                    this.firstRow = i;
                    this.cursor = i;
                    return;
                }
            }
        }
        this.members = null;
        PacketBuffer packet = GameMain.newPacket(10480);
        packet.writeString(name);
        GameCanvas.getInstance().gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }

    /**
     * The action indices match the seven-item member menu opened from onCommand type 2. Actions 1
     * to 4 refuse to act on the player's own entry, while actions 0, 5 and 6 allow it. The
     * variables packet and preset are declared in earlier cases; Java scopes them to the whole
     * switch, so every later case assigns them before use.
     */
    public final void onMemberAction(int action) {
        GameCanvas canvas = GameCanvas.getInstance();
        if ((action > 0) && (action < 5) && (this.members[this.cursor].timestamp == canvas.playerState.timestamp)) {
            canvas.dialogBox.show(null, "Không thể thực hiện thao tác này một mình.", (byte) 19);
            return;
        }

        switch (action) {
            case 0:
                // Viewing works only for members whose enabled flag is set. On success the screen
                // reference is dropped, and the canvas moves to state 48.
                if (!this.members[this.cursor].enabled) {
                    canvas.dialogBox.show(null, "Xin lỗi, chỉ có thể xem players thông tin trực tuyến.", (byte) 19);
                    return;
                }
                PacketBuffer packet = GameMain.newPacket(10443);
                packet.writeLong(this.members[this.cursor].timestamp);
                canvas.gameClient.send(packet);
                canvas.setSystemState((byte) 48);
                canvas.gangScreen = null;
                GameCanvas.sceneBusy = true;
                break;
            case 1:
                // The chat form preset is a type code "2", the member's id as text and the
                // member's name.
                String[] preset = new String[3];
                preset[0] = Integer.toString(2);
                preset[1] = (this.members[this.cursor].timestamp + "");
                preset[2] = this.members[this.cursor].name;
                canvas.gameClient.inputForm.configure("Hình thức trò chuyện", (byte) 8, preset);
                break;
            case 2:
                packet = GameMain.newPacket(10426);
                packet.writeLong(this.members[this.cursor].timestamp);
                canvas.gameClient.send(packet);
                break;
            case 3:
                packet = GameMain.newPacket(10417);
                packet.writeByte((byte) 1);
                packet.writeString(this.members[this.cursor].name);
                canvas.gameClient.send(packet);
                break;
            case 5:
                if (this.members[this.cursor].enabled) {
                    canvas.requestTeleport(this.members[this.cursor].timestamp);
                } else {
                    canvas.dialogBox.show(null, "Xin lỗi, chỉ có thể làm được điều này trên mạng chơi.", (byte) 19);
                }
                break;
            case 4:
                preset = new String[3];

                // The mail preset holds the recipient name, a subject built from the player's
                // label and the recipient id. The mail screen then takes over in state 51.
                preset[0] = this.members[this.cursor].name;
                preset[1] = ("Nhận bạn bè [" + canvas.playerState.label + "] Thư");
                preset[2] = (Long.toString(this.members[this.cursor].timestamp));
                canvas.getMailScreen().setMailData(preset);
                canvas.setSystemState((byte) 51);
                canvas.gangScreen = null;
                break;
            case 6:
                // Leaving only raises confirmation dialog type 38, and this method sends nothing
                // for it.
                canvas.dialogBox.show(null, "Bạn có chắc bạn muốn thoát khỏi băng đảng?", (byte) 38);
        }
    }

    /**
     * Sends the selected entry's id without setting sceneBusy, so input stays live while the reply
     * is pending.
     */
    public final void requestDetail() {
        PacketBuffer packet = GameMain.newPacket(10468);
        packet.writeLong(this.members[this.cursor].timestamp);
        GameCanvas.getInstance().gameClient.send(packet);
    }

    /**
     * The action indices match the six-item management menu from onCommand type 3. 0 appoints a
     * deputy, 1 demotes one, 2 expels, 3 sends bulk mail, 4 appoints a new leader and 5 edits the
     * description. The self-target check skips 3 and 5, which do not act on the selected row, and
     * it skips null slots left by onLeaveResult.
     */
    public final void onRoleAction(int action) {
        GameCanvas canvas = GameCanvas.getInstance();
        if ((action != 3) && (action != 5) && (this.members[this.cursor] != null)
                && (this.members[this.cursor].timestamp == canvas.playerState.timestamp)) {
            canvas.dialogBox.show(null, "Không thể thực hiện thao tác này một mình.", (byte) 19);
            return;
        }

        PacketBuffer packet;
        switch (action) {
            case 5:
                packet = GameMain.newPacket(10462);
                // The id 0 together with editingDescription = true makes the reply open the edit
                // form, not fill a row's tag.
                packet.writeLong(0L);
                canvas.gameClient.send(packet);
                this.editingDescription = true;
                GameCanvas.sceneBusy = true;
                break;
            case 0:
                if (this.members[this.cursor] == null) {
                    canvas.dialogBox.show(null, "Chọn đối tượng!", (byte) 11);
                    return;
                }
                // Role changes are checked against the local title first, so appointing an
                // existing deputy or demoting a non-deputy shows a message without contacting the
                // server.
                if (this.members[this.cursor].title.equals(this.roleNames[2])) {
                    canvas.dialogBox.show(null, "ta đã được thực tế là Phó chính, ah ...", (byte) 19);
                    return;
                }
                packet = GameMain.newPacket(10465);
                packet.writeLong(this.members[this.cursor].timestamp);
                canvas.gameClient.send(packet);
                GameCanvas.sceneBusy = true;
                break;
            case 1:
                if (this.members[this.cursor] == null) {
                    canvas.dialogBox.show(null, "Chọn đối tượng!", (byte) 11);
                    return;
                }
                if (!this.members[this.cursor].title.equals(this.roleNames[2])) {
                    canvas.dialogBox.show(null, "Phó chủ yếu thực tế ( pho\u0301 bang chu\u0309)không phải là ta ah ...", (byte) 19);
                    return;
                }
                packet = GameMain.newPacket(10466);
                packet.writeLong(this.members[this.cursor].timestamp);
                canvas.gameClient.send(packet);
                GameCanvas.sceneBusy = true;
                break;
            case 3:
                canvas.gameClient.inputForm.configure("Bulk mail", (byte) 10, null);
                break;
            case 4:
                if (this.members[this.cursor] == null) {
                    canvas.dialogBox.show(null, "Chọn đối tượng!", (byte) 11);
                    return;
                }
                packet = GameMain.newPacket(10472);
                packet.writeLong(this.members[this.cursor].timestamp);
                canvas.gameClient.send(packet);
                GameCanvas.sceneBusy = true;
                break;
            case 2:
                if (this.members[this.cursor] == null) {
                    canvas.dialogBox.show(null, "Chọn đối tượng!", (byte) 11);
                    return;
                }
                // Expelling only raises confirmation dialog type 66, and no packet is sent here.
                canvas.dialogBox.show("Mẹo", "Bạn có chắc là bạn nên" + this.members[this.cursor].name + "Đuổi ra khỏi băng nhóm, nó?",
                        (byte) 66);
        }
    }

    /**
     * Sends the selected entry's id and blocks input until a reply handler clears sceneBusy.
     */
    public final void requestMemberOp() {
        GameCanvas canvas = GameCanvas.getInstance();
        PacketBuffer packet = GameMain.newPacket(10467);
        packet.writeLong(this.members[this.cursor].timestamp);
        canvas.gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }

    /**
     * Result codes 0 to 2 only show messages. Code 3 sets the selected member's title to
     * roleNames[1] and the player's own entry to roleNames[0], stopping at the first match. Every
     * code, known or not, clears the busy flag.
     */
    public final void onJoinResult(PacketBuffer packet) {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (packet.readByte()) {
            case 0:
                canvas.dialogBox.show("Không hẹn", "Bạn không có bất kỳ băng nhóm, sai ...", (byte) 11);
                break;

            case 1:
                canvas.dialogBox.show("Không hẹn", "Bạn không có quyền truy cập không phải là chính thức tế.", (byte) 11);
                break;

            case 2:
                canvas.dialogBox.show("Không hẹn", "Không tồn tại trong Bangzhong này, có thể đã được giúp đỡ trở lại.", (byte) 11);
                break;

            case 3:
                canvas.dialogBox.show(null, "Ta dựa vào sự giúp đỡ là một cuộc hẹn thành công của thực tế chính!", (byte) 19);

                this.members[this.cursor].title = this.roleNames[1];

                for (int i = 0; i < this.members.length; i++) {
                    if (this.members[i].timestamp == canvas.playerState.timestamp) {
                        this.members[i].title = this.roleNames[0];
                        break;
                    }
                }
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Code 2 sets the selected slot to null instead of shrinking the array, so the indices of the
     * other rows and the cursor stay valid. Modes 3 and 4 skip null rows when painting, and
     * onRoleAction checks for them.
     */
    public final void onLeaveResult(PacketBuffer packet) {
        GameCanvas.sceneBusy = false;
        GameCanvas canvas = GameCanvas.getInstance();
        switch (packet.readByte()) {
            case 0:
                canvas.dialogBox.show("Hoạt động không thành công", "Bạn không có quyền truy cập không phải là chính thức tế.", (byte) 11);
                break;

            case 1:
                canvas.dialogBox.show("Hoạt động không thành công", "Không tồn tại trong Bangzhong này, có thể đã được giúp đỡ trở lại.",
                        (byte) 11);
                break;

            case 2:
                canvas.dialogBox.show(null, "Ta thành công đuổi ra khỏi sự giúp đỡ!", (byte) 19);
                this.members[this.cursor] = null;
        }
    }

    /**
     * Only code 5 changes local data. The selected title becomes roleNames[2], so later checks in
     * onRoleAction see the new deputy without fetching the list again.
     */
    public final void onInviteResult(PacketBuffer packet) {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (packet.readByte()) {
            case 0:
                canvas.dialogBox.show("Không hẹn", "Bạn không có quyền truy cập không phải là chính thức tế.", (byte) 11);
                break;

            case 1:
                canvas.dialogBox.show("Không hẹn", "Cần mỗi trực tuyến khác để hoàn thành điều này, xin vui lòng thử lại sau.", (byte) 11);
                break;

            case 2:
                canvas.dialogBox.show("Không hẹn", " có hai Phó chủ yếu thư\u0323c tê\u0301 của ...", (byte) 11);
                break;

            case 3:
                canvas.dialogBox.show("Không hẹn", "Không tồn tại trong Bangzhong này, có thể đã được giúp đỡ trở lại.", (byte) 11);
                break;

            case 4:
                canvas.dialogBox.show("Không hẹn", "ta đã được thực tế là Phó chính, ah ...", (byte) 11);
                break;

            case 5:
                canvas.dialogBox.show(null, "Bổ nhiệm Phó chính thành công thực tế để giúp người dân theo định hướng này!", (byte) 19);
                this.members[this.cursor].title = this.roleNames[2];
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * On success, code 3 turns the selected entry's title back to roleNames[0], so onRoleAction
     * then allows appointing that member again.
     */
    public final void onPromoteResult(PacketBuffer packet) {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (packet.readByte()) {
            case 0:
                canvas.dialogBox.show("Hoạt động không thành công", "Bạn không có quyền truy cập không phải là chính thức tế.", (byte) 11);
                break;

            case 1:
                canvas.dialogBox.show("Hoạt động không thành công", "Không tồn tại trong Bangzhong này, có thể đã được giúp đỡ trở lại.",
                        (byte) 11);
                break;

            case 2:
                canvas.dialogBox.show("Hoạt động không thành công", "Phó chủ yếu thực tế ( pho\u0301 bang chu\u0309)không phải là ta ah ...", (byte) 11);
                break;

            case 3:
                canvas.dialogBox.show(null, "Thuyên giảm thành công của ta Phó bài chính thực tế!", (byte) 19);
                this.members[this.cursor].title = this.roleNames[0];
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * editingDescription picks the destination: true opens the edit form prefilled with the
     * received text, and false caches the text in the selected entry. An empty reply is replaced
     * with a fixed message, which keeps tag non-null, so onActionKey does not request it again.
     */
    public final void onDescriptionResult(PacketBuffer packet) {
        if (this.editingDescription) {
            GameCanvas.getInstance().gameClient.inputForm.configure("Thay đổi mô tả", (byte) 10, new String[] { packet.readString() });
        } else {
            this.members[this.cursor].tag = packet.readString();
            if ((this.members[this.cursor].tag == null) || (this.members[this.cursor].tag.length() <= 0)) {
                this.members[this.cursor].tag = "Các băng đảng hiện tại không cung cấp bất kỳ mô tả";
            }
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Keys other than -7 are ignored until a list exists and while the detail panel is open. Up
     * and down move only within the visible window. Key 35 ('#') and key 42 ('*') page first
     * through rows already loaded and only then request the next or previous server page.
     */
    private void onCommand(int key, int type) {
        if ((this.members == null) && (key != -7)) {
            return;
        }
        if ((this.viewingDetail) && (key != -7)) {
            return;
        }

        switch (key) {
            case -7:
                // While the detail panel is open, back only closes the panel and the screen stays
                // open.
                if (this.viewingDetail) {
                    this.viewingDetail = false;
                    break;
                }
                resetView();
                break;

            case -6:
            case -5:
                if (type == 1) {
                    if (this.menuType == 2) {
                        GameCanvas.getInstance().hudPanel.show(new String[] { "(1) View", "(2) bằng cách thêm", "(3) tìm kiếm" }, (byte) 36, false,
                                true);
                    } else {
                        GameCanvas.getInstance().hudPanel.show(new String[] { "(1) để nhập", "(2) Tìm kiếm" }, (byte) 36, false, true);
                    }
                } else if (type == 2) {
                    // In select mode, confirming hands the selected member's name, id and a
                    // subject to message form type 6 and then leaves the screen.
                    if (this.selectMode) {
                        if (this.members.length <= 0) {
                            return;
                        }
                        String[] preset = new String[3];
                        preset[0] = this.members[this.cursor].name;
                        preset[1] = (this.members[this.cursor].timestamp + "");
                        preset[2] = ("Nhận bạn bè [" + GameCanvas.getInstance().playerState.label + "] Thư");
                        GameCanvas.getInstance().gameClient.inputForm.configure("Thông báo nội dung", (byte) 6, preset);
                        resetView();
                    } else {
                        GameCanvas.getInstance().hudPanel.show(new String[] { "(1) View", "(2) chat", "(3) team up", "(4) Bạn bè", "(5) e-mail",
                                "(6) Thuận Nghĩa", "(7) trở lại giúp đỡ" }, (byte) 38, false, true);
                    }
                } else if (type == 3) {
                    GameCanvas.getInstance().hudPanel.show(new String[] { "(1) Bổ nhiệm Phó chính thực tế,", "(2) Phó chính thực tế để nâng(???)",
                            "(3) đuổi ra khỏi băng nhóm", "(4) Bulk Mail", "(5) Bổ nhiệm thực tế chính", "(6) sửa đổi bản mô tả" }, (byte) 39,
                            false, true);
                } else if (type != 4) {
                    System.out.println("------factionList_Key ty == ?-------");
                }

                break;
            case -2:
                // The cursor stops at the last row of the window. For example, with firstRow 10
                // and rowsPerPage 10 it stops at 19, and key 35 is needed to go further.
                if (this.cursor >= this.firstRow + this.rowsPerPage - 1) {
                    break;
                }
                if (this.cursor >= this.members.length - 1) {
                    break;
                }
                this.cursor += 1;
                break;
            case -1:
                if (this.cursor <= this.firstRow) {
                    break;
                }
                this.cursor -= 1;
                break;
            case 35:
                // Local paging comes first. For example, with 25 rows loaded and 10 per page,
                // firstRow moves 0 → 10 → 20. From 20, 20 + 10 < 25 fails, so page + 1 is
                // requested if it does not exceed pageCount.
                if (this.firstRow + this.rowsPerPage < this.members.length) {
                    this.firstRow += this.rowsPerPage;
                    this.firstRow = Math.min(this.members.length - 1, this.firstRow);
                    this.cursor = this.firstRow;
                } else if (this.page < this.pageCount) {
                    requestList(this.page + 1, type);
                    // With pagedBack false, onDataReceived places the window at the first of the
                    // newly appended rows.
                    this.pagedBack = false;
                }
                break;
            case 42:
                if (this.firstRow > 0) {
                    this.firstRow -= this.rowsPerPage;
                    // A partial step back is clamped at the top. For example, firstRow 5 with 10
                    // rows per page becomes 0.
                    this.firstRow = Math.max(0, this.firstRow);
                    this.cursor = this.firstRow;
                } else if (this.firstPage > 1) {
                    // Going back before firstPage discards the loaded rows. onDataReceived then
                    // starts a new array holding only the earlier page, and pagedBack makes it
                    // show that page's last window.
                    this.members = null;
                    requestList(this.firstPage - 1, type);
                    this.pagedBack = true;
                }
        }
    }

    /**
     * Maps result codes 0 to 6 to messages. Any other code shows nothing, but the busy flag is
     * cleared in every case.
     */
    public static void showResult(PacketBuffer packet) {
        GameCanvas.sceneBusy = false;
        String message = null;

        switch (packet.readByte()) {

            case 0:
                message = "Đăng ký thời gian đã trôi qua ...";
                break;

            case 1:
                message = "Bạn chưa tham gia bất kỳ băng đảng";
                break;

            case 2:
                message = "Bạn không có một thực tế chính không thể thực hiện thao tác này";
                break;

            case 3:
                message = "Bạn đã đăng ký tại các thành phố khác trong sự kiểm soát của chiến tranh, không được phép ngồi trong hơn";
                break;

            case 4:
                message = "Đã được người đầu tiên áp dụng trong thời gian tới tôi sẽ dừng lại.";
                break;

            case 5:
                message = "Thật không may, Guibang không có đủ tiền để tham gia kiểm soát của chiến tranh.";
                break;

            case 6:
                message = "Xin chúc mừng, đăng ký thành công, hãy chú ý đến thông báo mới nhất của chiến tranh.";
        }

        if (message != null)
            GameCanvas.getInstance().dialogBox.show(null, message, (byte) 11);
    }

    /**
     * On success, code 4 reads the new vote count and stores it in the selected entry's url field,
     * which the election view draws in its vote column. Any code other than 2, 3 or 4 is reported
     * as a failure.
     */
    public final void onVoteResult(PacketBuffer packet) {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (packet.readByte()) {
            case 2:
                canvas.dialogBox.show("Không để bình chọn", "Bạn đã bỏ phiếu.", (byte) 11);
                break;

            case 3:
                canvas.dialogBox.show("Không để bình chọn", "Ứng cử viên này không tồn tại, có thể đã được giúp đỡ trở lại.", (byte) 19);
                break;

            case 4:
                canvas.dialogBox.show(null, "Bình chọn thành công!", (byte) 19);
                this.members[this.cursor].url = (packet.readShort() + "");
                break;

            default:
                canvas.dialogBox.show(null, "Bình chọn không thành công!", (byte) 11);
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Returns the canvas to state 30 and drops its reference to this screen. The fields are also
     * reset, so this object starts clean if it is reused.
     */
    private void resetView() {
        GameCanvas.getInstance().setSystemState((byte) 30);
        GameCanvas.getInstance().gangScreen = null;
        this.page = 0;
        this.pageCount = 0;
        this.cursor = 0;
    }

    /**
     * The reply holds an optional string (type 3 only), then pageCount, page and count bytes,
     * followed by count records whose layout depends on type. The bytes are masked with 0xFF, so
     * 200 reads as 200, not -56. A pageCount of 0 only shows a message. A count of 0 means the
     * requested page was past the end, so page steps back one. Other replies append to members or
     * replace it.
     */
    public final void onDataReceived(PacketBuffer packet, int type) {
        if (type == 3) {
            this.highlightName = packet.readString();
            if (75 != GameCanvas.getInstance().getSystemState2()) {
                // highlightName is read before setMode runs, and setMode does not touch it, so it
                // survives the mode switch. The list is then parsed into the state setMode just
                // cleared.
                setMode((byte) 8);
            }
        }
        this.pageCount = (packet.readByte() & 0xFF);
        if (this.pageCount <= 0) {
            GameCanvas.getInstance().dialogBox.show(null, "Không có thông tin có thể được hiển thị!", (byte) 11);
            GameCanvas.sceneBusy = false;
            return;
        }
        this.page = (packet.readByte() & 0xFF);
        int len = packet.readByte() & 0xFF;
        if (len <= 0) {
            if (this.page > 0) {
                this.page -= 1;
            }
            GameCanvas.getInstance().dialogBox.show(null, "Dữ liệu đã đạt tới lúc kết thúc của nó!", (byte) 11);
        } else {
            int ix = 0;
            // A fresh array is started when none exists or when more than 50 rows have built up.
            // Only then does firstPage take the new page number. Otherwise the old rows are copied
            // to the front of a larger array, and ix starts after them.
            if ((this.members == null) || (this.members.length > 50)) {
                this.members = new NetEntry[len];
                this.firstPage = this.page;
            } else {
                ix = this.members.length;

                NetEntry[] entry = new NetEntry[this.members.length + len];

                for (int i = 0; i < this.members.length; i++) {
                    entry[i] = this.members[i];
                }
                this.members = null;
                this.members = entry;
            }

            for (int i = 0; i < len; i++) {
                if (type == 1) {
                    this.members[ix] = new NetEntry();
                    this.members[ix].timestamp = packet.readLong();
                    this.members[ix].name = packet.readString();
                    this.members[ix].title = packet.readString();
                    this.members[ix].url = (packet.readShort() + "");
                } else if (type == 2) {
                    this.members[ix] = new NetEntry();
                    this.members[ix].timestamp = packet.readLong();
                    this.members[ix].name = packet.readString();
                    // The role byte indexes roleNames directly.
                    this.members[ix].title = this.roleNames[packet.readByte()];
                    this.members[ix].enabled = packet.readBoolean();
                } else if (type == 3) {
                    this.members[ix] = new NetEntry();
                    // In type 3 records, the name column holds an unsigned 16-bit number as text.
                    this.members[ix].name = ((packet.readShort() & 0xFFFF) + "");
                    this.members[ix].title = packet.readString();
                    this.members[ix].url = ((packet.readShort() & 0xFFFF) + "");
                } else {
                    // An unknown type leaves its slot null, which stops the row loop in paint
                    // modes 2, 6 and 8.
                    System.out.println("-----err:" + ix);
                }
                ix++;
            }

            // After a back fetch, the window opens at len - len % rowsPerPage. For example, 25
            // rows with 10 per page opens at 20. When this lands exactly on rowsPerPage, as with
            // 10 rows of 10, non-type-3 lists reset to 0 so a full single window is shown from its
            // top.
            if ((this.pagedBack) && (this.firstRow != -1)) {
                this.cursor = (this.firstRow = len - len % this.rowsPerPage);
                if ((type != 3) && (this.cursor == this.rowsPerPage)) {
                    this.cursor = (this.firstRow = 0);
                }
            } else {
                // After a forward or first fetch, the window and cursor start at the first newly
                // received row. For example, 20 old rows plus 10 new ones put firstRow at 20.
                this.firstRow = (this.members.length - len);
                this.cursor = (this.members.length - len);
            }
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Search results always form a single page (page = pageCount = 1), so paging never requests
     * more. Each record carries its tag, so the detail panel needs no extra request, and the
     * timestamp is only one byte. Clearing mapTiles makes the next paint record new tap
     * rectangles.
     */
    public final void onSearchResult(PacketBuffer packet) {
        this.page = (this.pageCount = 1);
        int len = packet.readByte() & 0xFF;
        if (len <= 0) {
            GameCanvas.getInstance().dialogBox.show(null, "Hiện nay không có chiến tranh có thể tham gia!", (byte) 11);
        } else {
            this.members = new NetEntry[len];
            this.firstPage = this.page;
            for (int i = 0; i < len; i++) {
                this.members[i] = new NetEntry();
                this.members[i].timestamp = packet.readByte();
                this.members[i].name = packet.readString();
                this.members[i].title = packet.readString();
                this.members[i].tag = packet.readString();
            }
            this.cursor = (this.firstRow = 0);
        }
        GameCanvas.sceneBusy = false;
        GameCanvas.getInstance().mapTiles = null;
    }

    /**
     * A hit becomes a one-row list shown from row 0. A miss leaves an empty array rather than
     * null, so the list views stay open and the message explains why nothing is shown.
     */
    public final void onListLoaded(PacketBuffer packet) {
        boolean ok = packet.readBoolean();
        if (ok) {
            this.members = new NetEntry[1];

            this.members[0] = new NetEntry();
            this.members[0].timestamp = packet.readLong();
            this.members[0].name = packet.readString();
            this.members[0].title = packet.readString();
            this.members[0].url = (packet.readShort() + "");

            this.firstRow = 0;
            this.cursor = 0;
        } else {
            this.members = new NetEntry[0];
            GameCanvas.getInstance().dialogBox.show(null, "Tìm kiếm không thành công: không thể tìm thấy phù hợp với băng đảng.", (byte) 11);
        }
        GameCanvas.sceneBusy = false;
        GameCanvas.getInstance().mapTiles = null;
    }

    /**
     * Each candidate's title comes from the canvas levelNames table, indexed by a byte. The level
     * and vote count are stored as decimal text for the election view's columns. An empty reply
     * leaves members as it was.
     */
    public final void onMemberListLoaded(PacketBuffer packet) {
        int num = packet.readByte() & 0xFF;
        if (num <= 0) {
            GameCanvas.getInstance().dialogBox.show(null, "Danh sách ứng cử viên trô\u0301ng,trơ\u0309 lại  sau !", (byte) 11);
        } else {
            this.members = new NetEntry[num];
            for (int i = 0; i < num; i++) {
                this.members[i] = new NetEntry();
                this.members[i].timestamp = packet.readLong();
                this.members[i].name = packet.readString();
                this.members[i].title = GameCanvas.getInstance().levelNames[packet.readByte()];
                this.members[i].level = (packet.readByte() + "");
                this.members[i].url = (packet.readShort() + "");
            }
        }
        GameCanvas.sceneBusy = false;
        GameCanvas.getInstance().mapTiles = null;
    }

    /**
     * The strip at the bottom, the height of deleteTask plus 3, holds two arrow buttons on either
     * side of the centre, 41 pixels wide on wide screens and 31 otherwise. The left button acts as
     * key 42 and the right as key 35. Taps above the strip are matched against the rectangles
     * paint recorded.
     */
    public final void pointerPressed(int x, int y) {
        if (GameCanvas.sceneBusy) {
            return;
        }

        int top = GameCanvas.getScreenHeight() - GameImages.deleteTask.getHeight() - 3;

        if (y > top) {
            int dx = GameCanvas.wideScreen ? 41 : 31;
            if (UiDraw.isInRect(x, y, (GameCanvas.getScreenWidth() >> 1) - dx, top, dx, GameImages.deleteTask.getHeight())) {
                onKey(42);
            } else if (UiDraw.isInRect(x, y, GameCanvas.getScreenWidth() >> 1, top, dx, GameImages.deleteTask.getHeight())) {
                onKey(35);
            }

        } else {
            GameCanvas canvas = GameCanvas.getInstance();
            for (int i = 0; (canvas.mapTiles != null) && (i < canvas.mapTiles.length); i++) {
                if (UiDraw.isInRect(x, y, canvas.mapTiles[i][0], canvas.mapTiles[i][1], canvas.mapTiles[i][2], canvas.mapTiles[i][3])) {
                    // The tap is turned into simulated key presses that move the cursor from its
                    // on-screen row (cursor - firstRow) to the tapped row. For example, with the
                    // selection on row 2 and a tap on row 5, three -2 presses are sent through
                    // GameCanvas.keyPressed. A tap on the row that is already selected confirms it
                    // with -5.
                    int offset = Math.max(0, this.cursor - this.firstRow);
                    if (i < offset) {
                        for (int j = 0; j < offset - i; j++) {
                            GameCanvas.getInstance().keyPressed(-1);
                        }
                    } else if (i > offset) {
                        for (int j = 0; j < i - offset; j++) {
                            GameCanvas.getInstance().keyPressed(-2);
                        }
                    } else {
                        GameCanvas.getInstance().keyPressed(-5);
                    }
                    return;
                }
            }
        }
    }
}
