/*
 * Draws the actors of a battle scene for a GameCanvas and advances their animation and life-cycle
 * state while doing so, so drawActor must run exactly once per actor per frame. drawActor switches
 * on entityType into character, NPC and monster branches. Passing a null Graphics still ticks
 * animations but paints nothing, which is how hidden characters keep moving. Drawing also changes
 * game state: finished deaths remove actors from game.scene or re-add them under a negated id, the
 * local player's death switches to state 30, and a finished fly-out sends a packet and switches to
 * state 1. The helpers draw HP bars with level digits, name and title lines, and per-actor effect
 * animations.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.PacketBuffer;

public final class BattleAutoPlayer
{
	private GameCanvas game = null;
	private static MapData[] skillCache = null;
	private static boolean loaded = false;
	private long lastTick;
	private boolean collecting = false;
	private int frameCount = 0;
	private long lastUpdate = 0L;
	private byte phase = 0;

	public Actor target = null;
	public boolean active = false;
	public short selectedId = -1;
	public Actor pendingTarget;

	private boolean blocked = false;
	private short[][] cells = null;
	private short index = 0;

	private Actor[] actors = null;

	private short attackTimer = 0;

	public short maxDrawnPlayers = 20;
	private boolean dirty = false;
	private short scrollY;
	/**
	 * Only when set does a finished animation cycle of the local player call stepSprite; other
	 * actors step regardless.
	 */
	private boolean stepEnabled = false;

	/**
	 * The actor drawn with the animated cursor mark; a character or monster in this slot also gets
	 * its name and HP bar.
	 */
	public Actor currentTarget = null;
	private Image cursorImage;
	private Image targetMarkImage;
	private Image npcImage;
	private Image barImage;
	private Image questIconImage;

	private Vector effects = null;
	private Vector activeEffects = new Vector();
	private Vector actionQueue = new Vector();

	private boolean dirty2;
	private boolean attacking;
	private boolean locked;

	private boolean animating = false;
	public boolean busy = false;
	private Trigger menu = null;

	public Animation bodyAnim;
	private Animation deathAnim2;
	private Animation bubbleFactory;
	private Image arrowImage;
	private Image effectImage2;
	private Image frameImage;
	private Image bagImage;
	private Image effectImage3;
	private Image frameImage2;
	private Vector effects2 = new Vector();

	/**
	 * Effect frame images; entry 28 is used for every character's aura, and the whole array for
	 * the start, end and loop effect animations.
	 */
	private Image[] damageNumbers;
	private long cooldownStartB;
	private long cooldownStartC;
	private Image overlay;

	/**
	 * Index into UiLayout.menuRects; that rect's height sets how far above the local player
	 * centerY is placed when names are hidden.
	 */
	public byte cellSize = 10;
	/**
	 * Screen anchor above the local player's head, rewritten each frame during drawing and
	 * including a small vertical bob.
	 */
	private int centerX;
	private int centerY;
	/**
	 * Id of the character whose visible-icon uses menu rect 8 instead of 7.
	 */
	private short hoverId = -1;

	private long stampTime = 0L;
	private long startTime;
	private long endTime;
	private boolean stepping = false;
	public int[][] grid = null;
	private boolean burstActive = false;
	private boolean requested = false;
	/**
	 * Text drawn beside the quest icon for low-level players, indexed by questState 0 to 2.
	 */
	private String[] questHints = {"M\u1ed9t nhi\u1ec7m v\u1ee5", "Ch\u01b0a xong", "V\u1edbi nhi\u1ec7m v\u1ee5"};
	/**
	 * Zero until the first HP bar is drawn, then the digit image width divided by its 11 glyph
	 * columns.
	 */
	private byte digitWidth = 0;
	/**
	 * These three values are written, in this order, into the packet sent when the local player
	 * flies off the top of the screen.
	 */
	private int hoverRow;
	private byte rank;
	private byte sendTileY;

	private void drawActor(Actor actor, short offsetX, short offsetY, Graphics graphics) {
		switch (actor.entityType) {
			case 1: {
				CharacterSprite sprite = (CharacterSprite) actor;
				Graphics g = graphics;
				// hidden players are only drawn for themselves
				if (sprite.hidden && sprite.id != this.game.player.id) {
					// Later draws receive null, so this sprite's animations still advance without
					// being painted.
					g = null;
				}

				int x = sprite.pixelX + offsetX;
				// The vertical position comes from screenY, not pixelY; offsetY is only applied
				// while the sprite is walking.
				int y = sprite.screenY - 100;
				// the sprite rises until it leaves the top of the screen
				if (sprite.flyStep >= 0) {
					// flyStep is read before the increment, so lift grows 0, 24, 48 and so on.
					// With screenY 300, y starts at 200 and first reaches zero or less at flyStep
					// 9 (200 - 216).
					y -= sprite.flyStep * 24;
					++sprite.flyStep;
					if (y <= 0) {
						// Resetting to -1 stops the rise from being handled again on a later
						// frame.
						sprite.flyStep = -1;
						if (sprite == this.game.player) {
							PacketBuffer pkt;
							(pkt = PacketFactory.create(10488)).write(this.hoverRow);
							pkt.write(this.rank);
							pkt.write(this.sendTileY);
							this.game.gameClient.send(pkt);
							// Return at once: the state change ends this drawing path for the
							// player.
							this.game.setState((byte) 1);
							return;
						}

						this.game.scene.removeActor(sprite.id);
						return;
					}
				}

				// Dying: after the death animation finishes, only drawTarget draws the sprite.
				if (sprite.actionState == 3) {
					if (sprite.deathAnim.isFinished()) {
						if (g == null) {
							return;
						}

						this.drawTarget(sprite, x, y, g);
					} else {
						sprite.deathAnim.draw(x, y, this.frameImage2, g);
						if (!sprite.deathAnim.isFinished()) {
							return;
						}

						if (sprite != this.game.player) {
							this.game.scene.removeActor(sprite.id);
							// The finished corpse is re-registered under the negated id, so it
							// stays in the scene as a separate actor and takes the finished branch
							// from then on.
							sprite.id = (short) -sprite.id;
							this.game.scene.addActor(sprite);
							return;
						}

						// active makes the Shop creation and the switch to state 30 happen only
						// once after the player's death animation ends.
						if (this.active) {
							return;
						}

						if (this.game.shop == null) {
							this.game.shop = new Shop();
						}

						this.active = true;
						if (this.game.getState() == 30) {
							return;
						}

						this.game.setState((byte) 30);
					}
					return;
				}

				if (sprite.actionState == 4) {
					if (g != null) {
						this.drawTarget(sprite, x, y, g);
					}
					return;
				}

				// Frames and parts are refreshed before the null check, because the update may set
				// currentAnim.
				sprite.updateFrames();
				sprite.updateParts();
				if (sprite.currentAnim == null) {
					return;
				}

				// The local player with frames is drawn with barImage only; parts, names, shadows
				// and effects are skipped.
				if (sprite == this.game.player && sprite.frames != null) {
					if (sprite.currentAnim.draw(x, y, this.barImage, g) && this.stepEnabled) {
						this.stepSprite(sprite);
					}

					resetAttackState(sprite);
					return;
				}

				if (sprite == this.currentTarget) {
					// frameTick % 6 / 2 cycles 0,0,1,1,2,2, showing each of the three cursor
					// frames for two ticks. Friendly targets use source column 95 and others use
					// 190.
					int frame = GameCanvas.frameTick % 6 / 2;
					boolean friendly = sprite.isSpecialCode()
						|| isFriendly(this.game.player.category, sprite.category)
						|| sprite.looping;
					UiDraw.drawImageRegion(x - (UiLayout.cursorFrames[frame][2] >> 1),
						y - (UiLayout.cursorFrames[frame][3] >> 1),
						this.targetMarkImage,
						(friendly ? 95 : 190) + UiLayout.cursorFrames[frame][0],
						UiLayout.cursorFrames[frame][1],
						UiLayout.cursorFrames[frame][2],
						UiLayout.cursorFrames[frame][3],
						g);
				}

				Sprite handFrame;
				// If reading the hand frame throws, the sprite is drawn as if it had no hand.
				try {
					handFrame = sprite.hand == null ? null : sprite.hand.currentFrame();
				} catch (Exception e) {
					handFrame = null;
				}

				// Walking: each frame adds one step to the pixel position, and frame 0 of each
				// part is drawn. A hand with flags 1 goes behind the body and any other hand goes
				// in front.
				if (sprite.moveSteps > 0) {
					sprite.pixelX += sprite.stepX;
					sprite.pixelY += sprite.stepY;
					x = sprite.pixelX + offsetX;
					y = sprite.pixelY + offsetY;
					if (handFrame != null && handFrame.getFlags() == 1) {
						sprite.hand.drawFrame(0, x, y, GameImages.stageImages, g);
					}

					sprite.currentAnim.drawFrame(0, x, y, GameImages.stageImages, g);
					if (sprite.head != null) {
						sprite.head.drawFrame(0, x, y, GameImages.stageImages, g);
					}

					if (sprite.legs != null) {
						sprite.legs.drawFrame(0, x, y, GameImages.stageImages, g);
					}

					if (sprite.body != null) {
						sprite.body.drawFrame(0, x, y, GameImages.stageImages, g);
					}

					if (handFrame != null && handFrame.getFlags() != 1) {
						sprite.hand.drawFrame(0, x, y, GameImages.stageImages, g);
					}

					--sprite.moveSteps;
					if (sprite.moveSteps == 0) {
						// After the last step the sprite snaps to its tile; col 3, row 5 gives
						// pixelX 56, pixelY 96.
						sprite.pixelX = (short) (16 * sprite.col + 8);
						sprite.pixelY = (short) (16 * sprite.row + 16);
						this.sendPlayerState();
						this.reset();
						if (this.game.gameClient.getMapId() != 1019) {
							this.effects2.addElement(new Walker(sprite.pixelX, sprite.pixelY, this.loadSkillAnim(24), null, sprite));
						}
					}

					if (sprite == this.game.player) {
						this.updateCamera();
					}
				} else if (!sprite.isSpecialCode() && (!sprite.isPetRange() || sprite.facing != 0)) {
					if (handFrame != null && handFrame.getFlags() == 1) {
						sprite.hand.draw(x, y, GameImages.stageImages, g);
						if (sprite.actionState == 2 && sprite.weapon != null) {
							sprite.weapon.draw(x, y, GameImages.stageImages, g);
						}
					}

					if (sprite.direction == 0 && sprite.cloak != null) {
						sprite.cloak.draw(x, y, GameImages.stageImages, g);
					}

					if (sprite.currentAnim.draw(x, y, GameImages.stageImages, g)
						&& (sprite.id != this.game.player.id || this.stepEnabled)) {
						this.stepSprite(sprite);
					}

					if (sprite.head != null) {
						sprite.head.draw(x, y, GameImages.stageImages, g);
					}

					if (sprite.legs != null) {
						sprite.legs.draw(x, y, GameImages.stageImages, g);
					}

					if (sprite.body != null) {
						sprite.body.draw(x, y, GameImages.stageImages, g);
					}

					if ((sprite.direction == 2 || sprite.direction == 3) && sprite.cloak != null) {
						sprite.cloak.draw(x, y, GameImages.stageImages, g);
					}

					if (handFrame != null && handFrame.getFlags() != 1) {
						sprite.hand.draw(x, y, GameImages.stageImages, g);
						if (sprite.actionState == 2 && sprite.weapon != null) {
							sprite.weapon.draw(x, y, GameImages.stageImages, g);
						}
					}

					if (sprite.direction == 1 && sprite.cloak != null) {
						sprite.cloak.draw(x, y, GameImages.stageImages, g);
					}
				} else {
					// Only the body is painted here; the main animation gets a null Graphics, so
					// it just advances and can trigger a step.
					if (sprite.currentAnim.draw(x, y, GameImages.stageImages, null)
						&& (sprite.id != this.game.player.id || this.stepEnabled)) {
						this.stepSprite(sprite);
					}

					if (sprite.body != null) {
						sprite.body.draw(x, y, GameImages.stageImages, g);
					}
				}

				// The aura is drawn for every non-walking character and after every step.
				sprite.aura.draw(x, y, this.damageNumbers[28], g);
				if (g != null) {
					// The own name has one colour. Categories 1 and 2 share a colour unless the
					// local player is category 3, in which case all three categories differ.
					if (sprite.id == this.game.player.id) {
						g.setColor(176);
					} else if (this.game.player.category == 3) {
						switch (sprite.category) {
							case 1:
								g.setColor(176);
								break;
							case 2:
								g.setColor(UiLayout.palette[3]);
								break;
							case 3:
								g.setColor(16711680);
								break;
							default:
								break;
						}
					} else {
						switch (sprite.category) {
							case 1:
							case 2:
								g.setColor(176);
								break;
							case 3:
								g.setColor(16711680);
								break;
							default:
								break;
						}
					}

					// Name and HP bar are lifted 15 pixels while the sprite is moving.
					int titleOffset = sprite.moving ? 15 : 0;
					if (sprite == this.currentTarget) {
						this.drawPlayerName(sprite, x, y - sprite.height - 26 - titleOffset, g);
						this.drawHpBar(x - 18,
							y - sprite.height - 28 + UiLayout.lineHeight - titleOffset,
							sprite.hp,
							sprite.maxHp,
							(short) sprite.level,
							g,
							15930880,
							0);
					} else if (this.game.gameClient.settings.options[0]) {
						this.drawPlayerName(sprite, x, y - sprite.height - 20 - titleOffset, g);
					} else if (sprite.id == this.game.player.id) {
						this.centerX = x;
						this.centerY = y - sprite.height
							- UiLayout.menuRects[this.cellSize][3]
							- 6
							+ ((GameCanvas.frameTick % 4 / 2) << 1);
					}
				}

				// shadowDelay counts down frames before the shadow and foot animations start.
				if (sprite.shadowDelay == 0) {
					sprite.shadowAnim.draw(x, y, this.effectImage2, g);
					sprite.footAnim.draw(x, y, this.effectImage2, g);
				} else {
					--sprite.shadowDelay;
				}

				this.drawActorEffects(sprite, x, y, g);
				resetAttackState(sprite);
				return;
			}
			case 2: {
				Npc npc = (Npc) actor;
				int x = npc.pixelX + offsetX;
				int y = npc.screenY - 100;
				// A dying NPC holds its last frame until removeTime passes, then it is removed
				// from the scene.
				if (npc.actionState == 3) {
					if (!npc.currentAnim.isFinished()) {
						npc.currentAnim.draw(x, y, npc.image, graphics);
						return;
					}

					npc.currentAnim.drawFrame(npc.currentAnim.getFrameCount() - 1, x, y, npc.image, graphics);
					if (npc.removeTime > System.currentTimeMillis()) {
						return;
					}

					this.game.scene.removeActor(npc.id);
					return;
				}

				// NPC animations loop by resetting once finished.
				if (npc.currentAnim != null && npc.currentAnim.isFinished()) {
					npc.currentAnim.reset();
				}

				if (npc == this.currentTarget) {
					int frame = GameCanvas.frameTick % 6 / 2;
					UiDraw.drawImageRegion(x - (UiLayout.cursorFrames[frame][2] >> 1),
						y - (UiLayout.cursorFrames[frame][3] >> 1),
						this.targetMarkImage,
						UiLayout.cursorFrames[frame][0],
						UiLayout.cursorFrames[frame][1],
						UiLayout.cursorFrames[frame][2],
						UiLayout.cursorFrames[frame][3],
						graphics);
				}

				if (npc.currentAnim != null && npc.image != null) {
					npc.currentAnim.draw(x, y, npc.image, graphics);
				} else if (graphics != null) {
					// Anchor 20 is TOP|LEFT, so the fallback image is centred and bottom-aligned
					// by hand.
					graphics.drawImage(this.npcImage, x - (this.npcImage.getWidth() >> 1), y - this.npcImage.getHeight(), 20);
				}

				if (graphics != null) {
					if (npc.name == null) {
						UiDraw.drawOutlinedString("??", x, y - npc.height, 255, 16777215, 17, graphics);
					} else if (!npc.name.equals("Door")) {
						UiDraw.drawOutlinedString(npc.name, x, y - npc.height, 255, 16777215, 17, graphics);
					}
				}

				if (npc.questState >= 0) {
					// low-level players also get a text hint beside the quest icon
					if (this.game.player.level < 10 && npc.questState < 3) {
						// Centres the 10-pixel icon plus its text, estimated as three character
						// widths, on x.
						int iconX = x - (UiLayout.charWidth * 3 + 10 >> 1);
						UiDraw.drawImageRegion(iconX,
							y - npc.height - 2 - this.questIconImage.getHeight(),
							this.questIconImage,
							npc.questState * 10,
							0,
							10,
							this.questIconImage.getHeight(),
							graphics);
						if (graphics != null) {
							UiDraw.drawOutlinedString(this.questHints[npc.questState],
								iconX + 12,
								y - npc.height - this.questIconImage.getHeight(),
								9115904,
								16775936,
								20,
								graphics);
						}
					} else {
						UiDraw.drawImageRegion(x - 5,
							y - npc.height - 2 - this.questIconImage.getHeight(),
							this.questIconImage,
							npc.questState * 10,
							0,
							10,
							this.questIconImage.getHeight(),
							graphics);
					}
				}
				return;
			}
			case 3: {
				Monster monster = (Monster) actor;
				int x = monster.pixelX + offsetX;
				int y = monster.screenY - 100;
				// actionState 4: once the death animation ends, a bag image (loaded on first use)
				// and any enabled attached animation are drawn in its place.
				if (monster.actionState == 4) {
					if (monster.deathAnim.isFinished()) {
						if (graphics != null) {
							if (this.bagImage == null) {
								this.bagImage = GameImages.loadFromResource("/image/bag.png");
							}

							graphics.drawImage(this.bagImage, x, y - this.bagImage.getHeight(), 17);
						}

						if (monster.attached != null && monster.attached.enabled) {
							if (monster.attached.anim.isFinished()) {
								monster.attached.anim.reset();
							}

							monster.attached.anim.draw(x, y, this.effectImage3, graphics);
						}
					} else {
						monster.deathAnim.draw(x, y, this.frameImage, graphics);
					}
					return;
				}

				// actionState 3: the monster is removed as soon as its death animation finishes.
				if (monster.actionState == 3) {
					monster.deathAnim.draw(x, y, this.frameImage, graphics);
					if (monster.deathAnim.isFinished()) {
						this.game.scene.removeActor(monster.id);
					}
					return;
				}

				if (monster.animations == null) {
					System.out.println("Monster \u0111\u1ed3 h\u1ecda d\u1eef li\u1ec7u l\u00e0 sai ----- -----");
				} else {
					// The animation is chosen again every frame from the current actionState and
					// direction.
					monster.currentAnim = monster.animations[monster.actionState][monster.direction];
				}

				if (monster.currentAnim != null && monster.currentAnim.isFinished()) {
					monster.currentAnim.reset();
					// The elite animation is reset together with the main one, so both stay in
					// phase.
					if (monster.eliteAnim != null) {
						monster.eliteAnim.reset();
					}
				}

				if (monster.currentAnim != null) {
					if (monster == this.currentTarget && graphics != null) {
						int frame = GameCanvas.frameTick % 6 / 2;
						UiDraw.drawImageRegion(x - (UiLayout.cursorFrames[frame][2] >> 1),
							y - (UiLayout.cursorFrames[frame][3] >> 1),
							this.targetMarkImage,
							95 + UiLayout.cursorFrames[frame][0],
							UiLayout.cursorFrames[frame][1],
							UiLayout.cursorFrames[frame][2],
							UiLayout.cursorFrames[frame][3],
							graphics);
						// The name colour depends on category 0, 1, or any other value.
						if (monster.category == 0) {
							graphics.setColor(1807600);
						} else if (monster.category == 1) {
							graphics.setColor(15931136);
						} else {
							graphics.setColor(6881516);
						}

						graphics.drawString(monster.name, x, y - monster.height - 12, 17);
						// Category 2 monsters get no HP bar.
						if (monster.category != 2) {
							int barY = y - monster.height - 12 + UiLayout.lineHeight;
							// large health pools are drawn as stacked bars of different colours
							if (monster.maxHp < 6000) {
								this.drawHpBar(x - 18, barY, monster.hp, monster.maxHp, (short) monster.level, graphics,
									UiLayout.palette[5], 0);
							} else if (monster.maxHp >= 6000 && monster.maxHp < 10000) {
								// Two layers: with maxHp 8000 and hp 5000, segment is 4000, so
								// 1000 of 4000 is drawn in the top colour over the lower colour.
								int segment = monster.maxHp >> 1;
								if (monster.hp > segment) {
									this.drawHpBar(x - 18, barY, monster.hp - segment, segment, (short) monster.level, graphics,
										UiLayout.palette[3], UiLayout.palette[5]);
								} else {
									this.drawHpBar(x - 18, barY, monster.hp, segment, (short) monster.level, graphics,
										UiLayout.palette[5], 0);
								}
							} else {
								// Three layers: with maxHp 12000 and hp 9500, segment is 4000 and
								// rest is 1500, so the top layer shows 1500 of 4000. A remainder
								// under 3 is treated as a full layer.
								int segment = monster.maxHp / 3;
								int rest;
								if ((rest = monster.hp % segment) < 3) {
									rest = segment;
								}

								if (monster.hp > segment << 1) {
									this.drawHpBar(x - 18, barY, rest, segment, (short) monster.level, graphics,
										UiLayout.palette[1], UiLayout.palette[3]);
								} else if (monster.hp > segment) {
									this.drawHpBar(x - 18, barY, rest, segment, (short) monster.level, graphics,
										UiLayout.palette[3], UiLayout.palette[5]);
								} else {
									this.drawHpBar(x - 18, barY, monster.hp, segment, (short) monster.level, graphics,
										UiLayout.palette[5], 0);
								}
							}
						}
					}

					if (monster.currentAnim.draw(x, y, this.game.scene.monsterImages, graphics)) {
						this.stepSprite(monster);
					}

					if (monster.category == 2) {
						if (monster.eliteAnim == null) {
							// The elite overlay is copied from bubbleFactory once per monster.
							monster.eliteAnim = this.bubbleFactory.copy();
						}

						monster.eliteAnim.draw(x, y, this.effectImage3, graphics);
					}

					if (monster.shadowDelay == 0) {
						monster.shadowAnim.draw(x, y, this.effectImage2, graphics);
					} else {
						--monster.shadowDelay;
					}

					this.drawActorEffects(monster, x, y, graphics);
					if (monster.currentAnim.isFinished()) {
						// Attack states 1 and 2 return to idle when their animation completes.
						switch (monster.actionState) {
							case 1:
							case 2:
								monster.actionState = 0;
								break;
							default:
								break;
						}
					}
				}
				return;
			}
			default:
				break;
		}
	}

	/**
	 * Draws the level as up to three digits ending two pixels left of x, then a bar of at most 38
	 * pixels over a 40 by 5 background. For level 123, the 1, 2 and 3 glyphs are placed at x-3w-2,
	 * x-2w-2 and x-w-2.
	 */
	private void drawHpBar(int x, int y, int value, int max, short level, Graphics graphics, int barColor, int backColor) {
		if (this.digitWidth == 0) {
			this.digitWidth = (byte) (GameImages.digitImage.getWidth() / 11);
		}

		y -= 3;
		if (level > 99) {
			UiDraw.drawImageRegion(x - 3 * this.digitWidth - 2,
				y - 3,
				GameImages.digitImage,
				this.digitWidth * (level / 100),
				0,
				this.digitWidth,
				GameImages.digitImage.getHeight(),
				graphics);
		}

		if (level > 9) {
			UiDraw.drawImageRegion(x - 2 * this.digitWidth - 2,
				y - 3,
				GameImages.digitImage,
				this.digitWidth * (level / 10 % 10),
				0,
				this.digitWidth,
				GameImages.digitImage.getHeight(),
				graphics);
		}

		UiDraw.drawImageRegion(x - this.digitWidth - 2,
			y - 3,
			GameImages.digitImage,
			this.digitWidth * (level % 10),
			0,
			this.digitWidth,
			GameImages.digitImage.getHeight(),
			graphics);
		y += 3;
		// value 1000 with max 4000 gives 9 pixels; the min caps overfull values at 38.
		int width = Math.min(38, value * 38 / max);
		// The background is filled even when backColor is 0.
		graphics.setColor(backColor);
		graphics.fillRect(x - 1, y - 3, 40, 5);
		graphics.setColor(barColor);
		graphics.fillRect(x, y - 2, width, 3);
	}

	/**
	 * The start effect plays once and then holds its last frame until the end effect finishes, at
	 * which point both are cleared. The loop effect restarts whenever it finishes.
	 */
	private void drawActorEffects(Actor actor, int x, int y, Graphics graphics) {
		if (actor.effectStartAnim != null) {
			if (!actor.effectStartAnim.isFinished()) {
				actor.effectStartAnim.draw(x, y, this.damageNumbers, graphics);
			} else {
				actor.effectStartAnim.drawFrame(actor.effectStartAnim.getFrameCount() - 1, x, y, this.damageNumbers, graphics);
			}
		}

		if (actor.effectEndAnim != null) {
			actor.effectEndAnim.draw(x, y, this.damageNumbers, graphics);
			if (actor.effectEndAnim.isFinished()) {
				actor.effectStartAnim = null;
				actor.effectEndAnim = null;
			}
		}

		if (actor.loopEffectAnim != null) {
			actor.loopEffectAnim.draw(x, y, this.damageNumbers, graphics);
			if (actor.loopEffectAnim.isFinished()) {
				actor.loopEffectAnim.reset();
			}
		}
	}

	private void drawPlayerName(CharacterSprite sprite, int x, int y, Graphics graphics) {
		// Anchor 17 is TOP|HCENTER, so names are centred on x.
		graphics.drawString(sprite.name, x, y, 17);
		if (sprite.id == this.game.player.id) {
			this.centerX = x;
			this.centerY = y - UiLayout.lineHeight + ((GameCanvas.frameTick % 4 / 2) << 1);
		}

		if (sprite.titles != null) {
			int color = graphics.getColor();

			for (int i = 0; i < sprite.titles.length; ++i) {
				// titleColors are 1-based indexes into UiLayout.palette. Titles stack upward
				// lineHeight - 4 pixels apart, and the caller's colour is restored afterwards.
				graphics.setColor(UiLayout.palette[sprite.titleColors[i] - 1]);
				graphics.drawString(sprite.titles[i], x, y - (UiLayout.lineHeight - 4) * (i + 1), 17);
			}

			graphics.setColor(color);
			if (sprite.id == this.game.player.id) {
				// The head anchor is raised above all titles so it does not overlap them.
				this.centerY -= (UiLayout.lineHeight - 4) * sprite.titles.length;
			}
		}

		if (sprite.visible) {
			int type = this.hoverId == sprite.id ? 8 : 7;
			UiDraw.drawImageRegion(
				x + (UiLayout.font.stringWidth(sprite.name) >> 1) + 2,
				y - 4,
				GameImages.iconSheet,
				UiLayout.menuRects[type][0],
				UiLayout.menuRects[type][1],
				UiLayout.menuRects[type][2],
				UiLayout.menuRects[type][3],
				graphics
			);
		}

		// Math.abs matches the local player's corpse too, since re-added corpses carry a negated
		// id.
		if (sprite.dead && Math.abs(sprite.id) != this.game.player.id) {
			UiDraw.drawImageRegion(
				x - (UiLayout.font.stringWidth(sprite.name) >> 1) - UiLayout.menuRects[11][2],
				y,
				GameImages.iconSheet,
				UiLayout.menuRects[11][0],
				UiLayout.menuRects[11][1],
				UiLayout.menuRects[11][2],
				UiLayout.menuRects[11][3],
				graphics
			);
		}
	}

	/**
	 * Returns attack states 1 and 2 to idle once the current animation has finished; other states
	 * are left unchanged.
	 */
	private static void resetAttackState(Actor actor) {
		if (actor.currentAnim.isFinished()) {
			switch (actor.actionState) {
				case 1:
					actor.actionState = 0;
					return;
				case 2:
					actor.actionState = 0;
					break;
				default:
					break;
			}
		}
	}

}
