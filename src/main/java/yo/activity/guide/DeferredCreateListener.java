/*
 * On any event, posts a DeferredButtonCreator to the host's GL thread, so the location button
 * controller is built later on that thread.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class DeferredCreateListener implements EventListener {
	final InitialLocationSearchGuide host;

	DeferredCreateListener(InitialLocationSearchGuide host) {
		this.host = host;
	}

	@Override
	public void onEvent(Event event) {
		host.getHost().glThread.post(new DeferredButtonCreator(this));
	}
}
