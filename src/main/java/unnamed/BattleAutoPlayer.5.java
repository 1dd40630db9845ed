/*
 * Reacts to menu choices on a selected actor, to server replies about option lists, flower gifts
 * and auto-follow, and to hotkey cells. Most paths build a PacketBuffer from PacketFactory, send
 * it through game.gameClient and set GameCanvas.sceneBusy, which the receive methods clear again
 * when the reply arrives. handleMenuAction and performCellAction read currentTarget, so it must be
 * set before either runs; receiveOptions stores the optionCodes that sendOption later indexes with
 * the player's pick. Sub-menu choice 9 records autoFollowId, and receiveAutoFollow then moves that
 * actor or sends a position when its map differs, with error replies going through stopAutoFollow.
 * Skill hotkeys share three cooldown slots chosen by the cell's flags, and startEffect arms the
 * timed bar that drawEffect renders.
 */
package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player interaction menus, auto-follow and hotkey actions.
 */
public final class BattleAutoPlayer {
	private GameCanvas game = null;
	private static MapData[] skillCache = null;
	private static boolean loaded = false;

	private long lastTick;

	/**
	 * True while the timed action from main-menu choice 0 runs; a manual skill press clears it
	 * together with target and animating.
	 */
	private boolean collecting = false;

	/**
	 * Duration of that timed action, set by main-menu choice 0 and always within 1000..20000.
	 */
	private int counter = 0;

	/**
	 * Time the timed action started, taken from System.currentTimeMillis().
	 */
	private long attackTimer = 0L;

	/**
	 * Set to 3 by main-menu choice 0 and then used as the largest Manhattan distance allowed to
	 * the target.
	 */
	private byte mode = 0;

	public Actor target = null;

	public short selectedId = -1;

	public Actor pendingTarget;

	private short[][] cells = null;

	private short index = 0;

	private boolean paused = false;

	// Actor the menu actions are applied to
	public Actor currentTarget = null;

	private Vector effects = null;

	private boolean dirty2;

	/**
	 * performCellAction saves this before an action-slot attack and sets it back to true when the
	 * attack attempt fails.
	 */
	private boolean attacking;

	private boolean animating = false;

	private EffectSlot inventory = null;

	private Dialog menu = null;

	public Animation deathAnim1;

	private Image arrowImage;

	public Image mapImage;

	private Image cornerImage;

	public EffectSlot[] actions;

	public Cell[][] cellOverlays = null;

	// Time each cooldown was started
	private long cooldownStartA;
	private long cooldownStartB;
	private long cooldownStartC;

	/**
	 * Copied from the y value of the hotkey cell whose skill started that cooldown.
	 */
	private int cooldownLevelA;
	private int cooldownLevelB;
	private int cooldownLevelC;

	// Cooldown counters; an action is ready again once its counter reaches 8
	private byte cooldownA = 17;
	private byte cooldownB = 17;
	private byte cooldownC = 17;

	private Image heartImage;

	private Image overlay;

	public byte cellSize = 10;

	public int[][] damageTable = null;

	// Option list sent by the server; receiveOptions() fills it, sendOption() sends the chosen code back
	private String[] messages = null;
	/**
	 * Parallel to messages: entry i is the code sent back when option i is chosen.
	 */
	private byte[] optionCodes = null;

	public boolean autoEnabled = false;

	/**
	 * Cleared on every auto-follow reply, whatever its type.
	 */
	private boolean followConfirmed = false;

	// Id of the actor being auto-followed
	private short autoFollowId;

	// Map id of the followed actor
	private short autoFollowMapId;

	/**
	 * Position from the last successful auto-follow reply, applied to the followed actor or passed
	 * to sendPosition.
	 */
	private byte autoFollowX;

	private byte autoFollowY;

	// Set while the timed progress bar drawn by drawEffect() is running
	private boolean autoAttack = false;

	private long effectStartTime = 0L;

	private long effectDuration = 0L;

