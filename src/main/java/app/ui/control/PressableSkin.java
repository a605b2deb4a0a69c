/*
 * Dims the skin's image to PRESSED_ALPHA while pressed and restores full alpha on release.
 */
package app.ui.control;

import app.display.DisplayObject;
import app.runtime.ui.control.ControlSkin;

/**
 * A skin that shows the pressed state of its control by dimming its image.
 */
public class PressableSkin extends ControlSkin {

	public static final float PRESSED_ALPHA = 0.6f;

	protected boolean myIsPressed;

	public PressableSkin(DisplayObject image) {
		super(image);
	}

	public void setPressed(boolean value) {
		// A repeated call with the same state returns early, so the alpha is set only on a change.
		if (myIsPressed == value) {
			return;
		}
		myIsPressed = value;
		setAlpha(value ? PRESSED_ALPHA : 1);
	}

}
