/*
 * Runs the trade screen and the bag picker that feeds it. Server messages come in through the
 * methods that take a Message. Keys and taps go through handleTradeKey/handleTradePointer and
 * handleBagKey/handleBagPointer, and each frame is painted by drawTradeScreen or drawBagScreen.
 * Every request made with packet 10910 starts with an action byte (2 add, 3 remove, 4 gold, 5
 * confirm, 6 unconfirm, 7 cancel) and then tradeId, and onTradeUpdate handles the answer under the
 * same type byte. Sending sets GameState.busy, which makes the input handlers ignore input until a
 * reply handler clears it; the cursor fields and itemSlot are shared by both screens.
 */
package unnamed;

import cn.jalbevik.mgup.client.Message;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state lives in instance fields; tradeId is set only by the type-1 start update and is
 * written into every request.
 */
public final class TradeScreen {

	private GameState game 		= GameState.getInstance();
	private InputPanel inputField 	= null;
	
	/**
	 * Read once at construction and used to pick between two hard-coded layouts, e.g. 30 vs 25 px
	 * slot pitch and a 9x5 vs 8x3 bag grid.
	 */
	private boolean isLargeScreen = GameState.largeMode;
	private int slotPage	= 0;
	/**
	 * Raised only by onItemList: on the small layout 25..48 items give 2 pages and 49 or more give
	 * 3; on the large layout 46 or more give 2.
	 */
	private int slotCount	= 1;
	/**
	 * On the trade screen cursorX is column 0..2 and cursorY row 0..1 of the six offer slots, with
	 * cursorY 2 meaning the gold slot; on the bag screen they index the 8x3 or 9x5 grid.
	 */
	private int cursorX 	= 0;
	private int cursorY 	= 0;
	/**
	 * Recomputed while painting; handleTradeKey reads it as a shopLeft index and the bag handlers
	 * as a bagItems index, so a frame must be drawn after the cursor moves before those use it.
	 */
	private int itemSlot 	= 0;
	private boolean isRightPanel = false;
	/**
	 * Starts at column 2; key -3 leaves the right panel when this is 0 and resets it to 2.
	 */
	private int rightCursorX 	= 2;
	private int rightCursorY 	= 0;
	private int rightItemSlot 	= 0;
	private Image blankImage;
	private Image emptyImage;
	
	/**
	 * This side's offered gold, set only when the server accepts an amount; gold is the bag total
	 * from onItemList.
	 */
	private int goldCount 	= 0;
	/**
	 * Each confirmed side is painted on blankImage instead of the background. A change to the
	 * other side's offer clears isLeftConfirm, and every reply to a local add, remove or gold
	 * request clears isRightConfirm.
	 */
	private boolean isLeftConfirm = false;
	private boolean isRightConfirm = false;
	/**
	 * Slot whose remove request is pending, so the success reply knows which item to drop.
	 */
	private int cancelSlot	= 0;
	private long tradeId;
	public short dealCode;
	private String targetName 		= "";
	private int targetGoldCount 	= 0;
	private Item[] bagItems 		= null;
	/**
	 * Six offer slots per side, addressed as column + row * 3; null means empty.
	 */
	private Item[] shopLeft 		= new Item[6];
	private Item[] shopRight 		= new Item[6];
	private int gold;

	public TradeScreen() {
		blankImage  = Resources.load("/image/messageblank3.png"); 
		emptyImage  = Resources.load("/image/item/0.png");
	}

	/**
	 * Created on first use so all callers share one panel; its text later carries the gold amount
	 * or quantity that submitGoldOffer, confirmItemAmount and the gold reply parse.
	 */
	private InputPanel getInputPanel() {
		if (inputField == null) {
			inputField = new InputPanel();
		}
		return inputField;
	}

	/**
	 * Reads one status byte and shows the matching dialog for codes 1 to 4; other codes show
	 * nothing. Unlike the other handlers it leaves GameState.busy untouched.
	 */
	public final void handleTradeStatus(Message msg) {
		byte code;
		if ((code = msg.readByte()) == 1) {
			game.dialogs.show(null, "Và bạn bè xa nhau và không thể đối phó", (byte) 11);
			return;
		}else if(code == 2) {
			game.dialogs.show(null, "Bạn bè đã  ra khỏi dây chuyền lắp ráp không thể đối phó", (byte) 11);
			return;
		}else if(code == 3) {
			game.dialogs.show(null, "Bạn bè từ chối để đối phó với bạn", (byte) 11);
			return;
		}else if(code == 4) {
			game.dialogs.show(null, "\u0110\u01a1\u0323i b\u00ean kia giao di\u0323ch...", (byte) 11);
		}
	}

	/**
	 * Stores the incoming short in the public dealCode field and shows dialog style 23 built
	 * around the sender's name.
	 */
	public final void onTradeSent(Message msg) {
		dealCode =  msg.readShort();
		String name = msg.readString() ;
		game.dialogs.show(null, "Я3"+ name + "Ψ gửi giao dịch của bạn", (byte) 23);
	}

