/*
 * Runs lightning bursts while play is on and the weather reports a thunderstorm. validatePlay
 * starts or stops everything, using whether the timer is running as the playing state. Each timer
 * tick calls startThunder, which creates one to three randomized bolts, wires their callbacks,
 * dispatches onStart and re-arms the timer with a random delay. Bolt callbacks keep myPower equal
 * to the strongest flashing bolt and forward start, flash and finish events through the public
 * signals. A change of power notifies the stage model.
 */
package yo.lib.yogl.stage.model;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.audio.SoundPoolPlayer;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;

import java.util.ArrayList;

import rs.lib.util.MathUtils;
import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;
import rs.lib.util.Timer;

import yo.lib.yogl.stage.model.thunder.Thunderbolt;
import yo.lib.yogl.stage.model.thunder.ThunderboltEvent;

public final class ThunderModel {

	/**
	 * Each tick starts a new burst; startThunder re-arms the timer itself.
	 */
	private EventListener onTick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			startThunder();
		}
	};

	private Thunderbolt.Callback onThunderboltFlashStart = new Thunderbolt.Callback() {
		@Override
		public void run(Thunderbolt bolt) {
			updateThunderboltPower();
			ThunderboltEvent event = new ThunderboltEvent("boltFlashStart", bolt);
			onFlashStart.dispatch(event);
		}
	};

	private Thunderbolt.Callback onThunderboltFlashEnd = new Thunderbolt.Callback() {
		@Override
		public void run(Thunderbolt bolt) {
			updateThunderboltPower();
			ThunderboltEvent event = new ThunderboltEvent("boltFlashEnd", bolt);
			onFlashEnd.dispatch(event);
		}
	};

	private Thunderbolt.Callback onThunderboltFinish = new Thunderbolt.Callback() {
		@Override
		public void run(Thunderbolt bolt) {
			// Removes the finished bolt and recomputes power; an unknown bolt is logged and
			// otherwise ignored.
			int index = myBolts.indexOf(bolt);
			if (index == -1) {
				AppLog.error("ThunderModel.onThunderboltFinish(), bolt not found, bolt.uin=" + bolt.getUin());
				return;
			}
			myBolts.remove(index);
			updateThunderboltPower();
			ThunderboltEvent event = new ThunderboltEvent("boltFinish", bolt);
			onFinish.dispatch(event);
		}
	};

	/**
	 * Delay, bolt start and lifetime values are multiplied by AppLog.timeScale before use. The
	 * bolt count is rounded, giving 1 to 3 bolts.
	 */
	private FloatRange2 myThunderDelayRange = new FloatRange2(5000, 15000);
	private FloatRange2 myNBoltsRange = new FloatRange2(1, 3);
	private FloatRange2 myBoltStartRange = new FloatRange2(200, 700);
	private FloatRange2 myBoltLifetimeRange = new FloatRange2(100, 300);
	private FloatRange2 myPowerRange = new FloatRange2(0.4f, 1);

	private boolean myIsPlay = true;
	private Timer myTimer;
	private ArrayList<Thunderbolt> myBolts;
	private float myPower = 0;
	private YoStageModel myModel;

	private SoundPoolPlayer mySoundPool;

	public Signal onStart;

	public Signal onFlashStart;

	public Signal onFlashEnd;

	public Signal onFinish;

	public ThunderModel(YoStageModel model) {
		myModel = model;
		myTimer = new Timer(1000, 0);
		myTimer.dispatcher.add(onTick);
		myBolts = new ArrayList<Thunderbolt>();
		onStart = new Signal();
		onFlashStart = new Signal();
		onFlashEnd = new Signal();
		onFinish = new Signal();
	}

	/**
	 * Power is the highest among bolts currently flashing and 0 when none flash, so isFlash holds
	 * only during a flash.
	 */
	private float computeThunderboltPower() {
		float max = 0;
		for (int i = 0; i < myBolts.size(); i++) {
			Thunderbolt bolt = myBolts.get(i);
			if (bolt.isFlash() && bolt.getPower() > max) max = bolt.getPower();
		}
		return max;
	}

	private void igniteThunderTimer() {
		float f = RandomUtils.randomFloatInRange(myThunderDelayRange);
		long delay = (long)Math.floor(f * AppLog.timeScale);
		myTimer.setDelay(delay);
		myTimer.start();
	}

	private void startThunder() {
		// While paused, no bolts start and this call does not re-arm the timer.
		if (AppLog.isPaused) return;

		if (mySoundPool != null) mySoundPool.setEnabled(true);

		int nBolts = Math.round(RandomUtils.randomFloatInRange(myNBoltsRange));
		float pan = RandomUtils.randomFloat(-1, 1);
		for (int i = 0; i < nBolts; i++) {
			float startTimeF = RandomUtils.randomFloatInRange(myBoltStartRange);
			long startTime = (long)Math.floor(startTimeF * AppLog.timeScale);

			float power = RandomUtils.randomFloatInRange(myPowerRange);

			float lifetimeF = RandomUtils.randomFloatInRange(myBoltLifetimeRange);
			long lifetime = (long)Math.floor(lifetimeF * AppLog.timeScale);

			// One strength value sets both the flash duration, in the 50..200 span, and the
			// volume, in the 1..0.1 span.
			float strength = RandomUtils.randomFloat(1, 5);
			long flashDuration = (long)MathUtils.interpolate(strength, 1, 5, 50, 200);
			float volume = MathUtils.interpolate(strength, 1, 5, 1, 0.1f);

			Thunderbolt bolt = new Thunderbolt(power, startTime, lifetime, flashDuration);
			// Each bolt's pan varies by up to 0.4 around the burst's shared pan and is clamped;
			// for example, 0.9 + 0.3 becomes 1.
			bolt.pan = Math.min(1, Math.max(-1, pan + RandomUtils.randomFloat(-0.4f, 0.4f)));

			// Only the first bolt of a burst carries a sound, chosen by a random index into the
			// numbered thunder names.
			if (mySoundPool != null && i == 0) {

				int soundIndex = RandomUtils.randomInt(1, 5);
				String name = "yolib/thunder-" + StringUtils.padTwoDigits(soundIndex);
				SoundPoolPlayer.Entry s = mySoundPool.loadSound(name);
				s.pan = pan;
				s.volume = volume;
				bolt.sound = s;
			}

			bolt.onFlashStart = onThunderboltFlashStart;
			bolt.onFlashEnd = onThunderboltFlashEnd;
			bolt.onFinish = onThunderboltFinish;
			myBolts.add(bolt);
			ThunderboltEvent event = new ThunderboltEvent("boltStart", bolt);
			onStart.dispatch(event);
			bolt.start();
		}

		igniteThunderTimer();
	}

	private void stopThunder() {
		// Looping over a copy keeps the indices stable if disposing a bolt removes it from
		// myBolts.
		ArrayList<Thunderbolt> copy = new ArrayList<Thunderbolt>(myBolts.size());
		for (int i = 0; i < myBolts.size(); i++) {
			copy.add(myBolts.get(i));
		}

		for (int i = 0; i < copy.size(); i++) {
			Thunderbolt bolt = copy.get(i);
			bolt.dispose();
		}
		myBolts = new ArrayList<Thunderbolt>();
		myTimer.stop();
		// The pool is released and cleared, so the next start in validatePlay creates a fresh one.
		if (mySoundPool != null) {
			mySoundPool.setEnabled(false);
			mySoundPool.release();
			mySoundPool = null;
		}
		// With no bolts left, power drops to 0, which notifies the stage model if a flash was
		// active.
		updateThunderboltPower();
	}

	private void updateThunderboltPower() {
		float v = computeThunderboltPower();
		if (myPower == v) return;
		myPower = v;
		myModel.onThunderChange();
	}

	private void validatePlay() {

		boolean thunderFlag = myModel.momentModel.weather.sky.thunderstorm.have();
		boolean shouldPlay = myIsPlay && thunderFlag;

		// Nothing is done when the playing state already matches what the flag and weather
		// require.
		if (myTimer.isRunning() == shouldPlay) return;
		if (shouldPlay) {
			// The sound pool is created only if a sound manager exists, and again on each
			// restart.
			if (myModel.soundManager != null && mySoundPool == null) {
				mySoundPool = new SoundPoolPlayer(myModel.soundManager);
			}
			startThunder();
		} else stopThunder();
	}

	public void dispose() {
		stopThunder();
		myTimer.dispatcher.removeListener(onTick);
		if (mySoundPool != null) {
			mySoundPool.release();
			mySoundPool = null;
		}
	}

	/**
	 * Example: power 0.6 gives 0.3, and power 0.9 gives 0.45 + 0.2 = 0.65. The boost and the cap
	 * at 1 apply only above 0.8.
	 */
	public float findFlashCoverAlpha() {
		float a = getPower() * 0.5f;
		if (getPower() > 0.8f) {
			a += 0.2f;
			if (a > 1) a = 1;
		}
		return a;
	}

	public ArrayList<Thunderbolt> getBolts() {
		return myBolts;
	}

	public float getPower() {
		return myPower;
	}

	public boolean isFlash() {
		return myPower > 0;
	}

	void onMomentModelChange(ValueEvent event) {
		validatePlay();
	}

	/**
	 * Turning play off stops thunder even during a thunderstorm; turning it back on restarts it
	 * only if the weather still has one.
	 */
	public void setPlay(boolean v) {
		if (myIsPlay == v) return;
		myIsPlay = v;
		validatePlay();
	}

}
