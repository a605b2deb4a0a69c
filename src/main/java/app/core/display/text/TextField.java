/*
 * Wraps its text with the format's Paint and caches the lines and size until the text or the
 * maximum width changes. The size getters lay out lazily, and an explicit width or height is
 * returned without measuring.
 */
package app.core.display.text;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Vector;

import app.display.DisplayContainer;
import app.display.TexturedQuad;
import app.ui.box.ScaleInfo;

/**
 * A text in the display tree. The text is broken into lines at newlines and, when a maximum width
 * is set, at the last space that keeps a line inside it; its size is the widest line by the number
 * of lines times the format's line height, unless a width or height was set explicitly. align
 * places the lines: 0 start, 1 centre, 2 end.
 */
public class TextField extends DisplayContainer {

	public TextFormat style;
	public int align = 0;

	/**
	 * Never null, because setText turns null into an empty string.
	 */
	private String myText = "";
	/**
	 * NaN means no maximum width, so lines break only at newlines.
	 */
	private float myMaxWidth = Float.NaN;
	/**
	 * A NaN explicit size makes the matching getter measure the text instead.
	 */
	private float myExplicitWidth = Float.NaN;
	private float myExplicitHeight = Float.NaN;
	private ScaleInfo myShadow;
	private final Vector<TexturedQuad> myGlyphs = new Vector<TexturedQuad>();
	private final ArrayList<String> myLines = new ArrayList<String>();
	private float myTextWidth;
	private float myTextHeight;
	private boolean myLayoutDirty = true;

	public TextField(TextFormat style) {
		this.style = style;
	}

	public String getText() {
		return myText;
	}

	public void setText(String value) {
		if (value == null) {
			value = "";
		}
		if (myText.equals(value)) {
			return;
		}
		myText = value;
		myLayoutDirty = true;
	}

	public void setMaxWidth(float value) {
		// NaN never equals NaN, so the second test keeps a repeated no-limit value from dirtying
		// the layout.
		if (myMaxWidth == value || Float.isNaN(myMaxWidth) && Float.isNaN(value)) {
			return;
		}
		myMaxWidth = value;
		myLayoutDirty = true;
	}

	public float getWidth() {
		if (!Float.isNaN(myExplicitWidth)) {
			return myExplicitWidth;
		}
		layout();
		return myTextWidth;
	}

	/**
	 * Does not dirty the layout; it only overrides what getWidth returns.
	 */
	public void setWidth(float value) {
		myExplicitWidth = value;
	}

	public float getHeight() {
		if (!Float.isNaN(myExplicitHeight)) {
			return myExplicitHeight;
		}
		layout();
		return myTextHeight;
	}

	public void setHeight(float value) {
		myExplicitHeight = value;
	}

	/**
	 * The shadow is drawn under the text, moved by its scaleX and scaleY, in colour index at
	 * alpha factor.
	 */
	public void setShadow(ScaleInfo shadow) {
		myShadow = shadow;
	}

	/**
	 * Glyph images of the text once a bitmap font is bound to its format; empty while the text is
	 * only measured.
	 */
	public Vector<TexturedQuad> getGlyphs() {
		return myGlyphs;
	}

	private void layout() {
		if (!myLayoutDirty) {
			return;
		}
		myLayoutDirty = false;
		myLines.clear();
		Paint paint = style.getPaint();
		float width = 0;
		// Limit -1 keeps trailing empty strings, so "a\n" gives two lines, the second one empty.
		String[] paragraphs = myText.split("\n", -1);
		for (String paragraph : paragraphs) {
			String line = paragraph.trim();
			while (true) {
				int end = line.length();
				if (!Float.isNaN(myMaxWidth)) {
					// Moves end back to earlier spaces until the prefix fits.
					while (paint.measureText(line, 0, end) > myMaxWidth) {
						int space = line.lastIndexOf(' ', end - 1);
						// With no earlier space the word cannot be split, so the too-wide prefix
						// stays on one line.
						if (space <= 0) {
							break;
						}
						end = space;
					}
				}
				String part = line.substring(0, end).trim();
				float w = paint.measureText(part);
				myLines.add(part);
				width = Math.max(width, w);
				// Once the rest fits, the paragraph ends; otherwise the text after the break is
				// wrapped next.
				if (end >= line.length()) {
					break;
				}
				line = line.substring(end).trim();
			}
		}
		myTextWidth = width;
		// Empty text has height 0 despite its one empty line; for example, three lines at a line
		// height of 20 give 60.
		myTextHeight = myText.length() == 0 ? 0 : myLines.size() * style.getLineHeight();
	}

}
