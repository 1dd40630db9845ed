/*
 * Builds and handles a single MIDP input form that is reused for many text-entry dialogs, with the
 * dialog chosen by a numeric mode. configure, or configureFromRequest for a layout described by a
 * server packet, clears the form and stores the mode. It then adds that mode's text fields, choice
 * group, emoticon items and commands, and makes the form current. When a command fires,
 * commandAction switches on the stored mode to check the entered text and then sends a
 * PacketBuffer through the app, writes the value into session or login state, or shows an error
 * line at the top and stays open. firstField, secondField, thirdField, targetId and targetName
 * only carry meaning for the mode set by the latest configure call.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import cn.jalbevik.mgup.client.Encrypter;
import cn.jalbevik.mgup.client.PacketBuffer;

/**
 * Acts as its own listener both for form commands and for the emoticon item commands, so both
 * commandAction overloads read the same per-mode state.
 */
public final class InputForm extends Form implements CommandListener, ItemCommandListener {
   private final Command confirmCommand;
   private final Command backCommand;
   private final Command selectCommand;
   private final Command sendCommand;
   private TextField firstField;
   private TextField secondField;
   private TextField thirdField;
   /**
    * Used only by the server-described layout in mode 22; configure sets it back to null.
    */
   private TextField[] fields;
   private ChoiceGroup choiceGroup;
   /**
    * Selects both the layout built by configure and the branch taken in commandAction; stays -1
    * until the first configure call.
    */
   private byte mode;
   /**
    * True while index 0 of the form holds an error item from showError, so the next error replaces
    * it rather than stacking.
    */
   private boolean messageShown;
   /**
    * Built once on first use and kept across configure calls, since deleteAll only detaches the
    * items from the form.
    */
   private ImageItem[] emoticonItems;
   /**
    * Holds a recipient id in modes 6 and 8, and in mode 22 the trailing string read from the
    * request, which submitFields echoes back.
    */
   private String targetId;
   private String targetName;
   private GameMain app;
   /**
    * Substrings rejected by containsForbiddenChar; the single space means a name with an inner
    * blank fails even after trim.
    */
   private final String[] forbiddenChars;
   /**
    * Id read first from the request packet in configureFromRequest and written first into the
    * reply.
    */
   private short serverMessageId;

   public InputForm(GameMain app) {
      super("Nh\u1eadp:");
      // In MIDP, command type 8 is Command.ITEM and 7 is Command.EXIT; the third argument is the
      // priority, where a lower number ranks higher.
      this.confirmCommand = new Command("X\u00e1c \u0111\u1ecbnh", 8, 1);
      this.backCommand = new Command("Quay tr\u1edf l\u1ea1i", 7, 2);
      this.selectCommand = new Command("Ch\u1ecdn", 8, 10);
      this.sendCommand = new Command("G\u1eedi", 8, 11);
      this.mode = -1;
      this.messageShown = false;
      this.emoticonItems = null;
      this.app = null;
      this.forbiddenChars = new String[]{" ", "'", "*", "%", "$", "?"};
      this.app = app;
   }

