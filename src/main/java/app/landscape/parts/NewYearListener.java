/*
 * Forwards garland visibility change events to NewYearPart's update, which recomputes visibility,
 * the angel and the colors.
 */
package app.landscape.parts;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class NewYearListener implements EventListener {

	final NewYearPart owner;

	NewYearListener (NewYearPart owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent (Event event) {
		owner.update();
		
	}

}
