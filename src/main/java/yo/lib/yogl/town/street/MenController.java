/*
 * Populates a street scene with walking and sitting men and keeps their number near a target taken
 * from the local hour, notable dates and garland display. start() fills benches, the cafe and the
 * streets at once, then arms timed spawns and cafe entrances and subscribes to stage model and
 * garland changes; a moment change re-arms both. Each regular spawn picks a man type from hour and
 * felt temperature, then a start and a finish location, and runs a route script built by the
 * router. The men list and the spawn controller's unit count move together through
 * afterAdded/afterRemoved, and dispose drops what start registered.
 */
package yo.lib.yogl.town.street;

import app.runtime.AppLog;
import app.runtime.IntInterpolator;
import app.runtime.KeyFrame;
import app.runtime.ui.actor.ActorEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.runtime.script.Script;

import java.util.ArrayList;
import java.util.List;

import rs.lib.time.Ticker;
import rs.lib.util.RandomUtils;

import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.bench.BenchPart;
import yo.lib.yogl.town.bench.BenchSeat;
import yo.lib.yogl.town.cafe.Cafe;
import yo.lib.yogl.town.cafe.CafeChairLocation;
import yo.lib.yogl.town.man.CarRideToDoorScript;
import yo.lib.yogl.town.man.ClassicManFactory;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.ManHeartsController;
import yo.lib.yogl.town.man.ManRouteScript;
import yo.lib.yogl.town.man.ManStreetRouter;

public class MenController {
	/**
	 * Handed to the spawn controller as the average unit life on every scheduleSpawn call.
	 */
	private static final long AVERAGE_MAN_LIFE = 20000;
	/**
	 * Keyframes of local real hour against target man count, read by findExpectedCount; for
	 * example hours 8 through 19 give 12 and hour 0 gives 1.
	 */
	private static final IntInterpolator ourDensityInterpolator = new IntInterpolator(new KeyFrame[]{
			new KeyFrame(0, 1),
			new KeyFrame(7, 4),
			new KeyFrame(8, 12),
			new KeyFrame(9, 12),
			new KeyFrame(18, 12),
			new KeyFrame(19, 12),
			new KeyFrame(21, 9),
			new KeyFrame(22, 5),
			new KeyFrame(23, 2),});
	/**
	 * Created the first time garlands are shown and afterwards only enabled or disabled, never
	 * dropped until dispose.
	 */
	private MorozClausController myMorozClausController;
	/**
	 * Acts only when the moment part of the delta reports a change: the spawn target is
	 * recomputed, and the cafe entrance is re-armed only when its time is infinite or NaN, as
	 * happens when a density of 0 made the period 1/0.
	 */
	private final EventListener onStageModelChange = new EventListener() {
		public void onEvent (Event event) {
			YoStageModelDelta delta = (YoStageModelDelta)(((ValueEvent)event).value);
			MomentModelDelta mDelta = delta.momentModelDelta;
			if (mDelta != null && mDelta.moment) {
				scheduleSpawn();
				if (Float.isInfinite(myCafeEntranceTime) || Float.isNaN(myCafeEntranceTime)) scheduleCafeEntrance();
			}
		}
	};
	private EventListener onGarlandsVisibleChange = new EventListener() {
		@Override
		public void onEvent (Event event) {
			updateMorozClausControllerEnabled();
		}
	};
	/**
	 * Men currently counted on the street; its size feeds the spawn controller and is subtracted
	 * from the target in saturate.
	 */
	private ArrayList<Man> myMen = new ArrayList();
	private StreetLife myHost;
	private ManStreetRouter myRouter;
	private ClassicManFactory myFactory;
	private Ticker myTicker;
	private UnitSpawnController mySpawnController;
	/**
	 * Ticker time after which the next entrance spawn becomes a cafe visit; start replaces the
	 * initial -1 via scheduleCafeEntrance.
	 */
	private float myCafeEntranceTime = -1;
	/**
	 * Every spawn event brings a man in through an entrance and then arms the next event.
	 */
	private final EventListener onSpawn = new EventListener() {
		public void onEvent (Event event) {
			spawn(true);
			scheduleSpawn();
		}
	};
	/**
	 * Attached by createRandomMan; detaches itself first, removes the man from the host only if
	 * still a child, then disposes him.
	 */
	private EventListener onManExit = new EventListener() {
		@Override
		public void onEvent (Event event) {
			Man man = (Man)((ActorEvent)event).actor;
			man.onExit.removeListener(onManExit);
			if (myHost.isChild(man)) myHost.removeActor(man);
			man.dispose();
		}
	};

