/*
 * Groups the child elements of one house room and passes attach, detach, dispose, play state and
 * light updates to each child in the order they were added. It owns a RoomLight, which is updated
 * before the children on every light pass. Building a room registers it with its house.
 */
package yo.lib.yogl.town.house;

import java.util.ArrayList;

public class Room {

	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_LIVING = 1;
	public static final int TYPE_SHOP = 2;

	public int type = TYPE_DEFAULT;
	public String name;
	public RoomLight light;
	private House myHouse;
	private ArrayList<RoomChild> myChildren;
	private boolean myIsDisposed;
	private boolean myIsPlay = false;
    public float wakeTime = Float.NaN;
    public float sleepTime = Float.NaN;

	public Room(House house, int type) {
		myHouse = house;
		this.type = type;
		light = new RoomLight(this);
		myChildren = new ArrayList<RoomChild>();
		myHouse.addRoom(this);
	}

	/**
	 * The child gets the current play state before it is stored, so a child added after
	 * setPlay(true) starts playing at once.
	 */
	public void addChild(RoomChild c) {
		c.roomPlayChange(myIsPlay);
		myChildren.add(c);
	}

	public void attach() {
		for (int i = 0, n = myChildren.size(); i < n; i++) {
			myChildren.get(i).attach();
		}
	}

	public void detach() {
		for (int i = 0, n = myChildren.size(); i < n; i++) {
			myChildren.get(i).detach();
		}
	}

	/**
	 * The children list is set to null afterwards, so dispose has to be the last call made on a
	 * room.
	 */
	public void dispose() {
		myIsDisposed = true;
		int i, n = myChildren.size();
		for (i = 0; i < n; i++) {
			RoomChild rc = myChildren.get(i);
			rc.dispose();
		}
		myChildren = null;
	}

	public House getHouse() {
		return myHouse;
	}

	public boolean isDisposed() {
		return myIsDisposed;
	}

	/**
	 * Repeated values return early, so children only hear about real changes.
	 */
	public void setPlay(boolean value) {
		if (myIsPlay == value) return;
		myIsPlay = value;
		int i, n = myChildren.size();
		for (i = 0; i < n; i++) {
			RoomChild rc = myChildren.get(i);
			rc.roomPlayChange(value);
		}
	}

	@Override
public String toString()
	{
		return name != null ? name : "[Room]";
	}

	public void updateLight(float[] ct, float[] airCt) {
		light.update();
		int i, n = myChildren.size();
		for (i = 0; i < n; i++) {
			RoomChild rc = myChildren.get(i);
			rc.updateLight(ct, airCt);
		}
	}


}
