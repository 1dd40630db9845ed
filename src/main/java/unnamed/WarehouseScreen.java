/*
 * Keeps a local copy of a storage container's items and two money counters, draws them as a paged
 * 8-by-3 grid with a money slot, and turns key or touch input into request packets. Each request
 * sets the shared GameCanvas.sceneBusy flag. The load and on…Result handlers update the local
 * arrays from the reply and clear that flag. While the flag is set, input handlers ignore events
 * and paint overlays a waiting dialog. paint recomputes selIndex from the selection and page, and
 * the menu, send and result methods read that value, so they act on the cell drawn in the last
 * frame. Items are matched by their expiresAt value, and removed items leave null holes so the
 * other items keep their grid positions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 仓库界面类
 * 管理仓库系统，包括物品存储、交易等功能
 */
public final class WarehouseScreen {
	/**
	 * Shared with other screens: paint stores the grid hit boxes in session.mapTiles, and the back
	 * key clears session.warehouseScreen.
	 */
	GameCanvas session = GameCanvas.getInstance(); // 游戏主场景
	private InputDialog dialog = null; // 输入对话框
	/**
	 * Read once at construction. It switches every cell pitch, offset and digit width between the
	 * two layouts, for example a 27x24 pitch in wide mode against 20x20 otherwise.
	 */
	private boolean wideMode = GameCanvas.wideScreen; // 宽屏模式标志
	private boolean moneyFocus = false; // 金钱格焦点标志
	private boolean inputOpen = false; // 输入框打开标志
	private int pageIndex = 0; // 当前页码
	private int pageCount = 1; // 总页数
	private int selCol = 0; // 选中列
	private int selRow = 0; // 选中行
	/**
	 * Recomputed only in paint as selRow*8 + selCol + pageIndex*24. It can point past the end of
	 * items or at a null hole, which is why callers check both before use.
	 */
	private int selIndex = 0; // 选中索引
	private final String[] labels = { "Kho hàng:", "Ba lô:" }; // 标签文本数组
	private String inputPrompt; // 输入提示
	private String inputText = ""; // 输入文本
	private Image moneySlotIcon; // 金钱格图标
	/**
	 * Null until the first load. Index page*24 + row*8 + col, so index 29 is page 1, row 0, column
	 * 5.
	 */
	private Item2[] items; // 物品数组
	/**
	 * Index 0 is drawn in the money slot. Both entries are drawn in the input box beside the
	 * labels entry with the same index.
	 */
	private int[] money = { 0, 0 }; // 金钱数组（仓库，背包）
	/**
	 * Set by sendSplit and read by onContributeResult to shrink the matching stack after a
	 * successful reply.
	 */
	private int quantity; // 数量
	/**
	 * Built on the first paint with the input box open and pointer events available: 0 confirm, 1
	 * delete, 2 cancel, 3 to 12 the digits 0 to 9.
	 */
	private int[][] inputHitBoxes; // 输入点击区域数组
	private Image damageImage; // 伤害图标
	/**
	 * The constructor treats every value other than 0 like the second kind, while paint and
	 * onKeyPressed test for 0 and 1 explicitly.
	 */
	private byte mode = -1; // 仓库模式（-1初始 0普通仓库 1帮会仓库）
	/**
	 * Filled by loadItemsPaged. Values 1 and 2 choose the fire-key menus, a value above 2 hides
	 * the left soft label, and mode 1's star request writes it back.
	 */
	private long status = 0L; // 帮会仓库状态
	/**
	 * Recorded by sendContribution so that addPendingMoney can add it to money[0] later.
	 */
	private int pendingAmount = 0; // 待处理数量

	/**
	 * 构造函数
	 * @param type 仓库类型
	 */
	public WarehouseScreen(byte type) {
		// Sends the opening request immediately, marks the scene busy and switches the system
		// state. Input stays locked until a handler here clears the flag, as loadItems and
		// loadItemsPaged do.
		this.mode = type;
		// 加载金钱格图标
		this.moneySlotIcon = GameImages.loadFromResource("/image/item/0.png");
		// Mode 0 sends a bare request; any other mode sends a different request that carries
		// gameplayScene.activeBar.
		if (this.mode == 0) {
			// 请求打开仓库界面
			cn.jalbevik.mgup.client.PacketBuffer packet = GameMain.newPacket(10719);
			GameCanvas.getInstance().gameClient.send(packet);
		} else {
			// 请求打开帮会仓库界面
			cn.jalbevik.mgup.client.PacketBuffer packet = GameMain.newPacket(10477);
			packet.writeInt(this.session.gameplayScene.activeBar);
			this.session.gameClient.send(packet);
		}
		// 设置场景忙碌
		GameCanvas.sceneBusy = true;
		// 设置界面状态
		this.session.setSystemState((byte) 76);
		// 如果支持指针事件，加载伤害图标
		if (GameCanvas.hasPointerEvents) {
			// Only loaded with pointer events, which is also the only case in which paint draws
			// the touch keypad that cuts its ten digit glyphs from this image.
			this.damageImage = GameImages.loadFromResource("/image/damage2.png");
		}
	}

	/**
	 * 获取输入对话框
	 * @return 输入对话框实例
	 */
	public final InputDialog getDialog() {
		// Created lazily so every caller of getDialog gets the same instance and never sees null.
		if (this.dialog == null) {
			this.dialog = new InputDialog();
		}
		return this.dialog;
	}

