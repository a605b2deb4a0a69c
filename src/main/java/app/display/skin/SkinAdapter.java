/*
 * Picks a text format: the skin's own when both the skin and its format are set, otherwise the
 * body layout of the current stage's root control.
 */
package app.display.skin;

import app.core.display.text.TextFormat;
import app.display.Stage;

/**
 * Gives a bubble the text format of its skin, or, without one, the body format of the stage's
 * theme.
 */
public class SkinAdapter {

	private final DisplaySkin mySkin;

	public SkinAdapter(DisplaySkin skin) {
		mySkin = skin;
	}

	public TextFormat getTextFormat() {
		if (mySkin != null && mySkin.textFormat != null) {
			return mySkin.textFormat;
		}
		return Stage.current().getKeyHandler().rootControl.getBodyLayout();
	}

}
