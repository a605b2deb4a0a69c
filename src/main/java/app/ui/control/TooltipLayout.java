/*
 * Holds a single text label, styled with the skin's text format, inside a vertical layout.
 */
package app.ui.control;

import app.display.skin.SkinAdapter;
import app.ui.slider.layout.VerticalLayout;
import lib.display.widget.TextLabel;

/**
 * Content of a tooltip: its text label stacked in a vertical layout.
 */
class TooltipLayout extends LayoutControl {

	private final TextLabel myTxt;

	TooltipLayout(SkinAdapter skin) {
		super(new VerticalLayout());
		myTxt = new TextLabel(skin.getTextFormat());
		addChild(myTxt);
	}

	public TextLabel getTxt() {
		return myTxt;
	}

	public void setText(String text) {
		myTxt.setText(text);
		// Invalidates the whole layout so the tooltip's size follows the new text.
		invalidateAll();
	}

}
