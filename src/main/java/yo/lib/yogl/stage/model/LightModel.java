/*
 * Computes the stage's ambient, cloud and overcast-sheet light colors. Sun and moon altitude feed
 * color interpolators, while cloud mode, precipitation, thunderstorm and thunder flashes adjust
 * the result. update() runs on moment changes and on a new minimal ambient light, and requests a
 * light delta only when the ambient color changes. The overcast sheet color is cached until
 * invalidated, which onThunderChange does so that flashes are picked up on the next read.
 */
package yo.lib.yogl.stage.model;

import app.runtime.AppLog;
import astro.BodyStatus;
import app.color.ColorUtil;
import app.color.Hsl;
import app.color.HslConverter;
import rs.lib.util.GeneralUtils;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Precipitation;
import yo.lib.yogl.stage.model.light.CloudLightForCleanSkyInterpolator;
import yo.lib.yogl.stage.model.light.MoonLightInterpolator;
import yo.lib.yogl.stage.model.light.OvercastSheetBrightnessInterpolator;
import yo.lib.yogl.stage.model.light.SunlightColorInterpolator;

public final class LightModel {
	
	public static float AIR_SNOW_REFLECTION_RATIO = 2.5f;
	public static float DESKTOP_DEFAULT_AIR_SNOW_REFLECTION_RATIO = 4.5f;
	public static float DEFAULT_SNOW_REFLECTION_RATIO = 1.5f;
	public static float DEFAULT_AIR_SNOW_REFLECTION_RATIO = 3.5f;

	public static final String MATERIAL_LIGHT = "light";
	public static final String MATERIAL_GROUND = "ground";
	public static final String MATERIAL_SNOW = "snow";
	public static final String MATERIAL_AIR_SNOW = "air_snow";

	public static int NORMAL_OVERCAST_LIGHT_COLOR = 0xE8E8FF;
	public static int NORMAL_OVERCAST_SHEET_LIGHT_COLOR = 0xffffff;

	public static int THUNDERSTORM_LIGHT_COLOR = 0x888888;

	/**
	 * Cache flag for myOvercastSheetLightColor; cleared by invalidateOvercastSheetLight and
	 * onThunderChange.
	 */
	private boolean myValidOvercastSheetLight;

	private int mySunLightColor = 0xffffff;
	
	private int myMoonLightColor = 0xffffff;
	
	private int myAmbientLightColor = 0xffffff;

	/**
	 * HSL lightness floor applied to the sun color in update; 0 leaves it unchanged.
	 */
	private float myMinimalAmbientLight = 0f;

	private int myOvercastSheetLightColor = 0xffffff;
	
	private SunlightColorInterpolator mySunlightColorInterpolator = new SunlightColorInterpolator();
	
	private MoonLightInterpolator myMoonLightInterpolator = new MoonLightInterpolator();

	private CloudLightForCleanSkyInterpolator myCloudLightForCleanSkyInterpolator = new CloudLightForCleanSkyInterpolator();

	private OvercastSheetBrightnessInterpolator myOvercastSheetBrightnessInterpolator = new OvercastSheetBrightnessInterpolator();

	private Hsl myTempHsl = new Hsl();

	private Hsl myTempHsl2 = new Hsl();

	private MomentWeather myWeather;
	
	private YoStageModel myModel;

	public LightModel(YoStageModel model) {
		myModel = model;
		myWeather = myModel.momentModel.weather;
	}

	private float adjustBrightnessWithPrecipitation(float b) {
		Precipitation p = myWeather.sky.precipitation;
		if (!p.have()) return b;
		float top = p.mode == "snow" || p.mode == "hail" ? 1 : 0.8f;
		if (b < 0.8f) return b;
		if (b > 1) return b;
		// Maps b linearly from [0.8, 1] onto [0.8, top]. With rain, top is 0.8, so b = 0.9 gives
		// 0.1 * 0 / 0.2 + 0.8 = 0.8; with snow or hail, b is left about unchanged. Values outside
		// the range, and dry weather, pass through untouched.
		float bp = (b - 0.8f) * (top - 0.8f) / 0.19999999f + 0.8f;
		return bp;
	}

	/**
	 * Scales the normal or thunderstorm overcast color by the sun light's luminance after
	 * precipitation damping.
	 */
	private int computeOvercastLightColor() {
		int c = NORMAL_OVERCAST_LIGHT_COLOR;
		float l = ColorUtil.luminance(mySunLightColor);
		if (myModel.getWeather().sky.thunderstorm.have()) c = THUNDERSTORM_LIGHT_COLOR;
		l = adjustBrightnessWithPrecipitation(l);
		c = ColorUtil.scaleRgb(c, l);
		return c;
	}

