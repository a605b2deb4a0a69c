/*
 * Event listener that flags its SceneRenderer for redraw by setting redrawNeeded on every event it
 * gets.
 */
package app.display;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class RendererListener implements EventListener {

	final SceneRenderer owner;

	RendererListener(SceneRenderer sceneRenderer) {
		owner = sceneRenderer;
	}

	public void onEvent(Event event) {
		owner.redrawNeeded = true;

	}

}