	/**
	 * Reads the action type, then a result byte. Result 1 carries session events (start, the other
	 * side's item added or removed, its gold, its confirm or unconfirm, cancel, success); result 0
	 * answers this client's own request with a status code. Busy is cleared at the end in every
	 * case.
	 */
	public final void onTradeUpdate(Message msg) {
		byte result;
		byte type = msg.readByte();
		if ((result = msg.readByte()) == 1) {
			// Session start stores tradeId and the other name, shows screen 46 and resets both
			// confirmations, so a flag from an earlier session is not shown.
			if (type == 1) {
				tradeId = msg.readLong();
				targetName = msg.readString();
				game.showScreen((byte) 46);
				isLeftConfirm = false;
				isRightConfirm = false;
				if (game.popup.isShowing()) {
					game.popup.hide();
				}
			} else if (type == 2) { 	// item added by the other side
				// The item goes into the first empty slot, read in wire order id, count, icon
				// index, name; masking with 0xFF turns a byte like -56 into image 200.
				for (int i = 0; i < shopRight.length; i++) {
					if (shopRight[i] == null) {
						shopRight[i] = new Item();
						shopRight[i].id = msg.readLong();
						shopRight[i].count = msg.readByte(); // count
						shopRight[i].iconIndex= msg.readByte(); // icon
						shopRight[i].name = msg.readString();
						shopRight[i].icon = Resources.load("/image/item/"+ (shopRight[i].iconIndex & 0xFF) +".png");
						break;
					}
				}
				// Any change to the other side's offer withdraws the local confirmation, so the
				// user must confirm the new terms.
				isLeftConfirm = false;
			} else if (type == 3) { /////remove item khỏi cửa hàng
				long itemId = msg.readLong();
				byte itemCount = msg.readByte();
				// Only the first slot whose id and count both match is cleared, so two stacks of
				// one item with different counts stay apart.
				for (int i = 0; i < shopRight.length; i++) {
					if (shopRight[i] != null) {
						if (shopRight[i].id == itemId && shopRight[i].count == itemCount) {
							shopRight[i] = null;
							break;
						}
					}
				}
				isLeftConfirm = false;
			} else if (type == 4) { 		/// thay đổi giá vàng
				targetGoldCount = msg.readInt(); 
				isLeftConfirm = false;
			} else if (type == 5) { 		/// xác nhận
				isRightConfirm = true;
			} else if (type == 6) {
				isRightConfirm = false;
			} else if (type == 7) {
				// Types 7 and 8 end the session the same way, back to screen 30 with game.trade
				// cleared; only the dialog differs.
				game.showScreen((byte) 30);
				game.trade = null;
				game.dialogs.show(null, "Bên kia hủy bỏ thỏa thuận",(byte) 11);
			}else if (type == 8) {
				game.showScreen((byte) 30);
				game.trade = null;
				game.dialogs.show(null, "Giao dịch thành công",(byte) 19);
			}
		} else if (result == 0) {
			// Status of this client's own request; 0 means success for every type.
			byte code = msg.readByte();
			if (type == 2) { // them
				// The item was already placed in shopLeft by addOfferItem when the request was
				// sent; success only returns from the bag to screen 46 with the cursor reset.
				if (code == 0) {
					game.showScreen((byte) 46);
					cursorX = 0;
					cursorY = 0;
				} else if (code == 1) {
					game.dialogs.show(null, "Bài viết không tồn tại", (byte) 11);
				} else if (code == 2) {
					game.dialogs.show(null, "Không đủ số lượng các hạng mục", (byte) 11);
				} else if (code == 3) {
					game.dialogs.show(null, "Không thể thêm các mục", (byte) 11);
				}
				isRightConfirm = false;
			} else if (type == 3) { // xoa
				if (code == 0) {
					// Removal uses the id of the slot saved in cancelSlot, and removeOfferItem
					// clears the first slot holding that id.
					removeOfferItem(shopLeft[cancelSlot].id);
				} else if (code == 1) {
					game.dialogs.show(null, "Bài viết không tồn tại", (byte) 11);
				} else if (code == 2) {
					game.dialogs.show(null, "Xoá thất bại", (byte) 11);
				}
				isRightConfirm = false;
			} else if (type == 4) { // vang
				if (code == 0) {
					// The accepted amount is read back from the input panel, so its text must
					// still hold what submitGoldOffer sent; non-numeric text makes parseInt throw
					// NumberFormatException.
					goldCount = Integer.parseInt(getInputPanel().text.trim());
				} else if (code == 1) {
					game.dialogs.show(null, "Thiếu tiền", (byte) 11);
				} else if (code == 2) {
					game.dialogs.show(null, "Không thể đặt tiền", (byte) 11);
				}
				isRightConfirm = false;
			} else if (type == 5) {
			// xac nhan	
				if (code == 0) {
					isLeftConfirm = true;
				} else if (code == 1) {
					game.dialogs.show(null, "Xác nhận thất bại", (byte) 11);
				} else if (code == 2) {
					// Codes 2 to 4 report the failure and also send a cancel request for the whole
					// session.
					game.dialogs.show(null, "các giao dịch không phù hợp", (byte) 11);
					cancelTrade();
				} else if (code == 3) {
					game.dialogs.show(null, "Riêng ba lô đầy, không giao dịch!", (byte) 11);
					cancelTrade();
				} else if (code == 4) {
					game.dialogs.show(null, "C\u00e1c t\u00fai \u0111a\u0303 \u0111\u1ea7y , kh\u00f4ng th\u00ea\u0309 giao d\u1ecbch!", (byte) 11);
					cancelTrade();
				}
			} else if (type == 6) {
			//huy xac nhan
				if (code == 0) {
					isLeftConfirm = false;
				} else if (code == 1) {
					game.dialogs.show(null, "Hủy Xác nhận thất bại", (byte) 11);
				}
			} else if (type == 7) { // huy bo
				// Reply to this client's own cancel: leaves the trade without a dialog.
				game.showScreen((byte) 30);
				game.trade = null;
			} 
		}
		GameState.busy = false;
	}

