package town.cars;

import rs.lib.util.ResultRunnable;

// ambulance
class AmbulanceCreator implements ResultRunnable {
	AmbulanceCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	@Override
	public Object run () {
		return factory.createAmbulance();
	}
	final SecondLineCarFactory factory;
}
