/*
 * Event listener that calls onTouchDone on the inspector touch controller whenever its event
 * fires, ignoring the event's contents.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class GuideCheckListener implements EventListener {
	final InspectorTouchController guide;
	
	GuideCheckListener(InspectorTouchController guide) {
		this.guide = guide;
	}
	
	@Override
	public void onEvent(Event event) {
		guide.onTouchDone();
	}

}
