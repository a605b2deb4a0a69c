/*
 * A Door whose name defaults to null when none is given.
 */
package yo.lib.yogl.town.house;

public class SimpleDoor extends Door {

	public SimpleDoor(Room r) {
		this(r, null);
	}

	public SimpleDoor(Room r, String name) {
		super(r, name);
	}


}
