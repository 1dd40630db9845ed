import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.GameCanvas;

/**
 * The program starts in its host: MGUPMidlet runs headless under MicroEmulator with the setting
 * pointing at the stand-in server, shows the main menu, and a new user's "start game" takes it
 * through an account, an area, a server and a new role into the map.
 */
public class StartTest {

    private static GameCanvas waitForState(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        GameCanvas game;
        while (((game = GameCanvas.getInstance()) == null || game.getSystemState2() != state)
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNotNull("GameCanvas was never made", game);
        assertEquals("system state", state, game.getSystemState2());
        return game;
    }

    @Test(timeout = 120000)
    public void startsAndReachesTheMap() throws Exception {
        File home = Files.createTempDirectory("mgup-home").toFile();
        System.setProperty("user.home", home.getPath());
        StubGameServer stub = new StubGameServer(0, new FileReader("stubs/login.script"));
        new Thread(stub).start();
        StartSetting.write(new File(home, ".microemulator/suite-null"), stub.getPort());

        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--usesystemclassloader",
            "--propertiesjad", "mgup.jad", "cn.jalbevik.mgup.client.MGUPMidlet"});

        GameCanvas game = waitForState(2, 60000); // main menu
        Thread.sleep(500);
        game.keyPressed(-5);                        // start game: account, area, server
        waitForState(6, 60000);                     // a new user has no role: role create
        game.keyPressed(-6);                        // create it
        waitForState(5, 60000);                     // role select
        game.keyPressed(-5);                        // enter with the role
        waitForState(30, 60000);                    // the map
        Thread.sleep(3000);
        stub.close();
    }
}