	/**
	 * Builds only the helpers; no listener is attached until start.
	 */
	public MenController(StreetLife host) {
		myHost = host;
		myRouter = new ManStreetRouter(myHost);
		myFactory = new ClassicManFactory(myHost.getCreatureContext());
		myTicker = myHost.getLandscape().getStageModel().ticker;
		mySpawnController = new UnitSpawnController(myTicker);
	}

	/**
	 * Gives up without spawning when there is no cafe, it is closed, the weather is bad or no
	 * chair is free; otherwise routes a sitting man from a random entrance to the chosen chair.
	 */
	private void cafeEntrance () {
		Cafe cafe = myHost.getCafe();
		if (cafe == null) return;
		if (!cafe.isOpen()) return;
		if (!cafe.isGoodWeather()) return;
		CafeChairLocation chair = cafe.randomiseChair(true);
		if (chair == null) return;
		Man man = createChairMan();
		StreetLocation entrance = myHost.getMenController().randomiseEntrance(man);
		ArrayList<StreetLocation> route = myHost.getMenController().myRouter.buildRoute(entrance, chair);
		ManRouteScript script = new ManRouteScript(man, route);
		man.runScript(script);
	}

	private Man createChairMan () {
		Man man = myFactory.createForType(ClassicManFactory.SITTING);
		man.requireSit = true;
		man.randomHeight = false;
		man.randomise();
		return man;
	}

	/**
	 * Returns 0 when men spawning is off or no temperature is provided; otherwise the hourly count
	 * is doubled on notable date 3 and raised by 2 while garlands show, so hour 9 on such a date
	 * with garlands gives 12*2+2=26.
	 */
	private int findExpectedCount () {
		YoStageModel sm = myHost.getLandscape().getStageModel();
		if (!StreetLife.SPAWN_MEN || !sm.getWeather().temperature.isProvided()) {
			return 0;
		}
		float localRealHour = sm.moment.getLocalRealHour();
		int count = (Integer)ourDensityInterpolator.get(localRealHour);
		if (sm.getDay().isNotableDate(3)) count = count * 2;
		if (sm.newYearMonitor.toShowGarlands())
			count += 2;
		return count;
	}

	/**
	 * Keeps the spawn controller's unit count equal to the list size after every add or remove.
	 */
	private void onCountChange () {
		mySpawnController.setUnitCount(myMen.size());
	}

	/**
	 * Each seat of each bench in good condition is filled independently with the bench's
	 * saturateChance; the man is added to the street before a seat is reserved, so he stays added
	 * even when no seat is vacant or the reservation returns null.
	 */
	private void saturateBenches () {
		ArrayList<BenchPart> benches = getStreetLife().benches;
		int n = benches.size();
		for (int i = 0; i < n; i++) {
			BenchPart bench = benches.get(i);
			if (!bench.isGoodCondition()) continue;
			int seatCount = bench.getSeatCount();
			for (int s = 0; s < seatCount; s++) {
				// Math.random() lies in [0,1), so a chance of 1 always fills the seat.
				if (Math.random() > bench.saturateChance) continue;
				Man man = myFactory.createForType(ClassicManFactory.SITTING);
				man.requireSit = true;
				man.randomHeight = false;
				man.randomise();
				getStreetLife().addActor(man);
				if (bench.haveVacantSeat()) {
					BenchSeat seat = bench.reserveSeatForIndex(man, s);
					if (seat != null)
						bench.enter(seat);
				}
			}
		}
	}

