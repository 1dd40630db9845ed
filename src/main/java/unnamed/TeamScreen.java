package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The team screen (state 65) GameCanvas routes paint and keys to. Nothing fills it yet: it
 * draws nothing over the cleared screen, and its back key returns to the map like the other screens
 * (GameCanvas turns a tap on a soft key into that key).
 */
public final class TeamScreen {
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
