/*
 * A TextField with no additions of its own.
 */
package app.core.display.text;

/**
 * A glyph of an icon font used as an icon, tinted and faded like any text.
 */
public class TextIcon extends TextField {

	public TextIcon(TextFormat style) {
		super(style);
	}

}
