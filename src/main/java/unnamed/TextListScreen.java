package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The text list (state 40) GameCanvas routes paint and keys to. Nothing fills it yet: it
 * draws nothing over the cleared screen, and its back key returns to the map like the other screens
 * (GameCanvas turns a tap on a soft key into that key).
 */
public final class TextListScreen {
    public final void paint(Graphics g) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void keyPressed(int key) {
        if (key == -7) {
            GameCanvas.getInstance().setSystemState((byte) 30);
        }
    }
}
