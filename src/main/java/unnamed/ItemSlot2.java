/*
 * Plain data holder for an item slot's fields, with no behaviour.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ItemSlot2 {
    byte kind;
    long serial;
    byte level;
    String label;
    byte count;
    Image icon;
    String caption;
    short width;
}
