/*
 * Producer for the weighted car list that builds a Fiat500 on the factory's street life, with
 * nothing else set.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.Fiat500;

class Fiat500Maker implements Producer {
	final StreetCarFactory factory;

	Fiat500Maker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		return new Fiat500 (factory.myStreetLife);
	}
}
