/*
 * Producer that builds an ambulance by delegating to the owning factory's createAmbulance method.
 */
package town.cars;

import rs.lib.util.Producer;

// ambulance
class AmbulanceCreator implements Producer {
	AmbulanceCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	@Override
	public Object run () {
		return factory.createAmbulance();
	}
	final SecondLineCarFactory factory;
}
