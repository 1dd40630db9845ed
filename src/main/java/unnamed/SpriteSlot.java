package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An item on a shortcut key: frame is its id, x its image number (/image/item/x.png), y a value
 * sent in hundreds, key its text, flags its flags, stamp the serial of a timed item.
 */
final class SpriteSlot {
    int frame;
    int x;
    int y;
    String key;
    byte flags;
    Image image;
    long stamp;
}
