/*
 * Producer for the weighted car list that builds a MorrisMinor with style 2, distinct from the
 * style 1 picked in convertible weather.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.MorrisMinor;

class StyledMorrisMinorMaker implements Producer {
	final StreetCarFactory factory;

	StyledMorrisMinorMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		MorrisMinor car = new MorrisMinor (factory.myStreetLife);
		car.style = 2;
		return car;
	}
}
