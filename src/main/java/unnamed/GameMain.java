/*
 * Acts as the client-side protocol handler that connects the game screens to the server connection
 * inherited from ProtocolBase. Startup goes through init, which loads saved data and shows the
 * logo screen. Network callbacks then move the shared GameCanvas session through system states:
 * server and area lists, login, entering the map, logout, and reconnect. Saved login data in
 * loginData is updated from server replies and written back in onDestroy. Incoming game packets
 * are not handled here; handleReply only queues them on session.messageQueue for the session to
 * process.
 */
package unnamed;

import cn.jalbevik.mgup.client.ChannelInfo;
import cn.jalbevik.mgup.client.Item2;
import cn.jalbevik.mgup.client.MessageInfo;
import cn.jalbevik.mgup.client.PacketBuffer;
import cn.jalbevik.mgup.client.ProtocolBase;

public final class GameMain extends ProtocolBase {
    public InputForm inputForm = null;
    /**
     * Shared game canvas: nearly every method reads or changes its scenes, dialog box, account
     * screen and system state, so it must be assigned before any network callback runs.
     */
    public GameCanvas session = null;
    /**
     * Created and loaded in init; later methods read and overwrite its name, nickname, totalTime,
     * extra and bestTime fields.
     */
    public SaveData loginData = null;
    public Timestamp timestamp = new Timestamp();
    /**
     * Set by connectToWorld; while true, handleUsers and handleStates choose a server entry and
     * area themselves instead of waiting for the player.
     */
    public boolean joiningWorld = false;
    public boolean busy = false;
    public boolean closing = false;

