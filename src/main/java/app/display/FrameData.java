package app.display;

import android.util.SparseArray;

import app.display.frame.Frame;

/**
 * Frame table with a current index and a count.
 */
public class FrameData {

	public int frameIndex;
	public int frameCount;
	public SparseArray<Frame> frames;

}