	/**
	 * If either coordinate is missing, it logs and returns, leaving the previous ambient color in
	 * place.
	 */
	private void update() {
		BodyStatus sunMoonState = myModel.getAstro().sunMoonState;
		if (sunMoonState.sunCoord == null) {
			AppLog.error("LightModel, myModel.astro.sunPosition missing");
			return;
		}
		if (sunMoonState.moonCoord == null) {
			AppLog.error("LightModel, moonPosition missing");
			return;
		}
		double a = sunMoonState.sunCoord.altitude;
		int sunColor = (Integer) mySunlightColorInterpolator.get((float)a);


		// apply minimal ambient light
		HslConverter.rgbToHsl(sunColor, myTempHsl);
		float l = myTempHsl.getLightness();
		if (l < myMinimalAmbientLight) {
			myTempHsl.setLightness(myMinimalAmbientLight);
			sunColor = HslConverter.hslToRgb(myTempHsl);
		}

		mySunLightColor = sunColor;

		// moon light color
		double d = sunMoonState.moonCoord.altitude;
		myMoonLightColor = (Integer) myMoonLightInterpolator.get((float)d);

		int resultLight = mySunLightColor;
		String cloudinessMode = myWeather.sky.clouds.getValue();
		// Moon light replaces sun light only when the moon is above the horizon, clouds are clear
		// or fair, and the moon's luminance is higher.
		if (d > 0) {
			if (GeneralUtils.equalsNullSafe(cloudinessMode, "clear")
			|| GeneralUtils.equalsNullSafe(cloudinessMode, "fair")
			) {
				float sunLight = ColorUtil.luminance(mySunLightColor);
				float moonLight = ColorUtil.luminance(myMoonLightColor);
				if (moonLight > sunLight) resultLight = myMoonLightColor;
			}
		}
		float ph = myWeather.sky.getOvercastTransitionPhase();
		// Phase 0 skips the overcast computation; phase 1 yields the overcast light alone.
		if (ph != 0) {
			int ocl = computeOvercastLightColor();
			resultLight = ColorUtil.interpolate(resultLight, ocl, ph);
		};


		if (myAmbientLightColor == resultLight) return;
		myAmbientLightColor = resultLight;
		// update shaders
		myModel.requestDelta().light = true;
	}
	
	public float findAmbientLightLuminance() {
		return ColorUtil.luminance(getAmbientLightColor());
	}

	public int getAmbientLightColor() {
		return myAmbientLightColor;
	}

	public int getCloudsLightColor() {
		if (myWeather.sky.isOvercast()) {
			int cloudLight = 0xbcd5eb;
			if (myModel.getWeather().sky.thunderstorm.have()) cloudLight = 0xa3b9cc;
			cloudLight = ColorUtil.multiply(cloudLight, getOvercastSheetLightColor());
			return cloudLight;
		}
		double a = myModel.getAstro().sunMoonState.sunCoord.altitude;
		Integer ret = (Integer) myCloudLightForCleanSkyInterpolator.get((float)a);
		return ret;
	}

	/**
	 * Computed lazily and cached until invalidated, so repeated reads share one value.
	 */
	public int getOvercastSheetLightColor() {
		if (myValidOvercastSheetLight) return myOvercastSheetLightColor;
		myValidOvercastSheetLight = true;
		double a = myModel.getAstro().sunMoonState.sunCoord.altitude;
		float b = (Float) myOvercastSheetBrightnessInterpolator.get((float)a);
		b = adjustBrightnessWithPrecipitation(b);
		int color = NORMAL_OVERCAST_SHEET_LIGHT_COLOR;
		if (myModel.getWeather().sky.thunderstorm.have()) {
			// With the sun above altitude 3, thunderstorm brightness is capped at 0.6. During a
			// flash, thunder power 1 gives a flash alpha of 0.7 + 0.5 = 1.2, capped to 1, which
			// blends the sheet fully to white.
			color = ColorUtil.scaleRgb(color, a > 3 ? Math.min(0.6f, b) : b);
			float thunderFlashPhase = myModel.thunder.isFlash() ? myModel.thunder.findFlashCoverAlpha() + 0.5f : 0;
			if (myModel.thunder.isFlash()) color = ColorUtil.blendWithAlpha(color, Math.min(1.0f, thunderFlashPhase), 0xffffff);
		}
		else color = ColorUtil.scaleRgb(color, b);
		myOvercastSheetLightColor = color;
		return myOvercastSheetLightColor;
	}

	public void invalidateOvercastSheetLight() {
		myValidOvercastSheetLight = false;
	}

	public boolean isDarkForHuman() {
		return ColorUtil.luminance(myAmbientLightColor) < 0.5;
	}
	
	void onMomentModelChange() {
		update();
	}

	/**
	 * Only invalidates the cache; the sheet color is recomputed on its next read.
	 */
	void onThunderChange() {
		myValidOvercastSheetLight = false;
		myModel.requestDelta().light = true;
	}
	
	/**
	 * Re-runs update only when the floor actually changes.
	 */
	public void setMinimalAmbientLight(float v) {
		if (myMinimalAmbientLight == v) return;
		myMinimalAmbientLight = v;
		update();
	}

	public void dispose() {

	}

}
