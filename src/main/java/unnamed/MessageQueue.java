package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;

import java.util.Vector;

/**
 * 消息队列类，封装消息的入队与处理逻辑
 * 负责按消息类型把网络消息分发给对应的处理方法
 */
public final class MessageQueue {

    private Vector messages = new Vector();  // 消息队列，使用向量存储消息

    public int messageCount = 0;  // 当前消息数量

    public long lastEnqueueTime = 0L;  // 上次入队时间戳

    // 本批次还能处理的消息数量
    private int batchBudget = 30;


    /**
     * 将消息添加到队列中
     * @param packet 要加入队列的数据包
     */
    public final void enqueue(PacketBuffer packet) {
        this.messages.addElement(packet);
        this.messageCount = this.messages.size();
        this.lastEnqueueTime = System.currentTimeMillis();
    }

    /**
     * 处理队列中的消息
     * 从队列头部取出消息并根据消息类型分发到相应的处理方法，
     * 每次调用最多处理 batchBudget 条消息
     */
    public final void processMessages() {
        do {
            //如果发现队列中没消息了，退出循环
            if (this.messages.size() == 0) {
                return;
            }
            //获得当前消息，处理完就移除
            GameCanvas game = GameCanvas.getInstance();
            PacketBuffer packet = (PacketBuffer) this.messages.elementAt(0);
            this.messages.removeElementAt(0);

            if (packet.flag) {
                packet.decompress();
            }

            //根据消息类型调用对应的消息处理逻辑
            switch (packet.getType()) {
                case -2:
                    game.onChatMessage(packet);
                    break;
                case -1:
                    game.onCustomerData(packet);
                    break;
                case 2520:
                    game.squareDungeonHandler.handle2520(packet);
                    break;
                case 2521:
                    game.squareDungeonHandler.handle2521(packet);
                    break;
                case 2522:
                    game.squareDungeonHandler.handle2522(packet);
                    break;
                case 2523:
                case 21037:
                    break;
                case 2524:
                    game.squareDungeonHandler.handle2524(packet);
                    break;
                case 2525:
                    game.squareDungeonHandler.handle2525(packet);
                    break;
                case 20001:
                    game.getExchangeScreen().handle20001(packet);
                    break;
                case 20002:
                    game.squareDungeonHandler.handle20002(packet);
                    break;
                case 20003:
                    game.squareDungeonHandler.handle20003(packet);
                    break;
                case 20004:
                    game.mapManager.handle20004(packet);
                    break;
                case 20006:
                    game.mapManager.handle20006(packet);
                    break;
                case 20007:
                    game.mapManager.handle20007(packet);
                    break;
                case 20008:
                    game.mapManager.handle20008(packet);
                    break;
                case 20010:
                    game.mapManager.handle20010(packet);
                    break;
                case 20012:
                    game.squareDungeonHandler.handle20012(packet);
                    break;
                case 20013:
                    game.scene.handle20013(packet);
                    break;
                case 20014:
                    game.scene.handle20014(packet);
                    break;
                case 20015:
                    game.scene.handle20015(packet);
                    break;
                case 20101:
                    game.getDodgeScreen().handle20101(packet);
                    break;
                case 20102:
                    game.mapManager.handle20102(packet);
                    break;
                case 20103:
                    game.mapManager.handle20103(packet);
                    break;
                case 20104:
                    game.getTeamScreen().handle20104(packet);
                    game.changeState((byte) 65);
                    break;
                case 20105:
                    game.changeState((byte) 59);
                    break;
                case 20106:
                    game.getDungeonScreen().handle20106(packet);
                    break;
                case 20107: { //进入副本结果
                    game.getDungeonScreen();
                    GameCanvas.sceneBusy = false;
                    byte result = packet.readByte();
                    switch (result) {
                        case 0:
                            game.dialogBox.show(null, "V\u00e0o c\u00e1c b\u1ea3n sao kh\u00f4ng th\u00e0nh c\u00f4ng: kh\u00f4ng c\u00f3 th\u00f4ng tin v\u1ec1 sao ch\u00e9p", (byte) 11);
                            break;
                        case 1:
                            game.dialogBox.show(null, "Th\u00e0nh b\u1ea3n sao th\u1ea5t b\u1ea1i: s\u1ed1 \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng l\u00ean b\u1ea3n sao c\u1ee7a b\u1ea1n, h\u00e3y \u0111\u1ebfn khu trung t\u00e2m \u0111\u1ec3 mua m\u1ed9t th\u1ebb b\u1ea3n sao c\u00f3?", (byte) 29);
                            break;
                        case 2:
                            game.dialogBox.show(null, "V\u00e0o c\u00e1c b\u1ea3n sao kh\u00f4ng th\u00e0nh c\u00f4ng: \u0111\u1ea1t s\u1ed1 l\u01b0\u1ee3ng t\u1ed1i \u0111a c\u1ee7a ng\u01b0\u1eddi d\u00e2n, v\u00e0 quay l\u1ea1i sau \u0111\u00f3", (byte) 11);
                            break;
                        case 3:
                            //剩余时间从消息中获取
                            game.scene.dungeonCooldownEnd = System.currentTimeMillis() + packet.readShort() * 1000;
                            break;
                        case 4:
                            game.dialogBox.show(null, "V\u00e0o c\u00e1c b\u1ea3n sao kh\u00f4ng th\u00e0nh c\u00f4ng: l\u1edbp c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng \u0111\u1ee7 H\u00e3y tr\u1edf v\u1ec1 sau", (byte) 11);
                            break;
                        case 5:
                            game.dialogBox.show(null, "V\u00e0o c\u00e1c b\u1ea3n sao kh\u00f4ng th\u00e0nh c\u00f4ng: ng\u01b0\u1eddi ch\u01a1i \u0111\u1ecf kh\u00f4ng th\u1ec3 nh\u1eadp m\u1ed9t b\u1ea3n sao c\u1ee7a Come l\u1ea1i sau", (byte) 11);
                            break;
                        case 6:
                            break;
                        default:
                            String errorInfo = new StringBuffer()
                                    .append("V\u00e0o c\u00e1c b\u1ea3n sao kh\u00f4ng th\u00e0nh c\u00f4ng, m\u00e3 l\u1ed7i =")
                                    .append(result).toString();
                            game.dialogBox.show(null, errorInfo, (byte) 11);
                            break;
                    }
                    if (result == 3) {
                        game.changeState((byte) 1);

                        game.copyRequest = null;
                    }
                    break;
                }
                case 20109:
                    game.getAwakenScreen().handle20109(packet);
                    break;
                case 20110:
                    game.getSwordUpgradeScreen().show();
                    break;
                case 20111:
                    game.warehouseScreen = null;
                    game.warehouseScreen = new WarehouseScreen((byte) 0);
                    break;
                case 20112:
                    game.getHorseUpgradeScreen().show();
                    break;
                case 20113:
                    game.getWingUpgradeScreen().show();
                    break;
                case 20115:
                    game.scene.handle20115(packet);
                    break;
                case 20116:
                    game.scene.handle20116(packet);
                    break;
                case 20117:
                    game.getGuildScreen();
                    GuildScreen.handle20117(packet);
                    break;
                case 20118:
                    game.scene.handle20118(packet);
                    break;
                case 20119:
                    game.scene.handle20119(packet);
                    break;
                case 20120:
                    game.scene.handle20120(packet);
                    break;
                case 20121:
                    game.mapManager.handle20121(packet);
                    break;
                case 20122:
                    game.getPartyManager().handle20122(packet);
                    break;
                case 20123:
                    game.mapManager.handle20123(packet);
                    break;
                case 20124:
                    game.getConcubineScreen().handle20124(packet);
                    break;
                case 20125:
                    game.getConcubineScreen().handle20125(packet);
                    break;
                case 20126:
                    game.getConcubineScreen();
                    ConcubineScreen.handle20126(packet);
                    break;
                case 20127:
                    game.getConcubineScreen().handle20127(packet);
                    break;
                case 20128:
                    game.scene.handle20128(packet);
                    break;
                case 20129:
                    game.getConcubineScreen();
                    GameCanvas.sceneBusy = false;
                    packet.readByte();
                    break;
                case 20130:
                    game.scene.handle20130(packet);
                    break;
                case 20131:
                    game.getDungeonTimeScreen().handle20131(packet);
                    break;
                case 20132:
                    game.gameClient.textInput.handle20132(packet);
                    break;
                case 20133:
                    String opeResult = packet.readBoolean() ? "Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng" : "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng";
                    game.dialogBox.show(opeResult, packet.readString(), (byte) 11);
                    break;
                case 20134:
                    game.activityHandler.handle20134(packet);
                    break;
                case 20135:
                    game.activityHandler.handle20135(packet);
                    break;
                case 20201:
                    game.getArenaScreen().handle20201(packet);
                    break;
                case 20202:
                    game.scene.handle20202(packet);
                    break;
                case 20203:
                    game.getPartyManager().handle20203(packet);
                    break;
                case 20204:
                    game.getPartyManager().handle20204(packet);
                    break;
                case 20205:
                    game.scene.handle20205(packet);
                    break;
                case 20206:
                    game.getPartyManager().handle20206(packet);
                    break;
                case 20207: {
                    game.getPartyManager();
                    GameCanvas.sceneBusy = false;
                    byte resultCode = packet.readByte();
                    if (resultCode == 0) {
                        String errorMsg0 = " B\u1ea1n c\u00f3 b\u1ea3n \u0111\u1ed3.";
                        GameCanvas.getInstance().dialogBox.show(null, errorMsg0, (byte) 11);
                    }
                    if (resultCode == 2) {
                        String errorMsg0 = "Kh\u00f4ng-th\u1eddi gian kh\u00f4ng ph\u1ea3i l\u00e0 c\u1eeda!";
                        GameCanvas.getInstance().dialogBox.show(null, errorMsg0, (byte) 11);
                    } else {
                        PartyManager.handle20207();
                    }
                    break;
                }
                case 20208:
                    game.getAwakenScreen().handle20208(packet);
                    break;
                case 20209:
                    game.scene.handle20209(packet);
                    break;
                case 20210:
                    game.playerListPanel = new PlayerListPanel((byte) 3);
                    GameCanvas.sceneBusy = true;
                    game.playerListPanel.handle20210(packet);
                    break;
                case 20211:
                    game.playerListPanel.handle20211(packet);
                    break;
                case 20213:
                    TextInputBox textInputBox = game.gameClient.textInput;
                    textInputBox.open("T\u1ea1o \u0111\u1ed9i", (byte) 14, null);
                    break;
                case 20214:
                    game.getPartyManager();
                    PartyManager.handle20214(packet);
                    break;
                case 20215:
                    game.playerListPanel.handle20215(packet);
                    break;
                case 20216:
                    game.getNpcScreen().handle20216(packet);
                    break;
                case 20217:
                    game.getNpcScreen().handle20217(packet);
                    break;
                case 20218:
                    game.getNpcScreen().handle20218(packet);
                    break;
                case 20219:
                    game.getNpcScreen().handle20219(packet);
                    break;
                case 20220:
                    game.getNpcScreen().handle20220(packet);
                    break;
                case 20223:
                    game.getNpcScreen().handle20223(packet);
                    break;
                case 20224:
                    game.dialogBox.show("L\u1eddi khuy\u00ean:", "Vi\u1ec7c chia t\u00e1ch \u0111\u00fac ti\u1ec1n c\u1ee7a b\u1ea1n l\u00e0 s\u1ed1 th\u1ecfi \u0111\u1ed3ng" + packet.readShort() + "A!", (byte) 19);
                    break;
                case 20304:
                    game.mapManager.handle20304(packet);
                    break;
                case 20305:
                    game.mapManager.handle20305(packet);
                    break;
                case 20306:
                    game.mapManager.handle20306(packet);
                    break;
                case 20307:
                    game.mapManager.handle20307(packet);
                    break;
                case 20309:
                    game.handle20309(packet);
                    break;
                case 20401:
                    game.scene.handle20401(packet, (byte) 0);
                    break;
                case 20402:
                    game.scene.handle20402(packet, (byte) 0);
                    break;
                case 20403:
                    game.scene.handle20403(packet, false);
                    break;
                case 20405:
                    game.scene.handle20405(packet);
                    break;
                case 20406:
                    game.scene.handle20406(packet);
                    break;
                case 20407:
                    if (game.rebirthPanel != null) {
                        game.rebirthPanel.handle20407(packet);
                    }
                    break;
                case 20408:
                    game.rebirthPanel.handle20408(packet);
                    break;
                case 20409:
                case 21032:
                    game.getPurchaseScreen().handle20409(packet);
                    break;
                case 20410:
                case 21033:
                    game.getPurchaseScreen().handle20410(packet);
                    break;
                case 20411:
                    game.getPurchaseScreen().handle20411(packet);
                    break;
                case 20412:
                    game.getEnchantScreen().handle20412(packet);
                    break;
                case 20413:
                    if (game.enchantPanel != null) {
                        game.enchantPanel.handle20413(packet);
                    }
                    break;
                case 20414:
                    if (game.enchantPanel != null) {
                        game.enchantPanel.handle20414(packet);
                    }
                    break;
                case 20415:
                    if (game.enchantPanel != null) {
                        game.enchantPanel.handle20415(packet);
                    }
                    break;
                case 20417:
                    CashScreen.handle20417(packet);
                    break;
                case 20418:
                    game.scene.handle20418(packet, 0);
                    break;
                case 20419:
                    game.scene.handle20418(packet, 1);
                    break;
                case 20420:
                    game.dialogBox.show("M\u1eb9o", packet.readString(), (byte) 19);
                    break;
                case 20421:
                    game.getCashScreen().handle20421(packet, 1);
                    break;
                case 20422: {
                    switch (packet.readByte()) {
                        case 0: {
                            game.dialogBox.show(null, "Shield ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng th\u00e0nh c\u00f4ng: vai tr\u00f2 kh\u00f4ng t\u1ed3n t\u1ea1i.", (byte) 11);
                            break;
                        }
                        case 1: {
                            game.dialogBox.show("M\u1eb9o", "B\u1ea1n c\u00f3 ho\u1ea1t \u0111\u1ed9ng ki\u1ec3m tra ng\u01b0\u1eddi n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c th\u1ef1c hi\u1ec7n.", (byte) 11);
                            break;
                        }
                        case 2: {
                            game.dialogBox.show("Shield th\u00e0nh c\u00f4ng", "B\u1ea1n c\u00f3 ng\u01b0\u1eddi n\u00e0y \u0111\u01b0\u1ee3c b\u1ed5 sung v\u00e0o danh s\u00e1ch \u0111en!", (byte) 11);
                            break;
                        }
                    }
                    break;
                }
                case 20423:
                    game.playerListPanel.handle20423(packet);
                    break;
                case 20424:
                    game.getCashScreen().handle20421(packet, 2);
                    break;
                case 20425:
                    game.playerListPanel.handle20425(packet);
                    break;
                case 20426:
                    game.scene.handle20426(packet);
                    break;
                case 20428:
                    game.scene.handle20426(packet);
                    break;
                case 20429:
                    game.scene.handle20426(packet);
                    break;
                case 20430:
                    game.getGuildInfoScreen().handle20430(packet);
                    break;
                case 20431:
                    game.getGuildInfoScreen().handle20431(packet, (byte) 1);
                    break;
                case 20432:
                    game.getGuildInfoScreen().handle20431(packet, (byte) 2);
                    break;
                case 20433:
                    game.getGuildInfoScreen().handle20431(packet, (byte) 8);
                    break;
                case 20434:
                    game.getGuildInfoScreen().handle20431(packet, (byte) 10);
                    break;
                case 20435:
                    game.getGuildInfoScreen().handle20431(packet, (byte) 9);
                    break;
                case 20436:
                    game.getGuildInfoScreen().handle20431(packet, (byte) 3);
                    break;
                case 20437:
                    game.scene.handle20437();
                    break;
                case 20438:
                    game.getGuildInfoScreen().handle20431(packet, (byte) 5);
                    break;
                case 20439:
                    game.getGuildInfoScreen().handle20439(packet);
                    break;
                case 20440:
                    game.getGuildInfoScreen().handle20431(packet, (byte) 6);
                    break;
                case 20441:
                    game.getGuildInfoScreen().handle20431(packet, (byte) 7);
                    break;
                case 20442:
                    game.getGuildInfoScreen().handle20431(packet, (byte) 0);
                    break;
                case 20443:
                    game.getGuildListScreen().handle20443(packet);
                    break;
                case 20445:
                    game.scene.handle20445(packet);
                    break;
                case 20446:
                    game.getTradeScreen().handle20446(packet);
                    break;
                case 20447:
                    game.getTradeScreen().handle20447(packet);
                    break;
                case 20448:
                    game.getTradeScreen().handle20448(packet);
                    break;
                case 20449:
                    game.getTradeScreen().handle20449(packet);
                    break;
                case 20450:
                    game.getTradeScreen().handle20450(packet);
                    break;
                case 20451:
                    game.scene.handle20451(packet);
                    break;
                case 20452:
                    game.getTradeScreen().handle20452(packet);
                    break;
                case 20453:
                    game.getTradeScreen().handle20453(packet);
                    break;
                case 20454:
                    game.getTradeScreen().handle20454(packet);
                    break;
                case 20455:
                    game.getTradeScreen().handle20455(packet);
                    break;
                case 20457:
                    game.getTeamScreen().handle20457(packet);
                    break;
                case 20458: {
                    game.getTeamScreen();
                    switch (packet.readByte()) {
                        case 0: {
                            GameCanvas.getInstance().scene.showTip(40430, "Thuy\u1ec1n tr\u01b0\u1edfng \u0111\u00e3 \u0111\u1ed3ng \u00fd y\u00eau c\u1ea7u c\u1ee7a b\u1ea1n");
                            break;
                        }
                        case 1: {
                            GameCanvas.getInstance().scene.showTip(40430, "Thuy\u1ec1n tr\u01b0\u1edfng \u0111\u00e3 b\u00e1c b\u1ecf y\u00eau c\u1ea7u c\u1ee7a b\u1ea1n");
                            break;
                        }
                        case 2: {
                            GameCanvas.getInstance().scene.showTip(40430, "B\u00ean kia t\u1eeb ch\u1ed1i tham gia nh\u00f3m c\u1ee7a b\u1ea1n");
                            break;
                        }
                        default: {
                            System.out.println("Kh\u00f4ng bi\u1ebft lo\u1ea1i k\u1ebft qu\u1ea3");
                            break;
                        }
                    }
                    break;
                }
                case 20459: //创建帮派结果的通知
                {
                    byte cfgType;
                    byte cfgInfo = packet.readByte();
                    if (cfgInfo == 0) {
                        cfgType = 11;
                        String msgInfo = packet.readString();
                        game.dialogBox.show("Kh\u00f4ng th\u1ec3 t\u1ea1o b\u0103ng \u0111\u1ea3ng", msgInfo, cfgType);
                    } else {
                        cfgType = 19;
                        game.dialogBox.show(null, "Xin ch\u00fac m\u1eebng: T\u1ea1o b\u0103ng nh\u00f3m th\u00e0nh c\u00f4ng!", cfgType);
                    }
                    break;
                }
                case 20461:
                    game.getGuildScreen().handle20461(packet, 1);
                    break;
                case 20462:
                    game.getGuildScreen().handle20462(packet);
                    break;
                case 20463: {
                    game.getGuildScreen();
                    byte cfgType = 11;
                    byte cfgInfo = packet.readByte();
                    String cfgContent;
                    GameCanvas canvas = GameCanvas.getInstance();
                    switch (cfgInfo) {
                        case 0: {
                            cfgContent = "B\u1ea1n \u0111\u00e3 gia nh\u1eadp c\u00e1c b\u0103ng \u0111\u1ea3ng kh\u00e1c.";
                            canvas.dialogBox.show("Kh\u00f4ng tham gia c\u00e1c b\u0103ng nh\u00f3m", cfgContent, cfgType);
                            break;
                        }
                        case 1: {
                            cfgContent = "B\u0103ng \u0111\u1ea3ng n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i ho\u1eb7c \u0111\u00e3 b\u1ecb gi\u1ea3i th\u1ec3.";
                            canvas.dialogBox.show("Kh\u00f4ng tham gia c\u00e1c b\u0103ng nh\u00f3m", cfgContent, cfgType);
                            break;
                        }
                        case 2: {
                            cfgContent = "b\u0103ng \u0111\u1ea3ng n\u00e0y hi\u1ec7n nay full th\u00e0nh vi\u00ean.";
                            canvas.dialogBox.show("Kh\u00f4ng tham gia c\u00e1c b\u0103ng nh\u00f3m", cfgContent, cfgType);
                            break;
                        }
                        case 3: {
                            cfgContent = "Ph\u00f3 ch\u00ednh th\u1ef1c t\u1ebf l\u00e0 ch\u1ee7 s\u1edf h\u1eefu gi\u00fap \u0111\u1ee1 v\u00e0 kh\u00f4ng tr\u1ef1c tuy\u1ebfn, h\u00e3y th\u1eed l\u1ea1i sau";
                            canvas.dialogBox.show("Kh\u00f4ng tham gia c\u00e1c b\u0103ng nh\u00f3m", cfgContent, cfgType);
                            break;
                        }
                        case 4: {
                            cfgType = 19;
                            cfgContent = "\u1ee8ng d\u1ee5ng \u0111\u00e3 \u0111\u01b0\u1ee3c ban h\u00e0nh, ch\u1edd th\u1ef1c t\u1ebf ch\u00ednh c\u1ee7a ki\u1ec3m to\u00e1n.";
                            canvas.dialogBox.show(null, cfgContent, cfgType);
                            break;
                        }
                    }
                    GameCanvas.sceneBusy = false;
                    break;
                }
                case 20464:
                    game.scene.handle20464(packet);
                    break;
                case 20465:
                    game.getGuildScreen().handle20465(packet);
                    break;
                case 20466:
                    game.getGuildScreen().handle20466(packet);
                    break;
                case 20467:
                    game.getGuildScreen().handle20467(packet);
                    break;
                case 20468: {
                    game.getGuildScreen();
                    GameCanvas canvas = GameCanvas.getInstance();
                    if (packet.readBoolean()) {
                        canvas.dialogBox.show(null, "Tr\u01b0\u1eddng h\u1ee3p b\u1ea1n \u0111\u00e3 th\u00e0nh c\u00f4ng b\u1ecf c\u00e1c b\u0103ng nh\u00f3m.", (byte) 19);
                        canvas.changeState((byte) 30);
                        canvas.guildState = null;
                    } else {
                        canvas.dialogBox.show(null, "Xin l\u1ed7i, ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng, h\u00e3y th\u1eed l\u1ea1i sau.", (byte) 19);
                    }
                    break;
                }
                case 20469:
                    game.getGuildScreen().handle20461(packet, 2);
                    break;
                case 20470:
                    game.getGuildScreen().handle20470(packet);
                    break;
                case 20471:
                    game.noticeHandler.handle20471(packet);
                    break;
                case 20472:
                    game.getGuildScreen().handle20472(packet);
                    break;
                case 20475:
                    game.getGuildScreen().handle20475(packet);
                    break;
                case 20476:
                    game.scene.handle20476(packet);
                    break;
                case 20477:
                    game.warehouseScreen.handle20477(packet);
                    break;
                case 20478:
                    game.scene.handle20478(packet);
                    break;
                case 20479:
                    game.scene.handle20479(packet);
                    break;
                case 20480:
                    game.getGuildScreen().handle20480(packet);
                    break;
                case 20482:
                    game.warehouseScreen.handle20482(packet);
                    break;
                case 20483:
                    game.playerListPanel.handle20483(packet);
                    break;
                case 20484:
                    game.playerListPanel.handle20423(packet);
                    break;
                case 20485:
                    game.playerListPanel.handle20485(packet);
                    break;
                case 20488:
                    game.scene.handle20488(packet);
                    break;
                case 20489:
                    game.scene.handle20489(packet);
                    break;
                case 20491:
                    game.scene.handle20491(packet);
                    break;
                case 20492:
                    game.handle20492(packet);
                    break;
                case 20494:
                    game.scene.handle20494(packet);
                    break;
                case 20495:
                    game.scene.handle20495(packet);
                    break;
                case 20497:
                    game.handle20497(packet);
                    break;
                case 20499:
                    game.repairPanel.handle20499(packet);
                    break;
                case 20501:
                    game.mapManager.handle20501(packet);
                    break;
                case 20502:
                    game.mapManager.handle20502(packet);
                    break;
                case 20503:
                    game.scene.handle20401(packet, (byte) 1);
                    break;
                case 20504:
                    game.scene.handle20402(packet, (byte) 1);
                    break;
                case 20505:
                    game.scene.handle20505(packet);
                    break;
                case 20506:
                    game.scene.handle20506(packet);
                    break;
                case 20507:
                    game.mapManager.handle20507(packet);
                    break;
                case 20508:
                    game.scene.handle20508(packet);
                    break;
                case 20509:
                    game.scene.handle20509(packet);
                    break;
                case 20601:
                    game.responseDelay = (int) (System.currentTimeMillis() - game.requestStartTime);
                    game.scene.handle20601(packet, false);
                    break;
                case 20602:
                    game.scene.handle20602(packet);
                    break;
                case 20603:
                    game.scene.handle20603(packet);
                    break;
                case 20604:
                    game.scene.handle20604(packet, (byte) 0);
                    break;
                case 20605:
                    game.scene.handle20605(packet);
                    break;
                case 20606:
                    game.scene.handle20604(packet, (byte) 1);
                    break;
                case 20607:
                    game.scene.handle20607(packet);
                    break;
                case 20608:
                    game.scene.handle20608(packet);
                    break;
                case 20609:
                    game.scene.handle20609(packet);
                    break;
                case 20610:
                    game.scene.handle20610(packet);
                    break;
                case 20611:
                    game.scene.handle20611(packet);
                    break;
                case 20612:
                    game.scene.handle20612(packet);
                    break;
                case 20613:
                    game.transformRequest = null;
                    game.scene.transforming = false;
                    GameCanvas.sceneBusy = false;

                    if (!game.mapManager.isBusy()) {
                        game.scene.resetPath();

                        game.hero.action = 0;
                        Sprite tempPlayer = GameCanvas.cloneSprite(game.hero);
                        tempPlayer.id = (short) -game.hero.id;
                        tempPlayer.action = 4;
                        game.scene.transformSprite = tempPlayer;

                        game.changeState((byte) 30);
                        packet.readBoolean();
                        short mapId = packet.readShort();
                        if (game.mapManager.currentMapId == mapId) {
                            //在地图上添加变身后的角色
                            game.mapManager.addSprite(tempPlayer);
                            game.hero.tileX = packet.readByte();
                            game.hero.tileY = packet.readByte();
                            game.hero.refresh();
                            game.scene.refreshHero();
                            packet.readByte();
                            game.scene.transformEndTime = System.currentTimeMillis() + packet.readShort() * 1000;
                        } else {
                            System.out.println("B\u01b0\u1edbc \u0111i\u1ec1u tr\u1ecb theo b\u1ea3n \u0111\u1ed3 --- ---");
                            //地图不同时，从头重读数据包交给场景处理
                            packet.rewind();
                            game.scene.handle20403(packet, true);
                        }
                    }
                    break;
                case 20614:
                    game.scene.handle20614(packet);
                    break;
                case 20615:
                    MapManager mapManager = game.mapManager;
                    short playerId = packet.readShort();
                    if (packet.readByte() == 0) {
                        //新玩家进入
                        Sprite player = new Sprite();
                        player.id = (short) -playerId;
                        player.tileX = packet.readByte();
                        player.tileY = packet.readByte();
                        player.name = packet.readString();
                        player.level = packet.readByte();
                        player.name = new StringBuffer().append(player.name).append(" Lv").append(player.level).toString();
                        player.refresh();
                        player.action = 4;
                        mapManager.addSprite(player);
                    } else {
                        //玩家离开
                        playerId = (short) -playerId;
                        mapManager.removeSprite(playerId);
                    }
                    break;
                case 20616:
                    game.scene.handle20616(packet);
                    break;
                case 20617:
                    game.scene.handle20617(packet);
                    break;
                case 20618:
                    game.scene.handle20618(packet);
                    break;
                case 20619:
                    game.activityHandler.handle20619(packet);
                    break;
                case 20620:
                    game.scene.handle20620(packet);
                    break;
                case 20701:
                    game.mapManager.handle20701(packet);
                    break;
                case 20702:
                    game.mapManager.handle20702(packet);
                    break;
                case 20703:
                    game.mapManager.handle20703(packet);
                    break;
                case 20704:
                    game.equipPanel.handle20704(packet, false);
                    break;
                case 20705:
                    game.equipPanel.handle20705(packet);
                    break;
                case 20706:
                    game.mapManager.handle20706(packet);
                    break;
                case 20707:
                    game.equipPanel.handle20704(packet, true);
                    break;
                case 20708:
                    game.equipPanel.handle20708(packet);
                    break;
                case 20709:
                    game.repairPanel.handle20709(packet);
                    break;
                case 20710:
                    game.repairPanel.handle20710(packet);
                    break;
                case 20711:
                    game.repairPanel.handle20711(packet);
                    break;
                case 20712:
                    game.scene.handle20712(packet);
                    break;
                case 20713:
                    game.scene.handle20713(packet);
                    break;
                case 20714:
                    game.equipPanel.handle20714(packet);
                    break;
                case 20715:
                    game.scene.handle20715(packet);
                    break;
                case 20716:
                    game.scene.handle20716(packet);
                    break;
                case 20717:
                    switch (game.getCanvasState()) {
                        case 34:
                            game.repairPanel.handle20717(packet);
                            break;
                        case 44:
                            game.getEquipStrengthenScreen().handle20717(packet);
                            break;
                        case 50:
                            game.saleValuePanel.handle20717(packet);
                            break;
                        case 62:
                            game.getShoppingScreen().handle20717(packet);
                            break;
                        case 68:
                            game.getSwordUpgradeScreen().handle20717(packet);
                            break;
                        case 69:
                            game.getHorseUpgradeScreen().handle20717(packet);
                            break;
                        case 71:
                            game.getWingUpgradeScreen().handle20717(packet);
                            break;
                        case 82:
                            game.getSaleScreen().handle20717(packet);
                            break;
                    }
                    break;
                case 20718:
                    game.getAwakenScreen().handle20718(packet);
                    break;
                case 20719:
                    game.warehouseScreen.handle20719(packet);
                    break;
                case 20720:
                    game.warehouseScreen.handle20720(packet);
                    break;
                case 20721:
                    game.warehouseScreen.handle20721(packet);
                    break;
                case 20722:
                    game.warehouseScreen.handle20722(packet);
                    break;
                case 20723:
                    game.warehouseScreen.handle20723(packet);
                    break;
                case 20724:
                    game.warehouseScreen.handle20724(packet);
                    break;
                case 20725:
                    game.repairPanel.handle20725(packet);
                    break;
                case 20726:
                    switch (game.getCanvasState()) {
                        case 30:
                            game.scene.handle20726(packet);
                            break;
                        case 45:
                            game.getCashScreen().handle20726(packet);
                            break;
                        case 47:
                            game.playerListPanel.handle20726(packet);
                            break;
                    }
                    break;
                case 20801:
                    RankList.handle20801(packet);
                    break;
                case 20802:
                    game.listHandler.handleList(2, packet);
                    break;
                case 20803:
                    game.listHandler.handleList(1, packet);
                    break;
                case 20804:
                    RankList.handle20801(packet);
                    break;
                case 20805:
                    game.listHandler.handleList(3, packet);
                    break;
                case 20806:
                    RankList.handle20801(packet);
                    break;
                case 20807:
                    game.listHandler.handleList(4, packet);
                    break;
                case 20808:
                    game.getProfileScreen().handle20808(packet);
                    break;
                case 20810:
                    game.getProfileScreen().handle20810(packet);
                    break;
                case 20811:
                    game.getProfileScreen().handle20811(packet, (byte) 2);
                    break;
                case 20812:
                    game.getProfileScreen().handle20811(packet, (byte) 0);
                    break;
                case 20813:
                    game.getProfileScreen().handle20811(packet, (byte) 1);
                    break;
                case 20814:
                    game.listHandler.handleList(5, packet);
                    break;
                case 20815:
                    game.listHandler.handleList(0, packet);
                    break;
                case 20816:
                    BonusHandler.handle20816(packet);
                    break;
                case 20817:
                    BonusHandler.handle20817(packet);
                    break;
                case 20818:
                    BonusHandler.handle20818(packet);
                    break;
                case 20820:
                    game.handle20820(packet);
                    break;
                case 20821:
                    game.dialogBox.show(null, "Thay \u0111\u1ed5i th\u00e0nh c\u00f4ng", (byte) 19);
                    GameCanvas.sceneBusy = false;
                    break;
                case 20822:
                    game.dialogBox.show(null, packet.readString(), (byte) (game.scene != null ? 11 : 19));
                    break;
                case 20823:
                    game.getProfileScreen().handle20823(packet);
                    break;
                case 20824:
                    switch (game.getCanvasState()) {
                        case 30:
                            MainScene.handle20824(packet);
                            break;
                        case 45:
                            game.getCashScreen();
                            CashScreen.handle20824(packet);
                            break;
                        case 47:
                            PlayerListPanel.handle20824(packet);
                            break;
                    }
                    break;
                case 20901:
                    game.getEquipStrengthenScreen().handle20901(packet);
                    break;
                case 20902:
                    if (game.getCanvasState() == 44) {
                        game.getEquipStrengthenScreen().handle20902(packet);
                    } else if (game.getCanvasState() == 34) {
                        if (game.repairPanel == null) {
                            game.repairPanel = new RepairPanel((byte) 0);
                        }
                        game.repairPanel.handle20902(packet);
                    } else {
                        game.warehouseScreen.handle20902(packet);
                    }
                    break;
                case 20903:
                    game.getEquipStrengthenScreen().handle20903(packet);
                    break;
                case 20904:
                    game.getEquipStrengthenScreen().handle20904(packet);
                    break;
                case 20905:
                    game.getEquipStrengthenScreen().handle20905(packet);
                    break;
                case 20906:
                    game.getEquipStrengthenScreen().handle20906(packet);
                    break;
                case 20907:
                    game.getEquipStrengthenScreen().handle20907(packet);
                    break;
                case 20908:
                    game.getFamilyScreen().handle20908(packet);
                    break;
                case 20909:
                    game.getFamilyScreen().handle20909(packet);
                    break;
                case 20910:
                    game.getFamilyScreen().handle20910(packet);
                    break;
                case 20911:
                    game.getFamilyScreen().handle20911(packet);
                    break;
                case 20912:
                    game.getShoppingScreen().handle20912(packet);
                    break;
                case 20913:
                    game.getShoppingScreen().handle20913(packet);
                    break;
                case 20914:
                    game.getShoppingScreen().handle20914(packet);
                    break;
                case 20915:
                    game.getShoppingScreen().handle20915(packet);
                    break;
                case 20916:
                    game.getShoppingScreen().handle20916(packet);
                    break;
                case 20917:
                    game.getShoppingScreen().handle20917(packet);
                    break;
                case 20918:
                    game.getShoppingScreen().handle20918(packet);
                    break;
                case 20920:
                    game.getEquipStrengthenScreen().handle20920(packet);
                    break;
                case 20921:
                    game.getMarketScreen().handle20921(packet);
                    break;
                case 20922:
                    game.getMarketScreen().handle20922(packet);
                    break;
                case 20925:
                    game.scene.handle20925(packet);
                    break;
                case 20926:
                    game.getMarketScreen().handle20926(packet);
                    break;
                case 20927:
                    game.dialogBox.show("V\u1ea5n tin s\u1ed1 d\u01b0", "\u0111i\u1ec3m hi\u1ec7n t\u1ea1i c\u1ee7a b\u1ea1n c\u00e2n b\u1eb1ng: \u042f6" + Math.max(0, packet.readInt()) + "\u03a8 \u0111i\u1ec3m.", (byte) 11);
                    GameCanvas.sceneBusy = false;
                    break;
                case 20929:
                    game.getRecordScreen().handle20929(packet);
                    break;
                case 20930:
                    game.getRecordScreen().handle20930(packet);
                    break;
                case 21001:
                    game.scene.handle21001(packet);
                    break;
                case 21002:
                    game.getShowcaseScreen().handle21002(packet, (byte) 4);
                    break;
                case 21003:
                    game.getShowcaseScreen().handle21002(packet, (byte) 5);
                    break;
                case 21004:
                    game.scene.handle21004(packet);
                    break;
                case 21005:
                    game.scene.handle21005(packet);
                    break;
                case 21006:
                    game.scene.handle21006();
                    break;
                case 21007:
                    game.dialogBox.show("H\u1ec7 th\u1ed1ng Th\u00f4ng b\u00e1o", " H\u1ec7 th\u1ed1ng s\u1ebd \u0111\u01b0\u1ee3c b\u1ea3o tr\u00ec trong 2 ph\u00fat , xin vui l\u00f2ng tho\u00e1t kh\u1ecfi game \u0111\u1ec3 tr\u00e1nh d\u1ecb th\u01b0\u1eddng.", (byte) 11);
                    break;
                case 21008:
                    game.getChangeModelScreen().handle21008(packet);
                    break;
                case 21009:
                    game.handle21009(packet);
                    break;
                case 21010:
                    game.dialogBox.show(null, "Xin l\u1ed7i, b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c kh\u1edfi qu\u1ea3n tr\u1ecb di\u1ec5n \u0111\u00e0n H\u00e3y ch\u01a1i tr\u00f2 ch\u01a1i. B\u1edfi c\u00e1c quy t\u1eafc \u0111\u1ec3 \u0111i\u1ec1u ch\u1ec9nh h\u00e0nh vi c\u1ee7a m\u00ecnh.", (byte) 30);
                    break;
                case 21011: {
                    String msgInfo = new StringBuffer()
                            .append("H\u1ec7 th\u1ed1ng ki\u1ec3m tra t\u00e0i kho\u1ea3n b\u1ea5t th\u01b0\u1eddng c\u1ee7a b\u1ea1n, t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u042f6")
                            .append(packet.readByte())
                            .append("Ng\u00e0y \u03a8 s\u1ebd b\u1ecb kho\u00e1!").toString();
                    game.dialogBox.show(null, msgInfo, (byte) 30);
                    break;
                }
                case 21012:
                    game.scene.handle21012(packet);
                    break;
                case 21013:
                    game.scene.handle21013(packet);
                    break;
                case 21014:
                    game.scene.handle21014(packet);
                    break;
                case 21015:
                    game.handle21015(packet);
                    break;
                case 21016:
                    game.petPanel.handle21016(packet);
                    break;
                case 21017:
                    game.warehouseScreen.handle21017(packet);
                    break;
                case 21018:
                    game.repairPanel.handle21018(packet);
                    break;
                case 21019:
                    game.getPartyManager().handle21019(packet);
                    break;
                case 21020:
                    game.scene.handle21020(packet);
                    break;
                case 21029:
                    game.scene.handle21029(packet);
                    break;
                case 21030:
                    game.scene.handle21030(packet);
                    break;
                case 21031:
                    game.getGuildScreen().handle20461(packet, 3);
                    break;
                case 21034:
                    ProfileScreen profile = game.getProfileScreen();
                    GameCanvas.sceneBusy = false;
                    profile.pageIndex = (byte) (packet.readByte() + 1);
                    break;
                case 21038:
                    game.scene.transformEndTime = 0L;
                    break;
                case 21039:
                    game.getDungeonTimeScreen().handle21039(packet);
                    break;
                case 21040:
                    game.getDungeonTimeScreen().handle21040(packet);
                    break;
                case 21044:
                    game.statusPanel.handle21044(packet);
                    break;
                case 21045:
                    game.scene.handle21045(packet.readBoolean());
                    break;
                case 21047:
                    game.scene.handle21047(packet);
                    break;
                case 22001:
                    switch (game.getCanvasState()) {
                        case 68:
                            game.getSwordUpgradeScreen().handle22001(packet);
                            break;
                        case 69:
                            game.getHorseUpgradeScreen().handle22001(packet);
                            break;
                        case 71:
                            game.getWingUpgradeScreen().handle22001(packet);
                            break;
                    }
                    break;
                case 22002:
                    game.getSwordUpgradeScreen().handle22002(packet);
                    break;
                case 22003:
                    game.getHorseUpgradeScreen().handle22003(packet);
                    break;
                case 22004:
                    game.getHorseUpgradeScreen().handle22004(packet);
                    break;
                case 22005:
                    game.getWingUpgradeScreen().handle22005(packet);
                    break;
                case 22006:
                    game.getSaleScreen().handle22006(packet);
                    break;
                case 22007:
                    game.getSaleScreen().handle22007(packet);
                    break;
                case 22008: {
                    game.getSaleScreen();
                    PacketBuffer request = PacketFactory.create(12006);
                    GameCanvas.getInstance().gameClient.send(request);
                    GameCanvas.sceneBusy = true;
                    break;
                }
                case 23001: {
                    game.getTowerScreen();
                    PacketBuffer request = PacketFactory.create(13002);
                    GameCanvas.getInstance().gameClient.send(request);
                    GameCanvas.sceneBusy = true;
                    break;
                }
                case 23002:
                    game.getTowerScreen().handle23002(packet);
                    break;
                case 23003:
                    game.getTowerScreen().handle23003(packet);
                    break;
                case 23004: {
                    game.getVipScreen();
                    PacketBuffer request = PacketFactory.create(13005);
                    GameCanvas.getInstance().gameClient.send(request);
                    GameCanvas.sceneBusy = true;
                    break;
                }
                case 23005:
                    game.getVipScreen().handle23005(packet);
                    break;
                case 23006:
                    game.getVipScreen().handle23006(packet);
                    break;
                default:
                    //未定义处理函数的消息
                    System.out.println(new StringBuffer().append("Kh\u00f4ng bi\u1ebft tin nh\u1eafn lo\u1ea1i:").append(packet.getType()).toString());
                    break;
            }
            //释放数据包
            packet.clear();
            //处理完一个数据包
            batchBudget--;
        } while (this.messages.size() > 0 && batchBudget > 0);
    }

    public final void resetBatchBudget() {
        batchBudget = 30;
    }
}
