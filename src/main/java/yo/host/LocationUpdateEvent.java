/*
 * Event of type "locationUpdate" that carries a location id and a moment. It copies the moment's
 * local time into the primitive time field when the event is built, so later changes to the moment
 * leave time as it was.
 */
package yo.host;

import app.runtime.event.Event;
import rs.lib.time.Moment;

/**
 * A location's selected moment changed: which location, and the moment (with its local time).
 */
public class LocationUpdateEvent extends Event {
	public final String locationId;
	public final Moment moment;
	public final long time;

	public LocationUpdateEvent(String locationId, Moment moment) {
		super("locationUpdate");
		this.locationId = locationId;
		this.moment = moment;
		this.time = moment.getLocalTimeMs();
	}
}
