/*
 * Drives the stage's rain layer from the stage model: a RainSheet draws the particles and a
 * looping SoundEffect plays the rain sound. The sheet is created the first time content becomes
 * visible, using the stage's rain texture. A weather or full model change re-reads precipitation
 * to set visibility, wind speed, density, sound and alpha. A light change only re-runs the alpha
 * step, and only while the sheet is shown. Content play toggles both the sheet animation and the
 * sound.
 */
package yo.lib.yogl.stage.cover.rain;

import app.runtime.AppLog;
import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.color.ColorUtil;
import app.runtime.event.ValueEvent;

import rs.lib.util.GeneralUtils;

import yo.lib.model.YoStyles;
import yo.lib.model.weather.model.part.Precipitation;
import yo.lib.yogl.stage.StagePartBox;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class RainBox extends StagePartBox {
	public static final float VOLUME_FACTOR = 1;
	private RainSheet mySheet;
	private SoundEffect mySoundLoop;
	private String myIntensitySoundId;

	public RainBox(YoStage stage) {
		super(stage);
	}
	
	/**
	 * Alpha is the light factor from the interpolator times the style alpha for the current
	 * intensity. An unknown intensity falls back to the "regular" style, and a null one leaves the
	 * sheet alpha unchanged.
	 */
	private void reflectLight() {
		float luminance = ColorUtil.luminance(getModel().light.getAmbientLightColor());
		float alpha = (Float) AmbientBrightnessToRainAlphaInterpolator.instance.get(luminance);
		String intensity = getModel().momentModel.weather.sky.precipitation.intensity;
		if (intensity == null) {
			AppLog.error("RainBox, intensity = null, skipped");
			return;
		}
		YoStyles.RainStyle style = YoStyles.RAIN.get(intensity);
		if (style == null) {
			AppLog.assertFail("Unexpected rain intensity:\"" + intensity + "\"");
			style = YoStyles.RAIN.get("regular");
		}
		alpha *= style.alpha;
		mySheet.setAlpha(alpha);
	}

	/**
	 * Non-rain precipitation hides the sheet and stops the sound. Otherwise wind speed, density,
	 * sound and alpha are refreshed in that order.
	 */
	private void update() {
		Precipitation precipitation = getModel().momentModel.weather.sky.precipitation;
		boolean visible = precipitation.isRain();
		mySheet.setVisible(visible);
		if (!visible) {
			updateSound(null);
			return;
		}
		String intensity = precipitation.intensity;

		{
			float windSpeed = getModel().getWindSpeed2d();
			// An unknown (NaN) wind speed falls back to 5, the same value the sheet is given when
			// it is created.
			if (Float.isNaN(windSpeed)) {
				AppLog.error("RainBox.findRainAngle(), wind speed is unknown.");
				windSpeed = 5;
			}
			mySheet.setWindSpeedMs(windSpeed);
		}
		
		YoStyles.RainStyle style = YoStyles.RAIN.get(intensity);
		// Without a style for the intensity, the sheet keeps its previous density.
		if (style != null) {
			float density = style.density;
			mySheet.setDensity(density);
		}
		updateSound(intensity);
		
		reflectLight();
	}
	
	/**
	 * Returns early when there is no sound manager, or when the intensity equals the one already
	 * applied, so the loop is reconfigured only on change. A null intensity turns off the play
	 * request. The loop object is created once and then reused.
	 */
	private void updateSound(String intensity) {
		SoundManager sm = getSoundManager();
		if (sm == null) return;
        if (GeneralUtils.equalsNullSafe(myIntensitySoundId, intensity)) return;
        myIntensitySoundId = intensity;
        if (intensity == null) {
        	if (mySoundLoop != null) mySoundLoop.setPlayRequested(false);
        	return;
        }
        
        if (mySoundLoop == null) {
        	mySoundLoop = new SoundEffect(sm, "yolib/rain_universal1.ogg");
        	mySoundLoop.priority = 10;
        }
        
        // Volume by intensity is 0.3 for light, 0.6 for regular and 1 for any other value, scaled
        // by VOLUME_FACTOR and clamped to 0..1. For example, regular gives 0.6 * 1 = 0.6.
        float v = 1;
        if ("light".equals(intensity)) v = 0.3f;
        else if ("regular".equals(intensity)) v = 0.6f;
        v *= VOLUME_FACTOR;
        mySoundLoop.setPan(0);
        mySoundLoop.setVolume(Math.min(1, Math.max(0, v)));
        // The enabled state follows content play, matching what doContentPlay sets later.
        mySoundLoop.setEnabled(myIsContentPlay);
		mySoundLoop.setPlayRequested(true);
	}

	@Override
	protected void doContentPlay(boolean value) {
		mySheet.setPlay(value);
		if (mySoundLoop != null) mySoundLoop.setEnabled(value);
	}
	
	@Override
	protected void doContentVisible (boolean value) {
		// Hiding content only disables the sheet; the sheet is kept for reuse.
		if (!value) {
			if (mySheet != null) mySheet.setEnabled(false);
			return;
		}
		if (mySheet == null) {
			mySheet = new RainSheet(myYoStage.getTextureController().rainTextureTask.getTexture());
			addChild(mySheet);
			// The sheet starts hidden, and update() then sets its visibility from the
			// precipitation.
			mySheet.setVisible(false);
			mySheet.setEnabled(isContentVisible());
			mySheet.setWindSpeedMs(5);
			mySheet.setPlay(myIsContentPlay);
		}
		update();
		mySheet.setEnabled(true);
	}

	@Override
	protected void doDispose() {
		if (mySoundLoop != null) {
			mySoundLoop.release();
			mySoundLoop = null;
		}
		if (mySheet != null) {
			if (!mySheet.isDisposed()) mySheet.dispose();
			mySheet = null;
		}
	}
	
	@Override
	protected void doLayout() {
		mySheet.setSize((int) getWidth(), (int) getHeight());
		mySheet.setX(getWidth() / 2);
		mySheet.setY(getHeight() / 2);
	}
	
	@Override
	protected void doStageChange(ValueEvent e) {
		YoStageModelDelta delta = (YoStageModelDelta)e.value;
		if (delta.all || delta.weather) update();
		// Light changes are ignored while the sheet is hidden, because update() reapplies light
		// whenever rain becomes visible.
		if (!mySheet.isVisible()) return;
		if (delta.light) {
			reflectLight();
		}
	}

	public RainSheet getSheet() {
		return mySheet;
	}
}
