/*
 * Holds the battle screen's state and assets. The constructor loads the HUD images and animations
 * and resets a shared 60-entry chunk cache, which findCached and cacheData manage by replacing the
 * least recently used entry. initPanel sets frameBase from the player variant and builds a
 * three-row grid of skill-bar overlays. It also sends the server the ids of the skill-bar entries
 * that need item data, and readItems attaches the reply's sprites to matching cells. readSkills
 * merges the bundled skill table with server values and must follow initPanel, since it uses
 * frameBase to place titles. loadSkillAnim lazily loads, remaps and caches skill animations in
 * arrays that readSkills allocates.
 */
package unnamed;

import cn.jalbevik.mgup.client.ProtocolBase;
import javax.microedition.lcdui.Graphics;
import cn.jalbevik.mgup.client.PacketBuffer;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleAutoPlayer {
    /**
     * Every handler reaches dialogs, screens, the map scene and the network client through this
     * reference, so it has to be assigned before any packet is handled.
     */
    /**
     * Starts null, yet every method reads player, map, network and UI state through it, so it must
     * be set before any method here runs.
     */
    /**
     * Every scene, player, dialog and network access goes through this canvas, and no method here
     * checks it for null.
     */
	private GameCanvas game = null;
	/**
	 * Shared by all instances, but each constructor call replaces it with a fresh 60-slot array,
	 * dropping whatever earlier instances had cached.
	 */
    /**
     * Static, so it is shared by every instance; loadLevel empties it slot by slot before its
     * second load attempt.
     */
	private static MapData[] skillCache = null;
    /**
     * Static flag set while a path is being computed or walked; handleMove, handleRoute and failed
     * wayfinding set it back to false.
     */
    /**
     * Static and shared by all instances; while true, update skips both the deferred attack and
     * the pending menu command.
     */
	static boolean loaded = false;
    /**
     * Time of the last frame in which sceneBusy was false; update measures how long a busy period
     * has lasted from here.
     */
	private long lastTick;
    /**
     * While set, resetFlags also clears target and animating; otherwise those two are left
     * untouched.
     */
    /**
     * Set to true by handleCollect only when the gather target is already within the range the
     * server returned.
     */
	/**
	 * True while the timed action from main-menu choice 0 runs; a manual skill press clears it
	 * together with target and animating.
	 */
    /**
     * A pending interaction with target. It completes once the player is within mode cells and
     * counter milliseconds have passed since attackTimer.
     */
	private boolean collecting = false;
   /**
    * Time in milliseconds when the current hunt should end, set to now plus the requested minutes.
    */
    /**
     * Time after which auto-hunt ends and a closing tip is shown.
     */
	public long alertEnd = 0;
	public long buffEndTime;
	public long debuffEndTime;
	/** End of the countdown GameCanvas.onMapEnter (corpse) and MessageQueue 20613 (transform) start; 0 when none. */
	public long expireTime;
	/** The item being used on another item: set at 10711 action 3, sent first in 10725 (InventoryScreen). */
	public long targetId;
	/** While not null, GameCanvas neither paints nor routes the dialog box; ShopPage clears it when its list arrives. */
	public Object activeMenu;
	/** Refuses main-menu entry 0 while a target is held (OptionMenu.canSelect). */
	public boolean actionLocked;
	/**
	 * Duration of that timed action, set by main-menu choice 0 and always within 1000..20000.
	 */
	private int counter = 0;
    /**
     * Stamped with the current time at the moment a gather starts in range.
     */
	/**
	 * Time the timed action started, taken from System.currentTimeMillis().
	 */
	private long attackTimer = 0;
    /**
     * Gather range byte from the server, compared against the Manhattan distance to target.
     */
	/**
	 * Set to 3 by main-menu choice 0 and then used as the largest Manhattan distance allowed to
	 * the target.
	 */
	private byte mode = 0;
    /**
     * Entity being gathered from, or the move-mode-2 entity that a plain attack tried to enter;
     * handleCollect clears it when the server refuses.
     */
	public BaseEntity target = null;
	public boolean active = false;
	public short selectedId = -1;
    /**
     * While this is non-null, tryStartAttack refuses every request without side effects.
     */
	public BaseEntity pendingTarget;
    /**
     * While true, keys other than -5 and -6 are dropped. Key -5 answers the prompt by sending
     * packet 10614 with the player's column and then row, and clears the flag.
     */
	boolean blocked = false;
    /**
     * Items that passed the on-screen test, as references into mapScene.items; only the first
     * index entries are valid.
     */
    /**
     * Decoration rows stored as {x, y, image index into mapScene.extraImages, layer}. The layer
     * plus 100 is matched against the dirty-row index. Only the first `index` rows are read.
     */
	private short[][] cells = null;
	private short index = 0;
    /**
     * Entities that can be selected; only slots below cooldown are scanned, and the ordering loops
     * in key 35 stop at the first null slot.
     */
    /**
     * Scanned by moveSprite for an actor on the cell the player just entered; it must be non-null
     * whenever dirty2 is false and the block value there is positive.
     */
   /**
    * Candidate actors scanned by selectTarget; the scan stops at the first null entry.
    */
    /**
     * Actors collected for drawing this frame; cooldown holds how many entries are valid.
     */
    /**
     * Actors drawn row by row. Only the first `cooldown` entries are read, and each is drawn in
     * the dirty row equal to its pixelHeight.
     */
	private BaseEntity[] actors = null;
    /**
     * Number of live slots in actors; it also sets the minimum size of itemsBuffer.
     */
   /**
    * Despite its name, selectTarget uses this as the number of leading actors entries to scan.
    */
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
    /**
     * One flag per screen row. draw2 clears a set flag as it draws that row, so each row is
     * redrawn only after other code sets its flag again.
     */
	private boolean[] dirtyRows = null;
    /**
     * Pixel origin of the map on screen; handlePointer subtracts it and divides by 16 to get a
     * tile, e.g. x = 100 with offsetX = 4 gives column 6.
     */
	private short offsetX;
	private short offsetY;
    /**
     * Set by moveSprite to whether the last key produced a step; it is reset to false on every key
     * that reaches the direction switch.
     */
	/**
	 * Only when set does a finished animation cycle of the local player call stepSprite; other
	 * actors step regardless.
	 */
	private boolean paused = false;
	private boolean visible = false;
    /**
     * Entity that key -5 acts on; key 35 cycles it, and it falls back to the player when no other
     * candidate qualifies.
     */
	// Actor the menu actions are applied to
	/**
	 * The actor drawn with the animated cursor mark; a character or monster in this slot also gets
	 * its name and HP bar.
	 */
	public BaseEntity currentTarget = null;
	private Image background;
	private Image backgroundImage;
	private Image cursorImage;
	private Image selectBlank2;
	private Image selectBlank3;
	private Image effectImage;
	private Image barImage;
	private Image iconImage;
	private Vector effects = null;
    /**
     * Starts null; handleMemberStatus calls addElement on it for each known actor it updates.
     */
	private Vector floatingTexts = null;
	private Vector effectQueue = null;
	private Vector hitList = null;
    /**
     * Pending Trigger waypoints from handlePath, consumed front-first by advancePath and emptied
     * by reset.
     */
	private Vector activeEffects = new Vector();
    /**
     * Direction bytes (boxed as Byte) built by readSteps; reset empties it and handleRoute may
     * drop its last entry.
     */
    /**
     * Queued walking directions stored as Byte values 0 to 3; update takes at most one per frame.
     */
	private Vector actionQueue = new Vector();
    /**
     * A deferred attack on currentTarget with inventory; it fires once the target is within
     * attackRange or no walking is left.
     */
	private boolean dirty2;
    /**
     * Set when an attack on another entity starts; while it is true, the normal-attack rejection
     * messages are suppressed so repeated attempts do not spam the title.
     */
	/**
	 * performCellAction saves this before an action-slot attack and sets it back to true when the
	 * attack attempt fails.
	 */
    /**
     * Repeats an attack on currentTarget every 800 ms measured from startTime.
     */
	private boolean attacking;
    /**
     * Combo mode: cycles through the nonzero entries of game.attributeGrid[2], using chatCol as the
     * cursor.
     */
	public boolean locked;
    /**
     * Set when an attack or entry aims at another entity; cleared for skill 44 and by rejecting
     * server replies.
     */
	private boolean animating = false;
    /**
     * Like pendingTarget, a true value makes tryStartAttack return false at once.
     */
	public boolean busy = false;
	private int chatCol = 0;
    /**
     * Range used for the distance check and for wayfinding: 2 for a normal attack, the skill's
     * range for a skill, or the server's gather range in handleCollect. Zero disables the distance
     * check.
     */
	private int attackRange = 0;
    /**
     * Last skill handed to tryStartAttack, or null for a normal attack (skillId 0 counts as none).
     */
	private SaveData2 inventory = null;
	private Trigger menu = null;
	public Animation doorAnim;
	public Animation deathAnim1;
	public Animation bodyAnim;
	private Animation deathAnim2;
	private Animation bubbleFactory;
	private Animation appearAnim;
	private Animation bannerAnim;
	private Image arrowImage;
	private Image effectImage2;
	private Image frameImage;
	private Image bagImage;
	private Image effectImage3;
	private Image frameImage2;
	private Image auxImage;
	public Image mapImage;
	public Image markerImage;
	/**
	 * Map id of the pending target, where requestSkillAttack walks to; WayfindingScreen marks that
	 * map. Nothing in the tree sets it yet.
	 */
	public short sceneId;
	private Image cornerImage;
	/**
	 * Indexed by skill id 0 to 52; readSkills gives each entry a kind equal to its own index.
	 */
    /**
     * Action slots; toggleIllusion saves and rebuilds only the 16 entries from frameBase, but its
     * index checks accept any position in the whole array.
     */
	/**
	 * Skill slots, indexed by the slot byte of a failed skill result and by frameBase when a skill
	 * is learned.
	 */
   /**
    * Action slots, indexed by attribute value minus 10 in drawCell and by order code in
    * applyOrders.
    */
	public SaveData2[] actions;
	/**
	 * First actions index of this player's 16 variant-specific skill titles, set by initPanel as
	 * variant*16+1; variant 2 gives 33, covering 33 to 48.
	 */
    /**
     * Start index of the 16-slot window that toggleIllusion saves, copies and restores.
     */
   /**
    * Subtracted from an action's kind to get the frame column drawn in drawCell.
    */
	int frameBase = 0;
    /**
     * Created at construction, unlike effects; handleStatusAdd queues a Walker here for every
     * actor it finds.
     */
    /**
     * Walker effects queued by applySkillEffect.
     */
    /**
     * Walker animations queued by addItemEffect and parseEffects.
     */
    /**
     * Effects drawn with damageNumbers. Each is removed once its updateAndDraw returns true.
     */
	private Vector effects2 = new Vector();
    /**
     * Icon popups queued as short arrays of {x, y, icon row, icon column offset, 6}.
     */
    /**
     * Each entry is a short[] of {x, y, index into GameImages.extraFrames, source x of a 16x16 frame,
     * remaining-frame counter}.
     */
	private Vector iconEffects = new Vector();
	/**
	 * Filled lazily by loadSkillAnim; a failed load stores an empty Animation here, so that load
	 * is never retried.
	 */
	private Animation[] skillAnims = null;
	/**
	 * Skill images indexed by the image index of an animation's first frame, not by skill id, so
	 * animations can share one image.
	 */
	/**
	 * Effect frame images; entry 28 is used for every character's aura, and the whole array for
	 * the start, end and loop effect animations.
	 */
	private Image[] damageNumbers;
	/**
	 * Overlay sprites that mirror game.attributeGrid: rows 0 and 1 hold 8 cells and row 2 holds 5,
	 * which makes 21 cells in all.
	 */
    /**
     * Shortcut sprites, indexed by the same row and column as game.attributeGrid; during the
     * illusion they are replaced by rows of 8, 8 and 5 cells.
     */
    /**
     * Parallel to game.attributeGrid rows 0 and 1 (8 columns each); an entry's cooldownGroup decides which
     * cooldown restarts after an item use.
     */
	public SpriteSlot[][] cellOverlays = null;
	// Time each cooldown was started
	private long cooldownStartA;
	private long cooldownStartB;
	private long cooldownStartC;
    /**
     * dataA and dataB cache reply buffers for the item set by setCurrentId, so sendItemData can
     * replay them without a new request.
     */
	public byte[] dataA;
	public byte[] dataB;
    /**
     * Direction codes handed to sendPath for server-requested moves; touch moves use defaultCodes
     * instead.
     */
    /**
     * Table of direction codes passed to computePathCodes by computeWayfinding and advancePath.
     */
    /**
     * The first four values are the moveSprite codes used for queued directions 0 to 3; -5 is also
     * the code given to performAction.
     */
	public final byte[] directions = { -1, -2, -3, -4, -5 };
	/**
	 * Copied from the y value of the hotkey cell whose skill started that cooldown.
	 */
	private int cooldownLevelA;
	private int cooldownLevelB;
	private int cooldownLevelC;
    /**
     * Both cooldowns start at 17, and handleItemUse sets one or both to 8 when an item of the
     * matching group is used.
     */
	// Cooldown counters; an action is ready again once its counter reaches 8
   /**
    * Shared overlay counters used by drawCell. They start at 17, outside the 8..16 window, so
    * drawCell advances one only after other code moves it into that window.
    */
    /**
     * Progress counts in eighths of the matching cooldown level and only advances while below 8.
     * The start value of 17 keeps it idle.
     */
	private byte cooldownA = 17;
	private byte cooldownB = 17;
	private byte cooldownC = 17;
	private Image heartImage;
	private Image overlay;
	private Image bufferB;
    /**
     * DamageEffect entries queued by handleAttackResult.
     */
	/**
	 * DamageEffect popups queued by onSkillHit and applyHpChanges, positioned relative to the
	 * affected entity's pixel coordinates.
	 */
	private Vector floatTexts;
    /**
     * Entities hit with result 1 or 2 while autoFire is on.
     */
	/**
	 * Entities hit by the latest successful skill. It is emptied at the start of each success
	 * result, and entries are removed one by one as their hit or finish notice arrives, matched by
	 * flags rather than by identity.
	 */
	private Vector activeTargets;
	/**
	 * Log text built by onSkillHit. announceTime is reset to 0 and announceDuration is set to 28
	 * each time a new log arrives.
	 */
   /**
    * Banner text shown through setTitle, with announceTime counting up from zero and
    * announceDuration set to 14 each time.
    */
    /**
     * Text shown above the player while announceTime is below announceDuration. announceTime goes
     * up by one on every frame that draws it.
     */
	private String announcement;
	private byte announceTime;
	private byte announceDuration;
    /**
     * The value 9 marks a mode in which -5 applies the team target and restores the value to 10.
     */
    /**
     * Reset to 10 after every step and set to 9 while the player stands on an actor whose data
     * mode is true.
     */
    /**
     * Used as a row index into UiLayout.iconRects when the star marker above the player is drawn.
     */
	/**
	 * Index into UiLayout.iconRects; that rect's height sets how far above the local player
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
	private ItemSlot[] monsters = null;
	private ItemSlot activeEffect = null;
    /**
     * Start of the 800 ms window during which tryStartAttack ignores new requests; 0 lets the next
     * request through at once.
     */
	private long startTime = 0;
    /**
     * Absolute end time in milliseconds, set by handleWarMessage result 8 as now plus the server's
     * seconds times 1000.
     */
	private long cooldownStart;
    /**
     * Absolute end time in milliseconds, set only by handleTimer when its result byte is 0.
     */
	private long cooldownEnd;
    /**
     * These flags gate the sideways detour in moveSprite, a pair per key: -3 uses LeftA and
     * RightA, -4 uses RightB and LeftB, -1 uses UpA and DownA, and -2 uses DownB and UpB.
     */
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
	public String notice;
	public long lastSyncTime;
    /**
     * HUD hit boxes as {x, y, width, height}; handlePointer maps each row index to a key code.
     */
    /**
     * Twelve tap rectangles of {x, y, width, height}: 0 is the menu button, 1 to 9 are the skill
     * slots, 10 is the exchange icon and 11 is the side icon. The array is created and filled
     * during a single HUD frame, and only when pointer events exist.
     */
	public int[][] damageTable = null;
    /**
     * Rects {x, y, w, h}: 0 closes the game-over panel, 3 bounds the blocked prompt with 1 as its
     * confirm button, and 2 confirms in cellSize 9 mode.
     */
    /**
     * Tap rectangles written by draw2: 0 is the dialog confirm text, 1 is the revive confirm text,
     * 2 is the star above the player and 3 is the revive box. draw2 writes into it without
     * allocating it, so it must already hold at least four rows whenever pointer events exist.
     */
	private int[][] buttonRects = null;
	private Image menuIcon;
	private Image targetIcon;
	private Image bufferC;
	private Animation assistant;
	private short selectedRow;
	private short selectedCol;
	public short activeBar = 0;
    /**
     * While non-null, the next key or touch only dismisses it through showWelcome.
     */
	public String lastMessage = null;
	private byte fogStage = 0;
    /**
     * Pixel offsets {x, y} subtracted from the player's screen position to place the fog image,
     * one pair per fogStage. A fogStage of 2 or more turns the fog off.
     */
	private byte[][] fogOffsets = { { 56, 78 }, { 80, 102 } };
    /**
     * Number of cornerImage tiles needed to cover the screen height, rounded up. Zero means it has
     * not been computed yet.
     */
	private int dragStartX;
	private int dragStartY;
   /**
    * Counts the PK banners created so far; each new banner gets a draw order of 2999 minus this
    * count, so later banners sort lower.
    */
	private short bannerCount;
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
	boolean autoAttack = false;
	private long effectStartTime = 0;
    /**
     * Passed to shopScreen.open by handleHorseResult; it stays 0 unless other code assigns it.
     */
	private long effectDuration = 0;
    /**
     * Cached shop text from handleShopText; openCategory case 4 asks the server for it only while
     * this is null.
     */
	public String lastAction = null;
	private final String[] menuNames = { "(1) Danh mục chính", "(2) skills", "(3) Xã hội",
			"(4) vai trò", "(5) Mall", "(6) ba lô", "(7) hoạt động",
			"(8) nhiệm vụ", "(9) chat", "(*) E-mail",
			"(0) Nap tien", "(#) He thong" };
	private short currentId = 0;
	private byte[] defaultCodes = { -1 };
	private boolean lockedSkill = false;
	private boolean loadedMap = false;
    /**
     * Counts the check periods that fall inside the alarm window. When it reaches alarmThreshold,
     * a message box opens and reset() is called.
     */
	private byte alarmCounter = 0;
	private byte alarmThreshold = 0x5f;
	private long lastCheckTime;
	private long elapsedTime;
	private int rowCount;
	private int colCount;
	private String[] hintLines = null;
	private String pendingText = null;
    /**
     * Number of bagImage tiles (rows, then columns in colOffset) needed to fill the 34x34 minimap,
     * rounded up. Zero means it has not been computed yet.
     */
	private int rowOffset;
	private int colOffset;
    /**
     * Scratch array reused by key 35 to order candidates; it is only reallocated when it is
     * shorter than cooldown.
     */
	private BaseEntity[] itemsBuffer = null;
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
	/**
	 * Text drawn beside the quest icon for low-level players, indexed by questState 0 to 2.
	 */
	private String[] questStatusText = { "Một nhiệm vụ", "Chưa xong", "Với nhiệm vụ" };
	/**
	 * Zero until the first HP bar is drawn, then the digit image width divided by its 11 glyph
	 * columns.
	 */
	private byte digitWidth = 0;
	private long lastRefreshTime;
   /**
    * Chat lines kept in parallel with cachedPathIds: the entry at an index in each array describes
    * the same line.
    */
	private DataRecord[] chatLines = null;
	private int[] cachedPathIds = null;
	private int dialogX;
	private int dialogY;
	private int dialogW;
	private int dialogH;
	private int dialogPad;
	private boolean gameOver;
	private String dialogTitle;
	private String dialogBody;
	/**
	 * Both slot arrays are recreated empty by initPanel.
	 */
   /**
    * Timed item slots: indices 0 to 5 form one group and 6 to 8 the other, as chosen by a byte in
    * handleItemGet.
    */
    /**
     * Timed item slots: indexes 0 to 5 form a three-column grid at the top right, and 6 to 8 form
     * a column lower down on the right.
     */
	private ProgressTimer[] itemSlots = new ProgressTimer[9];
   /**
    * Card slots filled by handleCardGet, each with a fixed duration of 15 seconds.
    */
	private ProgressTimer[] bagSlots = new ProgressTimer[5];
	public boolean alertPending;
   /**
    * Round-robin position in skillsByLevel, wrapped to zero after each use that reaches the end.
    */
    /**
     * Round-robin cursor into skillsByLevel for auto-hunt attacks.
     */
	private int nextTargetIndex = 0;
   /**
    * Non-null actions from the last startHunt, packed with no gaps and used in turn against hunt
    * targets.
    */
	private SaveData2[] skillsByLevel = null;
	private long lastAutoTime = 0;
	private long alertEnd2 = 0;
   /**
    * Time before which no new hunt move should be made: 5 seconds when the server says to wait, 2
    * seconds when the named target is not in the scene.
    */
	private long moveCooldownEnd = 0;
	public long lastPvpTime = 0;
	private byte sendTileY;
    /**
     * With hasLimit true this holds one unsigned byte (0 to 255); otherwise it holds an unsigned
     * short that is paired with maxSlots.
     */
	private int hpValue;
	private int maxSlots;
	private boolean hasLimit = false;
    /**
     * activeSkills, levelMatrix and itemMatrix are dropped together by resetCaches.
     */
    /**
     * The 16 SaveData2 objects from before the illusion, put back as the same objects when it
     * ends.
     */
	private SaveData2[] activeSkills = null;
    /**
     * The shortcut id grid that was in use before the illusion.
     */
	private int[][] levelMatrix = null;
    /**
     * The newGoods grid that was in use before the illusion.
     */
	private SpriteSlot[][] itemMatrix = null;
    /**
     * Client timestamp from before the illusion, put back when it ends.
     */
	private long lastStateChange = 0;
    /**
     * hoverRow, rank and sendTileY are filled only when handleStatusAdd concerns the local
     * player's own id.
     */
	/**
	 * These three values are written, in this order, into the packet sent when the local player
	 * flies off the top of the screen.
	 */
    private int hoverRow;
    private byte rank;

	public BattleAutoPlayer() {
		this.game = GameCanvas.getInstance();
		this.effects = new Vector();
		this.floatingTexts = new Vector();
		this.effectQueue = new Vector();
		this.hitList = new Vector();
		// Must run before findCached or cacheData, which scan this array without a null check of
		// their own.
		skillCache = new MapData[60];
		this.floatTexts = new Vector();
		this.activeTargets = new Vector();
		this.background = GameImages.loadFromResource("/image/statusblank-1.png");
		this.backgroundImage = GameImages.loadFromResource("/image/no03.png");
		this.cursorImage = GameImages.loadFromResource("/image/statusblank-2.png");
		this.selectBlank2 = GameImages.loadFromResource("/image/selectblank-2.png");
		this.selectBlank3 = GameImages.loadFromResource("/image/selectblank-3.png");
		this.effectImage = GameImages.loadFromResource("/image/npcDf.png");
		this.doorAnim = this.game.animationLoader.load("/action/door.d");
		this.arrowImage = GameImages.loadFromResource("/image/door.png");
		this.cornerImage = GameImages.loadFromResource("/image/flashico.png");
		this.effectImage2 = GameImages.loadFromResource("/image/ef.png");
		this.deathAnim1 = this.game.animationLoader.load("/action/death1.d");
		this.frameImage = GameImages.loadFromResource("/image/death1.png");
		this.deathAnim2 = this.game.animationLoader.load("/action/death2.d");
		this.frameImage2 = GameImages.loadFromResource("/image/death2.png");
		this.mapImage = GameImages.loadFromResource("/image/manDeath.png");
		this.bubbleFactory = this.game.animationLoader.load("/action/monsterStar.d");
		this.bodyAnim = this.game.animationLoader.load("/action/star.d");
		this.effectImage3 = GameImages.loadFromResource("/image/star.png");
		this.iconImage = GameImages.loadFromResource("/image/npcState.png");
		this.heartImage = GameImages.loadFromResource("/image/transbg.png");
		this.bufferB = GameImages.loadFromResource("/image/chatbg.png");
		this.menuIcon = GameImages.loadFromResource("/image/touch_menu.png");

		// The skill frame images live in static GameImages fields, so they load once and later
		// instances reuse them.
		if (GameImages.extraFrames == null) {
			GameImages.extraFrames = new Image[4];
			for (int i1 = 0; i1 < GameImages.extraFrames.length; i1++) {
				GameImages.extraFrames[i1] = GameImages.loadFromResource(new StringBuffer().append("/image/skill_").append(i1).append(".png").toString());
			}
		}
		if (GameImages.tileFrame == null) {
			GameImages.tileFrame = GameImages.loadFromResource("/image/skill_cd.png");
		}
		if (GameImages.tileOverlay == null) {
			GameImages.tileOverlay = GameImages.loadFromResource("/image/skill_g.png");
		}

		// Touch screens get extra on-screen controls
		if (GameCanvas.hasPointerEvents) {
			this.buttonRects = new int[4][4];
			this.bufferC = GameImages.loadFromResource("/image/touch_change.png");
			this.assistant = this.game.animationLoader.load("/action/touch_click.d");
			this.assistant.skipToEnd();
			this.targetIcon = GameImages.loadFromResource("/image/touch_click.png");
		}
	}

	/**
	 * A linear search by version. A hit refreshes the entry's stamp, so cacheData's eviction
	 * treats it as recently used, and a miss returns null.
	 */
	public static MapData findMapData(short s1) {
		for (int i = 0; i < skillCache.length; i++) {
			if (skillCache[i] != null && skillCache[i].version == s1) {
				skillCache[i].stamp = System.currentTimeMillis();
				return skillCache[i];
			}
		}
		return null;
	}

	/**
	 * Stores one chunk of data for id. An existing entry for id takes the chunk in place.
	 * Otherwise a new entry goes into an empty slot, or, when all 60 slots are in use, replaces
	 * the entry with the oldest stamp.
	 */
	public static void saveMapData(short id, int chunk, byte[] data) {
		int free = -1;
		for (int i = 0; i < skillCache.length; i++) {
			if (skillCache[i] == null) {
				// free ends as the last empty slot seen, but the scan keeps going, so an existing
				// entry for id later in the array still takes precedence.
				free = i;
			} else if (skillCache[i].version == id) {
				skillCache[i].chunks[chunk] = data;
				return;
			}
		}
		if (free != -1) {
			skillCache[free] = new MapData();
			skillCache[free].version = id;
			skillCache[free].stamp = System.currentTimeMillis();
			skillCache[free].chunks[chunk] = data;
			return;
		}
		// Cache full: replace the least recently used entry
		long currentTimeMillis = System.currentTimeMillis();
		// Only stamps strictly older than now are candidates, and the smallest one wins; with
		// stamps 500, 300 and 800 and now at 1000, index 1 is replaced.
		for (int i = 0; i < skillCache.length; i++) {
			if (skillCache[i] != null && skillCache[i].stamp < currentTimeMillis) {
				currentTimeMillis = skillCache[i].stamp;
				free = i;
			}
		}
		skillCache[free] = null;
		skillCache[free] = new MapData();
		skillCache[free].version = id;
		skillCache[free].stamp = System.currentTimeMillis();
		skillCache[free].chunks[chunk] = data;
	}

	/**
	 * Resets per-panel state and asks the server about the skill-bar entries. readItems relies on
	 * the cellOverlays grid built here, and readSkills relies on frameBase.
	 */
	public final void initPanel() {
		// Example: variant 1 gives (1<<4)+1 = 17, so readSkills writes titles into actions 17 to
		// 32.
		this.frameBase = (game.playerState.variant << 4) + 1;
		itemSlots = new ProgressTimer[9];
		bagSlots = new ProgressTimer[5];
		this.game.pendingScreen = null;
		SpriteSlot slot = null;
		// While the time source reports time left, every entry equal to 1500 shares one sprite
		// drawn from /image/item/99.png; otherwise those cells get null.
		if (this.game.gameClient.timestamp.getTimestamp() > 0L) {
			(slot = new SpriteSlot()).x = 99;
			slot.flags = 4;
			slot.image = GameImages.loadFromResource(new StringBuffer().append("/image/item/").append(slot.x).append(".png").toString());
		}
		byte itemCount = 0;
		this.cellOverlays = new SpriteSlot[3][];
		for (int tab = 0; tab < 3; tab++) {
			// Tabs 0 and 1 have 8 cells and tab 2 has 5, matching the cell/8 and cell%8 mapping in
			// readItems.
			this.cellOverlays[tab] = new SpriteSlot[tab < 2 ? 8 : 5];
			for (int col = 0; col < this.cellOverlays[tab].length; col++) {
				if (this.game.attributeGrid[tab][col] == 1500) {
					if (slot != null) {
						this.cellOverlays[tab][col] = slot;
					} else {
						this.cellOverlays[tab][col] = slot;
					}
				} else if (this.game.attributeGrid[tab][col] > 0) {
					itemCount++;
				}
			}
		}
		// Sent only when some entry needs data. The packet holds the count byte, then each id in
		// the same row-major order used for counting, so the count and the list always agree. At
		// most 21 ids are possible, well inside a byte.
		if (itemCount > 0) {
			PacketBuffer packet;
			(packet = GameMain.newPacket(10715)).writeByte(itemCount);
			for (int tab = 0; tab < 3; tab++) {
				for (int c = 0; c < this.cellOverlays[tab].length; c++) {
					if (this.game.attributeGrid[tab][c] > 0 && this.game.attributeGrid[tab][c] != 1500) {
						packet.writeInt(this.game.attributeGrid[tab][c]);
					}
				}
			}
			this.game.gameClient.send(packet);
		}

		this.finishAction();
		this.resetBattle();
		this.resetEffectState();
		this.resetCaches();
		// Chat lines and cached path ids are dropped only when a login screen exists, together
		// with its reload.
		if (this.game.chatMenu != null) {
			this.game.chatMenu.clearMessages();
			this.chatLines = null;
			this.cachedPathIds = null;
		}
		this.fogStage = 0;
		this.overlay = null;
		NoticeQueue.clear();
	}

	/**
	 * Reads the server's item list: for each item, its id, its image number, a value sent in
	 * hundreds, and its flags. Each item is attached to every cell whose skill slot holds that id,
	 * so one item can cover several cells. This needs the cellOverlays grid from initPanel.
	 */
	public final void readItems(PacketBuffer buffer) {
		byte count = buffer.readByte();
		for (int n = 0; n < count; n++) {
			SpriteSlot slot;
			(slot = new SpriteSlot()).frame = buffer.readInt();
			// Masked to read unsigned, so a byte of 200 names image 200.png rather than a negative
			// number.
			slot.x = buffer.readByte() & 255;
			// Example: a short of 15 becomes 1500.
			slot.y = buffer.readShort() * 100;
			slot.flags = buffer.readByte();
			slot.image = GameImages.loadFromResource(
					new StringBuffer().append("/image/item/").append(slot.x).append(".png").toString());
			// Cell 18 maps to row 2, column 2; cells 0 to 20 cover the 8+8+5 grid exactly.
			for (int cell = 0; cell < 21; cell++) {
				int row = cell / 8;
				int col = cell % 8;
				if (this.game.attributeGrid[row][col] == slot.frame) {
					this.cellOverlays[row][col] = slot;
				}
			}
		}
	}

	/**
	 * Rebuilds the 53 action entries from three sources in turn: the bundled clientSkill.dat, then
	 * server values, then titles. The reads must follow the packet's field order exactly.
	 */
	public final void readSkills(PacketBuffer buffer) {
		this.actions = null;
		this.actions = new SaveData2[53];
		for (byte id = 0; id < this.actions.length; id++) {
			this.actions[id] = new SaveData2();
			this.actions[id].kind = id;
		}
		PacketBuffer clientSkill;
		byte count = (clientSkill = new PacketBuffer(0,
				GameMain.getMidlet().readDatas("/action/skill/clientSkill.dat"))).readByte();
		// Each record is a skill id followed by slot, count, sold flag, level and stars; ids are
		// used directly as indexes, so they must be below 53.
		for (int n = 0; n < count; n++) {
			byte skillId = clientSkill.readByte();
			this.actions[skillId].slot = clientSkill.readByte();
			this.actions[skillId].count = clientSkill.readByte();
			this.actions[skillId].sold = clientSkill.readByte() != 0;
			this.actions[skillId].level = clientSkill.readByte();
			this.actions[skillId].stars = clientSkill.readByte();
		}
		byte updateCount = buffer.readByte();
		// Only skills named by the server become active, with grade 1 and tier 17; the rest keep
		// their defaults. Price arrives in hundreds, so 12 becomes 1200.
		for (int n = 0; n < updateCount; n++) {
			byte id = buffer.readByte();
			this.actions[id].price = buffer.readShort() * 100;
			this.actions[id].weight = buffer.readShort();
			this.actions[id].flags = buffer.readByte();
			this.actions[id].grade = 1;
			this.actions[id].active = true;
			this.actions[id].tier = 17;
		}
		// The 16 titles go to this variant's block starting at frameBase, so initPanel must have
		// set frameBase first. The block must end below 49, which holds for variants 0 to 2.
		for (int n = 0; n < 16; n++) {
			this.actions[this.frameBase + n].title = buffer.readString();
		}
		// Entries 49 to 52 take four shared titles that follow the variant block.
		for (int n = 0; n < 4; n++) {
			this.actions[n + 49].title = buffer.readString();
		}
		// Sized 55 to match loadSkillAnim's bounds check; image 28 is preloaded here.
		this.skillAnims = new Animation[55];
		this.damageNumbers = new Image[55];
		this.damageNumbers[28] = GameImages.loadFromResource("/image/skill/28.png");
		this.appearAnim = this.game.animationLoader.load("/action/skill/appear.d");
	}

	/**
	 * Returns the cached animation for a skill id from 0 to 54, loading it on first use, or null
	 * for an id out of range. The arrays it uses are allocated by readSkills, which must run
	 * first.
	 */
	private Animation loadSkillAnim(int skillId) {
		if (skillId >= 0 && skillId < this.skillAnims.length) {
			// On map 1019 several skills reuse the animation of another skill
			if (this.game.gameClient.getChannel() == 1019) {
				int original = skillId;
				int mapped;
				// Example: on that map skill 37 uses animation 21, while ids not listed keep their
				// own.
				switch (skillId) {
					case 3:
					case 50:
						mapped = 7;
						break;
					case 10:
					case 22:
					case 49:
						mapped = 12;
						break;
					case 4:
					case 9:
					case 20:
					case 25:
					case 37:
					case 40:
					case 44:
						mapped = 21;
						break;
					case 51:
						mapped = 0;
						break;
					case 33:
						mapped = 26;
						break;
					case 19:
						mapped = 2;
						break;
					case 43:
					case 18:
						mapped = 1;
						break;
					default:
						mapped = original;
						break;
				}
				// The remapped id also keys the cache, so skills that share a target share one
				// Animation object.
				skillId = mapped;
			}
			// Every failure path caches an empty Animation under the id, so a missing or bad file
			// is logged once and never read again.
			if (this.skillAnims[skillId] == null) {
				try {
					byte[] data;
					if ((data = GameMain.getMidlet()
							.readDatas(new StringBuffer().append("/action/skill/").append(skillId).append(".d").toString()))
							!= null) {
						this.skillAnims[skillId] = AnimationLoader.parseFrames(data);
						// The first frame's image index selects both the image file and its
						// damageNumbers slot.
						short frameId = this.skillAnims[skillId].getFrame(0).getImageId();
						if (this.damageNumbers[frameId] == null) {
							this.damageNumbers[frameId] = GameImages
									.loadFromResource(new StringBuffer().append("/image/skill/").append(frameId).append(".png").toString());
						}
						// If the image still failed to load, the parsed animation is swapped for
						// an empty one, so the animation is not drawn without its image.
						if (this.damageNumbers[frameId] == null) {
							this.skillAnims[skillId] = new Animation();
							System.out.println(new StringBuffer().append("Đọc kỹ năng trong hoạt hình ảnh tóc id =").append(skillId).toString());
						}
					} else {
						this.skillAnims[skillId] = new Animation();
						System.out.println(new StringBuffer().append("Đọc kỹ năng trong hoạt hình không có hiệu lực id = -------").append(skillId).toString());
					}
				} catch (Exception e) {
					this.skillAnims[skillId] = new Animation();
					System.out.println(new StringBuffer().append("Đọc kỹ năng do lỗi hoạt hình: id = getSkillGif").append(skillId).toString());
					e.printStackTrace();
				}
			}
			return this.skillAnims[skillId];
		} else {
			return null;
		}
	}

/*
 * Handles server replies about gang invitations, gang setup, member positions, donations, rewards,
 * horses, slots and timers. Each handler reads its packet fields in the exact order they arrive.
 * It then shows a MessageBox, switches a screen on game, or stores values in this class's fields
 * for other code to read. Most handlers clear the static GameCanvas.sceneBusy flag once the reply
 * is handled, while handleHorseResult sets it again when it sends a follow-up request. Actors are
 * looked up in game.mapScene.actors under their id written as a decimal string, and timers are
 * stored as absolute System.currentTimeMillis values.
 */
// This file shows part 13 of 14 of one long class. This part handles the server replies for gang
// invitations, gang setup, member status, donations, rewards, horses, slots and timers, and keeps
// the related state. It uses these members declared elsewhere:
//   private Animation loadSkillAnim(int)
//   private boolean hasEntry(short)
    public final void handleInviteResult(PacketBuffer packet) {
      // Result 3 means the invitation was sent and the game is waiting for the other player, so it
      // uses dialog type 19 and no title. The failure cases use type 11.
      switch(packet.readByte()) {
      case 0:
         MessageBox dialog = this.game.dialogBox;
         // getClass only dereferences dialogBox, so a null dialogBox throws NullPointerException
         // here before show is reached.
         this.game.dialogBox.getClass();
         dialog.show("Lời mời không thành công", "Bạn không có quyền mời người chơi vào giúp đỡ.", (byte)11);
         break;
      case 1:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show("Lời mời không thành công", "Người chơi được mời vào băng đảng không còn trực tuyến.", (byte)11);
         break;
      case 2:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show("Lời mời không thành công", "To help the players to be invited into the gang already had.", (byte)11);
         break;
      case 3:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Lời mời đã được phát hành, chờ đợi cho bài trả lời khác.", (byte)19);
         break;
      default:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Lời mời không thành công", (byte)19);
      }

      // Cleared whatever the result was, so the scene accepts input again after any reply.
      GameCanvas.sceneBusy = false;
   }

    public final void handleGangSetup(PacketBuffer packet) {
      // Result 1 opens the input form and then falls through to the break. Results 2, 4 and any
      // unlisted value do nothing.
      switch(packet.readByte()) {
      case 1:
         InputForm inputForm = this.game.gameClient.inputForm;
         this.game.gameClient.inputForm.getClass();
         inputForm.configure("Tạo băng nhóm", (byte)9, (String[])null);
      case 2:
      case 4:
      default:
         break;
      case 3:
         GangScreen gangScreen = this.game.getGangScreen();
         this.game.getGangScreen().getClass();
         gangScreen.setMode((byte)6);
         break;
      case 5:
         this.game.warehouseScreen = null;
         // Replaces any open warehouse screen with a fresh one in mode 1 rather than reusing the
         // old instance.
         this.game.warehouseScreen = new WarehouseScreen((byte)1);
      }

   }

    public final void handleMemberStatus(PacketBuffer packet) {
      // The mask reads the count as unsigned, so a raw byte of -1 gives 255 entries instead of
      // none.
      int addCount = packet.readByte() & 255;

      for(int i = 0; i < addCount; ++i) {
         // All nine bytes of an entry (short, three bytes, int) are read even when the actor is
         // unknown, so the next entry still starts at the right offset.
         short actorId = packet.readShort();
         byte firstByte = packet.readByte();
         byte secondByte = packet.readByte();
         byte thirdByte = packet.readByte();
         int posX = packet.readInt();
         BaseEntity entity;
         // The id becomes the map key as its decimal text; for example actorId 42 looks up "42".
         if((entity = (BaseEntity)this.game.mapScene.actors.get(new StringBuffer().append(actorId).append("").toString())) != null) {
            this.floatingTexts.addElement(new Cell(actorId, firstByte, secondByte, thirdByte));
            entity.posX = posX;
         }
      }

      // The removal list follows the whole add list in the same packet, and each removal entry is
      // just a two-byte id.
      int removeCount = packet.readByte() & 255;

      for(int i = 0; i < removeCount; ++i) {
         short actorId = packet.readShort();
         BaseEntity entity;
         // An actor is moved to (-128, -128) only when it is on the map and hasEntry returns false
         // for its id.
         if((entity = (BaseEntity)this.game.mapScene.actors.get(new StringBuffer().append(actorId).append("").toString())) != null && !this.hasEntry(actorId)) {
            entity.setPosition((byte)-128, (byte)-128);
         }
      }

   }

    public final void handleDonateResult(PacketBuffer packet) {
      MessageBox dialog;
      switch(packet.readByte()) {
      case 0:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Thật không may, hoạt động báo lỗi, hãy thử lại sau!", (byte)11);
         break;
      case 1:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Thật không may, sự đóng góp lỗi, bạn gửi prop không tồn tại!", (byte)11);
         break;
      case 2:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Thật không may, sự đóng góp lỗi, bạn không có đủ vàng!", (byte)11);
         break;
      case 3:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Thật không may, sự đóng góp lỗi, bạn không có đủ miếng!", (byte)11);
         break;
      case 4:
         // Result 4 carries an unsigned short; for example a raw -1 reads back as 65535. The text
         // is kept on rankScreen.message and also appended to the dialog text.
         this.game.getGangScreen().message = new StringBuffer().append("Đóng góp với giá trị của băng đảng của bạn là Я6").append(packet.readShort() & '\uffff').append("Ψ \n").toString();
         dialog = this.game.dialogBox;
         String text = new StringBuffer().append("Tôi vui mừng bạn có thể thực hiện như một đóng góp lớn cho các băng đảng! Now").append(this.game.getGangScreen().message).toString();
         this.game.dialogBox.getClass();
         dialog.show((String)null, text, (byte)11);
         // Pending money is added only when a warehouse screen is currently open.
         if(this.game.warehouseScreen != null) {
            this.game.warehouseScreen.addPendingMoney();
         }
         break;
      case 5:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Thật không may, sự đóng góp lỗi để giúp trong kho là đầy đủ!", (byte)11);
         break;
      default:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Donated items failed", (byte)11);
      }

      GameCanvas.sceneBusy = false;
   }

    public final void handleStatusAdd(PacketBuffer packet) {
      short actorId;
      // The int and two bytes that follow exist only when the id matches the local player, so they
      // must not be read for other actors.
      if((actorId = packet.readShort()) == this.game.playerState.flags) {
         this.hoverRow = packet.readInt();
         this.rank = packet.readByte();
         this.sendTileY = packet.readByte();
         // For the local player this also drops any pending screen and unblocks the scene before
         // the animation is queued.
         this.game.setSystemState((byte)30);
         this.game.pendingScreen = null;
         GameCanvas.sceneBusy = false;
      }

      CharacterSprite sprite;
      // The actor is looked up even after the local-player branch, and the cast assumes a
      // CharacterSprite is stored under that key.
      if((sprite = (CharacterSprite)this.game.mapScene.actors.get(new StringBuffer().append(actorId).append("").toString())) == null) {
         System.out.println(new StringBuffer().append("- ERR - Người chơi không gửi id = !!!!!!!!!------").append(actorId).toString());
      } else {
         // The sprite is made fully transparent while the Walker built from skill animation 30
         // plays at its pixel position.
         sprite.alpha = 0;
         this.effects2.addElement(new Walker(sprite.pixelX, sprite.pixelY, this.loadSkillAnim(30), null, sprite));
      }
   }

    public final void handleNotice2(PacketBuffer packet) {
      boolean accepted;
      // A false flag switches the system to state 30; a true flag changes nothing.
      if(!(accepted = packet.readBoolean())) {
         this.game.setSystemState((byte)30);
      }

   }

    public final void handleWarMessage(PacketBuffer packet) {
      byte result;
      // Result 5 is the only case whose packet carries more data, and onSearchResult parses it after
      // the gang screen is put in mode 7.
      if((result = packet.readByte()) == 5) {
         GangScreen gangScreen;
         GangScreen screen = gangScreen = this.game.getGangScreen();
         gangScreen.getClass();
         screen.setMode((byte)7);
         gangScreen.onSearchResult(packet);
      } else {
         String message = null;
         // The default case sits in the middle of the switch, but it is still taken only for
         // values with no case of their own, such as 10 or a negative byte.
         switch(result) {
         case 0:
            message = "Áp dụng thời gian cho đến khi họ bắt đầu";
            break;
         case 1:
            message = "Bạn chưa tham gia bất kỳ băng đảng";
            break;
         case 2:
            message = "Bạn không có một thực tế chính không thể thực hiện thao tác này";
            break;
         case 3:
            message = "Bạn đã đăng ký tại các thành phố khác trong sự kiểm soát của chiến tranh, không được phép ngồi trong hơn";
            break;
         case 4:
            message = "Bạn đã có kiểm soát của một thành phố, thành phố khác không cho phép tái ghi danh vào sự kiểm soát của chiến tranh";
            break;
         default:
            message = "Mở Town sai Manager NPC";
            break;
         case 6:
            message = "Đô thị-chiến tranh vẫn chưa bắt đầu";
            break;
         case 7:
            message = "Các đội được đầy đủ nhân viên và không thể được nhập";
            break;
         case 8:
            // No message is shown for result 8. For example, a value of 30 sets cooldownStart to
            // now + 30000 ms, and state 1 is entered only when a map is loaded and it is not a war
            // map.
            this.cooldownStart = System.currentTimeMillis() + (long)(packet.readShort() * 1000);
            if(this.game.mapScene != null && !this.game.mapScene.isWarMap()) {
               this.game.setSystemState((byte)1);
            }
            break;
         case 9:
            message = "Bạn chưa ghi danh chiến tranh đô thị";
         }

         if(message != null) {
            MessageBox dialog = this.game.dialogBox;
            this.game.dialogBox.getClass();
            dialog.show((String)null, message, (byte)11);
         }
      }

   }

    public final void handleTimer(PacketBuffer packet) {
      byte result;
      // Only result 0 carries the seconds value; any other result leaves cooldownEnd unchanged and
      // reads nothing more.
      if((result = packet.readByte()) == 0) {
         this.cooldownEnd = System.currentTimeMillis() + (long)(packet.readShort() * 1000);
      }

   }

      public final void handleHorseResult(PacketBuffer packet) {
      MessageBox dialog;
      switch(packet.readByte()) {
      case 0:
         PacketBuffer request;
         // In state 37 request 10413 is sent and the scene is marked busy until its reply arrives.
         // In state 34 the shop opens with effectDuration. In any other state result 0 does
         // nothing.
         if(this.game.getSystemState2() == 37) {
            request = GameMain.newPacket(10413);
            this.game.gameClient.send(request);
            GameCanvas.sceneBusy = true;
            return;
         }

         if(this.game.getSystemState2() == 34) {
            this.game.shopScreen.setItemEquipped(this.effectDuration, true);
            return;
         }
         break;
      case 1:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Thật không may, sự nghiệp của bạn không thể kiểm soát các con ngựa!", (byte)11);
         return;
      case 2:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Thật không may, lớp của bạn không thể kiểm soát này ngựa!", (byte)11);
         return;
      case 3:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Thật không may, độ bền con ngựa của bạn để 0, cần cho ăn!", (byte)11);
         return;
      case 4:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Your horse was gone! Check whether the shortcut key to set the error under the bar.", (byte)11);
         return;
      case 5:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Thật không may, bạn gắn kết các điều khoản đã hết hạn!", (byte)11);
         return;
      case 6:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Thật không may, con ngựa của bạn không phải là một con ngựa!", (byte)11);
         return;
      default:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Không biết lỗi khi khởi chạy.", (byte)11);
      }

   }

      public final void handleUnequipResult(PacketBuffer packet) {
      switch(packet.readByte()) {
      case 0:
         // Sends the same request 10413 as handleHorseResult in state 37, but it leaves sceneBusy
         // untouched.
         if(this.game.getSystemState2() == 37) {
            PacketBuffer request = GameMain.newPacket(10413);
            this.game.gameClient.send(request);
            return;
         }
         break;
      default:
         MessageBox dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Lỗi không xác định tháo dỡ.", (byte)11);
      }
   }

      public final void handleSlotSize(PacketBuffer packet) {
      // The flag selects the layout: true is followed by one byte and sets hasLimit, leaving
      // maxSlots as it was; false is followed by two unsigned shorts. For example, byte -56 gives
      // hpValue 200.
      if(packet.readBoolean()) {
         this.hpValue = packet.readByte() & 255;
         this.hasLimit = true;
      } else {
         this.hasLimit = false;
         this.hpValue = packet.readShort() & '\uffff';
         this.maxSlots = packet.readShort() & '\uffff';
      }

   }

      public final void handleRewardResult(PacketBuffer packet) {
      switch(packet.readByte()) {
      case 0:
         MessageBox dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show("Không chấp nhận các giải thưởng", "Bạn không có bất kỳ băng đảng.", (byte)11);
         return;
      case 1:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show("Không chấp nhận các giải thưởng", "băng nhóm của bạn không kiểm soát bất kỳ của thành phố hiện nay.", (byte)11);
         return;
      case 2:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show("Không chấp nhận các giải thưởng", "Bạn đã nhận được giải thưởng này đã được.", (byte)11);
         return;
      case 3:
         dialog = this.game.dialogBox;
         // The gold amount is read as a signed short with no mask, so it appends values from
         // -32768 to 32767.
         String text = new StringBuffer().append("Chúc mừng thành công của bạn Я6").append(packet.readShort()).append("Ψ vàng giải thưởng.").toString();
         this.game.dialogBox.getClass();
         dialog.show((String)null, text, (byte)11);
         return;
      case 4:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         dialog.show((String)null, "Chúc mừng thành công của bạn giải thưởng.", (byte)11);
         return;
      default:
         dialog = this.game.dialogBox;
         this.game.dialogBox.getClass();
         // Covers result 5 and every other unlisted value.
         dialog.show("Không chấp nhận các giải thưởng", "Xin Hãy trở về vào ngày mai.", (byte)11);
      }
   }

      public final boolean hasWeights() {
      // True only after levelMatrix has been assigned elsewhere, and false again once resetCaches
      // runs.
      return this.levelMatrix != null;
   }

      private void resetCaches() {
      this.activeSkills = null;
      this.levelMatrix = null;
      this.itemMatrix = null;
   }

/*
 * Applies server packets to client-side game state. It swaps the 16 action slots starting at
 * frameBase and the shortcut grids into and out of an illusion mode, updates character sprites
 * found in mapScene.actors, shows rename, team and system dialogs, and dispatches system menu
 * choices. Actors are looked up by the id written as a decimal string, and some handlers also try
 * a "-" prefixed key. toggleIllusion must first be called with a true flag, because the false path
 * restores the slots, grids and timestamp saved by that earlier call. Several reply handlers clear
 * GameCanvas.sceneBusy, and menu actions that send a request set it.
 */
/**
 * Handles server packets for character, rename and team state, the illusion shortcut
 * slots, and the system menu actions.
 */
    public final void toggleIllusion(PacketBuffer pb) {
        // A true flag enters the illusion and is followed by an entry list and a timestamp; a
        // false flag restores the saved state and reads nothing more from the packet.
        if (pb.readBoolean()) {
            // keep the original 16 slots and shortcut bars so they can be restored later
            this.activeSkills = new SaveData2[16];
            for (int i = 0; i < 16; i++) {
                this.activeSkills[i] = this.actions[this.frameBase + i];
            }
            // Only references are kept; fresh grids are assigned further down, so the saved ones
            // are never written to while the illusion lasts.
            this.levelMatrix = this.game.attributeGrid;
            this.itemMatrix = this.cellOverlays;
            // Saved because the long read at the end of this branch overwrites the client
            // timestamp.
            this.lastStateChange = this.game.gameClient.timestamp.getTimestamp();
            // Each slot gets a fresh SaveData2 that copies only kind, title, slot, grade, locked,
            // level and maxLevel, so the per-entry changes below reach the copies and not the
            // saved originals.
            for (int i = 0; i < 16; i++) {
                SaveData2 orig = this.activeSkills[i];
                this.actions[this.frameBase + i] = null;
                this.actions[this.frameBase + i] = new SaveData2();
                this.actions[this.frameBase + i].kind = orig.kind;
                this.actions[this.frameBase + i].title = orig.title;
                this.actions[this.frameBase + i].slot = orig.slot;
                this.actions[this.frameBase + i].grade = orig.grade;
                this.actions[this.frameBase + i].locked = orig.locked;
                this.actions[this.frameBase + i].level = orig.level;
                this.actions[this.frameBase + i].maxLevel = orig.maxLevel;
            }
            // Fresh grids: three rows of eight shortcut ids, and sprite rows of 8, 8 and 5.
            this.game.attributeGrid = new int[3][8];
            this.cellOverlays = new SpriteSlot[3][];
            this.cellOverlays[0] = new SpriteSlot[8];
            this.cellOverlays[1] = new SpriteSlot[8];
            this.cellOverlays[2] = new SpriteSlot[5];
            // Fixed values -1 to -5 go to row 1, columns 1, 7, 3, 5 and 4; they can't clash with
            // slot references, which are -10 or lower.
            this.game.attributeGrid[1][1] = -1;
            this.game.attributeGrid[1][7] = -2;
            this.game.attributeGrid[1][3] = -3;
            this.game.attributeGrid[1][5] = -4;
            this.game.attributeGrid[1][4] = -5;
            // Row 1 columns that take the first three accepted entries, in this order.
            int[] cellPositions = {0, 2, 6};
            int posIdx = 0;
            byte bagCount = pb.readByte();
            for (int i = 0; i < bagCount; i++) {
                byte idx = pb.readByte();
                // The short is scaled by 100, so 25 becomes 2500.
                int lvlup = pb.readShort() * 100;
                short cnt = pb.readShort();
                byte type = pb.readByte();
                // All four fields are read before this check, so a skipped entry still uses its
                // six bytes and the stream stays aligned.
                if (idx < 0 || idx >= this.actions.length || this.actions[idx] == null) {
                    continue;
                }
                this.actions[idx].lvlup = lvlup;
                this.actions[idx].cnt = cnt;
                this.actions[idx].type = type;
                this.actions[idx].status = 1;
                this.actions[idx].borrowed = true;
                this.actions[idx].minLevel = 17;
                // A slot is referenced as -(idx + 10), so idx 3 becomes -13, the same encoding
                // releaseSlots searches for. Rows 0 and 2 are placed by the loop position i, so a
                // skipped entry leaves its column empty, while posIdx advances only for accepted
                // entries.
                if (i < this.game.attributeGrid[0].length) this.game.attributeGrid[0][i] = -(idx + 10);
                if (i < 2) this.game.attributeGrid[2][i] = -(idx + 10);
                if (posIdx < cellPositions.length) {
                    this.game.attributeGrid[1][cellPositions[posIdx++]] = -(idx + 10);
                }
            }
            // Replaces the client timestamp; the earlier value is in lastStateChange.
            this.game.gameClient.timestamp.setTimestamp(pb.readLong());
            // A nonzero timestamp adds one item shortcut, id 1500, shared by row 0 column 3 and
            // row 1 column 6, and it replaces any entry the loop put in row 0 column 3.
            if (this.game.gameClient.timestamp.getTimestamp() != 0L) {
                SpriteSlot ss = new SpriteSlot();
                ss.frame = 1500;
                ss.x = 99;
                ss.flags = 4;
                // The path is built from soundOffset, giving "/image/item/99.png".
                ss.image = GameImages.loadFromResource(
                        new StringBuffer().append("/image/item/").append(ss.x)
                                .append(".png").toString());
                this.game.attributeGrid[0][3] = 1500;
                this.cellOverlays[0][3] = ss;
                this.game.attributeGrid[1][6] = 1500;
                this.cellOverlays[1][6] = ss;
            }
            // Set after the loop, so these values replace any entries placed in row 0 columns 4
            // and 5.
            this.game.attributeGrid[0][4] = -5;
            this.game.attributeGrid[0][5] = -6;
        } else if (this.hasWeights()) {
            for (int i = 0; i < 16; i++) {
                this.actions[this.frameBase + i] = null;
                this.actions[this.frameBase + i] = this.activeSkills[i];
            }
            this.game.attributeGrid = this.levelMatrix;
            this.cellOverlays = this.itemMatrix;
            this.game.gameClient.timestamp.setTimestamp(this.lastStateChange);
            this.resetCaches();
        } else {
            // A false flag arrived but hasWeights() returned false; nothing is changed, and the
            // message is only logged.
            System.out.println("------ Err: the illusion, the current is not fantasy ------");
        }
    }

    /**
     * Reads a character id. The upgrade byte and level short are read only when the actor "42" for
     * id 42 exists, and they are left unread otherwise. Level and maxLevel both get the same
     * value, and unlike updateNickname there is no "-" key fallback.
     */
    public final void upgradeLevel(PacketBuffer pb) {
        short characterId = pb.readShort();
        CharacterSprite sprite =
                (CharacterSprite) this.game.mapScene.actors.get(
                        new StringBuffer().append(characterId).append("").toString());
        if (sprite != null) {
            sprite.upgrade = pb.readByte();
            sprite.maxLevel = sprite.level = pb.readShort();
        } else {
            System.out.println(
                    "- ERR - m\u1ed9t ng\u01b0\u1eddi n\u00e0o \u0111\u00f3 \u0111\u1ec3 n\u00e2ng c\u1ea5p l\u00ean m\u1ee9c c\u1ee5 th\u1ec3: \u1ea3o gi\u00e1c, ng\u01b0\u1eddi kh\u00f4ng ph\u1ea3i l\u00e0 b\u1ea3n \u0111\u1ed3 ------");
        }
    }

    /**
     * A type byte of 0 and any other value pick between two confirmation texts. Both use dialog
     * kind 50, and sceneBusy is cleared afterwards.
     */
    public final void showRenamePrompt(PacketBuffer pb) {
        if (pb.readByte() == 0) {
            this.game.dialogBox.show(null,
                    "B\u1ea1n th\u1ef1c s\u1ef1 c\u1ea7n ph\u1ea3i s\u1eeda \u0111\u1ed5i vai tr\u00f2 c\u1ee7a t\u00ean? S\u1eeda \u0111\u1ed5i m\u1ed9t\u3011 \u3010mi\u1ec5n ph\u00ed",
                    (byte)50);
        } else {
            this.game.dialogBox.show(null,
                    "B\u1ea1n th\u1ef1c s\u1ef1 c\u1ea7n ph\u1ea3i s\u1eeda \u0111\u1ed5i vai tr\u00f2 c\u1ee7a t\u00ean? C\u1ea7n ph\u1ea3i ti\u00eau th\u1ee5 \"S\u1eeda \u0111\u1ed5i t\u00ean> \u0111\u1ea1o c\u1ee5.",
                    (byte)50);
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Only code 1 reads more: the new name, stored in playerState.playerName before it is shown.
     * Codes 0 and -1 to -7 each show a fixed message; any other code shows nothing, but sceneBusy
     * is still cleared.
     */
    public final void onRenameResult(PacketBuffer pb) {
        byte errorCode = pb.readByte();
        if (errorCode == 0) {
            this.game.dialogBox.show(null,
                    "N\u1ebfu kh\u00f4ng c\u00f3 s\u1eeda \u0111\u1ed5i, v\u00e0 vai tr\u00f2 hi\u1ec7n t\u1ea1i c\u1ee7a c\u00f9ng t\u00ean!",
                    (byte)19);
        } else if (errorCode == 1) {
            this.game.playerState.label = pb.readString();
            this.game.dialogBox.show(null,
                    new StringBuffer().append("t\u00ean m\u1edbi vai tr\u00f2 c\u1ee7a b\u1ea1n l\u00e0:")
                            .append(this.game.playerState.label).toString(),
                    (byte)19);
        } else if (errorCode == -1) {
            this.game.dialogBox.show(null,
                    "S\u1eeda \u0111\u1ed5i th\u1ea5t b\u1ea1i: vai tr\u00f2 c\u1ee7a c\u00e1c t\u00ean \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng!",
                    (byte)19);
        } else if (errorCode == -2) {
            this.game.dialogBox.show(null,
                    "S\u1eeda \u0111\u1ed5i th\u1ea5t b\u1ea1i: vai tr\u00f2 c\u1ee7a c\u00e1c t\u00ean kh\u00e1c th\u01b0\u1eddng!",
                    (byte)19);
        } else if (errorCode == -3) {
            this.game.dialogBox.show(null,
                    "S\u1eeda \u0111\u1ed5i th\u1ea5t b\u1ea1i: vai tr\u00f2 c\u1ee7a chi\u1ec1u d\u00e0i t\u00ean c\u1ee7a h\u01a1n 12 k\u00fd t\u1ef1!",
                    (byte)19);
        } else if (errorCode == -4) {
            this.game.dialogBox.show(null,
                    "S\u1eeda \u0111\u1ed5i th\u1ea5t b\u1ea1i: vai tr\u00f2 c\u1ee7a t\u00ean NPC v\u00e0 c\u00f9ng t\u00ean!",
                    (byte)19);
        } else if (errorCode == -5) {
            this.game.dialogBox.show(null,
                    "Thay \u0111\u1ed5i kh\u00f4ng th\u00e0nh c\u00f4ng: T\u00ean c\u00f3 ch\u1ee9a c\u00e1c k\u00fd t\u1ef1 b\u1ea5t h\u1ee3p ph\u00e1p kh\u00f4ng \u0111\u01b0\u1ee3c cho ph\u00e9p!",
                    (byte)19);
        } else if (errorCode == -6) {
            this.game.dialogBox.show(null,
                    "Thay \u0111\u1ed5i kh\u00f4ng th\u00e0nh c\u00f4ng: Kh\u00f4ng c\u00f3 thay \u0111\u1ed5i c\u00e1c th\u1ebb t\u00ean!",
                    (byte)19);

        } else if (errorCode == -7) {
            this.game.dialogBox.show(null,
                    "S\u1eeda \u0111\u1ed5i th\u1ea5t b\u1ea1i: s\u1eed d\u1ee5ng th\u1ea5t b\u1ea1i!",
                    (byte)19);
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Both fields are read before the lookup, so the buffer is used up whether or not an actor
     * matches. Id 42 tries key "42" and then "-42"; if neither is found, the nickname is dropped.
     */
    public final void updateNickname(PacketBuffer pb) {
        short characterId = pb.readShort();
        String nickname = pb.readString();
        CharacterSprite sprite =
                (CharacterSprite) this.game.mapScene.actors.get(
                        new StringBuffer().append(characterId).append("").toString());
        if (sprite != null) {
            sprite.nickname = nickname;
        } else {
            sprite =
                    (CharacterSprite) this.game.mapScene.actors.get(
                            new StringBuffer().append("-").append(characterId).toString());
            if (sprite != null) sprite.nickname = nickname;
        }
        GameCanvas.sceneBusy = false;
    }

    /**
     * Unlike updateNickname, the count and labels are read only when an actor is found. A positive
     * count replaces labels and labelTypes with parallel arrays of that length, and zero or a
     * negative count sets both to null.
     */
    public final void updateTags(PacketBuffer pb) {
        short characterId = pb.readShort();
        CharacterSprite sprite =
                (CharacterSprite) this.game.mapScene.actors.get(
                        new StringBuffer().append(characterId).append("").toString());
        if (sprite == null) {
            sprite =
                    (CharacterSprite) this.game.mapScene.actors.get(
                            new StringBuffer().append("-").append(characterId).toString());
        }
        if (sprite != null) {
            byte count = pb.readByte();
            if (count > 0) {
                sprite.labels = new String[count];
                sprite.labelTypes = new byte[count];
                for (int i = 0; i < count; i++) {
                    sprite.labels[i] = pb.readString();
                    sprite.labelTypes[i] = pb.readByte();
                }
            } else {
                sprite.labels = null;
                sprite.labelTypes = null;
            }
        }
    }

    /**
     * The six fields are read in the order shown. color & 0xFF passes the byte as unsigned, so -1
     * becomes 255.
     */
    public final void onSystemMessage(PacketBuffer pb) {
        byte type = pb.readByte();
        byte color = pb.readByte();
        String title = pb.readString();
        String sub = pb.readString();
        String content = pb.readString();
        boolean hasImage = pb.readBoolean();
        this.game.dialogBox.showDetail(type, color & 0xFF, title, sub, content, hasImage,
                (byte)52);
    }

    /**
     * ckScreen2 is always dropped; the system state switches to 30 and the ck screen is cleared
     * only when getSystemState2() returns 42.
     */
    public final void onKickedFromTeam() {
        this.game.gameplayScene.setTitle("B\u1ea1n \u0111\u00e3 b\u1ecb \u0111u\u1ed5i ra kh\u1ecfi \u0111\u1ed9i ");
        this.game.teamMembers = null;
        if (this.game.getSystemState2() == 42) {
            this.game.setSystemState((byte)30);
            this.game.clearTeamScreen3();
        }
    }

    /**
     * Only results 7, 8 and 9 read another string, a name placed in brackets in front of the text
     * passed to setTitle. Results 0 to 6, 10 and 11 read nothing more, and any other code shows a
     * generic failure with the number appended, such as 12.
     */
    public final void onTeamResult(PacketBuffer pb) {
        byte result = pb.readByte();
        switch (result) {
            case 0:
                this.game.dialogBox.show("M\u1eb9o", "They do not line", (byte)19);
                break;
            case 4:
                this.game.dialogBox.show("M\u1eb9o",
                        "Nh\u00f3m nghi\u00ean c\u1ee9u c\u1ee7a ng\u01b0\u1eddi n\u1ed9p \u0111\u01a1n \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn",
                        (byte)19);
                break;
            case 2:
                this.game.dialogBox.show("M\u1eb9o",
                        "M\u1ed9t y\u00eau c\u1ea7u th\u00e0nh c\u00f4ng v\u00e0 ch\u1edd \u0111\u1ee3i cho b\u00e0i tr\u1ea3 l\u1eddi",
                        (byte)19);
                break;
            case 9:
                this.setTitle(new StringBuffer().append("\u3010")
                        .append(pb.readString()).append("\u3011")
                        .append("T\u1eeb ch\u1ed1i tham gia \u0111\u1ed9i").toString());
                break;
            case 7:
                this.setTitle(new StringBuffer().append("\u3010")
                        .append(pb.readString()).append("\u3011")
                        .append("Kh\u00f4ng \u0111\u00e1p \u1ee9ng l\u1eddi m\u1eddi \u0111\u1ec3 \u0111\u1ed9i l\u00ean m\u1ed9t th\u1eddi gian d\u00e0i")
                        .toString());
                break;
            case 8:
                this.setTitle(new StringBuffer().append("\u3010")
                        .append(pb.readString()).append("\u3011")
                        .append("Gia nh\u1eadp \u0111\u1ed9i").toString());
                break;
            case 5:
                this.game.dialogBox.show("M\u1eb9o",
                        "B\u1ea1n \u0111\u00e3 th\u00e0nh c\u00f4ng t\u1eeb ch\u1ed1i m\u1eddi \u0111\u1ed9i", (byte)19);
                break;
            case 3:
                this.game.dialogBox.show("M\u1eb9o",
                        "Ng\u01b0\u1eddi n\u1ed9p \u0111\u01a1n \u0111\u00e3 gia nh\u1eadp h\u00e0ng ng\u0169 c\u00e1c kh\u00e1c",
                        (byte)19);
                break;
            case 6:
                this.setTitle("Th\u00e0nh c\u00f4ng gia nh\u1eadp h\u00e0ng ng\u0169");
                break;
            case 1:
                this.game.dialogBox.show("M\u1eb9o",
                        "B\u00ean kia \u0111\u00e3 gia nh\u1eadp h\u00e0ng ng\u0169 kh\u00e1c",
                        (byte)19);
                break;
            case 10:
                this.game.dialogBox.show("M\u1eb9o",
                        "B\u1ea1n kh\u00f4ng ph\u1ea3i l\u00e0 \u0111\u1ed9i tr\u01b0\u1edfng, kh\u00f4ng c\u00f3 quy\u1ec1n m\u1eddi ng\u01b0\u1eddi kh\u00e1c v\u00e0o \u0111\u1ed9i",
                        (byte)19);
                break;
            case 11:
                this.game.dialogBox.show("M\u1eb9o", "Nh\u00f3m n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i",
                        (byte)19);
                break;
            default:
                this.game.dialogBox.show(null,
                        new StringBuffer().append("Nh\u00f3m kh\u00f4ng th\u00e0nh c\u00f4ng, lo\u1ea1i l\u1ed7i:")
                                .append(result).toString(),
                        (byte)19);
                break;
        }
    }

    /**
     * Each record is an id short followed by a name string. The name is read even when no actor
     * matches, so later records stay aligned.
     */
    public final void updateMemberNames(PacketBuffer pb) {
        short memberCount = pb.readShort();
        for (int i = 0; i < memberCount; i++) {
            ScreenState screen =
                    (ScreenState) this.game.mapScene.actors.get(
                            new StringBuffer().append(pb.readShort()).append("").toString());
            String name = pb.readString();
            if (screen != null) screen.label = name;
        }
    }

    /**
     * Dispatches system menu choices 0 to 9; any other id is only logged with its number.
     */
    public final void onMenuAction(int actionId) {
        switch (actionId) {
            case 0:
                this.game.gameClient.inputForm.configure("G\u1ecdi GM",
                        (byte) 7, null);
                this.game.clearSelectDialog();
                break;
            case 1:
                // Any exception from opening the URL is caught and shown as a dialog, so the menu
                // call never throws from here.
                try {
                    this.game.gameClient.openUrl(GameMain.getMidlet().getBugUrl());
                } catch (Exception e) {
                    this.game.dialogBox.show(null,
                            "M\u1edf tr\u00ecnh duy\u1ec7t, h\u00e3y ki\u1ec3m tra c\u00e1c thi\u1ebft l\u1eadp m\u1ea1ng!",
                            (byte)11);
                    e.printStackTrace();
                }
                break;
            case 2: {
                // sceneBusy is set before packet 11004 is sent; the ab screen is then closed and
                // resetState() is called.
                GameCanvas.sceneBusy = true;
                PacketBuffer pb = GameMain.newPacket(11004);
                this.game.gameClient.send(pb);
                this.game.clearSelectDialog();
                this.reset();
                break;
            }
            case 3:  {
                this.sendRetreat();
                this.game.clearSelectDialog();
                break;
            }
            case 4:
                // The menu id 4 is used directly as the new ab screen state.
                this.game.getSelectDialog().open((byte) actionId);
                break;
            case 5: {
                // Switches the ab screen to state 5 before sending packet 10820; sceneBusy is set
                // after the send.
                this.game.getSelectDialog().open((byte) actionId);
                PacketBuffer pb = GameMain.newPacket(10820);
                this.game.gameClient.send(pb);
                GameCanvas.sceneBusy = true;
                break;
            }
            case 6:
                this.game.setSystemState((byte)35);
                break;
            case 7:
                // Shows the fixed text 00:00:00 in a dialog of kind 47.
                this.game.dialogBox.show("Th\u1eddi gian hi\u1ec7n t\u1ea1i", "00:00:00",
                        (byte)47);
                break;
            case 8:
                // Choices 8 and 9 only open confirmation dialogs, of kinds 9 and 62, and take no
                // further action here.
                this.game.dialogBox.show(null,
                        "B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n \u0111\u00f3ng ch\u01b0\u01a1ng tr\u00ecnh?",
                        (byte)9);
                break;
            case 9:
                this.game.dialogBox.show(null,
                        "B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n \u0111\u0103ng xu\u1ea5t v\u00e0 quay tr\u1edf l\u1ea1i menu ch\u00ednh?",
                        (byte)62);
                break;
            default:
                System.out.println(new StringBuffer()
                        .append("----- N\u00fat C\u00e0i \u0111\u1eb7t h\u1ec7 th\u1ed1ng ph\u1ea3n \u1ee9ng ------:")
                        .append(actionId).toString());
                break;
        }
    }

    public final void onRestTimeResult(PacketBuffer pb) {
        // Cleared first, so sceneBusy is released for both outcomes.
        GameCanvas.sceneBusy = false;
        // On success, hours and then minutes are read, playerState is refreshed and a new turn
        // starts. On failure nothing more is read and only a title is shown.
        if (pb.readBoolean()) {
            this.game.playerState.restHours = pb.readByte();
            this.game.playerState.restMinutes = pb.readByte();
            this.game.playerState.refreshAppearance();
            this.game.gameplayScene.startTurn();
        } else {
            this.game.gameplayScene.setTitle("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
        }
    }

    /**
     * Each listed index is checked against gameplayScene.actions; indexes that are out of range or
     * point to an empty slot are skipped and no shortcuts are touched.
     */
    public final void releaseSlots(PacketBuffer pb) {
        byte slotCount = pb.readByte();
        for (int i = 0; i < slotCount; i++) {
            byte slotIdx = pb.readByte();
            if (slotIdx < 0 || slotIdx >= this.game.gameplayScene.actions.length
                    || this.game.gameplayScene.actions[slotIdx] == null) {
                continue;
            }
            // A valid slot is reset to status 0 and marked not equipped before its shortcuts are
            // searched.
            this.game.gameplayScene.actions[slotIdx].status = 0;
            this.game.gameplayScene.actions[slotIdx].equipped = false;
            // clear every shortcut that still points at the released slot
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < this.game.attributeGrid[row].length; col++) {
                    // References use the same -(index + 10) encoding as toggleIllusion, so slot 5
                    // matches -15; matching cells in all three rows are set to 0.
                    if (this.game.attributeGrid[row][col] == -(slotIdx + 10)) {
                        this.game.attributeGrid[row][col] = 0;
                    }
                }
            }
        }
    }

/*
 * Turns key presses, touches and a few server packets on the main map screen into targeting,
 * interaction and movement requests. handleKey is the hub: handlePointer changes touches on HUD
 * rectangles into the same key codes, and it changes touches on the map into tile coordinates that
 * either select an entity through findActor and chooseTarget or request a path through sendPath.
 * Both entry points check the same gates in the same order, and each gate that applies takes the
 * input: a busy scene, a pending info message, the game-over panel, the blocked prompt and an open
 * overlay screen. Selection state is shared through currentTarget, pendingTarget and actors, and
 * finishAction clears attack, collect and follow state before most new actions.
 */
    /**
     * Reads one byte from the packet as the new stage and drops the cached overlay image along
     * with it.
     */
    public final void readFogStage(PacketBuffer packet) {
        this.fogStage = packet.readByte();
        this.overlay = null;
    }

    public final void handleKey(int key) {
        // In system state 30 with sceneBusy set, all input is dropped. Key -5 on the blocked
        // prompt sets sceneBusy, so input stays off until it is cleared elsewhere.
        if (this.game.getSystemState2() == 30 && GameCanvas.sceneBusy)
            return;
        // A pending message takes whatever key was pressed; nothing else runs on that press.
        if (this.lastMessage != null) {
            this.showWelcome();
            return;
        }
        // With the game-over panel up, only -5, -6 and -7 close it, and every key stops here.
        if (this.gameOver) {
            if (key == -5 || key == -6 || key == -7)
                this.hidePanel();
            return;
        }
        if (this.blocked && key != -6) {
            if (key == -5) {
                PacketBuffer packet;
                (packet = GameMain.newPacket(10614)).writeByte(this.game.playerState.col);
                packet.writeByte(this.game.playerState.row);
                this.game.gameClient.send(packet);
                this.blocked = false;
                GameCanvas.sceneBusy = true;
                this.reset();
            }
            return;
        }
        // The overlay receives every key except -6, so -6 always reaches the main menu.
        if (this.active && this.game.optionsMenu != null && this.game.optionsMenu.isActive() &&
                key != -6) {
            this.game.optionsMenu.handleKey(key);
            return;
        }
        switch (key) {
            // Keys -1 to -4 only cancel the current action.
            case -4:
            case -3:
            case -2:
            case -1:
                finishAction();
                return;
            case -5:
                // In cellSize 9 mode, -5 confirms the team target when there is one, then always
                // leaves the mode.
                if (this.cellSize == 9) {
                    if (this.game.pickupMenu.host != null) {
                        this.reset();
                        applyTeamTarget(false);
                    }
                    this.cellSize = 10;
                    return;
                }
                if (this.currentTarget == null)
                    return;
                this.reset();
                // On arena maps only direction-2 entities react to -5.
                if (this.game.mapScene.isArena() && this.currentTarget.direction != 2)
                    return;
                switch (this.currentTarget.direction) {
                    case 3:
                        finishAction();
                        tryStartAttack(this.currentTarget, null);
                        return;
                    case 2:
                        // A direction-2 entity labelled "Door" falls through and does nothing; the
                        // others have their flags applied with 0.
                        if (this.currentTarget.label != null && this.currentTarget.label
                                .equals("Door"))
                            break;
                        sendSelect(this.currentTarget.flags, (byte)0);
                        return;
                    case 1:
                        // Special-code characters are ignored. Selecting yourself re-enters as key
                        // 35 to move to another target, and on event maps any character re-enters
                        // as key 53, which is action slot 4.
                        if (((CharacterSprite)this.currentTarget).isSpecialCode())
                            break;
                        if (this.currentTarget == this.game.playerState) {
                            handleKey(35);
                            return;
                        }
                        if (this.game.mapScene.isEventMap()) {
                            handleKey(53);
                            return;
                        }
                        // Characters at stage 3 or 4 get a four-entry menu with id 25; all others
                        // get the eleven-entry menu with id 10.
                        if (this.currentTarget.stage == 4 ||
                                this.currentTarget.stage == 3) {
                            String[] ss = { "(1) Tomb", "(2) View", "(3) chat", "(4) e-mail"};
                            OptionMenu hud = this.game.hudPanel;
                            this.game.hudPanel.getClass();
                            hud.show(ss, (byte)25, true, true);
                            return;
                        }
                        String[] ss2 = {
                                "(1) View", "(2) chat", "(3) team up", "(4) Bạn bè",
                                "(5) chứng minh của họ( ga bem nhau)", "(6) e-mail",
                                "(7), kinh doanh", "(8) học nghề", "(9) more experienced",
                                "(*) Sau", "(0) hoa"
                        };
                        OptionMenu hud1 = this.game.hudPanel;
                        this.game.hudPanel.getClass();
                        hud1.show(ss2, (byte)10, true, true);
                        return;
                }
                return;
            case -6:
                this.game.hudPanel.show(this.menuNames, (byte)0, false, true);
                return;
            // Each press shows one queued notice. Type 7 uses dialog style 27, type 8 uses 11 and
            // the other listed types use 25; type 4 and unknown types are taken with nothing
            // shown. An empty queue opens category 4.
            case -7: {
                Notice notice;
                if ((notice = NoticeQueue.next()) != null) {
                    switch (notice.type) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            this.game.dialogBox.showMessage(null, notice.text, (byte)25);
                            break;
                        case 4:
                            break;
                        case 7:
                            this.game.dialogBox.showMessage(null, notice.text, (byte)27);
                            break;
                        case 8:
                            this.game.dialogBox.showMessage(null, notice.text, (byte)11);
                            break;
                        default:
                            break;
                    }
                } else {
                    this.openCategory(4);
                }
                return;
            }
            case -8:
                return;
            // Key 35 attacks a pending target off-arena, otherwise it cycles currentTarget through
            // the nearby entities.
            case 35:
                if (this.pendingTarget != null && !this.game.mapScene.isArena()) {
                    finishAction();
                    requestSkillAttack();
                    return;
                }
                if (this.attacking)
                    this.attacking = false;
                clearTicking();
                this.animating = false;
                if (this.dirty2)
                    reset();
                if (this.pendingTarget != null && !this.game.mapScene.isArena()) {
                    this.currentTarget = null;
                    return;
                }
                if (this.actors != null) {
                    BaseEntity target = this.currentTarget;
                    this.currentTarget = null;
                    // The buffer is cleared because the scans below stop at the first null, so
                    // leftover entries would make the list longer.
                    if (this.itemsBuffer == null || this.itemsBuffer.length < this.cooldown)
                        this.itemsBuffer = new BaseEntity[this.cooldown];
                    for (int i = 0; i < this.itemsBuffer.length; i++)
                        this.itemsBuffer[i] = null;
                    // order candidates: type 2 first, then type 3, then type 1
                    int k = 0;
                    int m;
                    for (m = 0; m < this.cooldown && m < this.actors.length &&
                            this.actors[m] != null; m++) {
                        if (this.actors[m].direction == 2)
                            this.itemsBuffer[k++] = this.actors[m];
                    }
                    for (m = 0; m < this.cooldown && m < this.actors.length &&
                            this.actors[m] != null; m++) {
                        if (this.actors[m].direction == 3)
                            this.itemsBuffer[k++] = this.actors[m];
                    }
                    for (m = 0; m < this.cooldown && m < this.actors.length &&
                            this.actors[m] != null; m++) {
                        if (this.actors[m].direction == 1)
                            this.itemsBuffer[k++] = this.actors[m];
                    }
                    // pick the next selectable entity in range after the current one, wrapping around
                    for (m = 0; m < k && m < this.itemsBuffer.length &&
                            this.itemsBuffer[m] != null; m++) {
                        // If currentTarget is not in the ordered list, for example when it is
                        // null, nothing is assigned here and the player becomes the target below.
                        if (this.itemsBuffer[m] == target) {
                            int n = m;
                            int i1;
                            BaseEntity back = null;
                            // Searches forward from the current entry for the next selectable
                            // entity whose manhattanDistance from the player is at most 8, then
                            // wraps to the start. The current entry is never chosen again, so with
                            // one candidate the selection falls back to the player. Example:
                            // ordered [A, B, C] with B current and C at distance 9 gives A, if A
                            // is in range.
                            for (i1 = n + 1; i1 < this.itemsBuffer.length; i1++) {
                                if (this.itemsBuffer[i1] == null)
                                    break;
                                if (isSelectable(this.itemsBuffer[i1]) && manhattanDistance(this.game.playerState, this.itemsBuffer[i1]) <= 8) {
                                    back = this.itemsBuffer[i1];
                                    break;
                                }
                            }
                            if (back == null) {
                                for (i1 = 0; i1 < n && this.itemsBuffer[i1] != null; i1++) {
                                    if (isSelectable(this.itemsBuffer[i1]) &&
                                            manhattanDistance(this.game.playerState, this.itemsBuffer[i1]) <= 8) {
                                        back = this.itemsBuffer[i1];
                                        break;
                                    }
                                }
                            }
                            this.currentTarget = back;
                            break;
                        }
                    }
                    if (this.currentTarget == null)
                        this.currentTarget = this.game.playerState;
                }
                return;
            // Key 42 toggles locked, but the lock stays on only if one of the five entries in
            // skillLevels[2] is nonzero; otherwise it is switched back off and a title message is
            // shown.
            case 42:
                finishAction();
                this.locked = !this.locked;
                if (this.locked) {
                    boolean bl = false;
                    for (int i1 = 0; i1 < 5; i1++) {
                        if (this.game.attributeGrid[2][i1] != 0) {
                            bl = true;
                            break;
                        }
                    }
                    if (!bl) {
                        this.locked = false;
                        String text = new String("Thông số kỹ thuật cần thiết lập sự kết hợp!");
                        setTitle(text);
                        return;
                    }
                    this.chatCol = 0;
                    return;
                }
                return;
            case 48:
                this.game.chatMenu.resetView();
                return;
            // Keys 49 to 56 select slots 0 to 7 of the current action page, e.g. key 51 gives slot
            // 2.
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
                performCellAction(this.game.actionPage, key - 49, false);
                return;
            // Key 57 switches actionPage between 0 and 1.
            case 57:
                this.game.actionPage = (this.game.actionPage + 1) % 2;
                return;

        }
        // Only keys with no case arrive here; every handled key, -8 included, returns earlier.
        System.out.println(new StringBuffer().append("mainMenu_defaultkey")
                .append(key).toString());
    }

    /**
     * Picks the file from the player state divided by 10, e.g. state 25 reads "/md/info_2.d", and
     * keeps its first string. Any failure leaves lastMessage null, so no message gates input.
     */
    public final void loadInfoMessage() {
        try {
            String str = this.game.loadStringArray(
                    new StringBuffer().append("/md/info_")
                            .append(this.game.playerState.state / 10)
                            .append(".d")
                            .toString())[0];
            this.lastMessage = str;
        } catch (Exception e) {
            this.lastMessage = null;
            e.printStackTrace();
        }
    }

    /**
     * Clearing the message opens input again; the welcome dialog appears only for state 1 on a map
     * whose name contains the given substring.
     */
    private void showWelcome() {
        this.lastMessage = null;
        if (this.game.playerState.state == 1 && this.game.mapScene.mapName
                .indexOf("Xin Shoucun") != -1)
            this.game.dialogBox.showMessage(null, "Chao mung den voi the gioi S-T Online! Phim ...  de xem hd nguoi choi moi, Phim ???de xem va chon nhiem vu!", (byte)11);
    }

    /**
     * Clears attack, collect, hunt and follow state and then stops ticking; most new actions call
     * this first so an older action cannot run alongside them.
     */
    public final void finishAction() {
        resetFlags();
        clearTicking();
    }

    /**
     * Used instead of finishAction when a cell is pressed by the auto-hunt: clears attacking
     * (performCellAction restores it when the attack fails) and the locked flag, but keeps the
     * hunt, collect and follow state.
     */
    private void prepareAction() {
        this.attacking = false;
        clearTicking();
    }

    /** Stops the walk in progress (queued steps and waypoints) and auto-follow. */
    private void stopAction() {
        reset();
        stopAutoFollow();
    }

    /** Ends the timed bar started by startEffect. */
    private void resetEffectState() {
        this.autoAttack = false;
    }

    /** Drops the per-battle state before the session reconnects (GameMain.reconnect). */
    public final void dispose() {
        resetBattle();
    }

    /** Centres the view on the player again after the player was moved or changed. */
    /**
     * Called by GameCanvas.onMapEnter (1002) between the player's values and the list of updated
     * maps. No file of the program says what the server puts there, so it reads nothing; the
     * stand-in server sends nothing there.
     */
    public final void applyInfo(PacketBuffer buffer) {
    }

    public final void refresh() {
        updateCamera();
    }

    /** Whether a character of category theirs is friendly to one of category mine: same category. */
    private static boolean isFriendly(byte mine, byte theirs) {
        return mine == theirs;
    }

    /**
     * The collect target is cleared only while collecting; autoAttack is always cleared.
     */
    private void resetFlags() {
        if (this.attacking)
            this.attacking = false;
        if (this.collecting) {
            this.target = null;
            this.collecting = false;
            this.animating = false;
        }
        this.autoAttack = false;
        reset();
        cancelHunt();
        stopAutoFollow();
    }

    /**
     * Checks the same gates in the same order as handleKey, but uses rectangles where handleKey
     * uses key codes.
     */
    public final void pointerPressed(int x, int y) {
        if (this.game.getSystemState2() == 30 && GameCanvas.sceneBusy)
            return;
        if (this.lastMessage != null) {
            showWelcome();
            return;
        }
        if (this.gameOver) {
            if (UiDraw.isInRect(x, y, this.buttonRects[0][0], this.buttonRects[0][1], this.buttonRects[0][2], this.buttonRects[0][3]))
                hidePanel();
            return;
        }
        if (this.active && this.game.optionsMenu != null && this.game.optionsMenu.isActive()) {
            this.game.optionsMenu.handlePointer(x, y);
            return;
        }
        // A touch inside prompt area 3 is always taken and confirms only inside rect 1. Touches
        // outside area 3 fall through to normal handling, whereas blocked keys are dropped.
        if (this.blocked && UiDraw.isInRect(x, y, this.buttonRects[3][0], this.buttonRects[3][1], this.buttonRects[3][2], this.buttonRects[3][3])) {
            if (UiDraw.isInRect(x, y, this.buttonRects[1][0], this.buttonRects[1][1], this.buttonRects[1][2], this.buttonRects[1][3]))
                handleKey(-5);
            return;
        }
        if (this.cellSize == 9) {
            if (UiDraw.isInRect(x, y, this.buttonRects[2][0], this.buttonRects[2][1], this.buttonRects[2][2], this.buttonRects[2][3])) {
                handleKey(-5);
                return;
            }
        }
        // HUD rects are tested in index order and the first hit wins: 0 gives -6, 1 to 9 give keys
        // 49 to 57, 10 gives -7 and 11 gives 35. A hit on any other index is taken with no action.
        for (int i = 0; i < this.damageTable.length; i++) {
            if (UiDraw.isInRect(x, y, this.damageTable[i][0], this.damageTable[i][1], this.damageTable[i][2], this.damageTable[i][3])) {
                switch (i) {
                    case 0:
                        handleKey(-6);
                        return;
                    case 10:
                        handleKey(-7);
                        return;
                    case 11:
                        handleKey(35);
                        return;
                    case 1:
                        handleKey(49);
                        return;
                    case 2:
                        handleKey(50);
                        return;
                    case 3:
                        handleKey(51);
                        return;
                    case 4:
                        handleKey(52);
                        return;
                    case 5:
                        handleKey(53);
                        return;
                    case 6:
                        handleKey(54);
                        return;
                    case 7:
                        handleKey(55);
                        return;
                    case 8:
                        handleKey(56);
                        return;
                    case 9:
                        handleKey(57);
                        return;
                }
                return;
            }
        }
        // Tiles are 16 pixels square; integer division truncates, and the result is cast to byte
        // before the bounds check.
        byte col = (byte)((x - this.offsetX) / 16);
        byte row = (byte)((y - this.offsetY) / 16);
        if (!this.game.mapScene.isInBounds(row, col))
            return;
        BaseEntity betarget = null;
        // Entities are picked from a touch only when nothing is pending or the map is an arena.
        if (this.pendingTarget == null || this.game.mapScene.isArena()) {
            // the tile below the touched one is checked first
            if (row < this.game.mapScene.rows - 2) {
                // The tile below is checked only when row is less than rows - 2. Types are tried
                // in the order 2, 1, 3, unlike the 2, 3, 1 order of key 35. Tapping the current
                // target acts like -5, and tapping any other entity selects it.
                if ((betarget = findActor(row + 1, col, (byte)2)) != null) {
                    if (betarget == this.currentTarget) {
                        handleKey(-5);
                    } else {
                        chooseTarget(betarget);
                    }
                }

                if (betarget == null && (betarget = findActor(row + 1, col, (byte)1)) != null) {
                    if (betarget == this.currentTarget) {
                        handleKey(-5);
                    } else {
                        chooseTarget(betarget);
                    }
                }

                if (betarget == null && (betarget = findActor(row + 1, col, (byte)3)) != null) {
                    if (betarget == this.currentTarget) {
                        handleKey(-5);
                    } else {
                        chooseTarget(betarget);
                    }
                }
            }



            // The touched tile itself is tried next, with the same type order and the same tap
            // rules.
            if (betarget == null && (betarget = findActor(row, col, (byte)2)) != null) {
                if (betarget == this.currentTarget) {
                    handleKey(-5);
                } else {
                    chooseTarget(betarget);
                }
            }

            if (betarget == null && (betarget = findActor(row, col, (byte)1)) != null) {
                if (betarget == this.currentTarget) {
                    handleKey(-5);
                } else {
                    chooseTarget(betarget);
                }
            }
            if (betarget == null && (betarget = findActor(row, col, (byte)3)) != null) {
                if (betarget == this.currentTarget) {
                    handleKey(-5);
                } else {
                    chooseTarget(betarget);
                }
            }
        }
        // When no entity was hit, a tile for which isBlocked returns true gets a path request: the
        // touch point relative to the map origin is stored, actions are cleared and sendPath runs
        // with defaultCodes. For any other tile only a title message is shown.
        if (betarget == null) {
            if (this.game.mapScene.isBlocked(row, col)) {



                this.assistant.reset();
                this.selectedRow = (short)(x - this.offsetX);
                this.selectedCol = (short)(y - this.offsetY);
                finishAction();
                sendPath(col, row, this.defaultCodes);
                this.lockedSkill = true;
                this.loadedMap = false;
            } else {
                String text = new String("Không thể đạt được!");
                setTitle(text);
                return;
            }
        }
    }

    /**
     * Stops attacking, ticking and animation before switching, the same steps key 35 takes. A
     * direction-3 pick is acted on at once: after finishAction, and a refresh of the player's
     * coordinates when its stage is nonzero, it re-enters handleKey(-5), which leads to
     * tryStartAttack.
     */
    private void chooseTarget(BaseEntity picked) {
        if (this.attacking)
            this.attacking = false;
        clearTicking();
        this.animating = false;
        if (this.dirty2)
            reset();
        this.currentTarget = picked;
        if (this.currentTarget.direction == 3) {
            finishAction();
            if (this.game.playerState.stage != 0)
                this.game.playerState.updateCoordinates();
            handleKey(-5);
        }
    }

    /**
     * Reads column and then row, matching the order sendPath receives from handlePointer, and
     * clears the current action before the path request.
     */
    public final void readPosition(PacketBuffer packet) {
        byte b1 = packet.readByte();
        byte b2 = packet.readByte();
        finishAction();
        sendPath(b1, b2, this.directions);
    }

    /**
     * Scans from slot cooldown - 1 downward, so when several selectable entities of the same type
     * share the tile, the highest slot wins.
     */
    private BaseEntity findActor(int row, int col, byte type) {
        int i;
        for (i = this.cooldown - 1; this.actors != null && i >= 0 && i <
                this.actors.length; i--) {
            if (this.actors[i] != null && this.actors[i].direction == type)
                if (isSelectable(this.actors[i]) && this.actors[i].col == col &&
                        this.actors[i].row == row)
                    return this.actors[i];
        }
        return null;
    }

    /**
     * With flag true, a target within distance 8 is sent as packet 10707 with its id and a title
     * message is shown; a farther target does nothing. With flag false, standing on the target's
     * tile sends 10705 and switches to system state 31; anywhere else computeWayfinding runs
     * toward it.
     */
    public final void applyTeamTarget(boolean flag) {
        if (this.game.pickupMenu.host == null)
            return;
        if (flag) {
            if (manhattanDistance(this.game.playerState, this.game.pickupMenu.host) <= 8) {
                PacketBuffer packet10707;
                (packet10707 = GameMain.newPacket(10707)).writeInt(this.game.pickupMenu.host.data.unlockLevel);
                this.game.gameClient.send(packet10707);
                String text2 = new String("Tự động nhat do đã được thiết lập");
                setTitle(text2);
            }
        } else if (this.game.pickupMenu.host.col == this.game.playerState.col && this.game.pickupMenu.host.row == this.game.playerState.row) {
            PacketBuffer packet10705;
            (packet10705 = GameMain.newPacket(10705)).writeInt(this.game.pickupMenu.host.data.unlockLevel);
            this.game.gameClient.send(packet10705);
            this.game.setSystemState((byte)31);
        } else {
            computeWayfinding(this.game.pickupMenu.host);
            return;
        }
    }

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
    /**
     * Checks whether a skill may be used on the given actor.
     * Returns 1 when it may not, 2 when it targets the actor and 3 when it targets the player.
     */
    private int canUseSkill(SaveData2 skill, BaseEntity actor, boolean report) {
        // Cooldown and mana are checked first and return 1 directly, so these two rejections skip
        // the later conversion of 1 into 3 and are reported even for target types other than 1 and
        // 2.
        if (!skill.done) {
            if (report)
                setTitle("Kỹ năng làm mát thời gian chưa đến!");
            return 1;
        }
        // playerState.mp is the value compared against the skill's mana cost.
        if (game.playerState.mp < skill.weight) {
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
            switch (skill.stars) {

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
            if (skill.stars == 1 || skill.stars == 2) {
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

    private boolean tryStartAttack(BaseEntity actor, SaveData2 skill) {
        // A skill with id 0 is handled exactly like a normal attack.
        if (skill != null && skill.kind == 0)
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
            // cloakId, reloads frames and sends message 11014 with the mount item serial.
            if (game.playerState.needsReload) {
                game.playerState.cloakId = 0;
                game.playerState.loadFrames();
                PacketBuffer packet = GameMain.newPacket(11014);
                packet.writeLong(game.gameClient.timestamp.getTimestamp());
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
                    && ((ScreenState) actor).mode == 2) {
                // A direction 3 entity in move mode 2 is not attacked: skills are refused. A plain
                // attack sets it as target, sends message 10505 with its flags and marks the scene
                // busy until handleCollect clears it. Both branches zero startTime so the next
                // request is not delayed.
                ScreenState portal = (ScreenState) actor;
                if (skill != null) {
                    setTitle("Chọn đơn vị không có thể sử dụng kỹ năng này!");
                    if (attacking) attacking = false;
                    clearTicking();
                } else {
                    animating = true;
                    target = portal;
                    PacketBuffer tp = GameMain.newPacket(10505);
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
                attackRange = skill == null ? 2 : (int) skill.flags;

                // Skill 44 never sets animating, even when aimed at another entity.
                if (actor.flags != game.playerState.flags)
                    animating = true;
                if (skill != null && skill.kind == 44)
                    animating = false;

                // Out of range, skill 44 or a target not in stage 3 or 4 makes the player path
                // toward it. It returns false so a later call can retry; on pointer devices
                // startTime restarts the 800 ms gate. An out-of-range stage 3 or 4 target is
                // reported instead and counted as handled.
                if (attackRange != 0
                        && manhattanDistance(game.playerState, actor) > attackRange) {
                    if (skill != null && skill.kind == 44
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
                        PacketBuffer dirMsg = GameMain.newPacket(10401);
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
                    SaveData2 equipSkill = skill;
                    attacking = true;
                }

                if (skill != null) {
                    // Effects and cooldown are applied locally before message 10602 goes out with
                    // the skill id and the target's flags as a non-negative short.
                    applySkillEffect(skill, game.playerState, actor);
                    PacketBuffer fire = GameMain.newPacket(10602);
                    fire.writeInt(skill.kind);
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
                            ScreenState ma = (ScreenState) actor;
                            if (game.playerState.direction == 1
                                    && ma.header.isFinished()) {
                                ma.header.reset();
                                ma.moveState = 2;
                            }
                        }
                        PacketBuffer raw = GameMain.newPacket(10601);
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
        if (game.gameClient.loginData.flags[10]
                && game.mapScene.isLoaded && game.mapScene.isTown()) {
            game.getAudioPlayer().play(0, "/mid/b.mid");
            return;
        }
        if (game.audioPlayer != null) {
            game.audioPlayer.stop();
            // The page menu is updated once more, then dropped as soon as key 10 is off.
            if (!game.gameClient.loginData.flags[10]) {
                game.audioPlayer = null;
            }
        }
    }

    private void playMusic(int track) {
        // Only plays when key 10 is set and the map is not loaded; the path it builds is always
        // /mid/0.mid on channel 1.
        if (game.gameClient.loginData.flags[10]
                && !game.mapScene.isLoaded) {
            game.getAudioPlayer().play(1,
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
    private void applySkillEffect(SaveData2 skill, BaseEntity actor, BaseEntity other) {
        // ---- self-cast: start the cooldown ----
        if (actor.flags == game.playerState.flags) {
            // Only the player's own casts start a cooldown: the timestamp is stored and ready is
            // cleared. canUseSkill then refuses the skill until ready is set again.
            long ts = System.currentTimeMillis();
            SaveData2 slot = skill;
            skill.startedAt = ts;
            slot.done = false;
            slot.tier = 0;
        }

        // ---- skill 9: the caster steps onto the target's cell ----
        if (skill.kind == 9 && other != null) {
            // Skill 9 moves the caster's grid cell to the target's at once. skinTone and hairStyle
            // get a third of the pixel offset, truncated to a byte; for example, dx 30 gives 10.
            CharacterSprite ds = (CharacterSprite) actor;
            ds.moveSteps = 3;
            ds.stepX  = (byte) ((other.pixelX - actor.pixelX) / 3);
            ds.stepY = (byte) ((other.pixelY - actor.pixelY) / 3);
            actor.col = other.col;
            actor.row = other.row;
        }

        // ---- no animation: queue an icon popup instead ----
        if (isAnimationEmpty(loadSkillAnim((int) skill.slot))) {
            // Icons sit on a 16-wide grid: skill 20 gives row (19 / 16) = 1 and column offset (19
            // % 16) << 4 = 48. The icon is drawn 7 px left of and 71 px above the caster when flag
            // is 1, otherwise above the target. Skill 9 gets no icon, and the method returns here
            // either way.
            if (skill.kind != 9) {
                short row16 = (short) ((skill.kind - 1) / 16);
                short col16 = (short) (((skill.kind - 1) % 16) << 4);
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
                && (skill.slot == 27 || skill.slot == 28 || skill.slot == 29))
            return;

        // ---- animations 50 / 51: 51 on the caster, 50 on the target ----
        if (skill.slot == 50 || skill.slot == 51) {
            // Animation 51 plays on the caster and 50 on the target, both owned by the caster.
            effects2.addElement(new Walker(actor.pixelX, actor.pixelY,
                                           loadSkillAnim(51), null, actor));
            effects2.addElement(new Walker(other.pixelX, other.pixelY,
                                           loadSkillAnim(50), null, actor));
            return;
        }

        // ---- projectile from caster to target ----
        if (skill.sold) {
            // The Walker travels from the caster's pixel position to the target's, carrying the
            // skill animation and its impact effect.
            effects2.addElement(new Walker(actor.pixelX, actor.pixelY,
                                           other.pixelX, other.pixelY,
                                           loadSkillAnim((int) skill.slot),
                                           loadSkillAnim((int) skill.count)));
            return;
        }

        // ---- effect on the caster or on the target ----
        if (skill.flag == 1) {
            // Flag 1 places the effect on the caster. Animation 23 on an active caster uses the
            // preloaded appear animation instead of loading one.
            if (skill.slot == 23 && actor.active) {
                effects2.addElement(new Walker(actor.pixelX, actor.pixelY,
                                               appearAnim, null, actor));
            } else {
                effects2.addElement(new Walker(actor.pixelX, actor.pixelY,
                                               loadSkillAnim((int) skill.slot),
                                               loadSkillAnim((int) skill.count), actor));
            }
        } else {
            // Any other flag places the effect on the target.
            effects2.addElement(new Walker(other.pixelX, other.pixelY,
                                           loadSkillAnim((int) skill.slot),
                                           loadSkillAnim((int) skill.count), actor));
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

/*
 * Turns incoming battle packets into changes to the shared GameCanvas state: skill results, hit
 * and finish notices, HP, energy and stat values, and the selection of a battle unit. Each handler
 * reads its PacketBuffer fields in a fixed order, so reads must not be reordered, and several
 * handlers stop reading once an actor lookup fails. Target tracking runs through activeTargets and
 * currentTarget: a successful skill result refills the list through handleAttackResult, and hit or
 * finish notices prune it through removeTargetFromList, which promotes the next living entry or
 * falls back to the player. It also centres the map camera on the player at turn start and draws
 * the party list with HP and MP bars.
 */
// Handles skill results, hit and status updates, target selection, HP and stat changes,
// camera placement for the map view, and drawing of the party list.
    /**
     * The first byte is the result code. Code 0 carries a target count, one block per target
     * parsed by handleAttackResult, and then an energy cost. Codes 1 to 8 show fixed messages, and
     * any other code, negative ones included, shows a generic failure with the code appended.
     */
    public final void handleSkillResult(PacketBuffer packet) {
		SaveData2 action;
		byte result;
		// elapsedMillis is refreshed from startMillis before any parsing, so it is current even
		// when the result is a failure.
		game.elapsedMillis = (int)(System.currentTimeMillis() - game.lastSkillClock);
		
        switch(result = packet.readByte()) {
            case 0:
				int targetCount = packet.readByte();
	            
				// Cleared before the loop so the list holds only the targets of this result.
				activeTargets.removeAllElements();
				for (int j = 0; j < targetCount; j++) {
				    handleAttackResult(packet, true);
				}
				
				int cost = packet.readShort();
				// Energy is clamped at zero: 30 energy with a cost of 45 gives -15, which is
				// stored as 0.
				game.playerState.energy -= cost;
				if (game.playerState.energy < 0){
					game.playerState.energy = 0; 
				}
            break;

            case 1:
                setTitle("Đã không tìm hiểu kỹ năng này!");
            break;

            case 2:
                setTitle("Làm mát thời gian chưa đến!");
            break;

            case 3:
                setTitle("Việc sử dụng sai lầm của đối tượng!");
            break;

            case 4:
                setTitle("Thường các kỹ năng không thể sử dụng!");
            break;
			
            case 5:
                setTitle("Thiếu kỹ năng sử dụng khoảng cách!");
            break;

            case 6:
                setTitle("Kỹ năng sử dụng đối tượng trong một trạng thái đặc biệt!");
            break;
			
            case 7:
                setTitle("Hình thức tấn công là không đúng!");
            break;
			
            case 8:
                setTitle("Không phải ma thuật!");
            break;

            default:
                setTitle("Kỹ năng phát hành không thành công:" + result);
        }
		
		// Only positive failure codes carry one more byte, the slot index into actions. A negative
		// code reads nothing further.
		if(result > 0) {
			animating = false;
		
			action = actions[packet.readByte()];
			action.expiresAt = 0L;
            action.active = true;
            action.tier = 17;
		}
	}

	public final void clearCurrent() {
		currentTarget = null;
        if(attacking) {
            attacking = false;
        }

		clearTicking();
	}

	
    /**
     * Packet layout: actor id (short), amount (short), entry count (byte), then per entry a string
     * and two unsigned bytes, then a flag byte and, if the flag is nonzero, two position bytes.
     * The id is looked up as its decimal string in mapScene.actors, and when no actor matches,
     * none of the rest is read.
     */
    public final void onSkillHit(PacketBuffer packet) {
		ScreenState sprite;
		if((sprite = (ScreenState)game.mapScene.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null
        ){
            // When the hit actor is the current target, the attack stops before the list is
            // pruned, so removeTargetFromList can pick a replacement.
            boolean same = sprite == currentTarget;
			if(same) {
                if(attacking) {
                    attacking = false;
                }

                clearTicking();
            }
			
			removeTargetFromList(sprite);
			short amount = packet.readShort();

            // The amount is added to the player's frameTime and shown above the player: 76 pixels
            // up when log entries follow, 60 pixels up otherwise.
            game.playerState.frameTime += amount;
            byte entryCount = packet.readByte();
            if(entryCount > 0) {
                floatTexts.addElement(new DamageEffect(amount, game.playerState.pixelX, (short)(game.playerState.pixelY - 76), (byte)7));
				String log = "";
                int i = 0;
                // Entries are joined with ";", so two entries give "A(3/5);B(1/2)". Masking with
                // 255 shows a raw byte of -56 as 200.
                while(i < entryCount) {
                    if(i != 0) {
						log = new StringBuffer().append(log).append(";").toString();
                    }

					log = new StringBuffer().append(log).append(packet.readString())
						.append("(").append(packet.readByte() & 255).append("/").append(packet.readByte() & 255).append(")").toString();
                    ++i;
                }
				int lifetime = 28;
				announcement = log;
				announceTime = 0;
				announceDuration = (byte)lifetime;
            }
            else {
                floatTexts.addElement(new DamageEffect(amount, game.playerState.pixelX, (short)(game.playerState.pixelY - 60), (byte)7));
            }
			
			// A zero flag recomputes coordinates and sets stage 3. Otherwise the first byte read
			// goes to the second argument of setPosition and the next byte to the first argument,
			// then stage is set to 4.
			if(packet.readByte() == 0) {
				sprite.updateCoordinates();
				sprite.stage = 3;
			}
            else {
				byte second = packet.readByte();
                sprite.setPosition(packet.readByte(), second);
                sprite.stage = 4;
            }
			
            // For units that are not flipped, or that are of kind 2, the running hit animation
            // jumps to its end.
            if(!sprite.flipped || sprite.kind == 2) {
                sprite.hitCell.skipToEnd();
            }

			// While alertPending is set, each hit refreshes lastAutoTime.
			if(alertPending){
                lastAutoTime = System.currentTimeMillis();
			}
        }
	}

    /**
     * Same layout and handling as onSkillHit without the amount and log fields. Here the target is
     * removed from the list after the position update, not before.
     */
    public final void onSkillFinish(PacketBuffer packet) {
		ScreenState sprite;
		if((sprite = (ScreenState)game.mapScene.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null
        ){
			boolean wasTarget = sprite == currentTarget;
			if(wasTarget) {
                if(attacking) {
                    attacking = false;
                }

                clearTicking();
            }
			
            if(packet.readByte() == 0) {
				sprite.updateCoordinates();
				sprite.stage = 3;
			}
            else {
				byte second = packet.readByte();
                sprite.setPosition(packet.readByte(), second);
                sprite.stage = 4;
            }
			
            if(!sprite.flipped || sprite.kind == 2) {
                sprite.hitCell.skipToEnd();
            }
			
			removeTargetFromList(sprite);
        }
	}

	/**
	 * Removes only the first list entry whose flags match the sprite. A replacement target is
	 * searched for only when the removed sprite was currentTarget and was actually in the list.
	 */
	private void removeTargetFromList(ScreenState sprite) {
		BaseEntity entity;
		boolean removed = false;

        for(int i = 0; i < activeTargets.size(); ++i) {
			entity = (BaseEntity)activeTargets.elementAt(i);
			if(entity != null && (entity.flags == sprite.flags)) {
				activeTargets.removeElementAt(i);
				removed = true;
				break;
			}
        }
		
		if(currentTarget != null && (currentTarget.flags == sprite.flags)) {
			currentTarget = null;
			// pick the next living target that is still in the list
			if(removed && activeTargets.size() > 0) {
				int i = 0;
                while(i < activeTargets.size()) {
					entity = (BaseEntity)activeTargets.elementAt(i);
					// A candidate must be flipped and must not be in stage 3 or 4, the stages set
					// by the hit and finish handlers.
					if(entity != null && entity.flipped && entity.stage != 4 && entity.stage != 3) {
						currentTarget = entity;
						break;
					}

                    ++i;
                }
            }

			// The chosen target is kept only if the removed sprite's id still maps to a flipped
			// actor. Otherwise currentTarget falls back to playerState and animating is cleared.
			if(currentTarget != null && (entity = (BaseEntity)game.mapScene.actors.get(new StringBuffer().append(sprite.flags).append("").toString())) != null && entity.flipped) {
            }
            else {
				currentTarget = game.playerState;
				animating = false;
            }

            if(dirty2) {
                reset();
            }
        }
    }

    /**
     * Clears animating only when the cleared status belongs to the current target's id.
     */
    public final void onStatusClear(PacketBuffer packet) {
        short id = packet.readShort();
        if(animating && currentTarget != null && (currentTarget.flags == id)) {
            animating = false;
        }
    }

	
    /**
     * The actor map is keyed both by the id and by "-" followed by the id, so both keys are tried.
     * selectBattleUnit ignores a null result.
     */
    public final void onTargetSelect(PacketBuffer packet) {
        short id = packet.readShort();
        CharacterSprite ent = (CharacterSprite)game.mapScene.actors.get(new StringBuffer().append(id).append("").toString());
        if(ent == null) {
            ent = (CharacterSprite)game.mapScene.actors.get(new StringBuffer().append("-").append(id).toString());
        }

		selectBattleUnit(ent);
    }

	
	/**
	 * Clears the unit's flags and cells and zeroes its hp. Units are compared with the player by
	 * absolute flags, so the negative-keyed variant also counts as the player.
	 */
	public final void selectBattleUnit(CharacterSprite unit) {
		if(unit == null) {
			return;
		}
		
		BaseEntity entity = unit;
		entity.active = false;
		entity.locked = false;
		entity.selected = false;
		unit.blocked = false;
		entity.bottomCell = null;
		entity.rightCell = null;
		entity.leftCell = null;
		unit.posX = 0;
		if(Math.abs(unit.flags) == Math.abs(game.playerState.flags)) {
            // On a repeat selection of the player while busy, it only opens the options menu once:
            // it creates the menu lazily, sets active and switches to system state 30. It then
            // returns before any death handling.
            if(busy) {
				if(pendingTarget == null && !active && game.getSystemState2() != 1) {
					if(game.optionsMenu == null) {
						game.optionsMenu = new OptionMenu();
					}

					active = true;
					if(game.getSystemState2() != 30) {
						game.setSystemState((byte)30);
					}
                }

                return;
			}

			// First selection of the player: busy is set, the current mapId is stored in
			// sceneId (the corpse's map, as the ghost reads it), and any running hit animation is cut
			// short before clearSelection.
			busy = true;
            sceneId = game.mapScene.mapId;
            if(unit.hitCell != null) {
				unit.hitCell.skipToEnd();
			}

			finishAction();
		}

		// Death handling starts only when no hit animation is running. Flipped units get stage 3
		// and a death animation, copied the first time from deathAnim2 and rewound after that.
		// Other units get stage 4.
		if(unit.hitCell == null || unit.hitCell.isFinished()) {
			unit.effect.skipToEnd();
			unit.shadow.skipToEnd();
			if(unit.flipped) {
				unit.stage = 3;
                if(unit.hitCell == null) {
                    unit.hitCell = deathAnim2.copy();
                }
                else {
					unit.hitCell.reset();
                }
            }
            else {
				unit.stage = 4;
            }
        }
	}

	
	/**
	 * When the player's "-" keyed actor exists and the map matches the gameplay scene, the route
	 * is computed locally. Otherwise the scene id is sent in packet 10207 and sceneBusy is set
	 * until a reply arrives.
	 */
	public final void requestSkillAttack() {
		CharacterSprite ent;
		if((ent = (CharacterSprite)game.mapScene.actors.get(new StringBuffer().append("-").append(game.playerState.flags).toString())) != null && game.mapScene.mapId == game.gameplayScene.sceneId) {
			computeWayfinding(ent);
		}
		else {
			PacketBuffer packet = GameMain.newPacket(10207);
			packet.writeShort(game.gameplayScene.sceneId);
			game.gameClient.send(packet);
			GameCanvas.sceneBusy = true;
		}
	}

	/**
	 * WayfindingScreen's NPC and monster lists, for a target on another map: the route to map
	 * mapId is asked for with 10207, as requestSkillAttack and the map page do, and handlePath
	 * walks it. col and row are the target's cell there; on its own map the list walks to it with
	 * sendPath.
	 */
	public final void startAutoPath(short mapId, byte col, byte row) {
		PacketBuffer packet = GameMain.newPacket(10207);
		packet.writeShort(mapId);
		game.gameClient.send(packet);
		GameCanvas.sceneBusy = true;
	}

	
    /**
     * Per entry the id is read first, and the kind byte and value are read only when the actor is
     * found. change stays 0 for a missing actor, so its battle slot is left unchanged.
     */
    public final void applyHpChanges(PacketBuffer packet) {
        short count = packet.readShort();
        for(int n = 0; n < count; ++n) {
            short id = packet.readShort();
            BaseEntity entity = (BaseEntity)game.mapScene.actors.get(new StringBuffer().append(id).append("").toString());
			short change = 0;
			if(entity != null) {
                // The screen shakes for 14 frames when the player is affected outside battle
                // state.
                if(entity.flags == game.playerState.flags && !isInBattleState()) {
                    game.shakeFrames = 14;
                }

                switch(packet.readByte()) {
                    case 0:
						if(entity.flags == game.playerState.flags) {
							// Kind 0 shows a zero popup in style 5, for the player only.
							floatTexts.addElement(new DamageEffect((short)0, entity.pixelX, (short)(entity.pixelY - 60), (byte)5));
                        }
                    break;

                    case 1:
						change = packet.readShort();
                        if(entity.flags == game.playerState.flags) {
							floatTexts.addElement(new DamageEffect(change, entity.pixelX, (short)(entity.pixelY - 60), (byte)1));
						}
                        else if(change < 0 && currentTarget != null && (entity.flags == currentTarget.flags)) {
							floatTexts.addElement(new DamageEffect(change, entity.pixelX, (short)(entity.pixelY - 50), (byte)1));
                        }
                    break;

                    case 2:
						change = packet.readShort();
						if(entity.flags == game.playerState.flags) {
							floatTexts.addElement(new DamageEffect(change, entity.pixelX, (short)(entity.pixelY - 60), (byte)3));
                        }
                        else if(change < 0 && currentTarget != null && (entity.flags == currentTarget.flags)) {
							floatTexts.addElement(new DamageEffect(change, entity.pixelX, (short)(entity.pixelY - 50), (byte)3));
                        }
                    break;

                    default:
                    break;
                }

				// Kinds 1 and 2 both apply the signed change: hp 120 with change -35 becomes 85,
				// and the matching battle slot's y also drops by 35.
				entity.posX += change;
            }

			if(game.teamMembers != null) {
				for(int j = 0; j < game.teamMembers.length; ++j) {
					if(game.teamMembers[j] != null && game.teamMembers[j].level == id) {
						DataRecord2 record = (game.teamMembers[j]);
						record.y += change;
						break;
					}
				}
            }
        }
    }

	
    /**
     * Phase comes from the packet, and refreshState runs at every multiple of 10, 0 included. At
     * exactly 10 the new skill goes into the first zero cell of slotGrid rows 0 and 1. Its data is
     * read only when a free cell exists.
     */
    public final void onSkillLevelUp(PacketBuffer packet) {
		(game.playerState).aura.reset();
		game.playerState.phase = packet.readByte();
		if(game.playerState.phase % 10 == 0) {
			loadInfoMessage();
		}
        if(game.playerState.phase == 10) {
            // put the new skill into the first free shortcut slot
            for(int p = 0; p < 2; ++p) {
                for(int q = 0; q < game.attributeGrid[p].length; ++q) {
                    if(game.attributeGrid[p][q] == 0) {
						// The grid stores the negated value frameBase + 10. For example, a
						// frameBase of 3 is stored as -13.
						game.attributeGrid[p][q] = -(frameBase + 10);
                        SaveData2 slot = actions[frameBase];
                        slot.grade = 1;
                        // The short price is scaled by 100, so 25 becomes 2500.
                        slot.price = packet.readShort() * 100;
                        slot.weight = packet.readShort();
                        slot.flags = packet.readByte();
                        slot.title = packet.readString();
                        actions[frameBase].active = true;
                        actions[frameBase].tier = 17;
                        return;
                    }
                }
            }
        }
	}

    /**
     * Sets hp and maxHp to the same value and advances phase. For a missing actor only a console
     * line is printed and the value is not read.
     */
    public final void onSkillStateUpdate(PacketBuffer packet) {
        short id = packet.readShort();
		CharacterSprite unit;
		if((unit = (CharacterSprite)game.mapScene.actors.get(new StringBuffer().append(id).append("").toString())) == null) {
            System.out.println("\n\n\n\n\n\n\nFuck,no oo\n\n\n\n\n\n\n");
        }
        else {
            short value = packet.readShort();
			unit.posX = value;
			unit.posY = value;
			unit.phase++;
            if(unit.flipped) {
				(unit).aura.reset();
            }
        }
    }

	
    /**
     * kind 1 sets energy and any other kind sets hp. The value is read even when the actor is
     * missing, so battle slots are still updated.
     */
    public final void applyStatValue(PacketBuffer packet, int kind) {
		short id = packet.readShort();
        BaseEntity ent = (BaseEntity)game.mapScene.actors.get(new StringBuffer().append(id).append("").toString());
		
        short val = packet.readShort();
		if(ent != null) {
			if(kind == 1) {
				// Masking reads the short as unsigned: a raw -1 becomes 65535.
				ent.energy = (val & '\uffff');
			} else {
				ent.posX = (val & '\uffff');
			}
		}

        // Slots get the raw signed value: height for kind 1, y otherwise.
        if(game.teamMembers != null) {
            for(int i = 0; i < game.teamMembers.length; ++i) {
                if(game.teamMembers[i] != null && game.teamMembers[i].level == id) {
					DataRecord2 record = (game.teamMembers[i]);
                    if(kind == 1) {
						record.height = val;
						break;
					}

					record.y = val;
					break;
                }
            }
        }
    }

	
    /**
     * Drops all per-battle state. It expects every Vector field to have been created, since each
     * one is emptied here.
     */
    private void resetBattle() {
        lastMessage = null;
		activeEffect = null;
		(game.playerState).offsetY2 = 0;
		bannerCount = (short)0;
        cells = null;
		actors = null;
		itemsBuffer = null;
        index = 0;
        cooldown = 0;
		actionQueue.removeAllElements();
		effects.removeAllElements();
		floatingTexts.removeAllElements();
		effectQueue.removeAllElements();
		hitList.removeAllElements();
		iconEffects.removeAllElements();
		floatTexts.removeAllElements();
		activeTargets.removeAllElements();
        currentTarget = null;
        animating = false;
		monsters = null;
		overlay = null;
        // reset() runs only while dirty2 is set, as in removeTargetFromList.
        if(dirty2) {
            reset();
        }
		
        attacking = false;
        blocked = false;
        pendingText = null;
        MapManager scene;
        // lastPvpTime is zeroed only for map ids from 6000 up to, but not including, 10000.
        if(game.mapScene != null && ((scene = game.mapScene).mapId >= 6000 && scene.mapId < 10000)) {
            lastPvpTime = 0L;
        }
    }

	
    /**
     * Centres the player, then clamps each axis to the range offset..0. With a screen width of
     * 240, a player at x 100 gives 120 - 100 = 20, which is clamped to 0. A player at x 900 on a
     * map with offsetX -600 gives -780, which is clamped to -600.
     */
    private void updateCamera() {
		game.mapScene.viewX = (short)((GameCanvas.getScreenWidth() >> 1) - game.playerState.pixelX);
		game.mapScene.viewY = (short)((GameCanvas.getScreenHeight() >> 1) - game.playerState.pixelY);
		
        if(game.mapScene.viewY > 0) {
			game.mapScene.viewY = 0;
		}
		
        if(game.mapScene.viewY < game.mapScene.offsetY) {
			game.mapScene.viewY = game.mapScene.offsetY;
		}
		
        if(game.mapScene.viewX > 0) {
			game.mapScene.viewX = 0;
		}
		
        if(game.mapScene.viewX < game.mapScene.offsetX) {
			game.mapScene.viewX = game.mapScene.offsetX;
		}
		
		offsetX = (game.mapScene.viewX);
		offsetY = (game.mapScene.viewY);
    }

    /**
     * Must run after the player's pixel position is set, since the camera is centred on it. The
     * notices below are gated by loggedIn, which is set to true at the end.
     */
    public final void startTurn() {
        updateCamera();
        index = (short)0;
        currentTarget = null;
        if(dirtyRows != null) {
            for(int i = 0; i < dirtyRows.length; ++i) {
                dirtyRows[i] = false;
            }
        }
		
        // Shows a welcome message containing the stored login name and password, then clears busy
        // so it is shown once.
        if(game.gameClient.busy) {
			String message;
			message = new StringBuffer()
				.append("Chào mừng đến với cuộc hành trình không gian-thời gian tuyệt vời OL, xin nhớ tên người dùng đăng nhập của bạn: Я6")
				.append(game.gameClient.loginData.playerName).append("Ψ, password: Я6").append(game.gameClient.loginData.nickname).append("Ψ \n").toString();
			MessageBox dialog = game.dialogBox;
            dialog.showMessage(null, message, (byte)11);
            game.gameClient.busy = false;
		}

        // The touch-screen notice needs pointer events, a loginCount below 3 and a client status
        // other than 1019.
        if(!game.loggedIn && GameCanvas.hasPointerEvents && game.gameClient.loginData.loginCount < 3) {
            if (game.gameClient.getChannel() != 1019) {
                String message;
                message = "Một phần của màn hình cảm ứng điện thoại di động có thể không nhấp chuột vào thanh phím tắt, menu chính bạn có thể thay đổi các thiết lập hiệu suất màn hình trong một nhà nước không đầy đủ. Bây giờ bạn cần phải chuyển sang tình trạng này?";
                MessageBox dialog = game.dialogBox;
                dialog.showMessage(null, message, (byte)53);
            }
        }
		
        // When permissions[1] is false, packet 11003 is sent with the byte 3 and a tip is shown.
        if(!game.loggedIn && !game.gameClient.loginData.flags[1]) {
			PacketBuffer packet;
			(packet = GameMain.newPacket(11003)).writeByte((byte)3);
			game.gameClient.send(packet);
			MessageBox dialog = game.dialogBox;
            dialog.showMessage("Mẹo", "Bạn phải mở \"màn hình máy nghe nhạc\" tính năng, một số player sẽ không được hiển thị.", (byte)11);
        }
		
        alarmCounter = (byte)0;
        game.loggedIn = true;
        updateSound();
    }

    /**
     * Uses the same condition as the busy branch of selectBattleUnit, but sets the player to stage
     * 4 instead of switching system state.
     */
    public final void checkAutoAttack() {
        if(this.busy && this.pendingTarget == null && this.active == false) {
            if(game.optionsMenu == null) {
                game.optionsMenu = new OptionMenu();
            }
            this.active = true;
            game.playerState.stage = 4;
        }
    }

    /**
     * Returns param1 unchanged when the difference would be negative: (5, 3) gives 2, and (3, 5)
     * gives 3.
     */
    private static int subtractFloorZero(int param1, int param2) {
        return param1 - param2 < 0 ? param1 : param1 - param2;
    }

    
    /**
     * Returns the y coordinate below the last row drawn. The player's own record draws only a star
     * when enabled and does not advance top, while every other record takes 21 pixels.
     */
    private int drawTargetList(int left, int top, int extent, Graphics g) {
        if(game.teamMembers == null) {
			return top;
        }

        if(game.teamMembers.length == 0) {
            return top;
        }
        for(int i = 0; i < game.teamMembers.length; ++i) {
            DataRecord2 record;
            if((record = (game.teamMembers)[i]) != null) {
                if(record.level == game.playerState.flags) {
                    if(record.enabled) {
                        UiDraw.drawImageRegion(22, 0, 
                        GameImages.littleStar, UiLayout.iconRects[0][0], UiLayout.iconRects[0][1], UiLayout.iconRects[0][2], UiLayout.iconRects[0][3], g);
                    }

                }
                else {
                    // The current target's row gets the selection frame, one pixel higher. Other
                    // rows get the cursor image.
                    if(currentTarget != null && currentTarget.flags == record.level) {
                        g.drawImage(selectBlank2, 0, (top - 1), 20);
                    }
                    else {
                        g.drawImage(cursorImage, 1, (top), 20);
                    }

					// Type 0 uses stageImages[2] and other types use stageImages[1]. buttonRects
					// is indexed by type.
					UiDraw.drawImageRegion(1, (top - 2), GameImages.stageImages[record.type == 0 ? 2 : 1], 
						UiLayout.buttonRects[record.type][0], UiLayout.buttonRects[record.type][1], UiLayout.buttonRects[record.type][2], UiLayout.buttonRects[record.type][3], g);
					Animation equip;
                    // An equipment icon is drawn when record.x is positive. Its image comes from
                    // the first frame of the equip animation, placed with the offsets and source
                    // rectangle from tileMap.
                    if(record.x > 0 && (equip = game.getEquipFrame(record.x, 0, 0, false, 0)) != null) {
						short imageId;
                        Image image;
                        if((image = GameImages.stageImages[imageId = (equip.getFrame(0)).getImageId()]) != null) {
                            short[] rect = GameImages.tileMap[imageId];
                            UiDraw.drawImageRegion((int)(1 + rect[0]), (int)(top - 2 + rect[1]), image, rect[2], rect[3], rect[4], rect[5], g);
                        }
                    }

                    if(record.enabled) {
						UiDraw.drawImageRegion(19, (top - 3),
							GameImages.littleStar, UiLayout.iconRects[0][0], UiLayout.iconRects[0][1], UiLayout.iconRects[0][2], UiLayout.iconRects[0][3], g);
                    }
					// HP bar, then MP bar, at most 14 pixels wide
					int barWidth;
					// Bar width is y scaled to 14 pixels: y 30 over width 120 gives 3. A width of
					// 0 or less draws 1 pixel. Each bar is two one-pixel lines of different
					// colours.
					barWidth = record.width <= 0 ? 1 : Math.min(14, 14 * record.y / record.width);
					g.setColor(15865344);
					g.fillRect(16, (top + 9), barWidth, 1);
                    g.setColor(7348480);
					g.fillRect(16, (top + 10), barWidth, 1);
                    if(record.count <= 0) {
						barWidth = 1;
                    }
                    else {
						// The MP bar uses height over count, with the same 14-pixel scale and the
						// same 1-pixel fallback.
						barWidth = Math.min(14, 14 * record.height / record.count);
                    }

					g.setColor(62435);
					g.fillRect(16, (top + 12), barWidth, 1);
                    g.setColor(617900);
					g.fillRect(16, (top + 13), barWidth, 1);
                    top += 21;
                }
            }
        }

        return top;
    }

/*
 * Runs the battle scene's on-screen state and the automatic hunting loop for the local player.
 * Server packets are applied to map actors, to the item and card slots, and to a short timed
 * banner text. Each handler reads its fields from a PacketBuffer in a fixed order and finds actors
 * in the map scene by turning a short id into a string key. startHunt stores the chosen actions
 * and a deadline. handleHuntTarget then uses those actions in turn for each target the server
 * names, and cancelHunt tells the server to stop only while a hunt is pending.
 */
/**
 * Nearly every method dereferences game, which starts as null, so it must be assigned before these
 * methods are called.
 */
	/**
	 * The frame index (animTick % 6) / 2 runs 0, 0, 1, 1, 2, 2, so each of the three marker frames
	 * is held for two ticks; for example, animTick 10 gives 4 / 2 = 2.
	 */
	private void drawTarget(CharacterSprite sprite, int x, int y, Graphics g) {
	if (sprite == this.currentTarget) {
	int frame;
	// Centres the frame rectangle on x by subtracting half its width, and lifts it by half its
	// height plus 5; the source x in selectBlank3 is shifted by 95.
	UiDraw.drawImageRegion(x - (UiLayout.cursorFrames[frame = (GameCanvas.frameCounter % 6) / 2][2] >> 1), y - (UiLayout.cursorFrames[frame][3] >> 1) - 5, this.selectBlank3, 95 + UiLayout.cursorFrames[frame][0], UiLayout.cursorFrames[frame][1], UiLayout.cursorFrames[frame][2], UiLayout.cursorFrames[frame][3], g);
	// 16711680 is 0xFF0000, pure red, so the target's name is drawn in red.
	g.setColor(16711680);
	// Places the name one text line above the top of mapImage, which is drawn below.
	this.drawPlayerName(sprite, x, y - this.mapImage.getHeight() - UiLayout.lineHeight, g);
	}

	// Anchor 17 is HCENTER | TOP, and the image is lifted by its own height, so its bottom edge
	// sits on y for every sprite.
	g.drawImage(this.mapImage, x, y - this.mapImage.getHeight(), 17);
	}

   /**
    * Replacing the text resets announceTime, so a new message always gets the full duration
    * instead of whatever time the previous one had left.
    */
   public final void setTitle(String text) {
      this.announcement = text;
      this.announceTime = 0;
      this.announceDuration = 14;
   }

   /**
    * Only direction 0 of rows 0 and 1 is loaded from resources; the other directions are copies,
    * so each direction keeps its own animation state. Row 2 is made up entirely of copies of the
    * row 0 animation. All paths are built from the player's classId.
    */
   public final void loadGhostImages() {
      this.game.playerState.ghostAnims = new Animation[3][4];

      int dir;
      for(dir = 0; dir < 4; ++dir) {
         if (dir == 0) {
            this.game.playerState.ghostAnims[0][0] = this.game.animationLoader.load((new StringBuffer()).append("/action/ghost").append(this.game.playerState.classId).append(".d").toString());
         } else {
            this.game.playerState.ghostAnims[0][dir] = this.game.playerState.ghostAnims[0][0].copy();
         }
      }

      for(dir = 0; dir < 4; ++dir) {
         if (dir == 0) {
            this.game.playerState.ghostAnims[1][0] = this.game.animationLoader.load((new StringBuffer()).append("/action/ghost").append(this.game.playerState.classId).append("_movind.d").toString());
         } else {
            this.game.playerState.ghostAnims[1][dir] = this.game.playerState.ghostAnims[1][0].copy();
         }
      }

      for(dir = 0; dir < 4; ++dir) {
         this.game.playerState.ghostAnims[2][dir] = this.game.playerState.ghostAnims[0][0].copy();
      }

      this.barImage = GameImages.loadFromResource((new StringBuffer()).append("/image/ghost").append(this.game.playerState.classId).append(".png").toString());
   }

   /**
    * Undoes the ghost state: removes the actor keyed by the negated player slot, clears the target
    * and selection fields, and drops the ghost animations and barImage that loadGhostImages
    * created.
    */
   private void reset2() {
      this.busy = false;
      this.game.mapScene.removeActorById((short)(-this.game.playerState.flags));
      this.index = 0;
      this.cooldown = 0;
      this.currentTarget = null;
      this.animating = false;
      // refresh runs after currentTarget and engaged have been cleared but before pendingTarget is
      // cleared.
      this.refresh();
      this.pendingTarget = null;
      this.active = false;
      this.sceneId = (short)(-1);
      this.blocked = false;
      this.game.optionsMenu = null;
      this.game.playerState.ghostAnims = (Animation[][])null;
      this.barImage = null;
   }

   /**
    * Wrapped lines fill free slots from the top. Once all slots are full, each new line pushes the
    * oldest one out.
    */
   public final void addMessage(int pathId, String text) {
      this.lastRefreshTime = System.currentTimeMillis();
      // The buffer is created on first use, with 3 lines on large screens and 2 otherwise, and its
      // size stays fixed after that.
      if (this.chatLines == null) {
         byte lineCount;
         if (GameCanvas.wideScreen) {
            lineCount = 3;
         } else {
            lineCount = 2;
         }

         this.chatLines = new DataRecord[lineCount];
         this.cachedPathIds = new int[lineCount];
      }

      String[] lines = UiDraw.wrapText(text, GameCanvas.getScreenWidth() - 3, UiLayout.font);

      for(int line = 0; line < lines.length; ++line) {
         for(int slot = 0; slot < this.chatLines.length; ++slot) {
            DataRecord record;
            (record = new DataRecord()).value = lines[line];
            if (this.chatLines[slot] == null) {
               this.chatLines[slot] = record;
               this.cachedPathIds[slot] = pathId;
               break;
            }

            // all slots taken: scroll up and put the new line last
            if (slot == this.chatLines.length - 1) {
               for(int k = 0; k < this.chatLines.length; ++k) {
                  if (k < slot) {
                     this.chatLines[k] = this.chatLines[k + 1];
                     this.cachedPathIds[k] = this.cachedPathIds[k + 1];
                  } else {
                     this.chatLines[k] = record;
                     this.cachedPathIds[k] = pathId;
                  }
               }
            }
         }
      }

   }

   /**
    * The panel width is five-sixths of the screen; on a 240-pixel screen that is 200 wide, and x
    * is (240 - 200) >> 1 = 20, because >> binds more loosely than minus.
    */
   public final void showPanel(String title, String body) {
      this.dialogTitle = title;
      this.dialogBody = body;
      this.dialogW = GameCanvas.getScreenWidth() - GameCanvas.getScreenWidth() / 6;
      this.dialogX = GameCanvas.getScreenWidth() - this.dialogW >> 1;
      // The body is wrapped with 10 pixels of margin on each side, and two extra lines are counted
      // on top of the wrapped ones.
      int lineCount = UiDraw.wrapText(this.dialogBody, this.dialogW - 10 - 10, UiLayout.font).length + 2;
      // With lineHeight 16 and three wrapped lines, the height is 16 * 5 + 15 = 95, unless that
      // exceeds two-thirds of the screen height, which caps it.
      this.dialogH = UiLayout.lineHeight * lineCount + 5 + 10;
      this.dialogH = Math.min(this.dialogH, GameCanvas.getScreenHeight() - GameCanvas.getScreenHeight() / 3);
      this.dialogY = GameCanvas.getScreenHeight() - this.dialogH >> 1;
      // What remains for the body after the 15-pixel border and two text lines; in the example
      // above it is 95 - 15 - 32 = 48.
      this.dialogPad = this.dialogH - 15 - (UiLayout.lineHeight << 1);
      // gameOver marks the panel as shown; only hidePanel sets it back to false.
      this.gameOver = true;
   }

   public final void hidePanel() {
      this.dialogTitle = null;
      this.dialogBody = null;
      this.gameOver = false;
   }

   public final void handleNotice(PacketBuffer packet) {
      // In system state 30 the notice goes to the banner; in any other state it opens the dialog
      // box with style 19.
      if (this.game.getSystemState2() == 30) {
         this.setTitle(packet.readString());
      } else {
         MessageBox box = this.game.dialogBox;
         String text = packet.readString();
         box.showMessage(null, text, (byte)19);
      }

   }

   /**
    * Operation byte 1 removes every slot whose startedAt equals the id, so duplicate entries all
    * go. Any other value adds the id to the first free slot of its group.
    */
   public final void handleItemGet(PacketBuffer packet) {
      if (packet.readByte() == 1) {
         long id = packet.readLong();

         for(int slot = 0; slot < this.itemSlots.length; ++slot) {
            if (this.itemSlots[slot] != null && this.itemSlots[slot].startedAt == id) {
               this.itemSlots[slot] = null;
            }
         }

      } else {
         long id = packet.readLong();
         int start;
         int count;
         if (packet.readByte() == 0) {
            start = 0;
            count = 6;
         } else {
            start = 6;
            count = 3;
         }

         // If every slot in the group is taken, nothing is added, and the icon and duration fields
         // are never read from the packet.
         for(int slot = start; slot < start + count && slot < this.itemSlots.length; ++slot) {
            if (this.itemSlots[slot] == null) {
               this.itemSlots[slot] = new ProgressTimer();
               this.itemSlots[slot].startedAt = id;
               if (packet.readByte() == 1) {
                  // The item id byte is masked with 255, so ids 128 to 255 build a positive file
                  // name instead of a negative one.
                  this.itemSlots[slot].icon = GameImages.loadFromResource((new StringBuffer()).append("/image/item/").append(packet.readByte() & 255).append(".png").toString());
               } else {
                  this.itemSlots[slot].count = packet.readByte() - 1;
               }

               // Duration arrives in units of 100 ms; for example, 50 becomes 5000 ms.
               this.itemSlots[slot].duration = packet.readInt() * 100L;
               return;
            }
         }

      }
   }

   public final void handleCardGet(PacketBuffer packet) {
      byte total = packet.readByte();

      // Each item byte is read even when every bag slot is full, so the stream stays aligned; an
      // item that finds no free slot is dropped.
      for(int n = 0; n < total; ++n) {
         byte itemId = packet.readByte();

         for(int slot = 0; slot < this.bagSlots.length; ++slot) {
            if (this.bagSlots[slot] == null) {
               this.bagSlots[slot] = new ProgressTimer();
               this.bagSlots[slot].icon = GameImages.loadFromResource((new StringBuffer()).append("/image/item/").append(itemId & 255).append(".png").toString());
               this.bagSlots[slot].duration = 15000L;
               break;
            }
         }
      }

   }

   /**
    * Without an icon, the picture comes from a 16-pixel sprite sheet: count 37 picks sheet 37 / 16
    * = 2 and column 37 % 16 = 5, which is source x 80.
    */
   private static void drawItemSlot(ProgressTimer timer, int x, int y, Graphics g) {
      if (timer.icon != null) {
         g.drawImage(timer.icon, x, y, 20);
      } else {
         int column;
         if ((column = timer.count % 16) >= 16) {
            UiDraw.drawImageRegion(x, y, GameImages.extraFrames[3], 16 * (column % 16), 0, 16, 16, g);
         } else {
            UiDraw.drawImageRegion(x, y, GameImages.extraFrames[timer.count / 16], column * 16, 0, 16, 16, g);
         }
      }

      // Levels 0 to 7 overlay a 14-pixel frame cell taken at x = level * 14, one pixel inside the
      // slot. Level 8 and above get no frame.
      if (timer.level < 8) {
         UiDraw.drawImageRegion(x + 1, y + 1, GameImages.tileFrame, timer.level * 14, 0, 14, 14, g);
      }

   }

   /**
    * Adds the received int to gold and caps the total at maxGold. Nothing limits it from below.
    */
   public final void handleExpGain(PacketBuffer packet) {
      this.game.playerState.gold += packet.readInt();
      this.game.playerState.gold = Math.min(this.game.playerState.gold, this.game.playerState.maxGold);
   }

   public final void handleStatUpdate(PacketBuffer packet) {
      CharacterSprite sprite;
      // When the actor is not in the scene, the six equipment bytes are left unread.
      if ((sprite = (CharacterSprite)this.game.mapScene.actors.get((new StringBuffer()).append(packet.readShort()).append("").toString())) != null) {
         // The six bytes are read as unsigned values in the order head, body, leg, hand, weapon,
         // cloak. loadFrames then rebuilds the sprite from them.
         sprite.headId = (short)(packet.readByte() & 255);
         sprite.bodyId = (short)(packet.readByte() & 255);
         sprite.legId = (short)(packet.readByte() & 255);
         sprite.handId = (short)(packet.readByte() & 255);
         sprite.weaponId = (short)(packet.readByte() & 255);
         sprite.cloakId = (short)(packet.readByte() & 255);
         sprite.loadFrames();
         if (sprite.isSpecialCode()) {
            this.refresh();
         }
      }

   }

   public final void handleFlagUpdate(PacketBuffer packet) {
      // Each entry's id and flag are read even when the actor is missing, which keeps the stream
      // aligned for the entries that follow.
      int total = packet.readByte() & 255;

      for(int n = 0; n < total; ++n) {
         CharacterSprite sprite = (CharacterSprite)this.game.mapScene.actors.get((new StringBuffer()).append(packet.readShort()).append("").toString());
         boolean flag = packet.readBoolean();
         if (sprite != null) {
            sprite.blocked = flag;
         }
      }

   }

   /**
    * Hides the HUD panel if it is open, switches to system state 1, then sends a type-3 packet
    * carrying the player id.
    */
   public final void sendRetreat() {
      if (this.game.hudPanel != null && this.game.hudPanel.isActive()) {
         this.game.hudPanel.close();
      }

      this.game.setSystemState((byte)1);
      ProtocolBase client = this.game.gameClient;
      long playerId = this.game.playerState.timestamp;
      ProtocolBase sender = client;
      PacketBuffer packet;
      (packet = ProtocolBase.newPacket(3)).writeLong(playerId);
      sender.send(packet);
   }

   public final void handleCooldown(PacketBuffer packet) {
      CharacterSprite sprite;
      if ((sprite = (CharacterSprite)this.game.mapScene.actors.get((new StringBuffer()).append(packet.readShort()).append("").toString())) != null) {
         sprite.cooldown = packet.readBoolean();
      }

   }

   /**
    * The deadline is now plus minutes * 60000; for example, 30 minutes adds 1,800,000 ms.
    */
   public final void startHunt(SaveData2[] skills, int minutes) {
      MessageBox box;
      String tip = (new StringBuffer()).append(minutes).append("Phút, bạn sẽ được tự động 打怪 nhà nước, theo di chuyển hoặc chìa khóa để chấm dứt cuộc tấn công đầu tiên của bang này.").toString();
      (box = this.game.dialogBox).showMessage("Mẹo", tip, (byte)19);
      this.alertPending = true;
      this.alertEnd = System.currentTimeMillis() + (long)minutes * 1L * 60L * 1000L;
      byte count = 0;

      int i;
      for(int k = 0; k < skills.length; ++k) {
         if (skills[k] != null) {
            ++count;
         }
      }

      // With no actions set, cancelHunt runs while alertPending is true, so the stop request is
      // still sent for the hunt that was just flagged.
      if (count == 0) {
         box = this.game.dialogBox;
         box.showMessage("Hành động không được thiết lập", "kỹ năng chiến phải được cài đặt tự động hoặc tấn công thông thường của các hành động tấn công!", (byte)11);
         this.cancelHunt();
      } else {
         this.skillsByLevel = new SaveData2[count];
         count = 0;

         // Packs the non-null actions in order, so [A, null, B] becomes [A, B].
         for(i = 0; i < skills.length; ++i) {
            if (skills[i] != null) {
               SaveData2[] list = this.skillsByLevel;
               int pos = count++;
               list[pos] = skills[i];
            }
         }

      }
   }

   /**
    * The stop packet goes out only while a hunt is pending, and the flag is cleared after sending,
    * so repeated calls send it only once.
    */
   public final void cancelHunt() {
      if (this.alertPending) {
         PacketBuffer packet = GameMain.newPacket(10620);
         this.game.gameClient.send(packet);
         this.alertPending = false;
      }

   }

   public final void handleHuntAck(PacketBuffer packet) {
      // The ack's byte is read and ignored; receiving the ack alone ends the pending state.
      packet.readByte();
      this.alertPending = false;
   }

   /**
    * A negative id ends the hunt, zero means wait 5 seconds, and a positive id names the next
    * target. sceneBusy is cleared in every case.
    */
   public final void handleHuntTarget(PacketBuffer packet) {
      short targetId = packet.readShort();
      GameCanvas.sceneBusy = false;
      if (targetId < 0) {
         this.cancelHunt();
         MessageBox box = this.game.dialogBox;
         box.showMessage("Quản lý kết thúc", "Miles bán kính ở đây không thể tìm thấy con quái vật, một thực tế địa phương lại nó.", (byte)11);
      } else if (targetId == 0) {
         this.moveCooldownEnd = System.currentTimeMillis() + 5000L;
         this.setTitle("There waiting for prey");
      } else {
         ScreenState actor;
         if ((actor = (ScreenState)this.game.mapScene.actors.get((new StringBuffer()).append(targetId).append("").toString())) != null) {
            // Actors of kind 2 are skipped before their two state bytes are read, and no action is
            // used up.
            if (actor.kind == 2) {
               System.out.println("Đừng đổ lỗi cho bộ sưu tập ah ----- ----- Lan Pham");
               return;
            }

            actor.stateA = packet.readByte();
            actor.stateB = packet.readByte();
            this.currentTarget = actor;
            // Uses skillsByLevel, so startHunt must have run with at least one action. With two
            // actions, successive targets get actions 0, 1, 0 and so on.
            this.tryStartAttack(this.currentTarget, this.skillsByLevel[this.nextTargetIndex++]);
            if (this.nextTargetIndex >= this.skillsByLevel.length) {
               this.nextTargetIndex = 0;
            }
         } else {
            this.moveCooldownEnd = System.currentTimeMillis() + 2000L;
         }
      }
   }

   public final void handleStatusUpdate(PacketBuffer packet) {
      CharacterSprite sprite;
      if ((sprite = (CharacterSprite)this.game.mapScene.actors.get((new StringBuffer()).append(packet.readShort()).append("").toString())) != null) {
         sprite.direction2 = packet.readByte();
      }

   }

   public final void handleResult(PacketBuffer packet) {
      // Maps the result code to a banner message, and any unknown code gets the default message.
      switch(packet.readByte()) {
      case 0:
         this.setTitle("Ứng dụng đã được ban hành, chờ đợi ...");
         break;
      case 1:
         this.setTitle("The other side are learning in!");
         break;
      case 2:
         this.setTitle("The other has left!");
         break;
      case 3:
         this.setTitle("Khoảng cách quá xa!");
         break;
      default:
         this.setTitle("Chứng minh ứng dụng của họ không thành công!");
      }

   }

   public final void handleFailure(PacketBuffer packet) {
      // Same mapping as handleResult, except that code 0 shares the default message and code 4 has
      // its own.
      switch(packet.readByte()) {
      case 0:
      default:
         this.setTitle("Chứng minh ứng dụng của họ không thành công!");
         break;
      case 1:
         this.setTitle("The other side are learning in!");
         break;
      case 2:
         this.setTitle("The other has left!");
         break;
      case 3:
         this.setTitle("Khoảng cách quá xa!");
         break;
      case 4:
         this.setTitle("Từ chối và bạn chứng minh thiết!");
      }

   }

   /**
    * Sub-operation 0 starts a PK: it links two actors, then adds a banner actor that expires after
    * 30 seconds. Sub-operation 1 ends it, shows the reason, unlinks one actor, and resets the
    * player's state and energy.
    */
   public final void handlePkEvent(PacketBuffer packet) {
      CharacterSprite first;
      int reason;
      ItemSlot banner;
      switch(packet.readByte()) {
      case 0:
         first = (CharacterSprite)this.game.mapScene.actors.get((new StringBuffer()).append(packet.readShort()).append("").toString());
         CharacterSprite second = (CharacterSprite)this.game.mapScene.actors.get((new StringBuffer()).append(packet.readShort()).append("").toString());
         if (first != null && second != null) {
            // Each actor's offsetY2 takes the other's rowSlot, which pairs the two. If either
            // actor is missing, neither is changed.
            first.offsetY2 = second.rowSlot;
            second.offsetY2 = first.rowSlot;
         } else {
            System.out.println("- ERR - thể hiện bắt đầu của họ, đã không có trong bản đồ ------");
         }

         // The banner animation and image are loaded once and kept. Each banner gets its own copy
         // of the animation but shares the same image.
         if (this.bannerAnim == null) {
            this.bannerAnim = this.game.animationLoader.load("/action/pk_banner.d");
            this.auxImage = GameImages.loadFromResource("/image/pk_banner.png");
         }

         (banner = new ItemSlot()).topCell = this.bannerAnim.copy();
         banner.image = this.auxImage;
         banner.stateMode = packet.readByte();
         banner.kind = packet.readByte();
         banner.init();
         // frameCount is set after init(), so it is 3 whatever init() leaves.
         banner.frameCount = 3;
         banner.expireTime = System.currentTimeMillis() + 30000L;
         banner.order = (short)(2999 - this.bannerCount);
         ++this.bannerCount;
         this.game.mapScene.addActor(banner);
         break;
      case 1:
         switch(reason = packet.readByte()) {
         case 0:
            this.setTitle("Chứng minh cuối cùng của họ: Bạn đã chết.");
            break;
         case 1:
            this.setTitle("Chứng minh cuối cùng của họ: Bạn đã để bản đồ.");
            break;
         case 2:
         default:
            this.setTitle((new StringBuffer()).append("Chứng minh cuối cùng của họ để kết thúc type =").append(reason).toString());
            break;
         case 3:
            this.setTitle("Chứng minh cuối cùng của họ: Bạn đã được người chơi khác tấn công.");
            break;
         case 4:
            this.setTitle("Thể hiện kết luận của họ: bạn là lạ tấn công.");
            break;
         case 5:
            this.setTitle("Chứng minh cuối cùng của họ: những người chết khác.");
            break;
         case 6:
            this.setTitle("Chứng minh cuối cùng của họ: những khác đã để lại bản đồ.");
            break;
         case 7:
            this.setTitle("Chứng minh cuối cùng của họ: bên kia đã được ra khỏi dây chuyền lắp ráp.");
            break;
         case 8:
            this.setTitle("Chứng minh cuối cùng của họ: bên kia bị tấn công.");
            break;
         case 9:
            this.setTitle("Chứng minh cuối cùng của họ: là khác lạ tấn công.");
         }

         // One short is skipped before the id of the actor to unlink, and every field is read in a
         // fixed order whether or not that actor is found.
         packet.readShort();
         if ((first = (CharacterSprite)this.game.mapScene.actors.get((new StringBuffer()).append(packet.readShort()).append("").toString())) != null) {
            first.offsetY2 = 0;
         } else {
            System.out.println("- ERR - thể hiện cuối cùng của họ, đã không có trong bản đồ ------");
         }

         this.game.playerState.state = 0;
         this.game.playerState.energy = packet.readInt();
         break;
      default:
         break;
      }

   }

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
                            msg = GameMain.newPacket(10401);
                            msg.writeByte(sprite.layer);
                            game.gameClient.send(msg);
                        }
                        if (this.paused) {
                            msg = GameMain.newPacket(10401);
                            msg.writeByte(sprite.layer);
                            game.gameClient.send(msg);
                        }
                    }
                }
                // After a step, cellSize and teamScreen are reset before the new cell is examined.
                if (this.paused) {
                    this.cellSize = 10;
                    game.pickupMenu.host = null;
                    // Cells marked -2 and below are portals
                    if (game.mapScene.blockGrid[sprite.row][sprite.col] <= -2) {
                        // Block values of -2 and below index the portals: -2 is portal 0, -3 is
                        // portal 1, and so on.
                        final int i = -2 - game.mapScene.blockGrid[sprite.row][sprite.col];
                        this.setTitle(game.mapScene.portals[i].label);
                        this.sendItemUse(game.mapScene.portals[i].portalId);
                    }
					else {
						// With a pending target, blocked records whether the player is within
						// Manhattan distance 10 of it, but only on the matching map. The actor
						// check is then skipped.
						if (this.pendingTarget != null) {
							if (game.gameplayScene.sceneId == game.mapScene.mapId) {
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
											if (entry.data.unlocked) {
												this.cellSize = 9;
												game.pickupMenu.host = entry;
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
        game.clearMissionScreen();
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
        game.playerState.topCell.reset();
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
        int speed = 16 / sprite.topCell.getFrameCount();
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
                        scroll &= (screenY > GameCanvas.getScreenHeight() - ((!GameCanvas.wideScreen) ? 16 : 27) >> 1);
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

/*
 * Handles server replies and sends requests for the player's field and battle actions: item-use
 * results and quick-bar cooldowns, skill effect animations, menus and shops, and movement.
 * Movement runs two ways: readSteps turns a server step list into a queue of direction bytes,
 * while computeWayfinding and sendPath compute direction codes locally with
 * AutoBattlePanel.computePathCodes and queue them to the client. handlePath stores Trigger
 * waypoints in activeEffects, and each advancePath call takes the next one. Most requests set
 * GameCanvas.sceneBusy after sending, and several reply handlers here clear it when the answer
 * arrives.
 */
    public final void handleItemUse(PacketBuffer packet) {
        GameCanvas.sceneBusy = false;
        // Only positive results carry the item id right after the result byte; result -1 reads its
        // own id later, then falls into the HP/MP block.
        byte result = packet.readByte();
        int itemId = 0;
        if (result > 0) {
            itemId = packet.readInt();
        }
        switch (result) {
            case -1:
                setTitle("Ghi \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng h\u1ebft!");
                removeItem(packet.readInt());
                // falls through
            case -2:
            case 0:
                // Results -1, -2 and 0 read a flag and, when it is set, two unsigned shorts added
                // to HP and MP, each clamped to its maximum; with hp 90, a gain of 30 and maxHp
                // 100, hp ends at 100.
                if (packet.readBoolean()) {
                    // Masking with 0xffff reads the short as 0 to 65535, so a restore is never
                    // negative.
                    game.playerState.posX += packet.readShort() & 0xffff;
                    game.playerState.mp += packet.readShort() & 0xffff;
                    if (game.playerState.posX > game.playerState.posY) {
                        game.playerState.posX = game.playerState.posY;
                    }
                    if (game.playerState.mp > game.playerState.maxMp) {
                        game.playerState.mp = game.playerState.maxMp;
                    }
                }
                break;
            case 1:
                setTitle("S\u1eed d\u1ee5ng sai \u0111\u1ed1i t\u01b0\u1ee3ng!");
                break;
            case 2:
                setTitle("L\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
                break;
            case 3:
                setTitle("Kh\u00f4ng th\u1ec3 tr\u1ef1c ti\u1ebfp s\u1eed d\u1ee5ng!");
                break;
            case 4:
                setTitle("Ghi \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng h\u1ebft!");
                removeItem(itemId);
                break;
            case 12:
                setTitle("l\u1edbp c\u1ee7a b\u1ea1n kh\u00f4ng!");
                break;
            default:
                setTitle("T\u00ecm \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng kh\u00f4ng th\u00e0nh c\u00f4ng!");
                break;
        }
        // Result 4 already removed the item, so only other positive results start a cooldown; in
        // each of rows 0 and 1 the first column holding itemId sets group 1 to restart cooldownA,
        // group 2 cooldownB, group 3 both, all to 8.
        if (result > 0 && result != 4) {
            // start the cooldown of the group the used item belongs to
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 8; col++) {
                    if (game.attributeGrid[row][col] != itemId) {
                        continue;
                    }
                    if (cellOverlays[row][col].flags == 1) {
                        cooldownA = 8;
                    } else if (cellOverlays[row][col].flags == 2) {
                        cooldownB = 8;
                    } else if (cellOverlays[row][col].flags == 3) {
                        cooldownA = 8;
                        cooldownB = 8;
                    }
                    break;
                }
            }
        }
    }

    public final void addItemEffect(PacketBuffer packet) {
        BaseEntity ent;
        // Actors are keyed by the id as a string; the effect is added only when the actor exists
        // and its flipped flag is set, using skill animation 31 at its pixel position.
        if ((ent = (BaseEntity) game.mapScene.actors.get(packet.readShort() + "")) != null && ent.flipped) {
            effects2.addElement(new Walker(ent.pixelX, ent.pixelY, loadSkillAnim(31), null, ent));
        }
    }

    public final void parseEffects(PacketBuffer packet) {
        // The entry count is read unsigned, so it ranges 0 to 255.
        int numReceivers = packet.readByte() & 0xff;
        for (int i = 0; i < numReceivers; i++) {
            // All five fields are read before any lookup, so entries that add no effect still
            // leave the buffer in step for the next entry.
            short senderDbId = packet.readShort();
            short receiverDbId = packet.readShort();
            byte senderAnimId = packet.readByte();
            byte receiverAnimId = packet.readByte();
            boolean hasLink2 = packet.readByte() != 0;
            BaseEntity sender = (BaseEntity) game.mapScene.actors.get(senderDbId + "");
            BaseEntity receiver = (BaseEntity) game.mapScene.actors.get(receiverDbId + "");
            // When the plain id is not a key, the same id prefixed with "-" is tried.
            if (sender == null) {
                sender = (BaseEntity) game.mapScene.actors.get("-" + senderDbId);
            }
            if (receiver == null) {
                receiver = (BaseEntity) game.mapScene.actors.get("-" + receiverDbId);
            }
            // Nothing is added unless both ends exist and at least one is flipped; with the link
            // flag the Walker runs from sender to receiver position, otherwise it stays on the
            // sender and carries both animations.
            if (sender != null && receiver != null && (sender.flipped || receiver.flipped)) {
                if (hasLink2) {
                    effects2.addElement(new Walker(sender.pixelX, sender.pixelY, receiver.pixelX, receiver.pixelY, loadSkillAnim(senderAnimId), loadSkillAnim(receiverAnimId)));
                } else {
                    effects2.addElement(new Walker(sender.pixelX, sender.pixelY, loadSkillAnim(senderAnimId), loadSkillAnim(receiverAnimId), sender));
                }
            }
        }
    }

    private void removeItem(int itid) {
        // In rows 0 and 1 the break leaves only the inner loop, so at most the first match per row
        // is cleared, along with its overlay.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 8; j++) {
                if (game.attributeGrid[i][j] == itid) {
                    game.attributeGrid[i][j] = 0;
                    cellOverlays[i][j] = null;
                    break;
                }
            }
        }
        // Row 2 has five slots; every match is cleared there, and its overlay is cleared in the
        // gameplay scene's grid, not in this object's.
        for (int j = 0; j < 5; j++) {
            if (game.attributeGrid[2][j] == itid) {
                game.attributeGrid[2][j] = 0;
                game.gameplayScene.cellOverlays[2][j] = null;
            }
        }
    }

    private void clearTicking() {
        if (locked) {
            locked = false;
        }
    }

    public final void handleShopText(PacketBuffer packet) {
        lastAction = packet.readString();
        // A null or empty reply falls back to one of two built-in texts, picked by whether the
        // current map id is 1126; the result is cached in lastAction either way.
        if (lastAction == null || lastAction.length() <= 0) {
            if (game.gameClient.getChannel() == 1126) {
                lastAction = "chao mung den voi Space-time trung tam mua sam! Nguoi choi mua dao cu trong sieu thi can dung S-T tien ! Ban co the su dung the Shenzhouxing, Q tien xu hoac gui SMS de nap S-T tien.Ty le trao doi : 1nhan dan te = 10S-T tien, 1Q tien xu = 10 S-T tien.";
            } else {
                lastAction = "chao mung den voi Space-time trung tam mua sam! Nguoi choi mua dao cu trong sieu thi can dung S-T tien ! Nguoi choi co the su dung 1 so cach de nap tien. Toi muon cho cac ban mot tro choi vui ve!";
            }
        }
        // The state change follows the cache write, so the shop screen finds lastAction already
        // set.
        game.setSystemState((byte) 79);
        GameCanvas.sceneBusy = false;
    }

    public final void openCategory(int i) {
        // The index picks which hudPanel menu to show, each with its own byte passed to show.
        switch (i) {
            case 0: {
                String[] shopCategories = {"(1) NPC Danh muc", "(2) H\u1ec7 th\u1ed1ng b\u1ea3n \u0111\u1ed3",
                        "monster Danh m\u1ee5c ch\u00ednh"};
                game.hudPanel.show(shopCategories, (byte) 16, true, true);
                // Opening this menu also drops queued steps and waypoints, clears locked and hides
                // other menus.
                reset();
                clearTicking();
                hidePanel();
                return;
            }
            case 1:
                game.hudPanel.show(new String[] {"(1) k\u1ef9 n\u0103ng th\u1ef1c h\u00e0nh", "(2) Thi\u1ebft l\u1eadp skills"}, (byte) 3, true, true);
                return;
            case 2:
                game.hudPanel.show(new String[] {"(1) love companion", "(2) ph\u00e2n chia only", "(3) g\u1ea7n", "(4) teams Friends",
                        "(5) Good Friends", "(6) to help school", "(7)  ng\u01b0\u1eddi Qiu ",
                        "(8) \u0111\u00e1nh gi\u00e1", "(9) danh s\u00e1ch \u0111en"}, (byte) 11, true, true);
                return;
            case 3:
                game.hudPanel.show(new String[] {"(1) T\u00e0i s\u1ea3n", "(2) trang b\u1ecb", "(3) t\u00ean g\u1ecdi"}, (byte) 2, true, true);
                return;
            case 4:
                // The text is requested only once; after handleShopText caches it, later calls
                // switch state straight away.
                if (lastAction == null) {
                    PacketBuffer packet = GameMain.newPacket(10925);
                    game.gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                    return;
                }
                game.setSystemState((byte) 79);
                return;
            case 5:
                game.shopScreen = new InventoryScreen((byte) 0);
                game.setSystemState((byte) 34);
                return;
            case 6:
                game.getMissionScreen().setMissionTab(false);
                return;
            case 7:
                game.getMissionScreen().setMissionTab(true);
                return;
            case 8:
                game.chatMenu.resetView();
                return;
            case 9:
                game.hudPanel.show(new String[] {"(1) viet tin nhan", "(2), e-mail"}, (byte) 22, true, true);
                return;
            case 10:
                openTopUp(0);
                return;
            case 11:
                game.hudPanel.show(new String[] {"(1) G\u1ecdi GM", "(2) Bug tr\u00ecnh", "(3) death from the card",
                        "(4) Menu ch\u1ecdn nh\u00e2n v\u1eadt", "(5) PK mod", "(6) game setting",
                        "(7) nhanh ch\u00f3ng thi\u1ebft l\u1eadp", "(8) h\u1ec7 th\u1ed1ng th\u1eddi gian",
                        "(9) out of the game", "(*) Tro lai menu chinh"}, (byte) 17, true, false);
                return;
            default:
                System.out.println("\n\n\n\noh fuck,what is the type is ?");
                return;
        }
    }

    public final void openTopUp(int i) {
        // On map 1019 the choices are an input form, the props shop or request 10927; elsewhere
        // case 0 sets notice and opens the Bm screen on map 1126 or sends request 10921.
        if (game.gameClient.getChannel() == 1019) {
            switch (i) {
                case 0:
                    game.gameClient.inputForm.configure("T\u00e0i kho\u1ea3n n\u1ea1p ti\u1ec1n", (byte) 19, null);
                    return;
                case 1:
                    openPropsShop();
                    return;
                case 2: {
                    PacketBuffer packet = GameMain.newPacket(10927);
                    game.gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                    break;
                }
                default:
                    break;
            }
            return;
        }
        switch (i) {
            case 0: {
                notice = "T\u00e0i kho\u1ea3n n\u1ea1p ti\u1ec1n";
                if (game.gameClient.getChannel() == 1126) {
                    game.getTopUpScreen().resetDefaultList();
                    return;
                }
                PacketBuffer packet = GameMain.newPacket(10921);
                game.gameClient.send(packet);
                GameCanvas.sceneBusy = true;
                return;
            }
            case 1:
                openPropsShop();
                break;
            default:
                break;
        }
    }

    private void openPropsShop() {
        notice = "Props si\u00eau th\u1ecb";
        PacketBuffer packet = GameMain.newPacket(10920);
        game.gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }

    public final void sendSelect(short type, byte inventoryType) {
        // The packet carries the bar type, a zero byte and an empty string; activeBar keeps the
        // type for later use.
        PacketBuffer packet = GameMain.newPacket(10101);
        activeBar = type;
        packet.writeShort(activeBar);
        packet.writeByte((byte) 0);
        packet.writeString("");
        game.gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }

    public final void openShopWindow(int window) {
        PacketBuffer packet = null;
        switch (window) {
            // Each case creates its screen object and changes state before sending, so the reply
            // has a screen to fill; unknown windows send nothing.
            case 0:
                game.attributePanel = new AttributePanel();
                packet = GameMain.newPacket(10407);
                game.setSystemState((byte) 32);
                break;
            case 1:
                game.equipScreen = new EquipScreen();
                packet = GameMain.newPacket(10413);
                game.setSystemState((byte) 37);
                break;
            case 2:
                game.autoBattlePanel = new AutoBattlePanel((byte) 2);
                packet = GameMain.newPacket(10134);
                game.setSystemState((byte) 78);
                break;
            default:
                break;
        }
        if (packet != null) {
            game.gameClient.send(packet);
            GameCanvas.sceneBusy = true;
        }
    }

    public final void openShopPage(int page) {
        PacketBuffer packet = null;
        GameCanvas.sceneBusy = true;
        game.setSystemState((byte) 33);
        switch (page) {
            case 0:
                game.skillPanel = new SkillPanel(0);
                packet = GameMain.newPacket(10409);
                break;
            case 1:
                game.skillPanel = new SkillPanel(2);
                packet = GameMain.newPacket(11032);
                break;
            default:
                break;
        }
        game.gameClient.send(packet);
    }

    public final void setCurrentId(short itid) {
        // Changing to a different id drops both cached buffers; setting the same id keeps them.
        if (currentId != itid) {
            dataA = null;
            dataB = null;
        }
        currentId = itid;
    }

    public final void sendItemData(int which) {
        PacketBuffer packet = null;
        switch (which) {
            // Cases 0 and 2 replay cached data through the Bj screen when present and send a
            // request only when it is null; case 1 always requests, with a zero short.
            case 0:
                if (dataA == null) {
                    packet = GameMain.newPacket(10203);
                    break;
                }
                game.getWayfindingScreen().onNpcList(new PacketBuffer(0, dataA));
                break;
            case 1:
                packet = GameMain.newPacket(10206);
                packet.writeShort((short) 0);
                break;
            case 2:
                if (dataB == null) {
                    packet = GameMain.newPacket(10204);
                    break;
                }
                game.getWayfindingScreen().onMonsterList(new PacketBuffer(0, dataB));
                break;
            default:
                System.out.println("\n\n\n\noh fuck,what is the type is ?");
                break;
        }
        if (packet != null) {
            game.gameClient.send(packet);
            GameCanvas.sceneBusy = true;
        }
        // State 49 is entered whether the data was replayed or requested.
        game.setSystemState((byte) 49);
    }

    public final void updateBounds(PacketBuffer packet) {
        // HP is read as an int and MP as an unsigned short; both effect objects are reset, and
        // action points are zeroed only when target2 is null.
        game.playerState.posX = packet.readInt();
        game.playerState.mp = packet.readShort() & 0xffff;
        game.playerState.effect.reset();
        game.playerState.shadow.reset();
        if (pendingTarget == null) {
            game.playerState.actionPoints = 0;
        }
        reset();
        GameCanvas.sceneBusy = false;
        reset2(); // the revive ends the ghost state
    }

    public final void handleMove(PacketBuffer packet) {
        // Clearing loaded marks the path request as answered before the new steps replace the
        // queue.
        loaded = false;
        readSteps(packet);
    }

    public final void handleRoute(PacketBuffer packet) {
        loaded = false;
        readSteps(packet);
        // The last queued step is always dropped without pointer events; with pointer events it is
        // dropped only while lockedSkill is false, which sendPath sets.
        if (actionQueue.size() > 0) {
            if (!GameCanvas.hasPointerEvents) {
                actionQueue.removeElementAt(actionQueue.size() - 1);
                return;
            }
            if (!lockedSkill) {
                actionQueue.removeElementAt(actionQueue.size() - 1);
            }
        }
    }

    private void readSteps(PacketBuffer packet) {
        if (actionQueue.size() > 0) {
            actionQueue.removeAllElements();
        }
        int numActions;
        // The count is read unsigned; a zero count calls reset, which also clears waypoints and
        // menu.
        if ((numActions = packet.readByte() & 0xff) == 0) {
            reset();
        }
        byte prevDir = -1;
        // A turn adds an extra entry: facing 2 with steps 1,1,3 gives 1 (turn from 2), 1, 1, then
        // 3 twice, so the queue is 1,1,1,3,3. prevDir starts at -1 so the first step never counts
        // as a turn.
        for (int i = 0; i < numActions; i++) {
            byte currDir = packet.readByte();
            if (i == 0 && currDir != game.playerState.direction) {
                actionQueue.addElement(new Byte(currDir));
            }
            actionQueue.addElement(new Byte(currDir));
            if (prevDir != -1 && prevDir != currDir) {
                actionQueue.addElement(new Byte(currDir));
            }
            prevDir = currDir;
        }
    }

    public final void handlePath(PacketBuffer packet) {
        GameCanvas.sceneBusy = false;
        if (packet.readBoolean()) {
            game.dialogBox.showMessage(null,
                    "b\u1ea3n \u0111\u1ed3 kh\u00f4ng ph\u1ea3i l\u00e0 th\u1eddi gian v\u00e0 kh\u00f4ng gian, th\u1eddi gian s\u1ebd t\u1ef1 \u0111\u1ed9ng t\u00ecm \u0111\u1ebfn c\u00e1c \u0111i\u1ec3m giao h\u00e0ng.",
                    (byte) 19);
        }
        // A stunned player gets a message and the step list is left unread.
        if (game.playerState.isStunned()) {
            game.dialogBox.showMessage(null, "Body condition will not lift, can not move!", (byte) 19);
            return;
        }
        byte steps;
        if ((steps = packet.readByte()) == 0) {
            return;
        }
        if (attacking) {
            attacking = false;
        }
        if (collecting) {
            target = null;
            collecting = false;
            animating = false;
        }
        // A new route cancels attacking, collecting, auto attack, hunting, locked and any queued
        // steps or waypoints before loading the new list.
        autoAttack = false;
        reset();
        cancelHunt();
        clearTicking();
        if (activeEffects.size() != 0) {
            activeEffects.removeAllElements();
        }
        for (int i = 0; i < steps; i++) {
            // Java evaluates the arguments left to right, so the fields are read in the order
            // short, byte, byte, short.
            activeEffects.addElement(new Trigger(packet.readShort(), packet.readByte(), packet.readByte(), packet.readShort()));
        }
        advancePath();
    }

    /**
     * Takes the head waypoint: if its x equals the current map id, a path to its dirX and dirY is
     * requested, otherwise menu is set to null; the head is removed in both cases, so each call
     * moves one waypoint on.
     */
    public final void advancePath() {
        if (activeEffects.size() != 0) {
            menu = (Trigger) activeEffects.elementAt(0);
            if (menu.x == game.mapScene.mapId) {
                sendPath(menu.dirX, menu.dirY, directions);
            } else {
                menu = null;
            }
            activeEffects.removeElementAt(0);
        }
    }

    /**
     * Clears walking state only; flags such as loaded and target are left as they are.
     */
    public final void reset() {
        if (dirty2) {
            dirty2 = false;
        }
        if (actionQueue.size() > 0) {
            actionQueue.removeAllElements();
        }
        if (activeEffects.size() > 0) {
            activeEffects.removeAllElements();
        }
        menu = null;
    }

    private void startWayfinding(BaseEntity ent) {
        // Both flags are set before computing, and computeWayfinding clears loaded again on
        // failure.
        loaded = true;
        dirty2 = true;
        computeWayfinding(ent);
    }

    private void computeWayfinding(BaseEntity ent) {
        if (game.playerState.isStunned()) {
            return;
        }
        // An unwalkable target shows a failure title; with alertPending the target falls back to
        // the player and both flags are cleared.
        if (!game.mapScene.isWalkable(ent.row, ent.col)) {
            setTitle("Wayfinding kh\u00f4ng th\u00e0nh c\u00f4ng! Tomb");
            if (alertPending) {
                loaded = false;
                dirty2 = false;
                currentTarget = game.playerState;
            }
            return;
        }
        loaded = true;
        byte[] paths;
        // On the half grid every coordinate is halved by a right shift, so column 13 becomes 6;
        // start and end are passed as column then row.
        if (game.playerState.useHalfGrid) {
            paths = AutoBattlePanel.computePathCodes(game.mapScene.halfGrid, directions, game.playerState.col >> 1, game.playerState.row >> 1, ent.col >> 1, ent.row >> 1);
        } else {
            paths = AutoBattlePanel.computePathCodes(game.mapScene.blockGrid, directions, game.playerState.col, game.playerState.row, ent.col, ent.row);
        }
        if (paths != null && paths.length > 0) {
            PacketBuffer packet = GameMain.newPacket(20603);
            // The packet holds a length byte, then one code per step; the rewind lets the queued
            // packet be read from its start.
            packet.writeByte((byte) paths.length);
            for (int i = 0; i < paths.length; i++) {
                packet.writeByte(paths[i]);
            }
            packet.rewind();
            game.gameClient.handleReply(packet);
            return;
        }
        // An empty or null path ends the same way as an unwalkable target, and loaded is cleared
        // whatever alertPending is.
        setTitle("Wayfinding kh\u00f4ng th\u00e0nh c\u00f4ng! Tomb");
        if (alertPending) {
            loaded = false;
            dirty2 = false;
            currentTarget = game.playerState;
        }
        loaded = false;
    }

    /**
     * y is used as the column and x as the row, matching isWalkable(row, col); advancePath passes
     * dirX as y and dirY as x. Returns true only when a path was queued.
     */
    public final boolean sendPath(byte y, byte x, byte[] dirs) {
        if (game.playerState.isStunned()) {
            return false;
        }
        if (!game.mapScene.isWalkable(x, y)) {
            setTitle("Wayfinding kh\u00f4ng th\u00e0nh c\u00f4ng! Tomb");
            if (alertPending) {
                loaded = false;
                dirty2 = false;
                currentTarget = game.playerState;
            }
            return false;
        }
        loaded = true;
        // lockedSkill is cleared on every walkable request, which lets handleRoute drop the last
        // step when pointer events are on.
        lockedSkill = false;
        byte[] paths;
        if (game.playerState.useHalfGrid) {
            paths = AutoBattlePanel.computePathCodes(game.mapScene.halfGrid, dirs, game.playerState.col >> 1, game.playerState.row >> 1, y >> 1, x >> 1);
        } else {
            paths = AutoBattlePanel.computePathCodes(game.mapScene.blockGrid, dirs, game.playerState.col, game.playerState.row, y, x);
        }
        if (paths != null && paths.length > 0) {
            // Same flow as computeWayfinding but with request 20205, and a success also sets
            // loadedMap.
            loadedMap = true;
            PacketBuffer packet = GameMain.newPacket(20205);
            packet.writeByte((byte) paths.length);
            for (int i = 0; i < paths.length; i++) {
                packet.writeByte(paths[i]);
            }
            packet.rewind();
            game.gameClient.handleReply(packet);
            return true;
        }
        setTitle("Wayfinding kh\u00f4ng th\u00e0nh c\u00f4ng! Tomb");
        if (alertPending) {
            loaded = false;
            dirty2 = false;
            currentTarget = game.playerState;
        }
        loaded = false;
        return false;
    }

    public final void sendPosition(short timeStamp, byte secondStamp, byte dir) {
        // Sends the player's column and row with the two stamps and a direction, then marks the
        // scene busy until a reply clears it.
        PacketBuffer packet = GameMain.newPacket(10202);
        packet.writeShort(game.playerState.col);
        packet.writeShort(game.playerState.row);
        packet.writeShort(timeStamp);
        packet.writeByte(secondStamp);
        packet.writeByte(dir);
        game.gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }

    private void sendItemUse(short itid) {
        // The system state changes before the request, and sceneBusy is left untouched here.
        game.setSystemState((byte) 1);
        PacketBuffer packet = GameMain.newPacket(10403);
        packet.writeShort(itid);
        game.gameClient.send(packet);
    }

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
/**
 * Player interaction menus, auto-follow and hotkey actions.
 */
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
					PacketBuffer pkt = GameMain.newPacket(0x28CB);  // 10443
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
					game.gameClient.inputForm.configure("Hình thức trò chuyện", (byte) 8, args);
					return;
				}
				case 2: {
					PacketBuffer pkt = GameMain.newPacket(0x28BA);  // 10426
					pkt.writeLong(currentTarget.timestamp);
					game.gameClient.send(pkt);
					return;
				}
				case 3: {
					PacketBuffer pkt = GameMain.newPacket(0x28B1);  // 10417
					pkt.writeByte((byte) 1);
					pkt.writeString(currentTarget.label);
					game.gameClient.send(pkt);
					return;
				}
				case 4: {
					finishAction();
					PacketBuffer pkt = GameMain.newPacket(0x2978);  // 10616
					pkt.writeShort(currentTarget.flags);
					game.gameClient.send(pkt);
					return;
				}
				case 5: { // send mail
					// When hasWeights() is true the action is refused with a type 11 dialog
					// and nothing is sent.
					if (hasWeights()) {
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
						this.game.getMailScreen().setMailData(parameters);
						this.game.setSystemState((byte) 51);
						return;
					}
				}
				case 6: {
					if (hasWeights()) {
						this.game.dialogBox.show("Mẹo", "Illusion là không được phép sử dụng tính năng này!", (byte) 11);
						return;
					}
					finishAction();
					PacketBuffer pkt = GameMain.newPacket(0x2A9C);  // 10908
					pkt.writeShort(currentTarget.flags);
					game.gameClient.send(pkt);
					setTitle("Have players" + currentTarget.label + "Ban hành một");
					return;
				}
				case 7: {
					PacketBuffer pkt = GameMain.newPacket(0x28CF);  // 10447
					pkt.writeLong(currentTarget.timestamp);
					game.gameClient.send(pkt);
					return;
				}
				case 8: {
					PacketBuffer pkt = GameMain.newPacket(0x28D0);  // 10448
					pkt.writeLong(currentTarget.timestamp);
					game.gameClient.send(pkt);
					return;
				}
				case 9: { // request auto-follow of the target
					// The id is copied into a local before cancelSelection() runs, and this copy
					// is both stored in autoFollowId and sent.
					short followTargetId = currentTarget.flags;
					finishAction();
					autoFollowId = followTargetId;
					// Reset to 0 until receiveAutoFollow reads the real map id from the reply.
					autoFollowMapId = 0;
					PacketBuffer pkt = GameMain.newPacket(0x28FB);  // 10491
					pkt.writeShort(followTargetId);
					game.gameClient.send(pkt);
					GameCanvas.sceneBusy = true;
					return;
				}
				case 10: {
					PacketBuffer pkt = GameMain.newPacket(0x29E6);  // 10726
					game.gameClient.send(pkt);
					GameCanvas.sceneBusy = true;
					return;
				}
			}
			return;
		}

		switch (action) {
			case 0: {
				if (hasWeights()) {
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
				PacketBuffer pkt = GameMain.newPacket(0x28CB);  // 10443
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
				game.gameClient.inputForm.configure("Hình thức trò chuyện", (byte) 8, args);
				return;
			}
			case 3: { // send mail
				if (hasWeights()) {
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
					this.game.getMailScreen().setMailData(parameters);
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
			this.game.hudPanel.show(messages, (byte) 54, true, true);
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
		PacketBuffer buf = GameMain.newPacket(0x2A48);  // 10824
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
				BaseEntity followed = (BaseEntity) game.mapScene.actors.get(autoFollowId + "");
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
		if (game.gameClient.loginData.flags[1] == showPet) {
			System.out.println("--- ChangeViewPlayerModel --- không cần phải chuyển đổi -");
			return;
		}
		PacketBuffer buf = GameMain.newPacket(0x2AFB);  // 11003
		if (!showPet) {
			// 3 is sent for false and 2 for true; the setting is stored before the packet is sent.
			buf.writeByte((byte) 3);
		} else {
			buf.writeByte((byte) 2);
		}
		game.gameClient.loginData.flags[1] = showPet;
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
		SpriteSlot mapruleRecord = cellOverlays[typeId][code];
		int actionCode = game.attributeGrid[typeId][code];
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
								finishAction();
							}
							ok = tryStartAttack(currentTarget, (SaveData2) null);
							break;
					}
				} else if (special == 6) {
					game.keyPressed(42);
				} else if (special == 7) {
					changeViewModel(!game.gameClient.loginData.flags[1]);
				} else if (special >= 10) {
					boolean startedFollowing = attacking;
					if (autoDown) {
						prepareAction();
					} else {
						finishAction();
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
					if (game.gameClient.timestamp.getTimestamp() == 0L) {
						return false;
					}
					if (game.playerState.hasCompanion() && game.playerState.companionState == 0) {
						setTitle("Yeah \n cô gái bạn!");
						return false;
					}
					// In pair mode a request carrying the partner id is sent; otherwise the local
					// timed bar is started, and in both cases the skill packet below is not sent.
					if (game.playerState.inPairMode) {
						PacketBuffer buf = GameMain.newPacket(0x2B06);  // 11014
						buf.writeLong(game.gameClient.timestamp.getTimestamp());
						game.gameClient.send(buf);
					} else {
						finishAction();
						startEffect(game.gameClient.timestamp.getTimestamp());
					}
					return true;
				}
				// Flags 0 to 3 and unknown flags reach here and send the action code with the
				// player's flags.
				PacketBuffer pkt = GameMain.newPacket(0x29D8);  // 10712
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
			UiDraw.drawProgressBar(GameCanvas.getScreenWidth() >> 3, GameCanvas.getScreenHeight() >> 1,
					GameCanvas.getScreenWidth() - (GameCanvas.getScreenWidth() >> 2),
					(int) (System.currentTimeMillis() - effectStartTime), 3000, graphics);
		}
	}

/*
 * Draws battle-map cells with their animated tile overlays and reads server packets into queues of
 * pending moves and actor orders, which later calls apply to the actors in game.mapScene. The
 * packet readers append Cell and Command2 records to the shared Vectors. applyMoves and
 * applyOrders drain those Vectors and remove an entry once it takes effect or its actor is gone,
 * and keep it for a later call while the actor is still busy. applyEffect switches status flags
 * and animations on one entity and, for the player, sets expiry times and turns off auto-attack.
 * Target selection, bypass probing and walkability helpers support automatic movement.
 */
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
               if(this.game.gameClient.loginData.flags[1]) {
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
      if(this.game.teamMembers == null || this.game.teamMembers.length == 0) {
         return false;
      } else {
         for(int i = 0; i < this.game.teamMembers.length; ++i) {
            DataRecord2 record;
            if((record = this.game.teamMembers[i]) != null) {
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
      if(this.pendingTarget != null && !this.game.mapScene.isLoaded) {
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
/*
 * Per-frame update of the battle scene: timers, automatic movement and combat, target choice,
 * follow handling, and actor drawing.
 */
    /**
     * moveCode goes straight to moveSprite for manual movement, but only when nothing else holds
     * the player.
     */
    public final void handleHeldKey(int moveCode) {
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
                finishAction();
                game.setSystemState((byte) 30);
                if (game.accountScreen != null) {
                    active = true;
                }
            }
        }
        final SaveData2[] actions = this.actions;
        // Progress runs in eighths of the slot duration. Example: duration 4000 and elapsed 1500
        // give a step of 500, so progress is 3, and the slot is done at 4000 ms. A zero duration
        // completes at once with progress 17. Math.max stops a division by zero when the duration
        // is below 8.
        for (int i = 0; i < actions.length; ++i) {
            final SaveData2 item = actions[i];
            if (item.count > 0) {
                if (!item.done) {
                    if (item.price == 0) {
                        item.done = true;
                        item.tier = 17;
                    } else {
                        final long elapsed = now2 - item.startedAt;
                        item.tier = (byte)(elapsed / Math.max(1, item.price >> 3));
                        if (elapsed >= item.price) {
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
            final PacketBuffer packet = GameMain.newPacket(11013);
            packet.writeLong(effectDuration);
            game.gameClient.send(packet);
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
        if (game.playerState.locked && now2 > cooldownA2) {
            game.playerState.locked = false;
            if (game.playerState.rightCell == null) {
                game.playerState.rightCell = loadSkillAnim(28).copy();
            }
        }
        if (game.playerState.blocked && now2 > cooldownC2) {
            game.playerState.blocked = false;
            game.playerState.bottomCell = null;
        }
        if (game.playerState.selected && now2 > bossEffectEnd) {
            game.playerState.selected = false;
        }
        // hitList and floatingTexts go through applyMoves, and effectQueue and effects through
        // applyOrders, in this fixed order.
        applyMoves(hitList);
        applyOrders(effectQueue);
        applyMoves(floatingTexts);
        applyOrders(effects);
        // The deferred attack is dropped if its target is gone. It is cleared on success, and
        // otherwise it is tried again next frame.
        if (dirty2 && !loaded) {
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
                                        handleKey(-5);
                                        break;
                                    }
                                }
                            }
                        }
                        loadedMap = false;
                    }
                }
            } else if (!loaded && this.menu != null) {
                if (this.menu.actionCode != 0) {
                    handleKey(this.menu.actionCode);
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
                    attacking = tryStartAttack(currentTarget, (SaveData2)null);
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
                if (game.attributeGrid[2][chatCol] == 0) {
                    for (int i = chatCol; i < 5; ++i) {
                        if (game.attributeGrid[2][i] != 0) {
                            chatCol = i;
                            break;
                        }
                    }
                    if (game.attributeGrid[2][chatCol] == 0) {
                        for (int j = 0; j <= chatCol; ++j) {
                            if (game.attributeGrid[2][j] != 0) {
                                chatCol = j;
                                break;
                            }
                        }
                    }
                }
                if (game.attributeGrid[2][chatCol] == 0) {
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
        if (!game.playerState.isAnimating() && game.getSystemState2() == 30 && !game.dialogBox.isShowing() && !game.hudPanel.isActive() && (game.tradeScreen == null || !GameCanvas.sceneBusy)) {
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
                actors = new BaseEntity[game.mapScene.actors.size() + 10];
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
            if (GameCanvas.frameCounter % 11 == 0) {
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
            final BaseEntity[] actorSlots = game.mapScene.actorSlots;
            for (int drawnPlayers = 0, slotIndex = 0; actorSlots != null && slotIndex < actorSlots.length; ++slotIndex) {
                if (actorSlots[slotIndex] != null) {
                    final BaseEntity actor = actorSlots[slotIndex];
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
                    if (game.gameClient.loginData.flags[1]) {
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
                                        if (game.hudPanel.isActive()) {
                                            final byte selected = game.hudPanel.getType();
                                            if (selected == 10) {
                                                game.hudPanel.close();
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
                                    actor.topCell.skipToEnd();
                                    actor.updateCoordinates();
                                    actor.stage = 0;
                                }
                            }
                            // An NPC without a top cell triggers packet 10102 with its flags once;
                            // selected2 prevents repeats.
                            if (actor.direction == 2 && actor.topCell == null) {
                                final ItemSlot npc = (ItemSlot)actor;
                                if (!npc.selected2) {
                                    final PacketBuffer packet2 = GameMain.newPacket(10102);
                                    packet2.writeShort(npc.flags);
                                    game.gameClient.send(packet2);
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
                            final PacketBuffer packet3 = GameMain.newPacket(10506);
                            packet3.writeShort(target.flags);
                            game.gameClient.send(packet3);
                        } else {
                            final PacketBuffer packet4 = GameMain.newPacket(10489);
                            packet4.writeShort((short)Math.abs(target.flags));
                            game.gameClient.send(packet4);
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
            if (GameCanvas.frameCounter % 600 == 0) {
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
                                } else if (!dirty2 && actionQueue.size() <= 0 && game.playerState.stage == 0 && GameCanvas.frameCounter % 10 == 0 && System.currentTimeMillis() - lastAutoTime > 2000L) {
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
                                            if (((ScreenState)currentTarget).kind == 2) {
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
                                        if (currentTarget == null || currentTarget == game.playerState || (currentTarget.direction == 3 && ((ScreenState)currentTarget).kind == 2)) {
                                            System.out.println("----- ----- Lựa chọn ngẫu nhiên không thể tìm thấy lạ");
                                            currentTarget = null;
                                            GameCanvas.sceneBusy = true;
                                            final PacketBuffer packet5 = GameMain.newPacket(10508);
                                            game.gameClient.send(packet5);
                                        }
                                        if (currentTarget != null && currentTarget.direction == 3) {
                                            if (((ScreenState)currentTarget).kind == 2) {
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
            if (autoEnabled && !followConfirmed && !GameCanvas.sceneBusy && actionQueue.size() <= 0 && activeEffects.size() <= 0 && GameCanvas.frameCounter % 10 == 0) {
                final BaseEntity actor = (BaseEntity)game.mapScene.actors.get(autoFollowId + "");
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
                    final PacketBuffer packet6 = GameMain.newPacket(10491);
                    packet6.writeShort(autoFollowId);
                    game.gameClient.send(packet6);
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
        final PacketBuffer packet = GameMain.newPacket(11006);
        packet.writeByte(game.playerState.col);
        packet.writeByte(game.playerState.row);
        packet.writeByte(game.playerState.layer);
        game.gameClient.send(packet);
    }

    /**
     * Treats system states 30, 31 and 39 as battle.
     */
    public final boolean isInBattleState() {
        return game.getSystemState2() == 30 || game.getSystemState2() == 31 || game.getSystemState2() == 39;
    }

    public final void tick(Graphics graphics) {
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
            Walker effect;
            // updateAndDraw returns true once an effect has finished. Stepping i back after the
            // removal keeps the next element from being skipped.
            if(effects2.size() > 0) {
                for(int i = 0; i < effects2.size(); ++i) {
                    effect = (Walker)effects2.elementAt(i);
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

/*
 * Draws one full frame of the map and battle screen in a fixed order: the world layer, a fog mask,
 * a dimming overlay, an announcement, the heads-up display and then modal boxes. draw2 reads the
 * shared game object (mapScene, playerState, chat and slot data) together with this object's own
 * fields, which other code fills in. Drawing also changes state: finished effects and slots are
 * dropped, dirty-row flags are cleared, an inactivity-style counter advances, and several layout
 * values are computed once and kept. On devices with pointer events, the rectangles of tappable
 * elements are written into buttonRects and damageTable, so hit-testing relies on a frame having
 * been drawn first.
 */
/**
 * Holds the per-screen draw state. Fields whose value is null or zero mean "not computed yet" and
 * are filled in the first time draw2 needs them.
 */
    /**
     * Draws back to front, so anything drawn later covers what came earlier. Without a map scene
     * nothing is drawn at all.
     */
    public final void paint(final Graphics graphics) {
        if (this.game.mapScene == null) {
            return;
        }
        // The map tiles, and later the whole HUD block, are drawn only in battle state. The actor
        // and fog passes below run either way.
        if (this.isInBattleState()) {
            this.game.mapScene.paintMap(this.offsetX, this.offsetY, this.arrowImage, graphics);
        }
        // Without dirty-row data or map items, only the player is drawn, through the else branch.
        if (this.dirtyRows != null && this.game.mapScene.items != null) {
            boolean actorDrawn = false;
            // Rows go in ascending order, so lower rows (larger screen y) paint over higher ones.
            // Within a row, decorations are drawn before actors.
            for (int i = 0; i < this.dirtyRows.length; ++i) {
                if (this.dirtyRows[i]) {
                    this.dirtyRows[i] = false;
                    // The loop condition re-checks battle state and cells on every step, so no
                    // decoration is drawn outside battle.
                    for (int j = 0; this.isInBattleState() && this.cells != null && j < this.index && j < this.cells.length; ++j) {
                        if (this.cells[j][3] + 100 == i && this.game.mapScene.extraImages[this.cells[j][2]] != null) {
                            graphics.drawImage(this.game.mapScene.extraImages[this.cells[j][2]], this.cells[j][0] + this.offsetX, this.cells[j][1] + this.offsetY, 20);
                        }
                    }
                    // actorDrawn becomes true for any actor that matches a dirty row, even the
                    // player when it is skipped below.
                    for (int k = 0; this.actors != null && k < this.cooldown && k < this.actors.length; ++k) {
                        if (this.actors[k].pixelHeight == i) {
                            actorDrawn = true;
                            // While pendingTarget is set, the player is left out here and drawn
                            // later, on top of the dim overlay.
                            if (this.pendingTarget == null || this.actors[k] != this.game.playerState) {
                                this.drawActor(this.actors[k], this.offsetX, this.offsetY, graphics);
                            }
                        }
                    }
                }
            }
            // The star marker over the player appears only while there is no pendingTarget.
            if (this.pendingTarget == null) {
                if (this.game.playerState.moving || (this.game.playerState.isPetRange() && this.game.playerState.facing == 0)) {
                    // Moves the marker 15 px higher by changing centerY itself, so the stored
                    // value changes, not just a local copy.
                    this.centerY -= 15;
                }
                // Centres the star on centerX by subtracting half its width. For example, a 10 px
                // wide icon is drawn at centerX minus 5.
                UiDraw.drawImageRegion(this.centerX - (UiLayout.iconRects[this.cellSize][2] >> 1), this.centerY, GameImages.littleStar, UiLayout.iconRects[this.cellSize][0], UiLayout.iconRects[this.cellSize][1], UiLayout.iconRects[this.cellSize][2], UiLayout.iconRects[this.cellSize][3], graphics);
                // Stores the star's on-screen rectangle in buttonRects[2] so a tap on the marker
                // can be detected.
                if (GameCanvas.hasPointerEvents) {
                    this.buttonRects[2][0] = this.centerX - (UiLayout.iconRects[this.cellSize][2] >> 1);
                    this.buttonRects[2][1] = this.centerY;
                    this.buttonRects[2][2] = UiLayout.iconRects[this.cellSize][2];
                    this.buttonRects[2][3] = UiLayout.iconRects[this.cellSize][3];
                }
            }
            // If no actor sat on a dirty row, the player is drawn anyway. pixelHeight is first
            // recomputed as screen y plus 100, the same offset that row indexes use.
            if (!actorDrawn) {
                this.game.playerState.pixelHeight = (short)(this.game.playerState.pixelY + this.offsetY + 100);
                this.drawActor(this.game.playerState, this.offsetX, this.offsetY, graphics);
            }
            // drawFrame returns true when a text has finished. It is removed and i steps back, so
            // the element that shifts into slot i is not skipped.
            if (this.floatTexts.size() > 0) {
                for (int i = 0; i < this.floatTexts.size(); ++i) {
                    final DamageEffect floatText;
                    if ((floatText = (DamageEffect) this.floatTexts.elementAt(i)).draw(this.offsetX, this.offsetY, graphics)) {
                        this.floatTexts.removeElementAt(i);
                        --i;
                    }
                }
            }
            // Same remove-and-step-back pattern as the texts above, using updateAndDraw.
            if (this.effects2.size() > 0) {
                for (int i = 0; i < this.effects2.size(); ++i) {
                    final Walker effect;
                    if ((effect = (Walker) this.effects2.elementAt(i)).updateAndDraw(this.offsetX, this.offsetY, this.damageNumbers, graphics)) {
                        this.effects2.removeElementAt(i);
                        --i;
                    }
                }
            }
            // Every icon effect draws one 16x16 frame per call. Because the counter is decremented
            // after the test, a starting value of 2 gives three frames: 2 to 1, 1 to 0, and then 0
            // is removed.
            if (this.iconEffects.size() > 0) {
                for (int i = 0; i < this.iconEffects.size(); ++i) {
                    final short[] iconEffect;
                    UiDraw.drawImageRegion((iconEffect = (short[]) this.iconEffects.elementAt(i))[0] + this.offsetX, iconEffect[1] + this.offsetY, GameImages.extraFrames[iconEffect[2]], iconEffect[3], 0, 16, 16, graphics);
                    // index 4 holds the remaining frames
                    if (iconEffect[4]-- <= 0) {
                        this.iconEffects.removeElementAt(i);
                        --i;
                    }
                }
            }
        }
        else {
            // Without row data, the player is still drawn with a freshly computed pixelHeight. The
            // fog pass below depends on that value.
            this.game.playerState.pixelHeight = (short)(this.game.playerState.pixelY + this.offsetY + 100);
            this.drawActor(this.game.playerState, this.offsetX, this.offsetY, graphics);
        }
        // Read once per frame. The progress bar below measures from this time.
        final long currentTimeMillis = System.currentTimeMillis();
        // Fog: everything outside the fog image around the player is painted black
        if (this.game.mapScene.canMove && this.fogStage < 2 && this.pendingTarget == null) {
            // The fog image is loaded only while overlay is null. fogStage at that moment picks
            // the file, and the image is reused after that.
            if (this.overlay == null) {
                this.overlay = GameImages.loadFromResource((this.fogStage == 0) ? "/image/fog.png" : "/image/fog2.png");
            }
            final int fogX;
            final int fogY;
            // The fog's top-left is the player's screen position minus the stage offsets. For
            // stage 0 with the player at screen (120, 150), it lands at (64, 72). pixelHeight
            // minus 100 gives back screen y.
            graphics.drawImage(this.overlay, fogX = this.game.playerState.pixelX + this.offsetX - this.fogOffsets[this.fogStage][0], fogY = this.game.playerState.pixelHeight - 100 - this.fogOffsets[this.fogStage][1], 20);
            graphics.setColor(0);
            // Four black rectangles (above, below, left of and right of the fog image) hide
            // everything outside it.
            graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), fogY);
            graphics.fillRect(0, fogY + this.overlay.getHeight(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - (fogY + this.overlay.getHeight()));
            graphics.fillRect(0, fogY, fogX, this.overlay.getHeight());
            graphics.fillRect(fogX + this.overlay.getWidth(), fogY, GameCanvas.getScreenWidth() - (fogX + this.overlay.getWidth()), this.overlay.getHeight());
        }
        // While collecting, the bar is three quarters of the screen wide and starts one eighth in;
        // at 240 px wide that is x 30 and width 180. It fills by the time elapsed since
        // attackTimer against counter.
        if (this.collecting) {
            UiDraw.drawProgressBar(GameCanvas.getScreenWidth() >> 3, GameCanvas.getScreenHeight() >> 1, GameCanvas.getScreenWidth() - (GameCanvas.getScreenWidth() >> 2), (int)(currentTimeMillis - this.attackTimer), this.counter, graphics);
        }
        this.drawEffect(graphics);
        // A screen-wide dim layer is tiled from cornerImage when a target is pending, or when the
        // player's variant is 1 and active.
        if (this.pendingTarget != null || (this.game.playerState.variant == 1 && this.game.playerState.active)) {
            final Graphics screenGraphics = graphics;
            final BattleAutoPlayer self = this;
            // Tile counts use a rounded-up division and are computed once. A 320 px screen with 32
            // px tiles needs 10 rows, and 330 px needs 11.
            if (self.dragStartX == 0) {
                self.dragStartX = GameCanvas.getScreenHeight() / self.heartImage.getHeight();
                if (GameCanvas.getScreenHeight() % self.heartImage.getHeight() > 0) {
                    ++self.dragStartX;
                }
                self.dragStartY = GameCanvas.getScreenWidth() / self.heartImage.getWidth();
                if (GameCanvas.getScreenWidth() % self.heartImage.getWidth() > 0) {
                    ++self.dragStartY;
                }
            }
            for (int row = 0; row < self.dragStartX; ++row) {
                for (int col = 0; col < self.dragStartY; ++col) {
                    screenGraphics.drawImage(self.heartImage, col * self.heartImage.getWidth(), row * self.heartImage.getHeight(), 20);
                }
            }
            // The player is drawn again above the dim layer so it stays visible.
            if (this.pendingTarget != null) {
                this.drawActor(this.game.playerState, this.offsetX, this.offsetY, graphics);
            }
        }
        // The announcement is centred 30 px above the player's head and rises 2 px per frame, up
        // to 8 px. At announceTime 0, 1, 2, 3 and 4 the lift is 0, 2, 4, 6 and 8 px.
        if (this.announcement != null && this.announceTime < this.announceDuration) {
            UiDraw.drawOutlinedText(this.announcement, GameCanvas.getScreenWidth() >> 1, this.game.playerState.pixelHeight - 100 - this.game.playerState.height - 30 - Math.min(this.announceTime << 1, 8), 16777215, 16711680, 17, graphics);
            ++this.announceTime;
        }
        if (this.isInBattleState()) {
            final Graphics hudGraphics = graphics;
            final BattleAutoPlayer self = this;
            int hudLeft;
            // On large screens the whole HUD starts 3 px from the left edge.
            if (GameCanvas.wideScreen) {
                hudLeft = 3;
            }
            else {
                hudLeft = 0;
            }
            final int left = hudLeft;
            hudGraphics.drawImage(self.background, left, 0, 20);
            int bars;
            // A shorter reply delay (ms) draws more bars: below 1000 gives 5, from 1000 up to 1999 gives 3, and
            // 2000 or more gives 1.
            if (self.game.elapsedMillis < 1000) {
                bars = 5;
            }
            else if (self.game.elapsedMillis >= 1000 && self.game.elapsedMillis < 2000) {
                bars = 3;
            }
            else {
                bars = 1;
            }
            hudGraphics.setColor(16777215);
            // Bars are 2 px apart and grow upward from y 29. Bar 0 is a single pixel, and bars 3
            // and 4 are 4 px tall.
            for (int i = 0; i < bars; ++i) {
                hudGraphics.drawLine(left + 42 + (i << 1), 29 - Math.min(3, i), left + 42 + (i << 1), 29);
            }
            final long now = System.currentTimeMillis();
            // Each map kind counts down to its own end-time field, and the remaining time is
            // converted to whole seconds.
            if (self.game.mapScene.isArena() || self.game.mapScene.isDungeon() || self.game.mapScene.isWarMap() || self.game.mapScene.isEventMap()) {
                long secondsLeft = 0L;
                if (self.game.mapScene.isArena()) {
                    secondsLeft = (self.buffEndTime - now) / 1000L;
                }
                else if (self.game.mapScene.isDungeon()) {
                    secondsLeft = (self.debuffEndTime - now) / 1000L;
                }
                else if (self.game.mapScene.isWarMap()) {
                    secondsLeft = (self.cooldownStart - now) / 1000L;
                }
                else if (self.game.mapScene.isEventMap()) {
                    secondsLeft = (self.cooldownEnd - now) / 1000L;
                }
                short major = 0;
                short minor;
                if (self.game.mapScene.isArena() || self.game.mapScene.isWarMap() || self.game.mapScene.isEventMap()) {
                    // minutes and seconds
                    if (secondsLeft > 0L) {
                        major = (short)(secondsLeft / 60L);
                        minor = (short)(secondsLeft % 60L);
                        // The minutes:seconds counter is drawn only while time remains,
                        // right-aligned to the portrait background's width.
                        drawCounter(major, minor, left + self.background.getWidth() - (UiLayout.fontWidth << 1), 0 + self.background.getHeight(), hudGraphics, true);
                    }
                }
                else if (self.game.mapScene.isDungeon()) {
                    // hours and minutes, rounded up
                    if (secondsLeft > 0L) {
                        major = (short)(secondsLeft / 3600L);
                        // Adding one rounds minutes up. At 3700 s left, major is 1 and minor is
                        // 100 / 60 + 1 = 2, which shows as 1:02.
                        minor = (short)(long)(secondsLeft % 3600L / 60L + 1L);
                    }
                    else {
                        // Once time has run out, the counter is held at 0 hours and 1 minute.
                        minor = 1;
                    }
                    // In the final minute, the counter blinks: it is drawn only when animationTick
                    // modulo 8 is 4 to 7.
                    if (major > 0 || minor > 1 || GameCanvas.frameCounter % 8 > 3) {
                        drawCounter(major, minor, left + self.background.getWidth() - (UiLayout.fontWidth << 1), 0 + self.background.getHeight(), hudGraphics, true);
                    }
                }
            }
            // The portrait frame comes from stageImages[2] when facing is 0 and from
            // stageImages[1] otherwise. The source region is taken from
            // UiLayout.buttonRects[facing].
            UiDraw.drawImageRegion(left + 6, 3, GameImages.stageImages[(self.game.playerState.facing == 0) ? 2 : 1], UiLayout.buttonRects[self.game.playerState.facing][0], UiLayout.buttonRects[self.game.playerState.facing][1], UiLayout.buttonRects[self.game.playerState.facing][2], UiLayout.buttonRects[self.game.playerState.facing][3], hudGraphics);
            // The image id of the first frame of mapTiles[0][0] selects an extra portrait layer.
            // tileMap supplies {dx, dy, sx, sy, width, height} for it.
            if (self.game.playerState.headFrames[0][0] != null) {
                final short partId = self.game.playerState.headFrames[0][0].getFrame(0).getImageId();
                Image image;
                if ((image = GameImages.stageImages[partId]) != null) {
                    final short[] offsets;
                    UiDraw.drawImageRegion(left + 6 + (offsets = GameImages.tileMap[partId])[0], 3 + offsets[1], image, offsets[2], offsets[3], offsets[4], offsets[5], hudGraphics);
                }
            }
            // direction2 picks one of the iconRects rows starting at row 2 for the small star
            // beside the portrait.
            final int starIndex = 2 + self.game.playerState.direction2;
            UiDraw.drawImageRegion(left + self.background.getWidth(), 2, GameImages.littleStar, UiLayout.iconRects[starIndex][0], UiLayout.iconRects[starIndex][1], UiLayout.iconRects[starIndex][2], UiLayout.iconRects[starIndex][3], hudGraphics);
            // The HP bar is 37 px at full HP and is capped at 37. With hp 50 of 100, 37 × 50 / 100
            // gives 18 px. It is drawn as a 2 px band over a 1 px band.
            final int hpWidth = Math.min(37 * self.game.playerState.posX / self.game.playerState.posY, 37);
            hudGraphics.setColor(15930880);
            hudGraphics.fillRect(left + 34, 7, hpWidth, 2);
            hudGraphics.setColor(7282945);
            hudGraphics.fillRect(left + 34, 9, hpWidth, 1);
            // The MP bar uses the same 37 px scaling, 2 px further right and 6 px lower than HP.
            final int mpWidth = Math.min(37 * self.game.playerState.mp / self.game.playerState.maxMp, 37);
            hudGraphics.setColor(62435);
            hudGraphics.fillRect(left + 36, 13, mpWidth, 2);
            hudGraphics.setColor(224173);
            hudGraphics.fillRect(left + 36, 15, mpWidth, 1);
            UiDraw.drawNumber(self.game.playerState.level, left + 24, 23, self.backgroundImage, 0, hudGraphics, 17);
            // War maps show hpValue, and when there is no limit also maxSlots. Each number is
            // right-aligned at warX (anchor TOP|RIGHT), followed by the glyph at column 10 of
            // icon01 and then 400, left-aligned.
            if (self.game.mapScene.isWarMap()) {
                int digitWidth;
                int warX;
                int warY;
                if (GameCanvas.wideScreen) {
                    digitWidth = 8;
                    warX = GameCanvas.getScreenWidth() - 36 - 54 - 32;
                    warY = 0;
                }
                else {
                    digitWidth = 6;
                    warX = GameCanvas.getScreenWidth() >> 1;
                    warY = 36;
                }
                UiDraw.drawNumber(self.hpValue, warX, warY, GameImages.icon01, digitWidth, hudGraphics, 24);
                if (!self.hasLimit) {
                    UiDraw.drawImageRegion(warX, warY, GameImages.icon01, digitWidth * 10, 0, digitWidth, GameImages.icon01.getHeight(), hudGraphics);
                    UiDraw.drawNumber(400, warX + digitWidth, warY, GameImages.icon01, digitWidth, hudGraphics, 20);
                    final int secondY = warY + (GameImages.icon01.getHeight() + 2);
                    UiDraw.drawNumber(self.maxSlots, warX, secondY, GameImages.icon06, digitWidth, hudGraphics, 24);
                    UiDraw.drawImageRegion(warX, secondY, GameImages.icon01, digitWidth * 10, 0, digitWidth, GameImages.icon01.getHeight(), hudGraphics);
                    UiDraw.drawNumber(400, warX + digitWidth, secondY, GameImages.icon06, digitWidth, hudGraphics, 20);
                }
            }
            // Slots 0 to 5 are packed three per row with no gaps for empty slots. The fifth
            // visible slot (shown = 4) sits 18 px right and 18 px down. A slot that reports
            // finished is cleared after its last draw.
            final int slotsX = GameCanvas.getScreenWidth() - 34 - 54;
            int shown = 0;
            for (int i = 0; i < 6; ++i) {
                if (self.itemSlots[i] != null) {
                    drawItemSlot(self.itemSlots[i], slotsX + shown % 3 * 18, 0 + shown / 3 * 18, hudGraphics);
                    if (self.itemSlots[i].finished) {
                        self.itemSlots[i] = null;
                    }
                    ++shown;
                }
            }
            boolean newTable = false;
            // The tap table is created only once. newTable is true only on that frame, so
            // rectangles are recorded from that frame's layout.
            if (self.damageTable == null && GameCanvas.hasPointerEvents) {
                self.damageTable = new int[12][4];
                newTable = true;
            }
            final int minimapX = GameCanvas.getScreenWidth() - 34;
            // The 34x34 minimap is drawn only when panels[2] is enabled in the client settings.
            if (self.game.gameClient.loginData.flags[2]) {
                final Graphics mapGraphics = hudGraphics;
                final int mapX = minimapX;
                final int mapY = 0;
                final int mapW = 34;
                final int mapH = 34;
                final BattleAutoPlayer mapOwner = self;
                // The tiled background is clipped to the minimap square, and the full-screen clip
                // is restored right after.
                mapGraphics.setClip(mapX, mapY, mapW, mapH);
                if (mapOwner.rowOffset == 0) {
                    mapOwner.rowOffset = mapH / mapOwner.bufferB.getHeight();
                    if (mapH % mapOwner.bufferB.getHeight() > 0) {
                        ++mapOwner.rowOffset;
                    }
                    mapOwner.colOffset = mapW / mapOwner.bufferB.getWidth();
                    if (mapW % mapOwner.bufferB.getWidth() > 0) {
                        ++mapOwner.colOffset;
                    }
                }
                for (int row = 0; row < mapOwner.rowOffset; ++row) {
                    for (int col = 0; col < mapOwner.colOffset; ++col) {
                        mapGraphics.drawImage(mapOwner.bufferB, mapX + col * mapOwner.bufferB.getWidth(), mapY + row * mapOwner.bufferB.getHeight(), 20);
                    }
                }
                mapGraphics.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                if (mapOwner.game.mapScene != null && mapOwner.game.mapScene.portals != null && mapOwner.game.mapScene.actorSlots != null && mapOwner.game.mapScene.actors != null) {
                    for (int count = mapOwner.game.mapScene.portals.length, i = 0; i < count; ++i) {
                        final byte row = mapOwner.game.mapScene.portals[i].row;
                        final byte col = mapOwner.game.mapScene.portals[i].col;
                        // Map cells are scaled into 34 px. Row 20 of a 40-row map becomes dot row
                        // 17.
                        final int dotRow = row * 34 / mapOwner.game.mapScene.rows;
                        final int dotCol = col * 34 / mapOwner.game.mapScene.cols;
                        mapGraphics.setColor(15931136);
                        mapGraphics.fillRect(mapX + subtractFloorZero(dotCol, 1), 0 + subtractFloorZero(dotRow, 1), 2, 2);
                    }
                    // The monster list is built from actor slots whose direction is 2. It is built
                    // once and reused while non-null.
                    if (mapOwner.monsters == null) {
                        final Vector found = new Vector<>();
                        for (int i = 0; i < mapOwner.game.mapScene.actorSlots.length; ++i) {
                            if (mapOwner.game.mapScene.actorSlots[i] != null && mapOwner.game.mapScene.actorSlots[i].direction == 2) {
                                found.addElement(mapOwner.game.mapScene.actorSlots[i]);
                            }
                        }
                        mapOwner.monsters = new ItemSlot[found.size()];
                        for (int i = 0; i < mapOwner.monsters.length; ++i) {
                            mapOwner.monsters[i] = (ItemSlot) found.elementAt(i);
                            // Among NPC ids 121, 203 and 92, the last match in the list becomes
                            // activeEffect, which gets its own dot.
                            if ((mapOwner.monsters[i].npcType & 255) == 121 || (mapOwner.monsters[i].npcType & 255) == 203 || (mapOwner.monsters[i].npcType & 255) == 92) {
                                mapOwner.activeEffect = mapOwner.monsters[i];
                            }
                        }
                    }
                    for (int i = 0; i < mapOwner.monsters.length; ++i) {
                        // Only monsters with a non-negative slotIndex are shown, each as a 5x7
                        // frame taken from tileFrame at x = slotIndex × 5.
                        if (mapOwner.monsters[i].slotIndex >= 0) {
                            final byte row = mapOwner.monsters[i].row;
                            final byte col = mapOwner.monsters[i].col;
                            final int dotRow = row * 34 / mapOwner.game.mapScene.rows;
                            UiDraw.drawImageRegion(mapX + subtractFloorZero(col * 34 / mapOwner.game.mapScene.cols, 2), 0 + subtractFloorZero(dotRow, 3), GameImages.tileFrame, mapOwner.monsters[i].slotIndex * 5, 0, 5, 7, mapGraphics);
                        }
                    }
                    // The player's actor key is "-" followed by playerState.flags. It is built
                    // once and used to find the player's own entry in the actor map.
                    if (mapOwner.pendingText == null) {
                        mapOwner.pendingText = new StringBuffer().append("-").append(mapOwner.game.playerState.flags).toString();
                    }
                    CharacterSprite characterData;
                    if (mapOwner.pendingTarget != null && (characterData = (CharacterSprite) mapOwner.game.mapScene.actors.get(mapOwner.pendingText)) != null) {
                        final byte row = characterData.row;
                        final byte col = characterData.col;
                        final int dotRow = row * 34 / mapOwner.game.mapScene.rows;
                        UiDraw.drawImageRegion(mapX + subtractFloorZero(col * 34 / mapOwner.game.mapScene.cols, 2), 0 + subtractFloorZero(dotRow, 3), GameImages.tileFrame, 15, 0, 5, 7, mapGraphics);
                    }
                    // Party members get 2x2 dots. The entry whose name matches playerState.flags
                    // (compared with !=) is skipped.
                    if (mapOwner.game.teamMembers != null && mapOwner.game.teamMembers.length != 0) {
                        for (int i = 0; i < mapOwner.game.teamMembers.length; ++i) {
                            if (mapOwner.game.teamMembers[i] != null && mapOwner.game.teamMembers[i].level != mapOwner.game.playerState.flags) {
                                CharacterSprite member;
                                if ((member = (CharacterSprite) mapOwner.game.mapScene.actors.get(new StringBuffer().append(mapOwner.game.teamMembers[i].level).append("").toString())) != null) {
                                    final byte row = member.row;
                                    final byte col = member.col;
                                    final int dotRow = row * 34 / mapOwner.game.mapScene.rows;
                                    final int dotCol = col * 34 / mapOwner.game.mapScene.cols;
                                    mapGraphics.setColor(1751808);
                                    mapGraphics.fillRect(mapX + subtractFloorZero(dotCol, 1), 0 + subtractFloorZero(dotRow, 1), 2, 2);
                                }
                            }
                        }
                    }
                    // The player's own dot is drawn after the party dots, so it stays on top of
                    // them.
                    final byte playerRow = mapOwner.game.playerState.row;
                    final byte playerCol = mapOwner.game.playerState.col;
                    final int playerDotRow = playerRow * 34 / mapOwner.game.mapScene.rows;
                    final int playerDotCol = playerCol * 34 / mapOwner.game.mapScene.cols;
                    mapGraphics.setColor(16777215);
                    mapGraphics.fillRect(mapX + subtractFloorZero(playerDotCol, 1), 0 + subtractFloorZero(playerDotRow, 1), 2, 2);
                    if (mapOwner.activeEffect != null) {
                        final byte row = mapOwner.activeEffect.row;
                        final byte col = mapOwner.activeEffect.col;
                        final int dotRow = row * 34 / mapOwner.game.mapScene.rows;
                        final int dotCol = col * 34 / mapOwner.game.mapScene.cols;
                        mapGraphics.setColor(5093119);
                        mapGraphics.fillRect(mapX + subtractFloorZero(dotCol, 1), 0 + subtractFloorZero(dotRow, 1), 2, 2);
                    }
                }
                // The map name is right-aligned to the screen edge just below the minimap.
                UiDraw.drawOutlinedText(self.game.mapScene.mapName, GameCanvas.getScreenWidth() - UiLayout.font.stringWidth(self.game.mapScene.mapName), 34, 32985, 16777215, 20, hudGraphics);
            }
            // Shows the player's column and row as a counter below the map name.
            drawCounter(self.game.playerState.col, self.game.playerState.row, GameCanvas.getScreenWidth() - 45, 34 + UiLayout.lineHeight - 2, hudGraphics, false);
            // The side icon sits under the coordinate line. Its rectangle becomes tap entry 11.
            if (self.bufferC != null) {
                hudGraphics.drawImage(self.bufferC, GameCanvas.getScreenWidth() - self.bufferC.getWidth(), 34 + UiLayout.lineHeight + GameImages.icon02.getHeight(), 20);
                if (newTable) {
                    self.damageTable[11][0] = GameCanvas.getScreenWidth() - self.bufferC.getWidth();
                    self.damageTable[11][1] = 34 + UiLayout.lineHeight + GameImages.icon02.getHeight();
                    self.damageTable[11][2] = self.bufferC.getWidth();
                    self.damageTable[11][3] = self.bufferC.getHeight();
                }
            }
            self.drawTargetList(1, GameCanvas.wideScreen ? 40 : 34, 21, hudGraphics);
            // Slots 6 to 8 are stacked 18 px apart starting at y 67, or 77 on large screens. Empty
            // slots leave no gap.
            final int rightSlotsX = GameCanvas.getScreenWidth() - 16 - 2;
            int rightStartY;
            if (GameCanvas.wideScreen) {
                rightStartY = 67 + 10;
            }
            else {
                rightStartY = 67;
            }
            int rightSlotsY = rightStartY;
            for (int i = 6; i < 9; ++i) {
                if (self.itemSlots[i] != null) {
                    drawItemSlot(self.itemSlots[i], rightSlotsX, rightSlotsY, hudGraphics);
                    if (self.itemSlots[i].finished) {
                        self.itemSlots[i] = null;
                    }
                    rightSlotsY += 18;
                }
            }
            final int bagX = GameCanvas.getScreenWidth() - 16 - 20;
            int bagStartY;
            if (GameCanvas.wideScreen) {
                bagStartY = 67 + 10;
            }
            else {
                bagStartY = 67;
            }
            int bagY = bagStartY;
            // Each bag icon is covered by the right half of redItem. Finished bag slots are
            // cleared after drawing.
            for (int i = 0; i < self.bagSlots.length; ++i) {
                if (self.bagSlots[i] != null) {
                    hudGraphics.drawImage(self.bagSlots[i].icon, bagX, bagY, 20);
                    UiDraw.drawImageRegion(bagX, bagY, GameImages.redItem, GameImages.redItem.getWidth() >> 1, 0, GameImages.redItem.getWidth() >> 1, GameImages.redItem.getHeight(), hudGraphics);
                    if (self.bagSlots[i].finished) {
                        self.bagSlots[i] = null;
                    }
                    bagY += 18;
                }
            }
            final int screenWidth = GameCanvas.getScreenWidth();
            // The chat area is 2 font lines tall, or 3 on large screens, and sits 21 px (32 on
            // large screens) above the bottom. With a 12 px font on a small 320 px screen,
            // chatHeight is 24 and chatTop is 275.
            final int chatHeight = ((byte)(GameCanvas.wideScreen ? 3 : 2)) * UiLayout.font.getHeight();
            int chatTop;
            if (!GameCanvas.wideScreen) {
                chatTop = GameCanvas.getScreenHeight() - 21 - chatHeight;
            }
            else {
                chatTop = GameCanvas.getScreenHeight() - 32 - chatHeight;
            }
            final int chatY = chatTop;
            // Hint text is wrapped once and cached. The pointer or non-pointer wording is chosen
            // on that first wrap.
            if (self.pendingTarget != null && !self.game.mapScene.isArena()) {
                if (self.hintLines == null) {
                    if (GameCanvas.hasPointerEvents) {
                        self.hintLines = UiDraw.wrapText("Click v\u00e0o g\u00f3c tr\u00ean b\u00ean ph\u1ea3i c\u1ee7a t\u00e2m h\u1ed3n d\u01b0\u1edbi bi\u1ec3u t\u01b0\u1ee3ng ph\u00edm # \u0111\u1ec3 \u0111i\u1ec1u h\u01b0\u1edbng \u0111\u1ebfn s\u1ef1 s\u1ed1ng l\u1ea1i m\u1ed9", screenWidth - 15, UiLayout.font);
                    }
                    else {
                        self.hintLines = UiDraw.wrapText("Linh h\u1ed3n c\u1ee7a nh\u00e0 n\u01b0\u1edbc, b\u1ea5m ph\u00edm # \u0111\u1ec3 \u0111i\u1ec1u h\u01b0\u1edbng \u0111\u1ebfn s\u1ef1 s\u1ed1ng l\u1ea1i m\u1ed9", screenWidth - 15, UiLayout.font);
                    }
                }
                for (int i = 0; i < self.hintLines.length; ++i) {
                    // Line i is drawn (2 − i) line heights above the chat top, so two wrapped
                    // lines sit directly above the chat box.
                    UiDraw.drawOutlinedText(self.hintLines[i], screenWidth >> 1, chatY - UiLayout.lineHeight * (2 - i), 16711680, 16777215, 17, hudGraphics);
                }
            }
            hudGraphics.setColor(0);
            // Everything from the chat box's bottom edge down to the screen bottom is filled black
            // before the bar and slots are drawn over it.
            hudGraphics.fillRect(0, chatY + chatHeight, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - chatY - chatHeight);
            if (self.chatLines != null) {
                hudGraphics.setClip(0, chatY, screenWidth, chatHeight);
                // The bagImage tile counts for the chat background are computed once with a
                // rounded-up division, like the minimap counts.
                if (self.rowCount == 0) {
                    self.rowCount = chatHeight / self.bufferB.getHeight();
                    if (chatHeight % self.bufferB.getHeight() > 0) {
                        ++self.rowCount;
                    }
                    self.colCount = screenWidth / self.bufferB.getWidth();
                    if (screenWidth % self.bufferB.getWidth() > 0) {
                        ++self.colCount;
                    }
                }
                for (int row = 0; row < self.rowCount; ++row) {
                    for (int col = 0; col < self.colCount; ++col) {
                        hudGraphics.drawImage(self.bufferB, 0 + col * self.bufferB.getWidth(), chatY + row * self.bufferB.getHeight(), 20);
                    }
                }
                hudGraphics.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                if (self.chatLines[0] != null) {
                    hudGraphics.setColor(self.cachedPathIds[0]);
                    ChatMenu.drawMessage(self.chatLines[0], 3, chatY, self.cachedPathIds[0], hudGraphics);
                }
                if (self.chatLines[1] != null) {
                    if (self.chatLines[1].value.indexOf(1071) >= 0 || self.chatLines[1].value.indexOf(936) <= 0) {
                        hudGraphics.setColor(self.cachedPathIds[1]);
                    }
                    ChatMenu.drawMessage(self.chatLines[1], 3, chatY + UiLayout.font.getHeight(), self.cachedPathIds[1], hudGraphics);
                }
            }
            // Large screens show a third chat line and three nine-slice panels along the bottom.
            // The left panel becomes tap entry 0; on small screens entry 0 is set from menuIcon
            // instead.
            if (GameCanvas.wideScreen) {
                if (self.chatLines != null && self.chatLines[2] != null) {
                    if (self.chatLines[2].value.indexOf(1071) >= 0 || self.chatLines[2].value.indexOf(936) <= 0) {
                        hudGraphics.setColor(self.cachedPathIds[2]);
                    }
                    ChatMenu.drawMessage(self.chatLines[2], 3, chatY + (UiLayout.font.getHeight() << 1), self.cachedPathIds[2], hudGraphics);
                }
                UiDraw.drawNineSlice(0, GameCanvas.getScreenHeight() - 28, 32, 28, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), hudGraphics);
                if (newTable) {
                    self.damageTable[0][0] = 0;
                    self.damageTable[0][1] = GameCanvas.getScreenHeight() - 28;
                    self.damageTable[0][2] = 32;
                    self.damageTable[0][3] = 28;
                }
                UiDraw.drawNineSlice(31, GameCanvas.getScreenHeight() - 28, 178, 28, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), hudGraphics);
                UiDraw.drawNineSlice(GameCanvas.getScreenWidth() - 32, GameCanvas.getScreenHeight() - 28, 32, 28, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), hudGraphics);
            }
            final int barY = chatY + chatHeight;
            int barLength;
            // Multiplying in long avoids overflowing int. At a width of 240 with frameTime 300 of
            // duration 1000, the line is 72 px. It is capped at the width minus 2.
            if ((barLength = (int)(1L * GameCanvas.getScreenWidth() * self.game.playerState.frameTime / self.game.playerState.duration)) > GameCanvas.getScreenWidth() - 2) {
                barLength = GameCanvas.getScreenWidth() - 2;
            }
            final int barWidth = barLength;
            hudGraphics.setColor(11207915);
            hudGraphics.drawLine(0, barY + 1, barWidth, barY + 1);
            // On every tenth animation tick, the milliseconds gathered since the last check are
            // divided by 10. A result between 1 and 94 counts one period. For example, 450 ms
            // gives 45, which counts. Once the counter reaches the threshold, the message box
            // opens, reset() runs and the count restarts.
            if (GameCanvas.frameCounter % 10 == 0) {
                int ticks;
                if ((ticks = (int)(self.elapsedTime / 10L)) > 0 && ticks < self.alarmThreshold) {
                    ++self.alarmCounter;
                }
                if (self.alarmCounter >= self.alarmThreshold) {
                    final MessageBox messageBox = self.game.dialogBox;
                    final String title = self.game.messages[4];
                    final String text = self.game.messages[5];
                    messageBox.showMessage(title, text, (byte)11);
                    self.reset();
                    self.alarmCounter = 0;
                }
                self.elapsedTime = 0L;
            }
            else {
                // On the other ticks, frame times add up into elapsedTime. lastCheckTime is
                // updated only here, not on check ticks.
                self.elapsedTime += System.currentTimeMillis() - self.lastCheckTime;
                self.lastCheckTime = System.currentTimeMillis();
            }
            hudGraphics.drawLine(0, barY + 3, barWidth, barY + 3);
            hudGraphics.setColor(13339135);
            hudGraphics.drawLine(0, barY + 2, barWidth, barY + 2);
            hudGraphics.setColor(7631988);
            // Tick marks divide the bar into tenths, and one more mark closes it at the right
            // edge.
            final int step = GameCanvas.getScreenWidth() / 10;
            for (int i = 1; i <= 9; ++i) {
                hudGraphics.drawLine(step * i, barY, step * i, barY + 5);
            }
            hudGraphics.drawLine(GameCanvas.getScreenWidth() - 1, barY, GameCanvas.getScreenWidth() - 1, barY + 5);
            int slotStartX;
            if (GameCanvas.wideScreen) {
                slotStartX = 0 + 8;
            }
            else {
                slotStartX = 0;
            }
            int slotX;
            // On large screens the left half of menuIcon sits inside the 32 px panel, and the
            // slots start after that panel.
            if (GameCanvas.wideScreen) {
                UiDraw.drawImageRegion(4, GameCanvas.getScreenHeight() - 22, self.menuIcon, 0, 0, self.menuIcon.getWidth() >> 1, self.menuIcon.getHeight(), hudGraphics);
                slotX = slotStartX + 32;
            }
            else {
                hudGraphics.drawImage(self.menuIcon, 0, GameCanvas.getScreenHeight() - self.menuIcon.getHeight(), 20);
                if (newTable) {
                    self.damageTable[0][0] = 0;
                    self.damageTable[0][1] = GameCanvas.getScreenHeight() - self.menuIcon.getHeight();
                    self.damageTable[0][2] = 16;
                    self.damageTable[0][3] = 16;
                }
                slotX = slotStartX + self.menuIcon.getWidth();
            }
            int slotRowY;
            if (GameCanvas.wideScreen) {
                slotRowY = GameCanvas.getScreenHeight() - 22;
            }
            else {
                slotRowY = GameCanvas.getScreenHeight() - 16;
            }
            final int slotY = slotRowY;
            // All nine skill slots are always laid out. Slots past the active set's length show a
            // locked frame from arrow5, and level 0 shows the blank image. The 5 px label is taken
            // from icon02 at x = 5 × (slot + 1).
            for (int slot = 0; slot < 9; ++slot) {
                if (slot < self.game.attributeGrid[self.game.actionPage].length) {
                    if (self.game.attributeGrid[self.game.actionPage][slot] != 0) {
                        self.drawCell(self.game.actionPage, slot, slotX, slotY, hudGraphics);
                    }
                    else {
                        hudGraphics.drawImage(GameImages.skillBlank, slotX, slotY, 20);
                    }
                }
                else {
                    UiDraw.drawImageRegion(slotX, slotY, GameImages.arrow5, 80, 0, 16, 16, hudGraphics);
                }
                UiDraw.drawImageRegion(slotX + 9, slotY + 9, GameImages.icon02, 5 * (slot + 1), 0, 5, GameImages.icon02.getHeight(), hudGraphics);
                if (newTable) {
                    self.damageTable[slot + 1][0] = slotX;
                    // On large screens each slot's tap area reaches 6 px higher than the icon.
                    self.damageTable[slot + 1][1] = slotY - (GameCanvas.wideScreen ? 6 : 0);
                    self.damageTable[slot + 1][2] = GameImages.skillBlank.getWidth();
                    self.damageTable[slot + 1][3] = GameImages.skillBlank.getHeight() + (GameCanvas.wideScreen ? 6 : 0);
                }
                // The step between slots is 18 px on large screens and 17 px on small ones.
                slotX += 16 + (GameCanvas.wideScreen ? 2 : 1);
            }
            int exchangeX;
            int exchangeY;
            // On a small screen with less than 21 px left after the slots, the exchange icon moves
            // up one 18 px row plus 1 px.
            if (GameCanvas.wideScreen) {
                exchangeX = GameCanvas.getScreenWidth() - 27;
                exchangeY = GameCanvas.getScreenHeight() - 23;
            }
            else if (GameCanvas.getScreenWidth() - slotX >= 21) {
                exchangeX = GameCanvas.getScreenWidth() - 21;
                exchangeY = GameCanvas.getScreenHeight() - 18;
            }
            else {
                exchangeX = GameCanvas.getScreenWidth() - 21 - 1;
                exchangeY = GameCanvas.getScreenHeight() - 18 - 18 - 1;
            }
            if (newTable) {
                self.damageTable[10][0] = exchangeX;
                self.damageTable[10][1] = exchangeY;
                self.damageTable[10][2] = 21;
                self.damageTable[10][3] = 18;
            }
            // A pending exchange item blinks: it is visible when animationTick modulo 10 is 0 to
            // 4. Its 21 px frame is taken at 21 × pendingItem.
            if (NoticeQueue.pendingItem != -1) {
                if (GameCanvas.frameCounter % 10 / 5 == 0) {
                    UiDraw.drawImageRegion(exchangeX, exchangeY, self.cornerImage, 21 * NoticeQueue.pendingItem, 0, 21, 18, hudGraphics);
                }
            }
            else if (GameCanvas.wideScreen && self.game.hudPanel.isActive()) {
                UiDraw.drawImageRegion(exchangeX - 1, exchangeY + 1, self.menuIcon, self.menuIcon.getWidth() >> 1, 0, self.menuIcon.getWidth() >> 1, self.menuIcon.getHeight(), hudGraphics);
            }
            // The assistant animation is drawn at selectedRow plus offsetX and selectedCol plus
            // offsetY, as long as it has not finished.
            if (self.assistant != null && !self.assistant.isFinished()) {
                self.assistant.drawAndAdvanceImage(self.selectedRow + self.offsetX, self.selectedCol + self.offsetY, self.targetIcon, hudGraphics);
            }
        }
        if (this.active && this.game.optionsMenu != null) {
            this.game.optionsMenu.paint(graphics);
        }
        // The revive box is three quarters of the screen wide and centred; at 240 px that is width
        // 180 at x 30. It sits 20 px above the bottom. The whole box and the confirm text are both
        // recorded as tap areas.
        if (this.blocked) {
            final int boxWidth = GameCanvas.getScreenWidth() - (GameCanvas.getScreenWidth() >> 2);
            final int boxX = GameCanvas.getScreenWidth() - boxWidth >> 1;
            final int boxHeight = 20 + (UiLayout.lineHeight << 1);
            final int boxY = GameCanvas.getScreenHeight() - boxHeight - 20;
            UiDraw.drawNineSlice(boxX, boxY, boxWidth, boxHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
            if (GameCanvas.hasPointerEvents) {
                this.buttonRects[3][0] = boxX;
                this.buttonRects[3][1] = boxY;
                this.buttonRects[3][2] = boxWidth;
                this.buttonRects[3][3] = boxHeight;
            }
            final int textY = boxY + 10;
            graphics.setColor(0);
            graphics.drawString("Ngay l\u1eadp t\u1ee9c h\u1ed3i sinh n\u00f3?", GameCanvas.getScreenWidth() >> 1, textY, 17);
            UiDraw.drawOutlinedText("X\u00e1c \u0111\u1ecbnh", GameCanvas.getScreenWidth() >> 1, textY + UiLayout.lineHeight, 90315, 16777215, 17, graphics);
            if (GameCanvas.hasPointerEvents) {
                // The confirm text is centred, so its tap rectangle starts at the centre minus
                // half the text width.
                this.buttonRects[1][0] = (GameCanvas.getScreenWidth() >> 1) - UiLayout.font.stringWidth("X\u00e1c \u0111\u1ecbnh") / 2;
                this.buttonRects[1][1] = textY + UiLayout.lineHeight;
                this.buttonRects[1][2] = UiLayout.font.stringWidth("X\u00e1c \u0111\u1ecbnh");
                this.buttonRects[1][3] = UiLayout.lineHeight;
            }
        }
        // The dialog uses geometry set elsewhere. The body scrolls within dialogPad pixels, and
        // the confirm text goes below it and becomes tap entry 0.
        if (this.gameOver) {
            final BattleAutoPlayer self = this;
            UiDraw.drawNineSlice(self.dialogX, self.dialogY, self.dialogW, self.dialogH, GameImages.blankBox, 0, 0, GameImages.blankBox.getWidth(), GameImages.blankBox.getHeight(), graphics);
            graphics.setColor(15925248);
            graphics.drawString(self.dialogTitle, self.dialogX + 10, self.dialogY + 6, 20);
            graphics.setColor(0);
            UiDraw.drawScrollingText(self.dialogBody, self.dialogX + 10, self.dialogY + 6 + UiLayout.lineHeight, self.dialogW - 20, self.dialogPad, graphics);
            graphics.setColor(1326079);
            graphics.drawString("X\u00e1c \u0111\u1ecbnh", self.dialogX + 10, self.dialogY + 10 + UiLayout.lineHeight + self.dialogPad, 20);
            if (GameCanvas.hasPointerEvents) {
                self.buttonRects[0][0] = self.dialogX + 10;
                self.buttonRects[0][1] = self.dialogY + 10 + UiLayout.lineHeight + self.dialogPad;
                self.buttonRects[0][2] = UiLayout.font.stringWidth("X\u00e1c \u0111\u1ecbnh");
                self.buttonRects[0][3] = UiLayout.lineHeight;
            }
        }
        if (this.lastMessage != null) {
            // The message box leaves a margin of 1/16 of the width at each side and 1/4 of the
            // height at top and bottom. On a 240x320 screen that gives x 15, width 210, y 80 and
            // height 160.
            final int boxX = GameCanvas.getScreenWidth() >> 4;
            final int boxWidth = GameCanvas.getScreenWidth() - (boxX << 1);
            final int boxY = GameCanvas.getScreenHeight() >> 2;
            final int boxHeight = GameCanvas.getScreenHeight() - (boxY << 1);
            UiDraw.drawNineSlice(boxX, boxY, boxWidth, boxHeight, GameImages.blankBox, 0, 0, GameImages.blankBox.getWidth(), GameImages.blankBox.getHeight(), graphics);
            graphics.setColor(0);
            UiDraw.drawScrollingText(this.lastMessage, boxX + 10, boxY + 6, boxWidth - 20, boxHeight - 12, graphics);
        }
        // The debug dialog appears only when showDebug is set and the visible count is exactly 30.
        if (this.game.getSystemState2() == 30 && GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, graphics);
        }
    }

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
	private void drawActor(BaseEntity actor, short offsetX, short offsetY, Graphics graphics) {
		switch (actor.direction) {
			case 1: {
				CharacterSprite sprite = (CharacterSprite) actor;
				Graphics g = graphics;
				// hidden players are only drawn for themselves
				if (sprite.hidden && sprite.flags != this.game.playerState.flags) {
					// Later draws receive null, so this sprite's animations still advance without
					// being painted.
					g = null;
				}

				int x = sprite.pixelX + offsetX;
				// The vertical position comes from screenY, not pixelY; offsetY is only applied
				// while the sprite is walking.
				int y = sprite.pixelHeight - 100;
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
						if (sprite == this.game.playerState) {
							PacketBuffer pkt;
							(pkt = GameMain.newPacket(10488)).writeInt(this.hoverRow);
							pkt.writeByte(this.rank);
							pkt.writeByte(this.sendTileY);
							this.game.gameClient.send(pkt);
							// Return at once: the state change ends this drawing path for the
							// player.
							this.game.setSystemState((byte) 1);
							return;
						}

						this.game.mapScene.removeActorById(sprite.flags);
						return;
					}
				}

				// Dying: after the death animation finishes, only drawTarget draws the sprite.
				if (sprite.stage == 3) {
					if (sprite.hitCell.isFinished()) {
						if (g == null) {
							return;
						}

						this.drawTarget(sprite, x, y, g);
					} else {
						sprite.hitCell.drawAndAdvanceImage(x, y, this.frameImage2, g);
						if (!sprite.hitCell.isFinished()) {
							return;
						}

						if (sprite != this.game.playerState) {
							this.game.mapScene.removeActorById(sprite.flags);
							// The finished corpse is re-registered under the negated id, so it
							// stays in the scene as a separate actor and takes the finished branch
							// from then on.
							sprite.flags = (short) -sprite.flags;
							this.game.mapScene.addActor(sprite);
							return;
						}

						// active makes the Shop creation and the switch to state 30 happen only
						// once after the player's death animation ends.
						if (this.active) {
							return;
						}

						if (this.game.optionsMenu == null) {
							this.game.optionsMenu = new OptionMenu();
						}

						this.active = true;
						if (this.game.getSystemState2() == 30) {
							return;
						}

						this.game.setSystemState((byte) 30);
					}
					return;
				}

				if (sprite.stage == 4) {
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
				if (sprite == this.game.playerState && sprite.ghostAnims != null) {
					if (sprite.currentAnim.drawAndAdvanceImage(x, y, this.barImage, g) && this.paused) {
						this.stepSprite(sprite);
					}

					resetAttackState(sprite);
					return;
				}

				if (sprite == this.currentTarget) {
					// frameTick % 6 / 2 cycles 0,0,1,1,2,2, showing each of the three cursor
					// frames for two ticks. Friendly targets use source column 95 and others use
					// 190.
					int frame = GameCanvas.frameCounter % 6 / 2;
					boolean friendly = sprite.isSpecialCode()
						|| isFriendly(this.game.playerState.category, sprite.category)
						|| sprite.looping;
					UiDraw.drawImageRegion(x - (UiLayout.cursorFrames[frame][2] >> 1),
						y - (UiLayout.cursorFrames[frame][3] >> 1),
						this.selectBlank2,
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
						if (this.game.gameClient.getChannel() != 1019) {
							this.effects2.addElement(new Walker(sprite.pixelX, sprite.pixelY, this.loadSkillAnim(24), null, sprite));
						}
					}

					if (sprite == this.game.playerState) {
						this.updateCamera();
					}
				} else if (!sprite.isSpecialCode() && (!sprite.isPetRange() || sprite.facing != 0)) {
					if (handFrame != null && handFrame.getFlags() == 1) {
						sprite.hand.drawAndAdvance(x, y, GameImages.stageImages, g);
						if (sprite.stage == 2 && sprite.weapon != null) {
							sprite.weapon.drawAndAdvance(x, y, GameImages.stageImages, g);
						}
					}

					if (sprite.layer == 0 && sprite.cloak != null) {
						sprite.cloak.drawAndAdvance(x, y, GameImages.stageImages, g);
					}

					if (sprite.currentAnim.drawAndAdvance(x, y, GameImages.stageImages, g)
						&& (sprite.flags != this.game.playerState.flags || this.paused)) {
						this.stepSprite(sprite);
					}

					if (sprite.head != null) {
						sprite.head.drawAndAdvance(x, y, GameImages.stageImages, g);
					}

					if (sprite.legs != null) {
						sprite.legs.drawAndAdvance(x, y, GameImages.stageImages, g);
					}

					if (sprite.body != null) {
						sprite.body.drawAndAdvance(x, y, GameImages.stageImages, g);
					}

					if ((sprite.layer == 2 || sprite.layer == 3) && sprite.cloak != null) {
						sprite.cloak.drawAndAdvance(x, y, GameImages.stageImages, g);
					}

					if (handFrame != null && handFrame.getFlags() != 1) {
						sprite.hand.drawAndAdvance(x, y, GameImages.stageImages, g);
						if (sprite.stage == 2 && sprite.weapon != null) {
							sprite.weapon.drawAndAdvance(x, y, GameImages.stageImages, g);
						}
					}

					if (sprite.layer == 1 && sprite.cloak != null) {
						sprite.cloak.drawAndAdvance(x, y, GameImages.stageImages, g);
					}
				} else {
					// Only the body is painted here; the main animation gets a null Graphics, so
					// it just advances and can trigger a step.
					if (sprite.currentAnim.drawAndAdvance(x, y, GameImages.stageImages, null)
						&& (sprite.flags != this.game.playerState.flags || this.paused)) {
						this.stepSprite(sprite);
					}

					if (sprite.body != null) {
						sprite.body.drawAndAdvance(x, y, GameImages.stageImages, g);
					}
				}

				// The aura is drawn for every non-walking character and after every step.
				sprite.aura.drawAndAdvanceImage(x, y, this.damageNumbers[28], g);
				if (g != null) {
					// The own name has one colour. Categories 1 and 2 share a colour unless the
					// local player is category 3, in which case all three categories differ.
					if (sprite.flags == this.game.playerState.flags) {
						g.setColor(176);
					} else if (this.game.playerState.category == 3) {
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
							sprite.posX,
							sprite.posY,
							(short) sprite.level,
							g,
							15930880,
							0);
					} else if (this.game.gameClient.loginData.flags[0]) {
						this.drawPlayerName(sprite, x, y - sprite.height - 20 - titleOffset, g);
					} else if (sprite.flags == this.game.playerState.flags) {
						this.centerX = x;
						this.centerY = y - sprite.height
							- UiLayout.iconRects[this.cellSize][3]
							- 6
							+ ((GameCanvas.frameCounter % 4 / 2) << 1);
					}
				}

				// shadowDelay counts down frames before the shadow and foot animations start.
				if (sprite.shadowDelay == 0) {
					sprite.effect.drawAndAdvanceImage(x, y, this.effectImage2, g);
					sprite.shadow.drawAndAdvanceImage(x, y, this.effectImage2, g);
				} else {
					--sprite.shadowDelay;
				}

				this.drawActorEffects(sprite, x, y, g);
				resetAttackState(sprite);
				return;
			}
			case 2: {
				ItemSlot npc = (ItemSlot) actor;
				int x = npc.pixelX + offsetX;
				int y = npc.pixelHeight - 100;
				// A dying NPC holds its last frame until removeTime passes, then it is removed
				// from the scene.
				if (npc.stage == 3) {
					if (!npc.topCell.isFinished()) {
						npc.topCell.drawAndAdvanceImage(x, y, npc.image, graphics);
						return;
					}

					npc.topCell.drawFrameImage(npc.topCell.getFrameCount() - 1, x, y, npc.image, graphics);
					if (npc.expireTime > System.currentTimeMillis()) {
						return;
					}

					this.game.mapScene.removeActorById(npc.flags);
					return;
				}

				// NPC animations loop by resetting once finished.
				if (npc.topCell != null && npc.topCell.isFinished()) {
					npc.topCell.reset();
				}

				if (npc == this.currentTarget) {
					int frame = GameCanvas.frameCounter % 6 / 2;
					UiDraw.drawImageRegion(x - (UiLayout.cursorFrames[frame][2] >> 1),
						y - (UiLayout.cursorFrames[frame][3] >> 1),
						this.selectBlank2,
						UiLayout.cursorFrames[frame][0],
						UiLayout.cursorFrames[frame][1],
						UiLayout.cursorFrames[frame][2],
						UiLayout.cursorFrames[frame][3],
						graphics);
				}

				if (npc.topCell != null && npc.image != null) {
					npc.topCell.drawAndAdvanceImage(x, y, npc.image, graphics);
				} else if (graphics != null) {
					// Anchor 20 is TOP|LEFT, so the fallback image is centred and bottom-aligned
					// by hand.
					graphics.drawImage(this.selectBlank3, x - (this.selectBlank3.getWidth() >> 1), y - this.selectBlank3.getHeight(), 20);
				}

				if (graphics != null) {
					if (npc.label == null) {
						UiDraw.drawOutlinedText("??", x, y - npc.radius, 255, 16777215, 17, graphics);
					} else if (!npc.label.equals("Door")) {
						UiDraw.drawOutlinedText(npc.label, x, y - npc.radius, 255, 16777215, 17, graphics);
					}
				}

				if (npc.slotIndex >= 0) {
					// low-level players also get a text hint beside the quest icon
					if (this.game.playerState.level < 10 && npc.slotIndex < 3) {
						// Centres the 10-pixel icon plus its text, estimated as three character
						// widths, on x.
						int iconX = x - (UiLayout.fontWidth * 3 + 10 >> 1);
						UiDraw.drawImageRegion(iconX,
							y - npc.radius - 2 - this.iconImage.getHeight(),
							this.iconImage,
							npc.slotIndex * 10,
							0,
							10,
							this.iconImage.getHeight(),
							graphics);
						if (graphics != null) {
							UiDraw.drawOutlinedText(this.questStatusText[npc.slotIndex],
								iconX + 12,
								y - npc.radius - this.iconImage.getHeight(),
								9115904,
								16775936,
								20,
								graphics);
						}
					} else {
						UiDraw.drawImageRegion(x - 5,
							y - npc.radius - 2 - this.iconImage.getHeight(),
							this.iconImage,
							npc.slotIndex * 10,
							0,
							10,
							this.iconImage.getHeight(),
							graphics);
					}
				}
				return;
			}
			case 3: {
				ScreenState monster = (ScreenState) actor;
				int x = monster.pixelX + offsetX;
				int y = monster.pixelHeight - 100;
				// actionState 4: once the death animation ends, a bag image (loaded on first use)
				// and any enabled attached animation are drawn in its place.
				if (monster.stage == 4) {
					if (monster.hitCell.isFinished()) {
						if (graphics != null) {
							if (this.bagImage == null) {
								this.bagImage = GameImages.loadFromResource("/image/bag.png");
							}

							graphics.drawImage(this.bagImage, x, y - this.bagImage.getHeight(), 17);
						}

						if (monster.data != null && monster.data.unlocked) {
							if (monster.data.target.isFinished()) {
								monster.data.target.reset();
							}

							monster.data.target.drawAndAdvanceImage(x, y, this.effectImage3, graphics);
						}
					} else {
						monster.hitCell.drawAndAdvanceImage(x, y, this.frameImage, graphics);
					}
					return;
				}

				// actionState 3: the monster is removed as soon as its death animation finishes.
				if (monster.stage == 3) {
					monster.hitCell.drawAndAdvanceImage(x, y, this.frameImage, graphics);
					if (monster.hitCell.isFinished()) {
						this.game.mapScene.removeActorById(monster.flags);
					}
					return;
				}

				if (monster.cells == null) {
					System.out.println("Monster \u0111\u1ed3 h\u1ecda d\u1eef li\u1ec7u l\u00e0 sai ----- -----");
				} else {
					// The animation is chosen again every frame from the current actionState and
					// direction.
					monster.topCell = monster.cells[monster.stage][monster.layer];
				}

				if (monster.topCell != null && monster.topCell.isFinished()) {
					monster.topCell.reset();
					// The elite animation is reset together with the main one, so both stay in
					// phase.
					if (monster.eliteAnim != null) {
						monster.eliteAnim.reset();
					}
				}

				if (monster.topCell != null) {
					if (monster == this.currentTarget && graphics != null) {
						int frame = GameCanvas.frameCounter % 6 / 2;
						UiDraw.drawImageRegion(x - (UiLayout.cursorFrames[frame][2] >> 1),
							y - (UiLayout.cursorFrames[frame][3] >> 1),
							this.selectBlank2,
							95 + UiLayout.cursorFrames[frame][0],
							UiLayout.cursorFrames[frame][1],
							UiLayout.cursorFrames[frame][2],
							UiLayout.cursorFrames[frame][3],
							graphics);
						// The name colour depends on category 0, 1, or any other value.
						if (monster.kind == 0) {
							graphics.setColor(1807600);
						} else if (monster.kind == 1) {
							graphics.setColor(15931136);
						} else {
							graphics.setColor(6881516);
						}

						graphics.drawString(monster.label, x, y - monster.radius - 12, 17);
						// Category 2 monsters get no HP bar.
						if (monster.kind != 2) {
							int barY = y - monster.radius - 12 + UiLayout.lineHeight;
							// large health pools are drawn as stacked bars of different colours
							if (monster.posY < 6000) {
								this.drawHpBar(x - 18, barY, monster.posX, monster.posY, (short) monster.state, graphics,
									UiLayout.palette[5], 0);
							} else if (monster.posY >= 6000 && monster.posY < 10000) {
								// Two layers: with maxHp 8000 and hp 5000, segment is 4000, so
								// 1000 of 4000 is drawn in the top colour over the lower colour.
								int segment = monster.posY >> 1;
								if (monster.posX > segment) {
									this.drawHpBar(x - 18, barY, monster.posX - segment, segment, (short) monster.state, graphics,
										UiLayout.palette[3], UiLayout.palette[5]);
								} else {
									this.drawHpBar(x - 18, barY, monster.posX, segment, (short) monster.state, graphics,
										UiLayout.palette[5], 0);
								}
							} else {
								// Three layers: with maxHp 12000 and hp 9500, segment is 4000 and
								// rest is 1500, so the top layer shows 1500 of 4000. A remainder
								// under 3 is treated as a full layer.
								int segment = monster.posY / 3;
								int rest;
								if ((rest = monster.posX % segment) < 3) {
									rest = segment;
								}

								if (monster.posX > segment << 1) {
									this.drawHpBar(x - 18, barY, rest, segment, (short) monster.state, graphics,
										UiLayout.palette[1], UiLayout.palette[3]);
								} else if (monster.posX > segment) {
									this.drawHpBar(x - 18, barY, rest, segment, (short) monster.state, graphics,
										UiLayout.palette[3], UiLayout.palette[5]);
								} else {
									this.drawHpBar(x - 18, barY, monster.posX, segment, (short) monster.state, graphics,
										UiLayout.palette[5], 0);
								}
							}
						}
					}

					if (monster.topCell.drawAndAdvance(x, y, this.game.mapScene.tileImages, graphics)) {
						this.stepSprite(monster);
					}

					if (monster.kind == 2) {
						if (monster.eliteAnim == null) {
							// The elite overlay is copied from bubbleFactory once per monster.
							monster.eliteAnim = this.bubbleFactory.copy();
						}

						monster.eliteAnim.drawAndAdvanceImage(x, y, this.effectImage3, graphics);
					}

					if (monster.shadowDelay == 0) {
						monster.header.drawAndAdvanceImage(x, y, this.effectImage2, graphics);
					} else {
						--monster.shadowDelay;
					}

					this.drawActorEffects(monster, x, y, graphics);
					if (monster.topCell.isFinished()) {
						// Attack states 1 and 2 return to idle when their animation completes.
						switch (monster.stage) {
							case 1:
							case 2:
								monster.stage = 0;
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
			this.digitWidth = (byte) (GameImages.icon01.getWidth() / 11);
		}

		y -= 3;
		if (level > 99) {
			UiDraw.drawImageRegion(x - 3 * this.digitWidth - 2,
				y - 3,
				GameImages.icon01,
				this.digitWidth * (level / 100),
				0,
				this.digitWidth,
				GameImages.icon01.getHeight(),
				graphics);
		}

		if (level > 9) {
			UiDraw.drawImageRegion(x - 2 * this.digitWidth - 2,
				y - 3,
				GameImages.icon01,
				this.digitWidth * (level / 10 % 10),
				0,
				this.digitWidth,
				GameImages.icon01.getHeight(),
				graphics);
		}

		UiDraw.drawImageRegion(x - this.digitWidth - 2,
			y - 3,
			GameImages.icon01,
			this.digitWidth * (level % 10),
			0,
			this.digitWidth,
			GameImages.icon01.getHeight(),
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
	private void drawActorEffects(BaseEntity actor, int x, int y, Graphics graphics) {
		if (actor.leftCell != null) {
			if (!actor.leftCell.isFinished()) {
				actor.leftCell.drawAndAdvance(x, y, this.damageNumbers, graphics);
			} else {
				actor.leftCell.drawFrame(actor.leftCell.getFrameCount() - 1, x, y, this.damageNumbers, graphics);
			}
		}

		if (actor.rightCell != null) {
			actor.rightCell.drawAndAdvance(x, y, this.damageNumbers, graphics);
			if (actor.rightCell.isFinished()) {
				actor.leftCell = null;
				actor.rightCell = null;
			}
		}

		if (actor.bottomCell != null) {
			actor.bottomCell.drawAndAdvance(x, y, this.damageNumbers, graphics);
			if (actor.bottomCell.isFinished()) {
				actor.bottomCell.reset();
			}
		}
	}

	private void drawPlayerName(CharacterSprite sprite, int x, int y, Graphics graphics) {
		// Anchor 17 is TOP|HCENTER, so names are centred on x.
		graphics.drawString(sprite.label, x, y, 17);
		if (sprite.flags == this.game.playerState.flags) {
			this.centerX = x;
			this.centerY = y - UiLayout.lineHeight + ((GameCanvas.frameCounter % 4 / 2) << 1);
		}

		if (sprite.titles != null) {
			int color = graphics.getColor();

			for (int i = 0; i < sprite.titles.length; ++i) {
				// titleColors are 1-based indexes into UiLayout.palette. Titles stack upward
				// lineHeight - 4 pixels apart, and the caller's colour is restored afterwards.
				graphics.setColor(UiLayout.palette[sprite.data[i] - 1]);
				graphics.drawString(sprite.titles[i], x, y - (UiLayout.lineHeight - 4) * (i + 1), 17);
			}

			graphics.setColor(color);
			if (sprite.flags == this.game.playerState.flags) {
				// The head anchor is raised above all titles so it does not overlap them.
				this.centerY -= (UiLayout.lineHeight - 4) * sprite.titles.length;
			}
		}

		if (sprite.visible) {
			int type = this.hoverId == sprite.flags ? 8 : 7;
			UiDraw.drawImageRegion(
				x + (UiLayout.font.stringWidth(sprite.label) >> 1) + 2,
				y - 4,
				GameImages.littleStar,
				UiLayout.iconRects[type][0],
				UiLayout.iconRects[type][1],
				UiLayout.iconRects[type][2],
				UiLayout.iconRects[type][3],
				graphics
			);
		}

		// Math.abs matches the local player's corpse too, since re-added corpses carry a negated
		// id.
		if (sprite.dead && Math.abs(sprite.flags) != this.game.playerState.flags) {
			UiDraw.drawImageRegion(
				x - (UiLayout.font.stringWidth(sprite.label) >> 1) - UiLayout.iconRects[11][2],
				y,
				GameImages.littleStar,
				UiLayout.iconRects[11][0],
				UiLayout.iconRects[11][1],
				UiLayout.iconRects[11][2],
				UiLayout.iconRects[11][3],
				graphics
			);
		}
	}

	/**
	 * Returns attack states 1 and 2 to idle once the current animation has finished; other states
	 * are left unchanged.
	 */
	private static void resetAttackState(BaseEntity actor) {
		if (actor.topCell.isFinished()) {
			switch (actor.stage) {
				case 1:
					actor.stage = 0;
					return;
				case 2:
					actor.stage = 0;
					break;
				default:
					break;
			}
		}
	}
}
