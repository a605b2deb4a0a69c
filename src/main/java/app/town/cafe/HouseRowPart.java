/*
 * Builds the row of six landscape parts at distance 245, in a fixed order, and makes each one
 * visible.
 */
package app.town.cafe;

import app.town.cars.AmericanaStreetLife;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.street.Street;

public class HouseRowPart extends LandscapePart
{

	public HouseRowPart (AmericanaStreetLife streetLife, Street street, CarStreet carStreet) {

		setDistance(245f);

		houseOne = new FirstHousePart();
		add(houseOne);
		houseOne.setVisible(true);

		// Only the second and third house parts get streetLife and the street, because their
		// doStart builds gates, entrances and bench-door controllers from them; street must be set
		// before they start.
		houseTwo = new SecondHousePart(streetLife);
		houseTwo.street = street;
		add(houseTwo);
		houseTwo.setVisible(true);

		market = new MarketStallPart();
		add(market);
		market.setVisible(true);

		hedgeRow = new CafePart();
		add(hedgeRow);
		hedgeRow.setVisible(true);

		houseThree = new ThirdHousePart(streetLife);
		houseThree.street = street;
		add(houseThree);
		houseThree.setVisible(true);

		houseFour = new FourthHousePart();
		add(houseFour);
		houseFour.setVisible(true);
	}

	public FirstHousePart houseOne;
	public SecondHousePart houseTwo;
	public MarketStallPart market;
	public CafePart hedgeRow;
	public ThirdHousePart houseThree;
	public FourthHousePart houseFour;
}
