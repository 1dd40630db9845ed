/*
 * Runs the punch screen: it asks the server for the player's items, lets the player put one drill
 * item and up to five catalyst items into slots, shows the resulting success rate, and sends the
 * punch request. onShow sends packet 12001 and leaves GameCanvas.sceneBusy set until
 * onPacketReceived fills items and the page count. paint draws the slots, a paged item grid and
 * the selected item's description. handleKey and pointerPressed move the cursor or open menus.
 * onOptionSelected and onCommandSelected change the slots and recompute the rate. submitDrill and
 * onActionResult send the request and apply its outcome. While sceneBusy is set, both input
 * handlers ignore input.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PunchPanel {

	/**
	 * Current grid page and number of pages; handleKey(35) cycles page modulo pageCount, so
	 * pageCount must stay at least 1.
	 */
	private int page = 0;
	private int pageCount = 1;

	/**
	 * Cursor cell inside the current grid page, counted in columns and rows; used only while
	 * selectedDrill is false.
	 */
	private int selectedCol = 0;
	private int selectedRow = 0;

	/**
	 * Index into items for the cursor cell. It is recomputed only in paint, so the handlers act on
	 * the cell from the last painted frame.
	 */
	private int selectedIndex = 0;
	/**
	 * Top-left screen position of each of the six 20x20 slot frames; paint rewrites them each
	 * frame and they also size the selection frame.
	 */
	private int[][] imagePos = new int[6][2];
	// 0 = drill slot, 1..5 = catalyst slots
	private int selectedSlot;
	private Image imageBar;
	/**
	 * True when the cursor is on the slot area (selectedSlot), false when it is in the item grid.
	 */
	private boolean selectedDrill = false;

	/**
	 * Drill durability plus the quality of every placed catalyst, capped at 100, and shown as a
	 * percentage.
	 */
	private int seccessRate;
	/**
	 * Server-sent values: baseRate and costBase drive each drill's durability and price, and gold
	 * is checked against the drill price.
	 */
	private byte baseRate;
	private int gold;
	private int costBase;

	/**
	 * Every item received from the server. Items placed in slots stay in this array, with visible
	 * cleared or their count lowered, so removing them can restore them.
	 */
	private Item2[] items;
	private Item2 drill;
	/**
	 * Placed catalysts; entry k is drawn in slot k + 1. Removing one leaves a null hole, so the
	 * array can hold nulls.
	 */
	private Item2[] catalysts;
	/**
	 * Scratch copy used only while growing catalysts by one entry.
	 */
	private Item2[] tempCatalysts;

	private GameCanvas state = GameCanvas.getInstance();
	/**
	 * Wide-screen layout flag; it switches the grid between 5x6 and 4x4 cells and changes most
	 * pixel offsets below.
	 */
	private boolean isHigh = GameCanvas.wideScreen;

	/**
	 * Copies src.length entries by reference, so dst must be at least as long as src.
	 */
	private static void copyItems(Item2[] src, Item2[] dst) {
		for (int i = 0; i < src.length; i++)
			dst[i] = src[i];
	}

	/**
	 * Counts the non-null entries, so holes left in catalysts are not counted.
	 */
	private static int countItems(Item2[] items) {
		int i = 0;
		for (int j = 0; j < items.length; j++)
			if (items[j] != null)
				i++;

		return i;
	}

	public PunchPanel() {
		imageBar = GameImages.loadFromResource("/image/stiletto_studded.png");
	}

	/**
	 * Clears the busy flag so setSystemState and the send are not blocked, then sets it again so
	 * input waits for the item list that onPacketReceived reads.
	 */
	public final void onShow() {
		GameCanvas.sceneBusy = false;
		state.setSystemState((byte) 68);
		PacketBuffer outPacket = GameMain.newPacket(12001);
		outPacket.writeByte((byte) 0);
		GameCanvas.getInstance().gameClient.send(outPacket);
		GameCanvas.sceneBusy = true;
	}

	/**
	 * Layout: two boxes side by side on top (slots on the left, the item grid on the right), with
	 * the description box below. Every position is derived from TOP, HALF, MIDDLE and BOTTOM, so
	 * they must stay in step with the pointer rectangles saved in mapTiles.
	 */
	public final void paint(Graphics g) {
		g.setColor(0x5b7d83);
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());

		String s = ((new StringBuffer()).append("\u0110\u1ea5m ( punch-\u0111uc l\u1ed7)")).toString();

		UiDraw.drawBannerText(s, 0, 0, g);
		final int TOP = GameImages.titleBlank.getHeight();
		final int HALF = GameCanvas.getScreenWidth() / 2;
		// BOTTOM is the height left under the title once the bottom menu strip and a 6-pixel
		// margin are removed.
		final int BOTTOM = GameCanvas.getScreenHeight() - TOP - (GameImages.menuWord.getHeight() + 6);
		// MIDDLE is the height of the two upper boxes; the description box fills the space from
		// TOP + MIDDLE down to BOTTOM.
		final int MIDDLE = isHigh ? 116 + UiLayout.lineHeight + 4 + 24 : 74 + UiLayout.lineHeight + 2 + 20;

		UiDraw.drawNineSlice(0, TOP, HALF, MIDDLE, GameImages.messageBlank, 0, 0,
				GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		UiDraw.drawNineSlice(HALF + 0, TOP, HALF, MIDDLE, GameImages.messageBlank, 0, 0,
				GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		UiDraw.drawNineSlice(0, TOP + MIDDLE, GameCanvas.getScreenWidth(), BOTTOM - MIDDLE,
				GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(),
				g);
		int H = isHigh ? 6 : 4;
		int W = isHigh ? 5 : 4;

		// Only the left half of itemBlank is drawn as a cell, so the cell width is half the image
		// width.
		byte cellW = (byte) (GameImages.itemBlank.getWidth() >> 1);

		byte cellH = (byte) GameImages.itemBlank.getHeight();
		boolean fillTiles = false;
		// mapTiles is built only once, on the first paint with pointer support. It holds W*H grid
		// rectangles followed by six slot rectangles, so later layout changes are not reflected in
		// it.
		if (state.mapTiles == null && GameCanvas.hasPointerEvents) {
			state.mapTiles = new int[H * W + 6][4];
			fillTiles = true;
		}
		// Slot 0 (drill) sits at the centre of the left box. Slot 1 is above it, slots 2 and 3 are
		// to its left and right, and slots 4 and 5 are below. The arrow-key handling in handleKey
		// follows this arrangement.
		imagePos[0][0] = HALF / 2 - 10;
		imagePos[0][1] = TOP + (MIDDLE - UiLayout.lineHeight) / 2 - 10;
		UiDraw.drawImageRegion(imagePos[0][0], imagePos[0][1], imageBar, 0, 0, 20, 20, g);
		if (drill != null)
			UiDraw.drawImageRegion(imagePos[0][0] + 2, imagePos[0][1] + 2, drill.icon, 0, 0, drill.icon.getWidth(), drill.icon.getHeight(), g);
		
		imagePos[1][0] = HALF / 2 - 10;
		imagePos[1][1] = isHigh ? TOP + (MIDDLE - UiLayout.lineHeight) / 2 - 50 : TOP + (MIDDLE - UiLayout.lineHeight) / 2 - 40;
		UiDraw.drawImageRegion(imagePos[1][0], imagePos[1][1], imageBar, 40, 0, 20, 20, g);
		
		imagePos[2][0] = isHigh ? HALF / 2 - 45 : HALF / 2 - 35;
		imagePos[2][1] = TOP + (MIDDLE - UiLayout.lineHeight) / 2 - 20;
		UiDraw.drawImageRegion(imagePos[2][0], imagePos[2][1], imageBar, 40, 0, 20, 20, g);
		
		imagePos[3][0] = isHigh ? HALF / 2 + 25 : HALF / 2 + 15;
		imagePos[3][1] = TOP + (MIDDLE - UiLayout.lineHeight) / 2 - 20;
		UiDraw.drawImageRegion(imagePos[3][0], imagePos[3][1], imageBar, 40, 0, 20, 20, g);
		
		imagePos[4][0] = HALF / 2 - 25;
		imagePos[4][1] = isHigh ? TOP + (MIDDLE - UiLayout.lineHeight) / 2 + 25 : TOP + (MIDDLE - UiLayout.lineHeight) / 2 + 15;
		UiDraw.drawImageRegion(imagePos[4][0], imagePos[4][1], imageBar, 40, 0, 20, 20, g);
		
		imagePos[5][0] = HALF / 2 + 5;
		imagePos[5][1] = isHigh ? TOP + (MIDDLE - UiLayout.lineHeight) / 2 + 25 : TOP + (MIDDLE - UiLayout.lineHeight) / 2 + 15;
		UiDraw.drawImageRegion(imagePos[5][0], imagePos[5][1], imageBar, 40, 0, 20, 20, g);

		// Catalyst k goes into frame k + 1, inset by one pixel, so more than five catalysts would
		// run past imagePos.
		for (int k = 0; catalysts != null && k < catalysts.length; k++)
			if (catalysts[k] != null)
				UiDraw.drawImageRegion(imagePos[k + 1][0] + 1, imagePos[k + 1][1] + 1,
						catalysts[k].icon, 0, 0, catalysts[k].icon.getWidth(), catalysts[k].icon.getHeight(), g);

		// The six slot rectangles go after the grid entries, at indexes H*W to H*W+5, each 20x20
		// like the frames.
		if (fillTiles) {
			for (int l = H * W; l < H * W + 6; l++) {
				state.mapTiles[l][0] = imagePos[l - H * W][0];
				state.mapTiles[l][1] = imagePos[l - H * W][1];
				state.mapTiles[l][2] = 20;
				state.mapTiles[l][3] = 20;
			}

		}
		int offsetX = 0;
		int offsetY = 0;
		for (int col = 0; col < W; col++) {
			for (int row = 0; row < H; row++) {
				// The shift binds after the subtraction. On a 240-wide wide screen, HALF is 120,
				// (360 - 5*24) >> 1 is 120, and adding 8 starts the first column at x 128. Columns
				// then step 21 pixels and rows 24 pixels.
				int cellX = offsetX + (HALF * 3 - W * (isHigh ? 24 : 20) >> 1) + (isHigh ? 8 : 3);
				int cellY = TOP + offsetY + (isHigh ? 10 : 7) + (isHigh ? -1 : 10);
				UiDraw.drawImageRegion(cellX, cellY, GameImages.itemBlank, 0, 0, cellW, cellH, g);
				if (fillTiles) {
					state.mapTiles[col * H + row][0] = cellX;
					state.mapTiles[col * H + row][1] = cellY;
					state.mapTiles[col * H + row][2] = cellW;
					state.mapTiles[col * H + row][3] = cellH;
				}
				offsetY += isHigh ? 24 : 20;
			}

			offsetX += isHigh ? 21 : 19;
			offsetY = 0;
		}

		int first;
		// One page holds W*H items (30 or 16). Page 1 on the narrow layout shows indexes 16 to 31,
		// stopping early at the end of items.
		for (int idx = first = page * (isHigh ? 30 : 16); items != null && idx < items.length && idx < first
				+ (isHigh ? 30 : 16); idx++)
			if (items[idx] != null && items[idx].visible) {
				// Items are laid out row-major (index 6 on a 4-column page is column 2, row 1).
				// mapTiles is indexed column-major, but pointerPressed decodes it the same way.
				int column = idx % W;
				int row = (idx % (W * H)) / W;
				UiDraw.drawImageRegion(
						column * (isHigh ? 21 : 19)
								+ (HALF * 3 - W * (isHigh ? 24 : 20) >> 1)
								+ (isHigh ? 10 : 4),
						TOP
								+ row
								* (isHigh ? 24 : 20)
								+ (isHigh ? 10 : 7)
								+ (isHigh ? 1 : 11),
						items[idx].icon, 0, 0, items[idx].icon.getWidth(),
						items[idx].icon.getHeight(), g);
				// A count above 1 is drawn as 5-pixel digit glyphs from icon02. For 12, the tens
				// glyph starts at x 5 and the units glyph at x 10, and the tens digit is skipped
				// below 10.
				if (items[idx].slot > 1) {
					if (items[idx].slot > 9)
						UiDraw.drawImageRegion(
								column
										* (isHigh ? 21 : 19)
										+ (HALF * 3 - W * (isHigh ? 24 : 20) >> 1)
										+ (isHigh ? 9 : 4)
										+ items[idx].icon.getWidth() - 10,
								TOP
										+ row
										* (isHigh ? 24 : 20)
										+ (isHigh ? 10 : 7)
										+ items[idx].icon.getHeight()
										- GameImages.icon02.getHeight()
										+ (isHigh ? 0 : 11),
								GameImages.icon02, 5 * (items[idx].slot / 10), 0,
								5, GameImages.icon02.getHeight(), g);
					UiDraw.drawImageRegion(
							column * (isHigh ? 21 : 19)
									+ (HALF * 3 - W * (isHigh ? 24 : 20) >> 1)
									+ (isHigh ? 9 : 4)
									+ items[idx].icon.getWidth() - 5,
							TOP
									+ row
									* (isHigh ? 24 : 20)
									+ (isHigh ? 10 : 7)
									+ items[idx].icon.getHeight()
									- GameImages.icon02.getHeight()
									+ (isHigh ? 0 : 11), GameImages.icon02,
							5 * (items[idx].slot % 10), 0, 5,
							GameImages.icon02.getHeight(), g);
				}
			}

		String text = null;
		boolean hasText = false;
		// The description shown is the item in the selected slot, or else the visible grid item
		// under the cursor; an empty slot or hidden item shows nothing.
		if (selectedDrill) {
			if (selectedSlot == 0) {
				if (drill != null) {
					text = drill.description;
					hasText = true;
				}
			} else if (catalysts != null && selectedSlot - 1 < catalysts.length && catalysts[selectedSlot - 1] != null) {
				text = catalysts[selectedSlot - 1].description;
				hasText = true;
			}
		} else if (items != null) {
			// Converts the cursor to an item index: row 1, column 2 on narrow page 1 gives 1*4 + 2
			// + 16 = 22.
			selectedIndex = selectedRow * W + selectedCol
					+ page * (W * H);
			if (selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].visible) {
				text = items[selectedIndex].description;
				hasText = true;
			}
		}
		if (hasText) {
			g.setColor(0x143bff);
			UiDraw.drawScrollingText(text, 0 + (isHigh ? 14 : 9), TOP
					+ MIDDLE + (isHigh ? 10 : 8), GameCanvas
					.getScreenWidth()
					- ((isHigh ? 14 : 9) << 1), BOTTOM - MIDDLE
					- ((isHigh ? 10 : 8) << 1), g);
		}
		// The selection frame is drawn 2 pixels outside the slot or grid cell, using the same
		// position formula as the cell.
		if (selectedDrill)
			UiDraw.drawSmallCornerFrame(imagePos[selectedSlot][0] - 2,
					imagePos[selectedSlot][1] - 2, cellW + 4, cellH + 4, g);
		else
			UiDraw.drawSmallCornerFrame(
					selectedCol
							* (isHigh ? 21 : 19)
							+ (HALF * 3 - W * (isHigh ? 24 : 20) >> 1)
							+ (isHigh ? 8 : 3) - 2,
					TOP
							+ selectedRow
							* (isHigh ? 24 : 20)
							+ (isHigh ? 10 : 7)
							+ (isHigh ? -1 : 10) - 2, cellW + 4,
					cellH + 4, g);
		g.setColor(0x143bff);
		String rateText = "Tỷ lệ thành công" + seccessRate + "%";
		// Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the rate is centred in the left box.
		g.drawString(rateText, HALF / 2, TOP
				+ MIDDLE
				- (isHigh ? 23 : 21), 17);
		// Draws the page indicator as "current / total" from icon01 digits, with the separator
		// glyph taken from x 80 or 60 of the same image.
		UiDraw.drawNumber(page + 1, GameCanvas.getScreenWidth()
				- 18
				- ((isHigh ? 8 : 6) << 1), TOP
				+ MIDDLE
				- (isHigh ? 18 : 15), GameImages.icon01, isHigh ? 8 : 6, g, 20);
		UiDraw.drawImageRegion(
				GameCanvas.getScreenWidth() - 18 - (isHigh ? 8 : 6), TOP
						+ MIDDLE - (isHigh ? 18 : 15), GameImages.icon01,
				isHigh ? 80 : 60, 0, isHigh ? 8 : 6,
				isHigh ? 12 : 9, g);
		UiDraw.drawNumber(pageCount, GameCanvas.getScreenWidth() - 18,
				TOP + MIDDLE - (isHigh ? 18 : 15),
				GameImages.icon01, isHigh ? 8 : 6, g, 20);
		UiDraw.drawLabelPair("Menu", "Quay trở lại", g);
		// This test is true when a visible kind-0 grid item or a filled drill slot is selected;
		// pointerPressed uses the same test to decide which bottom rectangles respond.
		if (items != null && selectedIndex < items.length
				&& items[selectedIndex] != null
				&& items[selectedIndex].kind == 0
				&& items[selectedIndex].visible || drill != null
				&& selectedSlot == 0 && selectedDrill) {
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 8, 24, g);
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 20, g);
		} else
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 5, 17, g);
		if (GameCanvas.sceneBusy)
			UiDraw.drawDialog(null, g);
	}

	/**
	 * Maps a tap to the same key codes as handleKey. The bottom command rectangles are checked
	 * before the grid and slots.
	 */
	public final void pointerPressed(int pointerX, int pointerY) {
		if (GameCanvas.sceneBusy)
			return;
		// When a drill-type item is selected, rectangle 0 requests its info (key 42) and rectangle
		// 2 turns the page; otherwise rectangle 1 turns the page.
		if ((items != null && selectedIndex < items.length
				&& items[selectedIndex] != null
				&& items[selectedIndex].kind == 0
				&& items[selectedIndex].visible || drill != null
				&& selectedSlot == 0 && selectedDrill)
				&& UiDraw.isInRect(pointerX, pointerY, UiLayout.itemRects[0][0],
					UiLayout.itemRects[0][1], UiLayout.itemRects[0][2], UiLayout.itemRects[0][3])) {
			handleKey(42);
			return;
		}
		if ((items != null && selectedIndex < items.length
				&& items[selectedIndex] != null
				&& items[selectedIndex].kind == 0
				&& items[selectedIndex].visible || drill != null
				&& selectedSlot == 0 && selectedDrill)
				&& UiDraw.isInRect(pointerX, pointerY, UiLayout.itemRects[2][0],
					UiLayout.itemRects[2][1], UiLayout.itemRects[2][2], UiLayout.itemRects[2][3])) {
			handleKey(35);
			return;
		}
		if (!(items != null && selectedIndex < items.length && items[selectedIndex] != null
				&& items[selectedIndex].kind == 0 && items[selectedIndex].visible || drill != null
				&& selectedSlot == 0 && selectedDrill)
				&& UiDraw.isInRect(pointerX, pointerY, UiLayout.itemRects[1][0],
					UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
			handleKey(35);
			return;
		}
		// The first mapTiles rectangle that holds the tap wins; each branch breaks after handling
		// it.
		for (int i = 0; i < state.mapTiles.length; i++)
			if (UiDraw.isInRect(pointerX, pointerY, state.mapTiles[i][0],
					state.mapTiles[i][1], state.mapTiles[i][2], state.mapTiles[i][3])) {
				// The last six entries are the slots: with 36 entries, a tap on entry 33 gives
				// slot 6 - 3 = 3. Tapping the slot that is already selected opens the menu through
				// key -6.
				if (i >= state.mapTiles.length - 6) {
					selectedDrill = true;
					if (selectedSlot == 6 - (state.mapTiles.length - i)) {
						handleKey(-6);
						break;
					}
					selectedSlot = 6 - (state.mapTiles.length - i);
					break;
				}
				selectedDrill = false;
				// Grid entries are column-major with H per column: on the narrow layout entry 6 is
				// column 1, row 2. A second tap on the same cell opens the menu.
				if (selectedCol == i / (isHigh ? 6 : 4)
						&& selectedRow == i % (isHigh ? 6 : 4)) {
					handleKey(-6);
					break;
				}
				selectedCol = i / (isHigh ? 6 : 4);
				selectedRow = i % (isHigh ? 6 : 4);
				break;
			}

	}

	/**
	 * Keys -1 to -4 move the cursor, 42 requests info on a drill-type item, 35 turns the page, -7
	 * leaves the screen, and -6 or -5 open the action menu.
	 */
	public final void handleKey(int keyCode) {
		if (GameCanvas.sceneBusy)
			return;
		switch (keyCode) {
		// In the slots, key -4 moves rightward: 2 to 0, 0 to 3, 4 to 5. Slots 1, 3 and 5 jump to
		// grid cell 0,0. In the grid it moves one column right, wrapping.
		case -4:
			if (selectedDrill) {
				if (selectedSlot == 0) {
					selectedSlot = 3;
					break;
				}
				if (selectedSlot == 1) {
					selectedDrill = false;
					selectedCol = selectedRow = 0;
					break;
				}
				if (selectedSlot == 2) {
					selectedSlot = 0;
					break;
				}
				if (selectedSlot == 3) {
					selectedDrill = false;
					selectedCol = selectedRow = 0;
					break;
				}
				if (selectedSlot == 4) {
					selectedSlot = 5;
					break;
				}
				if (selectedSlot == 5) {
					selectedDrill = false;
					selectedCol = selectedRow = 0;
				}
				break;
			}
			selectedCol = (selectedCol + 1) % (isHigh ? 5 : 4);
			break;

		// In the slots, key -2 moves downward: 1 to 0, 0 and 2 to 4, 3 to 5; slots 4 and 5 stay
		// put. In the grid the row advances and wraps.
		case -2:
			if (selectedDrill) {
				if (selectedSlot == 0) {
					selectedSlot = 4;
					break;
				}
				if (selectedSlot == 1) {
					selectedSlot = 0;
					break;
				}
				if (selectedSlot == 2) {
					selectedSlot = 4;
					break;
				}
				if (selectedSlot == 3) {
					selectedSlot = 5;
					break;
				}
				break;
			}
			selectedRow = (selectedRow + 1) % (isHigh ? 6 : 4);
			break;

		// In the slots, key -3 moves leftward: 3 to 0, 0 to 2, 5 to 4. From grid column 0 it
		// enters the slots at slot 3, the slot nearest the grid.
		case -3:
			if (selectedDrill) {
				if (selectedSlot == 0) {
					selectedSlot = 2;
					break;
				}
				if (selectedSlot == 3) {
					selectedSlot = 0;
					break;
				}
				if (selectedSlot != 5)
					break;
				selectedSlot = 4;
				break;
			}
			if (selectedCol == 0) {
				selectedDrill = true;
				selectedSlot = 3;
			} else {
				selectedCol = (selectedCol + (isHigh ? 5 : 4) - 1)
						% (isHigh ? 5 : 4);
			}
			break;
		// In the slots, key -1 moves upward toward slot 1. In the grid the row goes back one;
		// adding the row count before the modulo stops it going negative.
		case -1:
			if (selectedDrill) {
				if (selectedSlot == 0) {
					selectedSlot = 1;
					break;
				}
				if (selectedSlot == 2) {
					selectedSlot = 1;
					break;
				}
				if (selectedSlot == 3) {
					selectedSlot = 1;
					break;
				}
				if (selectedSlot == 4) {
					selectedSlot = 0;
					break;
				}
				if (selectedSlot == 5) {
					selectedSlot = 0;
				}
				break;
			} else {
				selectedRow = (selectedRow + (isHigh ? 6 : 4) - 1) % (isHigh ? 6 : 4);
				break;
			}
		// Key 42 sends the item's expiresAt, which serves as its identifier here. The busy flag
		// holds the selection until onItemInfo writes the description back to the same target.
		case 42:
			if (!selectedDrill && items != null && selectedIndex < items.length
					&& items[selectedIndex] != null
					&& items[selectedIndex].kind == 0
					&& items[selectedIndex].visible || drill != null
					&& selectedSlot == 0 && selectedDrill) {
				PacketBuffer outPacket = GameMain.newPacket(10717);
				if (selectedDrill)
					outPacket.writeLong(drill.expiresAt);
				else
					outPacket.writeLong(items[selectedIndex].expiresAt);
				GameCanvas.getInstance().gameClient.send(outPacket);
				GameCanvas.sceneBusy = true;
			}

			break;
		case 35:
			page = (page + 1) % pageCount;
			break;
		// Leaving the screen drops the canvas reference to this panel.
		case -7:
			state.setSystemState((byte) 30);
			state.punchPanel = null;
			break;
		// Opens a two-entry menu, with code 27 when a slot is selected and code 26 for a grid
		// item.
		case -6:
		case -5:
			if (selectedDrill) {
				GameCanvas.getInstance().hudPanel.show(new String[] { "(1) loại bỏ",
						"(2) khoan" }, (byte) 27, false, true);
				break;
			}
			GameCanvas.getInstance().hudPanel.show(new String[] { "(1) đặt",
					"(2) khoan" }, (byte) 26, false, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Option 0 places the selected grid item, and option 1 reports the drill price against gold.
	 * Only kind 0 (drill) and kind 2 (catalyst) items can be placed.
	 */
	public final void onOptionSelected(int op) {
		switch (op) {
		case 0:
			if (items == null || selectedIndex >= items.length
					|| items[selectedIndex] == null)
				return;
			if (!items[selectedIndex].visible)
				return;
			// A drill must have its stackable flag set. It is hidden from the grid as a whole, and
			// only one can be placed.
			if (items[selectedIndex].kind == 0) {
				if (items[selectedIndex].stackable) {
					if (drill == null) {
						drill = new Item2();
						drill = items[selectedIndex];
						items[selectedIndex].visible = false;
					} else {
						state.dialogBox.showMessage(null,
								"Thiết bị khoan chỉ có thể đặt một",
								(byte) 19);
					}
				} else {
					state.dialogBox.showMessage(null,
							"Các thiết bị không thể đấm mà không cần đục lỗ hoặc",
							(byte) 19);
				}
			} else if (items[selectedIndex].kind == 2)
				if (catalysts == null) {
					// A catalyst uses up one unit through decrementItem, so a stack of 3 drops to
					// 2 and stays visible.
					catalysts = new Item2[1];
					catalysts[0] = items[selectedIndex];
					decrementItem();
				} else if (catalysts.length >= 5) {
					// Holes left by removals are reused only once the array has five entries;
					// below five the array grows by one.
					boolean hasFree = false;
					Item2[] slots = catalysts;
					for (int i = 0; i < slots.length; i++)
						if (slots[i] == null) {
							hasFree = true;
							break;
						}

					if (hasFree) {
						for (int j = 0; j < catalysts.length; j++)
							if (catalysts[j] == null) {
								catalysts[j] = items[selectedIndex];
								decrementItem();
								break;
							}

					} else {
						state.dialogBox.showMessage(null,
								"Chất xúc tác chỉ có thể đặt 5 bài",
								(byte) 19);
					}
				} else {
					// Grows the array by one: copy to the scratch array, reallocate, copy back,
					// and append at the end.
					tempCatalysts = new Item2[catalysts.length];
					copyItems(catalysts, tempCatalysts);
					catalysts = new Item2[tempCatalysts.length + 1];
					copyItems(tempCatalysts, catalysts);
					catalysts[tempCatalysts.length] = items[selectedIndex];
					decrementItem();
				}
			// Rate example: drill durability 30 plus catalysts of quality 25 and 20 gives 75;
			// adding one of 40 gives 115, which is capped to 100.
			seccessRate = 0;
			if (drill != null)
				seccessRate += drill.durability;
			if (catalysts != null) {
				for (int k = 0; k < catalysts.length; k++)
					if (catalysts[k] != null)
						seccessRate += catalysts[k].quality;

			}
			if (seccessRate > 100)
				seccessRate = 100;
			break;

		// Shows an insufficient-gold message with the price when gold is below the drill price,
		// otherwise a cost message with code 39.
		case 1:
			if (drill != null)
				if (drill.price > gold) {
					String message = ((new StringBuffer()).append(
							"Khoan chi phí là không đủ! Cần vàng").append(
							drill.price).toString());
					state.dialogBox.showMessage(null, message, (byte) 19);
				} else {
					String message = ((new StringBuffer()).append("Khoan chi phí:")
							.append(drill.price).toString());
					state.dialogBox.showMessage(null, message, (byte) 39);
				}
			break;
		}
	}

	/**
	 * Command 0 takes the item out of the selected slot and returns it to the grid; command 1
	 * repeats the price check in onOptionSelected.
	 */
	public final void onCommandSelected(int op) {
		switch (op) {
		case 0:
			if (selectedSlot == 0) {
				if (drill != null) {
					long id = drill.expiresAt;
					Item2[] list = items;
					// The grid entry with the drill's expiresAt is shown again.
					for (int i = 0; i < list.length; i++) {
						if (list[i] == null || list[i].expiresAt != id)
							continue;
						list[i].visible = true;
						break;
					}

					drill = null;
				} else {
					state.dialogBox.showMessage(null,
							"thiết bị khoan không được đưa vào ở trên",
							(byte) 19);
				}
			} else if (catalysts != null && selectedSlot - 1 < catalysts.length
					&& catalysts[selectedSlot - 1] != null) {
				long id = catalysts[selectedSlot - 1].expiresAt;
				Item2[] list = items;
				for (int j = 0; j < list.length; j++) {
					if (list[j] == null || list[j].expiresAt != id)
						continue;
					// A catalyst returns one unit: a visible stack gains one, and a hidden single
					// is shown again with its count still 1.
					if (list[j].visible)
						list[j].slot++;
					else
						list[j].visible = true;
					break;
				}

				// The entry is set to null instead of being removed, so the other catalysts keep
				// their slot numbers.
				catalysts[selectedSlot - 1] = null;
			} else {
				state.dialogBox.showMessage(null,
						"Đừng để khoan trên chất xúc tác",
						(byte) 19);
			}
			// The rate is recomputed the same way as after placing an item, so it always matches
			// the slots.
			seccessRate = 0;
			if (drill != null)
				seccessRate += drill.durability;
			if (catalysts != null) {
				for (int k = 0; k < catalysts.length; k++)
					if (catalysts[k] != null)
						seccessRate += catalysts[k].quality;

			}
			if (seccessRate > 100)
				seccessRate = 100;
			break;

		case 1:
			if (drill != null)
				if (drill.price > gold) {
					String message = ((new StringBuffer()).append(
							"Khoan chi phí là không đủ! Cần vàng").append(
							drill.price).toString());
					state.dialogBox.showMessage(null, message, (byte) 19);
				} else {
					String message = ((new StringBuffer()).append("Khoan chi phí:")
							.append(drill.price).toString());
					state.dialogBox.showMessage(null, message, (byte) 39);
				}
			break;
		}
	}

	/**
	 * Takes one unit from the selected stack and hides the entry when its last unit goes, keeping
	 * its count at 1 for a later restore.
	 */
	private void decrementItem() {
		if (items[selectedIndex].slot > 1)
			items[selectedIndex].slot--;
		else
			items[selectedIndex].visible = false;
	}

	/**
	 * Replaces the whole item list and resets to page 0. Fields are read in a fixed order: rate,
	 * gold, count, cost base, then each item with its extra fields depending on kind.
	 */
	public final void onPacketReceived(PacketBuffer in) {
		baseRate = in.readByte();
		gold = in.readInt();
		int count = in.readByte();
		costBase = in.readInt();
		items = new Item2[count];
		for (int k = 0; k < count; k++) {
			Item2 item2 = new Item2();
			item2.kind = in.readByte();
			item2.expiresAt = in.readLong();
			item2.slot = in.readByte();
			item2.rarity = in.readByte();
			// Icons are loaded by the unsigned value of rarity, so a byte of -56 loads 200.png.
			item2.icon = GameImages
					.loadFromResource((new StringBuffer())
							.append("/image/item/")
							.append(item2.rarity & 0xff).append(".png")
							.toString());
			// Drill items carry a level and a flag. With baseRate 60 and level 1, durability is
			// 60/2 = 30, and with costBase 100 the price is 100*2*2 = 400. Price is set only when
			// the flag is true.
			if (item2.kind == 0) {
				item2.minLevel = in.readByte();
				System.out.println((new StringBuffer()).append("start:")
						.append(item2.minLevel).toString());
				item2.stackable = in.readBoolean();
				if (item2.stackable)
					item2.price = costBase * ((item2.minLevel + 1) * (item2.minLevel + 1));
				item2.durability = (byte) (baseRate / (item2.minLevel + 1));
			} else if (item2.kind == 2)
				item2.quality = in.readByte();
			item2.description = in.readString();
			item2.visible = true;
			items[k] = item2;
		}

		page = 0;
		// Integer division gives at least one page even for no items: 0 items gives (-1)/16 + 1 =
		// 1, 16 gives 1, and 17 gives 2.
		if (!isHigh)
			pageCount = (items.length - 1) / 16 + 1;
		else
			pageCount = (items.length - 1) / 30 + 1;
		GameCanvas.sceneBusy = false;
	}

	/**
	 * Writes the returned description to the drill or to the grid item, chosen by the selection,
	 * which cannot change while busy.
	 */
	public final void onItemInfo(PacketBuffer inpacket) {
		if (selectedDrill)
			drill.description = inpacket.readString();
		else
			items[selectedIndex].description = inpacket.readString();
		GameCanvas.sceneBusy = false;
	}

	/**
	 * Shows the message for the result byte. Results 2 and 4 also clear the catalysts, whose units
	 * were already taken from the grid counts, and reset the rate to the drill alone.
	 */
	public final void onActionResult(PacketBuffer in) {
		byte result = in.readByte();
		if (result == 0) {
			state.dialogBox.showMessage("Hoạt động không thành công",
					"Thiếu tiền là cần thiết punch", (byte) 19);
		} else if (result == 1) {
			state.dialogBox.showMessage("Hoạt động không thành công",
					"Không phải bài viết", (byte) 19);
		} else if (result == 2) {
			state.dialogBox.showMessage("Hoạt động thành công",
					"Xin chúc mừng, khoan thành công!", (byte) 19);
			// On success the drill goes up one level: level 1 to 2 with baseRate 60 and costBase
			// 100 gives durability 20 and price 900.
			gold -= drill.price;
			drill.minLevel++;
			drill.durability = (byte) (baseRate / (drill.minLevel + 1));
			drill.price = (drill.minLevel + 1) * (drill.minLevel + 1) * costBase;
			seccessRate = drill.durability;
			catalysts = null;
		} else if (result == 3) {
			state.dialogBox.showMessage("Hoạt động không thành công",
					"Số lượng các bài báo có tất cả được sử dụng hết dung lượng lớn, không thể punch!", (byte) 19);
		} else if (result == 4) {
			state.dialogBox.showMessage("Hoạt động không thành công",
					"Xin lỗi, không đục lỗ, tiếp tục đấm!", (byte) 19);
			seccessRate = drill.durability;
			catalysts = null;
		} else if (result == 5) {
			state.dialogBox.showMessage("Hoạt động không thành công",
					"Thiết bị cấp không đáp ứng được phạm vi sử dụng chất xúc tác!", (byte) 19);
		} else if (result == 6) {
			state.dialogBox.showMessage("Hoạt động không thành công",
					"vật liệu xúc tác không đục không thể sử dụng!", (byte) 19);
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * Sends the drill identifier, then a count byte, then one identifier per non-null catalyst.
	 * Holes are skipped, so the count always matches the identifiers that follow.
	 */
	public final void submitDrill() {
		if (drill != null) {
			PacketBuffer packet = GameMain.newPacket(12002);
			packet.writeLong(drill.expiresAt);
			if (catalysts != null && countItems(catalysts) != 0) {
				packet.writeByte((byte) countItems(catalysts));
				for (int i = 0; i < catalysts.length; i++)
					if (catalysts[i] != null)
						packet.writeLong(catalysts[i].expiresAt);

			} else {
				packet.writeByte((byte) 0);
			}
			GameCanvas.getInstance().gameClient.send(packet);
			GameCanvas.sceneBusy = true;
		} else {
			state.dialogBox.showMessage(null, "Xin vui lòng đặt các mục cần phải punch",
					(byte) 19);
		}
	}

}
