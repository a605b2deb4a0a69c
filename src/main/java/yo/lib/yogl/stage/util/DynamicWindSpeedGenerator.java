/*
 * Produces a value that wanders around a base value. While playing, each timer tick moves the
 * value from a start point toward a random target in [base-loRadius, base+hiRadius], with the
 * distance growing over time as the interpolation functor dictates, then picks a new target from
 * the reached value. Changing the base, the radii or the fps sets myLastValue to NaN, so the next
 * tick begins a fresh segment. onChange fires with a null payload and the value is read through
 * getValue.
 */
package yo.lib.yogl.stage.util;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;

import java.util.Date;

import rs.lib.util.Timer;

public class DynamicWindSpeedGenerator {
	

	public abstract static class InterpolationFunctor {
		public float v, a;
		public InterpolationFunctor(float v, float a) {
			super();
			this.v = v;
			this.a = a;
		}
		public abstract float f(float dt);
	};
	public static class SimpleInterpolationFunctor extends InterpolationFunctor {

		public SimpleInterpolationFunctor(float v, float a) {
			super(v, a);
		}

		@Override
		public float f(float dt) {
			// The distance is v*dt + a*dt²/2; with v=1 and a=5, dt=2 gives 2+10=12.
			return this.v * dt + this.a * dt * dt / 2f;
		}}

	
	private EventListener interpolationTick = new EventListener() {
		public void onEvent(Event e) {
			if (myIsDebug) {
				debugInterpolationTick();
				return;
			}
			
			// An invalidated segment restarts from the base value, not the current value, and
			// nothing is dispatched on that tick.
			if (Float.isNaN(myLastValue)) {
				startInterpolation(myBaseValue);
				return;
			}
			
			// startInterpolation sets myLastTime together with myLastValue, so a non-NaN start
			// always has a time.
			if (myLastTime==null) throw new RuntimeException("myLastTime is null, myLastValue="+myLastValue);
			float dt = ((new Date()).getTime()-myLastTime.getTime() )/1000f; // elapsed time in secs
			float ds = myInterpolationFunctor.f(dt);
			// The functor gives an unsigned distance, so it is negated when the target lies below
			// the start.
			if (myNextValue-myLastValue<0f) ds = -ds;
			myValue = myLastValue+ds;
			// On overshoot the value snaps to the target, e.g. start 3, target 5, ds 2.5 gives 5,
			// and a new segment begins there.
			if (Math.abs(ds)>Math.abs(myNextValue-myLastValue)) {
				myValue = myNextValue;
				dispatchValueChange();
				startInterpolation(myValue);
				return;
			}
			
			dispatchValueChange();
		}
	};
	
	private boolean myIsDebug = false;
	private float myNextValue;
	private float myDebugDv = 0.05f;
	private float myBaseValue = 0;
	private float myHiRaduis = 0;
	private float myLoRadius = 0;
	private float myValue = 0;
	/**
	 * NaN means no segment is active.
	 */
	private float myLastValue = Float.NaN;
	private Date myLastTime = null;
	private boolean myIsPlay = false;
	private float myFps = 25f;
	
	public Signal onChange = new Signal();

	private InterpolationFunctor myInterpolationFunctor;
	
	private Timer myTimer;

	public DynamicWindSpeedGenerator() {
		myInterpolationFunctor = new SimpleInterpolationFunctor(1f, 5f);
		setRadius(2f);
		// The 40 ms initial delay matches the 25 fps default, since 1000/25 = 40.
		myTimer = new Timer((long) (AppLog.timeScale * 40f));
		
		myTimer.dispatcher.add(interpolationTick);
	}

	
	private void debugInterpolationTick ()
	{
		// In debug mode the value steps by 0.05 per tick and reverses once its magnitude would
		// pass 10.
		if (Math.abs(myValue+myDebugDv)>10) myDebugDv = -myDebugDv;
		myValue += myDebugDv;
		dispatchValueChange();
	}
	
	private void dispatchValueChange() {
		onChange.dispatch(null);
	}


	public void dispose ()
	{
		myTimer.dispatcher.removeListener(interpolationTick);
		myTimer.stop();
	}
	
	private float getMax()
	{
		return myBaseValue+myHiRaduis;
	}
	
	private float getMin()
	{
		return myBaseValue-myLoRadius;
	}

	
	public float getBaseValue()
	{
		return myBaseValue;
	}

	public float getValue() {
		return myValue;
	}

	public boolean isPlay() {
		return myIsPlay;
	}

	private void invalidateInterpolation ()
	{
		myLastValue = Float.NaN;
	}
	
	private void startInterpolation(float start) {
		myLastValue = start;
		
		myLastTime = new Date();
		// The target is uniform in [min, max), e.g. base 10 with radius 2 gives 8 up to 12.
		myNextValue = (float) (getMin() + Math.random()*(getMax()-getMin()));	
	}
	
	
	public void setBaseValue(float v) {
		if (Float.isNaN(v)) {
			AppLog.assertFail("v is NaN");
			return;
		}
		if (myBaseValue==v) return;
		myBaseValue = v;
		
		// The value jumps to the new base at once instead of easing toward it.
		myValue = myBaseValue; 
		invalidateInterpolation();
	}
	
	public void setFps (float fps)
	{
		if (myFps==fps) return;
		myFps = fps;
		validateDelay();
		invalidateInterpolation();
	}

	public void setHiRadius(float hiRaduis) {
		if (myHiRaduis==hiRaduis) return;
		myHiRaduis = hiRaduis;
		invalidateInterpolation();
	}

	public void setInterpolationFunctor(InterpolationFunctor v) {
		// No invalidation here: the running segment keeps its start time and continues with the
		// new functor.
		myInterpolationFunctor = v;
	}
	
	public void setLoRadius(float loRaduis) {
		if (myLoRadius==loRaduis) return;
		myLoRadius = loRaduis;
		invalidateInterpolation();
	}

	public void setPlay(boolean play) {
		if (myIsPlay==play) return;
		myIsPlay = play;
		validateTimer();
	}

	public void setRadius(float r) {
		if (myHiRaduis==r && myLoRadius==r) return;
		myHiRaduis = r;
		myLoRadius = r;
		invalidateInterpolation();
	}

	private void validateDelay() {
		// For example, fps 5 with timeScale 1 gives 200 ms, and Math.max keeps the delay from
		// going negative.
		long delay = (long) (1000f/myFps * AppLog.timeScale);
		delay = Math.max(0, delay);
		myTimer.setDelay(delay);
	}

	private void validateTimer() {
		boolean needRun = myIsPlay;
		if (myTimer.isRunning()==needRun) return;
		if (needRun) {
			myTimer.start();
		} else {
			myTimer.stop();
		}
		
		// When stopped, the segment is invalidated so that playing again starts fresh from the
		// base value.
		if (!needRun) invalidateInterpolation();
	}
	
}