    /**
     * Hàm này được gọi khi ứng dụng đóng.
     */
    public final void onDestroy() {
        System.out.println("\n \n \n Đóng chương trình, lưu dữ liệu ... \n");
        // bestTime is refreshed to the current time only when it was already set, which
        // handlePacket does on actor login, so a session that never entered the map keeps zero.
        if (this.loginData.bestTime != 0) {
            this.loginData.bestTime = System.currentTimeMillis();
        }
        // Saving comes before any network work, so the data is written even if the shutdown send
        // or disconnect below fails.
        this.loginData.save(); // Lưu dữ liệu
        if (this.session.messageQueue != null) {
            // Packet 11046 is sent only on channel 1126; a RuntimeException from the send is
            // printed and shutdown goes on.
            if (super.getChannel() == 1126) {
                try {
                    super.send(newPacket(11046));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Waits 200 ms between the final send and the disconnect.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            super.disconnect(); // Ngắt kết nối
            // When the session is paused, the MIDlet's exit URL is opened, and any failure to open
            // it is ignored.
            if (this.session.paused) {
                try {
                    this.session.gameClient.openUrl(super.getMidlet().getExitUrl());
                } catch (
                Exception e) {
                }
            }
        }
    }

    /**
     * Hàm này được gọi khi chương trình bị dừng.
     */
    public final void onPause() {
        System.out.println("Cuộc vui bị gián đoạn: pauseApp ()");
    }

    /**
     * Hàm này được gọi khi chương trình bắt đầu.
     */
    public final void init() {
        System.out.println("---- Game bắt đầu: ()---- init");
        this.loginData = new SaveData();
        this.loginData.load();
        // The key map is built from the loaded stats, so load must run first.
        KeyCodeMap.initKeyMap(this.loginData.stats);
        super.getDisplay().setCurrent(new LogoCanvas(this));
    }

    /**
     * Hàm kết nối server game
     */
    public final void connectToServer() {
        try {
            // On failure, onTick shows the lost-connection dialog. networkReady is set to true
            // afterwards on both the success and the failure path.
            super.connect(GameCanvas.getSoundFlag());
        } catch (Exception e) {
            e.printStackTrace();
            // Nếu có lỗi hoặc không nhận dữ liệu phản hồi từ server.
            this.onTick();
        }
        this.session.networkReady = true;
    }

    /**
     * Gửi gói tin khởi đầu đến server.
     */
    public final void reset() {
        // Sends one of two opening packets. If equipFrames is still null, it sends 10309 with the
        // three bytes 101, 3, 46. Otherwise it sends 10001 with the sessionId and userId fields.
        this.session.clearImages();
        if (this.session.equipFrames == null) {
            PacketBuffer packet; // Lớp chứa dữ liệu gói tin kết nối đến server.
            (packet = newPacket(10309))
                    .writeByte((byte) 101);
            packet.writeByte((byte) 3);
            packet.writeByte((byte) 46);
            super.send(packet);
        } else {
            PacketBuffer packet;
            (packet = newPacket(10001))
                    .writeLong(this.sessionId);
            packet.writeLong(this.userId);
            super.send(packet);
        }
    }

    /**
     * Hàm này được gọi khi nhận được phản hồi từ server
     */
    public final void handleReply(PacketBuffer packet) {
        this.session.messageQueue.enqueue(packet);
    }

    /**
     * Hiển thị hộp thoại mất kết nối mạng.
     */
    public final void onTick() {
        // The dialog text depends on whether a gameplay scene exists; both dialogs use type 1.
        if (this.session.gameplayScene != null) {
            this.session.dialogBox.show(
                    "Ngắt kết nối mạng",
                    "Xin lỗi, mạng đã bị phá vỡ, cần phải kết nối mạng?",
                    (byte) 1);
        } else {
            this.session.dialogBox.show(
                    "Ngắt kết nối mạng",
                    "Trong trình đơn chính - bất động sản> để thiết lập trong kiểm tra thiết lập mạng của bạn là chính xác. Cần phải cố gắng kết nối lại nó?",
                    (byte) 1);
        }
    }

    /**
     * Hàm kết nối lại server.
     */
    public final void reconnect() {
        // Does nothing unless a connection attempt has completed, because connectToServer sets
        // networkReady in both its outcomes.
        if (!(this.session.networkReady)) {
            return;
        }
        if (this.session.gameplayScene != null) {
            try {
                // Errors while disposing are ignored so the reconnect still goes on; the scene is
                // cleared either way.
                this.session.gameplayScene.dispose(); // Giải phóng tài nguyên
            } catch (
            Exception e) {
                // Không lo nếu có lỗi.
            }
            this.session.gameplayScene = null;
        }
        if (this.session.accountScreen == null) {
            // Makes sure an account screen exists for state 2 to show.
            this.session.accountScreen = new AccountScreen();
        }
        super.disconnect(); // Ngắt kết nối
        try {
            // Waits one second after disconnecting before both network flags are cleared and state
            // 2 is set.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.session.networkRequested = false;
        this.session.networkReady = false;
        this.session.setSystemState((byte) 2);
    }

    /**
     * Hiển thị thông báo trạng thái kết nối.
     *
     * @param text Nội dung thông báo
     */
    public final void sendRequest(String text) {
        // Stores the status text shown by system state 1; no packet is sent here.
        this.session.lastMessage = text;
        this.session.setSystemState((byte) 1);
    }

    /**
     * Hàm xử lý dữ liệu thế giới của game.
     *
     * @param world Thông tin thế giới game
     */
    public final void handleItems(Item2[] world) {
        // When returning to the lobby, the received list is skipped and a new world connection is
        // started instead.
        if (this.session.accountScreen.returnedToLobby) {
            this.connectToWorld();
            return;
        }
        this.session.accountScreen.pendingMessages = world;
        this.session.accountScreen.showNextMessage();
    }

    /**
     * Đăng chơi.
     */
    public final void connectToWorld() {
        // On channel 1019, nothing is sent until the account screen reports a logged-in user.
        if (this.session.gameClient.getChannel() == 1019 && !this.session.accountScreen.hasLoggedInUser()) {
            return;
        }
        this.joiningWorld = true;
        this.sendRequest("Kết nối với web sex ...");
        // The stored name, nickname and extra are sent along with the session's customerId and
        // md5Code.
        super.sendPurchase(this.loginData.playerName, this.loginData.nickname, false, this.loginData.extra,
                this.session.customerId, this.session.md5Code);
    }

    /**
     * Xử lý danh sách máy chủ nhận được.
     * @param users
     */
    public final void handleUsers(MessageInfo[] users) { // Thông tin các khu vực trong trò chơi
        this.session.accountScreen.serverEntries = users; // Thông tin các khu vực trong trò chơi
        // Moves the entry whose time matches the saved totalTime to the front by swapping. For
        // example, with a saved value of 5 and entry times [3, 7, 5], entries 0 and 2 swap to give
        // [5, 7, 3]. Nothing moves when the saved value is 0, when there is only one entry, or
        // when the front entry already matches.
        if (this.loginData.totalTime != 0 && users.length > 1
                && this.loginData.totalTime != users[0].getTime()) {
            for (int index = 1; index < users.length; ++index) {
                if (users[index].getTime() == this.loginData.totalTime) {
                    MessageInfo user = users[0];
                    users[0] = users[index];
                    users[index] = user;
                    break;
                }
            }
        }
        // A lobby return only shows the list (state 3) and clears both the lobby flag and
        // joiningWorld.
        if (this.session.accountScreen.returnedToLobby) { // Quay trở lại phần sảnh game
            this.session.setSystemState((byte) 3);
            this.session.accountScreen.returnedToLobby = false;
            this.joiningWorld = false;
            return;
        }
        if (this.joiningWorld) {
            for (int index = 0; index < this.session.accountScreen.serverEntries.length; ++index) {
                // Picks the first entry whose content has neither of the two marker texts. It
                // sends a request for that entry, and records its title as the server name and its
                // time in totalTime, so the next swap above puts it first.
                if (this.session.accountScreen.serverEntries[index].getContent().indexOf("Đầy") == -1
                        && this.session.accountScreen.serverEntries[index].getContent().indexOf("Duy trì") == -1) {
                    this.sendUserRequest(this.session.accountScreen.serverEntries[index]);
                    this.session.serverName = this.session.accountScreen.serverEntries[index].getTitle();
                    this.loginData.totalTime = this.session.accountScreen.serverEntries[index].getTime();
                    this.sendRequest("Welcome to sex world...");
                    return;
                }
            }
            // No entry qualified: a type 11 dialog is shown, and the code falls through to state
            // 3.
            this.session.dialogBox.show(null, "Tất cả các nhân viên đều bận, xin thử lại sau!",
                    (byte) 11);
        }
        this.session.setSystemState((byte) 3);
    }

    /**
     * Xử lý danh sách khu vực của server.
     * @param states
     */
    public final void handleStates(ChannelInfo[] states) { // Thông tin các khu vực của server
        this.session.accountScreen.serverList = states;
        // The row count and scroll reset to 0 so the new list is shown from the top.
        this.session.accountScreen.serverRowsVisible = 0;
        this.session.accountScreen.serverScroll = 0;
        if (this.joiningWorld) {
            for (int index = 0; index < this.session.accountScreen.serverList.length; ++index) {
                // An area qualifies only with a non-zero count and neither marker text in its
                // summary; the first one that qualifies is applied.
                if (this.session.accountScreen.serverList[index].getCount() != 0
                        && this.session.accountScreen.serverList[index].getSummary().indexOf("Đầy") == -1
                        && this.session.accountScreen.serverList[index].getSummary().indexOf("Duy trì") == -1) {
                    this.applyRole(this.session.accountScreen.serverList[index]);
                    return;
                }
            }
            this.session.dialogBox.show(null, "Tất cả các nhân viên đều bận, xin thử lại sau!",
                    (byte) 11);
        } else if (this.session.accountScreen.serverList.length == 1) {
            this.applyRole(this.session.accountScreen.serverList[0]);
            return;
        }
        this.session.setSystemState((byte) 4);
    }

    /**
     * Xử lý thông tin lỗi từ server
     *
     * @param errorCode
     * @param errorMessage
     */
    public final void handleCode(int errorCode, String errorMessage) {
        switch (errorCode) {
            case 1:
                this.session.dialogBox.show("Phiên bản lỗi", "Bạn cần phải cập nhật phiên bản hiện tại của trò chơi để tiếp tục các trò chơi, bây giờ cập nhật không?", (byte) 2);
                break;
            case 2:
                this.session.dialogBox.show("Tạo Không thành công", "tên người dùng của bạn không đáp ứng yêu cầu, xin vui lòng nhập lại.", (byte) 3);
                break;
            case 3:
                // suffix is 0 to 999 and is not zero-padded. A name shorter than 7 characters gets
                // it appended in full. A longer name is cut to its first 6 characters, so
                // "abcdefgh" with suffix 42 becomes "abcdef42", at most 9 characters in all. The
                // new name is saved and suggested in the dialog.
                long suffix = System.currentTimeMillis() % 1000L;
                if (this.loginData.playerName.length() < 7) {
                    this.loginData.playerName = new StringBuffer().append(this.loginData.playerName).append(suffix).toString();
                } else {
                    this.loginData.playerName = new StringBuffer().append(this.loginData.playerName.substring(0, 6)).append(suffix).toString();
                }
                this.session.dialogBox.show("Tạo Không thành công", new StringBuffer().append("Bạn nhập vào tên người dùng đã có trong bạn bè sử dụng, khuyên bạn nên sử dụng:").append(this.loginData.playerName).toString(), (byte) 3);
                break;
            case 4:
                this.session.dialogBox.show("Đăng nhập thất bại", "tên người dùng của bạn không tồn tại, xin vui lòng nhập lại.", (byte) 4);
                break;
            case 5:
                this.session.dialogBox.show("Đăng nhập thất bại", "Mật khẩu bạn nhập không đúng, xin vui lòng nhập lại.", (byte) 4);
                break;
            case 6:
                // Codes 6 and default show the server's message when there is one, and a built-in
                // text otherwise.
                this.session.dialogBox.show("Đăng nhập thất bại", errorMessage == null ? "Xin lỗi, một lỗi hệ thống xảy ra trong quá trình đăng nhập, xin vui lòng thử lại sau." : errorMessage, (byte) 5);
                break;
            case 7:
                this.session.dialogBox.show("Đăng nhập thất bại", "Hệ thống phát hiện rằng tài khoản của bạn ở trạng thái trực tuyến, buộc đăng nhập vào nó?", (byte) 28);
                break;
            case 8:
                this.session.dialogBox.show("Đăng nhập thất bại", "Tất cả các nhân viên đều bận, xin thử lại sau!", (byte) 6);
                break;
            case 9:
                this.session.dialogBox.show("Đăng nhập thất bại", "Xin lỗi, tài khoản của bạn được đăng ký tài khoản diễn đàn, trong thời gian thử nghiệm, tạm thời không thể nhập vào game. Trong các phiên bản beta mở sau này tài khoản này có thể được đồng bộ trong các diễn đàn và trò chơi, xin vui lòng giữ!", (byte) 4);
                break;
            case 10:
                this.session.dialogBox.show("Tạo Không thành công", "Xin lỗi, tính năng này hiện không có, hãy thử đăng ký hình thức khác!", (byte) 3);
                // Code 10 also ends automatic joining, so later lists wait for the player.
                this.joiningWorld = false;
                break;
            default:
                this.session.dialogBox.show("Error", errorMessage == null ? new StringBuffer().append("Xin lỗi, hệ thống sẽ gửi một lỗi không rõ, lỗi code:").append(errorCode).toString() : errorMessage, (byte) 5);
        }
    }

    /**
     * Xử lý khi người chơi đăng ký thành công.
     */
    public final void handleEntry(String playerName, String nickname, long totalTime, String extra) {
        // The stored account is replaced only when both name and nickname are non-null; then extra
        // is kept unless a new value is given, and clearSlots runs. The request below is sent in
        // either case, using whatever is stored.
        if (playerName != null && nickname != null) {
            this.loginData.playerName = playerName;
            this.loginData.nickname = nickname;
            this.loginData.totalTime = totalTime;
            if (extra != null) {
                this.loginData.extra = extra;
            }
            this.loginData.clearSlots();
        }

        super.sendPurchase(
                this.loginData.playerName,
                this.loginData.nickname,
                false,
                this.loginData.extra,
                this.session.customerId,
                this.session.md5Code);
        this.sendRequest("Tạo một đăng nhập khởi đầu thành công ...");
    }

    /**
     * Được gọi khi người chơi đăng nhập thành công; gửi thông tin thiết bị (nền tảng, kích thước màn hình, ngôn ngữ, bộ mã ký tự, bộ nhớ, loại client) đến server.
     * @param info
     */
    public final void handleText(String info) {
        System.out.println("---------------onPlayerLoginSuccess---------------");
        if (info != null) {
            this.loginData.extra = info;
        }

        String platform = System.getProperty("microedition.platform");
        String locale = System.getProperty("microedition.locale");
        String encoding = System.getProperty("microedition.encoding");
        int memory;
        try {
            // A missing or non-numeric memory property falls back to 2048, and clientType likewise
            // falls back to 1.
            memory = Integer.parseInt(super.getMidlet().getAppProperty("memory"));
        } catch (Exception e) {
            memory = 2048;
        }
        byte clientType;
        try {
            clientType = Byte.parseByte(super.getMidlet().getAppProperty("clientType"));
        } catch (Exception e) {
            clientType = 1;
        }

        System.out.println(new StringBuffer().append("---platform\t").append(platform).toString());
        System.out.println(new StringBuffer().append("---locale  \t").append(locale).toString());
        System.out.println(new StringBuffer().append("---encoding\t").append(encoding).toString());
        System.out.println(new StringBuffer().append("---memory  \t").append(memory).toString());

        PacketBuffer packet = newPacket(2017);
        packet.writeLong(this.sessionId);
        packet.writeString(platform);
        // Screen size is sent in 16-pixel units, rounded up by one: a width of 240 gives 240/16+1
        // = 16, and 320 gives 21. The cast to byte holds values up to 127.
        packet.writeByte((byte) (GameCanvas.getScreenWidth() / 16 + 1));
        packet.writeByte((byte) (GameCanvas.getScreenHeight() / 16 + 1));
        packet.writeString(locale);
        packet.writeString(encoding);
        packet.writeInt(memory);
        // Generating the key also stores it in session.statusText.
        packet.writeString(this.generateSessionKey());
        packet.writeByte(clientType);
        this.send(packet);

        this.sendRequest("Bắt đầu danh sách cho các vũ trường ...");

        try {
            // Waits two seconds after sending the device packet before the login request.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.sendLogin();
    }

    /**
     * Được gọi khi nhân vật đăng nhập thành công.
     */
    public final void handlePacket(PacketBuffer packet) {
        System.out.println("---------------onActorLoginSuccess---------------");
        // This timestamp is what onDestroy later refreshes on exit.
        this.loginData.bestTime = System.currentTimeMillis(); // Lưu thời gian chơi hiện tại
        // tier receives the milliseconds elapsed since session.loginStartTime, cast to int.
        this.session.tier = (int) (System.currentTimeMillis() - this.session.loginStartTime);
        this.session.onMapEnter(packet);
    }

    /**
     * Được gọi khi nhân vật đăng xuất thành công.
     */
    public final void onDisconnect() {
        System.out.println("---------------onActorLogoutSuccess---------------");
        // Switches to state 1 only if the session is not already in it.
        if (this.session.getSystemState2() != 1) {
            this.session.setSystemState((byte) 1);
        }
        this.session.mapScene = null;
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // After a one-second wait, reset sends the opening packet again, choosing the packet by
        // whether equipFrames is null.
        this.reset();
    }

    /**
     * Sinh ra từ khoá của phiên làm việc.
     *
     * @return Khoá phiên vừa sinh.
     */
    private String generateSessionKey() {
        StringBuffer buffer = new StringBuffer();
        long timestamp = System.currentTimeMillis();
        // Each of the 30 characters is 32 plus (timestamp / i) mod 94, so all fall in the
        // printable range 32 to 125. For a timestamp of 1000, i=1 gives 1000 mod 94 = 60, so
        // character 92; i=2 gives 500 mod 94 = 30, so character 62.
        for (int i = 1; i <= 30; i++) {
            buffer.append((char) (32 + timestamp / i % 94));
        }
        GameMain.this.session.statusText = buffer.toString();
        return GameMain.this.session.statusText;
    }

    /**
     * Xử lý mã nguồn Server trả về là thành công hay thất bại.
     *
     * @param success
     * @param errorMessage
     */
    public final void handleResult(boolean success, String errorMessage) {
        // Ignored when no account screen exists. Otherwise it clears GameCanvas.sceneBusy, and on
        // success it also clears the stored nickname before showing a type 11 dialog.
        if (this.session.accountScreen != null) {
            GameCanvas.sceneBusy = false;
            if (success) {
                this.loginData.nickname = "";
                this.session.dialogBox.show(null, "Thay đổi mật khẩu thành công! Xin vui lòng nhập một mật khẩu mới đăng nhập tiếp theo.", (byte) 11);
            } else {
                this.session.dialogBox.show("Hoạt động không thành công", errorMessage, (byte) 11);
            }
        }
    }
}
