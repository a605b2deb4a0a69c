/*
 * Forwards any light switch event to its LightPart's update, so the part recolors when its lamp
 * turns on or off.
 */
package app.landscape.parts;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LightPartListener implements EventListener {
	final LightPart owner;
	LightPartListener (LightPart owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent (Event event) {
		owner.update();
		
	}
}
