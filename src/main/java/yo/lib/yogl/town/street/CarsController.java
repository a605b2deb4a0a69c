package yo.lib.yogl.town.street;

import app.runtime.IntInterpolator;
import app.runtime.KeyFrame;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import java.util.ArrayList;

import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.car.Car;
import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.car.ClassicCarStreetRideScript;
import yo.lib.yogl.town.car.FordBunny;

/**
 * Keeps the street's car count in line with an hour-based target. start fills the street with the
 * missing cars, then sets the UnitSpawnController's target count and average car life; each spawn
 * event adds an entering car and schedules again. Moment changes from the stage model also
 * reschedule. Cars report themselves through afterAdded and afterRemoved, and every change passes
 * the new count to the spawn controller. A factory must be set before start, because every new car
 * comes from it. On notable date 4, when the stage allows fun, a bunny car is added and replaces
 * itself each time it exits.
 */
public class CarsController {
	private static final long AVERAGE_CAR_LIFE = 15000;

	/**
	 * Keyframes pair an hour with a target car count, for example 1 at midnight, 4 at 09:00 and 5
	 * at 19:00.
	 */
	private static final IntInterpolator ourDensityInterpolator = new IntInterpolator(new KeyFrame[] { new KeyFrame(0, 1), new KeyFrame(7, 2),
			new KeyFrame(9, 4), new KeyFrame(11, 3), new KeyFrame(19, 5), new KeyFrame(21, 4), new KeyFrame(22, 3), new KeyFrame(23, 2) });

	private StreetLife myHost;
	private ArrayList<Car> myCars = new ArrayList();
	private final EventListener onStageModelChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			MomentModelDelta deltaMoment = ((YoStageModelDelta) ((ValueEvent) e).value).momentModelDelta;
			if (deltaMoment != null && deltaMoment.moment) scheduleSpawn();
		}
	};
	private final EventListener onSpawn = new EventListener() {

		@Override
		public void onEvent(Event e) {
			spawn(true);

			scheduleSpawn();
		}
	};
	private UnitSpawnController mySpawnController;
	private CarFactory myFactory;
	private EventListener onBunnyCarExit = new EventListener() {

		@Override
		public void onEvent(Event e) {
			spawnEasterBunnyCar(true);
		}
	};

	public CarsController(StreetLife streetLife) {
		myHost = streetLife;
		mySpawnController = new UnitSpawnController(myHost.getLandscape().getStageModel().ticker);
		mySpawnController.onSpawn.add(onSpawn);
	}

	private Car createRandomCar() {
		return myFactory.randomise();
	}

	private int findExpectedCount() {
		// With the global car flag off the target is zero, so neither saturation nor scheduling
		// adds cars.
		if (!StreetLife.SPAWN_CARS) return 0;
		float hour = myHost.getLandscape().getStageModel().moment.getLocalRealHour();
		int count = (Integer) ourDensityInterpolator.get(hour);
		return count;
	}

	private void onCountChange() {
		mySpawnController.setUnitCount(myCars.size());
	}

	private void saturate() {
		// Saturation is skipped whenever the spawn controller has a fixed delay (anything other
		// than -1).
		if (mySpawnController.fixedDelay != -1) return;
		int count = findExpectedCount();
		// Only the shortfall is created; if the street already holds the target or more, the loop
		// does not run.
		count -= myCars.size();
		ArrayList spawningCars = new ArrayList();
		// All missing cars are created and placed before any is started.
		for (int i = 0; i < count; i++) {
			Car man = createRandomCar();
			man.randomiseLocation(false);

			spawningCars.add(man);
		}
		int n = spawningCars.size();
		for (int i = 0; i < n; i++) {
			Car man = (Car) spawningCars.get(i);
			man.start();
		}

		YoStageModel stageModel = myHost.getLandscape().getStageModel();
		if (stageModel.momentModel.day.isNotableDate(4) && stageModel.haveFun()) {
			spawnEasterBunnyCar(false);
		}
	}

	private void scheduleSpawn() {
		if (!StreetLife.SPAWN_CARS) return;
		int count = findExpectedCount();
		// The average life of 15000 and the target count are given to the spawn controller before
		// it schedules the next spawn.
		mySpawnController.setAverageUnitLife(AVERAGE_CAR_LIFE);
		mySpawnController.setExpectedUnitCount(count);
		mySpawnController.schedule();
	}

	private void spawnEasterBunnyCar(boolean isEntrance) {
		FordBunny bunny = new FordBunny(myHost);

		bunny.randomise();
		StreetLane lane = bunny.randomiseLane();
		// With probability 0.25 the bunny moves to the first car street, on a random lane if it
		// has two and lane 0 otherwise.
		if (Math.random() < 0.25) {
			int streetIndex = myHost.carStreetIndices.get(0);
			CarStreet carStreet = (CarStreet) myHost.streets.get(streetIndex);
			int l = carStreet.lanes.length == 2 ? Math.random() < 0.5 ? 0 : 1 : 0;
			lane = carStreet.lanes[l];
		}
		bunny.randomiseLocation(isEntrance, lane);

		// Each exit spawns a new entering bunny, so one stays on the streets.
		bunny.onExit.add(onBunnyCarExit);

		bunny.runScript(new ClassicCarStreetRideScript(bunny));
	}

	public void afterAdded(Car car) {
		myCars.add(car);
		onCountChange();
	}

	public void afterRemoved(Car car) {
		// The car must have been passed to afterAdded; otherwise indexOf gives -1 and remove
		// throws.
		int index = myCars.indexOf(car);
		myCars.remove(index);
		onCountChange();
	}

	/**
	 * After this the spawn controller is null, so later calls to start or schedule fail.
	 */
	public void dispose() {
		myHost.getLandscape().getStageModel().onChange.remove(this.onStageModelChange);
		mySpawnController.onSpawn.remove(onSpawn);
		mySpawnController.dispose();
		mySpawnController = null;
	}

	public CarFactory getFactory() {
		return myFactory;
	}

	public void setFactory(CarFactory factory) {
		myFactory = factory;
	}

	/**
	 * Cars spawned here enter from a street edge when isEntrance is true and ride the street
	 * script.
	 */
	public void spawn(boolean isEntrance) {
		Car car = createRandomCar();
		car.randomiseLocation(isEntrance);
		car.runScript(new ClassicCarStreetRideScript(car));
	}

	public void start() {
		// Saturation runs before the stage listener is added, so the first fill is based on the
		// current hour.
		saturate();
		scheduleSpawn();
		myHost.getLandscape().getStageModel().onChange.add(this.onStageModelChange);
	}
}
