/*
 * Runs the street layer of a landscape: it holds the road map (streets, avenues and their
 * intersections, scaled by the vector scale), the named locations and gates, and the actors that
 * live on the streets. On attach it reads the traffic side and links the actors sprite tree to the
 * armature registry. It then creates the men and cars controllers and, if the static flags allow,
 * starts them and the creature controllers. Actors are kept both in an internal list and in the
 * content container; addActor and removeActor keep the two in step, tell the men or cars
 * controller, and a disposal listener removes actors disposed elsewhere. On detach every actor is
 * removed and disposed before the controllers are disposed.
 */
package yo.lib.yogl.town.street;

import app.runtime.AppLog;
import app.runtime.Smoother;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;
import app.runtime.ui.actor.ActorEvent;
import app.runtime.ui.actor.NotificationStyler;
import j.a.v.armature.ArmatureFactoryCollectionLoadTask;
import j.a.v.armature.ArmatureFactoryRegistry;
import engine.gl.sprite.tree.SpriteTree;
import app.runtime.visual.sprite.SpriteTreeLoadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rs.lib.util.GeneralUtils;

import yo.lib.yogl.stage.landscape.LandscapeActor;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.ParticleManager;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.bench.BenchPart;
import yo.lib.yogl.town.bench.BenchSeat;
import yo.lib.yogl.town.cafe.Cafe;
import yo.lib.yogl.town.cafe.CafeChairLocation;
import yo.lib.yogl.town.car.Car;
import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.creature.CreatureContext;
import yo.lib.yogl.town.man.CarRideToDoorScript;
import yo.lib.yogl.town.man.ClassicManFactory;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.ManRouteScript;

public class StreetLife extends LandscapePart {
	public ArmatureFactoryCollectionLoadTask myArmatureFactoryCollectionLoadTask;
	public List<Intersection> intersections;
	public Smoother projector;
	public List<Road> roads;
	/**
	 * Both index lists hold positions in the roads list, not in streets, and are rebuilt by
	 * initMap.
	 */
	public List<Integer> manStreetIndices;
	public List<Integer> carStreetIndices;
	public ArrayList<Street> streets;
	public ArrayList<Avenue> avenues;
	public ArrayList<GateLocation> entranceLocations;
	public ArrayList<GateLocation> gateLocations;
	/**
	 * Starts at 2 and is replaced from the location info on attach and on every stage model
	 * change.
	 */
	public int countryTrafficSide;
	public float identityVolumeZ;
	public ArrayList<BenchPart> benches;
	protected ArmatureFactoryRegistry myArmatureFactoryCollection;
	protected SpriteTree myActorsSpriteTree;
	protected SpriteTreeLoadTask myActorsSpriteTreeLoadTask;
	protected CarsController myCarsController;
	private MenController myMenController;
	/**
	 * Keyed by location id; adding a second location with the same id replaces the first.
	 */
	private HashMap<String, StreetLocation> myIdToLocationMap;
	
	public static boolean SPAWN_ALL = true;
	private CreatureContext myCreatureContext;
	/**
	 * These flags are static, so a change made by any instance applies to all of them; they take
	 * their start values from SPAWN_ALL in declaration order.
	 */
	public static boolean SPAWN_CREATURES = SPAWN_ALL;
	public static boolean SPAWN_MEN = SPAWN_CREATURES;
	public static boolean SPAWN_CARS = SPAWN_ALL;
	private ParticleManager myParticleManager;
	private CatsController myCatsController;
	private DogWalkersController myDogWalkersController;
	private BikesController myBikesController;
	private MotorbikesController myMotorbikesController;
	private CarriagesController myCarriagesController;
	private GhostsController myGhostsController;
	public boolean avenueEntranceEnabled;
	
	private Cafe myCafe;
	
	private ArrayList<LandscapeActor> myActors;
	/**
	 * True only while doDetach runs; addActor throws while it is set, so no actor can join during
	 * teardown.
	 */
	private boolean myIsDetaching;
	
