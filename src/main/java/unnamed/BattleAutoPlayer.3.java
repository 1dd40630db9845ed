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
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the per-screen draw state. Fields whose value is null or zero mean "not computed yet" and
 * are filled in the first time draw2 needs them.
 */
public final class BattleAutoPlayer {
    private GameCanvas game = null;
    private static MapData[] skillCache = null;
    private static boolean initialized = false;
    private long lastTick;
    private boolean collecting = false;
    private int counter = 0;
    private long attackTimer = 0L;
    private byte phase = 0;
    public Actor targetActor = null;
    public boolean locked = false;
    public short selectedIndex = -1;
    public Actor pendingTarget;
    private boolean gameOver = false;
    /**
     * Decoration rows stored as {x, y, image index into mapScene.extraImages, layer}. The layer
     * plus 100 is matched against the dirty-row index. Only the first `index` rows are read.
     */
    private short[][] cells = null;
    private short index = 0;
    /**
     * Actors drawn row by row. Only the first `cooldown` entries are read, and each is drawn in
     * the dirty row equal to its pixelHeight.
     */
    private Actor[] actors = null;
    private short cooldown = 0;
    public short maxDrawnPlayers = 20;
    /**
     * One flag per screen row. draw2 clears a set flag as it draws that row, so each row is
     * redrawn only after other code sets its flag again.
     */
    private boolean[] dirtyRows = null;
    private short offsetX;
    private short offsetY;
    private boolean paused = false;
    public Actor currentTarget = null;
    private Image background;
    private Image bufferC;
    private Image bufferB;
    private Vector vector = null;
    private Vector queuedItems = null;
    private boolean lockCollision;
    private boolean dialogOpen;
    private boolean menuOpen;
    private Inventory inventory = null;
    private Menu menu = null;
    public Animation animation;
    private Image arrowImage;
    private Image iconImage;
    private Image frameImage;
    public Image mapImage;
    private Image heartImage;
    public Inventory[] inventories;
    /**
     * Effects drawn with damageNumbers. Each is removed once its updateAndDraw returns true.
     */
    private Vector effects2 = new Vector<>();
    /**
     * Each entry is a short[] of {x, y, index into Assets.extraFrames, source x of a 16x16 frame,
     * remaining-frame counter}.
     */
    private Vector iconEffects = new Vector<>();
    private Image[] damageNumbers;
    private Image cornerImage;
    private Image overlay;
    private Image bagImage;
    private Vector floatingTexts;
    /**
     * Text shown above the player while announceTime is below announceDuration. announceTime goes
     * up by one on every frame that draws it.
     */
    private String announcement;
    private byte announceTime;
    private byte announceDuration;
    /**
     * Used as a row index into UiLayout.iconRects when the star marker above the player is drawn.
     */
    public byte cellSize = 10;
    private int centerX;
    private int centerY;
    private Npc[] monsters = null;
    private Npc activeEffect = null;
    private long startTime = 0L;
    public long buffEndTime;
    public long debuffEndTime;
    private long cooldownStart;
    private long cooldownEnd;
    /**
     * Twelve tap rectangles of {x, y, width, height}: 0 is the menu button, 1 to 9 are the skill
     * slots, 10 is the exchange icon and 11 is the side icon. The array is created and filled
     * during a single HUD frame, and only when pointer events exist.
     */
    public int[][] damageTable = null;
    /**
     * Tap rectangles written by draw2: 0 is the dialog confirm text, 1 is the revive confirm text,
     * 2 is the star above the player and 3 is the revive box. draw2 writes into it without
     * allocating it, so it must already hold at least four rows whenever pointer events exist.
     */
    private int[][] buttonRects = null;
    private Image menuIcon;
    private Image targetIcon;
    private Image sideIcon;
    private Animation assistant;
    private short selectedRow;
    private short selectedCol;
    public short activeBar = 0;
    public String lastMessage = null;
    private byte fogStage = 0;
    /**
     * Pixel offsets {x, y} subtracted from the player's screen position to place the fog image,
     * one pair per fogStage. A fogStage of 2 or more turns the fog off.
     */
    private byte[][] fogOffsets = {{56, 78}, {80, 102}};
    /**
     * Number of cornerImage tiles needed to cover the screen height, rounded up. Zero means it has
     * not been computed yet.
     */
    private int rowCount;
    private int colCount;
    private boolean autoAttack = false;
    private boolean loadedMap = false;
    /**
     * Counts the check periods that fall inside the alarm window. When it reaches alarmThreshold,
     * a message box opens and reset() is called.
     */
    private byte alarmCounter = 0;
    private byte alarmThreshold = 95;
    private long lastCheckTime;
    private long elapsedTime;
    private int chatRows;
    private int chatCols;
    private String[] hintLines = null;
    private String playerKey = null;
    /**
     * Number of bagImage tiles (rows, then columns in colOffset) needed to fill the 34x34 minimap,
     * rounded up. Zero means it has not been computed yet.
     */
    private int rowOffset;
    private int colOffset;
    private ChatLine[] chatLines = null;
    private int[] cachedPathIds = null;
    private int dialogX;
    private int dialogY;
    private int dialogW;
    private int dialogH;
    private int dialogPad;
    private boolean dialogVisible;
    private String dialogTitle;
    private String dialogBody;
    /**
     * Timed item slots: indexes 0 to 5 form a three-column grid at the top right, and 6 to 8 form
     * a column lower down on the right.
     */
    private Popup[] itemSlots = new Popup[9];
    private Popup[] bagSlots = new Popup[5];
    private int hpValue;
    private int maxSlots;
    private boolean hasLimit = false;