	/**
	 * Count is density times chair count, jittered by plus or minus 0.75, raised by 0.5, clamped
	 * to [0, chairs] and floored; density 0.5 with 4 chairs gives a value in [1.75,3.25), so 1, 2
	 * or 3.
	 */
	private void saturateCafe () {
		Cafe cafe = myHost.getCafe();
		if (cafe == null) return;
		if (!cafe.isOpen()) return;
		if (!cafe.isGoodWeather()) return;
		float chairCount = (float)cafe.getChairCount();
		float expectedCount = cafe.findCurrentExpectedDensity() * chairCount;
		float count = RandomUtils.randomFloat(expectedCount - 0.75f, expectedCount + 0.75f) + 0.5f;
		count = (float)Math.floor(Math.min(chairCount, Math.max(0, count)));
		// Two or more fills a chair pair, and any remainder adds just one random chair, so at most
		// three men are seated here.
		if (count >= 2) {
			CafeChairLocation[] pair = cafe.getChairPair();
			spawnManInChair(pair[0]);
			spawnManInChair(pair[1]);
			count -= 2;
		}
		if (count != 0) {
			spawnManInChair(cafe.randomiseChair(true));
		}
	}

	/**
	 * Period is (1/density)*stay/chairs; density 0.5, stay 10 and 4 chairs give 2*10/4=5 ticker
	 * units from now.
	 */
	private void scheduleCafeEntrance () {
		Cafe cafe = myHost.getCafe();
		if (cafe == null) return;
		float expectedCount = cafe.findCurrentExpectedDensity();
		float stayProbability = cafe.stayRange.randomValue();
		float spawnPeriod = 1 / expectedCount * stayProbability / cafe.getChairCount();
		myCafeEntranceTime = myTicker.getTime() + spawnPeriod;
	}

	/**
	 * The spawn controller fires onSpawn from the expected count and average life set here.
	 */
	private void scheduleSpawn () {
		int count = findExpectedCount();
		mySpawnController.setAverageUnitLife(AVERAGE_MAN_LIFE);
		mySpawnController.setExpectedUnitCount(count);
		mySpawnController.schedule();
	}

	/**
	 * Creates the controller lazily on first garland display, then mirrors the garland flag into
	 * its enabled state.
	 */
	private void updateMorozClausControllerEnabled () {
		boolean toShowGarlands = myHost.getLandscape().getStageModel().newYearMonitor.toShowGarlands();
		if (toShowGarlands && myMorozClausController == null) {
			myMorozClausController = new MorozClausController(this);
		}
		if (myMorozClausController != null) {
			myMorozClausController.setEnabled(toShowGarlands);
		}
	}

	public void afterAdded (Man man) {
		myMen.add(man);
		onCountChange();
	}

	/**
	 * Logs an error when the man is not in the list.
	 */
	public void afterRemoved (Man man) {
		int i = myMen.indexOf(man);
		if (i == -1) AppLog.error("Man.dispose(), man not found in StreetLife.men");
		myMen.remove(i);
		onCountChange();
	}

	/**
	 * Only men created here get onManExit attached; createForType paths in this class do not.
	 */
	public Man createRandomMan () {
		Man man = myFactory.createAnyone();
		man.randomise();
		man.onExit.addListener(onManExit);
		return man;
	}

	/**
	 * Undoes the listener registrations made in start and disposes the factory, spawn controller
	 * and Moroz Claus controller; the router and men list are kept.
	 */
	public void dispose () {
		if (myRouter == null) return;
		YoStageModel sm = myHost.getLandscape().getStageModel();
		sm.onChange.removeListener(onStageModelChange);
		sm.newYearMonitor.onGarlandsVisibleChange.removeListener(onGarlandsVisibleChange);
		myFactory.dispose();
		myFactory = null;
		mySpawnController.onSpawn.removeListener(onSpawn);
		mySpawnController.dispose();
		mySpawnController = null;
		if (myMorozClausController != null) {
			myMorozClausController.dispose();
			myMorozClausController = null;
		}
	}

	public ClassicManFactory getFactory () {
		return myFactory;
	}

	public MorozClausController getMorozClausController () {
		return myMorozClausController;
	}

	public ManStreetRouter getRouter () {
		return myRouter;
	}

	public UnitSpawnController getSpawnController () {
		return mySpawnController;
	}

	public StreetLife getStreetLife () {
		return myHost;
	}

	/**
	 * Creates a man of the given factory type and randomises him without attaching the exit
	 * listener.
	 */
	public Man randomise (int type) {
		Man man = myFactory.createForType(type);
		boolean debug = AppLog.debugEnabled;
		man.randomise();
		return man;
	}

