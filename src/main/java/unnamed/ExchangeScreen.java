/*
 * Presents a paged grid of exchangeable items and sends an exchange request for the chosen one.
 * readItems fills the point and medal balances and the item list from a server packet, then sets
 * system state 88. paint draws the current page and recomputes selected from page, selRow and
 * selCol. Keys and taps move that selection, turn pages or ask to confirm. exchange() sends the
 * request and sets GameCanvas.sceneBusy, which blocks input until onExchangeResult reads the reply
 * and clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏中的兑换处.
 */
public final class ExchangeScreen {
	private GameCanvas game = GameCanvas.getInstance();
	private boolean largeScreen = GameCanvas.wideScreen;
	/** 选中的装备. */
	private int selected = 0;
	private int selRow = 0;
	private int selCol = 0;

	/**
	 * Field initializers run in declaration order, so largeScreen is set before these read it;
	 * moving it below them would give the small grid on every screen.
	 */
	private int cols = largeScreen ? 9 : 8; // 列数
	private int rows = largeScreen ? 4 : 3; // 行数

	/**
	 * Zero-based; the grid shows items page*rows*cols up to one page further, and the page counter
	 * draws page + 1.
	 */
	private int page = 0; // 当前兑换道具的页数
	private int pageCount = 1; // 兑换道具的总页数

	private int points; // 积分
	private int medals; // 勇士勋章
	/** 商店/兑换处 中的道具. */
	private Item2[] items;

	/**
	 * items stays null until readItems runs; paint, handleKey and the confirm check all treat null
	 * as an empty grid.
	 */
	public ExchangeScreen() {
		points = 0;
		medals = 0;
		items = null;
	}

