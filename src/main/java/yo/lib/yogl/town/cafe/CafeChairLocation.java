/*
 * A street location where one man sits at a cafe table, holding his seated screen position and
 * links to its table, its cafe and the current occupant.
 */
package yo.lib.yogl.town.cafe;

import app.runtime.AppLog;
import app.runtime.script.Script;

import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.street.GateLocation;
import yo.lib.yogl.town.street.Street;

public class CafeChairLocation extends GateLocation {
	public float seatX;
	public float seatY;
	public Man man;
	public CafeTable table;
	public Cafe cafe;

	public CafeChairLocation(String id, Street street, float x, float z, float seatX, float seatY, int direction) {
		this.id = id;
		this.road = street;
		this.x = x;
		this.z = z;
		this.seatX = seatX;
		this.seatY = seatY;
		this.direction = direction;
	}

	/**
	 * Seats a man directly, without the entrance walk. ManCafeScript reads cafe.stayRange when it
	 * starts, so cafe must already be set.
	 */
	public void add(Man man) {

		if (isBusy()) {
			AppLog.error("CafeChairLocation.add(), chair is busy, id=" + this.id);
		}

		man.setZ(z);
		man.setScreenX(seatX);
		man.setScreenY(seatY);
		man.setDirection(direction);
		man.getStreetLife().addActor(man);
		man.runScript(new ManCafeScript(man, this));
		setBusy(true);
		man.setBigThreat(true);
	}

	/**
	 * Direction 3 walks the man in to sit, and direction 4 walks him back out to the street.
	 */
	public Script createEnterScript(Man man) {
		return new ManCafeEntranceScript(man, this, 3);
	}

	public Script createExitScript(Man man, float z) {
		
		return new ManCafeEntranceScript(man, this, 4);
	}
}
