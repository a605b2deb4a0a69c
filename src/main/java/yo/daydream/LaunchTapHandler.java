/*
 * Turns any tap it is given into a dispatch of launchSignal with no event object. The touch event
 * itself is ignored.
 */
package yo.daydream;

import app.display.TouchInputEvent;
import app.runtime.event.Signal;
import app.ui.box.TapListener;

/**
 * A tap on the dream's scene that nothing in it took: the stage asks its host to open the main
 * app, through the stage model's launch signal.
 */
class LaunchTapHandler implements TapListener.TapHandler {
	final Signal launchSignal;

	LaunchTapHandler(Signal launchSignal) {
		this.launchSignal = launchSignal;
	}

	@Override
	public void handle(TouchInputEvent event) {
		launchSignal.dispatch(null);
	}
}
