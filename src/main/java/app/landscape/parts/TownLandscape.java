/*
 * Builds the town landscape. doInit adds sky and land, then the buildings, lanterns, garlands and
 * other parts to the season book. It also creates a wind model and, when the stage model has a
 * sound manager, a sound controller fed by that wind. Each doContentPlay call passes the play
 * state to the wind and sound. The EVENT_MOROZ special event creates a Moroz in the street life,
 * routes him through the street and starts a one-shot controller whose launchEvent goes to the
 * gifts listener. doDispose stops that controller and releases the wind and sound.
 */
package app.landscape.parts;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.town.cafe.CafeHousePart;
import app.town.cafe.ClassicHousePart;
import app.town.cafe.ShopPart;

import rs.lib.util.Timer;

import town.cars.SecondLineStreetLife;
import town.house.ClockHousePart;
import town.houses.SecondLinePart;
import yo.lib.sound.town.TownSoundController;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.yogl.stage.util.DynamicWindModel;
import yo.lib.yogl.town.man.ManRouteScript;
import yo.lib.yogl.town.man.moroz.Moroz;
import yo.lib.yogl.town.street.MenController;
import yo.lib.yogl.town.street.StreetLocation;

/**
 * The town: a street of shops and houses in front, a second line of houses with the clock house
 * behind, lanterns swinging in the town wind, and the street life of people and cars. On the
 * "moroz" special event Moroz comes and throws gifts.
 */
public class TownLandscape extends Landscape {
	/**
	 * specialEvent compares names with equals, so the event name must match exactly.
	 */
	public static final String EVENT_MOROZ = "moroz";
	/**
	 * Time from Moroz's arrival to his gifts, ms.
	 */
	public static final long MOROZ_GIFTS_DELAY = 8000;

	/**
	 * The buildings of the front street, whose doors people use.
	 */
	public static class Buildings extends LandscapePart {
		/**
		 * All six buildings are placed at this same distance.
		 */
		public static final float DISTANCE = 245;

		public final ShopPart pizza = new ShopPart("pizza", DISTANCE);
		public final ClassicHousePart house2 = new ClassicHousePart("house2", DISTANCE);
		public final CafeHousePart cafe1 = new CafeHousePart("cafe1", DISTANCE);
		public final CafeHousePart cafe2 = new CafeHousePart("cafe2", DISTANCE);
		public final ShopPart fineFoods = new ShopPart("fineFoods", DISTANCE);
		public final ShopPart shoes = new ShopPart("shoes", DISTANCE);

		public Buildings() {
			super("buildings");
			add(pizza);
			add(house2);
			add(cafe1);
			add(cafe2);
			add(fineFoods);
			add(shoes);
		}
	}

	/**
	 * Moroz's visit: launchEvent is dispatched once, when it is time for his gifts.
	 */
	public static class MorozController {
		public final Signal launchEvent = new Signal();
		private Timer myTimer;

		private EventListener onTimer = new EventListener() {
			@Override
			public void onEvent(Event e) {
				// stop runs before the dispatch. If it ran after, a listener that calls start
				// would have its new timer stopped straight away.
				stop();
				launchEvent.dispatch(null);
			}
		};

		public void start(long delay) {
			myTimer = new Timer(delay, 1);
			myTimer.dispatcher.add(onTimer);
			myTimer.start();
		}

		/**
		 * Returns at once when no timer is set, so repeated calls do nothing.
		 */
		public void stop() {
			if (myTimer == null) return;
			myTimer.stop();
			myTimer.dispatcher.removeListener(onTimer);
			myTimer = null;
		}
	}

	/**
	 * Null until doInit runs.
	 */
	public Buildings buildings;
	/**
	 * launchMoroz won't start a visit while this is set. doDispose stops it and clears it.
	 */
	public MorozController morozController;

	private DynamicWindModel myWindModel;
	private SecondLineStreetLife myStreetLife;
	private TownSoundController mySoundController;

