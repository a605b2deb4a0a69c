/*
 * Forwards any event, such as the wait screen's visibility change, to
 * InspectorTouchController.updateVisibility().
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class VisibilityListener implements EventListener {
	final InspectorTouchController owner;

	VisibilityListener(InspectorTouchController owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		owner.updateVisibility();
	}
}
