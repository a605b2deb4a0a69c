/*
 * Text field subtype whose only addition is getFormat, which returns the inherited style field.
 */
package lib.display.widget;

import app.core.display.text.TextField;
import app.core.display.text.TextFormat;

/**
 * A text label of a control.
 */
public class TextLabel extends TextField {

	public TextLabel(TextFormat style) {
		super(style);
	}

	public TextFormat getFormat() {
		return style;
	}

}
