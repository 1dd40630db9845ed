package unnamed;

import java.util.Vector;

/**
 * Path search over a block grid (grid[row][col]) in the four directions, one step at a time.
 * A cell whose value is one of blocked is never entered.
 */
final class PathFinder {
    private byte[][] grid;
    private byte[] blocked;

    PathFinder(byte[][] grid, byte[] blocked) {
        this.grid = grid;
        this.blocked = blocked;
    }

    private boolean isBlocked(int x, int y) {
        if (y < 0 || y >= this.grid.length || x < 0 || x >= this.grid[y].length) {
            return true;
        }
        for (int i = 0; i < this.blocked.length; i++) {
            if (this.grid[y][x] == this.blocked[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the cells from (startX, startY) to (targetX, targetY), both included, as Points,
     * or null when the target can't be reached. x is the column and y the row.
     */
    public final Vector findPath(int startX, int startY, int targetX, int targetY) {
        int[][] walked = new int[this.grid.length][];
        for (int row = 0; row < walked.length; row++) {
            walked[row] = new int[this.grid[row].length];
            for (int col = 0; col < walked[row].length; col++) {
                walked[row][col] = Integer.MAX_VALUE;
            }
        }
        SortedVector open = new SortedVector(this);
        open.insertSorted(new Point(startX, startY, 0, Math.abs(targetX - startX) + Math.abs(targetY - startY), null));
        walked[startY][startX] = 0;
        int[][] steps = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
        while (!open.isEmpty()) {
            Point point = (Point) open.elementAt(0);
            open.removeElementAt(0);
            if (point.width > walked[point.y][point.x]) {
                continue;
            }
            if (point.x == targetX && point.y == targetY) {
                Vector path = new Vector();
                for (; point != null; point = point.parent) {
                    path.insertElementAt(point, 0);
                }
                return path;
            }
            for (int i = 0; i < steps.length; i++) {
                int x = point.x + steps[i][0];
                int y = point.y + steps[i][1];
                if (!isBlocked(x, y) && point.width + 1 < walked[y][x]) {
                    walked[y][x] = point.width + 1;
                    open.insertSorted(new Point(x, y, point.width + 1, Math.abs(targetX - x) + Math.abs(targetY - y), point));
                }
            }
        }
        return null;
    }
}
