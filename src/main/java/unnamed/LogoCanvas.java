/*
 * Shows a black screen with white wait text and zero to three trailing dots, animated by a
 * background thread. The constructor starts the thread, and run() repaints once a second and
 * advances dotTick until running is cleared. The first paint call also creates a LoadTask, passing
 * it this canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Logo / loading screen shown on startup.
 * Displays an animated wait text with trailing dots.
 */
public final class LogoCanvas extends Canvas implements Runnable {

    private short width;
    private short height;

    public GameMain app;

    private int dotTick;

    private String loadingText;

    /** Controls the animation loop. */
    public boolean running;

    private LoadTask animation;

    /**
     * Create the logo canvas and start the animation thread.
     */
    public LogoCanvas(GameMain mid) {
        app = null;
        loadingText = "Xin vui l\u00f2ng ch\u1edd";
        running = true;
        animation = null;

        app = mid;
        setFullScreenMode(app.loginData.flags[8]);

        width = (short) getWidth();
        height = (short) getHeight();

        // Clamp to at least 176x208, so on smaller screens the fill and text positions extend past
        // the visible area.
        width = (short) Math.max(176, width);
        height = (short) Math.max(208, height);

        new Thread(this).start();
    }

    /**
     * Paint the loading screen.
     */
    protected final void paint(Graphics g) {
        g.setFont(UiLayout.font);

        g.setClip(0, 0, width, height);

        g.setColor(0);
        g.fillRect(0, 0, width, height);

        g.setColor(0xFFFFFF);

        // Draw the wait text
        g.drawString(loadingText,
                (width >> 1) - UiLayout.fontWidth,
                height >> 1,
                Graphics.TOP | Graphics.LEFT);

        // Animate trailing dots
        for (int i = 0; i < dotTick % 4; i++) {
            // The dot count is dotTick % 4, cycling 0, 1, 2, 3. Dot i sits right after the text,
            // offset by i dot widths.
            g.drawString(".",
                    (width >> 1) - UiLayout.fontWidth
                            + UiLayout.font.stringWidth(loadingText)
                            + UiLayout.font.stringWidth(".") * i,
                    height >> 1,
                    Graphics.TOP | Graphics.LEFT);
        }

        // The null check means the LoadTask is created only once, on the first paint.
        if (animation == null) {
            animation = new LoadTask(this);
        }
    }

    public final void run() {
        while (running) {
            repaint();
            // The post-increment compares the old value. At 1000 the field briefly becomes 1001,
            // then resets to 0, so it never grows unbounded.
            if (dotTick++ >= 1000) {
                dotTick = 0;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        System.out.println("--拜拜--LogoCanvas--");
    }
}
