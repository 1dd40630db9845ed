/*
 * Runs a shop screen in two levels: a text menu (five fixed buy, sell and repair entries, or a
 * priced list sent by the server) and a paged item grid for the chosen mode. Server replies come
 * in through the load and handle methods, which fill items, money, prices and title and each clear
 * GameCanvas.sceneBusy. Key and pointer handlers build packets with GameMain.newPacket, send them
 * through the game client and set sceneBusy, so later input is ignored until the reply lands. The
 * field selected is shared: in the menu it is the highlighted row, and in the grid it picks the
 * mode, layout and request types. Hit rectangles for touch input are stored in gameState.mapTiles
 * by the paint methods and read by the pointer handlers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.PacketBuffer;

/**
 * One instance is reached through gameState.shopPage, and handleKey drops that reference when the
 * user backs out of either menu.
 */
public final class ShopPage {
	
	/*商店*/

	GameCanvas gameState;
	
	/**
	 * Created on first use by getInputPanel and reused after that; it is asked for quantities and
	 * sale counts, and while it is visible it takes all grid input.
	 */
	private InputDialog inputPanel = null;
	/**
	 * Holds the five fixed entries until loadMenu replaces it with numbered server names; the
	 * paint, wrap and digit-key logic all work over its current length.
	 */
	private String[] menuItems;
	/**
	 * In the menu this is the highlighted row. In the grid, 0 means buy, 1 sell, 2 single repair,
	 * and 3 or 4 the two 10904 repair modes; confirmRepair turns it into a mode byte.
	 */
	public int selected;
	/**
	 * Copied from GameCanvas.wideScreen once at construction; it picks 24-pixel cells and a 9x5
	 * grid instead of 20-pixel cells and smaller grids.
	 */
	private boolean largeScreen;
	
	//选项
	private int pageIndex;
	/**
	 * Set by loadItems and loadAllItems to the number of pages rounded up, and never below 1: an
	 * empty list gives (0 - 1) / 45 + 1 = 1, because Java integer division rounds toward zero.
	 */
	private int pageCount;
	/**
	 * Grid cursor column and row within the current page; itemIndex is derived from them and
	 * pageIndex on every paintDetail frame.
	 */
	public int cursorCol;
	public int cursorRow;
	public int itemIndex;
	
	//内容
	Item2[] items;
	/**
	 * True only after loadMenu; it switches handleKey to the priced-list branch and paint to the
	 * fixed banner text.
	 */
	private boolean listLoaded;
	/**
	 * One short per loadMenu entry, in the same order as menuItems; the selected one is the
	 * payload of packet 10906.
	 */
	private short[] prices;
	/**
	 * Ids from 1000 to 1999 take another grid size, another money icon and top-up handling, and on
	 * channel 1019 another purchase packet.
	 */
	private short shopId;
	private String title;
	/**
	 * Replaced from each server reply that carries a balance; paintDetail only draws it.
	 */
	private int money;
	
	//缓存
	private byte quantity;
	
	/**
	 * Starts in the fixed five-entry menu with no list or items loaded; the quantity kept for
	 * purchases starts at 1.
	 */
	public ShopPage(){
		inputPanel=null;
		gameState = GameCanvas.getInstance();
		largeScreen = GameCanvas.wideScreen;
		menuItems = new String[]{
			"1 mua", 
			"2 bán", 
			"3 sửa chữa đơn", 
			"4 cơ thể sửa chữa",
			"5 Tất cả các sửa chữa"};
		pageIndex = 0;
		pageCount = 1;
		items = null;
		cursorCol = 0;
		cursorRow = 0;
		itemIndex = 0;
		selected = 0;
		listLoaded = false;
		prices = null;
		quantity = 1;
	}
	
    /**
     * Lazy creation means the dialog exists only once a grid paint or a grid key has asked for it.
     */
    public final InputDialog getInputPanel() {
        if (this.inputPanel == null) {
            this.inputPanel = new InputDialog();
        }
        return this.inputPanel;
    }
    
    /**
     * Reads a signed count byte, then count pairs of a short price and a name string, in that
     * order. Each name is stored as "index+1." plus the name, so the digit keys line up with the
     * shown numbers.
     */
    public final void loadMenu(PacketBuffer buffer) {
    	byte count = buffer.readByte();
        prices = new short[count];
        menuItems = new String[count];
        for (byte i = 0; i < count; i++) {
            prices[i] = buffer.readShort();
            menuItems[i] = (new StringBuffer()).append(i + 1).append(".").append(buffer.readString()).toString();
        }
        // Starts the highlight on the middle entry: 5 entries give 5 >> 1 = 2, the third row.
        selected = count >> 1;
        listLoaded = true;
        // Clears the busy flag set when the list was requested, then shows the menu state 43 and
        // drops the scene's active menu.
        GameCanvas.sceneBusy = false;
        gameState.setSystemState((byte) 43);
		gameState.gameplayScene.activeMenu = null;
    }
    
