/*
 * Handles wind model change events for LanternsPart. It refreshes the cached wind factor first,
 * then calls onWindChange on each LanternPart child so they read the new value.
 */
package app.landscape.parts;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.yogl.stage.landscape.LandscapePart;

class WindListener implements EventListener {

	final LanternsPart owner;

	WindListener (LanternsPart owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent (Event event) {
		owner.windFactor = owner.computeWindFactor();
		int n = owner.myChildren.size();
		for (int i = 0; i < n; i++) {
			LandscapePart c = owner.myChildren.get(i);
			if (c instanceof LanternPart) {
				((LanternPart)c).onWindChange();
			}
		}	
	}
}