	/**
	 * Replaces the bag list: gold total, an item count byte, then id, count, icon index, name and
	 * type per item. The count also sets slotCount; e.g. 30 items on the small layout give 2 pages
	 * of 24.
	 */
	public final void onItemList(Message msg) {
		bagItems = null;
		gold = msg.readInt();
		byte count = msg.readByte(); 
		bagItems = new Item[count];
		for (int i = 0; i < count; i++) {
			Item item = new Item();
			item.id 		= msg.readLong(); 	// ID item
			item.count 		= msg.readByte(); 	// sl hien co
			item.iconIndex 	= msg.readByte(); 	// ID anh
			item.name 		= msg.readString(); // ten vat pham
			item.icon 		= Resources.load("/image/item/"+ (item.iconIndex & 0xFF) +".png");
			item.type 		= msg.readByte(); 	// Loai 
			bagItems[i] = item;
		}
		if (!isLargeScreen) {
			if (bagItems.length > 24) 
				slotCount = 2;
			if (bagItems.length > 48) 
				slotCount = 3;
		} else {
			if (bagItems.length > 45) 
				slotCount = 2;
		}
		GameState.busy = false;
	}

	public final void onItemNameUpdate(Message msg) {
		// Renames whichever bag item itemSlot currently selects.
		bagItems[itemSlot].name = msg.readString();
		GameState.busy = false;
	}