	public StreetLife(String id) {
		super(id);
		
		streets = new ArrayList<Street>();
		avenues = new ArrayList<Avenue>();
		entranceLocations = new ArrayList<GateLocation>();
		gateLocations = new ArrayList<GateLocation>();
		benches = new ArrayList<BenchPart>();
		countryTrafficSide = 2;
		avenueEntranceEnabled = false;
		identityVolumeZ = Float.NaN;
		myIdToLocationMap = new HashMap<String, StreetLocation>();
		myCafe = null;
		
		myActors = new ArrayList<LandscapeActor>();
		myIsDetaching = false;

		myCreatureContext = new CreatureContext();
		myCreatureContext.streetLife = this;
		
		// With debug logging on, the flags are derived again here: men and creatures from
		// SPAWN_ALL, and cars from SPAWN_CREATURES.
		if (AppLog.debugEnabled) {
			SPAWN_MEN = SPAWN_CREATURES = SPAWN_ALL;
			SPAWN_MEN = SPAWN_CREATURES;
			SPAWN_CARS = SPAWN_CREATURES;
		}
	}

	public void setArmatureFactoryCollection(ArmatureFactoryRegistry value) {
		myArmatureFactoryCollection = value;
	}
	
	public ArmatureFactoryRegistry getArmatureFactoryCollection() {
		return myArmatureFactoryCollection;
	}
	
	@Override
	protected void doAfterAttach() {
		NotificationStyler.style(getContentContainer());
		
		// The particle manager is created on each attach and disposed on each detach.
		myParticleManager = new ParticleManager(myLandscape);
		
		reflectLocationInfo();
		
		// The registry gets the sprite tree before any controller starts; doDetach sets it back to
		// null.
		myArmatureFactoryCollection.setSpriteTree(myActorsSpriteTree);
		myMenController = new MenController(this);
		if (SPAWN_MEN) {
			myMenController.start();
		}
		// The cars controller is created whatever SPAWN_CARS says, and doDetach throws if it is
		// missing, so a subclass's doCreateCarsController must return one.
		myCarsController = doCreateCarsController();
		if (SPAWN_CARS) {
			myCarsController.start();
		}
		// Creature controllers exist only when SPAWN_CREATURES is set, which is why doDetach
		// null-checks them and their getters may return null.
		if (SPAWN_CREATURES) {
			myCatsController = new CatsController(this);
			myCatsController.start();
			
			myDogWalkersController = new DogWalkersController(this);
			myDogWalkersController.start();
			
			myBikesController = new BikesController(this);
			myBikesController.start();
			
			myMotorbikesController = new MotorbikesController(this);
			myMotorbikesController.start();
			
			myCarriagesController = new CarriagesController(this);
			myCarriagesController.start();
			
			myGhostsController = doCreateGhostsController();
			myGhostsController.start();
		}
		if (myCafe != null) {
			myCafe.attach();
		}
	}
	
	@Override
	protected void doDetach() {
		// Locations and gates are cleared before the actors, so a reattach starts with empty maps
		// that must be filled again.
		myIdToLocationMap.clear();
		gateLocations.clear();
		myIsDetaching = true;
		// clear() runs with myIsDetaching set, so any attempt to add an actor during this teardown
		// throws.
		clear();
		if (myCafe != null) { 
			myCafe.detach();
		}
		if (myCarsController == null) {
			throw new RuntimeException("myCarsController is null, myMenController=" + myMenController);
		}
		
		// The men controller is disposed without a null check because doAfterAttach always creates
		// it.
		myMenController.dispose();
		myMenController = null;
		
		myCarsController.dispose();
		myCarsController = null;
		
		if (myCatsController != null) {
			myCatsController.dispose();
			myCatsController = null;
		}
		if (myDogWalkersController != null) {
			myDogWalkersController.dispose();
			myDogWalkersController = null;
		}
		if (myBikesController != null) {
			myBikesController.dispose();
			myBikesController = null;
		}
		if (myMotorbikesController != null) {
			myMotorbikesController.dispose();
			myMotorbikesController = null;
		}
		if (myCarriagesController != null) {
			myCarriagesController.dispose();
			myCarriagesController = null;
		}
		if (myGhostsController != null) {
			myGhostsController.dispose();
			myGhostsController = null;
		}
		if (myParticleManager != null) {
			myParticleManager.dispose();
			myParticleManager = null;
		}
		myArmatureFactoryCollection.setSpriteTree(null);

		myIsDetaching = false;
	}

