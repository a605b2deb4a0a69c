/*
 * Clears busy on the controller reached through the given DoorSpawnHandler whenever its event
 * fires.
 */
package app.town.cafe;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SeatFlagOffListener implements EventListener {

	SeatFlagOffListener (DoorSpawnHandler handler) {this.spawnHandler = handler;}

	@Override
	public void onEvent(Event arg)
	{
		spawnHandler.controller.setBusy(false);
	}

	final DoorSpawnHandler spawnHandler;
}