	/**
	 * Dispatches a menu choice made on the current target.
	 * @param action index of the chosen entry
	 * @param group  1 = sub-menu, otherwise the main menu
	 */
	public final void handleMenuAction(int action, int group) {
		// Returning here lets every case below read currentTarget without further checks.
		if (currentTarget == null) return;

		if (group == 1) {
			switch (action) {
				case 0: {
					// Sends the target's timestamp, switches the system state to 48 and marks the
					// scene busy until a reply clears it.
					PacketBuffer pkt = PacketFactory.create(0x28CB);  // 10443
					pkt.writeLong(currentTarget.timestamp);
					game.gameClient.send(pkt);
					game.setSystemState((byte) 48);
					GameCanvas.sceneBusy = true;
					return;
				}
				case 1: { // open chat
					// Chat arguments are the fixed value "2", the target's timestamp and the
					// target's label, in that order.
					String[] args = new String[3];
					args[0] = Integer.toString(2);
					args[1] = String.valueOf(currentTarget.timestamp);
					args[2] = currentTarget.label;
					game.gameClient.chatPanel.open("Hình thức trò chuyện", (byte) 8, args);
					return;
				}
				case 2: {
					PacketBuffer pkt = PacketFactory.create(0x28BA);  // 10426
					pkt.writeLong(currentTarget.timestamp);
					game.gameClient.send(pkt);
					return;
				}
				case 3: {
					PacketBuffer pkt = PacketFactory.create(0x28B1);  // 10417
					pkt.writeByte((byte) 1);
					pkt.writeString(currentTarget.label);
					game.gameClient.send(pkt);
					return;
				}
				case 4: {
					cancelSelection();
					PacketBuffer pkt = PacketFactory.create(0x2978);  // 10616
					pkt.writeShort(currentTarget.flags);
					game.gameClient.send(pkt);
					return;
				}
				case 5: { // send mail
					// When canUseActionSkill() is true the action is refused with a type 11 dialog
					// and nothing is sent.
					if (canUseActionSkill()) {
						this.game.dialogBox.show("Mẹo", "Illusion là không được phép sử dụng tính năng này!", (byte) 11);
						return;
					} else if (this.currentTarget == null) {
						this.game.dialogBox.show("Mẹo", "Xin vui lòng chọn đối tượng mail", (byte) 19);
						return;
					} else if (this.currentTarget.timestamp == this.game.playerState.timestamp) {
						this.game.dialogBox.show("Mẹo", "Bạn không thể gửi tin nhắn cho mình", (byte) 19);
						return;
					} else {
						// Recipient label, a prefilled text holding the player's own label, and
						// the target timestamp as text go to the screen returned by getClScreen()
						// before state 51 is entered.
						String[] parameters = new String[3];
						parameters[0] = currentTarget.label;
						parameters[1] = "Nhận bạn bè [" + this.game.playerState.label + "] Thư";
						parameters[2] = Long.toString(this.currentTarget.timestamp);
						this.game.getClScreen().setData(parameters);
						this.game.setSystemState((byte) 51);
						return;
					}
				}
				case 6: {
					if (canUseActionSkill()) {
						this.game.dialogBox.show("Mẹo", "Illusion là không được phép sử dụng tính năng này!", (byte) 11);
						return;
					}
					cancelSelection();
					PacketBuffer pkt = PacketFactory.create(0x2A9C);  // 10908
					pkt.writeShort(currentTarget.flags);
					game.gameClient.send(pkt);
					setTitle("Have players" + currentTarget.label + "Ban hành một");
					return;
				}
				case 7: {
					PacketBuffer pkt = PacketFactory.create(0x28CF);  // 10447
					pkt.writeLong(currentTarget.timestamp);
					game.gameClient.send(pkt);
					return;
				}
				case 8: {
					PacketBuffer pkt = PacketFactory.create(0x28D0);  // 10448
					pkt.writeLong(currentTarget.timestamp);
					game.gameClient.send(pkt);
					return;
				}
				case 9: { // request auto-follow of the target
					// The id is copied into a local before cancelSelection() runs, and this copy
					// is both stored in autoFollowId and sent.
					short followTargetId = currentTarget.flags;
					cancelSelection();
					autoFollowId = followTargetId;
					// Reset to 0 until receiveAutoFollow reads the real map id from the reply.
					autoFollowMapId = 0;
					PacketBuffer pkt = PacketFactory.create(0x28FB);  // 10491
					pkt.writeShort(followTargetId);
					game.gameClient.send(pkt);
					GameCanvas.sceneBusy = true;
					return;
				}
				case 10: {
					PacketBuffer pkt = PacketFactory.create(0x29E6);  // 10726
					game.gameClient.send(pkt);
					GameCanvas.sceneBusy = true;
					return;
				}
			}
			return;
		}

		switch (action) {
			case 0: {
				if (canUseActionSkill()) {
					this.game.dialogBox.show("Mẹo", "Illusion là không được phép sử dụng tính năng này!", (byte) 11);
					return;
				} else {
					// Targets whose state is below 20 are refused and the timed action is not
					// started.
					if (this.currentTarget.state < 20) {
						setTitle("The other levels too low, to level 20!");
						animating = false;
						target = null;
					} else {
						mode = 3;
						animating = true;
						target = this.currentTarget;
						// With mode set to 3, a target 4 or more steps away in Manhattan distance
						// is refused.
						if (manhattanDistance(this.game.playerState, target) > mode) {
							setTitle("Khoảng cách quá xa!");
							animating = false;
							target = null;
						} else {
							// duration scales with the level ratio, clamped to 1000..20000
							counter = Math.min(20000, 20000 * this.currentTarget.state / this.game.playerState.state);
							counter = Math.max(1000, this.counter);
							collecting = true;
							attackTimer = System.currentTimeMillis();
							return;
						}
					}
					return;
				}
			}
			case 1: {
				PacketBuffer pkt = PacketFactory.create(0x28CB);  // 10443
				pkt.writeLong(currentTarget.timestamp);
				game.gameClient.send(pkt);
				game.setSystemState((byte) 48);
				GameCanvas.sceneBusy = true;
				return;
			}
			case 2: { // open chat
				String[] args = new String[3];
				args[0] = Integer.toString(2);
				args[1] = String.valueOf(currentTarget.timestamp);
				args[2] = currentTarget.label;
				game.gameClient.chatPanel.open("Hình thức trò chuyện", (byte) 8, args);
				return;
			}
			case 3: { // send mail
				if (canUseActionSkill()) {
					this.game.dialogBox.show("Mẹo", "Illusion là không được phép sử dụng tính năng này!", (byte) 11);
					return;
				} else if (this.currentTarget == null) {
					this.game.dialogBox.show("Mẹo", "Xin vui lòng chọn đối tượng mail", (byte) 19);
					return;
				} else if (this.currentTarget.timestamp == this.game.playerState.timestamp) {
					this.game.dialogBox.show("Mẹo", "Bạn không thể gửi tin nhắn cho mình", (byte) 19);
					return;
				} else {
					String[] parameters = new String[3];
					parameters[0] = currentTarget.label;
					parameters[1] = "Nhận bạn bè [" + this.game.playerState.label + "] Thư";
					parameters[2] = Long.toString(this.currentTarget.timestamp);
					this.game.getClScreen().setData(parameters);
					this.game.setSystemState((byte) 51);
					return;
				}
			}
		}
	}

