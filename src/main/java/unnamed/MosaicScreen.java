/*
 * Runs a socketing screen. It asks the server for the player's items and shows them in a paged
 * grid next to six placement slots: one for a type-0 item, one for a type-1 item and four for
 * type-2 attachments. Keys or taps move items into the slots, and from there the combine or
 * inspect request is sent. Each server reply handler clears GameCanvas.sceneBusy, and every input
 * handler returns early while busy is set. Placed items are the same objects held in items:
 * placing one marks it unavailable or lowers its count, and removing it reverses that. paint is
 * the only place that sets selectedIndex, and it builds the shared game.mapTiles in the order
 * onPointerPressed expects.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MosaicScreen {
	private GameCanvas game = GameCanvas.getInstance();
	/**
	 * Read once at construction. It chooses between two layouts: a grid of 5 columns by 6 rows (30
	 * cells, 24-pixel row step) or 4 by 4 (16 cells, 20-pixel row step).
	 */
	private boolean largeScreen = GameCanvas.wideScreen;
	/**
	 * page is zero-based. pageCount starts at 1, so the page-turn modulo never divides by zero,
	 * even before loadItems runs.
	 */
	private int page = 0;
	private int pageCount = 1;
	/**
	 * cursorCol picks the grid column (x) and cursorRow the row (y). The modulo steps in
	 * handleCommand and the divisions in onPointerPressed keep both in range.
	 */
	private int cursorCol = 0;
	private int cursorRow = 0;
	/**
	 * Absolute index into items of the cell under the grid cursor, with the page offset included.
	 */
	private int selectedIndex = 0;
	/**
	 * Top-left corners of the six 20x20 slots, rebuilt on every paint. Slot 0 holds the type-0
	 * item, slot 1 the type-1 item, and slots 2 to 5 the entries of attachedItems in order.
	 */
	private int[][] slotPositions = new int[6][2];
	/**
	 * Index of the focused slot, 0 to 5. It has meaning only while inFocusArea is true.
	 */
	private int focusSlot;
	private Image slotSheet;
	private boolean inFocusArea = false;

	/**
	 * The percentage shown on screen. recalcSuccessRate caps it at 100.
	 */
	private int successRate;
	/**
	 * basePower, gold and costFactor come from the item-list packet. After a successful combine,
	 * gold is lowered locally and not re-read.
	 */
	private byte basePower;
	private int gold;
	private int costFactor;
	private Item2[] items;
	/**
	 * placedMosaic, placedGem and attachedItems point to the same Item objects as items, so a
	 * change to level, cost or count shows through both.
	 */
	private Item2 placedMosaic;
	private Item2 placedGem;
	private Item2[] attachedItems;
	/**
	 * Scratch array used only while attachedItems grows by one entry.
	 */
	private Item2[] tempAttached;

	public MosaicScreen() {
		this.slotSheet = GameImages.loadFromResource("/image/stiletto_studded.png");
	}

	/**
	 * busy is cleared before the screen switch and set only after the request has gone out.
	 * loadItems clears it again when the list arrives.
	 */
	public final void requestItemList() {
		GameCanvas.sceneBusy = false;
		this.game.setSystemState((byte) 69);
		PacketBuffer pkt = GameMain.newPacket(12001);
		pkt.writeByte((byte) 1);
		GameCanvas.getInstance().gameClient.send(pkt);
		GameCanvas.sceneBusy = true;
	}

	/**
	 * Fields are read in a fixed order that must match the packet. The order is basePower, gold,
	 * item count and costFactor, then for each item: type, id, count, icon id, type-specific
	 * fields and a description string.
	 */
	public final void loadItems(PacketBuffer pkt) {
		this.basePower = pkt.readByte();
		this.gold = pkt.readInt();
		byte count = pkt.readByte();
		this.costFactor = pkt.readInt();
		this.items = new Item2[count];

		for (int i = 0; i < count; ++i) {
			Item2 item = new Item2();
			item.kind = pkt.readByte();
			item.expiresAt = pkt.readLong();
			item.slot = pkt.readByte();
			item.rarity = pkt.readByte();
			// Masking with 255 turns a signed icon byte into 0..255. For example, a byte of -3
			// loads icon 253.
			item.icon = GameImages.loadFromResource(
					"/image/item/" + (item.rarity & 255) + ".png");

			// Only type 0 carries level and socketable, and only type 2 carries bonus. Any other
			// type reads nothing more before its description.
			if (item.kind == 0) {
				item.minLevel = pkt.readByte();
				item.stackable = pkt.readBoolean();

				if (item.stackable) {
					// Cost grows with the square of level+1. At level 2 with costFactor 100 the
					// cost is 3*3*100 = 900. A non-socketable item keeps cost 0.
					item.price = (item.minLevel + 1) * (item.minLevel + 1) * this.costFactor;
				}

				// Integer division, so the rate falls as the level rises. With basePower 90 it is
				// 90 at level 0, 45 at level 1 and 30 at level 2.
				item.durability = (byte) (this.basePower / (item.minLevel + 1));
			} else if (item.kind == 2) {
				item.quality = pkt.readByte();
			}

			item.description = pkt.readString();
			// Every entry starts available. Placing it later clears this flag or lowers its count.
			item.visible = true;
			this.items[i] = item;
		}

		// 30 cells per page on large screens, 16 otherwise
		this.page = 0;
		// Integer division of one less than the count, plus one. For example, 35 items on a large
		// screen give 34/30+1 = 2 pages, and an empty list still gives one page.
		if (!this.largeScreen) {
			this.pageCount = (this.items.length - 1) / 16 + 1;
		} else {
			this.pageCount = (this.items.length - 1) / 30 + 1;
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * Every code clears busy. Only codes 3 and 5 change local state; the other codes just show a
	 * message and leave the placement as it was.
	 */
	public final void onActionResult(PacketBuffer pkt) {
		byte code = pkt.readByte();

		if (code == 0) {
			this.game.dialogBox.show(
					"Hoạt động không thành công",
					"Mosaic thiếu tiền là cần thiết!",
					(byte) 19);
		} else if (code == 2) {
			this.game.dialogBox.show(
					"Hoạt động không thành công",
					"Tất cả các lỗ đã được hoàn thành khảm!",
					(byte) 19);
		} else if (code == 3) {
			this.game.dialogBox.show(
					"Hoạt động thành công",
					"Xin chúc mừng, khảm thành công.",
					(byte) 19);
			// Applies the upgrade locally. Gold drops by the old cost, then the level rises and
			// rate and cost are recomputed with the loadItems formulas. For example, level 2 to 3
			// with basePower 90 gives rate 90/4 = 22 and cost 16*costFactor.
			this.gold -= this.placedMosaic.price;
			++this.placedMosaic.minLevel;
			this.placedMosaic.durability = (byte) (this.basePower
					/ (this.placedMosaic.minLevel + 1));
			this.placedMosaic.price = (this.placedMosaic.minLevel + 1)
					* (this.placedMosaic.minLevel + 1) * this.costFactor;
			// Both this success path and the code 5 failure clear the gem and the attachments
			// without returning them. They were already taken out of the list when they were
			// placed.
			this.resetPlacement();
		} else if (code == 4) {
			this.game.dialogBox.show(
					"Hoạt động không thành công",
					"Không có lỗ thêm để được gắn kết, xin vui lòng punch!",
					(byte) 19);
		} else if (code == 5) {
			this.game.dialogBox.show(
					"Hoạt động không thành công",
					"Xin lỗi, khảm thất bại, đá quý bị hư hỏng, hãy tiếp tục thử.",
					(byte) 19);
			this.resetPlacement();
		} else if (code == 6) {
			this.game.dialogBox.show(
					"Hoạt động không thành công",
					"Thiết bị cấp không đáp ứng được phạm vi sử dụng chất xúc tác!",
					(byte) 19);
		} else if (code == 7) {
			this.game.dialogBox.show(
					"Hoạt động không thành công",
					"Có thể không sử dụng chất xúc tác không nhúng!",
					(byte) 19);
		} else if (code == 8) {
			this.game.dialogBox.show(
					"Hoạt động không thành công",
					"Mosaic hàng hoá, thiết bị được gắn kết các loại không tương ứng!",
					(byte) 19);
		} else if (code == 9) {
			this.game.dialogBox.show(
					"Hoạt động không thành công",
					"Các thiết bị cấp thấp hơn sử dụng các mục nhúng!",
					(byte) 19);
		}

		GameCanvas.sceneBusy = false;
	}

	/**
	 * placedMosaic must be non-null here. Since no attachments remain, the shown rate falls back
	 * to that item's own rate.
	 */
	public final void resetPlacement() {
		this.placedGem = null;
		this.attachedItems = null;
		this.successRate = this.placedMosaic.durability;
	}

	/**
	 * Each code only shows a message. No item state changes here.
	 */
	public final void onPunchResult(PacketBuffer pkt) {
		byte code = pkt.readByte();

		if (code == 0) {
			this.game.dialogBox.show(null,
					"Thiếu tiền là cần thiết punch.",
					(byte) 19);
		} else if (code == 1) {
			this.game.dialogBox.show(null,
					"Không phải bài viết.",
					(byte) 19);
		} else if (code == 2) {
			this.game.dialogBox.show(null,
					"phân giải không thành công",
					(byte) 19);
		} else if (code == 3) {
			this.game.dialogBox.show(null,
					"Tách thành công .",
					(byte) 19);
		} else if (code == 4) {
			this.game.dialogBox.show(null,
					"thiết bị này là các mục lỏng.",
					(byte) 19);
		}

		GameCanvas.sceneBusy = false;
	}

	/**
	 * The description goes to the item whose id command 42 sent: the placed type-0 item if the
	 * slots had focus, otherwise the selected grid entry. This relies on busy blocking input, so
	 * inFocusArea and selectedIndex stay unchanged in between.
	 */
	public final void onItemUpdate(PacketBuffer pkt) {
		if (this.inFocusArea) {
			this.placedMosaic.description = pkt.readString();
		} else {
			this.items[this.selectedIndex].description = pkt.readString();
		}

		GameCanvas.sceneBusy = false;
	}

	/**
	 * Draws in layers: background and panels, the six slots and their icons, the cell grid, item
	 * icons with stack counts, the focused description, the cursor border, rate and page labels,
	 * soft keys, and the busy overlay last.
	 */
	public final void paint(Graphics g) {
		int i;
		int colCount;
		int contentTopY;

		g.setColor(5995907);
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		UiDraw.drawBannerText("Thu\u00f4\u0323c v\u00ea\u0340 Mosaic( gắn ngọc)", 0, 0, g);

		int headerHeight = GameImages.titleBlank.getHeight();
		int footerHeight = GameImages.menuWord.getHeight();
		// Space between header and footer. The two top panels take panelHeight of it, and the
		// description panel below gets the rest.
		int listHeight = GameCanvas.getScreenHeight() - headerHeight - (footerHeight + 6);
		int panelHeight = this.largeScreen
				? 116 + UiLayout.lineHeight + 4 + 24
				: 74 + UiLayout.lineHeight + 2 + 20;
		// The left half holds the six slots and the right half the item grid.
		int panelWidth = GameCanvas.getScreenWidth() / 2;

		UiDraw.drawNineSlice(
				0, headerHeight,
				panelWidth, panelHeight,
				GameImages.messageBlank, 0, 0,
				GameImages.messageBlank.getWidth(),
				GameImages.messageBlank.getHeight(), g);

		UiDraw.drawNineSlice(
				panelWidth + 0, headerHeight,
				panelWidth, panelHeight,
				GameImages.messageBlank, 0, 0,
				GameImages.messageBlank.getWidth(),
				GameImages.messageBlank.getHeight(), g);

		UiDraw.drawNineSlice(
				0, headerHeight + panelHeight,
				GameCanvas.getScreenWidth(),
				listHeight - panelHeight,
				GameImages.messageBlank, 0, 0,
				GameImages.messageBlank.getWidth(),
				GameImages.messageBlank.getHeight(), g);

		int rowCount;
		// rowCount is the number of rows in a column (6 or 4) and colCount the number of columns (5
		// or 4).
		rowCount = this.largeScreen ? 6 : 4;
		colCount = this.largeScreen ? 5 : 4;
		// A cell is half the slot image wide and the full image tall. These two values size both
		// the grid hit rectangles and the cursor border.
		byte s_w = (byte) (GameImages.itemBlank.getWidth() >> 1);
		byte s_l_w = (byte) GameImages.itemBlank.getHeight();
		int buildHitRects = 0;

		// hit rects: grid cells first, then the six placement slots
		if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
			this.game.mapTiles = new int[rowCount * colCount + 6][4];
			buildHitRects = 1;
		}

		// Slots 0 and 1 sit side by side at the vertical middle of the left panel. On a large
		// screen slot 0 starts 25 pixels left of centre and slot 1 starts 5 pixels right of it,
		// leaving a 10-pixel gap between two 20-pixel slots.
		this.slotPositions[0][0] = this.largeScreen
				? panelWidth / 2 - 25
				: panelWidth / 2 - 21;
		this.slotPositions[0][1] = headerHeight
				+ (panelHeight - UiLayout.lineHeight) / 2 - 10;
		UiDraw.drawImageRegion(
				this.slotPositions[0][0],
				this.slotPositions[0][1],
				this.slotSheet, 0, 0, 20, 20, g);

		if (this.placedMosaic != null) {
			UiDraw.drawImageRegion(
					this.slotPositions[0][0] + 2,
					this.slotPositions[0][1] + 2,
					this.placedMosaic.icon, 0, 0,
					this.placedMosaic.icon.getWidth(),
					this.placedMosaic.icon.getHeight(), g);
		}

		this.slotPositions[1][0] = this.largeScreen
				? panelWidth / 2 + 5
				: panelWidth / 2 + 1;
		this.slotPositions[1][1] = headerHeight
				+ (panelHeight - UiLayout.lineHeight) / 2 - 10;
		UiDraw.drawImageRegion(
				this.slotPositions[1][0],
				this.slotPositions[1][1],
				this.slotSheet, 20, 0, 20, 20, g);

		if (this.placedGem != null) {
			UiDraw.drawImageRegion(
					this.slotPositions[1][0] + 2,
					this.slotPositions[1][1] + 2,
					this.placedGem.icon, 0, 0,
					this.placedGem.icon.getWidth(),
					this.placedGem.icon.getHeight(), g);
		}

		// Slots 2 and 3 form a row above slots 0 and 1, and slots 4 and 5 a row below them. The
		// focus moves in handleCommand follow this arrangement.
		this.slotPositions[2][0] = this.largeScreen
				? panelWidth / 2 - 36
				: panelWidth / 2 - 31;
		this.slotPositions[2][1] = this.largeScreen
				? headerHeight + (panelHeight - UiLayout.lineHeight) / 2 - 50
				: headerHeight + (panelHeight - UiLayout.lineHeight) / 2 - 40;
		UiDraw.drawImageRegion(
				this.slotPositions[2][0],
				this.slotPositions[2][1],
				this.slotSheet, 40, 0, 20, 20, g);

		this.slotPositions[3][0] = this.largeScreen
				? panelWidth / 2 + 16
				: panelWidth / 2 + 11;
		this.slotPositions[3][1] = this.largeScreen
				? headerHeight + (panelHeight - UiLayout.lineHeight) / 2 - 50
				: headerHeight + (panelHeight - UiLayout.lineHeight) / 2 - 40;
		UiDraw.drawImageRegion(
				this.slotPositions[3][0],
				this.slotPositions[3][1],
				this.slotSheet, 40, 0, 20, 20, g);

		this.slotPositions[4][0] = this.largeScreen
				? panelWidth / 2 - 36
				: panelWidth / 2 - 31;
		this.slotPositions[4][1] = this.largeScreen
				? headerHeight + (panelHeight - UiLayout.lineHeight) / 2 + 30
				: headerHeight + (panelHeight - UiLayout.lineHeight) / 2 + 20;
		UiDraw.drawImageRegion(
				this.slotPositions[4][0],
				this.slotPositions[4][1],
				this.slotSheet, 40, 0, 20, 20, g);

		this.slotPositions[5][0] = this.largeScreen
				? panelWidth / 2 + 16
				: panelWidth / 2 + 11;
		this.slotPositions[5][1] = this.largeScreen
				? headerHeight + (panelHeight - UiLayout.lineHeight) / 2 + 30
				: headerHeight + (panelHeight - UiLayout.lineHeight) / 2 + 20;
		UiDraw.drawImageRegion(
				this.slotPositions[5][0],
				this.slotPositions[5][1],
				this.slotSheet, 40, 0, 20, 20, g);

		// Attachment i is drawn in slot i+2, so attachedItems must never hold more than four
		// entries. A null hole leaves its slot empty.
		for (i = 0;
				this.attachedItems != null
						&& i < this.attachedItems.length;
				++i) {
			if (this.attachedItems[i] != null) {
				UiDraw.drawImageRegion(
						this.slotPositions[i + 2][0] + 1,
						this.slotPositions[i + 2][1] + 1,
						this.attachedItems[i].icon, 0, 0,
						this.attachedItems[i].icon.getWidth(),
						this.attachedItems[i].icon.getHeight(), g);
			}
		}

		if (buildHitRects != 0) {
			for (i = rowCount * colCount;
					i < rowCount * colCount + 6;
					++i) {
				// Slot hit rectangles are a fixed 20x20, the same size as the frames taken from
				// slotSheet.
				this.game.mapTiles[i][0] = this.slotPositions[i
						- rowCount * colCount][0];
				this.game.mapTiles[i][1] = this.slotPositions[i
						- rowCount * colCount][1];
				this.game.mapTiles[i][2] = 20;
				this.game.mapTiles[i][3] = 20;
			}
		}

		int columnOffset = 0;
		int rowOffset = 0;

		// The outer loop steps x by 21 or 19 and the inner loop steps y by 24 or 20, so hit index
		// colIdx*rowCount+rowIdx is column-major. On a large screen, column 2, row 3 is index 15.
		for (int colIdx = 0; colIdx < colCount; ++colIdx) {
			for (int rowIdx = 0; rowIdx < rowCount; ++rowIdx) {
				// Subtracting half the grid's width from 1.5 times panelWidth centres the grid on
				// the right panel. With a 240-pixel screen, panelWidth is 120 and the large layout
				// starts at (360-120)/2+8 = 128.
				int drawX = columnOffset
						+ ((panelWidth * 3)
								- colCount * (this.largeScreen ? 24 : 20)
								>> 1)
						+ (this.largeScreen ? 8 : 3);

				int drawY = headerHeight + rowOffset
						+ (this.largeScreen ? 10 : 7)
						+ (this.largeScreen ? -1 : 10);

				// Cell backgrounds are skipped while a request is pending, and the overlay drawn
				// at the end covers the screen instead.
				if (!GameCanvas.sceneBusy) {
					UiDraw.drawImageRegion(drawX, drawY, GameImages.itemBlank,
							0, 0, s_w, s_l_w, g);
				}

				if (buildHitRects != 0) {
					this.game.mapTiles[colIdx * rowCount + rowIdx][0] = drawX;
					this.game.mapTiles[colIdx * rowCount + rowIdx][1] = drawY;
					this.game.mapTiles[colIdx * rowCount + rowIdx][2] = s_w;
					this.game.mapTiles[colIdx * rowCount + rowIdx][3] = s_l_w;
				}

				rowOffset += this.largeScreen ? 24 : 20;
			}

			columnOffset += this.largeScreen ? 21 : 19;
			rowOffset = 0;
		}

		// Only the current page's slice is drawn. Page 1 on a large screen shows indices 30 to 59.
		int startIdx = this.page * (this.largeScreen ? 30 : 16);
		int endIdx = startIdx + (this.largeScreen ? 30 : 16);

		for (int idx = startIdx;
				this.items != null
						&& idx < this.items.length
						&& idx < endIdx;
				++idx) {
			if (this.items[idx] != null && this.items[idx].visible) {
				// Items are laid out row-major even though hit rects are column-major. On a large
				// screen, index 37 goes to column 37%5 = 2 and row (37%30)/5 = 1.
				int colPos = idx % colCount;
				int rowPos = idx % (colCount * rowCount) / colCount;
				// Icons start two pixels (large) or one pixel (small) further in than the cell
				// corner, so they sit inside the cell frame.
				int posX = colPos * (this.largeScreen ? 21 : 19)
						+ ((panelWidth * 3)
								- colCount * (this.largeScreen ? 24 : 20)
								>> 1)
						+ (this.largeScreen ? 10 : 4);
				int posY = headerHeight
						+ rowPos * (this.largeScreen ? 24 : 20)
						+ (this.largeScreen ? 10 : 7)
						+ (this.largeScreen ? 1 : 11);

				UiDraw.drawImageRegion(posX, posY,
						this.items[idx].icon, 0, 0,
						this.items[idx].icon.getWidth(),
						this.items[idx].icon.getHeight(), g);

				// Counts come from a strip of 5-pixel digit glyphs, picked at x = digit*5. A count
				// of 23 draws glyph 2 ten pixels and glyph 3 five pixels left of the icon's right
				// edge. A count of 1 draws nothing.
				if (this.items[idx].slot > 1) {
					if (this.items[idx].slot > 9) {
						UiDraw.drawImageRegion(
								posX - (this.largeScreen ? 1 : 0)
										+ this.items[idx].icon.getWidth() - 10,
								posY - (this.largeScreen ? 1 : 0)
										+ this.items[idx].icon.getHeight()
										- GameImages.icon02.getHeight(),
								GameImages.icon02,
								5 * (this.items[idx].slot / 10),
								0, 5,
								GameImages.icon02.getHeight(), g);
					}

					UiDraw.drawImageRegion(
							posX - (this.largeScreen ? 1 : 0)
									+ this.items[idx].icon.getWidth() - 5,
							posY - (this.largeScreen ? 1 : 0)
									+ this.items[idx].icon.getHeight()
									- GameImages.icon02.getHeight(),
							GameImages.icon02,
							5 * (this.items[idx].slot % 10),
							0, 5,
							GameImages.icon02.getHeight(), g);
				}
			}
		}

		// While the slots have focus, the description panel shows the focused slot's item;
		// otherwise it shows the grid item under the cursor. An empty slot or cell shows nothing.
		if (this.inFocusArea) {
			if (this.focusSlot == 0) {
				if (this.placedMosaic != null) {
					g.setColor(1326079);
					UiDraw.drawScrollingText(
							this.placedMosaic.description,
							0 + (this.largeScreen ? 14 : 9),
							headerHeight + panelHeight + (this.largeScreen ? 10 : 8),
							GameCanvas.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1),
							listHeight - panelHeight - ((this.largeScreen ? 10 : 8) << 1),
							g);
				}
			} else if (this.focusSlot == 1) {
				if (this.placedGem != null) {
					g.setColor(1326079);
					UiDraw.drawScrollingText(
							this.placedGem.description,
							0 + (this.largeScreen ? 14 : 9),
							headerHeight + panelHeight + (this.largeScreen ? 10 : 8),
							GameCanvas.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1),
							listHeight - panelHeight - ((this.largeScreen ? 10 : 8) << 1),
							g);
				}
			} else if (this.attachedItems != null
					&& this.focusSlot - 2 < this.attachedItems.length
					&& this.attachedItems[this.focusSlot - 2] != null) {
				g.setColor(1326079);
				UiDraw.drawScrollingText(
						this.attachedItems[this.focusSlot - 2].description,
						0 + (this.largeScreen ? 14 : 9),
						headerHeight + panelHeight + (this.largeScreen ? 10 : 8),
						GameCanvas.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1),
						listHeight - panelHeight - ((this.largeScreen ? 10 : 8) << 1),
						g);
			}
		} else if (this.items != null) {
			// This is the only place selectedIndex is set, so commands and menu actions use the
			// cell from the last paint. For example, large screen, page 1, row 1, column 2 gives
			// 1*5+2+30 = 37.
			this.selectedIndex = this.cursorRow * colCount
					+ this.cursorCol + this.page * (colCount * rowCount);

			if (this.selectedIndex < this.items.length
					&& this.items[this.selectedIndex] != null
					&& this.items[this.selectedIndex].visible) {
				g.setColor(1326079);
				UiDraw.drawScrollingText(
						this.items[this.selectedIndex].description,
						0 + (this.largeScreen ? 14 : 9),
						headerHeight + panelHeight + (this.largeScreen ? 10 : 8),
						GameCanvas.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1),
						listHeight - panelHeight - ((this.largeScreen ? 10 : 8) << 1),
						g);
			}
		}

		// The border is drawn two pixels outside the focused slot or cell. The cell case repeats
		// the position formula from the grid loop.
		if (this.inFocusArea) {
			UiDraw.drawSmallCornerFrame(
					this.slotPositions[this.focusSlot][0] - 2,
					this.slotPositions[this.focusSlot][1] - 2,
					s_w + 4, s_l_w + 4, g);
		} else {
			UiDraw.drawSmallCornerFrame(
					this.cursorCol * (this.largeScreen ? 21 : 19)
							+ ((panelWidth * 3)
									- colCount * (this.largeScreen ? 24 : 20)
									>> 1)
							+ (this.largeScreen ? 8 : 3) - 2,
					headerHeight + this.cursorRow
							* (this.largeScreen ? 24 : 20)
							+ (this.largeScreen ? 10 : 7)
							+ (this.largeScreen ? -1 : 10) - 2,
					s_w + 4, s_l_w + 4, g);
		}

		g.setColor(1326079);
		g.drawString(
				"Tỷ lệ thành công" + this.successRate + "%",
				panelWidth / 2,
				headerHeight + panelHeight
						- (this.largeScreen ? 23 : 21),
				17);

		// Shows the current page, a separator glyph cut from GameImages.icon01, then pageCount, along the
		// lower edge of the right panel.
		UiDraw.drawNumber(
				this.page + 1,
				GameCanvas.getScreenWidth() - 18 - ((this.largeScreen ? 8 : 6) << 1),
				headerHeight + panelHeight
						- (this.largeScreen ? 18 : 15),
				GameImages.icon01, this.largeScreen ? 8 : 6, g, 20);

		UiDraw.drawImageRegion(
				GameCanvas.getScreenWidth() - 18 - (this.largeScreen ? 8 : 6),
				headerHeight + panelHeight
						- (this.largeScreen ? 18 : 15),
				GameImages.icon01,
				this.largeScreen ? 80 : 60,
				0,
				this.largeScreen ? 8 : 6,
				this.largeScreen ? 12 : 9,
				g);

		UiDraw.drawNumber(
				this.pageCount,
				GameCanvas.getScreenWidth() - 18,
				headerHeight + panelHeight
						- (this.largeScreen ? 18 : 15),
				GameImages.icon01,
				this.largeScreen ? 8 : 6,
				g, 20);

		UiDraw.drawLabelPair("Menu", "Quay trở lại", g);

		// The same test as in onPointerPressed, and command 42 with grid focus: a selectable type-0 grid item, or a
		// placed item with slot 0 focused. It picks the marker style matching the extra button
		// offered in that state.
		if ((this.items != null
				&& this.selectedIndex < this.items.length
				&& this.items[this.selectedIndex] != null
				&& this.items[this.selectedIndex].kind == 0
				&& this.items[this.selectedIndex].visible)
				|| (this.placedMosaic != null
						&& this.focusSlot == 0
						&& this.inFocusArea)) {
			contentTopY = 24;
			UiDraw.drawBottomIcon(
					GameCanvas.getScreenWidth() >> 1, 8, contentTopY, g);
			contentTopY = 20;
			UiDraw.drawBottomIcon(
					GameCanvas.getScreenWidth() >> 1, 5, contentTopY, g);
		} else {
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 5, 17, g);
		}

		if (GameCanvas.sceneBusy) {
			UiDraw.drawDialog(null, g);
		}
	}

	/**
	 * Tests the on-screen buttons first, then the hit rectangles. A first tap moves the cursor or
	 * focus; a second tap on the same cell or slot acts like command -6.
	 */
	public final void onPointerPressed(int x, int y) {
		int k;
		if (GameCanvas.sceneBusy) {
			return;
		}

		// When the test holds, button rect 0 sends the item-info request and rect 2 turns the
		// page. Otherwise only rect 1 turns the page.
		if ((this.items != null
				&& this.selectedIndex < this.items.length
				&& this.items[this.selectedIndex] != null
				&& this.items[this.selectedIndex].kind == 0
				&& this.items[this.selectedIndex].visible)
				|| (this.placedMosaic != null
						&& this.focusSlot == 0
						&& this.inFocusArea)) {
			if (UiDraw.isInRect(
					x, y,
					UiLayout.itemRects[0][0],
					UiLayout.itemRects[0][1],
					UiLayout.itemRects[0][2],
					UiLayout.itemRects[0][3])) {
				this.handleCommand(42);
				return;
			}

			if (UiDraw.isInRect(
					x, y,
					UiLayout.itemRects[2][0],
					UiLayout.itemRects[2][1],
					UiLayout.itemRects[2][2],
					UiLayout.itemRects[2][3])) {
				this.handleCommand(35);
				return;
			}
		} else {
			if (UiDraw.isInRect(
					x, y,
					UiLayout.itemRects[1][0],
					UiLayout.itemRects[1][1],
					UiLayout.itemRects[1][2],
					UiLayout.itemRects[1][3])) {
				this.handleCommand(35);
				return;
			}
		}

		// Reads game.mapTiles as paint built it, so at least one paint must come before a tap.
		for (k = 0; k < this.game.mapTiles.length; ++k) {
			if (UiDraw.isInRect(
					x, y,
					this.game.mapTiles[k][0],
					this.game.mapTiles[k][1],
					this.game.mapTiles[k][2],
					this.game.mapTiles[k][3])) {
				// The last six rects are the slots, and the slot number is k minus (length-6). On
				// a large screen, length 36 and k = 33 give slot 3.
				if (k >= this.game.mapTiles.length - 6) {
					this.inFocusArea = true;

					if (this.focusSlot == 6
							- (this.game.mapTiles.length - k)) {
						this.handleCommand(-6);
						return;
					}

					this.focusSlot = 6 - (this.game.mapTiles.length - k);
					return;
				} else {
					this.inFocusArea = false;
					// Grid indices are column-major, so k divided by rows-per-column is the column
					// and the remainder is the row. On a large screen, k = 15 gives column 2, row
					// 3.
					if (this.cursorCol
							== k / (this.largeScreen ? 6 : 4)
							&& this.cursorRow
									== k % (this.largeScreen ? 6 : 4)) {
						this.handleCommand(-6);
						return;
					} else {
						this.cursorCol = k / (this.largeScreen ? 6 : 4);
						this.cursorRow = k % (this.largeScreen ? 6 : 4);
						return;
					}
				}
			}
		}
	}

	/**
	 * -7 leaves to screen 30 and drops game.mosaicScreen, -6 and -5 open a menu, -4 to -1 move the
	 * cursor or focus, 35 turns the page and 42 asks for item info. Nothing runs while busy.
	 */
	public final void handleCommand(int cmd) {
		if (GameCanvas.sceneBusy) {
			return;
		}

		switch (cmd) {
			case -7:
				this.game.setSystemState((byte) 30);
				this.game.mosaicScreen = null;
				break;

			case -6:
			case -5:
				// With the slots focused, menu 29 is shown, whose first option removes. With the
				// grid focused, menu 28 is shown, whose first option places.
				if (this.inFocusArea) {
					GameCanvas.getInstance().hudPanel.show(
							new String[] {
									"(1) loại bỏ",
									"(2) khảm",
									"(3) chia" },
							(byte) 29, false, true);
					return;
				}

				GameCanvas.getInstance().hudPanel.show(
						new String[] {
								"(1) đặt",
								"(2) khảm",
								"(3) chia" },
						(byte) 28, false, true);
				return;

			// Inside a slot row, focus moves from the left slot to the right one. From a right
			// slot (1, 3 or 5) it returns to the grid's top-left cell. In the grid the column
			// wraps, so column 4 becomes 0 on a large screen.
			case -4:
				if (this.inFocusArea) {
					if (this.focusSlot == 0) {
						this.focusSlot = 1;
						return;
					}

					if (this.focusSlot == 1) {
						this.inFocusArea = false;
						this.cursorCol = 0;
						this.cursorRow = 0;
						return;
					}

					if (this.focusSlot == 2) {
						this.focusSlot = 3;
						return;
					}

					if (this.focusSlot == 3) {
						this.inFocusArea = false;
						this.cursorCol = 0;
						this.cursorRow = 0;
						return;
					}

					if (this.focusSlot == 4) {
						this.focusSlot = 5;
						return;
					}

					if (this.focusSlot == 5) {
						this.inFocusArea = false;
						this.cursorCol = 0;
						this.cursorRow = 0;
						return;
					}
				} else {
					this.cursorCol = (this.cursorCol + 1)
							% (this.largeScreen ? 5 : 4);
					return;
				}
				break;

			// A right slot moves to its left partner, and slots 0, 2 and 4 stay put. Grid column 0
			// enters the slots at slot 1, and other columns step back by one.
			case -3:
				if (this.inFocusArea) {
					if (this.focusSlot == 1) {
						this.focusSlot = 0;
						return;
					}

					if (this.focusSlot == 3) {
						this.focusSlot = 2;
						return;
					}

					if (this.focusSlot == 5) {
						this.focusSlot = 4;
						return;
					}
				} else if (this.cursorCol == 0) {
					this.inFocusArea = true;
					this.focusSlot = 1;
					return;
				} else {
					this.cursorCol = (this.cursorCol
							+ (this.largeScreen ? 5 : 4) - 1)
							% (this.largeScreen ? 5 : 4);
					return;
				}
				break;

			// Upper slots 2 and 3 move to middle slots 0 and 1, and the middle ones to lower slots
			// 4 and 5. Lower slots stay put. Grid rows wrap forward.
			case -2:
				if (this.inFocusArea) {
					if (this.focusSlot == 0) {
						this.focusSlot = 4;
						return;
					}

					if (this.focusSlot == 1) {
						this.focusSlot = 5;
						return;
					}

					if (this.focusSlot == 2) {
						this.focusSlot = 0;
						return;
					}

					if (this.focusSlot == 3) {
						this.focusSlot = 1;
						return;
					}
				} else {
					this.cursorRow = (this.cursorRow + 1)
							% (this.largeScreen ? 6 : 4);
					return;
				}
				break;

			// Lower slots move to the middle row and middle slots to the upper row. Grid rows wrap
			// backwards: adding the row count first turns row 0 into the last row.
			case -1:
				if (this.inFocusArea) {
					if (this.focusSlot == 0) {
						this.focusSlot = 2;
						return;
					}

					if (this.focusSlot == 1) {
						this.focusSlot = 3;
						return;
					}

					if (this.focusSlot == 4) {
						this.focusSlot = 0;
						return;
					}

					if (this.focusSlot == 5) {
						this.focusSlot = 1;
						return;
					}
				} else {
					this.cursorRow = (this.cursorRow
							+ (this.largeScreen ? 6 : 4) - 1)
							% (this.largeScreen ? 6 : 4);
					return;
				}
				break;

			// pageCount is at least 1, so the last page wraps back to page 0.
			case 35:
				this.page = (this.page + 1) % this.pageCount;
				return;

			// Sends the id of the focused slot-0 item or the selected grid item, then sets busy,
			// which blocks further input until a reply clears it.
			case 42:
				if ((!this.inFocusArea
						&& this.items != null
						&& this.selectedIndex < this.items.length
						&& this.items[this.selectedIndex] != null
						&& this.items[this.selectedIndex].kind == 0
						&& this.items[this.selectedIndex].visible)
						|| (this.placedMosaic != null
								&& this.focusSlot == 0
								&& this.inFocusArea)) {
					PacketBuffer req = GameMain.newPacket(10717);

					if (this.inFocusArea) {
						req.writeLong(this.placedMosaic.expiresAt);
					} else {
						req.writeLong(this.items[this.selectedIndex].expiresAt);
					}

					GameCanvas.getInstance().gameClient.send(req);
					GameCanvas.sceneBusy = true;
					return;
				}
				break;
		}
	}

	/**
	 * Option 0 moves the selected grid item into its slot, option 1 sends the combine request and
	 * option 2 the inspect request.
	 */
	public final void handlePlaceAction(int cmd) {
		int i;
		boolean found;
		switch (cmd) {
			case 0:
				// An entry that is already fully placed (no longer available) cannot be placed
				// again.
				if (this.items != null
						&& this.selectedIndex < this.items.length
						&& this.items[this.selectedIndex] != null
						&& !this.items[this.selectedIndex].visible) {
					return;
				}

				if (this.items != null
						&& this.selectedIndex < this.items.length
						&& this.items[this.selectedIndex] != null) {
					if (this.items[this.selectedIndex].kind == 0) {
						if (this.items[this.selectedIndex].stackable) {
							// Only one type-0 item can be placed. It is always taken whole, by
							// marking it unavailable, never by lowering its count.
							if (this.placedMosaic == null) {
								this.placedMosaic = new Item2();
								this.placedMosaic = this.items[this.selectedIndex];
								this.items[this.selectedIndex].visible = false;
							} else {
								this.game.dialogBox.show(
										null,
										"Thiết bị chỉ có thể đặt một mosaic",
										(byte) 19);
							}
						} else {
							this.game.dialogBox.show(
									null,
									"Các thiết bị chưa lắp hoặc chưa lắp",
									(byte) 19);
						}
					} else if (this.items[this.selectedIndex].kind == 1) {
						// A type-1 stack gives up one unit. A stack of 3 drops to 2 and stays
						// selectable; a stack of 1 becomes unavailable.
						if (this.placedGem == null) {
							this.placedGem = new Item2();
							this.placedGem = this.items[this.selectedIndex];

							if (this.items[this.selectedIndex].slot > 1) {
								--this.items[this.selectedIndex].slot;
							} else {
								this.items[this.selectedIndex].visible = false;
							}
						} else {
							this.game.dialogBox.show(
									null,
									"Chỉ có thể đặt một bức tranh bằng đá quý",
									(byte) 19);
						}
					} else if (this.items[this.selectedIndex].kind == 2) {
						// The first attachment creates a one-entry array. Below four entries the
						// array grows and appends, even if it has a hole. At four entries the
						// first null hole is reused, and with no hole the item is refused.
						if (this.attachedItems == null) {
							this.attachedItems = new Item2[1];
							this.attachedItems[0] = this.items[this.selectedIndex];
							this.consumeItem();
						} else if (this.attachedItems.length >= 4) {
							found = false;

							for (int j = 0; j < this.attachedItems.length; ++j) {
								if (this.attachedItems[j] == null) {
									found = true;
									break;
								}
							}

							if (found) {
								for (i = 0; i < this.attachedItems.length; ++i) {
									if (this.attachedItems[i] == null) {
										this.attachedItems[i] = this.items[this.selectedIndex];
										this.consumeItem();
										break;
									}
								}
								this.recalcSuccessRate();
								return;
							}

							this.game.dialogBox.show(null, "Chất xúc tác chỉ có thể đưa 4 bài", (byte) 19);
						} else {
							// Growth copies the array into tempAttached and back into a longer
							// array, so [A, B] plus C becomes [A, B, C].
							this.tempAttached = new Item2[this.attachedItems.length];
							copyItems(this.attachedItems, this.tempAttached);

							this.attachedItems = new Item2[this.tempAttached.length + 1];
							copyItems(this.tempAttached, this.attachedItems);
							this.attachedItems[this.tempAttached.length] = this.items[this.selectedIndex];
							this.consumeItem();
						}
					}

					// Every placement path recomputes the rate, including those that only showed a
					// message.
					this.recalcSuccessRate();
					return;
				}
				break;

			case 1:
				this.combineItems();
				return;

			case 2:
				this.inspectMosaic();
				break;
		}
	}

	/**
	 * Option 0 returns the focused slot's item to the list. Options 1 and 2 act as in
	 * handlePlaceAction.
	 */
	public final void handleRemoveAction(int cmd) {
		switch (cmd) {
			case 0:
				if (this.focusSlot == 0) {
					long id;
					if (this.placedMosaic != null) {
						id = this.placedMosaic.expiresAt;

						// The type-0 item was taken whole, so returning it only restores
						// availability and leaves count unchanged.
						Item2[] items = this.items;
						long itemId = id;

						int length = items.length;

						for (int i1 = 0; i1 < length; ++i1) {
							if (items[i1] != null && items[i1].expiresAt == itemId) {
								items[i1].visible = true;
								break;
							}
						}

						this.placedMosaic = null;
					} else {
						this.game.dialogBox.show(
								null,
								"Không đặt thiết bị gắn trên đầu trang",
								(byte) 19);
					}
				} else if (this.focusSlot == 1) {
					if (this.placedGem != null) {
						returnItem(this.items, this.placedGem.expiresAt);
						this.placedGem = null;
					} else {
						this.game.dialogBox.show(
								null,
								"Không đặt đá quý nhúng vào ở trên",
								(byte) 19);
					}
				} else if (this.attachedItems != null
						&& this.focusSlot - 2 < this.attachedItems.length
						&& this.attachedItems[this.focusSlot - 2] != null) {
					returnItem(this.items, this.attachedItems[this.focusSlot - 2].expiresAt);
					// Clearing leaves a null hole, so the other attachments keep their slot
					// numbers. countAttached and combineItems both skip holes.
					this.attachedItems[this.focusSlot - 2] = null;
				} else {
					this.game.dialogBox.show(
							null,
							"Không phát hành các chất xúc tác nhúng vào ở trên",
							(byte) 19);
				}

				this.recalcSuccessRate();
				return;

			case 1:
				this.combineItems();
				return;

			case 2:
				this.inspectMosaic();
				break;
		}
	}

	/**
	 * Adds the placed type-0 item's rate and each attachment's bonus; the gem adds nothing. For
	 * example, 30 + 25 + 25 gives 80, while 50 + 30 + 30 = 110 is capped at 100.
	 */
	public final void recalcSuccessRate() {
		int total = 0;

		if (this.placedMosaic != null) {
			total += this.placedMosaic.durability;
		}

		if (this.attachedItems != null) {
			int i;
			for (i = 0; i < this.attachedItems.length; ++i) {
				if (this.attachedItems[i] != null) {
					total += this.attachedItems[i].quality;
				}
			}
		}

		if (total > 100) {
			total = 100;
		}

		this.successRate = total;
	}

	/**
	 * Requires a placed type-0 item. Sends its id and sets busy.
	 */
	private void inspectMosaic() {
		if (this.placedMosaic != null) {
			PacketBuffer pkt = GameMain.newPacket(12004);
			pkt.writeLong(this.placedMosaic.expiresAt);
			GameCanvas.getInstance().gameClient.send(pkt);
			GameCanvas.sceneBusy = true;
		} else {
			this.game.dialogBox.show(
					null,
					"Xin vui lòng đặt các mục cần khảm",
					(byte) 19);
		}
	}

	private void combineItems() {
		if (this.placedMosaic != null && this.placedGem != null) {
			// Cost is checked against the gold from the last item list, so no request goes out
			// when the cost is visibly too high.
			if (this.placedMosaic.price > this.gold) {
				this.game.dialogBox.show(null, "Mosaic là không đủ! Cần vàng"
						+ this.placedMosaic.price, (byte) 19);
				return;
			}

			// The body is the type-0 item id, the gem id, an attachment count byte, then the ids
			// of non-null attachments in slot order. The count comes from countAttached, so it
			// matches the number of ids written.
			PacketBuffer req = GameMain.newPacket(12003);
			req.writeLong(this.placedMosaic.expiresAt);
			req.writeLong(this.placedGem.expiresAt);

			if (this.attachedItems == null
					|| countAttached(this.attachedItems) == 0) {
				req.writeByte((byte) 0);
			} else {
				req.writeByte((byte) countAttached(this.attachedItems));

				for (int i = 0; i < this.attachedItems.length; ++i) {
					if (this.attachedItems[i] != null) {
						req.writeLong(this.attachedItems[i].expiresAt);
					}
				}
			}

			GameCanvas.getInstance().gameClient.send(req);
			GameCanvas.sceneBusy = true;
		} else {
			this.game.dialogBox.show(
					null,
					"Xin vui lòng đặt các mục cần thiết và khảm đá quý",
					(byte) 19);
		}
	}

	private static int countAttached(Item2[] items) {
		int count = 0;

		for (int i = 0; i < items.length; ++i) {
			if (items[i] != null) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Undoes a placement by id. If the entry is still available, only its stack shrank, so count
	 * goes back up by one. Otherwise its last unit was taken, so it becomes available again with
	 * count unchanged. An unknown id changes nothing.
	 */
	private static void returnItem(Item2[] list, long itemId) {
		for (int i = 0; i < list.length; ++i) {
			if (list[i] != null && list[i].expiresAt == itemId) {
				if (list[i].visible) {
					++list[i].slot;
					return;
				}

				list[i].visible = true;
				return;
			}
		}
	}

	/**
	 * dest must be at least as long as src. Entries are copied by reference.
	 */
	private static void copyItems(Item2[] src, Item2[] dest) {
		for (int i = 0; i < src.length; ++i) {
			dest[i] = src[i];
		}
	}

	/**
	 * Same stack rule as type-1 placement: take one unit from a stack, or the whole entry when
	 * only one is left.
	 */
	private void consumeItem() {
		if (this.items[this.selectedIndex].slot > 1) {
			--this.items[this.selectedIndex].slot;
		} else {
			this.items[this.selectedIndex].visible = false;
		}
	}
}
