/*
 * Makes a town clock chime in real time. It listens to the moment and, only while the moment is
 * live and play is on, runs a one-second timer that checks the local minute. When the minute moves
 * forward by exactly one, it plays a quarter or half-hour chime, or starts a ChimesScript that
 * strikes the hour. All sounds go through one sound pool at a fixed base volume scaled by
 * volumeFactor. setPlay toggles the pool, the live timer and any running chimes script.
 */
package yo.lib.sound.town;

import app.audio.SoundManager;
import app.audio.SoundPoolPlayer;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.time.Ticker;

import rs.lib.util.Timer;

import yo.lib.yogl.stage.model.YoStageModel;

public class TownClockSoundController {
	private Moment myMoment;
	private Ticker myTicker;
	private Timer myLiveTimer;
	private SoundPoolPlayer myPool;
	/**
	 * -1 marks that no minute has been seen yet, so the first reading only records the minute and
	 * plays nothing.
	 */
	private long myLastMinuteCount = -1;
	private boolean myIsPlay = false;
	private ChimesScript myChimesScript;
	public float volumeFactor = 1f;

	
	public TownClockSoundController (SoundManager soundManager, YoStageModel model) {
		myMoment = model.moment;
		myTicker = model.ticker;
		myMoment.onChange.add(onMomentChange);
		myLiveTimer = new Timer(1000);
		myPool = new SoundPoolPlayer(soundManager);
		
		validateLiveMode();

	}
	

	private void playHalfHour () {
		startSound("chimes_half_hour");
	}
	private void playQuaterHour () {
		startSound("chimes_quarter_hour");
	}

	/**
	 * Only a step of exactly one minute chimes, so the first reading, a clock jump or a long pause
	 * stays silent. For example, 780 minutes gives minute 0 and hour 13 and starts an hour chime;
	 * 1470 gives minute 30 and a half-hour chime.
	 */
	private void reflectLiveTime() {
		long ms = myMoment.getLocalTimeMs();
		long minuteCount = TimeUtil.toMinuteCount(ms);
		if (myLastMinuteCount != minuteCount) {
			if (myLastMinuteCount != -1 && minuteCount - myLastMinuteCount == 1) {
				int minute = (int)(minuteCount % 60);
				int hour = (int)(((float)minuteCount / 60f)  % 24);
				if (minute % 60 == 0) {
					playHour(hour);
				}
				else if (minute == 30) {
					playHalfHour();
				}
				else if (minute == 15 || minute == 45) {
					playQuaterHour();
				}
			}
			
			myLastMinuteCount = minuteCount;
		}
	}

	private void validateLiveMode() {
		boolean isLive = myMoment.isLive() && myIsPlay;
		// Returning when the state is unchanged keeps liveTick from being added twice to the timer
		// dispatcher.
		if (myLiveTimer.isRunning() == isLive) return;
		myLiveTimer.setRunning(isLive);
		if (isLive) {
			myLiveTimer.dispatcher.add(liveTick);
			// Reading at once sets the minute mark on resume, so minutes missed while stopped do
			// not count as a one-minute step.
			reflectLiveTime();
		}
		else {
			myLiveTimer.dispatcher.remove(liveTick);
		}
	}
	
	public void dispose() {
		if (myChimesScript != null) {
			myChimesScript.cancel();
			myChimesScript = null;
		}
		myPool.release();
		myPool = null;
		if (myLiveTimer.isRunning()) myLiveTimer.dispatcher.remove(liveTick);
		myLiveTimer = null;
		myMoment.onChange.remove(onMomentChange);
		myMoment = null;
	}
	
	public Ticker getTicker() {
		return myTicker;
	}
	
	public void playCuckoo() {
		startSound("cuckoo_chime_1", 1);
	}
	
	public void playHour(int hour) {
		// Only one hour script runs at a time; a new hour cancels a script still striking.
		if (myChimesScript != null) myChimesScript.cancel();
		myChimesScript = new ChimesScript(this);
		// Hours are folded to a 12-hour dial, with 0 and 12 striking twelve times; 13 strikes
		// once.
		int strikeCount = hour % 12;
		if (strikeCount == 0) strikeCount = 12;
		myChimesScript.strikeCount = strikeCount;
		myChimesScript.melodyName = null;
		// At hours 12 and 20 a 2000 ms melody plays before the strikes begin.
		if (hour == 12 || hour == 20) {
			myChimesScript.melodyName = "chimes_melody";
			myChimesScript.melodyMs = 2000;
		}
		
		myChimesScript.start();
		// A script started while the clock is muted is paused at once.
		myChimesScript.setPlay(myIsPlay);
	}
	
	public void setPlay (boolean value) {
		if (myIsPlay == value) return;
		myIsPlay = value;
		validateLiveMode();
		myPool.setEnabled(value);
		
		if (myChimesScript != null) {
			myChimesScript.setPlay(myIsPlay);
		}
	}
	
	private EventListener onMomentChange = new EventListener () {
		@Override
		public void onEvent (Event event) {
			validateLiveMode();
		}
	};
	
	private EventListener liveTick = new EventListener() {
		@Override
		public void onEvent (Event event) {
			reflectLiveTime();
		}
	};

	public void startSound(String fileName) {
		startSound(fileName, 1);
	}
	
	public void startSound(String fileName, float volume) {
		SoundPoolPlayer.Entry entry = myPool.loadSound("yolib/" + fileName);
		entry.loop = 0;
		entry.pan = 0;
		// Volume is halved, scaled by volumeFactor and clamped to 0–1; a volume of 1 with factor 1
		// plays at 0.5.
		entry.volume = Math.min(1, Math.max(0, volume * 0.5f * volumeFactor));
		entry.play();
	}
}
