package unnamed;

/** A waypoint of a server route: map id x, the cell dirX/dirY to walk to there, and an action code. */
final class Trigger {
    short x;
    byte dirX;
    byte dirY;
    short actionCode;

    Trigger(short x, byte dirX, byte dirY, short actionCode) {
        this.x = x;
        this.dirX = dirX;
        this.dirY = dirY;
        this.actionCode = actionCode;
    }
}