	public TownLandscape() {
		setParallaxDistanceToLand(1000);
	}

	public DynamicWindModel getWindModel() {
		return myWindModel;
	}

	@Override
	protected void doInit() {
		// Sky and land come first, because the season book they return is where every other part
		// is added.
		SpriteTreeSeasonBook seasonBook = addSkyAndLand();

		// The wind model is made before the sound controller, which takes it in its constructor.
		myWindModel = new DynamicWindModel();
		myWindModel.setStageModel(getStageModel());
		myWindModel.setPlay(isPlay());

		seasonBook.add(new SecondLinePart());
		seasonBook.add(new ClockHousePart("clockHouse"));
		buildings = new Buildings();
		seasonBook.add(buildings);
		seasonBook.add(new LanternsPart());
		seasonBook.add(new GarlandsPart());
		seasonBook.add(new NewYearPart("newYear"));

		// egg hunt part
		if (getStageModel().eggHuntModel.isEnabled()) {
			seasonBook.add(new EggHuntPart());
		}

		// Kept in a field because launchMoroz takes its men controller and particle manager from
		// it.
		myStreetLife = new SecondLineStreetLife("streetLife");
		seasonBook.add(myStreetLife);

		// Without a sound manager no controller is made, which is why doContentPlay and doDispose
		// check it for null.
		if (getStageModel().soundManager != null) {
			mySoundController = new TownSoundController(getStageModel(), myWindModel);
			mySoundController.setPlay(isPlay());
			mySoundController.start();
		}
	}

	@Override
	protected void doContentPlay(boolean play) {
		super.doContentPlay(play);
		// Assumes doInit has already created the wind model.
		myWindModel.setPlay(play);
		if (mySoundController != null) mySoundController.setPlay(play);
	}

	@Override
	public void specialEvent(String name) {
		// The Moroz event is handled here and not passed on; any other name goes to the
		// superclass.
		if (EVENT_MOROZ.equals(name)) {
			launchMoroz();
			return;
		}
		super.specialEvent(name);
	}

	/**
	 * Moroz comes along the street and throws his gifts after a while; leaving, he ends the visit.
	 */
	private void launchMoroz() {
		// Does nothing while a visit is running, or when the street life is missing or not
		// attached.
		if (morozController != null || myStreetLife == null || !myStreetLife.isAttached()) return;
		MenController men = myStreetLife.getMenController();
		// The cast holds only if the factory makes a Moroz for the name "moroz".
		Moroz moroz = (Moroz) men.getFactory().createMan("moroz");
		// kept on exit, so that onExit ends the visit (as MorozClausController makes him)
		moroz.autoDisposeOnExit = false;
		// He shares the street life's particle manager, so his particles are handled with the
		// street's.
		moroz.getParticleHost().particleManager = myStreetLife.getParticleManager();
		moroz.randomise();
		morozController = new MorozController();
		morozController.launchEvent.add(new GiftsLaunchListener(this, moroz));
		moroz.onExit.add(new MorozExitListener(this, moroz));
		// The route runs from a random entrance to a random finish chosen for that entrance.
		StreetLocation start = men.randomiseEntrance(moroz);
		moroz.runScript(new ManRouteScript(moroz, men.getRouter().buildRoute(start, men.randomiseRouteFinish(moroz, start))));
		// The timer starts last, once the route is running. With MOROZ_GIFTS_DELAY at 8000, the
		// gifts come 8 seconds after he sets off.
		morozController.start(MOROZ_GIFTS_DELAY);
	}

	@Override
	protected void doDispose() {
		// A pending gift timer is stopped first, so it can't fire into a disposed landscape.
		if (morozController != null) {
			morozController.stop();
			morozController = null;
		}
		myWindModel.dispose();
		myWindModel = null;
		if (mySoundController != null) {
			mySoundController.dispose();
			mySoundController = null;
		}
		// The superclass is disposed last, after this class's own objects.
		super.doDispose();
	}
}
