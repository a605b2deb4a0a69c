/*
 * Creates a location and a moment model under the name "notification" and exposes them along with
 * the current moment. dispose releases the moment model before the location it was built on.
 */
package app.notify;

import rs.lib.time.Moment;
import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The notification's own location and moment, apart from the main screen's.
 */
public class LocationSession {
	private final Location location;
	private final MomentModel momentModel;

	public LocationSession() {
		location = new Location(AppHost.getInstance().getModel().getLocationManager(), "notification");
		momentModel = new MomentModel(location, "notification");
	}

	public Location getLocation() {
		return location;
	}

	public MomentModel getMomentModel() {
		return momentModel;
	}

	public Moment getMoment() {
		return momentModel.moment;
	}

	public void dispose() {
		momentModel.dispose();
		location.dispose();
	}
}