	/**
	 * Paints two half-width offer blocks, a lower block for the selected item's name, the two 3x2
	 * slot grids, the gold slots, icons with counts, the cursor and soft-key labels. It also
	 * records the fourteen touch rectangles for handleTradePointer and leaves itemSlot set for
	 * handleTradeKey.
	 */
	public final void drawTradeScreen(Graphics g) {
		int i, j;
		int x0 = 0;
		int y0 = 0;
		byte w0 = 8;
		g.setColor(0x5B7D83);
		g.fillRect(x0, y0, GameState.getWidth(), GameState.getHeight());
		Draw.draw("Giao dịch", x0, y0, g);
		int titleH = Resources.font.getHeight();
		int halfW = GameState.getWidth() / 2;
		int baseY = GameState.getHeight() - titleH - (Resources.smallFont.getHeight() + 6);
		// Offer block height: 144 + Layout.offsetY on the large layout, 96 + Layout.offsetY on the
		// small one.
		int blockH = (isLargeScreen ? 116 + Layout.offsetY + 4 + 24 : 74 + Layout.offsetY + 2 + 20);
		if (isLeftConfirm)
			Draw.draw(0, titleH, halfW, blockH, blankImage, 0, 0, blankImage.getWidth(), blankImage.getHeight(), g);
		else
			Draw.draw(0, titleH, halfW, blockH, Resources.background, 0, 0, Resources.background.getWidth(), Resources.background.getHeight(), g);
		if (isRightConfirm)
			Draw.draw(halfW, titleH, halfW, blockH, blankImage, 0, 0, blankImage.getWidth(), blankImage.getHeight(), g);
		else 
			Draw.draw(halfW, titleH, halfW, blockH, Resources.background, 0, 0, Resources.background.getWidth(), Resources.background.getHeight(), g);
		
		Draw.draw(0, titleH + blockH, GameState.getWidth(), baseY - blockH, Resources.background, 0, 0, Resources.background.getWidth(), Resources.background.getHeight(), g);
		g.setColor(0x090909);
		g.drawString(game.screen.title, x0 + w0, titleH + 7, Graphics.LEFT| Graphics.TOP);
		g.drawString(targetName, halfW + w0, titleH + 7, Graphics.LEFT| Graphics.TOP);
		byte contentW = (byte) (Resources.slotImage.getWidth() >> 1);
		byte contentH = (byte) Resources.slotImage.getHeight();
	
	    // Left margin for three slots in a half: a 176 px wide screen gives halfW 88 and (88 - 3 *
	    // 20) / 3 = 9 px.
	    x0 = (halfW - 3 * (isLargeScreen?24:20)) / 3;
		// Row for the gold slot and gold amount, placed just above the bottom of the offer blocks.
		y0 = titleH + blockH - Resources.arrowImage.getHeight();
		boolean isInit = false;
		
		// Rectangles are recorded only while game.hitRects is null and GameState.needLayout is
		// set; an existing array, whichever screen filled it, is reused unchanged.
		if (game.hitRects == null && GameState.needLayout) {
			game.hitRects = new int[14][4];
			isInit = true;
		}
		// k = 0 draws the left half, k = 1 the right half shifted by halfW.
		for (int k = 0; k < 2; k++) {
			for (i = 0; i < 3; i++) {
				for (j = 0; j < 2; j++) {
					Draw.draw(i * (isLargeScreen?30:25) + x0  + k * halfW, titleH + Layout.offsetY + j * (isLargeScreen?24:20) + (isLargeScreen?20:15), Resources.slotImage, 0, 0, contentW, contentH, g);
					if (isInit) {
						// Index is k * 7 + column * 2 + row: 0..5 left slots, 6 left gold slot,
						// 7..12 right slots, 13 right gold slot; handleTradePointer decodes it
						// with / 2 and % 2.
						game.hitRects[k * 7 + (i << 1) + j][0] =  i * (isLargeScreen?30:25) + x0 + k * halfW;
						game.hitRects[k * 7 + (i << 1) + j][1] = titleH + Layout.offsetY + j * (isLargeScreen?24:20) + (isLargeScreen?20:15);
						game.hitRects[k * 7 + (i << 1) + j][2] = contentW;
						game.hitRects[k * 7 + (i << 1) + j][3] = contentH;
					}
				}
			}
			Draw.draw(x0 + k * halfW,  y0 - Resources.slotImage.getHeight() - 10, Resources.slotImage, 0, 0, (isLargeScreen?20:18), (isLargeScreen?20:18), g);
			Draw.draw(x0 + k * halfW + (isLargeScreen?2:0),  y0 - Resources.slotImage.getHeight() - 10 + (isLargeScreen?2:0), emptyImage, 0, 0,(isLargeScreen?20:18), (isLargeScreen?20:18), g);

			if (isInit) {
				game.hitRects[k * 7 + 6][0] = x0 + k * halfW;
				game.hitRects[k * 7 + 6][1] = y0 - Resources.slotImage.getHeight() - 10;
				game.hitRects[k * 7 + 6][2] = (isLargeScreen?20:18);
				game.hitRects[k * 7 + 6][3] = (isLargeScreen?20:18);
			}

			Draw.draw(w0 + k * halfW, y0 - w0, Resources.arrowImage, 0, 0, Resources.arrowImage.getWidth(), Resources.arrowImage.getHeight(), g);
		}
	  
		Draw.draw(goldCount, w0 + Resources.arrowImage.getWidth(), y0 - w0, Resources.digits, (isLargeScreen?8:6), g, 20);
		Draw.draw(targetGoldCount, w0 + Resources.arrowImage.getWidth() + halfW, y0 - w0, Resources.digits, (isLargeScreen?8:6), g, 20);

		// Items are drawn at column i, row j from index i + j * 3, the same order itemSlot uses.
		for (i = 0; i < 3; i++) {
			for (j = 0; j < 2; j++) {
				int index = i + j * 3;
				if (shopLeft[index] != null) {
					Draw.draw(i * (isLargeScreen?30:25) + x0 + 1, titleH + Layout.offsetY + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + 1, shopLeft[index].icon, 0, 0, shopLeft[index].icon.getWidth(), shopLeft[index].icon.getHeight(), g);
					// Counts above 1 come from the smallDigits strip, 5 px per glyph: units at
					// icon width - 5 and, above 9, tens at icon width - 10; count 23 uses strip
					// offsets 10 and 15.
					if (shopLeft[index].count > 1) {
						if (shopLeft[index].count > 9) 
							Draw.draw(i * (isLargeScreen?30:25) + x0 + shopLeft[index].icon.getWidth() - 10, titleH + Layout.offsetY + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + shopLeft[index].icon.getHeight() - Resources.smallDigits.getHeight(), Resources.smallDigits, 5 * (shopLeft[index].count / 10), 0, 5, Resources.smallDigits.getHeight(), g);
						Draw.draw(i * (isLargeScreen?30:25) + x0 + shopLeft[index].icon.getWidth() - 5, titleH + Layout.offsetY + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + shopLeft[index].icon.getHeight() - Resources.smallDigits.getHeight(), Resources.smallDigits, 5 * (shopLeft[index].count % 10), 0, 5, Resources.smallDigits.getHeight(), g);
					}
				}
			}
		}
		
		for (i = 0; i < 3; i++) {
			for (j = 0; j < 2; j++) {
				int index = i + j * 3;
				if (shopRight[index] != null) { 
					Draw.draw(i * (isLargeScreen?30:25) + x0 + halfW + 1, titleH + Layout.offsetY + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + 1, shopRight[index].icon, 0, 0, (isLargeScreen?20:18), (isLargeScreen?20:18), g);
					if (shopRight[index].count > 1) {
						if (shopRight[index].count > 9) 
							Draw.draw(i * (isLargeScreen?30:25) + x0 + shopRight[index].icon.getWidth() - 10 + halfW , titleH + Layout.offsetY + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + shopRight[index].icon.getHeight() - Resources.smallDigits.getHeight(), Resources.smallDigits, 5 * (shopRight[index].count / 10), 0, 5, Resources.smallDigits.getHeight(), g);
						Draw.draw(i * (isLargeScreen?30:25) + x0 + shopRight[index].icon.getWidth() - 5 + halfW, titleH + Layout.offsetY + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + shopRight[index].icon.getHeight() - Resources.smallDigits.getHeight(), Resources.smallDigits, 5 * (shopRight[index].count % 10), 0, 5, Resources.smallDigits.getHeight(), g);
					}
				}
			}
		}	
		if (!isRightPanel) {
			if (shopLeft != null) {
				// This value adds slotPage * 6; the length check keeps values of 6 or more, such
				// as the gold row, from indexing shopLeft.
				itemSlot = cursorY * 3 + cursorX + slotPage * 6;
				if (itemSlot < shopLeft.length && shopLeft[itemSlot] != null) {
					g.setColor(0x143BFF);	
					Draw.draw(shopLeft[itemSlot].name, (isLargeScreen?14:9), titleH + blockH + (isLargeScreen?10:8), (halfW - ((isLargeScreen?14:9) << 1)) << 1, baseY - blockH - ((isLargeScreen?10:8) << 1), g);
				}
			}
		} else {
			if (shopRight != null) {
				rightItemSlot = rightCursorY * 3 + rightCursorX + slotPage * 6;
				if (rightItemSlot < shopRight.length && shopRight[rightItemSlot] != null) {
					g.setColor(0x143BFF);	
					Draw.draw(shopRight[rightItemSlot].name, (isLargeScreen?14:9), titleH + blockH + (isLargeScreen?10:8), (halfW - ((isLargeScreen?14:9) << 1)) << 1, baseY - blockH - ((isLargeScreen?10:8) << 1), g);
				}
			}
		}
		
		if (isRightPanel) {
			Draw.drawCursor(rightCursorX * (isLargeScreen?30:25) + x0 + halfW - 2, titleH + Layout.offsetY + rightCursorY * (isLargeScreen?24:20) + (isLargeScreen?20:15) - 2, contentW + 3, contentH + 3, g);
		} else {
			if (cursorY == 2) 
				Draw.drawCursor(x0, y0 - Resources.slotImage.getHeight() - 10, isLargeScreen?20:18, isLargeScreen?20:18, g);
			else 
				Draw.drawCursor(cursorX * (isLargeScreen?30:25) + x0 - 2, titleH + Layout.offsetY + cursorY * (isLargeScreen?24:20) + (isLargeScreen?20:15) - 2, contentW + 3, contentH + 3, g);
		}
		// Recomputed without the page term; this is the value handleTradeKey reads. The cursorY ==
		// 2 test below must come before the shopLeft lookups because on the gold row itemSlot is 6
		// or more, past the array.
		itemSlot = cursorY * 3 + cursorX;
		if (isLeftConfirm)
			Draw.draw("Huỷ", "Quit", g);
		else if (isRightPanel) 
			Draw.draw(null, "Quit", g);
		else if (cursorY == 2)
			Draw.draw("Vàng", "Quit", g);
		else if (shopLeft[itemSlot] != null)
			Draw.draw("Hủy bỏ", "Quit", g);
		else if (shopLeft[itemSlot] == null)
			Draw.draw("Thêm", "Quit", g);
		Draw.draw(halfW, 6, 17, g);

		// The waiting overlay and the input panel are painted last so they cover everything else.
		if (GameState.busy)
			Draw.drawWaiting(null, g);
		if (getInputPanel().isShowing()) 
			getInputPanel().paint(g);
	}

