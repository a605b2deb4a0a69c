package town.cars;

import rs.lib.util.ResultRunnable;

import yo.lib.yogl.town.car.Kopeika;

// kopeika
class KopeikaCreator implements ResultRunnable {
	KopeikaCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	
	@Override
	public Object run () {
		return new Kopeika(factory.myStreetLife);
	}
	
	final SecondLineCarFactory factory;
}
