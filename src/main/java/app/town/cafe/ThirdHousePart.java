/*
 * Third lot: doInit builds the basket house, a lounge bench, a bush, the tappable postbox, a
 * grill, a pool, three thuyas and four fences. doStart registers gate "area3", the house door
 * entrance and the bench with the street life, then attaches a BenchDoorController. doStart
 * depends on firstLineHouse and bench from doInit, and on street being set beforehand.
 */
package app.town.cafe;

import app.runtime.FloatRange2;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;
import yo.lib.yogl.town.bench.BenchPart;
import yo.lib.yogl.town.street.DoorLocation;
import yo.lib.yogl.town.street.Street;
import yo.lib.yogl.town.street.StreetLife;

public class ThirdHousePart extends LandscapePart {

	public ThirdHousePart (StreetLife streetLife) {
		super(null);
		this.streetLife = streetLife;
	}

	public BasketHousePart firstLineHouse;
	public BenchPart bench;
	public Area3GateLocation gate;
	public DoorLocation entrance;
	public BenchDoorController route;
	public Street street;

	private StreetLife streetLife;

	@Override
	protected void doInit ()
	{
		firstLineHouse = new BasketHousePart("first_line_house_3", 245f);
		add(firstLineHouse);
		firstLineHouse.setVisible(isVisible());

		float vectorScale = getVectorScale();

		this.bench = new BenchPart("loungePlace", 245f, 2);
		// Bench z 929.0968 falls between the fences at 860 and 974 in the same scaled units.
		bench.z = 929.0968f * vectorScale;
		bench.setPseudoZ(bench.z);
		bench.seatScreenY = 1106f * vectorScale;
		// At vector scale 2 the seat x range is 1688 to 1746.
		bench.xRange = new FloatRange2(844f * vectorScale, 873f * vectorScale);
		this.add(bench);

		LandscapePart bush = new StaticObjectPart("bush2", 245f);
		add(bush);

		// The postbox handles its own taps and flag rotation once attached.
		add(new PostboxPart("postbox", 245f));

		add(new StaticObjectPart("grill", 245f));
		add(new StaticObjectPart("pool", 245f));

		add(new StaticObjectPart("thuya4", 245f));
		add(new StaticObjectPart("thuya5", 245f));
		add(new StaticObjectPart("thuya6", 245f));

		StaticObjectPart part = new StaticObjectPart("fence6", 245f);
		// benchZBase also sets the pseudo-Z of fences 6 and 8, matching the value later given to
		// the controller.
		part.setPseudoZ(this.benchZBase * vectorScale);
		add(part);

		part = new StaticObjectPart("fence7", 245f);
		part.setPseudoZ(974f * vectorScale);
		add(part);

		part = new StaticObjectPart("fence8", 245f);
		part.setPseudoZ(benchZBase * vectorScale);
		add(part);

		part = new StaticObjectPart("fence9", 245f);
		add(part);
	}

	@Override
	protected void doStart ()
	{
		// Built here, not in doInit, because the gate constructor reads the house door and street.
		gate = new Area3GateLocation(this, "area3");
		streetLife.addGateLocation(gate);

		entrance = new DoorLocation(streetLife, firstLineHouse.door, "area3.house.door");
		streetLife.addEntranceLocation(entrance);
		streetLife.benches.add(bench);

		// Uses the same scaled 860 as the fences, for example 1720 at vector scale 2.
		route = new BenchDoorController(street, bench, entrance, gate, benchZBase * getVectorScale());

		route.attach();
	}


	private static int benchZBase = 860;
}
