/*
 * Carries landscape host events by type name; the one type defined here is openAlarmClock.
 */
package yo.lib.yogl.stage.landscape;

import app.runtime.event.Event;

public class LandscapeHostEvent extends Event {
	static public final String OPEN_ALARM_CLOCK = "openAlarmClock";

	public LandscapeHostEvent(String type) {
		super(type);
	}
}
