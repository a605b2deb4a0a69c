/*
 * Makes the inspector folder pulse with a period of one second by setting its alpha from the wall
 * clock on each timer event.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class AlphaPulseListener implements EventListener {
	final InspectorTouchController owner;

	AlphaPulseListener(InspectorTouchController owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		long time = System.currentTimeMillis();
		time %= 1000;
		float k = (float)time/1000L;
		// The alpha goes from 1.0 at 0 ms down to 0.2 at 500 ms, and is 0.6 at 750 ms.
		k = Math.abs(k - 0.5f)*0.8f*2f + 0.2f;
		owner.folder.setAlpha(k);
	}
}
