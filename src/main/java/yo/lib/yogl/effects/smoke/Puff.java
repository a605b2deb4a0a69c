/*
 * Animates one smoke particle: a textured quad that Smoke adds as its child, then moves, scales,
 * rotates and fades on each tick. Smoke calls start to reset and launch it, motionTick on each
 * timer tick and onSmokeChange when its parameters change. The puff reads Smoke's public alpha,
 * scale, spread and wind fields and its tick timing. Alpha goes through a rise, hold and fade
 * phase. Once alpha drops below zero the puff hides itself and sets finished, so Smoke can pool it
 * for reuse.
 */
package yo.lib.yogl.effects.smoke;

import app.runtime.AppLog;
import app.display.TexturedQuad;

public class Puff {
	public boolean finished = false;
	private float myAlpha = 1;
	private float myAlphaDelta = 0;
	private float myStartAlpha = 0;
	private float myTopAlpha = 0;
	private long myTopAlphaPhaseMs = 0;
	private long myFadeAlphaPhaseMs = 0;
	private float myAlphaSpeed = 0;
	private float myStartScale = 0;
	private float myScaleDelta = 0;
	private float myRotationDelta = 0;
	/**
	 * Elapsed time since start, in ms, at which the alpha phase must next be recomputed; 0 forces
	 * a recompute on the first tick and 1000000 effectively ends recomputing.
	 */
	private long myNextTimeMs = 0;
	private float x = 0, y = 0, dx = 0, dy = 0, day = 0;
	private float myStartDx = 0, myStartDy = 0;
	private TexturedQuad myBody;
	private Smoke mySmoke;
	private long myStartMs;
	
	public Puff(TexturedQuad body, Smoke smoke) {
		myBody = body;
		mySmoke = smoke;
		smoke.addChild(body);
	}
	
	private void resetPosition() {
		x = 0;
		dx = 0;
		y = 0;
		dy = 0;
		day = 0;
	}
	
	private static float randomiseRange(float a, float b) {
		return (float)(a + Math.random() * (b - a));
	}
	
	private void readSmokeAlpha() {
		myStartAlpha = mySmoke.startAlpha;
		myTopAlpha = mySmoke.topAlpha;
		myTopAlphaPhaseMs = mySmoke.topAlphaPhaseMs;
		myFadeAlphaPhaseMs = mySmoke.fadeAlphaPhaseMs;
		myAlphaSpeed = mySmoke.alphaSpeed;
	}
	
	private void updateDx() {
		float ticksPerSecond = mySmoke.getTicksPerSecond();
		// Wind adds a per-second drift converted to a per-tick step; e.g. windDx 8.5 at about 15
		// ticks per second adds about 0.57 per tick.
		dx = myStartDx + mySmoke.windDx / ticksPerSecond;
	}
	
	private void updateDy() {
		float ticksPerSecond = mySmoke.getTicksPerSecond();
		
		float speed = 5.4f;
		// A fixed 5.4 per second toward negative y plus a constant -0.2 per second squared; at 15
		// ticks per second that is 0.36 per tick and about -0.00089 per tick squared.
		dy = myStartDy - speed / ticksPerSecond;
		
		float acc = 0.2f;
		day = -acc / (ticksPerSecond * ticksPerSecond);
	}
	
	private void updateTimeState(long currentMs) {
		if (currentMs == -1) {
			AppLog.error("updateTimeState(), currentMs instanceof undefined");
			return;
		}
		
		long localTimePhase = currentMs - myStartMs;
		float alpha, alphaDelta;
		
		// Smoke values are re-read only when its fade speed is not lower than the cached one, so a
		// puff keeps its faster fade rate.
		if (mySmoke.alphaSpeed >= myAlphaSpeed) {
			readSmokeAlpha();
		}
		
		float tickDelay = mySmoke.getTickDelay();
		
		// Rise phase: alpha runs from the start value toward the top value, and the next recompute
		// is due when the rise ends.
		if (localTimePhase <= myTopAlphaPhaseMs) {
			alphaDelta = (myTopAlpha - myStartAlpha) / (myTopAlphaPhaseMs / tickDelay);
			alpha = myStartAlpha + myAlphaDelta * localTimePhase / tickDelay;
			myNextTimeMs = myTopAlphaPhaseMs;
		}
		else if (localTimePhase <= myFadeAlphaPhaseMs) {
			alpha = myTopAlpha;
			alphaDelta = 0;
			myNextTimeMs = myFadeAlphaPhaseMs;
		}
		else {
			// Fade phase: alphaSpeed is per second and is spread over the ticks in one second; at
			// 66 ms ticks and speed 0.05 the step is about -0.0033 per tick, with no later phase
			// change.
			alphaDelta = -myAlphaSpeed / (1000 / tickDelay);
			alpha = myTopAlpha + (localTimePhase - myFadeAlphaPhaseMs) * alphaDelta / tickDelay;
			myNextTimeMs = 1000000;
		}
		
		myAlpha = alpha;
		myAlphaDelta = alphaDelta;
	}
	
