/*
 * Estimates fling velocity from recent touch samples and then plays it out as inertia. onTouchDown
 * starts a fresh sample list, and addSample records each move's offset along the scroll axis and
 * the time since the previous sample. startInertia turns the samples into a capped velocity and
 * starts a 16 ms Timer. InertiaListener reads velocity, stopThreshold, lastFrameTime and ticker
 * from this object and dispatches InertiaEvents through dispatcher.
 */
package rs.lib.ui;

import android.view.MotionEvent;

import app.display.Point2;
import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.ui.control.TouchSample;
import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;

import java.util.ArrayList;

public class ScrollInertia {
	
	private ArrayList<TouchSample> touchSamples;
	private EventListener listener;
	public Signal dispatcher;
	private boolean horizontal;
	
	/**
	 * Scroll speed in dp per millisecond, signed by direction; maxVelocity 0.1 equals 100 dp per
	 * second.
	 */
	float velocity;
	float stopThreshold;
	private float maxVelocity;
	long lastFrameTime;
	Timer ticker;
	private String orientation;

	public ScrollInertia() {
		super();
		this.listener = new InertiaListener(this);
		this.dispatcher = new Signal();
		this.horizontal = true;
		this.velocity = 0;
		this.stopThreshold = 0.0001F;
		this.maxVelocity = 0.1F;
		this.lastFrameTime = -1;
		this.orientation = "horizontal";
		this.ticker = new Timer(16);
		this.ticker.dispatcher.add(this.listener);
	}
	
	public static class InertiaEvent extends Event {
		public float velocity;

		public InertiaEvent(float v) {
			super("inertia");
			this.velocity = v;
		}
	}
	
	public float calculateVelocity() {
		long now = System.currentTimeMillis();
		// drop samples older than 150 ms
		while (this.touchSamples.size() != 0) {
			TouchSample s = this.touchSamples.get(0);
			if (now - s.timestamp < 150) break;
			this.touchSamples.remove(0);
		}
		float a = 0;
		if (this.touchSamples.size() != 0) {
			long px = 0;
			long pt = 0;
			for (int i = 0; i < this.touchSamples.size(); i++) {
				TouchSample s = this.touchSamples.get(i);
				px += s.dx;
				pt += s.dt;
			}
			// Samples spanning less than 20 ms in total yield velocity 0.
			if(pt < 20) return 0;
			// Pixels become dp before dividing by ms: 60 px over 30 ms at density 2 gives 1 dp/ms,
			// which startInertia caps to 0.1.
			a = ((float)px / DeviceConfig.density) / pt;
		}
		return a;
	}
	
	public void addSample(MotionEvent e) {
		// Samples are only taken after onTouchDown has created the list.
		if (this.touchSamples == null) return;
		long now = System.currentTimeMillis();
		// When vertical, the coordinates are swapped, so x always lies along the scroll axis.
		Point2 p = new Point2(this.horizontal ? e.getX() : e.getY(), this.horizontal ? e.getY() : e.getX());
		TouchSample s = new TouchSample(now, p);
		TouchSample lastSample = this.touchSamples.get(this.touchSamples.size() - 1);
		if (lastSample == null) return;
		s.dx = p.x - lastSample.point.x;
		s.dt = now - lastSample.timestamp;
		this.touchSamples.add(s);
	}

	public void stop() {
		this.velocity = 0;
		this.ticker.stop();
	}
	
	public void dispose() {
		this.ticker.dispatcher.removeListener(this.listener);
		this.ticker.stop();
		this.ticker = null;
	}
	
	public void onTouchDown(MotionEvent e) {
		this.touchSamples = new ArrayList<TouchSample>();
		Point2 p = new Point2(this.horizontal ? e.getX() : e.getY(), this.horizontal ? e.getY() : e.getX());
		long now = System.currentTimeMillis();
		TouchSample s = new TouchSample(now, p);
		this.touchSamples.add(s);
	}
	
	public void onTouchMove(MotionEvent e) {
	}
	
	public void startInertia() {
		if (this.touchSamples == null) return;
		this.velocity = this.calculateVelocity();
		// Velocity is capped at maxVelocity in either direction.
		if (this.velocity > this.maxVelocity) this.velocity = this.maxVelocity;
		else if (this.velocity < -this.maxVelocity) this.velocity = -this.maxVelocity;
		// The first frame's elapsed time is measured from this moment.
		this.lastFrameTime = System.currentTimeMillis();
		this.ticker.start();
	}
	
	public void onTouchUp(MotionEvent e) {
		
	}

	public void setOrientation(String value) {
		if (GeneralUtils.equalsNullSafe(this.orientation, value)) return;
		this.orientation = value;
		// Any value other than "vertical", including null, selects horizontal.
		this.horizontal = GeneralUtils.equalsNullSafe(this.orientation, "vertical") == false;
	}
}
