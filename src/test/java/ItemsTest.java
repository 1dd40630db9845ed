import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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

    /** A reply body from its fields: Byte, Boolean, Short, Integer, Long or String, in order. */
    private static PacketBuffer body(Object... fields) {
        PacketBuffer body = new PacketBuffer(0);
        for (Object field : fields) {
            if (field instanceof Byte) {
                body.writeByte((Byte) field);
            } else if (field instanceof Boolean) {
                body.writeBoolean((Boolean) field);
            } else if (field instanceof Short) {
                body.writeShort((Short) field);
            } else if (field instanceof Integer) {
                body.writeInt((Integer) field);
            } else if (field instanceof Long) {
                body.writeLong((Long) field);
            } else {
                body.writeString((String) field);
            }
        }
        return body;
    }

    private static byte b(int value) {
        return (byte) value;
    }

    private static short s(int value) {
        return (short) value;
    }

    /** Hands a game-server reply to the client and waits until the game has read it. */
    private static void reply(int type, Object... fields) throws InterruptedException {
        GameCanvas.sceneBusy = true;                // the client waits for it, as after a request
        Booted.receive(type, body(fields));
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
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // a superclass's
            }
        }
        fail("no member " + name);
        return null;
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
        reply(20906, s(5), "Smith");
        assertEquals(43, game.getSystemState2());   // buy / sell / repair
        press('2');                          // sell: the bag's items
        assertEquals(1, Booted.request(10907).readByte());
        Object[] bag = { 2000, b(2), b(1), 601L, b(0), "Blade", b(0), false, true,
            b(3), b(1), 602L, 5, true, b(5), "Herb", b(0), b(4), b(0), b(5), b(0) };
        reply(20907, bag);
        assertEquals(44, game.getSystemState2());
        press(-5);
        assertDialog(36, "Thực sự muốn bán các mặt hàng?");
        press(-5);
        PacketBuffer sell = Booted.request(10903);
        assertEquals(601L, sell.readLong());
        assertEquals(1, sell.readByte());
        reply(20903, b(3), 601L, b(0), 2100);
        Object shop = game.getShopPage();
        assertNull(Array.get(read(shop, "items"), 0));
        assertEquals(2100, read(shop, "money"));

        press(-4);                                  // the stack
        Booted.press(-5, '#', '3', -5);             // its amount box (5 to start with, not drawn here): 3
        sell = Booted.request(10903);
        assertEquals(602L, sell.readLong());
        assertEquals(3, sell.readByte());
        reply(20903, b(3), 602L, b(2), 2400);

        press(-7, '3');                      // back; repair one item
        assertEquals(2, Booted.request(10907).readByte());
        reply(20907, bag);
        press(-5);
        PacketBuffer cost = Booted.request(10904);
        assertEquals(0, cost.readByte());
        assertEquals(601L, cost.readLong());
        reply(20904, b(1), 50);
        assertDialog(22, "Chi phí sửa chữa đơn:50");
        press(-5);
        PacketBuffer repair = Booted.request(10905);
        assertEquals(0, repair.readByte());
        assertEquals(601L, repair.readLong());
        reply(20905, b(3), 1950, b(0), 601L, "Blade, mended");
        assertDialog(19, "Sửa chữa thành công");
        assertEquals(1950, read(shop, "money"));
        press(-5, -7, -7);
        assertEquals(30, game.getSystemState2());
    }
}
