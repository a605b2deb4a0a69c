/*
 * Car factory for the second-line streets. Its randomise method makes a weighted pick among ten
 * producers, and then calls randomise on the car it gets back. Each producer holds this factory
 * and reads its street life when it builds a car.
 */
package town.cars;

import java.util.Arrays;
import java.util.List;

import rs.lib.util.RandomUtils;
import rs.lib.util.WeightedItem;

import yo.lib.yogl.town.car.Car;
import yo.lib.yogl.town.street.CarFactory;
import yo.lib.yogl.town.street.StreetLife;

public class SecondLineCarFactory extends CarFactory {

	/**
	 * The weights total 0.75. If picks are proportional to weight, the bug and the Fiat 500 each
	 * come up about 27% of the time (0.2 / 0.75), and each 0.01 entry about 1.3%.
	 */
	private List<WeightedItem> carChoices = Arrays.asList(
		// bug
		new WeightedItem(0.2f, new WvBugCreator(this)),
		// fiat 500
		new WeightedItem(0.2f, new Fiat500Creator(this)),
		// kopeika
		new WeightedItem(0.1f, new KopeikaCreator(this)),
		// taxi
		new WeightedItem(0.1f, new TaxiCreator(this)),
		// lorry
		new WeightedItem(0.05f, new LorryCreator(this)),
		// bus
		new WeightedItem(0.05f, new BusCreator(this)),
		// hippo bus
		new WeightedItem(0.01f, new HippobusCreator(this)),
		// police fiat
		new WeightedItem(0.01f, new PoliceFiatCreator(this)),
		// ambulance
		new WeightedItem(0.01f, new AmbulanceCreator(this)),
		// rover
		new WeightedItem(0.02f, new RoverCreator(this))
		);
	
	public SecondLineCarFactory(StreetLife streetLife) {
		super(streetLife);
	}
	
	@Override
	public Car randomise() {
		// The cast relies on the picked entry yielding a Car object; a producer returning anything
		// else would throw ClassCastException here.
		Car car = (Car)RandomUtils.pickWeighted(carChoices);
		car.randomise();
		return car;
	}
}
