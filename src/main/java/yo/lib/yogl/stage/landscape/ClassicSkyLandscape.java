/*
 * Builds a sky-only landscape with a sky part, a land part and a balloons part, and creates its
 * info and manifest in code. doLayout converts the viewport into model units for the sky model and
 * attaches the root part on first layout. It lays out the root part only once it has started, and
 * dispatches onResize only when the viewport differs from the last stored size.
 */
package yo.lib.yogl.stage.landscape;

import app.runtime.DeviceConfig;
import app.runtime.FloatRange2;

import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.yogl.stage.sky.ClassicSkyPart;
import yo.lib.yogl.stage.sky.model.SkyModel;

/**
 * Sky-only landscape with a land part and hot air balloons
 */
public class ClassicSkyLandscape extends Landscape {
	static public final String ID = "com.yowindow.sky";
	private static final String NAME = "Sky";

	public ClassicSkyLandscape(YoStage stage) {
		info = new LandscapeInfo(ID);
		LandscapeManifest manifest = new LandscapeManifest();
		manifest.setName(NAME);
		info.setManifest(manifest);

		name = "ClassicSkyLandscape";
		
		// init comes last because it takes the info and manifest built just above.
		init(stage, info);
	}

	@Override
	protected void doInit () {
		mySkyPart = new ClassicSkyPart("sky");
		getRootPart().add(mySkyPart);

		myLandPart = new LandPart("land");
		getRootPart().add(myLandPart);


		BalloonsPart balloonsPart = new BalloonsPart("balloons");
		// Balloons are limited to a z range from 300 to 800.
		balloonsPart.zRange = new FloatRange2(300, 800);
		myRootPart.add(balloonsPart);


	}

	@Override
	protected void doLayout() {
		if (!DeviceConfig.isScaleFixed) {
			// Unless the scale is fixed, the sky scale follows screen density: 160 dpi gives 1.2
			// and 320 dpi gives 2.4.
			getStageModel().getSkyModel().setScale(DeviceConfig.densityDpi/160f*1.2f);
		}
		
		// A value of -1 means the viewport size has not been set yet, so layout waits.
		if (myViewportWidth == -1 || myViewportHeight == -1) {
			return;
		}
		if (!isContentVisible()) {
			return;
		}
		if (getHost() == null) {
			return;
		}
		
		SkyModel model = getHost().getStageModel().getSkyModel();

		float scale = model.getScale();

		if (model != null) {
			model.setLocation(0, 0);
			// Dividing by scale turns pixels into model units; for example, a 1080-pixel viewport
			// at scale 2.4 gives 450.
			float height = myViewportHeight/scale;
			int skyHorizonLevel = info.getManifest().getHorizonLevel();
			// Any manifest horizon level other than -1 replaces the viewport height as the sky
			// height, again divided by scale.
			if (skyHorizonLevel != -1){
				height = skyHorizonLevel/scale;
				// we have to set sky height in model coordinates even if we should make it slightly less due scale change
			}
			model.setSize(myViewportWidth / scale, height);
			model.setSunAzimuthWidth(myViewportWidth/scale);
		}

		boolean sizeChanged = myWidth != myViewportWidth || myHeight != myViewportHeight;
		if (sizeChanged) {
			myWidth = myViewportWidth;
			myHeight = myViewportHeight;
		}
		
		if(!myRootPart.isAttached()) {
			myRootPart.attach();
		}
		
		if(myRootPart.isStarted()) {
			myRootPart.layout();
		}
		
		if (sizeChanged) {
			onResize.dispatch(null);
		}
	}

	@Override
	protected float doGetSunShineThroughLevel(float azimuth, float sunDistance, float dayPart) {
		// Returns full shine-through for every azimuth, distance and day part.
		return 1;
	}

	
	@Override
	protected void doDispose () {

	}

	@Override
	public String toString () {
		return "ClassicSkyLandscape";
	}
}
