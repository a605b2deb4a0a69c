/*
 * Producer that builds a WvBug on the street life held by the owning car factory.
 */
package town.cars;

import rs.lib.util.Producer;

import yo.lib.yogl.town.car.WvBug;

class WvBugCreator implements Producer {
	WvBugCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	
	@Override
	public Object run() {
		return new WvBug(factory.myStreetLife);
	}
	
	final SecondLineCarFactory factory;
}
