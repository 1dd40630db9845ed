package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A keyframe animation: a sequence of {@link Sprite} frames rendered in order.
 * Supports draw-by-bitmap-array, draw-by-image, copy, and reset.
 */
public final class Animation {
    /** The frame list; also allows index-based access. */
    protected Sprite[] frames = null;

    /** Current frame index during playback. */
    private byte frameIndex = 0;

    /** Countdown timer for current frame; -1 means not yet started. */
    private byte frameTimer = -1;

    /** Returns a shallow copy sharing the same frame array. */
    public final Animation copy() {
        Animation animation;
        (animation = new Animation()).frames = this.frames;
        return animation;
    }

    /**
     * Draw the current frame, picking the image sheet by the sprite's index into the given array.
     * Advances the frame timer; returns true when this frame just finished.
     */
    public final boolean drawAndAdvance(int x, int y, Image[] images, Graphics g) {
        boolean finished = false;
        if (this.isFinished()) {
            return false;
        }
        Sprite sprite = this.currentFrame();
        Image image = images[sprite.kind];
        for (int i = 0; i < sprite.frames.length; i++) {
            Frame f = sprite.frames[i];
            drawPart(x + f.offsetX, y + f.offsetY, image, f.srcX, f.srcY, f.width, f.height, g);
        }
        if (this.frameTimer == -1) {
            this.frameTimer = sprite.state;
        }
        if (this.frameTimer == 0) {
            this.frameIndex++;
            finished = true;
        }
        this.frameTimer--;
        return finished;
    }

    /** Draw using a fixed Image (all frames share the same sheet). */
    public final boolean drawAndAdvanceImage(int x, int y, Image image, Graphics g) {
        boolean finished = false;
        if (this.isFinished()) {
            return false;
        }
        Sprite sprite = this.currentFrame();
        for (int i = 0; i < sprite.frames.length; i++) {
            Frame f = sprite.frames[i];
            drawPart(x + f.offsetX, y + f.offsetY, image, f.srcX, f.srcY, f.width, f.height, g);
        }
        if (this.frameTimer == -1) {
            this.frameTimer = sprite.state;
        }
        if (this.frameTimer == 0) {
            this.frameIndex++;
            finished = true;
        }
        this.frameTimer--;
        return finished;
    }

    /** Non-advancing draw variant that selects a specific frame by index. */
    public final void drawFrame(int frameNum, int x, int y, Image[] images, Graphics g) {
        Sprite sprite = this.frames[frameNum];
        Image image = images[sprite.kind];
        for (int i = 0; i < sprite.frames.length; i++) {
            Frame f = sprite.frames[i];
            drawPart(x + f.offsetX, y + f.offsetY, image, f.srcX, f.srcY, f.width, f.height, g);
        }
    }

    /** Non-advancing draw with fixed image. */
    public final void drawFrameImage(int frameNum, int x, int y, Image image, Graphics g) {
        Sprite sprite = this.frames[frameNum];
        for (int i = 0; i < sprite.frames.length; i++) {
            Frame f = sprite.frames[i];
            drawPart(x + f.offsetX, y + f.offsetY, image, f.srcX, f.srcY, f.width, f.height, g);
        }
    }

    /** Reset playback position to the first frame. */
    public final void reset() {
        this.frameIndex = 0;
        this.frameTimer = -1;
    }

    /** Moves playback past the last frame, marking the animation finished. */
    public final void skipToEnd() {
        this.frameIndex = (byte) this.frames.length;
    }

    /** @return true when all frames have been played. */
    public final boolean isFinished() {
        if (this.frameIndex >= this.frames.length) {
            return true;
        }
        return false;
    }

    /** @return the current playing Sprite. */
    public final Sprite currentFrame() {
        return this.frames[this.frameIndex];
    }

    /** @return the Sprite at the given index. */
    public final Sprite getFrame(int index) {
        return this.frames[index];
    }

    /** @return total frame count. */
    public final int getFrameCount() {
        return this.frames.length;
    }

    /** Draw a sub-region of an image using clip. */
    private static void drawPart(int dx, int dy, Image src, int sx, int sy, int w, int h, Graphics g) {
        if (g != null) {
            g.setClip(dx, dy, w, h);
            g.drawImage(src, dx - sx, dy - sy, 20);
            g.setClip(0, 0, 1000, 1000);
        }
    }
}