   /**
    * values is indexed per mode and may be null in most modes, in which case the fields start
    * empty; mode 6, mode 8 and the description branch of mode 10 read entries without a null
    * check, so those callers must pass an array with the indices they read.
    */
   public final void configure(String title, byte mode, String[] values) {
      this.targetId = null;
      this.targetName = null;
      this.fields = null;
      this.mode = mode;
      this.messageShown = false;
      // deleteAll removes items only: commands added by earlier calls stay attached, and re-adding
      // one already present does nothing; only mode 8 removes one, the confirm command.
      this.deleteAll();
      this.setTitle(title);
      switch(this.mode) {
      case 1:
      case 4:
         // Constraint 0 is TextField.ANY; the account and password fields accept at most 10
         // characters.
         this.firstField = new TextField("T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n:", values == null?"":values[0], 10, 0);
         this.secondField = new TextField("M\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n:", values == null?"":values[1], 10, 0);
         this.append(this.firstField);
         this.append(this.secondField);
         // Mode 4 adds a third field whose text commandAction validates and encrypts together with
         // the second field's.
         if(this.mode == 4) {
            this.thirdField = new TextField("M\u1eadt kh\u1ea9u m\u1edbi:", "", 10, 0);
            this.append(this.thirdField);
         }

         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 2:
      case 5:
         // Modes 2 and 5 share one field and differ only in its label; commandAction stores it as
         // loginData.playerName in mode 2 and loginData.nickname in mode 5.
         this.firstField = new TextField(this.mode == 2?"T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n:":"M\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n:", values == null?"":values[0], 10, 0);
         this.append(this.firstField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 3:
         this.firstField = new TextField("Vai tr\u00f2 v\u00e0 t\u00ean:", values == null?"":values[0], 12, 0);
         this.append(this.firstField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 6:
         // Mode 6 expects values[0] as the recipient name, values[1] as the recipient id
         // (defaulting to "0") and values[2] as a prefilled subject; targetName is kept so
         // commandAction can tell whether the recipient was edited.
         this.targetId = values[1] != null?values[1]:"0";
         this.targetName = values[0] == null?"":values[0];
         this.firstField = new TextField("\u0110\u1ebfn:", values[0] == null?"":values[0], 20, 0);
         this.secondField = new TextField("Ti\u00eau \u0111\u1ec1", values[2] == null?"":values[2], 50, 0);
         // The body field starts empty and is not required on submit.
         this.thirdField = new TextField("Th\u01b0:", (String)null, 200, 0);
         this.append(this.firstField);
         this.append(this.secondField);
         this.append(this.thirdField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 7:
         this.firstField = new TextField("N\u1ed9i dung:", values == null?"":values[0], 100, 0);
         this.append(this.firstField);
         // Mode 7 offers the send command instead of confirm; its handler accepts either one.
         this.addCommand(this.sendCommand);
         this.addCommand(this.backCommand);
         break;
      case 8:
         // The emoticon items must exist before the loop below appends them.
         this.initEmoticons();
         // With values null, code 10 reaches the default branch and selects index 0; for example,
         // code 0 selects index 4, the last channel appended below.
         int channelCode = values == null?10:Integer.parseInt(values[0]);
         int selectedChannel;
         // maps the requested chat channel to its position in the choice group
         switch(channelCode) {
         case 0:
            selectedChannel = 4;
            break;
         case 1:
            selectedChannel = 1;
            break;
         case 2:
            selectedChannel = 0;
            break;
         case 3:
            selectedChannel = 2;
            break;
         case 4:
            selectedChannel = 3;
            break;
         default:
            selectedChannel = 0;
         }

         this.targetId = values[1] == null?"":values[1];
         this.targetName = values[2] == null?"":values[2];
         // Index 0 is the first entry appended below, so its label includes the target name; every
         // other channel uses the shared channel label.
         if(selectedChannel == 0) {
            this.secondField = new TextField("Th\u1ee7 bi\u1ec7t hi\u1ec7u:" + this.targetName, "", 60, 0);
         } else {
            this.secondField = new TextField("Channel tuy\u00ean b\u1ed1:", "", 60, 0);
         }

         // Choice type 1 is Choice.EXCLUSIVE, so one channel is selected at a time; the append
         // order here fixes which packet code each index maps to in commandAction.
         this.choiceGroup = new ChoiceGroup((String)null, 1);
         this.choiceGroup.append("Chat ri\u00eang t\u01b0", (Image)null);
         this.choiceGroup.append("G\u1ea7n \u0111\u00e2y chat", (Image)null);
         this.choiceGroup.append("Nh\u00f3m th\u1ea3o lu\u1eadn", (Image)null);
         this.choiceGroup.append("Tr\u1ee3 gi\u00fap chat", (Image)null);
         this.choiceGroup.append("Th\u1ebf gi\u1edbi", (Image)null);
         this.choiceGroup.setSelectedIndex(selectedChannel, true);
         this.append(this.secondField);
         this.append(this.choiceGroup);

         for(int i = 0; i < this.emoticonItems.length; ++i) {
            this.append(this.emoticonItems[i]);
         }

         // Mode 8 uses send instead of confirm, so confirm is removed in case an earlier mode left
         // it attached.
         this.removeCommand(this.confirmCommand);
         this.addCommand(this.sendCommand);
         this.addCommand(this.backCommand);
         break;
      case 9:
         this.firstField = new TextField("Gang t\u00ean:", values == null?"":values[0], 12, 0);
         this.secondField = new TextField("C\u00e1c b\u0103ng nh\u00f3m m\u00f4 t\u1ea3:", values == null?"":values[1], 30, 0);
         this.append(this.firstField);
         this.append(this.secondField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 10:
         // The title passed in chooses between editing a description (prefilled from values[0])
         // and writing a notice; commandAction repeats this title check to pick the packet.
         if(this.getTitle().equals("Thay \u0111\u1ed5i m\u00f4 t\u1ea3")) {
            this.firstField = new TextField("C\u00e1c b\u0103ng nh\u00f3m m\u00f4 t\u1ea3:", values[0], 30, 0);
         } else {
            this.firstField = new TextField("Th\u00f4ng b\u00e1o n\u1ed9i dung:", "", 30, 0);
         }

         this.append(this.firstField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 11:
         this.firstField = new TextField("Gang t\u00ean:", values == null?"":values[0], 12, 0);
         this.append(this.firstField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 12:
         this.firstField = new TextField("Xin vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u m\u1edbi:", values == null?"":values[0], 10, 0);
         this.append(this.firstField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 13:
         this.firstField = new TextField("Xin vui l\u00f2ng nh\u1eadp m\u1ed9t t\u00ean m\u1edbi:", values == null?"":values[0], 12, 0);
         this.append(this.firstField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 14:
         this.firstField = new TextField("T\u00ean \u0111\u1ed9i:", "", 12, 0);
         this.append(this.firstField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 15:
         this.firstField = new TextField("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 t\u00e0i kho\u1ea3n:", values == null?"":values[0], 12, 0);
         this.append(this.firstField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 16:
      case 18:
      case 23:
         if(this.mode == 23) {
            // Mode 23 takes up to 11 characters with constraint 2, TextField.NUMERIC, for the
            // phone check in commandAction; modes 16 and 18 accept any text up to 10 characters.
            this.firstField = new TextField("Nh\u1eadp:", values == null?"":values[0], 11, 2);
         } else {
            this.firstField = new TextField("Nh\u1eadp:", values == null?"":values[0], 10, 0);
         }

         this.append(this.firstField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 17:
         this.firstField = new TextField("T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n:", values == null?"":values[0], 10, 0);
         this.append(this.firstField);
         // A plain string appended to a Form becomes a read-only item below the field.
         this.append("L\u1eddi khuy\u00ean: l\u00e0m \u0111i\u1ec1u n\u00e0y tr\u01b0\u1edbc khi b\u1ea1n x\u00e1c nh\u1eadn t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u0111\u00e3 b\u1ecb r\u00e0ng bu\u1ed9c ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng.");
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 19:
      case 20:
         // Three numeric characters cap the input at 999; commandAction then accepts only 1 to
         // 100.
         this.firstField = new TextField("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ti\u1ec1n c\u1ee7a s\u1ed1 nguy\u00ean t\u00f9y \u00fd 000-100:", "", 3, 2);
         this.append(this.firstField);
         this.append("Element.");
         this.append("L\u01b0u \u00fd: 1 \u0111\u1ed3ng \u0111\u00f4 la c\u00f3 th\u1ec3 s\u1ea1c l\u1ea1i 100 \u0111i\u1ec3m Game \u0111i\u1ec3m. L\u00e0 s\u1ef1 h\u1ee3p nh\u1ea5t c\u1ee7a China Telecom tr\u1ea3 Tianyi tr\u00f2 ch\u01a1i, ng\u01b0\u1eddi d\u00f9ng c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng c\u00e1c \u0111i\u1ec3m tr\u00f2 ch\u01a1i \u0111\u1ec3 mua c\u00e1c tr\u00f2 ch\u01a1i game ho\u1eb7c \u0111\u1ea1o c\u1ee5 c\u1ee7a ng\u01b0\u1eddi ti\u00eau d\u00f9ng.");
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      case 21:
         this.firstField = new TextField("Xin vui l\u00f2ng nh\u1eadp c\u00e1c v\u0103n b\u1ea3n, thi\u1ebft b\u1ecb kh\u1eafc:", "", 60, 0);
         this.append(this.firstField);
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
         break;
      default:
         // Any mode without a layout here, including 22 when it is passed to configure, shows only
         // placeholder text and the two commands.
         this.append("Error Rights \n \n \n");
         this.addCommand(this.confirmCommand);
         this.addCommand(this.backCommand);
      }

      // Same tail as configureFromRequest: install this form as the listener, make it current,
      // then set app.closing and pass keyReleased(0) to the session.
      this.setCommandListener(this);
      this.app.getDisplay().setCurrent(this);
      this.app.closing = true;
      this.app.session.keyReleased(0);
   }

   // true unless the text is 3 to 12 ASCII letters or digits
   private static boolean isInvalidName(String name) {
      // For example, "ab1" returns false, while "ab", "a_b" or null return true.
      if(name != null && name.length() >= 3 && name.length() <= 12) {
         for(int i = 0; i < name.length(); ++i) {
            // The ranges 48-57, 97-122 and 65-90 are the ASCII digits, lowercase letters and
            // uppercase letters.
            if((name.charAt(i) < 48 || name.charAt(i) > 57) && (name.charAt(i) < 97 || name.charAt(i) > 122) && (name.charAt(i) < 65 || name.charAt(i) > 90)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * An early return after showError leaves this form on screen with the message; otherwise
    * control falls through to session.show() at the end, including for the back command, which
    * most modes ignore.
    */
   public final void commandAction(Command cmd, Displayable disp) {
      String text;
      String value;
      switch(this.mode) {
      case 1:
      case 4:
         // Both fields are checked with isInvalidName before any state is written, so a rejected
         // entry leaves loginData unchanged.
         if(cmd == this.confirmCommand) {
            text = this.firstField.getString();
            value = this.secondField.getString();
            if(isInvalidName(text)) {
               this.showError("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c: T\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c 3-10 ch\u1eef s\u1ed1 v\u00e0 ch\u1eef c\u00e1i");
               return;
            }

            if(isInvalidName(value)) {
               this.showError("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c: M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c 3-10 ch\u1eef s\u1ed1 v\u00e0 ch\u1eef c\u00e1i");
               return;
            }

            // Both values are written to loginData before the mode-specific step; in mode 4 this
            // happens even if the new password then fails its check.
            this.app.loginData.playerName = text;
            this.app.loginData.nickname = value;
            if(this.mode == 1) {
               // Mode 1 clears the stored slots, then sends the two values with loginData.extra
               // and the session's customer id and md5 code, and passes a connecting message to
               // sendRequest.
               this.app.loginData.clearSlots();
               if(this.mode == 1) {
                  this.app.sendPurchase(text, value, true, this.app.loginData.extra, this.app.session.customerId, this.app.session.md5Code);
                  this.app.sendRequest("K\u1ebft n\u1ed1i v\u1edbi m\u00e1y ch\u1ee7 ...");
               }
            } else if(this.mode == 4) {
               String newPassword = this.thirdField.getString();
               if(isInvalidName(newPassword)) {
                  this.showError("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c: M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c 3-10 ch\u1eef s\u1ed1 v\u00e0 ch\u1eef c\u00e1i");
                  return;
               }

               // Old and new passwords both go through Encrypter.encrypt before sendAccount;
               // sceneBusy is then set, as in the other request-sending branches.
               Encrypter encrypter = new Encrypter();
               this.app.sendAccount(text, encrypter.encrypt(value), encrypter.encrypt(newPassword));
               GameCanvas.sceneBusy = true;
            }
         }
         break;
      case 2:
         if(cmd == this.confirmCommand) {
            text = this.firstField.getString();
            if(isInvalidName(text)) {
               this.showError("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c: T\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c 3-10 ch\u1eef s\u1ed1 v\u00e0 ch\u1eef c\u00e1i");
               return;
            }

            // Entering a different account name drops the stored slots; entering the same name
            // again keeps them.
            if(!this.app.loginData.playerName.equals(text)) {
               this.app.loginData.clearSlots();
            }

            this.app.loginData.playerName = text;
         }
         break;
      case 3:
      case 13:
         if(cmd == this.confirmCommand) {
            text = this.firstField.getString();
            if(text == null) {
               this.showError("T\u00ean kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
               return;
            }

            // The trimmed value is what gets checked and used, so leading and trailing spaces are
            // dropped, while inner spaces still fail the forbidden-character check.
            value = text.trim();
            if(value.length() < 2) {
               this.showError("T\u00ean l\u00e0 sai: kh\u00f4ng \u00edt h\u01a1n hai!");
               return;
            }

            // The limit is in GBK bytes: twelve ASCII letters (12 bytes) pass, thirteen fail, and
            // six two-byte Chinese characters (12 bytes) pass.
            if(isTooLong(value, 12)) {
               this.showError("T\u00ean qu\u00e1 d\u00e0i: \u0111\u1ebfn s\u00e1u k\u00fd t\u1ef1 Trung Qu\u1ed1c, c\u00e1c k\u00fd t\u1ef1 ti\u1ebfng Anh t\u1ed1i \u0111a l\u00e0 12.");
               return;
            }

            if(this.containsForbiddenChar(value)) {
               this.showError("T\u00ean l\u00e0 sai: kh\u00f4ng th\u1ec3 ch\u1ee9a kho\u1ea3ng tr\u1eafng v\u00e0 c\u00e1c k\u00fd t\u1ef1 \u0111\u1eb7c bi\u1ec7t nh\u01b0'$?&*.");
               return;
            }

            // Mode 13 sends the name as packet 10013 and marks the scene busy; mode 3 only stores
            // it on the account screen.
            if(this.mode == 13) {
               PacketBuffer packet = GameMain.newPacket(10013);
               packet.writeString(value);
               this.app.send(packet);
               GameCanvas.sceneBusy = true;
            } else {
               this.app.session.accountScreen.generatedName = value;
            }
         }
         break;
      case 5:
         if(cmd == this.confirmCommand) {
            text = this.firstField.getString();
            if(isInvalidName(text)) {
               this.showError("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c: M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c 3-10 ch\u1eef s\u1ed1 v\u00e0 ch\u1eef c\u00e1i");
               return;
            }

            this.app.loginData.nickname = text;
         }
         break;
      case 6:
         if(cmd == this.confirmCommand) {
            // mailValues holds the trimmed recipient, the subject and targetId, in that order;
            // recipient and subject must be non-empty, while the body is not checked.
            String[] mailValues;
            (mailValues = new String[3])[0] = this.firstField.getString().trim();
            mailValues[1] = this.secondField.getString();
            mailValues[2] = this.targetId;
            if(mailValues[0] != null && !mailValues[0].equals("") && mailValues[1] != null && !mailValues[1].equals("")) {
               this.app.session.getMailScreen().setMailData(mailValues);
               // sendMode is 0 when the trimmed recipient still equals the prefilled name and 1
               // when the user typed a different one.
               this.app.session.getMailScreen().sendMode = (byte)(this.targetName.equals(this.firstField.getString().trim())?0:1);
               this.app.session.getMailScreen().body = this.thirdField.getString();
               // System state 51 is set only after the mail screen has its data, sendMode and
               // body.
               this.app.session.setSystemState((byte)51);
            } else {
               this.showError("T\u00ean v\u00e0 ch\u1ee9c danh kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
               return;
            }
         }
         break;
      case 7:
         if(cmd == this.sendCommand || cmd == this.confirmCommand) {
            // Mode 7 sends the text untrimmed as packet 11009, so input made only of spaces is
            // still sent.
            if((text = this.firstField.getString()) != null && !text.equals("")) {
               PacketBuffer packet = GameMain.newPacket(11009);
               packet.writeString(text);
               this.app.send(packet);
            } else {
               this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
               return;
            }
         }
         break;
      case 8:
         if(cmd == this.sendCommand) {
            // The message is trimmed before the empty check, and the trimmed text is both sent and
            // echoed locally.
            if((value = this.secondField.getString().trim()) != null && !value.equals("")) {
               PacketBuffer packet = null;
               switch(this.choiceGroup.getSelectedIndex()) {
               case 0:
                  // Private chat needs a recipient id, which is parsed as a long and written into
                  // the packet before the text.
                  if(this.targetId != null && this.targetId.length() > 0) {
                     long targetUserId = Long.parseLong(this.targetId);
                     packet = GameMain.newPacket(10801);
                     packet.writeLong(targetUserId);
                     // Each branch also adds the message to the local chat menu with its own type
                     // number: 2, 1, 3, 4 and 0 for indices 0 to 4.
                     this.app.session.chatMenu.addMessage(this.app.session.playerState.timestamp, this.app.session.playerState.label, "Tr\u00ean [" + this.targetName + "] Says:" + value, 2);
                  } else {
                     this.showError("C\u1ea7n ph\u1ea3i x\u00e1c \u0111\u1ecbnh \u0111\u1ed1i t\u01b0\u1ee3ng th\u00ec th\u1ea7m!");
                     return;
                  }
                  break;
               case 1:
                  packet = GameMain.newPacket(10803);
                  this.app.session.chatMenu.addMessage(this.app.session.playerState.timestamp, this.app.session.playerState.label, "[\u0110\u00f3ng chat] [" + this.app.session.playerState.label + "]:" + value, 1);
                  break;
               case 2:
                  packet = GameMain.newPacket(10804);
                  this.app.session.chatMenu.addMessage(this.app.session.playerState.timestamp, this.app.session.playerState.label, "[Team chat] [" + this.app.session.playerState.label + "]:" + value, 3);
                  break;
               case 3:
                  packet = GameMain.newPacket(10806);
                  this.app.session.chatMenu.addMessage(this.app.session.playerState.timestamp, this.app.session.playerState.label, "[Help chat] [" + this.app.session.playerState.label + "]:" + value, 4);
                  break;
               case 4:
                  packet = GameMain.newPacket(10815);
                  this.app.session.chatMenu.addMessage(this.app.session.playerState.timestamp, this.app.session.playerState.label, "[Consolidated] [" + this.app.session.playerState.label + "]:" + value, 0);
               }

               // The text is written after any channel-specific data, so for private chat the
               // packet carries the target id followed by the message.
               packet.writeString(value);
               this.app.send(packet);
            } else {
               this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
               return;
            }
         }
         break;
      case 9:
         if(cmd == this.confirmCommand) {
            value = this.firstField.getString();
            String description = this.secondField.getString();
            // The gang name is checked for emptiness and GBK length but is not trimmed or screened
            // for forbidden characters; a null description is sent as an empty string.
            if(value != null && value.length() > 0) {
               if(isTooLong(value, 12)) {
                  this.showError("T\u00ean qu\u00e1 d\u00e0i: \u0111\u1ebfn s\u00e1u k\u00fd t\u1ef1 Trung Qu\u1ed1c, c\u00e1c k\u00fd t\u1ef1 ti\u1ebfng Anh t\u1ed1i \u0111a l\u00e0 12.");
                  return;
               }

               PacketBuffer packet = GameMain.newPacket(10459);
               packet.writeString(value);
               packet.writeString(description == null?"":description);
               this.app.send(packet);
            } else {
               this.showError("Gang t\u00ean kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
               return;
            }
         }
         break;
      case 10:
         if(cmd == this.confirmCommand) {
            text = this.firstField.getString();
            PacketBuffer packet;
            // Same title test as in configure: the description path (10474) may send empty text,
            // while the notice path (10473) requires content.
            if(this.getTitle().equals("Thay \u0111\u1ed5i m\u00f4 t\u1ea3")) {
               packet = GameMain.newPacket(10474);
            } else {
               packet = GameMain.newPacket(10473);
               if(text == null || text.length() <= 0) {
                  this.showError("Th\u00f4ng b\u00e1o n\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                  return;
               }
            }

            packet.writeString(text);
            this.app.send(packet);
         }
         break;
      case 11:
         if(cmd == this.confirmCommand) {
            // The typed name is passed to the gang screen without any check.
            this.app.session.getGangScreen().selectByName(this.firstField.getString());
         }
         break;
      case 12:
         // Read before the command check but checked and sent only on confirm; the text is
         // encrypted before it is written into packet 10497.
         String passwd = this.firstField.getString();
         if(cmd == this.confirmCommand && isInvalidName(passwd)) {
            this.showError("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c: M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c 3-10 ch\u1eef s\u1ed1 v\u00e0 ch\u1eef c\u00e1i");
            return;
         }

         if(cmd == this.confirmCommand) {
            PacketBuffer packet = GameMain.newPacket(10497);
            packet.writeString((new Encrypter()).encrypt(passwd));
            this.app.send(packet);
            GameCanvas.sceneBusy = true;
         }
         break;
      case 14:
         if(cmd == this.confirmCommand) {
            // Same emptiness and 12-byte GBK checks as the gang name, then the name is sent in
            // packet 11028.
            String name = this.firstField.getString();
            if(name != null && name.length() > 0) {
               if(isTooLong(name, 12)) {
                  this.showError("T\u00ean qu\u00e1 d\u00e0i: \u0111\u1ebfn s\u00e1u k\u00fd t\u1ef1 Trung Qu\u1ed1c, c\u00e1c k\u00fd t\u1ef1 ti\u1ebfng Anh t\u1ed1i \u0111a l\u00e0 12.");
                  return;
               }

               PacketBuffer packet = GameMain.newPacket(11028);
               packet.writeString(name);
               this.app.send(packet);
            } else {
               this.showError("T\u00ean gia t\u1ed9c kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
               return;
            }
         }
         break;
      case 15:
         // Mode 15 sets the top-up target on every command: the typed account on confirm,
         // otherwise the logged-in account name.
         if(cmd == this.confirmCommand) {
            this.app.session.getTopUpScreen().playerName = this.firstField.getString();
         } else {
            this.app.session.getTopUpScreen().playerName = this.app.loginData.playerName;
         }
         break;
      case 16:
      case 18:
      case 23:
         if(cmd == this.confirmCommand) {
            String entry = this.firstField.getString();
            // Mode 16 applies the account rules, mode 18 needs a trimmed answer of at least two
            // characters with no forbidden characters, and mode 23 needs a phone number; the
            // checked value, trimmed only in mode 18, goes to setCurrentRecoveryValue.
            if(this.mode == 16 && isInvalidName(entry)) {
               this.showError("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c: T\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c 3-10 ch\u1eef s\u1ed1 v\u00e0 ch\u1eef c\u00e1i");
               return;
            }

            if(this.mode == 18) {
               if(entry == null) {
                  this.showError("\u0110\u1ea7u v\u00e0o kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                  return;
               }

               if((entry = entry.trim()).length() < 2) {
                  this.showError("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng \u0111\u00fang: C\u00e2u tr\u1ea3 l\u1eddi l\u00e0 qu\u00e1 \u0111\u01a1n gi\u1ea3n!");
                  return;
               }

               if(this.containsForbiddenChar(entry)) {
                  this.showError("Nh\u1eadp m\u1ed9t l\u1ed7i: Kh\u00f4ng th\u1ec3 ch\u1ee9a kho\u1ea3ng tr\u1eafng v\u00e0 c\u00e1c k\u00fd t\u1ef1 \u0111\u1eb7c bi\u1ec7t nh\u01b0'$?&*.");
                  return;
               }
            }

            if(this.mode == 23) {
               // a phone number has 11 digits, starts with 1 and must not repeat one digit after the leading 1
               boolean invalidPhone;
               checkPhone: {
                  // 49 is the character '1' and 48 to 57 are the digits; for example,
                  // "12345678901" passes because index 2 differs from index 1, while "12222222222"
                  // fails.
                  if(entry != null && entry.length() == 11 && entry.charAt(0) == 49) {
                     for(int i = 0; i < entry.length(); ++i) {
                        if(entry.charAt(i) < 48 || entry.charAt(i) > 57) {
                           invalidPhone = true;
                           break checkPhone;
                        }
                     }

                     boolean allSame = true;

                     for(int i = 2; i < entry.length(); ++i) {
                        if(entry.charAt(i) != entry.charAt(i - 1)) {
                           allSame = false;
                           break;
                        }
                     }

                     invalidPhone = allSame;
                  } else {
                     invalidPhone = true;
                  }
               }

               if(invalidPhone) {
                  this.showError("Nh\u1eadp m\u1ed9t l\u1ed7i: Kh\u00f4ng c\u00f3 s\u1ed1 \u0111i\u1ec7n tho\u1ea1i h\u1ee3p l\u1ec7");
                  return;
               }
            }

            this.app.session.accountScreen.setCurrentRecoveryValue(entry);
         }
         break;
      case 17:
         if(cmd == this.confirmCommand) {
            String account = this.firstField.getString();
            if(isInvalidName(account)) {
               this.showError("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c: T\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c 3-10 ch\u1eef s\u1ed1 v\u00e0 ch\u1eef c\u00e1i");
               return;
            }

            this.app.loginData.playerName = account;
            // Mode 17 stores the account before sending it as packet 2020 and marking the scene
            // busy.
            PacketBuffer packet = GameMain.newPacket(2020);
            packet.writeString(account);
            this.app.send(packet);
            GameCanvas.sceneBusy = true;
         }
         break;
      case 19:
      case 20:
         if(cmd == this.confirmCommand) {
            byte amount;
            // Byte.parseByte throws for non-numeric text and for values above 127, and both cases
            // become 0 and are rejected; for example, "150" fails to parse, "120" parses but
            // exceeds 100, and "50" is accepted.
            try {
               amount = Byte.parseByte(this.firstField.getString());
            } catch (Exception e) {
                amount = 0;
            }
            if(amount > 0 && amount <= 100) {
               PacketBuffer packet;
               // Mode 19 writes the amount as one byte in packet 10926; mode 20 writes the app
               // channel and then the amount as two ints in packet 2025.
               if(this.mode == 19) {
                  packet = GameMain.newPacket(10926);
                  packet.writeByte(amount);
               } else {
                  packet = GameMain.newPacket(2025);
                  packet.writeInt(this.app.getChannel());
                  packet.writeInt(amount);
               }

               this.app.send(packet);
               GameCanvas.sceneBusy = true;
            } else {
               this.showError("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c, ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c m\u1ed9t s\u1ed1 nguy\u00ean gi\u1eefa 100-100.");
               return;
            }
         }
         break;
      case 21:
         if(cmd == this.confirmCommand) {
            // The text goes to the record screen reached through the GameCanvas instance, not
            // through the session.
            GameCanvas.getInstance().getRecordScreen().text = this.firstField.getString();
         }
         break;
      case 22:
         if(cmd == this.confirmCommand) {
            // Mode 22 is set only by configureFromRequest, which also fills the fields array that
            // submitFields reads.
            this.submitFields();
         }
      }

      // Every path without an early return ends here, including the back command and commands a
      // mode ignores.
      this.app.session.show();
   }

   // compares the GBK byte length against 12; the limit argument is not used
   private static boolean isTooLong(String text, int maxByteLen) {
      // A null text counts as within the limit; the callers here check for null or empty input
      // themselves.
      if(text == null) {
         return false;
      } else {
         try {
            return text.getBytes("GBK").length > 12;
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text.getBytes().length > 12;
         }
      }
   }

   /**
    * Uses substring search, so each entry in forbiddenChars matches anywhere in the text; the
    * callers check for null before calling.
    */
   private boolean containsForbiddenChar(String text) {
      for(int i = 0; i < this.forbiddenChars.length; ++i) {
         if(text.indexOf(this.forbiddenChars[i]) != -1) {
            return true;
         }
      }

      return false;
   }

   /**
    * The error is inserted above all other items; when one is already shown, index 0 is deleted
    * first so only the latest message remains.
    */
   private void showError(String message) {
      if(this.messageShown) {
         this.delete(0);
      }

      // Layout 1 is ImageItem.LAYOUT_LEFT; the message serves as both label and alt text, with no
      // image.
      this.insert(0, new ImageItem(message, (Image)null, 1, message));
      this.messageShown = true;
   }

   private void initEmoticons() {
      if(this.emoticonItems == null) {
         // One item per face image, each carrying the select command so that choosing it calls the
         // item-level commandAction below.
         this.emoticonItems = new ImageItem[GameImages.faceImages.length];

         for(int i = 0; i < GameImages.faceImages.length; ++i) {
            this.emoticonItems[i] = new ImageItem((String)null, GameImages.faceImages[i], 1, (String)null);
            this.emoticonItems[i].addCommand(this.selectCommand);
            this.emoticonItems[i].setItemCommandListener(this);
         }
      }

   }

   // appends the chosen emoticon as a two-digit code to the message text
   public final void commandAction(Command command, Item item) {
      // Items are matched by identity against emoticonItems, and the code is added after the
      // current text; for example, index 3 appends "μ03" and index 12 appends "μ12".
      for(int index = 0; index < GameImages.faceImages.length; ++index) {
         if(item == this.emoticonItems[index]) {
            this.secondField.setString(this.secondField.getString() + "\u03bc" + (index < 10?"0" + index:Integer.toString(index)));
            return;
         }
      }

   }

   /**
    * Builds a mode-22 layout from a packet read in this order: a short id, the title, optional
    * text shown only when non-empty, a byte field count, then for each field a label string and a
    * short maximum size, and finally a string kept in targetId.
    */
   public final void configureFromRequest(PacketBuffer buffer) {
      this.targetId = null;
      this.targetName = null;
      this.fields = null;
      this.mode = 22;
      this.messageShown = false;
      this.deleteAll();
      this.serverMessageId = buffer.readShort();
      this.setTitle(buffer.readString());
      String message;
      if((message = buffer.readString()) != null && message.length() > 0) {
         this.append(message);
      }

      byte fieldCount = buffer.readByte();
      this.fields = new TextField[fieldCount];

      for(int i = 0; i < fieldCount; ++i) {
         // Each field starts empty, with constraint 0 (ANY) and the maximum size read from the
         // packet.
         this.fields[i] = new TextField(buffer.readString(), "", buffer.readShort(), 0);
         this.append(this.fields[i]);
      }

      this.targetId = buffer.readString();
      this.addCommand(this.confirmCommand);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
      this.app.getDisplay().setCurrent(this);
      this.app.closing = true;
      this.app.session.keyReleased(0);
   }

   /**
    * Rejects the whole submission if any field is empty; otherwise replies with packet 10133,
    * holding the id, targetId, the field count and each field's text in order, mirroring the
    * request read by configureFromRequest.
    */
   private void submitFields() {
      int i;
      for(i = 0; i < this.fields.length; ++i) {
         if(this.fields[i].getString() == null || this.fields[i].getString().length() <= 0) {
            this.showError("\u0110\u1ea7u v\u00e0o kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
            return;
         }
      }

      PacketBuffer packet;
      (packet = GameMain.newPacket(10133)).writeShort(this.serverMessageId);
      packet.writeString(this.targetId);
      // The count fits in a byte because it was read as a byte in configureFromRequest.
      packet.writeByte((byte)this.fields.length);

      for(i = 0; i < this.fields.length; ++i) {
         packet.writeString(this.fields[i].getString());
      }

      this.app.send(packet);
   }
}
