/*
 * Keeps the icon and the text in a vertical layout, adding the icon before the text.
 */
package app.core.ui.control;

import app.core.display.text.TextField;
import app.display.TexturedQuad;
import app.ui.control.LayoutControl;
import app.ui.slider.layout.VerticalLayout;

/**
 * An icon with its text below it, stacked in a vertical layout.
 */
public class IconLabel extends LayoutControl {

	protected final TexturedQuad myIcon;
	protected final TextField myTxt;

	public IconLabel(TexturedQuad icon, TextField txt) {
		super(new VerticalLayout());
		myIcon = icon;
		myTxt = txt;
		addChild(icon);
		addChild(txt);
	}

	public void setText(String text) {
		myTxt.setText(text);
		// The text's size can change, so the whole layout is invalidated.
		invalidateAll();
	}

	/**
	 * The cast relies on the layout set in the constructor still being in place.
	 */
	public void setPadding(float value) {
		((VerticalLayout) getLayout()).setPadding(value);
		invalidateAll();
	}

}
