/*
 * Caches a SunMoonTracker result for a MomentModel host. While enabled it listens to the host's
 * moment and location; a change clears the valid flag and sets the host delta's astro flag, and
 * the next apply() or isNight() computes again.
 */
package yo.lib.model.location.moment;

import astro.BodyStatus;
import astro.SunMoonTracker;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.model.location.LocationInfo;

/**
 * Sun and moon in the sky of the host's location at the host's moment. Recomputed lazily: a
 * moment or location change marks it dirty and apply() computes sunMoonState again.
 */
public class MomentAstro {
	/**
	 * sunCoord is the Sun's position, moonCoord the Moon's, with the Moon's illumination and phase.
	 */
	public BodyStatus sunMoonState;

	private MomentModel myHost;
	/**
	 * Own tracker, because a tracker hands out the same BodyStatus on every compute().
	 */
	private SunMoonTracker myTracker = new SunMoonTracker();
	/**
	 * True while sunMoonState matches the current moment and location.
	 */
	private boolean myIsValid = false;
	private boolean myIsEnabled = false;

	private EventListener onChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			invalidate();
		}
	};

	public MomentAstro(MomentModel host) {
		myHost = host;
		sunMoonState = myTracker.result;
	}

	public void apply() {
		if (myIsValid) return;
		LocationInfo info = myHost.location.getInfo();
		// Without location info it stays invalid, so a later call tries again.
		if (info == null) return;
		myIsValid = true;
		// The time must be set before compute(), which combines it with the location's earth
		// position.
		myTracker.setTime(myHost.moment.getGmt());
		sunMoonState = myTracker.compute(info.getEarthPosition());
	}

	public void dispose() {
		setEnabled(false);
		myHost = null;
	}

	private void invalidate() {
		// Only the first change after a compute raises the astro flag; further changes before the
		// next apply() add nothing.
		if (!myIsValid) return;
		myIsValid = false;
		myHost.requestDelta().astro = true;
	}

	/**
	 * Night is while the Sun is below the horizon.
	 */
	public boolean isNight() {
		apply();
		return sunMoonState.sunCoord.altitude < 0.0D;
	}

	/**
	 * Listeners are only added or removed on a real state change; enabling marks the state dirty.
	 */
	public void setEnabled(boolean value) {
		if (myIsEnabled == value) return;
		myIsEnabled = value;
		if (!value) {
			myHost.moment.onChange.removeListener(onChange);
			myHost.location.onChange.removeListener(onChange);
			return;
		}
		myHost.moment.onChange.add(onChange);
		myHost.location.onChange.add(onChange);
		// Forced valid so that invalidate() passes its guard and raises the astro flag, asking the
		// host for a fresh compute.
		myIsValid = true;
		invalidate();
	}
}
