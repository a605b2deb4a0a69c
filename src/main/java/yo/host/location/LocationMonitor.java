/*
 * Declares no state or behavior of its own; subclasses decide how a fix becomes location info, and
 * callers drive them only through these abstract methods.
 */
package yo.host.location;

import android.location.Location;

/**
 * Downloads the location info for a geo fix; the foreground and background downloaders do it in
 * their own ways.
 */
public abstract class LocationMonitor {
	/**
	 * A new fix to resolve; finishIfLocationIsKnown ends at once when the info is already known.
	 */
	public abstract void onLocationChanged(Location location, boolean finishIfLocationIsKnown);

	public abstract Location getLastLocation();

	/**
	 * The fix being resolved.
	 */
	public abstract Location getLocation();

	public abstract boolean isActive();

	public abstract void stop();
}
