/*
 * Adds nothing to the nine-slice skin; the region and its centre rectangle pass straight to the
 * superclass.
 */
package app.core.ui.texture;

import app.display.Rectangle;
import app.display.TextureRegion;
import app.ui.skin.NineSliceSkin;

/**
 * Nine-slice cut of an atlas region, as a theme declares it.
 */
public class NineSliceSpec extends NineSliceSkin {

	public NineSliceSpec(TextureRegion region, Rectangle center) {
		super(region, center);
	}

}
