/*
 * Producer for the weighted car list that builds a FordCrown marked as police, with its beacon on
 * and a speed range of 0.15 to 0.2.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.FordCrown;

class PoliceCrownMaker implements Producer {
	final StreetCarFactory factory;

	PoliceCrownMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		FordCrown fc = new FordCrown (factory.myStreetLife);
		fc.police = true;
		fc.setBeaconOn (true);
		fc.getSpeedRange ().set (0.15f, 0.2f);
		return fc;
	}
}
