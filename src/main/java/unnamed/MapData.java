/*
 * Holds a map's version, stamp and five raw byte chunks.
 */
package unnamed;

public final class MapData {
    short version;
    long stamp;
    byte[][] chunks;

    public MapData() {
        // Each chunk stays null until assigned.
        this.chunks = new byte[5][];
    }
}
