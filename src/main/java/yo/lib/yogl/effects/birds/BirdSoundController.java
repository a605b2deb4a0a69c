/*
 * Plays a positional cry for one bird at random intervals. start picks the crow or seagull delay
 * range from the bird's type and schedules the first cry. tick counts down by dt divided by
 * AppLog.timeScale, and onCry plays through the host's sound pool and schedules the next cry.
 * Until start runs, the countdown is NaN and tick does nothing.
 */
package yo.lib.yogl.effects.birds;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.audio.SoundPoolPlayer;
import app.display.DisplayObject;

import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;

public class BirdSoundController {
    private static final String CRY_CROW = "crow1";
    private static final String[] CRY_SEAGULL = { "seagull1", "seagull2" };
    /**
     * Crow delays are drawn from 0 to 600000, and seagull delays from 0 to 48000.
     */
    private static final FloatRange2 CRY_CROW_RANGE = new FloatRange2(0,10*60*1000);
    private static final FloatRange2 CRY_SEAGULL_RANGE = new FloatRange2(0,80*600);
	
	private Bird myBird;
	private FloatRange2 myCryRange;
	private float myCryTimer;
	
	public BirdSoundController(Bird bird) {
		this.myCryRange = CRY_CROW_RANGE;
		this.myCryTimer = Float.NaN;
		this.myBird = bird;
	}

	private void onCry() {
		String sound;
		float volume = 0.8f;
		if (GeneralUtils.equalsNullSafe(myBird.type, Bird.TYPE_SEAGULL)) {
			sound = RandomUtils.pickString(CRY_SEAGULL);
			volume = 4;
		}
		else {
			sound = CRY_CROW;
		}
		BirdHost host = myBird.getNest();
		v3d pos = myBird.getPosition();
		DisplayObject body = myBird.getBody();
		// Depth scales volume linearly from 0.2 at z = 0 to 1 at z = skyZdepth. A seagull at z 100
		// with depth 200 gets 4 × 0.6 = 2.4, which the clamp below cuts to 1.
		volume *= 0.2f + (0.8f * (pos.z - 0) / (host.skyZdepth - 0));
		float pan = body.getX() / host.getWidth();
		// Maps x across the host width to -1..1: x at a quarter of the width gives 0.25 × 2 − 1 =
		// −0.5.
		pan = pan + pan - 1;
		// Needs the host to have been built with a SoundManager, since otherwise there is no pool.
		SoundPoolPlayer.Entry entry = host.getSoundPool().loadSound("yolib/" + sound);
		entry.pan = Math.min(1, Math.max(-1, pan));
		entry.volume = Math.min(1, Math.max(0, volume));
		entry.play();
		scheduleNextSpawn();
	}

	private void scheduleNextSpawn() {
		myCryTimer = (long)RandomUtils.randomFloatInRange(myCryRange);
	}

	public void dispose() {
	}
	
	public void start() {
		this.myCryRange = CRY_CROW_RANGE;
		// type must be non-null here, unlike the null-safe comparison in onCry.
		if (this.myBird.type.equals(Bird.TYPE_SEAGULL)) this.myCryRange =  CRY_SEAGULL_RANGE;
		scheduleNextSpawn();
	}
	public void tick(long dt) {
		if(!Float.isNaN(myCryTimer)) {
			myCryTimer -= dt / AppLog.timeScale;
			if (myCryTimer <= 0) {
				onCry();
			}
		}
	}

}
