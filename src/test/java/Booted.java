import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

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

            game = enter(waitForState(2, 60000));       // main menu
            return game;
        } catch (Throwable e) {
            failed = e;
            throw e instanceof Exception ? (Exception) e : new RuntimeException(e);
        }
    }

    /** From the main menu, as a new user: start game (account, area, server), a new role, the map. */
    private static GameCanvas enter(final GameCanvas canvas) throws Exception {
        canvas.repaint();                               // a paint that threw left the loop waiting for one
        Thread.sleep(500);
        long end = System.currentTimeMillis() + 30000;
        do {                                            // start game: account, area, server (a key the
            onEventThread(() -> canvas.keyPressed(-5)); // menu took before it was ready, under load, again)
            for (int i = 0; i < 50 && canvas.getSystemState2() == 2; i++) {
                Thread.sleep(100);
            }
        } while (canvas.getSystemState2() == 2 && System.currentTimeMillis() < end);
        waitForState(6, 60000);                         // a new user has no role: role create
        onEventThread(() -> canvas.keyPressed(-6));     // create it
        waitForState(5, 60000);                         // role select
        onEventThread(() -> canvas.keyPressed(-5));     // enter with the role
        waitForState(30, 60000);                        // the map
        Thread.sleep(1000);
        return canvas;
    }

    /** The game on the map with no dialog open and nothing asked of the stand-in yet. */
    static GameCanvas onMap() throws Exception {
        GameCanvas canvas = start();
        java.lang.reflect.Field visible = canvas.dialogBox.getClass().getDeclaredField("visible");
        visible.setAccessible(true);
        visible.setBoolean(canvas.dialogBox, false);    // whatever a test left open
        if (canvas.gameplayScene == null || !canvas.gameClient.isConnected()) {
            stub.answer(new FileReader("stubs/login.script"));   // a test left it off the map or
            onEventThread(() -> {                       // unconnected: log out to a new main menu, as
                canvas.accountScreen = null;                // the system menu's "log out" does, and in
                if (canvas.networkReady) {              // again the way the start goes
                    canvas.gameClient.reconnect();
                } else {
                    canvas.setSystemState((byte) 2);
                }
            });
            enter(canvas);
        } else if (canvas.getSystemState2() != 30) {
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

    /** A reply body, each field written as the client's reader reads it (Byte, Short, Integer, Long, String, Boolean). */
    static PacketBuffer body(Object... fields) {
        PacketBuffer body = new PacketBuffer(0);
        for (Object field : fields) {
            if (field instanceof Byte) {
                body.writeByte((Byte) field);
            } else if (field instanceof Short) {
                body.writeShort((Short) field);
            } else if (field instanceof Integer) {
                body.writeInt((Integer) field);
            } else if (field instanceof Long) {
                body.writeLong((Long) field);
            } else if (field instanceof Boolean) {
                body.writeBoolean((Boolean) field);
            } else if (field instanceof byte[]) {
                body.writeBytes((byte[]) field);
            } else {
                body.writeString((String) field);
            }
        }
        return body;
    }

    static Byte b(int value) {
        return (byte) value;
    }

    static Short s(int value) {
        return (short) value;
    }

    /** Keys as a user presses them, one after another. */
    static void press(int... keys) throws InterruptedException {
        for (final int key : keys) {
            onEventThread(() -> {
                game.keyPressed(key);
                game.keyReleased(key);
            });
            Thread.sleep(50);
        }
    }

    /** A key held down for a while (an arrow walks while it is held), then let go. */
    static void hold(final int key, long millis) throws InterruptedException {
        onEventThread(() -> game.keyPressed(key));
        Thread.sleep(millis);
        onEventThread(() -> game.keyReleased(key));
        Thread.sleep(50);
    }

    /** A key held down until what it starts shows (fails after 10 s), then let go. */
    static void hold(final int key, java.util.function.BooleanSupplier shown) throws InterruptedException {
        onEventThread(() -> game.keyPressed(key));
        long end = System.currentTimeMillis() + 10000;
        while (!shown.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        onEventThread(() -> game.keyReleased(key));
        assertTrue("held key " + key + ": nothing shown", shown.getAsBoolean());
    }

    /** Runs a key event where the host runs it: on the display's event thread, between paints. */
    private static void onEventThread(final Runnable event) throws InterruptedException {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        GameCanvas.getInstance().gameClient.getDisplay().callSerially(() -> {
            try {
                event.run();
            } finally {
                done.countDown();
            }
        });
        if (!done.await(5, java.util.concurrent.TimeUnit.SECONDS)) {
            fail("the key was not handled");
        }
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

    /** The text one frame of the game draws, as the user reads it on the phone. */
    static String screenText() {
        return drawn().all.toString();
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

    /** What a paint of the game draws as text: each drawString with its x, and all of it with drawChar in order. */
    static final class Screen extends J2SEDisplayGraphics {
        final List<String> texts = new ArrayList<String>();
        final List<Integer> xs = new ArrayList<Integer>();

        Screen(J2SEMutableImage image) {
            super(clipped(image), image);
        }

        private static Graphics2D clipped(J2SEMutableImage image) {
            Graphics2D g = (Graphics2D) image.getImage().getGraphics();
            g.setClip(0, 0, image.getWidth(), image.getHeight());
            return g;
        }

        final StringBuffer all = new StringBuffer();

        public void drawString(String text, int x, int y, int anchor) {
            texts.add(text);
            xs.add(x);
            all.append(text).append('\n');
            super.drawString(text, x, y, anchor);
        }

        public void drawChar(char c, int x, int y, int anchor) {
            all.append(c);
        }

        /** The x at which this text was drawn, or null. */
        Integer xOf(String text) {
            int i = texts.indexOf(text);
            return i < 0 ? null : xs.get(i);
        }
    }

    /** One paint of the game's screen, as the device paints it. */
    static Screen drawn() {
        Screen screen = new Screen(new J2SEMutableImage(game.getWidth(), game.getHeight()));
        game.paint(screen);
        return screen;
    }

    /** Chooses the command with this label on a form, as its soft key does. */
    static void command(Displayable form, String label) throws Exception {
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(form)) {
            if (((Command) command).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(form)).commandAction((Command) command, form);
                return;
            }
        }
        fail("no command " + label);
    }

    private Booted() {
    }
}
