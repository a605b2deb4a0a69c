/*
 * Producer that builds a plain Fiat 500 on the street life held by the owning factory.
 */
package town.cars;

import rs.lib.util.Producer;

import yo.lib.yogl.town.car.Fiat500;

// fiat 500
class Fiat500Creator implements Producer {
	Fiat500Creator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	
	@Override
	public Object run() {
		return new Fiat500(factory.myStreetLife);
	}
	
	final SecondLineCarFactory factory;
}
