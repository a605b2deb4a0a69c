/*
 * Producer for the weighted car list that builds a Mustang, picks style 1 or 0 through
 * RandomUtils.pickInt, and narrows its speed range to 0.1 to 0.3.
 */
package app.town.cars;

import rs.lib.util.Producer;
import rs.lib.util.RandomUtils;
import yo.lib.yogl.town.car.Mustang;

class MustangMaker implements Producer {
	final StreetCarFactory factory;

	MustangMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		Mustang car = new Mustang (factory.myStreetLife);
		car.style = RandomUtils.pickInt (new int[] {1, 0});
		car.getSpeedRange ().set (0.1f, 0.3f);
		return car;
	}
}
