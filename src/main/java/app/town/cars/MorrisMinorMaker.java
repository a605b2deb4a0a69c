/*
 * Producer for the weighted car list that builds a MorrisMinor with its default style, unlike the
 * styled and convertible variants.
 */
package app.town.cars;

import rs.lib.util.Producer;
import yo.lib.yogl.town.car.MorrisMinor;

class MorrisMinorMaker implements Producer {
	final StreetCarFactory factory;

	MorrisMinorMaker (StreetCarFactory f)
	{
		this.factory = f;
	}
	
	@Override
	public Object run()
	{
		return new MorrisMinor (factory.myStreetLife);
	}
}
