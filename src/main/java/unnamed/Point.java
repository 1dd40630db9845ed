package unnamed;

/**
 * One cell of a path search: x is the column, y the row, width the steps walked from the start,
 * height the steps still left to the target (SortedVector orders by their sum), parent the cell
 * it was reached from.
 */
final class Point {
    int x;
    int y;
    int width;
    int height;
    Point parent;

    Point(int x, int y, int width, int height, Point parent) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.parent = parent;
    }
}