	/**
	 * 加载仓库物品
	 * @param packet 数据包
	 */
	public final void loadItems(cn.jalbevik.mgup.client.PacketBuffer packet) {
		// The page count comes straight from the server. The item count is masked to 0–255, so a
		// byte of 0xC8 gives 200 entries rather than a negative size.
		this.pageCount = packet.readByte();
		// 读取物品数量
		int itemCount = packet.readByte() & 0xFF;
		this.items = new Item2[itemCount];
		for (int i = 0; i < itemCount; ++i) {
			Item2 item = new Item2();
			// Read first for each entry; this value is the key that the remove, buy and delete
			// handlers use to find the item again.
			item.expiresAt = packet.readLong();
			// Used as the stack count: paint draws it as digits, and values above 1 route the
			// menus through a quantity prompt.
			item.slot = packet.readByte();
			item.rarity = packet.readByte();
			// The icon path uses the rarity as unsigned, so a rarity byte of -1 loads image 255.
			item.icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/")
					.append(item.rarity & 255).append(".png").toString());
			// 加载描述
			item.description = packet.readString();
			item.kind = packet.readByte();
			// Only kind 2 entries carry this extra boolean; reading it for other kinds would shift
			// every field that follows.
			if (item.kind == 2) {
				item.tradable = packet.readBoolean();
			}
			// 保存物品
			this.items[i] = item;
		}
		// After the item list come two ints in label order, index 0 then index 1.
		this.money[0] = packet.readInt();
		this.money[1] = packet.readInt();
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 加载分页物品
	 * @param packet 数据包
	 */
	public final void loadItemsPaged(cn.jalbevik.mgup.client.PacketBuffer packet) {
		// This format starts with a status long, has no tradable flag per item, and sends only one
		// money value, so money[1] keeps whatever it held before.
		this.status = packet.readLong();
		int itemCount = packet.readByte() & 0xFF;
		this.items = new Item2[itemCount];
		for (int i = 0; i < itemCount; ++i) {
			Item2 item = new Item2();
			item.expiresAt = packet.readLong();
			item.slot = packet.readByte();
			item.rarity = packet.readByte();
			item.icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/")
					.append(item.rarity & 255).append(".png").toString());
			// 加载描述
			item.description = packet.readString();
			item.kind = packet.readByte();
			this.items[i] = item;
		}
		this.money[0] = packet.readInt();
		// The list has been replaced, so the view restarts at the first page.
		this.pageIndex = 0;
		// 计算总页数
		this.pageCount = ((this.items.length / 24) + ((this.items.length % 24) > 0 ? 1 : 0));
		// Ceiling of length/24: 50 items give 2 + 1 = 3 pages and 48 give 2. An empty list gives
		// 0, which is raised to 1 so the modulo in the page key has a non-zero divisor.
		if (this.pageCount == 0) {
			this.pageCount = 1;
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 添加待处理金额
	 */
	public final void addPendingMoney() {
		// Adds the amount remembered by the last sendContribution; money[0] is not touched when
		// that request is sent.
		this.money[0] += this.pendingAmount;
	}

	/**
	 * 处理扩展结果包
	 * @param packet 数据包
	 */
	public final void onExpandResult(cn.jalbevik.mgup.client.PacketBuffer packet) {
		// Only code 0 changes local state, adding one page without reloading the items. Codes 1 to
		// 3 only show a message, and any other code just clears the busy flag.
		byte result = packet.readByte();
		if (result == 0) {
			this.session.dialogBox.show(null, "Mở rộng thành công!", (byte) 19);
			++this.pageCount;
		} else if (result == 1) {
			this.session.dialogBox.show(null, "Không có sự mở rộng của hàng tiêu dùng!", (byte) 19);
		} else if (result == 2) {
			this.session.dialogBox.show(null, "Mở rộng không thành công!", (byte) 19);
		} else if (result == 3) {
			this.session.dialogBox.show(null,
					"Mở rộng đã đạt đến số lượng tối đa của các trang! Không thể được mở rộng!", (byte) 19);
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 处理动作结果包
	 * @param packet 数据包
	 */
	public final void onActionResult(cn.jalbevik.mgup.client.PacketBuffer packet) {
		// Codes 0 to 4 show an error and unlock the screen; code 5 keeps it locked while a fresh
		// listing is fetched.
		byte result = packet.readByte();
		if (result == 0) {
			this.session.dialogBox.show(null, "Hoạt động không thành công!", (byte) 19);
		} else if (result == 1) {
			this.session.dialogBox.show(null, "Không đủ số item", (byte) 19);
		} else if (result == 2) {
			this.session.dialogBox.show(null, "Thiếu tiền!", (byte) 19);
		} else if (result == 3) {
			this.session.dialogBox.show(null, "Kho hàng hóa full!", (byte) 19);
		} else if (result == 4) {
			this.session.dialogBox.show(null, "Kho full tiền!", (byte) 19);
		} else if (result == 5) {
			// Re-sends the same listing request as the constructor's mode 0 path and returns
			// before the final line, so sceneBusy stays true until the new listing arrives. The
			// typed amount is cleared here.
			this.session.dialogBox.show(null, "Hoạt động thành công!", (byte) 19);
			this.session.setSystemState((byte) 76);
			cn.jalbevik.mgup.client.PacketBuffer refreshPacket = GameMain.newPacket(10719);
			GameCanvas.getInstance().gameClient.send(refreshPacket);
			GameCanvas.sceneBusy = true;
			this.inputText = "";
			return;
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 处理取出结果包
	 * @param packet 数据包
	 */
	public final void onContributeResult(cn.jalbevik.mgup.client.PacketBuffer packet) {
		// Codes 0 to 4 only show a message. Code 5 applies the completed transfer to the local
		// copy, using the money focus and the selected cell to decide what moved.
		byte result = packet.readByte();
		if (result == 0) {
			this.session.dialogBox.show(null, "Hoạt động không thành công!", (byte) 19);
		} else if (result == 1) {
			this.session.dialogBox.show(null, "Không đủ số item", (byte) 19);
		} else if (result == 2) {
			this.session.dialogBox.show(null, "Thiếu tiền!", (byte) 19);
		} else if (result == 3) {
			this.session.dialogBox.show(null, "ba lô đầy", (byte) 19);
		} else if (result == 4) {
			this.session.dialogBox.show(null, "Ba lô full tiền!", (byte) 19);
		} else if (result == 5) {
			this.session.dialogBox.show(null, "Hoạt động thành công!", (byte) 19);
			// A money transfer moves the amount typed in the input box from index 0 to index 1:
			// with {500, 100} and input "200" the counters become {300, 300}.
			if (this.moneyFocus) {
				this.money[0] -= Integer.parseInt(this.inputText.trim());
				this.money[1] += Integer.parseInt(this.inputText.trim());
				this.inputText = "";
			} else if (this.items[this.selIndex].slot > 1) {
				// For a stack, the first entry with the same expiresAt loses the quantity stored
				// by sendSplit. A count of 5 with quantity 2 leaves 3; quantity 5 or more empties
				// the cell.
				Item2[] itemList = this.items;
				long expiresAt = this.items[this.selIndex].expiresAt;
				int quantity = this.quantity;
				for (int i = 0; i < itemList.length; ++i) {
					if ((itemList[i] != null) && (itemList[i].expiresAt == expiresAt)) {
						if (itemList[i].slot > quantity) {
							itemList[i].slot -= quantity;
							// Each early return clears the busy flag itself, because it skips the
							// last line of the method.
							GameCanvas.sceneBusy = false;
							return;
						}
						itemList[i] = null;
						GameCanvas.sceneBusy = false;
						return;
					}
				}
			} else {
				// A single item is removed outright by its id.
				removeItemById(this.items, this.items[this.selIndex].expiresAt);
			}
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 处理移除结果包
	 * @param packet 数据包
	 */
	public final void onRemoveResult(cn.jalbevik.mgup.client.PacketBuffer packet) {
		// Only codes 0 and 5 show a message; on 5 the selected item is removed by its id. Every
		// code unlocks the screen.
		byte result = packet.readByte();
		if (result == 0) {
			this.session.dialogBox.show(null, "Hoạt động không thành công!", (byte) 19);
		} else if (result == 5) {
			this.session.dialogBox.show(null, "Hoạt động thành công!", (byte) 19);
			removeItemById(this.items, this.items[this.selIndex].expiresAt);
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 根据ID移除物品
	 * @param itemList 物品列表
	 * @param expiresAt 过期时间
	 */
	private static void removeItemById(Item2[] itemList, long expiresAt) {
		// Nulls only the first entry with that id and stops. The cell is left empty rather than
		// compacted, so later items keep their index and grid position.
		for (int i = 0; i < itemList.length; ++i) {
			if ((itemList[i] != null) && (itemList[i].expiresAt == expiresAt)) {
				itemList[i] = null;
				return;
			}
		}
	}

	/**
	 * 设置物品描述
	 * @param packet 数据包
	 */
	public final void setItemImage(cn.jalbevik.mgup.client.PacketBuffer packet) {
		// Replaces the description of the cell selected at the last paint and unlocks the screen.
		this.items[this.selIndex].description = packet.readString();
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 绘制仓库界面
	 * @param g 图形上下文
	 */
	public final void paint(Graphics g) {
		// Draws the header, an info panel with the grid, the money slot and the page number, then
		// a lower panel with the selected item's description, the soft labels, and any input box,
		// dialog or busy overlay on top.
		g.setColor(0x5B7D83); // 背景色
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		if (this.mode == 0) {
			// 绘制仓库标题
			UiDraw.drawBannerText("Kho", 0, 0, g);
		} else if (this.mode == 1) {
			// 绘制帮会仓库标题
			UiDraw.drawBannerText("Trợ giúp của thư viện", 0, 0, g);
		}
		// The grid height leaves room for the bottom menu bar plus 6 pixels. The info panel has a
		// fixed height per layout plus one text line.
		int startY = GameImages.titleBlank.getHeight();
		int availableWidth = GameCanvas.getScreenWidth();
		int itemAreaHeight = GameCanvas.getScreenHeight() - startY - (GameImages.menuWord.getHeight() + 6);
		// With a line height of 14, the narrow layout gives 74 + 14 + 2 + 20 = 110 pixels.
		int infoAreaHeight = this.wideMode ? (116 + UiLayout.lineHeight + 4 + 24) : (74 + UiLayout.lineHeight + 2 + 20);
		// 绘制信息区域背景
		UiDraw.drawNineSlice(0, startY, availableWidth, infoAreaHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		// 绘制物品区域背景
		UiDraw.drawNineSlice(0, startY + infoAreaHeight, availableWidth, itemAreaHeight - infoAreaHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		// Only the left half of itemBlank is used as the cell frame; the width and height pass
		// through a byte cast.
		int cellWidth = (byte) (GameImages.itemBlank.getWidth() >> 1);
		int cellHeight = (byte) GameImages.itemBlank.getHeight();
		boolean initHitBoxes = false;
		// Hit boxes are built once, on the first frame where session.mapTiles is null and touch is
		// available. Rows 0 to 23 are grid cells and row 24 is the money slot.
		if ((this.session.mapTiles == null) && GameCanvas.hasPointerEvents) {
			this.session.mapTiles = new int[25][4];
			initHitBoxes = true;
		}
		// 绘制物品槽格子
		for (int col = 0; col < 8; ++col) {
			// Cell x is col*pitch plus the grid's left margin. In the margin expression the
			// subtraction binds tighter than >>, so it is (width − 8*pitch)/2: at width 240 narrow
			// the margin is 40 and column 3 starts at x 100.
			for (int row = 0; row < 3; ++row) {
				UiDraw.drawImageRegion((col * (this.wideMode ? 27 : 20)) + (availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1),
						startY + (row * (this.wideMode ? 24 : 20)) + (this.wideMode ? 10 : 7),
						GameImages.itemBlank, 0, 0, cellWidth, cellHeight, g);
				if (initHitBoxes) {
					// Stored column-major at col*3 + row, which pointerPressed decodes with i/3
					// and i%3.
					this.session.mapTiles[(col * 3) + row][0] = (col * (this.wideMode ? 27 : 20)) + (availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1);
					this.session.mapTiles[(col * 3) + row][1] = startY + (row * (this.wideMode ? 24 : 20)) + (this.wideMode ? 10 : 7);
					this.session.mapTiles[(col * 3) + row][2] = cellWidth;
					this.session.mapTiles[(col * 3) + row][3] = cellHeight;
				}
			}
		}
		// 绘制物品图标
		int startIndex = this.pageIndex * (this.wideMode ? 24 : 24);
		// Walks only the current page's 24 indexes and stops at the end of the array, so the last
		// page can be partly filled.
		for (int i = startIndex; (this.items != null) && (i < this.items.length) && (i < startIndex + (this.wideMode ? 24 : 24)); ++i) {
			if (this.items[i] != null) {
				// The column is i%8 and the row is (i%24)/8: index 29 lands at column 5, row 0.
				int itemCol = i % 8;
				int itemRow = (i % (this.wideMode ? 24 : 24)) / 8;
				// 绘制物品图标
				UiDraw.drawImageRegion((itemCol * (this.wideMode ? 27 : 20)) + (availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1) + 1,
						startY + (itemRow * (this.wideMode ? 24 : 20)) + (this.wideMode ? 10 : 7),
						this.items[i].icon, 0, 0, this.items[i].icon.getWidth(), this.items[i].icon.getHeight(), g);
				// Tradable entries get the left half of redItem drawn over the icon.
				if (this.items[i].tradable) {
					// 绘制可交易标记
					UiDraw.drawImageRegion((itemCol * (this.wideMode ? 27 : 20)) + (availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1) + 1 + (this.wideMode ? 1 : 0),
							startY + (itemRow * (this.wideMode ? 24 : 20)) + (this.wideMode ? 10 : 7) + (this.wideMode ? 1 : 0),
							GameImages.redItem, 0, 0, GameImages.redItem.getWidth() >> 1, GameImages.redItem.getHeight(), g);
				}
				// Counts above 1 are drawn from icon02, a strip of 5-pixel digits where digit d
				// starts at x 5*d. The tens digit goes 10 pixels left of the icon's right edge and
				// the units 5 pixels left, so a count of 23 cuts x 10 and x 15.
				if (this.items[i].slot > 1) {
					if (this.items[i].slot > 9) {
						// 绘制数量十位
						UiDraw.drawImageRegion((itemCol * (this.wideMode ? 27 : 20)) + (availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1) + 1 + this.items[i].icon.getWidth() - 10 + (this.wideMode ? 2 : 0),
								startY + (itemRow * (this.wideMode ? 24 : 20)) + (this.wideMode ? 10 : 7) + this.items[i].icon.getHeight() - GameImages.icon02.getHeight() + (this.wideMode ? 2 : 0),
								GameImages.icon02, 5 * (this.items[i].slot / 10), 0, 5, GameImages.icon02.getHeight(), g);
					}
					// 绘制数量个位
					UiDraw.drawImageRegion((itemCol * (this.wideMode ? 27 : 20)) + (availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1) + 1 + this.items[i].icon.getWidth() - 5 + (this.wideMode ? 2 : 0),
							startY + (itemRow * (this.wideMode ? 24 : 20)) + (this.wideMode ? 10 : 7) + this.items[i].icon.getHeight() - GameImages.icon02.getHeight() + (this.wideMode ? 2 : 0),
							GameImages.icon02, 5 * (this.items[i].slot % 10), 0, 5, GameImages.icon02.getHeight(), g);
				}
			}
		}
		// 绘制物品描述
		if (this.items != null) {
			// The selection is recomputed here each frame, and the check that follows skips empty
			// or past-the-end cells.
			this.selIndex = (this.selRow << 3) + this.selCol + (this.pageIndex * 24);
			if ((this.selIndex < this.items.length) && (this.items[this.selIndex] != null)) {
				g.setColor(0x143BFF); // 蓝色
				// The description scrolls inside the lower panel, inset by 14/10 pixels in wide
				// mode or 9/8 otherwise.
				UiDraw.drawScrollingText(this.items[this.selIndex].description,
						0 + (this.wideMode ? 14 : 9), startY + infoAreaHeight + (this.wideMode ? 10 : 8),
						availableWidth - ((this.wideMode ? 14 : 9) << 1),
						itemAreaHeight - infoAreaHeight - ((this.wideMode ? 10 : 8) << 1), g);
			}
		}
		// 绘制金钱格
		UiDraw.drawImageRegion(availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1,
				startY + infoAreaHeight - this.moneySlotIcon.getHeight() - (this.wideMode ? 13 : 10),
				GameImages.itemBlank, 0, 0, this.wideMode ? 20 : 18, this.wideMode ? 20 : 18, g);
		// The money slot takes the last hit box row, which pointerPressed recognises as
		// mapTiles.length − 1.
		if (initHitBoxes) {
			this.session.mapTiles[24][0] = availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1;
			this.session.mapTiles[24][1] = startY + infoAreaHeight - this.moneySlotIcon.getHeight() - (this.wideMode ? 13 : 10);
			this.session.mapTiles[24][2] = this.wideMode ? 20 : 18;
			this.session.mapTiles[24][3] = this.wideMode ? 20 : 18;
		}
		UiDraw.drawImageRegion((availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1) + (this.wideMode ? 2 : 1),
				startY + infoAreaHeight - this.moneySlotIcon.getHeight() - (this.wideMode ? 13 : 10) + (this.wideMode ? 2 : 1),
				this.moneySlotIcon, 0, 0, this.wideMode ? 20 : 18, this.wideMode ? 20 : 18, g);
		// 绘制金币数量
		UiDraw.drawNumber(this.money[0], GameImages.itemBlank.getWidth() + 3 + availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1,
				startY + infoAreaHeight - this.moneySlotIcon.getHeight() - (this.wideMode ? 8 : 5),
				GameImages.icon01, this.wideMode ? 8 : 6, g, 20);
		// The corner frame marks either the selected cell or the money slot, following moneyFocus.
		if (!this.moneyFocus) {
			// 绘制选中框
			UiDraw.drawSmallCornerFrame(this.selCol * (this.wideMode ? 27 : 20) + (availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1) - 2,
					startY + this.selRow * (this.wideMode ? 24 : 20) + (this.wideMode ? 10 : 7) - 2,
					cellWidth + 3, cellHeight + 3, g);
		} else {
			// 绘制金钱格选中框
			UiDraw.drawSmallCornerFrame(availableWidth - 2 - (8 * (this.wideMode ? 27 : 20)) >> 1,
					startY + infoAreaHeight - this.moneySlotIcon.getHeight() - (this.wideMode ? 13 : 10) - 2,
					cellWidth + 3, cellHeight + 3, g);
		}
		// 绘制页码
		int pageNumberX = 7 * (this.wideMode ? 27 : 20) + (availableWidth - (8 * (this.wideMode ? 27 : 20)) >> 1) + (this.wideMode ? 12 : 8);
		// The page indicator sits just below the grid: pageIndex+1 is drawn two digit widths left
		// of pageNumberX, a separator region from icon01 one digit width left, then pageCount.
		int pageNumberY = startY + (3 * (this.wideMode ? 24 : 20)) + (this.wideMode ? 10 : 7);
		UiDraw.drawNumber(this.pageIndex + 1, pageNumberX - ((this.wideMode ? 8 : 6) << 1), pageNumberY,
				GameImages.icon01, this.wideMode ? 8 : 6, g, 20);
		UiDraw.drawImageRegion(pageNumberX - (this.wideMode ? 8 : 6), pageNumberY, GameImages.icon01,
				this.wideMode ? 80 : 60, 0, this.wideMode ? 8 : 6, this.wideMode ? 12 : 9, g);
		UiDraw.drawNumber(this.pageCount, pageNumberX, pageNumberY, GameImages.icon01, this.wideMode ? 8 : 6, g, 20);
		// Mode 1 with a status above 2 shows no left soft label.
		if (this.mode == 0) {
			// 绘制底部菜单
			UiDraw.drawLabelPair("Menu", "Quay trở lại", g);
		} else if (this.mode == 1) {
			// 绘制帮会仓库底部菜单
			if (this.status > 2L) {
				UiDraw.drawLabelPair(null, "Quay trở lại", g);
			} else {
				UiDraw.drawLabelPair("Menu", "Quay trở lại", g);
			}
		}
		// A kind 2 selection gets two bottom icons, and any other selection gets one;
		// pointerPressed checks different itemRects in the two cases.
		if ((this.items != null) && (this.selIndex < this.items.length) && (this.items[this.selIndex] != null) && (this.items[this.selIndex].kind == 2)) {
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 8, 24, g);
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 5, 20, g);
		} else {
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 5, 17, g);
		}
		// 输入框
		if (this.inputOpen) {
			// Local aliases for the input box drawing below.
			Graphics graphics = g;
			WarehouseScreen self = this;
			int screenWidth = GameCanvas.getScreenWidth();
			int screenHeight = GameCanvas.getScreenHeight();
			// The box is the prompt width plus 20 wide and five lines plus 10 tall: two money
			// lines, the prompt, the entry field and the button row.
			int promptWidth = UiLayout.font.stringWidth(self.inputPrompt);
			int textWidth = promptWidth + 20;
			int totalHeight = (UiLayout.lineHeight * 5) + 10;
			int startX = (screenWidth - textWidth) / 2;
			int startYBox = (screenHeight - totalHeight) / 2;
			// 绘制输入框背景
			UiDraw.drawNineSlice(startX, startYBox, textWidth, totalHeight, GameImages.blankBox,
					0, 0, GameImages.blankBox.getWidth(), GameImages.blankBox.getHeight(), graphics);
			int currentY = startYBox + 8;
			// 绘制金币标签
			for (int i = 0; i < 2; ++i) {
				graphics.setColor(0);
				// Each label is drawn with the money entry of the same index, so index 0 is the
				// first line and index 1 the second.
				graphics.drawString(self.labels[i], startX + 7, currentY, 20);
				UiDraw.drawNumber(self.money[i], startX + 10 + UiLayout.font.stringWidth(self.labels[i]),
						currentY + 4, GameImages.icon01, self.wideMode ? 8 : 6, graphics, 20);
				currentY += UiLayout.lineHeight;
			}
			graphics.drawString(self.inputPrompt, startX + 7, currentY, 20);
			currentY += UiLayout.lineHeight;
			// 绘制输入区域
			UiDraw.fillPanel(startX + 7, currentY, textWidth - 15, UiLayout.lineHeight - 3, graphics);
			graphics.setColor(0);
			// The caret blinks by being appended on even frame counts only.
			if (GameCanvas.frameCounter % 2 == 0) {
				graphics.drawString(new StringBuffer().append(self.inputText.trim()).append("|").toString(), startX + 8, currentY, 20);
			} else {
				graphics.drawString(self.inputText.trim(), startX + 8, currentY, 20);
			}
			currentY += UiLayout.lineHeight;
			// 绘制按钮
			graphics.setColor(0x143BFF); // 蓝色
			graphics.drawString("Xác định", startX + 8, currentY, 20);
			UiDraw.drawIconSlot(startX + (textWidth / 2), currentY + 2, 4, 17, graphics);
			graphics.drawString("Quay trở lại", startX + textWidth - 10, currentY, 24);
			boolean needInitHitBoxes = false;
			// These boxes keep the positions from the first time the box is drawn, which depend on
			// the prompt width at that moment.
			if ((self.inputHitBoxes == null) && GameCanvas.hasPointerEvents) {
				self.inputHitBoxes = new int[13][4];
				needInitHitBoxes = true;
			}
			if (needInitHitBoxes) {
				self.inputHitBoxes[0][0] = startX + 8;
				self.inputHitBoxes[0][1] = currentY;
				self.inputHitBoxes[0][2] = UiLayout.font.stringWidth("Xác định");
				self.inputHitBoxes[0][3] = UiLayout.lineHeight;
				// The delete box is centred on the icon slot, sideGap pixels wide and as tall as
				// the deleteTask image.
				self.inputHitBoxes[1][0] = startX + (textWidth / 2) - (UiLayout.sideGap >> 1);
				self.inputHitBoxes[1][1] = currentY + 2;
				self.inputHitBoxes[1][2] = UiLayout.sideGap;
				self.inputHitBoxes[1][3] = GameImages.deleteTask.getHeight();
				self.inputHitBoxes[2][0] = startX + textWidth - 10 - UiLayout.font.stringWidth("Quay trở lại");
				self.inputHitBoxes[2][1] = currentY;
				self.inputHitBoxes[2][2] = UiLayout.font.stringWidth("Quay trở lại");
				self.inputHitBoxes[2][3] = UiLayout.lineHeight;
			}
			if (GameCanvas.hasPointerEvents) {
				// The touch keypad is a 150 by 27 panel above the bottom bar. Ten 11x16 glyphs are
				// drawn 14 pixels apart from x+5, so digit 3 sits at startXPanel + 47 and is cut
				// from x 33 of damageImage.
				int panelWidth = 150;
				int startXPanel = (GameCanvas.getScreenWidth() - panelWidth) >> 1;
				int startYPanel = GameCanvas.getScreenHeight() - GameImages.menuWord.getHeight() - 6 - 5 - 27;
				UiDraw.drawNineSlice(startXPanel, startYPanel, panelWidth, 27, GameImages.menuBlank, 0, 0,
						GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);
				for (int i = 0; i < 10; ++i) {
					UiDraw.drawImageRegion(startXPanel + (i * 3) + (i * 11) + 5, startYPanel + 5, self.damageImage,
							i * 11, 0, 11, 16, graphics);
					if (needInitHitBoxes) {
						// Row 3+i is digit i, matching the case list in pointerPressed.
						self.inputHitBoxes[3 + i][0] = startXPanel + (i * 3) + (i * 11) + 5;
						self.inputHitBoxes[3 + i][1] = startYPanel + 5;
						self.inputHitBoxes[3 + i][2] = 11;
						self.inputHitBoxes[3 + i][3] = 16;
					}
				}
			}
		}
		// A visible dialog is drawn over the grid and the input box; the busy overlay is drawn
		// last of all.
		if (this.getDialog().isVisible()) {
			this.getDialog().paint(g);
		}
		if (GameCanvas.sceneBusy) {
			UiDraw.drawDialog(null, g);
		}
	}

	/**
	 * 处理指针按下事件
	 * @param x x坐标
	 * @param y y坐标
	 */
	public final void pointerPressed(int x, int y) {
		// Touches are ignored while a request is pending.
		if (GameCanvas.sceneBusy) {
			return;
		}
		// 对话框可见
		if (this.getDialog().isVisible()) {
			// A visible dialog takes every touch.
			this.getDialog().handlePointer(x, y);
			return;
		}
		int touchX = x;
		int touchY = y;
		// Outside the input box, touches go to the soft-key rects and then to the grid and money
		// slot boxes.
		if (!this.inputOpen) {
			// 处理类型为2的物品
			if ((this.items != null) && (this.selIndex < this.items.length) && (this.items[this.selIndex] != null) && (this.items[this.selIndex].kind == 2)) {
				// For a kind 2 item, itemRects[0] acts as the star key and itemRects[2] as the
				// page key; otherwise itemRects[1] is the page key.
				if (UiDraw.isInRect(touchX, touchY, UiLayout.itemRects[0][0], UiLayout.itemRects[0][1], UiLayout.itemRects[0][2], UiLayout.itemRects[0][3])) {
					onKeyPressed(42); // 模拟按键 *
					return;
				}
				if (UiDraw.isInRect(touchX, touchY, UiLayout.itemRects[2][0], UiLayout.itemRects[2][1], UiLayout.itemRects[2][2], UiLayout.itemRects[2][3])) {
					onKeyPressed(35); // 模拟按键 #
					return;
				}
			} else if (UiDraw.isInRect(touchX, touchY, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3])) {
				onKeyPressed(35); // 模拟按键 #
				return;
			}
			// Each of the 25 boxes is tested and the loop does not stop at a hit, so overlapping
			// boxes would each react.
			for (int i = 0; i < this.session.mapTiles.length; ++i) {
				if (UiDraw.isInRect(touchX, touchY, this.session.mapTiles[i][0], this.session.mapTiles[i][1], this.session.mapTiles[i][2], this.session.mapTiles[i][3])) {
					// The first tap on the money slot only moves the focus there; a second tap
					// sends fire, which opens the money menu.
					if (i == (this.session.mapTiles.length - 1)) {
						if (!this.moneyFocus) {
							this.moneyFocus = true;
						} else {
							onKeyPressed(-6); // 模拟按键确认
						}
					} else {
						this.moneyFocus = false;
						// Tapping the cell that is already selected acts as fire; any other cell
						// is just selected. Box 10, for example, selects column 3, row 1.
						if ((this.selCol == (i / 3)) && (this.selRow == (i % 3))) {
							onKeyPressed(-6); // 模拟按键确认
						} else {
							this.selCol = i / 3;
							this.selRow = i % 3;
						}
					}
				}
			}
		} else {
			// 处理输入框点击事件
			for (int i = 0; i < this.inputHitBoxes.length; ++i) {
				// Box indexes become the same key codes the keyboard path uses, so touch and keys
				// share handleInputKey.
				if (UiDraw.isInRect(touchX, touchY, this.inputHitBoxes[i][0], this.inputHitBoxes[i][1], this.inputHitBoxes[i][2], this.inputHitBoxes[i][3])) {
					switch (i) {
						case 0:
							handleInputKey(-6); // 确认
							break;
						case 1:
							handleInputKey(35); // 删除
							break;
						case 2:
							handleInputKey(-7); // 取消
							break;
						case 3:
							handleInputKey(48); // 0
							break;
						case 4:
							handleInputKey(49); // 1
							break;
						case 5:
							handleInputKey(50); // 2
							break;
						case 6:
							handleInputKey(51); // 3
							break;
						case 7:
							handleInputKey(52); // 4
							break;
						case 8:
							handleInputKey(53); // 5
							break;
						case 9:
							handleInputKey(54); // 6
							break;
						case 10:
							handleInputKey(55); // 7
							break;
						case 11:
							handleInputKey(56); // 8
							break;
						case 12:
							handleInputKey(57); // 9
							break;
					}
				}
			}
		}
	}

	/**
	 * 处理键盘按键事件
	 * @param key 键码
	 */
	public final void onKeyPressed(int key) {
		// Keys are ignored while a request is pending, and a visible dialog takes them before the
		// grid or the input box.
		if (GameCanvas.sceneBusy) {
			return;
		}
		if (this.getDialog().isVisible()) {
			this.getDialog().handleKey(key);
			return;
		}
		if (!this.inputOpen) {
			switch (key) {
				case -7:
					// 返回游戏场景
					this.session.setSystemState((byte) 30);
					// Drops the session's reference to this screen after switching the state, so
					// the next opening builds a new instance.
					this.session.warehouseScreen = null;
					return;

				// Fire and select open a context menu that depends on the mode and the focus.
				case -6:
				case -5:
					// In mode 0 the menu is chosen by the money focus, an empty or past-the-end
					// cell, or an occupied cell.
					if (this.mode == 0) {
						// 普通仓库模式
						if (this.moneyFocus) {
							// 金钱菜单
							this.session.hudPanel.show(new String[] { "(1) Tháo", "(2) vào", "(3) mở rộng" },
									(byte) 37, false, true);
							return;
						}
						if ((this.items == null) || (this.selIndex >= this.items.length) || (this.items[this.selIndex] == null)) {
							// 空槽菜单
							this.session.hudPanel.show(new String[] { "(1) vào", "(2) mở rộng" },
									(byte) 35, false, true);
							return;
						}
						// 物品菜单
						this.session.hudPanel.show(new String[] { "(1) bị loại bỏ", "(2) Tháo", "(3) mở rộng" },
								(byte) 43, false, true);
						return;
					}
					if (this.mode == 1) {
						// In mode 1 the money menu needs a status of at most 2. Status 1 adds a
						// third entry to the item menu that status 2 lacks; any other status only
						// prints the value.
						if (this.moneyFocus && (this.status <= 2L)) {
							// 帮会仓库金钱菜单
							this.session.hudPanel.show(new String[] { "(1) đóng góp", "(2) các khoản vay" },
									(byte) 42, false, true);
							break;
						}
						if (this.status == 1L) {
							// 帮会仓库已验证菜单
							this.session.hudPanel.show(new String[] { "(1) mua", "(2) đóng góp", "(3) bị loại bỏ" },
									(byte) 44, false, true);
							break;
						}
						if (this.status == 2L) {
							// 帮会仓库非已验证菜单
							this.session.hudPanel.show(new String[] { "(1) mua", "(2) đóng góp" },
									(byte) 44, false, true);
							break;
						}
						System.out.println(new StringBuffer().append("----doKey_Fire_Faciton?----").append(this.status).toString());
						return;
					}
					break;

				// Moving right wraps from column 7 back to column 0.
				case -4:
					// 右移
					this.selCol = (this.selCol + 1) % (this.wideMode ? 8 : 8);
					return;

				// Adding 8 before subtracting keeps the value non-negative, so column 0 wraps to
				// 7.
				case -3:
					// 左移
					this.selCol = (this.selCol + (this.wideMode ? 8 : 8) - 1) % (this.wideMode ? 8 : 8);
					return;

				// Moving down from the last row moves the focus to the money slot instead of
				// wrapping. selRow stays 2, so moving up returns to the same cell.
				case -2:
					// 下移
					if (this.selRow == (this.wideMode ? 2 : 2)) {
						this.moneyFocus = true;
						return;
					}
					this.selRow = (this.selRow + 1) % (this.wideMode ? 3 : 3);
					return;

				// Moving up first leaves the money focus; otherwise row 0 wraps to row 2.
				case -1:
					// 上移
					if (this.moneyFocus) {
						this.moneyFocus = false;
						return;
					}
					this.selRow = (this.selRow + (this.wideMode ? 3 : 3) - 1) % (this.wideMode ? 3 : 3);
					return;

				// The next page wraps: with 3 pages, index 2 goes to 0. The selection resets to
				// the top-left cell of the new page.
				case 35:
					// #键：下一页
					this.pageIndex = (this.pageIndex + 1) % this.pageCount;
					this.selRow = 0;
					this.selCol = 0;
					return;

				// Only an occupied kind 2 cell that is not yet bound sends a request. Mode 1
				// writes status before the id, and bound is set so repeated presses do not resend.
				case 42:
					// *键：对选中物品发送请求
					if ((this.items != null) && (this.selIndex < this.items.length) && (this.items[this.selIndex] != null) && (this.items[this.selIndex].kind == 2) && !this.items[this.selIndex].bound) {
						cn.jalbevik.mgup.client.PacketBuffer packet = null;
						if (this.mode == 0) {
							packet = GameMain.newPacket(11017);
						} else if (this.mode == 1) {
							packet = GameMain.newPacket(10724);
							packet.writeLong(this.status);
						}
						// 写入物品过期时间
						packet.writeLong(this.items[this.selIndex].expiresAt);
						GameCanvas.getInstance().gameClient.send(packet);
						GameCanvas.sceneBusy = true;
						this.items[this.selIndex].bound = true;
					}
					return;
			}
		} else {
			// 输入框模式
			handleInputKey(key);
		}
	}

	/**
	 * 更新物品描述
	 * @param packet 数据包
	 */
	public final void refreshItemDescription(cn.jalbevik.mgup.client.PacketBuffer packet) {
		// Same effect as setItemImage: the selected item's text is replaced and the screen is
		// unlocked.
		this.items[this.selIndex].description = packet.readString();
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 处理菜单动作
	 * @param action 动作码
	 */
	public final void onDepositMenu(int action) {
		// Handles the mode 0 item menu by entry index.
		cn.jalbevik.mgup.client.PacketBuffer packet;
		switch (action) {
			// This entry only opens a confirmation dialog; sending the request is left to
			// sendDestroy.
			case 0:
				// 确认对话框
				this.session.dialogBox.show(null, "OK để thả các mục?", (byte) 41);
				return;

			// A stack first asks for a count, starting at 1. A single item is sent directly with
			// flag byte 0, its id and a count of 1.
			case 1:
				// 取出物品
				if ((this.items[this.selIndex].slot > 1)) {
					// 多数量物品，显示输入对话框
					this.getDialog().showWithValue("Xin vui lòng nhập số ra", (byte) 11, false, 1);
					return;
				}
				// 单数量物品，直接发送移除包
				packet = GameMain.newPacket(10721);
				// Flag 0 marks an item transfer; the money withdrawal in handleInputKey uses the
				// same request with flag 1 and an int amount.
				packet.writeByte((byte) 0);
				packet.writeLong(this.items[this.selIndex].expiresAt);
				packet.writeByte((byte) 1);
				GameCanvas.getInstance().gameClient.send(packet);
				GameCanvas.sceneBusy = true;
				return;

			// Asks for more pages; onExpandResult adjusts pageCount on success.
			case 2:
				// 扩展请求
				packet = GameMain.newPacket(10723);
				GameCanvas.getInstance().gameClient.send(packet);
				GameCanvas.sceneBusy = true;
				return;
		}
	}

	/**
	 * 发送销毁物品包
	 */
	public final void sendDestroy() {
		// Sends the selected item's id and locks the screen until a reply handler clears the flag.
		cn.jalbevik.mgup.client.PacketBuffer packet = GameMain.newPacket(10722);
		packet.writeLong(this.items[this.selIndex].expiresAt);
		GameCanvas.getInstance().gameClient.send(packet);
		GameCanvas.sceneBusy = true;
	}

	/**
	 * 发送拆分物品包
	 */
	public final void sendSplit() {
		// The typed count is kept in quantity so onContributeResult can shrink the stack later. It
		// is written as one byte, so only values up to 127 keep their sign.
		this.quantity = Integer.parseInt(this.getDialog().inputText.trim());
		// 写入物品过期时间
		cn.jalbevik.mgup.client.PacketBuffer packet = GameMain.newPacket(10721);
		packet.writeByte((byte) 0);
		packet.writeLong(this.items[this.selIndex].expiresAt);
		packet.writeByte((byte) quantity);
		GameCanvas.getInstance().gameClient.send(packet);
		GameCanvas.sceneBusy = true;
	}

	/**
	 * 开始金额输入
	 * @param action 动作码
	 */
	public final void onMenu(int action) {
		// Entries 0 and 1 open the money input box. handleInputKey tells them apart by comparing
		// the prompt text exactly, so both strings must stay identical to the ones there; entry 2
		// only prints.
		switch (action) {
			case 0:
				this.inputOpen = true;
				this.inputPrompt = "Xin vui lòng nhập số tiền để được gỡ bỏ";
				return;
			case 1:
				this.inputOpen = true;
				this.inputPrompt = "Xin vui lòng nhập số tiền được gửi";
				return;
			case 2:
				System.out.println("---------- ------------ Mở rộng");
				break;
		}
		return;
	}

	/**
	 * 发送物品数量包
	 * @param quantityByte 数量字节
	 */
	public final void sendQuantity(byte quantityByte) {
		// Counts of zero or below are ignored silently, and a count larger than the stack shows an
		// error without sending anything.
		if (quantityByte <= 0) {
			return;
		}
		if (quantityByte > this.items[this.selIndex].slot) {
			this.session.dialogBox.show(null, "Nhập số là sai, không phải là nhiều sản phẩm làm.", (byte) 11);
			System.out.println(new StringBuffer().append(quantityByte).append("/").append(this.items[this.selIndex].slot).toString());
			return;
		}
		cn.jalbevik.mgup.client.PacketBuffer packet = GameMain.newPacket(10902);
		// (short) 65535 writes the bit pattern 0xFFFF ahead of the id and the count.
		packet.writeShort((short) 65535);
		// 写入物品过期时间
		packet.writeLong(this.items[this.selIndex].expiresAt);
		packet.writeByte(quantityByte);
		GameCanvas.getInstance().gameClient.send(packet);
		GameCanvas.sceneBusy = true;
	}

	/**
	 * 处理购买结果包
	 * @param packet 数据包
	 */
	public final void onBuyResult(cn.jalbevik.mgup.client.PacketBuffer packet) {
		// Code 4 carries the new money value, the item id and its remaining count, read in that
		// order. A remaining count of 0 empties the cell, and the success message appears only if
		// the id is found.
		byte result = packet.readByte();
		if (result == 4) {
			this.money[0] = packet.readInt();
			long expiresAt = packet.readLong();
			for (int i = 0; i < this.items.length; ++i) {
				if ((this.items[i] != null) && (this.items[i].expiresAt == expiresAt)) {
					this.items[i].slot = packet.readByte();
					if (this.items[i].slot == 0) {
						this.items[i] = null;
					}
					this.session.dialogBox.show(null, "Mua thành công", (byte) 19);
					break;
				}
			}
		} else if (result == 3) {
			this.session.dialogBox.show("Mua không thành công", "Bạn không có đủ tiền.", (byte) 11);
		} else if (result == 2) {
			this.session.dialogBox.show("Mua không thành công", "Không đủ số sản phẩm, xin vui lòng lưu trữ thông tin làm mới.", (byte) 11);
		} else if (result == 1) {
			this.session.dialogBox.show("Mua không thành công", "không có sản phẩm này!", (byte) 11);
		} else if (result == 0) {
			this.session.dialogBox.show(null, "không có cửa hàng này.", (byte) 11);
		} else if (result == 5) {
			this.session.dialogBox.show("Mẹo", "ba lô của bạn là full không thể mua hàng bạn cần phải ngay lập tức làm sạch túi?", (byte) 57);
		} else if (result == 6) {
			// Code 6 is the only other code that carries data: a short shown inside the message.
			this.session.dialogBox.show(null,
					new StringBuffer().append("Ít hơn giá trị đóng góp của bạn, để:").append((int) packet.readShort()).toString(), (byte) 11);
		} else if (result == 7) {
			this.session.dialogBox.show("Mua không thành công", "Phi tinh xảy ra khi một lỗi, hãy thử lại sau!", (byte) 11);
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 处理菜单选择
	 * @param menuIndex 菜单索引
	 */
	public final void onWithdrawMenu(int menuIndex) {
		// Handles the item-menu entries of mode 1.
		switch (menuIndex) {
			case 0:
				if ((this.items != null) && (this.selIndex < this.items.length) && (this.items[this.selIndex] != null)) {
					// Kind 2 items are bought one at a time without a prompt; other items open the
					// count dialog.
					if (this.items[this.selIndex].kind == 2) {
						sendQuantity((byte) 1);
						return;
					}
					// 显示输入对话框
					this.getDialog().show("Xin vui lòng nhập số lượng mua", (byte) 12, false);
					return;
				}
				break;

			case 1:
				// 设置商店场景
				this.session.shopScreen = new InventoryScreen((byte) 7);
				this.session.setSystemState((byte) 34);
				return;

			case 2:
				if ((this.items != null) && (this.selIndex < this.items.length) && (this.items[this.selIndex] != null)) {
					// 写入物品过期时间
					cn.jalbevik.mgup.client.PacketBuffer packet = GameMain.newPacket(10482);
					// Sends the selected item's id only when that cell is occupied.
					packet.writeLong(this.items[this.selIndex].expiresAt);
					GameCanvas.getInstance().gameClient.send(packet);
					GameCanvas.sceneBusy = true;
				}
				break;
		}
	}

	/**
	 * 处理删除结果包
	 * @param packet 数据包
	 */
	public final void onDeleteResult(cn.jalbevik.mgup.client.PacketBuffer packet) {
		// On success the reply carries an id, and the selected cell is cleared only if it still
		// holds that id; otherwise nothing changes locally.
		if (!packet.readBoolean()) {
			this.session.dialogBox.show(null, "Hoạt động không thành công, hãy thử lại sau!", (byte) 19);
		} else {
			long expiresAt = packet.readLong();
			if ((this.selIndex < this.items.length) && (this.items[this.selIndex] != null) && (this.items[this.selIndex].expiresAt == expiresAt)) {
				this.items[this.selIndex] = null;
			}
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 发送捐赠包
	 * @param type 类型（0-发送请求，1-失败提示）
	 * @param amount 金额
	 */
	public final void sendContribution(int type, int amount) {
		// Type 0 sends flag 1 with the amount widened to a long and remembers it for
		// addPendingMoney; money[0] is not changed here. Type 1 only shows a message.
		cn.jalbevik.mgup.client.PacketBuffer packet;
		switch (type) {
			case 0:
				packet = GameMain.newPacket(10478);
				packet.writeByte((byte) 1);
				packet.writeLong(amount);
				this.session.gameClient.send(packet);
				this.pendingAmount = amount;
				return;

			case 1:
				this.session.dialogBox.show(null, "Fin, xin vui lòng thử lại sau!", (byte) 19);
				break;
		}
		return;
	}

	/**
	 * 处理输入框按键事件
	 * @param key 键码
	 */
	private void handleInputKey(int key) {
		// Edits inputText with digit, delete, cancel and confirm keys.
		switch (key) {
			case 35:
			case -8:
				// 退格/删除
				int textLength;
				// Delete drops the last character; empty text stays empty.
				if ((textLength = this.inputText.trim().length()) > 0) {
					this.inputText = this.inputText.substring(0, textLength - 1);
					return;
				}
				return;
			// Cancel closes the box and discards the typed amount.
			case -7:
				// 取消
				this.inputOpen = false;
				this.inputText = "";
				return;
			case -6:
			case -5:
				// 确认
				if (this.inputText.trim().length() == 0) {
					return;
				}
				// The prompt text picks which request to send, and both requests carry flag 1 and
				// the amount as an int. The box closes afterwards even if neither prompt matched.
				if (this.inputPrompt.equals("Xin vui lòng nhập số tiền được gửi")) {
					// 存入金币
					cn.jalbevik.mgup.client.PacketBuffer packet = GameMain.newPacket(10720);
					packet.writeByte((byte) 1);
					packet.writeInt(Integer.parseInt(this.inputText.trim()));
					GameCanvas.getInstance().gameClient.send(packet);
					GameCanvas.sceneBusy = true;
				} else if (this.inputPrompt.equals("Xin vui lòng nhập số tiền để được gỡ bỏ")) {
					// 取出金币
					cn.jalbevik.mgup.client.PacketBuffer packet = GameMain.newPacket(10721);
					packet.writeByte((byte) 1);
					packet.writeInt(Integer.parseInt(this.inputText.trim()));
					GameCanvas.getInstance().gameClient.send(packet);
					GameCanvas.sceneBusy = true;
				}
				this.inputOpen = false;
				return;
			case 48:
				// 数字0
				if ((this.inputText.trim().length() < 9) && (Integer.parseInt(new StringBuffer().append(this.inputText.trim()).append("0").toString()) > 0)) {
					this.inputText = new StringBuffer().append(this.inputText.trim()).append("0").toString();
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
				// 数字1-9
				if (this.inputText.trim().length() < 9) {
					// key − 48 turns a key code into its digit, so 49 appends 1.
					this.inputText = new StringBuffer().append(this.inputText.trim()).append(key - 48).toString();
					return;
				}
				return;
		}
	}
}
