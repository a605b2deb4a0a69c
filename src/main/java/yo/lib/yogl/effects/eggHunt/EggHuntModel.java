/*
 * Holds the ten hunt eggs and signals when one is found, when the hunt changes and when it is
 * enabled or disabled. Each Egg adds itself to myEggs at its own id, so the constructor must
 * create ids in ascending order from 0. It then sets each egg's color, spots and landscape id.
 * Queries scan the list in id order, and restart clears all found flags.
 */
package yo.lib.yogl.effects.eggHunt;

import app.runtime.event.Signal;

import java.util.ArrayList;

import rs.lib.util.GeneralUtils;

public class EggHuntModel {

	public static final int COUNT = 10;

	public static final int ID_VILLAGE_1 = 0;
	public static final int ID_VILLAGE_2 = 1;
	public static final int ID_SEASIDE = 2;
	public static final int ID_AIRPORT = 3;
	public static final int ID_ORIENTAL = 4;
	public static final int ID_VALLEY = 5;
	public static final int ID_TOWN_1 = 6;
	public static final int ID_TOWN_2 = 7;
	public static final int ID_AMERICANA_1 = 8;
	public static final int ID_AMERICANA_2 = 9;

	/**
	 * List position equals egg id, which getEgg relies on.
	 */
	private ArrayList<Egg> myEggs = new ArrayList<Egg>(COUNT);
	
	public Signal onEggFound = new Signal();
	public Signal onChange = new Signal();
	public Signal onEnabledChange = new Signal();
	
	private boolean myIsEnabled;
	public boolean welcomeSeen = false;
	
	public EggHuntModel() {
		Egg e;
		
		e = new Egg(this, ID_VILLAGE_1);
		e.color = 0x68c8ff;
		e.spotColor = 0xffffff;
		e.spotsVisible = true;
		e.landscapeId = "com.yowindow.village";
		
		e = new Egg(this, ID_VILLAGE_2);
		e.color = 0x1c5a29;
		e.spotColor = 0x89c786;
		e.spotsVisible = true;
		e.landscapeId = "com.yowindow.village";
		
		e = new Egg(this, ID_SEASIDE);
		e.color = 0x20962b;
		e.spotColor = 0xcccccc;
		e.spotsVisible = true;
		e.landscapeId = "com.yowindow.seaside";
		
		e = new Egg(this, ID_AIRPORT);
		e.color = 0xff8468;
		e.spotColor = 0xffffff;
		e.spotsVisible = true;
		e.landscapeId = "com.yowindow.airport";
		
		e = new Egg(this, ID_ORIENTAL);
		e.color = 0x433837;
		e.spotColor = 0x7e7173;
		e.spotsVisible = true;
		e.landscapeId = "com.yowindow.oriental";
		
		e = new Egg(this, ID_VALLEY);
		e.color = 0x6a5945;
		e.spotColor = 0xa29383;
		e.spotsVisible = true;
		e.landscapeId = "com.yowindow.valley";
		
		e = new Egg(this, ID_TOWN_1);
		e.color = 0x23a7cd;
		e.spotColor = 0xffffff;
		e.spotsVisible = true;
		e.landscapeId = "com.yowindow.town";

		e = new Egg(this, ID_TOWN_2);
		e.color = 0x516887;
		e.spotColor = 0xffffff;
		e.spotsVisible = true;
		e.landscapeId = "com.yowindow.town";

		e = new Egg(this, ID_AMERICANA_1);
		e.color = 0xdd6e68;
		e.spotsVisible = true;
		e.spotColor = 0xffffff;
		e.landscapeId = "com.yowindow.americana";
		
		e = new Egg(this, ID_AMERICANA_2);
		e.color = 0x5e7083;
		e.spotsVisible = true;
		e.spotColor = 0xffffff;
		e.landscapeId = "com.yowindow.americana";

	}

	/**
	 * Counts eggs whose found flag is false; this is 10 at start or after restart.
	 */
	public int findMissingEggsCount() {
		int result = 0;
		int n = myEggs.size();
		for (int i = 0; i < n; i++) {
			Egg egg = myEggs.get(i);
			if (!egg.isFound()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Returns the first missing egg in the given landscape, otherwise the last missing egg in list
	 * order, or null if all are found. Example: if only eggs 3 and 7 are missing and neither
	 * matches, egg 7 is returned.
	 */
	public Egg findNextMissingEgg (String landscapeId) {
		
		Egg result = null;
		int n = myEggs.size();
		for (int i = 0; i < n; i++) {
			Egg egg = myEggs.get(i);
			if (egg.isFound()) {
				continue;
			}
			
			if (GeneralUtils.equalsNullSafe(egg.landscapeId, landscapeId)) {
				return egg;
			}
			
			result = egg;
		}
		
		return result;
	}

	public Egg getEgg(int id) {
		return myEggs.get(id);
	}

	public ArrayList<Egg> getEggs() {
		return myEggs;
	}

	/**
	 * Egg.setFound calls this when an egg becomes found; onEggFound carries the egg, then onChange
	 * fires.
	 */
	public void handleEggFound(Egg egg) {
		onEggFound.dispatch(new EggEvent(egg));
		onChange.dispatch(null);
	}

	public boolean isEnabled() {
		return myIsEnabled;
	}

	/**
	 * setFound(false) fires each changed egg's own onChange but not the model's, so the model
	 * fires once here after the loop.
	 */
	public void restart() {
		int n = myEggs.size();
		for (int i = 0; i < n; i++) {
			Egg egg = myEggs.get(i);
			egg.setFound(false);
		}
		
		onChange.dispatch(null);
	}

	/**
	 * onEnabledChange fires only when the value actually changes.
	 */
	public void setEnabled(Boolean enabled) {
		if (myIsEnabled == enabled) {
			return;
		}
		
		myIsEnabled = enabled;
		onEnabledChange.dispatch(null);
	}
	
}