	public StreetLocation randomiseAvenueEntrance () {
		return randomiseAvenueEntrance(null);
	}

	public StreetLocation randomiseAvenueLocation (Avenue road) {
		return randomiseAvenueLocation(road, 0);
	}

	/**
	 * Profile-projection men always start at a random street location; otherwise 70% street
	 * entrance and 30% avenue entrance when avenue entrances are enabled, else always a street
	 * entrance, falling back to a street when the avenue gives null.
	 */
	public StreetLocation randomiseEntrance (Man man) {
		if (man.profileProjection) return randomiseStreetLocation(null);
		float avenueRate = 1;
		if (myHost.avenueEntranceEnabled) avenueRate = 0.7f;
		float d = (float)Math.random();
		StreetLocation location = null;
		if (d < avenueRate) location = randomiseStreetEntrance();
		else if (d < 1f) {
			location = randomiseAvenueEntrance();
			if (location == null) location = randomiseStreetEntrance();
		}
		return location;
	}

	public ArrayList<StreetLocation> randomiseRoute (StreetLocation entrance, StreetLocation finish) {
		return myRouter.buildRoute(entrance, finish);
	}

	public StreetLocation randomiseRouteFinish (Man man, StreetLocation location) {
		return randomiseRouteFinish(man, location, false);
	}

	/**
	 * Half street, half avenue, but always a street when there are no avenues; an avenue location
	 * here gets direction 0, so its x and direction stay unset.
	 */
	public StreetLocation randomiseSpawnLocation (Man man) {
		if (man.profileProjection) return randomiseStreetLocation(null);
		float d = (float)Math.random();
		StreetLocation location = null;
		if (d < 0.5f || man.profileProjection || myHost.avenues.size() == 0) {
			location = randomiseStreetLocation(null);
		} else if (d < 1f)
			location = randomiseAvenueLocation(null);
		return location;
	}

	/**
	 * Picks uniformly among manStreetIndices, which must be non-empty.
	 */
	public Street randomiseStreet () {
		List<Integer> indices = myHost.manStreetIndices;
		int index = indices.get((int)(Math.random() * indices.size()));
		return myHost.streets.get(index);
	}

	public StreetLocation randomiseStreetEntrance () {
		return randomiseStreetEntrance(null);
	}

	public StreetLocation randomiseStreetLocation (Street road) {
		if (road == null) road = randomiseStreet();
		StreetLocation location = new StreetLocation();
		location.road = road;
		location.x = road.randomiseX();
		location.z = road.randomiseZ();
		// Direction 1 or 2 with equal odds.
		location.direction = Math.random() < 0.5 ? 1 : 2;
		return location;
	}

	public void saturate () {
		saturate(-1);
	}

	/**
	 * Order matters: a due cafe entrance wins, then a 10% car ride when cars and gates exist, then
	 * a regular man.
	 */
	public void spawn (boolean entrance) {
		if (entrance && myHost.getCafe() != null && myCafeEntranceTime < myTicker.getTime()) {
			cafeEntrance();
			scheduleCafeEntrance();
			return;
		}
		if (entrance && Math.random() < 0.1 && StreetLife.SPAWN_CARS && myHost.haveGates()) {
			spawnManWithCarRide();
			return;
		}
		int type = ClassicManFactory.ANYONE;
		YoStageModel sm = myHost.getLandscape().getStageModel();
		float time = sm.moment.getLocalRealHour();
		float temperature = sm.getWeather().feelsLikeTemperature.safeValue;
		boolean winter = false;
		boolean away = false;
		// Adults only before hour 7, after hour 21, or below -30 felt temperature; a NaN
		// temperature skips the cold test.
		if (time < 7 || time > 21.0 || !Float.isNaN(temperature) && temperature < -30.0) {
			type = ClassicManFactory.ADULT;
		} else if (time > 8 && time < 9) {
			away = Math.random() < 0.5;
			if (away) type = ClassicManFactory.CHILD;
		} else if (time > 14 && time < 16) {
			winter = Math.random() < 0.5;
			if (winter) type = ClassicManFactory.CHILD;
		}
		// notable date
		if (sm.getDay().isNotableDate(3) && Math.random() < 0.2) {
			// Later checks override earlier ones, so a festive roll replaces any type chosen
			// above.
			type = ClassicManFactory.FESTIVE;
		}
		// new year
		if (sm.newYearMonitor.toShowGarlands()) {
			if (Math.random() < 0.1) type = ClassicManFactory.FESTIVE;
		}
		Man man = myFactory.createForType(type);
		man.randomise();

		// A quarter of entrance spawns try a random entrance gate and fall back to a routed start
		// only if that gate is busy.
		if (entrance && !winter && Math.random() < 0.25) {
			GateLocation location = myHost.entranceLocations.get((int)(myHost.entranceLocations.size() * Math.random()));
			if (!location.isBusy()) {
				location.spawn(man);
				return;
			}
		}

		StreetLocation start;
		if (entrance) start = randomiseEntrance(man);
		else start = randomiseSpawnLocation(man);
		StreetLocation finish = randomiseRouteFinish(man, start, away);
		ArrayList<StreetLocation> route = myRouter.buildRoute(start, finish);
		ManRouteScript script = new ManRouteScript(man, route);
		man.runScript(script);
		// On notable date 2 half of routed men get a started hearts controller.
		if (sm.getDay().isNotableDate(2) && Math.random() < 0.5) {
			ManHeartsController hc = new ManHeartsController(man);
			man.setHeartsController(hc);
			hc.start();
		}
	}

