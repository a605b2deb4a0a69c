/*
 * Creates a Smoke display object at the set location, scaled by the screen zoom. It keeps a handle
 * on the smoke only when the sky atlas has the puff region, and every other method does nothing
 * without that handle. Attaching pushes the current temperature and 2d wind speed, sets play and
 * saturates the smoke. Weather changes push the values again, and detaching stops play and drops
 * the handle.
 */
package yo.lib.yogl.stage.landscape.parts;

import app.display.DisplayObject;
import app.display.TextureRegion;
import app.runtime.ui.texture.TextureAtlas;

import yo.lib.yogl.effects.smoke.Smoke;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * Smoke from a chimney at a location of the land. The puffs come from the sky atlas; the smoke
 * follows the temperature (colder, denser) and the wind.
 */
public class HouseSmokePart extends LandscapePart {
	public static final String PUFF_REGION = "smoke_puff";

	private final float myScreenZoom;
	private float myX = 0;
	private float myY = 0;
	private Smoke mySmoke;

	public HouseSmokePart(float screenZoom) {
		super("smoke");
		myScreenZoom = screenZoom;
	}

	/**
	 * Read only in doCreateDob, so it must be set before the dob is created.
	 */
	public void setLocation(float x, float y) {
		myX = x;
		myY = y;
	}

	@Override
	protected DisplayObject doCreateDob() {
		Smoke smoke = new Smoke();
		smoke.setX(myX);
		smoke.setY(myY);
		smoke.setScaleX(myScreenZoom);
		smoke.setScaleY(myScreenZoom);
		TextureAtlas atlas = getLandscape().getYoStage().getTextureController().skyAtlasTask.getAtlas();
		TextureRegion puff = atlas == null ? null : atlas.getRegion(PUFF_REGION);
		if (puff != null) {
			smoke.setPuffTextures(new TextureRegion[] {puff});
			mySmoke = smoke;
		}
		return smoke;
	}

	@Override
	protected void doAttach() {
		update();
		if (mySmoke == null) return;
		mySmoke.setPlay(isPlay());
		mySmoke.saturate();
	}

	@Override
	protected void doDetach() {
		if (mySmoke != null) mySmoke.setPlay(false);
		mySmoke = null;
	}

	@Override
	protected void doPlay(boolean isPlay) {
		if (mySmoke != null) mySmoke.setPlay(isPlay);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.weather) update();
	}

	private void update() {
		if (mySmoke == null) return;
		float t = stageModel.getWeather().temperature.getValue();
		// A NaN temperature leaves the smoke's previous temperature in place.
		if (!Float.isNaN(t)) mySmoke.setTemperature(t);
		mySmoke.setWindSpeed(stageModel.getWindSpeed2d());
	}
}
