/*
 * Runs the battle scene's on-screen state and the automatic hunting loop for the local player.
 * Server packets are applied to map actors, to the item and card slots, and to a short timed
 * banner text. Each handler reads its fields from a PacketBuffer in a fixed order and finds actors
 * in the map scene by turning a short id into a string key. startHunt stores the chosen actions
 * and a deadline. handleHuntTarget then uses those actions in turn for each target the server
 * names, and cancelHunt tells the server to stop only while a hunt is pending.
 */
package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.PacketBuffer;
import cn.jalbevik.mgup.client.ProtocolBase;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly every method dereferences game, which starts as null, so it must be assigned before these
 * methods are called.
 */
public final class BattleAutoPlayer {
   private GameCanvas game = null;
   private static MapData[] skillCache = null;
   private static boolean loaded = false;
   private long lastTick;
   private int counter = 0;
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
   private boolean paused = false;
   public BaseEntity currentTarget = null;
   private Image selectBlank3;
   private Image barImage;
   private Vector effects = null;
   private boolean dirty2;
   private boolean attacking;
   private boolean locked;
   private boolean engaged = false;
   public boolean busy = false;
   private Trigger menu = null;
   private Animation bannerAnim;
   private Image arrowImage;
   private Image frameImage2;
   private Image auxImage;
   public Image mapImage;
   public SaveData2[] actions;
   private Vector iconEffects = new Vector();
   private long cooldownStartC;
   private Image overlayImage;
   /**
    * Banner text shown through setTitle, with announceTime counting up from zero and
    * announceDuration set to 14 each time.
    */
   private String announcement;
   private byte announceTime;
   private byte announceDuration;
   public byte cellSize = 10;
   public int[][] damageTable = (int[][])null;
   private Image bufferC;
   /**
    * Counts the PK banners created so far; each new banner gets a draw order of 2999 minus this
    * count, so later banners sort lower.
    */
   private short bannerCount;
   private boolean autoAttack = false;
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
    * Timed item slots: indices 0 to 5 form one group and 6 to 8 the other, as chosen by a byte in
    * handleItemGet.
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
   private int nextTargetIndex = 0;
   /**
    * Non-null actions from the last startHunt, packed with no gaps and used in turn against hunt
    * targets.
    */
   private SaveData2[] skillsByLevel = (SaveData2[])null;
   /**
    * Time in milliseconds when the current hunt should end, set to now plus the requested minutes.
    */
   private long alertEnd = 0L;
   /**
    * Time before which no new hunt move should be made: 5 seconds when the server says to wait, 2
    * seconds when the named target is not in the scene.
    */
   private long moveCooldownEnd = 0L;
   private boolean hasLimit = false;

	/**
	 * The frame index (animTick % 6) / 2 runs 0, 0, 1, 1, 2, 2, so each of the three marker frames
	 * is held for two ticks; for example, animTick 10 gives 4 / 2 = 2.
	 */
	private void drawTarget(CharacterSprite sprite, int x, int y, Graphics g) {
	if (sprite == this.currentTarget) {
	int frame;
	// Centres the frame rectangle on x by subtracting half its width, and lifts it by half its
	// height plus 5; the source x in selectBlank3 is shifted by 95.
	UiDraw.drawImageRegion(x - (UiLayout.menuRects[frame = (GameCanvas.animTick % 6) / 2][2] >> 1), y - (UiLayout.menuRects[frame][3] >> 1) - 5, this.selectBlank3, 95 + UiLayout.menuRects[frame][0], UiLayout.menuRects[frame][1], UiLayout.menuRects[frame][2], UiLayout.menuRects[frame][3], g);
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
      this.game.mapScene.removeActor((short)(-this.game.playerState.slot));
      this.index = 0;
      this.cooldown = 0;
      this.currentTarget = null;
      this.engaged = false;
      // refresh runs after currentTarget and engaged have been cleared but before pendingTarget is
      // cleared.
      this.refresh();
      this.pendingTarget = null;
      this.active = false;
      this.selectedId = (short)(-1);
      this.blocked = false;
      this.game.gScreen = null;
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
         if (GameCanvas.largeScreen) {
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

   private void hidePanel() {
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
            UiDraw.drawImageRegion(x, y, GameImages.itemIcons[3], 16 * (column % 16), 0, 16, 16, g);
         } else {
            UiDraw.drawImageRegion(x, y, GameImages.itemIcons[timer.count / 16], column * 16, 0, 16, 16, g);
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
      if (this.game.hudPanel != null && this.game.hudPanel.isShowing()) {
         this.game.hudPanel.hide();
      }

      this.game.setSystemState((byte)1);
      ProtocolBase client = this.game.gameClient;
      long playerId = this.game.playerState.playerId;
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
         MovingActor actor;
         if ((actor = (MovingActor)this.game.mapScene.actors.get((new StringBuffer()).append(targetId).append("").toString())) != null) {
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

         (banner = new ItemSlot()).anim = this.bannerAnim.copy();
         banner.icon = this.auxImage;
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
}
