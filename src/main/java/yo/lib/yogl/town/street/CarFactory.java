package yo.lib.yogl.town.street;

import app.runtime.AppLog;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.town.car.Ambulance;
import yo.lib.yogl.town.car.Car;
import yo.lib.yogl.town.car.Rover;

/**
 * Builds cars for the street: randomise is for subclasses to supply and here only logs an error
 * and returns null. It also has fixed builders for an ambulance and a rover and a weather test for
 * open cars.
 */
public class CarFactory {
	public StreetLife myStreetLife;

	public CarFactory(StreetLife streetLife) {
		myStreetLife = streetLife;
	}

	public Car randomise() {
		AppLog.error("CarFactory.randomise() not overridden");
		return null;
	}

	public Ambulance createAmbulance() {
		Ambulance car = new Ambulance(myStreetLife);
		car.getSpeedRange().set(0.15f, 0.20f);
		car.setBeaconOn(true);
		return car;
	}

	public Car createRover() {
		Rover car = new Rover(myStreetLife);
		// About one rover in five gets a fixed speed of 0.3.
		if (Math.random() < 0.2) car.getSpeedRange().set(0.3f, 0.3f);
		return car;
	}

	protected boolean isConvertableWeather() {
		MomentWeather w = myStreetLife.stageModel.getWeather();
		// Open-top weather needs a feels-like temperature of at least 20 and no precipitation.
		if (w.feelsLikeTemperature.safeValue < 20) return false;
		return !w.sky.precipitation.have();
	}
}
