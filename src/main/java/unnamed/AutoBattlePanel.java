/*
 * Runs a full-screen panel whose mode is fixed at construction. Mode 1 edits auto-battle settings
 * (pickup quality, HP and MP thresholds with a potion each, automatic repair, five attack-action
 * slots) and sends them to the server. Mode 2 lists titles received from the server and lets the
 * player mark at most two for display. Keys move a row2/col2 cursor and edit fields, and paint
 * draws from those fields. On pointer devices paint also records hit rectangles in
 * GameCanvas.mapTiles, which handlePointer maps back to cursor moves or key actions. Sending a
 * request sets GameCanvas.sceneBusy, which blocks keys until a response handler clears it;
 * computePathCodes is a separate static helper.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.PacketBuffer;

public class AutoBattlePanel {
	private byte mode;// 1为自动战斗，2为称号
	private String title;
	/**
	 * Cursor row: 0..4 in mode 1 (pickup, HP, MP, repair, action slots); in mode 2 the index of
	 * the selected title in slots.
	 */
	private int row2;
	/**
	 * Cursor column: 0..1 on the HP and MP rows (percentage, potion), 0..4 on the action row, and
	 * reset to 0 on the single-cell rows; addSlot also uses it as the slot index.
	 */
	private int col2;

	/**
	 * Position of the selected row inside the visible window in mode 2, so the first drawn row is
	 * row2 - startRow, clamped at 0.
	 */
	private int startRow;
	/**
	 * Number of title rows that fit on screen; -1 means not yet computed, and paint fills it on
	 * the first mode 2 draw.
	 */
	private byte visibleLength;

	/**
	 * Potion chosen for HP; its frame is sent as the item id, or 0 when null.
	 */
	private SpriteSlot hpItem;
	private SpriteSlot mpItem;
	private Image checkImage;

	/**
	 * Repair toggle, sent as 1 or 0.
	 */
	private boolean autoItem;

	/**
	 * Mode 1: five attack actions, where null means empty; mode 2: null until onSlotsReceived
	 * builds the title list.
	 */
	private SaveData2[] slots;

	/**
	 * Index 0..4 into textTable for the minimum pickup quality; it is sent as item + 1.
	 */
	private int item;
	private String textTable[];
	private String textTable2[];
	/**
	 * hp and mp are indices 0..8 into textTable3 and are sent as (index + 1) * 10, so index 1
	 * gives 20, matching the "20%" label.
	 */
	private int hp;
	private int mp;
	private String textTable3[];
	private String textTable4[];
	/**
	 * Set when a title toggle changes; it decides whether confirm sends a request or just closes
	 * the panel.
	 */
	private boolean modified;

	/**
	 * The mode field is first set to 1 and then replaced by the argument; any value other than 1
	 * or 2 leaves title, slots and checkImage unset. The constructor ends by switching the canvas
	 * to system state 78.
	 */
	public AutoBattlePanel(byte i) {
		mode = 1;
		visibleLength = -1;
		hpItem = null;
		mpItem = null;

		item = 0;
		textTable = new String[] { "白色", "绿色", "蓝色", "橙色", "紫色" };
		textTable2 = new String[] { "(1)白色", "(2)绿色", "(3)蓝色", "(4)橙色", "(5)紫色" };
		textTable3 = new String[] { "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%" };
		textTable4 = new String[] { "(1)10%", "(2)20%", "(3)30%", "(4)40%", "(5)50%", "(6)60%", "(7)70%", "(8)80%",
				"(9)90%" };

		if ((mode = i) == 1) {
			title = "辅助设置";
			slots = new SaveData2[5];
			checkImage = GameImages.loadFromResource("/image/selectblank-4.png");
		} else if (mode == 2) {
			title = "称号";
			checkImage = GameImages.loadFromResource("/image/selectblank-4.png");
		}
		GameCanvas.getInstance().setSystemState((byte) 78);
	}

	public final void handleKeyAction(int keyCode) {
		// Input is ignored while sceneBusy is set, which happens when a request is sent or the key
		// config screen is opened.
		if (GameCanvas.sceneBusy) {
			return;
		}

		GameCanvas gameCanvas = GameCanvas.getInstance();
		// 自动战斗设置
		if (mode == 1) {
			switch (keyCode) {
			// Cancels any running hunt and closes the panel.
			case -7:
				gameCanvas.gameplayScene.cancelHunt();
				resetBattleState();
				break;

			// Acts on the cell under the cursor: rows 0 to 2 in column 0 open a choice list in
			// hudPanel, column 1 of rows 1 and 2 opens an inventory screen (2 for HP, 3 for MP),
			// and row 3 toggles repair.
			case -5:
				switch (row2) {
				case 0:
					gameCanvas.hudPanel.show(textTable2, (byte) 45, true, true);
					break;

				case 3:
					autoItem = !autoItem;// 修理
					break;

				case 1:
					if (col2 == 0) { // 生命下面的数字
						gameCanvas.hudPanel.show(textTable4, (byte) 45, true, true);
					} else { // 点击第二格，进入物品列表,这里是hp的
						GameCanvas.getInstance().shopScreen = new InventoryScreen((byte) 2);//生命
						GameCanvas.getInstance().setSystemState((byte) 34);
					}
					break;
				case 2:
					if (col2 == 0) { // 法力下面的数字
						gameCanvas.hudPanel.show(textTable4, (byte) 45, true, true);
					} else { // 点击第二格，进入物品列表
						GameCanvas.getInstance().shopScreen = new InventoryScreen((byte) 3);
						GameCanvas.getInstance().setSystemState((byte) 34);
					}
					break;
				case 4:
					// The key config screen is created only if none exists; an existing instance
					// is reused, and the state switches to 35 either way.
					if (gameCanvas.keyConfigScreen == null) {
						GameCanvas.sceneBusy = true;
						gameCanvas.keyConfigScreen = new KeyConfigScreen();
						gameCanvas.keyConfigScreen.open((byte) 1);
					}

					gameCanvas.setSystemState((byte) 35);
					break;
				}
				break;

			case -6:// 确定键
				// At least one action slot must be filled; with none a message is shown and
				// nothing is sent.
				byte count = 0;// 统计多少个
				for (int i = 0; i < slots.length; i++) {
					if (slots[i] != null) {
						count++;
					}
				}
				// 不设置；
				if (count == 0) {
					MessageBox messageBox = gameCanvas.dialogBox;
					messageBox.show("动作未设定", "自动战斗必须先设定技能或普通攻击作为攻击动作!",
							(byte) 11);
					break;
				}
				// 自动战斗
				GameCanvas.sceneBusy = true;
				// Packet order: player flags, HP potion id, HP percent, MP potion id, MP percent,
				// pickup quality 1..5, repair flag. sceneBusy stays set until onUseItemResult
				// arrives.
				PacketBuffer loginPacket = GameMain.newPacket(10619);
				loginPacket.writeInt(gameCanvas.playerState.flags);

				if (hpItem == null)
					loginPacket.writeInt(0);
				else
					loginPacket.writeInt(hpItem.frame);

				loginPacket.writeByte((byte) ((hp + 1) * 10));

				if (mpItem == null)
					loginPacket.writeInt(0);
				else
					loginPacket.writeInt(mpItem.frame);

				loginPacket.writeByte((byte) ((mp + 1) * 10));
				loginPacket.writeByte((byte) (item + 1));
				loginPacket.writeByte(autoItem ? (byte) 1 : (byte) 0);
				gameCanvas.gameClient.send(loginPacket);
				break;

			case -4: // 右指示
				// On rows 1 and 2 both directions just flip between the two columns; on row 4 the
				// cursor wraps over five slots, so right from 4 goes to 0 and left from 0 goes to
				// 4 through (0 + 4) % 5.
				if (row2 == 1 || row2 == 2)
					col2 = ++col2 % 2;
				else if (row2 == 4)
					col2 = ++col2 % 5;
				break;

			case -3: // 左指示
				if (row2 == 1 || row2 == 2)
					col2 = ++col2 % 2;
				else if (row2 == 4)
					col2 = (col2 + 4) % 5;
				break;

			case -2:
				// Down stops at row 4; landing on rows 0 or 3, which have a single cell, resets
				// col2 so the selection frame and hit tests line up.
				if (row2 < 4) {
					row2++;
					if (row2 == 0 || row2 == 3)
						col2 = 0;
				}
				break;

			case -1:
				if (row2 > 0) {
					row2--;
					if (row2 == 0 || row2 == 3)
						col2 = 0;
				}
				break;

			case GameCanvas.KEY_NUM1:
			case GameCanvas.KEY_NUM2:
			case GameCanvas.KEY_NUM3:
			case GameCanvas.KEY_NUM4:
			case GameCanvas.KEY_NUM5:
				// Number keys 1 to 5 jump straight to rows 0 to 4, since KEY_NUM1 is the character
				// code 49.
				row2 = keyCode - 49;
				if (row2 == 0 || row2 == 3) {
					col2 = 0;
				}
				break;

			default:
				break;
			}
			// 关于称号
		} else if (mode == 2) {
			switch (keyCode) {
			case -5:
				if (slots != null) {
					// Switching a title on is refused when two are already active; switching one
					// off is always allowed.
					if (!slots[row2].active) {
						byte count = 0;
						for (int k = 0; k < slots.length; k++) {
							if (slots[k].active)
								++count;
						}

						if (count >= 2) {
							MessageBox messageBox = GameCanvas.getInstance().dialogBox;
							messageBox
									.show(null, "最多只能佩戴两个称号,若要继续,请先取消其中一个称号.",
											(byte) 11);
							return;
						}
					}

					slots[row2].active = !slots[row2].active;
					modified = true;
				}
				break;

			case -7:
				resetBattleState();
				break;

			case -6: // 确定键
				// Sends the kinds of the active titles, with -1 filling unused positions, and
				// keeps the panel open until onSetResult; with no change it just closes.
				if (modified) {
					byte[] slots2 = { -1, -1 };
					byte count2 = 0;
					for (int l = 0; l < slots.length; l++) {
						if (slots[l].active)
							slots2[count2++] = slots[l].kind;
					}
					GameCanvas gameCanvas2 = GameCanvas.getInstance();
					PacketBuffer loginPacket2 = GameMain.newPacket(10135);
					loginPacket2.writeByte(slots2[0]);
					loginPacket2.writeByte(slots2[1]);
					gameCanvas2.gameClient.send(loginPacket2);
					GameCanvas.sceneBusy = true;
				} else {
					resetBattleState();
				}
				break;
			case -1:
				// Up and down keep startRow within 0..visibleLength-1, so the window only scrolls
				// once the cursor reaches its top or bottom edge. Example: with visibleLength 4,
				// row2 5 and startRow 3 draw rows 2 to 5.
				if (row2 > 0) {
					row2--;
					if (startRow > 0)
						startRow--;
				}
				break;
			case -2:
				if (slots != null && row2 < slots.length - 1) {
					row2++;
					if (startRow < visibleLength - 1)
						startRow++;
				}
				break;
			default:
				break;
			}
		}
	}

	public final void paint(Graphics g) {
		// Clears the screen, draws the banner and the framed content area above the menu bar, then
		// the mode's content; the busy dialog comes last so it overlays everything.
		int screenWidth = GameCanvas.getScreenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		UiDraw.drawBannerText(title, 0, 0, g);
		int contentTop = 0 + GameImages.titleBlank.getHeight();
		UiDraw.drawNineSlice(0, contentTop, screenWidth, GameCanvas.getScreenHeight() - contentTop - (GameImages.menuWord.getHeight() + 6), GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		switch (mode) {
		case 1:
			int x = 8;
			int y = GameImages.titleBlank.getHeight() + 10;
			if (GameCanvas.wideScreen) {
				x += 10;
				y += 10;
			}
			GameCanvas ui = GameCanvas.getInstance();
			boolean recordTiles = false;
			int tileIndex = 0;
			// mapTiles is allocated and filled only on the paint that finds it null on a pointer
			// device, and later paints reuse those rectangles. Mode 1 records 11 entries in this
			// order: pickup, HP percent, HP potion, MP percent, MP potion, repair box, then the
			// five action slots. handlePointer depends on this order.
			if (ui.mapTiles == null && GameCanvas.hasPointerEvents) {
				ui.mapTiles = new int[11][4];
				recordTiles = true;
			}
			g.setColor(0);
			g.drawString("1.自动拾取", x, y, 20);
			UiDraw.fillPanel(x + UiLayout.font.stringWidth("1.自动拾取"), y, UiLayout.font.stringWidth("白色"), UiLayout.lineHeight - 2, g);
			if (recordTiles) {
				ui.mapTiles[0][0] = x + UiLayout.font.stringWidth("1.自动拾取");
				ui.mapTiles[0][1] = y;
				ui.mapTiles[0][2] = UiLayout.font.stringWidth("白色");
				ui.mapTiles[0][3] = UiLayout.lineHeight - 2;
				tileIndex++;
			}
			// The quality name is drawn in the palette colour for that quality index.
			g.setColor(UiLayout.palette[item]);
			g.drawString(textTable[item], x + UiLayout.font.stringWidth("1.自动拾取"), y, 20);
			g.setColor(0);
			g.drawString("以上的物品", x + UiLayout.font.stringWidth("1.自动拾取白色"), y, 20);
			y += UiLayout.lineHeight;
			g.drawString("2.生命值低于", x, y, 20);
			UiDraw.fillPanel(x + UiLayout.font.stringWidth("2.生命值低于"), y, UiLayout.font.stringWidth("20%"), UiLayout.lineHeight - 2, g);
			if (recordTiles) {
				ui.mapTiles[1][0] = x + UiLayout.font.stringWidth("2.生命值低于");
				ui.mapTiles[1][1] = y;
				ui.mapTiles[1][2] = UiLayout.font.stringWidth("20%");
				ui.mapTiles[1][3] = UiLayout.lineHeight - 2;
				tileIndex++;
			}
			g.setColor(255);
			g.drawString(textTable3[hp], x + UiLayout.font.stringWidth("2.生命值低于"), y, 20);
			g.setColor(0);
			g.drawString("自动使用", x + UiLayout.font.stringWidth("2.生命值低于20%"), y, 20);
			// Every cell's x comes from measuring its label prefix with the font, so each cell
			// sits right after its text.
			g.drawImage((hpItem == null ? GameImages.skillBlank : hpItem.image), x + UiLayout.font.stringWidth("2.生命值低于20%自动使用"), y, 20);
			if (recordTiles) {
				ui.mapTiles[tileIndex][0] = x + UiLayout.font.stringWidth("2.生命值低于20%自动使用");
				ui.mapTiles[tileIndex][1] = y;
				ui.mapTiles[tileIndex][2] = GameImages.skillBlank.getWidth();
				ui.mapTiles[tileIndex++][3] = GameImages.skillBlank.getHeight();
			}
			y += UiLayout.lineHeight;
			g.drawString("3.法力值低于", x, y, 20);
			UiDraw.fillPanel(x + UiLayout.font.stringWidth("3.法力值低于"), y, UiLayout.font.stringWidth("50%"), UiLayout.lineHeight - 2, g);
			if (recordTiles) {
				ui.mapTiles[tileIndex][0] = x + UiLayout.font.stringWidth("3.法力值低于");
				ui.mapTiles[tileIndex][1] = y;
				ui.mapTiles[tileIndex][2] = UiLayout.font.stringWidth("20%");
				ui.mapTiles[tileIndex++][3] = UiLayout.lineHeight - 2;
			}
			g.setColor(255);
			g.drawString(textTable3[mp], x + UiLayout.font.stringWidth("3.法力值低于"), y, 20);
			g.setColor(0);
			g.drawString("自动使用", x + UiLayout.font.stringWidth("3.法力值低于50%"), y, 20);
			g.drawImage((mpItem == null ? GameImages.skillBlank : mpItem.image), x + UiLayout.font.stringWidth("3.法力值低于50%自动使用"), y, 20);
			if (recordTiles) {
				ui.mapTiles[tileIndex][0] = x + UiLayout.font.stringWidth("3.法力值低于50%自动使用");
				ui.mapTiles[tileIndex][1] = y;
				ui.mapTiles[tileIndex][2] = GameImages.skillBlank.getWidth();
				ui.mapTiles[tileIndex++][3] = GameImages.skillBlank.getHeight();
			}
			y += UiLayout.lineHeight;
			g.drawString("4.", x, y, 20);
			g.drawImage((autoItem ? checkImage : GameImages.skillBlank), x + UiLayout.font
							.stringWidth("4."), y, 20);
			if (recordTiles) {
				ui.mapTiles[tileIndex][0] = x + UiLayout.font.stringWidth("4.");
				ui.mapTiles[tileIndex][1] = y;
				ui.mapTiles[tileIndex][2] = GameImages.skillBlank.getWidth();
				ui.mapTiles[tileIndex++][3] = GameImages.skillBlank.getHeight();
			}
			g.drawString("自动使用天工锤修理", x + UiLayout.font.stringWidth("4.") + 16, y, 20);
			y += UiLayout.lineHeight;
			g.drawString("5.设定攻击动作:", x, y, 20);
			y += UiLayout.lineHeight;
			// The shift applies after both subtractions, so the row of five 16-pixel icons plus
			// four gaps (12 or 20 pixels) is centred. Example: width 240 on a narrow screen gives
			// (240 - 80 - 12) >> 1 = 74.
			int slotsX = GameCanvas.getScreenWidth()
					- 80
					- (GameCanvas.wideScreen ? 20 : 12) >> 1;
			int slotGap = GameCanvas.wideScreen ? 5 : 3;
			for (int slot = 0; slot < 5; slot++) {
				// An empty slot shows a blank cell, kind 0 shows a fixed 16x16 region of arrow5,
				// and any other kind shows a skill icon.
				if (slots[slot] == null)
					g.drawImage(GameImages.skillBlank, slotsX + (16 + slotGap)
							* slot, y, 20);
				else if (slots[slot].kind == 0)
					UiDraw.drawImageRegion(slotsX + (16 + slotGap) * slot, y,
							GameImages.arrow5, 64, 0, 16, 16, g);
				else {
					// 技能图标在图集中的序号
					int iconIndex = slots[slot].kind - GameCanvas.getInstance().gameplayScene.frameBase;
					// The icon index is kind minus frameBase. Indices from 16 up come from
					// extraFrames[3] at column index % 16, and lower ones from the player's
					// variant strip. Example: index 18 reads x = 32 from extraFrames[3].
					if (iconIndex >= 16)
						UiDraw.drawImageRegion(slotsX + (16 + slotGap) * slot, y,
								GameImages.extraFrames[3], 16 * (iconIndex % 16), 0, 16,
								16, g);
					else
						UiDraw.drawImageRegion(slotsX + (16 + slotGap) * slot, y,
								GameImages.extraFrames[GameCanvas.getInstance().playerState.variant],
								iconIndex * 16, 0, 16, 16, g);
				}
				if (recordTiles) {
					ui.mapTiles[tileIndex][0] = slotsX + (16 + slotGap) * slot;
					ui.mapTiles[tileIndex][1] = y;
					ui.mapTiles[tileIndex][2] = GameImages.skillBlank.getWidth();
					ui.mapTiles[tileIndex++][3] = GameImages.skillBlank.getHeight();
				}
			}
			if (row2 == 4)
				UiDraw.drawSmallCornerFrame(slotsX + (16 + slotGap)
								* col2 - 2, y - 2, 19, 19,
						g);
			// 描绘选中框
			x = 8;
			// x and y are reset to the first row's origin so the frame for rows 0 to 3 can be
			// placed at y + lineHeight * row2.
			y = GameImages.titleBlank.getHeight() + 10;
			if (GameCanvas.wideScreen) {
				x += 10;
				y += 10;
			}
			int frameY = y + UiLayout.lineHeight * row2;
			switch (row2) {
			case 0:
				UiDraw.drawSmallCornerFrame(x + UiLayout.font.stringWidth("1.自动拾取") - 2, frameY
								- 2, UiLayout.font
								.stringWidth("白色")
								+ 4, UiLayout.lineHeight, g);
				break;
			case 1: // 选中第二格
			case 2: // 选中第三格
				// Rows 1 and 2 share horizontal positions, both measured from the HP row's labels.
				if (col2 == 0)
					UiDraw.drawSmallCornerFrame(x + UiLayout.font.stringWidth("2.生命值低于") - 2, frameY
									- 2, UiLayout.font
									.stringWidth("白色")
									+ 4, UiLayout.lineHeight, g);
				else {
					UiDraw.drawSmallCornerFrame(x + UiLayout.font.stringWidth("2.生命值低于20%自动使用")
									- 2, frameY - 2, 19, 19, g);
				}
				break;
			case 3: // 自动使用天工锤修理
				UiDraw.drawSmallCornerFrame(x + UiLayout.font.stringWidth("4.") - 2, frameY
						- 2, 19, 19, g);
				break;
			default:
				break;
			}

			UiDraw.drawOutlinedText("更改(OK)", GameCanvas.getScreenWidth() >> 1,
					GameCanvas.getScreenHeight() - UiLayout.lineHeight + 2, 11023619,
					0xffffff, 17, g);
			UiDraw.drawLabelPair("自动战斗", "取消", g);
			break;

		case 2:
			int rowY = GameImages.titleBlank.getHeight() + 5;
			int listWidth = GameCanvas.getScreenWidth();
			int rowHeight = Math.max(checkImage.getHeight() + 2, UiLayout.lineHeight);
			int listHeight = GameCanvas.getScreenHeight() - rowY - (GameImages.menuWord.getHeight() + 6);
			// Computed only once, as (listHeight - 5) / rowHeight - 1; for example, 200 and 20
			// give 8.
			if (visibleLength == -1)
				visibleLength = ((byte) ((listHeight - 5) / rowHeight - 1));
			g.setColor(0);
			g.drawString("显示", 10, rowY, 20);
			g.drawString("称号", 20 + (UiLayout.fontWidth << 1), rowY, 20);
			UiDraw.drawOutlinedText("更改(OK)", GameCanvas.getScreenWidth() >> 1,
					GameCanvas.getScreenHeight() - UiLayout.lineHeight + 2, 11023619,
					0xffffff, 17, g);
			UiDraw.drawLabelPair("确定", "返回", g);
			if (slots != null) {
				GameCanvas ui2 = GameCanvas.getInstance();
				boolean recordRows = false;
				// In mode 2 the recorded rectangles are indexed by the absolute row numbers drawn
				// during that first paint.
				if (ui2.mapTiles == null && GameCanvas.hasPointerEvents) {
					ui2.mapTiles = new int[visibleLength][4];
					recordRows = true;
				}
				rowY += UiLayout.lineHeight;
				int firstRow = row2 - startRow;
				if (firstRow < 0) {
					firstRow = 0;
				}
				g.setColor(0);
				for (int row = firstRow; row < firstRow + visibleLength && row < slots.length; row++) {
					// The selected row gets a highlight panel and white text; other rows use
					// colour 255 when active and black otherwise.
					if (row == row2) {
						UiDraw.fillPanel(10, rowY, listWidth - 25, rowHeight, g);
						g.setColor(0xffffff);
					} else if (slots[row].active)
						g.setColor(255);
					else
						g.setColor(0);

					if (recordRows) {
						ui2.mapTiles[row][0] = 10;
						ui2.mapTiles[row][1] = rowY;
						ui2.mapTiles[row][2] = listWidth - 25;
						ui2.mapTiles[row][3] = rowHeight;
					}

					g.drawImage((slots[row].active ? checkImage : GameImages.skillBlank), 11, rowY + 2, 20);
					UiDraw.drawClippedText(slots[row].title,
							20 + (UiLayout.fontWidth << 1),
							rowY + (rowHeight - UiLayout.font.getHeight() >> 1), listWidth - 35 - (UiLayout.fontWidth << 1), g);
					rowY += rowHeight;
				}

				// The scroll bar appears only when there are more titles than fit in the window.
				if (visibleLength < slots.length) {
					// 描绘滚动条
					UiDraw.drawIndexedBar(listWidth + 0 - 8, GameImages.titleBlank.getHeight() + 8, 7, listHeight - 16,
							row2, slots.length, g);
				}
			}
			break;
		}
		if (GameCanvas.sceneBusy)
			UiDraw.drawDialog(null, g);
	}

	public final void handlePointer(int x, int y) {
		GameCanvas gameCanvas = GameCanvas.getInstance();
		switch (mode) {
		case 1:
			// A tap near the centre of the bottom line, within two character widths either side of
			// the "更改(OK)" label, acts like key -5.
			if (y > GameCanvas.getScreenHeight() - UiLayout.lineHeight + 2
					&& x > (GameCanvas.getScreenWidth() >> 1) - (UiLayout.fontWidth << 1)
					&& x < (GameCanvas.getScreenWidth() >> 1) + (UiLayout.fontWidth << 1)) {
				handleKeyAction(-5);
				return;
			}
			int i = 0;
			int row = 0, col = 0;
			// Maps a tile index back to a cell in paint order: 0 gives row 0, 1 to 2 give row 1, 3
			// to 4 give row 2, 5 gives row 3, and 6 to 10 give row 4 at column i - 6. Tapping the
			// cell that is already selected activates it; otherwise the tap only moves the cursor.
			for (; gameCanvas.mapTiles != null && i < gameCanvas.mapTiles.length; i++) {
				if (UiDraw.isInRect(x, y, gameCanvas.mapTiles[i][0], gameCanvas.mapTiles[i][1],
						gameCanvas.mapTiles[i][2], gameCanvas.mapTiles[i][3])) {
					if (i == 0) {
						row = 0;
						col = 0;
					} else if (i > 0 && i <= 2) {
						row = 1;
						col = i - 1;
					} else if (i >= 3 && i <= 4) {
						row = 2;
						col = i - 3;
					} else if (i == 5) {
						row = 3;
					} else {
						row = 4;
						col = i - 6;
					}
					if (row == row2 && col == col2)
						handleKeyAction(-5);
					else {
						row2 = row;
						col2 = col;
					}
					return;
				}
			}
			break;
		case 2:
			if (y > GameCanvas.getScreenHeight() - UiLayout.lineHeight + 2
					&& x > (GameCanvas.getScreenWidth() >> 1) - (UiLayout.fontWidth << 1)
					&& x < (GameCanvas.getScreenWidth() >> 1) + (UiLayout.fontWidth << 1))
				handleKeyAction(-5);
			else {
				for (int j = 0; gameCanvas.mapTiles != null
						&& j < gameCanvas.mapTiles.length; j++) {
					if (UiDraw.isInRect(x, y, gameCanvas.mapTiles[j][0],
							gameCanvas.mapTiles[j][1], gameCanvas.mapTiles[j][2],
							gameCanvas.mapTiles[j][3])
							&& UiDraw.isInRect(x, y, gameCanvas.mapTiles[j][0],
									gameCanvas.mapTiles[j][1],
									gameCanvas.mapTiles[j][2], gameCanvas.mapTiles[j][3])) {
						// The tile index minus startRow becomes a count of up (-1) or down (-2)
						// presses replayed through keyPressed; zero means the tapped row is the
						// selected one, so it is toggled with -5.
						j -= startRow;
						if (j < 0) {
							for (int _j = 0; _j < -(j); _j++)
								gameCanvas.keyPressed(-1);
						} else if (j > 0) {
							for (int _j = 0; _j < j; _j++)
								gameCanvas.keyPressed(-2);
						} else
							gameCanvas.keyPressed(-5);
						return;
					}
				}
			}
			break;
		}

		return;
	}

	public final void onUseItemResult(PacketBuffer buf) {
		// Handles the reply to the auto-battle request. A non-negative state starts the hunt with
		// the slots and that state, then closes the panel. Negative states show a message and
		// leave the panel open: -1 to -4 have fixed texts, and any other value shows its number.
		GameCanvas.sceneBusy = false;
		GameCanvas gameCanvas = GameCanvas.getInstance();
		int state = buf.readInt();
		if (state >= 0) {
			gameCanvas.gameplayScene.startHunt(slots, state);
			resetBattleState();
		} else {
			MessageBox messageBox;
			switch (state) {
			case -1:
				messageBox = gameCanvas.dialogBox;
				messageBox.show(null, "物品使用错误:自动托管道具不存在.", (byte) 11);
				return;

			case -2:
				messageBox = gameCanvas.dialogBox;

				messageBox.show(null, "物品使用错误:自动托管道具类型不正确.",
						(byte) 11);
				return;

			case -3:
				messageBox = gameCanvas.dialogBox;

				messageBox.show(null, "物品使用错误:自动托管道具已失效.", (byte) 11);
				return;

			case -4:
				messageBox = gameCanvas.dialogBox;

				messageBox.show(null, "物品使用错误:您还未购买天工锤道具.", (byte) 11);
				return;
			}

			messageBox = gameCanvas.dialogBox;
			String message = new StringBuffer().append("物品使用错误:错误类型=").append(state).toString();
			messageBox.show(null, message, (byte) 11);
			return;
		}
	}

	public final void setItem(boolean flag, Item2 cur) {
		// A true flag targets the HP potion and false the MP potion. Null clears the choice;
		// otherwise a new SpriteSlot keeps cur.count as the id to send and cur.icon for drawing.
		if (flag) {
			if (cur == null) { // 没物品时返回空
				hpItem = null;
				return;
			}
			hpItem = new SpriteSlot();
			hpItem.frame = cur.count;
			hpItem.image = cur.icon;
		} else {
			if (cur == null) { // 没物品时返回空
				mpItem = null;
				return;
			}
			mpItem = new SpriteSlot();
			mpItem.frame = cur.count;
			mpItem.image = cur.icon;
		}
	}

	public final void addSlot(SaveData2 item) {
		// Replaces the slot at col2, which stays within 0..4 on the action row and so matches the
		// five-entry array.
		slots[col2] = item;
	}

	public final void onSlotsReceived(PacketBuffer buf) {
		// Reply layout: a count byte, that many pairs of kind byte and title string, then an
		// active count followed by that many active kinds. A count of 0 or less only shows a
		// message and leaves slots unchanged. Each active kind marks the first title with that
		// kind, and kinds with no match are ignored.
		GameCanvas.sceneBusy = false;
		byte state = buf.readByte();

		if (state <= 0) {
			MessageBox messageBox = GameCanvas.getInstance().dialogBox;
			messageBox
					.show(null, "您当前没有任何可以显示的称号,您可以通过参加武林大会等活动获得各种称号,并在此界面设置其中的2个作为显示的称号.",
							(byte) 11);
		} else {
			slots = new SaveData2[state];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new SaveData2();
				slots[i].kind = buf.readByte();
				slots[i].title = buf.readString();
			}

			state = buf.readByte();
			for (int i = 0; i < state; i++) {
				byte activeKind = buf.readByte();
				for (int j = 0; j < slots.length; j++) {
					if (slots[j].kind == activeKind) {
						slots[j].active = true;
						break;
					}
				}
			}
		}
	}

	public final void onSetResult(PacketBuffer buf) {
		// Busy and modified are cleared before the result is read, so after any reply new toggles
		// are tracked from scratch; code 0 uses dialog type 19, and everything else uses 11.
		GameCanvas gameCanvas = GameCanvas.getInstance();
		GameCanvas.sceneBusy = false;
		modified = false;

		byte state = buf.readByte();
		switch (state) {
		case 0:
			MessageBox messageBox = gameCanvas.dialogBox;

			messageBox.show(null, "设置成功!", (byte) 19);
			return;
		case 1:
			messageBox = gameCanvas.dialogBox;

			messageBox.show(null, "设置失败:您没有该类型的称号!",
					(byte) 11);
			return;
		default:
			messageBox = gameCanvas.dialogBox;
			String s = new StringBuffer().append("设置失败:错误类型=").append(state).toString();

			messageBox.show(null, s, (byte) 11);
			return;
		}
	}

	private static void resetBattleState() { // 这个回复正常状态
		// Returns the canvas to state 30 and drops its panel and key config references.
		GameCanvas.getInstance().setSystemState((byte) 30);
		GameCanvas.getInstance().autoBattlePanel = null;
		GameCanvas.getInstance().keyConfigScreen = null;
	}

	/**
	 * 设置数据
	 */
	public final void setCurrentValue(int i) {
		// Writes the chosen index into the field of the cursor row: quality on row 0, HP percent
		// on row 1, MP percent on row 2; other rows only print a log line. The index must fit its
		// table, because paint reads textTable[item] and textTable3[hp] directly.
		switch (row2) {
		case 0:
			item = i;// 哪个种类
			break;

		case 1:
			hp = i;// 多少百分比
			break;

		case 2:
			mp = i;// 多少百分比
			break;

		default:
			System.out.println("------------- selectItemType ?--------------");
			break;
		}
	}

	/**
	 * Leaves every field at its default (mode 0, slots null, visibleLength 0), so key handling
	 * does nothing and paint draws only the frame.
	 */
	public AutoBattlePanel() {
	}

	/**
	 * 计算路径
	 */
	public static byte[] computePathCodes(byte[][] obstacle, byte[] position, int startX, int startY, int targetX, int targetY) {
		// Runs PathFinder on the grid and turns its waypoint list into one direction code per
		// step; a null route gives an empty array.
		PathFinder pathFinder = new PathFinder(obstacle, position);
		Vector waypoints = pathFinder.findPath(startX, startY, targetX, targetY);

		Vector directions = new Vector();
		if (waypoints == null) {
			return new byte[0];
		}

		// Each pass reads the first two waypoints and then removes the first, so count is fixed
		// before the loop, and n waypoints give n - 1 codes.
		for (int i = 0, count = waypoints.size(); i < count - 1; i++) {
			Point curPos = (Point) waypoints.elementAt(0);
			Point nextPos = (Point) waypoints.elementAt(1);

			int x0 = curPos.x;
			int y0 = curPos.y;
			int x1 = nextPos.x;
			int y1 = nextPos.y;

			// Codes: same y moving left gives 2 and moving right gives 3; same x with y decreasing
			// gives 0 and with y increasing gives 1. A diagonal or repeated point stays 0.
			// Example: (3,5) to (2,5) gives 2.
			byte action = 0;
			if (y0 == y1) {
				if (x0 > x1) {
					action = 2;
				} else if (x0 < x1) {
					action = 3;
				}
			}

			if (x0 == x1) {
				if (y0 > y1) {
					action = 0;
				} else if (y0 < y1) {
					action = 1;
				}
			}
			directions.addElement(new Byte(action));

			waypoints.removeElementAt(0);
		}

		// Copies the Vector of Byte objects into a plain byte array in step order.
		byte[] results = null;
		results = new byte[directions.size()];

		for (int i = 0; i < results.length; i++) {
			results[i] = ((Byte) directions.elementAt(i)).byteValue();
		}
		return results;
	}
}
