/*
 * Runs a popup list of items filled from server packets and lets the user move a selection, open a
 * detail panel, confirm a row or close the list. One list is built by loadItems and driven by
 * handleKey. Another is built by loadPickup and driven by handleAction, and handlePointer sends
 * taps to one or the other depending on whether getSystemState2() is 31. Every method works on the
 * same items, selectedIndex, ignoreKey and itemBounds state. Each request sets
 * GameCanvas.sceneBusy, and all input handlers then return early until updateDetail, applyResult
 * or loadItems clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;

public final class PickupMenu {
	/**
	 * Both loaders fill row 0 as a header row with expiresAt -1, and the rows after it come from
	 * the packet.
	 */
	private Item2[] items = null;
	/**
	 * This starts at 1, and handleKey never goes below 1, so its list cannot reach the header row
	 * by keys. handleAction can go down to 0.
	 */
	private int selectedIndex = 1;

	public ScreenState host = null;

	/**
	 * Key 35 sets this, and it also marks the detail panel as open. The next up or down key still
	 * moves the selection and closes the panel, while the next confirm or close key only closes
	 * the panel.
	 */
	private boolean ignoreKey = false;
	/**
	 * Holds one rectangle per row plus two more, at index items.length for the details button and
	 * items.length+1 for the close button. paint rebuilds it on pointer devices after it has been
	 * set to null.
	 */
	private int[][] itemBounds = null;

	/**
	 * Key codes handled: -1 and -2 move the selection, -7 closes, -5 and -6 confirm, and 35 opens
	 * details. Paths that end in break reach the itemBounds reset at the end, and paths that end
	 * in return skip it.
	 */
	public final void handleKey(int key) {
		if (items == null) {
			return;
		}

		if (GameCanvas.sceneBusy) {
			return;
		}

		switch (key) {
		case -1:
			// With selectedIndex at 1, a -1 key changes nothing, so the header row stays
			// unselectable.
			if (selectedIndex > 1) {
				selectedIndex--;
				if (ignoreKey) {
					ignoreKey = false;
					break;
				}
			}
			return;

		case -2:
			if (selectedIndex < items.length - 1) {
				selectedIndex++;
				if (ignoreKey) {
					ignoreKey = false;
					break;
				}
			}
			return;

		case -7:
			if (ignoreKey) {
				ignoreKey = false;
				break;
			}
			selectedIndex = 1;
			items = null;
			// Unlike the close path in handleAction, this one also sets gameplayScene.blocked
			// before switching to system state 30.
			GameCanvas.getInstance().gameplayScene.blocked = true;
			GameCanvas.getInstance().setSystemState((byte) 30);
			return;

		case -5:
		case -6:
			if (ignoreKey) {
				ignoreKey = false;
				break;
			}
			if (selectedIndex >= 0 && selectedIndex < items.length) {
				GameCanvas game = GameCanvas.getInstance();
				// Sends packet 10712 with the chosen row's count and the player flags, then blocks
				// input until a reply clears sceneBusy.
				PacketBuffer packet = GameMain.newPacket(10712);
				packet.writeInt(items[selectedIndex].count);
				packet.writeInt(game.playerState.flags);
				game.gameClient.send(packet);
				game.setSystemState((byte) 30);
				GameCanvas.sceneBusy = true;
			}
			return;

		case 35:
			ignoreKey = true;
			// -1 marks the header row, -2 the gold entry; neither has details to fetch
			if (items[selectedIndex].expiresAt == -1L
					|| items[selectedIndex].expiresAt == -2L) {
				return;
			}

			// A detail request is sent only while the description is still null, so a row's text
			// is fetched at most once per list.
			if (items[selectedIndex].description == null) {
				GameCanvas.sceneBusy = true;
				PacketBuffer packet = GameMain.newPacket(10708);
				packet.writeInt(host.data.unlockLevel);
				packet.writeLong(items[selectedIndex].expiresAt);
				GameCanvas.getInstance().gameClient.send(packet);
			}
			// Resets itemBounds because paint moves the list up on short screens while the panel
			// is open, so the old tap rectangles would be wrong.
			break;

		default:
			return;
		}

		itemBounds = null;
	}

	public final void loadItems(PacketBuffer packet) {
		// When the count is 0, a dialog is shown and items are left untouched. Otherwise there are
		// count+1 rows: a count of 3 gives a header plus rows 1 to 3.
		byte count = packet.readByte();
		GameCanvas game = GameCanvas.getInstance();
		GameCanvas.sceneBusy = false;
		if (count == 0) {
			game.dialogBox.show(
					null,
					"B\u1ea1n kh\u00f4ng c\u00f3 m\u1eb7t h\u00e0ng n\u00e0o s\u1ef1 h\u1ed3i sinh, \u0111\u1ea7u ti\u00ean c\u00e1c trung t\u00e2m mua s\u1eafm \u0111\u1ec3 mua!",
					(byte) 14);
			game.setSystemState((byte) 30);
			return;
		}

		selectedIndex = 1;
		items = new Item2[count + 1];

		for (int i = 0; i < items.length; i++) {
			items[i] = new Item2();

			if (i == 0) {
				items[i].label = "danh s\u00e1ch C\u00e1c b\u00e0i vi\u1ebft";
				items[i].description = "T\u1ea5t c\u1ea3 c\u00e1c m\u1ee5c c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng \u0111\u1ec3 h\u1ed3i sinh";
				items[i].expiresAt = -1L;
			} else {
				items[i].count = packet.readInt();
				items[i].label = packet.readString();
				items[i].icon = GameImages
						.loadFromResource("/image/item/"
								+ (packet.readByte() & 255) + ".png");
				items[i].description = packet.readString();
			}
		}
	}

	/**
	 * Handles the same key codes as handleKey for the list built by loadPickup, except that row 0
	 * can be selected here.
	 */
	public final void handleAction(int type) {
		if (items == null) {
			return;
		}
		if (GameCanvas.sceneBusy) {
			return;
		}
		switch (type) {
		case -1:
			if (selectedIndex > 0) {
				selectedIndex--;
				if (ignoreKey) {
					ignoreKey = false;
					break;
				}
			}
			return;
		case -2:
			if (selectedIndex < items.length - 1) {
				selectedIndex++;
				if (ignoreKey) {
					ignoreKey = false;
					break;
				}
			}
			return;
		case -7:
			if (ignoreKey) {
				ignoreKey = false;
				break;
			}
			selectedIndex = 1;
			items = null;

			GameCanvas.getInstance().setSystemState((byte) 30);
			return;
		case -5:
		case -6:
			if (ignoreKey) {
				ignoreKey = false;
				break;
			}
			if ((selectedIndex >= 0) && (selectedIndex < items.length)) {
				// With no host there is no unlockLevel to send, so a failure dialog is shown
				// instead of a request.
				if (host != null) {
					PacketBuffer packet;
					// Row 0 sends 10707 with only unlockLevel. Every other row sends 10704 with
					// the row's expiresAt as its id, and the money row sends 0 as its id.
					if (items[selectedIndex].expiresAt == -1L) {
						packet = GameMain.newPacket(10707);
						packet.writeInt(host.data.unlockLevel);
					} else {
						packet = GameMain.newPacket(10704);
						packet.writeInt(host.data.unlockLevel);
						if (items[selectedIndex].expiresAt == -2L) {
							packet.writeLong(0L);
						} else {
							packet
									.writeLong(items[selectedIndex].expiresAt);
						}
					}
					GameCanvas.getInstance().gameClient.send(packet);
					GameCanvas.sceneBusy = true;
				} else {
					GameCanvas.getInstance().dialogBox
							.show(
									"Pickup fails",
									"G\u00f3i \u0111\u00e3 bi\u1ebfn m\u1ea5t ...",
									(byte) 19);
				}
			}
			return;
		case 35:
			ignoreKey = true;
			if (items[selectedIndex].expiresAt == -1L
					|| items[selectedIndex].expiresAt == -2L) {

				return;
			}
			if (items[selectedIndex].description == null) {
				GameCanvas.sceneBusy = true;
				PacketBuffer packet = GameMain.newPacket(10708);
				packet.writeInt(host.data.unlockLevel);
				packet.writeLong(items[selectedIndex].expiresAt);
				GameCanvas.getInstance().gameClient.send(packet);
			}
			break;
		default:
			return;
		}
		itemBounds = null;
	}

	/**
	 * The first rectangle that holds the point decides the action. This needs paint to have built
	 * itemBounds first. Tapping an unselected row selects it, and tapping the selected row
	 * confirms it. A tap can select row 0 even in the handleKey list. With 3 rows, index 3 is the
	 * details button and index 4 is close.
	 */
	public final void handlePointer(int x, int y) {
		if (GameCanvas.sceneBusy) {
			return;
		}

		int i = 0;
		while (i < items.length + 2) {
			boolean inRect = UiDraw.isInRect(x, y, this.itemBounds[i][0],
					this.itemBounds[i][1], this.itemBounds[i][2],
					this.itemBounds[i][3]);
			if (!inRect) {
				i++;
				continue;
			}
			if (i < items.length) {
				if (selectedIndex == i) {
					if (31 == GameCanvas.getInstance().getSystemState2()) {
						handleAction(-5);

					} else {
						handleKey(-5);
					}
				} else {
					selectedIndex = i;
				}
			} else {
				if (31 == GameCanvas.getInstance().getSystemState2()) {
					if (i == items.length) {
						handleAction(35);
					} else if (i == items.length + 1) {
						handleAction(-7);
					}
				} else {
					if (i == items.length) {
						handleKey(35);
					} else if (i == items.length + 1) {
						handleKey(-7);
					}
				}
			}
			break;
		}
	}

	public final void paint(Graphics graphics) {
		int x;
		int y;
		int i;
		int j;
		boolean recordBounds = false;
		if (items == null) {
			UiDraw.drawDialog(null, graphics);
			return;
		}

		// In this method x is the panel width, y is its left edge centred on screen, j is the
		// total height and i is the pen's vertical position. For example, a 240-wide screen with a
		// width of 130 gives a left edge of 55.
		x = !GameCanvas.wideScreen ? 130 : 140;
		y = GameCanvas.getScreenWidth() - x >> 1;
		j = items.length * UiLayout.lineHeight + 20 + UiLayout.lineHeight;
		i = GameCanvas.getScreenHeight() - j >> 1;
		// While the detail panel is open on screens shorter than 300, the top is halved so that
		// the panel below has room.
		if (ignoreKey && (GameCanvas.getScreenHeight() < 300)) {
			i -= i >> 1;
		}

		// The list box leaves out the button strip height of 10+lineHeight, which gets its own box
		// below.
		UiDraw.drawNineSlice(y, i, x, j - (10 + UiLayout.lineHeight),
				GameImages.messageBlank, 0, 0, GameImages.messageBlank
						.getWidth(), GameImages.messageBlank.getHeight(),
				graphics);

		i += 5;
		// Rectangles are recorded only on pointer devices, and only in the first frame after
		// itemBounds was set to null.
		if (this.itemBounds == null && GameCanvas.hasPointerEvents) {
			this.itemBounds = new int[items.length + 2][4];
			recordBounds = true;
		}

		int a;
		String text;
		for (a = 0; a < items.length; a++) {
			if (a == selectedIndex) {
				UiDraw.fillPanel(y + 20, i, x - 28, UiLayout.lineHeight - 2,
						graphics);

				UiDraw.drawIcon(y + 6, i + 3, graphics);
			}

			if (recordBounds) {
				itemBounds[a][0] = y + 20;
				itemBounds[a][1] = i;
				itemBounds[a][2] = x - 28;
				itemBounds[a][3] = UiLayout.lineHeight - 2;
			}
			if (items[a] != null) {
				if (items[a].expiresAt == -1L) {

					graphics.setColor(0);
					graphics.drawString(items[a].label,
							GameCanvas.getScreenWidth() >> 1, i, 17);
				} else {
					graphics.setColor(16737792);

					// Centres the 18-pixel icon in the row: a lineHeight of 24 gives an offset of
					// 3.
					int iconOffset = UiLayout.lineHeight - 18 >> 1;
					graphics.drawImage(items[a].icon, y + 21, i + iconOffset, 20);

					graphics.setColor(UiLayout.palette[items[a].level]);
					graphics.drawString(items[a].label, y + 39, i, 20);

					graphics.setColor(16737792);
					// Draws the slot number as 5-pixel digits cut from icon02. For slot 12, the
					// tens glyph starts at column 5 and the units glyph at column 10, with the
					// units glyph right-aligned to the icon.
					if (items[a].expiresAt != -2L && items[a].slot > 0) {
						iconOffset += 16 - GameImages.icon02.getHeight();

						if (items[a].slot > 9) {
							UiDraw.drawImageRegion(y + 21 + 16 - 10, i + iconOffset,
									GameImages.icon02,
									5 * (items[a].slot / 10), 0, 5,
									GameImages.icon02.getHeight(), graphics);
						}
						UiDraw.drawImageRegion(y + 21 + 16 - 5, i + iconOffset,
								GameImages.icon02, 5 * (items[a].slot % 10), 0,
								5, GameImages.icon02.getHeight(), graphics);
					}
				}
				// The pen moves down only for rows that are not null.
				i += UiLayout.lineHeight;
			}
		}

		i += 4;

		a = 10 + UiLayout.lineHeight;
		UiDraw.drawNineSlice(y, i, x, a, GameImages.messageBlank, 0, 0,
				GameImages.messageBlank.getWidth(),
				GameImages.messageBlank.getHeight(), graphics);

		i += 5;

		graphics.setColor(1326078);
		text = "Th\u00f4ng tin chi ti\u1ebft #";

		// Anchor 17 is HCENTER|TOP, so the two buttons are centred at one quarter and two thirds
		// of the panel width. Their tap rectangles start half a string width to the left.
		graphics.drawString(text, y + (x >> 2), i, 17);

		if (recordBounds) {
			itemBounds[items.length][0] = y + (x >> 2)
					- UiLayout.font.stringWidth(text) / 2;
			itemBounds[items.length][1] = i;
			itemBounds[items.length][2] = UiLayout.font.stringWidth(text);
			itemBounds[items.length][3] = UiLayout.lineHeight;
		}

		text = "\u0110\u00f3ng l\u1ea1i";

		graphics.drawString(text, y + (x - (x / 3)) + 5, i, 17);
		if (recordBounds) {
			itemBounds[items.length + 1][0] = y + (x - (x / 3)) + 5
					- UiLayout.font.stringWidth(text) / 2;
			itemBounds[items.length + 1][1] = i;
			itemBounds[items.length + 1][2] = UiLayout.font.stringWidth(text);
			itemBounds[items.length + 1][3] = UiLayout.lineHeight;
		}
		x = GameCanvas.getScreenWidth();
		// The detail panel spans the full screen width, from just below the button strip down to
		// 16 or 27 pixels above the bottom.
		y = i + (a - 6);

		i = GameCanvas.getScreenHeight()
				- (!GameCanvas.wideScreen ? 16 : 27) - y;

		if (ignoreKey) {
			UiDraw.drawNineSlice(0, y, x, i, GameImages.messageBlank, 0, 0,
					GameImages.messageBlank.getWidth(),
					GameImages.messageBlank.getHeight(), graphics);

			if (items[selectedIndex].description != null) {
				graphics.setColor(1326079);
				UiDraw.drawScrollingText(items[selectedIndex].description, 10,
						y + 5, x - 20, i - 10, graphics);
			}
		}

		// The busy overlay is drawn last so that it covers the whole menu.
		if (GameCanvas.sceneBusy)
			UiDraw.drawDialog(null, graphics);
	}

	public final void loadPickup(PacketBuffer packet) {
		// A negative money value aborts with a dialog. Zero adds no money row, so 3 items with
		// money 50 give 5 rows: all, $ 50, then three items.
		short money = packet.readShort();
		if (money < 0) {
			GameCanvas.getInstance().setSystemState((byte) 30);
			GameCanvas.getInstance().dialogBox.show("Pickup fails",
					"G\u00f3i \u0111\u00e3 bi\u1ebfn m\u1ea5t ...", (byte) 11);
			return;
		}

		items = new Item2[packet.readByte() + (money == 0 ? 1 : 2)];
		itemBounds = null;
		// Starts on the All pick up row, so a confirm right away takes everything.
		selectedIndex = 0;

		for (int i = 0; i < items.length; i++) {
			items[i] = new Item2();

			if (i == 0) {
				items[i].label = "All pick up";
				items[i].description = "T\u1ea5t c\u1ea3 c\u00e1c item \u0111\u01b0\u1ee3c nh\u1eb7t v\u00e0 v\u00e0o trong t\u00fai.";
				items[i].expiresAt = -1L;
				items[i].level = 7;
			} else if (money == 0 || i != 1) {
				items[i].expiresAt = packet.readLong();
				items[i].label = packet.readString();
				items[i].slot = packet.readByte();
				items[i].icon = GameImages
						.loadFromResource("/image/item/"
								+ (packet.readByte() & 255) + ".png");
				// The level is stored one lower than received and used as an index into
				// UiLayout.palette, while the special rows use 7.
				items[i].level = (byte) (packet.readByte() - 1);
			} else {
				items[i].label = ("$ " + money);
				items[i].expiresAt = -2L;
				items[i].description = "Nh\u1eb7t v\u00e0ng.";
				items[i].icon = GameImages.loadFromResource("/image/item/"
						+ 0 + ".png");
				items[i].level = 7;
			}
		}

		if (GameCanvas.getInstance().gameplayScene.alertPending) {
			// When an alert is pending, the list confirms itself at once, which sends 10707 for
			// row 0.
			handleAction(-5);
		}
	}

	public final void updateDetail(PacketBuffer packet) {
		// This relies on selectedIndex being unchanged since the request, which holds because
		// every input handler returns early while sceneBusy is set.
		items[selectedIndex].description = packet.readString();
		GameCanvas.sceneBusy = false;
	}

	public final void applyResult(PacketBuffer packet, boolean pickedAll) {
		// Result 0 closes the list or removes the selected row. Result 1 closes it with a dialog.
		// Result 2 rebuilds it from the ids the server sends.
		byte resultType = packet.readByte();

		switch (resultType) {
		case 0:
			// Closes the list when everything was picked or at most the header and one row remain.
			// Otherwise it drops the selected row, so 4 rows with row 2 selected become 3.
			if (pickedAll || items.length <= 2) {
				GameCanvas.getInstance().setSystemState((byte) 30);
				items = null;
				itemBounds = null;
			} else {
				Item2[] newItems = new Item2[items.length - 1];
				int index = 0;
				for (int i = 0; i < items.length; i++) {
					if (i != selectedIndex) {
						newItems[index++] = items[i];
					}
				}

				items = newItems;
				itemBounds = null;
			}
			selectedIndex = 1;
			break;

		case 1:
			selectedIndex = 1;
			items = null;
			GameCanvas.getInstance().setSystemState((byte) 30);
			GameCanvas.getInstance().dialogBox
					.show("Pickup fails", "G\u00f3i \u0111\u00e3 bi\u1ebfn m\u1ea5t ...",
							(byte) 19);
			break;

		case 2:
			// Keeps row 0 and every row whose expiresAt matches a received id. If the count byte
			// is 2 and one id is not found, 3 slots compact down to 2 rows.
			Item2[] newItems = new Item2[packet.readByte() + 1];

			for (int i = 0; i < newItems.length; i++) {
				if (i != 0) {
					long expiresAt = packet.readLong();

					for (int j = 0; j < items.length; j++) {
						if (items[j].expiresAt == expiresAt) {
							newItems[i] = items[j];
							break;
						}
					}
				} else {
					newItems[i] = items[0];
				}
			}

			int kept = 0;
			for (int i = 0; i < newItems.length; i++) {
				if (newItems[i] != null) {
					newItems[kept++] = newItems[i];
				}
			}
			items = new Item2[kept];
			System.arraycopy(newItems, 0, items, 0, kept);
			itemBounds = null;
			// The selection is kept if it is still in range, and reset to row 0 otherwise.
			if (selectedIndex >= items.length) {
				selectedIndex = 0;
			}
			GameCanvas.getInstance().dialogBox.show("Pickup fails",
					"ba l\u00f4 c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u1ea7y ...", (byte) 19);
			break;
		}

		// Input is unblocked for every result byte, including values this switch does not handle.
		GameCanvas.sceneBusy = false;
	}
}
