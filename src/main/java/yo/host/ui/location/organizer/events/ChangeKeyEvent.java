/*
 * Carries a string key and an index in an event of type "change"; both fields are final.
 */
package yo.host.ui.location.organizer.events;

import app.runtime.event.Event;

public class ChangeKeyEvent extends Event {
	public final String key;
	public final int index;

	public ChangeKeyEvent(String key, int index) {
		super("change");
		this.key = key;
		this.index = index;
	}
}
