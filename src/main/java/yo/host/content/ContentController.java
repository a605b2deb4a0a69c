/*
 * Holds an active flag and a region string. onStateChange fires when active turns on or when the
 * region changes, but never when active turns off.
 */
package yo.host.content;

import app.runtime.event.Signal;
import rs.lib.util.GeneralUtils;

/**
 * Whether the screen's content is live (the activity started), and the region the content is
 * chosen for. onStateChange fires when the content turns live or the region changes.
 */
public class ContentController {
	public final Signal onStateChange = new Signal();
	private boolean active;
	private String region;

	public void setActive(boolean value) {
		if (active == value) return;
		active = value;
		if (active) onStateChange.dispatch(null);
	}

	public boolean isActive() {
		return active;
	}

	public void setRegion(String value) {
		// The comparison is null-safe, so setting the same region again, null included, dispatches
		// nothing.
		if (GeneralUtils.equalsNullSafe(region, value)) return;
		region = value;
		onStateChange.dispatch(null);
	}

	public String getRegion() {
		return region;
	}
}
