import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.PacketBuffer;
import unnamed.GameCanvas;
import unnamed.InputForm;

/**
 * The social screens as a user opens them from the map (option menu, its (3) social menu, (*)
 * messages): mail, friends, relations, teams, gang, missions, ranking. Replies are handed to the
 * MIDlet's listener; the requests are read back from the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest {
    private static GameCanvas game;

    /** Waits until the game draws every one of the texts (a reply is read on the game's thread). */
    private static String shows(String... texts) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String screen;
        boolean all;
        do {
            Thread.sleep(100);
            screen = Booted.screenText().replace('\u5172', ' ');   // UiDraw.wrapText keeps a space as U+5172
            all = true;
            for (String text : texts) {
                all &= screen.contains(text);
            }
        } while (!all && System.currentTimeMillis() < end);
        for (String text : texts) {
            assertTrue(text + " is not on the screen:\n" + screen, screen.contains(text));
        }
        return screen;
    }

    /** Waits for the dialog and checks its text. */
    private static void dialogSays(String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (Booted.dialogText() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(text, Booted.dialogText());
    }

    private static void inState(int state) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (game.getSystemState2() != state && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("system state", state, game.getSystemState2());
    }

    /** From the map, the keys a user presses: the request they send, read from the stand-in. */
    private static PacketBuffer open(int request, int... keys) throws Exception {
        game = Booted.onMap();
        Booted.press(keys);
        return Booted.request(request);
    }

    private static Command command(InputForm form, String name) throws Exception {
        java.lang.reflect.Field field = InputForm.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Command) field.get(form);
    }

    /** (*) -> (2) e-mail asks for the inbox; a mail is read (no gold left from the one read before), answered and sent; the form refuses an empty recipient. */
    @Test(timeout = 60000)
    public void a1MailInboxReadReplyAndSend() throws Exception {
        open(10810, -6, '*', '2');
        inState(51);
        Booted.receive(20810, Booted.body(Booted.b(5), Booted.b(2), 7L, "Ann", Booted.b(0), "Hello", Booted.b(0), 8L, "Bob", Booted.b(1), "Trade", Booted.b(0)));
        shows("Hello", "Ann", "Trade", "Bob");

        Booted.press(-2, -5, '1');                          // Bob's mail, Menu, (1) View: it carries 500 gold
        assertEquals(8L, Booted.request(10812).readLong());
        Booted.receive(20812, Booted.body(Booted.b(3), "Bob", 22L, "Pay", true, 500L, Booted.b(0)));
        shows("Trade", "Pay", "500V\u00e0ng");
        Booted.press(-7, -1);                               // back to the list, Ann's mail

        Booted.press(-5, '1');                              // Menu, (1) View
        assertEquals(7L, Booted.request(10812).readLong());
        Booted.receive(20812, Booted.body(Booted.b(3), "Ann", 21L, "Come", false));
        shows("From:", "Ann", "Hello", "Come", "0V\u00e0ng");
        assertFalse("Bob's gold shows", shows("Come").contains("500V\u00e0ng"));

        Booted.press(-6, '2');                              // Menu, (2) extract: no money to take, nothing sent
        dialogSays("null: Ti\u1ec1n c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c tr\u00edch xu\u1ea5t l\u00e0 s\u1ed1 0!");
        assertEquals(null, Booted.stub.lastRequest(10811));
        Booted.press(-5);

        Booted.press(-6, '1');                              // Menu, (1) reply
        Booted.request(11034);
        Booted.receive(21034, Booted.body(Booted.b(1)));
        shows("Re:Hello", "Ann");

        Booted.press(-6, '2');                              // Menu, (2) edit: the form, its recipient cleared
        InputForm form = game.gameClient.inputForm;
        ((TextField) form.get(0)).setString(" ");
        form.commandAction(command(form, "confirmCommand"), form);
        assertEquals("T\u00ean v\u00e0 ch\u1ee9c danh kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!", ((ImageItem) form.get(0)).getLabel());
        form.commandAction(command(form, "backCommand"), form);

        Booted.press(-6, '1');                              // Menu, (1) send
        PacketBuffer mail = Booted.request(10808);
        assertEquals(0, mail.readByte());                   // to the sender's id
        assertEquals(21L, mail.readLong());
        assertEquals(0, mail.readByte());
        assertEquals("Re:Hello", mail.readString());
        assertEquals("Come", mail.readString());
        assertFalse(mail.readBoolean());                    // nothing attached
        Booted.receive(20808, Booted.body(Booted.b(1)));
        dialogSays("M\u1eb9o: G\u1eedi mail th\u00e0nh c\u00f4ng, c\u00e1c d\u00f2ng kh\u00e1c.");
        inState(30);
        Booted.press(-5);
    }

    /** Social (5): the friend list; a team invite (10426) gets the team text; remove (10421) takes the last friend off, the selection moves up. */
    @Test(timeout = 60000)
    public void b1FriendsListInviteAndRemove() throws Exception {
        open(10424, -6, '3', '5');
        inState(45);
        Booted.receive(20424, Booted.body(Booted.s(2), 0L, 31L, "Cid", Booted.b(1), Booted.s(3), true, 0L, 32L, "Dee", Booted.b(1), Booted.s(4), false));
        shows("Cid", "Dee");

        Booted.press(-6, '3');                              // Menu, (3) team up with Cid
        assertEquals(31L, Booted.request(10426).readLong());
        Booted.receive(20426, Booted.body(Booted.b(2)));
        dialogSays("M\u1eb9o: M\u1ed9t y\u00eau c\u1ea7u th\u00e0nh c\u00f4ng v\u00e0 ch\u1edd \u0111\u1ee3i cho b\u00e0i tr\u1ea3 l\u1eddi");
        Booted.press(-5);

        Booted.press(-2, -6, '6');                          // Dee, Menu, (6) remove
        assertEquals(32L, Booted.request(10421).readLong());
        Booted.receive(20421, Booted.body(Booted.b(1), 32L));
        dialogSays("M\u1eb9o: H\u1ee7y b\u1ecf b\u1ea1n b\u00e8 th\u00e0nh c\u00f4ng");
        Booted.press(-5);
        assertFalse(shows("Cid").contains("Dee"));
        Booted.stub.forget();
        Booted.press(-6, '3');                              // Menu, (3) team up: the selection moved up to Cid
        assertEquals(31L, Booted.request(10426).readLong());
        Booted.press(-7);
        inState(30);
    }

    /** Social (2): the relations list under the player's nickname; its help shows a rule in detail; the last apprentice cleaned up (10450), the selection moves up. */
    @Test(timeout = 60000)
    public void c1RelationsListAndDetail() throws Exception {
        open(10446, -6, '3', '2');
        inState(52);
        Booted.receive(20118, Booted.body(game.playerState.flags, "Brave"));   // the server tells the role its nickname
        Booted.receive(20446, Booted.body(Booted.b(3), 50, Booted.b(1), 0L, 41L, "Eve", true, Booted.s(1), 0L, 42L, "Fay", false));
        shows("Brave", "Eve", "Fay", "Th\u1ea1c s\u0129");

        Booted.press(-6, '6');                              // Menu, (6) help: the rules
        inState(63);
        Booted.press(-5);                                   // the first rule in detail
        inState(64);
        shows("Th\u1ea1c s\u0129 c\u00f3 th\u1ec3");
        Booted.press(-7, -7);
        inState(52);

        Booted.press(-2, -6, '4');                          // Fay, the last entry, Menu, (4) clean-up: she goes, the selection moves up to Eve
        assertEquals(42L, Booted.request(10450).readLong());
        Booted.receive(20450, Booted.body(Booted.b(1), 42L));
        dialogSays("null: Gateway clean-up th\u00e0nh c\u00f4ng");
        Booted.press(-5, -6, '3');                          // Menu, (3) team up with Eve
        assertEquals(41L, Booted.request(10426).readLong());
        Booted.press(-7);
        inState(30);
    }

    /** Social (4): the team list (10430); a team mate made a friend (10417) gets the friend text; leaving (10433). */
    @Test(timeout = 60000)
    public void d1TeamListFriendAndLeave() throws Exception {
        open(10430, -6, '3', '4');
        inState(42);
        Booted.receive(20430, Booted.body(Booted.b(1), Booted.b(0), Booted.b(2),
                game.playerState.timestamp, Booted.s(10), "Hero", Booted.b(0), Booted.b(0), Booted.s(100), Booted.s(100), Booted.s(100), Booted.s(100), Booted.b(0), true, Booted.b(0), "",
                51L, Booted.s(12), "Gus", Booted.b(0), Booted.b(0), Booted.s(100), Booted.s(100), Booted.s(100), Booted.s(100), Booted.b(0), false, Booted.b(0), ""));
        shows("Hero", "Gus");

        Booted.press(-2, -6, '4');                          // Gus, Menu, (4) friend
        PacketBuffer add = Booted.request(10417);
        assertEquals(1, add.readByte());
        assertEquals("Gus", add.readString());
        Booted.receive(20417, Booted.body(Booted.b(2)));
        dialogSays("M\u1eb9o: Th\u00eam b\u1ea1n b\u00e8 th\u00e0nh c\u00f4ng!");
        Booted.press(-5);

        Booted.press(-6, '5');                              // Menu, (5) leave the team
        Booted.request(10433);
        Booted.receive(20433, Booted.body(Booted.b(1)));
        dialogSays("M\u1eb9o: R\u1eddi b\u1ecf \u0111\u1ed9i th\u00e0nh c\u00f4ng");
        inState(30);
        Booted.press(-5);
    }

    /** Social (6): 10471 -> 20471 (3) opens the gang map, which asks its first page (10461): two gangs. */
    @Test(timeout = 60000)
    public void e1GangList() throws Exception {
        open(10471, -6, '3', '6');
        Booted.receive(20471, Booted.body(Booted.b(3)));
        assertEquals(1, Booted.request(10461).readByte());
        inState(75);
        Booted.receive(20461, Booted.body(Booted.b(1), Booted.b(1), Booted.b(2), 61L, "Wolves", "Kai", Booted.s(20), 62L, "Bears", "Lea", Booted.s(15)));
        shows("Wolves", "Bears");
        Booted.press(-7);
        inState(30);
    }

    /** Option menu (8): the mission list (10201) with two missions; one asked (10201 with its id) shows in detail. */
    @Test(timeout = 60000)
    public void f1MissionListAndDetail() throws Exception {
        PacketBuffer list = open(10201, -6, '8');
        assertEquals(0, list.readInt());
        assertEquals(-2, list.readByte());
        Booted.receive(20201, Booted.body(0, Booted.b(-2), Booted.b(0), Booted.b(0), false, Booted.b(2),
                101, Booted.b(1), "Wolves", Booted.b(3), Booted.b(0), "Ten wolves",
                102, Booted.b(3), "Herbs", Booted.b(5), Booted.b(1), "Five herbs",
                Booted.b(2), Booted.b(2), "View", Booted.b(1), Booted.b(3), "Back", Booted.b(-1), new byte[0]));
        inState(41);
        shows("Wolves[3]", "Herbs[5]", "(NV ch\u00ednh)", "Ho\u00e0n th\u00e0nh", "Ten wolves");

        Booted.press(-5);                                   // the first mission in detail
        PacketBuffer detail = Booted.request(10201);
        assertEquals(101, detail.readInt());
        assertEquals(-2, detail.readByte());
        assertEquals(1, detail.readByte());
        Booted.receive(20201, Booted.body(101, Booted.b(1), Booted.b(0), Booted.b(0), false, "Wolves", "Kill ten wolves by the gate", Booted.b(1), Booted.b(3), "Back", Booted.b(-1)));
        shows("Wolves", "Kill ten wolves");
        Booted.press(-7);
        inState(30);
    }

    /** Social (8) asks the ranking (10101): its kinds (21040), then a ranking in detail (20131). */
    @Test(timeout = 60000)
    public void g1RankingKindsAndDetail() throws Exception {
        open(10101, -6, '3', '8');
        Booted.receive(21040, Booted.body(Booted.b(2), Booted.b(0), "Level", "Top levels", 0, Booted.b(0), "Wealth", "Top money", 0));
        inState(84);
        shows("Level", "Top levels", "Wealth", "Top money");

        Booted.receive(20131, Booted.body(Booted.b(0), Booted.b(1), "Level", Booted.b(3), "No.", "Name", "Lv",
                Booted.b(2), 71L, true, "1", "Ivy", "30", 72L, false, "2", "Jon", "28"));
        inState(87);
        shows("Ivy", "Jon", "30");
        Booted.press(-7);
        inState(30);
    }
}
