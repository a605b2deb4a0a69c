/*
 * On each ticker event, advances the inertia scroll by the number of 16.67 ms frames elapsed,
 * dispatching an offset per frame and decaying velocity by 5% until it drops below the stop
 * threshold.
 */
package rs.lib.ui;

import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class InertiaListener implements EventListener {

	final ScrollInertia scroller;
	
	InertiaListener(ScrollInertia sc) {
		scroller = sc;
	}
	
	@Override
	public void onEvent(Event event) {
		long nowtime = System.currentTimeMillis();
		long dt = nowtime - scroller.lastFrameTime;
		scroller.lastFrameTime = nowtime;
		// number of elapsed 60 fps frames
		int n = Math.round(dt / 16.666666F);
		for (int i = 0; i < n; i++) {
			// velocity is in dp per ms, so this is pixels per frame, e.g. 0.1 at density 2 gives
			// about 3.33 px.
			float dx = scroller.velocity * DeviceConfig.density * 16.666666F;
			scroller.velocity = scroller.velocity * 0.95F;
			if (Math.abs(scroller.velocity) < scroller.stopThreshold) {
				scroller.ticker.stop();
				return;
			}
			ScrollInertia.InertiaEvent evt = new ScrollInertia.InertiaEvent(dx);
			scroller.dispatcher.dispatch(evt);
		}
	}

}
