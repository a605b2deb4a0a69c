/*
 * Second lot: doInit builds the attic house, a bench, fences and a shadow, and doStart registers
 * the gate, the house door entrance and the bench with the street life, then attaches a
 * BenchDoorController linking them. doStart reads firstLineHouse and bench created by doInit, and
 * it needs street set beforehand, as HouseRowPart does.
 */
package app.town.cafe;

import app.runtime.FloatRange2;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.ShadowPart;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;
import yo.lib.yogl.town.bench.BenchPart;
import yo.lib.yogl.town.street.DoorLocation;
import yo.lib.yogl.town.street.Street;
import yo.lib.yogl.town.street.StreetLife;

public class SecondHousePart extends LandscapePart {

	public SecondHousePart (StreetLife streetLife) {
		super(null);
		this.streetLife = streetLife;
	}

	public AtticHousePart firstLineHouse;
	public BenchPart bench;
	public Area2GateLocation gate;
	public DoorLocation entrance;
	public BenchDoorController route;
	public Street street;

	private StreetLife streetLife;

	@Override
	protected void doInit ()
	{
		float vectorScale = getVectorScale();

		firstLineHouse = new AtticHousePart("first_line_house_2", 245f);
		add(firstLineHouse);
		firstLineHouse.setVisible(isVisible());

		bench = new BenchPart("bench1", 245f, 2);
		// Bench z and pseudo-Z are equal; at 930.0968 the bench falls between the fences at 860
		// and 974 in the same scaled units.
		bench.z = 930.0968f * vectorScale;
		bench.setPseudoZ(bench.z);
		bench.seatScreenY = 1101f * vectorScale;
		// Seat x range in scaled units; at vector scale 2 it spans 340 to 380.
		bench.xRange = new FloatRange2(170f * vectorScale, 190f * vectorScale);
		add(bench);

		StaticObjectPart part = new StaticObjectPart("fence2", 245f);
		part.setPseudoZ(fenceZBase * vectorScale);
		add(part);

		part = new StaticObjectPart("fence3", 245f);
		part.setPseudoZ(fenceZBase * vectorScale);
		add(part);

		part = new StaticObjectPart("fence4", 245f);
		part.setPseudoZ(974f * vectorScale);
		add(part);

		part = new StaticObjectPart("fence5", 245f);
		add(part);

		ShadowPart shadow = new ShadowPart("shadow", 245f);
		shadow.setPseudoZ(852f * vectorScale);
		add(shadow);
	}

	@Override
	protected void doStart ()
	{
		// The gate reads firstLineHouse.door and street in its constructor, so it is built only
		// here, after doInit.
		gate = new Area2GateLocation(this, "area2");
		streetLife.addGateLocation(gate);

		entrance = new DoorLocation(streetLife, firstLineHouse.door, "area2.house.door");
		streetLife.addEntranceLocation(entrance);
		streetLife.benches.add(bench);

		// The controller gets every location registered above plus the fence pseudo-Z, scaled like
		// the fences, for example 1720 at vector scale 2.
		route = new BenchDoorController(street, bench, entrance, gate, fenceZBase * getVectorScale());
		route.attach();
	}

	/**
	 * Shared by fences 2 and 3 and by the controller.
	 */
	private static int fenceZBase = 860;
}
