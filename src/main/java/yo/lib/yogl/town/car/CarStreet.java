/*
 * A street that also holds an array of lanes, given by the caller. The four-argument constructor
 * leaves lanes null, so readers must handle that case.
 */
package yo.lib.yogl.town.car;

import yo.lib.yogl.town.street.Street;
import yo.lib.yogl.town.street.StreetLane;

public class CarStreet extends Street {
	public StreetLane[] lanes;

	public CarStreet (float screenPositionZ, float screenSize, float curveSize, float speedFactor) {
		this(screenPositionZ, screenSize, curveSize, speedFactor, null);
	}

	public CarStreet (float screenPositionZ, float screenSize, float curveSize, float speedFactor, StreetLane[] streetLanes) {
		super(screenPositionZ, screenSize, curveSize, speedFactor);

		lanes = streetLanes;
	}
}
