/*
 * Producer for the weighted car list: builds a plain Bus on the factory's street life.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.Bus;

class BusMaker implements Producer {
	final StreetCarFactory factory;

	BusMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		return new Bus (factory.myStreetLife);
	}
}
