/*
 * Drives a smoke emitter: a display container that spawns, ticks and pools Puff particles on a
 * repeating timer, shaped by wind speed, temperature and density. The wind, temperature and
 * density setters run update. It rederives the public puff parameters and the spawn interval from
 * the smoothed wind, retunes a dynamic wind generator and pushes the changes to live puffs. Each
 * timer tick advances a simulated clock, applies fade-in or fade-out of the whole container, steps
 * the smoothed wind and ticks the puffs. saturate fast-forwards the simulation so the smoke
 * appears already built up.
 */
package yo.lib.yogl.effects.smoke;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.display.DisplayContainer;
import app.display.TextureRegion;
import app.display.TexturedQuad;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import java.util.ArrayList;

import rs.lib.util.MathUtils;
import rs.lib.util.RandomUtils;
import rs.lib.util.Timer;

import yo.lib.yogl.stage.util.DynamicWindSpeedGenerator;

public class Smoke extends DisplayContainer {
	public static final float METERS_PER_PIXEL = 0.110f;
	
	private static float SMOOTH_WIND_DELTA = 1f;
	private static float VISIBILITY_DELTA = 0.005f;
	
	private long myNextPuffMs;
	private TextureRegion[] myPuffTextures;
	
	public FloatRange2 startScaleRange;

	/**
	 * Per-tick handler: the clock advances by the timer delay, not by wall time, so puff timing
	 * moves in whole tick steps.
	 */
	private EventListener motionTick = new EventListener() {

		@Override
		public void onEvent(Event event) {
			if (myCurrentMs == -1)
				AppLog.error("motionTick(), myCurrentMs instanceof undefined");
			
			myCurrentMs += myTickTimer.getDelay();
			
			// Container fade: smoothPlay or smoothStop sets the step. Reaching 1 clamps and stops
			// fading; reaching 0 stops playback and skips the puff tick.
			if (!Float.isNaN(myVisibilityStep)) {
				myVisibility += myVisibilityStep;
				if (myVisibility > 1) {
					myVisibility = 1;
					myVisibilityStep = 0;
				} else if (myVisibility <= 0) {
					setPlay(false);
					return;
				}
				
				setAlpha(myVisibility);
			}
			
			// The smoothed wind moves one step on four of every five ticks, and parameters are
			// rebuilt only when it changed.
			if (myIsSmoothWind && myTickTimer.getTickCount() % 5 != 0) {
				if (updateSmoothWindSpeed()) update();
			}
			
			tickPuffs(myCurrentMs);
		}
		
	};
	
