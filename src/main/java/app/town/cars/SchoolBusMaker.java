/*
 * Producer for the weighted car list that builds a SchoolBus on the factory's street life, with no
 * further settings.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.SchoolBus;

class SchoolBusMaker implements Producer {
	final StreetCarFactory factory;

	SchoolBusMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		return new SchoolBus (factory.myStreetLife);
	}
}
