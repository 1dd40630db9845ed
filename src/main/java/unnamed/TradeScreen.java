/*
 * Runs the trade screen and the bag picker that feeds it. Server messages come in through the
 * methods that take a PacketBuffer. Keys and taps go through handleTradeKey/handleTradePointer and
 * handleBagKey/handleBagPointer, and each frame is painted by drawTradeScreen or drawBagScreen.
 * Every request made with packet 10910 starts with an action byte (2 add, 3 remove, 4 gold, 5
 * confirm, 6 unconfirm, 7 cancel) and then tradeId, and onTradeUpdate handles the answer under the
 * same type byte. Sending sets GameCanvas.sceneBusy, which makes the input handlers ignore input until a
 * reply handler clears it; the cursor fields and itemSlot are shared by both screens.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state lives in instance fields; tradeId is set only by the type-1 start update and is
 * written into every request.
 */
public final class TradeScreen {

	private GameCanvas game 		= GameCanvas.getInstance();
	private InputDialog inputField 	= null;
	
	/**
	 * Read once at construction and used to pick between two hard-coded layouts, e.g. 30 vs 25 px
	 * slot pitch and a 9x5 vs 8x3 bag grid.
	 */
	private boolean isLargeScreen = GameCanvas.wideScreen;
	private int slotPage	= 0;
	/**
	 * Set only by onItemList: on the small layout 25..48 items give 2 pages and 49 or more give
	 * 3; on the large layout 46 or more give 2.
	 */
	private int pageCount	= 1;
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
	/**
	 * Slot filled by the last addOfferItem call, or -1 if none, so a rejected add can be undone.
	 */
	private int pendingAddSlot = -1;
	private long tradeId;
	public short dealCode;
	private String targetName 		= "";
	private int targetGoldCount 	= 0;
	private Item2[] bagItems 		= null;
	/**
	 * Six offer slots per side, addressed as column + row * 3; null means empty.
	 */
	private Item2[] shopLeft 		= new Item2[6];
	private Item2[] shopRight 		= new Item2[6];
	private int gold;

	public TradeScreen() {
		blankImage  = GameImages.loadFromResource("/image/messageblank3.png"); 
		emptyImage  = GameImages.loadFromResource("/image/item/0.png");
	}

	/**
	 * Created on first use so all callers share one panel; its text later carries the gold amount
	 * or quantity that submitGoldOffer, confirmItemAmount and the gold reply parse.
	 */
	private InputDialog getInputPanel() {
		if (inputField == null) {
			inputField = new InputDialog();
		}
		return inputField;
	}

	/**
	 * Reads one status byte and shows the matching dialog for codes 1 to 4; other codes show
	 * nothing. Unlike the other handlers it leaves GameCanvas.sceneBusy untouched.
	 */
	public final void handleTradeStatus(PacketBuffer msg) {
		byte code;
		if ((code = msg.readByte()) == 1) {
			game.dialogBox.show(null, "Và bạn bè xa nhau và không thể đối phó", (byte) 11);
			return;
		}else if(code == 2) {
			game.dialogBox.show(null, "Bạn bè đã  ra khỏi dây chuyền lắp ráp không thể đối phó", (byte) 11);
			return;
		}else if(code == 3) {
			game.dialogBox.show(null, "Bạn bè từ chối để đối phó với bạn", (byte) 11);
			return;
		}else if(code == 4) {
			game.dialogBox.show(null, "\u0110\u01a1\u0323i b\u00ean kia giao di\u0323ch...", (byte) 11);
		}
	}

	/**
	 * Stores the incoming short in the public dealCode field and shows dialog style 23 built
	 * around the sender's name.
	 */
	public final void onTradeSent(PacketBuffer msg) {
		dealCode =  msg.readShort();
		String name = msg.readString() ;
		game.dialogBox.show(null, "Я3"+ name + "Ψ gửi giao dịch của bạn", (byte) 23);
	}

