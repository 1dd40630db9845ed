package unnamed;

/** A map actor template read with the map: id, kind, name, state, base time, sprite index and radius. */
final class TileInfo {
    short id;
    byte type;
    String name;
    byte state;
    int baseTime;
    byte spriteIndex;
    short radius;
}
