/*
 * Producer for the weighted car list that builds a Taxi with its taxi flag set, the counterpart of
 * PrivateTaxiMaker.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.Taxi;

class TaxiMaker implements Producer {
	final StreetCarFactory factory;

	TaxiMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		Taxi car = new Taxi (factory.myStreetLife);
		car.taxi = true;
		return car;
	}
}
