/*
 * Producer that builds a taxi on the owning factory's street life and sets its taxi flag.
 */
package town.cars;

import rs.lib.util.Producer;

import yo.lib.yogl.town.car.Taxi;

// taxi
class TaxiCreator implements Producer {
	TaxiCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	@Override
	public Object run() {
		Taxi taxi = new Taxi(factory.myStreetLife);
		taxi.taxi = true;
		return taxi;
	}
	final SecondLineCarFactory factory;
}