    /**
     * Reads the shop id and title. Shops outside 1000 to 1999 go to the menu state 43. Shops
     * inside that range skip the menu: selected is 0, so openSelected at once switches to state 44
     * and asks for the buy list.
     */
    public final void loadHeader(PacketBuffer buffer) {
    	selected = 0;
        shopId = buffer.readShort();
        title = buffer.readString();
        // When the title contains the bracket, its first and last characters are cut off, so
        // "【Shop】" becomes "Shop"; the cut is by position, not by bracket.
        if (title.indexOf("【") >= 0) {
            title = title.substring(1);
            title = title.substring(0, title.length() - 1);
        }
        if (shopId < 1000 || shopId >= 2000) {
            gameState.setSystemState((byte) 43);
        } else {
            openSelected();
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Reads the balance, an unsigned item count (0 to 255), and then for each item a long key,
     * maxLevel, slot, description, icon byte and kind byte. The read order must match the server
     * layout exactly.
     */
    public final void loadItems(PacketBuffer buffer) {
    	items = null;
        money = buffer.readInt();
        byte o = 0;
        int count = buffer.readByte() & 0xFF;
        items = new Item2[count];
        
        for (int i = 0; i < count; i++) {
            Item2 item = new Item2();
            item.expiresAt = buffer.readLong();
            item.maxLevel = buffer.readByte();
            item.slot = buffer.readByte();
            item.description = buffer.readString();
            // For shops 1000 to 1999 on channel 1019, the description also holds price and label:
            // the price is the text from index 3 up to "ξ", and the label starts 3 characters
            // after "ξ" and runs up to "Ψ". Any parse failure is ignored and the item is kept.
            if (shopId >= 1000 && shopId < 2000 && gameState.gameClient.getChannel() == 1019) {
                try {
                    int index = item.description.indexOf("ξ");
                    int index2 = item.description.indexOf("Ψ");
                    item.price = Integer.parseInt(item.description.substring(3, index));
                    item.label = item.description.substring(index + 3, index2);
                } catch (Exception ex2) {}
            }
            o = buffer.readByte();
            item.rarity = o;
            // The icon byte is read unsigned for the file name, so a byte of -1 loads 255.png.
            item.icon = GameImages.loadFromResource("/image/item/" + (o & 0xFF) + ".png");
            item.kind = buffer.readByte();
            items[i] = item;
        }
        // The page sizes match the buy-mode grids in paintDetail: 45 is 9x5, 32 is 8x4 and 40 is
        // 8x5. For example, 46 items on a large screen give 45 / 45 + 1 = 2 pages.
        if (largeScreen) {
            pageCount = (items.length - 1) / 45 + 1;
        } else if (shopId >= 1000 && shopId < 2000) {
            pageCount = (items.length - 1) / 32 + 1;
        } else {
            pageCount = (items.length - 1) / 40 + 1;
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Reads a status byte and handles each code. Code 4 is the success path: the new balance, the
     * item key, and then a new slot value for the matching item. The other codes open message
     * dialogs whose type bytes are passed unchanged.
     */
    public final void handleBuyResult(PacketBuffer buffer) {
        byte b;
        if ((b = buffer.readByte()) == 4) {
            money = buffer.readInt();
            long itemId = buffer.readLong();
            // expiresAt works as the item key: it is compared with the id from the server here and
            // written into every request.
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].expiresAt == itemId) {
                    items[i].slot = buffer.readByte();
                    // An item whose slot drops to 0 is set to null rather than removed, so the
                    // items after it keep their grid positions.
                    if (items[i].slot == 0) {
                        items[i] = null;
                    }
                    MessageBox box = gameState.dialogBox;
                    // The getClass result is unused; the only effect of this call is a
                    // NullPointerException when dialogBox is null.
                    gameState.dialogBox.getClass();
                    box.show(null, "Mua thành công", (byte) 19);
                    break;
                }
            }
        } else if (b == 3) {
            if (shopId >= 1000 && shopId < 2000) {
                if (gameState.gameClient.getChannel() == 1019) {
                    MessageBox box = gameState.dialogBox;
                    gameState.dialogBox.getClass();
                    box.show("Mẹo", "Bạn không có đủ điểm, nạp tiền ngay cho trung tâm mua nó?", (byte) 55);
                } else {
                    MessageBox box = gameState.dialogBox;
                    gameState.dialogBox.getClass();
                    box.show("Mẹo", "Bạn không có đủ thời gian và tiền tệ không gian, nạp tiền ngay cho trung tâm mua nó?", (byte) 55);
                }
            } else {
                MessageBox box = gameState.dialogBox;
                gameState.dialogBox.getClass();
                box.show("mua không thành công", "Bạn không có đủ tiền.", (byte) 11);
            }
        } else if (b == 2) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show("mua không thành công", "Không đủ số sản phẩm, xin vui lòng lưu trữ thông tin làm mới.", (byte) 11);
        } else if (b == 1) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show("mua không thành công", "không có sản phẩm này!", (byte) 11);
        } else if (b == 0) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show(null, "không có cửa hàng này", (byte) 11);
        } else if (b == 5) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show("Mẹo", "ba lô của bạn đầy không thể mua hàng bạn cần phải ngay lập tức làm sạch túi?", (byte) 57);
        } else if (b == 6) {
            MessageBox box = gameState.dialogBox;
            // Code 6 carries one more short, which is appended to the message text.
            String s = new StringBuffer().append("Ít hơn giá trị đóng góp của bạn, để:").append(buffer.readShort()).toString();
            gameState.dialogBox.getClass();
            box.show("mua không thành công", s, (byte) 11);
        } else if (b == 7) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show("mua không thành công", "Phi tinh xảy ra khi một lỗi, hãy thử lại sau!", (byte) 11);
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Reads the balance and then four groups. Each group starts with a type byte, passed to the
     * Item2 constructor, and an unsigned count. Every item is collected into one Vector in wire
     * order, and icons are loaded once all groups are read.
     */
    public final void loadAllItems(PacketBuffer buffer) {
    	items = null;
        Vector v = new Vector();
        money = buffer.readInt();
        // Items in the first group carry the equipped, tradable and locked flags that the sell,
        // repair and paint code check.
        byte groupType1 = buffer.readByte();
        for (int i = buffer.readByte() & 0xFF, j = 0; j < i; j++) {
            Item2 item;
            (item = new Item2(groupType1)).expiresAt = buffer.readLong();
            item.equipped = buffer.readByte() != 0;
            item.description = buffer.readString();
            item.rarity = buffer.readByte();
            item.tradable = buffer.readBoolean();
            item.locked = buffer.readBoolean();
            v.addElement(item);
        }
        // Items in the second group carry a count, a visible flag and the slot value that drives
        // the stack digits and the sell amount.
        byte groupType2 = buffer.readByte();
        for (int i = buffer.readByte() & 0xFF, k = 0; k < i; k++) {
            Item2 item;
            (item = new Item2(groupType2)).expiresAt = buffer.readLong();
            item.count = buffer.readInt();
            item.visible = buffer.readBoolean();
            item.slot = buffer.readByte();
            item.description = buffer.readString();
            item.rarity = buffer.readByte();
            v.addElement(item);
        }
        // The third and fourth groups share one layout: key, slot, description and rarity.
        byte groupType3 = buffer.readByte();
        for (int i = buffer.readByte() & 0xFF, l = 0; l < i; l++) {
            Item2 item;
            (item = new Item2(groupType3)).expiresAt = buffer.readLong();
            item.slot = buffer.readByte();
            item.description = buffer.readString();
            item.rarity = buffer.readByte();
            v.addElement(item);
        }
        byte groupType4 = buffer.readByte();
        for (int i = buffer.readByte() & 0xFF, n = 0; n < i; n++) {
            Item2 item;
            (item = new Item2(groupType4)).expiresAt = buffer.readLong();
            item.slot = buffer.readByte();
            item.description = buffer.readString();
            item.rarity = buffer.readByte();
            v.addElement(item);
        }
        // The Vector is copied to an array so the grid code can index items directly.
        int size = v.size();
        items = new Item2[size];
        for (int n2 = 0; n2 < size; n2++) {
            Item2 item;
            (item = (Item2) v.elementAt(n2)).icon = GameImages.loadFromResource("/image/item/" + (item.rarity & 0xFF) + ".png");
            items[n2] = item;
        }
        // The page sizes match the non-buy grids: 24 is 8x3 and 45 is 9x5. For example, 25 items
        // on a small screen give 24 / 24 + 1 = 2 pages.
        if (!largeScreen) {
            pageCount = (items.length - 1) / 24 + 1;
        } else {
            pageCount = (items.length - 1) / 45 + 1;
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Reads a status byte. Code 3 is success: the item key, then the new slot for the matching
     * item, then the balance. Codes 0 to 2 only show messages.
     */
    public final void handleSellResult(PacketBuffer buffer) {
        byte b;
        if ((b = buffer.readByte()) == 3) {
            long itemId = buffer.readLong();
            for (int i = 0; i < items.length; i++) {
                // The slot and the balance are read only inside the match, so the balance is not
                // updated when no item has the returned key.
                if (items[i] != null && items[i].expiresAt == itemId) {
                    items[i].slot = buffer.readByte();
                    if (items[i].slot == 0) {
                        items[i] = null;
                    }
                    // The balance follows the slot in the packet, so this read must stay after the
                    // slot read.
                    money = buffer.readInt();
                    break;
                }
            }
        } else if (b == 2) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show("Sai số", "Thiết bị chỉ có thể được một số", (byte) 11);
        } else if (b == 1) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show(null, "Không đủ số lượng có thể được bán", (byte) 11);
        } else if (b == 0) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show(null, "Sự vắng mặt của các đạo cụ", (byte) 11);
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Status 1 carries the repair cost as an int. It is read and shown in dialog type 22 only when
     * selected is 2, 3 or 4, and the wording follows the mode.
     */
    public final void handleRepairCost(PacketBuffer buffer) {
        byte b;
        if ((b = buffer.readByte()) == 1) {
            // Only the branch for the current mode reads the cost int, so any other selected value
            // leaves it unread.
            if (selected == 2) {
                MessageBox box = gameState.dialogBox;
                String s = new StringBuffer().append("Chi phí sửa chữa đơn:").append(buffer.readInt()).toString();
                gameState.dialogBox.getClass();
                box.show(null, s, (byte) 22);
            } else if (selected == 3) {
                MessageBox box = gameState.dialogBox;
                String s = new StringBuffer().append("Chi phí sửa chữa cơ thể:").append(buffer.readInt()).toString();
                gameState.dialogBox.getClass();
                box.show(null, s, (byte) 22);
            } else if (selected == 4) {
                MessageBox box = gameState.dialogBox;
                String s = new StringBuffer().append("Tất cả các chi phí sửa chữa:").append(buffer.readInt()).toString();
                gameState.dialogBox.getClass();
                box.show(null, s, (byte) 22);
            }
        } else if (b == 0) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show(null, "Sự vắng mặt của các đạo cụ", (byte) 11);
        } else if (b == 4) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show(null, "Thiết bị tốt không cần sửa chữa  ", (byte) 11);
        } else if (b == 5) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show(null, "không thể được sửa chữa.", (byte) 11);
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Status 3 is success: the new balance, then a byte. When that byte is 0, an item key and a
     * new description follow for one item. Every success shows dialog type 19.
     */
    public final void handleRepairResult(PacketBuffer buffer) {
        byte b;
        if ((b = buffer.readByte()) == 3) {
            money = buffer.readInt();
            // The nonzero case covers the whole-set repair modes, which send no per-item data.
            if (buffer.readByte() == 0) {
                long itemId = buffer.readLong();
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null && items[i].expiresAt == itemId) {
                        items[i].description = buffer.readString();
                        // Clearing tradable removes the red overlay paintDetail draws. Clearing
                        // locked stops the single-repair path in handleItemKey from offering this
                        // item again.
                        if (items[i].tradable) {
                            items[i].tradable = false;
                        }
                        if (items[i].locked) {
                            items[i].locked = false;
                        }
                        break;
                    }
                }
            }
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show(null, "Sửa chữa thành công", (byte) 19);
        } else if (b == 2) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show(null, "Không đủ tiền", (byte) 11);
        } else if (b == 0) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show(null, "Không đạo cụ", (byte) 11);
        } else if (b == 5) {
            MessageBox box = gameState.dialogBox;
            gameState.dialogBox.getClass();
            box.show(null, "không thể được sửa chữa.", (byte) 11);
        }
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Writes the description into the item at itemIndex, the cell under the cursor at the last
     * paint. It needs items to be loaded.
     */
    public final void updateItemDescription(PacketBuffer buffer) {
        items[itemIndex].description = buffer.readString();
        GameCanvas.sceneBusy = false;
    }
    
    /**
     * Draws the menu: a background, a banner (fixed text for a server list, otherwise the shop
     * title), a framed panel, and one row per entry with the selected row highlighted.
     */
    public final void paint(Graphics graphics) {
    	int width = GameCanvas.getScreenWidth();
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        if (this.listLoaded) {
            UiDraw.drawBannerText("Props siêu thị", 0, 0, graphics);
        } else {
            UiDraw.drawBannerText(title, 0, 0, graphics);
        }
        // Rows start 12 pixels below the title image. Each row advances by lineHeight - 3, while
        // the highlight is lineHeight - 2 tall, so neighbouring highlights overlap by one pixel.
        int n = 0 + GameImages.titleBlank.getHeight();
        UiDraw.drawNineSlice(0, n, width, GameCanvas.getScreenHeight() - n - (GameImages.menuWord.getHeight() + 6), GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        n += 12;
        int b = 0;
        // Touch rectangles are recorded only when mapTiles is null and the device has pointer
        // events. They then stay as the first paint that built them recorded them, sized to the
        // menu length at that moment.
        if (gameState.mapTiles == null && GameCanvas.hasPointerEvents) {
            gameState.mapTiles = new int[menuItems.length][4];
            b = 1;
        }
        for (int i = 0; i < menuItems.length; ++i) {
            if (i == selected) {
                UiDraw.fillPanel(21, n, width - 30, UiLayout.lineHeight - 2, graphics);
                UiDraw.drawIcon(6, n + 3, graphics);
            }
            graphics.setColor(0);
            graphics.drawString(menuItems[i], 22, n, 20);
            if (b != 0) {
                gameState.mapTiles[i][0] = 21;
                gameState.mapTiles[i][1] = n;
                gameState.mapTiles[i][2] = width - 30;
                gameState.mapTiles[i][3] = UiLayout.lineHeight - 2;
            }
            n += UiLayout.lineHeight - 3;
        }
        UiDraw.drawLabelPair("Tiếp tục", "Quay trở lại", graphics);
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, graphics);
        }
    }
    
    /**
     * A tap on a row selects it, and a tap on the row that is already selected confirms it through
     * handleKey(-6). The tap is ignored while a request is pending.
     */
    public final void pointerPressed(int x, int y) {
    	if (GameCanvas.sceneBusy) {
            return;
        }
        for (int i = 0; i < menuItems.length; i++) {
            if (UiDraw.isInRect(x, y, gameState.mapTiles[i][0], gameState.mapTiles[i][1], gameState.mapTiles[i][2], gameState.mapTiles[i][3])) {
                // The check uses mapTiles rows 0 to menuItems.length - 1, so paint must have built
                // at least that many rows first.
                if (selected == i) {
                    handleKey(-6);
                    return;
                }
                selected = i;
                return;
            }
        }
    }
    
    /**
     * Menu keys: -7 backs out, -6 and -5 confirm, -1 and -2 move with wrap-around, and '1' to '9'
     * pick an entry directly. Keys are ignored while sceneBusy is set.
     */
    public final void handleKey(int key) {
    	if (GameCanvas.sceneBusy) {
            return;
        }
        // A server list leaves to state 79 and sends 10906 with the chosen price. The fixed menu
        // leaves to state 30 and opens the chosen mode.
        if (listLoaded) {
            switch (key) {
                case -7:
                    gameState.shopPage = null;
                    gameState.setSystemState((byte) 79);
                    return;
                case -6:
                case -5:
                    // With an empty list, confirming does nothing and no request is sent.
                    if (prices.length <= 0) {
                        break;
                    }
                    PacketBuffer packet;
                    (packet = GameMain.newPacket(10906)).writeShort(prices[selected]);
                    GameCanvas.getInstance().gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                    return;
                case -1: //Up
                    // Up wraps from the first row to the last, and Down wraps from the last row to
                    // the first.
                    if (selected == 0) {
                        selected = menuItems.length - 1;
                    } else {
                        selected--;
                    }
                    return;
                case -2: //Down
                    if (selected == menuItems.length - 1) {
                        selected = 0;
                    } else {
                        selected++;
                        return;
                    }
                    return;
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    int n;
                    // Key codes 49 to 57 are the characters '1' to '9', so for example '3' (51)
                    // gives index 51 - 48 - 1 = 2. Digits beyond the list are ignored.
                    if (menuItems != null && (n = key - 48 - 1) < menuItems.length && n >= 0) {
                        selected = n;
                        // a digit key selects the entry and confirms it
                        handleKey(-5);
                        return;
                    }
                    break;
            }
        } else {
            switch (key) {
                case -7:
                    gameState.shopPage = null;
                    // Backing out of the fixed menu clears this page's reference before the state
                    // change.
                    gameState.setSystemState((byte) 30);
                    return;
                case -6:
                case -5: //Center
                    openSelected();
                    return;
                case -1: //Up
                    if (selected == 0) {
                        selected = menuItems.length - 1;
                    } else {
                        selected--;
                    }
                    return;
                case -2: //Down
                    if (selected == menuItems.length - 1) {
                        selected = 0;
                        return;
                    } else {
                        selected++;
                        return;
                    }
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    int n2;
                    if (menuItems != null && (n2 = key - 48 - 1) < menuItems.length && n2 >= 0) {
                        selected = n2;
                        openSelected();
                        return;
                    }
                    break;
            }
        }
    }
    
    /**
     * Modes 3 and 4 only send 10904 with mode byte 1 or 2 and stay on the menu; the cost reply
     * then comes to handleRepairCost. Modes 0 to 2 switch to grid state 44 first and then ask for
     * their items.
     */
    private void openSelected() {
        // These byte values line up with confirmRepair, which sends selected - 2: mode 3 sends 1
        // and mode 4 sends 2.
        if (selected == 3) {
            PacketBuffer packet;
            (packet = GameMain.newPacket(10904)).writeByte((byte) 1);
            GameCanvas.getInstance().gameClient.send(packet);
            GameCanvas.sceneBusy = true;
            return;
        }
        if (selected == 4) {
            PacketBuffer packet;
            (packet = GameMain.newPacket(10904)).writeByte((byte) 2);
            GameCanvas.getInstance().gameClient.send(packet);
            GameCanvas.sceneBusy = true;
            return;
        }
        // The state switches before the request, so paintDetail shows its loading dialog while
        // items is still null.
        gameState.setSystemState((byte) 44);
        if (selected == 0) {
            PacketBuffer packet;
            (packet = GameMain.newPacket(10901)).writeShort(shopId);
            GameCanvas.getInstance().gameClient.send(packet);
            GameCanvas.sceneBusy = true;
            return;
        }
        // Sell and single repair share 10907, told apart by the mode byte; the reply fills items
        // through loadAllItems.
        if (selected == 1 || selected == 2) {
            PacketBuffer packet;
            (packet = GameMain.newPacket(10907)).writeByte((byte) selected);
            GameCanvas.getInstance().gameClient.send(packet);
            GameCanvas.sceneBusy = true;
        }
    }
    
    /**
     * Draws the grid view: the balance, an upper panel with the item grid and a page counter, and
     * a lower panel with the description of the item under the cursor. It also recomputes
     * itemIndex, which the key and pointer handlers then use.
     */
    public final void paintDetail(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        UiDraw.drawBannerText(title, 0, 0, graphics);
        // Shops outside 1000 to 1999 show the balance beside moneyIcon. Shops inside that range
        // use region 14 of littleStar, at slightly different heights.
        if (shopId < 1000 || shopId >= 2000) {
            UiDraw.drawImageRegion((largeScreen ? 150 : 113) - GameImages.moneyIcon.getWidth() - 2, largeScreen ? 17 : 12, GameImages.moneyIcon, 0, 0, GameImages.moneyIcon.getWidth(), GameImages.moneyIcon.getHeight(), graphics);
            UiDraw.drawNumber(money, largeScreen ? 150 : 113, largeScreen ? 16 : 12, GameImages.icon01, largeScreen ? 8 : 6, graphics, 20);
        } else {
            UiDraw.drawImageRegion((largeScreen ? 150 : 113) - GameImages.moneyIcon.getWidth() - 2, largeScreen ? 13 : 6, GameImages.littleStar, UiLayout.iconRects[14][0], UiLayout.iconRects[14][1], UiLayout.iconRects[14][2], UiLayout.iconRects[14][3], graphics);
            UiDraw.drawNumber(money, largeScreen ? 150 : 113, largeScreen ? 13 : 8, GameImages.icon01, largeScreen ? 8 : 6, graphics, 20);
        }
        int n = GameImages.titleBlank.getHeight();
        int width = GameCanvas.getScreenWidth();
        int n2 = GameCanvas.getScreenHeight() - n - (GameImages.menuWord.getHeight() + 6);
        int i;
        int n5;
        // n3 is the height of the upper grid panel; the description panel fills the rest of the
        // area above the bottom labels.
        int n3 = largeScreen ? (116 + UiLayout.lineHeight + 4 + 24) : (74 + UiLayout.lineHeight + 2 + 20);
        UiDraw.drawNineSlice(0, n, width, n3, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        UiDraw.drawNineSlice(0, n + n3, width, n2 - n3, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        // The columns i and rows n5 chosen here must match handleItemKey, pointerPressedDetail and
        // the page sizes in loadItems and loadAllItems. Buy mode uses 9x5, or 8x4 for shops 1000
        // to 1999 and 8x5 for other shops on small screens. The other modes use 9x5 or 8x3.
        if (selected == 0) {
            if (shopId >= 1000 && shopId < 2000) {
                i = (largeScreen ? 9 : 8);
                n5 = (largeScreen ? 5 : 4);
                UiDraw.drawLabelPair("Mua", "Quay trở lại", graphics);
            } else {
                i = (largeScreen ? 9 : 8);
                n5 = (largeScreen ? 5 : 5);
                UiDraw.drawLabelPair("Mua", "Quay trở lại", graphics);
            }
        } else {
            i = (largeScreen ? 9 : 8);
            n5 = (largeScreen ? 5 : 3);
            if (selected == 1) {
                UiDraw.drawLabelPair("Bán", "Quay trở lại", graphics);
            }
            if (selected == 2 || selected == 3) {
                UiDraw.drawLabelPair("S\u01b0\u0309a", "Quay trở lại", graphics);
            }
        }
        // Draws "page / pageCount" to the right of the grid, at the height of row n5 just below
        // the last cell row.
        UiDraw.drawNumber(pageIndex + 1, largeScreen ? 198 : 146, n + n5 * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7), GameImages.icon01, largeScreen ? 8 : 6, graphics, 20);
        UiDraw.drawImageRegion(largeScreen ? 206 : 152, n + n5 * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7), GameImages.icon01, largeScreen ? 80 : 60, 0, largeScreen ? 8 : 6, largeScreen ? 12 : 9, graphics);
        UiDraw.drawNumber(pageCount, largeScreen ? 214 : 158, n + n5 * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7), GameImages.icon01, largeScreen ? 8 : 6, graphics, 20);
        // The bottom icon changes when the current item has kind 2, the only kind the '*' key acts
        // on.
        if (items == null || itemIndex >= items.length || items[itemIndex] == null || items[itemIndex].kind != 2) {
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 5, 17, graphics);
        } else {
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 5, 20, graphics);
            UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 8, 24, graphics);
        }
        byte b = (byte) (GameImages.itemBlank.getWidth() >> 1);
        byte b2 = (byte) GameImages.itemBlank.getHeight();
        byte b3 = 0;
        // Cells are recorded column by column at index i2 * n5 + j. pointerPressedDetail decodes
        // that index with / and % by the row count.
        if (gameState.mapTiles == null && GameCanvas.hasPointerEvents) {
            gameState.mapTiles = new int[n5 * i][4];
            b3 = 1;
        }
        for (int i2 = 0; i2 < i; ++i2) {
            for (int j = 0; j < n5; ++j) {
                // The grid is centred: x = column * pitch + (width - columns * pitch) / 2. For
                // example, 8 columns of 20 pixels on a 176-pixel-wide screen start at (176 - 160)
                // / 2 = 8.
                int n6 = i2 * (largeScreen ? 24 : 20) + (width - i * (largeScreen ? 24 : 20) >> 1);
                int n7 = n + j * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7);
                if (items != null) {
                    UiDraw.drawImageRegion(n6, n7, GameImages.itemBlank, 0, 0, b, b2, graphics);
                }
                if (b3 != 0) {
                    gameState.mapTiles[i2 * n5 + j][0] = n6;
                    gameState.mapTiles[i2 * n5 + j][1] = n7;
                    gameState.mapTiles[i2 * n5 + j][2] = b;
                    gameState.mapTiles[i2 * n5 + j][3] = b2;
                }
            }
        }
        // Only the current page is drawn, from pageIndex * columns * rows up to one page further,
        // and never past items.length.
        int start = pageIndex * i * n5;
        for (int k = start; items != null && k < items.length && k < start + i * n5; ++k) {
            if (items[k] != null) {
                // Within a page items are placed row by row. With 8 columns and 3 rows, k = 27
                // lies on page 1, at column 27 % 8 = 3 and row 27 % 24 / 8 = 0.
                int n8 = k % i;
                int n9 = k % (i * n5) / i;
                UiDraw.drawImageRegion(n8 * (largeScreen ? 24 : 20) + (width - i * (largeScreen ? 24 : 20) >> 1) + 1, n + n9 * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7) + (largeScreen ? 1 : 0), items[k].icon, 0, 0, items[k].icon.getWidth(), items[k].icon.getHeight(), graphics);
                // The tradable flag adds the left half of redItem over the icon.
                if (items[k].tradable) {
                    UiDraw.drawImageRegion(n8 * (largeScreen ? 24 : 20) + (width - i * (largeScreen ? 24 : 20) >> 1) + 1 + (largeScreen ? 1 : 0), n + n9 * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7) + (largeScreen ? 1 : 0), GameImages.redItem, 0, 0, GameImages.redItem.getWidth() >> 1, GameImages.redItem.getHeight(), graphics);
                }
                // Counts above 1 are drawn as 5-pixel digits from icon02 in the icon's lower right
                // corner, with the tens digit 10 pixels in when the count is above 9. For example,
                // 23 draws glyph 2 and glyph 3.
                if (items[k].slot > 1) {
                    if (items[k].slot > 9) {
                        UiDraw.drawImageRegion(n8 * (largeScreen ? 24 : 20) + (width - i * (largeScreen ? 24 : 20) >> 1) + 1 + items[k].icon.getWidth() - 10 + (largeScreen ? 2 : 0), n + n9 * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7) + items[k].icon.getHeight() - GameImages.icon02.getHeight() + (largeScreen ? 2 : 0), GameImages.icon02, 5 * (items[k].slot / 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                    }
                    UiDraw.drawImageRegion(n8 * (largeScreen ? 24 : 20) + (width - i * (largeScreen ? 24 : 20) >> 1) + 1 + items[k].icon.getWidth() - 5 + (largeScreen ? 2 : 0), n + n9 * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7) + items[k].icon.getHeight() - GameImages.icon02.getHeight() + (largeScreen ? 2 : 0), GameImages.icon02, 5 * (items[k].slot % 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                }
                // Equipped items get the icon02 glyph at x = 65 in the lower left corner.
                if (items[k].equipped) {
                    UiDraw.drawImageRegion(n8 * (largeScreen ? 24 : 20) + (width - i * (largeScreen ? 24 : 20) >> 1) + 1 + (largeScreen ? 2 : 0), n + n9 * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7) + items[k].icon.getHeight() - GameImages.icon02.getHeight() + (largeScreen ? 2 : 0), GameImages.icon02, 65, 0, 5, GameImages.icon02.getHeight(), graphics);
                }
            }
        }
        if (items != null) {
            // itemIndex depends on the cursor and the page, so after a page change it can point
            // past the list or at a null hole. The description is drawn only when it points at an
            // item.
            itemIndex = cursorRow * i + cursorCol + pageIndex * (i * n5);
            if (itemIndex < items.length && items[itemIndex] != null) {
                graphics.setColor(1326079);
                UiDraw.drawScrollingText(items[itemIndex].description, 0 + (largeScreen ? 14 : 9), n + n3 + (largeScreen ? 10 : 8), width - ((largeScreen ? 14 : 9) << 1), n2 - n3 - ((largeScreen ? 10 : 8) << 1), graphics);
            }
        }
        UiDraw.drawSmallCornerFrame(cursorCol * (largeScreen ? 24 : 20) + (width - i * (largeScreen ? 24 : 20) >> 1) - 2, n + cursorRow * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7) - 2, b + 3, b2 + 3, graphics);
        // The loading dialog covers the view while items is null or a request is pending; the
        // input dialog is then painted on top of everything else.
        if (items == null || GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, graphics);
        }
        if (getInputPanel().isVisible()) {
            getInputPanel().paint(graphics);
        }
    }
    
    /**
     * Grid keys: -7 leaves, -6 and -5 act on the cursor item according to the mode, arrows move
     * with wrap-around, '#' (35) turns the page and '*' (42) requests item details. Keys go to the
     * input dialog while it is visible.
     */
    public final void handleItemKey(int key) {
    	if (GameCanvas.sceneBusy) {
            return;
        }
        int i;
        int n2;
        // Gives the same column and row counts as paintDetail, so cursor wrapping matches the
        // drawn grid.
        if (selected == 0) {
            if (shopId >= 1000 && shopId < 2000) {
                i = (largeScreen ? 9 : 8);
                n2 = (largeScreen ? 5 : 4);
            } else {
                i = (largeScreen ? 9 : 8);
                n2 = (largeScreen ? 5 : 5);
            }
        } else {
            i = (largeScreen ? 9 : 8);
            n2 = (largeScreen ? 5 : 3);
        }
        if (!getInputPanel().isVisible()) {
            PacketBuffer packet;
            switch (key) {
                case -7:
                    // Shops 1000 to 1999 open the top-up screen instead of going back to the menu.
                    // Both paths drop the items.
                    if (shopId >= 1000 && shopId < 2000) {
                        gameState.gameplayScene.openTopUp(1);
                    } else {
                        gameState.setSystemState((byte) 43);
                        items = null;
                        cursorCol = 0;
                        cursorRow = 0;
                        pageIndex = 0;
                    }
                    items = null;
                    return;
                case -6:
                case -5:
                    // The confirm keys read items.length without a null check, so they depend on
                    // sceneBusy blocking input until a reply has filled items.
                    if (selected == 0) {
                        if (itemIndex < items.length && items[itemIndex] != null) {
                            // Items with a nonzero maxLevel ask for a quantity, starting at 1. The
                            // others buy a single unit right away.
                            if (items[itemIndex].maxLevel != 0) {
                                InputDialog input = getInputPanel();
                                getInputPanel().getClass();
                                input.showWithValue("Xin vui lòng nhập số lượng mua", (byte) 1, false, 1);
                                return;
                            }
                            requestPurchase(1, false);
                            return;
                        }
                    } else {
                        if (selected == 1) {
                            if (itemIndex < items.length && items[itemIndex] != null) {
                                // Single items (slot 0 or 1) are refused while equipped and
                                // otherwise get a yes/no dialog. Stacks ask for a count, starting
                                // at the full slot value.
                                if (items[itemIndex].slot <= 1) {
                                	//如果该物品已经穿上
                                    if (items[itemIndex].equipped) {
                                        MessageBox box = gameState.dialogBox;
                                        gameState.dialogBox.getClass();
                                        box.show(null, "Xin vui lòng loại bỏ các thiết bị và bán", (byte) 11);
                                        return;
                                    }
                                    MessageBox box = gameState.dialogBox;
                                    gameState.dialogBox.getClass();
                                    box.show(null, "Thực sự muốn bán các mặt hàng?", (byte) 36);
                                    return;
                                }
                                InputDialog input = getInputPanel();
                                getInputPanel().getClass();
                                input.showWithValue("Xin vui lòng nhập số bán", (byte) 1, false, items[itemIndex].slot);
                                return;
                            }
                            break;
                        }
                        // Single repair applies only to items flagged locked: it sends 10904 with
                        // mode 0 and the item key, and the cost reply goes to handleRepairCost.
                        if (selected == 2 && itemIndex < items.length && items[itemIndex] != null) {
                        	//如果物品锁定
                            if (items[itemIndex].locked) {
                            	//申请物品修理
                                (packet = GameMain.newPacket(10904)).writeByte((byte) 0);
                                packet.writeLong(items[itemIndex].expiresAt);
                                GameCanvas.getInstance().gameClient.send(packet);
                                GameCanvas.sceneBusy = true;
                                return;
                            }
                            MessageBox box = gameState.dialogBox;
                            gameState.dialogBox.getClass();
                            box.show(null, "mục này không bị hư hỏng hay cần sửa chữa", (byte) 11);
                            return;
                        }
                        break;
                    }
                    break;
                case -1:
                	//如果选项为0
                    if (selected == 0) {
                        if (shopId >= 1000 && shopId < 2000) {
                            // Adding rows - 1 keeps the result positive: with 3 rows, row 0 goes
                            // to (0 + 2) % 3 = 2, the bottom row.
                            cursorRow = (cursorRow + n2 - 1) % n2;
                            return;
                        }
                        cursorRow = (cursorRow + n2 - 1) % n2;
                        return;
                    }
                    cursorRow = (cursorRow + n2 - 1) % n2;
                    return;
                case -2:
                	//如果选项为0
                    if (selected == 0) {
                        if (shopId >= 1000 && shopId < 2000) {
                            cursorRow = (cursorRow + 1) % n2;
                            return;
                        }
                        cursorRow = (cursorRow + 1) % n2;
                        return;
                    }
                    cursorRow = (cursorRow + 1) % n2;
                    return;
                case -3:
                	// Left and right wrap across columns the same way; with 8 columns, column 0
                	// goes to 7.
                	cursorCol = (cursorCol + i - 1) % i;
                    return;
                case -4: //right
                    cursorCol = (cursorCol + 1) % i;
                    return;
                case 35:
                    // Turning the page keeps the cursor cell and wraps from the last page back to
                    // 0.
                    pageIndex = (pageIndex + 1) % pageCount;
                    return;
                case 42: //发送物品信息
                    // Only kind 2 items with bound still false are sent. Buy mode sends 11016 with
                    // the shop id before the key, and the other modes send 10717 with the key
                    // only.
                    if (items != null && itemIndex < items.length && items[itemIndex] != null && items[itemIndex].kind == 2 && !items[itemIndex].bound) {
                        if (selected == 0) {
                            (packet = GameMain.newPacket(11016)).writeShort(shopId);
                        } else {
                            packet = GameMain.newPacket(10717);
                        }
                        packet.writeLong(items[itemIndex].expiresAt);
                        GameCanvas.getInstance().gameClient.send(packet);
                        GameCanvas.sceneBusy = true;
                        // Setting bound means each item is requested at most once while this list
                        // is loaded.
                        items[itemIndex].bound = true;
                        return;
                    }
                    break;
            }
        } else {
            getInputPanel().handleKey(key);
        }
    }
    
    /**
     * Stores the quantity when it is positive and otherwise keeps the last one, which starts at 1.
     * The (byte) cast keeps the low 8 bits, so 300 becomes 44.
     */
    public final void requestPurchase(int quantity, boolean flag) {
        if (quantity > 0) {
            this.quantity = (byte) quantity;
        }
        Item2 item = items[itemIndex];
        // For shops 1000 to 1999 on channel 1019, a call with flag false only shows confirmation
        // dialog 60 with the label, the quantity and the total price (price 30 times 3 gives 90).
        // Nothing is sent until a later call with flag true.
        if (!flag && shopId >= 1000 && shopId < 2000 && gameState.gameClient.getChannel() == 1019) {
            MessageBox box = gameState.dialogBox;
            String s = new StringBuffer().append("Bạn sẽ mua").append(item.label).append(this.quantity).append("Tháng, tổng giá hàng hoá").append(item.price * this.quantity).append("Điểm, nếu những điểm ít hơn số dư sẽ được tự động trừ vào hóa đơn điện thoại của bạn cho, muốn tiếp tục không?").toString();
            gameState.dialogBox.getClass();
            box.show("Mẹo", s, (byte) 60);
            return;
        }
        PacketBuffer packet;
        // The payload is the same for both packet ids: shop id, item key, quantity byte.
        if (shopId >= 1000 && shopId < 2000 && gameState.gameClient.getChannel() == 1019) {
            packet = GameMain.newPacket(10928);
        } else {
            packet = GameMain.newPacket(10902);
        }
        packet.writeShort(shopId);
        packet.writeLong(item.expiresAt);
        packet.writeByte(this.quantity);
        gameState.gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }
    
    /** Dialog 36 or the sell amount box: 10903 (the item, the count), answered by 20903 (handleSellResult). */
    public final void requestSale(int count) {
        PacketBuffer packet = GameMain.newPacket(10903);
        packet.writeLong(items[itemIndex].expiresAt);
        packet.writeByte((byte) count);
        gameState.gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }

    /** Dialog 22 (the repair cost): 10905 with the mode and item of the 10904 it answers, answered by 20905. */
    public final void confirmRepair() {
        PacketBuffer packet = GameMain.newPacket(10905);
        // The mode byte is selected - 2: single repair 2 sends 0, and modes 3 and 4 send 1 and 2,
        // the same bytes their 10904 requests carried.
        packet.writeByte((byte) (selected - 2));
        // Only single repair names an item, the one under the cursor.
        if (selected == 2) {
            packet.writeLong(items[itemIndex].expiresAt);
        }
        gameState.gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }
    
    /**
     * Touch in the grid view: the input dialog gets the tap first, then the on-screen buttons in
     * UiLayout.itemRects, then the cells recorded in mapTiles.
     */
    public final void pointerPressedDetail(int x, int y) {
    	if (GameCanvas.sceneBusy) {
            return;
        }
        // While the dialog is visible the grid does not react, which matches the key path.
        if (getInputPanel().isVisible()) {
            getInputPanel().handlePointer(x, y);
            return;
        }

        // In buy mode only rect 1 works, as '*', and only for a kind 2 item. In the other modes, a
        // kind 2 item makes rect 0 act as '*' and rect 2 as '#'; otherwise rect 1 acts as '#'.
        if (selected == 0) {
            if (this.items != null && this.itemIndex < this.items.length && this.items[this.itemIndex] != null && this.items[this.itemIndex].kind == 2) {
                if (UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
                    this.handleItemKey(42);
                    return;
                }
            }
        } else if (this.items != null && this.itemIndex < this.items.length && this.items[this.itemIndex] != null && this.items[this.itemIndex].kind == 2) {
            if (UiDraw.isInRect(x, y, UiLayout.itemRects[0][0], UiLayout.itemRects[0][1], UiLayout.itemRects[0][2], UiLayout.itemRects[0][3])) {
                this.handleItemKey(42);
                return;
            }
            if (UiDraw.isInRect(x, y, UiLayout.itemRects[2][0], UiLayout.itemRects[2][1], UiLayout.itemRects[2][2], UiLayout.itemRects[2][3])) {
                this.handleItemKey(35);
                return;
            }
        } else if (UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
            this.handleItemKey(35);
            return;
        }
        // A tap outside all buttons and cells does nothing. The loop covers every recorded cell,
        // so the tile count must match the current grid.
        for (int i = 0; i < this.gameState.mapTiles.length; ++i) {
            if (UiDraw.isInRect(x, y, this.gameState.mapTiles[i][0], this.gameState.mapTiles[i][1], this.gameState.mapTiles[i][2], this.gameState.mapTiles[i][3])) {
                int n;
                int n2;
                if (this.selected == 0) {
                    if (this.shopId >= 1000 && this.shopId < 2000) {
                        // The divisor is the row count n5 from paintDetail, which reverses the
                        // index i2 * n5 + j. With 3 rows, tile 7 is column 2, row 1.
                        n = i / (this.largeScreen ? 5 : 4);
                        n2 = i % (this.largeScreen ? 5 : 4);
                    } else {
                        n = i / (this.largeScreen ? 5 : 5);
                        n2 = i % (this.largeScreen ? 5 : 5);
                    }
                } else {
                    n = i / (this.largeScreen ? 5 : 3);
                    n2 = i % (this.largeScreen ? 5 : 3);
                }
                // A tap on the cell already under the cursor acts as the confirm key. Any other
                // cell only moves the cursor there.
                if (this.cursorCol == n && this.cursorRow == n2) {
                    this.handleItemKey(-6);
                    return;
                }
                this.cursorCol = n;
                this.cursorRow = n2;
                return;
            }
        }
    }
	
}