	public void dispose() {
		// Detaches the body from Smoke; afterwards no method that reads mySmoke can run.
		mySmoke.removeChild(myBody);
		mySmoke = null;
	}

	public void finish() {
		myBody.setVisible(false);
		finished = true;
	}

	public TexturedQuad getBody() {
		return myBody;
	}
	
	void motionTick(long currentMs) {
		// A recompute is due once elapsed time passes the current phase boundary; between
		// boundaries alpha only advances by the cached delta.
		if (currentMs - myStartMs >= myNextTimeMs)
			updateTimeState(currentMs);
		
		myAlpha += myAlphaDelta;
		// Below zero the puff finishes and skips movement; Smoke's tickPuffs then moves it to the
		// pool.
		if (myAlpha < 0) {
			finish();
			return;
		}
		
		updateLight();
		x += dx;
		// Velocity is updated before position, so acceleration already acts on this tick's move.
		dy += day;
		y += dy;
		myBody.setX(x);
		myBody.setY(y);
		
		// Both axes take the X scale plus the delta, which keeps scaling uniform.
		float sx = myBody.getScaleX() + myScaleDelta;
		myBody.setScaleX(sx);
		myBody.setScaleY(sx);
		
		myBody.setRotation(myBody.getRotation() + myRotationDelta);
	}

	void onSmokeChange(long currentMs) {
		if (currentMs == -1) {
			AppLog.error("handleSmokeChange(), currentMs instanceof undefined");
		}

		updateTimeState(currentMs);
		updateDx();

		float newScaleDelta = mySmoke.scaleSpeed / mySmoke.getTickDelay();
		// The growth rate only ever increases, so a parameter change never slows a live puff's
		// growth.
		if (newScaleDelta > myScaleDelta) myScaleDelta = newScaleDelta;
	}

	public void start(long currentMs) {
		myStartMs = currentMs;
		// Zero makes the first motionTick compute the alpha phase.
		myNextTimeMs = 0;
		
		readSmokeAlpha();
		
		myAlpha = 1;
		myAlphaDelta = 0;
		
		resetPosition();
		
		float ticksPerSecond = mySmoke.getTicksPerSecond();

		float v = mySmoke.getDynamicWindSpeed();
		float speed = 5f;
		// The spread is the radius scaled against the length of (v, 5): at v 0 the horizontal
		// spread is the full radius and the vertical one is 0; at v 5 each is about 0.71 of the
		// radius.
		float length = (float)Math.sqrt(v*v + speed * speed);
		float spreadX = 5f * mySmoke.spreadRadius / length;
		float spreadY = 1f * v * mySmoke.spreadRadius / length;
		
		myStartDx = Puff.randomiseRange(-spreadX, spreadX) / ticksPerSecond;
		myStartDy = Puff.randomiseRange(-spreadY, spreadY) / ticksPerSecond;
		updateDx();
		updateDy();
		
		myRotationDelta = Puff.randomiseRange((float) (-Math.PI / 4), (float) (Math.PI / 4)) / ticksPerSecond;
		myBody.setRotation(0);;
		
		myStartScale = Puff.randomiseRange(mySmoke.startScaleRange.getMin(), mySmoke.startScaleRange.getMax());
		myBody.setScaleX(myStartScale);
		myBody.setScaleY(myStartScale);
		myScaleDelta = mySmoke.scaleSpeed / ticksPerSecond;
		
		myBody.setVisible(true);
		
		// Runs the first step at once, so the puff appears with its phase, light and position
		// already set.
		motionTick(currentMs);
	}

	public void updateLight() {
		// Sets the first three entries to 1 and the fourth to the current alpha, and clears the
		// last four before applying; runs on each tick and from Smoke.ctvUpdated.
		float[] m = myBody.requestColorTransform();
		
		float v = 1f;
		m[0]=m[1]=m[2]=v;
		m[3] = myAlpha;
		m[4]=m[5]=m[6]=m[7]=0;
		
		myBody.applyColorTransform();
	}
}
