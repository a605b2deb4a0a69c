/*
 * Texture quad subtype for control images; it only passes its region on to TexturedQuad.
 */
package lib.display.widget;

import app.display.TextureRegion;
import app.display.TexturedQuad;

/**
 * An image of a control.
 */
public class ImageView extends TexturedQuad {

	public ImageView(TextureRegion image) {
		super(image);
	}

}