	/**
	 * Reads the option list: a count byte, then count pairs of [text, code].
	 */
	public final void receiveOptions(PacketBuffer buf) {
		// The count is a signed byte; 0 shows a dialog instead of a list.
		byte count = buf.readByte();
		if (count == 0) {
			GameCanvas.getInstance().dialogBox.show("Mẹo", "Bạn không có đủ hoa, nó ngay lập tức đến trung tâm mua bán để mua?", (byte) 29);
		} else {
			messages = new String[count];
			optionCodes = new byte[count];
			// Each entry is a string followed by its code byte, so the two reads must stay in this
			// order to keep the buffer aligned.
			for (int idx = 0; idx < count; idx++) {
				messages[idx] = buf.readString();
				optionCodes[idx] = buf.readByte();
			}
			this.game.hudPanel.showOptions(messages, (byte) 54, true, true);
		}
		// Cleared in both branches so the scene is unblocked whether or not a list was shown.
		GameCanvas.sceneBusy = false;
	}

	/**
	 * Shows the result code sent back for a flower gift.
	 */
	public static void receiveFlowerResult(PacketBuffer buf) {
		byte result = buf.readByte();
		// Only results 0 to 3 show a dialog; any other value shows nothing but still clears
		// sceneBusy.
		switch (result) {
			case 0:
				GameCanvas.getInstance().dialogBox.show("Chu\u0341c m\u01b0\u0340ng", "Flowers have been sent to the other hand, the other to increase the ones left!", (byte) 19);
				break;
			case 1:
				GameCanvas.getInstance().dialogBox.show("Tôi xin lỗi", "Hoa thất bại, tiếp tục nhiên liệu!", (byte) 19);
				break;
			case 2:
				GameCanvas.getInstance().dialogBox.show("Tôi xin lỗi", "Hoa đối tượng không trực tuyến!", (byte) 19);
				break;
			case 3:
				GameCanvas.getInstance().dialogBox.show("Tôi xin lỗi", "cả hai phải gắn với nhau như bạn bè gửi hoa!", (byte) 19);
				break;
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * Sends the code of the chosen option for the current target.
	 */
	public final void sendOption(int selectedIndex) {
		PacketBuffer buf = PacketFactory.create(0x2A48);  // 10824
		// optionCodes comes from the last receiveOptions call, so selectedIndex must be below the
		// count that call read.
		System.out.println("selectid:" + currentTarget.timestamp);
		buf.writeLong(currentTarget.timestamp);
		buf.writeByte(optionCodes[selectedIndex]);
		GameCanvas.getInstance().gameClient.send(buf);
		GameCanvas.sceneBusy = true;
	}

	/**
	 * Ends auto-follow and clears the followed actor.
	 */
	private void stopAutoFollow() {
		// The title is shown only when auto-follow was actually on, so repeated calls stay silent.
		if (autoEnabled) {
			setTitle("Tự động theo sự kết thúc của");
		}
		autoEnabled = false;
		autoFollowId = 0;
	}

	/**
	 * Handles the server answer to an auto-follow request.
	 * type 0 carries [mapId(short), x(byte), y(byte)]; other types are errors.
	 */
	public final void receiveAutoFollow(PacketBuffer buf) {
		// Cleared first so that every reply type, success or error, unblocks the scene.
		GameCanvas.sceneBusy = false;
		followConfirmed = false;

		byte type = buf.readByte();
		switch (type) {
			case 0: {
				setTitle("Tự động theo Ngày");
				autoEnabled = true;
				// The payload is read as map id, then x, then y.
				autoFollowMapId = buf.readShort();
				autoFollowX = buf.readByte();
				autoFollowY = buf.readByte();
				System.out.println(autoFollowX + "/---/" + autoFollowY);

				// When the followed actor is on another map its position is sent instead, and the
				// local actor is not moved.
				if (autoFollowMapId != game.mapScene.mapId) {
					// target is on another map
					System.out.println("Tự động theo một người --- 2 - Cross-Bản đồ --- autoFollowActorMapId =" + autoFollowMapId);
					System.out.println("Tự động theo một người --- 2 - Cross-map --- gc. Map.mapId =" + game.mapScene.mapId);
					sendPosition(autoFollowMapId, autoFollowX, autoFollowY);
					return;
				}
				// Actors are looked up by the id as a decimal string, so id 17 becomes the key
				// "17".
				Actor followed = (Actor) game.mapScene.actors.get(autoFollowId + "");
				if (followed != null) {
					// setPosition takes y before x here.
					followed.setPosition(autoFollowY, autoFollowX);
				}
				return;
			}
			case 1:
				stopAutoFollow();
				this.game.dialogBox.show("Hoạt động không thành công", "Bạn không có bất kỳ theo đạo cụ, ngay lập tức đến trung tâm để mua nó?", (byte) 29);
				return;
			case 2:
				stopAutoFollow();
				this.game.dialogBox.show((String) null, "Failure to follow the players: the other side has been off the assembly line.", (byte) 11);
				return;
			// Any unknown reply type is handled the same way as type 3.
			case 3:
			default:
				stopAutoFollow();
				this.game.dialogBox.show((String) null, "Thực hiện theo players bị lỗi: lỗi khi sử dụng các tracker.", (byte) 11);
				return;
			case 4:
				stopAutoFollow();
				this.game.dialogBox.show((String) null, "Failure to follow the players: Your follow props has expired.", (byte) 11);
				return;
		}
	}

	/**
	 * Switches the player view model; does nothing when the setting already matches.
	 */
	public final void changeViewModel(boolean showPet) {
		// switches[1] holds the current view setting; an unchanged value returns without sending
		// anything.
		if (game.gameClient.settings.switches[1] == showPet) {
			System.out.println("--- ChangeViewPlayerModel --- không cần phải chuyển đổi -");
			return;
		}
		PacketBuffer buf = PacketFactory.create(0x2AFB);  // 11003
		if (!showPet) {
			// 3 is sent for false and 2 for true; the setting is stored before the packet is sent.
			buf.writeByte((byte) 3);
		} else {
			buf.writeByte((byte) 2);
		}
		game.gameClient.settings.switches[1] = showPet;
		game.gameClient.send(buf);
	}

	/**
	 * Runs the action bound to a hotkey cell.
	 * Negative codes are special keys; positive codes are skills that go through a cooldown.
	 * @return false when nothing was done or the action is blocked
	 */
	private boolean performCellAction(int typeId, int code, boolean autoDown) {
		boolean ok = true;
		// The cell and its action code come from the same [typeId][code] slot of cellOverlays and
		// game.shortcutCodes.
		Cell mapruleRecord = cellOverlays[typeId][code];
		int actionCode = game.shortcutCodes[typeId][code];
		// A code of 0 marks an empty cell and makes the method return false.
		if (actionCode != 0) {
			if (actionCode < 0) {
				// Negated special codes: 1 to 4 forward keyPressed(-1..-4), 5 attacks with no
				// action slot, 6 presses key 42, 7 toggles the view, and 10 or more use
				// actions[special - 10], so -12 uses actions[2]; 8 and 9 do nothing and return
				// true.
				int special = -actionCode;
				if (special <= 5) {
					switch (special) {
						case 1:
							game.keyPressed(-1);
							break;
						case 2:
							game.keyPressed(-2);
							break;
						case 3:
							game.keyPressed(-3);
							break;
						case 4:
							game.keyPressed(-4);
							break;
						case 5:
							// autoDown chooses prepareAction() over cancelSelection() before the
							// attack is tried.
							if (autoDown) {
								prepareAction();
							} else {
								cancelSelection();
							}
							ok = tryStartAttack(currentTarget, (EffectSlot) null);
							break;
					}
				} else if (special == 6) {
					game.keyPressed(42);
				} else if (special == 7) {
					changeViewModel(!game.gameClient.settings.switches[1]);
				} else if (special >= 10) {
					boolean startedFollowing = attacking;
					if (autoDown) {
						prepareAction();
					} else {
						cancelSelection();
					}
					int idx = special - 10;
					ok = tryStartAttack(currentTarget, actions[idx]);
					if (!ok && startedFollowing) {
						attacking = true;
					}
				}
			} else {
				// While a pending target exists, no positive skill code runs.
				if (pendingTarget != null) {
					return false;
				}
				// Flags pick the cooldown slot: 0 uses C, 1 uses A, 2 uses B, 3 needs both A and
				// B, 4 is the partner action; other values skip all checks and send directly.
				if (mapruleRecord.flags == 0) {
					if (cooldownC < 8) {  // still cooling down
						setTitle("Làm mát thời gian chưa đến!");
						return false;
					}
					// A manual press (autoDown false) also stops the timed action, autoAttack and
					// the hunt; only this slot additionally calls stopAction() and clears
					// attacking.
					if (!autoDown) {
						stopAction();
						if (attacking) {
							attacking = false;
						}
						if (collecting) {
							target = null;
							collecting = false;
							animating = false;
						}
						autoAttack = false;
						cancelHunt();
					}
					// Setting the counter to 0 restarts the cooldown; start time and the cell's y
					// level are recorded with it.
					cooldownC = 0;
					cooldownStartC = System.currentTimeMillis();
					cooldownLevelC = mapruleRecord.y;
				} else if (mapruleRecord.flags == 1) {
					if (cooldownA < 8) {  // still cooling down
						setTitle("Làm mát thời gian chưa đến!");
						return false;
					}
					if (!autoDown) {
						if (collecting) {
							target = null;
							collecting = false;
							animating = false;
						}
						autoAttack = false;
						cancelHunt();
					}
					cooldownA = 0;
					cooldownStartA = System.currentTimeMillis();
					cooldownLevelA = mapruleRecord.y;
				} else if (mapruleRecord.flags == 2) {
					if (cooldownB < 8) {  // still cooling down
						setTitle("Làm mát thời gian chưa đến!");
						return false;
					}
					if (!autoDown) {
						if (collecting) {
							target = null;
							collecting = false;
							animating = false;
						}
						autoAttack = false;
						cancelHunt();
					}
					cooldownB = 0;
					cooldownStartB = System.currentTimeMillis();
					cooldownLevelB = mapruleRecord.y;
				} else if (mapruleRecord.flags == 3) {  // uses both cooldowns A and B
					// Both slots must be ready, and both are restarted together below.
					if (cooldownA < 8 || cooldownB < 8) {
						setTitle("Làm mát thời gian chưa đến!");
						return false;
					}
					if (!autoDown) {
						if (collecting) {
							target = null;
							collecting = false;
							animating = false;
						}
						autoAttack = false;
						cancelHunt();
					}
					cooldownA = 0;
					cooldownB = 0;
					cooldownStartB = cooldownStartA = System.currentTimeMillis();
					cooldownLevelB = cooldownLevelA = mapruleRecord.y;
				} else if (mapruleRecord.flags == 4) {
					// A partner id of 0 means there is no partner, so nothing happens and false is
					// returned.
					if (game.gameClient.settings.getPartnerId() == 0L) {
						return false;
					}
					if (game.playerState.hasCompanion() && game.playerState.companionState == 0) {
						setTitle("Yeah \n cô gái bạn!");
						return false;
					}
					// In pair mode a request carrying the partner id is sent; otherwise the local
					// timed bar is started, and in both cases the skill packet below is not sent.
					if (game.playerState.inPairMode) {
						PacketBuffer buf = PacketFactory.create(0x2B06);  // 11014
						buf.writeLong(game.gameClient.settings.getPartnerId());
						game.gameClient.send(buf);
					} else {
						cancelSelection();
						startEffect(game.gameClient.settings.getPartnerId());
					}
					return true;
				}
				// Flags 0 to 3 and unknown flags reach here and send the action code with the
				// player's flags.
				PacketBuffer pkt = PacketFactory.create(0x29D8);  // 10712
				pkt.writeInt(actionCode);
				pkt.writeShort(game.playerState.flags);
				game.gameClient.send(pkt);
			}
		} else {
			// empty cell
			ok = false;
		}
		return ok;
	}

	public final void startEffect(long effectDuration) {
		// Arms the bar drawn by drawEffect and records the start time it measures from.
		autoAttack = true;
		this.effectDuration = effectDuration;
		effectStartTime = System.currentTimeMillis();
	}

	/**
	 * Draws the 3 second progress bar started by startEffect().
	 */
	public final void drawEffect(Graphics graphics) {
		if (autoAttack) {
			// The bar starts at one eighth of the width, at half height, and spans three quarters
			// of the width (on a 240 pixel screen: x 30, width 180), filled by elapsed
			// milliseconds out of 3000.
			ProgressBar.draw(GameCanvas.getScreenWidth() >> 3, GameCanvas.getScreenHeight() >> 1,
					GameCanvas.getScreenWidth() - (GameCanvas.getScreenWidth() >> 2),
					(int) (System.currentTimeMillis() - effectStartTime), 3000, graphics);
		}
	}
}
