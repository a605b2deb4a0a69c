/*
 * Producer for the weighted car list that delegates to the factory's createRover method.
 */
package app.town.cars;

import rs.lib.util.Producer;

class RoverMaker implements Producer {
	final StreetCarFactory factory;

	RoverMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		return factory.createRover ();
	}
}
