/*
 * On the Moroz's exit event, it unsubscribes itself and then stops and clears the landscape's
 * Moroz controller if one is still set.
 */
package app.landscape.parts;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.yogl.town.man.moroz.Moroz;

class MorozExitListener implements EventListener {

	MorozExitListener(TownLandscape landscape, Moroz moroz) {
		super();
		this.landscape = landscape;
		this.moroz = moroz;
	}

	final TownLandscape landscape;
	final Moroz moroz;

	@Override
	public void onEvent(Event e) {
		moroz.onExit.removeListener(this);
		// The controller can already be null, because GiftsLaunchListener clears it after the
		// gifts launch.
		if (landscape.morozController != null) {
			landscape.morozController.stop();
			landscape.morozController = null;
		}
	}
}
