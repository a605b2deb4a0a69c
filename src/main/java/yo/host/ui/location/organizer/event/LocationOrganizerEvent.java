/*
 * An event of type "openActivity" whose action code and extras bundle are fixed in the
 * constructor; nothing here checks either value.
 */
package yo.host.ui.location.organizer.event;

import android.os.Bundle;

import app.runtime.event.Event;

/**
 * Asks the host to open another screen; action is the request code (9 opens the location
 * properties), params the extras for it.
 */
public class LocationOrganizerEvent extends Event {
	public final int action;
	public final Bundle params;

	public LocationOrganizerEvent(int action, Bundle params) {
		super("openActivity");
		this.action = action;
		this.params = params;
	}
}
