/*
 * Drives three list screens fed by server packets: readTabs fills per-tab rank and name rows for
 * paint and keyPressed, readRankings fills a sprite list for paintList and keyPressedList, and
 * readItems fills one tab of multi-column records for paintDetail and keyPressedDetail. Each
 * reader clears GameCanvas.sceneBusy and switches the canvas to a new system state. All views
 * share one cursor: mList_Index is the selected row and mList_MenuSize its slot within a window of
 * mList_Current visible rows, so the first shown row is their difference. Taps go through
 * onPointerItems, which matches row rectangles that painting stored in canvas.mapTiles and replays
 * key codes.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;

public final class RankingScreen
{

	private GameCanvas canvas = GameCanvas.getInstance();
	/**
	 * Column x offsets for paintList, built on its first call; only the [n][0] entries are used.
	 */
	private int[][] mList_XOff;
	/**
	 * One twelfth of the screen width minus 10, the unit paintList uses for column positions and
	 * text widths.
	 */
	private int mSub_Width;
	/**
	 * Number of visible rows; -1 until the first paint derives it from the list area height.
	 */
	private int mList_Current;
	/**
	 * Absolute index of the selected row in the current list.
	 */
	private int mList_Index;
	/**
	 * Slot of the selected row within the visible window, kept between 0 and mList_Current - 1 by
	 * the key handlers.
	 */
	private int mList_MenuSize;
	private CharacterSprite[] mList_CViter;
	private String[] mFrm_TabNames;
	private byte mTab_Index;
	/**
	 * Detail-view column headers; their count is also the number of tags read for each record.
	 */
	private String[] columnNames;
	/**
	 * Rows per tab; in the detail view a null tab entry means not loaded yet, which is what
	 * requestItems checks before sending.
	 */
	private StoredRecord[][] tabRows;
	/**
	 * Byte taken from each readItems response and written back as the first field of the next
	 * requestItems packet.
	 */
	private byte mList_Addon0;
	/**
	 * Cached centre x of each detail column; an entry of 0 means not computed, and readItems
	 * resets the array when headers change.
	 */
	private int[] columnX;

	public RankingScreen()
	{
		mList_XOff = null;
		mSub_Width = 0;
		// Starting at -1 makes the first paint compute how many rows fit.
		mList_Current = -1;
		mList_Index = 0;
		mList_MenuSize = 0;
		mList_CViter = null;
		mFrm_TabNames = null;
		mTab_Index = 0;
		columnNames = null;
		tabRows = null;
		mList_Addon0 = 0;
		columnX = null;
	}

	/**
	 * Reads a tab count, then per tab one ignored byte, a caption and a row count, each row being
	 * a short rank stored as text in tags[0] and a name in tags[1].
	 */
	public final void readTabs(PacketBuffer packetbuffer)
	{
		byte byte0 = packetbuffer.readByte();
		tabRows = new StoredRecord[byte0][];
		mFrm_TabNames = new String[byte0];
		for(int i = 0; i < byte0; i++)
		{
			// Read only to advance the buffer; the value is discarded.
			packetbuffer.readByte();
			// With several tabs each caption gets a 1-based number prefix, so the second tab's
			// caption starts with "2".
			if(byte0 > 1)
				mFrm_TabNames[i] = (new StringBuffer()).append(i + 1).append("").append(packetbuffer.readString()).toString();
			else
				mFrm_TabNames[i] = packetbuffer.readString();
			int j = packetbuffer.readByte();
			tabRows[i] = new StoredRecord[j];
			for(int k = 0; k < j; k++)
			{
				StoredRecord listmodel = new StoredRecord();
				listmodel.tags = new String[2];
				listmodel.tags[0] = (new StringBuffer()).append(packetbuffer.readShort()).append("").toString();
				listmodel.tags[1] = packetbuffer.readString();
				tabRows[i][k] = listmodel;
			}

		}

		// Clearing the busy flag lets key handlers run again and removes the waiting dialog that
		// paint overlays.
		GameCanvas.sceneBusy = false;
		canvas.setSystemState((byte)86);
	}

	/**
	 * Each entry carries layer2 (drawn as the rank), label, label2 and frameTime (drawn in the
	 * last column).
	 */
	public final void readRankings(PacketBuffer packetbuffer)
	{
		byte byte0 = packetbuffer.readByte();
		mList_CViter = new CharacterSprite[byte0];
		for(int i = 0; i < byte0; i++)
		{
			CharacterSprite cl = new CharacterSprite();
			cl.layer2 = packetbuffer.readByte();
			cl.label = packetbuffer.readString();
			cl.label2 = packetbuffer.readString();
			cl.frameTime = packetbuffer.readInt();
			mList_CViter[i] = cl;
		}

		GameCanvas.sceneBusy = false;
		canvas.setSystemState((byte)84);
	}

	public final void paint(Graphics g)
	{
		int i = GameCanvas.getScreenWidth();
		int j = UiLayout.lineHeight;
		g.setColor(0x5b7d83);
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		UiDraw.drawNineSlice(0, 0, i, j, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g);
		if(mFrm_TabNames != null)
		{
			// Each tab gets an equal share of the width: a 240 px screen with 3 tabs gives 80 px
			// tabs, and the second caption is centred at 80 + 40 = 120 (anchor 17 centres
			// horizontally at the top).
			int k = i / mFrm_TabNames.length;
			UiDraw.drawNineSlice(k * mTab_Index, 0, k, j, GameImages.menuSelect, 0, 0, GameImages.menuSelect.getWidth(), GameImages.menuSelect.getHeight(), g);
			for(int i1 = 0; i1 < mFrm_TabNames.length; i1++)
			{
				g.setColor(i1 == mTab_Index ? 0xffffff : 0x143bff);
				g.drawString(mFrm_TabNames[i1], k * i1 + (k >> 1), 2, 17);
			}

		}
		int l = 0 + j;
		// List height is the screen minus the tab strip and the soft-key bar, which is the
		// menuWord image height plus 6.
		int j1 = GameCanvas.getScreenHeight() - l - (GameImages.menuWord.getHeight() + 6);
		UiDraw.drawNineSlice(0, l, i, j1, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		// One line is kept for the column header, so a 200 px area with 20 px lines shows 9 rows.
		if(mList_Current == -1)
			mList_Current = j1 / UiLayout.lineHeight - 1;
		// First visible row; clamped at 0 in case the slot exceeds the index.
		int k1 = mList_Index - mList_MenuSize;
		if(k1 < 0)
			k1 = 0;
		if(tabRows != null)
		{
			boolean flag = false;
			// Row rectangles are recorded only on the paint that allocates mapTiles, indexed by
			// absolute row number, for onPointerItems to hit-test.
			if(canvas.mapTiles == null && GameCanvas.hasPointerEvents)
			{
				canvas.mapTiles = new int[mList_Current][4];
				flag = true;
			}
			l += 7;
			g.setColor(0);
			g.drawString("No. sessions", 15, l, 20);
			g.drawString("Zhu Lei", i - 15, l, 24);
			for(int l1 = k1; l1 < k1 + mList_Current && tabRows[mTab_Index] != null && l1 < tabRows[mTab_Index].length; l1++)
			{
				// Null rows are skipped and take no line.
				if(tabRows[mTab_Index][l1] == null)
					continue;
				l += j;
				if(l1 == mList_Index)
					UiDraw.fillPanel(6, l, i - 15, j - 2, g);
				if(flag)
				{
					canvas.mapTiles[l1][0] = 6;
					canvas.mapTiles[l1][1] = l;
					canvas.mapTiles[l1][2] = i - 15;
					canvas.mapTiles[l1][3] = j - 2;
				}
				g.setColor(0);
				// The rank is shifted right by the pixel width of one fixed character.
				g.drawString(tabRows[mTab_Index][l1].tags[0], 15 + UiLayout.font.stringWidth("\u7B2C"), l, 20);
				g.drawString(tabRows[mTab_Index][l1].tags[1], i - 15, l, 24);
			}

			// The scrollbar appears only when the tab has more rows than fit.
			if(tabRows[mTab_Index] != null && mList_Current < tabRows[mTab_Index].length)
				UiDraw.drawIndexedBar(i - 9, j + 8, 7, j1 - 16, mList_Index, tabRows[mTab_Index].length, g);
		}
		UiDraw.drawLabelPair(null, "Quay tr\u1EDF l\u1EA1i", g);
		if(GameCanvas.sceneBusy)
			UiDraw.drawDialog(null, g);
	}

	public final void pointerPressed(int i, int j)
	{
		onPointerItems(i, j);
	}

	/**
	 * Ignored while a request is pending; -4 and -3 step to the next or previous tab without
	 * wrapping, -2 and -1 move the cursor, -7 leaves the screen.
	 */
	public final void keyPressed(int i)
	{
		if(GameCanvas.sceneBusy)
			return;
		switch(i)
		{
		case -4: 
			if(tabRows != null && mTab_Index < mFrm_TabNames.length - 1)
			{
				mTab_Index++;
				// Switching tab resets the cursor to the top of the new list.
				mList_MenuSize = 0;
				mList_Index = 0;
			}
			break;

		case -3: 
			if(mTab_Index > 0)
			{
				mTab_Index--;
				mList_MenuSize = 0;
				mList_Index = 0;
			}
			break;

		case -2: 
			if(tabRows != null && mList_Index < tabRows[mTab_Index].length - 1)
			{
				mList_Index++;
				// Once the selection reaches the last visible slot the slot stops growing and the
				// window scrolls instead; with 9 visible rows the slot stays at 8 and the first
				// row becomes index - 8.
				if(mList_MenuSize < mList_Current - 1)
					mList_MenuSize++;
			}
			break;

		case -1: 
			if(mList_Index > 0)
			{
				mList_Index--;
				if(mList_MenuSize > 0)
					mList_MenuSize--;
			}
			break;

		case -7: 
			closeScreen();
			break;
		}
	}

	public final void paintList(Graphics g)
	{
		int i = GameCanvas.getScreenWidth();
		int j = UiLayout.lineHeight;
		g.setColor(0x5b7d83);
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		UiDraw.drawNineSlice(0, 0, i, j, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g);
		g.setColor(0x143bff);
		g.drawString("\u0111i\u1EC3m x\u1EBFp h\u1EA1ng c\u00E1 nh\u00E2n truy v\u1EA5n", 7, 2, 20);
		int k = 0 + j;
		int l = GameCanvas.getScreenHeight() - k - (GameImages.menuWord.getHeight() + 6);
		UiDraw.drawNineSlice(0, k, i, l, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		if(mList_XOff == null)
		{
			// With a 250 px screen the unit is 20, giving columns at 10, 50, 130 and 210.
			mSub_Width = (i - 10) / 12;
			mList_XOff = new int[4][2];
			mList_XOff[0][0] = 10;
			mList_XOff[1][0] = 10 + (mSub_Width << 1);
			mList_XOff[2][0] = 10 + mSub_Width * 6;
			mList_XOff[3][0] = 10 + mSub_Width * 10;
		}
		g.setColor(0);
		k += 7;
		g.drawString("\u0110\u00E1nh gi\u00E1", mList_XOff[0][0], k, 20);
		g.drawString("Nh\u00F3m th\u00E0nh vi\u00EAn", mList_XOff[1][0], k, 20);
		g.drawString("Thu\u1ED9c gia t\u1ED9c", mList_XOff[2][0], k, 20);
		g.drawString("T\u00EDch ph\u00E2n", mList_XOff[3][0], k, 20);
		if(mList_Current == -1)
			mList_Current = l / UiLayout.lineHeight - 1;
		int i1 = mList_Index - mList_MenuSize;
		if(i1 < 0)
			i1 = 0;
		if(mList_CViter != null)
		{
			boolean flag = false;
			if(canvas.mapTiles == null && GameCanvas.hasPointerEvents)
			{
				canvas.mapTiles = new int[mList_Current][4];
				flag = true;
			}
			for(int j1 = i1; j1 < i1 + mList_Current && j1 < mList_CViter.length; j1++)
			{
				if(mList_CViter[j1] == null)
					continue;
				k += j;
				if(j1 == mList_Index)
					UiDraw.fillPanel(6, k, i - 15, j - 2, g);
				if(flag)
				{
					canvas.mapTiles[j1][0] = 6;
					canvas.mapTiles[j1][1] = k;
					canvas.mapTiles[j1][2] = i - 15;
					canvas.mapTiles[j1][3] = j - 2;
				}
				// The first row is drawn blue when its label matches the player's own label.
				if(j1 == 0 && mList_CViter[j1].label.equals(canvas.playerState.label))
					g.setColor(0x143bff);
				else
					g.setColor(0);
				// When the selected row's label or label2 is wider than four units, both scroll
				// together as one marquee spanning two columns; otherwise each is clipped to four
				// units minus 5.
				if(j1 == mList_Index && (UiLayout.font.stringWidth(mList_CViter[j1].label) > mSub_Width << 2 || UiLayout.font.stringWidth(mList_CViter[j1].label2) > mSub_Width << 2))
				{
					// A negative layer2 is replaced by a fixed caption instead of a number.
					if(mList_CViter[j1].layer2 >= 0)
						g.drawString((new StringBuffer()).append(mList_CViter[j1].layer2).append("").toString(), mList_XOff[0][0], k, 20);
					else
						g.drawString("Danh s\u00E1ch c\u00E1c n\u01B0\u1EDBc ngo\u00E0i", mList_XOff[0][0], k, 20);
					UiDraw.drawMarquee((new StringBuffer()).append(mList_CViter[j1].label).append(" ").append(mList_CViter[j1].label2).toString(), mList_XOff[1][0], k, (mSub_Width << 3) - 10, g);
					g.drawString((new StringBuffer()).append(mList_CViter[j1].frameTime).append("").toString(), mList_XOff[3][0], k, 20);
				} else
				{
					if(mList_CViter[j1].layer2 >= 0)
						g.drawString((new StringBuffer()).append(mList_CViter[j1].layer2).append("").toString(), mList_XOff[0][0], k, 20);
					else
						g.drawString("Danh s\u00E1ch c\u00E1c n\u01B0\u1EDBc ngo\u00E0i", mList_XOff[0][0], k, 20);
					UiDraw.drawClippedText(mList_CViter[j1].label, mList_XOff[1][0], k, (mSub_Width << 2) - 5, g);
					UiDraw.drawClippedText(mList_CViter[j1].label2, mList_XOff[2][0], k, (mSub_Width << 2) - 5, g);
					g.drawString((new StringBuffer()).append(mList_CViter[j1].frameTime).append("").toString(), mList_XOff[3][0], k, 20);
				}
			}

			if(mList_CViter != null && mList_Current < mList_CViter.length)
				UiDraw.drawIndexedBar(i - 9, j + 8, 7, l - 16, mList_Index, mList_CViter.length, g);
		}
		UiDraw.drawLabelPair(null, "Quay tr\u1EDF l\u1EA1i", g);
		if(GameCanvas.sceneBusy)
			UiDraw.drawDialog(null, g);
	}

	public final void pointerPressedList(int i, int j)
	{
		onPointerItems(i, j);
	}

	/**
	 * Same vertical movement as keyPressed but with no tabs; -7 leaves the screen.
	 */
	public final void keyPressedList(int i)
	{
		if(GameCanvas.sceneBusy)
			return;
		switch(i)
		{
		case -1: // '\uFFFF'
			if(mList_Index > 0)
			{
				mList_Index--;
				if(mList_MenuSize > 0)
					mList_MenuSize--;
			}
			break;

		case -2: // '\uFFFE'
			if(mList_Index < mList_CViter.length - 1)
			{
				mList_Index++;
				if(mList_MenuSize < mList_Current - 1)
					mList_MenuSize++;
			}
			break;

		case -7: // '\uFFF9'
			closeScreen();
			break;
		}
	}

	/**
	 * Sends request 10131 only for a tab that has no rows yet, so tabs already received are shown
	 * from memory; sceneBusy stays set until readItems clears it.
	 */
	private void requestItems()
	{
		if(tabRows == null || tabRows[mTab_Index] == null)
		{
			PacketBuffer packetbuffer = GameMain.newPacket(10131);
			packetbuffer.writeByte(mList_Addon0);
			packetbuffer.writeByte(mTab_Index);
			canvas.gameClient.send(packetbuffer);
			GameCanvas.sceneBusy = true;
		}
	}

	/**
	 * Reads the echo byte, tab count and captions, the selected tab when there are several, column
	 * headers, then per row a long id, an enabled flag and one string per column, filling only the
	 * selected tab.
	 */
	public final void readItems(PacketBuffer packetbuffer)
	{
		mList_Addon0 = packetbuffer.readByte();
		byte byte0 = packetbuffer.readByte();
		// Tab arrays are created only on the first response so tabs loaded earlier are kept.
		if(mFrm_TabNames == null)
		{
			mFrm_TabNames = new String[byte0];
			tabRows = new StoredRecord[byte0 & 0xff][];
		}
		for(int i = 0; i < byte0; i++)
			if(byte0 > 1)
				mFrm_TabNames[i] = (new StringBuffer()).append(i + 1).append("").append(packetbuffer.readString()).toString();
			else
				mFrm_TabNames[i] = packetbuffer.readString();

		if(byte0 > 1)
			mTab_Index = packetbuffer.readByte();
		else
			mTab_Index = 0;
		byte columnCount = packetbuffer.readByte();
		columnNames = new String[columnCount];
		// Forces paintDetail to recompute column positions for the new headers.
		columnX = null;
		for(int j = 0; j < columnCount; j++)
			columnNames[j] = packetbuffer.readString();

		byte byte2 = packetbuffer.readByte();
		tabRows[mTab_Index] = new StoredRecord[byte2 & 0xff];
		for(int k = 0; k < byte2; k++)
		{
			tabRows[mTab_Index][k] = new StoredRecord();
			// This long is the row's id: paintDetail and keyPressedDetail compare it with
			// playerState.timestamp to find the player's own row, and runMenuAction sends it.
			tabRows[mTab_Index][k].expiresAt = packetbuffer.readLong();
			// Picks the row's text colour: black when true, palette entry 6 otherwise.
			tabRows[mTab_Index][k].enabled = packetbuffer.readBoolean();
			tabRows[mTab_Index][k].tags = new String[columnCount];
			for(int i1 = 0; i1 < columnCount; i1++)
				tabRows[mTab_Index][k].tags[i1] = packetbuffer.readString();

		}

		GameCanvas.sceneBusy = false;
		canvas.setSystemState((byte)87);
	}

	public final void paintDetail(Graphics g)
	{
		int i = GameCanvas.getScreenWidth();
		int j = UiLayout.lineHeight;
		g.setColor(0x5b7d83);
		g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
		UiDraw.drawNineSlice(0, 0, i, j, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g);
		if(mFrm_TabNames != null)
		{
			int k1 = i / mFrm_TabNames.length;
			UiDraw.drawNineSlice(k1 * mTab_Index, 0, k1, j, GameImages.menuSelect, 0, 0, GameImages.menuSelect.getWidth(), GameImages.menuSelect.getHeight(), g);
			for(int k = 0; k < mFrm_TabNames.length; k++)
			{
				g.setColor(k == mTab_Index ? 0xffffff : 0x143bff);
				g.drawString(mFrm_TabNames[k], k1 * k + (k1 >> 1), 2, 17);
			}

		} else
		{
			g.setColor(0x143bff);
			// Shown in place of tab captions before any tabs have arrived.
			g.drawString("Calling to web sex...", 8, 2, 20);
		}
		int l = 0 + j;
		int i1 = GameCanvas.getScreenHeight() - l - (GameImages.menuWord.getHeight() + 6);
		UiDraw.drawNineSlice(0, l, i, i1, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
		if(mList_Current == -1)
			mList_Current = i1 / UiLayout.lineHeight - 1;
		int j1 = mList_Index - mList_MenuSize;
		if(j1 < 0)
			j1 = 0;
		if(tabRows != null && tabRows[mTab_Index] != null)
		{
			boolean flag = false;
			if(canvas.mapTiles == null && GameCanvas.hasPointerEvents)
			{
				canvas.mapTiles = new int[mList_Current][4];
				flag = true;
			}
			if(columnX == null)
				columnX = new int[columnNames.length];
			int l1 = UiLayout.font.stringWidth(columnNames[0]);
			// The first column is as wide as its header and the rest share what remains: 240 px, a
			// 30 px first header and 4 columns give 56 px each, centred at 37, 85, 141 and 197.
			int k2 = (i - 40 - l1) / (columnNames.length - 1);
			l += 7;
			g.setColor(0);
			for(int i2 = 0; i2 < columnNames.length; i2++)
			{
				// Positions are computed once per header set and reused on later paints.
				if(columnX[i2] == 0)
					if(i2 == 0)
						columnX[i2] = 22 + (l1 >> 1);
					else
						columnX[i2] = l1 + 27 + (k2 >> 1) + k2 * (i2 - 1);
				g.drawString(columnNames[i2], columnX[i2], l, 17);
			}

			for(int l2 = j1; l2 < j1 + mList_Current && tabRows[mTab_Index] != null && l2 < tabRows[mTab_Index].length; l2++)
			{
				StoredRecord listmodel = tabRows[mTab_Index][l2];
				if(listmodel == null)
					continue;
				l += j;
				if(l2 == mList_Index)
				{
					UiDraw.fillPanel(21, l, i - 30, j - 2, g);
					UiDraw.drawIcon(6, l + 3, g);
				}
				if(flag)
				{
					canvas.mapTiles[l2][0] = 21;
					canvas.mapTiles[l2][1] = l;
					canvas.mapTiles[l2][2] = i - 30;
					canvas.mapTiles[l2][3] = j - 2;
				}
				// The first row turns red when it is the player's own row.
				if(l2 == 0 && listmodel.expiresAt == canvas.playerState.timestamp)
					g.setColor(0xff0000);
				else
					g.setColor(listmodel.enabled ? 0 : UiLayout.palette[6]);
				for(int i3 = 0; i3 < listmodel.tags.length; i3++)
					if(i3 == 1 && l2 == mList_Index)
					{
						UiDraw.drawMarquee(listmodel.tags[i3], columnX[i3] - (k2 >> 1), l, k2, g);
					} else
					{
						g.setClip(columnX[i3] - ((i3 != 0 ? k2 : l1) >> 1), l, i3 == 0 ? l1 : k2, UiLayout.lineHeight);
						g.drawString(listmodel.tags[i3], columnX[i3], l, 17);
					}

				// Restores the full clip so the next row and later drawing are not cut off.
				g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
			}

			if(tabRows[mTab_Index] != null && mList_Current < tabRows[mTab_Index].length)
				UiDraw.drawIndexedBar(i - 9, j + 8, 7, i1 - 16, mList_Index, tabRows[mTab_Index].length, g);
			// The Menu label and hint line are shown only when the selected row is not the
			// player's own, matching when keyPressedDetail opens the menu.
			StoredRecord listmodel1 = mList_Index < tabRows[mTab_Index].length ? tabRows[mTab_Index][mList_Index] : null;
			if(listmodel1 != null && listmodel1.expiresAt != canvas.playerState.timestamp)
			{
				UiDraw.drawLabelPair("Menu", "Quay tr\u1EDF l\u1EA1i", g);
				UiDraw.drawOutlinedText("H\u00E0ng \u0111\u1EA7u ti\u00EAn (0)", GameCanvas.getScreenWidth() >> 1, (GameCanvas.getScreenHeight() - j) + 2, 0xa83503, 0xffffff, 17, g);
			} else
			{
				UiDraw.drawLabelPair(null, "Quay tr\u1EDF l\u1EA1i", g);
			}
		} else
		{
			UiDraw.drawLabelPair(null, "Quay tr\u1EDF l\u1EA1i", g);
		}
		if(GameCanvas.sceneBusy)
			UiDraw.drawDialog(null, g);
	}

	/**
	 * Taps below the tab strip first test itemRects[1], replayed as key 48, then look up a row
	 * rectangle in mapTiles; taps in the strip select a tab.
	 */
	public final void onPointerItems(int i, int j)
	{
		if(GameCanvas.sceneBusy)
			return;
		if(j >= UiLayout.lineHeight)
		{
			GameCanvas gameCanvas = GameCanvas.getInstance();
			if(UiDraw.isInRect(i, j, UiLayout.itemRects[1][0], UiLayout.itemRects[1][1], UiLayout.itemRects[1][2], UiLayout.itemRects[1][3]))
			{
				gameCanvas.keyPressed(48);
				return;
			}
			int k = -1;
			for(int l = 0; gameCanvas.mapTiles != null && l < gameCanvas.mapTiles.length; l++)
				if(UiDraw.isInRect(i, j, gameCanvas.mapTiles[l][0], gameCanvas.mapTiles[l][1], gameCanvas.mapTiles[l][2], gameCanvas.mapTiles[l][3]))
				{
					k = l;
					break;
				}

			// step the cursor row by row to the tapped on-screen row, or select it
			int i1 = mList_MenuSize;
			// The matched entry index is compared with mList_MenuSize; tapping index 2 while at
			// slot 5 replays -1 three times, and a tap on the current slot replays -5.
			if(k >= 0)
				if(k < i1)
				{
					for(int j1 = 0; j1 < i1 - k; j1++)
						gameCanvas.keyPressed(-1);

				} else
				if(k > i1)
				{
					for(int k1 = 0; k1 < k - i1; k1++)
						gameCanvas.keyPressed(-2);

				} else
				{
					gameCanvas.keyPressed(-5);
					return;
				}
		} else
		if(mFrm_TabNames != null && mFrm_TabNames.length > 1)
		{
			// A tap strictly inside another tab's span selects it; exact boundary pixels are
			// ignored, and data is requested only in system state 87.
			int l1 = GameCanvas.getScreenWidth() / mFrm_TabNames.length;
			for(byte byte0 = 0; byte0 < mFrm_TabNames.length; byte0++)
				if(i > l1 * byte0 && i < l1 * (byte0 + 1) && byte0 != mTab_Index)
				{
					mTab_Index = byte0;
					mList_MenuSize = 0;
					mList_Index = 0;
					if(canvas.getSystemState2() == 87)
						requestItems();
					return;
				}

		}
	}

	/**
	 * -5 or -6 opens a four-option menu for any row other than the player's own; -4 and -3 cycle
	 * tabs with wrap-around, so from tab 0 of 3 pressing -3 gives (0 + 3 - 1) % 3 = 2.
	 */
	public final void keyPressedDetail(int i)
	{
		if(GameCanvas.sceneBusy)
			return;
		switch(i)
		{
		case -5: // '\uFFFB'
		case -6: // '\uFFFA'
			if(tabRows != null && tabRows[mTab_Index] != null)
			{
				StoredRecord listmodel = mList_Index < tabRows[mTab_Index].length ? tabRows[mTab_Index][mList_Index] : null;
				if(listmodel != null && listmodel.expiresAt != canvas.playerState.timestamp)
				{
					OptionMenu hudPanel = canvas.hudPanel;
					String as[] = new String[4];
					as[0] = "(1) View";
					as[1] = "(2) mail";
					as[2] = "(3) B\u1EA1n b\u00E8";
					as[3] = "(4) Thu\u1EADn Ngh\u0129a";
					hudPanel.show(as, (byte)56, false, true);
				}
				// Returns whether or not the menu was shown, so the key is consumed.
				return;
			}
			break;

		case -4: // '\uFFFC'
			if(mFrm_TabNames != null && mFrm_TabNames.length > 1)
			{
				mTab_Index = (byte)((mTab_Index + 1) % mFrm_TabNames.length);
				mList_MenuSize = 0;
				mList_Index = 0;
				requestItems();
				return;
			}
			break;

		case -3: // '\uFFFD'
			if(mFrm_TabNames != null && mFrm_TabNames.length > 1)
			{
				mTab_Index = (byte)((mTab_Index + mFrm_TabNames.length - 1) % mFrm_TabNames.length);
				mList_MenuSize = 0;
				mList_Index = 0;
				requestItems();
				return;
			}
			break;

		case -7: // '\uFFF9'
			closeScreen();
			return;

		case -1: // '\uFFFF'
			if(mList_Index > 0)
			{
				mList_Index--;
				if(mList_MenuSize > 0)
					mList_MenuSize--;
			}
			break;

		case -2: // '\uFFFE'
			if(tabRows != null && tabRows[mTab_Index] != null && mList_Index < tabRows[mTab_Index].length - 1)
			{
				mList_Index++;
				if(mList_MenuSize < mList_Current - 1)
					mList_MenuSize++;
			}
			break;

		// Jumps the cursor back to the first row.
		case 48: // '0'
			mList_MenuSize = 0;
			mList_Index = 0;
			break;

		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
			// Digits pick a tab directly, 1-based: key '3' gives index 2; digits beyond the tab
			// count or the current tab are ignored.
			int j = (i - 48) - 1;
			if(mFrm_TabNames != null && j < mFrm_TabNames.length && j != mTab_Index)
			{
				mTab_Index = (byte)j;
				mList_MenuSize = 0;
				mList_Index = 0;
				requestItems();
			}
			break;
		}
	}

	/**
	 * Acts on the selected row of the current tab, so it must run while that row exists: 0 sends
	 * 10443 with the row id and leaves, 1 prefills mail to the row's name and leaves, 2 sends
	 * 10417 with the name, 3 requests a teleport by id.
	 */
	public final void runMenuAction(int i)
	{
		StoredRecord listmodel = tabRows[mTab_Index][mList_Index];
		switch(i)
		{
		case 0: // '\0'
			PacketBuffer packetbuffer = GameMain.newPacket(10443);
			packetbuffer.writeLong(listmodel.expiresAt);
			canvas.gameClient.send(packetbuffer);
			GameCanvas.sceneBusy = true;
			canvas.setSystemState((byte)48);
			// Dropping the canvas reference ends this screen once the state has changed.
			canvas.rankingScreen = null;
			break;

		case 1: // '\001'
			String as[] = new String[3];
			as[0] = listmodel.tags[1];
			// The mail gets the row name as recipient, a subject built around the player's label
			// and the row id as text.
			as[1] = (new StringBuffer()).append("Nh\u1EADn b\u1EA1n b\u00E8 [").append(canvas.playerState.label).append("] Th\u01B0").toString();
			as[2] = Long.toString(listmodel.expiresAt);
			canvas.getMailScreen().setMailData(as);
			canvas.setSystemState((byte)51);
			canvas.rankingScreen = null;
			break;

		case 2: // '\002'
			PacketBuffer packetbuffer1 = GameMain.newPacket(10417);
			packetbuffer1.writeByte((byte)1);
			packetbuffer1.writeString(listmodel.tags[1]);
			canvas.gameClient.send(packetbuffer1);
			break;

		case 3: // '\003'
			canvas.requestTeleport(listmodel.expiresAt);
			break;
		}
	}

	/**
	 * Switches the canvas to state 30 and drops its reference to this screen.
	 */
	private void closeScreen()
	{
		canvas.setSystemState((byte)30);
		canvas.rankingScreen = null;
	}
}