	public void spawnManInChair (CafeChairLocation chair) {
		Man man = createChairMan();
		man.selectStreetLocation(chair);
	}

	/**
	 * Creates a man of type 1, but only a random gate that is a StreetDoorLocation gets a car ride
	 * script, started on the stage ticker at a random side 1 or 2.
	 */
	public void spawnManWithCarRide () {
		Man man = randomise(1);
		ArrayList<GateLocation> locations = myHost.gateLocations;
		StreetLocation location = locations.get((int)(locations.size() * Math.random()));
		if (!(location instanceof StreetDoorLocation)) return;
		StreetDoorLocation bEntrance = (StreetDoorLocation)location;
		int side = Math.random() < 0.5 ? 1 : 2;
		Script script = new CarRideToDoorScript(man, bEntrance, side);
		script.setPlay(true);
		script.setTicker(myHost.getLandscape().getStageModel().ticker);
		script.start();
	}

	/**
	 * The onSpawn listener is attached before scheduleSpawn arms the controller so the first event
	 * is handled; saturate spawns with entrance false, so the initial -1 cafe time is not acted on
	 * before scheduleCafeEntrance replaces it.
	 */
	public void start () {
		mySpawnController.onSpawn.addListener(onSpawn);
		saturate();
		scheduleSpawn();
		scheduleCafeEntrance();
		updateMorozClausControllerEnabled();
		YoStageModel sm = myHost.getLandscape().getStageModel();
		sm.onChange.addListener(onStageModelChange);
		sm.newYearMonitor.onGarlandsVisibleChange.addListener(onGarlandsVisibleChange);
	}

	/**
	 * Returns null when avenue entrances are disabled; otherwise starts at the avenue's z2 end
	 * with anchor 2, direction 3 and x taken from the road at that z.
	 */
	public StreetLocation randomiseAvenueEntrance (Avenue road) {
		if (!myHost.avenueEntranceEnabled) return null;
		if (road == null) road = myHost.avenues.get((int)(Math.random() * myHost.avenues.size()));
		StreetLocation location = new StreetLocation();
		location.road = road;
		location.anchor = 2;
		location.direction = 3;
		location.z = road.z2;
		location.x = road.getXForZ(location.z, location.direction);
		return location;
	}

	/**
	 * z is random between z1 and z2; if it falls inside a street, it is moved to one unit inside
	 * that street's z1 or z2 edge, and with direction 0 x and direction are left unset.
	 */
	public StreetLocation randomiseAvenueLocation (Avenue road, int direction) {
		if (road == null) road = myHost.avenues.get((int)(Math.random() * myHost.avenues.size()));
		StreetLocation location = new StreetLocation();
		location.road = road;
		float k = (float)Math.random();
		location.z = road.z2 + (road.z1 - road.z2) * k;
		Road street = myHost.findStreetForZ(location.z);
		if (street != null) {
			if (Math.random() < 0.5) location.z = street.z1 + 1;
			else location.z = street.z2 - 1;
		}
		if (direction != 0) {
			location.direction = direction;
			location.x = road.getXForZ(location.z, location.direction);
		}
		return location;
	}