	/**
	 * Button rectangle 1 acts as key 35 (confirm); otherwise the first hit rectangle moves the
	 * cursor. Tapping the already selected left slot acts as key -6, so a second tap adds or
	 * removes; the gold slots only move the cursor.
	 */
	public final void handleTradePointer(int x, int y) {
		if (GameState.busy) 
			return;
		if (getInputPanel().isShowing()) {
			getInputPanel().handlePointer(x, y);
		}
		if (Draw.contains(x, y, Layout.buttonRects[1][0], Layout.buttonRects[1][1], Layout.buttonRects[1][2], Layout.buttonRects[1][3])) 
			handleTradeKey(35);
		else {
			for (int i = 0; i < game.hitRects.length; i++) {
				if (Draw.contains(x, y,  game.hitRects[i][0], game.hitRects[i][1],  game.hitRects[i][2], game.hitRects[i][3])) {
					if (i < 7) { 
						isRightPanel = false;
						if (i == 6) {
							cursorY = 2;
							return;
						}
						// Index i maps back to column i / 2 and row i % 2; 5 gives column 2, row
						// 1.
						if (cursorX == i / 2 && cursorY == i % 2) {
							handleTradeKey(-6);
						} else {
							cursorX = i / 2;
							cursorY = i % 2;
						}
					} else { // right panel
						isRightPanel = true;
						if (i == 13) {
							rightCursorY = 2;
							rightCursorX = 0;
							return;
						} else {
							// Right slots are offset by 7: index 12 gives column (12 - 7) / 2 = 2,
							// row 1.
							rightCursorX = (i - 7) / 2;
							rightCursorY = (i - 7) % 2;
						}
					}	
					break;
				}
			}
		}
	}

	/**
	 * Ignored while busy, and every key goes to the input panel while it is shown. Navigation keys
	 * change the cursor and return; -6/-5 and 35 build a request that is sent after the switch and
	 * sets busy.
	 */
	public final void handleTradeKey(int keyCode) {
		if (GameState.busy) 
			return;
		if (!getInputPanel().isShowing()) {
			Message msg;
			switch (keyCode) {
			// Asks the server to cancel the whole trade.
			case -7:
				cancelTrade();
				return;
			case -6:
			case -5:
				// Once this side has confirmed, the action key only withdraws the confirmation
				// (action 6).
				if (isLeftConfirm) { // huy xac nhan
					msg = GameApp.createPacket(10910);
					msg.writeByte((byte) 6);
					msg.writeLong(tradeId);
				} else {
					if (!isRightPanel) { // left panel
						if (cursorY == 2) { ///gold
							// Opens the panel in mode 2; the amount is sent later by
							// submitGoldOffer.
							getInputPanel().show("Xin vui lòng nhập số tiền vàng", (byte)2, true);
							return;
						} else {
							// An occupied slot sends a remove request with its id and count and
							// records cancelSlot for the reply.
							if (itemSlot < shopLeft.length && shopLeft[itemSlot] != null) { // del
								msg = GameApp.createPacket(10910);
								msg.writeByte((byte) 3);
								msg.writeLong(tradeId);
								msg.writeLong(shopLeft[itemSlot].id);
								msg.writeByte(shopLeft[itemSlot].count);
								cancelSlot = itemSlot;
							} else if (itemSlot < shopLeft.length && shopLeft[itemSlot] == null) { // them moi
								// An empty slot sends packet 10911 and opens screen 50; it sends
								// and returns by itself instead of reaching the shared send below.
								msg = GameApp.createPacket(10911);
								msg.writeLong(tradeId);
								GameState.getInstance().session.send(msg);
								game.showScreen((byte) 50);
								GameState.busy = true;
								return;
							} else {
								return;
							}
						}
					} else {
						// The action key does nothing on the right panel.
						return;
					}
				} 
				break;
			case -4:
				// From column 2 the cursor crosses to the right panel's column 0; within a panel
				// it wraps 0, 1, 2. The cursorX test comes before isRightPanel, so it relies on
				// cursorX being set to 0 on crossing.
				if (cursorX == 2) {
					isRightPanel = true;
					rightCursorX = 0;
					cursorX = 0;
				} else if (isRightPanel) {
					rightCursorX = (rightCursorX + 1) % 3;
				} else {
					cursorX = (cursorX + 1) % 3;
				}
				return;
			case -3:
				// Mirror of -4: right column 0 returns to the left panel with rightCursorX reset
				// to 2, and adding 2 mod 3 steps one column left.
				if (rightCursorX == 0) {
					isRightPanel = false;
					rightCursorX = 2;
				} else if (isRightPanel) {
					rightCursorX = (rightCursorX + 2) % 3;
				} else {
					cursorX = (cursorX + 2) % 3;
				}
				return;
			case -2:
				if (isRightPanel) {
					rightCursorY = (rightCursorY + 1) % 2;
				} else {
					// On the left this steps row 0 to 1, 1 to the gold row 2, and 2 back to 1 via
					// (2 + 1) % 2; the right panel only toggles rows 0 and 1.
					if (cursorY == 1) {
						cursorY = 2;
					} else {
						cursorY = (cursorY + 1) % 2;
					}
				}
				return;
			case -1:
				if (isRightPanel) {
					rightCursorY = (rightCursorY + 1) % 2;
				} else {
					// Row 0 goes to the gold row 2, 2 to 1 and 1 to 0 by (cursorY + 1) % 2.
					if (cursorY == 0) {
						cursorY = 2;
					} else {
						cursorY = (cursorY + 1) % 2;
					}
				}
				return;
			case 35:  // xac nhan
				// Confirm request: action 5, tradeId, offered gold, number of offered items, then
				// id and count of each non-null slot in slot order.
				msg = GameApp.createPacket(10910);
				msg.writeByte((byte) 5);
				msg.writeLong(tradeId);
				msg.writeInt(goldCount);
				byte itemCount =	countItems(shopLeft);
				if (itemCount != 0) {
					msg.writeByte(itemCount);
					for (int i = 0; i < shopLeft.length; i++) {
						if (shopLeft[i] != null) {
							msg.writeLong(shopLeft[i].id ); // ID item
							msg.writeByte(shopLeft[i].count ); // count item
							System.out.println("id:"+shopLeft[i].id+ " count:" + shopLeft[i].count);
						}
					}
				}else{
					msg.writeByte((byte) 0);
				}
				break;
			default:
				return;
			}
			GameState.getInstance().session.send(msg);
			GameState.busy = true;
		} else { /// input
			getInputPanel().handleKey(keyCode);
		}

	}
	
