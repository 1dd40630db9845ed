/*
 * Runs the pre-game screens of a MIDP game client: a main menu with an options overlay, a login
 * form, scrolling text pages, a server list, four-slot character selection, character creation, a
 * two-entry points service screen and three account security forms. For each screen GameCanvas
 * calls a paint method, a key handler and a pointer handler, and setSystemState switches between
 * screens. Server replies come back through onRoleListReceived and the on...Result methods, which
 * read a PacketBuffer and usually clear GameCanvas.sceneBusy. Handlers that send a request set
 * sceneBusy, and most key and pointer handlers return early while it is set, so input stays
 * blocked until the reply arrives. Pointer hit testing reads the shared game.mapTiles table, which
 * a paint method fills only when it finds the table null on a pointer-capable device, so each
 * screen must be painted once before its pointer handler reads the table.
 */
package unnamed;

import cn.jalbevik.mgup.client.ChannelInfo;
import cn.jalbevik.mgup.client.Encrypter;
import cn.jalbevik.mgup.client.Item2;
import cn.jalbevik.mgup.client.MessageInfo;
import cn.jalbevik.mgup.client.PacketBuffer;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Layout numbers are recomputed from GameCanvas screen size and UiLayout font metrics on every
 * paint. The exceptions are the page sizes and the scroll height, which are cached in fields the
 * first time a screen is painted and then reused.
 */
public final class AccountScreen {
	/**
	 * Row selected on the main menu, from 0 to menuItemCount - 1. On channel 1126 it is shifted
	 * past the third action before dispatch, so it is a screen row, not an action number.
	 */
	private int mainMenuCursor;
	/**
	 * Selected character slot, 0 to 3. It indexes roles and the four slot rectangles in
	 * game.mapTiles. The role-list reply points it at the slot whose timestamp equals
	 * loginData.lastTime.
	 */
	private int roleCursor;
	/**
	 * Focused row on the creation screen: 0 is the name, 1 the sex toggle and 2 the profession
	 * toggle. The up and down keys clamp it to this range.
	 */
	private int createFieldCursor;
	/**
	 * Indexed by sexIndex, which only ever holds 0 or 1 because every change uses (sexIndex + 1) %
	 * 2. The same index is written as a byte into the creation packet.
	 */
	private final String[] sexNames = { "Sex girl", "Sex boy" };

	private int sexIndex;
	/**
	 * Three descriptions, indexed by professionIndex on the creation screen and by the selected
	 * role's variant on the selection screen. professionIndex stays in range because it only
	 * changes modulo 3.
	 */
	private final String[] classDescriptions =
		{ "Chi\u00ea\u0301n binh: t\u00e2\u0301n c\u00f4ng va\u0300 pho\u0300ng thu\u0309 cao nh\u00e2\u0301t trong t\u00e2\u0301t ca\u0309 ca\u0301c ngh\u00ea\u0300. L\u01a1\u0323i th\u00ea\u0301 cu\u0309a ho\u0323 la\u0300 c\u00e2n chi\u00ea\u0301n, co\u0301 trang bi\u0323 vu\u0303 khi\u0301 t\u00e2\u0301n c\u00f4ng cao, a\u0301o gia\u0301p n\u0103\u0323ng. Co\u0301 s\u01b0\u0301c s\u00f4\u0301ng ma\u0323nh me\u0303 va\u0300 ki\u0303 n\u0103ng c\u00e2\u0323n chi\u00ea\u0301n h\u01b0\u0303u du\u0323ng.",
			"S\u00e1t th\u1ee7 c\u00f3 t\u00e2\u0301n c\u00f4ng nhanh va\u0300 t\u1ef7 l\u1ec7 n\u00e9 tr\u00e1nh c\u1ef1c cao , h\u1ecd co\u0301 kha\u0309 n\u0103ng t\u00e0ng h\u00ecnh v\u00e0 b\u1ea5t ng\u1edd du\u0300ng c\u00e1c k\u1ef9 n\u0103ng g\u00e2y ra thi\u1ec7t h\u1ea1i. \u0110\u1ec3 duy tr\u00ec ho\u1ea1t \u0111\u1ed9ng t\u00f4\u0301t, c\u00e1c thi\u1ebft b\u1ecb n\u1eb7ng \u0111\u00e3 \u0111\u01b0\u1ee3c b\u1ecf nh\u1ea1y c\u1ea3m, s\u1ee9c m\u1ea1nh v\u00e0 qu\u1ed1c ph\u00f2ng nh\u01b0 v\u1eady h\u01a1i \u00edt h\u01a1n !",
			"Warlock c\u00f3 ngu\u1ed3n n\u0103ng l\u01b0\u1ee3ng m\u1ea1nh nh\u1ea5t, phe\u0301p thu\u00e2\u0323t cu\u0309a ho\u0323 co\u0301 s\u01b0\u0301c ta\u0300n pha\u0301 l\u01a1\u0301n va\u0300 \u0111a da\u0323ng. Do chu\u0301 tro\u0323ng v\u00ea\u0300 ti\u00ea\u0300m n\u0103ng tri\u0301 tu\u00ea\u0323 n\u00ean s\u01b0\u0301c ma\u0323nh th\u00ea\u0309 ch\u00e2\u0301t va\u0300 pho\u0300ng thu\u0309 y\u00ea\u0301u nh\u00e2\u0301t trong ca\u0301c ngh\u00ea\u0300." };
	/**
	 * Name offered on the creation screen and sent in packet 10002. It is reset to a fixed prefix
	 * plus System.currentTimeMillis() % 100000 whenever an empty slot is chosen or the server
	 * reports a duplicate name. A clock value ending in ...1654321 gives the suffix 54321; the
	 * suffix is not zero-padded.
	 */
	public String generatedName;
	/**
	 * Profession choice, 0 to 2. It indexes classDescriptions and game.levelNames and is sent as
	 * the profession byte of the creation packet.
	 */
	private int professionIndex;
	/**
	 * Number of main menu rows, set per channel in the constructor. It is the modulus for cursor
	 * wrapping and the size of the menu's hit table. Except on channel 1126, it is also the
	 * divisor that slices the menu-word strip into rows.
	 */
	private byte menuItemCount;
	private Image backgroundImage;
	private Image menuWordImage;
	/**
	 * Loaded only on wide screens, and paintMainMenu reads it only under the same condition.
	 */
	private Image menuBlankImage;
	/**
	 * Non-null only on channel 1127; a non-null value is what makes drawWithLogo add the logo.
	 */
	private Image logoImage;
	private Image deleteImage;
	private Image selectBlankImage;
	/**
	 * Loaded only on wide screens, together with flashImage. paintMainMenu skips the flash when
	 * this is null.
	 */
	private Animation flashAnimation;
	private Image flashImage;

	/**
	 * Four character slots, null until the role list arrives; a null element is an empty slot.
	 * While the array itself is null, the selection screen shows a loading dialog and
	 * handleRoleSelectKey ignores every key.
	 */
	private CharacterSprite[] roles;
	/**
	 * Wrapped lines for the text page, filled by the help and about actions of the main menu.
	 */
	private String[] helpLines;
	/**
	 * Shared by two screens. On the text page it is the absolute index of the current line; in the
	 * options overlay it is the highlighted option row. The exit keys of both screens reset it to
	 * 0, so neither screen starts at the other's position.
	 */
	private int lineCursor;
	/**
	 * Distance of lineCursor below the first visible line, kept between 0 and helpPageSize - 1.
	 * paintNotice starts drawing at lineCursor - helpScrollOffset.
	 */
	private int helpScrollOffset;
	/**
	 * Holds -1 until the first paintNotice works out how many lines fit; after that the value is
	 * kept for the life of this object.
	 */
	private int helpPageSize;
	/**
	 * True after a down key. The first down press after an up press moves a whole page and later
	 * down presses move one line; the up key mirrors this.
	 */
	private boolean pagedDown;
	/**
	 * While true, the options overlay is drawn on top of the main menu, and both keys and taps go
	 * to the overlay instead of the menu.
	 */
	private boolean showingDetail;
	/**
	 * Labels for the options overlay: three on channel 1019 and seven otherwise. Row j toggles
	 * loginData.flags[j] for j < 3 and flags[j + 4] after that, so rows 3 to 6 use flags 7 to 10.
	 */
	private String[] roleMenuLabels;
	/**
	 * Pointer rectangles for the overlay: one per option row, plus two at the end for the confirm
	 * and back labels. They are built on the first overlay paint and dropped when the screen-size
	 * option changes.
	 */
	private int[][] detailHitRects;
	/**
	 * Messages that showNextMessage shows one after another; messageIndex counts how many have
	 * been shown.
	 */
	public Item2[] pendingMessages;

	/**
	 * Rows of the list screen when game.getSystemState2() returns 3; serverList supplies the rows
	 * in every other state.
	 */
	public MessageInfo[] serverEntries;
	GameCanvas game;
	/**
	 * Focused element on the login form: 0 name field, 1 password field, 2 save-password checkbox,
	 * and 3 to 5 the three button rows. loginSubFocus picks the left (0) or right (1) button of a
	 * button row.
	 */
	private int loginFocus;
	private int loginSubFocus;

	/**
	 * Three rows of two button labels; row k is focused when loginFocus is k + 3. Every button
	 * takes its width from the label at [0][0].
	 */
	private String[][] loginMenuLabels;
	private String helpTitle;
	/**
	 * Index of the next message to show. handleMessageKey reads the entry at messageIndex - 1, the
	 * one currently on screen.
	 */
	private int messageIndex;
	public ChannelInfo[] serverList;
	/**
	 * Absolute index of the selected row in serverRows.
	 */
	private int serverCursor;
	/**
	 * Position of the selected row inside the visible window, 0 to serverRowsVisible - 1. The
	 * first drawn row is serverCursor - serverScroll.
	 */
	public int serverScroll;
	/**
	 * Holds 0 until the first paintServerList computes how many rows fit.
	 */
	public int serverRowsVisible;
	/**
	 * Title, kind and status text for each row, copied from serverEntries or serverList. Setting
	 * it to null makes the next paint rebuild it and reset the cursor and scroll to 0.
	 * keyServerList ignores keys while it is null.
	 */
	private String[][] serverRows;
	/**
	 * Set when the selection screen is left with the back key.
	 */
	public boolean returnedToLobby;

	/**
	 * Two entries. The key handler acts on cursor values 0 and 1 and wraps the cursor by this
	 * length.
	 */
	private final String[] serviceMenuLabels;
	private byte serviceCursor;
	/**
	 * 0, 1 or 2, set by openRecovery. It picks the title, the field layout built by paintRecovery,
	 * which fields are masked and which packet the confirm key sends.
	 */
	private byte recoveryMode;
	private String[] recoveryTitles;
	private int recoveryCursor;
	/**
	 * Prompts, values and red notes for the security form. openRecovery sets all three to null and
	 * the next paintRecovery rebuilds them for the current mode, so the values exist only after
	 * that paint.
	 */
	private String[] recoveryPrompts;
	private String[] recoveryValues;
	private String[] recoveryNotes;
	/**
	 * Height of the whole form, measured on the first paint after openRecovery; 0 means it has not
	 * been measured yet.
	 */
	private int recoveryScrollHeight;
	/**
	 * Question list offered in a choice dialog. setSecurityQuestion copies the chosen entry into
	 * the form's question field.
	 */
	private String[] securityQuestions;
	private int securityQuestionIndex;

	/**
	 * Sets defaults, then picks channel-dependent labels, images and menu size. It reads
	 * game.gameClient right after GameCanvas.getInstance(), so the client must already exist at
	 * that point.
	 */
	public AccountScreen() {
		this.mainMenuCursor = 0;
		this.roleCursor = 0;
		this.createFieldCursor = 0;
		this.sexIndex = 0;
		this.generatedName = "";
		this.professionIndex = 0;
		this.menuItemCount = 7;
		this.roles = null;
		this.helpLines = null;
		this.lineCursor = 0;
		this.helpScrollOffset = 0;
		this.helpPageSize = -1;
		this.pagedDown = false;
		this.showingDetail = false;
		this.roleMenuLabels = null;
		this.detailHitRects = null;
		this.pendingMessages = null;
		this.serverEntries = null;
		this.game = null;
		this.loginFocus = 0;
		this.loginSubFocus = 0;
		this.loginMenuLabels = new String[][] {
				new String[] { "Th\u00e0nh vi\u00ean \u0111\u0103ng nh\u1eadp", "\u0110\u0103ng k\u00fd t\u00e0i kho\u1ea3n" },
				new String[] { "T\u00e0i kho\u1ea3n r\u00e0ng bu\u1ed9c", "Thay \u0111\u1ed5i m\u1eadt kh\u1ea9u" },
				new String[] { "M\u01a1\u0309 ra", "Qu\u00ean m\u1eadt kh\u1ea9u" } };
		this.helpTitle = "Tr\u1ee3 gi\u00fap";
		this.messageIndex = 0;
		this.serverList = null;
		this.serverRows = null;
		this.returnedToLobby = false;

		this.serviceMenuLabels = new String[] { "T\u00e0i kho\u1ea3n n\u1ea1p ti\u1ec1n",
				"V\u1ea5n tin s\u1ed1 d\u01b0" };
		this.serviceCursor = 0;
		this.recoveryMode = 0;
		this.recoveryTitles = new String[] { "T\u00e0i kho\u1ea3n r\u00e0ng bu\u1ed9c", "M\u01a1\u0309 ra",
				"Qu\u00ean m\u1eadt kh\u1ea9u" };
		this.recoveryPrompts = null;
		this.recoveryValues = null;
		this.recoveryNotes = null;
		this.recoveryScrollHeight = 0;
		this.securityQuestions = null;

		// The null assigned to game above is replaced here; every channel check below goes through
		// this instance.
		this.game = GameCanvas.getInstance();
		// Channel 1019 gets only the first three options. The other four options, and the flags 7
		// to 10 they toggle, appear only on other channels.
		if (game.gameClient.getChannel() == 1019) {
			roleMenuLabels = new String[] { "Bi\u1ec7t danh Show",
					"Ng\u01b0\u1eddi ch\u01a1i hi\u1ec3n th\u1ecb", "B\u1ea3n \u0111\u1ed3" };
		} else {
			roleMenuLabels = new String[] { "Bi\u1ec7t danh Show",
					"Ng\u01b0\u1eddi ch\u01a1i hi\u1ec3n th\u1ecb", "B\u1ea3n \u0111\u1ed3", "Thi\u1ebft b\u1ecb hi\u1ec7u qu\u1ea3",
					"Full Screen", "H\u00ecnh th\u1ee9c m\u1ea1ng", " Phi\u0301m Audio" };
		}
		backgroundImage = GameImages.loadFromResource("/image/bg-1.png");
		menuWordImage = GameImages.loadFromResource("/image/menu-word1.png");
		if (GameCanvas.wideScreen) {
			menuBlankImage = GameImages.loadFromResource("/image/menublank2.png");
		}
		deleteImage = GameImages.loadFromResource("/image/delete.png");
		selectBlankImage = GameImages
			.loadFromResource("/image/selectblank-4.png");
		// Only channel 1127 loads a logo. Its file name is built from the channel number, giving
		// /image/logo1127.png.
		if (game.gameClient.getChannel() == 1127) {
			logoImage = GameImages.loadFromResource("/image/logo"
				+ game.gameClient.getChannel() + ".png");
		}
		// On 1126 the six rows are mapped by handleMainMenuKey onto actions 0, 1 and 3 to 6. On
		// 1019 the nine rows reach actions 0 to 8, and other channels reach actions 0 to 6.
		if (game.gameClient.getChannel() == 1019) {
			menuItemCount = 9;
		} else if (game.gameClient.getChannel() == 1126) {
			menuItemCount = 6;
		} else {
			menuItemCount = 7;
		}
		// The flash image and its animation are loaded as a pair; paintMainMenu draws the image
		// through the animation.
		if (GameCanvas.wideScreen) {
			flashImage = GameImages.loadFromResource("/image/flashimg.png");
			flashAnimation = game.animationLoader.load("/action/flash.d");
		}
	}

	/**
	 * Fills the four character slots from a role-list reply: a count byte followed by that many
	 * sprites read by game.readSprite. The cursor lands on the slot whose timestamp equals
	 * loginData.lastTime, or on slot 0 when none matches. When the quick-start action set
	 * gameClient.joiningWorld, it continues at once: a filled slot is entered as if select were
	 * pressed, and an empty slot opens the creation screen with a fresh name. Otherwise it shows
	 * the selection screen (state 5).
	 */
	public final void onRoleListReceived(final PacketBuffer packet) {
		this.roles = new CharacterSprite[4];
		this.roleCursor = 0;
		System.gc();
		final byte count = packet.readByte();
		for (int i = 0; i < count; ++i) {
			this.roles[i] = this.game.readSprite(packet, false, true);
			// If several slots match, the later one wins, because the loop keeps overwriting
			// roleCursor.
			if (this.roles[i].timestamp == this.game.gameClient.loginData.lastTime) {
				this.roleCursor = i;
			}
		}
		if (this.game.gameClient.joiningWorld) {
			if (this.roles[this.roleCursor] != null) {
				this.handleRoleSelectKey(-5);
			} else {
				this.generatedName = "Hi\u00ea\u0323p si" + System.currentTimeMillis()
					% 100000L;
				this.game.setSystemState((byte) 6);
			}
			// Cleared here so that a later role list, for example after a back press, shows the
			// selection screen instead of entering again.
			this.game.gameClient.joiningWorld = false;
			return;
		}
		this.game.setSystemState((byte) 5);
	}

	/**
	 * Result byte 1 is answered with packet 10001, which carries the session id and then the user
	 * id. Any other value shows an error dialog and sends nothing.
	 */
	public final void onEnterWorldResult(final PacketBuffer packet) {
		if (packet.readByte() == 1) {
			final PacketBuffer request = GameMain.newPacket(10001);
			request.writeLong(this.game.gameClient.sessionId);
			request.writeLong(this.game.gameClient.userId);
			this.game.gameClient.send(request);
			return;
		}
		this.game.dialogBox
			.show(
				null,
				"Xin l\u1ed7i, t\u00ednh n\u0103ng n\u00e0y hi\u1ec7n t\u1ea1i \u0111ang kh\u00f4ng c\u00f3 s\u1eb5n, t\u1ef1 \u0111\u0103ng k\u00fd!",
				(byte) 11);
	}

