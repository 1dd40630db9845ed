/*
 * Drives one screen with three modes, picked by whichever open method runs: 0 turns copper ore
 * into ingots, 1 sends ingots out on an escort, and 2 casts ingots into money. Each open method
 * reads counts from a server message, sets the mode and switches the game screen. handleKey builds
 * a number from keypad digits or the touch digit pad, sends it in a request and sets
 * GameState.waiting. The matching result method shows a dialog, adjusts the counts on success and
 * clears waiting. While waiting is set, render draws a loading overlay and all input is dropped.
 */
package unnamed;

import cn.jalbevik.mgup.client.Message;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CopperForgeScreen {
	/**
	 * Chooses both the drawing branch in render and the request sent on confirm; only the three
	 * open methods set it.
	 */
	private int mode;

	/**
	 * Digits typed by the player: at most five, and never a value of zero. This is the amount sent
	 * in every request.
	 */
	private String inputText;
	/**
	 * Recomputed in render from inputText, as ingots in mode 0 and money in mode 2. The mode-0
	 * confirm check and the smelt success update both read it.
	 */
	private String resultText;
	private Image copperIcon;
	private Image stoneIcon;
	private Image goldIcon;
	/**
	 * Loaded only when the digit pad is shown, so otherwise it stays null; render reads it only
	 * under the same flag.
	 */
	private Image digitSprite;
	private int oreCount;
	private short copperCount;
	
	public CopperForgeScreen() {
		inputText = "";
		mode = 0;
		resultText = "";
		copperIcon = Resources.loadImage("/image/item/176.png");
		stoneIcon = Resources.loadImage("/image/item/175.png");
		goldIcon = Resources.loadImage("/image/item/0.png");
		if (GameState.showDigitPad) {
			digitSprite = Resources.loadImage("/image/damage2.png");
		}
	}
	
	/**
	 * Runs only after a successful smelt or cast, so a failed request leaves the typed amount in
	 * place to edit.
	 */
	private void clearInputs() {
		inputText = "";
		resultText = "";
	}
	
	// Smelting
	public final void openSmelt(Message msg) {
		oreCount = msg.readOreCount();
		copperCount = msg.readCopperCount();
		// Clearing waiting lets input through again, because handleKey and handlePointer return
		// early while it is set.
		GameState.waiting = false;
		mode = 0;
		GameState.getGame().switchScreen((byte)81);
	}
	
	public final void onSmeltResult(Message msg) {
		byte result;
		// Code 0 is success and 1 or 2 show a warning; any other code shows nothing but still
		// clears waiting.
		if ((result = msg.readResultCode()) == 0) {
			GameState.getGame().dialog.show("恭喜你:", "提炼铜锭成功！", (byte) 0x13);
			// resultText holds ingots, which is the typed ore divided by ten. Typing 25 ore gives
			// resultText 2, so ore drops by 20 and copper rises by 2. This must run before
			// clearInputs, which empties resultText.
			oreCount -= Short.parseShort(resultText) * 10;
			copperCount += Short.parseShort(resultText);
			clearInputs();
		} else if (result == 1) {
			GameState.getGame().dialog.show("温馨提示:", "提炼的铜矿数量不足！", (byte) 0x13);
		} else if (result == 2) {
			GameState.getGame().dialog.show("温馨提示:", "存放铜锭的数量达到极限(存放数目最大为1000)!", (byte) 0x13);
		}
		GameState.waiting = false;
	}
	
	// Escorting
	public final void openPress(Message msg) {
		copperCount = msg.readCopperCount();
		GameState.waiting = false;
		mode = 1;
		GameState.getGame().switchScreen((byte)81);
	}
	
	public final void onPressResult(Message msg) {
		byte result;
		if ((result = msg.readResultCode()) == 0) {
			// On success the screen closes before the dialog appears, and no counts are updated
			// here.
			closeScreen();
			GameState.getGame().dialog.show(null, "镖车开始上路!", (byte) 0x13);
		} else if (result == 1) {
			GameState.getGame().dialog.show("温馨提示：", "没有足够的铜锭可以押运！", (byte) 0x13);
		} else if(result == 2) {
			GameState.getGame().dialog.show("温馨提示：", "系统存放的铜锭数已经超过限制,最多押运1000个！", (byte) 0x13);
		} else if(result == 3) {
			GameState.getGame().dialog.show("温馨提示：", "您的镖车已经正在路上押运或者您需要到金钱铸造师那里领取镖车！", (byte) 0x13);
		} else if (result == 4) {
			GameState.getGame().dialog.show("温馨提示：", "一次最多只能押运50个铜锭!", (byte) 0x13);
		} else if (result == 5) {
			GameState.getGame().dialog.show("温馨提示：", "您的次数已达到上限,一天最多只能押运10次镖车!", (byte) 0x13);
		} else if (result == 6) {
			GameState.getGame().dialog.show("温馨提示：", "镖车已经在途中,不能同时押运多个镖车!", (byte) 0x13);
		} else if(result == 7) {
			GameState.getGame().dialog.show("温馨提示：", "已经押运的镖车超过极限,交通拥挤,请稍后再押运!", (byte) 0x13);
		}
		GameState.waiting = false;
	}
	
	// Casting coins
	public final void openCast(Message msg) {
		copperCount = msg.readCopperCount();
		GameState.waiting = false;
		mode = 2;
		GameState.getGame().switchScreen((byte)81);
	}
	
	public final void onCastResult(Message msg) {
		byte result;
		if ((result = msg.readResultCode()) == 0) {
			GameState.getGame().dialog.show("恭喜您：", "铸造金钱成功!", (byte) 0x13);
			// Casting spends the typed ingot count itself. It is read from inputText before
			// clearInputs empties it.
			copperCount -= Short.parseShort(inputText);
			clearInputs();
		} else if (result == 1) {
			GameState.getGame().dialog.show("温馨提示：", "没有足够的铜锭可以铸造金钱!", (byte) 0x13);
		}
		GameState.waiting = false;
	}
	
	/**
	 * Redraws the whole screen on every call and also recomputes resultText from inputText in
	 * modes 0 and 2. The value that handleKey checks on confirm is therefore the one from the last
	 * frame drawn.
	 */
	public final void render(Graphics g) {
		int screenWidth = GameState.getScreenWidth();
		int titleHeight = Resources.titleImage.getHeight();

		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameState.getScreenWidth(), GameState.getScreenHeight());
		
		if (mode == 0) {
			Draw.drawTitle("提炼铜锭", 0, 0, g);
		} else if (mode == 1) {
			Draw.drawTitle("押运铜锭", 0, 0, g);
		} else if (mode == 2) {
			Draw.drawTitle("铸造金钱", 0, 0, g);
		}
		
		int panelY = titleHeight + 0;
		// The panel fills the space between the title and the footer, leaving a 6-pixel gap above
		// the footer.
		int panelHeight = GameState.getScreenHeight() - panelY - (Resources.footerImage.getHeight() + 6);

		Draw.drawImage(0, panelY, screenWidth, panelHeight, Resources.panelImage, 0, 0, 
				Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), g);
		int lineY;
		int labelWidth;
		int inputX;
		int valueX;
		if (mode == 0) {
			g.setColor(0x000000);
			lineY = panelY + Layout.lineHeight;
			g.drawString("输入提炼铜矿石数目:", 8, lineY, 20);
			labelWidth = Layout.font.stringWidth("输入提炼铜矿石数目:") + 1;
			inputX = 8 + labelWidth;
			Draw.drawInputBox(inputX, lineY, screenWidth - inputX - 10, Layout.lineHeight - 2, g);
			g.setColor(0x000000);
			g.drawString(inputText, inputX + 2, lineY, 20);
			
			// On even frames the text is drawn again with a trailing bar, so the caret blinks as
			// frameCounter advances.
			if (GameState.frameCounter % 2 == 0) {
				g.drawString(inputText + "|", inputX + 2, lineY, 20);
			}
			lineY += Layout.lineHeight + 8;
			g.drawString("可提炼成铜锭的数目:", 8, lineY, 20);
			labelWidth = Layout.font.stringWidth("可提炼成铜锭的数目:") + 1;
			inputX = 8 + labelWidth;
			Draw.drawImage(inputX, lineY, copperIcon, 0, 0, 
					copperIcon.getWidth(), copperIcon.getHeight(), g);
			valueX = inputX + copperIcon.getWidth() + 1;
			g.setColor(0x143BFF);
			// Ten ore make one ingot
			if (!inputText.equals("") && inputText != null) {
				// Integer division by ten: 9 ore gives 0 and an empty result, which blocks
				// confirm, while 25 gives 2.
				labelWidth = Integer.parseInt(inputText) / 10;
                if (labelWidth == 0) {
                    resultText = "";
                } else {
                    resultText = new StringBuffer().append(labelWidth).append("").toString();
                }
			} else {
				resultText = "";
			}
			g.drawString(resultText, valueX, lineY, 20);

			lineY += Layout.lineHeight * 3;
			g.setColor(0x000000);
			g.drawString("原有铜锭数", 8, lineY, 20);
			g.drawString("原有铜矿石数", (GameState.getScreenWidth() >> 1) + 2, lineY, 20);
			lineY += Layout.lineHeight;
			Draw.drawImage(15, lineY, copperIcon, 0, 0,
					copperIcon.getWidth(), copperIcon.getHeight(), g);
			g.setColor(0x143BFF);
			g.drawString(new StringBuffer().append(copperCount).append("").toString(), 15 + copperIcon.getWidth() + 1, lineY, 20);
			Draw.drawImage((GameState.getScreenWidth() >> 1) + 9, lineY, stoneIcon, 0, 0,
					stoneIcon.getWidth(), stoneIcon.getHeight(), g);
			g.drawString(new StringBuffer().append(oreCount).append("").toString(), (GameState.getScreenWidth() >> 1) + 9 + copperIcon.getWidth() + 1, lineY, 20);
		} else if (mode == 1) {
			g.setColor(0x000000);
			lineY = panelY + Layout.lineHeight;
			g.drawString("本次押运数量:", 8, lineY, 20);
			labelWidth = Layout.font.stringWidth("本次押运数量:") + 1;
			inputX = 8 + labelWidth;
			Draw.drawInputBox(inputX, lineY, screenWidth - inputX - 10, Layout.lineHeight - 2, g);
			g.setColor(0x000000);
			g.drawString(inputText, inputX + 2, lineY, 20);
			if (GameState.frameCounter % 2 == 0) {
				g.drawString(new StringBuffer().append(inputText).append("|").toString(), inputX + 2, lineY, 20);
			}
			lineY += Layout.lineHeight + 8;
			g.drawString("拥有的铜锭数:", 8, lineY, 20);
			labelWidth = Layout.font.stringWidth("拥有的铜锭数:") + 1;
			inputX = 8 + labelWidth;
			Draw.drawImage(inputX, lineY, copperIcon, 0, 0, 
					copperIcon.getWidth(), copperIcon.getHeight(), g);
			valueX = inputX + copperIcon.getWidth() + 1;
			g.setColor(0x143BFF);
			g.drawString(new StringBuffer().append(copperCount).append("").toString(), valueX, lineY, 20);
			g.setColor(0x000000);
			// Anchor 17 is TOP plus HCENTER, so the hint is centred on screenWidth >> 1. The other
			// strings use 20, which is TOP plus LEFT.
			g.drawString("一次最多可以押运50个铜锭", screenWidth >> 1, lineY + Layout.lineHeight * 3, 17);
		} else if (mode == 2) {
			g.setColor(0x000000);
			lineY = panelY + Layout.lineHeight;
			g.drawString("铸造金钱铜锭数:", 8, lineY, 20);
			labelWidth = Layout.font.stringWidth("铸造金钱铜锭数:") + 1;
			inputX = 8 + labelWidth;
			Draw.drawInputBox(inputX, lineY, screenWidth - inputX - 10, Layout.lineHeight - 2, g);
			g.setColor(0x000000);
			g.drawString(inputText, inputX + 2, lineY, 20);
			if (GameState.frameCounter % 2 == 0) {
				g.drawString(new StringBuffer().append(inputText).append("|").toString(), inputX + 2, lineY, 20);
			}
			lineY += Layout.lineHeight + 8;
			g.drawString("可铸造金钱数目:", 8, lineY, 20);
			labelWidth = Layout.font.stringWidth("可铸造金钱数目:") + 1;
			inputX = 8 + labelWidth;
			Draw.drawImage(inputX, lineY, goldIcon, 0, 0, 
					goldIcon.getWidth(), goldIcon.getHeight(), g);
			valueX = inputX + goldIcon.getWidth() + 1;
			g.setColor(0x143BFF);
			if (inputText.equals("") || inputText == null) {
				resultText = "";
			} else {
				// Each ingot shows as 1000 money, so typing 3 displays 3000.
				resultText = new StringBuffer().append(Integer.parseInt(inputText) * 1000).append("").toString();
			}
			g.drawString(resultText, valueX, lineY, 20);
			g.setColor(0x000000);
			lineY += Layout.lineHeight + 8;
			g.drawString("原有的铜锭数目:", 8, lineY, 20);
			labelWidth = Layout.font.stringWidth("原有的铜锭数目:") + 1;
			inputX = 8 + labelWidth;
			Draw.drawImage(inputX, lineY, copperIcon, 0, 0, 
					copperIcon.getWidth(), copperIcon.getHeight(), g);
			valueX = inputX + copperIcon.getWidth() + 1;
			g.setColor(0x143BFF);
			g.drawString(new StringBuffer().append(copperCount).append("").toString(), valueX, lineY, 20);
		}
		if (mode == 0) {
			Draw.drawSoftKeys("提炼", "返回", g);
		} else if (mode == 1) {
			Draw.drawSoftKeys("押运", "返回", g);
		} else if (mode == 2) {
			Draw.drawSoftKeys("铸造", "返回", g);
		}

		Draw.drawMarker(GameState.getScreenWidth() >> 1, 4, 17, g);
		if (GameState.showDigitPad) {
			// Touch areas for the on-screen digits are recorded on first draw
			boolean needsMap = false;
			// hitAreas lives on the game object and is filled only when null. The touch rectangles
			// therefore stay those of the first frame drawn with the pad.
			if (GameState.getGame().hitAreas == null) {
				needsMap = true;
				GameState.getGame().hitAreas = new int[10][4];
			}
			// Subtraction binds tighter than the shift, so this centres the 150-pixel bar: a
			// 240-wide screen gives 45.
			int numPadX = GameState.getScreenWidth() - 150 >> 1;
			int numPadY = GameState.getScreenHeight() - Resources.footerImage.getHeight() - 6 - 5 - 27;
			Draw.drawImage(numPadX, numPadY, 150, 27, Resources.sliderImage, 0, 0, 
					Resources.sliderImage.getWidth(), Resources.sliderImage.getHeight(), g);
			for (int i = 0; i < 10; i++) {
				// Digits step 14 pixels (11 wide plus a 3-pixel gap), starting 5 pixels inside the
				// bar, and each takes the i-th 11x16 slice of digitSprite. Digit 9 ends at 142 of
				// the bar's 150.
				Draw.drawImage(numPadX + i * 3 + i * 11 + 5, numPadY + 5, digitSprite, i * 11, 0, 11, 16, g);
				if (needsMap) {
					GameState.getGame().hitAreas[i][0] = numPadX + i * 3 + i * 11 + 5;
					GameState.getGame().hitAreas[i][1] = numPadY + 5;
					GameState.getGame().hitAreas[i][2] = 11;
					GameState.getGame().hitAreas[i][3] = 16;
				}
			}
		}
		if (GameState.waiting) {
			Draw.drawLoading(null, g);
		}
	}
	
	public final void handlePointer(int pX, int pY) {
		if (GameState.waiting) {
			return;
		}
		// Touching the buttonRects[1] rectangle sends 35, the '#' code, which deletes the last
		// digit.
		if (Draw.hit(pX, pY, Layout.buttonRects[1][0], Layout.buttonRects[1][1], 
				Layout.buttonRects[1][2], Layout.buttonRects[1][3])) {
			handleKey(35);
			return;
		}
		// Pad rectangle i maps to key code 0x30 + i, the character code of digit i, so touches
		// reuse the keypad path.
		for (int i = 0; i < GameState.getGame().hitAreas.length; i++) {
			if (Draw.hit(pX, pY, GameState.getGame().hitAreas[i][0], GameState.getGame().hitAreas[i][1], 
					GameState.getGame().hitAreas[i][2], GameState.getGame().hitAreas[i][3])) {
				handleKey(i + 0x30);
				return;
			}
		}
	}
	
	public final void handleKey(int keyCode) {
		if (GameState.waiting) {
			return;
		}
		switch (keyCode) {
			case -6:
			case -5:
				if (mode == 0) {
					// resultText is empty when fewer than ten ore are typed. This check therefore
					// catches both an empty field and a count too small to make an ingot.
					if (resultText.trim().equals("")) {
						GameState.getGame().dialog.show("温馨提示:", "可提炼的铜锭数不能为0!10个铜矿换1个铜锭!", (byte) 0x13);
						break;
					}
					if (Integer.parseInt(inputText) > Short.MAX_VALUE) {
						GameState.getGame().dialog.show("温馨提示:", "提炼的铜矿石数目不能超过" + Short.MAX_VALUE + "!", (byte) 0x13);
						break;
					}
					Message msg = GameApp.createMessage(10217);
					// Sends the ore count, not the ingot count.
					msg.writeShort(Short.parseShort(inputText));
					GameState.getGame().session.send(msg);
					GameState.waiting = true;
				} else if (mode == 1) {
					if (inputText.trim().equals("")) {
						GameState.getGame().dialog.show("温馨提示:", "押运的铜锭数不能为0！", (byte) 0x13);
						break;
					}
					// Checked on the client before sending; onPressResult also has a code-4 dialog
					// for the same limit of 50.
					if (Integer.parseInt(inputText) > 50 ) {
						GameState.getGame().dialog.show("温馨提示:", "押运一次性最多只能押运50个铜锭!", (byte) 0x13);
						break;
					}
					Message msg = GameApp.createMessage(10219);
					msg.writeShort(Short.parseShort(inputText));
					GameState.getGame().session.send(msg);
					GameState.waiting = true;
				} else if (mode == 2) {
					if (inputText.trim().equals("")) {
						GameState.getGame().dialog.show("温馨提示:", "铸造金钱的铜锭数不能为0！", (byte) 0x13);
						break;
					}
					if (Integer.parseInt(inputText) > Short.MAX_VALUE) {
						GameState.getGame().dialog.show("温馨提示:", "铸造金钱的铜锭数不能超过" + Short.MAX_VALUE + "!", (byte) 0x13);
						break;
					}
					Message msg = GameApp.createMessage(10220);
					msg.writeShort(Short.parseShort(inputText));
					GameState.getGame().session.send(msg);
					GameState.waiting = true;
				}
				break;
			
			// Delete the last digit
			case -8:
			case '#':
				int len;
                // Removes the final character only when there is one; with empty input the key
                // does nothing.
                if ((len = inputText.trim().length()) > 0) {
                    inputText = inputText.substring(0, len - 1);
                }
				break;
			
			case -7:
				closeScreen();
				break;
			
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				String numStr = new StringBuffer().append(keyCode - 0x30).append("").toString();
				// Accepts a digit only while there are fewer than five and the new value is not
				// zero, so a leading zero is refused. For example, '0' on empty input is dropped,
				// but '1' then '0' gives 10.
				if (inputText.length() < 5 && Integer.parseInt(new StringBuffer().append(inputText).append(numStr).toString()) != 0) {
					inputText = new StringBuffer().append(inputText).append(numStr).toString();
				}
				break;
		}
	}
	
	/**
	 * Drops any popup before switching screens.
	 */
	private static void closeScreen() {
		GameState.getGame().popup = null;
		GameState.getGame().switchScreen((byte)30);
	}
}
