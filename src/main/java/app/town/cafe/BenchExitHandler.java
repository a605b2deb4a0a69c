/*
 * Decides where a person goes after leaving a bench seat and starts that route script on them.
 */
package app.town.cafe;

import yo.lib.yogl.town.bench.BenchPart;
import yo.lib.yogl.town.bench.BenchSeat;
import yo.lib.yogl.town.man.ManRouteScript;

class BenchExitHandler implements BenchPart.ExitHandler {

	BenchExitHandler (BenchDoorController benchDoorController) {this.controller = benchDoorController;}

	@Override
	public void onExit(BenchSeat seat)
	{
		// A coin flip picks the door route half the time, but while the controller is busy the
		// street route is always taken.
		ManRouteScript script = (Math.random() < 0.5 && !controller.busy)
				? controller.buildSeatToDoorRoute(seat)
				: controller.buildSeatToStreetRoute(seat);
		seat.man.runScript(script);
	}

	final BenchDoorController controller;

}
