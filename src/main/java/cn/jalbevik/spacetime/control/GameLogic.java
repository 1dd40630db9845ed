/*
 * GameLogic drives a client's login sequence on top of BaseClient, using a GameConfig for saved
 * settings and a MessageBox (gameData) for screen state, dialogs and the connection. initGame must
 * run first, since every other method dereferences config or gameData. The flow runs from
 * startSession to requestServerInfo, then through the server, channel and role list handlers to
 * onActorLoginSuccess, with each step changing the gameData state or sending a request. The
 * connecting flag is shared across these steps: when it is set, the first usable channel and role
 * are picked automatically; when it is not, the lists are shown for the user to choose.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.BaseClient;
import cn.jalbevik.mgup.client.ChannelInfo;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.mgup.client.RoleInfo;
import cn.jalbevik.mgup.client.ServerInfo;

import javax.microedition.midlet.MIDlet;

import unnamed.Startup;

public class GameLogic extends BaseClient {
	public SessionState sessionState = null;
	public MessageBox gameData = null;
	public GameConfig config = null;
	/**
	 * Set by connectToServer; cleared after a reselect in onChannelsReceived and on error code 10
	 * in showErrorDialog.
	 */
	public boolean connecting = false;
	public boolean initialized = false;
	public boolean ready = false;

	public final void saveAndExit() {
		System.out.println("~~~关闭程序,保存数据...~~~");
		// The login time is refreshed only if one was recorded before, so a zero value stays zero.
		// Config is saved before the connection is closed.
		if (config.lastLoginTime != 0) {
			config.lastLoginTime = System.currentTimeMillis();
		}
		config.save();
		if (gameData.connection != null) {
			closeConnection();
			if (gameData.exitNotify) {
				try {
					// The exit notice goes out only when a connection existed and exitNotify is
					// set; any exception it throws is ignored so shutdown can finish.
					gameData.handler.exit(BaseClient.instance().getContext());
				} catch (Exception e) {
				}
			}
		}
	}

	public final void onPause() {
		System.out.println("程序被中断:pauseApp()");
	}

	public final void initGame() {
		System.out.println("----游戏启动:init()----");
		config = new GameConfig();
		// load must come before Startup.init, which reads startupMode from the loaded config.
		config.load();
		Startup.init(config.startupMode);
		gameData = new MessageBox(this);
		gameData.init();
		gameData.setState((byte) 7);

		//检测平台
		String platform = System.getProperty("microedition.platform");
		if (null != platform) {
			platform.toLowerCase().equals("j2me");
		}

		// The dialog appears during the first three runs only, and only when the platform property
		// is null or contains neither "nokia" nor "sonyericsson", compared in lower case.
		if (config.runCount < 3 && (platform == null || (platform.toLowerCase().indexOf("nokia") == -1 && platform.toLowerCase().indexOf("sonyericsson") == -1))) {
			gameData.dialog.show(null, gameData.texts[2], (byte) 11);
		}
	}

	/**
	 * 连接平台
	 */
	public final void startSession() {
		try {
			// A netType of 0 passes 1 to connect; any other value passes 0.
			super.connect((gameData.netType == 0) ? (byte) 1 : (byte) 0);
		} catch (Exception e) {
			e.printStackTrace();
			showNetworkError();
		}

		// This flag is set even when connect threw and the error dialog was shown.
		gameData.netStarted = true;
	}

	public final void requestServerInfo() {
		gameData.resetLogin();

		// 是否第一次访问服务器
		if (gameData.versionInfo == null) {
			Message req = create(10309);
			req.write((byte) 101);
			req.write((byte) 3);
			req.write((byte) 46);
			sendRequest(req);
		}else{
			Message req = create(10001);
			req.write(accountId);
			req.write(accountKey);
			sendRequest(req);
		}
	}

	public final void sendMessage(Message message) {
		gameData.connection.send(message);
	}

	public final void showNetworkError() {
		gameData.dialog.show("Ngắt kết nối mạng",
				"Xin lỗi, mạng đã bị phá vỡ, cần phải kết nối mạng?", (byte) 1);
	}

	public final void setAccountName(String accName) {
		gameData.statusText = accName;
		gameData.setState((byte) 1);
	}

	public final void onServersReceived(ServerInfo servers[]) {
		// On a reselect the new list is not stored; the client logs in again at once.
		if (gameData.loginData.reselect) {
			connectToServer();
		} else {
			gameData.loginData.servers = servers;
			gameData.setState((byte) 2);
			gameData.loginData.showServerList();
		}
	}

	public final void connectToServer() {
		// After command 1019, the login is retried only once loginData reports that the retry was
		// confirmed.
		if (gameData.handler.getLastCommand() == 1019) {
			if (!gameData.loginData.isRetryConfirmed()) {
				return;
			}
		}

		connecting = true;
		setAccountName("Kết nối với máy chủ ...");
		login(config.account, config.password, false, config.channelId, gameData.channelId,
				gameData.subChannelId);
	}

	public final void onChannelsReceived(ChannelInfo channels[]) {
		//游戏服务器排序,将在配置文件中保持的游戏服务器排在前面，作为优先登录服！
		gameData.loginData.channels = channels;
		// Moves the saved server to the front by swapping it with index 0, e.g. with serverId 42
		// and ids [7,42,9], the order becomes [42,7,9]. This runs only when the saved id is set,
		// at least two channels exist and the first is not already the saved one.
		if (config.serverId != 0 && channels.length > 1 && config.serverId != channels[0].getId()) {
      for (int i = 1; i < channels.length; ++i) {
        if (channels[i].getId() == config.serverId) {
                          ChannelInfo tmp = channels [0];
                          channels [0] = channels [i];
                          channels [i] = tmp;
          break;
        }
      }
		}
		
		if (gameData.loginData.reselect) {
			gameData.setState((byte) 3);
			gameData.loginData.reselect = false;
			connecting = false;
		} else {
			if (connecting) {
				int len = gameData.loginData.channels.length;
				int i;
				for (i = 0; i < len; ++i) {
					// Picks the first channel whose status contains neither marker string; if none
					// qualifies, i ends equal to len.
					if (gameData.loginData.channels[i].getStatus().indexOf("Toàn") == -1 && gameData.loginData.channels[i].getStatus().indexOf("Duy trì") == -1) {
						break;
					}
				}
				if (i < len) {
					enterServer(gameData.loginData.channels[i]);
					gameData.serverName = gameData.loginData.channels[i].getName();
					// The chosen id is remembered, so the swap above puts this server first on the
					// next run.
					config.serverId = gameData.loginData.channels[i].getId();
					setAccountName("Thông tin liên lạc ...");
					return;
				} else {
					gameData.dialog.show(null,
							"Hệ thống bận, xin vui lòng thử lại sau!",
							(byte) 11);
				}
			}
			gameData.setState((byte) 3);
		}
	}

	public final void onRolesReceived(RoleInfo roles[]) {
		gameData.loginData.roles = roles;
		gameData.loginData.roleIndex = 0;
		gameData.loginData.roleOffset = 0;
		if (connecting) {
			int i = 0;
			for (i = 0; i < gameData.loginData.roles.length; ++i) {
				// Roles with id 0 are skipped and are never auto-selected.
				if (gameData.loginData.roles[i].getId() == 0) {
					continue;
				}
				if (gameData.loginData.roles[i].getStatus().indexOf("Toàn") == -1 && gameData.loginData.roles[i].getStatus().indexOf("Duy trì") == -1) {
					break;
				}
			}
			if (i < gameData.loginData.roles.length) {
				selectRole(gameData.loginData.roles[i]);
				return;
			} else {
				gameData.dialog.show(null,
						"Hệ thống bận, xin vui lòng thử lại sau!", (byte) 11);
			}
		} else {
			// Without auto-connect, a single role is entered directly; any other count shows the
			// role list.
			if (gameData.loginData.roles.length == 1) {
				selectRole(gameData.loginData.roles[0]);
				return;
			}
		}
		gameData.setState((byte) 4);
	}

	public final void showErrorDialog(int errorCode, String errorMsg) {
		switch (errorCode) {
		// Codes 1 to 10 each map to a fixed dialog. Only code 6 and the default case show
		// errorMsg, and only when it is not null. Only code 10 also clears connecting.
		case 1:
			// "您的客户端版本过低，请更新！"
			gameData.dialog.show("Phiên bản lỗi",
					"Bạn cần phải cập nhật phiên bản hiện tại của trò chơi để tiếp tục các trò chơi, bây giờ cập nhật không?",
					(byte) 2); // 是 否
			return;
		case 2:
			// "对不起，您取的名字不符合规范，请更改后再试"
			gameData.dialog.show("Tạo Không",
					"tên người dùng của bạn không đáp ứng yêu cầu, xin vui lòng nhập lại.",
					(byte) 3);
			return;
		case 3:
			// "您注册的帐号已被占用，请使用其他名字"
			gameData.dialog.show("Tạo Không",
					"Bạn nhập vào tên người dùng đã có trong vấn đề sử dụng, xin vui lòng nhập lại.",
					(byte) 3);
			return;
		case 4:
			// "用户名不存在，请重新输入！"
			gameData.dialog.show("Đăng nhập thất bại",
					"tên người dùng của bạn không tồn tại, xin vui lòng nhập lại.",
					(byte) 4);
			return;
		case 5:
			// "帐号或者密码错误，请重新输入！"
			gameData.dialog.show("Đăng nhập thất bại",
					"Mật khẩu bạn nhập không đúng, xin vui lòng nhập lại.",
					(byte) 4);
			return;
		case 6:
			gameData.dialog
					.show(
							"Đăng nhập thất bại",
							(errorMsg == null ? "Xin lỗi, một lỗi hệ thống xảy ra trong quá trình đăng nhập, xin vui lòng thử lại sau."
									: errorMsg),
							(byte) 5);
			return;
		case 7:
			gameData.dialog
					.show(
							"Đăng nhập thất bại",
							"Hệ thống phát hiện rằng tài khoản của bạn ở trạng thái trực tuyến, buộc đăng nhập vào nó?",
							(byte) 28);
			return;
		case 8:
			gameData.dialog.show("Đăng nhập thất bại",
					"Hệ thống bận, xin vui lòng thử lại sau.", (byte) 6);
			return;
		case 9:
			gameData.dialog.show("Đăng nhập thất bại",
					"对不起,您的账号是论坛注册账号,在测试期间,暂不能进入游戏.在公测后此账号即可在论坛和游戏同步使用,敬请保留!",
					(byte) 4);
			return;

		case 10:
			gameData.dialog.show("Tạo Không",
				"Xin lỗi, tính năng này hiện không có, hãy thử đăng ký hình thức khác!",
			        (byte) 3);
			connecting = false;
			return;

		default:
			// "哦呦，系统遇到一个未知的错误，错误代码：" + errorCode
			gameData.dialog
					.show(
							"Lôi",
							(errorMsg == null ? "Xin lỗi, hệ thống sẽ gửi một lỗi không rõ, lỗi code:"
									+ errorCode
									: errorMsg), (byte) 5);
			return;
		}
	}

	public final void loginWithCashId(String id, String password,
			long serialNo, String sndChannelId) {
		// If either value is null, nothing is saved and the credentials already in config are
		// used.
		if (id != null && password != null) {
			config.account = id;
			config.password = password;
			config.serverId = serialNo;

			if (null != sndChannelId) {
				config.channelId = sndChannelId;
			}

			config.saveAccount();
		}
		login(config.account, config.password, false, config.channelId, gameData.channelId,
				gameData.subChannelId);
		setAccountName("Tạo một đăng nhập khởi đầu thành công ...");
	}

	public final void onPlayerLoginSuccess(String channelId) {
		System.out.println("---------------onPlayerLoginSuccess---------------");

		if (null != channelId) {
			config.channelId = channelId;
		}

		String platform = System.getProperty("microedition.platform");
		String locale = System.getProperty("microedition.locale");
		String encoding = System.getProperty("microedition.encoding");

		int memory;
		try {
			// getAppProperty may return null or non-numeric text; parseInt then throws and 2048 is
			// used.
			memory = Integer.parseInt(((MIDlet) BaseClient.instance()).getAppProperty(
					"memory"));
		} catch (Exception ex) {
			memory = 2048;
		}

		byte clientType;
		try {
			// As with memory, a missing or invalid property falls back to client type 1.
			clientType = Byte.parseByte(((MIDlet) BaseClient.instance()).getAppProperty(
					"clientType"));
		} catch (Exception ex) {
			clientType = 1;
		}
		System.out.println("---platform\t"+platform);
		System.out.println("---locale  \t"+locale);
		System.out.println("---encoding\t"+encoding);
		System.out.println("---memory  \t"+memory);

		Message req = create(2017);
		req.write(accountId);
		req.write(platform);
		// Screen size is sent in 16-pixel units, rounded up by one, e.g. a width of 240 gives
		// 240/16+1 = 16.
		req.write((byte) (MessageBox.getScreenWidth() / 16 + 1));
		req.write((byte) (MessageBox.getScreenHeight() / 16 + 1));
		req.write(locale);
		req.write(encoding);
		req.write(memory);
		req.write(generateRandomKey());
		req.write(clientType);
		sendRequest(req);
		setAccountName("Bắt đầu danh sách cho các huyện ...");

		try {
			// The calling thread pauses for two seconds after the request is sent and before the
			// server list is requested.
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		requestServerList();
	}

	public final void onActorLoginSuccess(Message message) {
		System.out.println("---------------onActorLoginSuccess---------------");

		config.lastLoginTime = System.currentTimeMillis();
		// Elapsed milliseconds since loginStartTime, narrowed to int.
		gameData.loginTime = (int) (System.currentTimeMillis() - gameData.loginStartTime);
		gameData.enterGame(message);
	}
	
	public final void onActorLogoutSuccess() {
		System.out.println("---------------onActorLogoutSuccess---------------");
		if (gameData.getState() != 1) {
			gameData.setState((byte) 1);
		}
		gameData.actor = null;

		// Logging out goes back to the server-info request, so the login flow starts again from
		// its first step.
		requestServerInfo();

	}

  /**
   * Builds 30 characters from the current time, each being 32 + (time / i) % 94, which gives a
   * range of 32 to 125. For example, with time 1000 and i = 3: 333 % 94 = 51, so the character is
   * 83 ('S'). The key is kept in gameData as well as returned.
   */
  private String generateRandomKey() {
    StringBuffer sb = new StringBuffer();
    long time = System.currentTimeMillis();
    for(int i=1;i<=30;++i){
      //从空格开始一共94个字符,将被全部应用
      sb.append((char)(32 + ((time / i) % 94)));
    }
    gameData.randomKey = sb.toString();
    return gameData.randomKey;
  }

  public final void onPasswordChanged(boolean requestResult, String errorMsg) {
    // With no loginData, nothing happens, including leaving requestPending unchanged.
    if(gameData.loginData !=null){
      // The pending flag is cleared whether or not the change succeeded.
      MessageBox.requestPending = false;
      if(requestResult){
        config.password = "";  //将旧的密码用空置置换
        gameData.dialog.show(null, "Thay đổi mật khẩu thành công! Xin vui lòng nhập một mật khẩu mới đăng nhập tiếp theo.", (byte) 11);
      }else{
        gameData.dialog.show("Hoạt động không thành công", errorMsg, (byte) 11);
      }
    }
  }
}
