/*
 * A mutable holder whose one public field is the bubble's text format.
 */
package app.display.skin;

import app.core.display.text.TextFormat;

/**
 * Look of a text bubble: the text format its label is written in.
 */
public class DisplaySkin {

	public TextFormat textFormat;

}
