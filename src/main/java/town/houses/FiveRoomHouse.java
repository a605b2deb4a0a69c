/*
 * House part that takes five rooms from its house's room factory: one classic attic, w0, and four
 * classic living rooms, w1 to w4.
 */
package town.houses;

import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleHousePart;

public class FiveRoomHouse extends SimpleHousePart {

    public FiveRoomHouse(final String name, final float z) {
        super(name, z);
    }

    @Override
    protected void doAddRooms() {
        final RoomFactory factory = myHouse.getRoomFactory();
        factory.atticClassic("w0");
        factory.livingClassic("w1");
        factory.livingClassic("w2");
        factory.livingClassic("w3");
        factory.livingClassic("w4");
    }
}