	/**
	 * Reads the action type, then a result byte. Result 1 carries session events (start, the other
	 * side's item added or removed, its gold, its confirm or unconfirm, cancel, success); result 0
	 * answers this client's own request with a status code. Busy is cleared at the end, except
	 * after a failed confirm (codes 2 to 4), where it stays set for the cancel request sent.
	 */
	public final void onTradeUpdate(PacketBuffer msg) {
		byte result;
		byte type = msg.readByte();
		if ((result = msg.readByte()) == 1) {
			// Session start stores tradeId and the other name, shows screen 46 and resets both
			// confirmations, so a flag from an earlier session is not shown.
			if (type == 1) {
				tradeId = msg.readLong();
				targetName = msg.readString();
				game.setSystemState((byte) 46);
				isLeftConfirm = false;
				isRightConfirm = false;
				if (game.hudPanel.isActive()) {
					game.hudPanel.close();
				}
			} else if (type == 2) { 	// item added by the other side
				// The item goes into the first empty slot, read in wire order id, count, icon
				// index, name; masking with 0xFF turns a byte like -56 into image 200.
				for (int i = 0; i < shopRight.length; i++) {
					if (shopRight[i] == null) {
						shopRight[i] = new Item2();
						shopRight[i].expiresAt = msg.readLong();
						shopRight[i].slot = msg.readByte(); // count
						shopRight[i].rarity= msg.readByte(); // icon
						shopRight[i].description = msg.readString();
						shopRight[i].icon = GameImages.loadFromResource("/image/item/"+ (shopRight[i].rarity & 0xFF) +".png");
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
						if (shopRight[i].expiresAt == itemId && shopRight[i].slot == itemCount) {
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
				// Types 7 and 8 end the session the same way, back to screen 30 with game.tradeScreen
				// cleared; only the dialog differs.
				game.setSystemState((byte) 30);
				game.tradeScreen = null;
				game.dialogBox.show(null, "Bên kia hủy bỏ thỏa thuận",(byte) 11);
			}else if (type == 8) {
				game.setSystemState((byte) 30);
				game.tradeScreen = null;
				game.dialogBox.show(null, "Giao dịch thành công",(byte) 19);
			}
		} else if (result == 0) {
			// Status of this client's own request; 0 means success for every type.
			byte code = msg.readByte();
			if (type == 2) { // them
				// The item was already placed in shopLeft by addOfferItem when the request was
				// sent; success only returns from the bag to screen 46 with the cursor reset.
				if (code == 0) {
					game.setSystemState((byte) 46);
					cursorX = 0;
					cursorY = 0;
				} else if (code == 1) {
					game.dialogBox.show(null, "Bài viết không tồn tại", (byte) 11);
				} else if (code == 2) {
					game.dialogBox.show(null, "Không đủ số lượng các hạng mục", (byte) 11);
				} else if (code == 3) {
					game.dialogBox.show(null, "Không thể thêm các mục", (byte) 11);
				}
				if (code != 0 && pendingAddSlot >= 0) {
					shopLeft[pendingAddSlot] = null;
					pendingAddSlot = -1;
				}
				isRightConfirm = false;
			} else if (type == 3) { // xoa
				if (code == 0) {
					// Removal uses the id of the slot saved in cancelSlot, and removeOfferItem
					// clears the first slot holding that id.
					removeOfferItem(shopLeft[cancelSlot].expiresAt);
				} else if (code == 1) {
					game.dialogBox.show(null, "Bài viết không tồn tại", (byte) 11);
				} else if (code == 2) {
					game.dialogBox.show(null, "Xoá thất bại", (byte) 11);
				}
				isRightConfirm = false;
			} else if (type == 4) { // vang
				if (code == 0) {
					// The accepted amount is read back from the input panel, so its text must
					// still hold what submitGoldOffer sent; non-numeric text makes parseInt throw
					// NumberFormatException.
					goldCount = Integer.parseInt(getInputPanel().inputText.trim());
				} else if (code == 1) {
					game.dialogBox.show(null, "Thiếu tiền", (byte) 11);
				} else if (code == 2) {
					game.dialogBox.show(null, "Không thể đặt tiền", (byte) 11);
				}
				isRightConfirm = false;
			} else if (type == 5) {
			// xac nhan	
				if (code == 0) {
					isLeftConfirm = true;
				} else if (code == 1) {
					game.dialogBox.show(null, "Xác nhận thất bại", (byte) 11);
				} else if (code == 2) {
					// Codes 2 to 4 report the failure and also send a cancel request for the whole
					// session.
					game.dialogBox.show(null, "các giao dịch không phù hợp", (byte) 11);
					cancelTrade();
					return;
				} else if (code == 3) {
					game.dialogBox.show(null, "Riêng ba lô đầy, không giao dịch!", (byte) 11);
					cancelTrade();
					return;
				} else if (code == 4) {
					game.dialogBox.show(null, "C\u00e1c t\u00fai \u0111a\u0303 \u0111\u1ea7y , kh\u00f4ng th\u00ea\u0309 giao d\u1ecbch!", (byte) 11);
					cancelTrade();
					return;
				}
			} else if (type == 6) {
			//huy xac nhan
				if (code == 0) {
					isLeftConfirm = false;
				} else if (code == 1) {
					game.dialogBox.show(null, "Hủy Xác nhận thất bại", (byte) 11);
				}
			} else if (type == 7) { // huy bo
				// Reply to this client's own cancel: leaves the trade without a dialog.
				game.setSystemState((byte) 30);
				game.tradeScreen = null;
			} 
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * Replaces the bag list: gold total, an item count byte, then id, count, icon index, name and
	 * type per item. The count also sets pageCount; e.g. 30 items on the small layout give 2 pages
	 * of 24.
	 */
	public final void onItemList(PacketBuffer msg) {
		bagItems = null;
		gold = msg.readInt();
		byte count = msg.readByte(); 
		bagItems = new Item2[count];
		for (int i = 0; i < count; i++) {
			Item2 item = new Item2();
			item.expiresAt 		= msg.readLong(); 	// ID item
			item.slot 		= msg.readByte(); 	// sl hien co
			item.rarity 	= msg.readByte(); 	// ID anh
			item.description 		= msg.readString(); // ten vat pham
			item.icon 		= GameImages.loadFromResource("/image/item/"+ (item.rarity & 0xFF) +".png");
			item.kind 		= msg.readByte(); 	// Loai 
			bagItems[i] = item;
		}
		pageCount = 1;
		if (!isLargeScreen) {
			if (bagItems.length > 24) 
				pageCount = 2;
			if (bagItems.length > 48) 
				pageCount = 3;
		} else {
			if (bagItems.length > 45) 
				pageCount = 2;
		}
		if (slotPage >= pageCount)
			slotPage = 0;
		GameCanvas.sceneBusy = false;
	}

	public final void onItemNameUpdate(PacketBuffer msg) {
		// Renames whichever bag item itemSlot currently selects.
		bagItems[itemSlot].description = msg.readString();
		GameCanvas.sceneBusy = false;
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
		g.fillRect(x0, y0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		UiDraw.drawBannerText("Giao dịch", x0, y0, g);
		int titleH = GameImages.titleBlank.getHeight();
		int halfW = GameCanvas.getScreenWidth() / 2;
		int bodyH = GameCanvas.getScreenHeight() - titleH - (GameImages.menuWord.getHeight() + 6);
		// Offer block height: 144 + UiLayout.lineHeight on the large layout, 96 + UiLayout.lineHeight on the
		// small one.
		int blockH = (isLargeScreen ? 116 + UiLayout.lineHeight + 4 + 24 : 74 + UiLayout.lineHeight + 2 + 20);
		if (isLeftConfirm)
			UiDraw.drawNineSlice(0, titleH, halfW, blockH, blankImage, 0, 0, blankImage.getWidth(), blankImage.getHeight(), g);
		else
			UiDraw.drawNineSlice(0, titleH, halfW, blockH, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		if (isRightConfirm)
			UiDraw.drawNineSlice(halfW, titleH, halfW, blockH, blankImage, 0, 0, blankImage.getWidth(), blankImage.getHeight(), g);
		else 
			UiDraw.drawNineSlice(halfW, titleH, halfW, blockH, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		
		UiDraw.drawNineSlice(0, titleH + blockH, GameCanvas.getScreenWidth(), bodyH - blockH, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		g.setColor(0x090909);
		g.drawString(game.playerState.label, x0 + w0, titleH + 7, Graphics.LEFT| Graphics.TOP);
		g.drawString(targetName, halfW + w0, titleH + 7, Graphics.LEFT| Graphics.TOP);
		byte contentW = (byte) (GameImages.itemBlank.getWidth() >> 1);
		byte contentH = (byte) GameImages.itemBlank.getHeight();
	
	    // Left margin for three slots in a half: a 176 px wide screen gives halfW 88 and (88 - 3 *
	    // 20) / 3 = 9 px.
	    x0 = (halfW - 3 * (isLargeScreen?24:20)) / 3;
		// Row for the gold slot and gold amount, placed just above the bottom of the offer blocks.
		y0 = titleH + blockH - GameImages.moneyIcon.getHeight();
		boolean isInit = false;
		
		// Rectangles are recorded only while game.mapTiles is null and GameCanvas.hasPointerEvents is
		// set; an existing array, whichever screen filled it, is reused unchanged.
		if (game.mapTiles == null && GameCanvas.hasPointerEvents) {
			game.mapTiles = new int[14][4];
			isInit = true;
		}
		// k = 0 draws the left half, k = 1 the right half shifted by halfW.
		for (int k = 0; k < 2; k++) {
			for (i = 0; i < 3; i++) {
				for (j = 0; j < 2; j++) {
					UiDraw.drawImageRegion(i * (isLargeScreen?30:25) + x0  + k * halfW, titleH + UiLayout.lineHeight + j * (isLargeScreen?24:20) + (isLargeScreen?20:15), GameImages.itemBlank, 0, 0, contentW, contentH, g);
					if (isInit) {
						// Index is k * 7 + column * 2 + row: 0..5 left slots, 6 left gold slot,
						// 7..12 right slots, 13 right gold slot; handleTradePointer decodes it
						// with / 2 and % 2.
						game.mapTiles[k * 7 + (i << 1) + j][0] =  i * (isLargeScreen?30:25) + x0 + k * halfW;
						game.mapTiles[k * 7 + (i << 1) + j][1] = titleH + UiLayout.lineHeight + j * (isLargeScreen?24:20) + (isLargeScreen?20:15);
						game.mapTiles[k * 7 + (i << 1) + j][2] = contentW;
						game.mapTiles[k * 7 + (i << 1) + j][3] = contentH;
					}
				}
			}
			UiDraw.drawImageRegion(x0 + k * halfW,  y0 - GameImages.itemBlank.getHeight() - 10, GameImages.itemBlank, 0, 0, (isLargeScreen?20:18), (isLargeScreen?20:18), g);
			UiDraw.drawImageRegion(x0 + k * halfW + (isLargeScreen?2:0),  y0 - GameImages.itemBlank.getHeight() - 10 + (isLargeScreen?2:0), emptyImage, 0, 0,(isLargeScreen?20:18), (isLargeScreen?20:18), g);

			if (isInit) {
				game.mapTiles[k * 7 + 6][0] = x0 + k * halfW;
				game.mapTiles[k * 7 + 6][1] = y0 - GameImages.itemBlank.getHeight() - 10;
				game.mapTiles[k * 7 + 6][2] = (isLargeScreen?20:18);
				game.mapTiles[k * 7 + 6][3] = (isLargeScreen?20:18);
			}

			UiDraw.drawImageRegion(w0 + k * halfW, y0 - w0, GameImages.moneyIcon, 0, 0, GameImages.moneyIcon.getWidth(), GameImages.moneyIcon.getHeight(), g);
		}
	  
		UiDraw.drawNumber(goldCount, w0 + GameImages.moneyIcon.getWidth(), y0 - w0, GameImages.icon01, (isLargeScreen?8:6), g, 20);
		UiDraw.drawNumber(targetGoldCount, w0 + GameImages.moneyIcon.getWidth() + halfW, y0 - w0, GameImages.icon01, (isLargeScreen?8:6), g, 20);

		// Items are drawn at column i, row j from index i + j * 3, the same order itemSlot uses.
		for (i = 0; i < 3; i++) {
			for (j = 0; j < 2; j++) {
				int index = i + j * 3;
				if (shopLeft[index] != null) {
					UiDraw.drawImageRegion(i * (isLargeScreen?30:25) + x0 + 1, titleH + UiLayout.lineHeight + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + 1, shopLeft[index].icon, 0, 0, shopLeft[index].icon.getWidth(), shopLeft[index].icon.getHeight(), g);
					// Counts above 1 come from the GameImages.icon02 strip, 5 px per glyph: units at
					// icon width - 5 and, above 9, tens at icon width - 10; count 23 uses strip
					// offsets 10 and 15.
					if (shopLeft[index].slot > 1) {
						if (shopLeft[index].slot > 9) 
							UiDraw.drawImageRegion(i * (isLargeScreen?30:25) + x0 + shopLeft[index].icon.getWidth() - 10, titleH + UiLayout.lineHeight + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + shopLeft[index].icon.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (shopLeft[index].slot / 10), 0, 5, GameImages.icon02.getHeight(), g);
						UiDraw.drawImageRegion(i * (isLargeScreen?30:25) + x0 + shopLeft[index].icon.getWidth() - 5, titleH + UiLayout.lineHeight + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + shopLeft[index].icon.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (shopLeft[index].slot % 10), 0, 5, GameImages.icon02.getHeight(), g);
					}
				}
			}
		}
		
		for (i = 0; i < 3; i++) {
			for (j = 0; j < 2; j++) {
				int index = i + j * 3;
				if (shopRight[index] != null) { 
					UiDraw.drawImageRegion(i * (isLargeScreen?30:25) + x0 + halfW + 1, titleH + UiLayout.lineHeight + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + 1, shopRight[index].icon, 0, 0, (isLargeScreen?20:18), (isLargeScreen?20:18), g);
					if (shopRight[index].slot > 1) {
						if (shopRight[index].slot > 9) 
							UiDraw.drawImageRegion(i * (isLargeScreen?30:25) + x0 + shopRight[index].icon.getWidth() - 10 + halfW , titleH + UiLayout.lineHeight + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + shopRight[index].icon.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (shopRight[index].slot / 10), 0, 5, GameImages.icon02.getHeight(), g);
						UiDraw.drawImageRegion(i * (isLargeScreen?30:25) + x0 + shopRight[index].icon.getWidth() - 5 + halfW, titleH + UiLayout.lineHeight + j * (isLargeScreen?24:20) + (isLargeScreen?20:15) + shopRight[index].icon.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (shopRight[index].slot % 10), 0, 5, GameImages.icon02.getHeight(), g);
					}
				}
			}
		}	
		if (!isRightPanel) {
			if (shopLeft != null) {
				// The length check keeps values of 6 or more, such as the gold row, from indexing
				// shopLeft.
				itemSlot = cursorY * 3 + cursorX;
				if (itemSlot < shopLeft.length && shopLeft[itemSlot] != null) {
					g.setColor(0x143BFF);	
					UiDraw.drawScrollingText(shopLeft[itemSlot].description, (isLargeScreen?14:9), titleH + blockH + (isLargeScreen?10:8), (halfW - ((isLargeScreen?14:9) << 1)) << 1, bodyH - blockH - ((isLargeScreen?10:8) << 1), g);
				}
			}
		} else {
			if (shopRight != null) {
				rightItemSlot = rightCursorY * 3 + rightCursorX;
				if (rightItemSlot < shopRight.length && shopRight[rightItemSlot] != null) {
					g.setColor(0x143BFF);	
					UiDraw.drawScrollingText(shopRight[rightItemSlot].description, (isLargeScreen?14:9), titleH + blockH + (isLargeScreen?10:8), (halfW - ((isLargeScreen?14:9) << 1)) << 1, bodyH - blockH - ((isLargeScreen?10:8) << 1), g);
				}
			}
		}
		
		if (isRightPanel) {
			UiDraw.drawSmallCornerFrame(rightCursorX * (isLargeScreen?30:25) + x0 + halfW - 2, titleH + UiLayout.lineHeight + rightCursorY * (isLargeScreen?24:20) + (isLargeScreen?20:15) - 2, contentW + 3, contentH + 3, g);
		} else {
			if (cursorY == 2) 
				UiDraw.drawSmallCornerFrame(x0, y0 - GameImages.itemBlank.getHeight() - 10, isLargeScreen?20:18, isLargeScreen?20:18, g);
			else 
				UiDraw.drawSmallCornerFrame(cursorX * (isLargeScreen?30:25) + x0 - 2, titleH + UiLayout.lineHeight + cursorY * (isLargeScreen?24:20) + (isLargeScreen?20:15) - 2, contentW + 3, contentH + 3, g);
		}
		// Recomputed here; this is the value handleTradeKey reads. The cursorY ==
		// 2 test below must come before the shopLeft lookups because on the gold row itemSlot is 6
		// or more, past the array.
		itemSlot = cursorY * 3 + cursorX;
		if (isLeftConfirm)
			UiDraw.drawLabelPair("Huỷ", "Quit", g);
		else if (isRightPanel) 
			UiDraw.drawLabelPair(null, "Quit", g);
		else if (cursorY == 2)
			UiDraw.drawLabelPair("Vàng", "Quit", g);
		else if (shopLeft[itemSlot] != null)
			UiDraw.drawLabelPair("Hủy bỏ", "Quit", g);
		else if (shopLeft[itemSlot] == null)
			UiDraw.drawLabelPair("Thêm", "Quit", g);
		UiDraw.drawBottomIcon(halfW, 6, 17, g);

		// The waiting overlay and the input panel are painted last so they cover everything else.
		if (GameCanvas.sceneBusy)
			UiDraw.drawDialog(null, g);
		if (getInputPanel().isVisible()) 
			getInputPanel().paint(g);
	}

	/**
	 * Button rectangle 1 acts as key 35 (confirm); otherwise the first hit rectangle moves the
	 * cursor. Tapping the already selected left slot acts as key -6, so a second tap adds or
	 * removes; the gold slots only move the cursor.
	 */
	public final void handleTradePointer(int x, int y) {
		if (GameCanvas.sceneBusy) 
			return;
		if (getInputPanel().isVisible()) {
			getInputPanel().handlePointer(x, y);
			return;
		}
		if (UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) 
			handleTradeKey(35);
		else {
			for (int i = 0; i < game.mapTiles.length; i++) {
				if (UiDraw.isInRect(x, y,  game.mapTiles[i][0], game.mapTiles[i][1],  game.mapTiles[i][2], game.mapTiles[i][3])) {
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
		if (GameCanvas.sceneBusy) 
			return;
		if (!getInputPanel().isVisible()) {
			PacketBuffer msg;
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
					msg = GameMain.newPacket(10910);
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
								msg = GameMain.newPacket(10910);
								msg.writeByte((byte) 3);
								msg.writeLong(tradeId);
								msg.writeLong(shopLeft[itemSlot].expiresAt);
								msg.writeByte(shopLeft[itemSlot].slot);
								cancelSlot = itemSlot;
							} else if (itemSlot < shopLeft.length && shopLeft[itemSlot] == null) { // them moi
								// An empty slot sends packet 10911 and opens screen 50; it sends
								// and returns by itself instead of reaching the shared send below.
								msg = GameMain.newPacket(10911);
								msg.writeLong(tradeId);
								GameCanvas.getInstance().gameClient.send(msg);
								game.setSystemState((byte) 50);
								GameCanvas.sceneBusy = true;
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
				// it wraps 0, 1, 2. The cursorX test applies only while on the left panel.
				if (!isRightPanel && cursorX == 2) {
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
				if (isRightPanel && rightCursorX == 0) {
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
				msg = GameMain.newPacket(10910);
				msg.writeByte((byte) 5);
				msg.writeLong(tradeId);
				msg.writeInt(goldCount);
				byte itemCount =	countItems(shopLeft);
				if (itemCount != 0) {
					msg.writeByte(itemCount);
					for (int i = 0; i < shopLeft.length; i++) {
						if (shopLeft[i] != null) {
							msg.writeLong(shopLeft[i].expiresAt ); // ID item
							msg.writeByte(shopLeft[i].slot ); // count item
							System.out.println("id:"+shopLeft[i].expiresAt+ " count:" + shopLeft[i].slot);
						}
					}
				}else{
					msg.writeByte((byte) 0);
				}
				break;
			default:
				return;
			}
			GameCanvas.getInstance().gameClient.send(msg);
			GameCanvas.sceneBusy = true;
		} else { /// input
			getInputPanel().handleKey(keyCode);
		}

	}
	
	/**
	 * Counts non-null entries; six slots fit easily in a byte.
	 */
	private static byte countItems(Item2[] items) {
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
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		UiDraw.drawBannerText("Ba lô", 0, 0, g);
		UiDraw.drawImageRegion((isLargeScreen?150:113) - GameImages.moneyIcon.getWidth() - 2, (isLargeScreen?15:12), GameImages.moneyIcon, 0, 0, GameImages.moneyIcon.getWidth(), GameImages.moneyIcon.getHeight(), g);
		UiDraw.drawNumber(gold, (isLargeScreen?150:113), (isLargeScreen?15:12), GameImages.icon01, (isLargeScreen?8:6), g, 20);

		int titleH = GameImages.titleBlank.getHeight();
		int w = GameCanvas.getScreenWidth();
		int h = GameCanvas.getScreenHeight() - titleH - (GameImages.menuWord.getHeight() + 6);
		int b = isLargeScreen ? 116 + UiLayout.lineHeight + 4 + 24 : 74 + UiLayout.lineHeight + 2 + 20;
		UiDraw.drawNineSlice(0, titleH, w, b, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		UiDraw.drawNineSlice(0, titleH + b, w, h - b, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		byte contentW = (byte) (GameImages.itemBlank.getWidth() >> 1);
		byte contentH = (byte) GameImages.itemBlank.getHeight();
		int itemI = 0; 
		int itemJ = 0;
		int ylimit = isLargeScreen? 5:3;
		
		boolean isInit = false;
		if (game.mapTiles == null && GameCanvas.hasPointerEvents) {
			game.mapTiles = new int[(isLargeScreen?5:3) * (isLargeScreen?9:8)][4];
			isInit = true;
		}
		
		for (i = 0; i < (isLargeScreen?9:8); i++) {
			// The grid is centered: left edge (w - columns * pitch) >> 1, e.g. (176 - 8 * 20) >> 1
			// = 8 on the small layout.
			itemI =  i * (isLargeScreen?24:20) + ((w - ((isLargeScreen?9:8) * (isLargeScreen?24:20))) >> 1);
			for (j = 0; j < ylimit; j++) {
				itemJ = titleH + j * (isLargeScreen?24:20) + (isLargeScreen?10:7); 
				UiDraw.drawImageRegion(itemI, itemJ, GameImages.itemBlank, 0, 0, contentW, contentH, g);
				if (isInit) {
					// Stored column by column, index column * rows + row, which handleBagPointer
					// decodes with / and % by the row count.
					game.mapTiles[i * ylimit + j][0] = itemI;
					game.mapTiles[i * ylimit + j][1] = itemJ;
					game.mapTiles[i * ylimit + j][2] = contentW;
					game.mapTiles[i * ylimit + j][3] = contentH;
				}
			}
		}	
		UiDraw.drawSmallCornerFrame(cursorX * (isLargeScreen?24:20) + ((w - ((isLargeScreen?9:8) * (isLargeScreen?24:20))) >> 1)  - 2, titleH + cursorY * (isLargeScreen?24:20) + (isLargeScreen?10:7)  - 2, contentW + 3, contentH + 3, g);
		// Page indicator: slotPage + 1, a glyph from the digits strip, then pageCount; page 2 of 3
		// shows 2 and 3.
		UiDraw.drawNumber(slotPage + 1, (isLargeScreen?198:146), titleH + ylimit * (isLargeScreen?24:20) + (isLargeScreen?10:7), GameImages.icon01, (isLargeScreen?8:6), g, 20);
		UiDraw.drawImageRegion((isLargeScreen?206:152), titleH + ylimit * (isLargeScreen?24:20) + (isLargeScreen?10:7), GameImages.icon01, (isLargeScreen?80:60), 0, (isLargeScreen?8:6), (isLargeScreen?12:9), g);
		UiDraw.drawNumber(pageCount, (isLargeScreen?214:158), titleH + ylimit * (isLargeScreen?24:20) + (isLargeScreen?10:7), GameImages.icon01, (isLargeScreen?8:6), g, 20);
		// Only the current page is drawn: 24 (8x3) or 45 (9x5) items from slotPage times that
		// size.
		int pageStart = (isLargeScreen?45:24) * slotPage;
		for (i = pageStart; bagItems != null && i < bagItems.length && i < pageStart + (isLargeScreen?45:24); i++) {
			if (bagItems[i] != null) {
				int ix = (i % (isLargeScreen?9:8)) * (isLargeScreen?24:20) + ((w - ((isLargeScreen?9:8) * (isLargeScreen?24:20))) >> 1) + 1 +  (isLargeScreen?1:0);
				// Position from the list index: column i % columns, row (i % pageSize) / columns;
				// index 34 on the small layout lands at column 2, row 1 of page 1.
				int iy = titleH + ((i % ((isLargeScreen?9:8) * (isLargeScreen?5:3))) / (isLargeScreen?9:8)) * (isLargeScreen?24:20) + (isLargeScreen?10:7) + 1;
				UiDraw.drawImageRegion(ix, iy, bagItems[i].icon, 0, 0, bagItems[i].icon.getWidth(), bagItems[i].icon.getHeight(), g);
				if (bagItems[i].slot > 1) {
					if (bagItems[i].slot > 9) 
						UiDraw.drawImageRegion((i % (isLargeScreen?9:8)) * (isLargeScreen?24:20) + ((w - ((isLargeScreen?9:8) * (isLargeScreen?24:20))) >> 1) + 1 + bagItems[i].icon.getWidth() - 10 + (isLargeScreen?2:0), titleH + ((i % ((isLargeScreen?9:8) * (isLargeScreen?5:3))) / (isLargeScreen?9:8)) * (isLargeScreen?24:20) + (isLargeScreen?10:7) + bagItems[i].icon.getHeight() - GameImages.icon02.getHeight() + (isLargeScreen?2:0), GameImages.icon02, 5 * (bagItems[i].slot / 10), 0, 5, GameImages.icon02.getHeight(), g);
					UiDraw.drawImageRegion((i % (isLargeScreen?9:8)) * (isLargeScreen?24:20) + ((w - ((isLargeScreen?9:8) * (isLargeScreen?24:20))) >> 1) + 1 + bagItems[i].icon.getWidth() - 5 + (isLargeScreen?2:0), titleH + ((i % ((isLargeScreen?9:8) * (isLargeScreen?5:3))) / (isLargeScreen?9:8)) * (isLargeScreen?24:20) + (isLargeScreen?10:7) + bagItems[i].icon.getHeight() - GameImages.icon02.getHeight() + (isLargeScreen?2:0), GameImages.icon02, 5 * (bagItems[i].slot % 10), 0, 5, GameImages.icon02.getHeight(), g);
				}
			}
		}
		if (bagItems != null) {
			// The same mapping in reverse: cursor (2, 1) on page 1 of the small layout gives 1 * 8
			// + 2 + 24 = 34.
			itemSlot = cursorY * (isLargeScreen?9:8) + cursorX + slotPage * ((isLargeScreen?9:8) * (isLargeScreen?5:3));
			if (itemSlot < bagItems.length && bagItems[itemSlot] != null) {
				g.setColor(0x143BFF);	
				UiDraw.drawScrollingText(bagItems[itemSlot].description, (isLargeScreen?14:9), titleH + b + (isLargeScreen?10:8), w - ((isLargeScreen?14:9) << 1), h - b - ((isLargeScreen?10:8) << 1), g);
			}
		}
		UiDraw.drawLabelPair("Xác định", "Quay trở lại", g);

		// Type-2 items get a different button set, and handleBagPointer checks matching button
		// rectangles for that case.
		if (bagItems != null && itemSlot < bagItems.length && bagItems[itemSlot] != null&& bagItems[itemSlot].kind == 2) {
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 8, 24, g);
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 20, g);
		} else {
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 17, g);
		}
		if (GameCanvas.sceneBusy) {
			UiDraw.drawDialog(null, g);
		}
		if (getInputPanel().isVisible()) {
			getInputPanel().paint(g);
		}
	}

	/**
	 * Ignored while busy; a shown input panel takes the tap. For a type-2 item, button 0 acts as
	 * key 42 and button 2 as key 35 (next page); otherwise button 1 pages. Tapping the selected
	 * cell acts as key -6, any other cell only moves the cursor.
	 */
	public final void handleBagPointer(int x, int y) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		if (getInputPanel().isVisible()) {
			getInputPanel().handlePointer(x, y);
			return;
		}
		if (bagItems != null && itemSlot < bagItems.length 
			&& bagItems[itemSlot] != null && bagItems[itemSlot].kind == 2) {
			if (UiDraw.isInRect(x, y, UiLayout.itemRects[0][0], UiLayout.itemRects[0][1], UiLayout.itemRects[0][2], UiLayout.itemRects[0][3])) {
				handleBagKey(42);
				return;
			}
			if (UiDraw.isInRect(x, y, UiLayout.itemRects[2][0], UiLayout.itemRects[2][1], UiLayout.itemRects[2][2], UiLayout.itemRects[2][3])) {
				handleBagKey(35);
				return;
			}
		} else if (UiDraw.isInRect(x, y, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
			handleBagKey(35);
			return;
		}
		for (int i = 0; i < game.mapTiles.length; i++) {
			if (UiDraw.isInRect(x, y, game.mapTiles[i][0], game.mapTiles[i][1], game.mapTiles[i][2], game.mapTiles[i][3])) {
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
		if (bagItems == null || GameCanvas.sceneBusy) return;
		if (!getInputPanel().isVisible()) {
			switch (keyCode) {
			case -7:
				// Leaves the bag for screen 46 and drops the list and cursor.
				game.setSystemState((byte) 46);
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
					if (bagItems[itemSlot].slot <= 1) {
						PacketBuffer msg = GameMain.newPacket(10910);
						msg.writeByte((byte) 2);
						msg.writeLong(tradeId); ///tradeID
						msg.writeLong(bagItems[itemSlot].expiresAt); // Item ID
						msg.writeByte((byte) 1);
						GameCanvas.getInstance().gameClient.send(msg);
						addOfferItem(1,bagItems[itemSlot]); 
						GameCanvas.sceneBusy = true;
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
				// Cycles pages 0 to pageCount - 1.
				slotPage = (slotPage + 1) % pageCount;
				break;
			case 42:
				if (bagItems != null && itemSlot < bagItems.length 
					&& bagItems[itemSlot] != null && (bagItems[itemSlot].kind == 2 || bagItems[itemSlot].kind == 3)) {
					// Items of type 2 or 3 send packet 10717 with their id and wait for a reply.
					PacketBuffer msg = GameMain.newPacket(10717);
					msg.writeLong(bagItems[itemSlot].expiresAt);
					GameCanvas.getInstance().gameClient.send(msg);
					GameCanvas.sceneBusy = true;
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
			if (shopLeft[i] != null && shopLeft[i].expiresAt == id) {
				shopLeft[i] = null;
				break;
			}
		}
	}

	/**
	 * Puts the bag's own Item object into the first free slot and overwrites its count with the
	 * offered amount, so bagItems shows that count too; with all six slots full nothing is added.
	 */
	private void addOfferItem(int count, Item2 item) {
		pendingAddSlot = -1;
		for (int i = 0; i < shopLeft.length; i++) {
			if (shopLeft[i] == null) {
				shopLeft[i] = item;
				pendingAddSlot = i;
				shopLeft[i].slot = (byte) count;
				shopLeft[i].icon = GameImages.loadFromResource("/image/item/"+ (shopLeft[i].rarity & 0xFF) +".png");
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
		if (Integer.parseInt(getInputPanel().inputText.trim()) > bagItems[itemSlot].slot) {
			game.dialogBox.show(null, "Không đủ số lượng các hạng mục", (byte) 11);
			return;
		}
		PacketBuffer msg = GameMain.newPacket(10910);
		msg.writeByte((byte) 2);
		msg.writeLong(tradeId); ///tradeID
		msg.writeLong(bagItems[itemSlot].expiresAt); // Item ID
		msg.writeByte((byte) Integer.parseInt(getInputPanel().inputText.trim())); // so luong
		GameCanvas.getInstance().gameClient.send(msg);
		GameCanvas.sceneBusy = true;
		addOfferItem(Integer.parseInt(getInputPanel().inputText.trim()), bagItems[itemSlot]);
		System.out.println("abcdefg");
	}

	/**
	 * Sends the typed gold as action 4; goldCount changes only when the success reply reads the
	 * same text again.
	 */
	public final void submitGoldOffer() {
		PacketBuffer msg;
		msg = GameMain.newPacket(10910);
		msg.writeByte((byte) 4);
		msg.writeLong(tradeId);
		msg.writeInt(Integer.parseInt(getInputPanel().inputText.trim())); // gia
		GameCanvas.getInstance().gameClient.send(msg);
		GameCanvas.sceneBusy = true;
	}

	/**
	 * Sends action 7 and sets busy; onTradeUpdate type 7 then leaves the trade screen.
	 */
	private void cancelTrade() {
		PacketBuffer msg = GameMain.newPacket(10910);
		msg.writeByte((byte) 7);
		msg.writeLong(tradeId);
		GameCanvas.getInstance().gameClient.send(msg);
		GameCanvas.sceneBusy = true;
	}

}
