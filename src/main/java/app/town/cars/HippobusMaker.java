/*
 * Producer for the weighted car list that builds a Hippobus and, with a 50% chance from
 * Math.random, sets its hippie flag.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.Hippobus;

class HippobusMaker implements Producer {
	final StreetCarFactory factory;

	HippobusMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		Hippobus b = new Hippobus (factory.myStreetLife);
		if (Math.random() < 0.5) b.hippie = true;
		return b;
	}
}