	@Override
	protected void doDispose() {
		// Detach only unlinks the sprite tree, so the armature registry outlives detach and
		// reattach and is disposed only here.
		myIdToLocationMap.clear();
		gateLocations.clear();
		if (myCafe != null) {
			myCafe.dispose();
			myCafe = null;
		}
		if (myArmatureFactoryCollection != null) {
			myArmatureFactoryCollection.dispose();
			myArmatureFactoryCollection = null;
		}
	}
	
	@Override
	protected boolean doSpecialEvent(String s) {
		// The keys q, w and e start test spawns; a null or other string is not handled and returns
		// false.
		if (GeneralUtils.equalsNullSafe(s, "q")) {
			onQ();
			return true;
		}
		if (GeneralUtils.equalsNullSafe(s, "w")) {
			onW();
			return true;
		}
		if (GeneralUtils.equalsNullSafe(s, "e")) {
			onE();
			return true;
		}
		return false;
	}
	
	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		reflectLocationInfo();
	}

	private void reflectLocationInfo() {
		// The traffic side is read from the stage model's location info.
		this.countryTrafficSide = getLandscape().getStageModel().getLocation().getInfo().getTrafficSide();
	}
	
	public void debugSetActorsSpriteTree(SpriteTree value) {
		myActorsSpriteTree = value;
	}
	
	public SpriteTree getActorsSpriteTree() {
		return myActorsSpriteTree;
	}
	
	public void setCafe(Cafe value) {
		myCafe = value;
	}
	
	public Cafe getCafe() {
		return myCafe;
	}
	
	/**
	 * Takes the last actor on each pass. It removes the actor before disposing it so the disposal
	 * listener is already gone and does not remove it a second time. The count check asserts that
	 * removeActor shrank the list by exactly one; an actor already disposed is logged but still
	 * removed and disposed.
	 */
	public void clear() {
		int n = myActors.size();
		for(int i = 0; i < n; i++) {
			LandscapeActor actor = myActors.get(myActors.size() - 1);
			if (actor.isDisposed()) {
				AppLog.error("actor is disposed, actor=" + actor);
			}
			int count = myActors.size();
			removeActor(actor);
			if (count - 1 != myActors.size()) throw new RuntimeException("unexpected actors count on dispose");
			actor.dispose();
		}
	}
	
	public Street findStreetForZ(float z) {
		// A street matches when z2 <= z <= z1, bounds included, and the first match in roads order
		// wins. For example, with z1 = 500 and z2 = 400, z = 450 or 500 matches, while 399 does
		// not; avenues are skipped, and null means no street matched.
		int n = roads.size();
		for(int i = 0; i < n; i++) {
			Road road = roads.get(i);
			if (road instanceof Street) {
				Street street = (Street)road;
				if (z <= street.z1 && z >= street.z2) {
					return street;
				}
			}
		}
		return null;
	}
	
	/**
	 * Hook for subclasses to supply the cars controller; the base version returns null.
	 */
	protected CarsController doCreateCarsController() {
		return null;
	}
	
	/**
	 * Hook for subclasses to supply the ghosts controller, which is started only when
	 * SPAWN_CREATURES is set.
	 */
	protected GhostsController doCreateGhostsController() {
		return null;
	}
		
	public MenController getMenController() {
		return myMenController;
	}
	
	public CreatureContext getCreatureContext() {return myCreatureContext;}

	public BikesController getBikesController() {
		return myBikesController;
	}
	
	public CatsController getCatController() {
		return myCatsController;
	}
	
	public DogWalkersController getDogWalkersController() {
		return myDogWalkersController;
	}

	public MotorbikesController getMotorbikesController() {
		return myMotorbikesController;
	}

	public CarriagesController getCarriagesController() {
		return myCarriagesController;
	}

	public CarsController getCarsController() {
		return myCarsController;
	}
	
	/**
	 * Init map with the given array of roads.
	 */
	protected void initMap(Road[] roads, Intersection[] intersections) {
		// Arrays.asList gives fixed-size lists backed by the given arrays, so the arrays and these
		// lists share their elements.
		this.roads = Arrays.asList(roads);
		this.intersections = Arrays.asList(intersections);
		
		// Coordinates are multiplied in place by this scale, so every call scales the same road
		// objects again and appends them to streets and avenues again.
		float s = getVectorScale();
		
		this.manStreetIndices = new ArrayList<Integer>();
		this.carStreetIndices = new ArrayList<Integer>();
		
		// Ids follow each road's position in its own list. For example, roads [Street, Avenue,
		// CarStreet] become street-0, avenue-0 and street-1, with manStreetIndices [0] and
		// carStreetIndices [2].
		int n = roads.length;
		for(int i = 0; i < n; i++) {
			Road road = roads[i];
			// init(this) runs before the road's coordinates are scaled.
			road.init(this);
			if (road instanceof Street) {
				Street street = (Street)road;
				boolean isCarStreet = (street instanceof CarStreet);
				if (isCarStreet) {
					this.carStreetIndices.add(i);
				}
				else {
					this.manStreetIndices.add(i);
				}
				streets.add(street);
				road.id = "street-" + (streets.size() - 1);
				street.x1 *= s;
				street.x2 *= s;
				street.z1 *= s;
				street.z2 *= s;
				if (isCarStreet) {
					CarStreet carStreet = (CarStreet)road;
					int m = carStreet.lanes.length;
					for(int j = 0; j < m; j++) {
						StreetLane lane = carStreet.lanes[j];
						// Lanes get a link back to their street, and only their z bounds are
						// scaled.
						lane.street = street;
						lane.z1 *= s;
						lane.z2 *= s;
					}
				}
			}
			else if (road instanceof Avenue) {
				Avenue avenue = (Avenue)road;
				avenues.add(avenue);
				road.id = "avenue-" + (avenues.size() - 1);
				avenue.x1 *= s;
				avenue.x2 *= s;
				avenue.z1 *= s;
				avenue.z2 *= s;
				// Avenues also scale their widths, which streets do not have.
				avenue.width1 *= s;
				avenue.width2 *= s;
			}
		}
		
		// streetIndex and avenueIndex point into the streets and avenues lists, not roads, so this
		// loop must run after the roads loop has filled them; each intersection is then linked
		// both ways.
		for (Intersection intersection : intersections) {
			Street street = streets.get(intersection.streetIndex);
			Avenue avenue = avenues.get(intersection.avenueIndex);
			street.intersections.add(intersection);
			avenue.intersections.add(intersection);
			intersection.street = street;
			intersection.avenue = avenue;
		}
		
	}
	
	
	public StreetLocation getLocation(String id) {
		return myIdToLocationMap.get(id);
	}
	
    /**
     * A single listener is shared by all actors: an actor disposed outside clear() takes itself
     * out of the list and the container through removeActor.
     */
    EventListener onActorDisposed = new EventListener() {

		@Override
		public void onEvent(Event event) {
			ActorEvent e = (ActorEvent)event;
			LandscapeActor actor = (LandscapeActor)e.actor;
			removeActor(actor);
		}
    	
    };

	public ParticleManager getParticleManager() {
		return myParticleManager;
	}
	
	/**
	 * Throws while detaching or when the actor is already listed. Men and cars are also passed to
	 * their controllers; other actor types are only tracked and shown.
	 */
	public void addActor(LandscapeActor actor) {
		if (myIsDetaching) {
			throw new RuntimeException("addActor() called while detaching");
		}
		
		int i = myActors.indexOf(actor);
		if (i != -1) {
			throw new RuntimeException("StreetLife.addActor(), actor is already added, skipped");
		}
		
		myActors.add(actor);
		getContentContainer().addChild(actor);
		if (actor instanceof Man) {
			myMenController.afterAdded((Man)actor);
		}
		else if (actor instanceof Car) {
			myCarsController.afterAdded((Car)actor);
		}
		
		// The disposal listener is added last, after the actor is listed and in the container.
		actor.onDisposed.add(onActorDisposed);
	}
	
	public void removeActor(LandscapeActor actor) {
		// The container removal is skipped when the actor has another parent, so the list entry
		// and controller callbacks are still handled.
		if (getContentContainer() == actor.parent) {
			getContentContainer().removeChild(actor);
		}
		actor.onDisposed.removeListener(onActorDisposed);
		
		int i = myActors.indexOf(actor);
		if (i != -1) {
			myActors.remove(i);
		}
		else {
			// An actor missing from the list is only logged, and its controller is still told it
			// was removed.
			AppLog.error("actor not found in myActors, name=" + actor.name);
		}
		if (actor instanceof Man) {
			myMenController.afterRemoved((Man)actor);
		}
		else if (actor instanceof Car) {
			myCarsController.afterRemoved((Car)actor);
		}
	}
	
	public boolean isChild(LandscapeActor actor) {
		// Enforces the invariant that an actor is in the container exactly when it is in myActors;
		// a mismatch throws instead of returning.
		boolean inContainer = actor.parent == getContentContainer(); 
		boolean inActors = myActors.indexOf(actor) != -1;
		if (inContainer != inActors) {
			throw new RuntimeException("contract broken, actor=" + actor + ", actor.parent=" + actor.parent + ", container=" + getContentContainer() + ", disposed=" + actor.isDisposed());
		}
		return inContainer;
	}
	
	public boolean haveGates() {
		return gateLocations.size() != 0;		
	}
	
	public GateLocation randomiseGate() {
		return randomiseGate(null);
	}

	public GateLocation randomiseGate(StreetLocation toLocation) {
		// Math.random() is in [0, 1), so i runs from 0 to size - 1; with no gates, get(0) throws
		// IndexOutOfBoundsException.
		int i = (int)(gateLocations.size() * Math.random());
		GateLocation result = gateLocations.get(i);
		if (result == toLocation) {
			// avoid beginning and end at the same gate
			i = (i + 1) % gateLocations.size();
			result = gateLocations.get(i);
		}
		return result;
	}
	
	/**
	 * Both entrances and gates are also registered by id, so getLocation finds them.
	 */
	public void addEntranceLocation(GateLocation location) {
		this.entranceLocations.add(location);
		addLocation(location);
	}

	public void addGateLocation(GateLocation location) {
		this.gateLocations.add(location);
		addLocation(location);
	}

	public void addLocation(StreetLocation location) {
		this.myIdToLocationMap.put(location.id,  location);
	}
	
	//
	// Private API
	//
	
	private void onQ() {
		getMenController().spawn(false);
		
		spawnFromBench();
	}

	private void onW() {
		streetToArea();
	}
	
	private void onE() {
		testCarPickAtDoorScript();
	}
	
	/**
	 * Uses the entrance at index 1 as a DoorLocation; when it is busy it logs and returns without
	 * adding the man.
	 */
	private void spawnDoorMan() {
		Man man = getMenController().randomise(ClassicManFactory.ANYONE);
		man.setSpeed(this.getVectorScale() * 0.1f);
		DoorLocation start = (DoorLocation)entranceLocations.get(1);
		if (start.isBusy()) {
			AppLog.error("the door is busy");
			return;
		}

		GateLocation end = randomiseGate(start);
		
		ArrayList<StreetLocation> path = getMenController().randomiseRoute(start, end);
		ManRouteScript script = new ManRouteScript(man, path);
		man.runScript(script);
	}
	
	/**
	 * The man is added before a seat is reserved, so he stays added even when every seat is taken;
	 * only the first bench is used.
	 */
	private void spawnFromBench() {
		Man man = getMenController().randomise(ClassicManFactory.SITTING);
		man.setSpeed(0.1f);

		addActor(man);
		
		BenchPart bench = benches.get(0);
		BenchSeat seat = bench.reserveSeat(man);
		if (seat == null) {
			AppLog.error("All seats are busy");
			return;
		}
		bench.enter(seat);
	}
	
	private void streetToArea() {
		Man man = getMenController().randomise(ClassicManFactory.SITTING);
		man.setSpeed(0.1f);
		
		Street street = streets.get(1);

		StreetLocation start = new StreetLocation();
		start.road = street;
		// The start x of 350 is not multiplied by the vector scale, unlike the other test routes;
		// the end is the location registered as "area2".
		start.x = 350;
		start.z = street.randomiseZ();
	
		StreetLocation end = myIdToLocationMap.get("area2");
		
		ArrayList<StreetLocation> path = getMenController().randomiseRoute(start, end);
		Script script = new ManRouteScript(man, path);
		script.onFinishCallback = new Script.OnFinishCallback() {

			@Override
			public void onEvent(Script script) {
			}
		};
		
		man.runScript(script);
	}
	
	private void testCarPickAtDoorScript() {
		Man man = getMenController().randomise(ClassicManFactory.ANYONE);
		
		// The third gate must be a StreetDoorLocation and the first street a CarStreet, or the
		// casts throw.
		StreetDoorLocation entrance = (StreetDoorLocation)gateLocations.get(2);
		
		CarStreet carStreet = (CarStreet)streets.get(0);
		StreetLane lane = carStreet.lanes[1];

		// The last argument is 1 or 2, with equal chance; the script is driven by the stage
		// model's ticker.
		Script script = new CarRideToDoorScript(man, entrance, Math.random() < 0.5 ? 1 : 2);
		
		script.setPlay(true);
		script.setTicker(getLandscape().getStageModel().ticker);
		script.start();
	}
	
	private void streetToAvenue() {
		Man man = getMenController().randomise(ClassicManFactory.ANYONE);
		
		Street street1 = streets.get(2);
		Avenue avenue = avenues.get(0);
		
		StreetLocation start = new StreetLocation();
		start.road = street1;
		// Anchored starts resolve to the street's x1 in resolvePosition, while the avenue end
		// resolves to its z, so the ID_END anchor has no effect there.
		start.anchor = StreetLocation.ID_START;
		start.z = street1.randomiseZ();
		start.x = getVectorScale() * 100;
		
		StreetLocation end = new StreetLocation();
		end.road = avenue;
		end.anchor = StreetLocation.ID_END;
		end.z = start.z;
		
		ArrayList<StreetLocation> path = getMenController().randomiseRoute(start, end);
		ManRouteScript script = new ManRouteScript(man, path);
		man.runScript(script);
	}
	
	private void streetToCafeChair() {
		Man man = getMenController().getFactory().createForType(ClassicManFactory.SITTING);
		man.randomise();
		
		Street street = streets.get(1);
		
		StreetLocation start = new StreetLocation();
		start.road = street;
		start.x = getVectorScale() * 500;
		start.z = street.randomiseZ();
		
		// Tries chair1, then chair2, then chair3; if all three are busy, chair3 is still the
		// target.
		CafeChairLocation end = (CafeChairLocation)getLocation("chair1");
		if (end.isBusy()) {
			end = (CafeChairLocation)getLocation("chair2");
		}
		if (end.isBusy()) {
			end = (CafeChairLocation)getLocation("chair3");
		}

		ArrayList<StreetLocation> path = getMenController().randomiseRoute(start, end);
		ManRouteScript script = new ManRouteScript(man, path);
		man.runScript(script);
	}
	
	private void avenueToStreet() {
		Man man = getMenController().randomise(ClassicManFactory.ANYONE);
		
		Avenue avenue = avenues.get(0);
		StreetLocation start = new StreetLocation();
		start.road = avenue;
		// On avenues a position is a z value, here scaled so 1024 follows the map's units.
		start.z = getVectorScale() * 1024;
		
		Street street = streets.get(1);
		StreetLocation end = getMenController().randomiseStreetEntrance(street, 1);
		
		ArrayList<StreetLocation> path = getMenController().randomiseRoute(start, end);
		ManRouteScript script = new ManRouteScript(man, path);
		man.runScript(script);
	}
	
	private void avenueToAvenue() {
		Man man = getMenController().randomise(ClassicManFactory.ANYONE);
		
		Avenue avenue1 = avenues.get(0);
		Avenue avenue2 = avenues.get(1);
		
		StreetLocation start = new StreetLocation();
		start.road = avenue1;
		start.z = getVectorScale() * 800;

		StreetLocation end = new StreetLocation();
		end.road = avenue2;
		end.z = getVectorScale() * 616;

		ArrayList<StreetLocation> path = getMenController().randomiseRoute(start, end);
		ManRouteScript script = new ManRouteScript(man, path);
		man.runScript(script);
	}
	
}
