import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import cn.jalbevik.mgup.client.PacketBuffer;
import cn.jalbevik.mgup.client.ProtocolBase;
import cn.jalbevik.mgup.client.ResponseListener;
import unnamed.GameCanvas;

/**
 * The one headless start that the job tests share (one JVM, one MicroEmulator): MGUPMidlet runs
 * under org.microemu.app.Headless against the stand-in server, and a new user's "start game" takes
 * it through an account, an area, a server and a new role into the map. Each test class gets the
 * game back on the map with no dialog open; replies are handed to the MIDlet's ResponseListener,
 * and the requests the client sent are read back from the stand-in.
 */
public final class Booted {
    static StubGameServer stub;
    private static GameCanvas game;
    private static Throwable failed;

    static GameCanvas waitForState(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        GameCanvas canvas;
        while (((canvas = GameCanvas.getInstance()) == null || canvas.getSystemState2() != state)
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNotNull("GameCanvas was never made", canvas);
        assertEquals("system state", state, canvas.getSystemState2());
        return canvas;
    }

    /** The started game; the first call starts it (main menu -> account, area, server, new role -> map). */
    static synchronized GameCanvas start() throws Exception {
        if (failed != null) {
            fail("the start did not reach the map: " + failed);
        }
        if (game != null) {
            return game;
        }
        try {
            File home = Files.createTempDirectory("mgup-home").toFile();
            System.setProperty("user.home", home.getPath());
            stub = new StubGameServer(0, new FileReader("stubs/login.script"));
            new Thread(stub).start();
            StartSetting.write(new File(home, ".microemulator/suite-null"), stub.getPort());
            org.microemu.app.Headless.main(new String[] {"--rms", "file", "--usesystemclassloader",
                "--propertiesjad", "mgup.jad", "cn.jalbevik.mgup.client.MGUPMidlet"});

            GameCanvas canvas = waitForState(2, 60000); // main menu
            Thread.sleep(500);
            long end = System.currentTimeMillis() + 30000;
            do {                                        // start game: account, area, server (a key the
                canvas.keyPressed(-5);                  // menu took before it was ready, under load, again)
                for (int i = 0; i < 50 && canvas.getSystemState2() == 2; i++) {
                    Thread.sleep(100);
                }
            } while (canvas.getSystemState2() == 2 && System.currentTimeMillis() < end);
            waitForState(6, 60000);                     // a new user has no role: role create
            canvas.keyPressed(-6);                      // create it
            waitForState(5, 60000);                     // role select
            canvas.keyPressed(-5);                      // enter with the role
            waitForState(30, 60000);                    // the map
            Thread.sleep(1000);
            game = canvas;
            return game;
        } catch (Throwable e) {
            failed = e;
            throw e instanceof Exception ? (Exception) e : new RuntimeException(e);
        }
    }

    /** The game on the map with no dialog open and nothing asked of the stand-in yet. */
    static GameCanvas onMap() throws Exception {
        GameCanvas canvas = start();
        java.lang.reflect.Field visible = canvas.dialogBox.getClass().getDeclaredField("visible");
        visible.setAccessible(true);
        visible.setBoolean(canvas.dialogBox, false);    // whatever a test left open
        if (canvas.getSystemState2() != 30) {
            canvas.setSystemState((byte) 30);
        }
        java.lang.reflect.Method clear = Class.forName("unnamed.NoticeQueue").getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);                             // notices left queued (F2 on the map shows them)
        GameCanvas.sceneBusy = false;                   // a reply a test left unanswered
        stub.forget();
        canvas.repaint();                               // a paint that threw on the screen left before
        int frame = GameCanvas.frameCounter;            // (the account screen) stops the loop till the next
        long end = System.currentTimeMillis() + 10000;
        while (GameCanvas.frameCounter == frame && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return canvas;
    }

    /** A reply as the socket hands it to the MIDlet's listener. */
    static void receive(int type, PacketBuffer body) {
        new ResponseListener(ProtocolBase.getMidlet()).dispatch(new PacketBuffer(type, body.getData()));
    }

    /** Keys as a user presses them, one after another. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            game.keyPressed(key);
            game.keyReleased(key);
            Thread.sleep(50);
        }
    }

    /** A key held down for a while (an arrow walks while it is held), then let go. */
    static void hold(int key, long millis) throws InterruptedException {
        game.keyPressed(key);
        Thread.sleep(millis);
        game.keyReleased(key);
        Thread.sleep(50);
    }

    /** The last request of this type the client sent since onMap(), ready to read; fails after 5 s. */
    static PacketBuffer request(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        PacketBuffer request;
        while ((request = stub.lastRequest(type)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotNull("request " + type + " was not sent", request);
        return request;
    }

    /** The text one frame of the game draws (drawString, drawChar), as the user reads it on the phone. */
    static String screenText() {
        final StringBuffer text = new StringBuffer();
        int width = GameCanvas.getScreenWidth();
        int height = GameCanvas.getScreenHeight();
        java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D drawn = frame.createGraphics();
        drawn.setClip(0, 0, width, height);
        game.paint(new org.microemu.device.j2se.J2SEDisplayGraphics(drawn,
                (org.microemu.device.MutableImage) javax.microedition.lcdui.Image.createImage(width, height)) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
            }

            public void drawChar(char c, int x, int y, int anchor) {
                text.append(c);
            }
        });
        return text.toString();
    }

    /** The open dialog's title and text as the user reads them (its wrapped lines joined back), or null. */
    static String dialogText() throws Exception {
        if (!game.dialogBox.isVisible()) {
            return null;
        }
        StringBuffer text = new StringBuffer();
        java.lang.reflect.Field title = game.dialogBox.getClass().getDeclaredField("title");
        java.lang.reflect.Field lines = game.dialogBox.getClass().getDeclaredField("lines");
        title.setAccessible(true);
        lines.setAccessible(true);
        text.append(title.get(game.dialogBox)).append(": ");
        for (String line : (String[]) lines.get(game.dialogBox)) {
            text.append(line);
        }
        return text.toString().replace('\u5172', ' ');  // UiDraw.wrapText keeps a space as U+5172
    }

    private Booted() {
    }
}
