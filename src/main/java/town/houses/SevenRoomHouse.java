/*
 * House part that takes seven rooms from its house's room factory: one classic attic, w0, and six
 * classic living rooms, w1 to w6, created in that order.
 */
package town.houses;

import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleHousePart;

public class SevenRoomHouse extends SimpleHousePart {

    public SevenRoomHouse(final String name, final float z) {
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
        factory.livingClassic("w5");
        factory.livingClassic("w6");
    }
}
