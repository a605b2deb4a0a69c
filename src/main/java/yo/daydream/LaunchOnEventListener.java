/*
 * Answers the stage's launch signal by posting a LaunchScheduler to the main thread; a second post
 * made by LaunchScheduler then performs the launch.
 */
package yo.daydream;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LaunchOnEventListener implements EventListener {
	final YoDreamService service;

	LaunchOnEventListener (YoDreamService service) {
		this.service = service;
	}

	@Override
	public void onEvent(Event e) {
		App.getInstance().mainThreadController.post(new LaunchScheduler(this));
	}
}
