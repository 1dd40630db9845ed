/*
 * Moves the player around the grid map and keeps the view on them. moveSprite turns a key code
 * into either a facing change or a one- or two-cell step, sends the facing to the server as packet
 * 10401, and then reacts to the cell it landed on: a portal, a pending target, or an actor
 * standing there. stepSprite then slides an entity in pixels toward its new cell and scrolls the
 * map view once the player passes the middle of the screen. loadLevel reads a map-change packet,
 * resets the battle and rebuilds the MapManager, retrying once after emptying the shared
 * skillCache if loading throws. Everything runs through the GameCanvas fields playerState,
 * mapScene and lastKeyCode, and through paused, which moveSprite reuses to mean "a step was
 * taken".
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleAutoPlayer {

    private GameCanvas game = null;
    /**
     * Static, so it is shared by every instance; loadLevel empties it slot by slot before its
     * second load attempt.
     */
    private static CacheEntry[] skillCache = null;
    private static boolean sharedFlag = false;
    private boolean started = false;
    private int counter = 0;
    private long lastTime = 0L;
    private byte phase = 0;
    public BaseEntity selectedEntity = null;
    public boolean enabled = false;
    public short selectedIndex = -1;
    public BaseEntity pendingTarget;
    private boolean blocked = false;
    private short[][] pathGrid = null;
    private short pathLength = 0;
    /**
     * Scanned by moveSprite for an actor on the cell the player just entered; it must be non-null
     * whenever dirty2 is false and the block value there is positive.
     */
    private BaseEntity[] actors = null;
    private boolean actorsReady = false;
    private short offsetX;
    private short offsetY;
    /**
     * Set by moveSprite to whether the last key produced a step; it is reset to false on every key
     * that reaches the direction switch.
     */
    private boolean paused = false;
    public BaseEntity focusEntity = null;
    private Vector pendingList = null;
    private boolean dirty2;
    private boolean locked;
    private boolean waiting;
    private boolean animating = false;
    public boolean busy = false;
    private ActionPlan actionPlan = null;
    public Choice currentChoice;
    private Image iconImage;
    private Image frameImage;
    private Image markerImage;
    /**
     * Reset to 10 after every step and set to 9 while the player stands on an actor whose data
     * mode is true.
     */
    public byte cellSize = 10;
    private Hint[] hints = null;
    private long lastTick = 0L;
    public long buffEndTime;
    /**
     * These flags gate the sideways detour in moveSprite, a pair per key: -3 uses LeftA and
     * RightA, -4 uses RightB and LeftB, -1 uses UpA and DownA, and -2 uses DownB and UpB.
     */
    private boolean canTurnUpA = false;
    private boolean canTurnDownA = false;
    private boolean canTurnUpB = false;
    private boolean canTurnDownB = false;
    private boolean canTurnLeftA = false;
    private boolean canTurnRightA = false;
    private boolean canTurnLeftB = false;
    private boolean canTurnRightB = false;
    public int[][] costGrid = null;
    private String[] messages = null;
    public boolean alertPending;

    // Moves the sprite one grid step for the given key code, turning aside around
    // blocked cells when allowed; returns true when the key was handled.
    private boolean moveSprite(CharacterSprite sprite, int direction) {
		boolean moved;
        // The player's screen position is its pixel position plus offsetX/offsetY. It is checked
        // against the screen with a 10-pixel horizontal margin and the sprite radius below; when
        // it falls outside, startTurn runs before the key is handled.
        if ((moved = game.playerState.pixelX + offsetX > -10 && game.playerState.pixelX + offsetX < GameCanvas.getScreenWidth() + 10 && game.playerState.pixelY + offsetY > 0 && game.playerState.pixelY + offsetY < GameCanvas.getScreenHeight() + sprite.radius)) {
        } else {
            System.out.println("------- Day \n \n \n, his screen went outside the -------");
            startTurn();
        }
        // Integer.MAX_VALUE stands for no key; that value, or a busy scene, returns false so the
        // key is not consumed.
        if (direction != Integer.MAX_VALUE && !GameCanvas.sceneBusy) {
            // Only an idle sprite (stage 0) takes new input, which keeps one step from starting
            // before the last one finishes.
            if (sprite.stage == 0 && !busy) {
                this.paused = false;
                boolean inputChanged = false;
                // A moving sprite covers two cells per key, an idle one a single cell.
                int step = sprite.moving ? 2 : 1;
                switch (direction) {
                    // Key -3 moves left (col decreases, facing 2). If the sprite faces elsewhere,
                    // the first press only turns it and sets inputChanged; the next press moves
                    // it.
                    case -3: {
                        if (sprite.layer != 2) {
                            sprite.layer = 2;
                            inputChanged = true;
                            break;
                        }
                        sprite.stage = 1;
                        this.paused = true;
                        // Every cell up to step must be walkable, and the loop stops at the first
                        // blocked one. For example, at col 5 with step 2 it checks col 4 and then
                        // col 3; if col 3 is blocked, the sprite does not move at all.
                        for (int i = 1; i <= step; ++i) {
                            this.paused &= game.mapScene.isWalkable(sprite.row, sprite.col - i);
                            if (!this.paused) {
                                break;
                            }
                        }
                        if (this.paused) {
                            sprite.col -= step;
                            break;
                        }
                        // A blocked single-cell step may become a slide onto a walkable
                        // neighbouring row. That sets the facing for the slide, then puts
                        // lastKeyCode back to -3 so a held key carries on left. Both checks can
                        // fire, and the second one sees the row the first one already changed.
                        if (step == 1 && this.tryBypass(sprite, -3)) {
                            if (game.mapScene.isWalkable(sprite.row - 1, sprite.col) && this.canTurnLeftA) {
								this.paused = true;
                                game.lastKeyCode = -1;
								sprite.layer = 0;
								inputChanged = true;
								sprite.stage = 1;
								--sprite.row;
								game.lastKeyCode = -3;
                            }
                            if (game.mapScene.isWalkable(sprite.row + 1, sprite.col) && this.canTurnRightA) {
								this.paused = true;
                                game.lastKeyCode = -2;
								sprite.layer = 1;
								inputChanged = true;
								sprite.stage = 1;
								++sprite.row;
								game.lastKeyCode = -3;
                            }
                        }
                        break;
                    }
                    // Key -4 is the mirror of -3: col increases and the facing is 3, with the
                    // detour going down first and then up.
                    case -4: {
                        if (sprite.layer != 3) {
                            sprite.layer = 3;
                            inputChanged = true;
                            break;
                        }
                        sprite.stage = 1;
                        this.paused = true;
                        for (int i = 1; i <= step; ++i) {
                            this.paused &= game.mapScene.isWalkable(sprite.row, sprite.col + i);
                            if (!this.paused) {
                                break;
                            }
                        }
                        if (this.paused) {
                            sprite.col += step;
                            break;
                        }
                        if (step == 1 && this.tryBypass(sprite, -4)) {
                            if (game.mapScene.isWalkable(sprite.row + 1, sprite.col) && this.canTurnRightB) {
								this.paused = true;
                                game.lastKeyCode = -2;
								sprite.layer = 1;
								inputChanged = true;
								sprite.stage = 1;
								++sprite.row;
								game.lastKeyCode = -4;
                            }
                            if (game.mapScene.isWalkable(sprite.row - 1, sprite.col) && this.canTurnLeftB) {
								this.paused = true;
                                game.lastKeyCode = -1;
								sprite.layer = 0;
								inputChanged = true;
								sprite.stage = 1;
								--sprite.row;
								game.lastKeyCode = -4;
                            }
                        }
                        break;
                    }
                    // Key -1 moves up (row decreases, facing 0); its detour slides left or right
                    // along the columns.
                    case -1: {
                        if (sprite.layer != 0) {
                            sprite.layer = 0;
                            inputChanged = true;
                            break;
                        }
                        sprite.stage = 1;
                        this.paused = true;
                        for (int i = 1; i <= step; ++i) {
                            this.paused &= game.mapScene.isWalkable(sprite.row - i, sprite.col);
                            if (!this.paused) {
                                break;
                            }
                        }
                        if (this.paused) {
                            sprite.row -= step;
                            break;
                        }
                        if (step == 1 && this.tryBypass(sprite, -1)) {
                            if (game.mapScene.isWalkable(sprite.row, sprite.col - 1) && this.canTurnUpA) {
								this.paused = true;
                                game.lastKeyCode = -3;
								sprite.layer = 2;
								inputChanged = true;
								sprite.stage = 1;
								--sprite.col;
								game.lastKeyCode = -1;
                            }
                            if (game.mapScene.isWalkable(sprite.row, sprite.col + 1) && this.canTurnDownA) {
								this.paused = true;
                                game.lastKeyCode = -4;
								sprite.layer = 3;
								inputChanged = true;
								sprite.stage = 1;
								++sprite.col;
								game.lastKeyCode = -1;
                            }
                        }
                        break;
                    }
                    // Key -2 moves down (row increases, facing 1); it tries the detour right first
                    // and then left.
                    case -2: {
                        if (sprite.layer != 1) {
                            sprite.layer = 1;
                            inputChanged = true;
                            break;
                        }
                        sprite.stage = 1;
                        this.paused = true;
                        for (int i = 1; i <= step; ++i) {
                            this.paused &= game.mapScene.isWalkable(sprite.row + i, sprite.col);
                            if (!this.paused) {
                                break;
                            }
                        }
                        if (this.paused) {
                            sprite.row += step;
                            break;
                        }
                        if (step == 1 && this.tryBypass(sprite, -2)) {
                            if (game.mapScene.isWalkable(sprite.row, sprite.col + 1) && this.canTurnDownB) {
								this.paused = true;
                                game.lastKeyCode = -4;
								sprite.layer = 3;
								inputChanged = true;
								sprite.stage = 1;
								++sprite.col;
								game.lastKeyCode = -2;
                            }
                            if (game.mapScene.isWalkable(sprite.row, sprite.col - 1) && this.canTurnUpB) {
								this.paused = true;
                                game.lastKeyCode = -3;
								sprite.layer = 2;
								inputChanged = true;
								sprite.stage = 1;
								--sprite.col;
								game.lastKeyCode = -2;
                            }
                        }
                    }
                }
                // A turn or a step runs selectTarget(0) unless animating or an alert is pending.
                // Only when no target is pending is the facing sent; if a detour both turned and
                // stepped, two identical 10401 packets go out.
                if (this.paused || inputChanged) {
                    if (!this.animating && !this.alertPending) {
                        this.selectTarget(0);
                    }
                    if (this.pendingTarget == null) {
                        PacketBuffer msg;
                        if (inputChanged) {
                            msg = PacketFactory.create(10401);
                            msg.writeByte(sprite.layer);
                            game.gameClient.send(msg);
                        }
                        if (this.paused) {
                            msg = PacketFactory.create(10401);
                            msg.writeByte(sprite.layer);
                            game.gameClient.send(msg);
                        }
                    }
                }
                // After a step, cellSize and teamScreen are reset before the new cell is examined.
                if (this.paused) {
                    this.cellSize = 10;
                    game.teamScreen.data = null;
                    // Cells marked -2 and below are portals
                    if (game.mapScene.blockGrid[sprite.row][sprite.col] <= -2) {
                        // Block values of -2 and below index the portals: -2 is portal 0, -3 is
                        // portal 1, and so on.
                        final int i = -2 - game.mapScene.blockGrid[sprite.row][sprite.col];
                        this.startWayfinding(game.mapScene.portals[i].label);
                    }
					else {
						// With a pending target, blocked records whether the player is within
						// Manhattan distance 10 of it, but only on the matching map. The actor
						// check is then skipped.
						if (this.pendingTarget != null) {
							if (game.gameplayScene.mapId == game.mapScene.mapId) {
								this.blocked = (manhattanDistance(game.playerState, this.pendingTarget) <= 10);
							}
							return true;
						}
						// A positive block value means an actor may stand here. The loop looks for
						// a direction-3 actor on the same cell, treats it as a ScreenState and,
						// when its data mode is true, points teamScreen at it and returns early.
						if (!this.dirty2 && game.mapScene.blockGrid[sprite.row][sprite.col] > 0) {
							for (int i = 0; i < this.actors.length; ++i) {
								if (this.actors[i] != null && this.actors[i].direction == 3) {
									if (this.actors[i].row == sprite.row && this.actors[i].col == sprite.col) {
										final ScreenState entry = (ScreenState) this.actors[i];
										if (entry.data != null) {
											if (entry.data.mode) {
												this.cellSize = 9;
												game.teamScreen.data = entry;
												return true;
											}
										}
                                        else {
											System.out.println("\n \n \n \n Your Y's stand on the package of dry Bird \n \n \n");
                                        }
									}

									if (i == this.actors.length - 1) {
										System.out.println("\n \n \n \n \n \n \n Said hell was a package \n \n");
									}
								}
							}
						}
					}

                }
                // A handled key returns true even when it only turned the sprite or was blocked.
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * Field order is a boolean success flag, a short map id, a byte col, a byte row, a byte map
     * type, and, only when timed, a short count of seconds. On failure nothing after the flag is
     * read: the state becomes 30 and a dialog is shown.
     */
    public final void loadLevel(final PacketBuffer packet, final boolean timed) {
        if (!packet.readBoolean()) {
        	game.setSystemState((byte) 30);
            final MessageBox dialogBox = game.dialogBox;
            dialogBox.show(null, "Kh\u00f4ng-th\u1eddi gian kh\u00f4ng ph\u1ea3i l\u00e0 c\u1eeda!", (byte)11);
            return;
        }
        if (game.getSystemState2() != 1) {
        	game.setSystemState((byte) 1);
        }
        game.clearCmScreen();
        game.pendingScreen = null;
        final short mapId = packet.readShort();
        game.playerState.col = packet.readByte();
        game.playerState.row = packet.readByte();
        // Player coordinates are updated from the packet before the new map exists, so they rely
        // only on col and row.
        game.playerState.updateCoordinates();
        final byte mapType = packet.readByte();
        if (timed) {
            // Seconds become an absolute end time; for example, 90 gives now plus 90000 ms.
            this.buffEndTime = System.currentTimeMillis() + packet.readShort() * 1000;
        }
        game.playerState.topCell.clear();
        game.playerState.stage = 0;
        // The battle is reset and the old map dropped, with gc, before the new MapManager is
        // built, so the old map's memory can be reclaimed before loadMap allocates.
        this.resetBattle();
        game.mapScene = null;
        System.gc();
        game.mapScene = new MapManager();
        game.mapScene.mapId = mapId;
        // Map type 2 sets isLoaded and 3 sets canMove; any other value sets neither.
        game.mapScene.isLoaded = (mapType == 2);
        game.mapScene.canMove = (mapType == 3);
        try {
            game.mapScene.loadMap();
        }
        catch (Exception ex) {
            System.out.println("\n\n\n\n \n\n\n\n\n Oh th\u1ef1c s\u1ef1 b\u1ea1n, ah");
            ex.printStackTrace();
            if (game.getSystemState2() != 1) {
            	game.setSystemState((byte) 1);
            }
            // Free cached entries and retry the load once
            for (int i = 0; i < BattleAutoPlayer.skillCache.length; ++i) {
                BattleAutoPlayer.skillCache[i] = null;
            }
            game.mapScene = null;
            System.gc();
            game.mapScene = new MapManager();
            game.mapScene.mapId = mapId;
            (game.mapScene).isLoaded = (mapType == 2);
            (game.mapScene).canMove = (mapType == 3);
            // The second failure is only logged: there is no third attempt, and the new MapManager
            // stays in game.mapScene.
            try {
                game.mapScene.loadMap();
                return;
            }
            catch (Exception ex2) {
                System.out.println("\n\n\n\n Oh th\u1ef1c s\u1ef1 b\u1ea1n ah, kh\u00f4ng c\u00f3 l\u01b0u \n\n\n\n\n");
                ex2.printStackTrace();
            }
        }
    }
    
    // Advances a moving entity by pixels and scrolls the view when it follows the player.
    private void stepSprite(final BaseEntity sprite) {
        boolean scroll = false;
        // Pixels per frame are 16 divided by the speed, doubled while moving. For example, speed 4
        // gives 4 px, or 8 px when moving; with integer division, any speed above 16 gives 0.
        int speed = 16 / sprite.topCell.getSpeed();
        if (sprite.moving) {
            speed <<= 1;
        }
        // Only a sprite in stage 1, which moveSprite sets on a step, is advanced.
        if (sprite.stage == 1) {
            switch (sprite.layer) {
                case 0: {
                    // Each direction moves the sprite, and if that would leave the map (below 0 or
                    // past pixelWidth/pixelHeight) it undoes the move and cancels scrolling.
                    if ((sprite.pixelY -= speed) >= 0) {
                        scroll = true;
                        break;
                    }
                    scroll = false;
                    sprite.pixelY += speed;
                    break;
                }
                case 1: {
                    if ((sprite.pixelY += speed) <= game.mapScene.pixelHeight) {
                        scroll = true;
                        break;
                    }
                    scroll = false;
                    sprite.pixelY -= speed;
                    break;
                }
                case 2: {
                    if ((sprite.pixelX -= speed) >= 0) {
                        scroll = true;
                        break;
                    }
                    scroll = false;
                    sprite.pixelX += speed;
                    break;
                }
                case 3: {
                    if ((sprite.pixelX += speed) <= game.mapScene.pixelWidth) {
                        scroll = true;
                        break;
                    }
                    scroll = false;
                    sprite.pixelX -= speed;
                    break;
                }
            }
            // Only an entity with the player's flags scrolls the view; other entities just move.
            if (sprite.flags == game.playerState.flags) {
                // Screen position is the map pixel position plus the view offset, which is 0 or
                // negative.
                final short screenX = (short)(sprite.pixelX + game.mapScene.viewX);
                final short screenY = (short)(sprite.pixelY + game.mapScene.viewY);
                switch (sprite.layer) {
                    case 0: {
                        // Moving up scrolls only once the sprite is above the screen's vertical
                        // midpoint.
                        scroll &= (screenY < GameCanvas.getScreenHeight() >> 1);
                        break;
                    }
                    case 1: {
                        // Shift binds looser than minus, so the threshold is (height - 16) >> 1,
                        // or (height - 27) >> 1 in wide mode; a 320-pixel screen gives 152.
                        scroll &= (screenY > GameCanvas.getScreenHeight() - ((!GameCanvas.isWideMode) ? 16 : 27) >> 1);
                        break;
                    }
                    case 2: {
                        // Horizontal thresholds are half the width minus 10, so a 240-pixel screen
                        // gives 110.
                        scroll &= (screenX < (GameCanvas.getScreenWidth() >> 1) - 10);
                        break;
                    }
                    case 3: {
                        scroll &= (screenX > (GameCanvas.getScreenWidth() >> 1) - 10);
                        break;
                    }
                }
                // The view moves opposite to the sprite. It is clamped so viewX/viewY never go
                // above 0 or below offsetX/offsetY, which keeps the map edge on screen.
                if (scroll) {
                    switch (sprite.layer) {
                        case 0: {
                            if ((game.mapScene.viewY += speed) > 0) {
                                game.mapScene.viewY = 0;
                                return;
                            }
                            break;
                        }
                        case 1: {
                            if ((game.mapScene.viewY -= speed) < game.mapScene.offsetY) {
                                game.mapScene.viewY = game.mapScene.offsetY;
                                return;
                            }
                            break;
                        }
                        case 2: {
                            if ((game.mapScene.viewX += speed) > 0) {
                                game.mapScene.viewX = 0;
                                return;
                            }
                            break;
                        }
                        case 3: {
                            // Case 3 breaks where the others return; since this is the end of the
                            // method, the effect is the same.
                            if ((game.mapScene.viewX -= speed) < game.mapScene.offsetX) {
                                game.mapScene.viewX = game.mapScene.offsetX;
                                break;
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
