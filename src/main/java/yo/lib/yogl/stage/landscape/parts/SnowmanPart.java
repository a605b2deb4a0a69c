/*
 * Keeps a snowman visible only while the stage's ground type is "snow", tinted for snow at its
 * distance. It is checked on attach and again on full, day or light changes.
 */
package yo.lib.yogl.stage.landscape.parts;

import landscape.ambient.SeasonSurfaces;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * A snowman, standing only in winter, tinted by the light.
 */
public class SnowmanPart extends LandscapePart {

	public SnowmanPart(String path) {
		super(path);
	}

	@Override
	protected void doAttach() {
		update();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// Weather changes alone do not trigger a check; the ground type is read from the stage
		// model on day, light or full changes.
		if (delta.all || delta.day || delta.light) update();
	}

	private void update() {
		if (myDob == null) return;
		// Comparing with "snow".equals(...) makes a null ground type count as not winter.
		boolean winter = "snow".equals(SeasonSurfaces.getGroundType(stageModel));
		myDob.setVisible(winter);
		if (winter) setDistanceColorTransform(myDob, myDistance, "snow");
	}
}
