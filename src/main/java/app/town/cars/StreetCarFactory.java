/*
 * Chooses which car appears on the Americana streets. randomise asks pickCar for a car and then
 * calls randomise on it. pickCar gives convertible weather a 10% chance of a style 1 MorrisMinor,
 * and otherwise lets RandomUtils.pickWeighted choose among sixteen maker objects, each holding
 * this factory to reach its street life.
 */
package app.town.cars;

import java.util.Arrays;
import java.util.List;

import rs.lib.util.RandomUtils;
import rs.lib.util.WeightedItem;
import yo.lib.yogl.town.car.Car;
import yo.lib.yogl.town.car.MorrisMinor;
import yo.lib.yogl.town.street.CarFactory;
import yo.lib.yogl.town.street.StreetLife;

/**
 * Car factory for the Americana street life, picks cars by weight.
 */
public class StreetCarFactory extends CarFactory {

	// weights and makers of the cars to pick from
	private List<WeightedItem> weightedCarMakers = Arrays.asList( 
		
		new WeightedItem (0.2f, new PobedaMaker (this)),
		
		new WeightedItem (0.2f, new MustangMaker (this)),
		new WeightedItem (0.1f, new FordCrownMaker (this)),
				
		new WeightedItem (0.1f, new MorrisMinorMaker (this)),
		new WeightedItem (0.1f, new StyledMorrisMinorMaker (this)),
		new WeightedItem (0.1f, new PrivateTaxiMaker (this)),
		new WeightedItem (0.05f, new WvBugMaker (this)),
		new WeightedItem (0.05f, new Fiat500Maker (this)),

		// commercial cars
		new WeightedItem (0.2f, new TaxiMaker (this)),
		new WeightedItem (0.05f, new LorryMaker (this)),	
		new WeightedItem (0.05f, new BusMaker (this)),

		// special cars
		new WeightedItem (0.01f, new HippobusMaker (this)),
		new WeightedItem (0.1f, new SchoolBusMaker (this)),
		new WeightedItem (0.03f, new PoliceCrownMaker (this)),
		new WeightedItem (0.01f, new AmbulanceMaker (this)),		
		new WeightedItem (0.1f, new RoverMaker (this))		
	);
	
	public StreetCarFactory(StreetLife stage) {
		super(stage);
	}

	/**
	 * Creates a random car.
	 */
	@Override
	public Car randomise() 
	{
		Car car = pickCar ();
		// Every car, whether from the weather branch or a maker, has randomise called on it after
		// its maker's own settings.
		car.randomise ();
		return car;
	}
	
	private Car pickCar ()
	{
		// convertable
		if (isConvertableWeather () && Math.random () < 0.1) {
			MorrisMinor car = new MorrisMinor (myStreetLife);
			car.style = 1;
			return car;
		}
		// normal weather
		else {			
			// The cast requires every maker in the list to produce a Car; the sixteen weights in
			// the list add up to 1.45.
			return (Car) RandomUtils.pickWeighted (weightedCarMakers);	
		}
	}

}
