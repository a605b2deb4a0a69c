/*
 * A TextFormat with no additions; the constructor passes the font name and size straight through.
 */
package app.core.display.text;

/**
 * A text format as the stage and its screens hand it to their labels (small, medium, temperature
 * font).
 */
public class NotificationStyler extends TextFormat {

	public NotificationStyler(String fontName, float size) {
		super(fontName, size);
	}

}
