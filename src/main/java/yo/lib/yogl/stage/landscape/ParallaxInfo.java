/*
 * Holds the focus, quality, speed and radius factor of the parallax effect, starting from the
 * defaults and replaced by readJson.
 */
package yo.lib.yogl.stage.landscape;

import app.display.Point2;
import app.json.JsonUtil;

import org.json.JSONObject;

/**
 * Parallax animation settings of a photo landscape, from the manifest's "parallaxMap".
 */
public class ParallaxInfo {
	/**
	 * Default animation speed, rotations per second.
	 */
	public static final float SPEED_RPS = 0.05f;
	private static final float FOCUS = 0;
	private static final float RADIUS_FACTOR = 1;

	private float myFocus = FOCUS;
	/**
	 * -1 when no quality is given.
	 */
	private int myQuality = -1;
	private float mySpeedRps = SPEED_RPS;
	private Point2 myRadiusFactor = new Point2(RADIUS_FACTOR, RADIUS_FACTOR);

	public float getFocus() {
		return myFocus;
	}

	public int getQuality() {
		return myQuality;
	}

	public Point2 getRadiusFactor() {
		return myRadiusFactor;
	}

	public float getSpeedRps() {
		return mySpeedRps;
	}

	/**
	 * A key missing from the json falls back to its default.
	 */
	public void readJson(JSONObject json) {
		myFocus = JsonUtil.getFloatOrDefault(json, "focus", FOCUS);
		myQuality = JsonUtil.getIntOrDefault(json, "quality", -1);
		mySpeedRps = JsonUtil.getFloatOrDefault(json, "speedRps", SPEED_RPS);
		JSONObject radius = JsonUtil.getObject(json, "radiusFactor");
		// A fresh point on each read, so a point obtained earlier from getRadiusFactor keeps its
		// old values. A missing radiusFactor object resets both axes to 1.
		myRadiusFactor = new Point2(RADIUS_FACTOR, RADIUS_FACTOR);
		if (radius != null) {
			myRadiusFactor.x = JsonUtil.getFloatOrDefault(radius, "x", RADIUS_FACTOR);
			myRadiusFactor.y = JsonUtil.getFloatOrDefault(radius, "y", RADIUS_FACTOR);
		}
	}
}
