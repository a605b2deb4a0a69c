package yo.lib.yogl.town.street;

import app.runtime.FloatRange2;
import app.display.DisplayContainer;

import rs.lib.util.RandomUtils;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.town.bike.Bike;
import yo.lib.yogl.town.bike.BikeRideScript;
import yo.lib.yogl.town.man.Boy;
import yo.lib.yogl.town.man.ClassicCreatureFactory;
import yo.lib.yogl.town.man.Man;

/**
 * Spawns cyclists, each a man or boy riding a bike on a random street, between 07:00 and midnight
 * outside winter, with delays of 5 to 120 seconds.
 */
public class BikesController extends AbstractStreetSpawnController {
	private static final FloatRange2 DELAY_RANGE = new FloatRange2(5000, 120000);

	public BikesController(StreetLife streetLife) {
		super(streetLife);
		myDelayRange = DELAY_RANGE;
	}

	@Override
	protected boolean doCanSpawn() {
		float hour = myHost.stageModel.moment.getLocalRealHour();
		String seasonId = myHost.stageModel.getDay().getSeasonId();
		// Both hour bounds are exclusive, so 7.0 itself is not included.
		return hour > 7 && hour < 24 && !seasonId.equals(SeasonMap.SEASON_WINTER);
	}

	@Override
	protected int doProvideSaturateCount() {
		// Saturation places one cyclist with probability 0.1 and otherwise none.
		return Math.random() < 0.1 ? 1 : 0;
	}

	@Override
	protected void doSpawn(boolean isEntrance) {
		// The type is "boy" with probability 0.4 and "new_man" otherwise.
		String type = Math.random() < 0.4 ? "boy" : "new_man";
		Man man = (Man) ClassicCreatureFactory.create(myHost.getCreatureContext(), type);
		man.vectorScale = myHost.getLandscape().getVectorScale() * 0.35f;
		man.canBeBig = false;
		if (man instanceof Boy) {
			man.age = RandomUtils.randomFloat(5, 20);
		}
		man.randomise();
		DisplayContainer symbol = (DisplayContainer) myHost.getActorsSpriteTree().createSymbolInstance("BikeSymbol");
		Bike bike = new Bike(myHost.getActorsSpriteTree(), myHost.getLandscape(), man, symbol);
		bike.build();

		Street street = myHost.getMenController().randomiseStreet();
		// The target is past the street's x2 end for direction 2 and past x1 otherwise; an
		// entering rider starts one man width outside the opposite end.
		man.setDirection(Math.random() < 0.5 ? 2 : 1);
		BikeRideScript script = new BikeRideScript(man, bike);
        script.setTargetX(man.getDirection() == 2 ? street.x2 + man.getWidth() : street.x1 - man.getWidth());
		man.setZ(street.randomiseZ());
		if (isEntrance) {
			float x = man.getDirection() == 2 ? street.x1 - man.getWidth() : street.x2 + man.getWidth();
            man.setX(x);
		}
		else {
            man.setX(street.randomiseX());
		}
		// Speed is 140 to 300 times the man's vector scale over 1000 times his scale; at 200,
		// vector scale 0.35 and scale 1 this gives 0.07.
		bike.setSpeed(RandomUtils.randomFloat(140, 300) * man.vectorScale / 1000 * man.getScale());

		myHost.addActor(man);
		man.runScript(script);
	}

}
