/*
 * Only passes its format to TemperatureText and adds no behaviour.
 */
package app.core.display.text;

import app.runtime.display.text.TemperatureText;

/**
 * A text line of an inspector panel.
 */
public class TextView extends TemperatureText {

	public TextView(TextFormat style) {
		super(style);
	}

}