	/*
	 * 读兑换装备
	 */
	public final void readItems(PacketBuffer msg) {
		// Input is blocked while the list is read. If a read throws, GameCanvas.sceneBusy stays true and keys
		// and taps stay ignored.
		GameCanvas.sceneBusy = true;
		points = msg.readInt();
		medals = msg.readInt();
		// The count byte sets the array length, and exactly that many item records are then read
		// in order.
		items = new Item2[msg.readByte()];
		for (int i = 0; i < items.length; i++) {
			Item2 item = new Item2();
			item.expiresAt = msg.readLong();
			item.slot = msg.readByte();
			item.description = msg.readString();
			item.price = msg.readInt();
			item.medals = msg.readInt();
			item.rarity = msg.readByte();
			// Masking makes a byte read as negative give its unsigned value, so a stored -56 loads
			// image 200.
			item.icon = GameImages.loadFromResource("/image/item/" + (item.rarity & 0xff) + ".png");
			items[i] = item;
		}
		// Always at least 1, so the page turn's modulo never divides by zero: 24 items on the
		// small 8x3 grid give 1 page, 25 give 2.
		pageCount = 1 + (items.length - 1) / (rows * cols);
		game.setSystemState((byte) 88);
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 兑换装备结果处理.
	 */
	public final void onExchangeResult(PacketBuffer msg) {
		byte result;
		// Only code 6 carries more data, two ints for the new balances; each other code shows a
		// message and reads nothing more.
		switch (result = msg.readByte()) {
		case 0:
			game.dialogBox.show("对不起", "服务器中暂无该商店！", (byte) 19);
			break;
		case 1:
			game.dialogBox.show("对不起", "服务器中暂无该商品！", (byte) 19);
			break;
		case 2:
			game.dialogBox.show("对不起", "服务器中该商品暂无库存,请稍候重试！", (byte) 19);
			break;
		case 3:
			game.dialogBox.show("对不起", "您的积分不够兑换该物品！", (byte) 19);
			break;
		case 4:
			game.dialogBox.show("对不起", "您的勇士勋章不够兑换该物品！", (byte) 19);
			break;
		case 5:
			game.dialogBox.show("对不起", "您的背包已满,请腾出一定空间！", (byte) 19);
			break;
		case 6:
			game.dialogBox.show("恭喜您", "兑换该物品成功！", (byte) 19);
			// 更新积分、勇士勋章的值
			points = msg.readInt();
			medals = msg.readInt();
			break;
		default:
			break;
		}
		// Runs for every code, including unknown ones, so input unblocks after any reply.
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 绘制兑换处.
	 */
	public final void paint(Graphics g) {
		// 背景
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		// 顶栏
		UiDraw.drawBannerText("兑换处", 0, 0, g);
		// 面板
		int my = GameImages.titleBlank.getHeight(); // y
		int panelW = GameCanvas.getScreenWidth();
		int panelH = GameCanvas.getScreenHeight()
				- GameImages.titleBlank.getHeight()
				- (GameImages.menuWord.getHeight() + 6);
		// Height of the upper panel holding the balances and grid; the lower panel takes the rest
		// of panelH and shows the selected item's description.
		int top = largeScreen ? 116 + UiLayout.lineHeight + 4 + 24
				: 74 + UiLayout.lineHeight + 2 + 20;
		UiDraw.drawNineSlice(0, my, panelW, top, GameImages.messageBlank,
				0, 0, GameImages.messageBlank.getWidth(),
				GameImages.messageBlank.getHeight(), g);
		UiDraw
				.drawNineSlice(0, my + top, panelW, panelH - top,
						GameImages.messageBlank, 0, 0,
						GameImages.messageBlank.getWidth(),
						GameImages.messageBlank.getHeight(), g);
		// 绘制积分、勇士勋章数值
		int numY = my + (largeScreen ? 24 : 20);
		g.setColor(0x0000FF);
		g.drawString("积分:", largeScreen ? 13 : 9,
				numY, Graphics.TOP
						| Graphics.LEFT);
		UiDraw.drawNumber(points, (largeScreen ? 13 : 9)
				+ UiLayout.font.stringWidth("积分:")
				+ 2, numY + (largeScreen ? 3 : 5),
				GameImages.icon01, largeScreen ? 8 : 6, g,
				Graphics.TOP | Graphics.LEFT);
		g.drawString("骑士勋章:", (panelW >> 1) + 2,
				numY, Graphics.TOP
						| Graphics.LEFT);
		UiDraw.drawNumber(medals, (panelW >> 1)
				+ 2
				+ UiLayout.font.stringWidth("骑士勋章:")
				+ 2, numY + (largeScreen ? 3 : 5),
				GameImages.icon01, largeScreen ? 8 : 6, g,
				Graphics.TOP | Graphics.LEFT);

		boolean newGrid = false;
		// Touch rectangles are recorded only on the first paint after game.mapTiles is null; later
		// paints reuse them, and pointerPressed indexes them by visible cell.
		if ((game.mapTiles == null) && GameCanvas.hasPointerEvents) {
			// 首次绘制时记录各格子的触摸区域
			game.mapTiles = new int[rows * cols][4];
			newGrid = true;
		}

		// Centres the grid; on a 176-pixel-wide small screen, (176 - 8*20) >> 1 = 8, then the +2
		// gives dx 10.
		int dx = (panelW - (cols * (largeScreen ? 24
				: 20))) >> 1;
		dx += largeScreen ? 5 : 2;
		int dy = numY + (largeScreen ? 24 : 20);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				int x = c
						* (largeScreen ? 24 : 20)
						+ dx;
				int y = r
						* (largeScreen ? 24 : 20)
						+ dy;
				UiDraw.drawImageRegion(x, y,
						GameImages.itemBlank, 0, 0, 18,
						18, g);
				if (newGrid) {
					game.mapTiles[r * cols + c][0] = x;
					game.mapTiles[r * cols + c][1] = y;
					game.mapTiles[r * cols + c][2] = 18;
					game.mapTiles[r * cols + c][3] = 18;
				}

				// Maps a visible cell to a list index; on the large 9x4 grid, page 1, row 2,
				// column 3 gives 36 + 18 + 3 = 57.
				int index = page * rows * cols
						+ r * cols + c;
				if ((items == null)
						|| (index >= items.length)
						|| (items[index] == null)) {
					continue;
				}
				Item2 item = items[index];
				UiDraw.drawImageRegion(x + 1, y + 1,
						item.icon, 0, 0,
						item.icon.getWidth(),
						item.icon.getHeight(), g);
				// The stack count is drawn only above 1, with the units glyph at the icon's right
				// edge and the tens glyph 5 pixels left of it.
				if (item.slot > 1) {
					// Counts are drawn as two 5-pixel glyphs from GameImages.icon02. A count of 23 takes
					// the tens at source x 10 and the units at source x 15.
					if (item.slot > 9) {
						UiDraw
								.drawImageRegion(
										x
												+ item.icon
														.getWidth()
												- 10,
										y
												+ item.icon
														.getHeight()
												- GameImages.icon02
														.getHeight(),
										GameImages.icon02,
										5 * (item.slot / 10),
										0,
										5,
										GameImages.icon02
												.getHeight(),
										g);
					}
					UiDraw
							.drawImageRegion(
									x
											+ item.icon
													.getWidth()
											- 5,
									y
											+ item.icon
													.getHeight()
											- GameImages.icon02
													.getHeight(),
									GameImages.icon02,
									5 * (item.slot % 10),
									0,
									5,
									GameImages.icon02
											.getHeight(),
									g);
				}
			}
		}
		// 页码
		numY -= largeScreen ? 24 : 20;
		// The current page number is drawn two glyph widths left of the total, with a single
		// icon01 glyph drawn between them.
		UiDraw
				.drawNumber(
						page + 1,
						(panelW - (18))
								- ((largeScreen ? 8 : 6) << 1),
						numY
								+ top
								- (largeScreen ? 25
										: 16),
						GameImages.icon01,
						largeScreen ? 8 : 6, g,
						Graphics.TOP | Graphics.LEFT);
		UiDraw.drawImageRegion(panelW - (18)
				- (largeScreen ? 8 : 6), numY + top
				- (largeScreen ? 25 : 16),
				GameImages.icon01, largeScreen ? 80 : 60, 0,
				largeScreen ? 8 : 6,
				largeScreen ? 12 : 9, g);
		UiDraw
				.drawNumber(
						(pageCount),
						panelW - (18),
						numY
								+ top
								- (largeScreen ? 25
										: 16),
						GameImages.icon01,
						largeScreen ? 8 : 6, g,
						Graphics.TOP | Graphics.LEFT);
		// 绘制选择色块
		selected = page * rows * cols + selRow
				* cols + selCol;
		// The frame starts 2 pixels up and left of the 18-pixel slot and is 21 pixels square, so
		// it encloses the slot.
		UiDraw.drawSmallCornerFrame(selCol
				* (largeScreen ? 24 : 20) + dx
				- 2, selRow
				* (largeScreen ? 24 : 20) + dy
				- 2, 21, 21, g);
		// 绘制选中道具信息栏
		if ((items != null)
				&& (selected < items.length)
				&& (items[selected] != null)) {
			g.setColor(0x143BFF);
			UiDraw
					.drawScrollingText(
							items[selected].description,
							0
									+ (largeScreen ? 14
											: 9),
							numY
									+ top
									+ (largeScreen ? 10
											: 8),
							panelW
									- ((largeScreen ? 14
											: 9) << 1),
							panelH
									- top
									- ((largeScreen ? 10
											: 8) << 1),
							g);
		}
		// 菜单
		UiDraw.drawLabelPair("兑换", "返回", g);
		// 状态栏
		UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 17, g);
		// Draws a waiting dialog over the screen while a list load or exchange request is pending.
		if (GameCanvas.sceneBusy) {
			UiDraw.drawDialog(null, g);
		}
	}

	/*
	 * 指向(鼠标或手指按下)事件
	 */
	public final void pointerPressed(int x, int y) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		// A tap inside UiLayout.itemRects[1] acts like key 35 and turns the page.
		if (UiDraw.isInRect(x, y,
				UiLayout.itemRects[1][0],
				UiLayout.itemRects[1][1],
				UiLayout.itemRects[1][2],
				UiLayout.itemRects[1][3])) {
			handleKey(35);
			return;
		}
		for (int i = 0; i < game.mapTiles.length; i++) {
			if (UiDraw
					.isInRect(
							x,
							y,
							game.mapTiles[i][0],
							game.mapTiles[i][1],
							game.mapTiles[i][2],
							game.mapTiles[i][3])) {
				// A first tap on a cell selects it; tapping the already selected cell again
				// confirms, as key -5 does.
				if (selected == page * rows * cols + i) {
					handleKey(-5);
					break;
				}
				selected = page * rows * cols + i;
				selRow = i / cols;
				selCol = i % cols;
				break;
			}
		}
	}

	/*
	 * 按键事件
	 */
	public final void handleKey(int keyCode) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		switch (keyCode) {
		case 35: // 翻页
			// Wraps around: with 3 pages, page 2 goes back to 0.
			page = (page + 1) % pageCount;
			break;
		case -1: // 上
			if (selRow > 0) {
				selRow--;
			}
			break;
		case -2: // 下
			// Row and column moves stop at the grid edges instead of wrapping.
			if (selRow < rows - 1) {
				selRow++;
			}
			break;
		case -3: // 左
			if (selCol > 0) {
				selCol--;
			}
			break;
		case -4: // 右
			if (selCol < cols - 1) {
				selCol++;
			}
			break;
		case -7: // 返回
			// Leaves by setting state 30 and dropping the game's reference to this screen.
			game.setSystemState((byte) 30);
			game.exchangeScreen = null;
			break;
		case -5:
		case -6: {
			// Uses selected as the last paint computed it, so arrow moves take effect here only
			// after a repaint.
			if ((items == null)
					|| (selected >= items.length)
					|| (items[selected] == null)) {
				return;// 该位置无装备
			} else if ((points < items[selected].price)
					&& (medals < items[selected].medals)) {
				// 积分、勇士勋章都不够
				game.dialogBox
						.show("对不起",
								"您的积分、勇士勋章不够，"
										+ "不能兑换！",
								(byte) 19);
				return;
			} else if (points < items[selected].price) {
				// 积分不够
				game.dialogBox
						.show(
								"对不起",
								"您的积分不够，不能兑换！",
								(byte) 19);
				return;
			} else if (medals < items[selected].medals) {
				// 勇士勋章不够
				game.dialogBox
						.show(
								"对不起",
								"您的勇士勋章不够，不能兑换！",
								(byte) 19);
				return;
			}
			// Reached only when both balances cover the item's price and medal cost.
			game.dialogBox.show("温馨提示",
					"您兑换该物品需要积分"
							+ items[selected].price
							+ ",勇士勋章"
							+ items[selected].medals
							+ "!是否继续?",
					(byte) 67);
			break;
		}
		default:
		}
	}

	/**
	 * Sends exchange command 10930 for the item at selected, asking for one unit.
	 */
	public final void exchange() {
		// 兑换装备 cmd=10930
		PacketBuffer msg = GameMain
				.newPacket(10930);
		// The first long read for each item in readItems is the value sent here.
		msg.writeLong(items[selected].expiresAt); // 装备实体id
		msg.writeByte((byte) 1); // 兑换装备数量
		game.gameClient.send(msg);
		// Blocks input until onExchangeResult handles the reply.
		GameCanvas.sceneBusy = true;
	}
}
