/*
 * Producer that builds a hippobus on the owning factory's street life and sets its hippie flag
 * with roughly even odds.
 */
package town.cars;

import rs.lib.util.Producer;

import yo.lib.yogl.town.car.Hippobus;

// hippobus
class HippobusCreator implements Producer {
	HippobusCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	@Override
	public Object run() {
		Hippobus hippobus = new Hippobus(factory.myStreetLife);
		if (Math.random() < 0.5f) {
			hippobus.hippie = true;
		}
		return hippobus;
	}
	final SecondLineCarFactory factory;
}
