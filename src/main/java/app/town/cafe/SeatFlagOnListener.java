/*
 * Sets busy on the controller reached through the given DoorSpawnHandler whenever its event fires.
 */
package app.town.cafe;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SeatFlagOnListener implements EventListener {

	SeatFlagOnListener (DoorSpawnHandler handler) {this.spawnHandler = handler;}

	@Override
	public void onEvent(Event arg)
	{
		spawnHandler.controller.setBusy(true);
	}

	final DoorSpawnHandler spawnHandler;
}
