/*
 * Base class for elements placed in a room. It keeps the room's play state and the latest colour
 * matrices, and calls the empty doPlay and doUpdateLight hooks that subclasses override.
 */
package yo.lib.yogl.town.house;

public class RoomChild {

	protected Room myRoom;
	protected float[] myCt;
	protected float[] myAirCt;
	protected boolean myIsDisposed = false;
	protected boolean myIsPlay = false;

	public RoomChild(Room r) {
		myRoom = r;
	}

	public void attach() {
	}

	public void detach() {
	}

	public void dispose() {
		myIsDisposed = true;
	}

	public House getHouse() {
		return myRoom.getHouse();
	}

	public Room getRoom() {
		return myRoom;
	}

	public boolean isDisposed() {
		return myIsDisposed;
	}

	/**
	 * Same-value calls return early, so doPlay runs only on a real change.
	 */
	public void roomPlayChange(boolean value) {
		if (myIsPlay == value) return;
		myIsPlay = value;
		doPlay(value);
	}

	public void updateLight(float[] ct, float[] airCt) {
		myCt = ct;
		myAirCt = airCt;
		doUpdateLight();
	}

	protected void doPlay(boolean value) {
	}

	protected void doUpdateLight() {
	}

}
