/*
 * Splits a texture region into nine sub-regions at the centre rectangle's edges, and keeps them in
 * a row-major array for the named getters.
 */
package app.ui.skin;

import app.display.Rectangle;
import app.display.TextureRegion;

/**
 * An image cut into nine parts by a centre rectangle (in the image's own coordinates): the corners
 * keep their size, the edges stretch along one axis and the centre along both.
 */
public class NineSliceSkin {

	private final TextureRegion mySource;
	private final Rectangle myCenter;
	private final TextureRegion[] mySlices = new TextureRegion[9];

	public NineSliceSkin(TextureRegion source, Rectangle center) {
		mySource = source;
		myCenter = center;
		Rectangle b = source.getBounds();
		// Cut lines across: 0, the centre's left and right edges, and the full width.
		float[] xs = {0, center.x, center.x + center.width, b.width};
		float[] ys = {0, center.y, center.y + center.height, b.height};
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// With bounds at (10, 20), size 30 by 30, and centre (10, 10, 10, 10), row 1 col 2
				// is x 30, y 30, 10 by 10, stored at index 5, the middle right.
				Rectangle r = new Rectangle(b.x + xs[col], b.y + ys[row], xs[col + 1] - xs[col], ys[row + 1] - ys[row]);
				// Every slice shares the source texture and differs only in its rectangle.
				mySlices[row * 3 + col] = new TextureRegion(source.getTexture(), r);
			}
		}
	}

	public TextureRegion getSourceRegion() {
		return mySource;
	}

	public Rectangle getSourceRect() {
		return myCenter;
	}

	public TextureRegion getTopLeft() {
		return mySlices[0];
	}

	public TextureRegion getTopCenter() {
		return mySlices[1];
	}

	public TextureRegion getTopRight() {
		return mySlices[2];
	}

	public TextureRegion getMiddleLeft() {
		return mySlices[3];
	}

	public TextureRegion getMiddleCenter() {
		return mySlices[4];
	}

	public TextureRegion getMiddleRight() {
		return mySlices[5];
	}

	public TextureRegion getBottomLeft() {
		return mySlices[6];
	}

	public TextureRegion getBottomCenter() {
		return mySlices[7];
	}

	public TextureRegion getBottomRight() {
		return mySlices[8];
	}

}
