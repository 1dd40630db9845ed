import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.PacketBuffer;
import unnamed.GameCanvas;

/**
 * The forge screens, each opened by its server packet as an NPC or the social menu leads there:
 * punch (20110), mosaic (20112), refine (20113), inscription (22008), gem synthesis (23001) and
 * the copper forge (20216, 20218, 20223). A user places items with the keys, the request goes
 * out with their ids, and the reply shows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForgeTest {
    /** Waits until the game shows this state (the reply is read on the game's thread). */
    private static void waitState(GameCanvas game, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (game.getSystemState2() != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("system state", state, game.getSystemState2());
    }

    /**
     * Keys as a user presses them (Booted.press: on the display's event thread, as the host hands them over),
     * each seen by a painted frame (the screens pick the
     * item there), then a frame.
     */
    private static void press(int... keys) throws InterruptedException {
        for (int i = 0; i <= keys.length; i++) {
            if (i < keys.length) {
                Booted.press(keys[i]);
            }
            for (int frames = 0; frames < 2; frames++) {
                long end = System.currentTimeMillis() + 2000;
                short frame = GameCanvas.frameCounter;
                while (GameCanvas.frameCounter == frame && System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                }
            }
        }
    }

    /** Waits until the dialog is up and returns its text (title and lines, as wrapped, without spaces). */
    private static String dialog(GameCanvas game) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!game.dialogBox.isVisible() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("no dialog", game.dialogBox.isVisible());
        StringBuilder text = new StringBuilder(String.valueOf(get(game.dialogBox, "title")));
        for (String line : (String[]) get(game.dialogBox, "lines")) {
            text.append(line);
        }
        return text.toString().replace(" ", "");
    }

    /** Waits for the dialog and checks that it says this. */
    private static void shows(GameCanvas game, String expected) throws Exception {
        String text = dialog(game);
        assertTrue(text, text.contains(expected.replace(" ", "")));
    }

    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Hands the screen a reply to what it asked and waits until it has read it and shown it. */
    private static void reply(int type, PacketBuffer body) throws InterruptedException {
        Booted.receive(type, body);
        long end = System.currentTimeMillis() + 5000;
        while (GameCanvas.sceneBusy && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        press();
    }

    /** A reply that is one result code. */
    private static void code(int type, int code) throws InterruptedException {
        PacketBuffer result = new PacketBuffer(0);
        result.writeByte((byte) code);
        reply(type, result);
    }

    /** An item as the forge lists read it: kind, id, count, icon. */
    private static void item(PacketBuffer body, int kind, long id, int count) {
        body.writeByte((byte) kind);
        body.writeLong(id);
        body.writeByte((byte) count);
        body.writeByte((byte) 0);    // icon
    }

    /**
     * Opens the punch, mosaic or refine screen by its packet, checks that it asks for its list
     * (12001 with the screen's number) and starts the list: base rate, gold, count, cost factor 100.
     */
    private static PacketBuffer open(GameCanvas game, int type, int state, int screen, int gold, int count)
            throws InterruptedException {
        Booted.receive(type, new PacketBuffer(0));
        waitState(game, state);
        assertEquals(screen, Booted.request(12001).readByte());
        PacketBuffer list = new PacketBuffer(0);
        list.writeByte((byte) 90);
        list.writeInt(gold);
        list.writeByte((byte) count);
        list.writeInt(100);
        return list;
    }

    /** Equipment at level 0 that can be punched, mosaicked or refined. */
    private static void equipment(PacketBuffer body, long id, String description) {
        item(body, 0, id, 1);
        body.writeByte((byte) 0);
        body.writeBoolean(true);
        body.writeString(description);
    }

    @Test(timeout = 60000)
    public void punchSendsTheItemAndCatalystsAndShowsTheResult() throws Exception {
        GameCanvas game = Booted.onMap();
        PacketBuffer list = open(game, 20110, 68, 0, 1000, 3);
        equipment(list, 101, "Sword");
        equipment(list, 102, "Axe");
        item(list, 2, 201, 2);
        list.writeByte((byte) 10);   // catalyst bonus
        list.writeString("Catalyst");
        reply(22001, list);
        press(-5, '1');               // place the sword
        press(-4, -5, '1');           // a second item to punch: refused
        shows(game, "Thiết bị khoan chỉ có thể đặt một");
        press(-5);
        press(-4, -5, '1', -5, '1');  // two catalysts
        press(-5, '2');               // punch: the price asked
        shows(game, "Khoan chi phí:100");
        press(-5);
        PacketBuffer punch = Booted.request(12002);
        assertEquals(101, punch.readLong());
        assertEquals(2, punch.readByte());
        assertEquals(201, punch.readLong());
        assertEquals(201, punch.readLong());
        code(22002, 2);
        shows(game, "khoan thành công");
        press(-5, -7);
        waitState(game, 30);
    }

    @Test(timeout = 60000)
    public void mosaicSendsItsItemsAndTheNextMosaicCostsTheNextPrice() throws Exception {
        GameCanvas game = Booted.onMap();
        PacketBuffer list = open(game, 20112, 69, 1, 300, 3);
        equipment(list, 301, "Sword");
        item(list, 1, 401, 2);
        list.writeString("Gem");
        item(list, 2, 501, 1);
        list.writeByte((byte) 20);
        list.writeString("Catalyst");
        reply(22001, list);
        press(-5, '1', -4, -5, '1', -4, -5, '1');  // the sword, a gem, the catalyst
        press(-5, '2');
        PacketBuffer mosaic = Booted.request(12003);
        assertEquals(301, mosaic.readLong());
        assertEquals(401, mosaic.readLong());
        assertEquals(1, mosaic.readByte());
        assertEquals(501, mosaic.readLong());
        code(22003, 3);
        shows(game, "Xin chúc mừng, khảm thành công.");
        press(-5, -3, -5, '1', -5, '2');  // the second gem: level 1 costs 2*2*100, gold is 200
        shows(game, "Mosaic là không đủ! Cần vàng400");
        press(-5, -7);
        waitState(game, 30);
    }

    @Test(timeout = 60000)
    public void refineSendsTheBladeAndCatalystsAndShowsTheResult() throws Exception {
        GameCanvas game = Booted.onMap();
        PacketBuffer list = open(game, 20113, 71, 2, 1000, 2);
        equipment(list, 111, "Blade");
        item(list, 2, 211, 2);
        list.writeByte((byte) 30);
        list.writeString("Catalyst");
        reply(22001, list);
        press(-5, '1', -4, -5, '1', -5, '1');  // the blade, two catalysts
        press(-5, '2');
        shows(game, "Tiêu thụ vàng tinh chế, các mặt hàng sẽ100");
        press(-5);
        PacketBuffer refine = Booted.request(12005);
        assertEquals(111, refine.readLong());
        assertEquals(2, refine.readByte());
        assertEquals(211, refine.readLong());
        assertEquals(211, refine.readLong());
        code(22005, 3);
        shows(game, "Xin chúc mừng, tinh chế các thành công!");
        assertEquals("the rate of level 1", 10, get(game.getRefineScreen(), "successRate"));
        assertEquals("gold less the 100 paid", 900, get(game.getRefineScreen(), "gold"));
        press(-5, -7);
        waitState(game, 30);
    }

    @Test(timeout = 60000)
    public void inscriptionSendsTheEquipmentCharmStoneAndText() throws Exception {
        GameCanvas game = Booted.onMap();
        Booted.receive(22008, new PacketBuffer(0));
        Booted.request(12006);
        PacketBuffer list = new PacketBuffer(0);
        list.writeInt(0);
        list.writeByte((byte) 3);
        item(list, 0, 601, 1);
        list.writeInt(500);          // the price of inscribing it
        list.writeString("Armour");
        item(list, 2, 701, 1);
        list.writeString("Stone");
        item(list, 1, 801, 1);
        list.writeString("Charm");
        reply(22006, list);
        waitState(game, 82);
        press(-5, '1', -4, -5, '1', -4, -5, '1');  // the armour, the stone, the charm
        press(-2, -2, -2, -2, -5);                 // down to the text field: the text box
        CommandListener form = game.gameClient.inputForm;  // the text typed, then confirmed
        ((TextField) get(form, "firstField")).setString("Hero");
        form.commandAction((Command) get(form, "confirmCommand"), (Displayable) form);
        press(-6, '1');                            // inscribe: the price asked
        shows(game, "Ξ khắc chi phí thiết bị các nhu cầu:500");
        press(-5);
        PacketBuffer record = Booted.request(12007);
        assertEquals(601, record.readLong());
        assertEquals(801, record.readLong());
        assertEquals(701, record.readLong());
        assertEquals("Hero", record.readString());
        code(22007, 0);
        shows(game, "Văn bản ghi thành công!");
        assertEquals("the inscribed item's text is asked for", 601, Booted.request(10717).readLong());
        PacketBuffer text = new PacketBuffer(0);
        text.writeString("Hero's armour");
        reply(20717, text);
        press(-5, -7);
        waitState(game, 30);
    }

    /** A gem as the synthesis list reads it: its kind and level after the count and icon. */
    private static void gem(PacketBuffer body, long id, int count, int kind) {
        body.writeByte((byte) 2);
        body.writeLong(id);
        body.writeByte((byte) count);
        body.writeByte((byte) 0);    // icon
        body.writeShort((short) kind);
        body.writeByte((byte) 10);
        body.writeString("Gem " + kind);
    }

    @Test(timeout = 60000)
    public void gemSynthesisSendsFourGemsOfOneKindTheStoneAndCharm() throws Exception {
        GameCanvas game = Booted.onMap();
        Booted.receive(23001, new PacketBuffer(0));
        Booted.request(13002);
        PacketBuffer list = new PacketBuffer(0);
        list.writeByte((byte) 4);
        item(list, 0, 901, 1);
        list.writeString("Stone");
        list.writeByte((byte) 1);    // the charm: its rate before the id
        list.writeByte((byte) 10);
        list.writeLong(902);
        list.writeByte((byte) 1);
        list.writeByte((byte) 0);
        list.writeString("Charm");
        gem(list, 903, 4, 7);
        gem(list, 904, 1, 8);
        reply(23002, list);
        waitState(game, 83);
        press(-5, '1', -4, -5, '1');                    // the stone, the charm
        press(-4, -5, '1', -5, '1', -5, '1', -4, -5, '1');  // three gems of kind 7, one of 8
        press(-5, '2');
        shows(game, "Đá quý là tất cả cùng loại phải được tổng hợp!");
        press(-5, -3, -3, -3, -3, -2, -4, -5, '1');     // take the kind 8 gem out
        press(-4, -4, -4, -5, '1', -5, '2');            // the fourth of kind 7
        shows(game, "Cho dù tiếp tục không?");
        press(-5);
        PacketBuffer synthesis = Booted.request(13003);
        for (int i = 0; i < 4; i++) {
            assertEquals(903, synthesis.readLong());
        }
        assertEquals(901, synthesis.readLong());
        assertEquals(902, synthesis.readLong());
        PacketBuffer result = new PacketBuffer(0);
        result.writeByte((byte) 0);
        result.writeLong(905);       // the new gem
        result.writeByte((byte) 1);
        result.writeByte((byte) 0);
        result.writeShort((short) 9);
        result.writeByte((byte) 20);
        result.writeString("Gem 9");
        reply(23003, result);
        shows(game, "Đá tổng hợp thành công");
        Object[] items = (Object[]) get(game.getGemSynthesisScreen(), "items");
        assertEquals(5, items.length);
        assertEquals("the new gem shows", true, get(items[4], "visible"));
        press(-5, -7);
        waitState(game, 30);
    }

    @Test(timeout = 60000)
    public void copperForgeRefinesEscortsAndCastsTheAmountsTyped() throws Exception {
        GameCanvas game = Booted.onMap();
        PacketBuffer open = new PacketBuffer(0);
        open.writeInt(100);          // ore
        open.writeShort((short) 5);  // ingots
        reply(20216, open);
        waitState(game, 81);
        press('4', '0', '0', '0', '0', -5);  // more ore than a short holds: refused, nothing sent
        shows(game, "Lưu trữ để hạn chế số lượng phôi đồng");
        assertNull(Booted.stub.lastRequest(10217));
        press(-5, '#', '#', '#', '#', '#');  // '#' takes the digits back
        press('2', '5', -5);         // the screen shows the ingots 25 ore make: 2
        assertEquals(25, Booted.request(10217).readShort());
        code(20217, 0);
        shows(game, "Tinh luyện đồng thỏi thành công!");
        assertEquals("ore", 80, get(game.getRefineScreen2(), "itemCount"));
        assertEquals("ingots", (short) 7, get(game.getRefineScreen2(), "quantity"));
        press(-5);

        PacketBuffer cast = new PacketBuffer(0);
        cast.writeShort((short) 7);
        reply(20223, cast);
        press('3', -5);
        assertEquals(3, Booted.request(10220).readShort());
        code(20220, 0);
        shows(game, "Đúc thành công tiền!");
        assertEquals("ingots", (short) 4, get(game.getRefineScreen2(), "quantity"));
        press(-5);

        PacketBuffer escort = new PacketBuffer(0);
        escort.writeShort((short) 4);
        reply(20218, escort);
        press('6', '0', -5);
        shows(game, "Đi theo hộ tống tối đa là 50 thỏi đồng một lần!");
        press(-5, '#', -5);
        assertEquals(6, Booted.request(10219).readShort());
        code(20219, 0);
        shows(game, "Biaoju bắt đầu con đường!");
        assertEquals(30, game.getSystemState2());
        press(-5);
    }
}
