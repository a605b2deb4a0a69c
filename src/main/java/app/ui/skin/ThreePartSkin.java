/*
 * Splits a texture region into start, middle and end sub-regions along the orientation, sharing
 * the source texture. Any orientation string other than VERTICAL is treated as horizontal.
 */
package app.ui.skin;

import app.display.Rectangle;
import app.display.TextureRegion;

/**
 * An image cut into a start, a middle and an end part along one axis: the ends keep their length,
 * the middle stretches.
 */
public class ThreePartSkin {

	public static final String HORIZONTAL = "horizontal";
	public static final String VERTICAL = "vertical";

	private final TextureRegion mySource;
	private final float myStartSize;
	private final float myEndSize;
	private final String myOrientation;
	private final TextureRegion myStart;
	private final TextureRegion myMiddle;
	private final TextureRegion myEnd;

	public ThreePartSkin(TextureRegion source, float startSize, float endSize, String orientation) {
		mySource = source;
		myStartSize = startSize;
		myEndSize = endSize;
		myOrientation = orientation;
		Rectangle b = source.getBounds();
		// Only an exact VERTICAL match cuts along the height; null or other values cut along the
		// width.
		if (VERTICAL.equals(orientation)) {
			myStart = new TextureRegion(source.getTexture(), new Rectangle(b.x, b.y, b.width, startSize));
			// The middle length is what the two ends leave; startSize plus endSize must not exceed
			// the region's height for it to be non-negative.
			myMiddle = new TextureRegion(source.getTexture(), new Rectangle(b.x, b.y + startSize, b.width, b.height - startSize - endSize));
			// The end sits flush with the bottom; with height 40 and endSize 8 it starts at y +
			// 32.
			myEnd = new TextureRegion(source.getTexture(), new Rectangle(b.x, b.y + b.height - endSize, b.width, endSize));
		} else {
			myStart = new TextureRegion(source.getTexture(), new Rectangle(b.x, b.y, startSize, b.height));
			// With width 100, start 12 and end 8, the middle spans x + 12 to x + 92, 80 wide.
			myMiddle = new TextureRegion(source.getTexture(), new Rectangle(b.x + startSize, b.y, b.width - startSize - endSize, b.height));
			myEnd = new TextureRegion(source.getTexture(), new Rectangle(b.x + b.width - endSize, b.y, endSize, b.height));
		}
	}

	public TextureRegion getSourceRegion() {
		return mySource;
	}

	public String getOrientation() {
		return myOrientation;
	}

	public float getStartSize() {
		return myStartSize;
	}

	public float getEndSize() {
		return myEndSize;
	}

	public TextureRegion getStartTexture() {
		return myStart;
	}

	public TextureRegion getMiddleTexture() {
		return myMiddle;
	}

	public TextureRegion getEndTexture() {
		return myEnd;
	}

}
