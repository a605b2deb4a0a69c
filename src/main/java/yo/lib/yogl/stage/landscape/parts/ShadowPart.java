/*
 * Shows or hides a landscape shadow by whether the sun is seen, and tints it by the light at its
 * distance. The tint and visibility are set when the part attaches and again whenever light or
 * weather changes, since those two decide both.
 */
package yo.lib.yogl.stage.landscape.parts;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * A shadow drawn in the landscape: shown while the sun shines (above the horizon, sky not
 * overcast), tinted by the light at its distance.
 */
public class ShadowPart extends LandscapePart {

	/**
	 * The distance is stored through setDistance() and read back as myDistance when the colour
	 * transform is chosen.
	 */
	public ShadowPart(String path, float distance) {
		super(path);
		setDistance(distance);
	}

	@Override
	protected void doAttach() {
		update();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light || delta.weather) update();
	}

	private void update() {
		// Does nothing until the part has a display object.
		if (myDob == null) return;
		boolean sunny = stageModel.getSkyModel().isSunObserved();
		myDob.setVisible(sunny);
		// The tint is only set while the shadow is visible; a hidden shadow keeps its last
		// transform.
		if (sunny) setDistanceColorTransform(myDob, myDistance);
	}
}
