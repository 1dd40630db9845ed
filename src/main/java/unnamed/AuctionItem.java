/*
 * Plain data for one auction entry; the constructor ignores its AuctionScreen argument, so every
 * field starts at Java defaults.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class AuctionItem {
    long id;
    String name;
    String description;
    byte kind;
    byte count;
    byte iconId;
    Image icon;
    byte colorIndex;
    int buyNowPrice;
    int marketPrice;
    long highestBidderId;
    short frequency;
    byte timeLeft;
    boolean broken;
    boolean requested;

    AuctionItem(AuctionScreen owner) {}
}
