/*
 * Builds the street gate for the third house part, placed at the door's entry x and the street's
 * z1, and hands people entering through it to that part's bench-door controller.
 */
package app.town.cafe;

import app.runtime.script.Script;
import yo.lib.yogl.town.house.Door;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.street.GateLocation;
import yo.lib.yogl.town.street.Road;

public class Area3GateLocation extends GateLocation {

	public Area3GateLocation (ThirdHousePart part, String id) {
		this.parentPart = part;
		this.id = id;

		Door door = parentPart.firstLineHouse.door;
		Road street = parentPart.street;

		this.road = street;
		this.x = door.enterScreenPoint.x;
		this.z = street.z1;
	}

	@Override
	public Script createEnterScript(Man man)
	{
		// route is assigned in ThirdHousePart.doStart after this gate is built, so enter scripts
		// can only be made once doStart has finished; exit through this gate yields no script.
		return parentPart.route.createEntryScript(man);
	}

	@Override
	public Script createExitScript(Man man, float speedFactor)
	{
		return null;
	}

	private ThirdHousePart parentPart;
}