	/**
	 * Counts non-null entries; six slots fit easily in a byte.
	 */
	private static byte countItems(Item[] items) {
		byte i = 0;
		for (int j = 0; j < items.length; j++) {
			if (items[j] != null) 
				i++;
		}
		return i;
	}

	/**
	 * Paints the gold total, the slot grid for the current page, icons with counts, cursor, page
	 * indicator and the selected item's name. It records one touch rectangle per grid cell and
	 * leaves itemSlot set for the bag handlers.
	 */
	public final void drawBagScreen(Graphics g) {
		int i, j;
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameState.getWidth(), GameState.getHeight());
		Draw.draw("Ba lô", 0, 0, g);
		Draw.draw((isLargeScreen?150:113) - Resources.arrowImage.getWidth() - 2, (isLargeScreen?15:12), Resources.arrowImage, 0, 0, Resources.arrowImage.getWidth(), Resources.arrowImage.getHeight(), g);
		Draw.draw(gold, (isLargeScreen?150:113), (isLargeScreen?15:12), Resources.digits, (isLargeScreen?8:6), g, 20);

		int titleH = Resources.font.getHeight();
		int w = GameState.getWidth();
		int h = GameState.getHeight() - titleH - (Resources.smallFont.getHeight() + 6);
		int b = isLargeScreen ? 116 + Layout.offsetY + 4 + 24 : 74 + Layout.offsetY + 2 + 20;
		Draw.draw(0, titleH, w, b, Resources.background, 0, 0, Resources.background.getWidth(), Resources.background.getHeight(), g);
		Draw.draw(0, titleH + b, w, h - b, Resources.background, 0, 0, Resources.background.getWidth(), Resources.background.getHeight(), g);
		byte contentW = (byte) (Resources.slotImage.getWidth() >> 1);
		byte contentH = (byte) Resources.slotImage.getHeight();
		int itemI = 0; 
		int itemJ = 0;
		int ylimit = isLargeScreen? 5:3;
		
		boolean isInit = false;
		if (game.hitRects == null && GameState.needLayout) {
			game.hitRects = new int[(isLargeScreen?5:3) * (isLargeScreen?9:8)][4];
			isInit = true;
		}
		
