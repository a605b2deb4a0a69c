/*
 * House part whose doAddRooms adds no rooms, leaving only the base part's setup.
 */
package town.houses;

import yo.lib.yogl.town.house.SimpleHousePart;

public class EmptyHouse extends SimpleHousePart {
	public EmptyHouse (String name, float z) {
		super(name, z);
	}

	@Override
	protected void doAddRooms () {
		// don't create rooms
	}
}
