/*
 * House part with two classic attic rooms, w1 and w2, and one classic living room, w3. Its
 * constructor also adds a smoke part with SecondLinePart.Z.
 */
package town.houses;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleHousePart;

public class SmokingAtticHouse extends SimpleHousePart {

    public SmokingAtticHouse(final String name, final float z) {
        super(name, z);
        Landscape.addHouseSmokePart(this, 85f, 10, SecondLinePart.Z);
    }

    @Override
    protected void doAddRooms() {
        final RoomFactory factory = myHouse.getRoomFactory();
        factory.atticClassic("w1");
        factory.atticClassic("w2");
        factory.livingClassic("w3");
    }
}