		for (i = 0; i < (isLargeScreen?9:8); i++) {
			// The grid is centered: left edge (w - columns * pitch) >> 1, e.g. (176 - 8 * 20) >> 1
			// = 8 on the small layout.
			itemI =  i * (isLargeScreen?24:20) + ((w - ((isLargeScreen?9:8) * (isLargeScreen?24:20))) >> 1);
			for (j = 0; j < ylimit; j++) {
				itemJ = titleH + j * (isLargeScreen?24:20) + (isLargeScreen?10:7); 
				Draw.draw(itemI, itemJ, Resources.slotImage, 0, 0, contentW, contentH, g);
				if (isInit) {
					// Stored column by column, index column * rows + row, which handleBagPointer
					// decodes with / and % by the row count.
					game.hitRects[i * ylimit + j][0] = itemI;
					game.hitRects[i * ylimit + j][1] = itemJ;
					game.hitRects[i * ylimit + j][2] = contentW;
					game.hitRects[i * ylimit + j][3] = contentH;
				}
			}
		}	
		Draw.drawCursor(cursorX * (isLargeScreen?24:20) + ((w - ((isLargeScreen?9:8) * (isLargeScreen?24:20))) >> 1)  - 2, titleH + cursorY * (isLargeScreen?24:20) + (isLargeScreen?10:7)  - 2, contentW + 3, contentH + 3, g);
		// Page indicator: slotPage + 1, a glyph from the digits strip, then slotCount; page 2 of 3
		// shows 2 and 3.
		Draw.draw(slotPage + 1, (isLargeScreen?198:146), titleH + ylimit * (isLargeScreen?24:20) + (isLargeScreen?10:7), Resources.digits, (isLargeScreen?8:6), g, 20);
		Draw.draw((isLargeScreen?206:152), titleH + ylimit * (isLargeScreen?24:20) + (isLargeScreen?10:7), Resources.digits, (isLargeScreen?80:60), 0, (isLargeScreen?8:6), (isLargeScreen?12:9), g);
		Draw.draw(slotCount, (isLargeScreen?214:158), titleH + ylimit * (isLargeScreen?24:20) + (isLargeScreen?10:7), Resources.digits, (isLargeScreen?8:6), g, 20);
		// Only the current page is drawn: 24 (8x3) or 45 (9x5) items from slotPage times that
		// size.
		int pageStart = (isLargeScreen?45:24) * slotPage;
		for (i = pageStart; bagItems != null && i < bagItems.length && i < pageStart + (isLargeScreen?45:24); i++) {
			if (bagItems[i] != null) {
				int ix = (i % (isLargeScreen?9:8)) * (isLargeScreen?24:20) + ((w - ((isLargeScreen?9:8) * (isLargeScreen?24:20))) >> 1) + 1 +  (isLargeScreen?1:0);
				// Position from the list index: column i % columns, row (i % pageSize) / columns;
				// index 34 on the small layout lands at column 2, row 1 of page 1.
				int iy = titleH + ((i % ((isLargeScreen?9:8) * (isLargeScreen?5:3))) / (isLargeScreen?9:8)) * (isLargeScreen?24:20) + (isLargeScreen?10:7) + 1;
				Draw.draw(ix, iy, bagItems[i].icon, 0, 0, bagItems[i].icon.getWidth(), bagItems[i].icon.getHeight(), g);
				if (bagItems[i].count > 1) {
					if (bagItems[i].count > 9) 
						Draw.draw((i % (isLargeScreen?9:8)) * (isLargeScreen?24:20) + ((w - ((isLargeScreen?9:8) * (isLargeScreen?24:20))) >> 1) + 1 + bagItems[i].icon.getWidth() - 10 + (isLargeScreen?2:0), titleH + ((i % ((isLargeScreen?9:8) * (isLargeScreen?5:3))) / (isLargeScreen?9:8)) * (isLargeScreen?24:20) + (isLargeScreen?10:7) + bagItems[i].icon.getHeight() - Resources.smallDigits.getHeight() + (isLargeScreen?2:0), Resources.smallDigits, 5 * (bagItems[i].count / 10), 0, 5, Resources.smallDigits.getHeight(), g);
					Draw.draw((i % (isLargeScreen?9:8)) * (isLargeScreen?24:20) + ((w - ((isLargeScreen?9:8) * (isLargeScreen?24:20))) >> 1) + 1 + bagItems[i].icon.getWidth() - 5 + (isLargeScreen?2:0), titleH + ((i % ((isLargeScreen?9:8) * (isLargeScreen?5:3))) / (isLargeScreen?9:8)) * (isLargeScreen?24:20) + (isLargeScreen?10:7) + bagItems[i].icon.getHeight() - Resources.smallDigits.getHeight() + (isLargeScreen?2:0), Resources.smallDigits, 5 * (bagItems[i].count % 10), 0, 5, Resources.smallDigits.getHeight(), g);
				}
			}
		}
		if (bagItems != null) {
			// The same mapping in reverse: cursor (2, 1) on page 1 of the small layout gives 1 * 8
			// + 2 + 24 = 34.
			itemSlot = cursorY * (isLargeScreen?9:8) + cursorX + slotPage * ((isLargeScreen?9:8) * (isLargeScreen?5:3));
			if (itemSlot < bagItems.length && bagItems[itemSlot] != null) {
				g.setColor(0x143BFF);	
				Draw.draw(bagItems[itemSlot].name, (isLargeScreen?14:9), titleH + b + (isLargeScreen?10:8), w - ((isLargeScreen?14:9) << 1), h - b - ((isLargeScreen?10:8) << 1), g);
			}
		}
		Draw.draw("Xác định", "Quay trở lại", g);

