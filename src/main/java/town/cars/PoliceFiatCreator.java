/*
 * Producer that turns a new Fiat 500 into a police car with its beacon on and its speed range set
 * from 0.15 to 0.2.
 */
package town.cars;

import rs.lib.util.Producer;

import yo.lib.yogl.town.car.Fiat500;

// police fiat
class PoliceFiatCreator implements Producer {
	PoliceFiatCreator(SecondLineCarFactory carFactory) {
		factory = carFactory;
	}
	@Override 
	public Object run() {
		Fiat500 fiat = new Fiat500(factory.myStreetLife);
		fiat.police = true;
		fiat.setBeaconOn(true);
		fiat.getSpeedRange().set(0.15f, 0.2f);
		return fiat;
	}
	final SecondLineCarFactory factory;
}
