/*
 * Adds nothing to TextStyle; the font name and size pass straight to its constructor.
 */
package app.display.text;

import app.runtime.display.text.TextStyle;

/**
 * A text format of one region of a skin (header, body, footer, side, overlay, fallback).
 */
public class LayoutRegion extends TextStyle {

	public LayoutRegion(String fontName, float size) {
		super(fontName, size);
	}

}
