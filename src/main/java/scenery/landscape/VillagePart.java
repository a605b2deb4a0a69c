package scenery.landscape;

import app.display.DisplayObject;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * The far village on the hill: its houses are tinted by the light at their distance, and their
 * windows ("lights" child) are lit while the sun is down.
 */
public class VillagePart extends LandscapePart {
	public static final float DISTANCE = 2000;
	/**
	 * Sun elevation, degrees, below which the windows are lit.
	 */
	public static final float LIGHTS_ON_SUN_ELEVATION = -2;

	public VillagePart(String path) {
		super(path);
		setDistance(DISTANCE);
	}

	@Override
	protected void doAttach() {
		update();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light) update();
	}

	private void update() {
		if (myDob == null) return;
		setDistanceColorTransform(myDob, myDistance);
		DisplayObject lights = getContentContainer() == null ? null : getContentContainer().getChildByName("lights");
		if (lights == null) return;
		boolean on = stageModel.getSkyModel().getSunScreenElevation() < LIGHTS_ON_SUN_ELEVATION;
		lights.setVisible(on);
		if (on) setDistanceColorTransform(lights, myDistance, "light");
	}
}
