/*
 * An event that carries the Thunderbolt it is about, read back through getBolt().
 */
package yo.lib.yogl.stage.model.thunder;

import app.runtime.event.Event;

public class ThunderboltEvent extends Event {
	private final Thunderbolt myBolt;

	public ThunderboltEvent(String type, Thunderbolt bolt) {
		super(type);
		myBolt = bolt;
	}

	public Thunderbolt getBolt() {
		return myBolt;
	}
}
