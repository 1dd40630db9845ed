/*
 * Floating combat number or miss label that rises and then expires. The constructor fixes the
 * sprite row and loads three shared image strips on first use. The owner calls draw each tick with
 * a scroll offset until it returns true. Each call paints the label, lifts it 5 px while frame
 * exceeds 3, then counts frame down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DamageEffect {
	private short x;
	private short y;
	/**
	 * Starts at 7, so draw returns true on its seventh call; the label rises 20 px over the first
	 * four calls.
	 */
	private byte frame = 7;
	private byte kind;
	private byte[] digits;
	private static Image digitsImage;
	private static Image bigDigitsImage;
	private static Image missImage;

	public DamageEffect(short value, short x, short y, byte kind) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		// A zero value leaves digits null, so the digit kinds draw nothing; a positive value turns
		// any kind except 7 into kind 6.
		if (value != 0) {
			this.digits = UiDraw.toDigitBytes(Math.abs(value));
			if (value > 0 && this.kind != 7)
				this.kind = 6;
		}
		if (digitsImage == null) {
			digitsImage = GameImages.loadFromResource("/image/damage1.png");
			bigDigitsImage = GameImages.loadFromResource("/image/damage2.png");
			missImage = GameImages.loadFromResource("/image/damage_miss.png");
		}
	}

	public final boolean draw(short offsetX, short offsetY, Graphics g) {
		int drawX = this.x + offsetX;
		int drawY = this.y + offsetY;
		switch (this.kind) {
		case 0:
		case 1:
		case 2:
		case 3:
			if (this.digits != null) {
				Image image;
				int cellHeight;
				// Kinds 2 and 3 use the two-row large strip for the first two calls (frame 7 and
				// 6), then the four-row small strip.
				if (this.frame < 6 || (this.kind != 2 && this.kind != 3)) {
					image = digitsImage;
					cellHeight = image.getHeight() >> 2;
				} else {
					image = bigDigitsImage;
					cellHeight = image.getHeight() >> 1;
				}
				int cellWidth = image.getWidth() / 10;
				int digitX = drawX - (cellWidth * this.digits.length >> 1);
				for (byte n = 0; n < this.digits.length; n++) {
					// Each digit byte picks one of ten equal columns; kinds 1 and 3 take the
					// second row, kinds 0 and 2 the first.
					UiDraw.drawImageRegion(digitX, drawY, image, cellWidth * this.digits[n],
							this.kind != 0 && this.kind != 2 ? cellHeight : 0, cellWidth, cellHeight, g);
					digitX += cellWidth;
				}
			}
			break;
		case 4:
		case 5:
			int missWidth = missImage.getWidth() / 5;
			if (this.kind == 4) {
				// The miss strip is five cells wide; kind 4 draws cells 2 to 4 and kind 5 draws
				// cells 0 to 1, each centered on x.
				UiDraw.drawImageRegion(drawX - (missWidth * 3 >> 1), drawY, missImage, missWidth << 1, 0, missWidth * 3,
						missImage.getHeight(), g);
			} else {
				UiDraw.drawImageRegion(drawX - missWidth, drawY, missImage, 0, 0, missWidth << 1, missImage.getHeight(), g);
			}
			break;
		case 6:
		case 7:
			if (this.digits != null) {
				Image image = digitsImage;
				int cellWidth = image.getWidth() / 10;
				int cellHeight = image.getHeight() >> 2;
				int digitX = drawX - (cellWidth * this.digits.length >> 1);
				for (byte n = 0; n < this.digits.length; n++) {
					if (this.kind == 6) {
						UiDraw.drawImageRegion(digitX, drawY, image,
								cellWidth * this.digits[n], cellHeight << 1, cellWidth, cellHeight, g);
					} else {
						// a star icon precedes the first digit
						if (n == 0) {
							digitX += cellWidth;
							UiDraw.drawImageRegion(digitX - 2 - UiLayout.iconRects[2][2], drawY,
									GameImages.littleStar, UiLayout.iconRects[2][0], UiLayout.iconRects[2][1],
									UiLayout.iconRects[2][2], UiLayout.iconRects[2][3], g);
						}
						UiDraw.drawImageRegion(digitX, drawY, image, cellWidth * this.digits[n], cellHeight * 3, cellWidth, cellHeight,
								g);
					}
					digitX += cellWidth;
				}
			}
			break;
		}
		if (this.frame > 3)
			this.y = (short) (this.y - 5);
		if (this.frame-- <= 1) {
			return true;
		}
		return false;
	}
}
