/*
 * Rotates one clock hand's display object to a time value, at 30 degrees per hour and 6 per minute
 * or second. Construction and moment changes snap the hand at once through instantMotion. In live
 * mode Clock calls liveSecond, which animates minute and second hands with ticker-driven steps: a
 * 200 ms sweep into the new unit, then a 400 ms damped wobble. The motion flag keeps the tick
 * listener registered at most once, and the flag is cleared whenever the listener is removed.
 */
package yo.lib.yogl.town.clock;

import app.runtime.AppLog;
import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import java.util.HashMap;
import java.util.Map;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;

public class ClockHandle {
	private Clock myHost;
	private String myType;
	private DisplayObject myDob;
	/**
	 * NaN means nothing has been shown yet, so the first instantMotion always sets the rotation.
	 */
	private float myLastValue = Float.NaN;
	private boolean myIsMotionRunning = false;
	private long myMotionStart;

	public final static String TYPE_HOUR = "hours";
	public final static String TYPE_MINUTE = "minutes";
	public final static String TYPE_SECOND = "seconds";
	private final static int MOTION_PERIOD = 200;
	private final static int MOTION_EASING_TIME = MOTION_PERIOD * 2;
	private final static int MOTION_EASING_ITERATIONS = 4;
	private final static int MOTION_EASING_AMP = 2;
	private final static Map<String, Integer> DEGREES_IN_TYPE;
	static
	{
		Map<String, Integer> aMap = new HashMap<String, Integer>();
		aMap.put("minutes", 6);
		aMap.put("hours", 30);
		aMap.put("seconds", 6);
		DEGREES_IN_TYPE = aMap;
	}

	public ClockHandle (Clock host, String type, DisplayObject dob)
	{
		myHost = host;
		myType = type;
		myDob = dob;
		myHost.getMoment().onChange.add(onMomentChange);
		instantMotion(myHost.getMoment().getLocalTimeMs());
	}

	private float getRealValue (long millis)
	{
		float value = 0;
		if (GeneralUtils.equalsNullSafe(myType, TYPE_HOUR)) {
			value = TimeUtil.getHour(millis);
		}
		else if (GeneralUtils.equalsNullSafe(myType, TYPE_MINUTE)) {
			value = TimeUtil.getMinute(millis);
		}
		else if (GeneralUtils.equalsNullSafe(myType, TYPE_SECOND)) {
			value = TimeUtil.getSecond(millis);
		}
		return value;
	}

	private void instantMotion (long millis)
	{
		float value = getRealValue(millis);
		if (!Float.isNaN(myLastValue) && value==myLastValue) return;
		myLastValue = value;
		// For example, minute 15 times 6 gives 90 degrees, which is set as pi/2 radians.
		value *= DEGREES_IN_TYPE.get(myType);
		myDob.setRotation((float)(value*Math.PI/180));
	}

	private EventListener tick = new EventListener() {
		public void onEvent(Event e) {
			long motionTime = System.currentTimeMillis()-myMotionStart;
			if (motionTime>MOTION_PERIOD) {
				// EASE!
				motionTime-=MOTION_PERIOD;
				double targetRotation = myLastValue*DEGREES_IN_TYPE.get(myType);
				// Phase runs from 0 to 1 over the 400 ms of easing, and the offset is
				// sin(phase*4pi)*(1-phase)*2 degrees. At phase 0.125 the offset is 1*0.875*2 =
				// 1.75 degrees past the target, and it fades to zero by the end.
				float phase = ((float)motionTime)/MOTION_EASING_TIME;
				double deltaDegrees = Math.sin(phase*Math.PI*MOTION_EASING_ITERATIONS)*(1-phase)*MOTION_EASING_AMP;
				targetRotation = (float)(targetRotation + deltaDegrees);
				myDob.setRotation((float)(targetRotation*Math.PI/180));
				// Once the easing time is used up, the hand stays at its last rotation and the
				// tick listener is removed.
				if (motionTime>=MOTION_EASING_TIME) {
					// ready!
					myIsMotionRunning = false;
					myHost.getTicker().onTick.removeListener(tick);
				}
				
			} else {
				// Linear sweep from one unit before the new value: for minute 15 at 100 ms this
				// gives 0.5*6 + 14*6 = 87 degrees. The sweep always starts one unit back, even
				// when the value jumped further.
				float deltaDegrees = ((float)(motionTime))/MOTION_PERIOD;
				deltaDegrees *= DEGREES_IN_TYPE.get(myType);
				deltaDegrees += (myLastValue-1)*DEGREES_IN_TYPE.get(myType);
				myDob.setRotation((float)(deltaDegrees*Math.PI/180));
			}
		}
	};

	private void startMotion ()
	{
		// Keeps the tick listener from being added twice.
		if (myIsMotionRunning) {
			AppLog.error("ClockHandle.startMotion(), alread running");
			return;
		}
		myIsMotionRunning = true;
		myMotionStart = System.currentTimeMillis();
		myHost.getTicker().onTick.add(tick);
	}

	private EventListener onMomentChange = new EventListener() {
		public void onEvent(Event e) {
			long millis = myHost.getMoment().getLocalTimeMs();
			instantMotion(millis);
		}
	};

	public void dispose ()
	{
		myHost.getMoment().onChange.removeListener(onMomentChange);
		if (myIsMotionRunning) {
			myIsMotionRunning = false;
			myHost.getTicker().onTick.removeListener(tick);
		}
		myDob = null;
	}

	// Called by the clock in live mode when the minute count changes
	public void liveSecond (long millis)
	{
		// A new live update cancels an animation still in progress and snaps the hand to the
		// current value.
		if (myIsMotionRunning) {
			myIsMotionRunning = false;
			myHost.getTicker().onTick.removeListener(tick);
			instantMotion(millis);
			return;
		}

		// The hour hand is never animated. The comparison is by reference, and it matches the
		// literal the Clock passes because both are compile-time constants.
		if (myType == TYPE_HOUR) {
			instantMotion(millis);
			return;
		}

		float value = getRealValue(millis);
		if (!Float.isNaN(myLastValue) && value==myLastValue) return;
		// The new value is stored before the animation starts because the tick uses it as its
		// target.
		myLastValue = value;
		startMotion();
	}
}
