/*
 * An event of type "modeSwitch" holding one integer mode, fixed in the constructor;
 * PermissionRequestEvent extends it under the same type.
 */
package yo.host.ui.location.organizer.event;

import app.runtime.event.Event;

/**
 * Asks the host screen for what the organizer can't do itself; modes 1 and 2 ask for the location
 * permission, whose result comes back through LocationOrganizer.onPermissionResult.
 */
public class ModeSwitchEvent extends Event {
	public final int mode;

	public ModeSwitchEvent(int mode) {
		super("modeSwitch");
		this.mode = mode;
	}
}
