/*
 * A house with a clock. The value 310 is passed to both the house base and the clock part. When
 * rooms are added, it gets two classic attics, "w1" and "w2", and three empty living rooms, "w3"
 * to "w5".
 */
package town.house;

import yo.lib.yogl.town.clock.ClockPart;
import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleHousePart;

public class ClockHousePart extends SimpleHousePart {

	public ClockHousePart(String name) {
		super(name, 310);
		ClockPart p = new ClockPart("clock", 310);
		add(p);
	}

	@Override
	protected void doAddRooms() {
		RoomFactory f = myHouse.getRoomFactory();
		f.atticClassic("w1");
		f.atticClassic("w2");
		f.livingEmpty("w3");
		f.livingEmpty("w4");
		f.livingEmpty("w5");
	}

}
