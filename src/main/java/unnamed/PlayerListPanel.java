/*
 * Loads player lists from server packets into an array of CharacterSprite rows, draws them with a
 * cursor and a scrolling window, and turns key and pointer input into popup menus or outgoing
 * packets. The read methods fill entries from a PacketBuffer and clear GameCanvas.sceneBusy. The
 * action methods build a packet with GameMain.newPacket, send it through game.gameClient, and
 * usually set sceneBusy. While sceneBusy is set, onKeyPressed and onPointerPressed ignore input
 * and paint draws a dialog, until a reply reader clears the flag. selectedIndex and scrollOffset
 * together decide which rows are drawn, and listMode, fixed at construction, picks the title,
 * columns and menus. Most actions read entries[selectedIndex], so they expect a list to be loaded
 * with the cursor on a live row.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayerListPanel {

	/**
	 * Taken from the GameCanvas singleton when the panel is created; it gives access to the dialog
	 * box, the HUD menu, the network client and the system state.
	 */
	GameCanvas game = GameCanvas.getInstance();

	/**
	 * List type codes compared in paint and onKeyPressed; type 4 has no constant and is tested as
	 * a literal wherever it is handled.
	 */
	private static final byte MODE_WATCHLIST = 3;

	private static final byte MODE_ENEMYLIST = 1;

	private static final byte MODE_NEARBYPLAYERLIST = 0;

	private static final byte MODE_BLACKLIST = 2;

	/**
	 * Stays null until a reader gets a positive count. A zero count leaves the previous array in
	 * place, and removeEntryResult replaces it with a compacted copy.
	 */
	CharacterSprite[] entries = null;

	/**
	 * Index into entries of the highlighted row; paint, the menus and every packet sender use this
	 * row.
	 */
	private int selectedIndex;

	/**
	 * Cursor position inside the visible window, kept between 0 and visibleRows - 1. paint starts
	 * drawing at selectedIndex - scrollOffset, so the highlighted row stays in view.
	 */
	private int scrollOffset;

	/** 可见行数 */
	private int visibleRows = -1;

	/** 待发送的数据包 */
	private PacketBuffer pendingPacket = null;

	/**
	 * 进入列表界面时的类型
	 */
	private byte listMode = -1;

	/**
	 * 帮助信息
	 */
	private String helpText = null;

	/**
	 * 鲜花名称列表
	 */
	private String[] nameList = null;

	/** 代码列表 */
	private byte[] codeList = null;

	/**
	 * listMode is set only here. paint and onKeyPressed branch on it, so a value outside 0..4 gets
	 * no title and no select action.
	 */
	public PlayerListPanel(byte listMode) {
		this.listMode = listMode;
	}

	/**
	 * 加载玩家列表
	 *
	 * @param data
	 */
	public final void readPlayerList(PacketBuffer data) {
		// Wire order for each row is a long id (stored in timestamp), name string, short spriteId,
		// online boolean and an extra text (label2). The count is masked to 0..255.
		int cnt;

		/* 接收玩家数 */
		cnt = data.readByte() & 0xFF;
		// With a count of zero, entries is not reset, so an older list stays visible behind the
		// no-data dialog.
		if (cnt > 0) {
			entries = new CharacterSprite[cnt];
			for (short i = 0; i < cnt; i++) {
				entries[i] = new CharacterSprite();
				// 读取ID
				entries[i].timestamp = data.readLong();
				// 读取玩家名称
				entries[i].label = data.readString();
				// 读取玩家的spriteId
				entries[i].spriteId = data.readShort();
				// 玩家是否在线
				entries[i].visible2 = data.readBoolean();
				// 读取附加文本
				entries[i].label2 = data.readString();
			}
		} else {
			// 无数据
			this.game.dialogBox.show(null, "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u!",
					(byte) 19);
		}

		// Cleared in both branches so that input and painting leave the busy state whether or not
		// rows arrived.
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 加载玩家列表
	 *
	 * @param data
	 */
	public final void readPlayerListWithStatus(PacketBuffer data) {
		// Rows are id, name, state byte and spriteId. The count is a signed byte, so a raw count
		// of 128 or more reads as negative and takes the no-data branch.
		byte cnt;

		/* 接收玩家数 */
		cnt = data.readByte();
		if (cnt > 0) {
			entries = new CharacterSprite[cnt];
			for (byte i = 0; i < cnt; i++) {
				entries[i] = new CharacterSprite();
				//读取ID
				entries[i].timestamp = data.readLong();
				//读取名字
				entries[i].label = data.readString();
				//读取状态
				entries[i].state = data.readByte();
				//读取spriteId
				entries[i].spriteId = data.readShort();
			}
		} else {
			// 无数据
			this.game.dialogBox.show(null, "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u!",
					(byte) 19);
		}

		GameCanvas.sceneBusy = false;

		// Unlike the other readers, this one also moves the game to system state 47 after loading.
		this.game.setSystemState((byte) 47);
	}

	/**
	 * 显示玩家的罪恶值
	 *
	 * @param data
	 */
	public final void showPlayerValue(PacketBuffer data) {
		// The value is shown together with the name of the highlighted row, so this needs entries
		// and selectedIndex to still describe the row the request was made for.
		int v = data.readInt();

		this.game.dialogBox.show(null, this.entries[this.selectedIndex].label +
				"Gi\u00e1 tr\u1ecb t\u00f4\u0323i c\u1ee7a player" + v, (byte) 11);
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 加载好友列表
	 *
	 * @param buffer
	 */
	public final void readFriendList(PacketBuffer buffer) {
		// Count is a short. Each row has id, name, sex byte stored in facing (paint prints facing
		// == 1 as male), level byte stored in state, and online flag stored in visible2.
		short cnt;

		/* 好友数 */
		cnt = buffer.readShort();
		if (cnt > 0) {
			this.entries = new CharacterSprite[cnt];
			for (int i = 0; i < this.entries.length; i++) {

				this.entries[i] = new CharacterSprite();
				/* ID */
				this.entries[i].timestamp = buffer.readLong();
				/* 好友的名称 */
				this.entries[i].label = buffer.readString();
				/* 性别 */
				this.entries[i].facing = buffer.readByte();
				/* 级别 */
				this.entries[i].state = buffer.readByte();
				/* 是否在线 */
				this.entries[i].visible2 = buffer.readBoolean();

			}
		} else {
			// 无好友
			this.game.dialogBox.show(null, "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u!",
					(byte) 19);
		}

		GameCanvas.sceneBusy = false;
	}

	/**
	 * 读取敌对列表
	 *
	 * @param buffer
	 */
	public final void readEnemyList(PacketBuffer buffer) {
		short cnt;

		/* 敌对数 */
		cnt = buffer.readShort();
		// Same row layout as readFriendList. paint colours rows by visible2 for this list type.
		if (cnt > 0) {
			this.entries = new CharacterSprite[cnt];
			for (int i = 0; i < this.entries.length; i++) {

				this.entries[i] = new CharacterSprite();
				/* ID */
				this.entries[i].timestamp = buffer.readLong();
				/* 敌对的名称 */
				this.entries[i].label = buffer.readString();
				/* 性别 */
				this.entries[i].facing = buffer.readByte();
				/* 级别 */
				this.entries[i].state = buffer.readByte();
				/* 是否在线 */
				this.entries[i].visible2 = buffer.readBoolean();

			}
		} else {
			// 无敌对
			this.game.dialogBox.show(null, "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u!",
					(byte) 19);
		}

		GameCanvas.sceneBusy = false;
	}

	/**
	 * 显示操作结果
	 *
	 * @param data
	 */
	public final void showActionResult(PacketBuffer data) {
		byte code;

		/* 接收返回码 */
		code = data.readByte();
		// Codes 0, 2, 3, 5 and 6 each have a fixed message. Code 4 opens dialog type 29, which
		// asks whether to go buy the missing item. Any other code, 1 included, shows the raw code
		// in an error dialog.
		if (code == 0) {
			this.game.dialogBox.show(null,
					" th\u00e0nh c\u00f4ng quan sa\u0301t tr\u00ean b\u1ea7u tr\u1eddi!", (byte) 19);
		} else if (code == 2) {
			this.game.dialogBox.show(null, "k\u1ebb th\u00f9 kh\u00f4ng ph\u1ea3i l\u00e0 tr\u1ef1c tuy\u1ebfn!",
					(byte) 19);
		} else if (code == 3) {
			this.game.dialogBox.show(null, "K\u1ebb th\u00f9 kh\u00f4ng t\u1ed3n t\u1ea1i!",
					(byte) 19);
		}else if (code == 4) {
			this.game.dialogBox.show("Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng","B\u1ea1n ch\u01b0a mua m\u1eaft c\u1ee7a \u0111\u1ea1o c\u1ee5 tr\u00ean thi\u00ean \u0111\u01b0\u1eddng(Eye of Heaven props), ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m \u0111\u1ec3 mua n\u00f3?",
					(byte) 29);
		}else if (code == 5) {
			this.game.dialogBox.show(null, "C\u00e1c b\u1ea3n \u0111\u1ed3 kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng quan sa\u0301t( m\u0103\u0323t tr\u01a1\u0300i) t\u00ednh n\u0103ng!",
					(byte) 19);
		}else if (code == 6) {
			this.game.dialogBox.show(null, "M\u1ed9t b\u1ea3n \u0111\u1ed3 c\u1ee7a n\u01a1i m\u00e0 \u0111\u1ed1i ph\u01b0\u01a1ng kh\u00f4ng th\u1ec3 ti\u00ea\u0301p tu\u0323c...!",
					(byte) 19);
		} else {
			/* 显示错误代码 */
			this.game.dialogBox.show(null,
					"S\u1eed d\u1ee5ng \u0111\u1ea1o c\u1ee5 kh\u00f4ng th\u00e0nh c\u00f4ng, m\u00e3 l\u1ed7i =" + code,
					(byte) 11);
		}

		GameCanvas.sceneBusy = false;
	}

	/**
	 * 移除角色处理
	 *
	 * @param data
	 */
	public final void removeEntryResult(PacketBuffer data) {
		byte code;

		/* 接收返回码 */
		code = data.readByte();
		// Only code 1 changes the list. Code 0 just reports that the role no longer exists, and
		// any other code does nothing except clear the busy flag.
		switch (code) {
		/* 玩家角色不存在 */
		case 0:
			this.game.dialogBox.show("M\u1eb9o( Tips)",
					"lo\u1ea1i b\u1ecf vai tr\u00f2 kh\u00f4ng t\u1ed3n t\u1ea1i", (byte) 19);
			break;

		/* 正常操作 */
		case 1:
			this.game.dialogBox.show("M\u1eb9o( Tips)",
					"H\u1ee7y b\u1ecf vai tr\u00f2 c\u1ee7a th\u00e0nh c\u00f4ng", (byte) 19);

			// The id is captured from the highlighted row. The loop then removes the first row
			// carrying that id, which here is the highlighted row itself.
			long id = this.entries[this.selectedIndex].timestamp;

			for (int i = 0; i < this.entries.length; i++) {
				if (this.entries[i] == null) {
					continue;
				}

				if (this.entries[i].timestamp == id) {
					this.entries[i] = null;
					// Selection and scroll return to the top, because the array is about to shrink
					// and the old index could point past its end.
					this.selectedIndex = 0;
					this.scrollOffset = 0;
					break;
				}
			}

			/* 统计剩余数量 */
			CharacterSprite[] cps = this.entries;
			// First pass counts the survivors. Second pass copies them in order, for example 5
			// rows with index 2 removed become 4 rows holding the old 0, 1, 3, 4. If nothing
			// survives, entries becomes an empty array and paint takes the no-data branch.
			int len = 0;
			for (int i = 0; i < cps.length; i++) {
				if (cps[i] != null) {
					len++;
				}
			}

			/* 重新复制entries */
			cps = new CharacterSprite[len];
			for (int i = 0, num = 0; i < this.entries.length; i++) {
				if (this.entries[i] != null) {
					cps[num++] = this.entries[i];
				}
			}
			this.entries = cps;

			break;

		default:
			break;
		}

		GameCanvas.sceneBusy = false;
	}

	/**
	 * Draws the background, a title chosen by helpText or listMode, and the frame. Below the frame
	 * it draws help text, the list with column headers, soft keys and a scrollbar, or no-data soft
	 * keys. The list area height is the screen height minus the title image height minus the menu
	 * word height plus 6.
	 */
	public final void paint(Graphics g) {
		// 清屏
		g.setColor(0x5b7d83);
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas
				.getScreenHeight());

		/* Y = 标题栏高度 */
		int y = GameImages.titleBlank.getHeight();
		/* X */
		int x = 0;
		/* 屏幕宽 */
		int width = GameCanvas.getScreenWidth();
		/* 列表区域高 */
		int height = GameCanvas.getScreenHeight() - y
				- (GameImages.menuWord.getHeight() + 6);

		// 绘制标题栏
		if (this.helpText != null) {
			UiDraw.drawBannerText("Tr\u1ee3 gi\u00fap", 0, 0, g);
		} else if (this.listMode == MODE_NEARBYPLAYERLIST) {
			UiDraw.drawBannerText("G\u1ea7n \u0111\u00f3", 0, 0, g);
		} else if (this.listMode == MODE_ENEMYLIST) {
			UiDraw.drawBannerText("Enemy", 0, 0, g);
		} else if (this.listMode == MODE_BLACKLIST) {
			UiDraw.drawBannerText("Danh s\u00e1ch \u0111en", 0, 0, g);
		} else if (this.listMode == MODE_WATCHLIST) {
			UiDraw.drawBannerText("Wicked ( nguy hi\u00ea\u0309m)list", 0, 0, g);
		} else if (this.listMode == (byte) 4) {
			UiDraw.drawBannerText("C\u00e1c c\u1eb7p v\u1ee3 ch\u1ed3ng", 0, 0, g);
		}

		// 绘制边框
		UiDraw.drawNineSlice(x, y, width, height, GameImages.messageBlank, 0,
				0, GameImages.messageBlank.getWidth(), GameImages.messageBlank
						.getHeight(), g);

		// Help text takes priority over the list, and its only soft key is back, which matches
		// onKeyPressed, where -7 is the only key that clears help.
		if (this.helpText != null) {
			/* 显示帮助 */
			g.setColor(0x000000);
			UiDraw.drawScrollingText(this.helpText, x + 10, y + 10,
					width - 20, height - 20, g);
			/* 右软键='返回' */
			UiDraw.drawLabelPair(null,"Quay tr\u1edf l\u1ea1i", g);
		} else if (this.entries != null && this.entries.length > 0) {

			/* 标题栏间距 */
			y += 5;

			/* 绘制列表标题栏 */
			g.setColor(0x000000);

			// Column headings depend on the mode. The x positions here match the ones used for the
			// row values further down, so the two must change together.
			if (this.listMode == MODE_WATCHLIST) {
				g.drawString("\u0110\u00e1nh gi\u00e1", x + 16, y, Graphics.LEFT
				| Graphics.TOP);
				g.drawString("T\u00ean", x + 16
				+ (UiLayout.fontWidth << 1) + 5, y, Graphics.LEFT
				| Graphics.TOP);

				g.drawString("Sin ( t\u00f4\u0323i)", width - 15
						- (UiLayout.fontWidth << 2), y,
						Graphics.LEFT | Graphics.TOP);
				g.drawString("L\u1edbp", width - 10
						- (UiLayout.fontWidth << 1), y,
						Graphics.LEFT | Graphics.TOP);
			} else if (this.listMode == (byte) 4) {
				g.drawString("Bi\u1ec7t danh", x + 8 + 8 + 9, y,
						Graphics.LEFT | Graphics.TOP);

				g.drawString("Loving m\u01b0\u0301c \u0111\u1ed9", GameCanvas.getScreenWidth() - 25
						- UiLayout.font.stringWidth("Tu\u1ed5i l\u1eadp gia \u0111\u00ecnh"), y,
						Graphics.RIGHT | Graphics.TOP);
				g.drawString("Tu\u1ed5i l\u1eadp gia \u0111\u00ecnh", GameCanvas.getScreenWidth() - 6 - 9, y,
						Graphics.RIGHT | Graphics.TOP);
			} else {
				g.drawString("Bi\u1ec7t danh", x + 8 + 8 + 9, y,
						Graphics.LEFT | Graphics.TOP);
				g.drawString("Gi\u1edbi t\u00ednh", GameCanvas.getScreenWidth() - 8 - 12
						- UiLayout.font.stringWidth("Gi\u1edbi t\u00ednh th\u1ee9 b\u1eadc"), y,
						Graphics.LEFT | Graphics.TOP);
				g.drawString("L\u1edbp", GameCanvas.getScreenWidth() - 8 - 7, y,
						Graphics.RIGHT | Graphics.TOP);
			}

			/* 列表内容开始Y */
			y += UiLayout.lineHeight;

			/* 绘制工具栏 */
			if (this.listMode == MODE_WATCHLIST) {
				// The left soft key reads "Xem" when the highlighted row has state -1, the marker
				// used for NPC rows in the nearby list.
				UiDraw.drawLabelPair("Thu\u1eadn Ngh\u0129a","Quay tr\u1edf l\u1ea1i", g);
			} else if (this.entries != null && this.entries.length > 0
					&& this.entries[this.selectedIndex] != null
					&& this.entries[this.selectedIndex].state == -1) {
				/* NPC查看 */
				UiDraw.drawLabelPair("Xem","Quay tr\u1edf l\u1ea1i", g);
			} else {
				UiDraw.drawLabelPair("Menu","Quay tr\u1edf l\u1ea1i", g);
			}

			/* 计算最多显示几行 */
			if (this.visibleRows == -1) {
				// Computed once and cached, from the list height less 10 divided by lineHeight -
				// 1, minus a header row. For example, height 200 and lineHeight 16 give 190 / 15 =
				// 12, minus 1 = 11 rows. Later size changes are not picked up.
				this.visibleRows = (height - 10)
						/ (UiLayout.lineHeight - 1) - 1;
			}

			/* 显示列表 */
			int startRow = this.selectedIndex - this.scrollOffset;
			CharacterSprite cp;
			if (startRow < 0) {
				startRow = 0;
			}

			/* 首次绘制时创建指针事件布局(每行4个值)，并记录各行坐标 */
			boolean recordLayout = false;
			// Hit rectangles live in game.mapTiles, one {x, y, w, h} per entry. They are created
			// only when mapTiles is null and the device reports pointer events, and filled only
			// during that first paint. Rows not drawn in that pass keep all-zero rectangles.
			if (this.game.mapTiles == null
					&& GameCanvas.hasPointerEvents
					&& this.entries != null) {
				this.game.mapTiles = new int[this.entries.length][4];
				recordLayout = true;
			}

			// r is the pixel offset of the current row below the list top. A null entry is skipped
			// without advancing r, so it leaves no gap.
			for (int row = startRow, r = 0; this.entries != null
					&& row < startRow + this.visibleRows
					&& row < this.entries.length; row++) {
				cp = this.entries[row];

				if (cp == null) {
					continue;
				}

				/* 选择背景 */
				if (row == this.selectedIndex) {
					/* 选择行背景 */
					UiDraw.fillPanel(x + 21, y + r, width - 30,
							UiLayout.lineHeight - 2, g);
					/* 绘制选择箭头 */
					UiDraw.drawIcon(x + 6, y + 3 + r, g);
				}

				/* 字体颜色 */
				g.setColor(0x5d1188);

				// Watch list rows show a rank of row + 1, a name clipped to the space between the
				// rank and the right-hand columns, spriteId, and state.
				if (this.listMode == MODE_WATCHLIST) {
					/* 重点观察列表 */
					// 排名
					g.drawString("" + (row + 1) + "",
							x + 8 + 8 + 9, y + r, Graphics.LEFT | Graphics.TOP);
					// 名称
					UiDraw
					.drawClippedText(cp.label, x + 16
							+ (UiLayout.fontWidth << 1) + 5, y + r,
							width - 20 - (UiLayout.fontWidth << 2)
							- (16 + (UiLayout.fontWidth << 1) + 5),
							g);

					g.drawString("" + cp.spriteId + "", width - 15
							- (UiLayout.fontWidth << 2), y
							+ r, Graphics.LEFT | Graphics.TOP);
					g
					.drawString("" + cp.state + "", width - 10
							- (UiLayout.fontWidth << 1), y + r,
							Graphics.LEFT | Graphics.TOP);

				} else if (listMode == 4) {
					// Type 4 rows use the normal colour when visible2 is set and palette entry 6
					// otherwise.
					g.setColor(cp.visible2 ? 0x5d1188 : UiLayout.palette[6]);

					g.drawString(cp.label, x + 8 + 8 + 9, y + r,
							Graphics.LEFT | Graphics.TOP);

					g.drawString("" + cp.spriteId + "", GameCanvas.getScreenWidth() - 25
							- UiLayout.font.stringWidth("Tu\u1ed5i l\u1eadp gia \u0111\u00ecnh"),
							y + r, Graphics.RIGHT | Graphics.TOP);
					g.drawString(cp.label2, GameCanvas.getScreenWidth() - 6 - 9, y + r,
							Graphics.RIGHT | Graphics.TOP);
				} else {
					// 敌对列表与黑名单按在线状态着色
					if (listMode == MODE_ENEMYLIST
							|| listMode == MODE_BLACKLIST) {
						// Only the enemy list and the blacklist are coloured by online state. The
						// nearby list always uses the colour set above, unless the NPC branch
						// overrides it.
						g.setColor(cp.visible2 ? 0x5d1188 : UiLayout.palette[6]);
					}

					/* NPC */
					if (cp.state == -1) {
						/* 名称 */
						g.setColor(0x143bff);
						g.drawString(cp.label, x + 8 + 8 + 9, y + r,
								Graphics.LEFT | Graphics.TOP);

						// NPC标识
						g.drawString("NPC", GameCanvas.getScreenWidth() - 8
								- 12, y + r, Graphics.RIGHT | Graphics.TOP);
					} else {
						/* 名称 */
						g.drawString(cp.label, x + 8 + 8 + 9, y + r,
								Graphics.LEFT | Graphics.TOP);
						/* 性别 */
						g
								.drawString(
										cp.facing == 1 ? "Nam" : "N\u1eef",
										GameCanvas.getScreenWidth() - 8 - 7
												- UiLayout.font.stringWidth("Sex Sex"),
										y + r, Graphics.LEFT | Graphics.TOP);

						/* 级别 */
						g.drawString(Integer.toString(cp.state), GameCanvas
								.getScreenWidth()
								- 8 - 12, y + r, Graphics.RIGHT | Graphics.TOP);
					}

				}

				/* 记录菜单项坐标 */
				if (recordLayout) {
					// The rectangle matches the selection background drawn with fillPanel (x + 21,
					// width - 30, lineHeight - 2), so a tap on any part of the highlighted band
					// hits it.
					this.game.mapTiles[row][0] = x + 6 + 15;
					this.game.mapTiles[row][1] = y + r;
					this.game.mapTiles[row][2] = width - 10 - 20;
					this.game.mapTiles[row][3] = UiLayout.lineHeight - 2;
				}

				r += UiLayout.lineHeight;
			}

			/* 绘制滚动条 */
			if (this.entries != null) {
				// Scrollbar position comes from selectedIndex out of entries.length, not from the
				// window start.
				UiDraw.drawIndexedBar(
						x + width - 2 - 6,
						GameImages.titleBlank.getHeight() + 8, 7,
						height - 10 - 6, this.selectedIndex + 0,
						this.entries.length, g);
			}

			/* 绘制对话框 */
			if (GameCanvas.sceneBusy) {
				// The dialog is drawn over the list while a request is pending.
				UiDraw.drawDialog(null, g);
			}

		}else {
			/* 无数据 */
			UiDraw.drawLabelPair( "Tr\u1ee3 gi\u00fap", "Quay tr\u1edf l\u1ea1i", g);

			/* 绘制对话框 */
			if (GameCanvas.sceneBusy) {
				UiDraw.drawDialog(null, g);
			}
		}
	}

	/**
	 *
	 * @param x1
	 * @param y1
	 */
	public final void onPointerPressed(int x1, int y1) {
		/* 在显示对话框，不响应 */
		if (GameCanvas.sceneBusy) {
			// Taps are ignored while a request is pending, the same rule onKeyPressed applies.
			return;
		}

		// Finds the tapped row and replays it as key presses through game.keyPressed instead of
		// changing selection directly, so the cursor and scroll rules in onKeyPressed stay in one
		// place.
		for (int i = 0; this.game.mapTiles != null
				&& i < this.game.mapTiles.length; i++) {
			if (UiDraw.isInRect(x1, y1, this.game.mapTiles[i][0],
					this.game.mapTiles[i][1], this.game.mapTiles[i][2],
					this.game.mapTiles[i][3])) {

				/* 点击的行 没有选择时 */
				if (i < this.scrollOffset) {
					// Compares the tapped index with scrollOffset and sends that many up (-1) or
					// down (-2) presses; for example, scrollOffset 2 and tapped index 5 send three
					// -2 presses. A tap on the index equal to scrollOffset sends -5, the select
					// key.
					for (int j = 0; j < this.scrollOffset - i; j++) {
						this.game.keyPressed(-1);
					}
				} else if (i > this.scrollOffset) {
					for (int j = 0; j < i - this.scrollOffset; j++) {
						this.game.keyPressed(-2);
					}
				} else {
					this.game.keyPressed(-5);
				}

				return;
			}
		}
	}

	/**
	 * 按键处理
	 *
	 * @param key
	 */
	public final void onKeyPressed(int key) {
		/* 对话框显示时不响应 */
		if (GameCanvas.sceneBusy) {
			// Keys are dropped while sceneBusy is set, so the user cannot issue a second request
			// before the reply arrives.
			return;
		}

		/* 显示帮助 */
		if (this.helpText != null) {
			// While help is shown, every key except -7 is swallowed, and -7 only closes help
			// without leaving the list.
			if (key == -7) {
				/* 取消帮助 */
				this.helpText = null;
			}
			return;
		}

		switch (key) {
		/* 右软键'返回' */
		case -7:
			// Back clears the panel and returns to system state 30.
			this.game.clearPlayerListPanel();
			this.game.setSystemState((byte) 30);
			return;

		case -6:
		case -5:
			// The select keys open a menu only when the list has rows. If the highlighted row is
			// null, the break ends handling, so the help text below is reached only for an empty
			// or missing list.
			if (this.entries != null && this.entries.length > 0) {
				if (this.entries[this.selectedIndex] != null) {
					/* 按列表类型分别处理 */
					switch (this.listMode) {
					/* 附近玩家列表 */
					case 0:

						/* NPC时直接交给场景处理 */
						if (this.entries[this.selectedIndex].state == -1) {
							// An NPC row (state -1) leaves the list and passes the row's flags to
							// the gameplay scene.
							this.game.clearPlayerListPanel();
							this.game.setSystemState((byte) 30);
							this.game.gameplayScene.sendSelect(
									this.entries[this.selectedIndex].flags,
									(byte) 0);
							return;
						}
						// The byte passed with each menu (15, 40, 41, 50) tells the HUD which menu
						// is open. The chosen index is later handled by methods such as
						// onRoleAction, onEnemyAction, onWickedAction or onMenuSelect.
						this.game.hudPanel.show(
											new String[] {"(1) View",
													"(2) chat",
													"(3) B\u1ea1n b\u00e8",
													"(4) team up",
													"(5) v\u00e0o gi\u00fap \u0111\u1ee1",
													"(6) ch\u1ee9ng minh c\u1ee7a h\u1ecd ( ga\u0323 bem nhau)",
													"(7), kinh doanh",
													"(8) h\u1ecdc ngh\u1ec1",
													"(9) c\u00f3 kinh nghi\u1ec7m" },
											(byte) 15, false,
											true);
						return;

					/* 敌对列表 */
					case 1:
						/* 敌对列表菜单 */
						this.game.hudPanel
								.show(
										new String[] {"(1) day of eye( m\u0103\u0323t tr\u01a1\u0300i)",
												"(2) t\u1eeb ch\u1ed1i \u0111\u1ec1 c\u1eed c\u1ee7a anh ta",
												"(3) x\u00f3a" }, (byte) 40, false,
										true);
						return;

					/* 黑名单列表 */
					case 2:
						/* 黑名单列表菜单 */
						this.game.hudPanel.show(
								new String[] {"(1) View", "(2) n\u00e2ng",
										"(3) Khi\u1ebfu n\u1ea1i" },
								(byte) 41, false, true);
						return;

					/* 重点观察列表 */
					case 3:
						// Watch list selection teleports straight away with the row's id, with no
						// menu in between.
						this.game
								.requestTeleport(this.entries[this.selectedIndex].timestamp);
						return;

					/* 夫妻列表 */
					case 4:

						this.game.hudPanel.show(
											new String[] {"(1) View",
													"(2) mail", "(3) v\u00e0o gi\u00fap \u0111\u1ee1",
													"(4) Thu\u1eadn Ngh\u0129a (Shunyi)",
													"(5) team up",
													"(6) chat",
													"(7) hu\u1ea5n luy\u1ec7n vi\u00ean",
													"(8) c\u00f3 kinh nghi\u1ec7m",
													"(9) hoa ( l\u01a1\u0300i le\u0303 v\u0103n hoa)" },
											(byte) 50, false,
											true);
						return;

					default:
						return;
					}
				}
				break;
			}

			/* 没有数据时显示帮助 */
			switch (this.listMode) {
			/* 敌对列表 */
			case 1:
				// Help text is chosen by list type when there are no rows to act on; paint then
				// shows it until -7 is pressed.
				this.helpText = "N\u1ebfu ng\u01b0\u1eddi ta gi\u1ebft b\u1ea1n, t\u00ean c\u1ee7a h\u1ecd \u0111\u01b0\u1ee3c t\u1ef1 \u0111\u1ed9ng th\u00eam v\u00e0o danh s\u00e1ch k\u1ebb th\u00f9 c\u1ee7a b\u1ea1n .";
				return;

			/* 黑名单列表 */
			case 2:
				this.helpText = "N\u1ebfu b\u1ea1n ch\u1ecdn m\u1ed9t k\u00eanh chat ch\u01a1i chat, b\u1ea5m ph\u00edm m\u1ec1m tr\u00e1i menu pop-up, ch\u1ecdn ng\u01b0\u1eddi c\u00f3 th\u1ec3 b\u1ea3o v\u1ec7 c\u00e1c c\u1ea7u th\u1ee7 tham gia v\u00e0o danh s\u00e1ch \u0111en.";
				return;

			default:
				this.helpText = "Kh\u00f4ng c\u00f3 th\u00f4ng tin t\u01b0\u01a1ng \u1ee9ng c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c hi\u1ec3n th\u1ecb, xin vui l\u00f2ng d\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng li\u00ean h\u1ec7 \u0111\u1ec3 \u0111\u01b0\u1ee3c tr\u1ee3 gi\u00fap.";
				return;
			}

		/* 光标下移动 */
		case -2:
			// Down moves the cursor, and scrollOffset grows until it reaches visibleRows - 1.
			// After that the window scrolls instead. For example, with visibleRows 5, seven
			// presses from the top give selectedIndex 7, scrollOffset 4, and a first drawn row of
			// 3.
			if (this.entries != null
					&& this.selectedIndex < this.entries.length - 1) {
				this.selectedIndex++;

				/* 未到可见区末行时，滚动偏移下移 */
				if (this.scrollOffset < this.visibleRows - 1) {
					this.scrollOffset++;
				}
			}
			break;

		/* 光标上移动 */
		case -1:
			// Up mirrors down: scrollOffset shrinks to 0 first, then the window scrolls back.
			if (this.selectedIndex > 0) {
				this.selectedIndex--;

				/* 未到可见区首行时，滚动偏移上移 */
				if (this.scrollOffset > 0) {
					this.scrollOffset--;
				}
			}
			break;

		// In the watch list, key 0 stands for the tenth rank and works only when exactly 10 rows
		// exist. scrollOffset is left as it is.
		case Canvas.KEY_NUM0:
			if (this.listMode == MODE_WATCHLIST && this.entries != null
					&& this.entries.length == 10) {
				// 0键选择第10行
				this.selectedIndex = 9;
				return;
			}
			break;

		/* 数字键选择 */
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
			if (this.listMode == MODE_WATCHLIST && this.entries != null) {
				// Canvas KEY_NUM codes are consecutive, so KEY_NUM1 gives index 0 and KEY_NUM9
				// gives index 8. Out-of-range digits are ignored, and scrollOffset is not
				// adjusted.
				int index = key - Canvas.KEY_NUM0 - 1;
				if (index < this.entries.length) {
					this.selectedIndex = index;
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 夫妻列表弹出菜单
	 *
	 * @param index
	 */
	public final void onMenuSelect(int index)
	{
		/* 列表没有角色、或角色为空时 */
		if (this.entries == null || this.selectedIndex >= this.entries.length
				|| this.entries[this.selectedIndex] == null)
		{
			// The guard covers a missing list, a cursor past the end, and a removed row, because
			// every case below uses the highlighted row.
			return;
		}

		switch (index)
		{

		case 0:
			requestView();
			return;

			/* 写信 */
		case 1:

			// The mail screen receives the recipient name, a subject built from the player's own
			// name, and the recipient id as text. The panel is cleared only after these values are
			// read.
			String[] s = new String[3];
			s[0] = this.entries[this.selectedIndex].label;
			s[1] = new StringBuffer().append("Nh\u1eadn b\u1ea1n b\u00e8 [")
					.append(this.game.playerState.label).append("] Th\u01b0")
					.toString();
			s[2] = Long.toString(this.entries[this.selectedIndex].timestamp);

			this.game.getMailScreen().setMailData(s);
			this.game.setSystemState((byte) 51);
			this.game.clearPlayerListPanel();
			return;

		case 2:
			this.sendGangInvite();
			return;

			/* 传送 */
		case 3:
			/* 传送到指定玩家身边 */
			this.game.requestTeleport(this.entries[this.selectedIndex].timestamp);
			return;

		case 4:
			this.sendTeamInvite();
			return;

			/* 密聊 */
		case 5:
			this.openChat();
			return;

		case 6:
			this.requestMaster();
			return;

		case 7:
			this.requestApprentice();
			return;

		case 8:
			/* 请求鲜花列表 */
			this.pendingPacket = GameMain
					.newPacket(10726);
			this.game.gameClient.send(this.pendingPacket);
			GameCanvas.sceneBusy = true;

			return;

		default:
			return;
		}

	}

	/**
	 * 加载鲜花列表
	 *
	 * @param data
	 */
	public final void readFlowerNames(PacketBuffer data)
	{
		// Count is a signed byte. Zero opens dialog type 29, which asks whether to go buy flowers.
		byte num = data.readByte();
		if (num == 0)
		{
			GameCanvas.getInstance().dialogBox.show("M\u1eb9o( Tips)",
					"B\u1ea1n kh\u00f4ng c\u00f3 \u0111\u1ee7 hoa, n\u00f3 ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m mua b\u00e1n \u0111\u1ec3 mua?",
					(byte) 29);
		}
		else
		{
			// Names and type codes are parallel arrays. The index chosen in HUD menu 54 is later
			// passed to sendFlower to pick the code.
			this.nameList = new String[num];
			this.codeList = new byte[num];

			for (int i = 0; i < num; i++)
			{
				/* 鲜花名称(0) */
				this.nameList[i] = data.readString();
				/* 鲜花类型(1) */
				this.codeList[i] = data.readByte();
			}

			/* 显示鲜花列表 */
			GameCanvas.getInstance().hudPanel.show(this.nameList,
					(byte) 54, true, true);
		}

		// Cleared in both branches so input resumes.
		GameCanvas.sceneBusy = false;
	}

	/**
	 * 发送鲜花
	 *
	 * @param selectedIndex
	 */
	public final void sendFlower(int selectedIndex)
	{
		// The parameter shadows the field: this.selectedIndex picks the recipient row, while the
		// parameter picks the flower type code, for example 1 selects codeList[1].
		PacketBuffer buffer = GameMain
				.newPacket(10824);
		buffer.writeLong(this.entries[this.selectedIndex].timestamp);

		/* 鲜花类型码(1) */
		buffer.writeByte(this.codeList[selectedIndex]);

		GameCanvas.getInstance().gameClient.send(buffer);
		GameCanvas.sceneBusy = true;
	}

	/**
	 * 显示送花结果
	 *
	 * @param data
	 */
	public final static void showFlowerResult(PacketBuffer data)
	{
		// Codes 0 to 3 each show a message. Any other code shows nothing, but the busy flag is
		// still cleared.
		byte code = data.readByte();
		switch (code)
		{
		// 鲜花已成功送达
		case 0:

			GameCanvas.getInstance().dialogBox.show("Chu\u0341c m\u01b0\u0340ng",
					"Hoa \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi cho b\u00ean kia, vi\u1ec7c kh\u00e1c \u0111\u1ec3 gia t\u0103ng nh\u1eefng ng\u01b0\u1eddi c\u00f2n l\u1ea1i!",
					(byte) 19);
			break;

		// 鲜花发送失败
		case 1:

			GameCanvas.getInstance().dialogBox.show("T\u00f4i xin l\u1ed7i",
					"Hoa th\u1ea5t b\u1ea1i, ti\u1ebfp t\u1ee5c nhi\u00ean li\u1ec7u!", (byte) 19);
			break;

		// 对方不在线
		case 2:

			GameCanvas.getInstance().dialogBox.show("T\u00f4i xin l\u1ed7i",
					"Hoa \u0111\u1ed1i t\u01b0\u1ee3ng kh\u00f4ng tr\u1ef1c tuy\u1ebfn!", (byte) 19);
			break;

		// 双方不是好友，无法送花
		case 3:

			GameCanvas.getInstance().dialogBox.show("T\u00f4i xin l\u1ed7i",
					"c\u1ea3 hai ph\u1ea3i g\u1eafn v\u1edbi nhau nh\u01b0 b\u1ea1n b\u00e8 g\u1eedi hoa!",
					(byte) 19);
			break;
		}

		GameCanvas.sceneBusy = false;
	}

	/**
	 * 弹出菜单响应
	 *
	 * @param index
	 */
	public final void onFriendAction(int index)
	{
		// Neither case checks entries first, so the highlighted row must exist.
		switch (index)
		{

		case 0:

			// Sends the highlighted row's id and waits for a reply with sceneBusy set.
			this.pendingPacket = GameMain
					.newPacket(10211);
			this.pendingPacket.writeLong(this.entries[this.selectedIndex].timestamp);
			this.game.gameClient.send(this.pendingPacket);
			GameCanvas.sceneBusy = true;
			return;

		// 传送到玩家身边
		case 1:
			this.game.requestTeleport(this.entries[this.selectedIndex].timestamp);
			return;
		}
	}

	/**
	 * 响应敌对列表的菜单事件
	 *
	 * @param index
	 */
	public final void onEnemyAction(int index)
	{
		switch (index)
		{

		// 天眼观察确认
		case 0:
			// Each case repeats the guard before touching the row. Case 0 only opens confirmation
			// dialog type 40; sendWatch is the method that sends the watch packet.
			if (this.entries == null || this.selectedIndex >= this.entries.length
					|| this.entries[this.selectedIndex] == null)
			{
				return;
			}
			this.game.dialogBox.show("M\u1eb9o( Tips)",
					"Vi\u1ec7c quan sa\u0301t tr\u00ean b\u1ea7u tr\u1eddi g\u1eedi?", (byte) 40);
			return;

		// 响应密聊
		case 1:
			if (this.entries == null || this.selectedIndex >= this.entries.length
					|| this.entries[this.selectedIndex] == null)
			{
				return;
			}

			this.openChat();
			return;

		// 响应删除操作
		case 2:
			if (this.entries == null || this.selectedIndex >= this.entries.length
					|| this.entries[this.selectedIndex] == null)
			{
				return;
			}

			// Sends a delete request carrying the row id and waits with sceneBusy set.
			this.pendingPacket = GameMain
					.newPacket(10484);
			this.pendingPacket.writeLong(this.entries[this.selectedIndex].timestamp);
			this.game.gameClient.send(this.pendingPacket);
			GameCanvas.sceneBusy = true;
			return;
		}
	}

	/**
	 * 发送观察指令
	 *
	 */
	public final void sendWatch()
	{
		// No guard here. The caller must make sure a valid row is highlighted.
		this.pendingPacket = GameMain
				.newPacket(10485);
		this.pendingPacket.writeLong(this.entries[this.selectedIndex].timestamp);
		this.game.gameClient.send(this.pendingPacket);

		GameCanvas.sceneBusy = true;
	}

	/**
	 * 响应黑名单列表的菜单事件
	 *
	 * @param index
	 */
	public final void onWickedAction(int index)
	{
		switch (index)
		{

		// Case 0 opens the view of the row and leaves the list through requestView.
		case 0:

			if (this.entries == null || this.selectedIndex >= this.entries.length
					|| this.entries[this.selectedIndex] == null)
			{
				return;
			}

			this.requestView();

			return;

		case 1:
			if (this.entries == null || this.selectedIndex >= this.entries.length
					|| this.entries[this.selectedIndex] == null)
			{
				return;
			}

			// Sends the row id and waits for the reply with sceneBusy set.
			this.pendingPacket = GameMain
					.newPacket(10423);
			this.pendingPacket.writeLong(this.entries[this.selectedIndex].timestamp);
			this.game.gameClient.send(this.pendingPacket);
			GameCanvas.sceneBusy = true;

			return;

		// 呼叫GM
		case 2:
			// The GM call opens input form type 7 and does not depend on any row.
			this.game.gameClient.inputForm.configure("G\u1ecdi GM", (byte) 7, null);
			return;
		}

	}

	/**
	 * 角色功能
	 *
	 * @param index
	 */
	public final void onRoleAction(int index)
	{
		// Same guard as onMenuSelect, applied before the self check below reads flags.
		if (this.entries == null || this.selectedIndex >= this.entries.length
				|| this.entries[this.selectedIndex] == null)
		{
			return;
		}

		/* 无法对自己使用的功能 */
		if (index > 0
				&& this.entries[this.selectedIndex].flags == this.game.playerState.flags)
		{
			// For every index above 0 the action is refused when the row's flags equal the
			// player's own flags, so viewing oneself is still allowed.
			this.game.dialogBox.show(null,"Kh\u00f4ng th\u1ec3 th\u1ef1c hi\u1ec7n thao t\u00e1c n\u00e0y m\u1ed9t m\u00ecnh.",
					(byte) 19);
			return;
		}

		switch (index)
		{

		case 0:
			requestView();
			return;

		/* 密聊 */
		case 1:
			this.openChat();
			return;

		case 2:
			this.pendingPacket = GameMain
					.newPacket(10417);
			// Sends a byte 1 followed by the row's name. Unlike most actions, it leaves sceneBusy
			// unset and keeps the list open.
			this.pendingPacket.writeByte((byte) 1);

			/* 名字(S) */
			this.pendingPacket.writeString(this.entries[this.selectedIndex].label);
			this.game.gameClient.send(this.pendingPacket);

			return;

		case 3:
			this.sendTeamInvite();
			return;

		case 4:
			this.sendGangInvite();
			return;

		case 5:
			/* 数据组织发送 */
			this.pendingPacket = GameMain
					.newPacket(10616);
			// Uses the row's int flags instead of its long id, then leaves to state 30 and clears
			// the panel.
			this.pendingPacket.writeInt(this.entries[this.selectedIndex].flags);
			/* 发送 */
			this.game.gameClient.send(this.pendingPacket);

			/* 关闭当前界面 */
			this.game.setSystemState((byte) 30);
			this.game.clearPlayerListPanel();

			return;

		case 6:
			this.pendingPacket = GameMain
					.newPacket(10908);
			this.pendingPacket.writeInt(this.entries[this.selectedIndex].flags);
			this.game.gameClient.send(this.pendingPacket);
			// Besides sending the flags, sets a scene title that mentions the row's name before
			// leaving the list.
			this.game.gameplayScene.setTitle(new StringBuffer()
					.append("Have players").append(
							this.entries[this.selectedIndex].label).append(
							"Ban h\u00e0nh m\u1ed9t").toString());
			this.game.setSystemState((byte) 30);

			/* 清理信息 */
			this.game.clearPlayerListPanel();

			return;

		case 7:
			this.requestMaster();
			return;

		case 8:
			this.requestApprentice();
			return;
		}
	}

	/**
	 * Sends the id of the highlighted row, marks the scene busy and switches to state 48. The id
	 * is read before clearPlayerListPanel runs.
	 */
	private void requestView()
	{
		PacketBuffer buffer = GameMain
				.newPacket(10443);
		buffer.writeLong(this.entries[this.selectedIndex].timestamp);
		this.game.gameClient.send(buffer);
		GameCanvas.sceneBusy = true;
		this.game.setSystemState((byte) 48);
		this.game.clearPlayerListPanel();
	}

	// 打开密聊
	private void openChat()
	{
		// 组织数据
		String[] infos = new String[3];

		// 序号
		infos[0] = Integer.toString(2);
		// id
		infos[1] = String.valueOf(this.entries[this.selectedIndex].timestamp);
		// 名称
		infos[2] = this.entries[this.selectedIndex].label;
		// Input form type 8 receives {"2", id as text, name}.
		this.game.gameClient.inputForm.configure(
				"H\u00ecnh th\u1ee9c tr\u00f2 chuy\u1ec7n", (byte) 8, infos);

		return;
	}

	/**
	 * Sends the highlighted row's id only. The panel stays open and sceneBusy is not set.
	 */
	private void sendTeamInvite()
	{
		PacketBuffer data;

		data = GameMain
				.newPacket(10426);
		data.writeLong(this.entries[this.selectedIndex].timestamp);
		this.game.gameClient.send(data);
	}

	/**
	 * Same shape as sendTeamInvite, with a different packet type.
	 */
	private void sendGangInvite()
	{
		PacketBuffer data;

		data = GameMain.newPacket(10464);
		data.writeLong(this.entries[this.selectedIndex].timestamp);
		this.game.gameClient.send(data);
	}

	/**
	 * Sends the row id, then leaves to state 30 and clears the panel, in that order, so the row is
	 * read while the panel still exists.
	 */
	private void requestApprentice()
	{
		PacketBuffer data = GameMain
				.newPacket(10448);
		data.writeLong(this.entries[this.selectedIndex].timestamp);
		this.game.gameClient.send(data);

		/* 关闭当前界面 */
		this.game.setSystemState((byte) 30);
		this.game.clearPlayerListPanel();
	}

	/**
	 * Same flow as requestApprentice, with packet type 10447.
	 */
	private void requestMaster()
	{
		PacketBuffer data = GameMain
				.newPacket(10447);
		data.writeLong(this.entries[this.selectedIndex].timestamp);
		this.game.gameClient.send(data);

		/* 关闭当前界面 */
		this.game.setSystemState((byte) 30);
		this.game.clearPlayerListPanel();
	}

}
