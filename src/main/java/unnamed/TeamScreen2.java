/*
 * Shows a 31-slot tournament bracket (mode 0) and three list views (modes 1 to 3), driven by
 * server packets and by key or pointer input. loadItems, loadMode and loadGroups parse packets
 * into RankEntry arrays, set the mode and switch the canvas to system state 55. handleKey moves
 * the selection and, in list modes, sends a request packet and sets GameCanvas.sceneBusy, which
 * blocks input until loadItems or showRegisterResult clears it. paint records touch rectangles in
 * the canvas's shared mapTiles array, and pointerPressed hit-tests those rectangles and replays
 * them as key presses.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TeamScreen2 {

	/**
	 * Starts at 3, a list mode, but with items null, so list keys and list drawing do nothing
	 * until a load method runs.
	 */
	private byte mode = 3;
	/**
	 * In mode 0 this is the bracket row (index into rowSizes); in mode 3 it is the open group tab.
	 */
	private int selectedIndex;
	/**
	 * One-based bracket slot number that is highlighted. handleKey recomputes it as
	 * rowStarts[selectedIndex] + cursor, and it indexes items as slot - 1.
	 */
	private int slot = 1;
	/**
	 * Position inside the current bracket row in mode 0, or the selected item index in list modes.
	 */
	private int cursor;
	/**
	 * Screen row of the cursor in list modes, so the first drawn item is cursor - scroll. For
	 * example, cursor 6 with scroll 4 draws from item 2.
	 */
	private int scroll;
	/**
	 * -1 means "recompute on the next paint" from the visible panel height.
	 */
	private int visibleRows = -1;
	private String title = "Một nhóm các con rồng";
	/**
	 * Lazily built {x, y, w, h} source rectangles inside arrowImage: entry 0 is drawn left of
	 * left-side slots, entry 1 right of right-side slots.
	 */
	private byte[][] arrowRects = null;
	private Image arrowImage;
	/**
	 * True only during a paint that has just allocated mapTiles, telling drawSlot to record each
	 * slot's rectangle.
	 */
	private boolean rectsNeedCapture = false;
	// bracket layout: number of slots in each row and the first slot number of that row
	private byte[] rowSizes = { 8, 4, 2, 1, 1, 1, 2, 4, 8 };
	/**
	 * Row 0 is the outer left column (slots 1 to 8), row 4 is the centre slot 31 and row 8 is the
	 * outer right column (slots 9 to 16).
	 */
	private byte[] rowStarts = { 1, 17, 25, 29, 31, 30, 27, 21, 9 };
	private RankEntry[] items;
	/**
	 * One RankEntry array per tab from loadGroups; in mode 3, items points at
	 * groups[selectedIndex].
	 */
	private RankEntry[][] groups;
	private String[] groupNames = null;

	public final void handleKey(int keyCode) {
		// While a request is pending, all keys are ignored.
		if (GameCanvas.sceneBusy) {
			return;
		}
		switch (this.mode) {
		case 0:
			switch (keyCode) {
			// All three codes leave the screen in mode 0.
			case -7:
			case -6:
			case -5:
				reset();
				break;
			case -4:
				// Codes -4 and -3 step across the nine bracket rows with wrap-around; the cursor
				// is clamped after the switch.
				this.selectedIndex = (this.selectedIndex + 1) % this.rowSizes.length;
				break;
			case -3:
				this.selectedIndex = (this.selectedIndex + this.rowSizes.length - 1) % this.rowSizes.length;
				break;
			case -2:
				// Rows 3 to 5 are the single-slot centre path, so -2 walks 4 to 5 to 6 and lands
				// on slot 28 (row 6, cursor 1). From row 3 (slot 29) it moves to slot 26 (row 2,
				// cursor 1).
				if (this.selectedIndex == 4 || this.selectedIndex == 5) {
					this.selectedIndex++;
					if (this.selectedIndex == 6) {
						this.cursor = 1;
					}
				} else if (this.selectedIndex == 3) {
					this.selectedIndex = 2;
					this.cursor = 1;
				} else {
					this.cursor = (this.cursor + 1) % this.rowSizes[this.selectedIndex];
				}
				break;
			case -1:
				// -1 does nothing on the centre slot and moves rows 3 and 5 back to the centre; in
				// other rows it decrements the cursor with wrap-around.
				if (this.selectedIndex == 4) {
					break;
				}
				if (this.selectedIndex == 3 || this.selectedIndex == 5) {
					this.selectedIndex = 4;
				} else {
					this.cursor = (this.cursor + this.rowSizes[this.selectedIndex] - 1)
							% this.rowSizes[this.selectedIndex];
				}
			}
			if (keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4) {
				// Keeps the cursor inside a narrower row. For example, cursor 7 in row 0 followed
				// by -4 gives row 1 (size 4), cursor 3 and slot 17 + 3 = 20.
				if (this.cursor >= this.rowSizes[this.selectedIndex]) {
					this.cursor = this.rowSizes[this.selectedIndex] - 1;
				}
				this.slot = this.rowStarts[this.selectedIndex] + this.cursor;
			}
			break;
		case 1:
		case 2:
		case 3:
			// List keys need loaded items, since items[cursor] is read below.
			if (this.items == null) {
				break;
			}
			GameCanvas gc = GameCanvas.getInstance();
			switch (keyCode) {
			case -7:
				reset();
				break;
			case -6:
			case -5:
				if (this.mode == 1 || this.mode == 2) {
					// Modes 1 and 2 send only the selected entry's status byte, under different
					// packet ids. Mode 3 also sends the vip byte that loadGroups copied from the
					// group. sceneBusy then blocks input until a reply clears it.
					PacketBuffer buf = this.mode == 1 ? GameMain.newPacket(10126) : GameMain.newPacket(10127);
					buf.writeByte(this.items[this.cursor].status);
					gc.gameClient.send(buf);
					GameCanvas.sceneBusy = true;
				} else if (this.mode == 3) {
					PacketBuffer packet = GameMain.newPacket(10129);
					packet.writeByte(this.items[this.cursor].vip);
					packet.writeByte(this.items[this.cursor].status);
					gc.gameClient.send(packet);
					GameCanvas.sceneBusy = true;
				} else {
					System.out.println("????look_key????");
				}
				break;
			case -4:
				// Tab cycling exists only in mode 3 with groups loaded.
				if (this.mode != 3 || this.groupNames == null) {
					break;
				}
				this.selectedIndex = (this.selectedIndex + 1) % this.groupNames.length;
				this.items = this.groups[this.selectedIndex];
				this.scroll = 0;
				this.cursor = 0;
				// Resetting visibleRows and clearing mapTiles makes the next paint recompute the
				// row count and record fresh touch rectangles for the new tab.
				this.visibleRows = -1;
				gc.mapTiles = null;
				break;
			case -3:
				if (this.mode != 3 || this.groupNames == null) {
					break;
				}
				this.selectedIndex = (this.selectedIndex + this.groupNames.length - 1) % this.groupNames.length;
				this.items = this.groups[this.selectedIndex];
				this.scroll = 0;
				this.cursor = 0;
				this.visibleRows = -1;
				gc.mapTiles = null;
				break;
			case -2:
				// scroll follows the cursor down, up to the last visible row, so the list scrolls
				// only once the cursor reaches the bottom.
				if (this.cursor < this.items.length - 1) {
					this.cursor++;
					if (this.scroll < this.visibleRows - 1) {
						this.scroll++;
					}
				}
				break;
			case -1:
				if (this.cursor > 0) {
					this.cursor--;
					if (this.scroll > 0) {
						this.scroll--;
					}
				}
			}
		}
	}

	public final void paint(Graphics graphics) {
		final Graphics graphics2 = graphics;
		switch (this.mode) {
		case 0:
			graphics2.setColor(5995907);
			graphics2.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
			// The arrow image and its source rectangles are loaded once and picked by screen
			// width.
			if (this.arrowRects == null) {
				this.arrowImage = GameImages.loadFromResource("/image/arrow4.png");
				if (GameCanvas.wideScreen) {
					this.arrowRects = new byte[][] { { 88, 3, 13, 7 }, { 101, 3, 13, 7 } };
				} else {
					this.arrowRects = new byte[][] { { 48, 0, 13, 7 }, { 61, 0, 13, 7 } };
				}
			}
			final int screenWidth = GameCanvas.getScreenWidth();
			graphics2.setColor(5995907);
			graphics2.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
			UiDraw.drawBannerText(this.title, 0, 0, graphics2);
			// The bracket panel spans from below the title image to just above the soft-key label
			// strip.
			final int top = 0 + GameImages.titleBlank.getHeight();
			final int heightVisible = GameCanvas.getScreenHeight() - top
					- (GameImages.menuWord.getHeight() + 6);
			UiDraw.drawNineSlice(0, top, screenWidth, heightVisible, GameImages.messageBlank, 0, 0,
					GameImages.messageBlank.getWidth(),
					GameImages.messageBlank.getHeight(), graphics2);
			// The highlighted slot's entry title is drawn bottom-right anchored (40) just above
			// the panel, only if that slot has an entry.
			if (this.items != null && this.slot - 1 < this.items.length) {
				graphics2.setColor(16777215);
				graphics2.drawString(this.items[this.slot - 1].title, screenWidth - 10, top - 2,
						40);
			}
			final GameCanvas instance = GameCanvas.getInstance();
			this.rectsNeedCapture = false;
			// On pointer devices, mapTiles is filled once per layout with one rectangle per slot
			// (31 slots), indexed by slot number - 1.
			if (instance.mapTiles == null && GameCanvas.hasPointerEvents) {
				instance.mapTiles = new int[31][4];
				this.rectsNeedCapture = true;
			}
			final byte width = (byte) GameImages.skillBlank.getWidth();
			// The slot size is the skillBlank width, and 8 slots plus 9 equal gaps fill each axis.
			// For example, a 200-pixel panel with 16-pixel slots gives gapY = (200 - 128) / 9 = 8.
			final byte gapY = (byte) ((heightVisible - (width << 3)) / 9);
			final byte gapX = (byte) ((screenWidth - (width << 3)) / 9);
			int startY = top + Math.max(gapY, 6);
			for (int i = 0; i < 8; ++i) {
				// Each of the 8 rows draws the two outer columns: slot i + 1 on the left and i + 9
				// on the right.
				final int rowY = startY + i * (width + gapY);
				this.drawSlot(0 + gapX, rowY, (byte) (i + 1), graphics2);
				this.drawSlot(screenWidth + 0 - gapX - width, rowY, (byte) (i + 9), graphics2);
				// midY lies halfway between row i and row i + 1, where the next inner column's
				// slots are centred.
				final int midY = rowY + (width + (gapY >> 1));
				// Even rows add the second column: slots 17 to 20 on the left and 21 to 24 on the
				// right, each with an arrow on its outer side.
				if (i % 2 == 0) {
					this.drawSlot(0 + (gapX << 1) + width, midY - (width >> 1),
							(byte) (17 + i / 2), graphics2);
					UiDraw.drawImageRegion(
							0 + (gapX << 1) + width - this.arrowRects[0][2],
							midY - (this.arrowRects[0][3] >> 1), this.arrowImage,
							this.arrowRects[0][0], this.arrowRects[0][1],
							this.arrowRects[0][2], this.arrowRects[0][3], graphics2);
					this.drawSlot(screenWidth + 0 - (gapX + width << 1), midY - (width >> 1),
							(byte) (21 + i / 2), graphics2);
					UiDraw.drawImageRegion(
							screenWidth + 0 - (gapX + width << 1) + width,
							midY - (this.arrowRects[1][3] >> 1), this.arrowImage,
							this.arrowRects[1][0], this.arrowRects[1][1],
							this.arrowRects[1][2], this.arrowRects[1][3], graphics2);
				}
				// Rows 1 and 5 add the third column: slots 25 and 26 on the left, 27 and 28 on the
				// right.
				if (i == 1 || i == 5) {
					this.drawSlot(0 + gapX * 3 + (width << 1), midY - (width >> 1),
							(byte) ((i == 1) ? 25 : 26), graphics2);
					UiDraw.drawImageRegion(
							0 + gapX * 3 + (width << 1) - this.arrowRects[0][2],
							midY - (this.arrowRects[0][3] >> 1), this.arrowImage,
							this.arrowRects[0][0], this.arrowRects[0][1],
							this.arrowRects[0][2], this.arrowRects[0][3], graphics2);
					this.drawSlot(screenWidth + 0 - (gapX + width) * 3, midY - (width >> 1),
							(byte) ((i == 1) ? 27 : 28), graphics2);
					UiDraw.drawImageRegion(
							screenWidth + 0 - (gapX + width) * 3 + width,
							midY - (this.arrowRects[1][3] >> 1), this.arrowImage,
							this.arrowRects[1][0], this.arrowRects[1][1],
							this.arrowRects[1][2], this.arrowRects[1][3], graphics2);
				}
				// Row 3 adds the fourth column: slot 29 on the left and 30 on the right.
				if (i == 3) {
					this.drawSlot(0 + (gapX << 2) + width * 3, midY - (width >> 1),
							(byte) 29, graphics2);
					UiDraw.drawImageRegion(
							0 + (gapX << 2) + width * 3 - this.arrowRects[0][2],
							midY - (this.arrowRects[0][3] >> 1), this.arrowImage,
							this.arrowRects[0][0], this.arrowRects[0][1],
							this.arrowRects[0][2], this.arrowRects[0][3], graphics2);
					this.drawSlot(screenWidth + 0 - (gapX + width << 2), midY - (width >> 1),
							(byte) 30, graphics2);
					UiDraw.drawImageRegion(
							screenWidth + 0 - (gapX + width << 2) + width,
							midY - (this.arrowRects[1][3] >> 1), this.arrowImage,
							this.arrowRects[1][0], this.arrowRects[1][1],
							this.arrowRects[1][2], this.arrowRects[1][3], graphics2);
				}
				// Slot 31 is centred horizontally at the row 1 gap. The right half of redItem is
				// drawn centred inside it.
				if (i == 1) {
					this.drawSlot(0 + (screenWidth - width >> 1), midY - (width >> 1),
							(byte) 31, graphics2);
					final int halfWidth = GameImages.redItem.getWidth() >> 1;
					final int height = GameImages.redItem.getHeight();
					final int redX = 0 + (screenWidth - width >> 1) + (width - halfWidth >> 1);
					final int redY = midY - (width >> 1) + (width - height >> 1);
					UiDraw.drawImageRegion(redX, redY, GameImages.redItem, halfWidth, 0, halfWidth,
							height, graphics2);
				}
			}
			break;
		case 1:
		case 2:
		case 3:
			graphics2.setColor(5995907);
			graphics2.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
			final int width2 = GameCanvas.getScreenWidth();
			final byte lineHeight = UiLayout.lineHeight;
			UiDraw.drawNineSlice(0, 0, width2, lineHeight, GameImages.menuBlank, 0, 0,
					GameImages.menuBlank.getWidth(),
					GameImages.menuBlank.getHeight(), graphics2);
			// Modes 1 and 2 show the title in the header bar; mode 3 shows equal-width tabs, one
			// per group.
			if (this.mode == 1 || this.mode == 2) {
				graphics2.setColor(6099336);
				UiDraw.drawColoredText(this.title, 8, 1, 6099336, graphics2);
			} else if (this.groupNames != null) {
				final int tabWidth = width2 / this.groupNames.length;
				UiDraw.drawNineSlice(tabWidth * this.selectedIndex, 0, tabWidth, lineHeight,
						GameImages.menuSelect, 0, 0,
						GameImages.menuSelect.getWidth(),
						GameImages.menuSelect.getHeight(), graphics2);
				for (int j = 0; j < this.groupNames.length; ++j) {
					graphics2.setColor((j == this.selectedIndex) ? 16777215 : 1326079);
					graphics2.drawString(this.groupNames[j],
							tabWidth * j + (tabWidth >> 1), 2, 17);
				}
			}
			final int listTop = lineHeight + 0;
			UiDraw.drawNineSlice(0, listTop, width2,
					GameCanvas.getScreenHeight() - listTop
							- (GameImages.menuWord.getHeight() + 6),
					GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(),
					GameImages.messageBlank.getHeight(), graphics2);
			if (this.items == null) {
				break;
			}
			int headerTop = lineHeight;
			final int width3 = GameCanvas.getScreenWidth();
			final int heightVisible2 = GameCanvas.getScreenHeight() - headerTop
					- (GameImages.menuWord.getHeight() + 6);
			if (this.visibleRows == -1) {
				// Row count from the panel height. For example, heightVisible2 = 200 and
				// lineHeight = 20 give 190 / 19 - 1 = 9 rows.
				this.visibleRows = (heightVisible2 - 10) / (UiLayout.lineHeight - 1) - 1;
			}
			final GameCanvas instance2 = GameCanvas.getInstance();
			boolean captureRects = false;
			if (instance2.mapTiles == null && GameCanvas.hasPointerEvents) {
				instance2.mapTiles = new int[this.visibleRows][4];
				captureRects = true;
			}
			final int headerY = headerTop + 5;
			graphics2.setColor(0);
			if (this.mode == 3) {
				graphics2.drawString("Chống lại", 25, headerY, 20);
				graphics2.drawString("Đối tượng", width3 + 0 - 10, headerY, 24);
			} else {
				graphics2.drawString("Tên nhóm", 25, headerY, 20);
			}
			int rowY = headerY + UiLayout.lineHeight;
			// Puts the cursor row at screen row scroll; this is negative only if scroll exceeds
			// cursor, so it is clamped to 0.
			int firstRow = this.cursor - this.scroll;
			if (firstRow < 0) {
				firstRow = 0;
			}
			graphics2.setColor(0);
			for (int k = firstRow; k < firstRow + this.visibleRows && k < this.items.length; ++k) {
				if (k == this.cursor) {
					UiDraw.fillPanel(21, rowY, width3 - 30, UiLayout.lineHeight - 2, graphics2);
					UiDraw.drawIcon(6, rowY + 3, graphics2);
					graphics2.setColor(0);
				}
				// Touch rectangles are stored by item index k and cover the row highlight area.
				if (captureRects) {
					instance2.mapTiles[k][0] = 21;
					instance2.mapTiles[k][1] = rowY;
					instance2.mapTiles[k][2] = width3 - 30;
					instance2.mapTiles[k][3] = UiLayout.lineHeight - 2;
				}
				if (this.mode == 3) {
					if (k == this.cursor) {
						// The selected row scrolls its title in a marquee; other rows are clipped
						// so the title does not run into the right-aligned guild column, and the
						// clip is restored afterwards.
						UiDraw.drawMarquee(this.items[k].title, 23, rowY, width3 - 33 - UiLayout.fontWidth * 3, graphics2);
					} else {
						graphics2.setClip(0, rowY, width3 - 20 - (UiLayout.fontWidth << 1),
								UiLayout.lineHeight - 2);
						UiDraw.drawColoredText(this.items[k].title, 25, rowY,
								graphics2.getColor(), graphics2);
						graphics2.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
					}
					graphics2.drawString(this.items[k].guild, width3 + 0 - 10, rowY, 24);
				} else {
					UiDraw.drawColoredText(this.items[k].title, 25, rowY, 0, graphics2);
				}
				rowY += UiLayout.lineHeight;
			}
			// The scroll bar appears only when some items cannot be shown at once.
			if (this.visibleRows < this.items.length) {
				UiDraw.drawIndexedBar(width3 + 0 - 8, UiLayout.lineHeight + 8, 7, heightVisible2 - 16,
						this.cursor, this.items.length, graphics2);
			}
			break;
		}
		UiDraw.drawLabelPair("Xác định", "Quay trở lại", graphics);
		// A pending request draws a dialog over whichever view was painted.
		if (GameCanvas.sceneBusy) {
			UiDraw.drawDialog(null, graphics);
		}
	}

	/**
	 * Reads the bracket packet in this order: entry count, title, then status, title and vip for
	 * each entry, which are bracket slots 1, 2 and so on. It switches to mode 0 and clears
	 * sceneBusy, which ends a pending request.
	 */
	public final void loadItems(PacketBuffer packet) {
		this.items = new RankEntry[packet.readByte()];
		this.title = packet.readString();
		for (int i = 0; i < this.items.length; ++i) {
			this.items[i] = new RankEntry();
			this.items[i].status = packet.readByte();
			this.items[i].title = packet.readString();
			this.items[i].vip = packet.readByte();
		}
		this.mode = 0;
		GameCanvas.getInstance().setSystemState((byte) 55);
		GameCanvas.sceneBusy = false;
	}

	/**
	 * Draws one bracket cell at (x, y) and, on a capturing paint, stores its square rectangle at
	 * mapTiles[index - 1].
	 */
	private void drawSlot(final int x, final int y, final byte index, final Graphics graphics) {
		final byte width = (byte) GameImages.skillBlank.getWidth();
		graphics.drawImage(GameImages.skillBlank, x, y, 20);
		if (this.rectsNeedCapture) {
			GameCanvas.getInstance().mapTiles[index - 1][0] = x;
			GameCanvas.getInstance().mapTiles[index - 1][1] = y;
			GameCanvas.getInstance().mapTiles[index - 1][2] = width;
			GameCanvas.getInstance().mapTiles[index - 1][3] = width;
		}
		if (index == this.slot) {
			UiDraw.drawSmallCornerFrame(x - 1, y - 1, width + 2, width + 2, graphics);
		}
		// Slots beyond the loaded entries stay empty frames.
		if (this.items != null && index - 1 < this.items.length) {
			final int iconY = y + (width - GameImages.icon01.getHeight() >> 1);
			final byte status = this.items[index - 1].status;
			final boolean isVip = this.items[index - 1].vip == 1;
			// On wide screens, two-digit statuses draw a fixed 7-pixel region of icon01 followed
			// by the 8-pixel cell for status % 10. For example, status 13 uses source x 24.
			// Otherwise drawNumber centres the value with 8- or 6-pixel cells.
			if (status >= 10 && GameCanvas.wideScreen) {
				final int digit = status % 10;
				UiDraw.drawImageRegion(x, iconY,
						GameImages.icon01, 9, 0, 7, GameImages.icon01.getHeight(),
						graphics);
				UiDraw.drawImageRegion(x + 7, iconY,
						GameImages.icon01, digit << 3, 0, 8, GameImages.icon01.getHeight(),
						graphics);
			} else {
				UiDraw.drawNumber(status, x + (width >> 1), iconY,
						GameImages.icon01, GameCanvas.wideScreen ? 8 : 6,
						graphics, 17);
			}
			// Any entry whose vip is not 1 is crossed out with a red X over the whole cell.
			if (!isVip) {
				graphics.setColor(16711680);
				graphics.drawLine(x, y, x + width, y + width);
				graphics.drawLine(x, y + width, x + width, y);
			}
		}
	}

	/**
	 * Per group it reads a vip byte, the tab name and an entry count, then for each entry: status,
	 * two strings joined by a literal marker into title, and a byte stored as decimal text in
	 * guild. Every entry inherits its group's vip. Counts are read unsigned.
	 */
	public final void loadGroups(PacketBuffer packet) {
		this.groups = new RankEntry[packet.readByte() & 0xFF][];
		this.groupNames = new String[this.groups.length];
		for (int i = 0; i < this.groups.length; ++i) {
			final byte vip = packet.readByte();
			this.groupNames[i] = packet.readString();
			this.groups[i] = new RankEntry[packet.readByte() & 0xFF];
			for (int j = 0; j < this.groups[i].length; ++j) {
				(this.groups[i][j] = new RankEntry()).status = packet
						.readByte();
				this.groups[i][j].title = packet.readString();
				this.groups[i][j].title = this.groups[i][j].title + "Я6VSΨ"
						+ packet.readString();
				this.groups[i][j].guild = packet.readByte() + "";
				this.groups[i][j].vip = vip;
			}
		}
		// selectedIndex is kept from before, so it must be below the new group count.
		this.items = this.groups[this.selectedIndex];
		this.mode = 3;
		this.title = "Hội nghị chuyên đề";
		GameCanvas.getInstance().setSystemState((byte) 55);
	}

	/**
	 * Type byte 0 selects mode 1 and any other value selects mode 2. Entries carry only status and
	 * title.
	 */
	public final void loadMode(final PacketBuffer packet) {
		final byte type;
		if ((type = packet.readByte()) == 0) {
			this.mode = 1;
			this.title = "Hội nghị chuyên đề  thi đấu";
		} else {
			this.mode = 2;
			this.title = "Chống lại các chi tiết của hội nghị chuyên đề";
		}
		this.items = new RankEntry[packet.readByte() & 0xFF];
		for (int i = 0; i < this.items.length; ++i) {
			this.items[i] = new RankEntry();
			this.items[i].status = packet
					.readByte();
			this.items[i].title = packet.readString();
		}
		GameCanvas.getInstance().setSystemState((byte) 55);
	}

	/**
	 * Handles the reply to a registration request: it clears sceneBusy and shows a message chosen
	 * by the result byte. Only results 4 and 5 read one more byte, a number embedded in the text.
	 * Result 3 and any unknown code fall to the default message, which shows the code.
	 */
	public static void showRegisterResult(final PacketBuffer packet) {
		GameCanvas.sceneBusy = false;
		final GameCanvas instance;
		final MessageBox dialogBox = (instance = GameCanvas.getInstance()).dialogBox;
		final byte type;
		switch (type = packet.readByte()) {
		case 0:
			dialogBox.show("Mẹo", "Hết thời gian đăng ký, xin vui lòng Hãy trở về sau.", (byte) 11);
			break;
		case 1:
			dialogBox.show("đăng ký không thành công", "Tôi xin lỗi bạn không thể tham gia vào các thể loại đánh giá.", (byte) 11);
			break;
		case 2:
			dialogBox.show("đăng ký không thành công", "Tôi xin lỗi rằng số lượng người nộp đơn trong nhóm này là đầy đủ, các bữa ăn sáng tiếp theo Oh!", (byte) 11);
			break;
		case 4:
			dialogBox.show("Đăng ký thành công", "Hãy ghi nhớ số nhóm của bạn và chú ý đến các thông báo mới nhất, số nhóm của bạn là: Я6" + packet.readByte() + "Ψ.", (byte) 11);
			break;
		case 5:
			dialogBox.show("Mẹo", "Bạn đã được báo cáo và không thể lặp lại các tên ứng dụng, trước đây số đăng ký của bạn là: Я6" + packet.readByte() + "Ψ.", (byte) 11);
			break;
		default:
			dialogBox.show("đăng ký không thành công", "Tôi xin lỗi để xử lý dữ liệu đăng ký của bạn trong báo lỗi, xin vui lòng liên hệ với Gm, lỗi type =" + type, (byte) 11);
			break;
		}
	}

	public final void pointerPressed(final int x, final int y) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		final GameCanvas gc = GameCanvas.getInstance();
		// In mode 3, a tap on the header strip picks a tab by x / tabWidth. The min clamps taps in
		// the remainder pixels: for example, width 241 with 3 tabs gives tabWidth 80, and x = 240
		// gives 3, clamped to 2.
		if (this.mode == 3 && y < UiLayout.lineHeight) {
			if (this.groupNames != null) {
				final int tabWidth = GameCanvas.getScreenWidth() / this.groupNames.length;
				this.selectedIndex = Math.min(x / tabWidth, this.groupNames.length - 1);
				this.items = this.groups[this.selectedIndex];
				this.scroll = 0;
				this.cursor = 0;
				this.visibleRows = -1;
				gc.mapTiles = null;
			}
		} else {
			switch (this.mode) {
			case 0:
				for (int i = 0; gc.mapTiles != null && i < gc.mapTiles.length; ++i) {
					if (UiDraw.isInRect(x, y, gc.mapTiles[i][0], gc.mapTiles[i][1], gc.mapTiles[i][2],
							gc.mapTiles[i][3])) {
						// Maps the tapped slot number back to its row and cursor. For example,
						// slot 22 falls in row 7 (21 to 24) with cursor 1.
						final int slotNumber = i + 1;
						for (int j = 0; j < this.rowStarts.length; ++j) {
							if (slotNumber >= this.rowStarts[j]
									&& slotNumber < this.rowStarts[j] + this.rowSizes[j]) {
								final int row = j;
								final int cursor = slotNumber - this.rowStarts[j];
								final int newSlot;
								// A second tap on the highlighted slot acts like -5, which leaves
								// the screen.
								if ((newSlot = this.rowStarts[row] + cursor) == this.slot) {
									this.handleKey(-5);
									break;
								}
								this.selectedIndex = row;
								this.cursor = cursor;
								this.slot = newSlot;
								break;
							}
						}
						break;
					}
				}
				break;
			case 1:
			case 2:
			case 3:
				if (this.items == null) {
					break;
				}
				for (int k = 0; gc.mapTiles != null && k < gc.mapTiles.length; ++k) {
					if (UiDraw.isInRect(x, y, gc.mapTiles[k][0], gc.mapTiles[k][1], gc.mapTiles[k][2],
							gc.mapTiles[k][3])) {
						// step the cursor from the current screen row to the tapped one
						final int currentScroll = this.scroll;
						// Since scroll is the cursor's screen row, replaying |k - scroll| -1 or -2
						// presses moves the cursor onto the tapped row through the normal scroll
						// rules. A tap on the current row confirms it with -5.
						if (k < currentScroll) {
							for (int l = 0; l < currentScroll - k; ++l) {
								this.handleKey(-1);
							}
							break;
						}
						if (k > currentScroll) {
							for (int m = 0; m < k - currentScroll; ++m) {
								this.handleKey(-2);
							}
							break;
						}
						this.handleKey(-5);
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Returns the canvas to system state 30 and drops the canvas's reference to this screen.
	 */
	private static void reset() {
		final GameCanvas instance;
		(instance = GameCanvas.getInstance()).setSystemState((byte) 30);
		instance.teamScreen2 = null;
	}
}
