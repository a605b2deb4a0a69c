/*
 * Holds the ClassicSky inside a landscape as a part. The part creates the sky and disposes it when
 * it is detached. It lays the sky out from the stage's SkyModel: scale, size, position, then
 * parallax, then apply().
 */
package yo.lib.yogl.stage.sky;

import app.display.DisplayObject;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.sky.model.SkyModel;

/**
 * Landscape part holding the ClassicSky, placed and sized from the stage's sky model that the
 * landscape lays out.
 */
public class ClassicSkyPart extends LandscapePart {

	public ClassicSkyPart(String path) {
		super(path);
	}

	public ClassicSky getSky() {
		// Null until the display object exists; the cast holds because doCreateDob() only makes a
		// ClassicSky.
		return (ClassicSky) myDob;
	}

	@Override
	protected DisplayObject doCreateDob() {
		return new ClassicSky(getLandscape().getYoStage());
	}

	@Override
	protected void doDetachDob() {
		// The created sky is kept in a local before the base detach so it can be disposed
		// afterwards.
		DisplayObject dob = myCreatedDob;
		super.doDetachDob();
		if (dob != null) dob.dispose();
	}

	@Override
	protected void doLayout() {
		ClassicSky sky = getSky();
		if (sky == null) return;
		SkyModel model = getLandscape().getStageModel().getSkyModel();
		float scale = model.getScale();
		sky.setScaleX(scale);
		sky.setScaleY(scale);
		// Size comes from the model, with scale set first on both axes.
		sky.setSize(model.getWidth(), model.getHeight());
		// The initial location is recorded from the model before parallax is reflected.
		setInitialLocation(model.getX(), model.getY());
		sky.setX(model.getX());
		sky.setY(model.getY());
		reflectParallax();
		// The sky is applied last, after its size, position and parallax are set.
		sky.apply();
	}
}
