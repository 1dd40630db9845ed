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

import cn.jalbevik.mgup.client.PacketBuffer;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleAutoPlayer {
	private GameCanvas game = null;
	/**
	 * Shared by all instances, but each constructor call replaces it with a fresh 60-slot array,
	 * dropping whatever earlier instances had cached.
	 */
	private static ResourceEntry[] skillCache = null;
	private static boolean loaded = false;
	private long lastTick;
	private boolean collecting = false;
	public long alertEnd = 0;
	public long buffEndTime;
	public long debuffEndTime;
	private int counter = 0;
	private long attackTimer = 0;
	private byte mode = 0;
	public BaseEntity target = null;
	public boolean active = false;
	public short selectedId = -1;
	public BaseEntity pendingTarget;
	private boolean blocked = false;
	private short[][] cells = null;
	private short index = 0;
	private BaseEntity[] actors = null;
	private short cooldown = 0;
	public short maxDrawnPlayers = 20;
	private boolean dirty = false;
	private boolean[] dirtyRows = null;
	private short offsetX;
	private short offsetY;
	private boolean paused = false;
	private boolean visible = false;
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
	private Vector floatingTexts = null;
	private Vector effectQueue = null;
	private Vector hitList = null;
	private Vector activeEffects = new Vector();
	private Vector actionQueue = new Vector();
	private boolean dirty2;
	private boolean attacking;
	private boolean locked;
	private boolean animating = false;
	public boolean busy = false;
	private int chatCol = 0;
	private int attackRange = 0;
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
	private Image cornerImage;
	/**
	 * Indexed by skill id 0 to 52; readSkills gives each entry a kind equal to its own index.
	 */
	public SaveData2[] actions;
	/**
	 * First actions index of this player's 16 variant-specific skill titles, set by initPanel as
	 * variant*16+1; variant 2 gives 33, covering 33 to 48.
	 */
	int frameBase = 0;
	private Vector effects2 = new Vector();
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
	private Image[] damageNumbers;
	/**
	 * Overlay sprites that mirror game.skillSlots: rows 0 and 1 hold 8 cells and row 2 holds 5,
	 * which makes 21 cells in all.
	 */
	public SpriteSlot[][] cellOverlays = null;
	private long cooldownStartA;
	private long cooldownStartB;
	private long cooldownStartC;
	public byte[] dataA;
	public byte[] dataB;
	public final byte[] directions = { -1, -2, -3, -4, -5 };
	private int cooldownLevelA;
	private int cooldownLevelB;
	private int cooldownLevelC;
	private byte cooldownA = 17;
	private byte cooldownB = 17;
	private byte cooldownC = 17;
	private Image heartImage;
	private Image overlay;
	private Image bufferB;
	private Vector floatTexts;
	private Vector activeTargets;
	private String announcement;
	private byte announceTime;
	private byte announceDuration;
	public byte cellSize = 10;
	private int centerX;
	private int centerY;
	private short hoverId = -1;
	private ItemSlot[] monsters = null;
	private ItemSlot activeEffect = null;
	private long startTime = 0;
	private long cooldownStart;
	private long cooldownEnd;
	private boolean canTurnUpA = false;
	private boolean canTurnDownA = false;
	private boolean canTurnUpB = false;
	private boolean canTurnDownB = false;
	private boolean canTurnLeftA = false;
	private boolean canTurnRightA = false;
	private boolean canTurnLeftB = false;
	private boolean canTurnRightB = false;
	public String statusText;
	public long lastSyncTime;
	public int[][] damageTable = null;
	private int[][] buttonRects = null;
	private Image menuIcon;
	private Image targetIcon;
	private Image bufferC;
	private Animation assistant;
	private short selectedRow;
	private short selectedCol;
	public short activeBar = 0;
	public String lastMessage = null;
	private byte fogStage = 0;
	private byte[][] fogOffsets = { { 56, 78 }, { 80, 102 } };
	private int dragStartX;
	private int dragStartY;
	private short bannerCount;
	private String[] messages = null;
	private byte[] optionCodes = null;
	public boolean autoEnabled = false;
	private boolean followConfirmed = false;
	private short autoFollowId;
	private short autoFollowMapId;
	private byte autoFollowX;
	private byte autoFollowY;
	private boolean autoAttack = false;
	private long effectStartTime = 0;
	private long effectDuration = 0;
	public String errorText = null;
	private final String[] menuNames = { "(1) Danh mục chính", "(2) skills", "(3) Xã hội",
			"(4) vai trò", "(5) Mall", "(6) ba lô", "(7) hoạt động",
			"(8) nhiệm vụ", "(9) chat", "(*) E-mail",
			"(0) Nap tien", "(#) He thong" };
	private short currentId = 0;
	private byte[] defaultCodes = { -1 };
	private boolean lockedSkill = false;
	private boolean loadedMap = false;
	private byte alarmCounter = 0;
	private byte alarmThreshold = 0x5f;
	private long lastCheckTime;
	private long elapsedTime;
	private int rowCount;
	private int colCount;
	private String[] hintLines = null;
	private String pendingText = null;
	private int rowOffset;
	private int colOffset;
	private BaseEntity[] itemsBuffer = null;
	private long cooldownA2;
	private long bossEffectEnd;
	private long cooldownC2;
	private String[] questStatusText = { "Một nhiệm vụ", "Chưa xong", "Với nhiệm vụ" };
	private byte digitWidth = 0;
	private long lastRefreshTime;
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
	private ProgressTimer[] itemSlots = new ProgressTimer[9];
	private ProgressTimer[] bagSlots = new ProgressTimer[5];
	public boolean alertPending;
	private int nextTargetIndex = 0;
	private SaveData2[] skillsByLevel = null;
	private long lastAutoTime = 0;
	private long alertEnd2 = 0;
	private long moveCooldownEnd = 0;
	public long lastPvpTime = 0;
	private int sendTileIndex;
	private byte sendTileY;
	private byte sendTileX;
	private int hpValue;
	private int maxSlots;
	private boolean hasLimit = false;
	private SaveData2[] activeSkills = null;
	private int[][] levelMatrix = null;
	private SpriteSlot[][] itemMatrix = null;
	private long lastStateChange = 0;

	public BattleAutoPlayer() {
		this.game = GameCanvas.getInstance();
		this.effects = new Vector();
		this.floatingTexts = new Vector();
		this.effectQueue = new Vector();
		this.hitList = new Vector();
		// Must run before findCached or cacheData, which scan this array without a null check of
		// their own.
		skillCache = new ResourceEntry[60];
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
	public static ResourceEntry findCached(short s1) {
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
	public static void cacheData(short id, int chunk, byte[] data) {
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
			skillCache[free] = new ResourceEntry();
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
		skillCache[free] = new ResourceEntry();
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
		this.game.pendingRequest = null;
		SpriteSlot slot = null;
		// While the time source reports time left, every entry equal to 1500 shares one sprite
		// drawn from /image/item/99.png; otherwise those cells get null.
		if (this.game.gameClient.timeSource.remaining() > 0L) {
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
				if (this.game.skillSlots[tab][col] == 1500) {
					if (slot != null) {
						this.cellOverlays[tab][col] = slot;
					} else {
						this.cellOverlays[tab][col] = slot;
					}
				} else if (this.game.skillSlots[tab][col] > 0) {
					itemCount++;
				}
			}
		}
		// Sent only when some entry needs data. The packet holds the count byte, then each id in
		// the same row-major order used for counting, so the count and the list always agree. At
		// most 21 ids are possible, well inside a byte.
		if (itemCount > 0) {
			PacketBuffer packet;
			(packet = GameMain.createPacket(10715)).writeByte(itemCount);
			for (int tab = 0; tab < 3; tab++) {
				for (int c = 0; c < this.cellOverlays[tab].length; c++) {
					if (this.game.skillSlots[tab][c] > 0 && this.game.skillSlots[tab][c] != 1500) {
						packet.writeInt(this.game.skillSlots[tab][c]);
					}
				}
			}
			this.game.gameClient.send(packet);
		}

		this.clearSelection();
		this.resetBattle();
		this.resetEffectState();
		this.resetCaches();
		// Chat lines and cached path ids are dropped only when a login screen exists, together
		// with its reload.
		if (this.game.loginScreen != null) {
			this.game.loginScreen.reload();
			this.chatLines = null;
			this.cachedPathIds = null;
		}
		this.fogStage = 0;
		this.overlay = null;
		MessageQueue2.clear();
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
				if (this.game.skillSlots[row][col] == slot.frame) {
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
				GameMain.loader().readDatas("/action/skill/clientSkill.dat"))).readByte();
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
			if (this.game.gameClient.getMapId() == 1019) {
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
					if ((data = GameMain.loader()
							.readDatas(new StringBuffer().append("/action/skill/").append(skillId).append(".d").toString()))
							!= null) {
						this.skillAnims[skillId] = ResourceLoader.parseFrames(data);
						// The first frame's image index selects both the image file and its
						// damageNumbers slot.
						short frameId = this.skillAnims[skillId].getFrame(0).getImageIndex();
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

}
