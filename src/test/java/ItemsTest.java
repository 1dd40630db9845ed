import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.PacketBuffer;
import unnamed.GameCanvas;

/**
 * The item jobs from the map, as a user runs them: the bag, the equipment, the attributes, the
 * skills panel, the mall and the props shop, an NPC shop, the warehouse, the exchange and the
 * skill screen. Each opens its screen with the keys or the server packet that leads there, and
 * checks what went to the server and what the user sees after the reply.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsTest {
    private static GameCanvas game;

    /** Hands a game-server reply to the client and waits until the game has read it. */
    private static void reply(int type, Object... fields) throws InterruptedException {
        GameCanvas.sceneBusy = true;                // the client waits for it, as after a request
        Booted.receive(type, Booted.body(fields));
        long end = System.currentTimeMillis() + 5000;
        while (GameCanvas.sceneBusy && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    /** Keys, each followed by a drawing of the screen, as the phone draws it after each key (the
     * item screens work out which item the cursor is on while they draw). */
    private static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            Booted.press(key);
            game.paint(Image.createImage(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()).getGraphics());
        }
    }

    /** A member of a screen that the user sees drawn, read as it stands. */
    private static Object read(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The open dialog's text, spaces left out (the dialog wraps it into lines). */
    private static String dialogText() throws Exception {
        assertTrue("a dialog is open", game.dialogBox.isVisible());
        String[] lines = (String[]) read(game.dialogBox, "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString().replace(" ", "");
    }

    private static void assertDialog(int type, String text) throws Exception {
        assertEquals(text.replace(" ", ""), dialogText());
        assertEquals(type, game.dialogBox.getType());
    }

    private static void start() throws Exception {
        game = Booted.onMap();
        GameCanvas.sceneBusy = false;
    }

    /** An NPC shop (20906, id under 1000) sells an item after its question, a stack by the amount box, and repairs. */
    @Test(timeout = 60000)
    public void f1NpcShopSellsAndRepairs() throws Exception {
        start();
        press(-6, '3', '8');                 // menu, social, (8): talk to the NPC
        Booted.request(10101);
        reply(20906, Booted.s(5), "Smith");
        assertEquals(43, game.getSystemState2());   // buy / sell / repair
        press('2');                          // sell: the bag's items
        assertEquals(1, Booted.request(10907).readByte());
        Object[] bag = { 2000, Booted.b(2), Booted.b(1), 601L, Booted.b(0), "Blade", Booted.b(0), false, true,
            Booted.b(3), Booted.b(1), 602L, 5, true, Booted.b(5), "Herb", Booted.b(0), Booted.b(4), Booted.b(0), Booted.b(5), Booted.b(0) };
        reply(20907, bag);
        assertEquals(44, game.getSystemState2());
        press(-5);
        assertDialog(36, "Thực sự muốn bán các mặt hàng?");
        press(-5);
        PacketBuffer sell = Booted.request(10903);
        assertEquals(601L, sell.readLong());
        assertEquals(1, sell.readByte());
        reply(20903, Booted.b(3), 601L, Booted.b(0), 2100);
        Object shop = game.getShopPage();
        assertNull(Array.get(read(shop, "items"), 0));
        assertEquals(2100, read(shop, "money"));

        press(-4);                                  // the stack
        Booted.press(-5, '#', '3', -5);             // its amount box (5 to start with, not drawn here): 3
        sell = Booted.request(10903);
        assertEquals(602L, sell.readLong());
        assertEquals(3, sell.readByte());
        reply(20903, Booted.b(3), 602L, Booted.b(2), 2400);

        press(-7, '3');                      // back; repair one item
        assertEquals(2, Booted.request(10907).readByte());
        reply(20907, bag);
        press(-5);
        PacketBuffer cost = Booted.request(10904);
        assertEquals(0, cost.readByte());
        assertEquals(601L, cost.readLong());
        reply(20904, Booted.b(1), 50);
        assertDialog(22, "Chi phí sửa chữa đơn:50");
        press(-5);
        PacketBuffer repair = Booted.request(10905);
        assertEquals(0, repair.readByte());
        assertEquals(601L, repair.readLong());
        reply(20905, Booted.b(3), 1950, Booted.b(0), 601L, "Blade, mended");
        assertDialog(19, "Sửa chữa thành công");
        assertEquals(1950, read(shop, "money"));
        press(-5, -7, -7);
        assertEquals(30, game.getSystemState2());
    }

    /** The bag (10709 -> 20709) lists two items; one's detail (10717), equip (10711 action 1), use (action 3), drop after its question (action 0). */
    @Test(timeout = 60000)
    public void a1BagListsDescribesEquipsUsesAndDrops() throws Exception {
        start();
        press(-6, '6');                             // menu, (6) the bag
        assertEquals(34, game.getSystemState2());
        assertEquals(0, Booted.request(10709).readByte());
        reply(20709, Booted.b(24), 300, Booted.b(2), Booted.b(1), 801L, Booted.b(0), "Sword", Booted.b(0), false, Booted.b(1),
            Booted.b(3), Booted.b(1), 802L, 5, true, Booted.b(5), "Potion", Booted.b(0), Booted.b(4), Booted.b(0), Booted.b(5), Booted.b(0), Booted.b(6), Booted.b(0), Booted.b(0));
        Object bag = read(game, "shopScreen");
        Object[] items = (Object[]) read(bag, "items");
        assertEquals(2, items.length);
        assertEquals("Potion", read(items[1], "description"));

        press('*');                                 // the sword's detail
        assertEquals(801L, Booted.request(10717).readLong());
        reply(20717, "Sword: attack 5");
        assertEquals("Sword: attack 5", read(items[0], "description"));

        press(-5, '2');                             // the sword: (2) equip
        PacketBuffer use = Booted.request(10711);
        assertEquals(801L, use.readLong());
        assertEquals(1, use.readByte());
        reply(20711, Booted.b(1), Booted.b(1));                   // refused: not for this class
        assertDialog(11, "Sự nghiệp của bạn không thể được trang bị các đạo cụ.");
        press(-5);

        press(-4, -5, '2');                         // the potion: (2) use
        use = Booted.request(10711);
        assertEquals(802L, use.readLong());
        assertEquals(3, use.readByte());
        reply(20711, Booted.b(0), Booted.b(3), Booted.b(24), false);
        assertEquals(4, ((Number) read(items[1], "slot")).intValue());

        press(-5, '1');                             // (1) drop: asked first
        assertDialog(13, "Bạn có chắc bạn muốn bỏ đồ vật đó?");
        press(-5);
        use = Booted.request(10711);
        assertEquals(802L, use.readLong());
        assertEquals(0, use.readByte());
        reply(20711, Booted.b(0), Booted.b(0));
        assertNull(items[1]);
        press(-7);
        assertEquals(30, game.getSystemState2());
    }

    /** Equipment (10413): a slot's list (10414), the empty slot's "take off" refused, an item equipped (10415). */
    @Test(timeout = 60000)
    public void b1EquipmentListsASlotAndEquips() throws Exception {
        start();
        press(-6, '4', '2');                        // menu, (4) role, (2) equipment
        assertEquals(37, game.getSystemState2());
        Booted.request(10413);
        reply(20413, Booted.b(0), Booted.s(1), Booted.s(2), Booted.s(3), Booted.s(4), Booted.s(5), Booted.s(6), Booted.s(7));
        press(-5);                                  // the body slot's list
        assertEquals(2, Booted.request(10414).readByte());
        reply(20414, Booted.b(2), 0L, Booted.b(0), "Take off", Booted.b(0), Booted.b(0), 701L, Booted.b(0), "Armor", Booted.b(1), Booted.b(0));
        press(-5);                                  // take off, with nothing worn there
        assertDialog(11, "Bạn hiện không được trang bị các đạo cụ như vậy.");
        press(-5, -4, -5);                          // the armor
        PacketBuffer equip = Booted.request(10415);
        assertEquals(2, equip.readByte());
        assertEquals(701L, equip.readLong());
        Booted.stub.forget();
        reply(20415, true, Booted.b(2), Booted.s(0));
        assertDialog(19, "Trang bị thành công");
        Booted.request(10413);                      // the slots again
        press(-5, -5);                              // the body slot's list again: the armor, refused
        reply(20414, Booted.b(1), 701L, Booted.b(0), "Armor", Booted.b(1), Booted.b(0));
        press(-5);
        Booted.request(10415);
        reply(20415, false);                        // refused; the keys work again: F2 leaves
        press(-7);
        assertEquals(30, game.getSystemState2());
    }

    /** Attributes (10407): a free point added to strength goes out with 10408; 20408 shows the new values. */
    @Test(timeout = 60000)
    public void c1AttributesSendAnAddedPoint() throws Exception {
        start();
        press(-6, '4', '1');                        // menu, (4) role, (1) attributes
        assertEquals(32, game.getSystemState2());
        Booted.request(10407);
        reply(20407, Booted.s(10), Booted.s(10), Booted.s(10), Booted.s(10), Booted.s(0), Booted.s(0), Booted.s(0), Booted.s(0), Booted.s(0), Booted.s(0), Booted.s(0), Booted.s(3), Booted.s(0));
        press(-4, -5);                              // one more strength, confirmed
        PacketBuffer points = Booted.request(10408);
        assertEquals(1, points.readByte());
        assertEquals(0, points.readByte());
        assertEquals(1, points.readShort());
        reply(20408, true, 120, Booted.s(100), Booted.s(11), Booted.s(10), Booted.s(10), Booted.s(10), Booted.s(0), Booted.s(0), Booted.s(0), Booted.s(0), Booted.s(0), Booted.s(0), Booted.s(0), Booted.s(2), Booted.s(0));
        Object panel = read(game, "attributePanel");
        assertEquals(11, ((Number) read(panel, "strength")).intValue());
        assertEquals(2, ((Number) read(panel, "freePoints")).intValue());
        press(-7);
        assertEquals(30, game.getSystemState2());
    }

    /** The skills panel (10409 -> 20409): a learnable skill chosen goes out with 10410 and its id. */
    @Test(timeout = 60000)
    public void d1SkillsPanelLearnsASkill() throws Exception {
        start();
        press(-6, '2', '1');                        // menu, (2) skills, (1) practise
        assertEquals(33, game.getSystemState2());
        Booted.request(10409);
        int first = ((Number) read(read(game, "gameplayScene"), "frameBase")).intValue();
        reply(20409, Booted.b(2), Booted.b(0), Booted.b(1), Booted.b(first));   // 2 points; the first skill learnable
        press(-5);
        assertEquals(first, Booted.request(10410).readInt());
        reply(20410, Booted.b(0), Booted.b(0), Booted.b(first), Booted.s(1), Booted.s(1), Booted.b(0), "Level 2");
        assertEquals(1, read(read(game, "skillPanel"), "skillPoints"));
        press(-7);
        assertEquals(30, game.getSystemState2());
    }

    /** The mall's text (10925), the props shop's kinds (10920), a kind's items (10906 -> 20906, 10901), a purchase (10902) refused for money. */
    @Test(timeout = 60000)
    public void e1MallAndPropsShopBuy() throws Exception {
        start();
        press(-6, '5');                             // menu, (5) the mall: its text, asked once a session
        if (game.getSystemState2() != 79) {
            Booted.request(10925);
            reply(20925, "Welcome");
        }
        assertEquals(79, game.getSystemState2());
        press('2');                                 // the props shop
        Booted.request(10920);
        reply(20920, Booted.b(1), Booted.s(1001), "Potions");
        assertEquals(43, game.getSystemState2());
        press(-5);
        assertEquals(1001, Booted.request(10906).readShort());
        reply(20906, Booted.s(1001), "Potions");
        assertEquals(44, game.getSystemState2());
        assertEquals(1001, Booted.request(10901).readShort());
        Object[] list = new Object[2 + 33 * 6];     // 33 items: a page (8 x 4 on 176x176) and one more
        list[0] = 10;
        list[1] = Booted.b(33);
        for (int i = 0; i < 33; i++) {
            Object[] item = { 901L + i, Booted.b(0), Booted.b(1), "Elixir", Booted.b(0), Booted.b(3) };
            System.arraycopy(item, 0, list, 2 + i * 6, 6);
        }
        reply(20901, list);
        press(-5);
        PacketBuffer buy = Booted.request(10902);
        assertEquals(1001, buy.readShort());
        assertEquals(901L, buy.readLong());
        assertEquals(1, buy.readByte());
        reply(20902, Booted.b(3));
        assertDialog(55, "Bạn không có đủ thời gian và tiền tệ không gian, nạp tiền ngay cho trung tâm mua nó?");
        press(-7, '#', -5);                         // no; page 2 (#): its first item
        buy = Booted.request(10902);
        buy.readShort();
        assertEquals(933L, buy.readLong());
        reply(20902, Booted.b(3));
        press(-7, -7);                              // no; back to the kinds
        reply(20920, Booted.b(1), Booted.s(1001), "Potions");
        press(-7, -7);
        assertEquals(30, game.getSystemState2());
    }

    /** The warehouse (20111 -> 10719 -> 20719): an item taken out (10721), one put in from the bag (10720), gold put in by the gold box. */
    @Test(timeout = 60000)
    public void g1WarehouseTakesOutPutsInAndKeepsGold() throws Exception {
        start();
        Booted.receive(20111, Booted.body());              // the warehouse keeper's answer
        Booted.request(10719);
        assertEquals(76, game.getSystemState2());
        reply(20719, Booted.b(1), Booted.b(1), 1001L, Booted.b(1), Booted.b(0), "Ring", Booted.b(3), 500, 300);
        press(-5, '2');                             // the ring: (2) take out
        PacketBuffer out = Booted.request(10721);
        assertEquals(0, out.readByte());
        assertEquals(1001L, out.readLong());
        assertEquals(1, out.readByte());
        reply(20721, Booted.b(5));
        assertDialog(19, "Hoạt động thành công!");
        press(-5);

        press(-4, -5, '1');                         // an empty place: (1) put in, from the bag
        assertEquals(34, game.getSystemState2());
        Booted.request(10709);
        reply(20709, Booted.b(24), 300, Booted.b(2), Booted.b(0), Booted.b(3), Booted.b(1), 802L, 1, true, Booted.b(1), "Herb", Booted.b(0),
            Booted.b(4), Booted.b(0), Booted.b(5), Booted.b(0), Booted.b(6), Booted.b(0), Booted.b(0));
        press(-5);
        PacketBuffer in = Booted.request(10720);
        assertEquals(0, in.readByte());
        assertEquals(802L, in.readLong());
        assertEquals(1, in.readByte());
        Booted.stub.forget();
        reply(20720, Booted.b(5));
        assertEquals(76, game.getSystemState2());
        Booted.request(10719);                      // the warehouse again
        reply(20719, Booted.b(1), Booted.b(0), 500, 300);

        press(-5, -2, -2, -2, -5);                  // the gold
        Booted.press('2', '5', '0', -5);            // (2) put in: its box (not drawn here), 50
        PacketBuffer gold = Booted.request(10720);
        assertEquals(1, gold.readByte());
        assertEquals(50, gold.readInt());
        reply(20720, Booted.b(2));
        assertDialog(19, "Thiếu tiền!");
        press(-5, -1, -7);
        assertEquals(30, game.getSystemState2());
    }

    /** The exchange (20929): too few points refused; an exchange (10930) shows its result and the new points; F2 leaves. */
    @Test(timeout = 60000)
    public void h1ExchangeRefusesAndExchanges() throws Exception {
        start();
        press(-6, '3', '8');                        // menu, social, (8): talk to the NPC
        Booted.request(10101);
        reply(20929, 100, 5, Booted.b(2), 501L, Booted.b(1), "Crown", 500, 0, Booted.b(0), 502L, Booted.b(1), "Sword", 30, 0, Booted.b(0));
        assertEquals(88, game.getSystemState2());
        press(-5);                                  // the crown: 500 points
        assertDialog(19, "您的积分不够，不能兑换！");
        press(-5, -4, -5);                          // the sword: 30
        assertEquals(67, game.dialogBox.getType());
        press(-5);
        PacketBuffer exchange = Booted.request(10930);
        assertEquals(502L, exchange.readLong());
        assertEquals(1, exchange.readByte());
        reply(20930, Booted.b(6), 70, 5);
        assertDialog(19, "兑换该物品成功！");
        assertEquals(70, read(game.getExchangeScreen(), "points"));
        press(-7);                                  // the first key closes the result
        assertEquals(88, game.getSystemState2());
        press(-7);
        assertEquals(30, game.getSystemState2());
    }

    /** The skill screen (23004 -> 13005 -> 23005, state 85): learning sends 13006 with the skill's id; 23006 is shown. */
    @Test(timeout = 60000)
    public void i1SkillScreenLearns() throws Exception {
        start();
        Booted.receive(23004, Booted.body());              // the skill teacher's answer
        Booted.request(13005);
        reply(23005, Booted.b(2), 11, "Mining", 12, "Herbs", Booted.b(1), 11, Booted.s(1), Booted.s(10), Booted.s(100));
        assertEquals(85, game.getSystemState2());
        press(-5);
        assertEquals(11, Booted.request(13006).readInt());
        reply(23006, Booted.b(0));
        assertDialog(19, "Chúc mừng bạn đã học tập thành công!");
        press(-5, -7);
        assertEquals(30, game.getSystemState2());
    }
}
