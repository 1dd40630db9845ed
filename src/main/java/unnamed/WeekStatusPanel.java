package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The week status panel (state 70) GameCanvas routes paint and keys to. Nothing fills it yet: it
 * draws nothing over the cleared screen, and its back key returns to the map like the other screens.
 */
public final class WeekStatusPanel {
    public final void paint(Graphics g) {
    }

    public final void keyPressed(int key) {
        if (key == -7) {
            GameCanvas.getInstance().setSystemState((byte) 30);
        }
    }
}
