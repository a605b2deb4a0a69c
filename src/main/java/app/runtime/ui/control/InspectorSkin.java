/*
 * A ButtonSkin over the given image; it passes the image to its base class and adds no behaviour
 * of its own.
 */
package app.runtime.ui.control;

import app.display.DisplayObject;
import engine.runtime.ui.control.ButtonSkin;

/**
 * Skin of the inspector folder: pressed while touched, darker where it runs into the HUD.
 */
public class InspectorSkin extends ButtonSkin {

	public InspectorSkin(DisplayObject image) {
		super(image);
	}

}
