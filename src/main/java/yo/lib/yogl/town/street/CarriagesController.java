package yo.lib.yogl.town.street;

import app.runtime.Direction;
import app.runtime.FloatRange2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.town.carriage.Carriage;
import yo.lib.yogl.town.creature.StreetWalkScript;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.WomanBody;

/**
 * Spawns a woman pushing a baby carriage along a random street between 08:30 and 20:00 outside
 * winter, with delays of 5 seconds to 5 minutes.
 */
public class CarriagesController extends AbstractStreetSpawnController {
	private static final FloatRange2 DELAY_RANGE = new FloatRange2(5 * 1000, 5 * 60000);

	public CarriagesController(StreetLife streetLife) {
		super(streetLife);
		myDelayRange = DELAY_RANGE;
	}

	@Override
	protected boolean doCanSpawn() {
		float hour = myHost.stageModel.moment.getLocalRealHour();
		String seasonId = myHost.stageModel.getDay().getSeasonId();
		return hour > 8.5 && hour < 20 && seasonId != SeasonMap.SEASON_WINTER;
	}

	@Override
	protected int doProvideSaturateCount() {
		return (float) Math.random() < 0.1 ? 1 : 0;
	}

	@Override
	public void doSpawn(boolean isEntrance) {
		final float vectorScale = myHost.getLandscape().getVectorScale() * 0.35f;
		MenController menController = myHost.getMenController();
		// The woman's hand behavior is set before randomise so she is generated with the carriage
		// grip.
		Man man = menController.getFactory().createMan("woman");
		man.profileProjection = true;
		man.randomHeight = false;
		man.canBeBig = false;
		man.canHoldUmbrella = false;
		WomanBody manBody = (WomanBody) man.getManBody();
		manBody.primaryHandBehavior = WomanBody.HAND_BABY_CARRIAGE;
		man.randomise();

		Street street = menController.randomiseStreet();
		StreetLocation startPoint = isEntrance ? menController.randomiseStreetEntrance(street) : menController.randomiseStreetLocation(street);
		man.selectStreetLocation(startPoint);

		final Carriage carriage = new Carriage(myHost);
		carriage.randomise();
		// Tying the carriage's disposal to the woman's means the carriage goes when the walk
		// script auto-disposes her at the exit.
		man.onDisposed.add(new EventListener() {

			@Override
			public void onEvent(Event e) {
				carriage.dispose();
			}
		});

		carriage.setScale(man.getIdentityScale());
		carriage.setDirection(man.getDirection());
		man.updateXSpeed();
		// The carriage takes the size of her speed, so the two stay the same distance apart as
		// they move.
		carriage.xSpeed = Math.abs(man.xSpeed);
		carriage.setY(man.getY());
		carriage.setZ(man.getZ());
		// The carriage is 68 art units from the woman's x; with vector scale 0.35 and scaleX 1, dx
		// is 23.8.
		float dx = 68 * vectorScale * carriage.getScaleX();
		carriage.setX(man.getX() + dx);
		myHost.addActor(carriage);
		if (isEntrance) {
			// For an entrance, both move back by dx plus half the carriage width times the
			// direction sign; with dx 23.8, width 40 and sign +1 that is 43.8.
			dx += carriage.getWidth() / 2 * Direction.sign(man.getDirection());
			man.setX(man.getX() - dx);
			carriage.setX(carriage.getX() - dx);
		}
		carriage.start();
		StreetWalkScript script = new StreetWalkScript(man, street);
		man.autoDisposeOnExit = true;
		man.runScript(script);
	}
}
