/*
 * Plain data record for one item entry and its icon.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class IconEntry {
    long id;
    String name;
    byte grade;
    byte type;
    byte stackLimit;
    byte useType;
    byte price;
    Image icon;
}
