/*
 * A TextField subclass that only passes its format to the parent constructor and adds no
 * behaviour.
 */
package app.runtime.display.text;

import app.core.display.text.TextField;
import app.core.display.text.TextFormat;

/**
 * The text showing the temperature in an inspector.
 */
public class TemperatureText extends TextField {

	public TemperatureText(TextFormat style) {
		super(style);
	}

}
