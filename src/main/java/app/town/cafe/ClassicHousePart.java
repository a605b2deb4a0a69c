/*
 * Fills a classic house with attic and living rooms from the factory's classic builders, some with
 * extra windows, plus a hall room holding an openable door with open and close sounds, an entry
 * point and a radius.
 */
package app.town.cafe;

import app.display.Point2;
import yo.lib.yogl.town.house.Room;
import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleDoor;
import yo.lib.yogl.town.house.SimpleHousePart;
import yo.lib.yogl.town.house.window.SimpleWindow;

public class ClassicHousePart extends SimpleHousePart {
	public ClassicHousePart (String name, float distanceValue) {
		super(name, distanceValue);
	}

	@Override
	protected void doAddRooms ()
	{
		RoomFactory f = myHouse.getRoomFactory();

		Room r = f.atticClassic("w1");
		r.addChild(new SimpleWindow(r, "w2"));

		r = f.atticClassic("w3");

		Room r2 = f.livingClassic("w4");
		f.windowClassic(r2, "w5");

		r2 = f.livingClassic("w6");
		f.windowClassic(r2, "w7");

		r = f.livingClassic("w8");

		r = f.livingClassic("w9");

		Room hall = new Room(myHouse, 1);
		// The door is kept in a public field so other parts can read its entry point.
		door = new SimpleDoor(hall);
		door.openSoundName = "door_open-01";
		door.closeSoundName = "door_close-01";
		// Both coordinates scale with the vector scale; at scale 2 the entry point is (2206,
		// 2206).
		door.enterScreenPoint = new Point2(getVectorScale() * 1103f, getVectorScale() * 1103f);
		door.enterRadius = 8;
		door.getController().setMaxAngle(120f);
		door.getController().setPivotAxis(2);
		hall.addChild(door);
	}

	public SimpleDoor door;
}
