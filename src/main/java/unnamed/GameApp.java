/*
 * Runs the client's connect and login sequence on top of ClientApplication. startGame loads the
 * saved LoginInfo and key map. connectNetwork opens the server link. The on… callbacks then walk
 * the channel, world and character lists until onActorLoginSuccess passes the role message to
 * GameState. Progress and errors appear through session screen switches and dialogs, and LoginInfo
 * carries the username, password, token and last world between runs; exitGame saves it. Several
 * steps block the calling thread with Thread.sleep between network calls.
 */
package unnamed;

import cn.jalbevik.mgup.client.ChannelInfo;
import cn.jalbevik.mgup.client.CharacterInfo;
import cn.jalbevik.mgup.client.ClientApplication;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.mgup.client.WorldInfo;

/**
 * Class chính của ứng dụng game, kế thừa ClientApplication
 */
public final class GameApp extends ClientApplication {

	public Connection connection = null;
	public GameState session = null; // Đối tượng quản lý phiên game
	public LoginInfo loginInfo = null; // Thông tin đăng nhập
	/**
	 * Set by loginWithSavedAccount. While it is true, onWorldList and onCharacterList pick the
	 * first entry whose name contains neither "Đầy" nor "Duy trì" instead of showing a list. It is
	 * cleared only by the quick-login branch of onWorldList and by error code 10.
	 */
	public boolean waitingForRoom = false; // Tự động chọn world và nhân vật
	public boolean paused = false;
	public boolean exiting = false;

