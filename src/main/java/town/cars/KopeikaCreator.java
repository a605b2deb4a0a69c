/*
 * Producer that builds a Kopeika on the street life held by the owning car factory.
 */
package town.cars;

import rs.lib.util.Producer;

import yo.lib.yogl.town.car.Kopeika;

// kopeika
class KopeikaCreator implements Producer {
	KopeikaCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	
	@Override
	public Object run () {
		return new Kopeika(factory.myStreetLife);
	}
	
	final SecondLineCarFactory factory;
}
