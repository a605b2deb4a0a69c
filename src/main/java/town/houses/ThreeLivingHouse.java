/*
 * House part whose doAddRooms asks the house's room factory for three classic living rooms, named
 * w1, w2 and w3.
 */
package town.houses;

import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleHousePart;

public class ThreeLivingHouse extends SimpleHousePart {

    public ThreeLivingHouse(final String name, final float z) {
        super(name, z);
    }

    @Override
    protected void doAddRooms() {
        final RoomFactory factory = myHouse.getRoomFactory();
        factory.livingClassic("w1");
        factory.livingClassic("w2");
        factory.livingClassic("w3");
    }
}
