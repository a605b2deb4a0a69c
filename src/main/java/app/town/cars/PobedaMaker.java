/*
 * Producer for the weighted car list that builds a plain Pobeda on the factory's street life.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.Pobeda;

class PobedaMaker implements Producer {
	final StreetCarFactory factory;

	PobedaMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		return new Pobeda (factory.myStreetLife);
	}
}
