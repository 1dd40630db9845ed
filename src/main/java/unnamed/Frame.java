package unnamed;

/**
 * One part of a Sprite: the region (srcX, srcY, width, height) of the sprite's image sheet,
 * drawn at (offsetX, offsetY) from the animation's position.
 */
public final class Frame {
    protected short srcX = 0;
    protected short srcY = 0;
    protected short width = 0;
    protected short height = 0;
    protected short offsetX = 0;
    protected short offsetY = 0;
}
