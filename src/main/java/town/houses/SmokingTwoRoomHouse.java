/*
 * House part with two classic living rooms, w1 and w2. Its constructor also adds a smoke part,
 * passing the values 37 and 4 and SecondLinePart.Z.
 */
package town.houses;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleHousePart;

public class SmokingTwoRoomHouse extends SimpleHousePart {

    public SmokingTwoRoomHouse(final String name, final float z) {
        super(name, z);
        Landscape.addHouseSmokePart(this, 37f, 4, SecondLinePart.Z);
    }

    @Override
    protected void doAddRooms() {
        final RoomFactory factory = myHouse.getRoomFactory();
        factory.livingClassic("w1");
        factory.livingClassic("w2");
    }
}
