/*
 * Producer for the weighted car list that builds a Taxi with its taxi flag cleared; TaxiMaker sets
 * the flag instead.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.Taxi;

class PrivateTaxiMaker implements Producer {
	final StreetCarFactory factory;

	PrivateTaxiMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		Taxi car = new Taxi (factory.myStreetLife);
		car.taxi = false;
		return car;
	}
}
