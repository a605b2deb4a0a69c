/*
 * Holds a landscape's depth settings in meters: near, far, horizon distance, horizon start depth
 * and a horizon graph x shift. Each starts at a class default, and readJson overrides each one
 * from its own key.
 */
package yo.lib.yogl.stage.landscape;

import app.json.JsonUtil;

import org.json.JSONObject;

public class DepthInfo {
	static private float NEAR_METERS = 300;
	static private float FAR_METERS = 1500;
	/**
	 * The horizon distance defaults to NaN unless the JSON supplies horizonMeters; NaN equals
	 * nothing, so test it with Float.isNaN.
	 */
	static private float HORIZON_METERS = Float.NaN;
	static private float HORIZON_START_DEPTH = 0;
	static private float HORIZON_GRAPH_SHIFT_X = 5000;
	private float myNearMeters = NEAR_METERS;
	private float myFarMeters = FAR_METERS;
	private float myHorizonStartDepth = HORIZON_START_DEPTH;
	private float myHorizonMeters = HORIZON_METERS;
	private float myHorizonGraphShiftX = HORIZON_GRAPH_SHIFT_X;

	public float getFarMeters() {
		return myFarMeters;
	}

	public float getHorizonGraphShiftX() {
		return myHorizonGraphShiftX;
	}

	public float getHorizonMeters() {
		return myHorizonMeters;
	}

	public float getHorizonStartDepth() {
		return myHorizonStartDepth;
	}

	public float getNearMeters() {
		return myNearMeters;
	}

	/**
	 * Every field is reassigned, so a key missing from json restores its default rather than
	 * keeping the previous value.
	 */
	public void readJson(JSONObject json) {
		myNearMeters = JsonUtil.getFloatOrDefault(json, "nearMeters", NEAR_METERS);
		myFarMeters = JsonUtil.getFloatOrDefault(json, "farMeters", FAR_METERS);
		myHorizonMeters = JsonUtil.getFloatOrDefault(json, "horizonMeters", HORIZON_METERS);
		myHorizonStartDepth = JsonUtil.getFloatOrDefault(json, "horizonStartDepth", HORIZON_START_DEPTH);
		myHorizonGraphShiftX = JsonUtil.getFloatOrDefault(json, "horizonGraphShiftX", HORIZON_GRAPH_SHIFT_X);
	}
}
