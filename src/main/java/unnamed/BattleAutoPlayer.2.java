/*
 * Runs the battle scene frame by frame and draws its actors. update(moveCode) does most of the
 * work. It watches for a server round trip that has stalled and advances skill and cooldown
 * progress. It applies queued moves and orders, takes one queued walking step, and drives repeated
 * attacks and combos. It also rebuilds the on-screen lists of map items and actors, marking their
 * screen rows in dirtyRows. Last, it runs auto-hunt and auto-follow by sending packets.
 * draw(Graphics) reads the actors array and the count in cooldown that update fills, so update has
 * to run first in each frame. GameCanvas.sceneBusy is set after some requests and blocks auto-hunt
 * and auto-follow while it is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.PacketBuffer;

/*
 * Per-frame update of the battle scene: timers, automatic movement and combat, target choice,
 * follow handling, and actor drawing.
 */
public final class BattleAutoPlayer {
    /**
     * Every scene, player, dialog and network access goes through this canvas, and no method here
     * checks it for null.
     */
    private GameCanvas game = null;
    private static SpriteSheet[] spriteSheets = null;
    /**
     * Static and shared by all instances; while true, update skips both the deferred attack and
     * the pending menu command.
     */
    private static boolean suspended = false;
    /**
     * Time of the last frame in which sceneBusy was false; update measures how long a busy period
     * has lasted from here.
     */
    private long lastTick;
    /**
     * A pending interaction with target. It completes once the player is within mode cells and
     * counter milliseconds have passed since attackTimer.
     */
    private boolean collecting = false;
    private int counter = 0;
    private long attackTimer = 0L;
    private byte mode = 0;
    public Actor target = null;
    public boolean active = false;
    public short selectedId = -1;
    public Actor pendingTarget;
    /**
     * Items that passed the on-screen test, as references into mapScene.items; only the first
     * index entries are valid.
     */
    private short[][] cells = null;
    private short index = 0;
    /**
     * Actors collected for drawing this frame; cooldown holds how many entries are valid.
     */
    private Actor[] actors = null;
    private short cooldown = 0;
    /**
     * Cap on other players drawn per frame, adjusted every 11 frames according to lag.
     */
    public short maxDrawnPlayers = 20;
    /**
     * Set once the crowded-map tip has been shown, so it appears at most once.
     */
    private boolean dirty = false;
    /**
     * One flag per screen row, indexed by screen y plus 100. The array is screen height plus 200
     * long, so y from -100 to height plus 99 fits.
     */
    private boolean[] dirtyRows = null;
    private short offsetX;
    private short offsetY;
    private boolean waiting = false;
    public Actor currentTarget = null;
    private Image iconImage;
    private Image frameImage;
    private Image markerImage;
    private Vector effects = null;
    private Vector floatingTexts = null;
    private Vector effectQueue = null;
    private Vector hitList = null;
    private Vector activeEffects = new Vector<>();
    /**
     * Queued walking directions stored as Byte values 0 to 3; update takes at most one per frame.
     */
    private Vector actionQueue = new Vector<>();
    /**
     * A deferred attack on currentTarget with inventory; it fires once the target is within
     * attackRange or no walking is left.
     */
    private boolean dirty2;
    /**
     * Repeats an attack on currentTarget every 800 ms measured from startTime.
     */
    private boolean attacking;
    /**
     * Combo mode: cycles through the nonzero entries of game.skillLevels[2], using chatCol as the
     * cursor.
     */
    private boolean locked;
    private boolean animating = false;
    private int attackRange = 0;
    private int chatCol = 0;
    private EffectSlot inventory = null;
    private MenuCommand menu = null;
    public Animation deathAnim1;
    private Image panelImage;
    private Image buttonImage;
    private Image arrowImage;
    private Image cursorImage;
    private Image shadowImage;
    public Image titleImage;
    public EffectSlot[] actions;
    private Vector effects2 = new Vector<>();
    private Vector iconEffects = new Vector<>();
    private Image[] damageNumbers;
    private long cooldownStartA;
    private long cooldownStartB;
    private long cooldownStartC;
    private int cooldownLevelA;
    private int cooldownLevelB;
    private int cooldownLevelC;
    /**
     * Progress counts in eighths of the matching cooldown level and only advances while below 8.
     * The start value of 17 keeps it idle.
     */
    private byte cooldownA = 17;
    private byte cooldownB = 17;
    private byte cooldownC = 17;
    private Image backgroundImage;
    private Vector floatTexts;
    private Vector pendingTexts;
    private String announcement;
    private byte announceTime;
    public byte cellSize = 10;
    private long startTime = 0L;
    private long lastActionTime;
    public int[][] damageTable = null;
    private int selectedSlot;
    public boolean autoEnabled = false;
    private boolean followConfirmed = false;
    private short autoFollowId;
    private boolean autoAttack = false;
    private long effectStartTime = 0L;
    private long effectDuration = 0L;
    /**
     * The first four values are the moveSprite codes used for queued directions 0 to 3; -5 is also
     * the code given to performAction.
     */
    public final byte[] directions = {-1, -2, -3, -4, -5};
    private boolean loadedMap = false;
    private long cooldownA2;
    private long bossEffectEnd;
    private long cooldownC2;
    private long lastRefreshTime;
    private ChatLine[] chatLines = null;
    private int[] cachedPathIds = null;
    private TimedSlot[] itemSlots = new TimedSlot[9];
    private TimedSlot[] bagSlots = new TimedSlot[5];
    public boolean alertPending;
    /**
     * Round-robin cursor into skillsByLevel for auto-hunt attacks.
     */
    private int nextTargetIndex = 0;
    private EffectSlot[] skillsByLevel = null;
    private long lastAutoTime = 0L;
    /**
     * Time after which auto-hunt ends and a closing tip is shown.
     */
    private long alertEnd = 0L;
    private long moveCooldownEnd = 0L;

