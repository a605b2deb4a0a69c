/*
 * Exposes the icon label's text field and scales that text alone, evenly on both axes, then
 * invalidates the control so its layout is redone.
 */
package app.core.ui.control;

import app.core.display.text.TextField;
import app.display.TexturedQuad;

/**
 * An icon label whose text is drawn at a scale of its own.
 */
public class LabelControl extends IconLabel {

	public LabelControl(TexturedQuad icon, TextField txt) {
		super(icon, txt);
	}

	public TextField getTxt() {
		return myTxt;
	}

	public void setFontScale(float scale) {
		myTxt.setScaleX(scale);
		myTxt.setScaleY(scale);
		invalidateAll();
	}

}
