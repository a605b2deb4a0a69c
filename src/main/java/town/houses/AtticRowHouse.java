/*
 * House part with three classic attic rooms, w1 to w3. Its constructor also adds a smoke part with
 * the values 57 and 98 and SecondLinePart.Z.
 */
package town.houses;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleHousePart;

public class AtticRowHouse extends SimpleHousePart {
	public AtticRowHouse (String name, float distance) {
		super(name, distance);
		Landscape.addHouseSmokePart(this, 57.f, 98.f, SecondLinePart.Z);
	}

	@Override
	protected void doAddRooms () {
		RoomFactory roomFactory = myHouse.getRoomFactory();
		roomFactory.atticClassic("w1");
		roomFactory.atticClassic("w2");
		roomFactory.atticClassic("w3");
	}
}
