/*
 * A house that holds its rooms and passes each attach, detach, play, hour and light change on to
 * every room. attach stores the house container and its "snow" child, which rooms and doors read
 * through getMc. addRoom gives a new room the current play state. dispose disposes every room and
 * sets the room list to null, so methods that walk the rooms must not be called after it.
 */
package yo.lib.yogl.town.house;

import app.runtime.AppLog;
import app.display.DisplayContainer;
import app.display.DisplayObject;

import java.util.ArrayList;

import rs.lib.time.Ticker;

import yo.lib.yogl.stage.landscape.Landscape;

public class House {
	public float distance;
	public float actorScale = 1.0f;
	public String name;
	private Landscape myLandscape;
	private ArrayList<Room> myRooms;
	protected RoomFactory myRoomFactory;
	private boolean myIsAttached = false;
	private boolean myIsPlay = false;
	private DisplayContainer myMc;
	private DisplayObject mySnowMc;
	/**
	 * Stays 1 until updateLight stores the temp value.
	 */
	private float myLuminance = 1;
	
	public House(Landscape landscape) {
		myLandscape = landscape;
		myRoomFactory = new RoomFactory(this);
		myRooms = new ArrayList<Room>();
	}
	
	private void disposeRooms() {
		for (int i = 0, n = myRooms.size(); i < n; i++) {
			Room r = myRooms.get(i);
			r.dispose();
		}
		myRooms = null;
	}
	
	public void addRoom(Room room) {
		// A room added later still matches the house's current play state.
		room.setPlay(myIsPlay);
		myRooms.add(room);
	}
	
	public void attach(DisplayContainer mc) {
		myIsAttached = true;
		myMc = mc;
		mySnowMc = mc.getChildByName("snow");
		for (int i = 0, n = myRooms.size(); i < n; i++) {
			Room r = myRooms.get(i);
			r.attach();
		}
	}
	
	public void detach() {
		myIsAttached = false;
		for (int i = 0, n = myRooms.size(); i < n; i++) {
			Room r = myRooms.get(i);
			r.detach();
		}
	}
	
	public void dispose() {
		disposeRooms();
	}

	public Landscape getLandscape() {
		return myLandscape;
	}
	
	public float getLuminance() {
		return myLuminance;
	}

	public DisplayContainer getMc() {
		return myMc;
	}


	public RoomFactory getRoomFactory() {
		return myRoomFactory;
	}

	public ArrayList<Room> getRooms() {
		return myRooms;
	}
	
	public DisplayObject getSnowMc() {
		return mySnowMc;
	}
	
	public Ticker getTicker() {
		return myLandscape.getStageModel().ticker;
	}

	public boolean isAttached() {
		return myIsAttached;
	}
	
	public void setPlay(boolean value) {
		if (myIsPlay == value) return;
		myIsPlay = value;
		for (int i = 0, n = myRooms.size(); i < n; i++) {
			Room r = myRooms.get(i);
			r.setPlay(value);
		}
	}
	
	/**
	 * Each room's light gets the hour and recomputes, which may fire its switch event.
	 */
	public void setRealHour(float value) {
		for (int i = 0, n = myRooms.size(); i < n; i++) {
			Room r = myRooms.get(i);
			r.light.time = value;
			r.light.update();
		}
	}

	/**
	 * The "body" child gets ct, temp is kept as the luminance, and each room gets ct and ctAir.
	 */
	public void updateLight(float[] ct, float[] ctAir, float temp) {
		if (myMc == null) AppLog.error("myMc is nulls");
		DisplayObject body = myMc.getChildByName("body");
		body.setColorTransform(ct);
		myLuminance = temp;
		for (int i = 0, n = myRooms.size(); i < n; i++) {
			Room r = myRooms.get(i);
			r.updateLight(ct, ctAir);
		}
	}
	
}
