/*
 * Maps labels to frame data in a HashMap. dispose empties the map, after which every lookup
 * returns null.
 */
package app.display.stage;

import java.util.HashMap;

import app.display.FrameData;

/**
 * The stage's table of named frame sets (bitmap fonts and frame animations), looked up by label.
 */
public class AnimationManager {

	private HashMap<String, FrameData> frameData = new HashMap<String, FrameData>();

	/**
	 * Returns null when no frame set is known under the label.
	 */
	public FrameData getFrameData(String label) {
		return frameData.get(label);
	}

	public void dispose() {
		frameData.clear();
	}

}
