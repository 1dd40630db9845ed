/*
 * Draws battle-map cells with their animated tile overlays and reads server packets into queues of
 * pending moves and actor orders, which later calls apply to the actors in game.mapScene. The
 * packet readers append Cell and Command2 records to the shared Vectors. applyMoves and
 * applyOrders drain those Vectors and remove an entry once it takes effect or its actor is gone,
 * and keep it for a later call while the actor is still busy. applyEffect switches status flags
 * and animations on one entity and, for the player, sets expiry times and turns off auto-attack.
 * Target selection, bypass probing and walkability helpers support automatic movement.
 */
package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleAutoPlayer {
   private GameCanvas game = null;
   private static ResourceEntry[] skillCache = null;
   private long lastTick;
   private boolean dirty2 = false;
   private int tickCount = 0;
   private byte phase = 0;
   public BaseEntity selectedEntity = null;
   public boolean active = false;
   public short tabIndex = -1;
   public BaseEntity focusTarget;
   private short[][] pathGrid = null;
   /**
    * Candidate actors scanned by selectTarget; the scan stops at the first null entry.
    */
   private BaseEntity[] actors = null;
   /**
    * Despite its name, selectTarget uses this as the number of leading actors entries to scan.
    */
   private short cooldown = 0;
   private boolean attacking = false;
   private short pendingSkill;
   private boolean paused = false;
   public BaseEntity currentTarget = null;
   private Image backgroundImage;
   private Image panelImage;
   private Vector effects = null;
   private Vector floatingTexts = null;
   private Vector effectQueue = null;
   private Vector hitList = null;
   private boolean showGrid;
   private boolean showNames;
   private boolean showEffects;
   private boolean soundOn = false;
   public Animation sceneEffect;
   private Animation deathAnim;
   private Image iconImage;
   private Image frameImage;
   private Image cursorImage;
   public Image skillIcon;
   /**
    * Action slots, indexed by attribute value minus 10 in drawCell and by order code in
    * applyOrders.
    */
   public SaveData2[] actions;
   /**
    * Subtracted from an action's kind to get the frame column drawn in drawCell.
    */
   int frameBase = 0;
   public CellOverlay[][] cellOverlays = null;
   /**
    * Shared overlay counters used by drawCell. They start at 17, outside the 8..16 window, so
    * drawCell advances one only after other code moves it into that window.
    */
   private byte cooldownA = 17;
   private byte cooldownB = 17;
   private byte cooldownC = 17;
   private Image shadowImage;
   private Vector messageQueue;
   public byte visibleRange = 10;
   private short hoverId = -1;
   private long lastAttackTime;
   private long lastMoveTime;
   /**
    * Set in pairs by tryBypass, one pair per probed direction, to record which side leads around
    * an obstacle.
    */
   private boolean canTurnUpA = false;
   private boolean canTurnDownA = false;
   private boolean canTurnUpB = false;
   private boolean canTurnDownB = false;
   private boolean canTurnLeftA = false;
   private boolean canTurnRightA = false;
   private boolean canTurnLeftB = false;
   private boolean canTurnRightB = false;
   public int[][] costTable = null;
   private int targetIndex;
   private boolean autoAttack = false;
   /**
    * Expiry time in milliseconds, set when a type 1 effect is enabled on the player.
    */
   private long cooldownA2;
   /**
    * Expiry time in milliseconds, set when a type 2 effect is enabled on the player.
    */
   private long bossEffectEnd;
   /**
    * Expiry time in milliseconds, set when a type 4 effect is enabled on the player.
    */
   private long cooldownC2;
   private boolean finished;

   /**
    * Draws one cell at screen position (x, y). A negative attributeGrid value draws an icon or an
    * action slot's frame. Any other value falls back to the cellOverlays entry, whose overlay
    * animation runs on the shared counters.
    */
   public final void drawCell(int row, int col, int x, int y, Graphics g) {
      int value;
      int kind;
      int frame;
      // A negative value marks a special cell, and its magnitude selects how the cell is drawn.
      if((value = this.game.attributeGrid[row][col]) < 0) {
         // Kinds 1 to 5 map to 16-pixel columns of arrow5, so kind 3 reads from x offset 32.
         if((kind = Math.abs(value)) <= 5) {
            UiDraw.drawImageRegion(x, y, GameImages.arrow5, 16 * (kind - 1), 0, 16, 16, g);
            // While the player is animating, kinds 1 to 4 also get column 0 of tileFrame, inset by
            // one pixel.
            if(this.game.playerState.isAnimating() && kind <= 4) {
               UiDraw.drawImageRegion(x + 1, y + 1, GameImages.tileFrame, 0, 0, 14, 14, g);
            }

         } else {
            // Kind 6 uses the column at 128. Kind 7 picks 160 or 144 from scene flag 1. Kinds 8
            // and 9 draw nothing.
            if(kind == 6) {
               UiDraw.drawImageRegion(x, y, GameImages.arrow5, 128, 0, 16, 16, g);
            } else if(kind == 7) {
               if(this.game.gameClient.sceneState.flags[1]) {
                  UiDraw.drawImageRegion(x, y, GameImages.arrow5, 160, 0, 16, 16, g);
               } else {
                  UiDraw.drawImageRegion(x, y, GameImages.arrow5, 144, 0, 16, 16, g);
               }
            } else {
               // Kinds of 10 and above select an action slot, so a value of -12 draws actions[2].
               if(kind >= 10) {
                  kind -= 10;
                  // Frames of 16 and above wrap into extraFrames[3], so frame 19 reads column 48.
                  // Lower frames use the strip for the player's variant.
                  if((frame = this.actions[kind].kind - this.frameBase) >= 16) {
                     UiDraw.drawImageRegion(x, y, GameImages.extraFrames[3], 16 * (frame % 16), 0, 16, 16, g);
                  } else {
                     UiDraw.drawImageRegion(x, y, GameImages.extraFrames[this.game.playerState.variant], frame * 16, 0, 16, 16, g);
                  }

                  // Tiers 0 to 7 pick one of eight 14-pixel columns of tileFrame.
                  if(this.actions[kind].tier < 8) {
                     UiDraw.drawImageRegion(x + 1, y + 1, GameImages.tileFrame, this.actions[kind].tier * 14, 0, 14, 14, g);
                  }

                  if(this.game.playerState.selected) {
                     UiDraw.drawImageRegion(x + 1, y + 1, GameImages.tileFrame, 0, 0, 14, 14, g);
                  }

                  // Tiers 8 to 16 cycle four 20-pixel overlay columns: tier 8 draws column 0, tier
                  // 9 draws column 20, and tier 12 draws column 0 again. Each draw raises the
                  // tier, so after tier 16 it reaches 17 and the overlay stops.
                  if(this.actions[kind].tier >= 8 && this.actions[kind].tier <= 16) {
                     UiDraw.drawImageRegion(x - 2, y - 2, GameImages.tileOverlay, 20 * ((this.actions[kind].tier - 8) % 4), 0, 20, 20, g);
                     this.actions[kind].tier++;
                  }

                  // Returning here keeps action cells from also reaching the cellOverlays branch.
                  return;
               }

            }
         }
      } else if(this.cellOverlays[row][col] != null) {
         // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the image's top-left corner.
         g.drawImage(this.cellOverlays[row][col].image, x, y, 20);
         // The overlay's flags choose a shared counter: 0 uses cooldownC, 1 uses cooldownA, 2 uses
         // cooldownB, 3 uses cooldownA and also advances cooldownB, and 4 fixes the state at 17.
         // The post-increment hands back the value before the step. Every cell drawn with the same
         // flags advances the same counter, so the animation runs faster when more such cells are
         // on screen.
         byte state = 0;
         if(this.cellOverlays[row][col].flags == 0) {
            if((state = this.cooldownC) >= 8 && state <= 16) {
               state = this.cooldownC++;
            }
         } else if(this.cellOverlays[row][col].flags == 1) {
            if((state = this.cooldownA) >= 8 && state <= 16) {
               state = this.cooldownA++;
            }
         } else if(this.cellOverlays[row][col].flags == 2) {
            if((state = this.cooldownB) >= 8 && state <= 16) {
               state = this.cooldownB++;
            }
         } else if(this.cellOverlays[row][col].flags == 3) {
            if((state = this.cooldownA) >= 8 && state <= 16) {
               state = this.cooldownA++;
               ++this.cooldownB;
            }
         } else if(this.cellOverlays[row][col].flags == 4) {
            state = 17;
         }

         // A state below 8 draws a tileFrame column. A state of 17 draws nothing. Any other flags
         // value leaves the state at 0, which draws column 0.
         if(state < 8) {
            UiDraw.drawImageRegion(x + 1, y + 1, GameImages.tileFrame, state * 14, 0, 14, 14, g);
         }

         if(state >= 8 && state <= 16) {
            UiDraw.drawImageRegion(x - 2, y - 2, GameImages.tileOverlay, 20 * ((state - 8) % 4), 0, 20, 20, g);
         }
      }

   }

   /**
    * Draws two numbers from the icon02 strip, where digit d sits in the 5-pixel column at 5*d and
    * the columns at 50, 55 and 60 are drawn before, after and between the numbers. For example, 12
    * and 5 in non-compact mode draw columns 50, 5, 10, 60, 25 and 55 at x, x+5 up to x+25. Only
    * the tens and units digits are drawn.
    */
   private static void drawCounter(int leftDigit, int rightDigit, int x, int y, Graphics g, boolean compact) {
      if(!compact) {
         UiDraw.drawImageRegion(x, y, GameImages.icon02, 50, 0, 5, GameImages.icon02.getHeight(), g);
         x += 5;
      }

      if(leftDigit > 9) {
         UiDraw.drawImageRegion(x, y, GameImages.icon02, 5 * (leftDigit / 10), 0, 5, GameImages.icon02.getHeight(), g);
         x += 5;
      }

      UiDraw.drawImageRegion(x, y, GameImages.icon02, 5 * (leftDigit % 10), 0, 5, GameImages.icon02.getHeight(), g);
      x += 5;
      // Compact mode draws column 60 twice, the first copy 4 pixels higher, and omits the outer
      // columns.
      if(compact) {
         UiDraw.drawImageRegion(x, y - 4, GameImages.icon02, 60, 0, 5, GameImages.icon02.getHeight(), g);
      }

      UiDraw.drawImageRegion(x, y, GameImages.icon02, 60, 0, 5, GameImages.icon02.getHeight(), g);
      x += 5;
      if(rightDigit > 9) {
         UiDraw.drawImageRegion(x, y, GameImages.icon02, 5 * (rightDigit / 10), 0, 5, GameImages.icon02.getHeight(), g);
         x += 5;
      }

      UiDraw.drawImageRegion(x, y, GameImages.icon02, 5 * (rightDigit % 10), 0, 5, GameImages.icon02.getHeight(), g);
      x += 5;
      if(!compact) {
         UiDraw.drawImageRegion(x, y, GameImages.icon02, 55, 0, 5, GameImages.icon02.getHeight(), g);
      }

   }

   /**
    * Applies queued Cell moves. An entry is dropped when its x is the player's own id or no actor
    * has that id. An idle actor (stage 0) takes dirZ as its layer and dirY, dirX as its position,
    * and the entry is removed. Entries for busy actors stay for a later call.
    */
   private void applyMoves(Vector moves) {
      if(moves.size() > 0) {
         int i = 0;

         while(true) {
            while(i < moves.size()) {
               Cell move = (Cell)moves.elementAt(i);
               // The actors map is keyed by the id written as a decimal string.
               BaseEntity actor = (BaseEntity)this.game.mapScene.actors.get(move.x + "");
               if(move.x == this.game.playerState.flags || actor == null) {
                  moves.removeElementAt(i);
                  // Stepping the index back makes up for the shift after removal, so the next
                  // element is not skipped.
                  --i;
               } else if(actor.stage == 0) {
                  actor.layer = move.dirZ;
                  actor.setPosition(move.dirY, move.dirX);
                  moves.removeElementAt(i);
                  --i;
               }

               ++i;
            }

            return;
         }
      }
   }

   /**
    * Executes queued Command2 orders, keyed by actor id. Kind 0 is a step in direction amount, and
    * any other kind is an action with code against target. An order stays queued while its actor's
    * stage is not 0, so each actor's orders run one at a time in queue order.
    */
   private void applyOrders(Vector orders) {
      if(orders.size() > 0) {
         for(int i = 0; i < orders.size(); i++) {
            Command2 order = (Command2)orders.elementAt(i);
            BaseEntity actor;
            if((actor = (BaseEntity)this.game.mapScene.actors.get(order.text)) == null) {
               // Orders for unknown actors are kept until actorsReady, so an actor that has not
               // arrived yet does not lose its orders.
               if(this.game.mapScene.actorsReady) {
                  orders.removeElementAt(i);
                  --i;
               }
            } else if(order.kind == 0) {
               byte dir = order.amount;
               BaseEntity g = actor;
               BattleAutoPlayer self = this;
               boolean done;
               moveDone: {
                  if(g.stage != 0) {
                     done = false;
                  } else {
                     // When the facing changes and direction is 1, the order only turns the actor
                     // and completes without a step.
                     if(g.layer != dir) {
                        g.layer = dir;
                        if(g.direction == 1) {
                           done = true;
                           break moveDone;
                        }
                     }

                     // Actors with the moving flag cover two cells per step.
                     int step = g.moving ? 2 : 1;
                     // Direction 0 lowers the row, 1 raises it, 2 lowers the column and 3 raises
                     // it. Flipped actors change row and col directly and enter stage 1 only when
                     // the target cell is walkable. Other actors jump with setPosition. Either way
                     // the order completes even when it is blocked.
                     if(g.flipped) {
                        boolean moved = false;
                        switch(dir) {
                        case 0:
                           if(moved = self.game.mapScene.isWalkable(g.row - step, g.col)) {
                              g.row -= step;
                           }
                           break;
                        case 1:
                           if(moved = self.game.mapScene.isWalkable(g.row + step, g.col)) {
                              g.row += step;
                           }
                           break;
                        case 2:
                           if(moved = self.game.mapScene.isWalkable(g.row, g.col - step)) {
                              g.col -= step;
                           }
                           break;
                        case 3:
                           if(moved = self.game.mapScene.isWalkable(g.row, g.col + step)) {
                              g.col += step;
                           }
                           break;
                        default:
                           break;
                        }

                        if(moved) {
                           g.stage = 1;
                        }

                        done = true;
                     } else {
                        switch(dir) {
                        case 0:
                           if(self.game.mapScene.isWalkable(g.row - step, g.col)) {
                              g.setPosition((byte)(g.row - step), g.col);
                           }
                           break;
                        case 1:
                           if(self.game.mapScene.isWalkable(g.row + step, g.col)) {
                              g.setPosition((byte)(g.row + step), g.col);
                           }
                           break;
                        case 2:
                           if(self.game.mapScene.isWalkable(g.row, g.col - step)) {
                              g.setPosition(g.row, (byte)(g.col - step));
                           }
                           break;
                        case 3:
                           if(self.game.mapScene.isWalkable(g.row, g.col + step)) {
                              g.setPosition(g.row, (byte)(g.col + step));
                           }
                           break;
                        default:
                           break;
                        }

                        done = true;
                     }
                  }
               }

               if(done) {
                  orders.removeElementAt(i);
                  --i;
               }
            } else {
               BaseEntity target = (BaseEntity)this.game.mapScene.actors.get(order.target);
               byte code = order.code;
               BaseEntity other = target;
               BaseEntity g = actor;
               BattleAutoPlayer self = this;
               boolean done;
               if(g.stage != 0) {
                  done = false;
               } else {
                  // A flipped actor enters stage 2 unless it targets itself with a code other than
                  // 10.
                  if(g.flipped && (g != other || code == 10)) {
                     g.stage = 2;
                  }

                  // A moving direction-1 actor drops its cloak and reloads its frames before
                  // acting.
                  if(g.moving && g.direction == 1) {
                     CharacterSprite spr = (CharacterSprite)g;
                     spr.cloakId = 0;
                     spr.loadFrames();
                  }

                  // A code of 0 or less is a plain hit. It restarts the target's shadow or effect
                  // animation, chosen by the attacker's direction, or a direction-3 target's
                  // header, and sets its stance or mode to 2. Each restart happens only once the
                  // previous run has finished.
                  if(code <= 0) {
                     if(other != null && other.flipped) {
                        if(other.direction == 1) {
                           CharacterSprite sprite = (CharacterSprite)other;
                           if(g.direction == 3 && sprite.shadow.isFinished()) {
                              sprite.shadow.reset();
                              sprite.stance = 2;
                           }

                           if(g.direction == 1 && sprite.effect.isFinished()) {
                              sprite.effect.reset();
                              sprite.stance = 2;
                           }
                        } else if(other.direction == 3) {
                           ScreenState screen = (ScreenState)other;
                           if(g.direction == 1 && screen.header.isFinished()) {
                              screen.header.reset();
                              screen.mode = 2;
                           }
                        } else {
                           // Targets of any other direction only print a diagnostic.
                           System.out.println("\n\n\n\n\n\n\n\n\n Who you play npc's ?\n\n\n\n\n\n\n");
                        }
                     }
                  } else if(other != null && (g.active || g.flipped || other.flipped)) {
                     self.applySkillEffect(self.actions[code], g, other);
                  }

                  // Once the actor is idle, the order always counts as done, whether or not
                  // anything was applied.
                  done = true;
               }

               if(done) {
                  orders.removeElementAt(i);
                  --i;
               }
            }
         }
      }
   }

   /**
    * Returns false only for kinds 1 and 2, and mode 3 makes every kind walkable: (1,0) is false,
    * (1,3) is true and (5,0) is true.
    */
   private static boolean isWalkable(byte kind, byte mode) {
      boolean walkable = false;
      if(kind != 1 && kind != 2 || mode == 3) {
         walkable = true;
      }

      return walkable;
   }

   // Looks up the record with the given id and remembers the last enabled record's level in hoverId.
   private boolean hasEntry(short id) {
      // The sign is ignored, so ids -7 and 7 match the same record.
      short absId = (short)Math.abs(id);
      // Reset first, so hoverId stays -1 when there are no records or no enabled record comes
      // before the stop.
      this.hoverId = -1;
      if(this.game.dataRecords == null || this.game.dataRecords.length == 0) {
         return false;
      } else {
         for(int i = 0; i < this.game.dataRecords.length; ++i) {
            DataRecord2 record;
            if((record = this.game.dataRecords[i]) != null) {
               if(record.enabled) {
                  this.hoverId = record.level;
               }

               // The match is tested after hoverId is updated, so an enabled matching record
               // leaves its own level there.
               if(record.level == absId) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   // Picks the nearest selectable actor (optionally of one direction kind), falling back to the player.
   private void selectTarget(int kind) {
      // While a focus target is set and the scene is not loaded, no target is chosen.
      if(this.focusTarget != null && !this.game.mapScene.isLoaded()) {
         this.currentTarget = null;
         return;
      }

      if(this.actors == null) {
         return;
      }

      // Search radius in cells; a 320-pixel screen gives 20.
      int maxDistance = GameCanvas.getScreenHeight() / 16;
      this.currentTarget = null;

      // Rings of growing Manhattan distance make the nearest match win. Within one ring, later
      // matches overwrite earlier ones unless a direction-3 entity or a looping direction-1 sprite
      // ends the scan.
      for(int distance = 0; distance < maxDistance; ++distance) {
         for(int i = 0; i < this.cooldown && i < this.actors.length && this.actors[i] != null; ++i) {
            // Skips the player's own id, unselectable entities and, unless kind is 0, any other
            // direction kind.
            if(this.actors[i].flags != Math.abs(this.game.playerState.flags) && isSelectable(this.actors[i]) && (kind == 0 || this.actors[i].direction == kind) && manhattanDistance(this.actors[i], this.game.playerState) == distance) {
               this.currentTarget = this.actors[i];
               if(this.actors[i].direction == 3 || this.actors[i].direction == 1 && ((CharacterSprite)this.actors[i]).looping) {
                  break;
               }
            }
         }

         if(this.currentTarget != null) {
            return;
         }
      }

      // With nothing in range, the player becomes the target.
      if(this.currentTarget == null) {
         this.currentTarget = this.game.playerState;
      }

   }

   /**
    * For example, cells (row 2, col 3) and (row 5, col 1) are 3 + 2 = 5 apart.
    */
   private static int manhattanDistance(BaseEntity first, BaseEntity second) {
      return Math.abs(first.col - second.col) + Math.abs(first.row - second.row);
   }

   /**
    * Excludes active entities, direction-3 entities in stage 3 or 4, and direction-2 entities in
    * stage 3.
    */
   private static boolean isSelectable(BaseEntity entity) {
      if(entity.active) {
         return false;
      } else if(entity.direction == 3 && (entity.stage == 3 || entity.stage == 4)) {
         return false;
      } else if(entity.direction == 2 && entity.stage == 3) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Reads a short count and then that many records of a short id and a byte into effects (queue
    * 0) or effectQueue. Java evaluates arguments left to right, so the short is read before the
    * byte, in wire order. The id becomes a decimal string to match the actors map keys.
    */
   public final void readEvents(PacketBuffer packet, byte queue) {
      short count = packet.readShort();

      for(int i = 0; i < count; ++i) {
         if(queue == 0) {
            this.effects.addElement(new Command2(new StringBuffer().append(packet.readShort()).append("").toString(), packet.readByte()));
         } else {
            this.effectQueue.addElement(new Command2(new StringBuffer().append(packet.readShort()).append("").toString(), packet.readByte()));
         }
      }

   }

   /**
    * Empties the Command2 queue for the slot, then appends Cells built from a short and three
    * bytes to floatingTexts (queue 0) or hitList.
    */
   public final void readOrders(PacketBuffer packet, byte queue) {
      if(queue == 0) {
         this.effects.removeAllElements();
      } else {
         this.effectQueue.removeAllElements();
      }

      short count = packet.readShort();

      for(int i = 0; i < count; ++i) {
         if(queue == 0) {
            this.floatingTexts.addElement(new Cell(packet.readShort(), packet.readByte(), packet.readByte(), packet.readByte()));
         } else {
            this.hitList.addElement(new Cell(packet.readShort(), packet.readByte(), packet.readByte(), packet.readByte()));
         }
      }

   }

   /**
    * Like readEvents, but each record carries two shorts, actor then target, before the byte.
    */
   public final void readEventsWithTarget(PacketBuffer packet, byte queue) {
      short count = packet.readShort();

      for(int i = 0; i < count; ++i) {
         if(queue == 0) {
            this.effects.addElement(new Command2((new StringBuffer()).append(packet.readShort()).append("").toString(), (new StringBuffer()).append(packet.readShort()).append("").toString(), packet.readByte()));
         } else {
            this.effectQueue.addElement(new Command2((new StringBuffer()).append(packet.readShort()).append("").toString(), (new StringBuffer()).append(packet.readShort()).append("").toString(), packet.readByte()));
         }
      }

   }

   /**
    * Reads an actor id, an effect type and a byte where 0 means enabled; a duration short follows
    * only when enabled. The duration counts tenths of a second, so 30 ends the effect 3000 ms
    * after now.
    */
   public final void applyEffect(PacketBuffer packet) {
      BaseEntity entity;
      if((entity = (BaseEntity)this.game.mapScene.actors.get((new StringBuffer().append(packet.readShort())).append("").toString())) == null) {
         // When the actor is not in the map, the rest of the record is not read.
         System.out.println("- ERR - Thông báo về hiệu ứng tấn công, đã không có trong bản đồ ------");
      } else {
         byte type = packet.readByte();
         boolean enabled = packet.readByte() == 0;
         short duration = 0;
         if(enabled) {
            duration = packet.readShort();
         }

         switch(type) {
         case 0:
            break;
         case 1:
            // Type 1 sets locked and shows animation 27. For the player it also sets an expiry,
            // stops auto-attack and resets. Disabling adds animation 28 when rightCell is empty.
            entity.locked = enabled;
            if(enabled) {
               entity.leftCell = this.loadSkillAnim(27).copy();
               if(entity != this.game.playerState) {
                  break;
               }

               this.cooldownA2 = System.currentTimeMillis() + duration * 100;
               this.autoAttack = false;
               this.reset();
               break;
            }

            if(entity.rightCell == null) {
               entity.rightCell = this.loadSkillAnim(28).copy();
            }
            break;
         case 2:
            // Type 2 sets selected and, for the player, its expiry time.
            entity.selected = enabled;
            if(enabled && entity == this.game.playerState) {
               this.bossEffectEnd = System.currentTimeMillis() + duration * 100;
            }
            break;
         case 3:
            // Type 3 disabling applies action slot 22 with no target to an active entity. Enabling
            // marks the entity active unless it is flipped.
            if(!enabled) {
               if(entity.active) {
                  this.applySkillEffect(this.actions[22], entity, null);
               }
               break;
            }

            if(!entity.flipped) {
               entity.active = true;
            }
            break;
         case 4:
            // Type 4 sets blocked and shows animation 29, or clears bottomCell when disabled. The
            // player path matches type 1.
            entity.blocked = enabled;
            if(enabled) {
               entity.bottomCell = this.loadSkillAnim(29).copy();
               if(entity != this.game.playerState) {
                  break;
               }

               this.cooldownC2 = System.currentTimeMillis() + duration * 100;
               this.autoAttack = false;
               this.reset();
               break;
            }

            entity.bottomCell = null;
            break;
         default:
            System.out.println((new StringBuffer().append("- ERR - Thông báo về hiệu ứng tấn công, không biết tại sao ------ type =")).append(type).toString());
         }

      }
   }

   // Checks whether the cell ahead in the given direction (-1..-4) can be reached by stepping sideways
   // and records which side leads around it.
   private boolean tryBypass(CharacterSprite sprite, int direction) {
      // Direction -1 probes the row above, scanning columns col-4 to col+4 but skipping the
      // centre. For a flagged cell at offset i left of centre, all 4-i cells to the left on the
      // sprite's own row must also be flagged by isBlocked. For example, i=1 checks col-1, col-2
      // and col-3. Left offsets come first in the scan, so the first qualifying one wins.
      if(direction == -1) {
         if(!this.game.mapScene.isInBounds(sprite.row - 1, sprite.col)) {
            return false;
         }

         for(int i = 0; i < 9; ++i) {
            if(i != 4 && this.game.mapScene.isInBounds(sprite.row - 1, sprite.col - 4 + i) && this.game.mapScene.isBlocked(sprite.row - 1, sprite.col - 4 + i)) {
               if(i < 4) {
                  int need = 4 - i;
                  int matches = 0;

                  for(int k = 1; k < need + 1; ++k) {
                     if(this.game.mapScene.isBlocked(sprite.row, sprite.col - k)) {
                        ++matches;
                     }
                  }

                  if(matches == need) {
                     this.canTurnUpA = true;
                     this.canTurnDownA = false;
                     return true;
                  }
               }

               if(i > 4) {
                  int need = i - 4;
                  int matches = 0;

                  for(int k = 1; k < need + 1; ++k) {
                     if(this.game.mapScene.isBlocked(sprite.row, sprite.col + k)) {
                        ++matches;
                     }
                  }

                  if(matches == need) {
                     this.canTurnUpA = false;
                     this.canTurnDownA = true;
                     return true;
                  }
               }
            }
         }

         return false;
      }

      // Direction -2 repeats the probe on the row below and records the result in the B pair.
      if(direction == -2) {
         if(!this.game.mapScene.isInBounds(sprite.row + 1, sprite.col)) {
            return false;
         }

         for(int i = 0; i < 9; ++i) {
            if(i != 4 && this.game.mapScene.isInBounds(sprite.row + 1, sprite.col - 4 + i) && this.game.mapScene.isBlocked(sprite.row + 1, sprite.col - 4 + i)) {
               if(i < 4) {
                  int need = 4 - i;
                  int matches = 0;

                  for(int k = 1; k < need + 1; ++k) {
                     if(this.game.mapScene.isBlocked(sprite.row, sprite.col - k)) {
                        ++matches;
                     }
                  }

                  if(matches == need) {
                     this.canTurnUpB = true;
                     this.canTurnDownB = false;
                     return true;
                  }
               }

               if(i > 4) {
                  int need = i - 4;
                  int matches = 0;

                  for(int k = 1; k < need + 1; ++k) {
                     if(this.game.mapScene.isBlocked(sprite.row, sprite.col + k)) {
                        ++matches;
                     }
                  }

                  if(matches == need) {
                     this.canTurnUpB = false;
                     this.canTurnDownB = true;
                     return true;
                  }
               }
            }
         }

         return false;
      }

      // Direction -3 probes the column to the left, scanning rows row-4 to row+4 and checking the
      // sprite's own column above or below.
      if(direction == -3) {
         if(!this.game.mapScene.isInBounds(sprite.row, sprite.col - 1)) {
            return false;
         }

         for(int i = 0; i < 9; ++i) {
            if(i != 4 && this.game.mapScene.isInBounds(sprite.row - 4 + i, sprite.col - 1) && this.game.mapScene.isBlocked(sprite.row - 4 + i, sprite.col - 1)) {
               if(i < 4) {
                  int need = 4 - i;
                  int matches = 0;

                  for(int k = 1; k < need + 1; ++k) {
                     if(this.game.mapScene.isBlocked(sprite.row - k, sprite.col)) {
                        ++matches;
                     }
                  }

                  if(matches == need) {
                     this.canTurnLeftA = true;
                     this.canTurnRightA = false;
                     return true;
                  }
               }

               if(i > 4) {
                  int need = i - 4;
                  int matches = 0;

                  for(int k = 1; k < need + 1; ++k) {
                     if(this.game.mapScene.isBlocked(sprite.row + k, sprite.col)) {
                        ++matches;
                     }
                  }

                  if(matches == need) {
                     this.canTurnLeftA = false;
                     this.canTurnRightA = true;
                     return true;
                  }
               }
            }
         }

         return false;
      }

      // Direction -4 mirrors -3 on the column to the right.
      if(direction == -4) {
         if(!this.game.mapScene.isInBounds(sprite.row, sprite.col + 1)) {
            return false;
         }

         for(int i = 0; i < 9; ++i) {
            if(i != 4 && this.game.mapScene.isInBounds(sprite.row - 4 + i, sprite.col + 1) && this.game.mapScene.isBlocked(sprite.row - 4 + i, sprite.col + 1)) {
               if(i < 4) {
                  int need = 4 - i;
                  int matches = 0;

                  for(int k = 1; k < need + 1; ++k) {
                     if(this.game.mapScene.isBlocked(sprite.row - k, sprite.col)) {
                        ++matches;
                     }
                  }

                  if(matches == need) {
                     this.canTurnLeftB = true;
                     this.canTurnRightB = false;
                     return true;
                  }
               }

               if(i > 4) {
                  int need = i - 4;
                  int matches = 0;

                  for(int k = 1; k < need + 1; ++k) {
                     if(this.game.mapScene.isBlocked(sprite.row + k, sprite.col)) {
                        ++matches;
                     }
                  }

                  if(matches == need) {
                     this.canTurnLeftB = false;
                     this.canTurnRightB = true;
                     return true;
                  }
               }
            }
         }

         return false;
      }

      // Any other direction returns true and leaves every flag unchanged.
      return true;
   }
}
