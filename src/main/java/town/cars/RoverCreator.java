package town.cars;

import rs.lib.util.ResultRunnable;

// rover
class RoverCreator implements ResultRunnable {
	RoverCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	
	@Override
	public Object run () {
		return factory.createRover();
	}
	
	final SecondLineCarFactory factory;
}