	/**
	 * Handles the creation reply. Byte 0 is a failure followed by a reason string; any other value
	 * is success followed by the new character's sprite data. sceneBusy is cleared first, so the
	 * creation screen accepts keys again in both cases.
	 */
	public final void onCreateRoleResult(final PacketBuffer packet) {
		GameCanvas.sceneBusy = false;
		if (packet.readByte() == 0) {
			final String reason = packet.readString();
			// A reason containing the duplicate-name text gets a newly generated name and a dialog
			// that proposes it. Any other reason, including null, is shown with a retry hint;
			// StringBuffer.append(null) writes the text "null", so a missing reason still produces
			// a message.
			if (reason == null || reason.indexOf("T\u00ean tr\u00f9ng l\u1eb7p") == -1) {
				final MessageBox dialogBox = this.game.dialogBox;
				final StringBuffer sb = new StringBuffer().append(reason);
				dialogBox.show("Create Failed",
					sb.append("H\u00e3y th\u1eed l\u1ea1i sau!").toString(), (byte) 7);
				return;
			}
			this.generatedName = "Hi\u00ea\u0323p si" + System.currentTimeMillis()
				% 100000L;
			final MessageBox dialogBox2 = this.game.dialogBox;
			final StringBuffer sb2 = new StringBuffer()
				.append("Vai tr\u00f2 t\u00ean b\u1ea1n nh\u1eadp v\u00e0o \u0111\u00e3 c\u00f3 trong b\u1ea1n b\u00e8 s\u1eed d\u1ee5ng, khuy\u00ean b\u1ea1n n\u00ean s\u1eed d\u1ee5ng:");
			dialogBox2.show("Create Failed", sb2
				.append(this.generatedName).toString(), (byte) 7);
		} else {
			this.roles[this.roleCursor] = this.game.readSprite(packet, false,
				true);
			this.game.setSystemState((byte) 5);
		}
	}

	/**
	 * Result 5 is treated as success; any other byte is shown in a dialog as an error code.
	 * sceneBusy, set by requestDeleteRole, is cleared before either path.
	 */
	public final void onDeleteRoleResult(final PacketBuffer packet) {
		GameCanvas.sceneBusy = false;
		final byte result = packet.readByte();
		switch (result) {
			case 5:
				// Every saved slot whose id equals the deleted character's timestamp is reset: its
				// id becomes 0 and all 3 x 8 grid entries become 0. The timestamp must be read
				// before roles[roleCursor] is nulled below, which is why this loop comes first.
				final SaveData saveData = this.game.gameClient.loginData;
				final long slotId = this.roles[this.roleCursor].timestamp;
				for (int i = 0; i < 4; ++i) {
					if (saveData.slotIds[i] == slotId) {
						saveData.slotIds[i] = 0L;
						for (int j = 0; j < 3; ++j) {
							for (int k = 0; k < 8; ++k) {
								saveData.slotGrids[i][j][k] = 0;
							}
						}
					}
				}
				// A null slot is shown as empty on the selection screen, and selecting it opens
				// creation.
				this.roles[this.roleCursor] = null;
				return;
			default:
				final MessageBox dialogBox = this.game.dialogBox;
				final StringBuffer sb = new StringBuffer()
					.append("H\u1ee7y b\u1ecf vai tr\u00f2 c\u1ee7a l\u1ed7i th\u1eddi, xin vui l\u00f2ng th\u1eed l\u1ea1i sau L\u1ed7i code!:");
				sb.append(result);
				dialogBox.show("Xo\u00e1 th\u1ea5t b\u1ea1i", sb.toString(), (byte) 7);
				return;
		}
	}

	/**
	 * Draws the centered background, with the logo when one was loaded, and puts a dialog with
	 * text s on top. On channel 1019 the background is raised to leave room below it for the menu
	 * panel that paintMainMenu places there. For a 320-pixel screen, a 200-pixel background and a
	 * 60-pixel menu-word image, the top is (320 - 200 - 76 - 10) >> 1 = 17.
	 */
	public final void paintLoading(final String s, final Graphics graphics) {
		final int height = this.menuWordImage.getHeight() + 16;
		int n;
		int n2;
		if (this.game.gameClient.getChannel() == 1019) {
			n = GameCanvas.getScreenWidth()
				- this.backgroundImage.getWidth() >> 1;
			n2 = GameCanvas.getScreenHeight()
				- this.backgroundImage.getHeight() - height - 10 >> 1;
		} else {
			n = GameCanvas.getScreenWidth()
				- this.backgroundImage.getWidth() >> 1;
			n2 = GameCanvas.getScreenHeight()
				- this.backgroundImage.getHeight() >> 1;
		}
		this.drawWithLogo(this.backgroundImage, n, n2, graphics);
		graphics.setColor(16777215);
		UiDraw.drawDialog(s, graphics);
	}

