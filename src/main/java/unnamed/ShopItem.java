package unnamed;

/**
 * A place on the wayfinding map: price is its map id, label its name drawn at (width, height),
 * (x, y) its icon; enabled marks where the player stands, selected the chosen destination,
 * stock the id sent for it from the city map.
 */
final class ShopItem {
    short price;
    String label;
    short width;
    short height;
    short x;
    short y;
    boolean visible;
    boolean enabled;
    boolean selected;
    short stock;
}
