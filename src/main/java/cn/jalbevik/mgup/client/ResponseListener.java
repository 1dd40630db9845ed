/*
 * Owns the socket connection to the server together with its writer and reader thread, and decodes
 * the replies the reader delivers. connect tears down any previous connection, opens a new one and
 * starts the reader. The reader calls dispatch for every message and close(true) on a read
 * failure. dispatch passes types above 10000, and unknown types, straight to the session, and
 * turns login, address-list, password and listing replies into session calls and midlet fields.
 * close releases the reader, writer and socket and, when asked, tells the session through onTick.
 */
package cn.jalbevik.mgup.client;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ResponseListener {
    private MessageWriter output = null;
    private MessageReader inputReader = null;
    private SocketConnection connection = null;
    private MGUPMidlet midlet = null;

    public ResponseListener(MGUPMidlet midlet) {
        this.midlet = midlet;
    }

    /**
     * True only while both writer and reader exist, that is, between a successful connect and
     * close.
     */
    public final boolean isConnected() {
        if (output != null && inputReader != null) {
            return true;
        }
        return false;
    }

    /**
     * 参数connectionURL格式socket://host:port<br>
     * <br>
     * host也可换成IP地址<br>
     * <br>
     * @return true：连接启动成功;false:连接启动失败
     */
    public final boolean connect(String connectionURL) {
        // Closing first means a repeated connect does not leave an old reader thread or socket
        // running.
        close(false);
        try {
            connection = (SocketConnection) Connector.open(connectionURL);
            output = new MessageWriter(connection.openDataOutputStream());
            inputReader = new MessageReader(connection.openDataInputStream(), this);
            // Waits two seconds on the calling thread before reporting success.
            Thread.sleep(2000L);
        } catch (Exception e) {
            System.out.println("Socket 启动错误!" + "连接地址: " + connectionURL);
            e.printStackTrace();
            // On failure the partial setup is released and the session is told via onTick, the
            // same call close(true) makes.
            close(false);
            midlet.session.onTick();
            return false;
        }
        System.out.println("Socket 已启动." + "连接地址: " + connectionURL);
        return true;
    }

    public final void send(byte[] msgData) {
        // Requires a prior successful connect; after close, output is null.
        output.enqueue(msgData);
    }

    /**
     * 停止socket连接, 释放资源.
     * @param isReConnect 为true时通知session
     */
    public final void close(boolean isReConnect) {
        // The reader is told to stop before the socket closes, so the read error that closing
        // causes is not passed back through close(true).
        if (inputReader != null) {
            inputReader.stop();
            inputReader = null;
        }
        if (output != null) {
            output.stop();
            output = null;
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connection = null;
        }
        if (isReConnect) {
            midlet.session.onTick();
        }
    }

    /**
     * 处理接收的协议
     */
    public final void dispatch(PacketBuffer packetbuffer) {
        //命令号大于10000的直接交给session处理
        if (packetbuffer.getType() > 10000) {
            midlet.session.handleReply(packetbuffer);
            return;
        }
        int cmdId = packetbuffer.getType();
        //将服务器发送过来的各种命令一一读取,调用各个情景的处理函数
        switch (cmdId) {
            // A server type byte of 0 resets the session; any other value is reported as code 8.
            case 1001:
                byte serverType = packetbuffer.readByte();
                switch (serverType) {
                    case 0:
                        midlet.session.reset();
                        break;
                    default:
                        midlet.session.handleCode(8, null);
                        break;
                }
                return;
            case 1002:
                midlet.session.handlePacket(packetbuffer);
                return;
            case 1003:
                midlet.session.onDisconnect();
                return;
            case 2501: //解析各类ip,port服务器地址列表
                // A false flag means only a platform URL follows, handled in the else branch.
                boolean isGameUsed = packetbuffer.readBoolean();
                if (isGameUsed) {
                    int ipListCount;
                    // Each entry is three strings, read in the order name, value, extra.
                    Item2 pipdata[] = new Item2[ipListCount = packetbuffer.readByte()];
                    for (int i = 0; i < pipdata.length; i++) {
                        pipdata[i] = new Item2();
                        pipdata[i].name = packetbuffer.readString();
                        pipdata[i].value = packetbuffer.readString();
                        pipdata[i].extra = packetbuffer.readString();
                    }
                    midlet.homeUrl = packetbuffer.readString();
                    midlet.exitUrl = packetbuffer.readString();
                    midlet.bugUrl = packetbuffer.readString();
                    //解析IP连接列表,随机选取其中一个
                    String[] ipList;
                    try {
                        ipListCount = packetbuffer.readByte();
                        if (ipListCount > 0) {
                            ipList = new String[ipListCount];
                            // A server is picked by current time modulo the list size; e.g. 3
                            // entries at 10000 ms gives 10000 % 3 = 1, the second entry. Every
                            // entry is still read, so the packet stays positioned at the next
                            // list.
                            int count = (int) (System.currentTimeMillis() % ipListCount);
                            for (int i = 0; i < ipListCount; i++) {
                                ipList[i] = packetbuffer.readString();
                                System.out.println(i + "--ipNet=" + ipList[i]);
                                if (i == count) {
                                    System.out.println(i + "--有效--");
                                    // Entries have the form host:port and are split at the first
                                    // colon.
                                    midlet.loginServerIpNet = ipList[i].substring(0, ipList[i].indexOf(":"));
                                    midlet.loginServerPortNet = ipList[i].substring(ipList[i].indexOf(":") + 1);
                                }
                            }
                        }
                        System.out.println();
                        ipListCount = packetbuffer.readByte();
                        if (ipListCount > 0) {
                            ipList = new String[ipListCount];
                            int count = (int) (System.currentTimeMillis() % ipListCount);
                            for (int i = 0; i < ipListCount; i++) {
                                ipList[i] = packetbuffer.readString();
                                System.out.println(i + "--ipWap=" + ipList[i]);
                                if (i == count) {
                                    System.out.println(i + "--有效--");
                                    if (midlet.channel == 1126) {
                                        // On channel 1126 a WAP entry is parsed as a short id
                                        // instead of an address.
                                        midlet.loginServerIpWapId = Short.parseShort(ipList[i]);
                                    } else {
                                        midlet.loginServerIpWap = ipList[i].substring(0, ipList[i].indexOf(":"));
                                        midlet.loginServerPortWap = ipList[i].substring(ipList[i].indexOf(":") + 1);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any read or parse error in the address lists is only logged, so
                        // handleItems still receives the entries read above.
                        System.out.println("--动态获取ip失败--");
                    }
                    midlet.session.handleItems(pipdata);
                    return;
                } else {
                    midlet.session.platformUrl = packetbuffer.readString();
                    midlet.session.handleCode(1, null);
                    return;
                }
            case 2502:      // 服务器回应
                // Reply codes not listed fall through to code 111.
                switch (packetbuffer.readInt()) {
                    case 9006:
                        // A flag byte of 1 means no message string follows; replies 9003 and 2516
                        // use the same pattern.
                        midlet.session.handleEntry(null, null, 0, packetbuffer.readByte() == 1 ? null : packetbuffer.readString());
                        return;
                    case 9007:
                        midlet.session.handleCode(2, null);
                        return;
                    case 9008:
                        midlet.session.handleCode(3, null);
                        return;
                    case 9010:
                        midlet.session.handleCode(10, null);
                        return;
                }
                midlet.session.handleCode(111, null);
                return;
            case 2504:      // 登录服务器回应
                // Codes not matched below are reported as code 6, with the number in the text.
                int reply_code = packetbuffer.readInt();
                switch (reply_code) {
                    case 9001:
                        midlet.session.handleCode(4, null);
                        return;

                    case 9002:
                        midlet.session.handleCode(5, null);
                        return;

                    case 9003:
                        // The session id stored here is what the 2514 handler later sends in login
                        // packet 1.
                        midlet.session.sessionId = packetbuffer.readLong();
                        String txt = (packetbuffer.readByte() == 1) ? null : packetbuffer.readString();
                        midlet.session.handleText(txt);
                        return;

                    case 9009:
                        midlet.session.handleCode(9, null);
                        return;

                    case 9004:
                        String msg = packetbuffer.readString();
                        midlet.session.handleCode(6, msg);
                        return;

                    case 9005:
                        midlet.session.handleCode(7, null);
                        return;

                    //帐号锁定
                    case 9010:
                        midlet.session.handleCode(6, "账号被锁定!");
                        return;
                }
                midlet.session.handleCode(6, "登录异常,错误代码 = " + reply_code);
                return;

            case 2519:
                String retKey = "";
                // 0 is success, 1 and 2 have fixed messages, and any other code is included in the
                // failure text.
                byte retCode = packetbuffer.readByte();
                switch (retCode) {
                    case 0:
                        midlet.session.handleResult(true, "修改密码成功!");
                        return;
                    case 1:
                        retKey = "修改密码失败:不存在此用户名.";
                        break;
                    case 2:
                        retKey = "修改密码失败:您输入的旧密码有误.";
                        break;
                    default:
                        retKey = "修改密码失败,错误码=" + retCode;
                }
                midlet.session.handleResult(false, retKey);
                return;

            //连接游戏服务器并提交sessionId
            case 2514:
                // The relay path is taken only when loginMode is 0 and the midlet reports isRelay.
                boolean isNeedConnectSrv = (midlet.session.loginMode == 0) && midlet.isRelay();

                String gsAddress = null;
                if (isNeedConnectSrv) {
                    // With channel 1126 and a proxy set, the proxy receives a type 0 packet
                    // holding byte 1, the player id and two zero ints. Otherwise the WAP address
                    // from reply 2501 is used, and a 4004 packet carries name:playerInfo.
                    if (midlet.channel == 1126 && MGUPMidlet.getProxyServer() != null) {
                        gsAddress = MGUPMidlet.getProxyServer();
                        midlet.connection.connect(gsAddress);
                        PacketBuffer packetbufferNet = ProtocolBase.newPacket(0);
                        packetbufferNet.writeByte((byte) 1);
                        packetbufferNet.writeLong(midlet.session.playerId);
                        packetbufferNet.writeInt(0);
                        packetbufferNet.writeInt(0);
                        midlet.session.sendBytes(packetbufferNet.getData());
                    } else {
                        gsAddress = "socket://" + midlet.loginServerIpWap + ":" + midlet.loginServerPortWap;
                        midlet.connection.connect(gsAddress);
                        PacketBuffer packetbufferNet = ProtocolBase.newPacket(4004);
                        packetbufferNet.writeString(midlet.session.playerName + ":" + ((ProtocolBase) midlet.session).playerInfo);
                        midlet.session.send(packetbufferNet);
                    }
                } else {
                    // This listener reconnects to an address built from playerName and playerInfo.
                    // connect closes the socket that delivered this packet, so the current reader
                    // thread ends after dispatch returns, and the two-second wait runs on that
                    // thread.
                    gsAddress = "socket://" + midlet.session.playerName + ":" + ((ProtocolBase) midlet.session).playerInfo;
                    connect(gsAddress);
                }
                // Every branch ends by sending packet 1 with the session id from reply 9003.
                PacketBuffer loginPacket = ProtocolBase.newPacket(1);
                loginPacket.writeLong(midlet.session.sessionId);
                midlet.session.send(loginPacket);

                return;

            case 2516:
                // Only status 1 carries entry data; any other status is reported as code 10.
                switch (packetbuffer.readByte()) {
                    case 1:
                        String host = packetbuffer.readString();
                        String offsetText = packetbuffer.readString();
                        long tokenId = packetbuffer.readLong();
                        String text = (packetbuffer.readByte() == 1) ? null : packetbuffer.readString();
                        midlet.session.handleEntry(host, offsetText, tokenId, text);
                        return;

                    default: // error
                        midlet.session.handleCode(10, null);
                        return;
                }

            case 2506:
                // A count byte, then entries of time, title, kind and content, read in that order.
                MessageInfo[] pcdata = new MessageInfo[packetbuffer.readByte()];
                for (int i = 0; i < pcdata.length; i++) {
                    pcdata[i] = new MessageInfo();
                    pcdata[i].time = packetbuffer.readLong();
                    pcdata[i].title = packetbuffer.readString();
                    pcdata[i].kind = packetbuffer.readByte();
                    pcdata[i].content = packetbuffer.readString();
                }
                midlet.session.handleUsers(pcdata);
                return;

            //拉取游戏服务器列表
            case 2508:
                // Each server entry holds update time, name, url, an int count and summary, read
                // in that order.
                ChannelInfo[] cs = new ChannelInfo[packetbuffer.readByte()];
                for (int i = 0; i < cs.length; i++) {
                    cs[i] = new ChannelInfo();
                    cs[i].updateTime = packetbuffer.readLong();
                    cs[i].name = packetbuffer.readString();
                    cs[i].url = packetbuffer.readString();
                    cs[i].count = packetbuffer.readInt();
                    cs[i].summary = packetbuffer.readString();
                }
                midlet.session.handleStates(cs);
                return;

            default:
                //其它命令重置读取位置后交给session处理
                packetbuffer.rewind();
                // The packet was rewound just above, so the session reads it from its start.
                midlet.session.handleReply(packetbuffer);
                return;
        }
    }
}
