/*
 * Runs an auction UI with four painted views: a two-entry top menu (paintSearch), a category
 * picker (paintSell), the player's shelf list (paintBid) and an item grid (paint). The grid serves
 * both the player's own items and paged market listings. Server replies arrive through the read*,
 * update* and on*Result methods, which fill items or shelfItems and clear GameCanvas.sceneBusy.
 * Input arrives through handleCommand, handleCategoryCommand, handleMainMenuCommand,
 * handleOptionCommand and the pointerPressed* methods, which send requests and set sceneBusy so
 * that later input is ignored until the reply lands. paint and paintBid recompute the shared
 * selectedIndex every frame, and the pointer handlers read rectangles that the paint methods
 * store, so a view has to be painted before its pointer handler runs.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AuctionScreen {
    /**
     * Shared canvas that supplies dialogBox, hudPanel, playerState, gameClient, mapTiles and
     * setSystemState to every view of this screen.
     */
    private GameCanvas session = GameCanvas.getInstance();
    
    /**
     * Created on first use; while it is visible it takes every key in handleCommand and every tap
     * in pointerPressed, and paint draws it only in viewMode 1.
     */
    private InputDialog inputPanel = null;
    
    /**
     * All access goes through this getter, so the dialog exists before handleCommand,
     * pointerPressed or paint ask whether it is visible.
     */
    public final InputDialog getInputPanel() {
        if (inputPanel == null) {
            inputPanel = new InputDialog();
        }
        return inputPanel;
    }
    
    /**
     * Entries of the top menu drawn by paintSearch; the highlighted index is what viewMode holds.
     */
    private final String[] mainMenuItems = {"Một trong những ke hang của tôi", "2 Taobao"};
    
    /**
     * 0 selects the grid flow that draws playerMoney and opens the listing form on confirm; 1
     * selects the market grid with the buy panel and bid menu. Both flows share items, pageIndex
     * and the cursor fields.
     */
    private int viewMode = 0;
    
    /**
     * Categories drawn by paintSell; the chosen index is sent as a byte by requestPage, and
     * readPage expects an extra colour byte only for indices 0 to 2.
     */
    private final String[] categoryNames = {"1 vũ khí", "2 Equipment", "3 Accessories", "4 items"};
    
    /**
     * Index into categoryNames, kept between 0 and 3 by handleMainMenuCommand and
     * pointerPressedSell.
     */
    private int categoryIndex = 0;
    
    /**
     * Highlighted row in paintBid, from 0 to rows - 1 (3 or 4); added to pageIndex times rows to
     * give the shelf selectedIndex.
     */
    private int shelfSelection = 0;
    
    /**
     * True while the listing form is open in viewMode 0; handleCommand then sends every key to
     * handleEditCommand, and paint draws the form and returns early.
     */
    private boolean editing = false;
    
    /**
     * True while the buy-now panel is open in viewMode 1; handleCommand and pointerPressed then
     * route input to handleBidPanelCommand.
     */
    private boolean biddingOpen = false;
    
    /**
     * Six form rows: indices 0 to 2 are text fields backed by priceText, startPriceText and
     * bidStepText, and indices 3 to 5 are a radio group whose state sits in paymentModes[editField
     * - 3].
     */
    private final String[] editLabels = {"Số lượng", "Buy It Now", "Giá khởi điểm", "1 giờ", "8 giờ", "12 giờ"};
    
    /**
     * Focused form row, kept in 0..5 by handleEditCommand; pointerPressed can also set it directly
     * to the tapped row.
     */
    private int editField = 0;
    
    /**
     * Image drawn over the radio box of the selected row in the listing form.
     */
    private Image blankImage;
    
    /**
     * Radio state for form rows 3 to 5; the form reset and handleEditCommand keep exactly one
     * entry true, and submitAuction turns it into the duration byte 1, 8 or 12.
     */
    private boolean[] paymentModes = {true, false, false};
    
    /**
     * Id of the item the form was opened for; copied when the form opens and written first by
     * submitAuction.
     */
    private long editingItemId = 0;
    
    /**
     * Kind of the item being listed, written as the last byte of the listing packet.
     */
    private byte editingItemType;
    
    /**
     * Text of form row 0. It is compared with the item's count, parsed as a byte and sent as the
     * quantity, and typing keeps it at 99 or below.
     */
    private String priceText = "";
    
    /**
     * Text of form row 1. Typing is limited to 9 digits, so Integer.parseInt cannot overflow
     * (999,999,999 fits in an int); it is sent as the first int of the listing, and 0 is sent when
     * it is blank.
     */
    private String startPriceText = "";
    
    /**
     * Text of form row 2, with the same 9-digit limit; it is sent as the second int of the
     * listing, and 0 is sent when it is blank.
     */
    private String bidStepText = "";
    
    /**
     * Set by handleBidCommand to 0 for buy-now or 1 for a bid, so that onBidResult knows which
     * success branch applies; it is -1 until the first choice.
     */
    private byte pendingAction = -1;
    
    /**
     * Selects one of two fixed layouts: 9x4 grid cells of 24 pixels with 5 shelf rows, or 8x3
     * cells of 20 pixels with 4 shelf rows.
     */
    private boolean largeScreen = GameCanvas.wideScreen;
    
    /**
     * Zero-based page shown in the grid or the shelf list; it is sent one-based by requestPage.
     */
    private int pageIndex = 0;
    
    /**
     * Number of pages. It is computed in readItemList, fixed by readShelfList, and taken from the
     * server in readPage.
     */
    private int pageCount = 1;
    
    /**
     * Grid cursor column, wrapped into 0..columns-1 by handleCommand.
     */
    private int selectedColumn = 0;
    
    /**
     * Grid cursor row, wrapped into 0..rows-1 by handleCommand.
     */
    private int selectedRow = 0;
    
    /**
     * Absolute index into items (grid views) or shelfItems (paintBid) of the highlighted slot. The
     * command and result handlers use the value left by the last paint.
     */
    public int selectedIndex = 0;
    
    /**
     * Grid contents. In viewMode 0 readItemList fills the whole list at once; in viewMode 1
     * readPage sizes the array once and fills it page by page. Null means nothing is loaded, which
     * makes requestPage send. Slots become null when a reply reports that the item is gone.
     */
    AuctionItem[] items = null;
    
    /**
     * Shelf slots filled by readShelfList. The default of 20 equals both fixed layouts: 5 rows x 4
     * pages and 4 rows x 5 pages.
     */
    AuctionItem[] shelfItems = new AuctionItem[20];
    
    /**
     * Money read with the item list; drawn in viewMode 0 and compared with the storage fee in
     * validateBidInput.
     */
    private int playerMoney = 0;
    
    public AuctionScreen() {
        // damageImage feeds only the touch digit strip, so it is loaded only on pointer devices.
        // itemsPerPage equals the cells per grid page (9x4 = 36, 8x3 = 24), so one requested page
        // fills exactly one screen.
        blankImage = GameImages.loadFromResource("/image/selectblank-4.png");
        if (GameCanvas.hasPointerEvents) {
            damageImage = GameImages.loadFromResource("/image/damage2.png");
        }
        itemsPerPage = (byte) (!largeScreen ? 24 : 36);
    }
    
    /**
     * Reads the item list fields in a fixed wire order; the broken flag is present only for kind
     * 2, so this order must match the sender. The new array replaces items, and pageCount is
     * rounded up: 30 items at 24 per page gives 1 full page plus 1 for the 6 left over, so 2
     * pages. An empty list gives 0.
     */
    public final void readItemList(PacketBuffer packet) {
        playerMoney = packet.readInt();
        byte count = packet.readByte();
        items = new AuctionItem[count];
        for (int index = 0; index < count; index++) {
            AuctionItem item = new AuctionItem(this);
            item.id = packet.readLong();
            item.count = packet.readByte();
            item.iconId = packet.readByte();
            item.description = packet.readString();
            // Masking with 0xFF turns the signed byte into 0..255, so icon ids above 127 still
            // build a positive file name.
            item.icon = GameImages.loadFromResource("/image/item/" + (item.iconId & 0xFF) + ".png");
            item.kind = packet.readByte();
            item.marketPrice = packet.readInt();
            if (item.kind == 2) {
                item.broken = packet.readBoolean();
            }
            items[index] = item;
        }
        pageIndex = 0;
        pageCount = (items.length / itemsPerPage);
        if (items.length % itemsPerPage > 0) {
            pageCount++;
        }
        // Clearing sceneBusy re-enables every input handler and stops paint from drawing the busy
        // dialog.
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Each result code from 0 to 3 shows its own message, and only code 1 carries a payload: an
     * item id, followed by a new count for each slot holding that id. Whatever the code, the reply
     * clears sceneBusy and closes the listing form.
     */
    public final void onBuyResult(PacketBuffer packet) {
        byte result;
        if ((result = packet.readByte()) == 0) {
            session.dialogBox.show(null, "Nhập không thành công: không thể tìm thấy việc tiêu thụ hàng hóa!", (byte)19);
        } else if (result == 1) {
            session.dialogBox.show(null, "Item was added to our success!", (byte)19);
            long itemId = packet.readLong();
            for (int index = 0; index < items.length; index++) {
                if (items[index] != null && (items[index]).id == itemId) {
                    (items[index]).count = (byte) packet.readInt();
                    if ((items[index]).count == 0) {
                        items[index] = null;
                    }
                }
            }
        } else if (result == 2) {
            session.dialogBox.show(null, "Nhập thất bại: Taobao kho đầy, hãy kiên nhẫn!", (byte)19);
        } else if (result == 3) {
            session.dialogBox.show(null, "Nhập thất bại: tiền không đủ để trả lệ phí bán đấu giá lưu trữ!", (byte)19);
        }
        GameCanvas.sceneBusy = false;
        editing = false;
    }
    
    /**
     * Field order differs from readItemList: the description comes before the icon id and count,
     * and frequency and timeLeft are extra. The view returns to the first shelf page, and
     * pageCount is fixed at 4 or 5 instead of being derived from the count, so rows x pages is 20
     * on both layouts.
     */
    public final void readShelfList(PacketBuffer packet) {
        short count = packet.readShort();
        shelfItems = new AuctionItem[count];
        for (int index = 0; index < count; index++) {
            AuctionItem item = new AuctionItem(this);
            item.id = packet.readLong();
            item.description = packet.readString();
            item.iconId = packet.readByte();
            item.count = packet.readByte();
            item.icon = GameImages.loadFromResource("/image/item/" + (item.iconId & 0xFF) + ".png");
            item.frequency = packet.readShort();
            item.kind = packet.readByte();
            item.buyNowPrice = packet.readInt();
            item.timeLeft = packet.readByte();
            shelfItems[index] = item;
        }
        pageIndex = 0;
        pageCount = (largeScreen ? 4: 5);
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * On code 1, the first shelf slot whose id equals the currently selected shelf item is
     * emptied, so selectedIndex must still point at the item the reply refers to. Code 2 shows a
     * tip dialog of kind 57, and other non-zero codes show nothing. Every path clears sceneBusy.
     */
    public final void onSellResult(PacketBuffer packet) {
        byte result;
        if ((result = packet.readByte()) == 0) {
            session.dialogBox.show(null, "Kệ không thành công, không thể tìm thấy việc tiêu thụ hàng hóa", (byte)19);
        } else {
            if (result == 1) {
                session.dialogBox.show(null, "Kệ thành công", (byte)19);
                long itemId = shelfItems[selectedIndex].id;
                AuctionScreen screen = this;
                for (int index = 0; index < screen.shelfItems.length; index++) {
                    if (screen.shelfItems[index] != null && (screen.shelfItems[index]).id == itemId) {
                        screen.shelfItems[index] = null;
                        break;
                    }
                }
                GameCanvas.sceneBusy = false;
                return;
            }
            if (result == 2) {
                session.dialogBox.show("Mẹo", "ba l\u00f4 c\u1ee7a b\u1ea1n \u0111\u00e2\u0300y b\u1ea1n c\u1ea7n ph\u1ea3i ngay l\u1eadp t\u1ee9c l\u00e0m s\u1ea1ch t\u00fai?", (byte)57);
            }
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * The server sends the total page count, then the item count for this page. The array is
     * allocated only when items is null, sized itemsPerPage * pageCount, so a later change in
     * pageCount does not resize it.
     */
    public final void readPage(PacketBuffer packet) {
        pageCount = packet.readShort();
        byte count = packet.readByte();
        if (items == null) {
            items = new AuctionItem[itemsPerPage * pageCount];
        }
        // Items go at this page's offset. With 24 per page, pageIndex 2 fills slots 48 up to 48 +
        // count - 1, so pageIndex must still be the page that was requested.
        for (int index = pageIndex * itemsPerPage; index < pageIndex * itemsPerPage + count; index++) {
            AuctionItem item = new AuctionItem(this);
            item.id = packet.readLong();
            switch(categoryIndex) {
                case 0:
                case 1:
                case 2:
                    // Categories 0 to 2 carry one extra byte, stored minus one as an index into
                    // UiLayout.palette for the name colour in the buy panel, and are marked kind
                    // 2. Category 3 has no such byte and is marked kind 0.
                    item.colorIndex = (byte) (packet.readByte() - 1);
                    item.kind = 2;
                    break;
                default:
                    item.kind = 0;
                    break;
            }
            item.name = packet.readString();
            item.iconId = packet.readByte();
            item.icon = GameImages.loadFromResource("/image/item/" + (item.iconId & 0xFF) + ".png");
            item.count = packet.readByte();
            item.buyNowPrice = packet.readInt();
            item.marketPrice = packet.readInt();
            item.description = packet.readString();
            // Compared with session.playerState.timestamp in handleBidCommand to refuse a second
            // bid on the same item.
            item.highestBidderId = packet.readLong();
            items[index] = item;
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Success means different things depending on pendingAction. After buy-now (0), the selected
     * item's id is removed from items. After a bid, the message echoes the typed amount and the
     * item is marked with the player's value, so handleBidCommand refuses another bid. Codes 2 to
     * 5 show their reasons, and biddingOpen is closed only on success.
     */
    public final void onBidResult(PacketBuffer packet) {
        byte result;
        if ((result = packet.readByte()) == 0) {
            session.dialogBox.show(null, "Bán đấu giá không thành công!", (byte)19);
        } else if (result == 1) {
            if (pendingAction == 0) {
                session.dialogBox.show(null, "Taobao thành công!", (byte)19);
                long itemId = items[selectedIndex].id;
                AuctionScreen screen = this;
                for (int index = 0; index < screen.items.length; index++) {
                    if (screen.items[index] != null && (screen.items[index]).id == itemId) {
                        screen.items[index] = null;
                        break;
                    }
                }
            } else {
                session.dialogBox.show(null, "Bán đấu giá thành công (trả trước tiền:" + getInputPanel().inputText.trim() + "!)", (byte)19);
                (items[selectedIndex]).highestBidderId = session.playerState.timestamp;
            }
            biddingOpen = false;
        } else if (result == 2) {
            session.dialogBox.show(null, "Không đủ tiền trong ba lô để bán!", (byte)19);
        } else if (result == 3) {
            session.dialogBox.show(null, "Không thể mua hàng của riêng mình kệ!", (byte)19);
        } else if (result == 4) {
            session.dialogBox.show(null, "Không được thấp hơn giá đấu giá cao nhất", (byte)19);
        } else if (result == 5) {
            session.dialogBox.show(null, "B\u00e0i n\u00e0y kh\u00f4ng th\u1ec3 ch\u00e0o gi\u00e1 b\u00e1n \u0111\u1ea5u gi\u00e1, gi\u00e1 b\u00e1n \u0111\u1ea5u gi\u00e1 ch\u1ec9 c\u00f3 th\u1ec3 la\u0300 m\u1ed9t!", (byte)19);
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Replaces the description of the selected grid item, which drawScrollingText shows below the
     * grid; this needs items loaded and selectedIndex in range.
     */
    public final void updateItemDescription(PacketBuffer packet) {
        (items[selectedIndex]).description = packet.readString();
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * viewMode chooses the target: 0 updates shelfItems and 1 updates items. For any other mode
     * the string is not read.
     */
    public final void updateCurrentDescription(PacketBuffer packet) {
        if (viewMode == 0) {
            (shelfItems[selectedIndex]).description = packet.readString();
        } else if (viewMode == 1) {
            (items[selectedIndex]).description = packet.readString();
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Ignored while a request is pending. -7 closes the panel and sets system state 62. -6 and -5
     * send packet 10917 with the id, a zero byte and the buy-now price, then set sceneBusy; the
     * panel stays open until a successful onBidResult closes it.
     */
    private void handleBidPanelCommand(int command) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        PacketBuffer packet;
        switch(command) {
            case -7:
                session.setSystemState((byte)62);
                biddingOpen = false;
                break;
            case -6:
            case -5:
                packet = GameMain.newPacket(10917);
                packet.writeLong((items[selectedIndex]).id);
                packet.writeByte((byte) 0);
                packet.writeInt((items[selectedIndex]).buyNowPrice);
                GameCanvas.getInstance().gameClient.send(packet);
                GameCanvas.sceneBusy = true;
                break;
        }
    }
    
    /**
     * Ignored while busy. -1 and -2 move editField within 0..5 without wrapping, and -7 closes the
     * form. 35 and -8 delete the last character of the focused text field, and keys 48 to 57
     * append the digit keyCode - 48. Keys that do not apply to the focused row do nothing.
     */
    private void handleEditCommand(int keyCode) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        switch(keyCode) {
            case -1:
                if (editField > 0) {
                    editField--;
                }
                break;
            case -2:
                if (editField < editLabels.length - 1) {
                    editField++;
                }
                break;
            case -7:
                session.setSystemState((byte)62);
                editing = false;
                break;
            case -6:
            case -5:
                // A confirm on a radio row selects it when it is not set: choosing row 4 clears
                // all three entries, then sets entry 1. A second confirm on the row that is
                // already set goes on to validation, and a confirm on a text row validates at
                // once.
                if (editField > 2) {
                    if (!paymentModes[(editField - 3)]) {
                        for (int index = 0; index < 3; index++) {
                            paymentModes[index] = false;
                        }
                        paymentModes[(editField - 3)] = true;
                    } else {
                        validateBidInput();
                    }
                } else {
                    validateBidInput();
                }
                break;
            case 35:
                // Deleting removes the last digit of the focused field; an empty field stays
                // empty.
                if (editField == 0) {
                    int len;
                    if ((len = priceText.trim().length()) > 0) {
                        priceText = priceText.substring(0, len - 1);
                    }
                    break;
                } if (editField == 1) {
                    int len;
                    if ((len = startPriceText.trim().length()) > 0) {
                        startPriceText = startPriceText.substring(0, len - 1);
                    }
                    break;
                } if (editField == 2) {
                    int len;
                    if ((len = bidStepText.trim().length()) > 0) {
                        bidStepText = bidStepText.substring(0, len - 1);
                    }
                    break;
                }
                break;
            case -8:
                if (editField == 0) {
                    int len;
                    if ((len = priceText.trim().length()) > 0) {
                        priceText = priceText.substring(0, len - 1);
                    }
                    break;
                } if (editField == 1) {
                    int len;
                    if ((len = startPriceText.trim().length()) > 0) {
                        startPriceText = startPriceText.substring(0, len - 1);
                    }
                    break;
                } if (editField == 2) {
                    int len;
                    if ((len = bidStepText.trim().length()) > 0) {
                        bidStepText = bidStepText.substring(0, len - 1);
                    }
                    break;
                }
                break;
            // Appending "0" is refused when the result would still parse as 0, so no field can
            // begin with zero: "" + "0" gives 0 and is rejected, while "5" + "0" gives 50 and is
            // accepted. Row 0 must also stay at 99 or below, so "10" + "0" = 100 is rejected.
            case 48:
                if (editField == 0) {
                    if (Integer.parseInt(priceText.trim() + (keyCode - 48)) <= 99 && Integer.parseInt(priceText.trim() + "0") > 0) {
                        priceText = priceText.trim() + "0";
                    }
                    break;
                } if (editField == 1) {
                    if (startPriceText.trim().length() < 9 && Integer.parseInt(startPriceText.trim() + "0") > 0) {
                        startPriceText = startPriceText.trim() + "0";
                    }
                    break;
                } if (editField == 2) {
                    if (bidStepText.trim().length() < 9 && Integer.parseInt(bidStepText.trim() + "0") > 0) {
                        bidStepText = bidStepText.trim() + "0";
                    }
                    break;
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
                if (editField == 0) {
                    // Row 0 takes a digit only while the result stays at 99 or below: "9" then 5
                    // gives 95, and any third digit would give at least 100 and is refused. Rows 1
                    // and 2 accept up to 9 characters.
                    if (Integer.parseInt(priceText.trim() + (keyCode - 48)) <= 99) {
                        priceText = priceText.trim() + (keyCode - 48);
                    }
                    break;
                } if (editField == 1) {
                    if (startPriceText.trim().length() < 9) {
                        startPriceText = startPriceText.trim() + (keyCode - 48);
                    }
                    break;
                } if (editField == 2) {
                    if (bidStepText.trim().length() < 9) {
                        bidStepText = bidStepText.trim() + (keyCode - 48);
                    }
                    break;
                }
                break;
        }
    }
    
    /**
     * Checks the rules in order and stops at the first failure, showing a kind 19 message: row 0
     * not blank, row 0 not above the item's count, rows 1 and 2 not both blank, row 1 at least row
     * 0 x marketPrice, row 1 not blank and not 0, row 2 (when given) at least row 0 x marketPrice,
     * and the fee within playerMoney. Passing every rule shows a kind 51 confirmation with the
     * fee; this method sends nothing itself.
     */
    private void validateBidInput() {
        if (priceText != null && priceText.equals("")) {
            session.dialogBox.show(null, "Số lượng các mặt hàng không thể để trống!", (byte)19);
            return;
        }
        // items[selectedIndex] is still the item the form was opened for, because while editing
        // the arrow keys move editField and leave the grid cursor alone.
        if (Byte.parseByte(priceText.trim()) > items[selectedIndex].count) {
            session.dialogBox.show(null, "Số lượng các mặt hàng không  được nhiều hơn số tiền ban đầu" + items[selectedIndex].count + "!", (byte)19);
            return;
        }
        if (startPriceText != null && startPriceText.equals("") && bidStepText != null && bidStepText.equals("")) {
            session.dialogBox.show(null, "Gia\u0301 va\u0300 gia\u0301 kh\u01a1\u0309i \u0111i\u00ea\u0309m kh\u00f4ng th\u00ea\u0309 \u0111\u00ea\u0309 tr\u00f4\u0301ng", (byte)19);
            return;
        }
        // The floor is row 0 times marketPrice: with a quantity of 3 and a marketPrice of 40, row
        // 1 must be at least 120.
        if (startPriceText != null && !startPriceText.equals("") && Integer.parseInt(startPriceText.trim()) < Byte.parseByte(priceText.trim()) * items[selectedIndex].marketPrice) {
            session.dialogBox.show(null, "Một mức giá không thấp hơn giá thị trường" + (Byte.parseByte(priceText.trim()) * items[selectedIndex].marketPrice) + "!", (byte)19);
            return;
        }
        if (startPriceText == null || startPriceText.equals("") || Integer.parseInt(startPriceText.trim()) == 0) {
            session.dialogBox.show(null, "M\u1ed9t m\u1ee9c gi\u00e1 kh\u00f4ng th\u1ec3 =0 ho\u1eb7c \u0111\u00ea\u0309 tr\u00f4\u0301ng", (byte)19);
            return;
        }
        if (bidStepText != null && !bidStepText.equals("") && Integer.parseInt(bidStepText.trim()) < Byte.parseByte(priceText.trim()) * items[selectedIndex].marketPrice) {
            session.dialogBox.show(null, "Giá khởi điểm không ít hơn giá thị trường" + (Byte.parseByte(priceText.trim()) * items[selectedIndex].marketPrice) + "!", (byte)19);
            return;
        }
        int fee;
        // The fee is quantity x marketPrice / 50 in integer division, raised to 1 when it rounds
        // to 0: 3 x 40 = 120 gives 2, and 1 x 30 = 30 gives 0, so 1.
        if ((fee = (Byte.parseByte(priceText.trim()) * items[selectedIndex].marketPrice) / 50) == 0) {
            fee = 1;
        }
        if (fee > playerMoney) {
            session.dialogBox.show(null, "Không đủ tiền để trả phí cho các kệ lưu trữ!", (byte)19);
            return;
        }
        session.dialogBox.show(null, "các mục nhập phải trả lệ phí giam giữ" + fee + "Cho dù các kệ?", (byte)51);
    }
    
    /**
     * Writes the listing in this order: item id (long), quantity (byte), row 1 (int, 0 when
     * blank), row 2 (int, 0 when blank), duration (byte from the set radio row), item kind (byte).
     * It sets sceneBusy, which a reply handler clears. priceText has to parse as a byte, as
     * validateBidInput already checked.
     */
    public final void submitAuction() {
        PacketBuffer packet = GameMain.newPacket(10913);
        packet.writeLong(editingItemId);
        packet.writeByte(Byte.parseByte(priceText.trim()));
        if (startPriceText != null && startPriceText.equals("")) {
            packet.writeInt(0);
        } else {
            packet.writeInt(Integer.parseInt(startPriceText.trim()));
        }
        if (bidStepText != null && bidStepText.equals("")) {
            packet.writeInt(0);
        } else {
            packet.writeInt(Integer.parseInt(bidStepText.trim()));
        }
        // Exactly one paymentModes entry is true, so exactly one duration byte is written; its
        // value is the number in the matching label of editLabels rows 3 to 5.
        if (paymentModes[0]) {
            packet.writeByte((byte) 1);
        } else if (paymentModes[1]) {
            packet.writeByte((byte) 8);
        } else if (paymentModes[2]) {
            packet.writeByte((byte) 12);
        }
        packet.writeByte(editingItemType);
        GameCanvas.getInstance().gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }
    
    /**
     * Draws the grid for both view modes. Shared parts come first: background, list and
     * description panels, cells, the selected item's description, cursor frame, page counter,
     * bottom icons and busy dialog. Then come the mode's banner and soft-key labels, then any
     * overlay (listing form, buy panel, input dialog), so that overlays sit on top.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        int bannerY = 0 + GameImages.titleBlank.getHeight();
        int width = GameCanvas.getScreenWidth();
        int height = GameCanvas.getScreenHeight() - bannerY - (GameImages.menuWord.getHeight() + 6);
        // Height of the grid panel; the description panel gets the rest. With a lineHeight of 16
        // the large layout gives 116 + 16 + 4 + 24 = 160.
        int listHeight = largeScreen ? (116 + UiLayout.lineHeight + 4 + 24): (74 + UiLayout.lineHeight + 2 + 20);
        UiDraw.drawNineSlice(0, bannerY, width, listHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        UiDraw.drawNineSlice(0, bannerY + listHeight, width, height - listHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        int columns = largeScreen ? 9: 8;
        int rows = largeScreen ? 4: 3;
        // mapTiles is filled only while it is null, so whichever view paints first sets the
        // rectangles until the field is set back to null. Here each cell is stored column-major at
        // col * rows + row, while items are indexed row-major, and pointerPressed converts back
        // with index / rows and index % rows.
        boolean needTileMap = session.mapTiles == null && GameCanvas.hasPointerEvents;
        if (needTileMap) {
            session.mapTiles = new int[rows * columns][4];
        }
        byte sourceWidth = (byte) (GameImages.itemBlank.getWidth() >> 1);
        byte sourceHeight = (byte) GameImages.itemBlank.getHeight();
        byte flagWidth = (byte) (GameImages.redItem.getWidth() >> 1);
        byte flagHeight = (byte) GameImages.redItem.getHeight();
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                // Centres the grid horizontally: on the small layout 8 cells x 20 = 160 pixels, so
                // a width of 176 leaves an offset of 8, and column 2 starts at x = 48.
                short slotX = (short) (col * (largeScreen ? 24 : 20) + ((width - columns * (largeScreen ? 24 : 20)) >> 1));
                short slotY = (short) (bannerY + row * (largeScreen ? 24 : 20) + (largeScreen ? 10: 7));
                UiDraw.drawImageRegion(slotX, slotY, GameImages.itemBlank, 0, 0, sourceWidth, sourceHeight, graphics);
                if (needTileMap) {
                    session.mapTiles[col * rows + row][0] = slotX;
                    session.mapTiles[col * rows + row][1] = slotY;
                    session.mapTiles[col * rows + row][2] = sourceWidth;
                    session.mapTiles[col * rows + row][3] = sourceHeight;
                }
                // Row-major index within the page: on the large layout, page 1, row 2, column 3
                // gives 36 + 18 + 3 = 57.
                short itemIndex = (short) (pageIndex * (columns * rows) + columns * row + col);
                if (items != null && itemIndex < items.length && items[itemIndex] != null) {
                    AuctionItem item = items[itemIndex];
                    graphics.drawImage(item.icon, slotX + (sourceWidth >> 1), slotY + (sourceHeight >> 1), 3);
                    if (item.broken) {
                        UiDraw.drawImageRegion(slotX + ((sourceWidth - flagWidth) >> 1), slotY + ((sourceHeight - flagHeight) >> 1), GameImages.redItem, 0, 0, flagWidth, flagHeight, graphics);
                    }
                    // Stack sizes use 5-pixel digit glyphs cut from icon02 at x = 5 x digit. A
                    // count of 23 draws the tens glyph from x 10 and the ones glyph from x 15; a
                    // count of 1 draws no number.
                    if (item.count > 1) {
                        if (item.count > 9) {
                            UiDraw.drawImageRegion(slotX + item.icon.getWidth() - 10, slotY + item.icon.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (item.count / 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                        }
                        UiDraw.drawImageRegion(slotX + item.icon.getWidth() - 5, slotY + item.icon.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (item.count % 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                    }
                }
            }
        }
        if (items != null) {
            // The selection is recomputed from the cursor and the page on every frame; the
            // handlers act on this value, so a cursor move takes effect only after the next paint.
            selectedIndex = selectedRow * columns + selectedColumn + pageIndex * (columns * rows);
            if (selectedIndex < items.length && items[selectedIndex] != null) {
                graphics.setColor(1326079);
                UiDraw.drawScrollingText(items[selectedIndex].description, 0 + (largeScreen ? 14: 9), bannerY + listHeight + (largeScreen ? 10: 8), width - ((largeScreen ? 14: 9) << 1), height - listHeight - ((largeScreen ? 10: 8) << 1), graphics);
            }
        }
        // Cursor frame drawn 2 pixels outside the selected cell, using the same position formula
        // as the cells.
        UiDraw.drawSmallCornerFrame((short) (selectedColumn * (largeScreen ? 24 : 20) + ((width - columns * (largeScreen ? 24 : 20)) >> 1)) - 2, (short) (bannerY + selectedRow * (largeScreen ? 24 : 20) + (largeScreen ? 10: 7)) - 2, sourceWidth + 3, sourceHeight + 3, graphics);
        short numberX = (short) (width - 18 - ((largeScreen ? 8 : 6) << 1));
        short numberY = (short) (bannerY + listHeight - (largeScreen ? 18: 15));
        // Draws "current/total": the slash is the region at x 80 or 60 in icon01, placed after the
        // page number by multiplying drawNumber's return value by 9 or 7 pixels.
        short slashX = (short) (numberX + UiDraw.drawNumber(pageIndex + 1, numberX, numberY, GameImages.icon01, largeScreen ? 8 : 6, graphics, 20) * (largeScreen ? 9: 7));
        UiDraw.drawImageRegion(slashX, numberY, GameImages.icon01, (largeScreen ? 80: 60), 0, (largeScreen ? 8: 6), (largeScreen ? 12: 9), graphics);
        short countX = (short) (slashX + (largeScreen ? 9: 7));
        UiDraw.drawNumber(pageCount, countX, numberY, GameImages.icon01, largeScreen ? 8: 6, graphics, 20);
        // An extra bottom icon appears for a kind 2 selection, and the next-page icon only when a
        // later page exists. pointerPressed uses the same split, testing itemRects[0] and [2] in
        // the kind 2 case and [1] otherwise.
        if (items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].kind == 2) {
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 8, 24, graphics);
            if (pageIndex < pageCount - 1) {
                UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 20, graphics);
            }
        } else {
            if (pageIndex < pageCount - 1) {
                UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 20, graphics);
            }
        }
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, graphics);
        }
        if (viewMode == 0) {
            // viewMode 0 draws its banner, the player's money next to the money icon and its
            // soft-key labels; the form, when open, is drawn over the grid.
            UiDraw.drawBannerText("k\u00ea\u0323 ha\u0300ng", 0, 0, graphics);
            UiDraw.drawImageRegion((largeScreen ? 150 : 113) - GameImages.moneyIcon.getWidth() - 2, largeScreen ? 15 : 12, GameImages.moneyIcon, 0, 0, GameImages.moneyIcon.getWidth(), GameImages.moneyIcon.getHeight(), graphics);
            UiDraw.drawNumber(playerMoney, largeScreen ? 150 : 113, largeScreen ? 15 : 12, GameImages.icon01, largeScreen ? 8: 6, graphics, 20);
            UiDraw.drawLabelPair("Xác định", "Quay trở lại", graphics);
            if (editing) {
                int screenWidth = GameCanvas.getScreenWidth();
                int screenHeight = GameCanvas.getScreenHeight();
                // Seven rows (six fields plus the button row) at lineHeight - 2 each, plus 17
                // pixels of padding: a lineHeight of 16 gives 17 + 7 x 14 = 115.
                int panelHeight = 6 + 5 + 6 + (editLabels.length + 1) * (UiLayout.lineHeight - 2);
                int panelX = (screenWidth - 140) / 2;
                int panelY = (screenHeight - panelHeight) / 2 - 20;
                UiDraw.drawNineSlice(panelX, panelY, 140, panelHeight, GameImages.blankBox, 0, 0, GameImages.blankBox.getWidth(), GameImages.blankBox.getHeight(), graphics);
                panelY += 6 + 6;
                boolean needHitBoxes = false;
                // editHitBoxes holds the six row boxes, then confirm, the middle icon and back at
                // indices 6, 7 and 8. They are built only on the first touch paint, so later
                // layout changes do not move them.
                if (editHitBoxes == null && GameCanvas.hasPointerEvents) {
                    editHitBoxes = new int[editLabels.length + 3][4];
                    needHitBoxes = true;
                }
                for (int index = 0; index < editLabels.length; index++) {
                    if (index < 3) {
                        graphics.setColor(0);
                        graphics.drawString(editLabels[index], panelX + 6 + 16, panelY, 20);
                        UiDraw.fillPanel(panelX + 6 + 16 + 40, panelY, 68, UiLayout.lineHeight - 3, graphics);
                        if (needHitBoxes) {
                            editHitBoxes[index][0] = panelX + 6 + 16;
                            editHitBoxes[index][1] = panelY;
                            editHitBoxes[index][2] = 68;
                            editHitBoxes[index][3] = UiLayout.lineHeight - 3;
                        }
                        graphics.setColor(0);
                        if (index == 0) {
                            graphics.drawString(priceText.trim(), panelX + 6 + 16 + 40 + 1, panelY, 20);
                        } else if (index == 1) {
                            graphics.drawString(startPriceText.trim(), panelX + 6 + 16 + 40 + 1, panelY, 20);
                        } else if (index == 2) {
                            graphics.drawString(bidStepText.trim(), panelX + 6 + 16 + 40 + 1, panelY, 20);
                        }
                    } else {
                        // Radio rows draw an empty box from skillBlank and lay blankImage over it
                        // when paymentModes marks that row.
                        UiDraw.drawImageRegion(panelX + 6 + 16, panelY, GameImages.skillBlank, 0, 0, GameImages.skillBlank.getWidth(), GameImages.skillBlank.getHeight(), graphics);
                        if (needHitBoxes) {
                            editHitBoxes[index][0] = panelX + 6 + 16;
                            editHitBoxes[index][1] = panelY;
                            editHitBoxes[index][2] = GameImages.skillBlank.getWidth();
                            editHitBoxes[index][3] = GameImages.skillBlank.getHeight();
                        }
                        if (paymentModes[index - 3]) {
                            UiDraw.drawImageRegion(panelX + 6 + 16, panelY, blankImage, 0, 0, blankImage.getWidth(), blankImage.getHeight(), graphics);
                        }
                        graphics.setColor(0);
                        graphics.drawString(editLabels[index], panelX + 6 + 16 + GameImages.skillBlank.getWidth() + 2, panelY, 20);
                    }
                    if (index == editField) {
                        UiDraw.drawIcon(panelX + 6, panelY, graphics);
                        graphics.setColor(0);
                        // On even frames the focused text field is drawn again with a trailing '|'
                        // over the plain text, which makes a blinking cursor.
                        if (GameCanvas.frameCounter % 2 == 0) {
                            if (editField == 0) {
                                graphics.drawString(priceText.trim() + "|", panelX + 6 + 16 + 40 + 1, panelY, 20);
                            } else if (editField == 1) {
                                graphics.drawString(startPriceText.trim() + "|", panelX + 6 + 16 + 40 + 1, panelY, 20);
                            } else if (editField == 2) {
                                graphics.drawString(bidStepText.trim() + "|", panelX + 6 + 16 + 40 + 1, panelY, 20);
                            }
                        }
                    }
                    panelY += UiLayout.lineHeight - 2;
                }
                graphics.setColor(1326079);
                graphics.drawString("Xác định", panelX + 8, panelY, 20);
                UiDraw.drawIconSlot(panelX + 70, panelY, 4, 17, graphics);
                graphics.drawString("Quay trở lại", panelX + 140 - 10, panelY, 24);
                if (needHitBoxes) {
                    editHitBoxes[editLabels.length][0] = panelX + 8;
                    editHitBoxes[editLabels.length][1] = panelY;
                    editHitBoxes[editLabels.length][2] = UiLayout.font.stringWidth("Xác định");
                    editHitBoxes[editLabels.length][3] = UiLayout.lineHeight;
                    editHitBoxes[editLabels.length + 1][0] = panelX + 70 - (UiLayout.sideGap >> 1);
                    editHitBoxes[editLabels.length + 1][1] = panelY;
                    editHitBoxes[editLabels.length + 1][2] = UiLayout.sideGap;
                    editHitBoxes[editLabels.length + 1][3] = GameImages.deleteTask.getHeight();
                    editHitBoxes[editLabels.length + 2][0] = panelX + 140 - 10 - UiLayout.font.stringWidth("Quay trở lại");
                    editHitBoxes[editLabels.length + 2][1] = panelY;
                    editHitBoxes[editLabels.length + 2][2] = UiLayout.font.stringWidth("Quay trở lại");
                    editHitBoxes[editLabels.length + 2][3] = UiLayout.lineHeight;
                }
                // Touch digit strip: ten 11x16 glyphs taken from damageImage at x = cell x 11 and
                // spaced 14 pixels apart, so cell 3 sits at stripX + 5 + 42 = stripX + 47.
                // pointerPressed maps cell n to key 48 + n.
                if (GameCanvas.hasPointerEvents) {
                    boolean needQuantityBoxes = false;
                    if (quantityHitBoxes == null) {
                        quantityHitBoxes = new int[10][4];
                        needQuantityBoxes = true;
                    }
                    int stripX = (GameCanvas.getScreenWidth() - 150) >> 1;
                    int stripY = GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6 - 5 - 27;
                    UiDraw.drawNineSlice(stripX, stripY, 150, 27, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);
                    for (int cell = 0; cell < 10; cell++) {
                        int cellX = stripX + cell * 3 + cell * 11 + 5;
                        int cellY = stripY + 5;
                        UiDraw.drawImageRegion(cellX, cellY, damageImage, cell * 11, 0, 11, 16, graphics);
                        if (needQuantityBoxes) {
                            quantityHitBoxes[cell][0] = cellX;
                            quantityHitBoxes[cell][1] = cellY;
                            quantityHitBoxes[cell][2] = 11;
                            quantityHitBoxes[cell][3] = 16;
                        }
                    }
                }
                // Drawn again here because the early return skips the rest of paint, including the
                // input dialog.
                if (GameCanvas.sceneBusy) {
                    UiDraw.drawDialog(null, graphics);
                }
                return;
            }
        } else if (viewMode == 1) {
            UiDraw.drawBannerText("Taobao", 0, 0, graphics);
            UiDraw.drawLabelPair("Menu", "Quay trở lại", graphics);
            // Buy panel: the icon, the name in the palette colour chosen by colorIndex, the
            // buy-now price and two text buttons, whose boxes are stored once in bidHitBoxes for
            // touch.
            if (biddingOpen) {
                int screenWidth = GameCanvas.getScreenWidth();
                int screenHeight = GameCanvas.getScreenHeight();
                int panelX = (screenWidth - 140) / 2;
                int panelY = (screenHeight - 72) / 2;
                UiDraw.drawNineSlice(panelX, panelY, 140, 72, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
                UiDraw.drawImageRegion(panelX + 10, panelY + 10, items[selectedIndex].icon, 0, 0, items[selectedIndex].icon.getWidth(), items[selectedIndex].icon.getHeight(), graphics);
                graphics.setColor(UiLayout.palette[items[selectedIndex].colorIndex]);
                graphics.drawString(items[selectedIndex].name, panelX + 10 + items[selectedIndex].icon.getWidth() + 5, panelY + 10, 20);
                graphics.setColor(592137);
                graphics.drawString("Buy It Now:" + items[selectedIndex].buyNowPrice + "Vàng", panelX + 10, panelY + 10 + items[selectedIndex].icon.getHeight() + 5, 20);
                graphics.setColor(1326079);
                graphics.drawString("Xác định", panelX + 15, panelY + 72 - 20, 20);
                graphics.drawString("Quay trở lại", panelX + 140 - 15, panelY + 72 - 20, 24);
                if (bidHitBoxes == null && GameCanvas.hasPointerEvents) {
                    bidHitBoxes = new int[2][4];
                    bidHitBoxes[0][0] = panelX + 15;
                    bidHitBoxes[0][1] = panelY + 72 - 20;
                    bidHitBoxes[0][2] = UiLayout.font.stringWidth("Xác định");
                    bidHitBoxes[0][3] = UiLayout.lineHeight;
                    bidHitBoxes[1][0] = panelX + 140 - 15 - UiLayout.font.stringWidth("Quay trở lại");
                    bidHitBoxes[1][1] = panelY + 72 - 20;
                    bidHitBoxes[1][2] = UiLayout.font.stringWidth("Quay trở lại");
                    bidHitBoxes[1][3] = UiLayout.lineHeight;
                }
                if (GameCanvas.sceneBusy) {
                    UiDraw.drawDialog(null, graphics);
                }
            }
            // The input dialog is painted last so that it covers the grid and the buy panel.
            if (getInputPanel().isVisible()) {
                getInputPanel().paint(graphics);
            }
        }
    }
    
    /**
     * Taps are ignored while busy. Otherwise the visible input dialog takes the tap first, then
     * the open form, then the buy panel, then the bottom hotspots, then the grid cells. The form
     * and buy-panel branches return even when nothing was hit.
     */
    public final void pointerPressed(int x, int y) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        if (!getInputPanel().isVisible()) {
            int index;
            if (editing) {
                for (index = 0; index < editHitBoxes.length; index++) {
                    if (UiDraw.isInRect(x, y, editHitBoxes[index][0], editHitBoxes[index][1], editHitBoxes[index][2], editHitBoxes[index][3])) {
                        // With nine boxes, index 6 is confirm (-6), index 7 sends 35, which
                        // deletes a digit, and index 8 is back (-7). A tap on a row that already
                        // has focus acts as confirm, and a tap on any other row only moves the
                        // focus.
                        if (index >= editHitBoxes.length - 3) {
                            if (index == editHitBoxes.length - 3) {
                                handleEditCommand(-6);
                            } else if (index == editHitBoxes.length - 2) {
                                handleEditCommand(35);
                            } else if (index == editHitBoxes.length - 1) {
                                handleEditCommand(-7);
                            }
                        } else if (editField == index) {
                            handleEditCommand(-6);
                        } else {
                            editField = index;
                        }
                        break;
                    }
                }
                // Checked after the form rows; each strip cell feeds the matching digit key into
                // handleEditCommand.
                for (index = 0; quantityHitBoxes != null && index < quantityHitBoxes.length; index++) {
                    if (UiDraw.isInRect(x, y, quantityHitBoxes[index][0], quantityHitBoxes[index][1], quantityHitBoxes[index][2], quantityHitBoxes[index][3])) {
                        switch(index) {
                            case 0:
                                handleEditCommand(48);
                                break;
                            case 1:
                                handleEditCommand(49);
                                break;
                            case 2:
                                handleEditCommand(50);
                                break;
                            case 3:
                                handleEditCommand(51);
                                break;
                            case 4:
                                handleEditCommand(52);
                                break;
                            case 5:
                                handleEditCommand(53);
                                break;
                            case 6:
                                handleEditCommand(54);
                                break;
                            case 7:
                                handleEditCommand(55);
                                break;
                            case 8:
                                handleEditCommand(56);
                                break;
                            case 9:
                                handleEditCommand(57);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
                return;
            } if (biddingOpen) {
                if (GameCanvas.sceneBusy) {
                    return;
                }
                for (index = 0; index < bidHitBoxes.length; index++) {
                    if (UiDraw.isInRect(x, y, bidHitBoxes[index][0], bidHitBoxes[index][1], bidHitBoxes[index][2], bidHitBoxes[index][3])) {
                        if (index == 0) {
                            handleBidPanelCommand(-6);
                        } else if (index == 1) {
                            handleBidPanelCommand(-7);
                        }
                        break;
                    }
                }
                return;
            }
            if (items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].kind == 2) {
                if (UiDraw.isInRect(x, y, UiLayout.itemRects[0][0], UiLayout.itemRects[0][1], UiLayout.itemRects[0][2], UiLayout.itemRects[0][3])) {
                    handleCommand(42);
                    return;
                } if (UiDraw.isInRect(x, y, UiLayout.itemRects[2][0], UiLayout.itemRects[2][1], UiLayout.itemRects[2][2], UiLayout.itemRects[2][3])) {
                    handleCommand(35);
                    return;
                }
            } else {
                if (UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
                    handleCommand(35);
                    return;
                }
            }
            // Turns a column-major tile index back into a cell: on the large layout index 10 is
            // column 2, row 2. A tap on the cell already selected acts as the confirm key, and any
            // other tap only moves the cursor.
            for (index = 0; index < session.mapTiles.length; index++) {
                if (UiDraw.isInRect(x, y, session.mapTiles[index][0], session.mapTiles[index][1], session.mapTiles[index][2], session.mapTiles[index][3])) {
                    if (selectedColumn == index / (largeScreen ? 4 : 3) && selectedRow == index % (largeScreen ? 4 : 3)) {
                        handleCommand(-6);
                        return;
                    }
                    selectedColumn = index / (largeScreen ? 4 : 3);
                    selectedRow = index % (largeScreen ? 4 : 3);
                    return;
                }
            }
            return;
        }
        getInputPanel().handlePointer(x, y);
    }
    
    /**
     * Cases 0 to 2 line up with the choices of handleBidCommand: 0 needs an occupied slot, 1 also
     * needs a non-zero marketPrice, and 2 needs a previous page. Every other code is allowed.
     * Cases 0 and 1 need items loaded.
     */
    public final boolean canPerform(int keyCode) {
        switch (keyCode) {
            case 0:
                if (selectedIndex < items.length && items[selectedIndex] != null) {
                    return true;
                }
                return false;
            case 1:
                if (selectedIndex < items.length && items[selectedIndex] != null) {
                    if (items[selectedIndex].marketPrice == 0) {
                        return false;
                    }
                    return true;
                }
                return false;
            case 2:
                if (pageIndex > 0) {
                    return true;
                }
                return false;
            default:
                return true;
        }
    }
    
    /**
     * Ignored while busy. Keys go to the visible input dialog first, then to the open form or buy
     * panel, and only otherwise to grid navigation and the actions below.
     */
    public final void handleCommand(int keyCode) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        if (!getInputPanel().isVisible()) {
            PacketBuffer packet;
            if (editing) {
                handleEditCommand(keyCode);
                return;
            } if (biddingOpen) {
                handleBidPanelCommand(keyCode);
                return;
            }
            switch(keyCode) {
                // Back: viewMode 0 sends packet 10912 and switches to state 60, and viewMode 1
                // switches to state 61. Either way items is dropped, so the next grid entry must
                // reload it.
                case -7:
                    if (viewMode == 0) {
                        packet = GameMain.newPacket(10912);
                        GameCanvas.getInstance().gameClient.send(packet);
                        GameCanvas.sceneBusy = true;
                        session.setSystemState((byte)60);
                    } else if (viewMode == 1) {
                        session.setSystemState((byte)61);
                    }
                    items = null;
                    break;
                case -6:
                case -5:
                    if (viewMode == 0) {
                        // Broken items cannot be listed. Otherwise the form is pre-filled: a count
                        // of 5 at marketPrice 20 gives "5" and "100", row 2 blank and the first
                        // radio row set.
                        if (selectedIndex < items.length && items[selectedIndex] != null && (items[selectedIndex]).broken) {
                            session.dialogBox.show(null, "Sửa chữa các hạng mục hư hỏng, vui lòng hoàn tất việc bán đấu giá sau ", (byte)19);
                        } else {
                            if (selectedIndex < items.length && items[selectedIndex] != null) {
                                editing = true;
                                editingItemId = (items[selectedIndex]).id;
                                editingItemType = (items[selectedIndex]).kind;
                                priceText = (items[selectedIndex]).count + "";
                                startPriceText = (items[selectedIndex].count * items[selectedIndex].marketPrice) + "";
                                bidStepText = "";
                                paymentModes[0] = true;
                                paymentModes[1] = false;
                                paymentModes[2] = false;
                            }
                        }
                    } else if (viewMode == 1) {
                        // Opens a three-entry menu of kind 30 whose entries match the cases of
                        // handleBidCommand and canPerform.
                        session.hudPanel.show(new String[]{"(1) một giá", "(2) bán đấu giá", "(3) trên trang"}, (byte)30, false, false);
                    }
                    break;
                case -4:
                    selectedColumn = (selectedColumn + 1) % (largeScreen ? 9 : 8);
                    break;
                case -3:
                    // Adding the column count before subtracting keeps the remainder non-negative:
                    // moving left from column 0 on the large layout gives (0 + 9 - 1) % 9 = 8.
                    selectedColumn = (selectedColumn + (largeScreen ? 9 : 8) - 1) % (largeScreen ? 9 : 8);
                    break;
                case -2:
                    selectedRow = (selectedRow + 1) % (largeScreen ? 4 : 3);
                    break;
                case -1:
                    selectedRow = (selectedRow + (largeScreen ? 4 : 3) - 1) % (largeScreen ? 4 : 3);
                    break;
                case 35:
                    // Advances only before the last page; requestPage then asks the server only if
                    // that page has not been loaded yet.
                    if (pageIndex < pageCount - 1) {
                        pageIndex++;
                        requestPage();
                    }
                    break;
                case 42:
                    if (viewMode == 0) {
                        AuctionItem[] list = items;
                        // For kind 2 items packet 10717 goes out at most once per item object,
                        // because the requested flag is set when it is sent.
                        if ((selectedIndex < list.length) && list[selectedIndex] != null && (list[selectedIndex]).kind == 2 && !(list[selectedIndex]).requested) {
                            packet = GameMain.newPacket(10717);
                            packet.writeLong((list[selectedIndex]).id);
                            GameCanvas.getInstance().gameClient.send(packet);
                            GameCanvas.sceneBusy = true;
                            (list[selectedIndex]).requested = true;
                        }
                    } else if (viewMode == 1) {
                        requestTrade(items);
                    }
                    break;
            }
            return;
        }
        getInputPanel().handleKey(keyCode);
    }
    
    /**
     * Choice 0 records buy-now and opens the buy panel. Choice 1 records a bid, refuses it when
     * marketPrice is 0 or the player already holds the highest bid, and otherwise opens the input
     * dialog starting at marketPrice + 1. Choice 2 steps back a page. pendingAction is set before
     * the checks, so a refused bid still leaves it at 1.
     */
    public final void handleBidCommand(int command) {
        switch(command) {
            case 0:
                pendingAction = 0;
                biddingOpen = true;
                break;
            case 1:
                pendingAction = 1;
                if (items[selectedIndex].marketPrice == 0) {
                    session.dialogBox.show(null, "Các mục bán đấu giá chỉ có thể sử dụng một giá!", (byte)19);
                    return;
                }
                if ((items[selectedIndex]).highestBidderId == session.playerState.timestamp) {
                    session.dialogBox.show("Mẹo", "Bạn đã trả giá cao nhất, không thể tiếp tục trả giá, xin vui lòng chờ tin tốt!", (byte)19);
                    return;
                }
                getInputPanel().showWithValue("Nhập giá:", (byte) 4, true, items[selectedIndex].marketPrice + 1);
                break;
            case 2:
                if (pageIndex > 0) {
                    pageIndex--;
                    requestPage();
                }
                break;
        }
    }
    
    /**
     * Draws the shelf list: column headers, one cell per row with icon, stack size, frequency,
     * price and time left, then the selected item's description, the page counter and soft-key
     * labels that depend on whether the selected slot is occupied.
     */
    public final void paintBid(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawBannerText("K\u1ec7 (gian ha\u0300ng) c\u1ee7a t\u00f4i", 0, 0, graphics);
        int bannerY = 0 + GameImages.titleBlank.getHeight();
        int sheetWidth = GameCanvas.getScreenWidth();
        int sheetHeight = GameCanvas.getScreenHeight() - bannerY - (GameImages.menuWord.getHeight() + 6);
        int listHeight = largeScreen ? (116 + UiLayout.lineHeight + 4 + 24): (74 + UiLayout.lineHeight + 2 + 20);
        UiDraw.drawNineSlice(0, bannerY, sheetWidth, listHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        UiDraw.drawNineSlice(0, bannerY + listHeight, sheetWidth, sheetHeight - listHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        graphics.setColor(592137);
        graphics.drawString("Tần số", sheetWidth / 5 + 5, bannerY + 3, 20);
        graphics.drawString("Giá cao nhất", sheetWidth / 5 * 3, bannerY + 3, 17);
        graphics.drawString("Thời gian", (sheetWidth / 5 << 2) + 5, bannerY + 3, 20);
        boolean needTileMap = session.mapTiles == null && GameCanvas.hasPointerEvents;
        if (needTileMap) {
            // Here mapTiles holds one rectangle per shelf row, which pointerPressedBid reads by
            // row index.
            session.mapTiles = new int[largeScreen ? 5 : 4][4];
        }
        byte cellWidth = (byte) (GameImages.itemBlank.getWidth() >> 1);
        byte cellHeight = (byte) GameImages.itemBlank.getHeight();
        for (int rowIndex = 0; rowIndex < (largeScreen ? 5 : 4); rowIndex++) {
            UiDraw.drawImageRegion(10, bannerY + 2 + 17 + rowIndex * (largeScreen ? 24 : 20), GameImages.itemBlank, 0, 0, cellWidth, cellHeight, graphics);
            if (needTileMap) {
                session.mapTiles[rowIndex][0] = 10;
                session.mapTiles[rowIndex][1] = bannerY + 2 + 17 + rowIndex * (largeScreen ? 24 : 20);
                session.mapTiles[rowIndex][2] = cellWidth;
                session.mapTiles[rowIndex][3] = cellHeight;
            }
            if (rowIndex == this.shelfSelection) {
                UiDraw.drawSmallCornerFrame(8, bannerY + 2 + 17 + rowIndex * (largeScreen ? 24 : 20) - 2, cellWidth + 3, cellHeight + 3, graphics);
            }
        }
        int firstIndex;
        int row;
        // Shows the current shelf page: with 4 rows, page 2 covers entries 8 to 11, which are
        // drawn in rows 0 to 3 through itemIndex % rows.
        for (int itemIndex = firstIndex = this.pageIndex * (largeScreen ? 5 : 4); (this.shelfItems != null) && itemIndex < this.shelfItems.length && itemIndex < firstIndex + (largeScreen ? 5 : 4); ++itemIndex) {
            if (this.shelfItems[itemIndex] != null) {
                row = itemIndex % (largeScreen ? 5 : 4);
                UiDraw.drawImageRegion(10 + (largeScreen ? 2 : 1), bannerY + 2 + 17 + row * (largeScreen ? 24 : 20) + (largeScreen ? 2 : 1), this.shelfItems[itemIndex].icon, 0, 0, 18, 18, graphics);
                if (this.shelfItems[itemIndex].count > 1) {
                    if (this.shelfItems[itemIndex].count > 9) {
                        UiDraw.drawImageRegion(10 + (largeScreen ? 2 : 1) + (this.shelfItems[itemIndex].icon.getWidth() - 10), bannerY + 2 + 17 + row * (largeScreen ? 24 : 20) + (largeScreen ? 2 : 1) + (this.shelfItems[itemIndex].icon.getHeight() - GameImages.icon02.getHeight()), GameImages.icon02, 5 * (this.shelfItems[itemIndex].count / 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                    }
                    UiDraw.drawImageRegion(10 + (largeScreen ? 2 : 1) + (this.shelfItems[itemIndex].icon.getWidth() - 5), bannerY + 2 + 17 + row * (largeScreen ? 24 : 20) + (largeScreen ? 2 : 1) + (this.shelfItems[itemIndex].icon.getHeight() - GameImages.icon02.getHeight()), GameImages.icon02, 5 * (this.shelfItems[itemIndex].count % 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                }
                graphics.setColor(1326079);
                graphics.drawString(this.shelfItems[itemIndex].frequency + "", sheetWidth / 5 + 5, bannerY + 2 + 17 + row * (largeScreen ? 24 : 20), 20);
                graphics.drawString(this.shelfItems[itemIndex].buyNowPrice + "Vàng", sheetWidth / 5 * 3, bannerY + 2 + 17 + row * (largeScreen ? 24 : 20), 17);
                graphics.drawString(this.shelfItems[itemIndex].timeLeft + "", (sheetWidth / 5 << 2) + 5, bannerY + 2 + 17 + row * (largeScreen ? 24 : 20), 20);
            }
        }
        if (this.shelfItems != null) {
            // The shelf selection is the row plus the page offset and is recomputed every frame
            // for handleCategoryCommand and onSellResult.
            this.selectedIndex = this.shelfSelection + this.pageIndex * (largeScreen ? 5 : 4);
            if (this.selectedIndex < this.shelfItems.length && this.shelfItems[this.selectedIndex] != null) {
                graphics.setColor(1326079);
                UiDraw.drawScrollingText(this.shelfItems[this.selectedIndex].description, 0 + (largeScreen ? 14 : 9), bannerY + listHeight + (largeScreen ? 10 : 8), sheetWidth - ((largeScreen ? 14 : 9) << 1), sheetHeight - listHeight - ((largeScreen ? 10 : 8) << 1), graphics);
            }
        }
        // The page counter uses fixed positions here, unlike paint, which places the slash after
        // the drawn number.
        UiDraw.drawNumber(this.pageIndex + 1, sheetWidth - 18 - ((largeScreen ? 8 : 6) << 1), bannerY + listHeight - (largeScreen ? 18 : 15), GameImages.icon01, largeScreen ? 8 : 6, graphics, 20);
        UiDraw.drawImageRegion(sheetWidth - 18 - (largeScreen ? 8 : 6), bannerY + listHeight - (largeScreen ? 18 : 15), GameImages.icon01, (largeScreen ? 80 : 60), 0, (largeScreen ? 8 : 6), (largeScreen ? 12 : 9), graphics);
        UiDraw.drawNumber(this.pageCount, sheetWidth - 18, bannerY + listHeight - (largeScreen ? 18 : 15), GameImages.icon01, largeScreen ? 8 : 6, graphics, 20);
        // The left label matches what confirm does in handleCategoryCommand: a dialog about the
        // occupied slot, or a request for an empty one.
        if (this.selectedIndex < this.shelfItems.length && this.shelfItems[this.selectedIndex] != null) {
            UiDraw.drawLabelPair("Hủy bỏ", "Quay trở lại", graphics);
        } else {
            UiDraw.drawLabelPair("Thêm", "Quay trở lại", graphics);
        }
        if (this.shelfItems != null && this.selectedIndex < this.shelfItems.length && this.shelfItems[this.selectedIndex] != null && this.shelfItems[this.selectedIndex].kind == 2) {
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 8, 24, graphics);
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 20, graphics);
        } else {
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 5, 17, graphics);
        }
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, graphics);
        }
    }
    
    /**
     * Ignored while busy. The bottom hotspots use the same kind 2 split as paintBid's icons, and a
     * tap on a row sends the confirm key when that row is already selected and otherwise only
     * selects it.
     */
    public final void pointerPressedBid(int x, int y) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        if (this.shelfItems != null && this.selectedIndex < this.shelfItems.length && this.shelfItems[this.selectedIndex] != null && this.shelfItems[this.selectedIndex].kind == 2) {
            if (UiDraw.isInRect(x, y, UiLayout.itemRects[0][0], UiLayout.itemRects[0][1], UiLayout.itemRects[0][2], UiLayout.itemRects[0][3])) {
                this.handleCategoryCommand(42);
                return;
            }
            if (UiDraw.isInRect(x, y, UiLayout.itemRects[2][0], UiLayout.itemRects[2][1], UiLayout.itemRects[2][2], UiLayout.itemRects[2][3])) {
                this.handleCategoryCommand(35);
                return;
            }
        } else if (UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
            this.handleCategoryCommand(35);
            return;
        }
        for (int i = 0; i < this.session.mapTiles.length; ++i) {
            if (UiDraw.isInRect(x, y, this.session.mapTiles[i][0], this.session.mapTiles[i][1], this.session.mapTiles[i][2], this.session.mapTiles[i][3])) {
                if (this.shelfSelection == i) {
                    this.handleCategoryCommand(-6);
                    break;
                }
                this.shelfSelection = i;
                break;
            }
        }
    }
    
    /**
     * Ignored while busy. -7 switches to state 59. Confirm on an occupied slot opens a kind 43
     * confirmation without sending anything; on an empty slot it sends packet 10915 with no
     * fields, switches to state 62 and resets the grid cursor. -1 and -2 keep shelfSelection
     * within 0..rows-1.
     */
    public final void handleCategoryCommand(int keyCode) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        switch(keyCode) {
            case -7:
                this.session.setSystemState((byte)59);
                break;
            case -6:
            case -5:
                if (this.selectedIndex < this.shelfItems.length && this.shelfItems[this.selectedIndex] != null) {
                    this.session.dialogBox.show(null, "Item ra kh\u1ecfi k\u1ec7 s\u1ebd \u0111\u01b0\u1ee3c kh\u1ea5u tr\u1eeb 2 \u0111i\u1ec3m uy t\u00edn gi\u00e1 tr\u1ecb, co\u0301 ti\u1ebfp t\u1ee5c kh\u00f4ng?", (byte)43);
                    break;
                }
                final PacketBuffer packet = GameMain.newPacket(10915);
                GameCanvas.getInstance().gameClient.send(packet);
                GameCanvas.sceneBusy = true;
                this.session.setSystemState((byte)62);
                selectedColumn = 0;
                selectedRow = 0;
                break;
            case -1:
                if (shelfSelection > 0) {
                    shelfSelection--;
                }
                break;
            case -2:
                if (shelfSelection < (largeScreen ? 4 : 3)) {
                    shelfSelection++;
                }
                break;
            case 35:
                // The page wraps around: with 4 pages, index 3 goes back to 0. No request is sent,
                // because readShelfList already loaded every slot.
                pageIndex = ((pageIndex + 1) % pageCount);
                break;
            case 42:
                requestTrade(shelfItems);
                break;
        }
    }
    
    /**
     * Sends packet 10918 with the item id, for kind 2 items only and once per item object.
     * readPage and readShelfList create new objects, which resets the requested flag.
     */
    private void requestTrade(AuctionItem[] list) {
        if ((selectedIndex < list.length) && list[selectedIndex] != null && (list[selectedIndex]).kind == 2 && !(list[selectedIndex]).requested) {
            PacketBuffer packet = GameMain.newPacket(10918);
            packet.writeLong((list[selectedIndex]).id);
            GameCanvas.getInstance().gameClient.send(packet);
            GameCanvas.sceneBusy = true;
            (list[selectedIndex]).requested = true;
        }
    }
    
    /**
     * Draws the category picker: a title bar one line high, then one row per category spaced
     * lineHeight - 3 apart, with the highlight and icon on categoryIndex.
     */
    public final void paintSell(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawNineSlice(0, 0, GameCanvas.getScreenWidth(), UiLayout.lineHeight, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);
        graphics.setColor(592137);
        graphics.drawString("Ba\u0341n \u0111\u00e2\u0341u gia\u0341", 7, 0 + 2, 20);
        UiDraw.drawNineSlice(0, 0 + UiLayout.lineHeight, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - (0 + UiLayout.lineHeight) - (GameImages.menuWord.getHeight() + 6), GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        boolean needMap = session.mapTiles == null && GameCanvas.hasPointerEvents;
        if (needMap) {
            // One tap rectangle per category, stored only if mapTiles is null when this view
            // paints.
            session.mapTiles = new int[categoryNames.length][4];
        }
        int itemY = 0 + UiLayout.lineHeight + 12;
        for (int index = 0; index < categoryNames.length; index++) {
            if (index == categoryIndex) {
                UiDraw.fillPanel(21, itemY, GameCanvas.getScreenWidth() - 30, UiLayout.lineHeight - 2, graphics);
                UiDraw.drawIcon(6, itemY + 3, graphics);
            }
            graphics.setColor(0);
            graphics.drawString(categoryNames[index], 22, itemY, 20);
            if (needMap) {
                session.mapTiles[index][0] = 21;
                session.mapTiles[index][1] = itemY;
                session.mapTiles[index][2] = GameCanvas.getScreenWidth() - 30;
                session.mapTiles[index][3] = UiLayout.lineHeight - 2;
            }
            itemY += UiLayout.lineHeight - 3;
        }
        UiDraw.drawLabelPair("Tiếp tục", "Quay trở lại", graphics);
    }
    
    /**
     * A tap on the highlighted category confirms it through handleMainMenuCommand, and a tap on
     * another category only highlights it; taps outside every row do nothing.
     */
    public final void pointerPressedSell(int x, int y) {
        int index = 0;
        while (index < categoryNames.length) {
            if (!UiDraw.isInRect(x, y, session.mapTiles[index][0], session.mapTiles[index][1], session.mapTiles[index][2], session.mapTiles[index][3])) {
                index++;
                continue;
            }
            if (categoryIndex == index) {
                handleMainMenuCommand(-6);
                return;
            }
            categoryIndex = index;
            return;
        }
    }
    
    /**
     * Confirm resets pageIndex and drops items, so requestPage always sends and asks for page 1 of
     * the chosen category. It then switches to state 62 and moves the cursor to the first cell. -1
     * and -2 move within range without wrapping, and keys 49 to 52 pick categories 0 to 3
     * directly.
     */
    public final void handleMainMenuCommand(int command) {
        switch (command) {
            case -7:
                session.setSystemState((byte)59);
            return;
            case -6:
            case -5:
                pageIndex = 0;
                items = null;
                requestPage();
                session.setSystemState((byte)62);
                selectedColumn = 0;
                selectedRow = 0;
            return;
            case -2:
                if (categoryIndex < categoryNames.length - 1) {
                    categoryIndex++;
                    return;
                }
            return;
            case -1:
                if (categoryIndex > 0) {
                    categoryIndex--;
                    return;
                }
            return;
            case 49:
                categoryIndex = 0;
            return;
            case 50:
                categoryIndex = 1;
            return;
            case 51:
                categoryIndex = 2;
            return;
            case 52:
                categoryIndex = 3;
        }
    }
    
    /**
     * Sends the category byte, the page size byte and the one-based page number as a short, then
     * sets sceneBusy. A page already cached is skipped: with 24 per page, pageIndex 1 checks slot
     * 24, and if it is filled nothing is sent. Nothing is sent either when that slot lies past the
     * array's end.
     */
    private void requestPage() {
        int index = pageIndex * itemsPerPage;
        if (items == null || (index < items.length && items[index] == null)) {
            PacketBuffer packet = GameMain.newPacket(10916);
            packet.writeByte((byte) categoryIndex);
            packet.writeByte(itemsPerPage);
            packet.writeShort((short) (pageIndex + 1));
            session.gameClient.send(packet);
            GameCanvas.sceneBusy = true;
        }
    }
    
    
    /**
     * Draws the top menu in the same layout as paintSell, highlighting the entry that viewMode
     * selects.
     */
    public final void paintSearch(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawNineSlice(0, 0, GameCanvas.getScreenWidth(), UiLayout.lineHeight, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);
        graphics.setColor(592137);
        graphics.drawString("Ba\u0341n \u0111\u00e2\u0341u gia\u0341", 7, 0 + 2, 20);
        UiDraw.drawNineSlice(0, 0 + UiLayout.lineHeight, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - (0 + UiLayout.lineHeight) - (GameImages.menuWord.getHeight() + 6), GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        boolean needMap = session.mapTiles == null && GameCanvas.hasPointerEvents;
        if (needMap) {
            // One tap rectangle per menu entry, stored only if mapTiles is null at this paint.
            session.mapTiles = new int[mainMenuItems.length][4];
        }
        int itemY = 0 + UiLayout.lineHeight + 12;
        for (int index = 0; index < mainMenuItems.length; index++) {
            if (index == viewMode) {
                UiDraw.fillPanel(21, itemY, GameCanvas.getScreenWidth() - 30, UiLayout.lineHeight - 2, graphics);
                UiDraw.drawIcon(6, itemY + 3, graphics);
            }
            graphics.setColor(0);
            graphics.drawString(mainMenuItems[index], 22, itemY, 20);
            if (needMap) {
                session.mapTiles[index][0] = 21;
                session.mapTiles[index][1] = itemY;
                session.mapTiles[index][2] = GameCanvas.getScreenWidth() - 30;
                session.mapTiles[index][3] = UiLayout.lineHeight - 2;
            }
            itemY += UiLayout.lineHeight - 3;
        }
        UiDraw.drawLabelPair("Tiếp tục", "Quay trở lại", graphics);
    }
    
    /**
     * A tap on the highlighted entry confirms it through handleOptionCommand, and a tap on the
     * other entry only selects it.
     */
    public final void pointerPressedSearch(int x, int y) {
        int index = 0;
        while (index < mainMenuItems.length) {
            if (!UiDraw.isInRect(x, y, session.mapTiles[index][0], session.mapTiles[index][1], session.mapTiles[index][2], session.mapTiles[index][3])) {
                index++;
                continue;
            }
            if (viewMode == index) {
                handleOptionCommand(-6);
                return;
            }
            viewMode = index;
            break;
        }
    }
    
    /**
     * Back switches to state 30 and clears session.auctionScreen. Confirm enters the chosen flow:
     * viewMode 0 sends packet 10912 and switches to state 60, which matches the grid's back path,
     * while viewMode 1 switches to state 61. -1 and -2 stay within the two entries, and keys 49
     * and 50 pick them directly.
     */
    public final void handleOptionCommand(int command) {
        switch (command) {
            case -7:
                session.setSystemState((byte)30);
                session.auctionScreen = null;
                return;
            case -6:
            case -5:
                if (viewMode == 0) {
                    PacketBuffer packet = GameMain.newPacket(10912);
                    GameCanvas.getInstance().gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                    session.setSystemState((byte)60);
                } else if (viewMode == 1) {
                    session.setSystemState((byte)61);
                }
                return;
            case -2:
                if (viewMode < mainMenuItems.length - 1) {
                    viewMode++;
                    return;
                }
            return;
            case -1:
                if (viewMode > 0) {
                    viewMode--;
                    return;
                }
            return;
            case 49:
                viewMode = 0;
            return;
            case 50:
                viewMode = 1;
        }
    }
    
    /**
     * Digit strip image for the touch keypad; it is loaded only when pointer events exist, and it
     * is used only in that case.
     */
    private Image damageImage;
    
    /**
     * Cells per grid page, set once in the constructor; it sizes readPage's array, the page
     * offsets and the page-size byte in requestPage.
     */
    private byte itemsPerPage = 0;
    
    /**
     * Form tap boxes: six rows, then confirm, the middle icon and back. They are filled once in
     * paint and read without a null check by pointerPressed, so the form has to be painted before
     * it is tapped.
     */
    private int[][] editHitBoxes;
    
    /**
     * Confirm and back boxes of the buy panel, built once in paint and read by pointerPressed.
     */
    private int[][] bidHitBoxes;
    
    /**
     * Ten digit-cell boxes of the touch strip, built once in paint; pointerPressed checks them
     * only when they are non-null.
     */
    private int[][] quantityHitBoxes;
}
