import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.PacketBuffer;
import unnamed.GameCanvas;
import unnamed.SaveData;

/**
 * The program starts in its host: MGUPMidlet runs headless under MicroEmulator with the setting
 * pointing at the stand-in server, shows the main menu, and a new user's "start game" takes it
 * through an account, an area, a server and a new role into the map.
 * The tests after the first use that one start (they run in name order): replies handed to the
 * MIDlet's ResponseListener reach the session, its dialogs and screens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private static GameCanvas started;

    private static GameCanvas started() {
        assertNotNull("the start did not reach the map", started);
        return started;
    }

    private static void receive(int type, PacketBuffer body) {
        Booted.receive(type, body);
    }

    @Test(timeout = 200000)
    public void a1StartsAndReachesTheMap() throws Exception {
        GameCanvas game = Booted.onMap();
        started = game;
        Thread.sleep(2000);
        assertEquals("the player stays on the map", 30, game.getSystemState2());
    }

    /** Game-server replies go through the queue to their handler; one nobody handles is passed over. */
    @Test(timeout = 20000)
    public void b1GameRepliesReachTheirHandlerPastAnUnknownOne() throws Exception {
        GameCanvas game = started();
        if (game.dialogBox.isVisible()) {
            game.keyPressed(-5);                    // the notice shown on entering the map
        }
        assertFalse(game.dialogBox.isVisible());
        PacketBuffer unknown = new PacketBuffer(0);
        unknown.writeInt(7);
        receive(29999, unknown);
        PacketBuffer noCard = new PacketBuffer(0);  // 20107 enter an instance: 1 = no card, buy one?
        noCard.writeByte((byte) 1);
        receive(20107, noCard);
        long end = System.currentTimeMillis() + 10000;
        while (!game.dialogBox.isVisible() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("20107 did not reach its handler", game.dialogBox.isVisible());
        assertEquals(29, game.dialogBox.getType());
        game.keyPressed(-7);                        // no
        assertFalse(game.dialogBox.isVisible());
        assertEquals(30, game.getSystemState2());
    }

    /** Login refusals (2504) show their dialog, whose confirm leads to the main menu or the account screen. */
    @Test(timeout = 20000)
    public void c1LoginRefusalsShowADialogThatLeadsBackToLogin() throws Exception {
        GameCanvas game = started();
        PacketBuffer refused = new PacketBuffer(0);
        refused.writeInt(9004);                     // refused, with the server's reason
        refused.writeString("No");
        receive(2504, refused);
        assertTrue(game.dialogBox.isVisible());
        assertEquals(5, game.dialogBox.getType());
        game.keyPressed(-5);
        assertFalse(game.dialogBox.isVisible());
        assertEquals(2, game.getSystemState2());   // main menu

        PacketBuffer wrongPassword = new PacketBuffer(0);
        wrongPassword.writeInt(9002);
        receive(2504, wrongPassword);
        assertEquals(4, game.dialogBox.getType());
        game.keyPressed(-5);
        assertEquals(9, game.getSystemState2());   // account: enter it again
    }

    /** A password change reply (2519) is told in a dialog; only success forgets the saved password. */
    @Test(timeout = 20000)
    public void d1PasswordChangeReplyForgetsThePasswordOnlyOnSuccess() throws Exception {
        GameCanvas game = started();
        game.gameClient.loginData.nickname = "old";
        PacketBuffer failed = new PacketBuffer(0);
        failed.writeByte((byte) 2);                 // old password wrong
        receive(2519, failed);
        assertTrue(game.dialogBox.isVisible());
        assertEquals(11, game.dialogBox.getType());
        assertEquals("old", game.gameClient.loginData.nickname);
        game.keyPressed(-5);
        assertFalse(game.dialogBox.isVisible());

        PacketBuffer changed = new PacketBuffer(0);
        changed.writeByte((byte) 0);
        receive(2519, changed);
        assertTrue(game.dialogBox.isVisible());
        assertEquals("", game.gameClient.loginData.nickname);
        game.keyPressed(-5);
    }

    /** The login data comes back from the record store; the password only when asked to keep it. */
    @Test(timeout = 20000)
    public void e1LoginDataComesBackFromTheRecordStore() {
        started();
        SaveData saved = new SaveData();
        saved.playerName = "acc";
        saved.nickname = "pw";
        saved.totalTime = 7L;
        saved.flags[10] = true;
        saved.stats[19] = -3;
        saved.loginCount = 4;
        saved.slotIds[3] = 12L;
        saved.slotGrids[3][2][7] = 99;
        saved.save();

        SaveData loaded = new SaveData();
        loaded.load();
        assertEquals("acc", loaded.playerName);
        assertEquals("", loaded.nickname);
        assertEquals(7L, loaded.totalTime);
        assertTrue(loaded.flags[10]);
        assertEquals(-3, loaded.stats[19]);
        assertEquals(5, loaded.loginCount);       // one more start
        assertEquals(12L, loaded.slotIds[3]);
        assertEquals(99, loaded.slotGrids[3][2][7]);

        saved.savePassword = true;
        saved.save();
        loaded = new SaveData();
        loaded.load();
        assertEquals("pw", loaded.nickname);
    }
}
