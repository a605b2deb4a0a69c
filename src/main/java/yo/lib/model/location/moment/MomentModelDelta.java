/*
 * Flag holder for one MomentModel change; MomentAstro sets astro through the host's
 * requestDelta(), and location holds the LocationDelta behind the change.
 */
package yo.lib.model.location.moment;

import yo.lib.model.location.LocationDelta;

/**
 * Change flags for one MomentModel validation. Flags start as false and location as null, so a
 * new instance reports no change until a field is set.
 */
public class MomentModelDelta {
	public boolean all = false;
	/**
	 * The moment (time) moved
	 */
	public boolean moment = false;
	public boolean weather = false;
	/**
	 * Sun and moon positions changed
	 */
	public boolean astro = false;
	public boolean day = false;
	/**
	 * The location change that caused this one, or null
	 */
	public LocationDelta location = null;

	@Override
	public String toString () {
		// location prints through LocationDelta's toString, or as null.
		return "all=" + all +
				"\nmoment=" + moment +
				"\nweather=" + weather +
				"\nastro=" + astro +
				"\nday=" + day +
				"\nlocation=" + location;
	}
}
