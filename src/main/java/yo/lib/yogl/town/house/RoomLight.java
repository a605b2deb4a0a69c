/*
 * Decides whether a room's light is on from three things: the house luminance, the room's sleep
 * hours and a visited flag that flips at random. onSwitch is dispatched when the state changes.
 * Callers set time, timeWake and timeSleep before calling update(). setVisitedStyle arms a timer
 * on the house ticker's queue; the timer flips the visited flag and calls update again. update
 * keeps that timer only while the room is dark and awake and the chance is below 1.
 */
package yo.lib.yogl.town.house;

import app.runtime.AppLog;
import app.runtime.event.Signal;

import rs.lib.time.TimeRange;
import rs.lib.time.TimerQueue;
import rs.lib.time.TimerEvent;

public class RoomLight {

	public static final float MAX_DARK_LUMINANCE = 0.7f;
	private TimerEvent myVisitedSwitchEvent;
	private long myVisitedMaxPeriodMs;
	private long myVisitedSwitchMs;
	private boolean mySleep;
	private float myVisitedChance;
	private boolean myVisited;
	private boolean myDark;
	private boolean mySelected = false;
	private boolean myIsSelectionSet = false;
	private Room myRoom;
	public Signal onSwitch = new Signal();
	public boolean on = false;
	public float time;
	public float timeSleep;
	public float timeWake;
	public boolean debugOn = false;
	public float luminanceDark = 0.5f;
	public boolean noSleep = false;

	public RoomLight(Room room) {
		super();
		myVisitedChance = Float.NaN;
		myVisitedMaxPeriodMs = -1;
		myVisitedSwitchMs = -1;
		myVisitedSwitchEvent = null;
		myVisited = true;
		myRoom = room;
	}

	/**
	 * With no visited style the chance is NaN, so the comparison is false and no timer is ever
	 * needed.
	 */
	private boolean isVisitedSwitching() {
		return (myDark && !(mySleep) && myVisitedChance < 1);
	}

	private void randomiseNextVisitedSwitch() {
		// Example: while visited with chance 0.6 and a maximum of 1500000 ms, the next flip comes
		// after a delay drawn from [0, 900000) ms. While unvisited the bound is 0.4 × 1500000 =
		// 600000 ms, so on average the room is visited 60% of the time.
		var maxChance = myVisited ? myVisitedChance : 1-myVisitedChance;
		var maxMs = maxChance*myVisitedMaxPeriodMs;
		myVisitedSwitchMs = (long)(maxMs*Math.random());
	}

	private void scheduleNextVisitedSwitch() {
		if (myVisitedSwitchEvent != null) return;
		TimerQueue q = myRoom.getHouse().getTicker().getTimerQueue();
		TimerEvent evt = new TimerEvent(myVisitedSwitchMs) {
			@Override
			public void run(boolean isCanceled) {
				// The reference is cleared first so that update() can schedule the next event.
				myVisitedSwitchEvent = null;
				myVisited = !(myVisited);
				if (isCanceled) return;
				if (myRoom.isDisposed()) return;
				randomiseNextVisitedSwitch();
				update();
			}
		};
		q.addEvent(evt);
		myVisitedSwitchEvent = evt;
	}

	private void updateVisitedTimer() {
		boolean needTimer = isVisitedSwitching();
		// Nothing to do when a timer already exists exactly when one is needed.
		if ((myVisitedSwitchEvent != null) == needTimer) return;
		if (needTimer) {
			scheduleNextVisitedSwitch();
		} else {
			TimerQueue q = myRoom.getHouse().getTicker().getTimerQueue();
			q.removeEvent(myVisitedSwitchEvent);
		}
	}

	public boolean isDark() {
		return myDark;
	}

	public void setSelected(boolean value) {
		myIsSelectionSet = true;
		mySelected = value;
		update();
	}

	public void setVisitedStyle(float chance, long maxTime) {
		if (chance < 0 || chance > 1) AppLog.error("chance is out of bounds, value=" + chance);
		myVisitedChance = chance;
		myVisitedMaxPeriodMs = maxTime;
		myVisited = Math.random() < myVisitedChance;
		randomiseNextVisitedSwitch();
		updateVisitedTimer();
	}

	public void update() {
		if (time < 0 || time > 24 || Float.isNaN(time)) AppLog.error("RoomLight.update(), time is out of range, value=" + time);
		if (timeSleep < 0 || timeSleep > 24) AppLog.error("RoomLight.update(), timeSleep is out of range, value=" + timeSleep);
		if (timeWake < 0 || timeWake > 24) AppLog.error("RoomLight.update(), timeWake is out of range, value=" + timeWake);
		float m = myRoom.getHouse().getLuminance();
		myDark = m < luminanceDark;
		// The room counts as asleep whenever either hour is NaN. noSleep only skips the in-range
		// check.
		mySleep = (Float.isNaN(timeWake) || Float.isNaN(timeSleep)) || (!(noSleep) && TimeRange.isInRange(time, timeSleep, timeWake));
		boolean newOn = ((myDark && !(mySleep) && myVisited) || debugOn);
		// Once setSelected has been called, the selection overrides the computed state whenever
		// house luminance is at most 0.7. In that case onSwitch fires on every update, even
		// without a change.
		if (myIsSelectionSet && m <= MAX_DARK_LUMINANCE) {
			newOn = mySelected;
			onSwitch.dispatch(null);
		}
		if (on != newOn) {
			on = newOn;
			onSwitch.dispatch(null);
		}
		updateVisitedTimer();
	}


}
