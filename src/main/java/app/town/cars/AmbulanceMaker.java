/*
 * Producer for the weighted car list that delegates ambulance creation to the factory's
 * createAmbulance method.
 */
package app.town.cars;

import rs.lib.util.Producer;

class AmbulanceMaker implements Producer {
	final StreetCarFactory factory;

	AmbulanceMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		return factory.createAmbulance ();
	}
}