	/**
	 * Paints the login form: name field, masked password field, save-password checkbox and three
	 * rows of two buttons. On a pointer device with no hit table it also records nine rectangles
	 * in game.mapTiles. Rows 0 and 1 are the fields, row 2 the checkbox, and rows 3 + 2k and 4 +
	 * 2k the left and right buttons of button row k, which is the layout pointerAccount decodes.
	 */
	public final void paintAccount(final Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameCanvas.getScreenWidth(),
			GameCanvas.getScreenHeight());
		UiDraw.drawBannerText("Th\u00e0nh vi\u00ean \u0111\u0103ng nh\u1eadp", 0, 0, graphics);
		final int height = GameImages.titleBlank.getHeight();
		final int screenWidth = GameCanvas.getScreenWidth();
		// n is the height of the content panel between the title strip and the soft-key bar.
		final int n = GameCanvas.getScreenHeight() - height
			- (GameImages.menuWord.getHeight() + 6);
		UiDraw.drawNineSlice(0, height, screenWidth, n,
			GameImages.messageBlank, 0, 0, GameImages.messageBlank
					.getWidth(), GameImages.messageBlank.getHeight(),
			graphics);
		// The left soft-key label changes while focus is on rows 0 to 2, because on those rows
		// handleLoginKey treats the left soft key (-6) as a direct login.
		if (this.loginFocus < 3) {
			UiDraw.drawLabelPair("\u0110\u0103ng nh\u00e2\u0323p", "Quay tr\u1edf l\u1ea1i", graphics);
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 3, 17,
				graphics);
		} else {
			UiDraw.drawLabelPair("X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", graphics);
		}
		boolean b = false;
		if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
			this.game.mapTiles = new int[9][4];
			b = true;
		}
		final int n2 = UiLayout.font.stringWidth("T\u00ean:") + 5;
		// Gap between rows: a seventh of the panel height less 10, capped at 12. A 200-pixel panel
		// gives min(190 / 7, 12) = min(27, 12) = 12.
		final int n3 = Math.min((n - 10) / 7, 12);
		int n4 = height + (n3 + 5);
		final int n5 = screenWidth - 56;
		final byte lineHeight = UiLayout.lineHeight;
		// Two field rows. The clip is reset on each pass because the text inside a field is
		// clipped to that field's box.
		for (int i = 0; i < 2; ++i) {
			graphics.setClip(0, 0, GameCanvas.getScreenWidth(),
				GameCanvas.getScreenHeight());
			if (this.loginFocus == i) {
				UiDraw.drawIcon(10, n4 + 3, graphics);
			}
			UiDraw.fillPanel(n2 + 28, n4, n5 - n2,
				UiLayout.lineHeight - 2, graphics);
			if (b) {
				game.mapTiles[i][0] = n2 + 28;
				game.mapTiles[i][1] = n4;
				game.mapTiles[i][2] = n5 - n2;
				game.mapTiles[i][3] = UiLayout.lineHeight - 2;
			}
			graphics.setColor(0);
			if (i == 0) {
				graphics.drawString("T\u00ean:", 28, n4, 20);
				graphics.setClip(n2 + 28, n4, n5 - n2,
					UiLayout.lineHeight - 2);
				graphics.drawString(
					this.game.gameClient.loginData.playerName, n2 + 28 + 5, n4,
					20);
			} else {
				graphics.drawString("M\u1eadt kh\u1ea9u:", 28, n4, 20);
				graphics.setClip(n2 + 28, n4, n5 - n2,
					UiLayout.lineHeight - 2);
				// The stored text is not drawn here: one asterisk is placed for each character of
				// loginData.nickname, each one asterisk-width further right.
				for (int j = 0; j < this.game.gameClient.loginData.nickname
					.length(); ++j) {
					graphics.drawString("*", n2 + 28 + 5 + j
						* UiLayout.font.stringWidth("*"), n4, 20);
				}
			}
			n4 += lineHeight + n3;
		}
		graphics.setClip(0, 0, GameCanvas.getScreenWidth(),
			GameCanvas.getScreenHeight());
		// Narrow screens pull the checkbox and the buttons up by 5 pixels each so they fit.
		if (!GameCanvas.wideScreen) {
			n4 -= 5;
		}
		final int n6 = GameCanvas.getScreenWidth()
			- GameImages.selectBlank.getWidth() - 5;
		final int n7 = n6 - UiLayout.font.stringWidth("L\u01b0u v\u1edbi t\u00ean m\u1eadt kh\u1ea9u") >> 1;
		// selectBlankImage is the checked look and GameImages.selectBlank the unchecked one. The
		// checkbox and its label are centered as a group with a 5-pixel gap, using the unchecked
		// image's width.
		graphics.drawImage(this.game.gameClient.loginData.savePassword ? this.selectBlankImage
			: GameImages.selectBlank, n7, n4, 20);
		graphics
			.drawString("L\u01b0u v\u1edbi t\u00ean m\u1eadt kh\u1ea9u", n7
				+ GameImages.selectBlank.getWidth() + 5, n4, 20);
		if (this.loginFocus == 2) {
			UiDraw.drawIcon(n7 - 18, n4 + 3, graphics);
		}
		if (b) {
			game.mapTiles[2][0] = n7;
			game.mapTiles[2][1] = n4;
			game.mapTiles[2][2] = this.selectBlankImage.getWidth();
			game.mapTiles[2][3] = this.selectBlankImage.getHeight();
		}
		int n11 = n4 + (lineHeight + n3);
		if (!GameCanvas.wideScreen) {
			n11 -= 5;
		}
		// n8 is the gap between the two buttons of a row and n9 the shared button width. The pair
		// is centered, but a left margin under 18 pixels is forced to 18, or to 2 on channel 1019.
		// On a 240-pixel wide screen with an 80-pixel label, n9 = 100, the total is 220 and the
		// margin of 10 becomes 18.
		final byte n8 = (byte) (this.game.gameClient.getChannel() == 1019 ? 10 : 20);
		final int n9 = UiLayout.font
			.stringWidth(this.loginMenuLabels[0][0])
			+ (GameCanvas.wideScreen ? 20 : 10);
		final int totalWidth = (n9 << 1) + n8;
		int n10;
		if ((n10 = GameCanvas.getScreenWidth() - totalWidth >> 1) < 18) {
			n10 = (byte) (this.game.gameClient.getChannel() == 1019 ? 2 : 18);
		}
		// n12 is the step between button rows and buttonHeight the drawn height, which leaves 8
		// pixels between rows on wide screens and 2 on narrow ones.
		final int n12 = UiLayout.lineHeight
			+ (GameCanvas.wideScreen ? 12 : 2);
		final int buttonHeight = n12 - (GameCanvas.wideScreen ? 8 : 2);
		for (int k = 0; k < 3; ++k) {
			// The focus icon goes to the left of whichever button loginSubFocus selects. Channel
			// 1019 shows no icon on button rows.
			if (this.loginFocus == k + 3
				&& this.game.gameClient.getChannel() != 1019) {
				UiDraw.drawIcon(n10 - 18 + (n9 + n8) * this.loginSubFocus, n11
					+ (buttonHeight - GameImages.frameImage.getHeight() >> 1), graphics);
			}
			graphics.setColor(0);
			drawButton(this.loginMenuLabels[k][0], n10 + 0, n11, n9,
				buttonHeight,
				this.loginFocus == k + 3 && this.loginSubFocus == 0,
				graphics);
			drawButton(this.loginMenuLabels[k][1], n10 + (n9 + n8), n11, n9,
				buttonHeight,
				this.loginFocus == k + 3 && this.loginSubFocus == 1,
				graphics);
			if (b) {
				game.mapTiles[3 + (k << 1)][0] = n10;
				game.mapTiles[3 + (k << 1)][1] = n11;
				game.mapTiles[3 + (k << 1)][2] = n9;
				game.mapTiles[3 + (k << 1)][3] = buttonHeight;
				game.mapTiles[4 + (k << 1)][0] = n10 + (n9 + n8);
				game.mapTiles[4 + (k << 1)][1] = n11;
				game.mapTiles[4 + (k << 1)][2] = n9;
				game.mapTiles[4 + (k << 1)][3] = buttonHeight;
			}
			n11 += n12;
		}
		if (GameCanvas.sceneBusy) {
			graphics.setColor(16777215);
			UiDraw.drawDialog(null, graphics);
		}
	}

	/**
	 * Draws a stretched button. When b is true it uses the menuSelect skin with white text;
	 * otherwise it uses the menuBlank skin with blue (0x0000FF) text. The label is centered
	 * horizontally (anchor 17 is TOP | HCENTER) and vertically inside the box.
	 */
	private static void drawButton(final String s, final int n,
			final int n2, final int n3, final int n4, final boolean b,
			final Graphics graphics) {
		if (!b) {
			graphics.setColor(255);
			UiDraw.drawNineSlice(n, n2, n3, n4, GameImages.menuBlank, 0, 0,
				GameImages.menuBlank.getWidth(),
				GameImages.menuBlank.getHeight(), graphics);
		} else {
			graphics.setColor(16777215);
			UiDraw.drawNineSlice(n, n2, n3, n4, GameImages.menuSelect, 0, 0,
				GameImages.menuSelect.getWidth(), GameImages.menuSelect
					.getHeight(), graphics);
		}
		graphics
			.drawString(s, n + (n3 >> 1),
				n2 + (n4 - UiLayout.font.getHeight() >> 1), 17);
	}

	/**
	 * Handles keys on the login form and does nothing while sceneBusy is set. The loop serves one
	 * case: any unlisted key on the name or password field is rewritten to -5 and run again, so
	 * pressing a key opens the input form. Every other path returns after one pass.
	 */
	public final void handleLoginKey(int n) {
		while (true) {
			if (GameCanvas.sceneBusy) {
				return;
			}
			switch (n) {
				case -7: {
					this.game.setSystemState((byte) 2);
					return;
				}
				case -6:
				case -5: {
					// On rows 0 to 2 the left soft key jumps focus to the first button row and
					// logs in directly. When the network check fails, sceneBusy is set instead and
					// nothing is sent.
					if (this.loginFocus < 3 && n == -6) {
						this.loginFocus = 3;
						if (!this.game.checkNetwork()) {
							GameCanvas.sceneBusy = true;
							return;
						}
						submitLogin();
						return;
					}
					// Select acts on the focused row. Row 0 opens the name form prefilled with the
					// stored name, row 1 opens an empty password form and row 2 flips
					// save-password. Rows 3 to 5 first require game.checkNetwork() and then run
					// the left or right action of the focused button.
					switch (this.loginFocus) {
						case 0: {
							final InputForm inputForm = this.game.gameClient.inputForm;
							inputForm
								.configure(
									"Th\u00e0nh vi\u00ean \u0111\u0103ng nh\u1eadp",
									(byte) 2,
									new String[] {
										this.game.gameClient.loginData.playerName,
										"" });
							return;
						}
						case 1: {
							final InputForm inputForm2 = this.game.gameClient.inputForm;
							inputForm2.configure("Th\u00e0nh vi\u00ean \u0111\u0103ng nh\u1eadp",
								(byte) 5,
								new String[] { "", "" });
							return;
						}
						case 2: {
							final SaveData saveData = this.game.gameClient.loginData;
							saveData.savePassword = !saveData.savePassword;
							return;
						}
						// Left button logs in; right button opens the registration form.
						case 3: {
							if (!this.game.checkNetwork()) {
								GameCanvas.sceneBusy = true;
								return;
							}
							if (this.loginSubFocus == 0) {
								this.submitLogin();
								return;
							}
							final InputForm inputForm3 = this.game.gameClient.inputForm;
							inputForm3.configure("\u0110\u0103ng k\u00fd t\u00e0i kho\u1ea3n",
								(byte) 1, null);
							return;
						}
						// Left button opens security form mode 0; right button opens the
						// change-password form.
						case 4: {
							if (!this.game.checkNetwork()) {
								GameCanvas.sceneBusy = true;
								return;
							}
							if (this.loginSubFocus == 0) {
								this.openRecovery(0);
								return;
							}
							final InputForm inputForm4 = this.game.gameClient.inputForm;
							inputForm4.configure("Thay \u0111\u1ed5i m\u1eadt kh\u1ea9u",
								(byte) 4,
								new String[] { "", "" });
							return;
						}
						// Left and right buttons open security form modes 1 and 2.
						case 5: {
							if (!this.game.checkNetwork()) {
								GameCanvas.sceneBusy = true;
								return;
							}
							if (this.loginSubFocus == 0) {
								this.openRecovery(1);
								return;
							}
							this.openRecovery(2);
							return;
						}
						default:
							return;
					}
				}
				case -4:
				case -3: {
					// Left and right only switch buttons on button rows. With two buttons, (x + 1)
					// % 2 flips between 0 and 1 in either direction.
					if (this.loginFocus > 2) {
						this.loginSubFocus = (this.loginSubFocus + 1) % 2;
						return;
					}
					break;
				}
				case -2: {
					// Down stops at row 5 and up stops at row 0; focus does not wrap.
					if (this.loginFocus < 5) {
						++this.loginFocus;
						return;
					}
					break;
				}
				case -1: {
					if (this.loginFocus > 0) {
						--this.loginFocus;
						// Landing on row 1 resets loginSubFocus to 0, so the next visit to a
						// button row starts on its left button.
						if (this.loginFocus == 1) {
							this.loginSubFocus = 0;
							return;
						}
					}
					break;
				}
				default: {
					// any other key on the text fields acts like select
					if (this.loginFocus < 2) {
						n = -5;
						continue;
					}
					break;
				}
			}
			return;
		}
	}

	/**
	 * Sends the stored name and password through gameClient.sendPurchase and shows a progress
	 * request, or explains which field is empty. On channel 1019 it first requires
	 * hasLoggedInUser(), which on failure starts an external login and blocks input. The name is
	 * checked before the password, so with both empty only the name message appears.
	 */
	private void submitLogin() {
		if (this.game.gameClient.getChannel() == 1019 && !this.hasLoggedInUser()) {
			return;
		}
		if (this.game.gameClient.loginData.playerName.length() > 0
			&& this.game.gameClient.loginData.nickname.length() > 0) {
			this.game.gameClient.sendPurchase(
				this.game.gameClient.loginData.playerName,
				this.game.gameClient.loginData.nickname, false,
				this.game.gameClient.loginData.extra, this.game.customerId,
				this.game.md5Code);
			this.game.gameClient.sendRequest("K\u1ebft n\u1ed1i v\u1edbi web sex ...");
		} else if (this.game.gameClient.loginData.playerName.length() <= 0) {
			final MessageBox dialogBox = this.game.dialogBox;
			dialogBox.show("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c",
				"T\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c 3-10 ch\u1eef s\u1ed1 v\u00e0 ch\u1eef c\u00e1i",
				(byte) 11);
		} else {
			final MessageBox dialogBox2 = this.game.dialogBox;
			dialogBox2.show("\u0110\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c",
				"M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c 3-10 ch\u1eef s\u1ed1 v\u00e0 ch\u1eef c\u00e1i",
				(byte) 11);
		}
	}

	/**
	 * Maps a tap on the login form to the key logic. A tap on the soft-key rectangle
	 * UiLayout.itemRects[1] acts as select, but only on rows 0 to 2. A tap on a new target only
	 * moves focus, and a tap on the focused one selects it. Button rectangle i decodes to row (i -
	 * 3) / 2 + 3 and side (i - 3) % 2, so i = 6 gives row 4, right button.
	 */
	public final void pointerAccount(final int n, final int n2) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		if (UiDraw.isInRect(n, n2, UiLayout.itemRects[1][0],
			UiLayout.itemRects[1][1], UiLayout.itemRects[1][2],
			UiLayout.itemRects[1][3])) {
			if (this.loginFocus < 3) {
				this.handleLoginKey(-5);
			}
			return;
		}
		// game.mapTiles must hold the nine rectangles from paintAccount at this point; the first
		// rectangle that contains the tap wins.
		for (int i = 0; i < this.game.mapTiles.length; ++i) {
			if (UiDraw.isInRect(n, n2, this.game.mapTiles[i][0],
				this.game.mapTiles[i][1], this.game.mapTiles[i][2],
				this.game.mapTiles[i][3])) {
				if (i < 3) {
					if (i == this.loginFocus) {
						this.handleLoginKey(-5);
						return;
					}
					this.loginFocus = i;
					return;
				} else {
					final int n3 = i - 3;
					final int n4 = n3 / 2 + 3;
					final int n5 = n3 % 2;
					if (n4 == this.loginFocus && n5 == this.loginSubFocus) {
						this.handleLoginKey(-5);
						return;
					}
					this.loginFocus = n4;
					this.loginSubFocus = n5;
					return;
				}
			}
		}
	}

	/**
	 * Keys in the options overlay. Both soft keys close it and reset lineCursor. Select, left and
	 * right all flip the option under the cursor, so left and right do not pick a direction. Rows
	 * 0 to 2 flip flags[row] directly.
	 */
	private void handleDetailKey(final int n) {
		switch (n) {
			case -7:
			case -6: {
				this.lineCursor = 0;
				this.showingDetail = false;
				return;
			}
			case -5:
			case -4:
			case -3: {
				switch (this.lineCursor) {
					case 3: {
						final SaveData saveData2 = this.game.gameClient.loginData;
						saveData2.flags[7] = !saveData2.flags[7];
						return;
					}
					// The screen-size option also resizes the screen and drops both hit tables, so
					// the next paints rebuild them at the new size.
					case 4: {
						final SaveData saveData3 = this.game.gameClient.loginData;
						saveData3.flags[8] = !saveData3.flags[8];
						this.game.updateScreenSize();
						this.detailHitRects = null;
						this.game.mapTiles = null;
						return;
					}
					case 5: {
						final SaveData saveData4 = this.game.gameClient.loginData;
						saveData4.flags[9] = !saveData4.flags[9];
						return;
					}
					// Switching the audio option off also stops and releases any current audio
					// player.
					case 6: {
						final boolean[] flags = this.game.gameClient.loginData.flags;
						flags[10] = !this.game.gameClient.loginData.flags[10];
						final boolean[] flags2 = this.game.gameClient.loginData.flags;
						if (!flags2[10] && this.game.audioPlayer != null) {
							this.game.audioPlayer.stop();
							this.game.audioPlayer = null;
							return;
						}
						return;
					}
					default: {
						final SaveData saveData = this.game.gameClient.loginData;
						saveData.flags[this.lineCursor] = !saveData.flags[this.lineCursor];
						return;
					}
				}
			}
			case -2: {
				// Up and down clamp to the option rows and do not wrap.
				if (this.lineCursor + 1 < this.roleMenuLabels.length) {
					++this.lineCursor;
					return;
				}
				break;
			}
			case -1: {
				if (this.lineCursor > 0) {
					--this.lineCursor;
					return;
				}
				break;
			}
		}
	}

	/**
	 * Draws the scrolling text page under helpTitle. It starts at line lineCursor -
	 * helpScrollOffset, draws up to helpPageSize lines and adds a scroll bar only when the text is
	 * longer than one page.
	 */
	public final void paintNotice(final Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameCanvas.getScreenWidth(),
			GameCanvas.getScreenHeight());
		UiDraw.drawBannerText(this.helpTitle, 0, 0, graphics);
		final int height = GameImages.titleBlank.getHeight();
		final int screenWidth = GameCanvas.getScreenWidth();
		final int n = GameCanvas.getScreenHeight() - height
			- (GameImages.menuWord.getHeight() + 6);
		UiDraw.drawNineSlice(0, height, screenWidth, n,
			GameImages.messageBlank, 0, 0, GameImages.messageBlank
					.getWidth(), GameImages.messageBlank.getHeight(),
			graphics);
		int i = height + 12;
		// Computed once: the height left below the first line, divided by lineHeight - 1. A
		// 320-pixel screen with 20-pixel title and menu-word images and lineHeight 17 gives (320 -
		// 32 - 26) / 16 = 16 lines.
		if (this.helpPageSize == -1) {
			this.helpPageSize = (GameCanvas.getScreenHeight() - i - (GameImages.menuWord
					.getHeight() + 6))
				/ (UiLayout.lineHeight - 1);
		}
		int n2;
		if ((n2 = this.lineCursor - this.helpScrollOffset) < 0) {
			n2 = 0;
		}
		graphics.setColor(0);
		for (int j = n2; j < n2 + this.helpPageSize && this.helpLines != null
			&& j < this.helpLines.length; ++j) {
			UiDraw.drawColoredText(this.helpLines[j], 8, i, 0, graphics);
			i += UiLayout.lineHeight - 2;
		}
		// The bar is given the first visible line as its position and helpLines.length -
		// helpPageSize + 1 as the number of positions.
		if (this.helpLines != null && this.helpPageSize < this.helpLines.length) {
			UiDraw
				.drawIndexedBar(0 + screenWidth
					- 8, GameImages.titleBlank.getHeight() + 8, 7,
					n - 17, this.lineCursor - this.helpScrollOffset,
					this.helpLines.length - this.helpPageSize + 1, graphics);
		}
		UiDraw.drawLabelPair(null, "Quay tr\u1edf l\u1ea1i", graphics);
	}

	public final void keyNotice(final int n) {
		switch (n) {
			case -7: {
				this.game.setSystemState((byte) 2);
				this.lineCursor = 0;
				this.helpScrollOffset = 0;
				this.pagedDown = false;
				break;
			}
			case -2: {
				if (!this.pagedDown) {
					for (int i = 0; i < this.helpPageSize; ++i) {
						if (this.helpLines != null
							&& this.lineCursor < this.helpLines.length - 1) {
							++this.lineCursor;
							if (this.helpScrollOffset < this.helpPageSize - 1) {
								++this.helpScrollOffset;
							}
						}
					}
				} else if (this.helpLines != null && this.lineCursor < this.helpLines.length - 1) {
					++this.lineCursor;
					if (this.helpScrollOffset < this.helpPageSize - 1) {
						++this.helpScrollOffset;
					}
				}
				this.pagedDown = true;
				break;
			}
			case -1: {
				if (this.pagedDown) {
					for (int j = 0; j < this.helpPageSize; ++j) {
						if (this.lineCursor > 0) {
							--this.lineCursor;
							if (this.helpScrollOffset > 0) {
								--this.helpScrollOffset;
							}
						}
					}
				} else if (this.lineCursor > 0) {
					--this.lineCursor;
					if (this.helpScrollOffset > 0) {
						--this.helpScrollOffset;
					}
				}
				this.pagedDown = false;
				break;
			}
		}
	}

	/**
	 * Wraps each string to the screen width less 25 pixels and appends the pieces to vector.
	 * Continuation lines get a leading space, so they appear indented under the first line of
	 * their item.
	 */
	private static void appendWrapped(final String[] array, final Vector vector) {
		for (int i = 0; i < array.length; ++i) {
			final String[] wrapText = UiDraw.wrapText(array[i],
				GameCanvas.getScreenWidth() - 25, UiLayout.font);
			for (int j = 0; j < wrapText.length; ++j) {
				if (j == 0) {
					vector.addElement(wrapText[j]);
				} else {
					vector.addElement(" " + wrapText[j]);
				}
			}
		}
	}

	/**
	 * Keys on the main menu; while the options overlay is open every key goes to handleDetailKey
	 * instead. Select or the left soft key runs the current row's action. Up and down wrap around
	 * menuItemCount: with 7 rows, up from row 0 gives (0 + 7 - 1) % 7 = 6.
	 */
	public final void handleMainMenuKey(final int key) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		if (!this.showingDetail) {
			switch (key) {
				case -6:
				case -5: {
					// gameClient.busy is cleared before any action; only the quick-start path
					// without stored credentials sets it again.
					this.game.gameClient.busy = false;
					int b;
					// channel 1126 hides the third menu entry
					if (this.game.gameClient.getChannel() == 1126
						&& this.mainMenuCursor >= 2) {
						b = this.mainMenuCursor + 1;
					} else {
						b = this.mainMenuCursor;
					}
					switch (b) {
						// Quick start. With a stored name but no stored password it asks through
						// dialog type 34 and goes no further. Otherwise it sets joiningWorld, so
						// that onRoleListReceived later enters or creates a character without
						// showing the selection screen, and forces save-password on. It then logs
						// in with the stored credentials, or with null credentials and the auto
						// flag true when either one is missing.
						case 0: {
							this.serverRows = null;
							if (this.game.gameClient.loginData.playerName.length()
								> 0
								&& this.game.gameClient.loginData.nickname
									.length() <= 0) {
								final MessageBox dialogBox = this.game.dialogBox;
								dialogBox
									.show(
										"Kh\u00f4ng c\u00f3 m\u1eadt kh\u1ea9u",
										"H\u1ec7 th\u1ed1ng kh\u00f4ng th\u1ec3 t\u00ecm th\u1ea5y m\u1eadt kh\u1ea9u \u0111\u0103ng nh\u1eadp cu\u1ed1i c\u00f9ng c\u1ee7a b\u1ea1n, b\u1ea1n mu\u1ed1n t\u1ea1o l\u1ea1i t\u00e0i kho\u1ea3n game?",
										(byte) 34);
								return;
							}
							if (this.game.gameClient.getChannel() == 1019
								&& !this.hasLoggedInUser()) {
								return;
							}
							if (!this.game.checkNetwork()) {
								GameCanvas.sceneBusy = true;
								return;
							}
							this.game.gameClient.joiningWorld = true;
							this.game.gameClient.loginData.savePassword = true;
							this.game.gameClient.sendRequest("K\u1ebft n\u1ed1i v\u1edbi web sex ...");
							if (this.game.gameClient.loginData.playerName.length()
								> 0
								&& this.game.gameClient.loginData.nickname
									.length() > 0) {
								this.game.gameClient
									.sendPurchase(
										this.game.gameClient.loginData.playerName,
										this.game.gameClient.loginData.nickname,
										false,
										this.game.gameClient.loginData.extra,
										this.game.customerId,
										this.game.md5Code);
								return;
							}
							this.game.gameClient.busy = true;
							this.game.gameClient.sendPurchase(null, null, true,
								this.game.gameClient.loginData.extra,
								this.game.customerId, this.game.md5Code);
							return;
						}
						// Login. On channel 1126 it passes -6 to handleLoginKey without opening
						// the form. Elsewhere it opens the form (state 9), with focus on the login
						// button when both credentials are stored.
						case 1: {
							this.serverRows = null;
							this.game.gameClient.joiningWorld = false;
							if (this.game.gameClient.getChannel() == 1126) {
								this.handleLoginKey(-6);
								return;
							}
							this.game.setSystemState((byte) 9);
							if (this.game.gameClient.loginData.playerName.length()
								> 0
								&& this.game.gameClient.loginData.nickname
									.length() > 0) {
								this.loginFocus = 3;
								this.loginSubFocus = 0;
								return;
							}
							return;
						}
						// Registration form, shown only after the network check passes.
						case 2: {
							if (!this.game.checkNetwork()) {
								GameCanvas.sceneBusy = true;
								return;
							}
							final InputForm inputForm = this.game.gameClient.inputForm;
							inputForm.configure("\u0110\u0103ng k\u00fd t\u00e0i kho\u1ea3n", (byte) 1,
								null);
							this.game.gameClient.joiningWorld = false;
							return;
						}
						// On channel 1019 this opens state 10. Elsewhere it opens the MIDlet's
						// home URL and shows an error dialog if that throws.
						case 3: {
							if (!this.game.checkNetwork()) {
								GameCanvas.sceneBusy = true;
								return;
							}
							if (this.game.gameClient.getChannel() == 1019) {
								this.game.setSystemState((byte) 10);
								return;
							}
							try {
								this.game.gameClient
									.openUrl(GameMain.getMidlet().getHomeUrl());
							} catch (Exception ex) {
								final MessageBox dialogBox2 = this.game.dialogBox;
								dialogBox2
									.show(
										null,
										"M\u1edf tr\u00ecnh duy\u1ec7t, h\u00e3y ki\u1ec3m tra c\u00e1c thi\u1ebft l\u1eadp m\u1ea1ng!",
										(byte) 11);
							}
							return;
						}
						// Builds the help page: three numbered headers, each followed by its
						// wrapped items. The lines are copied from the Vector into helpLines and
						// the text page is shown (state 8).
						case 4: {
							final Vector vector = new Vector();
							vector.addElement("\u042f9 1. Game Log: \u03a8");
							appendWrapped(new String[] {
								"1. Theo c\u00e1c c\u00e0i \u0111\u1eb7t ri\u00eang \u0111i\u1ec7n tho\u1ea1i c\u1ee7a h\u1ecd Ch\u1ecdn Net ho\u1eb7c thi\u1ebft l\u1eadp m\u1ea1ng Wap.",
								"2. \u0110\u1ec3 \u0111\u01b0\u1ee3c \u0111\u0103ng k\u00fd, nh\u1eadp t\u00ean ng\u01b0\u1eddi d\u00f9ng v\u00e0 m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n v\u00e0 th\u00f4ng tin \u0111\u0103ng k\u00fd kh\u00e1c.",
								"3 Ch\u1ecdn c\u00e1c m\u00e1y ch\u1ee7 d\u00f2ng., T\u1ea1o ra m\u1ed9t vai tr\u00f2 m\u1edbi, l\u1ef1a ch\u1ecdn ngh\u1ec1 nghi\u1ec7p v\u00e0 gi\u1edbi t\u00ednh, nh\u1eadp t\u00ean ng\u01b0\u1eddi d\u00f9ng.",
								"4 v\u00e0o c\u00e1c kinh nghi\u1ec7m ch\u01a1i game.." },
								vector);
							vector.addElement("\u042f9 2 c\u01a1 b\u1ea3n ho\u1ea1t \u0111\u1ed9ng.: \u03a8");
							appendWrapped(new String[] {
								"1. C\u00e1c ph\u00edm m\u0169i t\u00ean tr\u00ean c\u00e1c con s\u1ed1 t\u01b0\u01a1ng \u1ee9ng c\u1ee7a c\u00e1c phong tr\u00e0o.",
								"Left the software pop-up system menu, n\u00fat OK \u0111\u1ec3 xa\u0301c nh\u00e2\u0323n, phi\u0301m cho\u0323n pha\u0309i \u0111e\u0309 tr\u01a1\u0309 la\u0323i ho\u0103\u0323c thoa\u0301t",
								"3. C\u00e1c ph\u00edm s\u1ed1 1-8 t\u01b0\u01a1ng \u1ee9ng v\u1edbi t\u1ea5t c\u1ea3 c\u00e1c lo\u1ea1i ph\u00edm t\u1eaft: t\u1ea5n c\u00f4ng, k\u1ef9 n\u0103ng, ho\u1eb7c s\u1eed d\u1ee5ng \u0111\u1ea1o c\u1ee5.",
								"4,0 \u0111\u1ec3 v\u00e0o giao di\u1ec7n chat, ch\u1ecdn m\u1ee5c ti\u00eau .* # ch\u00eca kh\u00f3a \u0111\u1ec3 chuy\u1ec3n \u0111\u1ed5i quan tr\u1ecdng cho t\u1ed5 h\u1ee3p ph\u00edm t\u00f9y ch\u1ec9nh." },
								vector);
							vector.addElement("\u042f9 3 Tr\u00f2 ch\u01a1i:. \u03a8");
							appendWrapped(new String[] {
								"1 V\u00e0 gi\u1eefa ng\u01b0\u1eddi ch\u01a1i c\u00f3 th\u1ec3 chat., L\u00e0m cho b\u1ea1n b\u00e8, th\u01b0\u01a1ng m\u1ea1i, du l\u1ecbch v\u00e0 t\u01b0\u01a1ng t\u00e1c kh\u00e1c.",
								"2. Ng\u01b0\u1eddi ch\u01a1i c\u00f3 th\u1ec3 u\u1ef7 quy\u1ec1n Shaguai, vv v\u00e0 li\u00ean t\u1ee5c c\u1ea3i thi\u1ec7n \u0111i\u1ec3m s\u1ed1 c\u1ee7a h\u1ecd v\u00e0 h\u1ecdc h\u1ecfi k\u1ef9 n\u0103ng m\u1edbi.",
								"3. M\u1ed9t lo\u1ea1t c\u00e1c v\u0169 kh\u00ed v\u00e0 trang thi\u1ebft b\u1ecb, \u0111\u1ed3 trang s\u1ee9c g\u1eafn k\u1ebft trong game ng\u01b0\u1eddi ch\u01a1i c\u00f3 th\u1ec3 t\u0103ng c\u01a1 h\u1ed9i s\u1ed1ng c\u00f2n c\u1ee7a th\u1ebf gi\u1edbi." },
								vector);
							this.helpLines = new String[vector.size()];
							for (int i = 0; i < vector.size(); ++i) {
								this.helpLines[i] = (String) vector
									.elementAt(i);
							}
							this.helpTitle = "Tr\u1ee3 gi\u00fap";
							this.game.setSystemState((byte) 8);
							return;
						}
						// Opens the options overlay; later keys and taps go to the overlay until
						// it is closed.
						case 5: {
							this.showingDetail = true;
							return;
						}
						// Exits the game; an exception is only printed, and the menu stays as it
						// was.
						case 6: {
							try {
								this.game.gameClient.exitGame();
							} catch (Exception ex2) {
								ex2.printStackTrace();
							}
							return;
						}
						// About page: helpLines is rebuilt by loadHelpLines and shown on the same
						// text page under a different title.
						case 7: {
							this.loadHelpLines();
							this.helpTitle = "Tr\u00ean";
							this.game.setSystemState((byte) 8);
							return;
						}
						// Opens a fixed web address through the client, with the same error dialog
						// as action 3 if that throws.
						case 8: {
							try {
								this.game.gameClient
									.openUrl("http://203.0.113.8");
							} catch (Exception ex3) {
								final MessageBox dialogBox3 = this.game.dialogBox;
								dialogBox3
									.show(
										null,
										"M\u1edf tr\u00ecnh duy\u1ec7t, h\u00e3y ki\u1ec3m tra c\u00e1c thi\u1ebft l\u1eadp m\u1ea1ng!",
										(byte) 11);
							}
							return;
						}
					}
					return;
				}
				case -2: {
					this.mainMenuCursor
						= (this.mainMenuCursor + 1) % this.menuItemCount;
					return;
				}
				case -1: {
					this.mainMenuCursor
						= (this.mainMenuCursor + this.menuItemCount - 1)
							% this.menuItemCount;
					return;
				}
			}
		} else {
			this.handleDetailKey(key);
		}
	}

	/**
	 * Returns true when a customer id is present. Otherwise it blocks input with sceneBusy, sets
	 * game.retryCounter to 2, calls game.requestLogin() and returns false, so the caller stops and
	 * must be triggered again later.
	 */
	public final boolean hasLoggedInUser() {
		if (this.game.customerId != null
			&& this.game.customerId.length() > 0) {
			return true;
		}
		GameCanvas.sceneBusy = true;
		this.game.retryCounter = 2;
		this.game.requestLogin();
		return false;
	}

	/**
	 * Rebuilds helpLines for the about page from the application property "edition", trimmed, and
	 * fixed text lines, wrapped the same way as the help page.
	 */
	private void loadHelpLines() {
		final Vector vector = new Vector();
		final String trim = GameMain.getMidlet().getAppProperty("edition")
			.trim();
		appendWrapped(
			new String[] { "1. T\u00ean Game: <<space-time OL>>, phi\u00ean b\u1ea3n hi\u1ec7n t\u1ea1i:"
				+ trim,
				"2. Th\u1ec3 lo\u1ea1i nh\u1ea1c: Massively vai tr\u1ef1c tuy\u1ebfn nhi\u1ec1u ch\u01a1i tr\u00f2 ch\u01a1i tr\u1ef1c tuy\u1ebfn.",
				"3. T\u00ean c\u00f4ng ty: Example Soft Co, Ltd.",
				"4.\u5ba2\u670d\u7535\u8bdd:000-0000-0000;\u90ae\u7bb1:support@mail.example (4 D\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng \u0110i\u1ec7n tho\u1ea1i:. 000-0000-0000; E-mail: support@mail.example)",
				"5 Disclaimer:. Example Soft Co, Ltd. c\u00f3 li\u00ean quan \u0111\u1ebfn quy\u1ec1n s\u1eed d\u1ee5ng t\u1ea5t c\u1ea3 c\u00e1c n\u1ed9i dung, do t\u00ednh ch\u00ednh x\u00e1c, b\u1ea3o m\u1eadt v\u00e0 t\u00ednh h\u1ee3p ph\u00e1p c\u1ee7a t\u1ea5t c\u1ea3 c\u00e1c tranh ch\u1ea5p v\u00e0 tr\u00e1ch nhi\u1ec7m, kh\u00f4ng c\u00f3 g\u00ec \u0111\u1ec3 l\u00e0m v\u1edbi Example Carrier." },
			vector);
		this.helpLines = new String[vector.size()];
		for (int i = 0; i < vector.size(); ++i) {
			this.helpLines[i] = (String) vector.elementAt(i);
		}
	}

	/**
	 * Draws the main menu over the centered background: an optional looping flash animation, a
	 * highlight behind the current row and one row per item cut from menuWordImage. The left half
	 * of that image holds the normal look and the right half the selected look. Row height is the
	 * strip height divided by menuItemCount, or by 7 on channel 1126, where screen rows from 2 on
	 * read the next source row. A 140-pixel strip gives 20-pixel rows, and on 1126 screen row 3
	 * reads source row 4 at y = 80.
	 */
	public final void paintMainMenu(final Graphics graphics) {
		// n2 is the width of the framed panel used on channel 1019: half the menu-word width plus
		// 24 pixels on wide screens or 18 on narrow ones.
		final int n2 = (this.menuWordImage.getWidth() >> 1) + (GameCanvas.wideScreen ? 24 : 18);
		final int height = this.menuWordImage.getHeight();
		final int n3 = height + 16;
		int n4;
		int n5;
		// Channel 1019 raises the background to leave room for a framed menu panel below it. Other
		// channels draw the menu inside the background at offset 134, 100.
		if (this.game.gameClient.getChannel() == 1019) {
			n4 = GameCanvas.getScreenWidth()
				- this.backgroundImage.getWidth() >> 1;
			n5 = GameCanvas.getScreenHeight()
				- this.backgroundImage.getHeight() - n3 - 10 >> 1;
		} else {
			n4 = GameCanvas.getScreenWidth()
				- this.backgroundImage.getWidth() >> 1;
			n5 = GameCanvas.getScreenHeight()
				- this.backgroundImage.getHeight() >> 1;
		}
		this.drawWithLogo(this.backgroundImage, n4, n5, graphics);
		// The flash animation restarts when it finishes, so it loops.
		if (this.flashAnimation != null) {
			this.flashAnimation.drawAndAdvanceImage(n4 + 120, n5 + 131, this.flashImage,
				graphics);
			if (this.flashAnimation.isFinished()) {
				this.flashAnimation.reset();
			}
		}
		if (this.game.gameClient.getChannel() == 1019) {
			n4 = GameCanvas.getScreenWidth() - n2 >> 1;
			n5 += this.backgroundImage.getHeight() + 10;
			UiDraw.drawNineSlice(n4, n5, n2, n3,
				GameImages.messageBlank, 0, 0, GameImages.messageBlank
					.getWidth(), GameImages.messageBlank.getHeight(),
				graphics);
		} else {
			n4 += 134;
			n5 += 100;
		}
		final int n6 = this.menuWordImage.getWidth() >> 1;
		int n7;
		if (this.game.gameClient.getChannel() == 1126) {
			n7 = this.menuWordImage.getHeight() / 7;
		} else {
			n7 = this.menuWordImage.getHeight() / this.menuItemCount;
		}
		boolean b = false;
		// Menu hit rectangles are recorded on the first paint after mapTiles was cleared, one per
		// row, at the row's current position.
		if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
			this.game.mapTiles = new int[this.menuItemCount][4];
			b = true;
		}
		// Wide screens step rows by n7 + 5 and narrow screens by n7, matching the row advance at
		// the end of the loop below.
		if (GameCanvas.wideScreen) {
			UiDraw.drawNineSlice(n4 - 15, n5 + (n7 + 5)
				* this.mainMenuCursor - 1, n6 + 28, n7 + 4,
				GameImages.menuSelect, 0, 0, GameImages.menuSelect
					.getWidth(), GameImages.menuSelect.getHeight(),
				graphics);
		} else {
			UiDraw.drawNineSlice(n4 - 12, n5 + n7 * this.mainMenuCursor
				- 2, n6 + 22, n7 + 4, GameImages.menuSelect, 0, 0,
				GameImages.menuSelect.getWidth(),
				GameImages.menuSelect.getHeight(), graphics);
		}
		for (int i = 0; i < this.menuItemCount; ++i) {
			int n8;
			if (this.game.gameClient.getChannel() == 1126 && i >= 2) {
				n8 = i + 1;
			} else {
				n8 = i;
			}
			if (i == this.mainMenuCursor) {
				UiDraw.drawImageRegion(n4, n5, this.menuWordImage,
					n6, n8 * n7, n6, n7, graphics);
			} else {
				if (GameCanvas.wideScreen) {
					UiDraw.drawNineSlice(n4 - 6, n5 - 1,
						n6 + 12, this.menuBlankImage.getHeight(),
						this.menuBlankImage, 0, 0, this.menuBlankImage
							.getWidth(), this.menuBlankImage.getHeight(),
						graphics);
				}
				UiDraw.drawImageRegion(n4, n5, this.menuWordImage,
					0, n8 * n7, n6, n7, graphics);
			}
			if (b) {
				game.mapTiles[i][0] = n4;
				game.mapTiles[i][1] = n5;
				game.mapTiles[i][2] = n6;
				game.mapTiles[i][3] = n7;
			}
			n5 += (GameCanvas.wideScreen ? (n7 + 5) : n7);
		}
		if (showingDetail) {
			final Graphics graphics4 = graphics;
			// The overlay is eight font widths plus 52 pixels wide, but at most five sixths of the
			// screen. Its height fits every option row, one more row for the confirm and back
			// labels, and 20 pixels of padding; 7 options with lineHeight 16 give 16 * 7 + 16 + 20
			// = 148.
			final int min = Math.min(
				(UiLayout.fontWidth << 3) + 52,
				GameCanvas.getScreenWidth()
					- GameCanvas.getScreenWidth() / 6);
			final int n9 = UiLayout.lineHeight * roleMenuLabels.length
				+ UiLayout.lineHeight + 20;
			final int n10 = (GameCanvas.getScreenWidth() - min) >> 1;
			final int n11 = (GameCanvas.getScreenHeight() - n9)
				>> 1;
			UiDraw.drawNineSlice(n10, n11, min, n9,
				GameImages.messageBlank, 0, 0,
				GameImages.messageBlank.getWidth(),
				GameImages.messageBlank.getHeight(), graphics4);
			graphics4.setColor(40430);
			UiDraw.fillPanel(n10 + 21, n11 + 10 + UiLayout.lineHeight
				* this.lineCursor, min - 30, UiLayout.lineHeight - 2,
				graphics4);
			UiDraw.drawIcon(n10 + 6, n11 + 13 + UiLayout.lineHeight
				* this.lineCursor, graphics4);
			graphics4.setColor(0);
			boolean b2 = false;
			if (this.detailHitRects == null && GameCanvas.hasPointerEvents) {
				this.detailHitRects
					= new int[this.roleMenuLabels.length + 2][4];
				b2 = true;
			}
			final int n12 = GameImages.arrowImage.getWidth() >> 1;
			int n13 = n11 + 10;
			for (int j = 0; j < this.roleMenuLabels.length; ++j) {
				graphics4.drawString(this.roleMenuLabels[j],
					n10 + 23, n13, 20);
				final int n14 = n10 + 21 + (min - 30) - n12 - 3;
				UiDraw.drawImageRegion(n14, n13 + 3, GameImages.arrowImage,
					n12, 0, n12,
					GameImages.arrowImage.getHeight(), graphics4);
				// options after the third map to flags 7..10
				final int n15 = (j < 3) ? j : (j + 4);
				String s;
				// Row 5 shows its flag as Wap or Net; the other rows show one of two fixed words.
				if (j == 5) {
					s = this.game.gameClient.loginData.flags[n15]
							? "Wap"
							: "Net";
				} else {
					s = this.game.gameClient.loginData.flags[n15]
							? "M\u01a1\u0309"
							: "Guan";
				}
				graphics4.drawString(s, n14 - 3, n13, 24);
				final int n16 = n14
					- (n12 + 6 + UiLayout.font.stringWidth(s));
				UiDraw.drawImageRegion(n16, n13 + 3,
					GameImages.arrowImage, 0, 0, n12,
					GameImages.arrowImage.getHeight(), graphics4);
				if (b2) {
					detailHitRects[j][0] = n10 + 21;
					detailHitRects[j][1] = n13;
					detailHitRects[j][2] = min - 30;
					detailHitRects[j][3] = UiLayout.lineHeight - 2;
				}
				n13 += UiLayout.lineHeight;
			}
			final int n17 = n13 + 5;
			graphics4.drawString("On OK", n10 + 8, n17, 20);
			graphics4
				.drawString("\u3010\u3011 Quay l\u1ea1i", n10 + min - 8
					- UiLayout.font.stringWidth("On OK"), n17, 20);
			// The last two rectangles cover the confirm label on the left and the back label on
			// the right; pointerMainMenu maps them to keys -6 and -7.
			if (b2) {
				detailHitRects[roleMenuLabels.length][0] = n10 + 15;
				detailHitRects[roleMenuLabels.length][1] = n17;
				detailHitRects[roleMenuLabels.length][2] = UiLayout.font
					.stringWidth("On OK");
				detailHitRects[roleMenuLabels.length][3] = UiLayout.lineHeight;
				detailHitRects[roleMenuLabels.length + 1][0] = n10 + min
					- 16 - UiLayout.font.stringWidth("On OK");
				detailHitRects[roleMenuLabels.length + 1][1] = n17;
				detailHitRects[roleMenuLabels.length + 1][2] = UiLayout.font
					.stringWidth("On OK");
				detailHitRects[roleMenuLabels.length + 1][3] = UiLayout.lineHeight;
			}
		}
		if (GameCanvas.sceneBusy) {
			graphics.setColor(16777215);
			UiDraw.drawDialog(null, graphics);
		}
	}

	/**
	 * Draws image at n, n2 and, when a logo was loaded, draws the logo 13 pixels right of and 206
	 * pixels below the same corner.
	 */
	private void drawWithLogo(final Image image, int n, int n2,
			final Graphics graphics) {
		graphics.drawImage(image, n, n2, 20);
		if (this.logoImage != null) {
			n += 13;
			n2 += 206;
			graphics.drawImage(this.logoImage, n, n2, 20);
		}
	}

	/**
	 * In the overlay, a tap on either label closes it, a tap on another option row moves the
	 * cursor there, and a tap on the current row flips that option. On the menu, a tap selects a
	 * row, or runs it if it is already selected. The rectangles come from detailHitRects or
	 * game.mapTiles, as filled by paintMainMenu.
	 */
	public final void pointerMainMenu(final int x, final int y) {
		if (this.showingDetail) {
			for (int i = 0; i < this.detailHitRects.length; ++i) {
				if (UiDraw.isInRect(x, y, this.detailHitRects[i][0],
					this.detailHitRects[i][1], this.detailHitRects[i][2],
					this.detailHitRects[i][3])) {
					if (i == this.roleMenuLabels.length + 1) {
						this.handleDetailKey(-7);
						return;
					}
					if (i == this.roleMenuLabels.length) {
						this.handleDetailKey(-6);
						return;
					}
					if (i != this.lineCursor) {
						this.lineCursor = i;
						return;
					}
					this.handleDetailKey(-5);
					return;
				}
			}
		} else {
			for (int j = 0; j < this.menuItemCount; ++j) {
				if (UiDraw.isInRect(x, y,
					this.game.mapTiles[j][0], this.game.mapTiles[j][1],
					this.game.mapTiles[j][2], this.game.mapTiles[j][3])) {
					if (j == this.mainMenuCursor) {
						this.handleMainMenuKey(-6);
						return;
					}
					this.mainMenuCursor = j;
					return;
				}
			}
		}
	}

	/**
	 * Shows pendingMessages[messageIndex] and advances the index. A message whose URL is non-empty
	 * and not the text "null" in any letter case uses dialog type 32; other messages use type 31.
	 * When no message is left, or there are none, it clears sceneBusy and sends a select key press
	 * to the game.
	 */
	public final void showNextMessage() {
		if (this.pendingMessages != null
			&& this.messageIndex < this.pendingMessages.length) {
			final String url = this.pendingMessages[this.messageIndex]
				.getUrl();
			byte b;
			if (url != null && url.length() > 0
				&& !url.toLowerCase().equals("null")) {
				b = 32;
			} else {
				b = 31;
			}
			this.game.dialogBox.show(
				this.pendingMessages[this.messageIndex].getTitle(),
				this.pendingMessages[this.messageIndex].getContent(), b);
			++this.messageIndex;
		} else {
			GameCanvas.sceneBusy = false;
			this.game.keyPressed(-5);
		}
	}

	/**
	 * Handles a key on the message currently shown, pendingMessages[messageIndex - 1]. Without a
	 * usable URL, any key shows the next message. With one, select or the left soft key opens the
	 * URL and exits the game, and any other key moves on to the next message.
	 */
	public final void handleMessageKey(final int n) {
		if (this.pendingMessages != null
			&& this.messageIndex <= this.pendingMessages.length) {
			final String url = this.pendingMessages[this.messageIndex - 1]
				.getUrl();
			if (url == null || url.length() <= 0
				|| url.toLowerCase().equals("null")) {
				this.showNextMessage();
			} else {
				switch (n) {
					case -6:
					case -5: {
						try {
							this.game.gameClient.openUrl(url);
							this.game.gameClient.exitGame();
						} catch (Exception ex) {
							final MessageBox dialogBox = this.game.dialogBox;
							dialogBox
								.show(
									null,
									"M\u1edf tr\u00ecnh duy\u1ec7t, h\u00e3y ki\u1ec3m tra c\u00e1c thi\u1ebft l\u1eadp m\u1ea1ng!",
									(byte) 11);
						}
						break;
					}
					default: {
						this.showNextMessage();
						break;
					}
				}
			}
		}
	}

	/**
	 * Turns a tap into replayed key presses. For hit rectangle i it sends serverScroll - i presses
	 * of -1, or i - serverScroll presses of -2, through game.keyPressed, or a single select press
	 * when they are equal, so the list's own key logic does the moving.
	 */
	public final void pointerServerList(final int n, final int n2) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		for (int i = 0; this.game.mapTiles != null
			&& i < this.game.mapTiles.length; ++i) {
			if (UiDraw.isInRect(n, n2, this.game.mapTiles[i][0],
				this.game.mapTiles[i][1], this.game.mapTiles[i][2], this.game.mapTiles[i][3])) {
				final int serverScroll = this.serverScroll;
				if (i < serverScroll) {
					for (int j = 0; j < serverScroll - i; ++j) {
						this.game.keyPressed(-1);
					}
					return;
				}
				if (i > serverScroll) {
					for (int k = 0; k < i - serverScroll; ++k) {
						this.game.keyPressed(-2);
					}
					return;
				}
				this.game.keyPressed(-5);
				return;
			}
		}
	}

	/**
	 * Keys on the server list; nothing happens until paintServerList has built serverRows. When
	 * game.getSystemState2() is 3 the rows come from serverEntries and select sends a user request
	 * for the chosen entry; otherwise they come from serverList and select applies that server.
	 * Both modes refuse entries whose status text contains either of two marker words.
	 */
	public final void keyServerList(final int n) {
		if (this.serverRows == null) {
			return;
		}
		switch (n) {
			case -7: {
				// Back from the state-3 list disconnects and clears both network flags before
				// going to state 2; back from the other list goes to state 3.
				if (this.game.getSystemState2() == 3) {
					this.game.gameClient.disconnect();
					this.game.networkRequested = false;
					this.game.networkReady = false;
					this.game.setSystemState((byte) 2);
				} else {
					this.game.setSystemState((byte) 3);
				}
				this.serverRows = null;
				return;
			}
			case -6:
			case -5: {
				if (this.game.getSystemState2() == 3) {
					if (this.serverEntries[this.serverCursor].getContent()
						.indexOf("\u0110\u00e2\u0300y") != -1
						|| this.serverEntries[this.serverCursor].getContent()
							.indexOf("Duy tr\u00ec") != -1) {
						final MessageBox dialogBox = this.game.dialogBox;
						dialogBox
							.show(
								null,
								"H\u1ec7 th\u1ed1ng b\u1eadn r\u1ed9n, h\u00e3y ch\u1ecdn m\u1ed9t m\u00e1y ch\u1ee7!",
								(byte) 11);
						return;
					}
					// The title, user request and time of the chosen entry are recorded before the
					// progress request is shown.
					this.game.serverName = this.serverEntries[this.serverCursor]
						.getTitle();
					this.game.gameClient
						.sendUserRequest(this.serverEntries[this.serverCursor]);
					this.game.gameClient.loginData.totalTime = this.serverEntries[this.serverCursor]
						.getTime();
					this.game.gameClient.sendRequest("Th\u00f4ng tin li\u00ean l\u1ea1c ...");
				} else {
					// A server with a count of 0 is refused with a dialog.
					if (this.serverList[this.serverCursor].getCount() == 0) {
						final MessageBox dialogBox2 = this.game.dialogBox;
						dialogBox2
							.show(
								null,
								"CMWAP ch\u1ebf \u0111\u1ed9 k\u1ebft n\u1ed1i c\u1ee7a b\u1ea1n \u0111\u01b0\u1ee3c ch\u1ecdn, c\u00e1c m\u00e1y ch\u1ee7 ch\u1ec9 c\u00f3 th\u1ec3 ch\u1ecdn \u0111\u1ec3 h\u1ed7 tr\u1ee3 CMWAP!",
								(byte) 11);
						return;
					}
					if (this.serverList[this.serverCursor].getSummary()
						.indexOf("\u0110\u00e2\u0300y") != -1
						|| this.serverList[this.serverCursor].getSummary()
							.indexOf("Duy tr\u00ec") != -1) {
						final MessageBox dialogBox3 = this.game.dialogBox;
						dialogBox3
							.show(
								null,
								"H\u1ec7 th\u1ed1ng b\u1eadn r\u1ed9n, h\u00e3y ch\u1ecdn m\u1ed9t m\u00e1y ch\u1ee7!",
								(byte) 11);
						return;
					}
					this.game.gameClient
						.applyRole(this.serverList[this.serverCursor]);
					this.game.gameClient
						.sendRequest("K\u1ebft n\u1ed1i v\u1edbi web sex  ...");
				}
				// After a request is sent the table is dropped, so it is rebuilt with the cursor
				// at the top when the list is shown again.
				this.serverRows = null;
				return;
			}
			case -2: {
				// serverScroll grows with serverCursor until it reaches serverRowsVisible - 1,
				// after which the window scrolls instead. With 5 visible rows, cursor 7 has scroll
				// 4 and rows 3 to 7 are drawn.
				if (this.serverCursor < this.serverRows.length - 1) {
					++this.serverCursor;
					if (this.serverScroll < this.serverRowsVisible - 1) {
						++this.serverScroll;
					}
					return;
				}
				break;
			}
			case -1: {
				// Up shrinks serverScroll until it reaches 0, after which the window scrolls back.
				// The cursor stops at row 0.
				if (this.serverCursor > 0) {
					--this.serverCursor;
					if (this.serverScroll > 0) {
						--this.serverScroll;
						return;
					}
					return;
				}
				break;
			}
		}
	}

	/**
	 * Draws the list with a name column, an optional role column and a status column, building
	 * serverRows on first use. The title depends on getSystemState2().
	 */
	public final void paintServerList(final Graphics graphics) {
		// Rebuilding also resets the cursor and the scroll to the top. Rows from serverList leave
		// column 1 null, which hides the role column and its header.
		if (this.serverRows == null) {
			final byte state = this.game.getSystemState2();
			this.serverRows = null;
			this.serverCursor = 0;
			this.serverScroll = 0;
			if (state == 3) {
				this.serverRows = new String[this.serverEntries.length][3];
				for (int i = 0; i < this.serverEntries.length; ++i) {
					this.serverRows[i][0] = this.serverEntries[i].getTitle();
					this.serverRows[i][1] = this.serverEntries[i].getKind()
						+ "";
					this.serverRows[i][2] = this.serverEntries[i].getContent();
				}
			} else {
				this.serverRows = new String[this.serverList.length][3];
				for (int j = 0; j < this.serverList.length; ++j) {
					this.serverRows[j][0] = this.serverList[j].getName();
					this.serverRows[j][2] = this.serverList[j].getSummary();
				}
			}
		}
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameCanvas.getScreenWidth(),
			GameCanvas.getScreenHeight());
		final int screenWidth = GameCanvas.getScreenWidth();
		final byte lineHeight = UiLayout.lineHeight;
		UiDraw.drawNineSlice(0, 0, screenWidth, lineHeight,
			GameImages.menuBlank, 0, 0, GameImages.menuBlank
					.getWidth(), GameImages.menuBlank.getHeight(),
			graphics);
		final int n = lineHeight + 0;
		final int n2 = GameCanvas.getScreenHeight() - n
			- (GameImages.menuWord.getHeight() + 6);
		UiDraw.drawNineSlice(0, n, screenWidth, n2,
			GameImages.messageBlank, 0, 0, GameImages.messageBlank
					.getWidth(), GameImages.messageBlank.getHeight(),
			graphics);
		graphics.setColor(255);
		graphics
			.drawString(this.game.getSystemState2() == 3 ? "Danh s\u00e1ch ph\u00e2n chia"
						: "Server danh s\u00e1ch", 8, 1, 20);
		UiDraw.drawLabelPair("X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", graphics);
		// The visible row count is computed once as (panel height - 10) / (lineHeight - 1) - 1,
		// leaving room for the header row. A 250-pixel panel with lineHeight 17 gives 240 / 16 - 1
		// = 14.
		if (this.serverRowsVisible == 0) {
			this.serverRowsVisible = (n2 - 10)
				/ (UiLayout.lineHeight - 1) - 1;
		}
		int n3 = n + 5;
		graphics.setColor(0);
		graphics.drawString("T\u00ean", 25, n3, 20);

		// n4 is the x of the role column: one font width right of center on wide screens with
		// fonts under 20 pixels, otherwise four font widths plus 30 pixels in from the right edge.
		// Names are clipped to end 5 pixels before it.
		final int n4 = (GameCanvas.wideScreen && UiLayout.fontWidth < 20) ? (GameCanvas.getScreenWidth() >> 1)
				+ UiLayout.fontWidth
				: (GameCanvas.getScreenWidth() - 30 - (UiLayout.fontWidth << 2));

		if (this.serverRows[0][1] != null) {
			graphics.drawString("Vai tr\u00f2", n4, n3, 20);
		}
		graphics.drawString("T\u00ecnh tr\u1ea1ng", GameCanvas.getScreenWidth() - 20,
			n3, 24);
		int n5;
		if ((n5 = this.serverCursor - this.serverScroll) < 0) {
			n5 = 0;
		}
		boolean b = false;
		if (this.game.mapTiles == null && GameCanvas.hasPointerEvents
			&& this.serverRows != null) {
			// The table has a slot for every row of the list, but only the rows visible on the
			// first paint get rectangles; the other slots stay zero.
			this.game.mapTiles = new int[this.serverRows.length][4];
			b = true;
		}
		for (int i = n5; i < n5 + this.serverRowsVisible
			&& i < this.serverRows.length; ++i) {
			n3 += UiLayout.lineHeight;
			if (this.serverCursor == i) {
				UiDraw.fillPanel(21, n3, screenWidth - 30,
					UiLayout.lineHeight - 2, graphics);
				UiDraw.drawIcon(6, n3 + 3, graphics);
			}
			if (b) {
				game.mapTiles[i][0] = 21;
				game.mapTiles[i][1] = n3;
				game.mapTiles[i][2] = screenWidth - 30;
				game.mapTiles[i][3] = UiLayout.lineHeight - 2;
			}
			graphics.setColor(0);
			// The selected row's name scrolls as a marquee; the other names are clipped.
			if (i == this.serverCursor) {
				UiDraw.drawMarquee(this.serverRows[i][0], 25, n3, n4 - 5
					- 25, graphics);
			} else {
				UiDraw.drawClippedText(this.serverRows[i][0], 25, n3,
					n4 - 5 - 25, graphics);
			}
			if (this.serverRows[i][1] != null) {
				graphics.drawString(this.serverRows[i][1], n4
					+ UiLayout.fontWidth, n3, 17);
			}
			graphics.drawString(this.serverRows[i][2],
				GameCanvas.getScreenWidth() - 20, n3, 24);
		}
		if (this.serverRows != null && this.serverRowsVisible < this.serverRows.length) {
			UiDraw
				.drawIndexedBar(0 + screenWidth - 8, UiLayout.lineHeight
						+ 8, 7, n2 - 17, this.serverCursor,
					this.serverRows.length, graphics);
		}
		if (GameCanvas.sceneBusy) {
			graphics.setColor(16777215);
			UiDraw.drawDialog(null, graphics);
		}
	}

	/**
	 * Draws four slot boxes in a row, the animated character in each filled slot, and the name,
	 * level and class description of the selected character. The margin at each end is n4 =
	 * (screen width - 4 * slot width) >> 3 and the gap between slots is twice that. A 240-pixel
	 * screen with 36-pixel slots gives n4 = 12 and slots at x = 12, 72, 132 and 192.
	 */
	public final void paintRoleSelect(final Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameCanvas.getScreenWidth(),
			GameCanvas.getScreenHeight());
		final int n = GameCanvas.wideScreen ? 11 : 4;
		UiDraw.drawBannerText("Ch\u1ecdn k\u00fd t\u1ef1", 0, n, graphics);
		graphics.setColor(0);
		graphics.drawString(this.game.serverName,
			GameCanvas.getScreenWidth() - 10, n + GameImages.titleBlank
				.getHeight(), 40);
		final int n2 = GameCanvas.wideScreen ? 47 : 36;
		final int n3 = GameCanvas.wideScreen ? 64 : 50;
		final int n4 = GameCanvas.getScreenWidth() - (n2 << 2) >> 3;
		final int n5 = GameCanvas.wideScreen ? 65 : 34;
		boolean b = false;
		if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
			this.game.mapTiles = new int[4][4];
			b = true;
		}
		for (int i = 0; i < 4; ++i) {
			final int slotX = n4 + ((n4 << 1) + n2) * i;
			UiDraw
				.drawNineSlice(slotX, n5, n2,
					n3, GameImages.menuBlank, 0, 0, GameImages.menuBlank
							.getWidth(), GameImages.menuBlank.getHeight(),
					graphics);
			if (b) {
				this.game.mapTiles[i][0] = slotX;
				this.game.mapTiles[i][1] = n5;
				this.game.mapTiles[i][2] = n2;
				this.game.mapTiles[i][3] = n3;
			}
		}
		for (int j = 0; j < 4; ++j) {
			final int n6 = n4 + ((n4 << 1) + n2) * j;
			if (j == this.roleCursor) {
				UiDraw.drawCornerFrame(n6, n5, n2, n3, graphics);
			}
			final CharacterSprite characterSprite;
			if ((characterSprite = ((this.roles == null) ? null : this.roles[j])) != null) {
				final int n7 = n6 + (n2 >> 1);
				final int n8 = n5 + n3 - (GameCanvas.wideScreen ? 9 : 5);
				characterSprite.updateFrames();
				characterSprite.updateParts();
				// The selected character is drawn layer by layer. The hand goes before the body
				// when its current frame's flags equal 1 and after the legs otherwise, so it can
				// appear behind or in front. Other characters are drawn by
				// UiDraw.drawEntityLayers.
				if (j == this.roleCursor) {
					if (characterSprite.hand != null
						&& characterSprite.hand.currentFrame().getFlags() == 1) {
						characterSprite.hand.drawAndAdvance(n7, n8,
							GameImages.stageImages, graphics);
					}
					characterSprite.currentAnim.drawAndAdvance(n7, n8,
						GameImages.stageImages, graphics);
					if (characterSprite.head != null) {
						characterSprite.head.drawAndAdvance(n7, n8,
							GameImages.stageImages, graphics);
					}
					if (characterSprite.body != null) {
						characterSprite.body.drawAndAdvance(n7, n8,
							GameImages.stageImages, graphics);
					}
					if (characterSprite.legs != null) {
						characterSprite.legs.drawAndAdvance(n7, n8,
							GameImages.stageImages, graphics);
					}
					if (characterSprite.hand != null
						&& characterSprite.hand.currentFrame().getFlags() != 1) {
						characterSprite.hand.drawAndAdvance(n7, n8,
							GameImages.stageImages, graphics);
					}
					if (characterSprite.cloak != null) {
						characterSprite.cloak.drawAndAdvance(n7, n8,
							GameImages.stageImages, graphics);
					}
				} else {
					UiDraw.drawEntityLayers(characterSprite, n7, n8,
						graphics);
				}
			}
		}
		// The description panel is inset by 2 * n4 on each side and fills the height between the
		// slots and the soft-key area.
		final int n9 = n4 + n4;
		final int n10 = n5
			+ (n3 + (GameCanvas.wideScreen ? 37 : 19));
		final int n11 = GameCanvas.getScreenWidth() - (n9 << 1);
		final int n12 = GameCanvas.getScreenHeight() - n10
			- (GameCanvas.wideScreen ? 39 : 24);
		UiDraw.drawNineSlice(n9, n10, n11, n12,
			GameImages.messageBlank, 0, 0, GameImages.messageBlank
					.getWidth(), GameImages.messageBlank.getHeight(),
			graphics);
		if (this.roles != null && this.roles[this.roleCursor] != null) {
			graphics.setColor(0);
			graphics.drawString(this.roles[this.roleCursor].label + "  Lv"
				+ this.roles[this.roleCursor].state, n9, n10
				- UiLayout.lineHeight, 20);
			UiDraw.drawScrollingText(
				this.classDescriptions[this.roles[this.roleCursor].variant],
				n9 + 10, n10 + 10, n11 - 20, n12 - 20, graphics);
			this.deleteImage.getHeight();
			UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 4, 17,
				graphics);
		}
		UiDraw.drawLabelPair(
			(this.roles != null && this.roles[this.roleCursor] != null)
				? "X\u00e1c \u0111\u1ecbnh"
				: "T\u1ea1o", "Quay tr\u1edf l\u1ea1i", graphics);
		// Until the role list arrives, a loading dialog covers the screen.
		if (this.roles == null) {
			graphics.setColor(16777215);
			UiDraw.drawDialog("\u0110ang ta\u0309i web sex v\u00ea\u0300 c\u00e2\u0309n th\u00e2\u0323n virus^_^...",
				graphics);
		}
		if (GameCanvas.sceneBusy) {
			graphics.setColor(16777215);
			UiDraw.drawDialog(null, graphics);
		}
	}

	/**
	 * A tap on the soft-key rectangle UiLayout.itemRects[1] sends key 35, the delete request, but
	 * only when the selected slot holds a character. A tap on a slot selects it, or enters it if
	 * it is already selected.
	 */
	public final void pointerRoleSelect(final int n, final int n2) {
		if (this.roles != null
			&& this.roles[this.roleCursor] != null
			&& UiDraw.isInRect(n, n2, UiLayout.itemRects[1][0],
				UiLayout.itemRects[1][1], UiLayout.itemRects[1][2],
				UiLayout.itemRects[1][3])) {
			this.handleRoleSelectKey(35);
			return;
		}
		for (int i = 0; i < 4; ++i) {
			if (UiDraw.isInRect(n, n2, this.game.mapTiles[i][0],
				this.game.mapTiles[i][1], this.game.mapTiles[i][2],
				this.game.mapTiles[i][3])) {
				if (this.roleCursor == i) {
					this.handleRoleSelectKey(-6);
					return;
				}
				this.roleCursor = i;
				return;
			}
		}
	}

	/**
	 * Keys on the selection screen; they are ignored until roles arrive and while a request is
	 * pending.
	 */
	public final void handleRoleSelectKey(final int n) {
		if (this.roles != null && !GameCanvas.sceneBusy) {
			switch (n) {
				// Back drops the loaded roles and the server table, marks returnedToLobby, sets
				// game.networkRetry and goes to state 1.
				case -7: {
					this.roles = null;
					this.serverRows = null;
					this.game.gameClient.busy = false;
					this.returnedToLobby = true;
					this.game.setSystemState((byte) 1);
					this.game.networkRetry = true;
					return;
				}
				case -6:
				case -5: {
					// An empty slot opens the creation screen with a fresh generated name; a
					// locked character shows a dialog instead of being entered.
					if (this.roles[this.roleCursor] == null) {
						this.generatedName = "Hi\u00ea\u0323p si"
							+ System.currentTimeMillis() % 100000L;
						this.game.setSystemState((byte) 6);
						return;
					}
					if (this.roles[this.roleCursor].locked) {
						final MessageBox dialogBox = this.game.dialogBox;
						dialogBox
							.show(
								null,
								"Xin l\u1ed7i, t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n hi\u1ec7n \u0111\u00e3 b\u1ecb kh\u00f3a, xin vui l\u00f2ng th\u1eed l\u1ea1i sau!",
								(byte) 11);
						return;
					}
					// Entering: the timestamps of the filled slots are packed in slot order and
					// passed to loginData.findSlot together with the selected slot's position in
					// that packed list. With roles [A, null, B, C] and cursor 2, the list is the
					// timestamps of A, B and C and the index is 1. A ping then carries the
					// timestamp, the login time and lastTime are recorded, and state 1 is shown.
					this.game.playerState = this.roles[this.roleCursor];
					byte roleCount = 0;
					for (int k = 0; k < this.roles.length; ++k) {
						if (this.roles[k] != null) {
							++roleCount;
						}
					}
					final long[] array = new long[roleCount];
					byte b = 0;
					byte selectedIndex = 0;
					for (int l = 0; l < this.roles.length; ++l) {
						if (this.roles[l] != null) {
							if (this.roleCursor == l) {
								selectedIndex = b;
							}
							array[b++] = this.roles[l].timestamp;
						}
					}
					this.game.setAttributeGrid(this.game.gameClient.loginData
						.findSlot(selectedIndex, array));
					this.game.gameClient.sendPing(this.game.playerState.timestamp);
					this.game.loginStartTime = System.currentTimeMillis();
					this.game.gameClient.loginData.lastTime
						= this.game.playerState.timestamp;
					this.game.setSystemState((byte) 1);
					this.game.resetHelpText();
					return;
				}
				// Left and right wrap across all four slots, empty ones included.
				case -4: {
					this.roleCursor = (this.roleCursor + 1) % this.roles.length;
					return;
				}
				case -3: {
					this.roleCursor = (this.roleCursor + this.roles.length - 1)
						% this.roles.length;
					return;
				}
				// Key 35 asks for confirmation with dialog type 58 before any delete request is
				// sent; on an empty slot it does nothing.
				case 35: {
					if (this.roles[this.roleCursor] != null) {
						final MessageBox dialogBox2 = this.game.dialogBox;
						dialogBox2
							.show(
								"C\u1ea3nh b\u00e1o",
								"B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n xo\u00e1 v\u0129nh vi\u1ec5n vai tr\u00f2 li\u00ean quan \u0111\u1ebfn d\u1eef li\u1ec7u \u0111\u01b0\u1ee3c l\u1ef1a ch\u1ecdn?",
								(byte) 58);
						return;
					}
					break;
				}
			}
		}
	}

	/**
	 * Sends packet 10003 with the session id and the selected character's timestamp, then blocks
	 * input until onDeleteRoleResult clears sceneBusy. roles[roleCursor] must be non-null.
	 */
	public final void requestDeleteRole() {
		final PacketBuffer packet = GameMain.newPacket(10003);
		packet.writeLong(this.game.gameClient.sessionId);
		packet.writeLong(this.roles[this.roleCursor].timestamp);
		this.game.gameClient.send(packet);
		GameCanvas.sceneBusy = true;
	}

	/**
	 * Draws the creation screen: a looping preview for the chosen sex, the name, sex and
	 * profession rows, and the description of the chosen profession. On a pointer device with no
	 * hit table it records five rectangles: rows 0 to 2 for the three fields, and 3 and 4 for the
	 * left and right arrows of the profession row.
	 */
	public final void paintRoleCreate(final Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameCanvas.getScreenWidth(),
			GameCanvas.getScreenHeight());
		UiDraw.drawBannerText("T\u1ea1o k\u00fd t\u1ef1", 0, GameCanvas.wideScreen ? 11 : 4,
			graphics);
		final int n = GameCanvas.wideScreen ? 47 : 36;
		final int n2 = GameCanvas.wideScreen ? 64 : 50;
		int n3 = GameCanvas.getScreenWidth() >> 3;
		if (this.game.gameClient.getChannel() == 1019
			&& UiLayout.fontWidth > 14) {
			n3 = 15;
		}
		final int n4 = GameCanvas.wideScreen ? 65 : 34;
		UiDraw.drawNineSlice(n3, n4, n, n2, GameImages.menuBlank, 0, 0,
			GameImages.menuBlank.getWidth(), GameImages.menuBlank
					.getHeight(), graphics);
		// The preview animation restarts when it finishes, so it loops.
		if (this.game.characterFrames[this.sexIndex][0][1].isFinished()) {
			this.game.characterFrames[this.sexIndex][0][1].reset();
		}
		this.game.characterFrames[this.sexIndex][0][1]
			.drawAndAdvance(n3 + (n >> 1), n4 + n2 - 5,
				GameImages.stageImages, graphics);
		int n6 = n3 + (n + 12);
		final byte fontWidth = UiLayout.fontWidth;
		int b = UiLayout.lineHeight;
		// Screens taller than 300 pixels space the rows 1.5 line heights apart, so lineHeight 16
		// gives a 24-pixel step. The focus frame stays one line height tall.
		if (GameCanvas.getScreenHeight() > 300) {
			n6 += 15;
			if (this.game.gameClient.getChannel() == 1019
				&& UiLayout.fontWidth > 14) {
				n6 -= 23;
			}
			b += b >> 1;
		}
		boolean b2 = false;
		if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
			this.game.mapTiles = new int[5][4];
			b2 = true;
			this.game.mapTiles[0][0] = n6 - 3;
			this.game.mapTiles[0][1] = n4 + 0 * b - 2;
			this.game.mapTiles[0][2] = (fontWidth << 3) + 6;
			this.game.mapTiles[0][3] = b;
			this.game.mapTiles[1][0] = n6 - 3;
			this.game.mapTiles[1][1] = n4 + 1 * b - 2;
			this.game.mapTiles[1][2] = (fontWidth << 3) + 6;
			this.game.mapTiles[1][3] = b;
			this.game.mapTiles[2][0] = n6 - 3;
			this.game.mapTiles[2][1] = n4 + 2 * b - 2;
			this.game.mapTiles[2][2] = (fontWidth << 3) + 6;
			this.game.mapTiles[2][3] = b;
		}
		graphics.setColor(11023619);
		graphics.drawRect(n6 - 3, n4 + this.createFieldCursor * b - 2,
			(fontWidth << 3) + 6, UiLayout.lineHeight);
		graphics.setColor(16777215);
		graphics.setClip(n6 - 3, n4 - 2, (fontWidth << 3) + 6, b);
		graphics.drawString("T\u00ean:", n6, n4, 20);
		// blinking text cursor on the name field
		if (this.createFieldCursor == 0 && GameCanvas.frameCounter % 5 == 0) {
			graphics
				.drawString(this.generatedName + "|", n6 + UiLayout.fontWidth * 3, n4, 20);
		} else {
			graphics.drawString(this.generatedName, n6
				+ UiLayout.fontWidth * 3, n4, 20);
		}
		graphics.setClip(0, 0, GameCanvas.getScreenWidth(),
			GameCanvas.getScreenHeight());
		final int n7 = n4 + b;
		graphics.drawString("Gi\u1edbi t\u00ednh:", n6, n7, 20);
		graphics
				.drawString(this.sexNames[this.sexIndex], n6
					+ fontWidth * 5, n7, 20);
		UiDraw.drawImageRegion(n6 + fontWidth * 3, n7 + 2,
			GameImages.arrowImage, 0, 0,
			GameImages.arrowImage.getWidth() >> 1,
			GameImages.arrowImage.getHeight(), graphics);
		UiDraw
			.drawImageRegion(n6 + fontWidth * 7, n7 + 2,
				GameImages.arrowImage,
				GameImages.arrowImage.getWidth() >> 1, 0,
				GameImages.arrowImage.getWidth() >> 1,
				GameImages.arrowImage.getHeight(), graphics);
		final int n8 = n7 + b;
		graphics.drawString("Ngh\u1ec1 Nghi\u1ec7p:", n6, n8, 20);
		graphics.drawString(this.game.levelNames[this.professionIndex], n6
			+ (fontWidth << 2) + 5, n8, 20);
		UiDraw.drawImageRegion(n6 + fontWidth * 3, n8 + 2,
			GameImages.arrowImage, 0, 0,
			GameImages.arrowImage.getWidth() >> 1,
			GameImages.arrowImage.getHeight(), graphics);
		UiDraw
			.drawImageRegion(n6 + fontWidth * 7, n8 + 2,
				GameImages.arrowImage,
				GameImages.arrowImage.getWidth() >> 1, 0,
				GameImages.arrowImage.getWidth() >> 1,
				GameImages.arrowImage.getHeight(), graphics);
		if (b2) {
			this.game.mapTiles[3][0] = n6 + fontWidth * 3;
			this.game.mapTiles[3][1] = n8 + 2;
			this.game.mapTiles[3][2] = GameImages.arrowImage.getWidth()
				>> 1;
			this.game.mapTiles[3][3] = GameImages.arrowImage.getHeight();
			this.game.mapTiles[4][0] = n6 + fontWidth * 7;
			this.game.mapTiles[4][1] = n8 + 2;
			this.game.mapTiles[4][2] = GameImages.arrowImage.getWidth()
				>> 1;
			this.game.mapTiles[4][3] = GameImages.arrowImage.getHeight();
		}
		// n10 works out to n4 again, since n8 is n4 + 2 * b, so the description panel sits where
		// paintRoleSelect puts its own panel.
		final int n9 = GameCanvas.getScreenWidth() - (n << 2) >> 3;
		final int n10 = n8 - (b << 1);
		final int n11 = n9 + n9;
		final int n12 = n10
			+ (n2 + (GameCanvas.wideScreen ? 37 : 19));
		final int n13 = GameCanvas.getScreenWidth() - (n11 << 1);
		final int n14 = GameCanvas.getScreenHeight() - n12
			- (GameCanvas.wideScreen ? 39 : 24);
		UiDraw.drawNineSlice(n11, n12, n13, n14,
			GameImages.messageBlank, 0, 0, GameImages.messageBlank
					.getWidth(), GameImages.messageBlank.getHeight(),
			graphics);
		graphics.setColor(0);
		UiDraw.drawScrollingText(
			this.classDescriptions[this.professionIndex], n11 + 10,
			n12 + 10, n13 - 20, n14 - 20, graphics);
		this.deleteImage.getHeight();
		UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 3, 17,
			graphics);
		UiDraw.drawLabelPair("T\u1ea1o", "Quay tr\u1edf l\u1ea1i", graphics);
		if (GameCanvas.sceneBusy) {
			graphics.setColor(16777215);
			UiDraw.drawDialog("B\u1eaft \u0111\u1ea7u t\u1ea1o ra vai tr\u00f2 c\u1ee7a ...", graphics);
		}
	}

	/**
	 * The soft-key rectangle selects the focused field. The arrow rectangles are tested before the
	 * field rows because they lie inside the profession row's rectangle. An arrow tap first
	 * focuses the profession row; once it is focused, a tap steps the profession left (index 3) or
	 * right (index 4). A tap on a field row focuses it, or selects it if it is already focused.
	 */
	public final void pointerRoleCreate(final int n, final int n2) {
		if (UiDraw.isInRect(n, n2, UiLayout.itemRects[1][0],
			UiLayout.itemRects[1][1], UiLayout.itemRects[1][2],
			UiLayout.itemRects[1][3])) {
			this.handleCreateRoleKey(-5);
			return;
		}
		for (int i = 3; i < 5; ++i) {
			if (UiDraw.isInRect(n, n2, this.game.mapTiles[i][0],
				this.game.mapTiles[i][1], this.game.mapTiles[i][2],
				this.game.mapTiles[i][3])) {
				if (this.createFieldCursor == 2) {
					this.handleCreateRoleKey((i == 3) ? -3 : -4);
					return;
				}
				this.createFieldCursor = 2;
				return;
			}
		}
		for (int j = 0; j < 3; ++j) {
			if (UiDraw.isInRect(n, n2, this.game.mapTiles[j][0],
				this.game.mapTiles[j][1], this.game.mapTiles[j][2],
				this.game.mapTiles[j][3])) {
				if (j == this.createFieldCursor) {
					this.handleCreateRoleKey(-5);
					return;
				}
				this.createFieldCursor = j;
				return;
			}
		}
	}

	/**
	 * Keys on the creation screen; they are ignored while a create request is pending.
	 */
	public final void handleCreateRoleKey(final int n) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		switch (n) {
			case -7: {
				this.game.setSystemState((byte) 5);
				return;
			}
			// The left soft key sends packet 10002 with the session id, user id, sex byte,
			// profession byte and name, then waits for onCreateRoleResult.
			case -6: {
				final PacketBuffer packet = GameMain.newPacket(10002);
				packet.writeLong(this.game.gameClient.sessionId);
				packet.writeLong(this.game.gameClient.userId);
				packet.writeByte((byte) this.sexIndex);
				packet.writeByte((byte) this.professionIndex);
				packet.writeString(this.generatedName);
				this.game.gameClient.send(packet);
				GameCanvas.sceneBusy = true;
				return;
			}
			// Select opens the name input form on row 0 and steps the sex or profession forward on
			// rows 1 and 2.
			case -5: {
				switch (this.createFieldCursor) {
					case 0: {
						final InputForm inputForm = this.game.gameClient.inputForm;
						inputForm.configure("T\u1ea1o m\u1ed9t vai tr\u00f2",
							(byte) 3, null);
						return;
					}
					case 1: {
						this.sexIndex = (this.sexIndex + 1) % 2;
						return;
					}
					case 2: {
						this.professionIndex = (this.professionIndex + 1) % 3;
						return;
					}
					default:
						return;
				}
			}
			case -4: {
				if (this.createFieldCursor == 1) {
					this.sexIndex = (this.sexIndex + 1) % 2;
					return;
				}
				if (this.createFieldCursor == 2) {
					this.professionIndex = (this.professionIndex + 1) % 3;
					return;
				}
				return;
			}
			// Left steps the profession back: (p + 2) % 3 takes 0 to 2 and 2 to 1. With only two
			// sexes, left and right both flip the sex.
			case -3: {
				if (this.createFieldCursor == 1) {
					this.sexIndex = (this.sexIndex + 1) % 2;
					return;
				}
				if (this.createFieldCursor == 2) {
					this.professionIndex = (this.professionIndex + 2) % 3;
					return;
				}
				return;
			}
			case -2: {
				if (this.createFieldCursor < 2) {
					++this.createFieldCursor;
					return;
				}
				return;
			}
			case -1: {
				if (this.createFieldCursor > 0) {
					--this.createFieldCursor;
					return;
				}
				return;
			}
			// Any other key on the name row opens the name input form, so pressing a key starts
			// editing.
			default: {
				if (this.createFieldCursor == 0) {
					final InputForm inputForm2 = this.game.gameClient.inputForm;
					inputForm2.configure("T\u1ea1o m\u1ed9t vai tr\u00f2",
						(byte) 3, null);
					return;
				}
				return;
			}
		}
	}

	/**
	 * Keys on the points service screen. Both entries need a customer id, and without one a dialog
	 * explains the failure. Entry 0 opens the recharge input form; entry 1 sends packet 2024 with
	 * the customer id and waits for the reply. Up and down wrap over the two entries.
	 */
	public final void handleServiceKey(final int n) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		switch (n) {
			case -7: {
				this.game.setSystemState((byte) 2);
				return;
			}
			case -6:
			case -5: {
				if (this.game.customerId != null
					&& this.game.customerId.length() > 0) {
					if (this.serviceCursor == 0) {
						final InputForm inputForm = this.game.gameClient.inputForm;
						inputForm
							.configure("T\u00e0i kho\u1ea3n n\u1ea1p ti\u1ec1n", (byte) 20, null);
						return;
					}
					if (this.serviceCursor == 1) {
						final PacketBuffer packet = GameMain.newPacket(2024);
						packet.writeString(this.game.customerId);
						this.game.gameClient.send(packet);
						GameCanvas.sceneBusy = true;
						return;
					}
					break;
				}
				final MessageBox dialogBox = this.game.dialogBox;
				dialogBox
					.show(
						"Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
						"Kh\u00f4ng \u0111\u1ec3 \u0111\u1ed3ng b\u1ed9 h\u00f3a d\u1eef li\u1ec7u v\u00e0 c\u00e1c n\u1ec1n t\u1ea3ng vi\u1ec5n th\u00f4ng, h\u00e3y t\u1eaft \u0111\u1ec3 kh\u1edfi \u0111\u1ed9ng l\u1ea1i, v\u00e0 ch\u1eafc ch\u1eafn r\u1eb1ng \u1ee9ng d\u1ee5ng \u0111i\u1ec3m truy c\u1eadp c\u1ee7a b\u1ea1n \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp \u0111\u1ec3 \"ctWap (Megaupload).\"",
						(byte) 11);
				return;
			}
			case -2: {
				this.serviceCursor
					= (byte) ((this.serviceCursor + 1)
						% this.serviceMenuLabels.length);
				return;
			}
			case -1: {
				this.serviceCursor
					= (byte) ((this.serviceCursor + (this.serviceMenuLabels.length
						- 1))
						% this.serviceMenuLabels.length);
				return;
			}
		}
	}

	/**
	 * A tap on an entry selects it, or acts on it if it is already selected; the rectangles come
	 * from paintService.
	 */
	public final void handleServicePointer(final int n, final int n2) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		for (int i = 0; i < this.game.mapTiles.length; ++i) {
			if (UiDraw.isInRect(n, n2, this.game.mapTiles[i][0],
				this.game.mapTiles[i][1], this.game.mapTiles[i][2],
				this.game.mapTiles[i][3])
				&& UiDraw.isInRect(n, n2, this.game.mapTiles[i][0],
					this.game.mapTiles[i][1], this.game.mapTiles[i][2],
					this.game.mapTiles[i][3])) {
				if (i == this.serviceCursor) {
					this.handleServiceKey(-6);
					return;
				}
				this.serviceCursor = (byte) i;
				return;
			}
		}
	}

	/**
	 * Draws the two service entries with the highlight on serviceCursor and records a rectangle
	 * for each entry when the hit table is missing.
	 */
	public final void paintService(final Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameCanvas.getScreenWidth(),
			GameCanvas.getScreenHeight());
		final int screenWidth = GameCanvas.getScreenWidth();
		final byte lineHeight = UiLayout.lineHeight;
		UiDraw.drawNineSlice(0, 0, screenWidth, lineHeight,
			GameImages.menuBlank, 0, 0, GameImages.menuBlank
					.getWidth(), GameImages.menuBlank.getHeight(),
			graphics);
		graphics.setColor(6099336);
		UiDraw.drawColoredText("\u0110i\u00ea\u0309m area", 8, 1, 6099336, graphics);
		final int n = lineHeight + 0;
		UiDraw
			.drawNineSlice(0, n, screenWidth, GameCanvas
					.getScreenHeight()
					- n - (GameImages.menuWord.getHeight() + 6),
				GameImages.messageBlank, 0, 0,
				GameImages.messageBlank.getWidth(),
				GameImages.messageBlank.getHeight(), graphics);
		UiDraw.drawLabelPair("X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", graphics);
		boolean b = false;
		if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
			this.game.mapTiles
				= new int[this.serviceMenuLabels.length][4];
			b = true;
		}
		int n2 = n + 10;
		graphics.setColor(0);
		for (int i = 0; i < this.serviceMenuLabels.length; ++i) {
			if (i == this.serviceCursor) {
				UiDraw.fillPanel(21, n2, screenWidth - 30,
					UiLayout.lineHeight - 2, graphics);
				UiDraw.drawIcon(6, n2 + 3, graphics);
				graphics.setColor(0);
			}
			if (b) {
				game.mapTiles[i][0] = 21;
				game.mapTiles[i][1] = n2;
				game.mapTiles[i][2] = screenWidth - 30;
				game.mapTiles[i][3] = UiLayout.lineHeight - 2;
			}
			graphics.drawString(this.serviceMenuLabels[i], 25, n2, 20);
			n2 += UiLayout.lineHeight;
		}
		if (GameCanvas.sceneBusy) {
			graphics.setColor(16777215);
			UiDraw.drawDialog(null, graphics);
		}
	}

	/**
	 * A true flag shows a success dialog; false is followed by an error text, which is shown after
	 * a fixed prefix. In both cases sceneBusy is cleared.
	 */
	public final void onRechargeResult(final PacketBuffer packet) {
		if (packet.readBoolean()) {
			final MessageBox dialogBox = this.game.dialogBox;
			dialogBox
				.show("N\u1ea1p ti\u1ec1n th\u00e0nh c\u00f4ng",
					"Ch\u00fac m\u1eebng th\u00e0nh c\u00f4ng top-up c\u1ee7a b\u1ea1n! Xin ki\u1ec3m tra c\u00e2n b\u1eb1ng s\u1ed1 \u0111i\u1ec3m c\u1ee7a b\u1ea1n.",
					(byte) 11);
		} else {
			final MessageBox dialogBox2 = this.game.dialogBox;
			final StringBuffer sb = new StringBuffer()
				.append("Th\u00f4ng b\u00e1o l\u1ed7i:");
			sb.append(packet.readString());
			dialogBox2.show("N\u1ea1p ti\u1ec1n fail", sb.toString(), (byte) 11);
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * On success it reads an int and shows it as the balance, with a negative value shown as 0. On
	 * failure it shows the error text that follows. In both cases sceneBusy is cleared.
	 */
	public final void onBalanceResult(final PacketBuffer packet) {
		if (packet.readBoolean()) {
			final MessageBox dialogBox = this.game.dialogBox;
			final StringBuffer sb = new StringBuffer()
				.append("\u0111i\u1ec3m hi\u1ec7n t\u1ea1i c\u1ee7a b\u1ea1n c\u00e2n b\u1eb1ng: \u042f6");
			final int max = Math.max(0, packet.readInt());
			dialogBox.show("V\u1ea5n tin s\u1ed1 d\u01b0", sb.append(max).append(
				"\u03a8 \u0111i\u1ec3m.").toString(), (byte) 11);
		} else {
			final MessageBox dialogBox2 = this.game.dialogBox;
			final StringBuffer sb2 = new StringBuffer()
				.append("Th\u00f4ng b\u00e1o l\u1ed7i:");
			sb2.append(packet.readString());
			dialogBox2.show("Truy v\u1ea5n th\u1ea5t b\u1ea1i", sb2.toString(), (byte) 11);
		}
		GameCanvas.sceneBusy = false;
	}

	/**
	 * Keys on the security form. Back returns to the login form (state 9), and up and down wrap
	 * over the fields. The left soft key checks the fields and sends the request; any other key
	 * opens the input form or question list for the focused field.
	 */
	public final void handleRecoveryKey(final int n) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		switch (n) {
			case -7: {
				this.game.setSystemState((byte) 9);
				return;
			}
			case -6: {
				// Empty or null values are set to "" and rejected with a dialog naming the field.
				// The one exception is the last field of mode 0, which may stay empty.
				for (int i = 0; i < this.recoveryValues.length; ++i) {
					if (this.recoveryValues[i] == null
						|| this.recoveryValues[i].length() <= 0) {
						this.recoveryValues[i] = "";
						// the last field (phone) is optional when binding
						if (this.recoveryMode != 0 || i != this.recoveryValues.length
								- 1) {
							final MessageBox dialogBox = this.game.dialogBox;
							final StringBuffer sb = new StringBuffer()
								.append("\u0110\u1ea7u v\u00e0o kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng:");
							dialogBox
								.show("D\u1eef li\u1ec7u kh\u00f4ng ch\u00ednh x\u00e1c", sb
									.append(this.recoveryPrompts[i]).toString(),
									(byte) 11);
							return;
						}
					}
				}
				// Mode 0 sends packet 2021 with the account, the encrypted password, the last
				// field (index 4), the question and the answer, in that order, so the written
				// order differs from the form order.
				if (this.recoveryMode == 0) {
					final PacketBuffer packet = GameMain.newPacket(2021);
					packet.writeString(this.recoveryValues[0]);
					packet.writeString(new Encrypter()
						.encrypt(this.recoveryValues[1]));
					packet.writeString(this.recoveryValues[4]);
					packet.writeString(this.recoveryValues[2]);
					packet.writeString(this.recoveryValues[3]);
					this.game.gameClient.send(packet);
					GameCanvas.sceneBusy = true;
					return;
				}
				// Mode 1 sends packet 2022 with the account, the encrypted password, the question
				// and the answer.
				if (this.recoveryMode == 1) {
					final PacketBuffer packet2 = GameMain.newPacket(2022);
					packet2.writeString(this.recoveryValues[0]);
					packet2.writeString(new Encrypter()
						.encrypt(this.recoveryValues[1]));
					packet2.writeString(this.recoveryValues[2]);
					packet2.writeString(this.recoveryValues[3]);
					this.game.gameClient.send(packet2);
					GameCanvas.sceneBusy = true;
					return;
				}
				// Mode 2 requires the two new-password fields to match, then sends packet 2020
				// with the account, the encrypted new password, the question and the answer; the
				// confirmation itself is not sent.
				if (!this.recoveryValues[1].equals(this.recoveryValues[2])) {
					final MessageBox dialogBox2 = this.game.dialogBox;
					dialogBox2
						.show("m\u1eadt kh\u1ea9u l\u00e0 kh\u00f4ng \u0111\u00fang", "B\u1ea1n c\u00f3 hai m\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u01b0\u1ee3c, xin vui l\u00f2ng nh\u1eadp l\u1ea1i.", (byte) 11);
					return;
				}
				final PacketBuffer packet3 = GameMain.newPacket(2020);
				packet3.writeString(this.recoveryValues[0]);
				packet3.writeString(new Encrypter()
					.encrypt(this.recoveryValues[1]));
				packet3.writeString(this.recoveryValues[3]);
				packet3.writeString(this.recoveryValues[4]);
				this.game.gameClient.send(packet3);
				GameCanvas.sceneBusy = true;
				return;
			}
			case -2: {
				this.recoveryCursor
					= (byte) ((this.recoveryCursor + 1) % this.recoveryPrompts.length);
				return;
			}
			case -1: {
				this.recoveryCursor
					= (byte) ((this.recoveryCursor + (this.recoveryPrompts.length - 1))
						% this.recoveryPrompts.length);
				return;
			}
			default: {
				// Modes 0 and 1 use the same positions 0 to 3 (account, password, question,
				// answer), and mode 0 adds field 4. Mode 2 puts the confirmation at 2 and moves
				// the question and answer to 3 and 4.
				if (this.recoveryMode == 0 || this.recoveryMode == 1) {
					switch (this.recoveryCursor) {
						case 0: {
							final InputForm inputForm = this.game.gameClient.inputForm;
							inputForm.configure("T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n",
								(byte) 16,
								new String[] { this.game.gameClient.loginData.playerName });
							return;
						}
						case 1: {
							final InputForm inputForm2 = this.game.gameClient.inputForm;
							inputForm2.configure("M\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n",
								(byte) 16,
								new String[] { "" });
							return;
						}
						case 2: {
							final MessageBox dialogBox3 = this.game.dialogBox;
							final String[] securityQuestions = this.securityQuestions;
							dialogBox3
								.show(
									"Xin vui l\u00f2ng ch\u1ecdn m\u1ed9t m\u1eadt kh\u1ea9u r\u00e0ng bu\u1ed9c v\u1ea5n \u0111\u1ec1:",
									securityQuestions, (byte) 56);
							return;
						}
						case 3: {
							final InputForm inputForm3 = this.game.gameClient.inputForm;
							inputForm3
								.configure("M\u1eadt kh\u1ea9u r\u00e0ng bu\u1ed9c c\u00e2u tr\u1ea3 l\u1eddi",
									(byte) 18, new String[] { "" });
							return;
						}
						case 4: {
							final InputForm inputForm4 = this.game.gameClient.inputForm;
							inputForm4.configure(
								"S\u1ed1 \u0111i\u1ec7n tho\u1ea1i li\u00ean quan",
								(byte) 23, new String[] { "" });
							return;
						}
						default:
							return;
					}
				} else {
					switch (this.recoveryCursor) {
						case 0: {
							final InputForm inputForm5 = this.game.gameClient.inputForm;
							inputForm5
								.configure(
									"T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n",
									(byte) 16,
									new String[] { this.game.gameClient.loginData.playerName });
							return;
						}
						case 1: {
							final InputForm inputForm6 = this.game.gameClient.inputForm;
							inputForm6.configure("C\u1ee7a b\u1ea1n m\u1eadt kh\u1ea9u m\u1edbi",
								(byte) 16,
								new String[] { "" });
							return;
						}
						case 2: {
							final InputForm inputForm7 = this.game.gameClient.inputForm;
							inputForm7
								.configure(
									"X\u00e1c nh\u1eadn m\u1eadt kh\u1ea9u m\u1edbi c\u1ee7a b\u1ea1n",
									(byte) 16, new String[] { "" });
							return;
						}
						case 3: {
							final MessageBox dialogBox4 = this.game.dialogBox;
							final String[] securityQuestions2 = this.securityQuestions;
							dialogBox4
								.show(
									"Xin vui l\u00f2ng ch\u1ecdn m\u1ed9t m\u1eadt kh\u1ea9u r\u00e0ng bu\u1ed9c v\u1ea5n \u0111\u1ec1:",
									securityQuestions2, (byte) 56);
							return;
						}
						case 4: {
							final InputForm inputForm8 = this.game.gameClient.inputForm;
							inputForm8
								.configure("M\u1eadt kh\u1ea9u r\u00e0ng bu\u1ed9c c\u00e2u tr\u1ea3 l\u1eddi",
									(byte) 18, new String[] { "" });
							return;
						}
						default:
							return;
					}
				}
			}
		}
	}

	/**
	 * A tap on the soft-key rectangle selects the focused field. A tap on a field row focuses it,
	 * or selects it if it is already focused.
	 */
	public final void handleRecoveryPointer(final int n, final int n2) {
		if (GameCanvas.sceneBusy) {
			return;
		}
		if (UiDraw.isInRect(n, n2, UiLayout.itemRects[1][0],
			UiLayout.itemRects[1][1], UiLayout.itemRects[1][2],
			UiLayout.itemRects[1][3])) {
			this.handleRecoveryKey(-5);
			return;
		}
		for (int i = 0; i < this.game.mapTiles.length; ++i) {
			if (UiDraw.isInRect(n, n2, this.game.mapTiles[i][0],
				this.game.mapTiles[i][1], this.game.mapTiles[i][2],
				this.game.mapTiles[i][3])
				&& UiDraw.isInRect(n, n2, this.game.mapTiles[i][0],
					this.game.mapTiles[i][1], this.game.mapTiles[i][2],
					this.game.mapTiles[i][3])) {
				if (i == this.recoveryCursor) {
					this.handleRecoveryKey(-5);
					return;
				}
				this.recoveryCursor = (byte) i;
				return;
			}
		}
	}

	/**
	 * Stores the chosen index and copies that question into the question field: index 3 in mode 2
	 * and index 2 otherwise, matching the layout built by paintRecovery. recoveryValues must
	 * already exist.
	 */
	public final void setSecurityQuestion(final int securityQuestionIndex) {
		this.securityQuestionIndex = securityQuestionIndex;
		if (this.recoveryMode == 2) {
			this.recoveryValues[3]
				= this.securityQuestions[this.securityQuestionIndex];
			return;
		}
		this.recoveryValues[2]
			= this.securityQuestions[this.securityQuestionIndex];
	}

	/**
	 * Resets the security form for mode n and shows it (state 11). Prompts, values and notes are
	 * rebuilt on the next paint, so values entered during an earlier visit are dropped.
	 */
	private void openRecovery(final int n) {
		this.recoveryMode = (byte) n;
		this.recoveryCursor = 0;
		this.recoveryPrompts = null;
		this.recoveryValues = null;
		this.recoveryNotes = null;
		this.recoveryScrollHeight = 0;
		this.securityQuestions = null;
		this.securityQuestionIndex = 0;
		this.game.setSystemState((byte) 11);
	}

	/**
	 * Draws the security form: a prompt and an input box for each field, asterisks for password
	 * fields, red notes at the end, and a scroll bar indexed by the focused field.
	 */
	public final void paintRecovery(final Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameCanvas.getScreenWidth(),
			GameCanvas.getScreenHeight());
		final int screenWidth = GameCanvas.getScreenWidth();
		final byte lineHeight = UiLayout.lineHeight;
		UiDraw.drawNineSlice(0, 0, screenWidth, lineHeight,
			GameImages.menuBlank, 0, 0, GameImages.menuBlank
					.getWidth(), GameImages.menuBlank.getHeight(),
			graphics);
		graphics.setColor(UiLayout.palette[8]);
		UiDraw.drawColoredText(this.recoveryTitles[this.recoveryMode], 8, 1,
			6099336, graphics);
		final int n = lineHeight + 0;
		final int n2 = GameCanvas.getScreenHeight() - n
			- (GameImages.menuWord.getHeight() + 6);
		UiDraw.drawNineSlice(0, n, screenWidth, n2,
			GameImages.messageBlank, 0, 0, GameImages.messageBlank
					.getWidth(), GameImages.messageBlank.getHeight(),
			graphics);
		UiDraw.drawLabelPair("X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", graphics);
		final int n3 = n + 10;
		// On the first paint after openRecovery, builds the question list and the mode's prompts
		// and values, with the question field preset to the first question. Mode 0 has 5 fields
		// and a wrapped note, mode 1 has 4 fields and mode 2 has 5.
		if (this.recoveryPrompts == null) {
			this.securityQuestions = new String[] {
					"sinh nh\u1eadt c\u1ee7a con cho\u0301 x\u00f4\u0300m nha\u0300 ha\u0300ng xo\u0301m cu\u0309a ba\u0323n b\u1ea1n?",
					"Ng\u00f4i nh\u00e0 c\u1ee7a b\u1ea1n co\u0301 toalet kh\u00f4ng?",
					"Th\u1ea7n t\u01b0\u1ee3ng c\u1ee7a b\u1ea1n la\u0300 Bu\u0301h hay Obama(^_^)?",
					"B\u1ea1n hi\u1ec7n \u0111ang n\u1eb1m ngu\u0309 trong th\u00e0nh ph\u1ed1?",
					"cha c\u1ee7a b\u1ea1n thi\u0301ch u\u00f4\u0301ng bia h\u01a1i hay bia cha\u0323?",
					"m\u1eb9 c\u1ee7a me\u0323 cu\u0309a me\u0323 cu\u0309a b\u1ea1n t\u00ean l\u00e0?",
					"ng\u01b0\u1eddi y\u00eau c\u1ee7a b\u1ea1n cu\u0309a ba\u0323n t\u00ean l\u00e0?" };
			this.securityQuestionIndex = 0;
			if (this.recoveryMode == 0) {
				this.recoveryPrompts = new String[] {
						"Xin vui l\u00f2ng nh\u1eadp s\u1ed1 t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n:",
						"Xin vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n:",
						"Xin vui l\u00f2ng ch\u1ecdn m\u1ed9t m\u1eadt kh\u1ea9u r\u00e0ng bu\u1ed9c v\u1ea5n \u0111\u1ec1:",
						"M\u1eadt kh\u1ea9u b\u1eaft bu\u1ed9c tr\u1ea3 l\u1eddi:", "Li\u00ean quan Mobile:" };
				this.recoveryValues = new String[] { "", "",
						this.securityQuestions[this.securityQuestionIndex],
						"", "" };
				this.recoveryNotes = UiDraw
					.wrapText("Xin vui l\u00f2ng x\u00e1c minh c\u00e1c th\u00f4ng tin tr\u00ean, s\u1ed1 \u0111i\u1ec7n tho\u1ea1i, s\u00f4\u0301 t\u00e0i kho\u1ea3n, chu\u0301ng t\u00f4i kh\u00f4ng thu b\u00e2\u0301t c\u01b0\u0301 khoa\u0309n phi\u0301 na\u0300o khi nghi danh va\u0300o sex world. Nh\u01b0ng ba\u0323n pha\u0309i tra\u0309 phi\u0301 khi VUI VE\u0309, vi\u0300 v\u00e2\u0323y ha\u0303y gi\u01b0\u0303 th\u00e2\u0323t ki\u0303 vi\u0301 ti\u00ea\u0300n cu\u0309a mi\u0300nh. ",
						screenWidth - 42, UiLayout.font);
			} else if (this.recoveryMode == 1) {
				this.recoveryPrompts = new String[] {
						"Xin vui l\u00f2ng nh\u1eadp s\u1ed1 t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n:",
						"Xin vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n:",
						"Xin vui l\u00f2ng ch\u1ecdn m\u1ed9t m\u1eadt kh\u1ea9u r\u00e0ng bu\u1ed9c v\u1ea5n \u0111\u1ec1:",
						"M\u1eadt kh\u1ea9u b\u1eaft bu\u1ed9c tr\u1ea3 l\u1eddi:" };
				this.recoveryValues = new String[] { "", "",
						this.securityQuestions[this.securityQuestionIndex],
						"" };
			} else {
				this.recoveryPrompts = new String[] {
						"Xin vui l\u00f2ng nh\u1eadp s\u1ed1 t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n:",
						"Xin vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u m\u1edbi c\u1ee7a b\u1ea1n:",
						"Vui l\u00f2ng x\u00e1c nh\u1eadn m\u1eadt kh\u1ea9u m\u1edbi c\u1ee7a b\u1ea1n:",
						"Xin vui l\u00f2ng ch\u1ecdn m\u1ed9t m\u1eadt kh\u1ea9u r\u00e0ng bu\u1ed9c v\u1ea5n \u0111\u1ec1:",
						"M\u1eadt kh\u1ea9u b\u1eaft bu\u1ed9c tr\u1ea3 l\u1eddi:" };
				this.recoveryValues = new String[] { "", "", "",
						this.securityQuestions[this.securityQuestionIndex],
						"" };
			}
		}
		// Unlike the other screens, the rectangles are rewritten on every paint below, so taps
		// follow the form when it scrolls.
		if (this.game.mapTiles == null && GameCanvas.hasPointerEvents) {
			this.game.mapTiles
				= new int[this.recoveryPrompts.length][4];
		}
		int n4 = n + 10;
		// scroll the form when it is taller than the visible area
		if (this.recoveryScrollHeight > n2 - 20) {
			int n5 = n4 + 3 + (UiLayout.lineHeight << 1)
				* this.recoveryCursor + UiLayout.lineHeight;
			if (this.recoveryCursor >= 2) {
				n5 += UiLayout.lineHeight;
			}
			if (this.recoveryCursor == 4) {
				n4 -= this.recoveryScrollHeight - (n2 - 20);
			} else if (n5 >= GameCanvas.getScreenHeight() >> 1) {
				n4 = (GameCanvas.getScreenHeight() >> 1)
					- (3 + (UiLayout.lineHeight << 1)
						* this.recoveryCursor + UiLayout.lineHeight);
			}
		}
		for (int i = 0; i < this.recoveryPrompts.length; ++i) {
			if (i == this.recoveryCursor) {
				UiDraw
					.drawIcon(6, n4 + 3 + UiLayout.lineHeight,
						graphics);
				graphics.setColor(0);
			}
			if (this.game.mapTiles != null) {
				game.mapTiles[i][0] = 21;
				game.mapTiles[i][1] = n4 + UiLayout.lineHeight;
				game.mapTiles[i][2] = screenWidth - 30;
				game.mapTiles[i][3] = UiLayout.lineHeight - 2;
			}
			graphics.setClip(0, n3, screenWidth, n2 - 20);
			graphics.setColor(0);
			graphics.drawString(this.recoveryPrompts[i], 21, n4, 20);
			UiDraw.fillPanel(21, n4 + UiLayout.lineHeight, screenWidth
				- 30, UiLayout.lineHeight - 2, graphics);
			graphics.setColor(255);
			// Field 1 is masked in every mode, and field 2 is masked too in mode 2, where it holds
			// the confirmation; each character becomes one asterisk.
			if (i == 1 || (i == 2 && this.recoveryMode == 2)) {
				for (int j = 0; j < this.recoveryValues[i].length(); ++j) {
					graphics.drawString("*", 25 + j
						* UiLayout.font.stringWidth("*"), n4
						+ UiLayout.lineHeight + 2, 20);
				}
			} else {
				graphics.drawString(this.recoveryValues[i], 25, n4
					+ UiLayout.lineHeight, 20);
			}
			n4 += UiLayout.lineHeight << 1;
			// Mode 0 adds a red label line after the password, which is why its later fields sit
			// one line lower.
			if (this.recoveryMode == 0 && i == 1) {
				graphics.setColor(16711680);
				graphics.drawString("M\u1eadt kh\u1ea9u b\u1ea3o v\u1ec7 th\u00f4ng tin:", 21, n4, 20);
				n4 += UiLayout.lineHeight;
			}
		}
		for (int k = 0; this.recoveryNotes != null
			&& k < this.recoveryNotes.length; ++k) {
			graphics.setColor(16711680);
			graphics.drawString(this.recoveryNotes[k], 21, n4, 20);
			n4 += UiLayout.lineHeight;
		}
		// The content height is measured once, after the first full layout, and then drives the
		// scrolling above.
		if (this.recoveryScrollHeight == 0) {
			this.recoveryScrollHeight = n4 - n3;
		}
		graphics.setClip(0, 0, GameCanvas.getScreenWidth(),
			GameCanvas.getScreenHeight());
		UiDraw
			.drawIndexedBar(0 + screenWidth - 8, UiLayout.lineHeight
					+ 8, 7, n2 - 17, this.recoveryCursor,
				this.recoveryPrompts.length, graphics);
		if (GameCanvas.sceneBusy) {
			graphics.setColor(16777215);
			UiDraw.drawDialog(null, graphics);
		}
		UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() / 2, 3, 17,
			graphics);
	}

	/**
	 * Writes str into the focused field; recoveryValues must already have been built by
	 * paintRecovery.
	 */
	public final void setCurrentRecoveryValue(final String str) {
		this.recoveryValues[this.recoveryCursor] = str;
	}

	/**
	 * Clears sceneBusy and turns the reply's result byte into a dialog: 0 is success, 1 to 3 are
	 * specific failures, and any other value shows a failure message with the code appended.
	 */
	public final void onBindResult(final PacketBuffer packet) {
		GameCanvas.sceneBusy = false;
		final byte byte1 = packet.readByte();
		switch (byte1) {
			case 0: {
				final MessageBox dialogBox = this.game.dialogBox;
				dialogBox
					.show(
						"Ra\u0300ng bu\u00f4\u0323c th\u00e0nh c\u00f4ng",
						"t\u00e0i kho\u1ea3n ho\u1ea1t \u0111\u1ed9ng r\u00e0ng bu\u1ed9c c\u1ee7a b\u1ea1n l\u00e0 th\u00e0nh c\u00f4ng, h\u00e3y ghi nh\u1edb nh\u1eefng th\u00f4ng tin b\u1ea1n g\u1eedi r\u00e0ng bu\u1ed9c.",
						(byte) 11);
				return;
			}
			case 1: {
				final MessageBox dialogBox2 = this.game.dialogBox;
				dialogBox2.show("Ra\u0300ng bu\u00f4\u0323c th\u00e2\u0301t ba\u0323i",
					"Nh\u1eadp t\u00ean v\u00e0 m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n kh\u00f4ng ph\u00f9 h\u1ee3p, \u0111\u0103ng nh\u00e2\u0323p b\u0103\u0300ng ni\u00ea\u0300m tin ah^_^?",
					(byte) 11);
				return;
			}
			case 2: {
				final MessageBox dialogBox3 = this.game.dialogBox;
				dialogBox3
					.show(
						"Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
						"t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c k\u1ebft ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng, C\u1ea7n thay th\u1ebf, h\u00e3y m\u01a1\u0309 ra ho\u1ea1t \u0111\u1ed9ng th\u1ef1c hi\u1ec7n.",
						(byte) 11);
				return;
			}
			case 3: {
				final MessageBox dialogBox4 = this.game.dialogBox;
				dialogBox4
					.show(
						"Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
						"C\u00e1c m\u1eadt kh\u1ea9u m\u00e0 b\u1ea1n nh\u1eadp v\u00e0o kh\u00f4ng th\u1ef1c hi\u1ec7n theo quy \u0111\u1ecbnh c\u1ee7a b\u1ea3o v\u1ec7 c\u1ee7a c\u00e2u tr\u1ea3 l\u1eddi, xin vui l\u00f2ng th\u1eed \u0111\u1ec3 thay th\u1ebf c\u00e2u tr\u1ea3 l\u1eddi kh\u00e1c.",
						(byte) 11);
				return;
			}
			default: {
				final MessageBox dialogBox5 = this.game.dialogBox;
				final String content = "Xin l\u1ed7i, m\u1ed9t l\u1ed7i r\u00e0ng bu\u1ed9c t\u00e0i kho\u1ea3n, xin vui l\u00f2ng li\u00ean h\u1ec7 v\u1edbi d\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng, m\u00e3 l\u1ed7i ="
					+ byte1;
				dialogBox5.show("Ra\u0300ng bu\u00f4\u0323c th\u00e2\u0301t ba\u0323i", content,
					(byte) 11);
				return;
			}
		}
	}

	/**
	 * Clears sceneBusy and turns the reply's result byte into a dialog: -3 to -1 are specific
	 * failures, 0 is success, and any other value shows a failure message with the code appended.
	 */
	public final void onUnbindResult(final PacketBuffer packet) {
		GameCanvas.sceneBusy = false;
		final byte byte1 = packet.readByte();
		switch (byte1) {
			case -3: {
				final MessageBox dialogBox = this.game.dialogBox;
				dialogBox
					.show("Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
						"C\u00e1c m\u1eadt kh\u1ea9u m\u00e0 b\u1ea1n nh\u1eadp v\u00e0o kh\u00f4ng ph\u00f9 h\u1ee3p v\u1edbi c\u00e2u h\u1ecfi v\u00e0 c\u00e2u tr\u1ea3 l\u1eddi r\u00e0ng bu\u1ed9c, vui l\u00f2ng nh\u1eadp l\u1ea1i.",
						(byte) 11);
				return;
			}
			case -2: {
				final MessageBox dialogBox2 = this.game.dialogBox;
				dialogBox2
					.show("Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
						"T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u0111\u00e3 kh\u00f4ng \u0111\u01b0\u1ee3c h\u00e0nh \u0111\u1ed9ng b\u1ecb r\u00e0ng bu\u1ed9c!",
						(byte) 11);
				return;
			}
			case -1: {
				final MessageBox dialogBox3 = this.game.dialogBox;
				dialogBox3
					.show("Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
						"Nh\u1eadp t\u00ean v\u00e0 m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n kh\u00f4ng ph\u00f9 h\u1ee3p, \u0111\u0103ng nh\u00e2\u0323p b\u0103\u0300ng ni\u00ea\u0300m tin ah^_^?",
						(byte) 11);
				return;
			}
			case 0: {
				final MessageBox dialogBox4 = this.game.dialogBox;
				dialogBox4
					.show(
						"Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng",
						"t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c n\u00e2ng l\u00ean th\u00e0nh c\u00f4ng c\u00e1c th\u00f4ng tin r\u00e0ng bu\u1ed9c \u0111\u1ec3 b\u1ea3o m\u1eadt t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n, xin vui l\u00f2ng l\u1ea1i k\u1ebft ho\u1ea1t \u0111\u1ed9ng.",
						(byte) 11);
				return;
			}
			default: {
				final MessageBox dialogBox5 = this.game.dialogBox;
				final String s = "Xin l\u1ed7i, m\u1ed9t l\u1ed7i r\u00e0ng bu\u1ed9c t\u00e0i kho\u1ea3n b\u1ecb h\u1ee7y b\u1ecf, xin vui l\u00f2ng \u0111\u0103ng nh\u1eadp Gm li\u00ean l\u1ea1c tr\u00f2 ch\u01a1i, m\u00e3 l\u1ed7i ="
					+ byte1;
				dialogBox5.show("Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng", s,
					(byte) 11);
				return;
			}
		}
	}

	/**
	 * Clears sceneBusy and turns the reply's result byte into a dialog: -3 to -1 are specific
	 * failures, 0 means the new password is in effect, and any other value shows a failure message
	 * with the code appended.
	 */
	public final void onPasswordResetResult(final PacketBuffer packet) {
		GameCanvas.sceneBusy = false;
		final byte byte1 = packet.readByte();
		switch (byte1) {
			case -3: {
				final MessageBox dialogBox = this.game.dialogBox;
				dialogBox
					.show("Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
						"C\u00e1c m\u1eadt kh\u1ea9u m\u00e0 b\u1ea1n nh\u1eadp v\u00e0o kh\u00f4ng ph\u00f9 h\u1ee3p v\u1edbi c\u00e2u h\u1ecfi v\u00e0 c\u00e2u tr\u1ea3 l\u1eddi r\u00e0ng bu\u1ed9c, vui l\u00f2ng nh\u1eadp l\u1ea1i.",
						(byte) 11);
				return;
			}
			case -2: {
				final MessageBox dialogBox2 = this.game.dialogBox;
				dialogBox2
					.show(
						"Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
						"T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u0111\u00e3 kh\u00f4ng \u0111\u01b0\u1ee3c ho\u1ea1t \u0111\u1ed9ng b\u1ecb r\u00e0ng bu\u1ed9c kh\u00f4ng th\u1ec3 l\u1ea5y l\u1ea1i m\u1eadt kh\u1ea9u \u0111\u1ec3 s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y.",
						(byte) 11);
				return;
			}
			case -1: {
				final MessageBox dialogBox3 = this.game.dialogBox;
				dialogBox3
					.show("Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
						"Nh\u1eadp t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng \u0111\u00fang, \u0111\u0103ng nh\u00e2\u0323p b\u0103\u0300ng ni\u00ea\u0300m tin ah^_^?",
						(byte) 11);
				return;
			}
			case 0: {
				final MessageBox dialogBox4 = this.game.dialogBox;
				dialogBox4.show("Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng",
					"m\u1eadt kh\u1ea9u m\u1edbi c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c nh\u1eadp c\u00f3 hi\u1ec7u l\u1ef1c, \u0111\u0103ng nh\u1eadp ti\u1ebfp theo tr\u00f2 ch\u01a1i, xin vui l\u00f2ng s\u1eed d\u1ee5ng m\u1eadt kh\u1ea9u m\u1edbi.",
					(byte) 11);
				return;
			}
			default: {
				final MessageBox dialogBox5 = this.game.dialogBox;
				final String content = "Xin l\u1ed7i, c\u00f3 \u0111\u01b0\u1ee3c m\u1ed9t l\u1ed7i m\u1eadt kh\u1ea9u, xin vui l\u00f2ng li\u00ean h\u1ec7 v\u1edbi d\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng, m\u00e3 l\u1ed7i ="
					+ byte1;
				dialogBox5.show("Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng",
					content, (byte) 11);
				return;
			}
		}
	}
}
