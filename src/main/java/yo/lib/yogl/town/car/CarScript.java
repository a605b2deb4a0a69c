/*
 * A base actor script that keeps a typed Car reference for its subclasses.
 */
package yo.lib.yogl.town.car;

import app.runtime.ui.actor.ActorScript;

public class CarScript extends ActorScript {
	protected Car myCar;

	public CarScript (Car actor) {
		super(actor);
		myCar = (Car)getActor();
	}

	public Car getCar () {
		return myCar;
	}
}
