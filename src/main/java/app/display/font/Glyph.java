/*
 * A plain data holder for one bitmap-font character. Its fields are public and written directly,
 * and its kerning starts as an empty map.
 */
package app.display.font;

import android.util.SparseIntArray;

import app.display.TextureRegion;

/**
 * One character of a bitmap font: its image, where it sits against the pen position, how far it
 * moves the pen, and the kerning against each preceding character code.
 */
public class Glyph {

	public TextureRegion texture;
	public float offsetX;
	public float offsetY;
	public int advance;
	public SparseIntArray kerning = new SparseIntArray();

}
