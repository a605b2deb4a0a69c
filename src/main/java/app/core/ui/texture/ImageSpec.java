/*
 * Names the three-part skin as a theme spec. The three-argument constructor passes DEFAULT_FIT, so
 * a spec built without an orientation is cut horizontally.
 */
package app.core.ui.texture;

import app.display.TextureRegion;
import app.ui.skin.ThreePartSkin;

/**
 * Three-part cut of an atlas region, as a theme declares it; DEFAULT_FIT stretches it sideways.
 */
public class ImageSpec extends ThreePartSkin {

	/**
	 * The orientation used when none is given.
	 */
	public static final String DEFAULT_FIT = HORIZONTAL;

	public ImageSpec(TextureRegion region, float startSize, float endSize) {
		this(region, startSize, endSize, DEFAULT_FIT);
	}

	public ImageSpec(TextureRegion region, float startSize, float endSize, String orientation) {
		super(region, startSize, endSize, orientation);
	}

}
