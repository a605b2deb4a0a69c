/*
 * Text field subclass whose only addition is setAlignment, which writes the inherited align field
 * directly.
 */
package engine.core.display.notification;

import app.core.display.text.TextField;
import app.core.display.text.TextFormat;

/**
 * A short notice written over the landscape.
 */
public class NotificationLabel extends TextField {

	public NotificationLabel(TextFormat style) {
		super(style);
	}

	public void setAlignment(int value) {
		align = value;
	}

}