    /**
     * moveCode goes straight to moveSprite for manual movement, but only when nothing else holds
     * the player.
     */
    public final void update(int moveCode) {
        // Read once so every timer in this frame compares against the same instant.
        final long now2 = System.currentTimeMillis();
        // While the scene is not busy, lastTick follows the clock. After 60 seconds busy, the flag
        // is cleared. Unless auto-hunt is pending, a timeout message is shown and the scene
        // returns to state 30.
        if (!GameCanvas.sceneBusy) {
            lastTick = now2;
        } else if (now2 - lastTick > 60000L) {
            GameCanvas.sceneBusy = false;
            if (!alertPending) {
                MessageBox dialog = game.dialogBox;
                dialog.show(null, "Xin l\u1ed7i, k\u1ebft n\u1ed1i time out, ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng!", (byte) 11);
                stop();
                game.setSystemState((byte) 30);
                if (game.loadingScreen != null) {
                    active = true;
                }
            }
        }
        final EffectSlot[] actions = this.actions;
        // Progress runs in eighths of the slot duration. Example: duration 4000 and elapsed 1500
        // give a step of 500, so progress is 3, and the slot is done at 4000 ms. A zero duration
        // completes at once with progress 17. Math.max stops a division by zero when the duration
        // is below 8.
        for (int i = 0; i < actions.length; ++i) {
            final EffectSlot item = actions[i];
            if (item.count > 0) {
                if (!item.done) {
                    if (item.duration == 0) {
                        item.done = true;
                        item.progress = 17;
                    } else {
                        final long elapsed = now2 - item.startedAt;
                        item.progress = (byte)(elapsed / Math.max(1, item.duration >> 3));
                        if (elapsed >= item.duration) {
                            item.done = true;
                        }
                    }
                }
            }
        }
        // Example: level 2400 and 900 ms elapsed give steps of 300, so the value becomes 3. Once
        // it reaches 8 or more, it stops updating.
        if (cooldownA < 8) {
            cooldownA = (byte)((now2 - cooldownStartA) / Math.max(1, cooldownLevelA >> 3));
        }
        if (cooldownB < 8) {
            cooldownB = (byte)((now2 - cooldownStartB) / Math.max(1, cooldownLevelB >> 3));
        }
        if (cooldownC < 8) {
            cooldownC = (byte)((now2 - cooldownStartC) / Math.max(1, cooldownLevelC >> 3));
        }
        // lastRefreshTime is not changed here, so once five minutes have passed these caches are
        // cleared on every frame.
        if (now2 - lastRefreshTime > 300000L) {
            chatLines = null;
            cachedPathIds = null;
        }
        // 3 seconds after effectStartTime, packet 11013 carries effectDuration. Clearing
        // autoAttack makes it go out only once.
        if (autoAttack && now2 - effectStartTime > 3000L) {
            final PacketBuffer packet = PacketFactory.create(11013);
            packet.writeLong(effectDuration);
            game.gameClient.sendPacket(packet);
            autoAttack = false;
        }
        // Empty slots are skipped, and each filled slot updates its own timer from the shared
        // timestamp.
        for (int i = 0; i < itemSlots.length; ++i) {
            if (itemSlots[i] != null) {
                itemSlots[i].update(now2);
            }
        }
        for (int i = 0; i < bagSlots.length; ++i) {
            if (bagSlots[i] != null) {
                bagSlots[i].update(now2);
            }
        }
        // Each player timer ends its flag once its end time has passed. The skill animation is
        // only loaded if none is set.
        if (game.playerState.hintShown && now2 > cooldownA2) {
            game.playerState.hintShown = false;
            if (game.playerState.skillAnim == null) {
                game.playerState.skillAnim = loadSkillAnim(28).copy();
            }
        }
        if (game.playerState.effectShown && now2 > cooldownC2) {
            game.playerState.effectShown = false;
            game.playerState.effectImage = null;
        }
        if (game.playerState.shaking && now2 > bossEffectEnd) {
            game.playerState.shaking = false;
        }
        // hitList and floatingTexts go through applyMoves, and effectQueue and effects through
        // applyOrders, in this fixed order.
        applyMoves(hitList);
        applyOrders(effectQueue);
        applyMoves(floatingTexts);
        applyOrders(effects);
        // The deferred attack is dropped if its target is gone. It is cleared on success, and
        // otherwise it is tried again next frame.
        if (dirty2 && !suspended) {
            if (currentTarget == null) {
                reset();
            } else if ((manhattanDistance(game.playerState, currentTarget) <= attackRange || actionQueue.size() == 0) && tryStartAttack(currentTarget, inventory)) {
                reset();
            }
        }
        // Queued walking and menu commands only proceed while the player's stage is 0.
        if (game.playerState.stage == 0) {
            if (actionQueue.size() > 0) {
                // The head of the queue is unboxed from Byte. If the move fails, the element stays
                // queued and is tried again next frame.
                final int direction = (int) (byte) actionQueue.elementAt(0);
                boolean moved = false;
                switch (direction) {
                    case 0: {
                        moved = moveSprite(game.playerState, -1);
                        break;
                    }
                    case 1: {
                        moved = moveSprite(game.playerState, -2);
                        break;
                    }
                    case 2: {
                        moved = moveSprite(game.playerState, -3);
                        break;
                    }
                    case 3: {
                        moved = moveSprite(game.playerState, -4);
                        break;
                    }
                    default: {
                        System.out.println("\n\n\n\n\n\n\n\n\n\n Tự động đi bộ:???");
                        break;
                    }
                }
                if (moved) {
                    actionQueue.removeElementAt(0);
                    // When the last step ends with loadedMap set and no pendingTarget, the first
                    // direction-2 actor within one cell becomes the target and receives
                    // performAction(-5). loadedMap is cleared either way.
                    if (actionQueue.size() == 0 && loadedMap && pendingTarget == null) {
                        for (int i = 0; i < cooldown && i < actors.length; ++i) {
                            if (actors[i] != null) {
                                if (actors[i].direction == 2) {
                                    if (manhattanDistance(game.playerState, actors[i]) <= 1) {
                                        currentTarget = actors[i];
                                        performAction(-5);
                                        break;
                                    }
                                }
                            }
                        }
                        loadedMap = false;
                    }
                }
            } else if (!suspended && this.menu != null) {
                if (this.menu.actionCode != 0) {
                    performAction(this.menu.actionCode);
                }
                this.menu = null;
            }
        }
        // A null inventory means a plain attack. With a skill, a canUseSkill result of 1 skips
        // this try but keeps attacking set. Otherwise the return value of tryStartAttack decides
        // whether repetition goes on.
        if (!locked && !alertPending && game.playerState.stage == 0 && attacking && now2 - startTime >= 800L) {
            if (currentTarget != null) {
                if (inventory == null) {
                    attacking = tryStartAttack(currentTarget, (EffectSlot)null);
                } else if (canUseSkill(inventory, currentTarget, false) != 1) {
                    attacking = tryStartAttack(currentTarget, inventory);
                }
            } else {
                attacking = false;
            }
        }
        // A combo aimed at the player itself is refused. Otherwise the cursor moves forward to the
        // next nonzero entry, then wraps from 0. Example: row [0,5,0,0,7] with cursor 2 finds 4,
        // and the cursor becomes (4+1)%5 = 0 for the next combo step.
        if (locked && System.currentTimeMillis() - startTime >= 800L) {
            if (game.playerState == currentTarget) {
                setTitle("Kh\u00f4ng th\u1ec3 ph\u00e1t combo c\u1ee7a ri\u00eang m\u00ecnh!");
                clearTicking();
            } else {
                if (game.skillLevels[2][chatCol] == 0) {
                    for (int i = chatCol; i < 5; ++i) {
                        if (game.skillLevels[2][i] != 0) {
                            chatCol = i;
                            break;
                        }
                    }
                    if (game.skillLevels[2][chatCol] == 0) {
                        for (int j = 0; j <= chatCol; ++j) {
                            if (game.skillLevels[2][j] != 0) {
                                chatCol = j;
                                break;
                            }
                        }
                    }
                }
                if (game.skillLevels[2][chatCol] == 0) {
                    setTitle("Th\u00f4ng s\u1ed1 k\u1ef9 thu\u1eadt c\u1ea7n thi\u1ebft l\u1eadp s\u1ef1 k\u1ebft h\u1ee3p!");
                    clearTicking();
                } else {
                    performCellAction(2, chatCol, true);
                    chatCol = (chatCol + 1) % 5;
                }
            }
        }
        // Manual movement only happens in state 30 when the player is not animating, no dialog or
        // HUD panel is open, and no trade is busy.
        if (!game.playerState.isAnimating() && game.getSystemState2() == 30 && !game.dialogBox.isShowing() && !game.hudPanel.isVisible() && (game.tradeWindow == null || !game.tradeWindow.busy)) {
            moveSprite(game.playerState, moveCode);
        }
        // Camera offsets are copied once per frame, and draw uses the same values.
        if (game.mapScene != null) {
            offsetX = game.mapScene.viewX;
            offsetY = game.mapScene.viewY;
        }
        if (game.mapScene != null && game.mapScene.items != null) {
            // Arrays are allocated lazily. actors is rebuilt with 10 spare slots when it is too
            // small or has more than 20 slack. Example: 30 actors give 40 slots, kept until the
            // count exceeds 40 or drops below 20.
            if (cells == null) {
                cells = new short[game.mapScene.items.length][];
            }
            if (dirtyRows == null) {
                dirtyRows = new boolean[GameCanvas.getScreenHeight() + 200];
            }
            if (actors == null || actors.length < game.mapScene.actors.size() || actors.length > game.mapScene.actors.size() + 20) {
                actors = null;
                actors = new Actor[game.mapScene.actors.size() + 10];
            }
            // Outside state 30, or when a list exists and the stage is not 1, last frame's cells
            // are reused and only their rows are marked again. Otherwise the visible items are
            // culled afresh.
            if (game.getSystemState2() != 30 || index != 0 && game.playerState.stage != 1) {
                for (int i = 0; i < index; ++i) {
                    final int row = cells[i][3] + 100;
                    if (row >= 0 && row < dirtyRows.length) {
                        dirtyRows[row] = true;
                    }
                }
            } else {
                index = 0;
                final short[][] items = game.mapScene.items;
                for (int i = 0; i < items.length; ++i) {
                    // An item is kept if its image rectangle overlaps the screen. Column 3 stores
                    // its bottom screen y. Example: y 50, image height 40 and offsetY -20 give 70,
                    // so dirtyRows[170] is marked.
                    if (items[i][0] + offsetX > -game.mapScene.extraImages[items[i][2]].getWidth() && items[i][0] + offsetX < GameCanvas.getScreenWidth() && items[i][1] + offsetY > -game.mapScene.extraImages[items[i][2]].getHeight() && items[i][1] + offsetY < GameCanvas.getScreenHeight()) {
                        cells[index++] = items[i];
                        items[i][3] = (short)(items[i][1] + game.mapScene.extraImages[items[i][2]].getHeight() + offsetY);
                        if (items[i][3] > -100 && items[i][3] < dirtyRows.length - 100) {
                            dirtyRows[items[i][3] + 100] = true;
                        }
                    }
                }
            }
            // Every 11 frames under lag, a cap above 20 drops to 20 and then falls by 3 per step:
            // 20, 17, 14, 11, 8, 5, where it stops. Without lag, it grows by 5 up to the actor
            // count.
            if (GameCanvas.frameCount % 11 == 0) {
                if (game.isLagging()) {
                    if (maxDrawnPlayers > 20) {
                        maxDrawnPlayers = 20;
                    } else if (maxDrawnPlayers > 5) {
                        maxDrawnPlayers = (short)(maxDrawnPlayers - 3);
                    }
                } else if (maxDrawnPlayers < game.mapScene.actors.size()) {
                    maxDrawnPlayers = (short)(maxDrawnPlayers + 5);
                    maxDrawnPlayers = (short) Math.min((int)maxDrawnPlayers, game.mapScene.actors.size());
                }
            }
            // cooldown is reset here and reused as the count of collected actors.
            cooldown = 0;
            final Actor[] actorSlots = game.mapScene.actorSlots;
            for (int drawnPlayers = 0, slotIndex = 0; actorSlots != null && slotIndex < actorSlots.length; ++slotIndex) {
                if (actorSlots[slotIndex] != null) {
                    final Actor actor = actorSlots[slotIndex];
                    // flipped is cleared for every actor and set again only for those collected
                    // this frame.
                    actor.flipped = false;
                    if (actor.col < 0 || actor.row < 0) {
                        continue;
                    }
                    // whether this actor may be shown to the player at all
                    boolean allowed;
                    // With session flag 1, everyone is shown. Otherwise another player outside the
                    // entry list shows only with a special code, or when the local direction2 is 1
                    // or 2 and theirs is 3.
                    if (game.gameClient.session.flags[1]) {
                        allowed = true;
                    } else if (actor.direction == 1 && actor.flags != game.playerState.flags && !hasEntry(actor.flags)) {
                        final CharacterSprite sprite = (CharacterSprite) actor;
                        if (sprite.isSpecialCode()) {
                            allowed = true;
                        } else {
                            switch (game.playerState.direction2) {
                                case 1:
                                case 2:
                                    allowed = sprite.direction2 == 3;
                                    break;
                                case 3:
                                    allowed = false;
                                    break;
                                default:
                                    allowed = false;
                                    break;
                            }
                        }
                    } else {
                        allowed = true;
                    }
                    // A hidden actor cannot stay the current target.
                    if (!allowed) {
                        if (actor == currentTarget) {
                            currentTarget = null;
                            animating = false;
                        }
                    } else {
                        boolean onScreen;
                        // The player's own actor always counts as on screen, and active
                        // direction-2 actors never do. Others need a 10-pixel margin sideways and
                        // their radius below. A non-direction-2 actor in stage 1 is kept
                        // regardless.
                        if (actor.flags == game.playerState.flags) {
                            onScreen = true;
                        } else if (actor.active && actor.direction == 2) {
                            onScreen = false;
                        } else {
                            onScreen = actor.direction != 2 && actor.stage == 1 || actor.pixelX + offsetX > -10 && actor.pixelX + offsetX < GameCanvas.getScreenWidth() + 10 && actor.pixelY + offsetY > 0 && actor.pixelY + offsetY < GameCanvas.getScreenHeight() + actor.radius;
                        }
                        // An off-screen target is kept while a deferred attack or animation is
                        // running; otherwise it is dropped, and a HUD selection of 10 is cleared.
                        if (!onScreen) {
                            if (actor == currentTarget && !dirty2) {
                                if (actor.direction != 3) {
                                    if (!animating) {
                                        currentTarget = null;
                                        if (game.hudPanel.isVisible()) {
                                            final byte selected = game.hudPanel.getSelected();
                                            if (selected == 10) {
                                                game.hudPanel.clearSelection();
                                            }
                                        }
                                    }
                                } else if (!animating) {
                                    currentTarget = null;
                                }
                            }
                        } else {
                            // A visible target that has turned active cancels the target, any
                            // deferred attack and any repeated attack.
                            if (actor.active && actor == currentTarget && actor != game.playerState) {
                                currentTarget = null;
                                animating = false;
                                if (dirty2) {
                                    reset();
                                }
                                if (attacking) {
                                    attacking = false;
                                }
                            }
                            // Players count against the cap. Those beyond it are skipped unless
                            // they are the player, the target or in the entry list. The tip is
                            // shown once when the cap is below 10.
                            if (actor.direction == 1) {
                                actor.visible = this.hasEntry(actor.flags);
                                if (drawnPlayers > maxDrawnPlayers && actor != game.playerState && actor != currentTarget && !actor.visible) {
                                    if (!dirty && maxDrawnPlayers < 10) {
                                        final MessageBox dialogBox = game.dialogBox;
                                        dialogBox.show("M\u1eb9o", "As the number of players over the current map leading to the drawing slowly, the system will randomly screen part of the players.", (byte) 11);
                                        dirty = true;
                                    }
                                    continue;
                                }
                                ++drawnPlayers;
                            }
                            actor.flipped = true;
                            actors[cooldown++] = actor;
                            // pixelHeight is the dirtyRows index. An actor outside the range
                            // releases its top cell and returns to stage 0.
                            actor.pixelHeight = (short)(actor.pixelY + offsetY + 100);
                            if (actor.pixelHeight >= 0 && actor.pixelHeight < dirtyRows.length) {
                                dirtyRows[actor.pixelHeight] = true;
                            } else {
                                System.out.println("\n\n\n\nFuck\n\n\n:" + actor.pixelHeight + "/" + dirtyRows.length);
                                if (actor.topCell != null) {
                                    actor.topCell.release();
                                    actor.updateCoordinates();
                                    actor.stage = 0;
                                }
                            }
                            // An NPC without a top cell triggers packet 10102 with its flags once;
                            // selected2 prevents repeats.
                            if (actor.direction == 2 && actor.topCell == null) {
                                final Npc npc = (Npc)actor;
                                if (!npc.selected2) {
                                    final PacketBuffer packet2 = PacketFactory.create(10102);
                                    packet2.writeShort(npc.flags);
                                    game.gameClient.sendPacket(packet2);
                                    npc.selected2 = true;
                                }
                            }
                        }
                    }
                }
            }
            // With no target and no auto-hunt, a target is picked with mode 0.
            if (currentTarget == null && game.playerState.stage == 0 && !alertPending) {
                selectTarget(0);
            }
            // In range after counter ms, a direction-3 target sends 10506 and others send 10489
            // with the absolute flags. Out of range, the interaction is cancelled without sending.
            if (collecting) {
                if (target != null && manhattanDistance(game.playerState, target) <= mode) {
                    if (now2 - attackTimer >= counter) {
                        if (target.direction == 3) {
                            final PacketBuffer packet3 = PacketFactory.create(10506);
                            packet3.writeShort(target.flags);
                            game.gameClient.sendPacket(packet3);
                        } else {
                            final PacketBuffer packet4 = PacketFactory.create(10489);
                            packet4.writeShort((short)Math.abs(target.flags));
                            game.gameClient.sendPacket(packet4);
                        }
                        target = null;
                        collecting = false;
                        animating = false;
                    }
                } else {
                    target = null;
                    collecting = false;
                    animating = false;
                }
            }
            // The position is sent every 600 frames.
            if (GameCanvas.frameCount % 600 == 0) {
                sendPlayerState();
            }
            // Auto-hunt runs only when the scene is not busy, nothing is being collected,
            // moveCooldownEnd has passed and alertPending is set.
            if (!GameCanvas.sceneBusy) {
                if (!collecting) {
                    if (System.currentTimeMillis() >= moveCooldownEnd) {
                        if (alertPending) {
                            if (pendingTarget == null) {
                                if (System.currentTimeMillis() >= alertEnd) {
                                    cancelHunt();
                                    MessageBox dialogBox2 = game.dialogBox;
                                    dialogBox2.show("M\u1eb9o", "T\u1ef1 \u0111\u1ed9ng chi\u1ebfn \u0111\u1ea5u \u0111\u00e3 k\u1ebft th\u00fac", (byte) 11);
                                } else if (!dirty2 && actionQueue.size() <= 0 && game.playerState.stage == 0 && GameCanvas.frameCount % 10 == 0 && System.currentTimeMillis() - lastAutoTime > 2000L) {
                                    // Only direction-3 actors whose kind is not 2 remain valid
                                    // hunt targets.
                                    if (currentTarget == game.playerState) {
                                        currentTarget = null;
                                    }
                                    if (currentTarget != null) {
                                        if (currentTarget.direction != 3) {
                                            currentTarget = null;
                                        }
                                        else {
                                            if (((MovingActor)currentTarget).kind == 2) {
                                                currentTarget = null;
                                            }
                                        }
                                    }
                                    // Skills rotate round-robin. Example: with 3 skills and the
                                    // cursor at 2, skill 2 is used and the cursor wraps to 0.
                                    if (animating && currentTarget != null) {
                                        tryStartAttack(currentTarget, skillsByLevel[nextTargetIndex++]);
                                        if (nextTargetIndex >= skillsByLevel.length) {
                                            nextTargetIndex = 0;
                                        }
                                    }
                                    else {
                                        // If no usable target is found, packet 10508 is sent and
                                        // sceneBusy is set. That halts hunting until the flag
                                        // clears, at the latest through the 60-second timeout
                                        // above.
                                        selectTarget(3);
                                        if (currentTarget == null || currentTarget == game.playerState || (currentTarget.direction == 3 && ((MovingActor)currentTarget).kind == 2)) {
                                            System.out.println("----- ----- Lựa chọn ngẫu nhiên không thể tìm thấy lạ");
                                            currentTarget = null;
                                            GameCanvas.sceneBusy = true;
                                            final PacketBuffer packet5 = PacketFactory.create(10508);
                                            game.gameClient.sendPacket(packet5);
                                        }
                                        if (currentTarget != null && currentTarget.direction == 3) {
                                            if (((MovingActor)currentTarget).kind == 2) {
                                                System.out.println("Đừng đổ lỗi ----- ----- Acquisition");
                                            }
                                            else {
                                                tryStartAttack(currentTarget, skillsByLevel[nextTargetIndex++]);
                                                if (nextTargetIndex >= skillsByLevel.length) {
                                                    nextTargetIndex = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Every 10th idle frame, the followed actor is looked up by its id as a string.
            // Farther than 3 cells, a path is sent; within 3 cells counts as success. A missing
            // actor or a failed path sends 10491, sets sceneBusy, and sets followConfirmed so this
            // is not tried again.
            if (autoEnabled && !followConfirmed && !GameCanvas.sceneBusy && actionQueue.size() <= 0 && activeEffects.size() <= 0 && GameCanvas.frameCount % 10 == 0) {
                final Actor actor = (Actor)game.mapScene.actors.get(autoFollowId + "");
                boolean b2 = false;
                if (actor != null) {
                    if (manhattanDistance(actor, game.playerState) > 3) {
                        b2 = sendPath(actor.col, actor.row, directions);
                        loadedMap = false;
                    }
                    else {
                        b2 = true;
                    }
                }
                if (!b2) {
                    final PacketBuffer packet6 = PacketFactory.create(10491);
                    packet6.writeShort(autoFollowId);
                    game.gameClient.sendPacket(packet6);
                    GameCanvas.sceneBusy = true;
                    followConfirmed = true;
                }
            }
        }
    }

    /**
     * Reports the player's cell column, row and layer as single bytes in packet 11006.
     */
    public final void sendPlayerState() {
        final PacketBuffer packet = PacketFactory.create(11006);
        packet.writeByte(game.playerState.col);
        packet.writeByte(game.playerState.row);
        packet.writeByte(game.playerState.layer);
        game.gameClient.sendPacket(packet);
    }

    /**
     * Treats system states 30, 31 and 39 as battle.
     */
    public final boolean isInBattleState() {
        return game.getSystemState2() == 30 || game.getSystemState2() == 31 || game.getSystemState2() == 39;
    }

    public final void draw(Graphics graphics) {
        // Nothing is drawn before a map scene exists.
        if(game.mapScene == null) {
            return;
        }
        // Until update has built the culling arrays, only the player is drawn.
        if(dirtyRows == null || game.mapScene.items == null) {
            game.playerState.pixelHeight = (short)(game.playerState.pixelY + offsetY + 100);
            drawActor(game.playerState, offsetX, offsetY, (Graphics)null);
        } else {
            for(int i = 0; actors != null && i < cooldown && i < actors.length; ++i) {
                // While pendingTarget is set, the player is left out of the list and drawn again
                // after everything else, so it ends up on top.
                if(pendingTarget == null || actors[i] != game.playerState) {
                    drawActor(actors[i], offsetX, offsetY, (Graphics)null);
                }
            }
            if(floatTexts.size() > 0) {
                floatTexts.removeAllElements();
            }
            Effect effect;
            // updateAndDraw returns true once an effect has finished. Stepping i back after the
            // removal keeps the next element from being skipped.
            if(effects2.size() > 0) {
                for(int i = 0; i < effects2.size(); ++i) {
                    effect = (Effect)effects2.elementAt(i);
                    if(effect.updateAndDraw(offsetX, offsetY, damageNumbers, (Graphics)null)) {
                        effects2.removeElementAt(i);
                        --i;
                    }
                }
            }
            if(iconEffects.size() > 0) {
                iconEffects.removeAllElements();
            }
        }
        if(pendingTarget != null || (int)game.playerState.variant == 1 && game.playerState.active) {
            if(pendingTarget != null) {
                drawActor(game.playerState, offsetX, offsetY, (Graphics)null);
            }
        }
        // Counts frames of the announcement up to 7.
        if(announcement != null && announceTime < 7) {
            ++announceTime;
        }
    }
}
