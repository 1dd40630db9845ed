/*
 * Decides whether the player may use a normal attack or a skill on a chosen entity, then sends the
 * matching packets and queues the visual feedback. It also turns the server's replies into status
 * messages, dialogs, floating damage numbers and gather state. A request enters through
 * tryStartAttack. For skills it calls canUseSkill, and for normal attacks it runs its own
 * player-versus-player checks. It then checks range, either paths toward the target or turns to
 * face it, and sends the attack; applySkillEffect fills the effect queues. The fields animating,
 * attacking, startTime, attackRange and target are shared between the request path and the reply
 * handlers.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import cn.jalbevik.mgup.client.PacketBuffer;

public final class BattleAutoPlayer {

    /**
     * Starts null, yet every method reads player, map, network and UI state through it, so it must
     * be set before any method here runs.
     */
    private GameCanvas game = null;
    private static MapData[] skillCache = null;
    private static boolean loaded = false;
    private long lastTick;

    /**
     * Set to true by handleCollect only when the gather target is already within the range the
     * server returned.
     */
    private boolean collecting = false;
    private int counter = 0;
    /**
     * Stamped with the current time at the moment a gather starts in range.
     */
    private long attackTimer = 0L;
    /**
     * Gather range byte from the server, compared against the Manhattan distance to target.
     */
    private byte mode = 0;

    /**
     * Entity being gathered from, or the move-mode-2 entity that a plain attack tried to enter;
     * handleCollect clears it when the server refuses.
     */
    public  BaseEntity target = null;
    public  boolean active     = false;
    public  short    selectedId = -1;

    /**
     * While this is non-null, tryStartAttack refuses every request without side effects.
     */
    public  BaseEntity pendingTarget;
    private boolean blocked = false;
    private short[][] cells = null;
    private short index    = 0;
    private short cooldown = 0;

    public short maxDrawnPlayers = 20;
    private boolean dirty = false;
    private boolean[] dirtyRows = null;
    private boolean paused = false;

    public BaseEntity currentTarget = null;
    private Image backgroundImage;
    private Image cursorImage;
    private Image effectImage;
    private Image barImage;
    private Vector effects = null;
    private Vector actionQueue = new Vector();
    private boolean dirty2;
    /**
     * Set when an attack on another entity starts; while it is true, the normal-attack rejection
     * messages are suppressed so repeated attempts do not spam the title.
     */
    private boolean attacking;
    private boolean locked;
    /**
     * Set when an attack or entry aims at another entity; cleared for skill 44 and by rejecting
     * server replies.
     */
    private boolean animating = false;

    /**
     * Like pendingTarget, a true value makes tryStartAttack return false at once.
     */
    public boolean busy = false;
    /**
     * Range used for the distance check and for wayfinding: 2 for a normal attack, the skill's
     * range for a skill, or the server's gather range in handleCollect. Zero disables the distance
     * check.
     */
    private int attackRange = 0;

    /**
     * Last skill handed to tryStartAttack, or null for a normal attack (skillId 0 counts as none).
     */
    private EffectSlot inventory = null;

    private Animation bubbleFactory;
    private Animation appearAnim;
    private Image arrowImage;
    private Image frameImage;
    private Image frameImage2;
    private Image auxImage;
    public  Image  mapImage;
    private Image cornerImage;

    /**
     * Walker effects queued by applySkillEffect.
     */
    private Vector effects2 = new Vector();
    /**
     * Icon popups queued as short arrays of {x, y, icon row, icon column offset, 6}.
     */
    private Vector iconEffects = new Vector();
    private Image heartImage;
    private Image overlay;
    /**
     * DamageEffect entries queued by handleAttackResult.
     */
    private Vector floatTexts;
    /**
     * Entities hit with result 1 or 2 while autoFire is on.
     */
    private Vector activeTargets;

    public byte cellSize = 10;
    /**
     * Start of the 800 ms window during which tryStartAttack ignores new requests; 0 lets the next
     * request through at once.
     */
    private long startTime = 0L;

    public int[][] damageTable = null;

    /**
     * Checks whether a skill may be used on the given actor.
     * Returns 1 when it may not, 2 when it targets the actor and 3 when it targets the player.
     */
    private int canUseSkill(EffectSlot skill, BaseEntity actor, boolean report) {
        // Cooldown and mana are checked first and return 1 directly, so these two rejections skip
        // the later conversion of 1 into 3 and are reported even for target types other than 1 and
        // 2.
        if (!skill.ready) {
            if (report)
                setTitle("Kỹ năng làm mát thời gian chưa đến!");
            return 1;
        }
        // playerState.offsetX is the value compared against the skill's mana cost.
        if (game.playerState.offsetX < skill.manaCost) {
            if (report)
                setTitle("Mana là không đủ!");
            return 1;
        }

        // Defaults to accepted, so target types without a case below accept any non-null actor
        // whose direction is not 2.
        int result = 2;
        String message = null;

        // A null actor or one with direction 2 is always rejected. Direction 1 actors are cast to
        // CharacterSprite further down, so this value must match the runtime class.
        if (actor != null && actor.direction != 2) {
            switch (skill.targetType) {

                // Type 0 only accepts the player itself (equal flags).
                case 0:
                    if (actor.flags != game.playerState.flags)
                        result = 1;
                    break;

                // Type 1 accepts entities for which hasEntry holds. A foreign, non-special
                // character stays accepted unless isWalkable holds for the two direction2 values.
                // Every other actor is rejected.
                case 1:
                    if (hasEntry(actor.flags)) {
                        result = 2;
                    } else if (actor.direction == 1
                            && actor.flags != game.playerState.flags
                            && !((CharacterSprite) actor).isSpecialCode()) {
                        if (actor.direction == 1
                                && isWalkable(game.playerState.direction2,
                                              ((CharacterSprite) actor).direction2))
                            result = 1;
                    } else {
                        result = 1;
                    }
                    break;

                case 2:
                    // A pet-range player facing 0 is refused here with no message, because the
                    // early return bypasses the reporting block below.
                    if (game.playerState.isPetRange() && game.playerState.facing == 0)
                        return 1;

                    // Type 2 rejects the player itself, accepts the partner or any entity without
                    // an entry, and rejects the rest.
                    if (actor.flags == game.playerState.flags) {
                        result = 1;
                    } else if (game.playerState.partnerId != 0
                                && game.playerState.partnerId == actor.flags
                            || !hasEntry(actor.flags)) {
                        result = 2;
                    } else {
                        result = 1;
                    }

                    // These player-versus-player checks mirror the normal-attack checks in
                    // tryStartAttack, so both must be changed together. Unlike there, all of them
                    // run and each failure overwrites the message, so the last failing check is
                    // the one shown; clearTicking runs once per failure.
                    if (result == 2
                            && actor.direction == 1
                            && actor.flags != game.playerState.flags
                            && (game.playerState.partnerId == 0
                                || game.playerState.partnerId != actor.flags)) {

                        // On a war map only a dead target is refused; the level and isWalkable
                        // checks apply only elsewhere.
                        if (game.mapScene.isWarMap()) {
                            if (actor.dead) {
                                message = "Hình thức tấn công lỗi!";
                                result = 1;
                            }
                        } else if (!((CharacterSprite) actor).isSpecialCode()) {
                            if (game.mapScene.isLoaded) {
                                message = "Security do not allow the attacking players!";
                                result = 1;
                                clearTicking();
                            }
                            if (game.playerState.state < 30) {
                                message = "Bạn đang quá yếu, ít nhất là 30!";
                                result = 1;
                                clearTicking();
                            }
                            if (actor.state < 30) {
                                message = "đối phương là quá yếu, ít nhất là 30!";
                                result = 1;
                                clearTicking();
                            }
                            if (!isWalkable(game.playerState.direction2,
                                            ((CharacterSprite) actor).direction2)) {
                                message = "Hình thức tấn công lỗi!";
                                result = 1;
                                clearTicking();
                            }
                        }
                    }
                    break;

                case 3:
                    // Type 3 accepts exactly the entities for which hasEntry holds.
                    if (hasEntry(actor.flags))
                        result = 2;
                    else
                        result = 1;
                    break;

                case 4:
                    // Type 4 rejects non-characters, and rejects characters that are special or
                    // for which isWalkable holds. The partner check runs last and turns the result
                    // into 3 (cast on the player) even if an earlier line rejected it.
                    if (hasEntry(actor.flags)) {
                        result = 2;
                    } else {
                        if (actor.direction != 1)
                            result = 1;
                        if (actor.direction == 1
                                && (((CharacterSprite) actor).isSpecialCode()
                                    || isWalkable(game.playerState.direction2,
                                                  ((CharacterSprite) actor).direction2)))
                            result = 1;
                        if (game.playerState.partnerId == actor.flags)
                            result = 3;
                    }
                    break;

                default:
                    break;
            }
        } else {
            result = 1;
        }

        // ---- if rejected, emit status message ----
        if (result == 1) {
            // Only target types 1 and 2 keep a rejection and report it. Every other type turns 1
            // into 3 so the skill falls back onto the player; for example, a type 0 skill aimed at
            // an enemy gives 1, then 3, and tryStartAttack retargets it to playerState.
            if (skill.targetType == 1 || skill.targetType == 2) {
                if (report)
                    setTitle(message == null
                             ? "Chọn đơn vị không có thể sử dụng kỹ năng này!"
                             : message);
            } else {
                result = 3;
            }
        }

        return result;
    }

    private boolean tryStartAttack(BaseEntity actor, EffectSlot skill) {
        // A skill with id 0 is handled exactly like a normal attack.
        if (skill != null && skill.skillId == 0)
            skill = null;

        if (pendingTarget != null || busy)
            return false;
        if (skill != null && game.playerState.selected)
            return false;

        // Recorded before the gate below, so it changes even when the request then returns false.
        this.inventory = skill;

        // Requests are only acted on while the player is in stage 0 and at least 800 ms have
        // passed since startTime. For example, startTime set at an attack and a new click 500 ms
        // later makes this return false.
        if (game.playerState.stage == 0
                && System.currentTimeMillis() - startTime >= 800L) {

            // Runs before any target check, so even a request that is then rejected clears
            // cloakId, reloads frames and sends message 11014 with the session id.
            if (game.playerState.needsReload) {
                game.playerState.cloakId = 0;
                game.playerState.loadFrames();
                PacketBuffer packet = PacketFactory.create(11014);
                packet.writeInt(game.gameClient.session.getId());
                game.gameClient.send(packet);
            }

            // ---- skill pre-check ----
            if (skill != null) {
                // A result of 3 redirects the skill onto the player, which the rest of the method
                // then treats as the actor.
                int check = canUseSkill(skill, actor, true);
                if (check == 1) return false;
                if (check == 3) actor = game.playerState;
            } else {
                // ---- normal attack checks ----
                if (game.playerState.isPetRange()
                        && game.playerState.facing == 0) {
                    setTitle("Yeah \n cô gái bạn!");
                    return false;
                }

                // Unlike canUseSkill, these checks stop at the first failure and return false.
                // They only set a message when no attack is already under way.
                if (actor != null
                        && actor.direction == 1
                        && actor.flags != game.playerState.flags
                        && (game.playerState.partnerId == 0
                            || game.playerState.partnerId != actor.flags)) {

                    if (game.mapScene.isWarMap()) {
                        if (actor.dead) {
                            if (!attacking)
                                setTitle("Hình thức tấn công lỗi!");
                            return false;
                        }
                    } else if (!((CharacterSprite) actor).isSpecialCode()) {
                        if (game.mapScene.isLoaded) {
                            if (!attacking)
                                setTitle("Security do not allow the attacking players!");
                            return false;
                        }
                        if (game.playerState.state < 30) {
                            if (!attacking)
                                setTitle("Bạn đang quá yếu, ít nhất là 30!");
                            return false;
                        }
                        if (actor.state < 30) {
                            if (!attacking)
                                setTitle("đối phương là quá yếu, ít nhất là 30!");
                            return false;
                        }
                        if (!isWalkable(game.playerState.direction2,
                                        ((CharacterSprite) actor).direction2)) {
                            if (!attacking)
                                setTitle("Hình thức tấn công lỗi!");
                            return false;
                        }
                    }
                }
            }

            // ---- type-3 target in move mode 2 ----
            if (actor != null
                    && actor.direction == 3
                    && ((MovingActor) actor).moveMode == 2) {
                // A direction 3 entity in move mode 2 is not attacked: skills are refused. A plain
                // attack sets it as target, sends message 10505 with its flags and marks the scene
                // busy until handleCollect clears it. Both branches zero startTime so the next
                // request is not delayed.
                MovingActor portal = (MovingActor) actor;
                if (skill != null) {
                    setTitle("Chọn đơn vị không có thể sử dụng kỹ năng này!");
                    if (attacking) attacking = false;
                    clearTicking();
                } else {
                    animating = true;
                    target = portal;
                    PacketBuffer tp = PacketFactory.create(10505);
                    tp.writeInt(portal.flags);
                    game.gameClient.send(tp);
                    GameCanvas.sceneBusy = true;
                }
                startTime = 0L;
                return true;
            }

            // ---- target type check ----
            if (actor != null && actor.direction != 2) {
                // Example: a normal attack gets range 2, so a target at Manhattan distance 3 takes
                // the wayfinding branch below.
                attackRange = skill == null ? 2 : (int) skill.range;

                // Skill 44 never sets animating, even when aimed at another entity.
                if (actor.flags != game.playerState.flags)
                    animating = true;
                if (skill != null && skill.skillId == 44)
                    animating = false;

                // Out of range, skill 44 or a target not in stage 3 or 4 makes the player path
                // toward it. It returns false so a later call can retry; on pointer devices
                // startTime restarts the 800 ms gate. An out-of-range stage 3 or 4 target is
                // reported instead and counted as handled.
                if (attackRange != 0
                        && manhattanDistance(game.playerState, actor) > attackRange) {
                    if (skill != null && skill.skillId == 44
                            || (actor.stage != 3 && actor.stage != 4)) {
                        startWayfinding(actor);
                        if (GameCanvas.hasPointerEvents)
                            startTime = System.currentTimeMillis();
                        return false;
                    }
                    setTitle("Các mục tiêu đã chết!");
                    if (attacking) attacking = false;
                    clearTicking();
                    return true;
                }

                // ---- face the target ----
                if (game.playerState.row != actor.row || game.playerState.col != actor.col) {
                    // Layer holds the facing: 3 when the target has a larger column, 2 a smaller
                    // column, 1 a larger row and 0 a smaller row. Columns are only compared when
                    // the rows match. For example, player at row 4, col 2 and target at row 4, col
                    // 5 with layer 0 becomes layer 3, and dir marks the change so message 10401 is
                    // sent only when the facing actually changed.
                    int dir = 0;
                    if (game.playerState.row == actor.row) {
                        if (actor.col > game.playerState.col && game.playerState.layer != 3) { game.playerState.layer = 3; dir = 1; }
                        if (actor.col < game.playerState.col && game.playerState.layer != 2) { game.playerState.layer = 2; dir = 1; }
                    } else {
                        if (actor.row > game.playerState.row && game.playerState.layer != 1) { game.playerState.layer = 1; dir = 1; }
                        if (actor.row < game.playerState.row && game.playerState.layer != 0) { game.playerState.layer = 0; dir = 1; }
                    }
                    if (dir != 0) {
                        PacketBuffer dirMsg = PacketFactory.create(10401);
                        dirMsg.writeByte(game.playerState.layer);
                        game.gameClient.send(dirMsg);
                    }
                }

                // ---- attack ----
                if (actor.flags != game.playerState.flags) {
                    // Moving to stage 2 makes the stage-0 gate reject later requests until the
                    // stage is reset.
                    game.playerState.stage = 2;
                    playMusic(0);
                }

                if (actor.flags != game.playerState.flags) {
                    // Starts the 800 ms window for any attack on another entity.
                    startTime = System.currentTimeMillis();
                    EffectSlot equipSkill = skill;
                    attacking = true;
                }

                if (skill != null) {
                    // Effects and cooldown are applied locally before message 10602 goes out with
                    // the skill id and the target's flags as a non-negative short.
                    applySkillEffect(skill, game.playerState, actor);
                    PacketBuffer fire = PacketFactory.create(10602);
                    fire.writeInt(skill.skillId);
                    fire.writeShort((short) Math.abs(actor.flags));
                    game.gameClient.send(fire);
                    game.lastSkillClock = System.currentTimeMillis();
                } else if (actor.flags != game.playerState.flags) {
                    // A normal attack on a stage 3 or 4 target is refused. Otherwise a finished
                    // hit animation on a character or moving target is restarted, but only while
                    // the player's direction is 1, and message 10601 is sent.
                    if (actor.stage == 3 || actor.stage == 4) {
                        setTitle("Các mục tiêu đã chết!");
                        if (attacking) attacking = false;
                        clearTicking();
                    } else {
                        if (actor.direction == 1) {
                            CharacterSprite till = (CharacterSprite) actor;
                            if (game.playerState.direction == 1
                                    && till.effect.isFinished()) {
                                till.effect.reset();
                                till.stance = 2;
                            }
                        } else if (actor.direction == 3) {
                            MovingActor ma = (MovingActor) actor;
                            if (game.playerState.direction == 1
                                    && ma.animation.isFinished()) {
                                ma.animation.reset();
                                ma.moveState = 2;
                            }
                        }
                        PacketBuffer raw = PacketFactory.create(10601);
                        raw.writeShort((short) Math.abs(actor.flags));
                        game.gameClient.send(raw);
                        game.lastAttackClock = System.currentTimeMillis();
                    }
                }
                return true;
            }

            // Reached when actor is null or has direction 2: the player still enters stage 2 and
            // the request counts as handled.
            game.playerState.stage = 2;
            playMusic(0);
            setTitle("Không thể tấn công mục tiêu này!");
            if (attacking) attacking = false;
            clearTicking();
            return true;
        }

        return false;
    }

    /** Updates the background music. */
    public final void updateSound() {
        // With session key 10 set on a loaded town map, track b.mid plays on channel 0 and the
        // page menu is not updated this call.
        if (game.gameClient.session.keys[10]
                && game.mapScene.isLoaded && game.mapScene.isTown()) {
            game.getSoundPlayer().play(0, "/mid/b.mid");
            return;
        }
        if (game.pageMenu != null) {
            game.pageMenu.update();
            // The page menu is updated once more, then dropped as soon as key 10 is off.
            if (!game.gameClient.session.keys[10]) {
                game.pageMenu = null;
            }
        }
    }

    private void playMusic(int track) {
        // Only plays when key 10 is set and the map is not loaded; the path it builds is always
        // /mid/0.mid on channel 1.
        if (game.gameClient.session.keys[10]
                && !game.mapScene.isLoaded) {
            game.getSoundPlayer().play(1,
                            new StringBuffer().append("/mid/").append(0)
                                    .append(".mid").toString());
        }
    }

    /** Handles the server's reply to a gather request. */
    public final void handleCollect(PacketBuffer packet) {
        // Reads a boolean, then a short and a byte, in that order. For example, range byte 1 with
        // the target at distance 3 shows the required distance and paths toward the target with
        // attackRange 1.
        if (packet.readBoolean()) {
            counter = packet.readShort();
            mode = packet.readByte();
            if (target != null && manhattanDistance(game.playerState, target) <= mode) {
                collecting = true;
                attackTimer = System.currentTimeMillis();
            } else {
                setTitle(new StringBuffer()
                        .append("Far from the need to:")
                        .append(mode).toString());
                attackRange = mode;
                startWayfinding(target);
            }
        } else {
            // On refusal, both the gather target and animating are cleared.
            setTitle("Đơn vị không có thể được thu thập!");
            animating = false;
            target = null;
        }
        // Always cleared, releasing the busy flag set when the entry request of message 10505 was
        // sent.
        GameCanvas.sceneBusy = false;
    }

    /** Displays the result code of a gather attempt. */
    public final void showCollectMessage(PacketBuffer packet) {
        // Code 0 reads the item name and a stack maximum; only when the maximum is non-zero is a
        // current count read. For example, name X, maximum 5 and count 2 produce X(2/5) after the
        // prefix. Codes other than 0 to 2 show nothing.
        switch (packet.readByte()) {
            case 0: {
                String label = new StringBuffer().append("Nhận")
                        .append(packet.readString()).toString();
                byte maxStack;
                if ((maxStack = packet.readByte()) != 0) {
                    label = new StringBuffer().append(label).append("(")
                            .append(packet.readByte()).append("/")
                            .append(maxStack).append(")").toString();
                }
                setTitle(label);
                break;
            }
            case 1:
                setTitle("Không có gì!");
                break;
            case 2:
                setTitle("Bộ sưu tập thất bại, là đi trước một bước!");
                break;
        }
    }

    /** Shows the result of a tomb attempt to the player. */
    public final void showTombMessage(PacketBuffer packet) {
        // Only code 1 reads a further string from the packet. The no-tool case uses dialog type
        // 29, while every other outcome uses type 11.
        switch (packet.readByte()) {
            case 0: { // no tool
                MessageBox b = game.dialogBox;
                b.show("Tomb thất bại",
                                "Bạn không có bất kỳ công cụ Tomb, ngay lập tức đến trung tâm để mua nó?",
                                (byte) 29);
                break;
            }
            case 1: { // success – show server message
                MessageBox b = game.dialogBox;
                String msg = packet.readString();
                b.show("Tomb thành công", msg, (byte) 11);
                break;
            }
            case 2: {
                MessageBox b = game.dialogBox;
                b.show("Tomb thất bại",
                                "Chủ sở hữu Tomb ở độ tuổi dưới 20, không Tomb",
                                (byte) 11);
                break;
            }
            case 3: {
                MessageBox b = game.dialogBox;
                b.show("Tomb thất bại",
                                "lần khác do bọn cướp mộ đã reached the ceiling, can no longer carry out its Tomb",
                                (byte) 11);
                break;
            }
            case 4: {
                MessageBox b = game.dialogBox;
                b.show("Tomb thất bại",
                                "ba lô của bạn là đầy đủ, xin vui lòng đặt hàng",
                                (byte) 11);
                break;
            }
            case 5: {
                MessageBox b = game.dialogBox;
                b.show("Tomb thất bại", "cấp của bạn quá thấp.", (byte) 11);
                break;
            }
            default: { // unknown error
                MessageBox b = game.dialogBox;
                b.show("Tomb thất bại",
                                "Quá trình lăng mộ bất ngờ ...",
                                (byte) 11);
                break;
            }
        }
    }

    /** True when the animation is missing, has no current frame or fails to report one. */
    private static boolean isAnimationEmpty(Animation anim) {
        // A null animation, a null current frame or an exception while fetching one all count as
        // empty, so a failed load falls back to the icon popup.
        if (anim == null) return true;
        try {
            if (anim.currentFrame() == null) return true;
        } catch (Exception ex) {
            return true;
        }
        return false;
    }

    /** Queues the visual effects of a skill used by actor on other. */
    private void applySkillEffect(EffectSlot skill, BaseEntity actor, BaseEntity other) {
        // ---- self-cast: start the cooldown ----
        if (actor.flags == game.playerState.flags) {
            // Only the player's own casts start a cooldown: the timestamp is stored and ready is
            // cleared. canUseSkill then refuses the skill until ready is set again.
            long ts = System.currentTimeMillis();
            EffectSlot slot = skill;
            skill.lastUsed = ts;
            slot.ready = false;
            slot.hitCount = 0;
        }

        // ---- skill 9: the caster steps onto the target's cell ----
        if (skill.skillId == 9 && other != null) {
            // Skill 9 moves the caster's grid cell to the target's at once. skinTone and hairStyle
            // get a third of the pixel offset, truncated to a byte; for example, dx 30 gives 10.
            CharacterSprite ds = (CharacterSprite) actor;
            ds.mood = 3;
            ds.skinTone  = (byte) ((other.pixelX - actor.pixelX) / 3);
            ds.hairStyle = (byte) ((other.pixelY - actor.pixelY) / 3);
            actor.col = other.col;
            actor.row = other.row;
        }

        // ---- no animation: queue an icon popup instead ----
        if (isAnimationEmpty(loadSkillAnim((int) skill.animId))) {
            // Icons sit on a 16-wide grid: skill 20 gives row (19 / 16) = 1 and column offset (19
            // % 16) << 4 = 48. The icon is drawn 7 px left of and 71 px above the caster when flag
            // is 1, otherwise above the target. Skill 9 gets no icon, and the method returns here
            // either way.
            if (skill.skillId != 9) {
                short row16 = (short) ((skill.skillId - 1) / 16);
                short col16 = (short) (((skill.skillId - 1) % 16) << 4);
                if (skill.flag == 1) {
                    iconEffects.addElement(
                            new short[]{ (short)(actor.pixelX - 7), (short)(actor.pixelY - 71),
                                         row16, col16, (short) 6 });
                } else {
                    iconEffects.addElement(
                            new short[]{ (short)(other.pixelX - 7), (short)(other.pixelY - 71),
                                         row16, col16, (short) 6 });
                }
            }
            return;
        }

        // ---- animations 27-29 are skipped when there is a target ----
        if (other != null
                && (skill.animId == 27 || skill.animId == 28 || skill.animId == 29))
            return;

        // ---- animations 50 / 51: 51 on the caster, 50 on the target ----
        if (skill.animId == 50 || skill.animId == 51) {
            // Animation 51 plays on the caster and 50 on the target, both owned by the caster.
            effects2.addElement(new Walker(actor.pixelX, actor.pixelY,
                                           loadSkillAnim(51), null, actor));
            effects2.addElement(new Walker(other.pixelX, other.pixelY,
                                           loadSkillAnim(50), null, actor));
            return;
        }

        // ---- projectile from caster to target ----
        if (skill.projectile) {
            // The Walker travels from the caster's pixel position to the target's, carrying the
            // skill animation and its impact effect.
            effects2.addElement(new Walker(actor.pixelX, actor.pixelY,
                                           other.pixelX, other.pixelY,
                                           loadSkillAnim((int) skill.animId),
                                           loadSkillAnim((int) skill.effectId)));
            return;
        }

        // ---- effect on the caster or on the target ----
        if (skill.flag == 1) {
            // Flag 1 places the effect on the caster. Animation 23 on an active caster uses the
            // preloaded appear animation instead of loading one.
            if (skill.animId == 23 && actor.active) {
                effects2.addElement(new Walker(actor.pixelX, actor.pixelY,
                                               appearAnim, null, actor));
            } else {
                effects2.addElement(new Walker(actor.pixelX, actor.pixelY,
                                               loadSkillAnim((int) skill.animId),
                                               loadSkillAnim((int) skill.effectId), actor));
            }
        } else {
            // Any other flag places the effect on the target.
            effects2.addElement(new Walker(other.pixelX, other.pixelY,
                                           loadSkillAnim((int) skill.animId),
                                           loadSkillAnim((int) skill.effectId), actor));
        }
    }

    /**
     * Processes the server response to an attack: records hit targets
     * and queues the floating damage numbers.
     */
    public final void handleAttackResult(PacketBuffer packet, boolean autoFire) {
        // The id is looked up as its decimal string. An unknown actor makes the method return
        // before the result byte is read.
        short targetId = packet.readShort();
        BaseEntity hit;
        if ((hit = (BaseEntity) game.mapScene.actors.get(
                new StringBuffer().append(targetId).append("").toString())) == null)
            return;

        // Damage numbers start 50 px above direction 3 entities and 60 px above all others.
        int yOff = (hit.direction == 3) ? 50 : 60;

        byte result = packet.readByte();
        // With autoFire on, only results 1 and 2 record the target.
        if (autoFire && (result == 1 || result == 2))
            activeTargets.addElement(hit);

        switch (result) {
            case 0:
                floatTexts.addElement(new DamageEffect((short) 0,
                                                       hit.pixelX, (short) (hit.pixelY - yOff),
                                                       (byte) 4));
                break;
            case 1: {
                short dmg = packet.readShort();
                // The damage is added to the target's posX; for example, posX 500 and damage 120
                // give 620. Result 2 differs from 1 only in the number's style (2 instead of 0).
                hit.posX += dmg;
                floatTexts.addElement(new DamageEffect(dmg,
                                                       hit.pixelX, (short) (hit.pixelY - yOff),
                                                       (byte) 0));
                break;
            }
            case 2: {
                short dmg = packet.readShort();
                hit.posX += dmg;
                floatTexts.addElement(new DamageEffect(dmg,
                                                       hit.pixelX, (short) (hit.pixelY - yOff),
                                                       (byte) 2));
                break;
            }
            case 3:
                // Results 3, 4 and any unknown code show a message and clear animating without
                // reading further data.
                setTitle("Tấn công không hợp lệ!");
                animating = false;
                break;
            case 4:
                setTitle("Không thể tấn công mục tiêu này!");
                animating = false;
                break;
            default:
                setTitle(new StringBuffer()
                        .append("Tấn công lỗi:").append(result).toString());
                animating = false;
                System.out.println("\n\n\n\n\ndefault\n\n\n\n\n\n\ngetFireResult\n\n\n\n\n");
                break;
        }
    }

}