	/**
	 * Thoát game
	 */
	public final void exitGame() {
		System.out.println("\n \n \n Đóng chương trình, lưu dữ liệu ... \n");
		// lastLoginTime is refreshed only when it is already non-zero, so an account that never
		// reached a character login is saved with zero.
		if (loginInfo.lastLoginTime != 0) {
			loginInfo.lastLoginTime = System.currentTimeMillis();
		}
		loginInfo.save(); // Lưu thông tin đăng nhập
		// No network step runs unless a net client exists. Message 11046 is sent only in client
		// state 1126, and a RuntimeException from it does not stop the close that follows.
		if (session.netClient != null) {
			if (getState() == 1126) {
				try {
					sendMessage(createMessage(11046));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Closing comes after the send and the pause, so the message is handed off before the
			// link is torn down.
			closeConnection(); // Đóng kết nối
			// The MIDlet's exit URL is opened only after the connection is closed, and any failure
			// to open it is ignored.
			if (session.openExitUrl) {
				try {
					session.app.openUrl(getMidlet().getExitUrl());
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Tạm dừng game
	 */
	public final void pauseGame() {
		System.out.println("Cuộc vui bị gián đoạn: pauseApp ()");
	}

	/**
	 * Bắt đầu game
	 */
	public final void startGame() {
		System.out.println("---- Game bắt đầu: ()---- init");
		// A fresh LoginInfo is loaded before the key map is applied, because KeyMapper.setKeyMap
		// works on the loaded keyMap array in place.
		loginInfo = new LoginInfo();
		loginInfo.load(); // Đọc thông tin đăng nhập
		KeyMapper.setKeyMap(loginInfo.keyMap);
		getDisplay().setCurrent(new LoadingCanvas(this)); // Đặt màn hình loading
	}

	/**
	 * Kết nối tới server
	 */
	public final void connectNetwork() {
		try {
			super.connect(GameState.getServerAddress());
		} catch (Exception ex) {
			ex.printStackTrace();
			showNetworkError();
		}
		// The flag is set even when connect throws and the error dialog is shown, and reconnect
		// does nothing until it is true.
		session.connectAttempted = true;
	}

	/**
	 * Xử lý yêu cầu đăng nhập
	 */
	public final void sendLoginRequest() {
		// prepareLogin runs first because its result picks the branch. With no loginData, a 10309
		// message with three fixed bytes is sent; otherwise a 10001 message with the inherited
		// passportId and passportKey is sent.
		session.prepareLogin();
		if (session.loginData == null) {
			Message message;
			(message = createMessage(10309)).write((byte) 101);
			message.write((byte) 3);
			message.write((byte) 46);
			sendMessage(message);
			return;
		}
		Message message;
		(message = createMessage(10001)).write(passportId);
		message.write(passportKey);
		sendMessage(message);
	}

	/**
	 * Thực hiện gửi gói dữ liệu đến server
	 */
	public final void sendPacket(Message p) {
		// Writes straight through session.netClient rather than sendMessage, so netClient must be
		// non-null here.
		session.netClient.send(p);
	}

	/**
	 * Hiển thị lỗi kết nối mạng
	 */
	public final void showNetworkError() {
		// The wording depends on whether an active connection still exists; both dialogs use type
		// 1.
		if (session.activeConnection != null)
			session.dialog.show("Ngắt kết nối mạng", "Xin lỗi, mạng đã bị phá vỡ, cần phải kết nối mạng?",
					(byte) 1);
		else
			session.dialog.show("Ngắt kết nối mạng",
					"Trong trình đơn chính - bất động sản> để thiết lập trong kiểm tra thiết lập mạng của bạn là chính xác. Cần phải cố gắng kết nối lại nó?",
					(byte) 1);
	}

	/**
	 * Kết nối lại
	 */
	public final void reconnect() {
		// connectAttempted is reset at the end, so repeated calls return here until connectNetwork
		// runs again.
		if (!session.connectAttempted)
			return;
		if (session.activeConnection != null) {
			try {
				// Close errors are ignored so the reference is always cleared.
				session.activeConnection.close();
			} catch (Exception ex) {
			}
			session.activeConnection = null;
		}
		// A ServerSession is created if missing, because the list callbacks below write into it.
		if (session.serverSession == null)
			session.serverSession = new ServerSession();

		// Đóng kết nối cũ
		closeConnection();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Both connection flags are cleared and screen 2 is shown only after the one-second wait.
		session.connected = false;
		session.connectAttempted = false;
		session.setScreen((byte) 2);
	}

	/**
	 * Thiết lập text hiển thị khi loading
	 */
	public final void setLoadingText(String s) {
		// Every progress message in this class passes through here, so screen 1 is always entered
		// with loadingText already set.
		session.loadingText = s;
		session.setScreen((byte) 1);
	}

	/**
	 * Nhận danh sách channel từ server
	 */
	public final void onChannelList(ChannelInfo[] channels) {
		// In quick-login mode the channel list is neither stored nor shown; the client logs
		// straight in with the saved account.
		if (session.serverSession.quickLogin) {
			loginWithSavedAccount();
			return;
		}

		session.serverSession.channels = channels;
		session.serverSession.showChannels(); // Hiển thị danh sách channel
	}

	/**
	 * Đăng nhập bằng thông tin đăng nhập đã lưu
	 */
	public final void loginWithSavedAccount() {
		// In app state 1019 the login waits until the server session reports ready; in any other
		// state it proceeds at once.
		if (session.app.getState() == 1019) {
			if (!session.serverSession.isReady()) {
				return;
			}
		}

		// Setting this makes the world and character callbacks choose automatically for this
		// login.
		waitingForRoom = true;
		setLoadingText("Kết nối với web sex ...");
		login(loginInfo.username, loginInfo.password, false, loginInfo.authToken,
				session.loginExtra, session.loginOptions);
	}

	/**
	 * Nhận danh sách world từ server
	 */
	public final void onWorldList(WorldInfo[] worlds) {
		// The array is stored first and then reordered in place, so serverSession.worlds sees the
		// swap.
		session.serverSession.worlds = worlds;
		// Đưa world đã chọn lần trước lên đầu danh sách
		if (loginInfo.worldId != 0L && worlds.length > 1 && loginInfo.worldId != worlds[0].getId()) {
			for (int i = 1; i < worlds.length; i++) {
				if (worlds[i].getId() == loginInfo.worldId) {
					WorldInfo temp = worlds[0];
					worlds[0] = worlds[i];
					worlds[i] = temp;
					break;
				}
			}
		}

		// Quick login stops on the world screen and ends both quick-login and automatic-selection
		// modes.
		if (session.serverSession.quickLogin) {
			session.setScreen((byte) 3);
			session.serverSession.quickLogin = false;
			waitingForRoom = false;
			return;
		}

		// The saved world was moved to index 0, so it is tried first. A chosen world records its
		// address and id, then returns without showing screen 3.
		if (waitingForRoom) {
			for (int i = 0; i < session.serverSession.worlds.length; i++) {
				if (session.serverSession.worlds[i].getName().indexOf("Đầy") == -1
						&& session.serverSession.worlds[i].getName().indexOf("Duy trì") == -1) {
					selectWorld(session.serverSession.worlds[i]);
					session.worldAddress = session.serverSession.worlds[i].getAddress();
					loginInfo.worldId = session.serverSession.worlds[i].getId();
					setLoadingText("Welcome to sex world...");
					return;
				}
			}

			// When every world is excluded, waitingForRoom stays true, the busy dialog is shown
			// and control falls through to screen 3.
			session.dialog.show(null, "Tất cả các nhân viên đều bận, xin thử lại sau!", (byte) 11);
		}
		session.setScreen((byte) 3);
	}

	/**
	 * Nhận danh sách nhân vật từ server
	 */
	public final void onCharacterList(CharacterInfo[] characters) {
		session.serverSession.characters = characters;
		// Selection and scroll position are reset for every new list.
		session.serverSession.selectedIndex = 0;
		session.serverSession.scrollOffset = 0;

		// Automatic mode also requires a non-zero status. Otherwise a lone character is selected
		// directly. Every other case ends on screen 4, including automatic mode finding nothing.
		if (waitingForRoom) {
			for (int i = 0; i < session.serverSession.characters.length; i++) {
				if (session.serverSession.characters[i].getStatus() != 0
						&& session.serverSession.characters[i].getName().indexOf("Đầy") == -1
						&& session.serverSession.characters[i].getName()
								.indexOf("Duy trì") == -1) {
					selectCharacter(session.serverSession.characters[i]);
					return;
				}
			}

			session.dialog.show(null, "Tất cả các nhân viên đều bận, xin thử lại sau!", (byte) 11);
		} else if (session.serverSession.characters.length == 1) {
			selectCharacter(session.serverSession.characters[0]);
			return;
		}
		session.setScreen((byte) 4);
	}

	/**
	 * Hiển thị lỗi
	 *
	 * @param code Mã lỗi
	 * @param s    Thông điệp lỗi
	 */
	public final void showErrorCode(int code, String s) {
		// note holds the server text and is used only by code 6 and the default case, each of
		// which falls back to fixed text when it is null.
		java.lang.String note = s;
		switch (code) {
		case 1:
			session.dialog.show("Phiên bản lỗi",
					"Bạn cần phải cập nhật phiên bản hiện tại của trò chơi để tiếp tục các trò chơi, bây giờ cập nhật không?",
					(byte) 2);
			break;
		case 2:
			session.dialog.show("Tạo Không thành công",
					"tên người dùng của bạn không đáp ứng yêu cầu, xin vui lòng nhập lại.", (byte) 3);
			break;
		case 3: {
			// Gợi ý tên mới bằng cách thêm số vào cuối tên đã nhập
			long uniqueId = System.currentTimeMillis() % 1000;
			if (loginInfo.username.length() < 7) {
				loginInfo.username = new StringBuffer().append(loginInfo.username).append(uniqueId).toString();
			} else {
				loginInfo.username = new StringBuffer().append(loginInfo.username.substring(0, 6)).append(uniqueId)
						.toString();
			}
			session.dialog.show("Tạo Không thành công",
					new StringBuffer().append("Bạn nhập vào tên người dùng đã có trong bạn bè sử dụng, khuyên bạn nên sử dụng:")
							.append(loginInfo.username).toString(),
					(byte) 3);
		}
			break;
		case 4:
			session.dialog.show("Đăng nhập thất bại", "tên người dùng của bạn không tồn tại, xin vui lòng nhập lại.",
					(byte) 4);
			break;
		case 5:
			session.dialog.show("Đăng nhập thất bại", "Mật khẩu bạn nhập không đúng, xin vui lòng nhập lại.",
					(byte) 4);
			break;
		case 9:
			session.dialog.show("Đăng nhập thất bại",
					"Xin lỗi, tài khoản của bạn được đăng ký tài khoản diễn đàn, trong thời gian thử nghiệm, tạm thời không thể nhập vào game. Trong các phiên bản beta mở sau này tài khoản này có thể được đồng bộ trong các diễn đàn và trò chơi, xin vui lòng giữ!",
					(byte) 4);
			break;
		case 7:
			session.dialog.show("Đăng nhập thất bại",
					"Hệ thống phát hiện rằng tài khoản của bạn ở trạng thái trực tuyến, buộc đăng nhập vào nó?",
					(byte) 28);
			break;
		case 6: {
			if (note == null) {
				note = "Xin lỗi, một lỗi hệ thống xảy ra trong quá trình đăng nhập, xin vui lòng thử lại sau.";
			}
			session.dialog.show("Đăng nhập thất bại", note, (byte) 5);
			break;
		}
		case 8:
			session.dialog.show("Đăng nhập thất bại", "Tất cả các nhân viên đều bận, xin thử lại sau!", (byte) 6);
			break;
		case 10:
			session.dialog.show("Tạo Không thành công",
					"Xin lỗi, tính năng này hiện không có, hãy thử đăng ký hình thức khác!", (byte) 3);
			// Code 10 also ends automatic world and character selection.
			waitingForRoom = false;
			break;
		default:
			// Unknown codes with no server text show the numeric code appended to a fixed message.
			if (note == null)
				note = (new StringBuffer()
						.append("Xin lỗi, hệ thống sẽ gửi một lỗi không rõ, lỗi code:")
						.append(code)).toString();
			session.dialog.show("Error", note, (byte) 5);
			break;
		}
	}

	/**
	 * Non-null username and password overwrite and persist the stored credentials, the world id
	 * and, when given, the token. If either is null, the login below reuses whatever LoginInfo
	 * already holds.
	 */
	public final void loginWithCredentials(String username, String password, long serverId,
			String authToken) {
		if (username != null && password != null) {
			loginInfo.username = username;
			loginInfo.password = password;
			loginInfo.worldId = serverId;
			if (authToken != null) {
				loginInfo.authToken = authToken;
			}
			loginInfo.saveCredentials();
		}

		login(loginInfo.username, loginInfo.password, false,
				loginInfo.authToken, session.loginExtra,
				session.loginOptions);

		setLoadingText("Tạo một đăng nhập khởi đầu thành công ...");
	}

	/**
	 * Xử lý đăng nhập thành công
	 */
	public final void onPlayerLoginSuccess(String s) {
		System.out.println("---------------onPlayerLoginSuccess---------------");
		// A null token keeps the previously stored one.
		if (s != null) {
			loginInfo.authToken = s;
		}

		// System.getProperty returns null for undefined keys, and such nulls are written into the
		// message unchanged.
		String platform = System.getProperty("microedition.platform");
		String locale = System.getProperty("microedition.locale");
		String encoding = System.getProperty("microedition.encoding");

		// memory defaults to 2048 and clientType to 1 when the MIDlet property is missing or not a
		// number, since the parse exception is swallowed.
		int memory = 2048;
		try {
			memory = Integer.parseInt(getMidlet().getAppProperty("memory"));
		} catch (Exception e) {
		}

		byte clientType = 1;
		try {
			clientType = Byte.parseByte(getMidlet().getAppProperty("clientType"));
		} catch (Exception e) {
		}

		System.out.println(new StringBuffer().append("---platform\t").append(platform).toString());
		System.out.println(new StringBuffer().append("---locale  \t").append(locale).toString());
		System.out.println(new StringBuffer().append("---encoding\t").append(encoding).toString());
		System.out.println(new StringBuffer().append("---memory  \t").append(memory).toString());

		Message message;
		(message = createMessage(2017)).write(passportId);
		message.write(platform);
		// Screen size is sent in 16-pixel cells plus one: a 240x320 screen gives 15+1 = 16 and
		// 20+1 = 21.
		message.write((byte) (GameState.getScreenWidth() / 16 + 1));
		message.write((byte) (GameState.getScreenHeight() / 16 + 1));
		message.write(locale);
		message.write(encoding);
		message.write(memory);
		// generateSessionKey also stores the key in session.sessionKey.
		message.write(generateSessionKey());
		message.write(clientType);

		sendMessage(message);
		setLoadingText("Bắt đầu danh sách cho các vũ trường ...");
		try {
			// Blocks the calling thread for two seconds before asking for channels.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		requestChannelList(); // Tải danh sách channel
	}

	/**
	 * Xử lý đăng nhập nhân vật thành công
	 *
	 * @param role Thông tin nhân vật
	 */
	public final void onActorLoginSuccess(Message role) {
		System.out.println("---------------onActorLoginSuccess---------------");

		// loginDuration is the milliseconds elapsed since loginStartTime, truncated to int.
		loginInfo.lastLoginTime = System.currentTimeMillis(); // Thời gian đăng nhập
		session.loginDuration = (int) (System.currentTimeMillis() - session.loginStartTime);

		// Khởi tạo dữ liệu game
		session.initGame(role);
	}

	/**
	 * Xử lý đăng xuất nhân vật, sau đó gửi lại yêu cầu đăng nhập
	 */
	public final void onActorLogout() {
		System.out.println("---------------onActorLogoutSuccess---------------");
		// Screen 1 is set only if not already showing. Actor data is cleared before the one-second
		// wait and the new login request.
		if (session.getScreen() != 1) {
			session.setScreen((byte) 1);
		}
		session.actorData = null;

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		sendLoginRequest();
	}

	/**
	 * Tạo chuỗi 30 ký tự in được từ thời gian hiện tại
	 */
	private String generateSessionKey() {
		// Each character is (millis / n) mod 94 + 32 for n = 1..30, so every one lies in 32..125.
		// Example: millis 1000 gives 60+32 = 92 for n=1 and 500 mod 94 = 30, so 62, for n=2. The
		// result depends only on the clock value.
		StringBuffer sb = new StringBuffer();
		long lowestValue = System.currentTimeMillis();

		for (int count = 1; count <= 30; count++) {
			long value = lowestValue / count;
			value %= 94;
			value += 32;

			char digit = (char) value;
			sb.append(digit);
		}

		session.sessionKey = sb.toString();
		return session.sessionKey;
	}

	/**
	 * Xử lý đổi mật khẩu
	 * 
	 * @param success Kết quả đổi mật khẩu
	 * @param e       Thông điệp lỗi
	 */
	public final void onChangePasswordResult(boolean success, String e) {
		// Results are ignored when no server session exists; otherwise the static changing flag is
		// cleared first.
		if (session.serverSession != null) {
			GameState.changingPassword = false;

			if (success) {
				// A successful change blanks the saved password, so the next login needs the new
				// one.
				loginInfo.password = "";
				session.dialog.show(null,
						"Thay đổi mật khẩu thành công! Xin vui lòng nhập một mật khẩu mới đăng nhập tiếp theo.",
						(byte) 11);
			} else {
				session.dialog.show("Hoạt động không thành công", e, (byte) 11);
			}
		}
	}

}
