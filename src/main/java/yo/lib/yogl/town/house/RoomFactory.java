/*
 * Builds preset rooms on one house. Each preset chooses the room type, the visited-light style and
 * which window children are attached.
 */
package yo.lib.yogl.town.house;

import yo.lib.yogl.town.house.window.ClassicWindowBox;
import yo.lib.yogl.town.house.window.SimpleWindow;
import yo.lib.yogl.town.house.window.Window;

public class RoomFactory {

	/**
	 * Living rooms pass these to RoomLight.setVisitedStyle as the maximum switch period in
	 * milliseconds and the visited chance.
	 */
	public final static long VISITED_DELAY_MS_1 = 1500000;
	public final static float VISITED_CHANCE_1 = 0.6f;

	private House myHouse;

	public RoomFactory(House house) {
		myHouse = house;
	}


	public Window addSimpleWindow(Room r, String name) {
		Window result = new SimpleWindow(r, name);
		r.addChild(result);
		return result;
	}

	/**
	 * Attic rooms are built the same way as empty living rooms.
	 */
	public Room atticClassic(String name) {
		return livingEmpty(name);
	}

	public Room livingClassic() {
		return livingClassic(null);
	}

	/**
	 * A null name gives a living room with no window. Any name adds a SimpleWindow wrapped in a
	 * ClassicWindowBox.
	 */
	public Room livingClassic(String name) {
		Room result = livingRoom();
		result.name = name;
		if (name != null) {
			windowClassic(result, name);
		}
		return result;
	}

	public Room livingEmpty(String name) {
		Room result = livingRoom();
		result.name = name;
		if (name != null) {
			Window w = new SimpleWindow(result, name);
			result.addChild(w);
		}
		return result;
	}

	public Room livingRoom() {
		Room result = new Room(myHouse, Room.TYPE_LIVING);
		result.light.setVisitedStyle(VISITED_CHANCE_1, VISITED_DELAY_MS_1);
		return result;
	}

	/**
	 * Unlike the living presets, the caller picks the type and no visited style is set. A window
	 * is added even when the name is null.
	 */
	public Room oneWindow(String name, int type) {
		Room result = new Room(myHouse, type);
		result.name = name;
		Window w = new SimpleWindow(result, name);
		result.addChild(w);
		return result;
	}

	public SimpleWindow windowClassic(Room room, String name) {
		SimpleWindow w = new SimpleWindow(room, name);
		room.addChild(w);
		new ClassicWindowBox(w);
		return w;
	}
}
