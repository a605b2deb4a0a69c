/*
 * Forwards every wind-model change event to its FirForestPart so that the firs pick up the new
 * wind speed.
 */
package scenery.landscape;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class WindChangeListener implements EventListener {

	final FirForestPart owner;

	WindChangeListener(FirForestPart owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event e) {
		owner.updateWind();
	}

}
