/*
 * Runs a flock of animated birds inside a layout box. init sizes the box, creates a timer at 40
 * frames per second divided by AppLog.timeScale, and prepares the bird list. On each timer tick,
 * logicTick may spawn a bird when a random countdown runs out, and then every bird is ticked.
 * Birds report back through onBirdSessionDone, which either respawns them or drops surplus ones.
 * Play state starts or stops the timer and is pushed to each bird, and init must run before play
 * or disposal because both use its timer.
 */
package yo.lib.yogl.effects.birds;

import app.runtime.AppLog;
import app.audio.SoundManager;
import app.audio.SoundPoolPlayer;
import app.color.ColorMatrix;
import app.display.AnimatedSprite;
import app.display.DisplayObject;
import app.display.TextureRegion;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.LayoutBox;

import java.util.ArrayList;

import rs.lib.util.Timer;

public class BirdHost extends LayoutBox {
	public static final boolean MANUAL_BIRD = false;
	public static final boolean START_100_PERCENT_SCALE = false;
	private ArrayList<Bird> myBirds;
	private long myLastTimeMs;
	private long mySpawnTimeMs;
	private Timer myTimer;

	/**
	 * Spawning runs before the per-bird loop, and n is read afterwards, so a bird spawned here is
	 * ticked in the same pass.
	 */
	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			logicTick();
			if (myBirds == null) {
				AppLog.error("myBirds missing");
				return;
			}
			int n = myBirds.size();
			for (int i = 0; i < n; i++) {
				Bird m = myBirds.get(i);
				m.tick();
				// a disposed bird is gone from the list, so the same index is visited again
				if (m.disposed) {
					i--;
					n--;
				}
			}
		}
	};

	// begin Options
	private String myBirdType = Bird.TYPE_CROW; // crow, seagull

	public float birdsScale = 1.0f;
	private int myBirdsMaxNumber = 20;
	public long birdsMinInterval = 1000L;
	public long birdsMaxInterval = 1000L;
	public float birdsPlanePercent = 0.05f;
	public long birdsPlaneTime = 1500L;

	public int birdsPlaneFrame = 3;
	public float birdsDiveSpeed = 130;

	public float birdsDiveAngle = 25;
	public float birdsMinSpeed = 60;
	public float birdsMaxSpeed = 110;
	public float steeringFactorMin = 50;
	public float steeringFactorMax = 100;
	public float turnAngleMin = 30;
	public float turnAngleMax = 180;
	public float skyZdepth = 200;
	public float outBoxSize = 10;

	private float myFps;

	public float[] ctv = ColorMatrix.identityMatrix();

	private TextureRegion[] myTextures;
	private SoundPoolPlayer mySoundPool;

	public BirdHost(TextureRegion[] textures, SoundManager sm) {
		super();

		// init overwrites this value with 40 / AppLog.timeScale.
		myFps = 10;

		myTextures = textures;

		if (sm != null) {
			mySoundPool = new SoundPoolPlayer(sm);
		}

	}

	/**
	 * Picks a delay in [birdsMinInterval, birdsMaxInterval). For example, min 1000 and max 3000
	 * give floor(r × 2000) + 1000, which lies between 1000 and 2999. With the default equal bounds
	 * the range is zero, so every delay is 1000 ms.
	 */
	private long randomiseSpawnTimeMs() {
		return (long) (Math.floor(Math.random() * (birdsMaxInterval - birdsMinInterval)) + birdsMinInterval);
	}

	/**
	 * Disposes each bird and drops the list, so list-based methods need doLayout or init to create
	 * a new one first.
	 */
	private void removeAll() {
		if (myBirds == null) {
			return;
		}
		int n = myBirds.size();
		for (int i = 0; i < n; i++) {
			Bird e = myBirds.get(i);
			e.dispose();
		}
		myBirds = null;
	}

	/**
	 * The name is "bird_" + current count + "1", so the fourth bird becomes "bird_31". Crows are
	 * black, seagulls near-white, and other types get no colour here. Play and lighting are synced
	 * before the body is added as a child, and start is called only once the bird is in the list.
	 */
	private void spawnBird() {
		AnimatedSprite sp = new AnimatedSprite(myTextures);
		sp.name = "bird_" + myBirds.size() + "1";
		Bird bird = new Bird(this, sp);
		bird.type = myBirdType;
		if (bird.type == Bird.TYPE_CROW) {
			bird.setColor(0x000000);
		} else if (bird.type == Bird.TYPE_SEAGULL) {
			bird.setColor(0xfffffe);
		}
		bird.setPlay(myIsPlay);
		bird.updateLight();
		DisplayObject s = bird.getBody();
		addChild(s);
		myBirds.add(bird);
		bird.start();
	}

	/**
	 * Call after changing ctv so each bird refreshes through updateLight; the bird list must
	 * exist.
	 */
	public void ctvUpdated() {
		int n = myBirds.size();
		for (int i = 0; i < n; i++) {
			Bird b = myBirds.get(i);
			b.updateLight();
		}
	}

	@Override
	protected void doBeforeChildrenDispose() {
		removeAll();
		myTimer.dispatcher.removeListener(tick);
		myTimer.stop();
		if (mySoundPool != null) {
			mySoundPool.release();
		}
	}

	@Override
	protected void doContentPlay(boolean w) {
		if (myBirds == null) return;
		if (w) {
			// Resetting the last time on play keeps the paused interval out of the next dt of the
			// spawn countdown.
			myLastTimeMs = System.currentTimeMillis();
			myTimer.start();
		}
		else {
			myTimer.stop();
		}
		if (myBirds == null) {
			AppLog.error("BirdHost.doContentPlay(), myBirds is null");
			return;
		}
		int n = myBirds.size();
		for (int i = 0; i < n; i++) {
			Bird b = myBirds.get(i);
			b.setPlay(w);
		}
	}

	@Override
	protected void doLayout() {
		// A relayout discards the whole flock and restarts the spawn countdown from a fresh random
		// delay.
		removeAll();
		myBirds = new ArrayList<Bird>();
		mySpawnTimeMs = randomiseSpawnTimeMs();
		myLastTimeMs = System.currentTimeMillis();
	}

	public float getFps() {
		return myFps;
	}

	public SoundPoolPlayer getSoundPool() {
		return mySoundPool;
	}

	public void init(float w, float h, float f) {
		myFps = 40f / AppLog.timeScale;
		// At timeScale 1 this is 40 fps, so the timer fires every 1000 / 40 = 25 ms; a larger
		// timeScale gives slower ticks.
		myTimer = new Timer((long) (1000f / myFps));
		myTimer.dispatcher.addListener(tick);
		if (myBirds != null) {
			AppLog.error("BirdsNest.Init(), already initialized");
			return;
		}
		setSize(w, h);
		if (!Float.isNaN(w) && !Float.isNaN(h)) {
			// Each successful init multiplies the edge box by birdsScale once more.
			outBoxSize *= birdsScale;
			myBirds = new ArrayList<Bird>();
			mySpawnTimeMs = randomiseSpawnTimeMs();
			myLastTimeMs = System.currentTimeMillis();
		} else {
			AppLog.error("BirdsNest.Init(), width or height instanceof Float.NaN");
			// NaN in either size disposes the host instead of running with an undefined area.
			dispose();
		}
	}

	/**
	 * The clock only advances while the flock is below the cap, so after time spent at the cap the
	 * first dt covers the whole wait and usually spawns at once. With a 1000 ms countdown and 25
	 * ms ticks, the counter first drops below zero on the 41st tick.
	 */
	public void logicTick() {
		if (myBirds.size() < myBirdsMaxNumber) {
			long tms = System.currentTimeMillis();
			long dt = tms - myLastTimeMs;
			myLastTimeMs += dt;
			mySpawnTimeMs -= dt;
			if (mySpawnTimeMs < 0) {
				spawnBird();
				mySpawnTimeMs = randomiseSpawnTimeMs();
			}
		}
	}

	void onBirdSessionDone(Bird b) {
		// Surplus birds, which appear after saturate or a lowered cap, are disposed and removed
		// until the count is back at the cap. Otherwise the bird is reused through respawn.
		if (myBirds.size() > myBirdsMaxNumber) {
			b.dispose();
			int i = myBirds.indexOf(b);
			if (i != -1) {
				myBirds.remove(i);
			}
		} else {
			b.respawn();
		}
	}

	/**
	 * Adds myBirdsMaxNumber birds regardless of the current count, so the list can exceed the cap
	 * until onBirdSessionDone trims it.
	 */
	public void saturate() {
		for (int i = 0; i < myBirdsMaxNumber; i++) {
			spawnBird();
		}
	}

	public void setBirdType(String value) {
		if (myBirdType == value) return;
		myBirdType = value;
	}

	/**
	 * Takes effect gradually: a lower cap trims birds as their sessions end, and a higher cap lets
	 * logicTick spawn more.
	 */
	public void setBirdsMaxNumber(int n) {
		myBirdsMaxNumber = n;
	}
}
