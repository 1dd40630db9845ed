package unnamed;

/** A queued position update for one map actor: actor id, column, row and facing. */
final class Cell {
    short x;
    byte dirX;
    byte dirY;
    byte dirZ;

    Cell(short x, byte dirX, byte dirY, byte dirZ) {
        this.x = x;
        this.dirX = dirX;
        this.dirY = dirY;
        this.dirZ = dirZ;
    }
}
