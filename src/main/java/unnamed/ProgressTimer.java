/*
 * Countdown from construction time: update derives an eight-step level and sets finished once
 * duration passes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ProgressTimer {

    private long startTime;
    long duration = 5000L;
    long startedAt;
    byte level = 0;
    int count;
    boolean finished;
    Image icon;

    public ProgressTimer() {
        startTime = System.currentTimeMillis();
    }

    public final void update(long now) {
        long elapsed = now - startTime;
        // With the 5000 ms default each step is 625 ms, so 1300 ms elapsed gives 8 - 2 = 6.
        level = (byte) (8 - (elapsed / Math.max(1, duration >> 3)));
        if (elapsed >= duration) {
            finished = true;
        }
    }
}
