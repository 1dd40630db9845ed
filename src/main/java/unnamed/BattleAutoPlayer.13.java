/*
 * Handles server replies about gang invitations, gang setup, member positions, donations, rewards,
 * horses, slots and timers. Each handler reads its packet fields in the exact order they arrive.
 * It then shows a MessageBox, switches a screen on game, or stores values in this class's fields
 * for other code to read. Most handlers clear the static GameCanvas.sceneBusy flag once the reply
 * is handled, while handleHorseResult sets it again when it sends a follow-up request. Actors are
 * looked up in game.mapScene.actors under their id written as a decimal string, and timers are
 * stored as absolute System.currentTimeMillis values.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// This file shows part 13 of 14 of one long class. This part handles the server replies for gang
// invitations, gang setup, member status, donations, rewards, horses, slots and timers, and keeps
// the related state. It uses these members declared elsewhere:
//   private Animation loadSkillAnim(int)
//   private boolean hasEntry(short)
public final class BattleAutoPlayer {

    /**
     * Every handler reaches dialogs, screens, the map scene and the network client through this
     * reference, so it has to be assigned before any packet is handled.
     */
    private GameCanvas game = null;
    private byte mode = 0;
    public BaseEntity target = null;
    public short selectedId = (short) -1;
    private short[][] cells = null;
    private short index = 0;
    private boolean paused = false;
    private Vector effects = null;
    /**
     * Starts null; handleMemberStatus calls addElement on it for each known actor it updates.
     */
    private Vector floatingTexts = null;
    private Image arrowImage;
    private Image frameImage;
    public Image mapImage;
    /**
     * Created at construction, unlike effects; handleStatusAdd queues a Walker here for every
     * actor it finds.
     */
    private Vector effects2 = new Vector();
    private long cooldownStartB;
    private Image overlay;
    public byte cellSize = 10;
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
    public int[][] damageTable = null;
    /**
     * Passed to shopScreen.open by handleHorseResult; it stays 0 unless other code assigns it.
     */
    private long effectDuration = 0;
    /**
     * hoverRow, rank and sendTileY are filled only when handleStatusAdd concerns the local
     * player's own id.
     */
    private int hoverRow;
    private byte rank;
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
    private SaveData2[] activeSkills = null;
    private int[][] levelMatrix = null;
    private SpriteSlot[][] itemMatrix = null;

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
         inputForm.configure("Tạo băng nhóm", (byte)9, (String)null);
      case 2:
      case 4:
      default:
         break;
      case 3:
         GangScreen gangScreen = this.game.getApScreen();
         this.game.getApScreen().getClass();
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
         this.game.rankScreen.message = new StringBuffer().append("Đóng góp với giá trị của băng đảng của bạn là Я6").append(packet.readShort() & '\uffff').append("Ψ \n").toString();
         dialog = this.game.dialogBox;
         String text = new StringBuffer().append("Tôi vui mừng bạn có thể thực hiện như một đóng góp lớn cho các băng đảng! Now").append(this.game.rankScreen.message).toString();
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
      if((actorId = packet.readShort()) == this.game.playerState.id) {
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
      // Result 5 is the only case whose packet carries more data, and onListLoaded parses it after
      // the gang screen is put in mode 7.
      if((result = packet.readByte()) == 5) {
         GangScreen gangScreen;
         GangScreen screen = gangScreen = this.game.getApScreen();
         gangScreen.getClass();
         screen.setMode((byte)7);
         gangScreen.onListLoaded(packet);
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
            request = GameMain.createPacket(10413);
            this.game.gameClient.sendPacket(request);
            GameCanvas.sceneBusy = true;
            return;
         }

         if(this.game.getSystemState2() == 34) {
            this.game.shopScreen.open(this.effectDuration, true);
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
            PacketBuffer request = GameMain.createPacket(10413);
            this.game.gameClient.sendPacket(request);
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
}
