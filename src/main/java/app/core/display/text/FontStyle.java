/*
 * Only passes the font name and size through to LayoutRegion and adds nothing.
 */
package app.core.display.text;

import app.display.text.LayoutRegion;

/**
 * A font family at a pixel size, as a theme builds its text formats.
 */
public class FontStyle extends LayoutRegion {

	public FontStyle(String fontName, int size) {
		super(fontName, size);
	}

}
