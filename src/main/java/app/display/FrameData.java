/*
 * Plain holder for a frame position, a frame total and glyphs keyed by int.
 */
package app.display;

import android.util.SparseArray;

import app.display.font.Glyph;

public class FrameData {

	public int frameIndex;
	public int frameCount;
	public SparseArray<Glyph> frames;

}
