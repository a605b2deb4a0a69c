/*
 * Derives the air and mist colors and exponential haze densities for the stage from sun altitude,
 * overcast transition phase and weather visibility. onMomentModelChange and onThunderChange
 * recompute them. Each update requests a light and air delta from the stage model only when its
 * value actually changed. The distance methods turn a distance into an alpha of 1 - exp(-k*d),
 * either as a float or packed into the top byte of an ARGB int.
 */
package yo.lib.yogl.stage.model;

import app.color.ColorAlpha;
import app.color.ColorUtil;

import yo.lib.yogl.stage.sky.model.SkyModel;
import yo.lib.yogl.stage.sky.model.SunLevelToAirColorInterpolator;
import yo.lib.yogl.stage.sky.model.SunLevelToMistColor;

public final class AirModel {

	/**
	 * Alpha reaches one half at 7000 units: 1 - exp(-ln2/7000 * 7000) = 0.5. It is also the lowest
	 * density the air methods use, so air never thins below this baseline.
	 */
	public static float CLEAN_AIR_K = (float)-Math.log(0.5) / 7000f;

	public int airColor = 0xffffff;

	public int mistColor = 0xffffff;

	/**
	 * Mist density from computeMistK; 0 means no mist.
	 */
	private float myMistK = 0;

	private SunLevelToAirColorInterpolator mySunLevelToAirColorInterpolator = new SunLevelToAirColorInterpolator();

	private YoStageModel myModel;

	public AirModel(YoStageModel model) {
		myModel = model;
	}

	private int computeAirColor() {
		int sunLightColor = myModel.light.getOvercastSheetLightColor();
		int overcast = ColorUtil.multiply(SkyModel.BOTTOM_OVERCAST_COLOR, sunLightColor);
		double a = myModel.momentModel.astro.sunMoonState.sunCoord.altitude;
		int t1 = (int)mySunLevelToAirColorInterpolator.get((float)a);
		// Reads the current mistColor and myMistK, so both must be updated before the air color is
		// computed.
		int mistCover = findDistanceMistCover(7000f);
		int color = ColorUtil.blendOver(t1, mistCover);
		color = ColorUtil.interpolate(color, overcast, myModel.momentModel.weather.sky.getOvercastTransitionPhase());
		return color;
	}

	private int computeMistColor() {
		int sunLightColor = myModel.light.getOvercastSheetLightColor();
		int overcast = ColorUtil.multiply(SkyModel.BOTTOM_OVERCAST_COLOR, sunLightColor);
		double a = myModel.momentModel.astro.sunMoonState.sunCoord.altitude;
		Integer t1 = (Integer) SunLevelToMistColor.instance.get((float)a);
		int color = ColorUtil.interpolate(t1, overcast, myModel.momentModel.weather.sky.getOvercastTransitionPhase());
		return color;
	}
	
	/**
	 * The density makes alpha reach 0.5 at the visibility distance; for example, 1000 gives
	 * ln2/1000 ≈ 0.000693. NaN yields 0, meaning no mist, and 0 is replaced by 1 so the division
	 * stays finite.
	 */
	public static float computeMistK(float visibility) {
		if (Float.isNaN(visibility)) return 0;
		float v = visibility;
		if (v == 0) v = 1;
		float k = (float)-Math.log(0.5) / v;
		return k;
	}
	
	private void updateAirColor() {
		int newColor = computeAirColor();
		if (airColor == newColor) return;
		airColor = newColor;
		YoStageModelDelta delta = myModel.requestDelta();
		delta.light = true;
		delta.air = true;
	}
	
	private void updateMistK() {
		float newK = computeMistK(getAirVisibilityM());
		if (myMistK == newK) return;
		myMistK = newK;
		YoStageModelDelta delta = myModel.requestDelta();
		delta.light = true;
		delta.air = true;
	}
	
	public float distanceAirAlpha(float d) {
		float k = CLEAN_AIR_K > myMistK ? CLEAN_AIR_K : myMistK;
		float a = (float)(1.0 - Math.exp(-k * d));
		return a; 
	}
	
	public ColorAlpha distanceAlphaColor(float d) {
		float a = distanceAirAlpha(d);
		return new ColorAlpha(airColor, a);
	}
	
	public ColorAlpha distanceMistAlphaColor(float d) {
		return distanceMistAlphaColor(d, null);
	}
	
	public int distanceMistCover(float d) {
		// Alpha goes into the top byte and the RGB mistColor is added below it; at the half-alpha
		// distance a = 0.5, giving 0x7F000000 plus mistColor.
		double a = 1 - Math.exp(-myMistK * d);
		int mask = (int)(255 * a) << 24;
		return mask + mistColor;
	}

	public void dispose() {
	}

	public int findDistanceAirCover(float d) {
		float k = CLEAN_AIR_K > myMistK ? CLEAN_AIR_K : myMistK;
		// Example: clean air at d = 7000 gives (int)(255 * 0.5) = 127, so the result is 0x7F000000
		// plus airColor. The clamp keeps the shift inside the top byte.
		int a = (int)(255 * (1 - Math.exp(-k * d)));
		if (a < 0) a = 0;
		else if (a > 255) a = 255;
		int mask = a << 24;
		return mask + airColor;
	}

	public int findDistanceMistCover(float d) {
		int a = (int)(255 * (1 - Math.exp(-myMistK * d)));
		if (a < 0) a = 0;
		else if (a > 255) a = 255;
		int mask = a << 24;
		return mask + mistColor;
	}

	public float getAirVisibilityM() {
		return myModel.momentModel.weather.visibility.resolveDistance();
	}

	public float getMistK() {
		return myMistK;
	}
	
	/**
	 * Mist density comes first because computeAirColor reads it through findDistanceMistCover.
	 */
	void onMomentModelChange() {
		updateMistK();
		updateAirColor();
	}
	
	void onThunderChange() {
		myModel.requestDelta().air = true;
		updateMistColor();
		updateAirColor();
	}
	
	public void updateMistColor() {
		int newColor = computeMistColor();
		if (mistColor == newColor) return;
		mistColor = newColor;
		myModel.requestDelta().light = true;
		myModel.requestDelta().air = true;
	}

	/**
	 * Fills the caller's result to avoid an allocation per call, creating one only when null is
	 * passed.
	 */
	public ColorAlpha distanceMistAlphaColor(float d, ColorAlpha result) {
		if (result == null) result = new ColorAlpha();
		float alpha = (float)(1 - Math.exp(-myMistK * d));
		result.color = mistColor;
		result.alpha = alpha;
		return result;
	}

}
