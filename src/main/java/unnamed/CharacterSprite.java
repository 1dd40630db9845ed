package unnamed;

/**
 * A player character on the map (BaseEntity.direction 1): the local player (GameCanvas.playerState),
 * other players in MapManager.actors, and the role list entries. Each body part has a frame table
 * indexed [stage][layer] (action, facing); the weapon has one frame per facing.
 */
public final class CharacterSprite extends BaseEntity {
    public byte style;
    public int frameTime;
    public int duration;
    public byte direction2;
    public byte facing;
    public boolean looping;
    public byte layer2;
    public byte variant;
    public boolean flipped2;
    public String[] titles;
    public byte[] data;
    public short headId, bodyId, legId, handId, weaponId, cloakId;
    public Animation[][] skinFrames, headFrames, bodyFrames, legFrames, handFrames, cloakFrames;
    public Animation[] weaponFrames;
    public Animation shadow, effect, aura;
    public Animation currentAnim, head, body, legs, hand, cloak, weapon;
    public short level;
    public short spriteId;
    public boolean visible2;
    public String label2;
    public String nickname;
    public int height;
    public int exp, maxExp, mp, maxMp, job;
    public byte faceIndex;
    public boolean riding;
    public byte avatarType;
    public byte mode;
    public Animation[][] ghostAnims;
    public short partnerId;
    public short maxLevel;
    public int gold, maxGold, actionPoints;
    public byte phase, classId, restHours, restMinutes, upgrade, companionState, stance, kind, category;
    public String[] labels;
    public byte[] labelTypes;
    public boolean inPairMode, needsReload, useHalfGrid, hidden, cooldown;
    /** Marks a character the scene treats apart from ordinary players (always shown, no player menu, no PvP protection checks); no packet reader sets it yet. */
    public boolean specialCode;
    public int flyStep = -1, moveSteps, stepX, stepY, alpha;
    public byte offsetY2, rowSlot;

    public CharacterSprite() {
        this.direction = 1;
    }

    /** Places the sprite on its cell after col/row were read. */
    public final void refreshAppearance() {
        this.updateCoordinates();
    }

    /** Fills the body and equipment frame tables that are allocated from the canvas' frame cache. */
    public final void loadFrames() {
        GameCanvas game = GameCanvas.getInstance();
        for (int action = 0; action < 3; ++action) {
            for (int dir = 0; dir < 4; ++dir) {
                if (this.skinFrames != null && game.characterFrames != null) {
                    this.skinFrames[action][dir] = copyOf(game.characterFrames[this.facing][action][dir]);
                }
                if (this.headFrames != null) {
                    this.headFrames[action][dir] = copyOf(game.getEquipFrame(this.headId, action, dir, this.riding, this.cloakId));
                }
                if (this.bodyFrames != null) {
                    this.bodyFrames[action][dir] = copyOf(game.getEquipFrame(this.bodyId, action, dir, this.riding, this.cloakId));
                }
                if (this.legFrames != null) {
                    this.legFrames[action][dir] = copyOf(game.getEquipFrame(this.legId, action, dir, this.riding, this.cloakId));
                }
                if (this.handFrames != null) {
                    this.handFrames[action][dir] = copyOf(game.getEquipFrame(this.handId, action, dir, this.riding, this.cloakId));
                }
                if (this.cloakFrames != null) {
                    this.cloakFrames[action][dir] = copyOf(game.getEquipFrame(this.cloakId, action, dir, this.riding, this.cloakId));
                }
            }
        }
        for (int dir = 0; this.weaponFrames != null && dir < 4; ++dir) {
            this.weaponFrames[dir] = copyOf(game.getEquipFrame(this.weaponId, 2, dir, this.riding, this.cloakId));
        }
    }

    /** The character's own copy of a shared animation (the canvas' frame cache), so each plays on its own. */
    private static Animation copyOf(Animation shared) {
        return shared == null ? null : shared.copy();
    }

    /** Takes the body frame table as the sprite's cells. */
    public final void updateFrames() {
        this.cells = this.skinFrames;
    }

    /**
     * Picks each part's animation for the current stage and layer; one that has played to its end
     * starts again (as monsters' and NPCs' do), so a step that starts plays its walk and moves.
     */
    public final void updateParts() {
        int action = this.stage > 2 ? 0 : this.stage;
        this.currentAnim = replay(this.cells == null ? null : this.cells[action][this.layer]);
        this.head = replay(this.headFrames == null ? null : this.headFrames[action][this.layer]);
        this.body = replay(this.bodyFrames == null ? null : this.bodyFrames[action][this.layer]);
        this.legs = replay(this.legFrames == null ? null : this.legFrames[action][this.layer]);
        this.hand = replay(this.handFrames == null ? null : this.handFrames[action][this.layer]);
        this.cloak = replay(this.cloakFrames == null ? null : this.cloakFrames[action][this.layer]);
        this.weapon = replay(this.weaponFrames == null ? null : this.weaponFrames[this.layer]);
        this.topCell = this.currentAnim;
    }

    private static Animation replay(Animation animation) {
        if (animation != null && animation.isFinished()) {
            animation.reset();
        }
        return animation;
    }

    /** True while the stun effect (BattleAutoPlayer.applyEffect type 1) holds the sprite. */
    public final boolean isStunned() {
        return this.locked;
    }

    /** True while a step or action is still playing (stage not idle). */
    public final boolean isAnimating() {
        return this.stage != 0;
    }

    public final boolean isSpecialCode() {
        return this.specialCode;
    }

    /** True while mounted: cloakId holds the mount (0 after the dismount that sends 11014). */
    public final boolean isPetRange() {
        return this.cloakId != 0;
    }

    /** True while the character has a partner (partnerId is the partner's actor id). */
    public final boolean hasCompanion() {
        return this.partnerId != 0;
    }
}
