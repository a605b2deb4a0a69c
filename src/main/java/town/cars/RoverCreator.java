/*
 * Producer that builds a rover by delegating to the owning factory's createRover method.
 */
package town.cars;

import rs.lib.util.Producer;

// rover
class RoverCreator implements Producer {
	RoverCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	
	@Override
	public Object run () {
		return factory.createRover();
	}
	
	final SecondLineCarFactory factory;
}
