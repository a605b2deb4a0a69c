/*
 * Window subclass that only forwards its room and ground ID.
 */
package yo.lib.yogl.town.house.window;

import yo.lib.yogl.town.house.Room;

public class SimpleWindow extends Window {

	public SimpleWindow(Room room, String windowGroundID) {
		super(room, windowGroundID);
	}

}
