/*
 * House part with a single classic living room named w1, taken from its house's room factory.
 */
package town.houses;

import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleHousePart;

public class SingleRoomHouse extends SimpleHousePart {

    public SingleRoomHouse(final String name, final float z) {
        super(name, z);
    }

    @Override
    protected void doAddRooms() {
        final RoomFactory factory = myHouse.getRoomFactory();
        factory.livingClassic("w1");
    }
}
