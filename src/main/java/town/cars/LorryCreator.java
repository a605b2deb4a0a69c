/*
 * Producer that builds a lorry on the street life held by the owning car factory.
 */
package town.cars;

import rs.lib.util.Producer;

import yo.lib.yogl.town.car.Lorry;

// lorry
class LorryCreator implements Producer {
	LorryCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	@Override
	public Object run() {
		return new Lorry(factory.myStreetLife);
	}
	final SecondLineCarFactory factory;
}