	private EventListener onWindSpeedChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			reflectDynamicWindSpeed();
		}
		
	};
	
	public float startAlpha = 0.2f;
	public long topAlphaPhaseMs = 500;
	public long fadeAlphaPhaseMs = 1000;
	public float alphaSpeed = 0.05f;
	public float topAlpha = 1f;
	public float scaleSpeed = 1.5f;
	public float spreadRadius = 1f;
	public float windDx = 0;
	public boolean rotationEnabled = true;
	
	private float myDensity = 1f;
	private float myTemperatureDensityFactor = 1f;
	private float myDensityFactor = 1f;
	private float myVisibility = 0;
	private float myVisibilityStep = 0;
	private float myWindSpeed = 0, mySmoothWindSpeed = 0;
	private float myDynamicWindSpeed = Float.NaN;
	private boolean myIsSmoothWind = true;

	private boolean myDebugBlockAutoSpawn = false;
	
	/**
	 * Live puffs and finished puffs kept for reuse; the bodies of both stay children of this
	 * container.
	 */
	private ArrayList<Puff> myPuffs = new ArrayList<Puff>();
	private ArrayList<Puff> myPuffPool = new ArrayList<Puff>();
	private Timer myTickTimer;
	
	private FloatRange2 myPathSpawnRange;
	private DynamicWindSpeedGenerator myWindGenerator;

	private long myCurrentMs;
	
	public Smoke() {
		// The tick delay is about 66 ms scaled by AppLog.timeScale, roughly 15 ticks per second at
		// scale 1.
		myTickTimer = new Timer((long)(66.666666f * AppLog.timeScale));
		myTickTimer.dispatcher.add(motionTick);
		
		myPathSpawnRange = new FloatRange2(100, 400);
		
		myWindGenerator = new DynamicWindSpeedGenerator();
		myWindGenerator.setFps(5);
		myWindGenerator.onChange.add(onWindSpeedChange);
		
		myCurrentMs = System.currentTimeMillis();
		
		update();
	}

	private void disposePuffs() {
		int n = myPuffs.size();
		for (int i = 0; i < n; i++) {
			myPuffs.get(i).dispose();
		}
		myPuffs = new ArrayList<Puff>();
	}

	private long getSaturationTimeMs() {
		// Fade phase time plus the time alpha needs to climb from start to top at alphaSpeed per
		// second; with the initial field values 1000 + (1 - 0.2) / 0.05 * 1000 = 17000 ms.
		return (long) (fadeAlphaPhaseMs + ((topAlpha - startAlpha) / alphaSpeed) * 1000);
	}

	private void reflectDynamicWindSpeed() {
		myDynamicWindSpeed = myWindGenerator.getValue();
		// Squares the speed but keeps its sign, so drift grows quadratically and keeps its
		// direction: 5 gives 8.5 and -5 gives -8.5.
		windDx = myDynamicWindSpeed * Math.abs(myDynamicWindSpeed)
				/ 5.0f * 1.7f;
	}

	private Puff requestPuff() {
		Puff pooledPuff;
		int n;
		
		n = myPuffPool.size();
		if (n != 0) {
			// Pooled puffs are taken from the end of the list with their flag reset; Puff.start
			// reinitialises them afterwards.
			pooledPuff = myPuffPool.remove(myPuffPool.size() - 1);
			pooledPuff.finished = false;
			return pooledPuff;
		}
		
		// New puffs get a random texture and a centred pivot, so rotation and scale act about the
		// middle; the Puff constructor adds the body as a child.
		TexturedQuad body = new TexturedQuad(myPuffTextures[RandomUtils.randomInt(0, myPuffTextures.length - 1)]);
		body.setPivotX(body.getWidth() / 2);
		body.setPivotY(body.getHeight() / 2);
		Puff puff = new Puff(body, this);
		
		return puff;
	}

	private void setDensity(float value) {
		if (Float.isNaN(value)) return;
		if (myDensity == value) return;

		myDensity = value;
		update();
	}

	private void spawnPuff() {
		spawnPuff(-1);
	}

	private void tickPuffs(long currentMs) {
		int n = myPuffs.size();
		// Finished puffs leave the list during the loop, so the index and count step back to avoid
		// skipping the next puff.
		for (int i = 0; i < n; i++) {
			Puff puff = myPuffs.get(i);
			puff.motionTick(currentMs);
			
			if (puff.finished) {
				myPuffs.remove(i);
				myPuffPool.add(puff);
				n--;
				i--;
			}
		}
		
		// -1 means spawn now. Each spawn schedules the next one an interval from the spawn range
		// later, and debug blocking still advances the schedule.
		if (myNextPuffMs == -1 || myNextPuffMs <= currentMs) {
			myNextPuffMs = (long) myPathSpawnRange.randomValue() + currentMs;
			if (!myDebugBlockAutoSpawn)
				spawnPuff(currentMs);
		} 
	}

	private void update() {
		// All values below come from the absolute smoothed wind, so wind direction has no effect
		// on them.
		float windSpeed = Math.abs(mySmoothWindSpeed);
		
		updateAlpha();

		// Stronger wind shortens the rise and hold phases, from 3000 to 200 ms as wind runs from 5
		// to 15, and speeds the fade.
		topAlphaPhaseMs = (long) MathUtils.interpolate(windSpeed, 5, 15, 3000, 200);
		fadeAlphaPhaseMs = (long) MathUtils.interpolate(windSpeed, 5, 15, 3000, 200);
		alphaSpeed = MathUtils.interpolate(windSpeed, 5, 15, 0.05f, 0.4f);

		float v = MathUtils.interpolate(windSpeed, 1, 15, 0.1f, 0.15f);
		// The start scale range is v plus or minus 25 percent of v; e.g. v 0.12 gives 0.09 to
		// 0.15.
		float d = v / 100 * 25;
		startScaleRange = new FloatRange2(v - d, v + d);
		
		v = MathUtils.interpolate(windSpeed, 0, 15, 0.04f, 0.1f);
		scaleSpeed = v;

		float spreadRadius = MathUtils.interpolate(windSpeed, 1, 15, 0.9f, 4f);
		this.spreadRadius = spreadRadius;
		
		// Both ends are equal, so the spawn interval is fixed, falling from 800 ms at wind 1 to 1
		// ms at wind 12.
		float rangeFrom = MathUtils.interpolate(windSpeed, 1, 12, 800f, 1f);
		float rangeTo = rangeFrom;
		myPathSpawnRange = new FloatRange2(rangeFrom, rangeTo);

		// The wind generator and windDx are refreshed before live puffs re-read parameters,
		// because Puff.onSmokeChange reads windDx.
		updateWindGenerator();
		reflectDynamicWindSpeed();

		updatePuffs();
	}
	
	private void updateAlpha() {
		float windSpeed = Math.abs(mySmoothWindSpeed);
		float v = MathUtils.interpolate(windSpeed, 1, 20, 1, 0);

		// Density scales the peak alpha, and stronger wind lowers it toward 0 at wind 20.
		topAlpha = v * myDensity;
		startAlpha = (float)(Math.round(v * 0.05f));
	}

	private void updateDensity() {
		// Both factors multiply; setTemperature and setDensityFactor both go through here.
		myDensity = myDensityFactor * myTemperatureDensityFactor;
		update();
	}

	private void updatePuffs() {
		if (myCurrentMs == -1) {
			AppLog.error("updatePuffs(), currentMs instanceof undefined");	
		}
		
		int n = myPuffs.size();
		for (int i = 0; i < n; i++) {
			Puff puff = myPuffs.get(i);
			puff.onSmokeChange(myCurrentMs);
		}
	}

	/**
	 * 
	 * @return true if changed
	 */
	private boolean updateSmoothWindSpeed() {
		// Moves the smoothed wind toward the target by at most SMOOTH_WIND_DELTA per call and
		// clamps so it never overshoots; e.g. going from 0 to 2.5 takes three calls: 1, 2, 2.5.
		if (mySmoothWindSpeed == myWindSpeed) return false;
		
		if (!myIsSmoothWind) {
			mySmoothWindSpeed = myWindSpeed;
			return true;
		}
		
		if (mySmoothWindSpeed < myWindSpeed) {
			mySmoothWindSpeed += SMOOTH_WIND_DELTA;
			if (mySmoothWindSpeed > myWindSpeed)
				mySmoothWindSpeed = myWindSpeed;
		} else {
			mySmoothWindSpeed -= SMOOTH_WIND_DELTA;
			if (mySmoothWindSpeed < myWindSpeed)
				mySmoothWindSpeed = myWindSpeed;
		}
		
		return true;
	}
	
	private void updateWindGenerator() {
		float baseValue = mySmoothWindSpeed;
		// Generator radius shrinks from 2 at calm to 0 at wind 5; mid is half of base plus 5, e.g.
		// base 3 gives mid 4 and functor bounds 1 and 4.
		float r = MathUtils.interpolate(Math.abs(baseValue), 0, 5, 2, 0);
		float mid = Math.abs((baseValue + 5) / 2f);
		
		DynamicWindSpeedGenerator.SimpleInterpolationFunctor f = new DynamicWindSpeedGenerator.SimpleInterpolationFunctor(mid / 4, mid);
		myWindGenerator.setBaseValue(baseValue);
		myWindGenerator.setRadius(r);
		myWindGenerator.setInterpolationFunctor(f);
	}
	
	public void clearPuffs() {
		// Every live puff is hidden and pooled at once, unlike tickPuffs, which pools them one by
		// one as they finish.
		int n = myPuffs.size();
		for (int i = 0; i < n; i++) {
			Puff puff = myPuffs.get(i);
			puff.finish();
			myPuffPool.add(puff);
		}
		myPuffs.clear();
	}

	public void ctvUpdated() {
		int n = myPuffs.size();
		for (int i = 0; i < n; i++) {
			Puff puff = myPuffs.get(i);
			puff.updateLight();
		}
	}
	
	public void debugBlockAutoSpawn(boolean blockAutoSpawn) {
		myDebugBlockAutoSpawn = blockAutoSpawn;
	}
	
	public void debugSpawnPuff() {
		spawnPuff();
	}

	@Override
	protected void doBeforeChildrenDispose() {
		disposePuffs();
		
		// Stops the timer and detaches listeners, so no tick or wind event reaches a disposed
		// container.
		myTickTimer.stop();
		myTickTimer.dispatcher.remove(motionTick);
		
		myWindGenerator.onChange.remove(onWindSpeedChange);
		myWindGenerator.dispose();
	}
	
	float getDynamicWindSpeed() {
		// Falls back to the smoothed wind while the generator value is NaN.
		if (!Float.isNaN(myDynamicWindSpeed)) return myDynamicWindSpeed;
		return mySmoothWindSpeed;
	}
	
	float getTickDelay() {
		return (float)myTickTimer.getDelay();
	}

	float getTicksPerSecond() {
		return 1000 / (float)myTickTimer.getDelay();
	}
	
	float getVisibility() {
		return myVisibility;
	}

	DynamicWindSpeedGenerator getWindGenerator() {
		return myWindGenerator;
	}
	
	public float getWindSpeed() {
		return myWindSpeed;
	}

	public boolean isPlay() {
		return myTickTimer.isRunning();
	}
	
	public void resolveSmoothWind() {
		// Snaps the smoothed wind to the target without rebuilding parameters; saturate calls
		// update right after it.
		mySmoothWindSpeed = myWindSpeed;
	}
	
	public void saturate() {
		clearPuffs();
		
		// Full visibility and an immediate spawn on the first replayed tick.
		myVisibility = 1;
		myVisibilityStep = 0;
		myNextPuffMs = -1;
		
		resolveSmoothWind();
		update();
		
		long saturationTimeMs = getSaturationTimeMs();
		
		long tickDelay = myTickTimer.getDelay();
		// Number of ticks to replay; e.g. 17000 ms at a 66 ms delay gives 257 ticks.
		int n = Math.round(saturationTimeMs / tickDelay);
		
		// The replay starts this far back, so the last replayed tick lands near the current clock;
		// puffs keep their past start times and carry on with the real ticks.
		long currentMs = myCurrentMs - saturationTimeMs;
		
		// A replay of more than 500 ticks is cut to 200.
		if (n > 500) {
			n = 200;
			AppLog.error("Smoke.saturate(), too many ticks, n=" + n);
		}
		
		for (int i = 0; i < n; i++) {
			currentMs += tickDelay;
			tickPuffs(currentMs);
		}
		
		if (myPuffs.size() > 50)
			AppLog.error("Smoke.saturate(), too many puffs, n=" + myPuffs.size());
	}

	public void setDensityFactor(float value) {
		if (myDensityFactor == value) return;
		
		myDensityFactor = value;
		updateDensity();
	}

	public void setPlay(boolean value) {
		// Timer and wind generator start and stop together, and a repeated value is ignored.
		if (myTickTimer.isRunning() == value) return;
		myTickTimer.setRunning(value);
		myWindGenerator.setPlay(value);
		
		if (!value) return;
		
		// Restarting resets the clock to wall time and spawns a first puff at once.
		myCurrentMs = System.currentTimeMillis();
		if (!myDebugBlockAutoSpawn)
			spawnPuff(myCurrentMs);
	}

	public void setPuffTextures(TextureRegion[] value) {
		if (myPuffTextures == value) return;
		
		myPuffTextures = value;
		
		// Live puffs and the pool are dropped, so new puffs are built with the new textures.
		clearPuffs();
		myPuffPool = new ArrayList<Puff>();
	}

	public void setTemperature(float value) {
		// Colder air gives denser smoke: the factor is 0.7 at -20 and falls to 0.1 at 30.
		myTemperatureDensityFactor = MathUtils.interpolate(value, -20, 30, 0.7f, 0.1f);
		updateDensity();
	}

	public void setWindSpeed(float value) {
		if (Float.isNaN(value)) {
			AppLog.error("Smoke.setWindSpeed(), windSpeed instanceof Float.NaN");
			return;
		}
		// A repeated value is ignored; otherwise one smoothing step runs at once and the rest
		// follow on ticks.
		if (myWindSpeed == value) return;
		myWindSpeed = value;

		updateSmoothWindSpeed();
		update();
	}
	
	public void smoothPlay() {
		setPlay(true);
		// The fade-in step spreads 0 to 1 over the saturation time in unscaled ticks; e.g. 17000
		// ms at 66 ms ticks gives about 1/257 per tick.
		myVisibilityStep = 1f / (getSaturationTimeMs() / (myTickTimer.getDelay() / AppLog.timeScale));
	}
	
	public void smoothStop() {
		if (!isPlay()) return;
		// Fade-out lowers visibility by 0.005 per tick, so full visibility reaches 0 after 200
		// ticks and the tick handler then stops playback.
		myVisibilityStep = -VISIBILITY_DELTA;
	}

	private void spawnPuff(long currentMs) {
		// -1 means wall time; debugSpawnPuff takes this path.
		if (currentMs == -1) currentMs = System.currentTimeMillis();
		
		Puff puff = requestPuff();
		
		if (puff == null) {
			return;
		}
		
		myPuffs.add(puff);
		puff.start(currentMs);
	}
}
