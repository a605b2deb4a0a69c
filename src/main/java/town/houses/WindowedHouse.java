/*
 * House part with four classic living rooms from the room factory, plus one directly built room
 * whose wake and sleep times are drawn at random. Its constructor also adds a smoke part with
 * SecondLinePart.Z.
 */
package town.houses;

import app.runtime.FloatRange2;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.house.Room;
import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleHousePart;
import yo.lib.yogl.town.house.window.SimpleWindow;

public class WindowedHouse extends SimpleHousePart {

    /**
     * These static ranges are shared by every instance; each extra room draws its wake time from
     * 8.5 to 11 and its sleep time from 20 to 23.
     */
    private static FloatRange2 wakeRange = new FloatRange2(8.5f, 11f);
    private static FloatRange2 sleepRange = new FloatRange2(20f, 23f);

    public WindowedHouse(final String name, final float z) {
        super(name, z);
        Landscape.addHouseSmokePart(this, 70f, 5, SecondLinePart.Z);
    }

    @Override
    protected void doAddRooms() {
        final RoomFactory factory = myHouse.getRoomFactory();
        // Here w1 names a classic window added to an unnamed living room, not the room itself.
        factory.windowClassic(factory.livingClassic(), "w1");

        factory.livingClassic("w2");
        factory.livingClassic("w3");
	    factory.livingClassic("w4");
	    
	    // Unlike the factory rooms, this room is built directly with the argument 2 and gets its
	    // own random wake and sleep times and one SimpleWindow, w5.
	    Room room = new Room(myHouse, 2);
	    room.wakeTime = RandomUtils.randomFloatInRange(wakeRange);
	    room.sleepTime = RandomUtils.randomFloatInRange(sleepRange);
	    
	    room.addChild(new SimpleWindow(room, "w5"));
    }
}
