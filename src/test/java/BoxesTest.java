import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.Encrypter;
import cn.jalbevik.mgup.client.PacketBuffer;
import unnamed.GameCanvas;

/**
 * The jobs that draw the box art (GameImages.blankBox) over their screens: the top-up form's price
 * list, the trade's amount boxes, the quiz's answer countdown, the auction's bid box and sale form;
 * and the answer to another player's trade invitation. Each starts on the map as a user does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoxesTest {
    private interface Condition {
        boolean holds();
    }

    private static void until(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(what, condition.holds());
    }

    private static void untilState(final GameCanvas game, final int state) throws InterruptedException {
        until("state " + state + ", not " + game.getSystemState2(), () -> game.getSystemState2() == state);
    }

    /** One frame as the screen draws it; a paint that fails fails the test. */
    private static void frame(GameCanvas game) {
        game.paint(Image.createImage(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()).getGraphics());
    }

    /** A reply handed to the client, and its reader done with it (the screen takes keys again). */
    private static void answer(int type, PacketBuffer body) throws InterruptedException {
        Booted.receive(type, body);
        until("the reply to " + type + " read", () -> !GameCanvas.sceneBusy);
    }

    /**
     * The auction (20105, as an NPC opens it) from the map. Its screen is made here first: keys come
     * from this thread, not the host's paint thread, and two first uses at once would make two.
     */
    private static GameCanvas openAuction() throws Exception {
        GameCanvas game = Booted.onMap();
        game.getAuctionScreen();
        Booted.receive(20105, body());
        untilState(game, 59);
        return game;
    }

    private static String dialogText(GameCanvas game) throws Exception {
        java.lang.reflect.Field lines = game.dialogBox.getClass().getDeclaredField("lines");
        lines.setAccessible(true);
        return String.join("", (String[]) lines.get(game.dialogBox));
    }

    private static PacketBuffer body() {
        return new PacketBuffer(0);
    }

    /** A reply that is one result byte. */
    private static PacketBuffer code(int code) {
        PacketBuffer body = body();
        body.writeByte((byte) code);
        return body;
    }

    /** The mall -> the ways (20921) -> the card form (20922) -> 10923; a failure code shows it was not paid. */
    @Test(timeout = 60000)
    public void a1TopUpSendsTheCardAndShowsItWasNotPaid() throws Exception {
        GameCanvas game = Booted.onMap();
        Booted.press(-7);                                    // the mall: its text, asked once a session
        if (game.getSystemState2() != 79) {
            Booted.request(10925);
            PacketBuffer text = body();
            text.writeString("Mall");
            Booted.receive(20925, text);
        }
        untilState(game, 79);
        Booted.press(-5);                                    // (1) top-up
        Booted.request(10921);
        PacketBuffer ways = body();
        ways.writeByte((byte) 2);                            // one way, as loadList counts them
        ways.writeString("Card");
        ways.writeByte((byte) 5);
        Booted.receive(20921, ways);
        untilState(game, 74);
        Booted.press(-5);
        assertEquals(5, Booted.request(10922).readByte());
        PacketBuffer prices = body();
        prices.writeByte((byte) 2);
        prices.writeShort((short) 10);
        prices.writeShort((short) 20);
        Booted.receive(20922, prices);
        untilState(game, 72);
        Booted.press(-2, '1', '2', '3', -2, '4', '5', '6', -2, -5);   // card, password, the price list
        frame(game);                                         // the price list draws in its box
        Booted.press(-2, -5, -5, -6);                        // the second price, taken; top up
        PacketBuffer topUp = Booted.request(10923);
        assertEquals(5, topUp.readByte());
        assertTrue("for the player's own account", topUp.readBoolean());
        assertEquals(20, topUp.readShort());
        assertEquals("123", topUp.readString());
        assertEquals(new Encrypter().encrypt(game.statusText + "456"), topUp.readString());
        untilState(game, 30);
        Booted.receive(20926, code(3));
        until("the result shown", () -> game.dialogBox.isVisible());
        assertTrue(dialogText(game), dialogText(game).contains("không nạp tiền"));
        Booted.press(-5);
    }

    /**
     * A trade asked of a nearby player (10908 with the role id); an invitation (20909) refused and
     * accepted with its dealCode; gold and an item through the boxes, one more refused; confirmed
     * without it.
     */
    @Test(timeout = 60000)
    public void b1TradeAnswersTheInvitationAndTakesGoldAndAnItem() throws Exception {
        GameCanvas game = Booted.onMap();
        Booted.press(-6, '3', '3');                          // social menu, nearby players
        java.lang.reflect.Field entries = game.playerListPanel.getClass().getDeclaredField("entries");
        entries.setAccessible(true);
        unnamed.CharacterSprite[] near = (unnamed.CharacterSprite[]) entries.get(game.playerListPanel);
        int bob = 0;
        while (!"Bob".equals(near[bob].label)) {
            bob++;
            Booted.press(-2);
        }
        Booted.press(-5, '7');                               // Bob, (7) trade
        assertEquals(near[bob].flags, Booted.request(10908).readInt());
        assertEquals(30, game.getSystemState2());
        PacketBuffer invite = body();
        invite.writeShort((short) 77);
        invite.writeString("Bob");
        Booted.receive(20909, invite);
        until("the invitation shown", () -> game.dialogBox.isVisible());
        assertEquals(23, game.dialogBox.getType());
        Booted.press(-7);
        PacketBuffer refused = Booted.request(10909);
        assertEquals(77, refused.readShort());
        assertFalse(refused.readBoolean());
        Booted.stub.forget();
        Booted.receive(20909, invite);
        until("the invitation shown", () -> game.dialogBox.isVisible());
        Booted.press(-5);
        PacketBuffer accepted = Booted.request(10909);
        assertEquals(77, accepted.readShort());
        assertTrue(accepted.readBoolean());

        PacketBuffer open = body();                          // 20910 type 1: the trade opens
        open.writeByte((byte) 1);
        open.writeByte((byte) 1);
        open.writeLong(5L);
        open.writeString("Bob");
        Booted.receive(20910, open);
        untilState(game, 46);
        Booted.press(-1, -5);                                // the gold row: the amount box
        frame(game);
        Booted.press('5', '0', -5);
        PacketBuffer gold = Booted.request(10910);
        Booted.stub.forget();
        assertEquals(4, gold.readByte());
        assertEquals(5L, gold.readLong());
        assertEquals(50, gold.readInt());
        answer(20910, reply(4));
        Booted.press(-1, -1);                                // back to the first slot: the bag
        frame(game);
        Booted.press(-5);
        Booted.request(10911);
        answer(20911, bag(900L, 5));
        frame(game);
        Booted.press(-5);                                    // a stack: the amount box
        frame(game);
        Booted.press('3', -5);
        PacketBuffer item = Booted.request(10910);
        assertEquals(2, item.readByte());
        assertEquals(5L, item.readLong());
        assertEquals(900L, item.readLong());
        assertEquals(3, item.readByte());
        Booted.stub.forget();
        answer(20910, reply(2));
        assertEquals(46, game.getSystemState2());
        Booted.press(-4);                                    // the next slot: one more item, refused
        frame(game);
        Booted.press(-5);
        Booted.request(10911);
        answer(20911, bag(901L, 1));
        Booted.press(-3);                                    // the bag's first item
        frame(game);
        Booted.press(-5);                                    // one of it: asked for at once
        PacketBuffer more = Booted.request(10910);
        assertEquals(2, more.readByte());
        assertEquals(5L, more.readLong());
        assertEquals(901L, more.readLong());
        Booted.stub.forget();
        answer(20910, Booted.body(Booted.b(2), Booted.b(0), Booted.b(2)));  // not enough
        until("the refusal shown", () -> game.dialogBox.isVisible());
        assertTrue(dialogText(game), dialogText(game).contains("Không đủ số lượng các hạng mục"));
        Booted.press(-5, -7);                                // its dialog, out of the bag
        untilState(game, 46);

        Booted.press('#');                                   // confirm: the refused item is not in it
        PacketBuffer confirm = Booted.request(10910);
        assertEquals(5, confirm.readByte());
        assertEquals(5L, confirm.readLong());
        assertEquals(50, confirm.readInt());
        assertEquals(1, confirm.readByte());
        assertEquals(900L, confirm.readLong());
        assertEquals(3, confirm.readByte());
        Booted.receive(20910, reply(5));
        PacketBuffer done = body();
        done.writeByte((byte) 8);
        done.writeByte((byte) 1);
        Booted.receive(20910, done);
        untilState(game, 30);
        until("the success shown", () -> game.dialogBox.isVisible());
        assertTrue(dialogText(game), dialogText(game).contains("Giao dịch thành công"));
        Booted.press(-5);
    }

    /** The bag as the trade (20911) and the auction (20915) read it: 1000 gold, one stack of a kind-0 item. */
    private static PacketBuffer bag(long id, int count) {
        PacketBuffer bag = body();
        bag.writeInt(1000);
        bag.writeByte((byte) 1);
        bag.writeLong(id);
        bag.writeByte((byte) count);
        bag.writeByte((byte) 0);
        bag.writeString("Herb");
        bag.writeByte((byte) 0);
        return bag;
    }

    /** 20910 answering this side's own action with success (result 0, code 0). */
    private static PacketBuffer reply(int action) {
        PacketBuffer reply = body();
        reply.writeByte((byte) action);
        reply.writeByte((byte) 0);
        reply.writeByte((byte) 0);
        return reply;
    }

    /** A question (20208 after 20109), the answer key, its countdown drawn, 10208 with the round; the result shown. */
    @Test(timeout = 60000)
    public void c1QuizAnswerIsSentAfterItsCountdown() throws Exception {
        GameCanvas game = Booted.onMap();
        PacketBuffer session = body();
        session.writeString("T1");
        session.writeString("Questions");
        Booted.receive(20109, session);
        untilState(game, 53);
        Booted.press(-5);                                    // start
        PacketBuffer start = Booted.request(10208);
        assertEquals(0, start.readShort());
        PacketBuffer question = body();
        question.writeShort((short) 0);
        question.writeByte((byte) 1);                        // a question
        question.writeByte((byte) 2);                        // the right answer
        question.writeByte((byte) 1);
        question.writeString("One plus one?");
        for (int i = 1; i <= 4; i++) {
            question.writeString("" + i);
        }
        for (int i = 0; i < 4; i++) {                        // the helper items: none
            question.writeLong(0L);
            question.writeByte((byte) 0);
            question.writeByte((byte) -1);
        }
        answer(20208, question);
        assertEquals(54, game.getSystemState2());
        Booted.stub.forget();
        frame(game);                                         // the question seen
        Booted.press('2');
        for (int i = 0; i < 20; i++) {                       // the right/wrong box counts down
            frame(game);
        }
        PacketBuffer answer = Booted.request(10208);
        assertEquals(1, answer.readShort());
        assertEquals(0, answer.readShort());
        assertEquals("T1", answer.readString());
        PacketBuffer result = body();
        result.writeShort((short) 10);
        result.writeByte((byte) 0);                          // over: the rewards and a text
        result.writeByte((byte) 0);
        result.writeInt(100);
        result.writeInt(50);
        result.writeString("Well done");
        Booted.receive(20208, result);
        untilState(game, 73);
        frame(game);
        game.setSystemState((byte) 30);
        game.quizScreen = null;
    }

    /** The auction (20105): my shelf, the bag's items, the sale form draws and puts an item up (10913). */
    @Test(timeout = 60000)
    public void d1AuctionSaleFormPutsAnItemUp() throws Exception {
        GameCanvas game = openAuction();
        Booted.press(-5);                                    // my shelf
        Booted.request(10912);
        PacketBuffer shelf = body();
        shelf.writeShort((short) 0);
        answer(20912, shelf);
        frame(game);
        Booted.press(-5);                                    // add: the bag's items
        Booted.request(10915);
        PacketBuffer bag = bag(800L, 2);
        bag.writeInt(10);                                    // its market price
        answer(20915, bag);
        frame(game);
        Booted.press(-5);                                    // the sale form
        frame(game);
        Booted.press(-5);
        assertEquals(51, game.dialogBox.getType());         // the fee question
        Booted.press(-5);
        PacketBuffer sale = Booted.request(10913);
        assertEquals(800L, sale.readLong());
        assertEquals(2, sale.readByte());
        assertEquals(20, sale.readInt());
        answer(20914, code(3));
        Booted.press(-5);
        game.setSystemState((byte) 30);
    }

    /** The auction's market: a bid through the amount box sends 10917 with the price. */
    @Test(timeout = 60000)
    public void d2AuctionBidThroughTheAmountBox() throws Exception {
        GameCanvas game = openAuction();
        Booted.press(-2, -5);                                // the market
        untilState(game, 61);
        Booted.press(-5);                                    // weapons
        Booted.request(10916);
        PacketBuffer page = body();
        page.writeShort((short) 1);
        page.writeByte((byte) 1);
        page.writeLong(700L);
        page.writeByte((byte) 1);
        page.writeString("Sword");
        page.writeByte((byte) 0);
        page.writeByte((byte) 1);
        page.writeInt(500);
        page.writeInt(100);
        page.writeString("A sword");
        page.writeLong(999L);
        answer(20916, page);
        frame(game);
        Booted.press(-5, '2');                               // menu: (2) auction: the price box
        frame(game);
        Booted.press('#', '#', '#', '1', '5', '0', -5);
        PacketBuffer bid = Booted.request(10917);
        assertEquals(700L, bid.readLong());
        assertEquals(1, bid.readByte());
        assertEquals(150, bid.readInt());
        Booted.receive(20917, code(1));
        until("the bid answered", () -> game.dialogBox.isVisible());
        assertTrue(dialogText(game), dialogText(game).contains("150"));
        Booted.press(-5);
        game.setSystemState((byte) 30);
    }
}
