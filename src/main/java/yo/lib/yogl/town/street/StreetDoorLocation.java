/*
 * A door on a street. Its point is the door's enter screen x at the street's z1. Men spawned
 * through it get a route from this door to a finish chosen by the men controller. Entering and
 * exiting both use StreetDoorScript, differing only in the man's direction and the z2 handed to
 * the wrapped door script.
 */
package yo.lib.yogl.town.street;

import app.runtime.script.Script;

import java.util.ArrayList;

import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.house.Door;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.ManRouteScript;

public class StreetDoorLocation extends DoorLocation {

	public StreetDoorLocation(StreetLife life, Door door, String id, Street street, CarStreet carStreet) {
		super(life, door, id);
		road = street;
		this.carStreet = carStreet;
		// Without a door, x and z keep their inherited values.
		if (door == null) return;
		x = door.enterScreenPoint.x;
		z = street.z1;
	}

	@Override
	public void add(Man man) {
		door.spawnMan(man);
		// Marked busy here; StreetDoorScript clears the flag when its door script finishes.
		setBusy(true);
	}
	
	@Override
	public Script createEnterScript(Man man) {
		// Direction 3 is the one StreetDoorScript.doStart checks when it reports a busy door.
		man.setDirection(3);
		StreetDoorScript script = new StreetDoorScript(this, man);
		// Entering keeps the man's current z as the door script's z2.
		script.doorScript.z2 = man.getZ();
		return script;
	}

	@Override
	public Script createExitScript(Man man, float targetZ) {
		man.setOutside(false);
		StreetDoorScript script = new StreetDoorScript(this, man);
		
		// let man randomly appear at the door somewhere in the z range
		if (Float.isNaN(targetZ)) targetZ = ((Street)road).randomiseZ();
		script.doorScript.z2 = targetZ;
		return script;
	}

	@Override
	public void spawn(Man man) {
		StreetLocation finalDestination = man.getStreetLife().getMenController().randomiseRouteFinish(man, this);
		ArrayList<StreetLocation> route = man.getStreetLife().getMenController().getRouter().buildRoute(this, finalDestination);
		Script script = new ManRouteScript(man, route);
		man.runScript(script);
	}

}
