/*
 * Shared grid, pixel and animation state for game entities; setPosition stores a row and column
 * and then derives the pixel anchor, so moves should go through it rather than writing row and col
 * directly.
 */
package unnamed;

public abstract class BaseEntity {

	public int posX, posY;
	public int offsetX, offsetY;
	public byte row, col;
	public short radius = 42;
	public byte direction = 1;
	public long timestamp = 0;
	public byte state;
	public short pixelX = 0, pixelY = 0, pixelHeight = 0;
	public short flags = 0;
	public byte layer = 1;
	public byte stage = 0;
	public boolean active, visible;
	public boolean moving, dead, flipped, locked, selected, blocked;
	public Animation bottomCell, topCell, hitCell;
	public Animation leftCell, rightCell;
	public Animation[][] cells = null;
	public String label;
	public int energy;
	public byte shadowDelay;

	public final void setPosition(byte r, byte c) {
		this.row = r;
		this.col = c;
		updateCoordinates();
	}

	public final void updateCoordinates() {
		// Cells are 16 pixels: column 3 gives pixelX 56, the cell centre, and row 2 gives pixelY
		// 48, the cell's bottom edge.
		this.pixelX = (short) (col * 16 + 8);
		this.pixelY = (short) (row * 16 + 16);
		if (stage == 1 || stage == 2) {
			stage = 0;
		}
		if (cells != null && stage <= 2 && cells[stage][layer] != null) {
			cells[stage][layer].skipToEnd();
		}
	}
}
