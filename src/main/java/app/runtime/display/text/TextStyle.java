/*
 * Only forwards font name and size to NotificationStyler and adds no state or behaviour of its
 * own.
 */
package app.runtime.display.text;

import app.core.display.text.NotificationStyler;

/**
 * A text format as the time bar layers keep it.
 */
public class TextStyle extends NotificationStyler {

	public TextStyle(String fontName, float size) {
		super(fontName, size);
	}

}