    /**
     * Draws back to front, so anything drawn later covers what came earlier. Without a map scene
     * nothing is drawn at all.
     */
    public final void draw2(final Graphics graphics) {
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
                CharacterManagerDraw.drawImageRegion(this.centerX - (UiLayout.iconRects[this.cellSize][2] >> 1), this.centerY, Assets.littleStar, UiLayout.iconRects[this.cellSize][0], UiLayout.iconRects[this.cellSize][1], UiLayout.iconRects[this.cellSize][2], UiLayout.iconRects[this.cellSize][3], graphics);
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
            if (this.floatingTexts.size() > 0) {
                for (int i = 0; i < this.floatingTexts.size(); ++i) {
                    final FloatText floatText;
                    if ((floatText = (FloatText) this.floatingTexts.elementAt(i)).drawFrame(this.offsetX, this.offsetY, graphics)) {
                        this.floatingTexts.removeElementAt(i);
                        --i;
                    }
                }
            }
            // Same remove-and-step-back pattern as the texts above, using updateAndDraw.
            if (this.effects2.size() > 0) {
                for (int i = 0; i < this.effects2.size(); ++i) {
                    final Effect effect;
                    if ((effect = (Effect) this.effects2.elementAt(i)).updateAndDraw(this.offsetX, this.offsetY, this.damageNumbers, graphics)) {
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
                    CharacterManagerDraw.drawImageRegion((iconEffect = (short[]) this.iconEffects.elementAt(i))[0] + this.offsetX, iconEffect[1] + this.offsetY, Assets.extraFrames[iconEffect[2]], iconEffect[3], 0, 16, 16, graphics);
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
                this.overlay = Assets.loadFromResource((this.fogStage == 0) ? "/image/fog.png" : "/image/fog2.png");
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
            CharacterManagerDraw.drawProgressBar(GameCanvas.getScreenWidth() >> 3, GameCanvas.getScreenHeight() >> 1, GameCanvas.getScreenWidth() - (GameCanvas.getScreenWidth() >> 2), (int)(currentTimeMillis - this.attackTimer), this.counter, graphics);
        }
        this.drawEffect(graphics);
        // A screen-wide dim layer is tiled from cornerImage when a target is pending, or when the
        // player's variant is 1 and active.
        if (this.pendingTarget != null || (this.game.playerState.variant == 1 && this.game.playerState.active)) {
            final Graphics screenGraphics = graphics;
            final BattleAutoPlayer self = this;
            // Tile counts use a rounded-up division and are computed once. A 320 px screen with 32
            // px tiles needs 10 rows, and 330 px needs 11.
            if (self.rowCount == 0) {
                self.rowCount = GameCanvas.getScreenHeight() / self.cornerImage.getHeight();
                if (GameCanvas.getScreenHeight() % self.cornerImage.getHeight() > 0) {
                    ++self.rowCount;
                }
                self.colCount = GameCanvas.getScreenWidth() / self.cornerImage.getWidth();
                if (GameCanvas.getScreenWidth() % self.cornerImage.getWidth() > 0) {
                    ++self.colCount;
                }
            }
            for (int row = 0; row < self.rowCount; ++row) {
                for (int col = 0; col < self.colCount; ++col) {
                    screenGraphics.drawImage(self.cornerImage, col * self.cornerImage.getWidth(), row * self.cornerImage.getHeight(), 20);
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
            CharacterManagerDraw.drawOutlinedText(this.announcement, GameCanvas.getScreenWidth() >> 1, this.game.playerState.pixelHeight - 100 - this.game.playerState.height - 30 - Math.min(this.announceTime << 1, 8), 16777215, 16711680, 17, graphics);
            ++this.announceTime;
        }
        if (this.isInBattleState()) {
            final Graphics hudGraphics = graphics;
            final BattleAutoPlayer self = this;
            int hudLeft;
            // On large screens the whole HUD starts 3 px from the left edge.
            if (GameCanvas.largeScreen) {
                hudLeft = 3;
            }
            else {
                hudLeft = 0;
            }
            final int left = hudLeft;
            hudGraphics.drawImage(self.background, left, 0, 20);
            int bars;
            // Fewer coins draw more bars: below 1000 gives 5, from 1000 up to 1999 gives 3, and
            // 2000 or more gives 1.
            if (self.game.coins < 1000) {
                bars = 5;
            }
            else if (self.game.coins >= 1000 && self.game.coins < 2000) {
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
                    if (major > 0 || minor > 1 || GameCanvas.animationTick % 8 > 3) {
                        drawCounter(major, minor, left + self.background.getWidth() - (UiLayout.fontWidth << 1), 0 + self.background.getHeight(), hudGraphics, true);
                    }
                }
            }
            // The portrait frame comes from stageImages[2] when facing is 0 and from
            // stageImages[1] otherwise. The source region is taken from
            // UiLayout.buttonRects[facing].
            CharacterManagerDraw.drawImageRegion(left + 6, 3, Assets.stageImages[(self.game.playerState.facing == 0) ? 2 : 1], UiLayout.buttonRects[self.game.playerState.facing][0], UiLayout.buttonRects[self.game.playerState.facing][1], UiLayout.buttonRects[self.game.playerState.facing][2], UiLayout.buttonRects[self.game.playerState.facing][3], hudGraphics);
            // The image id of the first frame of mapTiles[0][0] selects an extra portrait layer.
            // tileMap supplies {dx, dy, sx, sy, width, height} for it.
            if (self.game.playerState.mapTiles[0][0] != null) {
                final short partId = self.game.playerState.mapTiles[0][0].getFrame(0).getImageId();
                Image image;
                if ((image = Assets.stageImages[partId]) != null) {
                    final short[] offsets;
                    CharacterManagerDraw.drawImageRegion(left + 6 + (offsets = Assets.tileMap[partId])[0], 3 + offsets[1], image, offsets[2], offsets[3], offsets[4], offsets[5], hudGraphics);
                }
            }
            // direction2 picks one of the iconRects rows starting at row 2 for the small star
            // beside the portrait.
            final int starIndex = 2 + self.game.playerState.direction2;
            CharacterManagerDraw.drawImageRegion(left + self.background.getWidth(), 2, Assets.littleStar, UiLayout.iconRects[starIndex][0], UiLayout.iconRects[starIndex][1], UiLayout.iconRects[starIndex][2], UiLayout.iconRects[starIndex][3], hudGraphics);
            // The HP bar is 37 px at full HP and is capped at 37. With hp 50 of 100, 37 × 50 / 100
            // gives 18 px. It is drawn as a 2 px band over a 1 px band.
            final int hpWidth = Math.min(37 * self.game.playerState.hp / self.game.playerState.maxHp, 37);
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
            CharacterManagerDraw.drawNumber(self.game.playerState.level, left + 24, 23, self.bufferC, 0, hudGraphics, 17);
            // War maps show hpValue, and when there is no limit also maxSlots. Each number is
            // right-aligned at warX (anchor TOP|RIGHT), followed by the glyph at column 10 of
            // icon01 and then 400, left-aligned.
            if (self.game.mapScene.isWarMap()) {
                int digitWidth;
                int warX;
                int warY;
                if (GameCanvas.largeScreen) {
                    digitWidth = 8;
                    warX = GameCanvas.getScreenWidth() - 36 - 54 - 32;
                    warY = 0;
                }
                else {
                    digitWidth = 6;
                    warX = GameCanvas.getScreenWidth() >> 1;
                    warY = 36;
                }
                CharacterManagerDraw.drawNumber(self.hpValue, warX, warY, Assets.icon01, digitWidth, hudGraphics, 24);
                if (!self.hasLimit) {
                    CharacterManagerDraw.drawImageRegion(warX, warY, Assets.icon01, digitWidth * 10, 0, digitWidth, Assets.icon01.getHeight(), hudGraphics);
                    CharacterManagerDraw.drawNumber(400, warX + digitWidth, warY, Assets.icon01, digitWidth, hudGraphics, 20);
                    final int secondY = warY + (Assets.icon01.getHeight() + 2);
                    CharacterManagerDraw.drawNumber(self.maxSlots, warX, secondY, Assets.icon06, digitWidth, hudGraphics, 24);
                    CharacterManagerDraw.drawImageRegion(warX, secondY, Assets.icon01, digitWidth * 10, 0, digitWidth, Assets.icon01.getHeight(), hudGraphics);
                    CharacterManagerDraw.drawNumber(400, warX + digitWidth, secondY, Assets.icon06, digitWidth, hudGraphics, 20);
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
            if (self.game.gameClient.settings.panels[2]) {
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
                    mapOwner.rowOffset = mapH / mapOwner.bagImage.getHeight();
                    if (mapH % mapOwner.bagImage.getHeight() > 0) {
                        ++mapOwner.rowOffset;
                    }
                    mapOwner.colOffset = mapW / mapOwner.bagImage.getWidth();
                    if (mapW % mapOwner.bagImage.getWidth() > 0) {
                        ++mapOwner.colOffset;
                    }
                }
                for (int row = 0; row < mapOwner.rowOffset; ++row) {
                    for (int col = 0; col < mapOwner.colOffset; ++col) {
                        mapGraphics.drawImage(mapOwner.bagImage, mapX + col * mapOwner.bagImage.getWidth(), mapY + row * mapOwner.bagImage.getHeight(), 20);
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
                        mapOwner.monsters = new Npc[found.size()];
                        for (int i = 0; i < mapOwner.monsters.length; ++i) {
                            mapOwner.monsters[i] = (Npc) found.elementAt(i);
                            // Among NPC ids 121, 203 and 92, the last match in the list becomes
                            // activeEffect, which gets its own dot.
                            if (mapOwner.monsters[i].npcId == 121 || mapOwner.monsters[i].npcId == 203 || mapOwner.monsters[i].npcId == 92) {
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
                            CharacterManagerDraw.drawImageRegion(mapX + subtractFloorZero(col * 34 / mapOwner.game.mapScene.cols, 2), 0 + subtractFloorZero(dotRow, 3), Assets.tileFrame, mapOwner.monsters[i].slotIndex * 5, 0, 5, 7, mapGraphics);
                        }
                    }
                    // The player's actor key is "-" followed by playerState.flags. It is built
                    // once and used to find the player's own entry in the actor map.
                    if (mapOwner.playerKey == null) {
                        mapOwner.playerKey = new StringBuffer().append("-").append(mapOwner.game.playerState.flags).toString();
                    }
                    CharacterData characterData;
                    if (mapOwner.pendingTarget != null && (characterData = (CharacterData) mapOwner.game.mapScene.actors.get(mapOwner.playerKey)) != null) {
                        final byte row = characterData.row;
                        final byte col = characterData.col;
                        final int dotRow = row * 34 / mapOwner.game.mapScene.rows;
                        CharacterManagerDraw.drawImageRegion(mapX + subtractFloorZero(col * 34 / mapOwner.game.mapScene.cols, 2), 0 + subtractFloorZero(dotRow, 3), Assets.tileFrame, 15, 0, 5, 7, mapGraphics);
                    }
                    // Party members get 2x2 dots. The entry whose name matches playerState.flags
                    // (compared with !=) is skipped.
                    if (mapOwner.game.partyMembers != null && mapOwner.game.partyMembers.length != 0) {
                        for (int i = 0; i < mapOwner.game.partyMembers.length; ++i) {
                            if (mapOwner.game.partyMembers[i] != null && mapOwner.game.partyMembers[i].name != mapOwner.game.playerState.flags) {
                                CharacterData member;
                                if ((member = (CharacterData) mapOwner.game.mapScene.actors.get(new StringBuffer().append(mapOwner.game.partyMembers[i].name).append("").toString())) != null) {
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
                CharacterManagerDraw.drawOutlinedText(self.game.mapScene.mapName, GameCanvas.getScreenWidth() - UiLayout.font.stringWidth(self.game.mapScene.mapName), 34, 32985, 16777215, 20, hudGraphics);
            }
            // Shows the player's column and row as a counter below the map name.
            drawCounter(self.game.playerState.col, self.game.playerState.row, GameCanvas.getScreenWidth() - 45, 34 + UiLayout.lineHeight - 2, hudGraphics, false);
            // The side icon sits under the coordinate line. Its rectangle becomes tap entry 11.
            if (self.sideIcon != null) {
                hudGraphics.drawImage(self.sideIcon, GameCanvas.getScreenWidth() - self.sideIcon.getWidth(), 34 + UiLayout.lineHeight + Assets.icon02.getHeight(), 20);
                if (newTable) {
                    self.damageTable[11][0] = GameCanvas.getScreenWidth() - self.sideIcon.getWidth();
                    self.damageTable[11][1] = 34 + UiLayout.lineHeight + Assets.icon02.getHeight();
                    self.damageTable[11][2] = self.sideIcon.getWidth();
                    self.damageTable[11][3] = self.sideIcon.getHeight();
                }
            }
            self.drawTargetList(1, GameCanvas.largeScreen ? 40 : 34, 21, hudGraphics);
            // Slots 6 to 8 are stacked 18 px apart starting at y 67, or 77 on large screens. Empty
            // slots leave no gap.
            final int rightSlotsX = GameCanvas.getScreenWidth() - 16 - 2;
            int rightStartY;
            if (GameCanvas.largeScreen) {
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
            if (GameCanvas.largeScreen) {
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
                    CharacterManagerDraw.drawImageRegion(bagX, bagY, Assets.redItem, Assets.redItem.getWidth() >> 1, 0, Assets.redItem.getWidth() >> 1, Assets.redItem.getHeight(), hudGraphics);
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
            final int chatHeight = ((byte)(GameCanvas.largeScreen ? 3 : 2)) * UiLayout.font.getHeight();
            int chatTop;
            if (!GameCanvas.largeScreen) {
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
                        self.hintLines = CharacterManagerDraw.wrapText("Click v\u00e0o g\u00f3c tr\u00ean b\u00ean ph\u1ea3i c\u1ee7a t\u00e2m h\u1ed3n d\u01b0\u1edbi bi\u1ec3u t\u01b0\u1ee3ng ph\u00edm # \u0111\u1ec3 \u0111i\u1ec1u h\u01b0\u1edbng \u0111\u1ebfn s\u1ef1 s\u1ed1ng l\u1ea1i m\u1ed9", screenWidth - 15, UiLayout.font);
                    }
                    else {
                        self.hintLines = CharacterManagerDraw.wrapText("Linh h\u1ed3n c\u1ee7a nh\u00e0 n\u01b0\u1edbc, b\u1ea5m ph\u00edm # \u0111\u1ec3 \u0111i\u1ec1u h\u01b0\u1edbng \u0111\u1ebfn s\u1ef1 s\u1ed1ng l\u1ea1i m\u1ed9", screenWidth - 15, UiLayout.font);
                    }
                }
                for (int i = 0; i < self.hintLines.length; ++i) {
                    // Line i is drawn (2 − i) line heights above the chat top, so two wrapped
                    // lines sit directly above the chat box.
                    CharacterManagerDraw.drawOutlinedText(self.hintLines[i], screenWidth >> 1, chatY - UiLayout.lineHeight * (2 - i), 16711680, 16777215, 17, hudGraphics);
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
                if (self.chatRows == 0) {
                    self.chatRows = chatHeight / self.bagImage.getHeight();
                    if (chatHeight % self.bagImage.getHeight() > 0) {
                        ++self.chatRows;
                    }
                    self.chatCols = screenWidth / self.bagImage.getWidth();
                    if (screenWidth % self.bagImage.getWidth() > 0) {
                        ++self.chatCols;
                    }
                }
                for (int row = 0; row < self.chatRows; ++row) {
                    for (int col = 0; col < self.chatCols; ++col) {
                        hudGraphics.drawImage(self.bagImage, 0 + col * self.bagImage.getWidth(), chatY + row * self.bagImage.getHeight(), 20);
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
            if (GameCanvas.largeScreen) {
                if (self.chatLines != null && self.chatLines[2] != null) {
                    if (self.chatLines[2].value.indexOf(1071) >= 0 || self.chatLines[2].value.indexOf(936) <= 0) {
                        hudGraphics.setColor(self.cachedPathIds[2]);
                    }
                    ChatMenu.drawMessage(self.chatLines[2], 3, chatY + (UiLayout.font.getHeight() << 1), self.cachedPathIds[2], hudGraphics);
                }
                CharacterManagerDraw.drawNineSlice(0, GameCanvas.getScreenHeight() - 28, 32, 28, Assets.menuBlank, 0, 0, Assets.menuBlank.getWidth(), Assets.menuBlank.getHeight(), hudGraphics);
                if (newTable) {
                    self.damageTable[0][0] = 0;
                    self.damageTable[0][1] = GameCanvas.getScreenHeight() - 28;
                    self.damageTable[0][2] = 32;
                    self.damageTable[0][3] = 28;
                }
                CharacterManagerDraw.drawNineSlice(31, GameCanvas.getScreenHeight() - 28, 178, 28, Assets.menuBlank, 0, 0, Assets.menuBlank.getWidth(), Assets.menuBlank.getHeight(), hudGraphics);
                CharacterManagerDraw.drawNineSlice(GameCanvas.getScreenWidth() - 32, GameCanvas.getScreenHeight() - 28, 32, 28, Assets.menuBlank, 0, 0, Assets.menuBlank.getWidth(), Assets.menuBlank.getHeight(), hudGraphics);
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
            if (GameCanvas.animationTick % 10 == 0) {
                int ticks;
                if ((ticks = (int)(self.elapsedTime / 10L)) > 0 && ticks < self.alarmThreshold) {
                    ++self.alarmCounter;
                }
                if (self.alarmCounter >= self.alarmThreshold) {
                    final MessageBox messageBox = self.game.messageBox;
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
            if (GameCanvas.largeScreen) {
                slotStartX = 0 + 8;
            }
            else {
                slotStartX = 0;
            }
            int slotX;
            // On large screens the left half of menuIcon sits inside the 32 px panel, and the
            // slots start after that panel.
            if (GameCanvas.largeScreen) {
                CharacterManagerDraw.drawImageRegion(4, GameCanvas.getScreenHeight() - 22, self.menuIcon, 0, 0, self.menuIcon.getWidth() >> 1, self.menuIcon.getHeight(), hudGraphics);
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
            if (GameCanvas.largeScreen) {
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
                if (slot < self.game.slotLevels[self.game.activeSlot].length) {
                    if (self.game.slotLevels[self.game.activeSlot][slot] != 0) {
                        self.drawCell(self.game.activeSlot, slot, slotX, slotY, hudGraphics);
                    }
                    else {
                        hudGraphics.drawImage(Assets.skillBlank, slotX, slotY, 20);
                    }
                }
                else {
                    CharacterManagerDraw.drawImageRegion(slotX, slotY, Assets.arrow5, 80, 0, 16, 16, hudGraphics);
                }
                CharacterManagerDraw.drawImageRegion(slotX + 9, slotY + 9, Assets.icon02, 5 * (slot + 1), 0, 5, Assets.icon02.getHeight(), hudGraphics);
                if (newTable) {
                    self.damageTable[slot + 1][0] = slotX;
                    // On large screens each slot's tap area reaches 6 px higher than the icon.
                    self.damageTable[slot + 1][1] = slotY - (GameCanvas.largeScreen ? 6 : 0);
                    self.damageTable[slot + 1][2] = Assets.skillBlank.getWidth();
                    self.damageTable[slot + 1][3] = Assets.skillBlank.getHeight() + (GameCanvas.largeScreen ? 6 : 0);
                }
                // The step between slots is 18 px on large screens and 17 px on small ones.
                slotX += 16 + (GameCanvas.largeScreen ? 2 : 1);
            }
            int exchangeX;
            int exchangeY;
            // On a small screen with less than 21 px left after the slots, the exchange icon moves
            // up one 18 px row plus 1 px.
            if (GameCanvas.largeScreen) {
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
            if (ExchangeHandler.pendingItem != -1) {
                if (GameCanvas.animationTick % 10 / 5 == 0) {
                    CharacterManagerDraw.drawImageRegion(exchangeX, exchangeY, self.heartImage, 21 * ExchangeHandler.pendingItem, 0, 21, 18, hudGraphics);
                }
            }
            else if (GameCanvas.largeScreen && !self.game.hudPanel.isEmpty()) {
                CharacterManagerDraw.drawImageRegion(exchangeX - 1, exchangeY + 1, self.menuIcon, self.menuIcon.getWidth() >> 1, 0, self.menuIcon.getWidth() >> 1, self.menuIcon.getHeight(), hudGraphics);
            }
            // The assistant animation is drawn at selectedRow plus offsetX and selectedCol plus
            // offsetY, as long as it has not finished.
            if (self.assistant != null && !self.assistant.isFinished()) {
                self.assistant.drawAndAdvanceImage(self.selectedRow + self.offsetX, self.selectedCol + self.offsetY, self.targetIcon, hudGraphics);
            }
        }
        if (this.locked && this.game.screen != null) {
            this.game.screen.drawDialog(graphics);
        }
        // The revive box is three quarters of the screen wide and centred; at 240 px that is width
        // 180 at x 30. It sits 20 px above the bottom. The whole box and the confirm text are both
        // recorded as tap areas.
        if (this.gameOver) {
            final int boxWidth = GameCanvas.getScreenWidth() - (GameCanvas.getScreenWidth() >> 2);
            final int boxX = GameCanvas.getScreenWidth() - boxWidth >> 1;
            final int boxHeight = 20 + (UiLayout.lineHeight << 1);
            final int boxY = GameCanvas.getScreenHeight() - boxHeight - 20;
            CharacterManagerDraw.drawNineSlice(boxX, boxY, boxWidth, boxHeight, Assets.reviveBox, 0, 0, Assets.reviveBox.getWidth(), Assets.reviveBox.getHeight(), graphics);
            if (GameCanvas.hasPointerEvents) {
                this.buttonRects[3][0] = boxX;
                this.buttonRects[3][1] = boxY;
                this.buttonRects[3][2] = boxWidth;
                this.buttonRects[3][3] = boxHeight;
            }
            final int textY = boxY + 10;
            graphics.setColor(0);
            graphics.drawString("Ngay l\u1eadp t\u1ee9c h\u1ed3i sinh n\u00f3?", GameCanvas.getScreenWidth() >> 1, textY, 17);
            CharacterManagerDraw.drawOutlinedText("X\u00e1c \u0111\u1ecbnh", GameCanvas.getScreenWidth() >> 1, textY + UiLayout.lineHeight, 90315, 16777215, 17, graphics);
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
        if (this.dialogVisible) {
            final BattleAutoPlayer self = this;
            CharacterManagerDraw.drawNineSlice(self.dialogX, self.dialogY, self.dialogW, self.dialogH, Assets.blankBox, 0, 0, Assets.blankBox.getWidth(), Assets.blankBox.getHeight(), graphics);
            graphics.setColor(15925248);
            graphics.drawString(self.dialogTitle, self.dialogX + 10, self.dialogY + 6, 20);
            graphics.setColor(0);
            CharacterManagerDraw.drawScrollingText(self.dialogBody, self.dialogX + 10, self.dialogY + 6 + UiLayout.lineHeight, self.dialogW - 20, self.dialogPad, graphics);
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
            CharacterManagerDraw.drawNineSlice(boxX, boxY, boxWidth, boxHeight, Assets.blankBox, 0, 0, Assets.blankBox.getWidth(), Assets.blankBox.getHeight(), graphics);
            graphics.setColor(0);
            CharacterManagerDraw.drawScrollingText(this.lastMessage, boxX + 10, boxY + 6, boxWidth - 20, boxHeight - 12, graphics);
        }
        // The debug dialog appears only when showDebug is set and the visible count is exactly 30.
        if (this.game.getVisibleCount() == 30 && GameCanvas.showDebug) {
            CharacterManagerDraw.drawDialog(null, graphics);
        }
    }

}
