/*
 * Producer for the weighted car list that builds a Lorry and sets its HOT_DOG style probability to
 * 0.6; other style entries keep their values.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.Lorry;

class LorryMaker implements Producer {
	final StreetCarFactory factory;

	LorryMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		Lorry lorry = new  Lorry (factory.myStreetLife);
		lorry.styleProbabilities[Lorry.HOT_DOG] = 0.6f;
		return lorry;
	}
}