		// Type-2 items get a different button set, and handleBagPointer checks matching button
		// rectangles for that case.
		if (bagItems != null && itemSlot < bagItems.length && bagItems[itemSlot] != null&& bagItems[itemSlot].type == 2) {
			Draw.draw(GameState.getWidth() >> 1, 8, 24, g);
			Draw.draw(GameState.getWidth() >> 1, 5, 20, g);
		} else {
			Draw.draw(GameState.getWidth() >> 1, 5, 17, g);
		}
		if (GameState.busy) {
			Draw.drawWaiting(null, g);
		}
		if (getInputPanel().isShowing()) {
			getInputPanel().paint(g);
		}
	}

	/**
	 * Ignored while busy; a shown input panel takes the tap. For a type-2 item, button 0 acts as
	 * key 42 and button 2 as key 35 (next page); otherwise button 1 pages. Tapping the selected
	 * cell acts as key -6, any other cell only moves the cursor.
	 */
	public final void handleBagPointer(int x, int y) {
		if (GameState.busy) {
			return;
		}
		if (getInputPanel().isShowing()) {
			getInputPanel().handlePointer(x, y);
			return;
		}
		if (bagItems != null && itemSlot < bagItems.length 
			&& bagItems[itemSlot] != null && bagItems[itemSlot].type == 2) {
			if (Draw.contains(x, y, Layout.buttonRects[0][0], Layout.buttonRects[0][1], Layout.buttonRects[0][2], Layout.buttonRects[0][3])) {
				handleBagKey(42);
				return;
			}
			if (Draw.contains(x, y, Layout.buttonRects[2][0], Layout.buttonRects[2][1], Layout.buttonRects[2][2], Layout.buttonRects[2][3])) {
				handleBagKey(35);
				return;
			}
		} else if (Draw.contains(x, y, Layout.buttonRects[1][0], Layout.buttonRects[1][1], Layout.buttonRects[1][2], Layout.buttonRects[1][3])) {
			handleBagKey(35);
			return;
		}
		for (int i = 0; i < game.hitRects.length; i++) {
			if (Draw.contains(x, y, game.hitRects[i][0], game.hitRects[i][1], game.hitRects[i][2], game.hitRects[i][3])) {
				// Index i maps to column i / rows and row i % rows; on the small layout 7 gives
				// column 2, row 1.
				if (cursorX == i / (isLargeScreen?5:3) && cursorY == i % (isLargeScreen?5:3)) {
					handleBagKey(-6);
					return;
				} 
				cursorX = i / (isLargeScreen?5:3);
				cursorY = i % (isLargeScreen?5:3);
				break;
			}
		}
	}

	public final void handleBagKey(int keyCode) {
		if (bagItems == null || GameState.busy) return;
		if (!getInputPanel().isShowing()) {
			switch (keyCode) {
			case -7:
				// Leaves the bag for screen 46 and drops the list and cursor.
				game.showScreen((byte) 46);
				bagItems = null;
				cursorX = 0;
				cursorY = 0;
				break;
			case -6:
			case -5:
				if (itemSlot < bagItems.length && bagItems[itemSlot] != null) {	
					// A single item is offered at once with count 1 and put into shopLeft before
					// the reply; larger stacks open the quantity panel (mode 3), finished by
					// confirmItemAmount.
					if (bagItems[itemSlot].count <= 1) {
						Message msg = GameApp.createPacket(10910);
						msg.writeByte((byte) 2);
						msg.writeLong(tradeId); ///tradeID
						msg.writeLong(bagItems[itemSlot].id); // Item ID
						msg.writeByte((byte) 1);
						GameState.getInstance().session.send(msg);
						addOfferItem(1,bagItems[itemSlot]); 
						GameState.busy = true;
						return;
					} else {
						getInputPanel().show("Xin vui lòng nhập số lượng các giao dịch", (byte) 3, false);
						return;
					}
				}
				break;
			case -4:
				// Arrow keys wrap within the grid; adding columns - 1 before the modulo steps back
				// without going negative, so column 0 goes to 7 on the small layout.
				cursorX = (cursorX + 1) % (isLargeScreen?9:8);
				break;
			case -3:
				cursorX = (cursorX + (isLargeScreen?9:8) - 1) % (isLargeScreen?9:8);
				break;
			case -2:
				cursorY = (cursorY + 1) % (isLargeScreen?5:3);
				break;
			case -1:
				cursorY = (cursorY + (isLargeScreen?5:3) - 1) % (isLargeScreen?5:3);
				break;
			case 35:
				// Cycles pages 0 to slotCount - 1.
				slotPage = (slotPage + 1) % slotCount;
				break;
			case 42:
				if (bagItems != null && itemSlot < bagItems.length 
					&& bagItems[itemSlot] != null && (bagItems[itemSlot].type == 2 || bagItems[itemSlot].type == 3)) {
					// Items of type 2 or 3 send packet 10717 with their id and wait for a reply.
					Message msg = GameApp.createPacket(10717);
					msg.writeLong(bagItems[itemSlot].id);
					GameState.getInstance().session.send(msg);
					GameState.busy = true;
				}
				break;
			default:
				break;
			}
		} else {
			getInputPanel().handleKey(keyCode);
		}
	}

	/**
	 * Clears the first slot holding the id, whatever its count.
	 */
	private void removeOfferItem(long id) {
		for (int i = 0; i < shopLeft.length; i++) {
			if (shopLeft[i] != null && shopLeft[i].id == id) {
				shopLeft[i] = null;
				break;
			}
		}
	}

	/**
	 * Puts the bag's own Item object into the first free slot and overwrites its count with the
	 * offered amount, so bagItems shows that count too; with all six slots full nothing is added.
	 */
	private void addOfferItem(int count, Item item) {
		for (int i = 0; i < shopLeft.length; i++) {
			if (shopLeft[i] == null) {
				shopLeft[i] = item;
				shopLeft[i].count = (byte) count;
				shopLeft[i].icon = Resources.load("/image/item/"+ (shopLeft[i].iconIndex & 0xFF) +".png");
				break;
			}
		}
	}
	
	/**
	 * Checks the typed quantity against the selected stack, then sends action 2 with the amount as
	 * a byte and adds the item to shopLeft before the reply. Typing 5 for a stack of 3 only shows
	 * the shortage dialog; parseInt throws on non-numeric text.
	 */
	public final void confirmItemAmount() {
		if (Integer.parseInt(getInputPanel().text.trim()) > bagItems[itemSlot].count) {
			game.dialogs.show(null, "Không đủ số lượng các hạng mục", (byte) 11);
			return;
		}
		Message msg = GameApp.createPacket(10910);
		msg.writeByte((byte) 2);
		msg.writeLong(tradeId); ///tradeID
		msg.writeLong(bagItems[itemSlot].id); // Item ID
		msg.writeByte((byte) Integer.parseInt(getInputPanel().text.trim())); // so luong
		GameState.getInstance().session.send(msg);
		GameState.busy = true;
		addOfferItem(Integer.parseInt(getInputPanel().text.trim()), bagItems[itemSlot]);
		System.out.println("abcdefg");
	}

	/**
	 * Sends the typed gold as action 4; goldCount changes only when the success reply reads the
	 * same text again.
	 */
	public final void submitGoldOffer() {
		Message msg;
		msg = GameApp.createPacket(10910);
		msg.writeByte((byte) 4);
		msg.writeLong(tradeId);
		msg.writeInt(Integer.parseInt(getInputPanel().text.trim())); // gia
		GameState.getInstance().session.send(msg);
		GameState.busy = true;
	}

	/**
	 * Sends action 7 and sets busy; onTradeUpdate type 7 then leaves the trade screen.
	 */
	private void cancelTrade() {
		Message msg = GameApp.createPacket(10910);
		msg.writeByte((byte) 7);
		msg.writeLong(tradeId);
		GameState.getInstance().session.send(msg);
		GameState.busy = true;
	}

}
