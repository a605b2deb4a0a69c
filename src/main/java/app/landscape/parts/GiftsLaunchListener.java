/*
 * A one-shot listener: when it fires, it makes the Moroz launch its gifts, unsubscribes from the
 * controller's launch event and clears the landscape's controller.
 */
package app.landscape.parts;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.yogl.town.man.moroz.Moroz;

class GiftsLaunchListener implements EventListener {

	GiftsLaunchListener(TownLandscape landscape, Moroz moroz) {
		super();
		this.landscape = landscape;
		this.moroz = moroz;
	}

	final TownLandscape landscape;
	final Moroz moroz;

	@Override
	public void onEvent(Event e) {
		moroz.launchGifts();
		// This must come before the next line, which nulls the controller this line reads.
		landscape.morozController.launchEvent.removeListener(this);
		landscape.morozController = null;
	}
}
