/*
 * Drives the master/disciple feature: a help screen listing six rule topics, a scrolling text view
 * for the chosen topic, and a list of the player's masters and disciples with a per-row action
 * menu. Server replies enter through the on*Result and loadRelations methods, which show a dialog
 * and update shared engine flags (pendingResult, busy, hitAreas). Paint methods draw from the
 * state those replies and the key handlers leave behind. Touch support works by having each paint
 * fill engine.hitAreas once (when it is null), which the pointer handlers then test against.
 * Removing a relation nulls engine.hitAreas so the next paint rebuilds it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.Message;

public final class MentorScreen {

	/**
	 * Shared engine used for dialogs, menus, screen switching, touch areas and the pending-reply
	 * marker.
	 */
	private GameState engine = GameState.getInstance();

	/**
	 * Captured once at construction, so a later change to GameState.female is not seen; it only
	 * picks the digit variant for the points figure.
	 */
	private boolean female = GameState.female;

	private String[] ruleTitles = {
		"1、师徒的利益",
		"2、经验的获得",
		"3、做师父的条件",
		"4、做徒弟的条件",
		"5、师徒关系的正常脱离",
		"6、师徒关系的提前脱离"
	};
	/**
	 * Selected help topic; the up and down keys keep it within 0..ruleTitles.length-1, so
	 * handleKey always finds matching text.
	 */
	private int ruleIndex = 0;

	/**
	 * Wrapped lines of the chosen topic, filled by handleKey before the text view is shown.
	 */
	private String[] textLines = null;
	/**
	 * Absolute index of the current text line; paintText's scroll bar tracks it.
	 */
	private int textPos = 0;
	/**
	 * Row of textPos inside the visible window, kept in 0..visibleLines-1; the first drawn line is
	 * textPos - textOffset.
	 */
	private int textOffset = 0;
	/**
	 * Sentinel -1 means not measured yet; paintText sets it on first paint and then keeps it.
	 */
	private int visibleLines = -1;

	/**
	 * Masters first, then disciples, as loadRelations reads them; a removal nulls one entry and
	 * the array is then compacted.
	 */
	private Relation[] relations = null;
	/**
	 * selectedIndex and relationOffset scroll the list the same way textPos and textOffset scroll
	 * the help text.
	 */
	private int selectedIndex = 0;
	private int relationOffset = 0;
	private int visibleRows = -1;

	/**
	 * Points and star count come from the head of the relations reply and are shown in the header
	 * bar.
	 */
	private int points = 0;
	private byte stars;

	/**
	 * Maps the status byte of a request to take a master to a dialog text; any other code shows
	 * nothing. Every path clears engine.pendingResult, so the wait on this reply always ends.
	 */
	public final void onMasterRequestResult(final Message reply) {
		final byte result;
		if ((result = reply.readByte()) == 0) {
			this.engine.dialog.showMessage(null, "这个师傅已经不在线", (byte) 11);
		} else if (result == 1) {
			this.engine.dialog.showMessage(null, "您已经有师傅了", (byte) 11);
		} else if (result == 2) {
			this.engine.dialog.showMessage(null, "他已经是您徒弟了", (byte) 11);
		} else if (result == 3) {
			this.engine.dialog.showMessage(null, "申请拜师成功", (byte) 19);
		} else if (result == 11) {
			this.engine.dialog.showMessage(null, "对方与您的等级差必须大于10级,拜师失败", (byte) 19);
		}
		this.engine.pendingResult = null;
	}

	/**
	 * Same pattern for a request to take a disciple: status 0, 1, 2 or 9 gives a message, and the
	 * pending marker is always cleared.
	 */
	public final void onDiscipleRequestResult(final Message reply) {
		final byte result;
		if ((result = reply.readByte()) == 0) {
			this.engine.dialog.showMessage(null, "收徒失败:对方不在线.", (byte) 11);
		} else if (result == 1) {
			this.engine.dialog.showMessage(null, "收徒失败:对方已经有师傅了.", (byte) 11);
		} else if (result == 2) {
			this.engine.dialog.showMessage(null, "申请收徒成功!", (byte) 19);
		} else if (result == 9) {
			this.engine.dialog.showMessage(null, "收徒失败:对方与您的等级差必须大于10级.", (byte) 19);
		}
		this.engine.pendingResult = null;
	}

	/**
	 * Reply to accepting an application; it uses codes 5 to 8 only, and other values only clear
	 * the pending marker.
	 */
	public final void onAcceptResult(final Message reply) {
		final byte result;
		if ((result = reply.readByte()) == 5) {
			this.engine.dialog.showMessage(null, "申请者已经有师傅了！", (byte) 11);
		} else if (result == 6) {
			this.engine.dialog.showMessage(null, "您已经是他的徒弟！", (byte) 11);
		} else if (result == 7) {
			this.engine.dialog.showMessage(null, "操作失败，建立关系异常！", (byte) 11);
		} else if (result == 8) {
			this.engine.dialog.showMessage(null, "收徒成功！", (byte) 19);
		}
		this.engine.pendingResult = null;
	}

	/**
	 * Unlike the fixed-text handlers, the message text comes from the server; the status byte (9
	 * or 10) only chooses the dialog kind.
	 */
	public final void onServerMessage(final Message reply) {
		final byte result = reply.readByte();
		final String message = reply.readString();
		if (result == 9) {
			this.engine.dialog.showMessage(null, message, (byte) 19);
		} else if (result == 10) {
			this.engine.dialog.showMessage(null, message, (byte) 11);
		}
		this.engine.pendingResult = null;
	}
	
	/**
	 * Status of taking a master; codes 3 to 6 map to fixed texts and any other code only clears
	 * the pending marker.
	 */
	public final void onMasterStatusResult(final Message reply) {
		final byte result;
		if ((result = reply.readByte()) == 3) {
			this.engine.dialog.showMessage(null, "您已经是他徒弟了", (byte) 11);
		} else if (result == 4) {
			this.engine.dialog.showMessage(null, "他已经有师傅了", (byte) 19);
		} else if (result == 5) {
			this.engine.dialog.showMessage(null, "拜师成功", (byte) 11);
		} else if (result == 6) {
			this.engine.dialog.showMessage(null, "操作失败，建立关系异常", (byte) 11);
		}
		this.engine.pendingResult = null;
	}
	
	/**
	 * Server-supplied text again, here keyed by status 7 or 8 instead of 9 or 10.
	 */
	public final void onServerTextMessage(final Message reply) {
		final byte result = reply.readByte();
		final String message = reply.readString();
		if (result == 7) {
			this.engine.dialog.showMessage(null, message, (byte) 19);
		} else if (result == 8) {
			this.engine.dialog.showMessage(null, message, (byte) 11);
		}
		this.engine.pendingResult = null;
	}

    /**
     * Reads the relations reply in wire order: star byte, points int, a byte count of masters,
     * then a short count of disciples. Each entry carries a skipped long, then id, name and online
     * flag. Entries go into a Vector first because the total is only known after both counts, then
     * they are copied into a fixed array. Clearing GameState.busy at the end releases the key and
     * pointer handlers.
     */
    public final void loadRelations(final Message reply) {		
		int length;
    	final Vector buffer = new Vector();
		
		this.stars = reply.readByte();

		// 接收主人的积分
		this.points = reply.readInt();
		
		int i;
		
		// 接收师傅信息
		length = reply.readByte();
		for (i = 0; i < length; i++) {
			// The title is fixed by which section the entry came from, and handleRelationKey
			// relies on it to tell a master from a disciple.
			final Relation relation = new Relation(this);
			// The first long of each entry is read only to advance the stream.
			reply.readLong();
			relation.id = reply.readLong();
			relation.name = reply.readString();
			relation.online = reply.readBoolean();
			relation.title = "师傅";
			buffer.addElement(relation);
		}

		// 接收徒弟信息
		length = reply.readShort();
		for (i = 0; i < length; i++) {
			final Relation relation = new Relation(this);
			reply.readLong();
			relation.id = reply.readLong();
			relation.name = reply.readString();
			relation.online = reply.readBoolean();
			relation.title = "徒弟";
			buffer.addElement(relation);
		}

		this.relations = new Relation[buffer.size()];
		for (i = 0; i < this.relations.length; i++) {
			this.relations[i] = (Relation) buffer.elementAt(i);
		}
		GameState.busy = false;
    }
	
	/**
	 * On success the reply carries the id of the master to drop. The first matching entry is
	 * nulled, the array is compacted and hitAreas is cleared so the next paint rebuilds the touch
	 * rows. This handler and onRemoveDiscipleResult leave engine.pendingResult as it is.
	 */
	public final void onLeaveMasterResult(final Message reply) {
		final byte result;
		if ((result = reply.readByte()) == 0) {
			this.engine.dialog.showMessage(null, "没有任何师傅", (byte) 11);
		} else if (result == 1) {
			final long id = reply.readLong();
			
			// 清除脱离的师傅
			for (int i = 0; this.relations != null && i < this.relations.length; i++) {
				if (this.relations[i] != null && this.relations[i].id == id) {
					this.relations[i] = null;
					break;
				}
			}
			this.engine.dialog.showMessage(null, "脱离师傅成功", (byte) 11);
			this.relations = compactRelations(this.relations);
			if (this.selectedIndex >= this.relations.length && this.selectedIndex > 0) {
				this.selectedIndex--;
				if (this.relationOffset > 0) {
					this.relationOffset--;
				}
			}
			this.engine.hitAreas = null;
		} else if (result == 2) {
			this.engine.dialog.showMessage(null, "脱离失败", (byte) 11);
		}
    }
	
	/**
	 * Mirror of onLeaveMasterResult for dismissing a disciple: on code 1 it nulls the entry with
	 * the returned id, compacts the list and resets the touch rows.
	 */
	public final void onRemoveDiscipleResult(final Message reply) {
		final byte result;
		if ((result = reply.readByte()) == 0) {
			this.engine.dialog.showMessage(null, "该徒弟不存在", (byte) 11);
		} else if (result == 1) {
			final long id = reply.readLong();
			
			// 清除门户的徒弟
			for (int i = 0; this.relations != null && i < this.relations.length; i++) {
				if (this.relations[i] != null && this.relations[i].id == id) {
					this.relations[i] = null;
					break;
				}
			}
			this.engine.dialog.showMessage(null, "清理门户成功", (byte) 11);
			this.relations = compactRelations(this.relations);
			if (this.selectedIndex >= this.relations.length && this.selectedIndex > 0) {
				this.selectedIndex--;
				if (this.relationOffset > 0) {
					this.relationOffset--;
				}
			}
			this.engine.hitAreas = null;
		} else if (result == 2) {
			this.engine.dialog.showMessage(null, "清理门户失败", (byte) 11);
		}
    }
	
	/**
	 * Copies the non-null entries in order into an array one shorter than the input. It therefore
	 * relies on exactly one entry having been nulled beforehand; for example, 4 entries with index
	 * 1 nulled give 3 entries in the order 0, 2, 3.
	 */
	private static Relation[] compactRelations(final Relation[] list) {
		final Relation[] temp = new Relation[list.length - 1];
		int index = 0;
		for (int i = 0; i < list.length; i++) {
			if (list[i] == null) {
				continue;
			}
			temp[index++] = list[i];
		}
		return temp;
	}

	/**
	 * Draws the six rule titles over the background, highlighting ruleIndex with a selection box
	 * and cursor. Space for the soft-key bar is left at the bottom.
	 */
	public final void paintHelp(final Graphics grfx) {
		grfx.setColor(0x5B7D83);
		grfx.fillRect(0, 0, GameState.getWidth(), GameState.getHeight());

		Draw.drawTitle("帮助", 0, 0, grfx);

		int y = Resources.titleFont.getHeight();

		final int width = GameState.getWidth();
		final int buttonHeight = Resources.buttonFont.getHeight() + 6;

		Draw.drawRegion(0, y, width, GameState.getHeight() - y - buttonHeight, Resources.background, 0, 0, Resources.background.getWidth(), Resources.background.getHeight(), grfx);

		// Touch rectangles are recorded only on the first paint after hitAreas was cleared, and
		// only when touch input is wanted; later paints reuse them.
		final boolean gather = this.engine.hitAreas == null && GameState.needHitAreas;
		if (gather) {
			this.engine.hitAreas = new int[this.ruleTitles.length][4];
		}
		final int borderWidth = width - 30;
		int yy = y + 12;
		final int lineHeight = Layout.lineHeight - 2;
		int i;
		for (i = 0; i < this.ruleTitles.length; i++) {
			if (i == this.ruleIndex) {
				Draw.drawSelection(21, yy, borderWidth, lineHeight, grfx);
				Draw.drawCursor(6, yy + 3, grfx);
			}
			if (gather) {
				this.engine.hitAreas[i][0] = 21;
				this.engine.hitAreas[i][1] = yy;
				this.engine.hitAreas[i][2] = borderWidth;
				this.engine.hitAreas[i][3] = lineHeight;
			}
			grfx.setColor(0);
			grfx.drawString(this.ruleTitles[i], 23, yy, Graphics.TOP | Graphics.LEFT);
			// Rows advance by lineHeight-3 while the selection box is lineHeight-2 tall, so
			// adjacent boxes overlap by one pixel.
			yy += Layout.lineHeight - 3;
		}

		Draw.drawSoftKeys("确定", "返回", grfx);
	}

	/**
	 * A tap on an unselected topic only selects it; a second tap on the same topic acts like the
	 * confirm key and opens its text. The first hit stops the search, so overlapping rows go to
	 * the upper one.
	 */
	public final void handlePointer(final int x, final int y) {
		for (int i = 0; i < this.engine.hitAreas.length; i++) {
			if (Draw.hitTest(x, y, this.engine.hitAreas[i][0], this.engine.hitAreas[i][1], this.engine.hitAreas[i][2], this.engine.hitAreas[i][3])) {
				if (this.ruleIndex == i) {
					this.handleKey(-6);
				} else {
					this.ruleIndex = i;
				}
				break;
			}
		}
	}

	/**
	 * Keys -1 and -2 move the topic cursor and stop at either end. -5 and -6 wrap the selected
	 * topic's text and open the text view. -7 leaves for screen 52 and resets the cursor to the
	 * first topic.
	 */
	public final void handleKey(final int key) {
		String text = null;
		switch (key) {
		case -1:
			if (this.ruleIndex > 0) {
				this.ruleIndex--;
			}
			break;

		case -2:
			if (this.ruleIndex < this.ruleTitles.length - 1) {
				this.ruleIndex++;
			}
			break;

		case -5:
		case -6:			
			if (this.ruleIndex == 0) {
				text = "师父可以收获到所有徒弟（包括徒子徒孙等都算，依次类推）经验值总和的一定比例分成；每收一个徒弟（包括徒子徒孙等都算，依次类推），师父增加1个积分，师父通过积分的增加，来增长自己的“爵位”；师父爵位越高，分成的比例越高。";
			} else if (this.ruleIndex == 1) {
				text = "师父在第二天的第一次上线时可以获得自上一次之后的所有经验值，每天只获取一次。我们排斥不劳而获，师父能分到的经验值和师父自己杀怪所得经验值相关，如果师父本次没杀任何怪，则分得的经验值为零。";
			} else if (this.ruleIndex == 2) {
				text = "自己等级必须比徒弟高10级以上；当自己是别人徒弟时，自己也可以收徒；门下徒弟数无上限；不能收同一手机下的其他账号和角色为徒弟。我们提倡帮助新手，当收的徒弟是15级以上的，从该徒弟处获取的经验为正常的1/4。";
			} else if (this.ruleIndex == 3) {
				text = "必须比师父等级低10级以上；必须是50级以下；可以从别的师门下判师或出师，重新投入别人门下；当自己是别人师父时，自己还可以拜师；最多拜师3次；同一手机下的所有账号和角色，不能有同一手机下的师父。";
			} else if (this.ruleIndex == 4) {
				text = "徒弟等级等于或者超过师父等级；徒弟等级到达50级；徒弟为四星。";
			} else if (this.ruleIndex == 5) {
				text = "友善情况下，可以由徒弟申请脱离、师父同意后，两者脱离关系。脱离后，师父不再领取分成；非友善情况下，即徒弟强制叛师，徒弟会受到一次性严惩。";
			}
			// Wrapping leaves 18 pixels of margin, which matches the text drawn at x 8 plus the
			// 7-pixel scroll bar on the right.
			this.textLines = Draw.wrapText(text, GameState.getWidth() - 18, Layout.font);
			this.engine.showScreen((byte) 64);
			break;

		case -7:
			this.engine.showScreen((byte) 52);
			this.ruleIndex = 0;
			break;

		}
	}

	public final void paintText(final Graphics grfx) {
		grfx.setColor(0x5B7D83);
		grfx.fillRect(0, 0, GameState.getWidth(), GameState.getHeight());

		Draw.drawTitle("帮助", 0, 0, grfx);

		int y = Resources.titleFont.getHeight();
		final int width = GameState.getWidth();
		final int con = Resources.buttonFont.getHeight() + 6;
		final int lineHeight = Layout.lineHeight - 1;
		Draw.drawRegion(0, y, width, GameState.getHeight() - y - con, Resources.background, 0, 0, Resources.background.getWidth(), Resources.background.getHeight(), grfx);

		y += 12;
		// Computed once from the space between the title and the soft-key bar, using lineHeight-1
		// per line, while lines are actually drawn lineHeight-2 apart.
		if (this.visibleLines == -1) {
			this.visibleLines = (GameState.getHeight() - y - con) / lineHeight;
		}
		int start = this.textPos - this.textOffset;
		if (start < 0) {
			start = 0;
		}

		grfx.setColor(0);
		for (int i = start; i < start + this.visibleLines; i++) {
			if (this.textLines != null && i < this.textLines.length) {
				grfx.drawString(this.textLines[i], 8, y, Graphics.TOP | Graphics.LEFT);
				y += Layout.lineHeight - 2;
			} else {
				break;
			}
		}

		if (this.textLines != null && this.visibleLines < this.textLines.length) {
			Draw.drawScrollBar(0 + width - 8, Resources.titleFont.getHeight() + 8, 7, GameState.getHeight() - con - Resources.titleFont.getHeight() - 17, this.textPos, this.textLines.length, grfx);
		}

		Draw.drawSoftKeys(null, "返回", grfx);
	}

	/**
	 * Moves textPos one line at a time within the text. textOffset grows until the cursor reaches
	 * the bottom row of the window, after which the window scrolls instead. -7 returns to screen
	 * 63 with textPos reset.
	 */
	public final void handleTextKey(final int key) {
		switch (key) {
		case -1:
			if (this.textPos > 0) {
				this.textPos--;
				if (this.textOffset > 0) {
					this.textOffset--;
				}
			}
			break;

		case -2:
			if (this.textLines != null && this.textPos < this.textLines.length - 1) {
				this.textPos++;
				if (this.textOffset < this.visibleLines - 1) {
					this.textOffset++;
				}
			}
			break;

		case -7:
			this.engine.showScreen((byte) 63);
			this.textPos = 0;
			break;

		}
	}

	/**
	 * Draws a header with the player's nickname, points and stars, then a scrolling list of
	 * relations, each row showing name and title. Online entries use a purple text colour and
	 * offline ones use Layout.colors[6]. The windowing uses selectedIndex and relationOffset the
	 * same way paintText uses textPos and textOffset.
	 */
	public final void paintRelations(final Graphics grfx) {
		grfx.setColor(0x5B7D83);
		grfx.fillRect(0, 0, GameState.getWidth(), GameState.getHeight());

		int y;

		final int width = GameState.getWidth();
		final int lineHeight = Layout.lineHeight - 3;
		y = 0;
		// The header bar is two rows high: nickname on the first row, points and stars on the
		// second.
		final int barHeight = lineHeight << 1;
		Draw.drawRegion(0, y, width, barHeight, Resources.headerImage, 0, 0, Resources.headerImage.getWidth(), Resources.headerImage.getHeight(), grfx);

		final int lineShift = Layout.lineHeight - 5;
		final String nickname = "昵称";
		grfx.setColor(0x090909);
		grfx.drawString(nickname, 10, y + 1, Graphics.TOP | Graphics.LEFT);
		grfx.drawString("积分", 10, y + lineShift, Graphics.TOP | Graphics.LEFT);

		grfx.setColor(0x143BFF);
		grfx.drawString(this.engine.player.nickname, 10 + Layout.font.stringWidth(nickname) + 5, y + 1, Graphics.TOP | Graphics.LEFT);
		Draw.drawNumber(this.points, 10 + Layout.font.stringWidth("积分") + 5, y + Layout.lineHeight - 1, Resources.iconImage, this.female ? 8 : 6, grfx, Graphics.TOP | Graphics.LEFT);
		grfx.drawString(this.stars + "星", width - 20, y + lineShift, Graphics.TOP | Graphics.RIGHT);

		y += barHeight;
		final int footerHeight = Resources.buttonFont.getHeight() + 6;
		Draw.drawRegion(0, y, width, GameState.getHeight() - y - footerHeight, Resources.background, 0, 0, Resources.background.getWidth(), Resources.background.getHeight(), grfx);

		y += 12;
		grfx.setColor(0x090909);
		grfx.drawString("昵称", 26, y, Graphics.TOP | Graphics.LEFT);
		grfx.drawString("关系", width - 20, y, Graphics.TOP | Graphics.RIGHT);

		y += lineHeight;
		if (this.visibleRows == -1) {
			// Rows are counted at lineHeight-1 but advanced by lineHeight-3, so the window may
			// hold fewer entries than the space allows.
			this.visibleRows = (GameState.getHeight() - y - footerHeight) / (Layout.lineHeight - 1);
		}

		int start = this.selectedIndex - this.relationOffset;
		if (start < 0) {
			start = 0;
		}

		int yy;
		final int borderWidth = width - 30;
		// A list not yet loaded gives no touch rows; hitAreas is sized to the whole list but only
		// the visible rows are filled.
		final boolean gather = this.engine.hitAreas == null && GameState.needHitAreas && this.relations != null;
		if (gather) {
			this.engine.hitAreas = new int[this.relations.length][4];
		}

		final int lineSpacing = Layout.lineHeight - 2;
		yy = y;
		for (int i = start; i < start + this.visibleRows; i++) {
			if (this.relations != null && i < this.relations.length) {
				// A null entry is skipped without using a row, so the rows that follow move up.
				if (this.relations[i] == null) {
					continue;
				}
				if (i == this.selectedIndex) {
					Draw.drawSelection(21, yy, borderWidth, lineSpacing, grfx);
					Draw.drawCursor(6, yy + 3, grfx);
				}
				if (gather) {
					this.engine.hitAreas[i - start][0] = 21;
					this.engine.hitAreas[i - start][1] = yy;
					this.engine.hitAreas[i - start][2] = borderWidth;
					this.engine.hitAreas[i - start][3] = lineSpacing;
				}
				grfx.setColor((this.relations[i].online ? 0x5D1188 : Layout.colors[6]));
				grfx.drawString(this.relations[i].name, 26, yy, Graphics.TOP | Graphics.LEFT);
				grfx.drawString(this.relations[i].title, width - 20, yy, Graphics.TOP | Graphics.RIGHT);
				yy += lineHeight;
			} else {
				break;
			}
		}

		if (this.relations != null && this.visibleRows < this.relations.length) {
			Draw.drawScrollBar(0 + width - 8, (lineShift << 1) + 8, 7, GameState.getHeight() - barHeight - footerHeight - 17, this.selectedIndex, this.relations.length, grfx);
		}

		// The left soft key reads 菜单 when at least one entry exists; otherwise it reads 帮助,
		// matching what the confirm key does in handleRelationKey.
		if (this.relations == null || this.relations.length <= 0) {
			Draw.drawSoftKeys("帮助", "返回", grfx);
		} else {
			for (int i = 0; i < this.relations.length; i++) {
				if (this.relations[i] != null) {
					Draw.drawSoftKeys("菜单", "返回", grfx);
					break;
				} else {
					Draw.drawSoftKeys("帮助", "返回", grfx);
				}
			}
		}

		// While busy, a banner covers the list until loadRelations clears the flag.
		if (GameState.busy) {
			Draw.drawBanner(null, grfx);
		}
	}

	/**
	 * Turns a tap into synthesized key presses through the engine, so all selection logic stays in
	 * handleRelationKey. The tapped index is compared with relationOffset: up or down presses are
	 * sent once per row of difference, and an equal index sends the confirm key. Taps are ignored
	 * while busy.
	 */
	public final void handleRelationPointer(final int x, final int y) {
		if (GameState.busy) {
			return;
		}

		for (int i = 0; i < this.engine.hitAreas.length; i++) {
			if (Draw.hitTest(x, y, this.engine.hitAreas[i][0], this.engine.hitAreas[i][1], this.engine.hitAreas[i][2], this.engine.hitAreas[i][3])) {
				if (i < this.relationOffset) {
					for (int j = 0; j < this.relationOffset - i; j++) {
						GameState.getInstance().keyPressed(-1);
					}
				} else if (i > this.relationOffset) {
					for (int j = 0; j < i - this.relationOffset; j++) {
						GameState.getInstance().keyPressed(-2);
					}
				} else {
					GameState.getInstance().keyPressed(-5);
				}
				break;
			}
		}
	}

	/**
	 * Runs the chosen entry of the master menu on the selected relation. Chat and info views are
	 * opened only for a non-null entry. Case 0 sends request 10443, marks the screen busy and
	 * switches to screen 48 until the reply arrives. Cases 3 and 4 send request 10449 with flag 1
	 * or 0, and flag 1 also closes this screen.
	 */
	public final void runRelationCommand(final int index) {
		switch (index) {
		case 1:
			if (this.relations[this.selectedIndex] != null) {
				final String[] parameters = {
					Integer.toString(2), String.valueOf(this.relations[this.selectedIndex].id), this.relations[this.selectedIndex].name
				};
				GameState.getInstance().session.chat.open("聊天模式", (byte) 8, parameters);
			}
			break;

		case 2:
			Message message;
			
			(message = GameApp.createMessage(10426)).writeLong(this.relations[this.selectedIndex].id);			
			GameState.getInstance().session.sendMessage(message);
			break;

		case 3:
			(message = GameApp.createMessage(10449)).writeByte((byte) 1);			
			GameState.getInstance().session.sendMessage(message);
			this.close();
			break;

		case 4:
			(message = GameApp.createMessage(10449)).writeByte((byte) 0);
			GameState.getInstance().session.sendMessage(message);
			break;

		case 5:
			this.engine.showScreen((byte) 63);
			break;

		case 6:
			if (this.relations[this.selectedIndex] != null) {
				this.engine.showRelationInfo(this.relations[this.selectedIndex].id);
			}
			break;

		case 0:
			if (this.relations[this.selectedIndex] != null) {
				(message = GameApp.createMessage(10443)).writeLong(this.relations[this.selectedIndex].id);				
				GameState.getInstance().session.sendMessage(message);
				GameState.busy = true;
				this.close();
				GameState.getInstance().showScreen((byte) 48);
			}
			break;
			
		}
	}

	/**
	 * Counterpart of runRelationCommand for the disciple menu. It has six cases, and case 3 sends
	 * request 10450 with the selected id.
	 */
	public final void runOtherCommand(final int index) {
		switch (index) {
		case 0:
			Message message;

			if (this.relations[this.selectedIndex] != null) {
				(message = GameApp.createMessage(10443)).writeLong(this.relations[this.selectedIndex].id);			
				GameState.getInstance().session.sendMessage(message);
				GameState.busy = true;
				this.close();
				GameState.getInstance().showScreen((byte) 48);
			}
			break;

		case 1:
			if (this.relations[this.selectedIndex] != null) {
				final String[] parameters = {
					Integer.toString(2), String.valueOf(this.relations[this.selectedIndex].id), this.relations[this.selectedIndex].name
				};
				GameState.getInstance().session.chat.open("聊天模式", (byte) 8, parameters);
			}
			break;

		case 2:
			(message = GameApp.createMessage(10426)).writeLong(this.relations[this.selectedIndex].id);
			GameState.getInstance().session.sendMessage(message);			
			break;

		case 3:
			(message = GameApp.createMessage(10450)).writeLong(this.relations[this.selectedIndex].id);
			GameState.getInstance().session.sendMessage(message);		
			break;

		case 4:
			this.engine.showScreen((byte) 63);
			break;

		case 5:
			if (this.relations[this.selectedIndex] != null) {
				this.engine.showRelationInfo(this.relations[this.selectedIndex].id);
			}
			break;
		}
	}

	/**
	 * Handles list keys; all keys are ignored while a reply is awaited. Down requires a loaded
	 * list. Confirm shows the seven-entry master menu only when the first entry is selected and
	 * titled 师傅, which works because loadRelations puts masters first; any other entry gets the
	 * six-entry menu. With no entries, confirm opens the help topics instead.
	 */
	public final void handleRelationKey(final int key) {
		if (GameState.busy) {
			return;
		}

		switch (key) {
		case -1:
			if (this.selectedIndex > 0) {
				this.selectedIndex--;
				if (this.relationOffset > 0) {
					this.relationOffset--;
				}
			}
			break;

		case -2:
			if (this.selectedIndex < this.relations.length - 1) {
				this.selectedIndex++;
				if (this.relationOffset < this.visibleRows - 1) {
					this.relationOffset++;
				}
			}
			break;

		case -5:
		case -6:
			if (this.relations != null && this.relations.length > 0) {
				// After compaction the list has no nulls, so the first entry decides and the loop
				// ends at once; each leading null would instead switch to the help screen again.
				for (int i = 0; i < this.relations.length; i++) {
					if (this.relations[i] != null) {
						if (this.selectedIndex == 0 && this.relations[this.selectedIndex].title.equals("师傅")) {
							this.engine.menu.showMenu(new String[] {
								"(1)查看", "(2)聊天", "(3)组队", "(4)申请脱离", "(5)强制脱离", "(6)帮助", "(7)瞬移"
							}, (byte) 19, false, true);
						} else {
							this.engine.menu.showMenu(new String[] {
								"(1)查看", "(2)聊天", "(3)组队", "(4)清理", "(5)帮助", "(6)瞬移"
							}, (byte) 20, false, true);
						}
						break;
					} else {
						this.engine.showScreen((byte) 63);
					}
				}
			} else {
				this.engine.showScreen((byte) 63);
			}
			break;

		case -7:
			this.close();
			break;

		}
	}

	/**
	 * Leaves for screen 30 and drops any awaited reply, so a late result is no longer marked
	 * pending.
	 */
	private void close() {
		this.engine.showScreen((byte) 30);			
		this.engine.pendingResult = null;
	}

}
