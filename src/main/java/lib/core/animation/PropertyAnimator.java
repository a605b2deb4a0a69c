/*
 * Drives a property by reflection. start builds a FloatProperty or LongProperty holder from the
 * configured values, records the start time and runs a 16 ms timer whose ticks call step. Each
 * step turns elapsed time into a fraction from 0 to 1, passes it through the interpolator to the
 * holder, then tells listeners; at 1 it stops and sends onAnimationEnd. cancel sends
 * onAnimationCancel and then onAnimationEnd.
 */
package lib.core.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import app.animation.AnimationBase;
import app.animation.FloatProperty;
import app.animation.PropertyHolder;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import rs.lib.util.Timer;

/**
 * Moves a float property of a target, found by its getter and setter, over a duration. With one
 * value it goes from where the property stands at start() to that value; with two or more, from
 * the first to the last. Steps come from a timer on the thread that starts it. Long values move a
 * long property as a long.
 */
public class PropertyAnimator extends Animator {

	/**
	 * About 60 steps a second; progress comes from the clock, not from the tick count, so late
	 * ticks don't slow the animation.
	 */
	private static final long FRAME_MS = 16;

	private final Object myTarget;
	private final String myPropertyName;
	private float[] myValues;
	private long[] myLongValues;
	/**
	 * In milliseconds; zero or less jumps straight to the end value inside start.
	 */
	private long myDuration = 300;
	private Interpolator myInterpolator;
	private AnimationBase myProperty;
	private Timer myTimer;
	private long myStartTime;
	private boolean myIsRunning;

	private final EventListener onTick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			step();
		}
	};

	public PropertyAnimator(Object target, String propertyName) {
		myTarget = target;
		myPropertyName = propertyName;
	}

	public static PropertyAnimator create(Object target, String propertyName, float[] values) {
		PropertyAnimator a = new PropertyAnimator(target, propertyName);
		a.setValues(values);
		return a;
	}

	/**
	 * Has no values yet; start does nothing until setValues or setFloatValues supplies some.
	 */
	public static PropertyAnimator ofFloat(Object target, String propertyName) {
		return new PropertyAnimator(target, propertyName);
	}

	public void setValues(float[] values) {
		myValues = values;
		// Setting floats clears any long values; long values, once set, take priority in start.
		myLongValues = null;
	}

	public void setFloatValues(float[] values) {
		setValues(values);
	}

	public void setLongValues(long[] values) {
		myLongValues = values;
	}

	@Override
	public void setDuration(long duration) {
		myDuration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		myInterpolator = interpolator;
	}

	@Override
	public boolean isRunning() {
		return myIsRunning;
	}

	/**
	 * Starts over from the current property value; a running animation is cancelled first.
	 */
	@Override
	public void start() {
		if (myIsRunning) {
			cancel();
		}
		// Long values are checked when present, floats otherwise; with none, start returns without
		// notifying listeners, although a running animation has already been cancelled.
		if (myLongValues != null ? myLongValues.length == 0 : myValues == null || myValues.length == 0) {
			return;
		}
		if (myLongValues != null) {
			myProperty = new LongProperty(myTarget, myPropertyName, myLongValues);
		} else {
			FloatProperty p = new FloatProperty(myTarget, myPropertyName);
			// With one value no start is set, so the property moves from its current value; e.g.
			// [0.5] goes from the present value to 0.5, and [0, 1, 0.5] goes from 0 to 0.5,
			// skipping the middle value.
			if (myValues.length > 1) {
				p.setStart(myValues[0]);
			}
			p.setEnd(myValues[myValues.length - 1]);
			myProperty = p;
		}
		myIsRunning = true;
		// The uptime clock ignores wall-clock changes.
		myStartTime = SystemClock.uptimeMillis();
		// Listeners are copied before each notification so that a listener can add or remove
		// listeners during its callback.
		for (Listener l : new ArrayList<Listener>(myListeners)) {
			l.onAnimationStart(this);
		}
		if (myDuration <= 0) {
			// With zero duration the animation ends within start: step sees t = 1, sets the end
			// value and sends onAnimationEnd before start returns.
			step();
			return;
		}
		// Created on the first timed start and reused by later starts.
		if (myTimer == null) {
			myTimer = new Timer(FRAME_MS);
			myTimer.dispatcher.add(onTick);
		}
		myTimer.start();
	}

	@Override
	public void cancel() {
		if (!myIsRunning) {
			return;
		}
		// stop runs before the callbacks, so isRunning is already false inside them and a listener
		// may start the animation again.
		stop();
		for (Listener l : new ArrayList<Listener>(myListeners)) {
			l.onAnimationCancel(this);
		}
		for (Listener l : new ArrayList<Listener>(myListeners)) {
			l.onAnimationEnd(this);
		}
	}

	private void stop() {
		myIsRunning = false;
		if (myTimer != null) {
			myTimer.stop();
		}
	}

	private void step() {
		if (!myIsRunning) {
			return;
		}
		// Example: duration 300 with 150 ms elapsed gives t = 0.5; at 450 ms t is clamped to 1, so
		// the final step always lands on the end value.
		float t = myDuration <= 0 ? 1 : Math.min(1f, (SystemClock.uptimeMillis() - myStartTime) / (float) myDuration);
		// The interpolator only reshapes progress; whether the animation is over is still decided
		// by the raw t.
		myProperty.setFraction(myInterpolator != null ? myInterpolator.getInterpolation(t) : t);
		for (Listener l : new ArrayList<Listener>(myListeners)) {
			// Only AnimatorListener subclasses hear onTimeChanged; plain Listener implementations
			// get start, cancel and end only.
			if (l instanceof AnimatorListener) {
				((AnimatorListener) l).onTimeChanged(this);
			}
		}
		// Not done yet, so the timer keeps ticking.
		if (t < 1) {
			return;
		}
		stop();
		for (Listener l : new ArrayList<Listener>(myListeners)) {
			l.onAnimationEnd(this);
		}
	}

	/**
	 * A long property, from the first value (or where it stands) to the last.
	 */
	private static class LongProperty extends PropertyHolder {
		private long myStart;
		private final long myEnd;

		LongProperty(Object target, String name, long[] values) {
			super(target, name, long.class);
			myEnd = values[values.length - 1];
			try {
				// Without a start value the current one is read through the getter; if that fails,
				// the error is logged and the start stays 0.
				myStart = values.length > 1 ? values[0] : (Long) getter.invoke(target);
			} catch (Exception e) {
				AppLog.logException(e);
			}
		}

		@Override
		protected void animate(float fraction) {
			// Mixes linearly in double and then rounds; e.g. from 100 to 200 at fraction 0.25 it
			// sets 125, and an interpolator that overshoots past 1 moves beyond the end.
			argsArray[0] = myStart + Math.round((myEnd - myStart) * (double) fraction);
			try {
				setter.invoke(target, argsArray);
			} catch (Exception e) {
				AppLog.logException(e);
			}
		}
	}

}
