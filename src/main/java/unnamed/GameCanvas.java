/*
 * Drives the game's display and input from a single canvas: a background thread started by the
 * constructor loops through run(), draining the message queue, repeating held keys, sending
 * periodic packets and advancing timers, then requests a repaint, and paint() draws whichever
 * screen the byte systemState selects. Key and touch events pass first through the overlays
 * (dialog box, HUD panel, select dialog) and only then reach the screen for that state. The class
 * also decodes several server packets (resource sections, map entry, sprites, teleport and
 * password results) and caches character, ride, equipment and effect animations along with lazily
 * built screen objects. State 1 is a loading phase: setSystemState stores the next state in
 * pendingState and drawLoadingBar switches to it once loadProgress passes 10000. run() and paint()
 * share the static rendering flag, so run() waits while a paint is in progress.
 */
package unnamed;

import cn.jalbevik.mgup.client.ByteCompression;
import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor ends by starting a thread on this object, so run() may execute before the caller
 * even holds the instance, and every field run() reads must already be assigned by then. Both
 * paint and the input handlers branch on systemState, so a usable state value needs a paint case,
 * a key case and, on touch devices, a pointer case.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Reply codes compared in onGmMessage: a first byte equal to gmOk shows the success dialog,
     * one equal to gmOffline shows the offline dialog, and any other value shows nothing.
     */
    private static int gmOk = 1;
    private static int gmOffline = 2;
    /**
     * Set to true when a request goes out (requestTeleport, requestLogin) and reset by reply
     * handlers such as readPlayerStats, readSomeFlags, onPasswordChange and onCustomerData. While
     * it is true, key-configuration input in state 2 is ignored and the logo screen in state 7
     * draws a waiting dialog.
     */
    public static boolean sceneBusy = false;

    public final String[] levelNames = {"Soldier", "Ke\u0309 sa\u0341t nh\u00e2n", "Pha\u0341p s\u01b0",
            "Không có nghề nghiệp"};

    public boolean paused = false;
    public boolean loggedIn = false;

    /**是否有触摸屏事件*/
    public static boolean hasPointerEvents = false;
    /**是否有触摸屏移动事件*/
    private static boolean hasPointerMotion = false;

    /**
     * Both mapTiles and touchArea are cleared by every setSystemState call, and mapTiles is also
     * cleared when a pointer handler throws.
     */
    public int[][] mapTiles = null;
    /**
     * Rectangle as {x, y, width, height}; pointerPressed treats its upper half as key -1 and its
     * lower half as key -2, and pointerDragged only acts while it is non-null.
     */
    public int[] touchArea = null;

    /**
     * When true, keyPressed turns the mapped code -11 into -7 before any dispatch.
     */
    public boolean useSoftKeyMapping = false;

    public String statusText = null;

    public String[] messages = null;
    public GameMain gameClient = null;
    /**
     * Assigned in the constructor; static helpers such as getSoundFlag and getInstance read it, so
     * they need a constructed canvas.
     */
    private static GameCanvas instance = null;

    public MessageQueue messageQueue = null;

    /**对话框组件*/
    public MessageBox dialogBox = null;
    public OptionMenu hudPanel = null;

    /**游戏是否在运行*/
    private boolean running = true;
    /**
     * -1 until the first setSystemState. Values 1 to 11 are login and loading screens drawn
     * through accountScreen or the loading bar; values of 30 and above are in-game, and paint and
     * run call gameplayScene for all of them, so gameplayScene must exist before any such state is
     * set. A value with no case in paint draws an unknown-state line with the frame counter.
     */
    private byte systemState = -1;
    /**帧*/
    public static short frameCounter = 0;
    /**
     * Logical size: updateScreenSize raises the width to at least 176 and the height to at least
     * 208, so these can exceed the real canvas size.
     */
    private static short screenWidth;
    private static short screenHeight;
    /**
     * True when the clamped height is over 260 pixels; the constructor uses it to pick the larger
     * splash animation for one channel.
     */
    public static boolean wideScreen = true;
    /**渲染状態*/
    private static boolean rendering = true;
    /**
     * Set by run() when, in an in-game state with this canvas current, no paint has finished for
     * over 2 seconds; while it holds, run() stops requesting repaints and only advances the scene,
     * dialog and loading bar without drawing. keyPressed clears it and zeroes lastTickTime, so it
     * cannot be set again until a paint records a new time.
     */
    private static boolean idleTimeout;

    /**
     * Integer.MAX_VALUE means no key held. keyPressed stores the mapped code; key and pointer
     * release, show(), setSystemState and checkNetwork reset it. run() reads it for auto-repeat of
     * direction keys, the 2-second long press in state 2 and the held-key handling of the gameplay
     * scene.
     */
    public int lastKeyCode = Integer.MAX_VALUE;

    /**
     * Time of the last key press. run() compares it with 250 ms for auto-repeat, 2000 ms for the
     * state-2 long press and 1,800,000 ms (30 minutes) for the in-game idle dialog; 0 means no key
     * yet, which disables the 30-minute check.
     */
    private long lastKeyTime;
    /**
     * End time of the latest paint, reset by show(); run() flags idleTimeout when it is more than
     * 2000 ms old.
     */
    private long lastTickTime;
    /**
     * Start time of the current run() iteration, published for other classes.
     */
    public static long frameTimeMillis = 0;

    /**动画资源*/
    public AnimationLoader animationLoader = null;
    /**
     * Milliseconds the last paint took. run() spaces iterations by at least the larger of this and
     * 100 ms, and getAnimationPhase slows animation phases when it is 50 ms or more.
     */
    private short frameDuration = 0;
    /**
     * Frames left for the red flashing border: each paint draws it on frames where frameCounter %
     * 7 is above 1 (5 of every 7) and counts this down by one.
     */
    public byte shakeFrames = 0;

    public SoundPlayer audioPlayer = null;
    /**载入状态*/
    private short loadProgress;
    /**
     * Bar increment used while progressPending is true; -1 means not yet computed. run() sets it
     * once to a tenth of the remaining distance to 10000, at least 1: from 4000 the step is 600,
     * so the bar reaches 10000 after 10 ticks and passes it on the 11th, when drawLoadingBar
     * switches state.
     */
    private short progressStep = -1;
    /**
     * True when a target state is known and the bar should run out quickly; resetHelpText sets it
     * false, which makes run() use the slow staged schedule instead.
     */
    private boolean progressPending = true;
    /**
     * State stored by setSystemState while loading; drawLoadingBar copies it into systemState
     * directly once loadProgress exceeds 10000.
     */
    private byte pendingState;

    /**时间戳*/
    public long timeStampA;
    public long timeStampB;
    /**
     * Picks the loading-screen tip and its colour in drawLoadingBar: below 1000 uses tip 0, 1000
     * to 1999 tip 1, anything higher tip 2.
     */
    public int tier = 0;
    /** Send times of the last normal attack (10601) and skill; elapsedMillis is the reply delay (HUD signal bars). */
    public long lastAttackClock;
    public long lastSkillClock;
    public int elapsedMillis;
    /** The shortcut page (row of attributeGrid) that keys 1-8 and the HUD slots use; key 9 switches 0/1. */
    public int actionPage;
    /** A screen waiting to be opened; only ever cleared (map load, status add, MessageQueue 20107/20613). */
    public Object pendingScreen;

    /**
     * Text handed to accountScreen.paintLoading when state 1 is drawn with the account screen
     * still present.
     */
    public String lastMessage = null;

    /**会员信息*/
    public String customerId = "custId";
    /**
     * Both member values are overwritten by onCustomerData from the decoded reply and reset to
     * defaults when it gives up; run() also blanks customerId before each connection attempt.
     */
    public String md5Code = "md5code";

    public String pendingText = null;
    /**
     * Filled by onMapEnter: a count byte followed by that many ints, each cut down to a short.
     */
    public short[] localUpdatedMaps = new short[0];
    /**
     * Holds the raw device size before clamping, so a 128 by 160 canvas is recorded as "128/160"
     * even though the logical size becomes 176 by 208.
     */
    private String screenSizeText = "";
    public String serverName = null;
    public long loginStartTime = 0L;
    public AccountScreen accountScreen = null;

    /**地图管理*/
    public MapManager mapScene;

    /**
     * Created on the first successful onMapEnter and kept across maps; every state of 30 and above
     * dereferences it.
     */
    public BattleAutoPlayer gameplayScene = null;
    /**角色帧*/
    public Animation[][][] characterFrames = null;

    /**装备帧*/
    public Animation[][][] equipFrames = null;

    /**坐骑动画*/
    public Animation[][][] rideFrames = null;

    /**
     * Template animations: readSprite copies byMAnim into each sprite's shadow field and
     * shadowSprite into its effect field, so both must be loaded by initSprites before any sprite
     * is read.
     */
    private Animation byMAnim;
    public Animation shadowSprite;

    /**升级动画*/
    private Animation levelUpAnim;
    /**特效帧*/
    private Animation[][] effectFrames = null;

    /**
     * Must be assigned before onMapEnter or readFlags, which write into it without a null check.
     */
    public CharacterSprite playerState = null;
    public int[][] attributeGrid;

    /**
     * Starts at 1; setAttributeGrid sets it to 0 as soon as row 0 of the grid holds a non-zero
     * entry, and nothing here sets it back.
     */
    public int blockedFlag = 1;

    public PickupMenu pickupMenu = null;

    public SkillPanel skillPanel = null;
    public KeyConfigScreen keyConfigScreen = null;

    public AttributePanel attributePanel = null;
    public EquipScreen equipScreen = null;
    public OptionMenu optionsMenu = null;

    public GuildMenu rankScreen = null;
    public ChatMenu chatMenu = null;
    private TeamScreen3 teamScreen3 = null;

    public TextListScreen textListScreen = null;
    public MissionScreen missionScreen = null;
    private FriendScreen friendScreen = null;
    public PlayerListPanel playerListPanel = null;
    public ShopPage shopPage = null;
    public InventoryScreen shopScreen = null;

    public TradeScreen tradeScreen = null;

    public RelationshipScreen relationshipScreen = null;
    public QuizScreen quizScreen = null;
    public AuctionScreen auctionScreen = null;
    public PunchPanel punchPanel = null;

    public MosaicScreen mosaicScreen = null;
    public RefineScreen refineScreen = null;
    public TopUpScreen topUpScreen = null;
    public WarehouseScreen warehouseScreen = null;
    public WayfindingScreen wayfindingScreen = null;
    public SelectDialog selectDialog = null;
    public DataRecord2[] teamMembers = null;

    private MailScreen mailScreen = null;
    public TeamScreen teamScreen = null;
    /**
     * Rebuilt by getMessageBanner whenever MessageBanner.hasMessages is false.
     */
    private MessageBanner messageBanner = null;

    /**加载动画*/
    public static Animation loadingAnim;
    /**
     * Channel-specific splash shown in state 7. While it exists and is unfinished, the dialog box
     * is neither painted nor given keys; clearImages drops it.
     */
    private Animation actionAnim;
    public Image logoImage;
    public Image effectImage;
    /**logo时间*/
    private byte logoTicks = 0;
    /**logo描述字样*/
    private String logoText = null;

    /**
     * Extra replays of the splash: paint resets the finished animation and decrements this, so the
     * splash plays this value plus one times.
     */
    private byte actionFrames = 0;

    /**
     * Key-configuration mode on the state-2 screen, toggled by a 2-second key hold in run(); while
     * on, each key press is stored as a custom key instead of reaching the main menu.
     */
    private boolean tutorialMode = false;
    /**
     * Prompt list for key configuration, loaded by paint from /md/str_1.d on first use and set
     * back to null when configuration ends.
     */
    private String[] inputPrompts = null;
    /**当前索引*/
    private int inputIndex = 0;
    /**
     * Text of the last mapped key code, shown mid-screen during key configuration.
     */
    private String inputText = "0";

    /**
     * networkRequested asks run() to connect; run() calls connectToServer on each iteration while
     * it is true and networkReady is false.
     */
    public boolean networkRequested = false;
    public boolean networkReady = false;
    public WeekStatusPanel weekStatusPanel = null;
    public static ByteCompression decompressor = null;
    public GangScreen gangScreen = null;
    public AutoBattlePanel autoBattlePanel = null;
    public TeamScreen2 teamScreen2 = null;

    public RefineScreen2 refineScreen2 = null;
    public RecordScreen recordScreen = null;
    public GemSynthesisScreen gemSynthesisScreen = null;

    public RankingScreen rankingScreen = null;
    public SkillScreen skillScreen = null;
    public ExchangeScreen exchangeScreen = null;
    private byte pendingTip = 0;
    /**
     * Indexed by the tier band chosen in drawLoadingBar.
     */
    private String[] tipTexts = {"\u00d4i \u0111\u1ea1i gia! m\u1eddi v\u00e0o, m\u1eddi v\u00e0o", "Welcome to web sex",
            "B\u00e0 ch\u1ee7 \u0111ang ti\u1ebfp kh\u00e1ch x\u1ed9p, h\u00e3y ki\u00ean nh\u1eabn"};
    private boolean helpPending = false;
    private byte lastStateCode = 0;
    /**
     * Number of extra requestLogin attempts onCustomerData makes when the reply lacks the expected
     * marker; it only counts down here.
     */
    public byte retryCounter = 2;
    /**
     * Y of the current press; 0 means no press, which disables drag handling.
     */
    private int lastPointerY;
    /**
     * Forces one connection attempt on the next run() iteration and is cleared afterwards.
     */
    public boolean networkRetry = false;
    /**
     * Average paint time, recomputed every tenth frame as frameTimeSum divided by frameSamples,
     * after which both sums are zeroed; isLagging reports an average over 150 ms.
     */
    private short averageFrameMs = 0;
    private int frameTimeSum = 0;
    private int frameSamples = 0;
    /**
     * Help text wrapped to the screen width minus 16, drawn at the bottom of the loading screen.
     */
    private String[] wrappedHelpLines;
    /**加载时显示的提示*/
    private final String[] helpTexts = new String[]{
            "# Keys under the specter of auto-navigation can find his grave to resurrection",
            "Đội thành lập bởi các quan chức đội bóng có thể hiểu được tình hình xung quanh và áp dụng cho nhóm",
            "Góc dưới cùng bên phải của biểu tượng nhấp nháy răng có đội ngũ, PK ứng dụng hoặc e-mail đến",
            "Danh mục hệ thống có thể dễ dàng được tìm thấy qua các khu vực của người chơi và quái vật NPC",
            "Thiết bị biểu tượng xuất hiện bên phải màn hình báo hỏng thiết bị",
            "Thiết bị hỏng sẽ tự động mất tác dụng và trở về ba lô, có biểu tượng đỏ",
            "Nhiều hơn màn hình khi bạn cố gắng tối ưu hóa hệ thống hiển thị trong máy nghe nhạc gần hoặc biệt hiệu cho thấy cũng có thể bảo vệ các cầu thủ trong các phím tắt thanh kỹ năng thiết lập phím",
            "Bạn có thể sử dụng combo 打怪 dễ dàng hơn, bạn có thể thiết lập sự kết hợp phím tắt của các kỹ năng trong công nghệ và bấm phím * để khởi động",
            "Đội trưởng khi nhận gói có hai cách để nhận việc phân bổ và luân chuyển",
            "Nếu ba lô full hệ thống sẽ tự động nhắc phân chia đồ cho người khác.",
            "Nếu bạn không thể hoàn thành nhiệm vụ nhất định có thể ba lô đầy, nhiệm vụ có thể được từ bỏ yêu cầu của họ để làm sạch-up nhiệm vụ ba lô",
            "Chúng tôi có thể chia sẻ các nhóm nhiệm vụ cho các mục công việc, giảm thời gian để làm nhiệm vụ",
            "Ít hơn 30 cầu thủ trong một nhà nước bảo vệ, cướp và giết người nghiêm trọng sẽ làm tăng giá trị của tội hoặc trừng phạt được tenrai",
            " thiết bị cấp hơn 50 trong các thiết bị này sẽ được ràng buộc, gắn kết thiết bị, có thể không trực tiếp kinh doanh, cần phải nâng thiết bị siêu thị để mua đạo cụ",
            "Nếu bạn gặp bóng tối của bản đồ hãy đi đến khu trung tâm mua pháo sáng (toàn màn hình) hoặc cửa hàng tạp hóa mua một ngọn đuốc (địa phương) bản đồ ánh sáng",
            "Gửi Crown Inn xung quanh các cầu thủ bất kỳ lúc nào có thể được gửi đến khu vực thành phố chính"};
    private boolean loadingFinished = false;
    private long lastAudioTime = 0;
    private long lastFlushTime = 0;
    private long lastSoundTime = 0;
    private long lastSendTime = 0;

    /**
     * Order matters: instance is set first so code called during construction can reach the
     * canvas, the screen size is fixed before any layout is built, and the animation loader exists
     * before the splash and initSprites use it. The thread is started last, once every field run()
     * touches is in place.
     */
    public GameCanvas(GameMain gameClient) {
        this.gameClient = gameClient;
        instance = this;
        hasPointerEvents = hasPointerEvents();
        hasPointerMotion = hasPointerMotionEvents();
        updateScreenSize();
        messageQueue = new MessageQueue();
        decompressor = new ByteCompression();
        animationLoader = new AnimationLoader();
        GameImages.blankBox = GameImages.loadFromResource("/image/messageblank2.png");
        dialogBox = new MessageBox();
        GameImages.frameImage = GameImages.loadFromResource("/image/arrow.png");

        // Only when loginData.mode is 0 or less are the logo and its scrolling text loaded;
        // otherwise logoImage stays null and state 7 moves straight to state 2.
        if (this.gameClient.loginData.mode <= 0) {
            this.logoImage = GameImages.loadFromResource("/image/logo.png");
            this.logoText = "Trò chơi này là hoàn toàn miễn phí để sử dụng tuy nhiên bạn hãy cẩn thận với túi tiền của mình nha^_^";
        }

        // The channel picks a splash animation and image named after it; for channels without a
        // case actionAnim stays null and state 7 shows only the logo.
        int channel = this.gameClient.getChannel();

        try {
            switch (channel) {
                // This channel uses the "Big" animation only on wide screens and replays it twice
                // (three plays); the other channels replay 19 times (20 plays).
                case 1004:
                    this.actionAnim = this.animationLoader.load(wideScreen
                            ? "/action/c" + channel + "Big.d"
                            : "/action/c" + channel + ".d");
                    this.effectImage = GameImages.loadFromResource("/image/c" + channel + ".png");
                    this.actionFrames = 2;
                    break;
                case 1017:
                case 1126:
                case 1127:
                    this.actionAnim = this.animationLoader.load("/action/c" + channel + ".d");
                    this.effectImage = GameImages.loadFromResource("/image/c" + channel + ".png");
                    this.actionFrames = 19;
                    break;
                case 1019:
                    this.actionAnim = this.animationLoader.load("/action/c" + channel + "Big.d");
                    this.effectImage = GameImages.loadFromResource("/image/c" + channel + ".png");
                    this.actionFrames = 19;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("-----\u6ca1\u6709spLogo-----");
            e.printStackTrace();
        }

        this.initSprites();
        this.messages = this.loadStringArray("/md/str_2.d");
        // If the layout font is narrower than 12 pixels, switches to the MIDP default font (face,
        // style and size 0: system, plain, medium), recomputes the glyph width from one wide
        // character and sets the line height to the font height plus 3.
        if (UiLayout.fontWidth < 12) {
            UiLayout.font = Font.getFont(0, 0, 0);
            UiLayout.fontWidth = (byte) UiLayout.font.stringWidth("字");
            UiLayout.lineHeight = (byte) (UiLayout.font.getHeight() + 3);
        }

        (new Thread(this)).start();
    }

    /**
     * Full-screen mode comes from loginData.flags[8] and is applied before reading getWidth and
     * getHeight, because switching modes changes them. Sizes below the minimum are raised: a
     * 128x160 canvas becomes 176x208 with wideScreen false, while 240x320 stays as it is with
     * wideScreen true. The gameplay scene's damageTable is dropped and UiLayout recomputed so both
     * follow the new size.
     */
    public final void updateScreenSize() {
        setFullScreenMode(this.gameClient.loginData.flags[8]);
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        System.out.println(screenWidth + "/ - Màn hình kích thước - /" + screenHeight);
        this.screenSizeText = screenWidth + "/" + screenHeight;
        screenWidth = (short) Math.max(176, screenWidth);
        wideScreen = (screenHeight = (short) Math.max(208, screenHeight)) > 260;
        if (this.gameplayScene != null) {
            this.gameplayScene.damageTable = null;
        }
        UiLayout.initLayout();
    }

    /**
     * Makes the canvas current and resets lastTickTime so the idle check restarts from now;
     * clearing gameClient.closing lets run() resume repainting, and any held key is forgotten.
     */
    public final void show() {
        this.gameClient.getDisplay().setCurrent(this);
        this.lastTickTime = System.currentTimeMillis();
        this.gameClient.closing = false;
        this.lastKeyCode = Integer.MAX_VALUE;
    }

    /**
     * Created on first call and kept; the getters below follow the same pattern, and the paired
     * clear methods drop a screen so the next get builds a fresh one.
     */
    public final SoundPlayer getAudioPlayer() {
        if (this.audioPlayer == null) {
            this.audioPlayer = new SoundPlayer();
        }

        return this.audioPlayer;
    }

    public final TeamScreen2 getTeamScreen2() {
        if (this.teamScreen2 == null) {
            this.teamScreen2 = new TeamScreen2();
        }

        return this.teamScreen2;
    }

    public final GangScreen getGangScreen() {
        if (this.gangScreen == null) {
            this.gangScreen = new GangScreen();
        }

        return this.gangScreen;
    }

    public final WeekStatusPanel getWeekStatusPanel() {
        if (this.weekStatusPanel == null) {
            this.weekStatusPanel = new WeekStatusPanel();
        }

        return this.weekStatusPanel;
    }

    /**
     * Unlike the other getters, this one discards the cached banner and resets
     * MessageBanner.scrollX whenever no messages are pending, so a new banner starts from the left
     * for the next batch; paint only calls it while messages are pending.
     */
    public final MessageBanner getMessageBanner() {
        if (!MessageBanner.hasMessages) {
            this.messageBanner = null;
            MessageBanner.scrollX = 0;
        }

        if (this.messageBanner == null) {
            this.messageBanner = new MessageBanner();
        }

        return this.messageBanner;
    }

    public final TeamScreen getTeamScreen() {
        if (this.teamScreen == null) {
            this.teamScreen = new TeamScreen();
        }

        return this.teamScreen;
    }

    public final AccountScreen getAccountScreen() {
        if (this.accountScreen == null) {
            this.accountScreen = new AccountScreen();
        }

        return this.accountScreen;
    }

    public final WayfindingScreen getWayfindingScreen() {
        if (this.wayfindingScreen == null) {
            this.wayfindingScreen = new WayfindingScreen();
        }

        return this.wayfindingScreen;
    }

    /**文字列表*/
    public final TextListScreen getTextListScreen() {
        if (this.textListScreen == null) {
            this.textListScreen = new TextListScreen();
        }

        return this.textListScreen;
    }

    /**邮件*/
    public final MailScreen getMailScreen() {
        if (this.mailScreen == null) {
            this.mailScreen = new MailScreen();
        }

        return this.mailScreen;
    }

    /**
     * Drops the mail screen so its state is rebuilt on the next getMailScreen call.
     */
    public final void clearMailScreen() {
        this.mailScreen = null;
    }

    public final SelectDialog getSelectDialog() {
        if (this.selectDialog == null) {
            this.selectDialog = new SelectDialog();
        }

        return this.selectDialog;
    }

    public final void clearSelectDialog() {
        this.selectDialog = null;
    }

    /**关闭玩家列表*/
    public final void clearPlayerListPanel() {
        this.playerListPanel = null;
    }

    public final TeamScreen3 getTeamScreen3() {
        if (this.teamScreen3 == null) {
            this.teamScreen3 = new TeamScreen3();
        }

        return this.teamScreen3;
    }

    public final void clearTeamScreen3() {
        this.teamScreen3 = null;
    }

    public final FriendScreen getFriendScreen() {
        if (this.friendScreen == null) {
            this.friendScreen = new FriendScreen();
        }

        return this.friendScreen;
    }

    public final void clearFriendScreen() {
        this.friendScreen = null;
    }

    public final EquipScreen getEquipScreen() {
        if (this.equipScreen == null) {
            this.equipScreen = new EquipScreen();
        }

        return this.equipScreen;
    }

    public final SkillPanel getSkillPanel() {
        if (this.skillPanel == null) {
            // The panel is built with argument 0.
            this.skillPanel = new SkillPanel(0);
        }

        return this.skillPanel;
    }

    public final void clearSkillPanel() {
        this.skillPanel = null;
    }

    public final KeyConfigScreen getKeyConfigScreen() {
        if (this.keyConfigScreen == null) {
            this.keyConfigScreen = new KeyConfigScreen();
        }

        return this.keyConfigScreen;
    }

    public final void clearKeyConfigScreen() {
        this.keyConfigScreen = null;
    }

    public final MissionScreen getMissionScreen() {
        if (this.missionScreen == null) {
            this.missionScreen = new MissionScreen();
        }

        return this.missionScreen;
    }

    public final void clearMissionScreen() {
        this.missionScreen = null;
    }

    public final ShopPage getShopPage() {
        if (this.shopPage == null) {
            this.shopPage = new ShopPage();
        }

        return this.shopPage;
    }

    public final TradeScreen getTradeScreen() {
        if (this.tradeScreen == null) {
            this.tradeScreen = new TradeScreen();
        }

        return this.tradeScreen;
    }

    public final RelationshipScreen getRelationshipScreen() {
        if (this.relationshipScreen == null) {
            this.relationshipScreen = new RelationshipScreen();
        }

        return this.relationshipScreen;
    }

    public final QuizScreen getQuizScreen() {
        if (this.quizScreen == null) {
            this.quizScreen = new QuizScreen();
        }

        return this.quizScreen;
    }

    public final AuctionScreen getAuctionScreen() {
        if (this.auctionScreen == null) {
            this.auctionScreen = new AuctionScreen();
        }

        return this.auctionScreen;
    }

    public final PunchPanel getPunchPanel() {
        if (this.punchPanel == null) {
            this.punchPanel = new PunchPanel();
        }

        return this.punchPanel;
    }

    public final MosaicScreen getMosaicScreen() {
        if (this.mosaicScreen == null) {
            this.mosaicScreen = new MosaicScreen();
        }

        return this.mosaicScreen;
    }

    public final RefineScreen getRefineScreen() {
        if (this.refineScreen == null) {
            this.refineScreen = new RefineScreen();
        }

        return this.refineScreen;
    }

    public final TopUpScreen getTopUpScreen() {
        if (this.topUpScreen == null) {
            this.topUpScreen = new TopUpScreen();
        }

        return this.topUpScreen;
    }

    public final RefineScreen2 getRefineScreen2() {
        if (this.refineScreen2 == null) {
            this.refineScreen2 = new RefineScreen2();
        }

        return this.refineScreen2;
    }

    public final RecordScreen getRecordScreen() {
        if (this.recordScreen == null) {
            this.recordScreen = new RecordScreen();
        }

        return this.recordScreen;
    }

    public final GemSynthesisScreen getGemSynthesisScreen() {
        if (this.gemSynthesisScreen == null) {
            this.gemSynthesisScreen = new GemSynthesisScreen();
        }

        return this.gemSynthesisScreen;
    }

    public final RankingScreen getRankingScreen() {
        if (this.rankingScreen == null) {
            this.rankingScreen = new RankingScreen();
        }

        return this.rankingScreen;
    }

    public final SkillScreen getSkillScreen() {
        if (this.skillScreen == null) {
            this.skillScreen = new SkillScreen();
        }

        return this.skillScreen;
    }

    public final ExchangeScreen getExchangeScreen() {
        if (this.exchangeScreen == null) {
            this.exchangeScreen = new ExchangeScreen();
        }

        return this.exchangeScreen;
    }

    /**
     * Returns null until the constructor has run.
     */
    public static GameCanvas getInstance() {
        return instance;
    }

    //安装动作
    private void initSprites() {
        // Images and layout are set up before any animation is loaded.
        GameImages.loadImages();
        UiLayout.initLayout();
        String[] girlStand = {"/action/GIRL_STAND_", "/action/GIRL_MOVIND_", "/action/GIRL_FIRE_", "/action/GIRL_FIRE2_", "/action/GIRL_FIRE3_"};
        String[] boyStand = {"/action/BOY_STAND_", "/action/BOY_MOVIND_", "/action/BOY_FIRE_", "/action/BOY_FIRE2_", "/action/BOY_FIRE3_"};
        // Indexed [body][action][direction]: index 0 is filled from the GIRL files and 1 from the
        // BOY files, actions follow the order stand, move, fire, fire2, fire3, and directions run
        // 0 to 3. Each path is prefix plus direction plus ".d", so [1][2][2] comes from
        // /action/BOY_FIRE_2.d.
        this.characterFrames = new Animation[2][5][4];

        for (int action = 0; action < 5; ++action) {
            for (int direction = 0; direction < 4; ++direction) {
                this.characterFrames[0][action][direction] = this.animationLoader.load(girlStand[action] + direction + ".d");
            }
        }

        for (int action = 0; action < 5; ++action) {
            for (int direction = 0; direction < 4; ++direction) {
                this.characterFrames[1][action][direction] = this.animationLoader.load(boyStand[action] + direction + ".d");
            }
        }

        String[] girlSit = {"/action/GIRL_SIT_", "/action/GIRL_RIDE_"};
        String[] boySit = {"/action/BOY_SIT_", "/action/BOY_RIDE_"};
        // Same scheme for sitting and riding: [0 from GIRL, 1 from BOY][0 sit, 1 ride][direction 0
        // to 3].
        this.rideFrames = new Animation[2][2][4];

        for (int action = 0; action < 2; ++action) {
            for (int direction = 0; direction < 4; ++direction) {
                this.rideFrames[0][action][direction] = this.animationLoader.load(girlSit[action] + direction + ".d");
            }
        }

        for (int action = 0; action < 2; ++action) {
            for (int direction = 0; direction < 4; ++direction) {
                this.rideFrames[1][action][direction] = this.animationLoader.load(boySit[action] + direction + ".d");
            }
        }

        // Templates that readSprite copies for every sprite it reads.
        this.byMAnim = this.animationLoader.load("/action/byM.d");
        this.shadowSprite = this.animationLoader.load("/action/byP.d");
        //升级
        this.levelUpAnim = this.animationLoader.load("/action/levelup.d");
        loadingAnim = this.animationLoader.load("/action/loading_s.d");

        // These objects are created eagerly; because accountScreen is set here, state 1 draws
        // through accountScreen.paintLoading until onMapEnter discards it.
        this.accountScreen = new AccountScreen();
        this.gameClient.inputForm = new InputForm(this.gameClient);
        this.hudPanel = new OptionMenu();
        this.pickupMenu = new PickupMenu();
        this.chatMenu = new ChatMenu();
        this.rankScreen = new GuildMenu();
    }

    /**
     * First asks each character in the map's actor slots whose direction field is 1 to reload its
     * frames, then, unless loginData.flags[7] is set, clears cached equipment animations.
     * equipFrames must already exist (readMapData builds it), since it is walked without a null
     * check.
     */
    public final void releaseEquipFrames() {
        if (this.gameplayScene != null && this.mapScene != null) {
            for (int i = 0; i < this.mapScene.actorSlots.length; ++i) {
                if (this.mapScene.actorSlots[i] != null && this.mapScene.actorSlots[i].direction == 1) {
                    ((CharacterSprite) this.mapScene.actorSlots[i]).loadFrames();
                }
            }
        }

        // ids 55-60 and 73-83 stay loaded
        if (!this.gameClient.loginData.flags[7]) {
            for (int i = 0; i < this.equipFrames.length; ++i) {
                // Keeps ids in the two ranges: for i = 57 both range tests fail and the entry
                // stays; for i = 61 both pass and it is cleared.
                if ((i < 55 || i > 60) && (i < 73 || i > 83)) {
                    for (int j = 0; this.equipFrames[i] != null && j < this.equipFrames[i].length; ++j) {
                        for (int k = 0; k < this.equipFrames[i][j].length; ++k) {
                            this.equipFrames[i][j][k] = null;
                        }
                    }

                    this.equipFrames[i] = null;
                }
            }
        }
    }

    /**加载装备*/
    public final Animation getEquipFrame(int equipId, int action, int direction, boolean mounted, int mountId) {
        // With flags[7] off, only ids in the always-kept ranges are served, so every other id
        // returns null without loading; with it on, any id inside the array may load.
        if (!this.gameClient.loginData.flags[7] && (equipId < 55 || equipId > 60) && (equipId < 73 || equipId > 83)) {
            return null;
        } else {
            if (equipId < 0 || equipId >= this.equipFrames.length) {
                return null;
            }

            // Mounted poses use rows 3 and 4, so action 0 or 1 becomes 3 or 4. Equipment outside
            // 55-60 used with a mount id from 56 to 60 falls back from row 4 to row 3: equipId 10,
            // action 1, mountId 58 gives 4, then 3.
            if (mounted) {
                action += 3;
                if ((equipId < 55 || equipId > 60) && action == 4 && mountId > 55 && mountId <= 60) {
                    action = 3;
                }
            }

            // Loads on first use from /action/equip/<id>.d: 20 byte blocks, block i filling [i /
            // 4][i % 4], so block 13 is row 3, direction 1. Empty blocks leave null, and each
            // loaded animation pulls in the image of its first frame. The array is stored before
            // reading, so if reading fails the partly filled array stays cached and the file is
            // not read again.
            if (this.equipFrames[equipId] == null) {
                try {
                    this.equipFrames[equipId] = new Animation[5][4];
                    PacketBuffer buffer = new PacketBuffer(0, GameMain.getMidlet().readDatas("/action/equip/" + equipId + ".d"));

                    for (int i = 0; i < 20; ++i) {
                        byte[] data;
                        if ((data = buffer.readBytes()).length > 0) {
                            this.equipFrames[equipId][i / 4][i % 4] = AnimationLoader.parseFrames(data);
                            short imageId;
                            GameImages.loadImage(imageId = this.equipFrames[equipId][i / 4][i % 4].getFrame(0).getImageId(), "/image/equipImage/" + imageId + ".png");
                        }
                    }

                    buffer.clear();
                } catch (Exception e) {
                    System.out.println("Đọc báo lỗi: nhà nước =" + action + ",aspect = " + direction);
                    System.out.println("Đọc báo lỗi: / hành động / trang bị /" + equipId + "_" + ((action << 2) + direction) + ".d");
                    e.printStackTrace();
                }
            }

            return this.equipFrames[equipId][action][direction];
        }
    }

    /**加载装备特效*/
    public final Animation getEffectFrame(int type, int id) {
        // effectFrames comes from readMapData; indices outside it return null.
        if (type < 0 || type >= this.effectFrames.length || id < 0 || id >= this.effectFrames[type].length) {
            return null;
        }

        byte[] data;
        // Loaded lazily from /action/equip/effect/<type>_<id>.d; when no data comes back the slot
        // stays null and the next call tries again.
        if (this.effectFrames[type][id] == null
                && (data = GameMain.getMidlet().readDatas("/action/equip/effect/" + type + "_" + id + ".d")) != null) {
            this.effectFrames[type][id] = AnimationLoader.parseFrames(data);
            short imageId;
            GameImages.loadImage(imageId = this.effectFrames[type][id].getFrame(0).getImageId(), "/image/equipImage/" + imageId + ".png");
        }

        return this.effectFrames[type][id];
    }

    /**
     * Reads the resource section of a packet in fixed order: equipment animations, effect
     * animations, stage images, then the tile table, and finally sends packet 10001 with the
     * session and user ids. Each section starts with a size byte (array length is that value plus
     * 1) and a count byte; entries whose id lies beyond the array are still read in full and then
     * discarded, so the stream stays aligned. Replacing equipFrames and effectFrames drops every
     * previously cached animation.
     */
    public final void readMapData(PacketBuffer buffer) {
        // Masking with 255 reads the byte unsigned: 0xFF gives 255 and an array of 256, where a
        // signed read would give -1 and a length of 0.
        this.equipFrames = new Animation[(buffer.readByte() & 255) + 1][][];
        int equipCount = buffer.readByte() & 255;
        byte[] data = null;

        for (int i = 0; i < equipCount; ++i) {
            int equipId = buffer.readByte() & 255;
            boolean inRange = equipId < this.equipFrames.length;
            if (inRange) {
                this.equipFrames[equipId] = new Animation[5][4];
            }
            System.out.println("Cập nhật trang thiết bị id:" + equipId);

            // Each equipment entry always carries 20 blocks, 5 action rows by 4 directions,
            // matching the layout getEquipFrame reads.
            for (int j = 0; j < 20; ++j) {
                data = buffer.readBytes();
                if (inRange) {
                    this.equipFrames[equipId][j / 4][j % 4] = AnimationLoader.parseFrames(data);
                }
            }
        }

        this.effectFrames = new Animation[(buffer.readByte() & 255) + 1][4];
        int effectCount = buffer.readByte() & 255;

        for (int i = 0; i < effectCount; ++i) {
            int effectId = buffer.readByte() & 255;
            boolean inRange = effectId < this.effectFrames.length;
            System.out.println("Cập nhật kết quả id:" + effectId);

            for (int j = 0; j < 4; ++j) {
                data = buffer.readBytes();
                if (inRange) {
                    this.effectFrames[effectId][j] = AnimationLoader.parseFrames(data);
                }
            }
        }

        // stageImages and tileMap get the same length; loadTileTable then writes fixed indices up
        // to 42, so the size byte must be at least 42 or those writes throw.
        GameImages.tileMap = new short[(GameImages.stageImages = new Image[(buffer.readByte() & 255) + 1]).length][];
        GameImages.loadImageData(1, data);
        GameImages.loadImageData(2, data);
        int imageCount = buffer.readByte() & 255;
        for (int i = 0; i < imageCount; ++i) {
            int imageId = buffer.readByte() & 255;
            System.out.println("Cập nhật hình ảnh id:" + imageId);
            byte[] imageData = buffer.readBytes();
            // An image id is used only if it fits both arrays; otherwise its data is read and
            // ignored.
            if (imageId < GameImages.stageImages.length && imageId < GameImages.tileMap.length) {
                GameImages.loadImageData(imageId, imageData);
            }
        }

        loadTileTable(buffer);
        PacketBuffer packet = GameMain.newPacket(10001);
        packet.writeLong(this.gameClient.sessionId);
        packet.writeLong(this.gameClient.userId);
        this.gameClient.send(packet);
    }

    /**
     * Writes fixed six-value entries for 25 ids, then reads a count byte and that many entries (an
     * id byte plus six shorts) that replace them; entries with ids beyond the array are read and
     * dropped.
     */
    private static void loadTileTable(PacketBuffer buffer) {
        GameImages.tileMap[6] = new short[]{6, 11, 74, 54, 8, 6};
        GameImages.tileMap[8] = new short[]{0, -5, 16, 0, 17, 20};
        GameImages.tileMap[9] = new short[]{-1, -3, 61, 0, 16, 17};
        GameImages.tileMap[11] = new short[]{2, -2, 58, 0, 14, 18};
        GameImages.tileMap[12] = new short[]{1, -4, 38, 0, 14, 13};
        GameImages.tileMap[14] = new short[]{-1, -3, 40, 0, 15, 14};
        GameImages.tileMap[15] = new short[]{-3, 0, 55, 41, 17, 15};
        GameImages.tileMap[16] = new short[]{1, 3, 39, 64, 15, 8};
        GameImages.tileMap[17] = new short[]{1, -5, 0, 55, 11, 12};
        GameImages.tileMap[19] = new short[]{3, -1, 35, 0, 15, 13};
        GameImages.tileMap[20] = new short[]{1, 1, 16, 0, 13, 12};
        GameImages.tileMap[22] = new short[]{0, -8, 74, 0, 17, 22};
        GameImages.tileMap[23] = new short[]{-2, -3, 97, 0, 18, 15};
        GameImages.tileMap[25] = new short[]{-1, -6, 91, 0, 21, 16};
        GameImages.tileMap[26] = new short[]{-4, -2, 92, 0, 20, 12};
        GameImages.tileMap[27] = new short[]{0, -4, 67, 0, 20, 18};
        GameImages.tileMap[28] = new short[]{-2, 2, 64, 0, 18, 11};
        GameImages.tileMap[33] = new short[]{0, -5, 86, 0, 18, 21};
        GameImages.tileMap[34] = new short[]{0, -2, 77, 0, 17, 16};
        GameImages.tileMap[36] = new short[]{-4, -9, 147, 0, 24, 21};
        GameImages.tileMap[38] = new short[]{-1, 0, 69, 0, 16, 13};
        GameImages.tileMap[39] = new short[]{2, -7, 37, 0, 18, 19};
        GameImages.tileMap[40] = new short[]{4, -4, 29, 0, 14, 18};
        GameImages.tileMap[41] = new short[]{3, -11, 101, 0, 15, 22};
        GameImages.tileMap[42] = new short[]{-2, -4, 104, 0, 19, 18};

        int count = buffer.readByte() & 255;

        for (int i = 0; i < count; ++i) {
            int tileId = buffer.readByte() & 255;
            short[] entry = new short[]{buffer.readShort(), buffer.readShort(), buffer.readShort(), buffer.readShort(), buffer.readShort(), buffer.readShort()};
            if (tileId < GameImages.tileMap.length) {
                GameImages.tileMap[tileId] = entry;
            }
        }
    }

    /**
     * Stores the grid and scans only row 0; the first non-zero entry sets blockedFlag to 0 and
     * ends the scan, and an empty or all-zero row leaves it unchanged. Row 0 must exist.
     */
    public final void setAttributeGrid(int[][] grid) {
        this.attributeGrid = grid;

        for (int i = 0; i < this.attributeGrid[0].length; ++i) {
            if (this.attributeGrid[0][i] != 0) {
                blockedFlag = 0;
                return;
            }
        }
    }

    /**
     * While the gameplay scene is locked only a failure dialog appears. Otherwise the current
     * action is finished, packet 11015 with the long target id is sent and sceneBusy is set;
     * readPlayerStats shows failures under the same dialog title and clears the flag.
     */
    public final void requestTeleport(long mapId) {
        if (this.gameplayScene.locked) {
            this.dialogBox.show("瞬移 thất bại", "trạng thái hiện tại của bạn không thể sử dụng tính năng này!", (byte) 11);
        } else {
            this.gameplayScene.finishAction();
            PacketBuffer packet;
            (packet = GameMain.newPacket(11015)).writeLong(mapId);
            this.gameClient.send(packet);
            sceneBusy = true;
        }
    }

    /**
     * Clears sceneBusy, then maps the result byte: 0 drops the cached friend screen, 1, 2, 4, 5
     * and 6 show fixed dialogs (2 with dialog type 29, the rest type 11), and 3 or any other code
     * shows a generic dialog whose text includes the code.
     */
    public final void readPlayerStats(PacketBuffer buffer) {
        sceneBusy = false;
        byte result;
        switch (result = buffer.readByte()) {
            case 0:
                this.friendScreen = null;
                return;
            case 1:
                this.dialogBox.show("瞬移 thất bại", "Người chơi không trực tuyến!", (byte) 11);
                return;
            case 2:
                instance.dialogBox.show("瞬移 thất bại", "Bạn không tương ứng với Thuận Nghĩa đạo cụ, ngay lập tức đến trung tâm để mua nó?", (byte) 29);
                return;
            case 4:
                this.dialogBox.show("瞬移 thất bại", "Mỗi khác trong bản sao của bản đồ, bạn có thể không trực tiếp truy cập.", (byte) 11);
                return;
            case 5:
                this.dialogBox.show("瞬移 thất bại", "Một bản sao của bản đồ bạn không thể sử dụng chống đỡ.", (byte) 11);
                return;
            case 6:
                this.dialogBox.show("瞬移 thất bại", "khác là không có trong bản đồ bình thường, bạn có thể không trực tiếp truy cập.", (byte) 11);
                return;
            default:
                this.dialogBox.show("瞬移 thất bại", "Sử dụng di chuyển không thành công, mã lỗi =" + result, (byte) 11);
        }
    }

    /**
     * Field order must match the sender: two signed shorts of position, two shorts read unsigned
     * (a raw -1 becomes 65535), two ints, a state byte and a boolean. onMapEnter reads the same
     * first six values in the same order.
     */
    public final void readFlags(PacketBuffer buffer) {
        this.playerState.posX = buffer.readShort();
        this.playerState.posY = buffer.readShort();
        this.playerState.mp = buffer.readShort() & '\uffff';
        this.playerState.maxMp = buffer.readShort() & '\uffff';
        this.playerState.frameTime = buffer.readInt();
        this.playerState.duration = buffer.readInt();
        this.playerState.state = buffer.readByte();
        this.playerState.looping = buffer.readBoolean();
    }

    /**
     * A first byte other than 0 only shows an error dialog. On 0 the login screens are released
     * (accountScreen set to null, which moves paint and input off the account paths), the gameplay
     * scene is created if missing, and a new MapManager replaces the old one every time. The rest
     * is read strictly in stream order, and loadMap runs only after every field, including those
     * consumed by applyInfo, has been read.
     */
    public final void onMapEnter(PacketBuffer buffer) {
        if (buffer.readByte() == 0) {
            this.accountScreen = null;
            System.gc();
            if (this.gameplayScene == null) {
                this.gameplayScene = new BattleAutoPlayer();
            }

            this.mapScene = null;
            this.mapScene = new MapManager();
            this.gameplayScene.initPanel();
            this.playerState.flags = buffer.readShort();
            this.mapScene.mapId = buffer.readShort();
            this.playerState.col = buffer.readByte();
            this.playerState.row = buffer.readByte();
            this.playerState.style = buffer.readByte();
            this.playerState.refreshAppearance();
            byte mapType = buffer.readByte();
            // Map type byte: 2 sets isLoaded, 3 sets canMove; any other value leaves both false.
            this.mapScene.isLoaded = mapType == 2;
            this.mapScene.canMove = mapType == 3;
            this.playerState.posX = buffer.readShort();
            this.playerState.posY = buffer.readShort();
            this.playerState.mp = buffer.readShort() & '\uffff';
            this.playerState.maxMp = buffer.readShort() & '\uffff';
            this.playerState.frameTime = buffer.readInt();
            this.playerState.duration = buffer.readInt();
            this.playerState.direction2 = buffer.readByte();
            // Optional block: a scene id, then a second sprite whose flags are the negated player
            // flags, its appearance bytes, stage 4, and an expiry of now plus a short count of
            // seconds (30 gives 30,000 ms later), after which ghost images are loaded.
            if (buffer.readBoolean()) {
                this.gameplayScene.sceneId = buffer.readShort();
                CharacterSprite leader = new CharacterSprite();
                leader.flags = (short) (-this.playerState.flags);
                leader.col = buffer.readByte();
                leader.row = buffer.readByte();
                leader.refreshAppearance();
                leader.stage = 4;
                this.gameplayScene.pendingTarget = leader;
                this.gameplayScene.expireTime = System.currentTimeMillis() + buffer.readShort() * 1000;
                this.gameplayScene.loadGhostImages();
            }

            this.gameplayScene.applyInfo(buffer);
            // Count byte read unsigned, so up to 255 map entries follow.
            this.localUpdatedMaps = new short[buffer.readByte() & 255];
            System.out.println("Bản đồ cập nhật " + this.localUpdatedMaps.length);

            for (int i = 0; i < this.localUpdatedMaps.length; ++i) {
                this.localUpdatedMaps[i] = (short) buffer.readInt();
                System.out.println(i + "isMapUpde[i] = " + this.localUpdatedMaps[i]);
            }

            this.mapScene.loadMap();
            // Tests playerState.state as it stands after all the reads above.
            if (this.playerState.state == 1) {
                this.gameplayScene.loadInfoMessage();
            }
        } else {
            this.dialogBox.show("Error", "Xin lỗi, một lỗi đọc vai trò thông tin, xin vui lòng thử lại sau.", (byte) 10);
        }
    }

    /**
     * Copies four booleans into flags[3] to flags[6] in order, then clears sceneBusy.
     */
    public final void readSomeFlags(PacketBuffer buffer) {
        for (int i = 3; i < 7; ++i) {
            this.gameClient.loginData.flags[i] = buffer.readBoolean();
        }

        sceneBusy = false;
    }

    /**
     * Two-level result: first byte 1 is followed by an outcome byte (0 success, which also blanks
     * the stored nickname; 1 failure; 2 a length-rule dialog), while first byte 0 shows dialog
     * type 48. Other values show nothing, but sceneBusy is cleared in every case.
     */
    public final void onPasswordChange(PacketBuffer buffer) {
        byte result;
        if ((result = buffer.readByte()) == 1) {
            if ((result = buffer.readByte()) == 0) {
                this.gameClient.loginData.nickname = "";
                this.dialogBox.show((String) null, "Thay đổi mật khẩu thành công! Xin vui lòng nhập một mật khẩu mới đăng nhập tiếp theo.", (byte) 19);
            } else if (result == 1) {
                this.dialogBox.show((String) null, "Thay đổi mật khẩu không thành công, hãy thử lại sau!", (byte) 19);
            } else if (result == 2) {
                this.dialogBox.show("Hoạt động không thành công", "Mật khẩu phải từ 3-10", (byte) 19);
            }
        } else if (result == 0) {
            this.dialogBox.show((String) null, "Bạn không cần phải sửa đổi mật khẩu đăng ký?", (byte) 48);
        }

        sceneBusy = false;
    }

    /**
     * Copies only pixel position, grid position, variant, label and state; appearance, equipment
     * and animations keep the new sprite's defaults, and refreshAppearance is not called.
     */
    public static CharacterSprite copySprite(CharacterSprite source) {
        CharacterSprite copy;
        (copy = new CharacterSprite()).pixelX = source.pixelX;
        copy.pixelY = source.pixelY;
        copy.col = source.col;
        copy.row = source.row;
        copy.variant = source.variant;
        copy.label = source.label;
        copy.state = source.state;
        return copy;
    }

    /**
     * Reads one sprite in fixed order. Both branches read the long timestamp; only when
     * withoutRoleId is false does a short of flags follow. withAppearance adds grid position,
     * style and an unsigned position. The six equipment ids are unsigned bytes, frame arrays are
     * allocated before loadFrames, and the dead flag is read after it, so reordering these steps
     * misaligns the stream.
     */
    public final CharacterSprite readSprite(PacketBuffer buffer, boolean withAppearance, boolean withoutRoleId) {
        CharacterSprite sprite = new CharacterSprite();
        if (withoutRoleId) {
            sprite.timestamp = buffer.readLong();
        } else {
            sprite.timestamp = buffer.readLong();
            sprite.flags = buffer.readShort();
        }

        sprite.label = buffer.readString();
        byte titleCount;
        // A title count of zero or less (the byte is signed) leaves titles and data null;
        // otherwise each title string is paired with one byte.
        if ((titleCount = buffer.readByte()) > 0) {
            sprite.titles = new String[titleCount];
            sprite.data = new byte[titleCount];

            for (int i = 0; i < titleCount; ++i) {
                sprite.titles[i] = buffer.readString();
                sprite.data[i] = buffer.readByte();
            }
        }

        sprite.state = buffer.readByte();
        sprite.facing = buffer.readByte();
        sprite.looping = buffer.readByte() > 0;
        sprite.layer2 = buffer.readByte();
        sprite.variant = buffer.readByte();
        sprite.flipped2 = buffer.readBoolean();
        sprite.active = buffer.readBoolean();
        sprite.direction2 = buffer.readByte();
        if (withAppearance) {
            sprite.col = buffer.readByte();
            sprite.row = buffer.readByte();
            sprite.style = buffer.readByte();
            sprite.refreshAppearance();
            sprite.posX = buffer.readShort() & '\uffff';
            sprite.posY = buffer.readShort() & '\uffff';
        }

        sprite.headId = (short) (buffer.readByte() & 255);
        sprite.bodyId = (short) (buffer.readByte() & 255);
        sprite.legId = (short) (buffer.readByte() & 255);
        sprite.handId = (short) (buffer.readByte() & 255);
        sprite.weaponId = (short) (buffer.readByte() & 255);
        sprite.cloakId = (short) (buffer.readByte() & 255);
        // Every part except the weapon gets [3][4] slots; the weapon gets a flat array of 4.
        sprite.skinFrames = new Animation[3][4];
        sprite.headFrames = new Animation[3][4];
        sprite.bodyFrames = new Animation[3][4];
        sprite.legFrames = new Animation[3][4];
        sprite.handFrames = new Animation[3][4];
        sprite.weaponFrames = new Animation[4];
        sprite.cloakFrames = new Animation[3][4];
        sprite.loadFrames();
        sprite.dead = buffer.readBoolean();
        // Each sprite gets its own copy of the three templates, and each copy goes through
        // skipToEnd before the sprite is returned.
        sprite.shadow = this.byMAnim.copy();
        sprite.shadow.skipToEnd();
        sprite.effect = this.shadowSprite.copy();
        sprite.effect.skipToEnd();
        sprite.aura = this.levelUpAnim.copy();
        sprite.aura.skipToEnd();
        return sprite;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Clears rendering for the whole paint so run() waits, and the finally block sets it back even
     * if a screen throws. The frame starts black at the logical size; in-game states draw the
     * gameplay scene first as the background, or only tick it with a null Graphics when
     * isInBattleState is false, then the screen for systemState, then overlays, the border flash
     * and the banner.
     */
    public final void paint(Graphics graphics) {
        rendering = false;
        try {
        long startTime = System.currentTimeMillis();

        graphics.setFont(UiLayout.font);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        if (this.systemState >= 30) {
            if (this.gameplayScene.isInBattleState()) {
                this.gameplayScene.paint(graphics);
            } else {
                this.gameplayScene.tick((Graphics) null);
            }
        }

        // Screens reached through getters are created on demand; accountScreen (states 2 to 11),
        // attributePanel, shopScreen, playerListPanel and autoBattlePanel are dereferenced
        // directly and must be non-null before their states are entered.
        switch (this.systemState) {
            case 1:
                if (this.accountScreen != null) {
                    this.accountScreen.paintLoading(this.lastMessage, graphics);
                } else {
                    this.drawLoadingBar(graphics);
                }
                break;
            case 2:
                // Key-configuration view: prompts load on the first paint and the index restarts
                // at 0. Anchor 17 is HCENTER | TOP. One footer text is used before the last prompt
                // and another on it.
                if (this.tutorialMode) {
                    if (this.inputPrompts == null) {
                        this.inputIndex = 0;
                        this.inputPrompts = this.loadStringArray("/md/str_1.d");
                    }

                    graphics.setColor(16711680);
                    graphics.drawString("- Chào mừng đến với các phím chức năng thích ứng -", screenWidth >> 1, 10, 17);
                    if (this.inputIndex < this.inputPrompts.length) {
                        graphics.drawString(this.inputPrompts[this.inputIndex], screenWidth >> 1, 20 + UiLayout.lineHeight, 17);
                    }

                    graphics.drawString(this.inputText, screenWidth >> 1, (screenHeight >> 1) - 10, 17);
                    if (this.inputIndex < this.inputPrompts.length - 1) {
                        graphics.drawString("- Long bấm phím bất kỳ để thoát ra 2 giây -", screenWidth >> 1, screenHeight - 5 - UiLayout.lineHeight, 17);
                    } else {
                        graphics.drawString("- Bấm phím bất kỳ để thoát ra -", screenWidth >> 1, screenHeight - 5 - UiLayout.lineHeight, 17);
                    }
                } else {
                    this.accountScreen.paintMainMenu(graphics);
                }
                break;
            case 3:
            case 4:
                this.accountScreen.paintServerList(graphics);
                break;
            case 5:
                if (this.accountScreen != null) {
                    this.accountScreen.paintRoleSelect(graphics);
                }
                break;
            case 6:
                this.accountScreen.paintRoleCreate(graphics);
                break;
            case 7:
                // channel splash animation first, then the logo countdown
                if (this.actionAnim != null && !this.actionAnim.isFinished()) {
                    // Background colour depends on the channel, white (0xFFFFFF) by default; the
                    // splash is drawn at the screen centre.
                    switch (this.gameClient.getChannel()) {
                        case 1126:
                            graphics.setColor(16748544);
                            break;
                        case 1127:
                            graphics.setColor(12968169);
                            break;
                        default:
                            graphics.setColor(16777215);
                    }

                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    this.actionAnim.drawAndAdvanceImage(screenWidth >> 1, screenHeight >> 1, this.effectImage, graphics);
                    // Each time the splash finishes with replays left it restarts and one replay
                    // is used up; once none remain it stays finished and the logo branch takes
                    // over on the next paint.
                    if (this.actionAnim.isFinished() && this.actionFrames > 0) {
                        this.actionAnim.reset();
                        --this.actionFrames;
                    }
                } else {
                    if (this.logoImage != null) {
                        // One tick per paint: the countdown shows 3 - logoTicks / 10, so ticks 0-9
                        // show 3, 10-19 show 2, 20-29 show 1, and on tick 30 the state switches to
                        // 2 while that last frame shows 0.
                        if (this.logoTicks == 30) {
                            instance.setSystemState((byte) 2);
                        } else {
                            ++this.logoTicks;
                        }

                        // Anchor 3 centres the image on its point; subtraction binds before the
                        // shift, so y = ((height - image height) >> 1) - 20, placing the logo 20
                        // pixels above centre.
                        graphics.drawImage(this.logoImage, screenWidth >> 1, (screenHeight - this.logoImage.getHeight() >> 1) - 20, 3);
                        graphics.setColor(UiLayout.palette[0]);
                        UiDraw.drawScrollingText(this.logoText, 8, screenHeight >> 1, screenWidth - 16, (screenHeight >> 1) - UiLayout.lineHeight, graphics);

                        graphics.drawString("(" + (3 - this.logoTicks / 10) + ")", screenWidth >> 1, screenHeight - UiLayout.lineHeight, 17);
                    } else {
                        instance.setSystemState((byte) 2);
                    }

                    if (sceneBusy) {
                        UiDraw.drawDialog(null, graphics);
                    }
                }
                break;
            case 8:
                this.accountScreen.paintNotice(graphics);
                break;
            case 9:
                this.accountScreen.paintAccount(graphics);
                break;
            case 10:
                this.accountScreen.paintService(graphics);
                break;
            case 11:
                this.accountScreen.paintRecovery(graphics);
                break;
            case 30:
                break;
            case 31:
            case 39:
                this.pickupMenu.paint(graphics);
                break;
            case 32:
                this.attributePanel.paint(graphics);
                break;
            case 33:
                this.getSkillPanel().paint(graphics);
                break;
            case 34:
                this.shopScreen.paint(graphics);
                break;
            case 35:
            case 36:
                this.getKeyConfigScreen().paint(graphics);
                break;
            case 37:
            case 48:
                if (this.equipScreen != null) {
                    this.equipScreen.paint(graphics);
                }
                break;
            case 38:
                this.chatMenu.paint(graphics);
                break;
            case 40:
                this.getTextListScreen().paint(graphics);
                break;
            case 41:
                this.getMissionScreen().paint(graphics);
                break;
            case 42:
                this.getTeamScreen3().paint(graphics);
                break;
            case 43:
                this.getShopPage().paint(graphics);
                break;
            case 44:
                this.getShopPage().paintDetail(graphics);
                break;
            case 45:
                this.getFriendScreen().paint(graphics);
                break;
            case 46:
                this.getTradeScreen().drawTradeScreen(graphics);
                break;
            case 47:
                this.playerListPanel.paint(graphics);
                break;
            case 49:
                this.getWayfindingScreen().paint(graphics);
                break;
            case 50:
                this.getTradeScreen().drawBagScreen(graphics);
                break;
            case 51:
                this.getMailScreen().paint(graphics);
                break;
            case 52:
                this.getRelationshipScreen().paintList(graphics);
                break;
            case 53:
                this.getQuizScreen().paintResult(graphics);
                break;
            case 54:
                this.getQuizScreen().paintQuestion(graphics);
                break;
            case 55:
                this.getTeamScreen2().paint(graphics);
                break;
            case 56:
                this.getFriendScreen().paint(graphics);
                break;
            case 59:
                this.getAuctionScreen().paintSearch(graphics);
                break;
            case 60:
                this.getAuctionScreen().paintBid(graphics);
                break;
            case 61:
                this.getAuctionScreen().paintSell(graphics);
                break;
            case 62:
                this.getAuctionScreen().paint(graphics);
                break;
            case 63:
                this.getRelationshipScreen().paint(graphics);
                break;
            case 64:
                this.getRelationshipScreen().paintDetail(graphics);
                break;
            case 65:
                this.getTeamScreen().paint(graphics);
                break;
            case 68:
                this.getPunchPanel().paint(graphics);
                break;
            case 69:
                this.getMosaicScreen().paint(graphics);
                break;
            case 70:
                this.getWeekStatusPanel().paint(graphics);
                break;
            case 71:
                this.getRefineScreen().render(graphics);
                break;
            case 72:
                this.getTopUpScreen().paint(graphics);
                break;
            case 73:
                this.getQuizScreen().paint(graphics);
                break;
            case 74:
                this.getTopUpScreen().paintConfirm(graphics);
                break;
            case 75:
                this.getGangScreen().paint(graphics);
                break;
            case 76:
                if (this.warehouseScreen != null) {
                    this.warehouseScreen.paint(graphics);
                }
                break;
            case 78:
                this.autoBattlePanel.paint(graphics);
                break;
            case 79:
                this.getTopUpScreen().paintResult(graphics);
                break;
            case 81:
                this.getRefineScreen2().paint(graphics);
                break;
            case 82:
                this.getRecordScreen().paint(graphics);
                break;
            case 83:
                this.getGemSynthesisScreen().paint(graphics);
                break;
            case 84:
                this.getRankingScreen().paintList(graphics);
                break;
            case 85:
                this.getSkillScreen().paint(graphics);
                break;
            case 86:
                this.getRankingScreen().paint(graphics);
                break;
            case 87:
                this.getRankingScreen().paintDetail(graphics);
                break;
            case 88:
                this.getExchangeScreen().paint(graphics);
                break;
            default:
                graphics.drawString(frameCounter + "--- Không biết Tình trạng:" + this.systemState, screenWidth >> 1, screenHeight - screenHeight / 3, 17);
        }

        // Loading without the account screen shows only the dialog box, and only while visible.
        // Elsewhere the select dialog, HUD panel and dialog box are drawn in that order, so the
        // dialog box lands on top; it is hidden while the gameplay scene has a menu open or the
        // splash is still playing.
        if (this.accountScreen == null && this.systemState == 1) {
            if (this.systemState == 1 && this.dialogBox != null && this.dialogBox.isVisible()) {
                this.dialogBox.paint(graphics);
            }
        } else {
            if (this.selectDialog != null) {
                this.selectDialog.paint(graphics);
            }

            if (this.hudPanel != null) {
                this.hudPanel.paint(graphics);
            }

            if (this.dialogBox != null && (this.gameplayScene == null || this.gameplayScene.activeMenu == null) && (this.actionAnim == null || this.actionAnim.isFinished())) {
                this.dialogBox.paint(graphics);
            }
        }

        // 0xFF0000 red; two nested one-pixel rectangles make a 2-pixel frame.
        if (this.shakeFrames > 0) {
            if (frameCounter % 7 > 1) {
                graphics.setColor(16711680);
                graphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
                graphics.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
            }

            --this.shakeFrames;
        }

        // Timing stops before the banner and side fill, so frameDuration excludes them; the
        // lastTickTime set here is what run()'s idle check measures against.
        this.lastTickTime = System.currentTimeMillis();
        this.frameDuration = (short) ((int) (this.lastTickTime - startTime));
        this.frameTimeSum += this.frameDuration;
        ++this.frameSamples;
        if (MessageBanner.hasMessages) {
            getMessageBanner().paint(graphics);
        }

        // Blacks out any real canvas area past the logical size. Because the logical size is
        // clamped upward, these widths and heights are zero or negative unless the canvas grew
        // after the last updateScreenSize, and then fillRect draws nothing. State 2 skips this
        // step.
        if (2 != this.systemState) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.setColor(0);
            graphics.fillRect(screenWidth, 0, getWidth() - screenWidth, screenHeight);
            graphics.fillRect(0, screenHeight, getWidth(), getHeight() - screenHeight);
        }

        } finally {
            rendering = true;
        }
    }

    /**
     * With a null Graphics it draws nothing but still runs the completion check, which run()
     * relies on while not repainting. The bar starts at 1/8 of the width and spans 3/4 of it,
     * scaled over 10000: on a 240-wide screen it starts at x 30, runs 180 pixels and is half full
     * at 5000.
     */
    private void drawLoadingBar(Graphics gr) {
        if (gr != null) {
            UiDraw.drawProgressBar(screenWidth >> 3, screenHeight >> 1, screenWidth - (screenWidth >> 2), this.loadProgress, 10000, gr);
            if (this.wrappedHelpLines != null) {
                // Help lines are stacked up from the bottom edge: 3 lines of 15 pixels on a
                // 320-high screen start at y 275.
                int top = screenHeight - this.wrappedHelpLines.length * UiLayout.lineHeight;
                gr.setColor(16777215);
                for (int i = 0; i < this.wrappedHelpLines.length; ++i) {
                    gr.drawString(this.wrappedHelpLines[i], 8, top + i * UiLayout.lineHeight, 20);
                }
            }

            int tipIndex;
            // The bands pick both colour and tip: a tier of 999 gives tip 0, 1000 gives tip 1,
            // 2000 gives tip 2.
            if (this.tier < 1000) {
                gr.setColor(121088);
                tipIndex = 0;
            } else if (this.tier >= 1000 && this.tier < 2000) {
                gr.setColor(10926340);
                tipIndex = 1;
            } else {
                gr.setColor(16751616);
                tipIndex = 2;
            }

            // Centres the tip by subtracting half its width from the middle; anchor 20 is TOP |
            // LEFT.
            gr.drawString(this.tipTexts[tipIndex], (screenWidth >> 1) - (UiLayout.font.stringWidth(this.tipTexts[tipIndex]) >> 1), (screenHeight >> 1) - UiLayout.lineHeight, 20);

            // frameCounter % 70 / 10 cycles from 0 to 6 trailing dots, one more every 10 frames:
            // at frameCounter 45 four dots show.
            int dots = frameCounter % 70 / 10;

            for (int i = 0; i < dots; ++i) {
                gr.fillRoundRect((screenWidth >> 1) + (UiLayout.font.stringWidth(this.tipTexts[tipIndex]) >> 1) + 2 + i * 3, screenHeight - UiLayout.lineHeight >> 1, 2, 2, 0, 360);
            }
        }

        // Passing 10000 clamps the value and assigns pendingState straight to systemState, so
        // setSystemState's side effects (clearing the held key and touch state, creating screens
        // for states 2 and 48) do not run for this switch.
        if (this.loadProgress > 10000) {
            this.loadProgress = 10000;
            this.systemState = this.pendingState;
        }
    }

    public static byte getSoundFlag() {
        // Returns 0 when loginData.flags[9] is set, otherwise 1.
        return (byte) (instance.gameClient.loginData.flags[9] ? 0 : 1);
    }

    /**
     * When the network is not ready it forgets the held key, starts a login request and returns
     * false so the caller can stop; true means ready.
     */
    public final boolean checkNetwork() {
        if (!instance.networkReady) {
            this.lastKeyCode = Integer.MAX_VALUE;
            this.requestLogin();
            return false;
        } else {
            return true;
        }
    }

    public final void onChatMessage(PacketBuffer buffer) {
        System.out.println("- Có nhận được --^_^--");
    }

    /**
     * Channel 1019 starts a fixed web task with id -1; all other channels set networkRequested so
     * run() connects on its next iteration. Either way sceneBusy stays set until a reply handler
     * clears it.
     */
    public final void requestLogin() {
        if (this.gameClient.getChannel() == 1019) {
            this.gameClient.startTask("http://203.0.113.19:8080/gameinterface/LoginClientGame?netElementId=YOUR_NET_ELEMENT_ID&cpId=YOUR_CP_ID&cpProductId=YOUR_CP_PRODUCT_ID&channelId=YOUR_CHANNEL_ID", (short) -1);
        } else {
            this.networkRequested = true;
        }

        sceneBusy = true;
    }

    /**
     * 会员信息
     */
    public final void onCustomerData(PacketBuffer buffer) {
        // Decodes the reply as UTF-8. When it contains "custId", the text is split on "=" and
        // customerId becomes part 3 cut before "mobilePhone" while md5Code becomes part 5: for
        // parts a, b, c, X1mobilePhone, 9md5code, H the results are "X1" and "H". Too few parts or
        // a missing marker throws into the catch, stopping the assignments at that point.
        sceneBusy = false;
        byte[] data = buffer.readBytes();
        String text = null;

        try {
            if ((text = new String(data, "UTF-8")).indexOf("custId") != -1) {
                String[] parts = UiDraw.splitString(text, "=");
                this.customerId = parts[3].substring(0, parts[3].indexOf("mobilePhone"));
                parts[4].substring(0, parts[4].indexOf("md5code"));
                this.md5Code = parts[5];
            } else {
                // Without the marker, another requestLogin goes out while retries remain and the
                // method returns early; with retryCounter starting at 2, two retries are made
                // before the ids are reset and the sync-error dialog appears.
                if (this.retryCounter > 0) {
                    this.requestLogin();
                    --this.retryCounter;
                    return;
                }
                this.customerId = "";
                this.md5Code = "md5code";
                this.dialogBox.show("Lỗi đồng bộ hóa", "Không để đồng bộ hóa dữ liệu và các nền tảng viễn thông, hãy tắt để khởi động lại, và chắc chắn rằng ứng dụng điểm truy cập của bạn được thiết lập để \"ctWap (Megaupload).\"", (byte) 11);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After parsing: if the network is still not ready a connection is requested; if it is
        // ready and the marker was found, a player back in the lobby reconnects to the world,
        // otherwise key -5 is fed in until the dialog box is inactive and once more for the screen
        // underneath.
        if (!this.networkReady) {
            this.networkRequested = true;
        } else if (text != null && text.indexOf("custId") != -1) {
            if (instance.accountScreen != null && instance.accountScreen.returnedToLobby) {
                this.gameClient.connectToWorld();
            } else {
                while (this.dialogBox.isActive()) {
                    this.keyPressed(-5);
                }

                this.keyPressed(-5);
            }
        } else {
            System.out.println("- Có một mạng lưới -");
        }
    }

    /**
     * Resource format: a short count followed by that many strings.
     */
    public final String[] loadStringArray(String path) {
        PacketBuffer buffer;
        String[] result = new String[(buffer = new PacketBuffer(0, GameMain.getMidlet().readDatas(path))).readShort()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = buffer.readString();
        }

        return result;
    }

    /**
     * After this actionAnim is null, so the dialog box is no longer held back by the splash.
     */
    public final void clearImages() {
        this.logoImage = null;
        this.actionAnim = null;
        this.effectImage = null;
        this.logoText = null;
    }

    /**
     * Resolution order: soft-key rectangles and the touchArea halves first (only while the HUD is
     * inactive and outside state 30), then the overlays in the same priority as keyPressed, then
     * the screen for systemState. The two soft-key rectangles emit -6 and -7. Any exception is
     * printed and mapTiles cleared.
     */
    public final void pointerPressed(int x, int y) {
        try {
            this.lastPointerY = y;

            if (this.hudPanel != null && !this.hudPanel.isActive() && this.systemState != 30) {
                if (UiDraw.isInRect(x, y, UiLayout.softKeyRects[0][0], UiLayout.softKeyRects[0][1], UiLayout.softKeyRects[0][2], UiLayout.softKeyRects[0][3])) {
                    this.keyPressed(-6);
                    return;
                }

                if (UiDraw.isInRect(x, y, UiLayout.softKeyRects[1][0], UiLayout.softKeyRects[1][1], UiLayout.softKeyRects[1][2], UiLayout.softKeyRects[1][3])) {
                    this.keyPressed(-7);
                    return;
                }

                // With touchArea {10, 40, 100, 80}, the upper half starts at y 40 with height 40
                // and sends -1; the lower half starts at y 80 with height 40 and sends -2.
                if (this.touchArea != null && UiDraw.isInRect(x, y, this.touchArea[0], this.touchArea[1], this.touchArea[2], this.touchArea[3] >> 1)) {
                    this.keyPressed(-1);
                    return;
                }

                if (this.touchArea != null && UiDraw.isInRect(x, y, this.touchArea[0], this.touchArea[1] + (this.touchArea[3] >> 1), this.touchArea[2], this.touchArea[3] >> 1)) {
                    this.keyPressed(-2);
                    return;
                }
            }

            if (this.accountScreen == null && this.systemState == 1) {
                if (this.systemState == 1 && this.dialogBox != null && this.dialogBox.isActive() && this.dialogBox.isVisible()) {
                    this.dialogBox.handlePointer(x, y);
                    return;
                }
            } else {
                if (this.dialogBox != null && this.dialogBox.isActive() && (this.gameplayScene == null || this.gameplayScene.activeMenu == null)) {
                    this.dialogBox.handlePointer(x, y);
                    return;
                }

                if (this.hudPanel != null && this.hudPanel.isActive()) {
                    this.hudPanel.handlePointer(x, y);
                    return;
                }

                if (this.selectDialog != null && this.selectDialog.visible) {
                    this.selectDialog.onPointer(x, y);
                    return;
                }
            }

            switch (this.systemState) {
                case 2:
                    this.accountScreen.pointerMainMenu(x, y);
                    return;
                case 3:
                case 4:
                    this.accountScreen.pointerServerList(x, y);
                    return;
                case 5:
                    this.accountScreen.pointerRoleSelect(x, y);
                    return;
                case 6:
                    this.accountScreen.pointerRoleCreate(x, y);
                    return;
                case 9:
                    this.accountScreen.pointerAccount(x, y);
                    return;
                case 10:
                    this.accountScreen.handleServicePointer(x, y);
                    return;
                case 11:
                    this.accountScreen.handleRecoveryPointer(x, y);
                    return;
                case 30:
                    this.gameplayScene.pointerPressed(x, y);
                    return;
                case 31:
                case 39:
                    this.pickupMenu.handlePointer(x, y);
                    return;
                case 32:
                    this.attributePanel.handlePointer(x, y);
                    return;
                case 33:
                    this.getSkillPanel().handlePointer(x, y);
                    return;
                case 34:
                    this.shopScreen.onPointerPressed(x, y);
                    return;
                case 35:
                case 36:
                    this.getKeyConfigScreen().handlePointer(x, y);
                    return;
                case 37:
                case 48:
                    if (this.equipScreen != null) {
                        this.equipScreen.onPointerPressed(x, y);
                    }
                    return;
                case 38:
                    this.chatMenu.handleTouch(x, y);
                    return;
                case 40:
                    this.getTextListScreen().pointerPressed(x, y);
                    return;
                case 41:
                    this.getMissionScreen().pointerPressed(x, y);
                    return;
                case 42:
                    this.getTeamScreen3().pointerPressed(x, y);
                    return;
                case 43:
                    this.getShopPage().pointerPressed(x, y);
                    return;
                case 44:
                    this.getShopPage().pointerPressedDetail(x, y);
                    return;
                case 45:
                    this.getFriendScreen().handlePointer(x, y);
                    return;
                case 46:
                    this.getTradeScreen().handleTradePointer(x, y);
                    return;
                case 47:
                    this.playerListPanel.onPointerPressed(x, y);
                    return;
                case 49:
                    this.getWayfindingScreen().handlePointer(x, y);
                    return;
                case 50:
                    this.getTradeScreen().handleBagPointer(x, y);
                    return;
                case 51:
                    this.getMailScreen().pointerPressed(x, y);
                    return;
                case 52:
                    this.getRelationshipScreen().pointerPressedList(x, y);
                    return;
                case 54:
                    this.getQuizScreen().pointerPressedQuestion(x, y);
                    return;
                case 55:
                    this.getTeamScreen2().pointerPressed(x, y);
                    return;
                case 56:
                    this.getFriendScreen().handlePointerKeys(x, y);
                    return;
                case 59:
                    this.getAuctionScreen().pointerPressedSearch(x, y);
                    return;
                case 60:
                    this.getAuctionScreen().pointerPressedBid(x, y);
                    return;
                case 61:
                    this.getAuctionScreen().pointerPressedSell(x, y);
                    return;
                case 62:
                    this.getAuctionScreen().pointerPressed(x, y);
                    return;
                case 63:
                    this.getRelationshipScreen().pointerPressed(x, y);
                    return;
                case 65:
                    this.getTeamScreen().pointerPressed(x, y);
                    return;
                case 68:
                    this.getPunchPanel().pointerPressed(x, y);
                    return;
                case 69:
                    this.getMosaicScreen().onPointerPressed(x, y);
                    return;
                case 71:
                    this.getRefineScreen().onPointerPressed(x, y);
                    return;
                case 72:
                    this.getTopUpScreen().pointerPressed(x, y);
                    return;
                case 73:
                    this.getQuizScreen().pointerPressed(x, y);
                    return;
                case 74:
                    this.getTopUpScreen().pointerPressedConfirm(x, y);
                    return;
                case 75:
                    this.getGangScreen().pointerPressed(x, y);
                    return;
                case 76:
                    if (this.warehouseScreen != null) {
                        this.warehouseScreen.pointerPressed(x, y);
                    }
                    return;
                case 78:
                    this.autoBattlePanel.handlePointer(x, y);
                    return;
                case 79:
                    this.getTopUpScreen().pointerPressedResult(x, y);
                    return;
                case 81:
                    this.getRefineScreen2().pointerPressed(x, y);
                    return;
                case 82:
                    this.getRecordScreen().pointerPressed(x, y);
                    return;
                case 83:
                    this.getGemSynthesisScreen().pointerPressed(x, y);
                    return;
                case 84:
                    this.getRankingScreen().pointerPressedList(x, y);
                    return;
                case 85:
                    this.getSkillScreen();
                    return;
                case 86:
                    this.getRankingScreen().pointerPressed(x, y);
                    return;
                case 87:
                    this.getRankingScreen().onPointerItems(x, y);
                    return;
                case 88:
                    this.getExchangeScreen().pointerPressed(x, y);
                    return;
                default:
                    System.out.println("---------触摸屏未处理--------- getSystemState() = " + this.systemState);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.mapTiles = null;
        }
    }

    /**
     * Ending a touch stops key repeat and marks no press in progress for pointerDragged.
     */
    public final void pointerReleased(int x, int y) {
        this.lastKeyCode = Integer.MAX_VALUE;
        this.lastPointerY = 0;
    }

    /**
     * Acts only on devices reporting motion events, with touchArea set and a press in progress,
     * and only on every third frame. The comparison is against the press point, which is not
     * updated while dragging, so a finger held above it keeps sending -1 on each qualifying drag
     * event.
     */
    public final void pointerDragged(int x, int y) {
        if (hasPointerMotion && this.touchArea != null && this.lastPointerY != 0 && frameCounter % 3 == 0) {
            if (y < this.lastPointerY) {
                this.keyPressed(-1);
            } else if (y > this.lastPointerY) {
                this.keyPressed(-2);
            }
        }
    }

    /**
     * Raw codes go through KeyCodeMap first. Overlays take keys before the screen: dialog box, HUD
     * panel, then select dialog, each returning once handled. In the loading state without the
     * account screen only an active, visible dialog gets keys. Exceptions from handlers are
     * printed and swallowed.
     */
    public final void keyPressed(int keyCode) {
        // A key ends idle mode; zeroing lastTickTime keeps run() from re-entering it until the
        // next paint records a time.
        if (idleTimeout) {
            this.lastTickTime = 0;
            idleTimeout = false;
        }

        try {
            int key = KeyCodeMap.mapKeyCode(keyCode);
            if (this.useSoftKeyMapping && key == -11) {
                key = -7;
            }

            this.lastKeyCode = key;
            this.lastKeyTime = System.currentTimeMillis();

            if (this.accountScreen == null && this.systemState == 1) {
                if (this.systemState == 1 && this.dialogBox != null && this.dialogBox.isActive() && this.dialogBox.isVisible()) {
                    this.dialogBox.handleKey(key);
                    return;
                }
            } else {
                if (this.dialogBox != null && this.dialogBox.isActive() && (this.gameplayScene == null || this.gameplayScene.activeMenu == null)) {
                    // While the splash is still playing, keys meant for the dialog box are
                    // dropped.
                    if (this.actionAnim != null && !this.actionAnim.isFinished()) {
                        return;
                    }

                    this.dialogBox.handleKey(key);
                    return;
                }

                if (this.hudPanel != null && this.hudPanel.isActive()) {
                    this.hudPanel.handleKey(key);
                    return;
                }

                if (this.selectDialog != null && this.selectDialog.visible) {
                    this.selectDialog.onAction(key);
                    return;
                }
            }

            switch (this.systemState) {
                case 1:
                    if (this.accountScreen == null) {
                        // -7 during loading with a game running shows a confirmation dialog of
                        // type 17; other keys are only logged.
                        if (key == -7 && this.gameplayScene != null) {
                            this.dialogBox.show((String) null, "Bạn có chắc bạn muốn từ bỏ các hoạt động hiện tại và trở về màn hình đăng nhập nó?", (byte) 17);
                        } else {
                            System.out.println("loading\n\nkey\n\n");
                        }
                    }
                    break;
                case 2:
                    if (!this.tutorialMode) {
                        this.accountScreen.handleMainMenuKey(key);
                    } else if (!sceneBusy) {
                        // records one custom key per prompt
                        this.inputText = "" + key;
                        // The first press (index 0) stores nothing; later presses go to
                        // stats[index - 1], and index 8 is skipped, so stats[7] is never written
                        // here. With 10 prompts: indexes 1-7 fill stats[0..6], index 8 jumps to 9,
                        // index 9 fills stats[8], and reaching 10 ends configuration and rebuilds
                        // the key map.
                        if (this.inputIndex <= this.inputPrompts.length) {
                            if (this.inputIndex > 0 && this.inputIndex - 1 < this.gameClient.loginData.stats.length) {
                                this.gameClient.loginData.stats[this.inputIndex - 1] = key;
                            }

                            ++this.inputIndex;
                            if (this.inputIndex == 8) {
                                ++this.inputIndex;
                            }

                            if (this.inputIndex >= this.inputPrompts.length) {
                                this.inputPrompts = null;
                                this.tutorialMode = false;
                                KeyCodeMap.initKeyMap(this.gameClient.loginData.stats);
                            }
                        }
                    }
                    break;
                case 3:
                case 4:
                    this.accountScreen.keyServerList(key);
                    break;
                case 5:
                    if (this.accountScreen != null) {
                        this.accountScreen.handleRoleSelectKey(key);
                    }
                    break;
                case 6:
                    this.accountScreen.handleCreateRoleKey(key);
                    break;
                case 8:
                    this.accountScreen.keyNotice(key);
                    break;
                case 9:
                    this.accountScreen.handleLoginKey(key);
                    break;
                case 10:
                    this.accountScreen.handleServiceKey(key);
                    break;
                case 11:
                    this.accountScreen.handleRecoveryKey(key);
                    break;
                case 30:
                    this.gameplayScene.handleKey(key);
                    return;
                // State 31 takes keys through handleAction and state 39 through handleKey,
                // although paint draws the same menu for both.
                case 31:
                    this.pickupMenu.handleAction(key);
                    return;
                case 32:
                    this.attributePanel.handleAction(key);
                    return;
                case 33:
                    this.getSkillPanel().handleKey(key);
                    return;
                case 34:
                    this.shopScreen.onCommand(key);
                    return;
                case 35:
                case 36:
                    this.getKeyConfigScreen().handleKey(key);
                    return;
                case 37:
                case 48:
                    if (this.equipScreen != null) {
                        this.equipScreen.onKeyAction(key);
                    }
                    return;
                case 38:
                    this.chatMenu.handleKey(key);
                    return;
                case 39:
                    this.pickupMenu.handleKey(key);
                    return;
                case 40:
                    this.getTextListScreen().keyPressed(key);
                    return;
                case 41:
                    this.getMissionScreen().onKeyPressed(key);
                    return;
                case 42:
                    this.getTeamScreen3().handleKeyPressed(key);
                    return;
                case 43:
                    this.getShopPage().handleKey(key);
                    return;
                case 44:
                    this.getShopPage().handleItemKey(key);
                    return;
                case 45:
                    this.getFriendScreen().handleKey(key);
                    return;
                case 46:
                    this.getTradeScreen().handleTradeKey(key);
                    return;
                case 47:
                    this.playerListPanel.onKeyPressed(key);
                    return;
                case 49:
                    this.getWayfindingScreen().handleKey(key);
                    return;
                case 50:
                    this.getTradeScreen().handleBagKey(key);
                    return;
                case 51:
                    this.getMailScreen().onKeyPressed(key);
                    return;
                case 52:
                    this.getRelationshipScreen().keyPressedList(key);
                    return;
                case 53:
                    this.getQuizScreen().keyPressedResult(key);
                    return;
                case 54:
                    this.getQuizScreen().handleQuizAction(key);
                    return;
                case 55:
                    this.getTeamScreen2().handleKey(key);
                    return;
                case 56:
                    this.getFriendScreen().handleCommand(key);
                    return;
                case 59:
                    this.getAuctionScreen().handleOptionCommand(key);
                    return;
                case 60:
                    this.getAuctionScreen().handleCategoryCommand(key);
                    return;
                case 61:
                    this.getAuctionScreen().handleMainMenuCommand(key);
                    return;
                case 62:
                    this.getAuctionScreen().handleCommand(key);
                    return;
                case 63:
                    this.getRelationshipScreen().handleRulesKey(key);
                    return;
                case 64:
                    this.getRelationshipScreen().keyPressedDetail(key);
                    return;
                case 65:
                    this.getTeamScreen().keyPressed(key);
                    return;
                case 68:
                    this.getPunchPanel().handleKey(key);
                    return;
                case 69:
                    this.getMosaicScreen().handleCommand(key);
                    return;
                case 70:
                    this.getWeekStatusPanel().keyPressed(key);
                    return;
                case 71:
                    this.getRefineScreen().handleKey(key);
                    return;
                case 72:
                    this.getTopUpScreen().handleKey(key);
                    return;
                case 73:
                    this.getQuizScreen().handleAction(key);
                    return;
                case 74:
                    this.getTopUpScreen().handleListKey(key);
                    return;
                case 75:
                    this.getGangScreen().onKey(key);
                    return;
                case 76:
                    if (this.warehouseScreen != null) {
                        this.warehouseScreen.onKeyPressed(key);
                    }
                    return;
                case 78:
                    this.autoBattlePanel.handleKeyAction(key);
                    return;
                case 79:
                    this.getTopUpScreen().keyPressedResult(key);
                    return;
                case 81:
                    this.getRefineScreen2().handleKey(key);
                    return;
                case 82:
                    this.getRecordScreen().keyAction(key);
                    return;
                case 83:
                    this.getGemSynthesisScreen().handleKey(key);
                    return;
                case 84:
                    this.getRankingScreen().keyPressedList(key);
                    return;
                case 85:
                    this.getSkillScreen().onAction(key);
                    return;
                case 86:
                    this.getRankingScreen().keyPressed(key);
                    return;
                case 87:
                    this.getRankingScreen().keyPressedDetail(key);
                    return;
                case 88:
                    this.getExchangeScreen().handleKey(key);
                    return;
                default:
                    System.out.println("keyPressed >> 未知状态: " + this.systemState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放热键
     */
    public final void keyReleased(int keyCode) {
        // Clearing the held key stops auto-repeat in run() and the state-2 long-press timer.
        this.lastKeyCode = Integer.MAX_VALUE;
    }

    /**
     * Paints under 50 ms give frameDuration / 50 of 0 and a phase that flips every two frames
     * (counter 0-1 gives 0, 2-3 gives 1); slower paints flip it every frame.
     */
    public final int getAnimationPhase() {
        switch (this.frameDuration / 50) {
            case 0:
                return frameCounter % 4 / 2;
            default:
                return frameCounter % 2;
        }
    }

    public final boolean isLagging() {
        return averageFrameMs > 150;
    }

    /**
     * Each iteration: idle detection, waiting out a paint in progress, message processing, key
     * repeat, keep-alive and periodic packets, the 30-minute idle check, network start, state-1
     * and state-2 timers, then a repaint or a drawless tick, counter upkeep and a sleep.
     * Exceptions inside are logged and the loop continues until running is false.
     */
    public final void run() {
        while (this.running) {
            long startTime = System.currentTimeMillis();

            // no paint for more than 2 seconds while in game: tick without repainting
            if (this.gameClient.getDisplay().getCurrent() == instance && this.systemState >= 30) {
                // Only checked while this canvas is shown and in-game; a lastTickTime of 0 (after
                // a key wakes it) never counts as stale.
                if (this.lastTickTime != 0L && startTime - this.lastTickTime > 2000L) {
                    if (!idleTimeout) {
                        idleTimeout = true;
                    }
                } else if (idleTimeout) {
                    idleTimeout = false;
                }
            }

            // While paint is running, polls every 10 ms instead of processing, so messages and
            // paint do not interleave; in idle mode no paint is coming, so it goes on.
            if (!idleTimeout && !GameCanvas.rendering) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            frameTimeMillis = startTime;

            try {
                if (this.messageQueue != null) {
                    this.messageQueue.resetBatchBudget();
                    this.messageQueue.processMessages();
                }

                // Direction codes -1 to -4 repeat after a 250 ms hold, on every second frame,
                // except in states 30 and 2 unless the HUD panel is open.
                if (this.systemState != 30 && this.systemState != 2 || this.hudPanel != null && this.hudPanel.isActive()) {
                    if (this.lastKeyCode != Integer.MAX_VALUE && System.currentTimeMillis() - this.lastKeyTime > 250L && frameCounter % 2 == 0) {
                        switch (this.lastKeyCode) {
                            case -4:
                            case -3:
                            case -2:
                            case -1:
                                this.keyPressed(this.lastKeyCode);
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Channel 1019 only: after 400 ms without enqueued messages and on every fourth
                // frame while connected, sends 2023 before a game scene exists (outside states 5
                // and 6), otherwise 11037.
                if (this.gameClient.getChannel() == 1019 && this.messageQueue != null && System.currentTimeMillis() - this.messageQueue.lastEnqueueTime > 400L && frameCounter % 4 == 0 && this.gameClient.isConnected()) {
                    PacketBuffer packet;
                    if (this.gameplayScene == null && this.systemState != 5 && this.systemState != 6) {
                        packet = GameMain.newPacket(2023);
                    } else {
                        packet = GameMain.newPacket(11037);
                    }

                    this.gameClient.send(packet);
                }

                // Packet 11027 goes out every 100 frames during play; since the counter reaches
                // 1000 and then wraps to 0, frames 1000 and 0 send it back to back.
                if (frameCounter % 100 == 0 && this.gameplayScene != null) {
                    PacketBuffer packet = GameMain.newPacket(11027);
                    this.gameClient.send(packet);
                }

                if (this.systemState >= 30) {
                    this.gameplayScene.handleHeldKey(this.lastKeyCode);
                    // After 30 minutes without a key in-game, with no pending alert and
                    // BattleAutoPlayer.loaded false, the timer restarts, the canvas is shown again
                    // if the app was closing, the current action ends and message 3 is shown.
                    if (!this.gameplayScene.alertPending && !BattleAutoPlayer.loaded && this.lastKeyTime != 0L && System.currentTimeMillis() - this.lastKeyTime > 1800000L) {
                        this.lastKeyTime = System.currentTimeMillis();
                        if (this.gameClient.closing) {
                            instance.show();
                        }

                        this.gameplayScene.finishAction();
                        this.dialogBox.show((String) null, this.messages[3], (byte) 11);
                    }
                }

                // Runs on every iteration while networkRetry is set or a request is outstanding
                // and the network not ready; customerId is blanked first, and a failed connect
                // disconnects before the next try.
                if (this.networkRetry || !this.networkReady && this.networkRequested) {
                    System.out.println("- Bắt đầu mạng -");
                    this.customerId = "";

                    try {
                        this.gameClient.connectToServer();
                    } catch (Exception e) {
                        System.out.println("----startNetwork() err-----");
                        e.printStackTrace();
                        this.gameClient.disconnect();
                    }

                    if (this.networkRetry) {
                        this.networkRetry = false;
                    }
                }

                switch (this.systemState) {
                    case 1:
                        // Pending target: jumps by a tenth of the remaining distance. No target:
                        // +20 per frame below 5000 (250 frames, about 25 s at the 100 ms minimum
                        // frame), then only every 2nd, 4th, 8th and 16th frame in the next bands.
                        // From 9500 it stops rising and shows a dialog of type 17 in game or type
                        // 1 otherwise, not reopening it while the dialog box already holds that
                        // type.
                        if (this.progressPending) {
                            if (this.progressStep == -1) {
                                this.progressStep = (short) ((10000 - this.loadProgress) / 10);
                            }

                            if (this.progressStep <= 0) {
                                this.progressStep = 1;
                            }

                            this.loadProgress += this.progressStep;
                        } else {
                            if (this.loadProgress < 5000) {
                                this.loadProgress += 20;
                            } else if (this.loadProgress < 6500) {
                                if (frameCounter % 2 == 0) {
                                    this.loadProgress += 20;
                                }
                            } else if (this.loadProgress < 7500) {
                                if (frameCounter % 4 == 0) {
                                    this.loadProgress += 20;
                                }
                            } else if (this.loadProgress < 8500) {
                                if (frameCounter % 8 == 0) {
                                    this.loadProgress += 20;
                                }
                            } else if (this.loadProgress < 9500) {
                                if (frameCounter % 16 == 0) {
                                    this.loadProgress += 20;
                                }
                            } else if (this.dialogBox != null && !this.dialogBox.isActive()) {
                                byte dialogType;
                                if (this.gameplayScene != null) {
                                    dialogType = 17;
                                } else {
                                    dialogType = 1;
                                }

                                if (dialogType != this.dialogBox.getType()) {
                                    this.dialogBox.show("Giờ này E bận lắm, hẹn anh khi khác", "Bà chủ nhà nghỉ không có thời gian để trả lời, bạn muốn thử bo thêm tiền để vào lại?", dialogType);
                                }
                            }
                        }
                        break;
                    case 2:
                        // holding a key for 2 seconds toggles key configuration
                        if (this.lastKeyCode != Integer.MAX_VALUE && System.currentTimeMillis() - this.lastKeyTime > 2000L) {
                            // The first long press turns configuration on; the next aborts it,
                            // zeroes every stored key and rebuilds the key map. Pushing
                            // lastKeyTime 2 s into the future means a key held on needs about 4
                            // more seconds before toggling again.
                            if (!this.tutorialMode) {
                                this.tutorialMode = true;
                            } else {
                                this.inputPrompts = null;
                                this.tutorialMode = false;

                                for (int i = 0; i < this.gameClient.loginData.stats.length; ++i) {
                                    this.gameClient.loginData.stats[i] = 0;
                                }

                                KeyCodeMap.initKeyMap(this.gameClient.loginData.stats);
                            }

                            this.lastKeyTime = System.currentTimeMillis() + 2000L;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                System.out.println("---- ---- Cast the wrong system state:" + this.systemState);
                e.printStackTrace();
            }

            // Idle or closing: no repaint, but the scene still ticks (in battle or while closing),
            // the dialog box runs with a null Graphics and the loading bar still completes when no
            // account screen exists.
            if (!idleTimeout && !this.gameClient.closing) {
                this.repaint();
            } else {
                if (this.gameplayScene != null && (this.gameplayScene.isInBattleState() || this.gameClient.closing)) {
                    this.gameplayScene.tick((Graphics) null);
                }

                if (this.dialogBox != null) {
                    this.dialogBox.paint((Graphics) null);
                }

                if (this.systemState == 1 && this.accountScreen == null) {
                    this.drawLoadingBar((Graphics) null);
                }
            }

            // Post-increment compares the old value, so the counter shows 1000 for one iteration
            // before returning to 0.
            if (frameCounter++ >= 1000) {
                frameCounter = 0;
            }

            // Every tenth frame with samples taken, averageFrameMs is updated and the sums
            // restart, so isLagging reflects roughly the last ten paints.
            if (this.frameSamples != 0 && frameCounter % 10 == 0) {
                this.averageFrameMs = (short) (this.frameTimeSum / this.frameSamples);
                this.frameTimeSum = this.frameSamples = 0;
            }

            // Targets an iteration length of max(frameDuration, 100) ms: a 30 ms paint with 40 ms
            // of work sleeps 60 ms; a 180 ms paint with 40 ms of work sleeps 140 ms; there is no
            // sleep once the work alone exceeds the target.
            int delay = (int) (Math.max(this.frameDuration, 100) - (System.currentTimeMillis() - startTime));
            if (delay > 0) {
                try {
                    Thread.sleep((long) delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final byte getSystemState2() {
        return this.systemState;
    }

    /**
     * Picks a help text by frameCounter modulo its count (16 entries, so 37 picks entry 5), wraps
     * it to the screen width minus 16, switches the bar to the slow schedule and restarts it at 0
     * with the step uncomputed.
     */
    public final void resetHelpText() {
        this.wrappedHelpLines = UiDraw.wrapText(this.helpTexts[frameCounter % this.helpTexts.length], screenWidth - 16, UiLayout.font);
        this.progressPending = false;
        this.loadProgress = 0;
        this.progressStep = -1;
    }

    /**
     * Channel 1126 replaces state 9 with 2. Touch state is always cleared. While no account screen
     * exists and the game is loading, a new target is only stored in pendingState and the bar told
     * to finish quickly; the method returns without switching. Entering state 1 restarts the help
     * text and bar. Otherwise the state is set, the held key forgotten, and states 2 and 48 create
     * their screen if it is missing.
     */
    public final void setSystemState(byte state) {
        if (state == 9 && gameClient.getChannel() == 1126) {
            state = 2;
        }

        this.mapTiles = null;
        this.touchArea = null;
        if (this.accountScreen == null) {
            // while loading, remember the target state until the bar is full
            if (this.systemState == 1 && state != 1) {
                this.pendingState = state;
                this.progressPending = true;
                return;
            }

            if (state == 1) {
                this.resetHelpText();
            }
        }

        this.systemState = state;
        this.lastKeyCode = Integer.MAX_VALUE;
        switch (this.systemState) {
            case 2:
                if (this.accountScreen == null) {
                    this.accountScreen = new AccountScreen();
                    return;
                }
                break;
            case 48:
                if (this.equipScreen == null) {
                    this.equipScreen = new EquipScreen();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares the reply byte with gmOk and gmOffline; other values show no dialog.
     */
    public final void onGmMessage(PacketBuffer buffer) {
        byte result;
        if ((result = buffer.readByte()) == gmOk) {
            this.dialogBox.show((String) null, "GM gọi thành công, xin vui lòng chờ phản ứng", (byte) 11);
        } else if (result == gmOffline) {
            this.dialogBox.show((String) null, "GM不在线,请稍后再试", (byte) 11);
        }
    }
}
