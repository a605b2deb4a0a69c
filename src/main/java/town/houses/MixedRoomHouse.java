/*
 * House part that mixes room kinds: a classic attic w0, a classic living room w1 and an empty
 * living room w2.
 */
package town.houses;

import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleHousePart;

public class MixedRoomHouse extends SimpleHousePart {
	public MixedRoomHouse(String name, float distanceRatio) {
		super(name, distanceRatio);
	}

	@Override
	protected void doAddRooms() {
		RoomFactory roomFactory = myHouse.getRoomFactory();
		roomFactory.atticClassic("w0");
		roomFactory.livingClassic("w1");
		roomFactory.livingEmpty("w2");
	}
}
