package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A skill effect on the map: an animation played at a spot, followed by a second one, or a
 * projectile flying from one spot to another that plays its impact animation on arrival.
 */
final class Walker {
    private int x;
    private int y;
    private int targetX;
    private int targetY;
    private boolean flying;
    private Animation anim;
    private Animation next;

    Walker(int x, int y, Animation anim, Animation next, BaseEntity owner) {
        this.x = x;
        this.y = y;
        this.anim = anim;
        this.next = next;
    }

    Walker(int x, int y, int targetX, int targetY, Animation anim, Animation next) {
        this(x, y, anim, next, null);
        this.targetX = targetX;
        this.targetY = targetY;
        this.flying = true;
    }

    /** Draws and advances the effect; returns true once it has finished. */
    public final boolean updateAndDraw(short offsetX, short offsetY, Image[] images, Graphics g) {
        if (this.flying) {
            int dx = this.targetX - this.x;
            int dy = this.targetY - this.y;
            if (Math.abs(dx) <= 16 && Math.abs(dy) <= 16) {
                this.x = this.targetX;
                this.y = this.targetY;
                this.flying = false;
                this.anim = null;
            } else {
                int len = Math.max(Math.abs(dx), Math.abs(dy));
                this.x += dx * 16 / len;
                this.y += dy * 16 / len;
            }
        }
        if (this.anim == null || this.anim.isFinished()) {
            if (this.flying) {
                if (this.anim != null) {
                    this.anim.reset();
                }
            } else {
                this.anim = this.next;
                this.next = null;
                if (this.anim == null) {
                    return true;
                }
            }
        }
        if (this.anim != null) {
            this.anim.drawAndAdvance(this.x + offsetX, this.y + offsetY, images, g);
        }
        return false;
    }
}
