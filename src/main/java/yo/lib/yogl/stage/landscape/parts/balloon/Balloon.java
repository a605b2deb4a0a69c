/*
 * Moves a balloon actor each tick: sideways by the stage wind, vertically by its own ySpeed, and
 * optionally in depth. It tracks its screen y itself so vertical motion builds on the last value
 * set. When autodispose is on it disposes itself once it leaves the bounds of its BalloonsPart
 * host.
 */
package yo.lib.yogl.stage.landscape.parts.balloon;

import app.display.DisplayContainer;
import app.display.Rectangle;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.stage.landscape.LandscapeActor;

/**
 * A hot-air balloon drifting with the wind. With autoHeatControl its climb eases to a hover; with
 * autoZFloat it slowly wanders in depth; with autodispose it goes away once it has left the
 * balloons area. Its ySpeed is in pixels per second, negative climbs.
 */
public class Balloon extends LandscapeActor {
	public static final String SYMBOL_ID = "Balloon";
	/**
	 * Screen speed per 1 m/s of wind, pixels per ms.
	 */
	private static final float WIND_FACTOR = 0.002f;

	public boolean autoHeatControl = false;
	public boolean autoZFloat = false;
	public boolean fiestaLaunch = false;

	private final BalloonsPart myHost;
	private float myZSpeed = 0;
	/**
	 * Last screen y set through setScreenY(), the base for the next vertical step and for the
	 * out-of-area test.
	 */
	private float myScreenY = 0;

	public Balloon(BalloonsPart host, DisplayContainer dob) {
		super(host.getLandscape(), dob);
		myHost = host;
		name = "balloon";
	}

	@Override
	public void setScreenY(float value) {
		myScreenY = value;
		super.setScreenY(value);
	}

	public float getDobScale() {
		// Only the horizontal scale is read; it is used for both width and height in isOut().
		return getContainer().getScaleX();
	}

	@Override
	public void tick(float dt) {
		// moves itself: ySpeed is per second, not the actor's per ms
		float wind = myLandscape.getStageModel().getWindSpeed2d();
		setScreenX(getScreenX() + wind * WIND_FACTOR * dt * getVectorScaleSafe());
		// For example, ySpeed -30 over 16 ms moves 0.48 pixels up.
		setScreenY(myScreenY + ySpeed * dt / 1000);
		if (autoHeatControl) {
			// the burner is worked so that the climb fades out
			ySpeed -= ySpeed * Math.min(1, dt / 4000f);
		}
		if (autoZFloat) {
			// The chance of picking a new depth speed is dt / 5000 per tick, about once every five
			// seconds; the speed is in z units per ms within ±0.01.
			if (RandomUtils.randomFloat(0, 1) < dt / 5000f) myZSpeed = RandomUtils.randomFloat(-0.01f, 0.01f);
			setZ(getZ() + myZSpeed * dt);
		}
		if (autodispose && isOut()) {
			dispose();
		}
	}

	private float getVectorScaleSafe() {
		return myLandscape == null ? 1 : myLandscape.getVectorScale();
	}

	private boolean isOut() {
		Rectangle r = myHost.getBounds();
		// With no host bounds yet the balloon never counts as out.
		if (r == null) return false;
		float w = getWidth() * getDobScale();
		float x = getScreenX();
		// Out means more than one scaled width past either side, or more than two scaled heights
		// above the top; leaving through the bottom does not count.
		return x < r.x - w || x > r.x + r.width + w || myScreenY < r.y - getHeight() * getDobScale() * 2;
	}
}
