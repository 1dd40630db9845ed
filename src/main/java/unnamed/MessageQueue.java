/*
 * Buffers incoming PacketBuffer messages in first-in, first-out order and later routes each one by
 * its numeric type to the GameCanvas singleton or to one of the screens, panels and scenes it
 * holds. enqueue appends to the tail and records the queue size and the time. processMessages
 * takes packets from the head, decompresses flagged ones, dispatches them, then clears each one. A
 * budget field that persists between calls limits how many packets one drain handles, and
 * resetBatchBudget restores it to 30. Inside each case the reads consume the payload in sequence,
 * so their order must match the payload layout.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;

import java.util.Vector;

/**
 * 消息队列类，封装消息的入队与处理逻辑
 * 负责按消息类型把网络消息分发给对应的处理方法
 */
public final class MessageQueue {

    /**
     * Holds the pending packets in arrival order: enqueue appends with addElement, and
     * processMessages always takes element 0, so packets are handled in the order they were
     * enqueued.
     */
    private Vector messages = new Vector();  // 消息队列，使用向量存储消息

    /**
     * Set from the vector's size only inside enqueue; processMessages removes elements without
     * writing this field, so it holds the size as it was right after the most recent enqueue.
     */
    public int messageCount = 0;  // 当前消息数量

    /**
     * Wall-clock milliseconds from System.currentTimeMillis taken at the most recent enqueue; it
     * stays 0 until the first packet arrives.
     */
    public long lastEnqueueTime = 0L;  // 上次入队时间戳

    // 本批次还能处理的消息数量
    private int batchBudget = 30;


    /**
     * 将消息添加到队列中
     * @param packet 要加入队列的数据包
     */
    public final void enqueue(PacketBuffer packet) {
        // The packet goes to the tail of the vector, so a packet enqueued while a drain is running
        // is handled after every packet already waiting.
        this.messages.addElement(packet);
        // Read after the append, so for an empty queue the first enqueue stores 1 here.
        this.messageCount = this.messages.size();
        this.lastEnqueueTime = System.currentTimeMillis();
    }

