/*
 * Drives a town clock display by turning the hour and minute handles found in a container to the
 * stage moment, and opens the alarm clock on tap. Live mode is on while the moment is live and the
 * clock is playing. In live mode a one-second timer feeds reflectLiveTime, which passes the time
 * to each ClockHandle only when the whole-minute count changes. Play state also goes to the sound
 * controller, and dispose releases the listeners, the handles and the timer.
 */
package yo.lib.yogl.town.clock;

import app.display.DisplayContainer;
import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.TapListener;

import java.util.ArrayList;

import rs.lib.time.Moment;
import rs.lib.time.Ticker;
import rs.lib.util.Timer;

import yo.lib.sound.town.TownClockSoundController;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeHostEvent;
import yo.lib.yogl.stage.model.YoStageModel;

public class Clock {
	private Landscape myLandscape;
	private DisplayContainer myContainer;
	private Moment myMoment;
	private Ticker myTicker;
	private ArrayList<ClockHandle> myHandles = new ArrayList<ClockHandle>();
	private boolean myIsPlay = false;
	private boolean myIsLiveMode = false;
	private TapListener myTapListener = new TapListener();
	private Timer myLiveTimer;
	private long myLastLiveMinuteCount;
	private TownClockSoundController mySoundController;
	private EventListener onMomentChange = new EventListener() {
		public void onEvent(Event e) {
			validateLiveMode();
		}
	};
	private EventListener onLiveSecond = new EventListener() {
		public void onEvent(Event e) {
			long millis = getMoment().getLocalTimeMs();
			reflectLiveTime(millis);
		}
	};
	private TapListener.TapHandler onTap = new TapListener.TapHandler() {
		public void handle(TouchInputEvent e) {
			// The host event is sent for every app role except 4.
			if (myLandscape.getStageModel().appRole != 4) {
				myLandscape.dispatchHostEvent(new LandscapeHostEvent("openAlarmClock"));
			}
		}
	};

	public Clock (Landscape landscape, DisplayContainer container) {
		myLandscape = landscape;
		YoStageModel sm = landscape.getStageModel();
		myTicker = sm.ticker;
		myMoment = sm.moment;
		myContainer = container;
		// Ticks once per second, but only while live mode keeps it running.
		myLiveTimer = new Timer(1000);
		myMoment.onChange.add(onMomentChange);
		mySoundController = new TownClockSoundController(sm.soundManager, sm);
		ClockHandle handle;
		handle = new ClockHandle(this, "hours", container.getChildByName("hour_handle"));
		myHandles.add(handle);
		handle = new ClockHandle(this, "minutes", container.getChildByName("minute_handle"));
		myHandles.add(handle);
		myContainer.setInteractive(true);
		myTapListener.attach(myContainer, onTap);
		validateLiveMode();
	}

	private void reflectLiveTime (long millis)
	{
		// Counts whole minutes of local time: 125000 ms gives 2 and 179999 ms still gives 2, so
		// the handles are not told again until 180000 ms.
		long minuteCount = (long)(millis/60000.0);
		if (myLastLiveMinuteCount == minuteCount) return;
		myLastLiveMinuteCount = minuteCount;
		int n = myHandles.size();
		for (int i=0;i<n;i++) myHandles.get(i).liveSecond(millis);
	}

	private void validateLiveMode () {
		// Returning early on an unchanged state keeps the second listener from being added to the
		// timer twice.
		boolean isLiveMode = (myMoment.isLive() && myIsPlay);
		if (myIsLiveMode == isLiveMode) return;
		myIsLiveMode = isLiveMode;
		myLiveTimer.setRunning(isLiveMode);
		if (isLiveMode) {
			myLiveTimer.dispatcher.add(onLiveSecond);
			// Syncs the handles at once instead of waiting for the first timer tick.
			reflectLiveTime(this.getMoment().getLocalTimeMs());
		}
		else myLiveTimer.dispatcher.removeListener(onLiveSecond);
	}

	public void dispose () {
		myTapListener.detach();
		myMoment.onChange.removeListener(onMomentChange);
		int n = myHandles.size();
		for (int i=0;i<n;i++) {
			ClockHandle handle = myHandles.get(i);
			handle.dispose();
		}
		// The clock cannot be used after this, because the handle list and the timer are dropped.
		myHandles = null;
		if (myIsLiveMode) {
			myLiveTimer.dispatcher.removeListener(onLiveSecond);
			myLiveTimer.stop();
		}
		myLiveTimer = null;
		mySoundController.dispose();
		mySoundController = null;
	}

	public Moment getMoment () {
		return myMoment;
	}

	public TownClockSoundController getSoundController () {
		return mySoundController;
	}

	public Ticker getTicker () {
		return myTicker;
	}

	public void setPlay (boolean isPlay) {
		if (myIsPlay == isPlay) return;
		mySoundController.setPlay(isPlay);
		myIsPlay = isPlay;
		validateLiveMode();
	}

	public void update () {
		// Lets the owning part force a check between timer ticks. Outside live mode the handles
		// follow moment changes through their own listeners.
		if (myIsLiveMode) reflectLiveTime(getMoment().getLocalTimeMs());
	}
}
