/*
 * Plain record of one item's fields; the one-argument constructor sets only kind and leaves every
 * other field at its Java default of zero, null or false.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class Item2 {
    long expiresAt;
    byte kind;
    byte category;
    byte slot;
    int count;
    byte rarity;
    Image icon;
    String description;
    String label;
    int price;
    int medals;
    byte level;
    byte minLevel;
    byte maxLevel;
    byte durability;
    byte quality;
    int version;
    boolean visible;
    boolean equipped;
    boolean tradable;
    boolean stackable;
    boolean bound;
    boolean locked;

    Item2() {
    }

    Item2(byte kind) {
        this.kind = kind;
    }
}