    /**
     * 处理队列中的消息
     * 从队列头部取出消息并根据消息类型分发到相应的处理方法，
     * 每次调用最多处理 batchBudget 条消息
     */
    public final void processMessages() {
        // A do-while is used, so the body runs before the budget test: a call that finds the queue
        // non-empty handles at least one packet even when batchBudget is already 0 or below. After
        // each packet the method clears it, lowers batchBudget by one, and loops only while
        // packets remain and the budget is still positive. Example: budget 30 and 50 queued
        // packets gives 30 handled, budget 0 and 20 left; the next call without a reset handles
        // exactly one and leaves the budget at -1.
        do {
            //如果发现队列中没消息了，退出循环
            if (this.messages.size() == 0) {
                // Returning here leaves batchBudget unchanged, so a call on an empty queue spends
                // none of the budget.
                return;
            }
            //获得当前消息，处理完就移除
            GameCanvas game = GameCanvas.getInstance();
            // The singleton is fetched again on every pass, and the head element is cast to
            // PacketBuffer, so the vector must hold nothing but PacketBuffer objects.
            PacketBuffer packet = (PacketBuffer) this.messages.elementAt(0);
            // The packet is removed before it is dispatched. If a handler throws, the packet is
            // already out of the queue, the exception leaves processMessages, and that packet's
            // clear and the budget decrement are skipped.
            this.messages.removeElementAt(0);

            // Flagged packets are decompressed before getType and the handler reads run, so every
            // case below reads the payload as it is after this step.
            if (packet.flag) {
                packet.decompress();
            }

            //根据消息类型调用对应的消息处理逻辑
            switch (packet.getType()) {
                // The two negative types go to methods on the canvas itself rather than to a
                // screen or scene.
                case -2:
                    game.onChatMessage(packet);
                    break;
                case -1:
                    game.onCustomerData(packet);
                    break;
                // Types 2520 to 2525 and 20001 to 20003 go to the object returned by
                // getAccountScreen; the getter is called again for each packet instead of being
                // cached in a local.
                case 2520:
                    game.getAccountScreen().onPasswordResetResult(packet);
                    break;
                case 2521:
                    game.getAccountScreen().onBindResult(packet);
                    break;
                case 2522:
                    game.getAccountScreen().onUnbindResult(packet);
                    break;
                case 2523:
                // These two types fall through to an empty branch: nothing in the payload is read,
                // and the packet is only cleared after the switch.
                case 21037:
                    break;
                case 2524:
                    game.getAccountScreen().onBalanceResult(packet);
                    break;
                case 2525:
                    game.getAccountScreen().onRechargeResult(packet);
                    break;
                case 20001:
                    game.getAccountScreen().onRoleListReceived(packet);
                    break;
                case 20002:
                    game.getAccountScreen().onCreateRoleResult(packet);
                    break;
                case 20003:
                    game.getAccountScreen().onDeleteRoleResult(packet);
                    break;
                case 20004:
                    // The mapScene cases pass the whole packet to MapManager methods, which read
                    // the payload themselves; this method reads none of it for these types.
                    game.mapScene.addNpcs(packet);
                    break;
                case 20006:
                    game.mapScene.respawnActor(packet);
                    break;
                case 20007:
                    game.mapScene.removeActorPacket(packet);
                    break;
                case 20008:
                    game.mapScene.addActors(packet);
                    break;
                case 20010:
                    game.mapScene.addMonsterSpawns(packet);
                    break;
                case 20012:
                    game.getAccountScreen().onEnterWorldResult(packet);
                    break;
                case 20013:
                    game.gameplayScene.onRenameResult(packet);
                    break;
                case 20014:
                    game.gameplayScene.showRenamePrompt(packet);
                    break;
                case 20015:
                    game.gameplayScene.readSkills(packet);
                    break;
                case 20102:
                    game.mapScene.updateNpcInfo(packet);
                    break;
                case 20103:
                    game.mapScene.updateNpcStates(packet);
                    break;
                case 20105:
                    // The payload is ignored; receiving this type only moves the canvas to system
                    // state 59.
                    game.setSystemState((byte) 59);
                    break;
                case 20107: { //进入副本结果
                    // The scene-busy flag is cleared before the result byte is inspected, so it
                    // ends up false whatever the result is.
                    GameCanvas.sceneBusy = false;
                    // The first payload byte selects the outcome. Codes 0, 1, 2, 4 and 5 each show
                    // a fixed message, 3 starts a timer, 6 does nothing, and any other value,
                    // negative ones included, goes to the default branch.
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
                            game.gameplayScene.debuffEndTime = System.currentTimeMillis() + packet.readShort() * 1000;
                            break;
                        case 4:
                            game.dialogBox.show(null, "V\u00e0o c\u00e1c b\u1ea3n sao kh\u00f4ng th\u00e0nh c\u00f4ng: l\u1edbp c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng \u0111\u1ee7 H\u00e3y tr\u1edf v\u1ec1 sau", (byte) 11);
                            break;
                        case 5:
                            game.dialogBox.show(null, "V\u00e0o c\u00e1c b\u1ea3n sao kh\u00f4ng th\u00e0nh c\u00f4ng: ng\u01b0\u1eddi ch\u01a1i \u0111\u1ecf kh\u00f4ng th\u1ec3 nh\u1eadp m\u1ed9t b\u1ea3n sao c\u1ee7a Come l\u1ea1i sau", (byte) 11);
                            break;
                        case 6:
                            // Code 6 is accepted without a dialog, a timer or a state change.
                            break;
                        default:
                            // The unrecognised code is appended after a fixed prefix, so a result
                            // of 7 produces a message ending in "=7". This dialog uses the same
                            // style code 11 as the failure messages above.
                            String errorInfo = new StringBuffer()
                                    .append("V\u00e0o c\u00e1c b\u1ea3n sao kh\u00f4ng th\u00e0nh c\u00f4ng, m\u00e3 l\u1ed7i =")
                                    .append(result).toString();
                            game.dialogBox.show(null, errorInfo, (byte) 11);
                            break;
                    }
                    // Only code 3 reaches this second step. The payload read for the timer happens
                    // first inside the switch, then the canvas moves to system state 1 and drops
                    // its pending screen.
                    if (result == 3) {
                        game.setSystemState((byte) 1);

                        game.pendingScreen = null;
                    }
                    break;
                }
                case 20109:
                    game.getQuizScreen().loadSession(packet);
                    break;
                case 20110:
                    // No payload is read; the packet only triggers onShow on the panel that
                    // getPunchPanel returns.
                    game.getPunchPanel().onShow();
                    break;
                case 20111:
                    game.warehouseScreen = null;
                    // A fresh WarehouseScreen built with mode 0 replaces any existing one, so
                    // state kept in the previous instance is not carried over.
                    game.warehouseScreen = new WarehouseScreen((byte) 0);
                    break;
                case 20112:
                    game.getMosaicScreen().requestItemList();
                    break;
                case 20113:
                    game.getRefineScreen().sendOpenRequest();
                    break;
                case 20115:
                    game.gameplayScene.toggleIllusion(packet);
                    break;
                case 20116:
                    game.gameplayScene.upgradeLevel(packet);
                    break;
                case 20117:
                    // The getter's return value is discarded. It is still called before the static
                    // showResult, so any side effect it has happens before the result is handled.
                    // The same pattern appears in several other cases below.
                    game.getGangScreen();
                    GangScreen.showResult(packet);
                    break;
                case 20118:
                    game.gameplayScene.updateNickname(packet);
                    break;
                case 20119:
                    game.gameplayScene.updateTags(packet);
                    break;
                case 20120:
                    game.gameplayScene.onSystemMessage(packet);
                    break;
                case 20121:
                    game.mapScene.setActorVisibility(packet);
                    break;
                case 20122:
                    game.getWayfindingScreen().onPartyList(packet);
                    break;
                case 20123:
                    game.mapScene.setNpcImages(packet);
                    break;
                case 20124:
                    game.getTeamScreen2().loadItems(packet);
                    break;
                case 20125:
                    game.getTeamScreen2().loadMode(packet);
                    break;
                case 20126:
                    game.getTeamScreen2();
                    TeamScreen2.showRegisterResult(packet);
                    break;
                case 20127:
                    game.getTeamScreen2().loadGroups(packet);
                    break;
                case 20128:
                    game.gameplayScene.updateMemberNames(packet);
                    break;
                case 20129:
                    game.getTeamScreen2();
                    GameCanvas.sceneBusy = false;
                    // This type reads one byte and discards it. Its only visible effects are the
                    // getter call and clearing the busy flag.
                    packet.readByte();
                    break;
                case 20130:
                    game.gameplayScene.releaseSlots(packet);
                    break;
                case 20131:
                    game.getRankingScreen().readItems(packet);
                    break;
                case 20132:
                    game.gameClient.inputForm.configureFromRequest(packet);
                    break;
                case 20133:
                    // Java evaluates the boolean before readString, so the first field chooses the
                    // dialog title and the string that follows becomes the body.
                    String opeResult = packet.readBoolean() ? "Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng" : "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng";
                    game.dialogBox.show(opeResult, packet.readString(), (byte) 11);
                    break;
                case 20134:
                    game.autoBattlePanel.onSlotsReceived(packet);
                    break;
                case 20135:
                    game.autoBattlePanel.onSetResult(packet);
                    break;
                case 20201:
                    game.getMissionScreen().handlePacket(packet);
                    break;
                case 20202:
                    game.gameplayScene.handlePath(packet);
                    break;
                case 20203:
                    game.getWayfindingScreen().onNpcList(packet);
                    break;
                case 20204:
                    game.getWayfindingScreen().onMonsterList(packet);
                    break;
                case 20205:
                    game.gameplayScene.handleRoute(packet);
                    break;
                case 20206:
                    game.getWayfindingScreen().onMapData(packet);
                    break;
                case 20207: {
                    game.getWayfindingScreen();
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
                        WayfindingScreen.closeScreen();
                    }
                    break;
                }
                case 20208:
                    game.getQuizScreen().applyServerUpdate(packet);
                    break;
                case 20209:
                    game.gameplayScene.readPosition(packet);
                    break;
                case 20210:
                    game.playerListPanel = new PlayerListPanel((byte) 3);
                    GameCanvas.sceneBusy = true;
                    game.playerListPanel.readPlayerListWithStatus(packet);
                    break;
                case 20211:
                    game.playerListPanel.showPlayerValue(packet);
                    break;
                case 20213:
                    InputForm textInputBox = game.gameClient.inputForm;
                    // The packet is not read; the shared input form is reconfigured with a fixed
                    // title, mode 14 and a null third argument.
                    textInputBox.configure("T\u1ea1o \u0111\u1ed9i", (byte) 14, null);
                    break;
                case 20214:
                    game.getWayfindingScreen();
                    WayfindingScreen.onGiftResult(packet);
                    break;
                case 20215:
                    game.playerListPanel.readPlayerList(packet);
                    break;
                case 20216:
                    game.getRefineScreen2().openRefine(packet);
                    break;
                case 20217:
                    game.getRefineScreen2().onRefineResult(packet);
                    break;
                case 20218:
                    game.getRefineScreen2().openTransfer(packet);
                    break;
                case 20219:
                    game.getRefineScreen2().onTransferResult(packet);
                    break;
                case 20220:
                    game.getRefineScreen2().onSellResult(packet);
                    break;
                case 20223:
                    game.getRefineScreen2().openSell(packet);
                    break;
                case 20224:
                    // The short read from the payload is concatenated into the middle of the fixed
                    // advice text, and the dialog uses style code 19.
                    game.dialogBox.show("L\u1eddi khuy\u00ean:", "Vi\u1ec7c chia t\u00e1ch \u0111\u00fac ti\u1ec1n c\u1ee7a b\u1ea1n l\u00e0 s\u1ed1 th\u1ecfi \u0111\u1ed3ng" + packet.readShort() + "A!", (byte) 19);
                    break;
                case 20304:
                    game.mapScene.loadMapImage(packet);
                    break;
                case 20305:
                    game.mapScene.readMapTiles(packet);
                    break;
                case 20306:
                    game.mapScene.readExtraImages(packet);
                    break;
                case 20307:
                    game.mapScene.readSpawnPoints(packet);
                    break;
                case 20309:
                    game.readMapData(packet);
                    break;
                case 20401:
                    // Types 20401 and 20503 share readOrders and differ only in the trailing byte,
                    // 0 or 1. The 20402/20504 pair with readEvents and the 20604/20606 pair with
                    // readEventsWithTarget follow the same scheme.
                    game.gameplayScene.readOrders(packet, (byte) 0);
                    break;
                case 20402:
                    game.gameplayScene.readEvents(packet, (byte) 0);
                    break;
                case 20403:
                    // The false flag marks the normal level load. The same loadLevel method is
                    // reached with true from the 20613 branch after that branch rewinds the
                    // packet.
                    game.gameplayScene.loadLevel(packet, false);
                    break;
                case 20405:
                    game.gameplayScene.handleStatusAdd(packet);
                    break;
                case 20406:
                    game.gameplayScene.readFogStage(packet);
                    break;
                case 20407:
                    // Stats are read only when the attribute panel exists; otherwise the payload
                    // is left unread and the packet is just cleared after the switch.
                    if (game.attributePanel != null) {
                        game.attributePanel.readStats(packet);
                    }
                    break;
                case 20408:
                    game.attributePanel.applyUpdate(packet);
                    break;
                case 20409:
                // Two type pairs share skill-panel handlers: 20409 and 21032 both apply skill
                // state, and 20410 and 21033 both report a learn result.
                case 21032:
                    game.getSkillPanel().applySkillState(packet);
                    break;
                case 20410:
                case 21033:
                    game.getSkillPanel().onLearnResult(packet);
                    break;
                case 20411:
                    game.getSkillPanel().onResetResult(packet);
                    break;
                case 20412:
                    game.getKeyConfigScreen().loadData(packet);
                    break;
                case 20413:
                    // For 20413 to 20415 a missing equipScreen means the packet is dropped without
                    // being read, since the clear after the switch still runs.
                    if (game.equipScreen != null) {
                        game.equipScreen.loadEquipView(packet);
                    }
                    break;
                case 20414:
                    if (game.equipScreen != null) {
                        game.equipScreen.readBagItems(packet);
                    }
                    break;
                case 20415:
                    if (game.equipScreen != null) {
                        game.equipScreen.onEquipResult(packet);
                    }
                    break;
                case 20417:
                    // Types 20417, 20428 and 20429 all go to the same static FriendScreen handler
                    // with no value telling them apart, so any difference between them has to come
                    // from the payload.
                    FriendScreen.onAddFriendResult(packet);
                    break;
                case 20418:
                    game.gameplayScene.applyStatValue(packet, 0);
                    break;
                case 20419:
                    game.gameplayScene.applyStatValue(packet, 1);
                    break;
                case 20420:
                    game.dialogBox.show("M\u1eb9o", packet.readString(), (byte) 19);
                    break;
                case 20421:
                    game.getFriendScreen().handleFriendPacket(packet, 1);
                    break;
                case 20422: {
                    // Byte values 0 to 2 each pick a fixed dialog; any other value shows nothing,
                    // and there is no default branch.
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
                    game.playerListPanel.removeEntryResult(packet);
                    break;
                case 20424:
                    game.getFriendScreen().handleFriendPacket(packet, 2);
                    break;
                case 20425:
                    game.playerListPanel.readFriendList(packet);
                    break;
                case 20426:
                    game.gameplayScene.onTeamResult(packet);
                    break;
                case 20428:
                    FriendScreen.onAddFriendResult(packet);
                    break;
                case 20429:
                    FriendScreen.onAddFriendResult(packet);
                    break;
                case 20430:
                    game.getTeamScreen3().readTeamInfo(packet);
                    break;
                case 20431:
                    // Most TeamScreen3 types call one handlePacket method with a sub-code. The
                    // mapping is not in numeric order, for example 20433 passes 8 and 20434 passes
                    // 10, so new types must be added by looking up this table rather than by
                    // counting.
                    game.getTeamScreen3().handlePacket(packet, (byte) 1);
                    break;
                case 20432:
                    game.getTeamScreen3().handlePacket(packet, (byte) 2);
                    break;
                case 20433:
                    game.getTeamScreen3().handlePacket(packet, (byte) 8);
                    break;
                case 20434:
                    game.getTeamScreen3().handlePacket(packet, (byte) 10);
                    break;
                case 20435:
                    game.getTeamScreen3().handlePacket(packet, (byte) 9);
                    break;
                case 20436:
                    game.getTeamScreen3().handlePacket(packet, (byte) 3);
                    break;
                case 20437:
                    game.gameplayScene.onKickedFromTeam();
                    break;
                case 20438:
                    game.getTeamScreen3().handlePacket(packet, (byte) 5);
                    break;
                case 20439:
                    game.getTeamScreen3().readItemList(packet);
                    break;
                case 20440:
                    game.getTeamScreen3().handlePacket(packet, (byte) 6);
                    break;
                case 20441:
                    game.getTeamScreen3().handlePacket(packet, (byte) 7);
                    break;
                case 20442:
                    game.getTeamScreen3().handlePacket(packet, (byte) 0);
                    break;
                case 20443:
                    game.getEquipScreen().readPlayerInfo(packet);
                    break;
                case 20445:
                    game.gameplayScene.handleResult(packet);
                    break;
                case 20446:
                    game.getRelationshipScreen().loadEntries(packet);
                    break;
                case 20447:
                    game.getRelationshipScreen().handleTeacherResponse(packet);
                    break;
                case 20448:
                    game.getRelationshipScreen().handleExperienceResponse(packet);
                    break;
                case 20449:
                    game.getRelationshipScreen().handleTeacherRemoved(packet);
                    break;
                case 20450:
                    game.getRelationshipScreen().handleGatewayCleanup(packet);
                    break;
                case 20451:
                    game.gameplayScene.handleFailure(packet);
                    break;
                case 20452:
                    game.getRelationshipScreen().handleRelationResponse(packet);
                    break;
                case 20453:
                    game.getRelationshipScreen().handleApprenticeResponse(packet);
                    break;
                case 20454:
                    game.getRelationshipScreen().handleMessageResponse(packet);
                    break;
                case 20455:
                    game.getRelationshipScreen().handleStatusResponse(packet);
                    break;
                case 20458: {
                    game.getTeamScreen();
                    // Result bytes 0 to 2 each add one fixed message to the gameplay scene, all
                    // three with the same first argument 40430.
                    switch (packet.readByte()) {
                        case 0: {
                            GameCanvas.getInstance().gameplayScene.addMessage(40430, "Thuy\u1ec1n tr\u01b0\u1edfng \u0111\u00e3 \u0111\u1ed3ng \u00fd y\u00eau c\u1ea7u c\u1ee7a b\u1ea1n");
                            break;
                        }
                        case 1: {
                            GameCanvas.getInstance().gameplayScene.addMessage(40430, "Thuy\u1ec1n tr\u01b0\u1edfng \u0111\u00e3 b\u00e1c b\u1ecf y\u00eau c\u1ea7u c\u1ee7a b\u1ea1n");
                            break;
                        }
                        case 2: {
                            GameCanvas.getInstance().gameplayScene.addMessage(40430, "B\u00ean kia t\u1eeb ch\u1ed1i tham gia nh\u00f3m c\u1ee7a b\u1ea1n");
                            break;
                        }
                        default: {
                            // Unknown result codes are only printed to standard output; the user
                            // sees nothing.
                            System.out.println("Kh\u00f4ng bi\u1ebft lo\u1ea1i k\u1ebft qu\u1ea3");
                            break;
                        }
                    }
                    break;
                }
                case 20459: //创建帮派结果的通知
                {
                    byte cfgType;
                    // A zero byte means failure: the server's reason string is read next and shown
                    // with style 11. For any non-zero byte the string is not read and a fixed
                    // congratulation is shown with style 19.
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
                    game.getGangScreen().onDataReceived(packet, 1);
                    break;
                case 20462:
                    game.getGangScreen().onDescriptionResult(packet);
                    break;
                case 20463: {
                    game.getGangScreen();
                    // The style starts at 11 and is changed only for code 4, which also uses a
                    // null title. Codes outside 0 to 4 show no dialog.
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
                    // The busy flag is cleared after the switch, so even codes that show no dialog
                    // release it.
                    GameCanvas.sceneBusy = false;
                    break;
                }
                case 20464:
                    game.gameplayScene.handleInviteResult(packet);
                    break;
                case 20465:
                    game.getGangScreen().onInviteResult(packet);
                    break;
                case 20466:
                    game.getGangScreen().onPromoteResult(packet);
                    break;
                case 20467:
                    game.getGangScreen().onLeaveResult(packet);
                    break;
                case 20468: {
                    game.getGangScreen();
                    GameCanvas canvas = GameCanvas.getInstance();
                    // Only a true first field shows the success dialog, sets system state 30 and
                    // drops the canvas's reference to the gang screen; a false one shows the
                    // failure dialog and keeps the screen.
                    if (packet.readBoolean()) {
                        canvas.dialogBox.show(null, "Tr\u01b0\u1eddng h\u1ee3p b\u1ea1n \u0111\u00e3 th\u00e0nh c\u00f4ng b\u1ecf c\u00e1c b\u0103ng nh\u00f3m.", (byte) 19);
                        canvas.setSystemState((byte) 30);
                        canvas.gangScreen = null;
                    } else {
                        canvas.dialogBox.show(null, "Xin l\u1ed7i, ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng, h\u00e3y th\u1eed l\u1ea1i sau.", (byte) 19);
                    }
                    break;
                }
                case 20469:
                    game.getGangScreen().onDataReceived(packet, 2);
                    break;
                case 20470:
                    game.getGangScreen().onVoteResult(packet);
                    break;
                case 20471:
                    game.gameplayScene.handleGangSetup(packet);
                    break;
                case 20472:
                    game.getGangScreen().onJoinResult(packet);
                    break;
                case 20475:
                    game.getGangScreen().onMemberListLoaded(packet);
                    break;
                case 20476:
                    game.gameplayScene.handleWarMessage(packet);
                    break;
                case 20477:
                    game.warehouseScreen.loadItemsPaged(packet);
                    break;
                case 20478:
                    game.gameplayScene.handleDonateResult(packet);
                    break;
                case 20479:
                    game.gameplayScene.handleRewardResult(packet);
                    break;
                case 20480:
                    game.getGangScreen().onListLoaded(packet);
                    break;
                case 20482:
                    game.warehouseScreen.onRemoveResult(packet);
                    break;
                case 20483:
                    game.playerListPanel.readEnemyList(packet);
                    break;
                case 20484:
                    game.playerListPanel.removeEntryResult(packet);
                    break;
                case 20485:
                    game.playerListPanel.showActionResult(packet);
                    break;
                case 20488:
                    game.gameplayScene.handleNotice2(packet);
                    break;
                case 20489:
                    game.gameplayScene.showTombMessage(packet);
                    break;
                case 20491:
                    game.gameplayScene.receiveAutoFollow(packet);
                    break;
                case 20492:
                    game.readFlags(packet);
                    break;
                case 20494:
                    game.gameplayScene.handleMemberStatus(packet);
                    break;
                case 20495:
                    game.gameplayScene.handleTimer(packet);
                    break;
                case 20497:
                    game.onPasswordChange(packet);
                    break;
                case 20499:
                    game.shopScreen.handleFeedResult(packet);
                    break;
                case 20501:
                    game.mapScene.readTileSprites(packet);
                    break;
                case 20502:
                    game.mapScene.addSingleActor(packet);
                    break;
                case 20503:
                    game.gameplayScene.readOrders(packet, (byte) 1);
                    break;
                case 20504:
                    game.gameplayScene.readEvents(packet, (byte) 1);
                    break;
                case 20505:
                    game.gameplayScene.handleCollect(packet);
                    break;
                case 20506:
                    game.gameplayScene.showCollectMessage(packet);
                    break;
                case 20507:
                    game.mapScene.addTileSprite(packet);
                    break;
                case 20508:
                    game.gameplayScene.handleHuntTarget(packet);
                    break;
                case 20509:
                    game.gameplayScene.handleSlotSize(packet);
                    break;
                case 20601:
                    // The gap since lastAttackClock is measured when the packet is handled, not
                    // when it arrived, and narrowed to int before the handler runs, so
                    // handleAttackResult can read it. Example: a clock set 1200 ms earlier gives
                    // 1200.
                    game.elapsedMillis = (int) (System.currentTimeMillis() - game.lastAttackClock);
                    game.gameplayScene.handleAttackResult(packet, false);
                    break;
                case 20602:
                    game.gameplayScene.handleSkillResult(packet);
                    break;
                case 20603:
                    game.gameplayScene.handleMove(packet);
                    break;
                case 20604:
                    game.gameplayScene.readEventsWithTarget(packet, (byte) 0);
                    break;
                case 20605:
                    game.gameplayScene.onSkillHit(packet);
                    break;
                case 20606:
                    game.gameplayScene.readEventsWithTarget(packet, (byte) 1);
                    break;
                case 20607:
                    game.gameplayScene.onSkillFinish(packet);
                    break;
                case 20608:
                    game.gameplayScene.onStatusClear(packet);
                    break;
                case 20609:
                    game.gameplayScene.onTargetSelect(packet);
                    break;
                case 20610:
                    game.gameplayScene.applyHpChanges(packet);
                    break;
                case 20611:
                    game.gameplayScene.onSkillStateUpdate(packet);
                    break;
                case 20612:
                    game.gameplayScene.applyEffect(packet);
                    break;
                case 20613:
                    // The pending screen and the busy flag are cleared before the readiness check,
                    // so they are reset even when the rest of this branch is skipped.
                    game.pendingScreen = null;
                    GameCanvas.sceneBusy = false;

                    // When the map's actors are not ready, nothing else in the payload is read and
                    // the packet is only cleared.
                    if (game.mapScene.actorsReady) {
                        game.gameplayScene.reset();
                        game.gameplayScene.busy = false; // the ghost steps (moveSprite needs !busy)

                        // The live player is put at stage 0 before it is copied. The copy then
                        // gets the negated flags value and stage 4 and becomes the scene's pending
                        // target. Example: player flags 12 gives a copy with flags -12.
                        game.playerState.stage = 0;
                        CharacterSprite tempPlayer = GameCanvas.copySprite(game.playerState);
                        tempPlayer.flags = (short) -game.playerState.flags;
                        tempPlayer.stage = 4;
                        game.gameplayScene.pendingTarget = tempPlayer;

                        // The state change comes before any payload field is read; the boolean
                        // read next is discarded.
                        game.setSystemState((byte) 30);
                        packet.readBoolean();
                        short mapId = packet.readShort();
                        // The short map id is compared with the map that is currently loaded. Only
                        // on a match are the following fields read here, in this order: column
                        // byte, row byte, one ignored byte and a seconds short.
                        if (game.mapScene.mapId == mapId) {
                            //在地图上添加变身后的角色
                            game.mapScene.addActor(tempPlayer);
                            game.playerState.col = packet.readByte();
                            game.playerState.row = packet.readByte();
                            game.playerState.refreshAppearance();
                            game.gameplayScene.refresh();
                            packet.readByte();
                            // The seconds short is scaled to milliseconds: a value of 30 sets
                            // expireTime to 30000 ms after the current time.
                            game.gameplayScene.expireTime = System.currentTimeMillis() + packet.readShort() * 1000;
                        } else {
                            System.out.println("B\u01b0\u1edbc \u0111i\u1ec1u tr\u1ecb theo b\u1ea3n \u0111\u1ed3 --- ---");
                            //地图不同时，从头重读数据包交给场景处理
                            packet.rewind();
                            game.gameplayScene.loadLevel(packet, true);
                        }
                    }
                    break;
                case 20614:
                    game.gameplayScene.updateBounds(packet);
                    break;
                case 20615:
                    MapManager mapManager = game.mapScene;
                    // The payload starts with a short player id and a byte action. Zero means an
                    // arrival and is followed by column, row, name and level; any non-zero action
                    // means a departure.
                    short playerId = packet.readShort();
                    if (packet.readByte() == 0) {
                        //新玩家进入
                        CharacterSprite player = new CharacterSprite();
                        // Arriving players are stored under the negated id, and departures negate
                        // the id again before removal, so both sides use the same key. Example: id
                        // 37 is added with flags -37, and a later departure for 37 removes -37.
                        player.flags = (short) -playerId;
                        player.col = packet.readByte();
                        player.row = packet.readByte();
                        player.label = packet.readString();
                        player.level = packet.readByte();
                        // The level is appended to the name, so the name "An" at level 5 becomes
                        // the label "An Lv5" before the appearance refresh.
                        player.label = new StringBuffer().append(player.label).append(" Lv").append(player.level).toString();
                        player.refreshAppearance();
                        player.stage = 4;
                        mapManager.addActor(player);
                    } else {
                        //玩家离开
                        playerId = (short) -playerId;
                        mapManager.removeActorById(playerId);
                    }
                    break;
                case 20616:
                    game.gameplayScene.handlePkEvent(packet);
                    break;
                case 20617:
                    game.gameplayScene.parseEffects(packet);
                    break;
                case 20618:
                    game.gameplayScene.addItemEffect(packet);
                    break;
                case 20619:
                    game.autoBattlePanel.onUseItemResult(packet);
                    break;
                case 20620:
                    game.gameplayScene.handleHuntAck(packet);
                    break;
                case 20701:
                    game.mapScene.addBlockedItem(packet);
                    break;
                case 20702:
                    game.mapScene.updateNpcStatus(packet);
                    break;
                case 20703:
                    game.mapScene.removeActor(packet);
                    break;
                case 20704:
                    game.pickupMenu.applyResult(packet, false);
                    break;
                case 20705:
                    game.pickupMenu.loadPickup(packet);
                    break;
                case 20706:
                    game.mapScene.addMonsters(packet);
                    break;
                case 20707:
                    game.pickupMenu.applyResult(packet, true);
                    break;
                case 20708:
                    game.pickupMenu.updateDetail(packet);
                    break;
                case 20709:
                    game.shopScreen.readInventory(packet);
                    break;
                case 20710:
                    game.shopScreen.readStats(packet);
                    break;
                case 20711:
                    game.shopScreen.handleUseResult(packet);
                    break;
                case 20712:
                    game.gameplayScene.handleItemUse(packet);
                    break;
                case 20713:
                    game.gameplayScene.handleItemGet(packet);
                    break;
                case 20714:
                    game.pickupMenu.loadItems(packet);
                    break;
                case 20715:
                    game.gameplayScene.readItems(packet);
                    break;
                case 20716:
                    game.gameplayScene.handleCardGet(packet);
                    break;
                case 20717:
                    // This type is routed by getSystemState2: states 34, 44, 50, 62, 68, 69, 71
                    // and 82 each have their own item-text handler. In any other state there is no
                    // default branch, so the packet is dropped unread.
                    switch (game.getSystemState2()) {
                        case 34:
                            game.shopScreen.updateItemText(packet);
                            break;
                        case 44:
                            game.getShopPage().updateItemDescription(packet);
                            break;
                        case 50:
                            game.getTradeScreen().onItemNameUpdate(packet);
                            break;
                        case 62:
                            game.getAuctionScreen().updateItemDescription(packet);
                            break;
                        case 68:
                            game.getPunchPanel().onItemInfo(packet);
                            break;
                        case 69:
                            game.getMosaicScreen().onItemUpdate(packet);
                            break;
                        case 71:
                            game.getRefineScreen().readDescription(packet);
                            break;
                        case 82:
                            game.getRecordScreen().updateItem(packet);
                            break;
                    }
                    break;
                case 20718:
                    game.getQuizScreen().applyAnswerResult(packet);
                    break;
                case 20719:
                    game.warehouseScreen.loadItems(packet);
                    break;
                case 20720:
                    game.warehouseScreen.onActionResult(packet);
                    break;
                case 20721:
                    game.warehouseScreen.onContributeResult(packet);
                    break;
                case 20722:
                    game.warehouseScreen.onDeleteResult(packet);
                    break;
                case 20723:
                    game.warehouseScreen.onExpandResult(packet);
                    break;
                case 20724:
                    game.warehouseScreen.refreshItemDescription(packet);
                    break;
                case 20725:
                    game.shopScreen.handleOpen(packet);
                    break;
                case 20726:
                    switch (game.getSystemState2()) {
                        case 30:
                            game.gameplayScene.receiveOptions(packet);
                            break;
                        case 45:
                            game.getFriendScreen().readGroups(packet);
                            break;
                        case 47:
                            game.playerListPanel.readFlowerNames(packet);
                            break;
                    }
                    break;
                case 20801:
                    ChatMenu.handleServerResult(packet);
                    break;
                case 20802:
                    game.chatMenu.receiveMessages(2, packet);
                    break;
                case 20803:
                    game.chatMenu.receiveMessages(1, packet);
                    break;
                case 20804:
                    ChatMenu.handleServerResult(packet);
                    break;
                case 20805:
                    game.chatMenu.receiveMessages(3, packet);
                    break;
                case 20806:
                    ChatMenu.handleServerResult(packet);
                    break;
                case 20807:
                    game.chatMenu.receiveMessages(4, packet);
                    break;
                case 20808:
                    game.getMailScreen().onSendResult(packet);
                    break;
                case 20810:
                    game.getMailScreen().onMailListResult(packet);
                    break;
                case 20811:
                    game.getMailScreen().onReplyData(packet, (byte) 2);
                    break;
                case 20812:
                    game.getMailScreen().onReplyData(packet, (byte) 0);
                    break;
                case 20813:
                    game.getMailScreen().onReplyData(packet, (byte) 1);
                    break;
                case 20814:
                    game.chatMenu.receiveMessages(5, packet);
                    break;
                case 20815:
                    game.chatMenu.receiveMessages(0, packet);
                    break;
                case 20820:
                    game.readSomeFlags(packet);
                    break;
                case 20821:
                    game.dialogBox.show(null, "Thay \u0111\u1ed5i th\u00e0nh c\u00f4ng", (byte) 19);
                    GameCanvas.sceneBusy = false;
                    break;
                case 20822:
                    game.dialogBox.show(null, packet.readString(), (byte) (game.gameplayScene != null ? 11 : 19));
                    break;
                case 20823:
                    game.getMailScreen().onActionResult(packet);
                    break;
                case 20824:
                    switch (game.getSystemState2()) {
                        case 30:
                            BattleAutoPlayer.receiveFlowerResult(packet);
                            break;
                        case 45:
                            game.getFriendScreen();
                            FriendScreen.onFlowerResult(packet);
                            break;
                        case 47:
                            PlayerListPanel.showFlowerResult(packet);
                            break;
                    }
                    break;
                case 20901:
                    game.getShopPage().loadItems(packet);
                    break;
                case 20902:
                    // A buy result goes to the shop page in state 44. In state 34 it goes to
                    // shopScreen, which is first created with mode 0 if it is null. In every other
                    // state it goes to warehouseScreen.
                    if (game.getSystemState2() == 44) {
                        game.getShopPage().handleBuyResult(packet);
                    } else if (game.getSystemState2() == 34) {
                        if (game.shopScreen == null) {
                            game.shopScreen = new InventoryScreen((byte) 0);
                        }
                        game.shopScreen.handleBuyResult(packet);
                    } else {
                        game.warehouseScreen.onBuyResult(packet);
                    }
                    break;
                case 20903:
                    game.getShopPage().handleSellResult(packet);
                    break;
                case 20904:
                    game.getShopPage().handleRepairCost(packet);
                    break;
                case 20905:
                    game.getShopPage().handleRepairResult(packet);
                    break;
                case 20906:
                    game.getShopPage().loadHeader(packet);
                    break;
                case 20907:
                    game.getShopPage().loadAllItems(packet);
                    break;
                case 20908:
                    game.getTradeScreen().handleTradeStatus(packet);
                    break;
                case 20909:
                    game.getTradeScreen().onTradeSent(packet);
                    break;
                case 20910:
                    game.getTradeScreen().onTradeUpdate(packet);
                    break;
                case 20911:
                    game.getTradeScreen().onItemList(packet);
                    break;
                case 20912:
                    game.getAuctionScreen().readShelfList(packet);
                    break;
                case 20913:
                    game.getAuctionScreen().onSellResult(packet);
                    break;
                case 20914:
                    game.getAuctionScreen().onBuyResult(packet);
                    break;
                case 20915:
                    game.getAuctionScreen().readItemList(packet);
                    break;
                case 20916:
                    game.getAuctionScreen().readPage(packet);
                    break;
                case 20917:
                    game.getAuctionScreen().onBidResult(packet);
                    break;
                case 20918:
                    game.getAuctionScreen().updateCurrentDescription(packet);
                    break;
                case 20920:
                    game.getShopPage().loadMenu(packet);
                    break;
                case 20921:
                    game.getTopUpScreen().loadList(packet);
                    break;
                case 20922:
                    game.getTopUpScreen().openRechargeForm(packet);
                    break;
                case 20925:
                    game.gameplayScene.handleShopText(packet);
                    break;
                case 20926:
                    game.getTopUpScreen().onTopUpResult(packet);
                    break;
                case 20927:
                    // The balance int is clamped with Math.max before it is shown, so a negative
                    // value such as -5 is displayed as 0.
                    game.dialogBox.show("V\u1ea5n tin s\u1ed1 d\u01b0", "\u0111i\u1ec3m hi\u1ec7n t\u1ea1i c\u1ee7a b\u1ea1n c\u00e2n b\u1eb1ng: \u042f6" + Math.max(0, packet.readInt()) + "\u03a8 \u0111i\u1ec3m.", (byte) 11);
                    GameCanvas.sceneBusy = false;
                    break;
                case 20929:
                    game.getExchangeScreen().readItems(packet);
                    break;
                case 20930:
                    game.getExchangeScreen().onExchangeResult(packet);
                    break;
                case 21001:
                    game.gameplayScene.handleNotice(packet);
                    break;
                case 21002:
                    game.getSelectDialog().handleResponse(packet, (byte) 4);
                    break;
                case 21003:
                    game.getSelectDialog().handleResponse(packet, (byte) 5);
                    break;
                case 21004:
                    game.gameplayScene.onRestTimeResult(packet);
                    break;
                case 21005:
                    game.gameplayScene.handleExpGain(packet);
                    break;
                case 21007:
                    game.dialogBox.show("H\u1ec7 th\u1ed1ng Th\u00f4ng b\u00e1o", " H\u1ec7 th\u1ed1ng s\u1ebd \u0111\u01b0\u1ee3c b\u1ea3o tr\u00ec trong 2 ph\u00fat , xin vui l\u00f2ng tho\u00e1t kh\u1ecfi game \u0111\u1ec3 tr\u00e1nh d\u1ecb th\u01b0\u1eddng.", (byte) 11);
                    break;
                case 21009:
                    game.onGmMessage(packet);
                    break;
                case 21010:
                    game.dialogBox.show(null, "Xin l\u1ed7i, b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c kh\u1edfi qu\u1ea3n tr\u1ecb di\u1ec5n \u0111\u00e0n H\u00e3y ch\u01a1i tr\u00f2 ch\u01a1i. B\u1edfi c\u00e1c quy t\u1eafc \u0111\u1ec3 \u0111i\u1ec1u ch\u1ec9nh h\u00e0nh vi c\u1ee7a m\u00ecnh.", (byte) 30);
                    break;
                case 21011: {
                    // The byte read from the payload is placed between two fixed text parts, and
                    // the dialog uses style code 30.
                    String msgInfo = new StringBuffer()
                            .append("H\u1ec7 th\u1ed1ng ki\u1ec3m tra t\u00e0i kho\u1ea3n b\u1ea5t th\u01b0\u1eddng c\u1ee7a b\u1ea1n, t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u042f6")
                            .append(packet.readByte())
                            .append("Ng\u00e0y \u03a8 s\u1ebd b\u1ecb kho\u00e1!").toString();
                    game.dialogBox.show(null, msgInfo, (byte) 30);
                    break;
                }
                case 21012:
                    game.gameplayScene.handleStatUpdate(packet);
                    break;
                case 21013:
                    game.gameplayScene.handleUnequipResult(packet);
                    break;
                case 21014:
                    game.gameplayScene.handleHorseResult(packet);
                    break;
                case 21015:
                    game.readPlayerStats(packet);
                    break;
                case 21016:
                    game.getShopPage().updateItemDescription(packet);
                    break;
                case 21017:
                    game.warehouseScreen.setItemImage(packet);
                    break;
                case 21018:
                    game.shopScreen.readHorses(packet);
                    break;
                case 21019:
                    game.getWayfindingScreen().onTravelResult(packet);
                    break;
                case 21020:
                    game.gameplayScene.handleFlagUpdate(packet);
                    break;
                case 21029:
                    game.gameplayScene.handleCooldown(packet);
                    break;
                case 21030:
                    game.gameplayScene.handleStatusUpdate(packet);
                    break;
                case 21031:
                    game.getGangScreen().onDataReceived(packet, 3);
                    break;
                case 21034:
                    MailScreen profile = game.getMailScreen();
                    GameCanvas.sceneBusy = false;
                    // The stored count is the payload byte plus one, cast back to byte. Example: 2
                    // gives 3, while 127 wraps to -128.
                    profile.freeAttachCount = (byte) (packet.readByte() + 1);
                    break;
                case 21038:
                    // The payload is ignored; this type only zeroes the scene's expiry time.
                    game.gameplayScene.expireTime = 0L;
                    break;
                case 21039:
                    game.getRankingScreen().readTabs(packet);
                    break;
                case 21040:
                    game.getRankingScreen().readRankings(packet);
                    break;
                case 21044:
                    game.getTopUpScreen().startPurchase(packet);
                    break;
                case 21047:
                    game.gameplayScene.onSkillLevelUp(packet);
                    break;
                case 22001:
                    // Routed by secondary state like 20717: states 68, 69 and 71 each load items
                    // into a different screen, and any other state drops the packet.
                    switch (game.getSystemState2()) {
                        case 68:
                            game.getPunchPanel().onPacketReceived(packet);
                            break;
                        case 69:
                            game.getMosaicScreen().loadItems(packet);
                            break;
                        case 71:
                            game.getRefineScreen().loadItems(packet);
                            break;
                    }
                    break;
                case 22002:
                    game.getPunchPanel().onActionResult(packet);
                    break;
                case 22003:
                    game.getMosaicScreen().onActionResult(packet);
                    break;
                case 22004:
                    game.getMosaicScreen().onPunchResult(packet);
                    break;
                case 22005:
                    game.getRefineScreen().handleResult(packet);
                    break;
                case 22006:
                    game.getRecordScreen().loadItems(packet);
                    break;
                case 22007:
                    game.getRecordScreen().showResult(packet);
                    break;
                case 22008: {
                    game.getRecordScreen();
                    // Types 22008, 23001 and 23004 read nothing from the payload. Each calls its
                    // screen getter, sends a new request packet of a fixed type through the game
                    // client, and sets the busy flag until a later reply arrives.
                    PacketBuffer request = GameMain.newPacket(12006);
                    GameCanvas.getInstance().gameClient.send(request);
                    GameCanvas.sceneBusy = true;
                    break;
                }
                case 23001: {
                    game.getGemSynthesisScreen();
                    PacketBuffer request = GameMain.newPacket(13002);
                    GameCanvas.getInstance().gameClient.send(request);
                    GameCanvas.sceneBusy = true;
                    break;
                }
                case 23002:
                    game.getGemSynthesisScreen().loadItems(packet);
                    break;
                case 23003:
                    game.getGemSynthesisScreen().handleResponse(packet);
                    break;
                case 23004: {
                    game.getSkillScreen();
                    PacketBuffer request = GameMain.newPacket(13005);
                    GameCanvas.getInstance().gameClient.send(request);
                    GameCanvas.sceneBusy = true;
                    break;
                }
                case 23005:
                    game.getSkillScreen().loadSkills(packet);
                    break;
                case 23006:
                    game.getSkillScreen().onLearnResult(packet);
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

    /**
     * Restores the per-drain budget. processMessages only ever lowers batchBudget, so without a
     * call here after each drain, a queue that has used up its 30 packets is then drained one
     * packet per call.
     */
    public final void resetBatchBudget() {
        batchBudget = 30;
    }
}