	public StreetLocation randomiseRouteFinish (Man man, StreetLocation start, boolean away) {
		// Profile-projection men must start on a Street, otherwise this throws.
		if (man.profileProjection && !(start.road instanceof Street)) throw new RuntimeException(
			"start.road is not Street for profileProjection");
		if (man.profileProjection) {
			// leave by the opposite end of the street, or a random one when the start has no anchor
			int index = start.anchor == -1 ? (Math.random() < 0.5 ? 1 : 2) : start.anchor == 1 ? 2 : 1;
			if (!(start.road instanceof Street)) AppLog.error("road is not Street");
			return randomiseStreetEntrance((Street)start.road, index);
		}
		// Default odds are 50% street, 25% avenue and 25% gate; away men or missing gates give 70%
		// street and 30% avenue; disabled avenues fold the avenue share into streets, so no gates
		// and no avenues means always a street.
		float streetRate = 0.5f;
		float avenueRate = 0.75f;
		if (away || man.profileProjection || !myHost.haveGates()) {
			streetRate = 0.7f;
			avenueRate = 1f;
		}
		if (!myHost.avenueEntranceEnabled || man.profileProjection) streetRate = avenueRate;
		float d = (float)Math.random();
		StreetLocation location = null;
		if (d < streetRate) {
			int index = myHost.manStreetIndices.get((int)(Math.random() * myHost.manStreetIndices.size()));
			Street road = (Street)myHost.roads.get(index);
			int anchor = Math.random() < 0.5 ? 1 : 2;
			// Flips the anchor so a man starting on this street leaves by the other end.
			if (start != null && start.road == road) {
				if (start.anchor == anchor) anchor = (start.anchor == 1 ? 2 : 1);
			}
			location = randomiseStreetEntrance(road, anchor);
		} else if (d < avenueRate) {
			int index = (int)(Math.random() * myHost.avenues.size());
			Avenue road = myHost.avenues.get(index);
			// Moves to the next avenue when the start is on the chosen one; with a single avenue
			// the index wraps back to it.
			if (start != null && start.road == road) {
				index = (index + 1) % myHost.avenues.size();
				road = myHost.avenues.get(index);
			}
			location = randomiseAvenueEntrance(road);
		} else if (d < 1f) {
			GateLocation startLocation = (start instanceof GateLocation) ? (GateLocation)start : null;
			location = myHost.randomiseGate(startLocation);
		}
		return location;
	}

	public StreetLocation randomiseStreetEntrance (Street road) {
		return randomiseStreetEntrance(road, -1);
	}

	/**
	 * A count of -1 means the computed target; only the shortfall over current men is spawned, so
	 * a zero or negative difference spawns nobody.
	 */
	public void saturate (int count) {
		if (!StreetLife.SPAWN_MEN) return;
		YoStageModel sm = myHost.getLandscape().getStageModel();
		if (!sm.getWeather().temperature.isProvided()) return;
		saturateBenches();
		saturateCafe();
		if (count == -1) count = findExpectedCount();
		count -= myMen.size();
		for (int i = 0; i < count; i++)
			spawn(false);
	}

	/**
	 * An anchor of -1 picks 1 or 2 at random; anchor 1 starts at x1 heading direction 2, anchor 2
	 * at x2 heading direction 1, with z random between z2 and z1.
	 */
	public StreetLocation randomiseStreetEntrance (Street road, int anchor) {
		if (road == null) road = randomiseStreet();
		StreetLocation location = new StreetLocation();
		location.road = road;
		if (anchor == -1) anchor = Math.random() < 0.5 ? 1 : 2;
		location.anchor = anchor;
		if (location.anchor == 1) {
			location.x = road.x1;
			location.direction = 2;
		} else {
			location.x = road.x2;
			location.direction = 1;
		}
		float k = (float)Math.random();
		location.z = road.z2 + (road.z1 - road.z2) * (1f - k);
		return location;
	}
}
