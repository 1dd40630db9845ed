import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.io.StringReader;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.Encrypter;
import cn.jalbevik.mgup.client.PacketBuffer;
import cn.jalbevik.mgup.client.ProtocolBase;
import unnamed.GameCanvas;
import unnamed.KeyCodeMap;
import unnamed.SaveData;

/**
 * The login screens, from the map: log out to the main menu, then what a user does there (log in
 * or register, pick an area, a server and a role; the key map; the settings), and back into the
 * map with a real entry (role select -> enter), so that the other classes find the game on it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginScreensTest {
    private static final String OK = "X\u00e1c \u0111\u1ecbnh";

    private static String role(long id, String name, int level) {
        return "long " + id + "\nstring " + name + "\nbyte 0\nbyte " + level
            + "\nbyte 0\nbyte 0\nbyte 0\nbyte 0\nboolean false\nboolean false\nbyte 0\n"
            + "byte 0\nbyte 0\nbyte 0\nbyte 0\nbyte 0\nbyte 0\nboolean false\n";
    }

    @After
    public void defaultScript() throws Exception {
        if (Booted.stub != null) {
            Booted.stub.answer(new FileReader("stubs/login.script"));
        }
    }

    private static GameCanvas toMainMenu() throws Exception {
        final GameCanvas game = Booted.onMap();
        game.accountScreen = null;                       // as a map entry leaves it, whatever a test left
        game.dialogBox.show(null, "log out?", (byte) 62);  // the system menu's "log out"
        Booted.press(-5);
        return Booted.waitForState(2, 10000);
    }

    /** The main menu's second entry: the account screen, its first field chosen. */
    private static void toAccount() throws Exception {
        Booted.press(-2, -5);
        Booted.waitForState(9, 5000);
        Booted.press(-1, -1, -1);
    }

    /** From role create: create a role and enter the map with it. */
    private static void createAndEnter() throws Exception {
        Booted.waitForState(6, 20000);
        Booted.press(-6);
        Booted.waitForState(5, 10000);
        Booted.press(-5);
        Booted.waitForState(30, 20000);
    }

    private static Form form() {
        return (Form) Display.getDisplay(ProtocolBase.getMidlet()).getCurrent();
    }

    private static void type(String text) {
        Form form = form();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(text);
                return;
            }
        }
    }

    /** Log in with a typed name and password; two areas and two servers, the chosen ones asked for by id; the roles with their levels, created, deleted and entered. */
    @Test(timeout = 120000)
    public void a1AreasServersAndRolesAreListedChosenCreatedDeletedAndEntered() throws Exception {
        toMainMenu();
        Booted.stub.answer(new StringReader("on 2006\nreply 2506\nbyte 2\n"
            + "long 2001\nstring NorthernHighlands\nbyte 0\nstring Open\n"
            + "long 2002\nstring SouthernLowlands\nbyte 1\nstring Open\n"
            + "on 2008\nreply 2508\nbyte 2\n"
            + "long 3001\nstring FirstServerOfTheSouth\nstring 127.0.0.1\nint $PORT\nstring Open\n"
            + "long 3002\nstring SecondServerOfTheSouth\nstring 127.0.0.1\nint $PORT\nstring Open\n"
            + "on 10001\nreply 20001\nbyte 2\n" + role(11, "Alice", 25) + role(12, "Bob", 40)
            + "on 10003\nreply 20003\nbyte 5\n"));
        toAccount();
        Booted.press(-5);                            // the name, then the password
        type("alice1");
        Booted.command(form(), OK);
        Booted.press(-2, -5);
        type("secret1");
        Booted.command(form(), OK);
        Booted.press(-6);                            // log in
        PacketBuffer login = Booted.request(2004);
        assertEquals("alice1", login.readString());
        assertEquals(new Encrypter().encrypt("secret1"), login.readString());
        Booted.waitForState(3, 20000);
        Booted.Screen areas = Booted.drawn();
        assertTrue(areas.texts.contains("NorthernHighlands"));
        assertTrue(areas.texts.contains("SouthernLowlands"));
        Booted.press(-2);
        Integer before = Booted.drawn().xOf("SouthernLowlands");
        Booted.Screen after = Booted.drawn();
        assertNotEquals("the chosen name scrolls", before, after.xOf("SouthernLowlands"));
        assertEquals("the other stays", Integer.valueOf(25), after.xOf("NorthernHighlands"));
        Booted.press(-5);
        assertEquals(2002L, Booted.request(2008).readLong());

        Booted.waitForState(4, 10000);
        Booted.Screen servers = Booted.drawn();
        assertTrue(servers.texts.contains("FirstServerOfTheSouth"));
        assertTrue(servers.texts.contains("SecondServerOfTheSouth"));
        Booted.press(-2, -5);
        assertEquals(3002L, Booted.request(2014).readLong());

        Booted.waitForState(5, 20000);
        assertTrue(Booted.drawn().texts.contains("Alice  Lv25"));
        Booted.press(-4);
        assertTrue(Booted.drawn().texts.contains("Bob  Lv40"));

        Booted.press(-4, -5);                        // the third place is empty: create a role
        Booted.waitForState(6, 5000);
        Booted.press(-5);                            // its name
        type("");
        Booted.command(form(), OK);
        assertEquals("T\u00ean l\u00e0 sai: kh\u00f4ng \u00edt h\u01a1n hai!", ((ImageItem) form().get(0)).getLabel());
        type("Carol");
        Booted.command(form(), OK);
        Booted.press(-6);
        PacketBuffer create = Booted.request(10002);
        create.readLong();
        create.readLong();
        create.readByte();
        create.readByte();
        assertEquals("Carol", create.readString());
        Booted.waitForState(5, 10000);

        Booted.press(-3, -3, 35, -5);                // Alice: delete, confirm
        PacketBuffer delete = Booted.request(10003);
        delete.readLong();
        assertEquals(11L, delete.readLong());
        Thread.sleep(500);
        assertFalse(Booted.drawn().texts.contains("Alice  Lv25"));

        Booted.press(-4, -5);                        // enter with Bob
        assertEquals(12L, Booted.request(2).readLong());
        Booted.waitForState(30, 20000);
    }

    /** Register from the account screen: 2002, then the login 2004, each with the name and the MD5 of the password. */
    @Test(timeout = 120000)
    public void b1RegisterThenLogInSendTheNameAndThePasswordDigest() throws Exception {
        toMainMenu();
        toAccount();
        Booted.press(-2, -2, -2, -4, -5);            // the register button, beside login
        long end = System.currentTimeMillis() + 10000;
        while (!(Display.getDisplay(ProtocolBase.getMidlet()).getCurrent() instanceof Form)
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Form form = form();
        ((TextField) form.get(0)).setString("newbie7");
        ((TextField) form.get(1)).setString("pass99");
        Booted.command(form, OK);
        String digest = new Encrypter().encrypt("pass99");
        PacketBuffer register = Booted.request(2002);
        assertEquals("newbie7", register.readString());
        assertEquals(digest, register.readString());
        PacketBuffer login = Booted.request(2004);
        assertEquals("newbie7", login.readString());
        assertEquals(digest, login.readString());

        Booted.waitForState(3, 20000);               // the one area, its one server, no role yet
        Booted.drawn();
        Booted.press(-5);
        Booted.waitForState(5, 20000);
        Booted.press(-5);
        createAndEnter();
    }

    /** Recorded keys and changed settings are saved on exit; a restart maps the keys and shows the settings. */
    @Test(timeout = 120000)
    public void c1KeyMapAndSettingsAreSavedOnExitAndComeBackOnRestart() throws Exception {
        GameCanvas game = toMainMenu();
        String keyMap = "- Ch\u00e0o m\u1eebng \u0111\u1ebfn v\u1edbi c\u00e1c ph\u00edm ch\u1ee9c n\u0103ng th\u00edch \u1ee9ng -";
        Booted.hold('0', () -> Booted.drawn().texts.contains(keyMap));   // a key held 2 s: the key map
        Booted.press('Z');                           // past the first prompt
        for (char c = 'A'; c <= 'S'; c++) {
            Booted.press(c);
        }
        int[] keys = game.gameClient.loginData.stats;
        assertEquals('A', keys[0]);
        assertEquals(8, keys[7]);                    // not asked: its default
        assertEquals('S', keys[19]);

        Booted.press(-2, -2, -2, -2, -2, -5);        // settings
        Booted.press(-2, -2, -2);                    // the equipment effect
        boolean effect = game.gameClient.loginData.flags[7];
        String shown = Booted.drawn().texts.get(Booted.drawn().texts.indexOf("Thi\u1ebft b\u1ecb hi\u1ec7u qu\u1ea3") + 1);
        Booted.press(-5);
        Booted.Screen toggled = Booted.drawn();
        assertNotEquals(shown, toggled.texts.get(toggled.texts.indexOf("Thi\u1ebft b\u1ecb hi\u1ec7u qu\u1ea3") + 1));
        Booted.press(-2);                            // full screen
        int height = game.getHeight();
        Booted.press(-5);
        Booted.Screen full = Booted.drawn();
        assertEquals("M\u01a1\u0309", full.texts.get(full.texts.indexOf("Full Screen") + 1));
        assertNotEquals(height, game.getHeight());

        game.gameClient.onDestroy();                 // exit
        SaveData restarted = new SaveData();         // the start: GameMain.init
        restarted.load();
        KeyCodeMap.initKeyMap(restarted.stats);
        assertEquals(-1, KeyCodeMap.mapKeyCode('A'));
        assertEquals('9', KeyCodeMap.mapKeyCode('S'));
        assertEquals(!effect, restarted.flags[7]);
        assertTrue(restarted.flags[8]);

        Booted.press(-5, -1, -5, -7);                // the settings as they were, no key map
        KeyCodeMap.initKeyMap(game.gameClient.loginData.stats = new int[20]);
        game.gameClient.loginData.save();
        game.gameClient.reconnect();
        Booted.press(-2, -2, -5);                    // start game
        createAndEnter();
    }

    /** With music on, a town map of type 2 plays /mid/b.mid. */
    @Test(timeout = 60000)
    public void d1MusicOnATownMapPlaysItsTrack() throws Exception {
        GameCanvas game = Booted.onMap();
        assertNotNull(getClass().getResourceAsStream("/mid/b.mid"));
        game.gameClient.loginData.flags[10] = true;
        try {
            Booted.receive(1002, mapEntry((byte) 2));
            long end = System.currentTimeMillis() + 10000;
            while (game.audioPlayer == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertNotNull("no music", game.audioPlayer);
            assertEquals("/mid/b.mid", field(game.audioPlayer, "soundPath"));
            assertNotNull("the track did not open", field(game.audioPlayer, "player"));
        } finally {
            game.gameClient.loginData.flags[10] = false;
            if (game.audioPlayer != null) {
                game.audioPlayer.stop();
                game.audioPlayer = null;
            }
            Booted.receive(1002, mapEntry((byte) 0));
            Booted.waitForState(30, 10000);
        }
    }

    /** From the map, the password change (20497 with 0, its question, OK): "back" on the empty form returns to the map unsent. */
    @Test(timeout = 60000)
    public void e1PasswordChangeFormGoesBackWithoutSending() throws Exception {
        GameCanvas game = Booted.onMap();
        Booted.receive(20497, Booted.body(Booted.b(0)));
        long end = System.currentTimeMillis() + 5000;
        while (!game.dialogBox.isVisible() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(48, game.dialogBox.getType());
        Booted.press(-5);                            // OK: the form for the new password
        while (!(Display.getDisplay(ProtocolBase.getMidlet()).getCurrent() instanceof Form)
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("Thay \u0111\u1ed5i m\u1eadt kh\u1ea9u", form().getTitle());
        Booted.command(form(), "Quay tr\u1edf l\u1ea1i");   // back, the field empty
        end = System.currentTimeMillis() + 5000;
        while (Display.getDisplay(ProtocolBase.getMidlet()).getCurrent() != game && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("the map is shown again", game, Display.getDisplay(ProtocolBase.getMidlet()).getCurrent());
        Thread.sleep(500);                           // what the socket took is at the stand-in
        assertNull("a new password was sent", Booted.stub.lastRequest(10497));
        assertEquals(30, game.getSystemState2());
    }

    /** 1002 as the stand-in's script sends it, with this map type. */
    private static PacketBuffer mapEntry(byte mapType) {
        PacketBuffer entry = new PacketBuffer(0);
        entry.writeByte((byte) 0);
        entry.writeShort((short) 1);
        entry.writeShort((short) 1);
        entry.writeByte((byte) 6);
        entry.writeByte((byte) 7);
        entry.writeByte((byte) 0);
        entry.writeByte(mapType);
        for (int i = 0; i < 4; i++) {
            entry.writeShort((short) 100);
        }
        entry.writeInt(0);
        entry.writeInt(100);
        entry.writeByte((byte) 0);
        entry.writeBoolean(false);
        entry.writeByte((byte) 0);
        return entry;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
