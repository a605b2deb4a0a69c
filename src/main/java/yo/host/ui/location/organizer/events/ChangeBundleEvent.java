/*
 * Carries a position index and an Android Bundle in an event of type "change".
 */
package yo.host.ui.location.organizer.events;

import android.os.Bundle;

import app.runtime.event.Event;

public class ChangeBundleEvent extends Event {
	public int index;
	public Bundle bundle;

	public ChangeBundleEvent(int index, Bundle bundle) {
		super("change");
		this.index = index;
		this.bundle = bundle;
	}
}
