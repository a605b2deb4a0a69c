/*
 * Reuses ModeSwitchEvent with the request code stored as the mode, so it goes out under the same
 * "modeSwitch" type; only an instanceof check reaches the permission field.
 */
package yo.host.ui.location.organizer.events;

import yo.host.ui.location.organizer.event.ModeSwitchEvent;

/**
 * Asks the host activity to request a runtime permission. The request code is the mode the host
 * reads, and it comes back with the result (LocationOrganizer.onPermissionResult).
 */
public class PermissionRequestEvent extends ModeSwitchEvent {
	public final String permission;

	public PermissionRequestEvent(String permission, int requestCode) {
		super(requestCode);
		this.permission = permission;
	}
}
