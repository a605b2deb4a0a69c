/*
 * Producer for the weighted car list that builds an unmodified FordCrown; PoliceCrownMaker builds
 * the police variant of the same class.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.FordCrown;

class FordCrownMaker implements Producer {
	final StreetCarFactory factory;

	FordCrownMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		return new FordCrown (factory.myStreetLife);
	}
}
