/*
 * Producer for the weighted car list that builds a plain WvBug on the factory's street life.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.WvBug;

class WvBugMaker implements Producer {
	final StreetCarFactory factory;

	WvBugMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		return new WvBug (factory.myStreetLife);
	}
}
