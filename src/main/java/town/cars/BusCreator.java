/*
 * Producer that builds a bus on the owning factory's street life and makes it a double decker
 * roughly half the time.
 */
package town.cars;

import rs.lib.util.Producer;

import yo.lib.yogl.town.car.Bus;

// bus
class BusCreator implements Producer {
	BusCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	@Override
	public Object run() {
		Bus bus = new Bus(factory.myStreetLife);
		if (Math.random() < 0.5f) {
			bus.doubleDecker = true;
		}
		return bus;
	}
	final SecondLineCarFactory factory;
}
