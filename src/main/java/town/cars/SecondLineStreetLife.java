/*
 * Street life for the second-line town scene. Its preload step loads actor sprites and human and
 * animal armatures; on start it takes those results, builds the road map and a projector, and sets
 * up points of interest and a cafe. doCreatePreloadTask must run before doStart, because doStart
 * reads both load tasks and then clears them; doDispose cancels an armature load that is still
 * running and frees the sprite tree. Cars come from SecondLineCarFactory, and ghosts get a fixed
 * set of landscape points. The fixed road layout and intersection grid go to initMap, and
 * setupLocations then reads the streets, roads and avenues lists by index.
 */
package town.cars;

import app.runtime.Smoother;

import app.task.composite.CompositeTask;
import app.task.composite.Task2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import j.a.v.armature.ArmatureFactoryCollectionLoadTask;
import app.runtime.visual.sprite.SpriteTreeLoadTask;

import app.landscape.parts.TownLandscape;

import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.LandscapePoint;
import yo.lib.yogl.town.cafe.Cafe;
import yo.lib.yogl.town.cafe.CafeChairLocation;
import yo.lib.yogl.town.cafe.CafeTable;
import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.street.Avenue;
import yo.lib.yogl.town.street.CarsController;
import yo.lib.yogl.town.street.GateLocation;
import yo.lib.yogl.town.street.GhostsController;
import yo.lib.yogl.town.street.Intersection;
import yo.lib.yogl.town.street.Road;
import yo.lib.yogl.town.street.Street;
import yo.lib.yogl.town.street.StreetDoorLocation;
import yo.lib.yogl.town.street.StreetLane;
import yo.lib.yogl.town.street.StreetLife;
import yo.lib.yogl.town.street.StreetLocation;

public class SecondLineStreetLife extends StreetLife {
	/**
	 * The constructor passes this to setParallaxDistance; it matches the 400 that SecondLinePart
	 * uses for its vertical parallax distance.
	 */
	final static float PARALLAX_DISTANCE = 400;

	public SecondLineStreetLife(String name) {
		super(name);
		setParallaxDistance(PARALLAX_DISTANCE);
	}
	
	@Override
	protected CarsController doCreateCarsController() {
		CarsController controller = new CarsController(this);
		// Each controller gets its own SecondLineCarFactory bound to this street life, so its cars
		// come from that factory's weighted list.
		controller.setFactory(new SecondLineCarFactory(this));
		return controller;
	}

	@Override
	protected GhostsController doCreateGhostsController() {
		GhostsController controller = new GhostsController(this);
		// Seven fixed x/z points for the ghosts. Unlike the positions in doStart and
		// setupLocations, these are not multiplied by getVectorScale here.
		controller.vectorPoints = new LandscapePoint[] {
			LandscapePoint.xz(607, 1103),
			LandscapePoint.xz(139, 1168.65f),
			LandscapePoint.xz(979.6f, 1160.6f),
			LandscapePoint.xz(588.5f, 1141.6f),
			LandscapePoint.xz(606.5f, 1059.55f),
			LandscapePoint.xz(521.5f, 1111.6f),
			LandscapePoint.xz(704.55f, 1198.6f)
		};

		return controller;
	}

	@Override
	protected Task2 doCreatePreloadTask() {
		// Both loads go into one composite task. The armature task's listener gets this group so
		// it can remove that task once it ends cancelled or with a registry.
		CompositeTask g = new CompositeTask();

		YoStage stage = myLandscape.getYoStage();
		// Actor sprites load through the stage renderer; doStart takes the sprite tree from this
		// task and then drops the reference.
		myActorsSpriteTreeLoadTask = new SpriteTreeLoadTask(stage.getRenderer(), "landscape/share/actors", true);
		g.add(myActorsSpriteTreeLoadTask);	

		// The four human names are passed bare and relative to this man directory, whereas the
		// animal entries below carry their full path.
		String armatureDirectory = getLandscape().getStageModel().clipDir + "/stage/man";
		myArmatureFactoryCollectionLoadTask = new ArmatureFactoryCollectionLoadTask(armatureDirectory);		
		// The second argument is written as a ratio over 1.875: people and dogs get 0.7 / 1.875,
		// about 0.373, and the cat gets 1 / 1.875, about 0.533.
		myArmatureFactoryCollectionLoadTask.addFiles(new String[] {"new_man", "woman", "girl", "boy"}, 0.7f / 1.875f);
		
		armatureDirectory = getLandscape().getStageModel().clipDir + "/stage/animals";
		// The animals directory is prepended to each file name because the task itself was created
		// with the man directory.
		myArmatureFactoryCollectionLoadTask.addFiles(new String[] {armatureDirectory + "/cat"}, 1f / 1.875f);			
		myArmatureFactoryCollectionLoadTask.addFiles(new String[] {armatureDirectory + "/dog"}, 0.7f / 1.875f);			
		
		g.add(myArmatureFactoryCollectionLoadTask);
		// The listener receives g so it can take the armature task out of this same group when the
		// load finishes.
		myArmatureFactoryCollectionLoadTask.onFinishCallback = new PreloadFinishListener(this, g);

		return g;
	}

	@Override 
	protected void doDispose() {
		// Only a load that is still running gets cancelled. The field is null once doStart has
		// taken the registry, so after start this step is skipped.
		if (myArmatureFactoryCollectionLoadTask != null && myArmatureFactoryCollectionLoadTask.isRunning()) {
			myArmatureFactoryCollectionLoadTask.cancel();
		}
		
		// The sprite tree exists only after doStart. Setting it to null after disposal means a
		// second dispose call skips it.
		if (myActorsSpriteTree != null) {
			myActorsSpriteTree.dispose();
			myActorsSpriteTree = null;
		}
		
		super.doDispose();
	}

	@Override
	protected void doStart() {
		super.doStart();

		// The projector values are multiplied by this scale; for example, 1061 becomes 2122 at a
		// scale of 2.
		float vectorScale = getVectorScale();
				
		// The sprite tree now belongs to this object, which disposes it in doDispose. Mode 2 is
		// set on its options before the tree is used.
		myActorsSpriteTree = myActorsSpriteTreeLoadTask.getSpriteTree();
		myActorsSpriteTree.getOptions().mode = 2;
		// Both task references are cleared in doStart, so each run of doStart depends on a fresh
		// doCreatePreloadTask.
		myActorsSpriteTreeLoadTask = null;

		// The loaded registry becomes the armature factory collection. Clearing the task
		// afterwards also makes doDispose skip its cancel step.
		setArmatureFactoryCollection(myArmatureFactoryCollectionLoadTask.registry);
		myArmatureFactoryCollectionLoadTask = null;

		// The projector is set up from four scaled values and a scaled limit, then stored
		// disabled; at a vector scale of 0.5 the limit becomes 380.
		Smoother projector = new Smoother();
		projector.setup(1061 * vectorScale, 1150 * vectorScale, 1179 * vectorScale, 775 * vectorScale);
		projector.setLimit(760 * getVectorScale());
		projector.setEnabled(false);
		this.projector = projector;

		// The streets, roads and avenues lists are read by index only after this call.
		initMap(roadLayout, intersectionGrid);

		// This reads z2 of streets index 1, so the map must contain at least two streets.
		identityVolumeZ = streets.get(1).z2;
	
		// Locations come last because they index into the map's streets, roads and avenues, and
		// they install the cafe.
		setupLocations();
	}

	/**
	 * Builds the cafe on streets index 1, using the cafe1 room from the landscape, which must be a
	 * TownLandscape for the cast to succeed. Table1 gets chair1, and table2 gets chair2 and
	 * chair3. Each chair is linked to its table and to the cafe, then registered with the cafe.
	 * All chair coordinates are multiplied by the vector scale; for example, chair1's 335 becomes
	 * 670 at a scale of 2.
	 */
	private Cafe createCafe () {
		TownLandscape landscape = (TownLandscape)getLandscape();

		float scale = getVectorScale();
		
		Street firstStreet = streets.get(1);
		Cafe cafe = new Cafe(this);
		cafe.name = "cafe";
		cafe.setRoom(landscape.buildings.cafe1.getRoom());

		CafeTable table1 = new CafeTable("table1");
		cafe.addTable(table1);
		CafeChairLocation chair1 = new CafeChairLocation("chair1", firstStreet, 335f * scale, 825f * scale, 337f * scale, 1139f * scale, 1);
		chair1.cafe = cafe;
		table1.chairs.add(chair1);
		chair1.table = table1;
		cafe.addChair(chair1);

		CafeTable table2 = new CafeTable("table2");
		cafe.addTable(table2);
		CafeChairLocation chair2 = new CafeChairLocation("chair2", firstStreet, 360f * scale, 825f * scale, 358f * scale, 1140.5f * scale, 2);
		chair2.cafe = cafe;
		table2.chairs.add(chair2);
		chair2.table = table2;
		cafe.addChair(chair2);
		
		CafeChairLocation chair3 = new CafeChairLocation("chair3", firstStreet, 391f * scale, 825f * scale, 394f * scale, 1140.5f * scale, 1);
		chair3.cafe = cafe;
		table2.chairs.add(chair3);
		chair3.table = table2;
		cafe.addChair(chair3);
		
		return cafe;
	}
	
	/**
	 * Sets up points of interest. Six building doors on lane 0 of the first car street become that
	 * lane's pois and are also registered as gate and entrance locations. The cafe is installed,
	 * and avenues 0, 1 and 3 each get one big-threat location.
	 */
	private void setupLocations() {
		final float scale = getVectorScale();
		// The casts assume that roads index 1 is a Street and streets index 0 is a CarStreet; any
		// other order throws ClassCastException.
		Street firstStreet = (Street)roads.get(1);
		CarStreet carStreet = (CarStreet)streets.get(0);
		StreetLane lane = carStreet.lanes[0];

		TownLandscape landscape = (TownLandscape)getLandscape();
		
		// doors that serve as gates and entrances on the street
		StreetLocation[] gateLocations = new StreetLocation[] {
			new StreetDoorLocation(this, landscape.buildings.pizza.door, "pizza", firstStreet, carStreet),
			new StreetDoorLocation(this, landscape.buildings.house2.door, "house2", firstStreet, carStreet),
			new StreetDoorLocation(this, landscape.buildings.cafe1.door, "cafe1", firstStreet, carStreet),
			new StreetDoorLocation(this, landscape.buildings.cafe2.door, "cafe2", firstStreet, carStreet),
			new StreetDoorLocation(this, landscape.buildings.fineFoods.door, "fineFoods", firstStreet, carStreet),
			new StreetDoorLocation(this, landscape.buildings.shoes.door, "shoes", firstStreet, carStreet)
		};
		
		// Arrays.asList wraps the array in a fixed-size list, so the lane's pois cannot later be
		// added to or removed from.
		List<StreetLocation> locations = Arrays.asList(gateLocations);
		lane.pois = locations;

		setCafe(createCafe());
		
		int l = locations.size();
		for (int i = 0; i < l; ++i) {
			// Each door location is cast to GateLocation and registered as both a gate and an
			// entrance.
			GateLocation loc = (GateLocation)locations.get(i);
			addGateLocation(loc);
			addEntranceLocation(loc);
		}

		Avenue a;
		StreetLocation loc;

		// Avenues 0, 1 and 3 each get a fresh list holding one big-threat location at z = 225
		// times pixelsPerMeter, for example 2250 at 10 pixels per metre. Avenue 2 is not touched.
		a = avenues.get(0);
		a.pois = new ArrayList<StreetLocation>();
		loc = new StreetLocation();
		loc.z = 225f * getLandscape().pixelsPerMeter;
		loc.bigThreat = true;
		a.pois.add(loc);
		
		a = avenues.get(1);
		a.pois = new ArrayList<StreetLocation>();
		loc = new StreetLocation();
		loc.z = 225f * getLandscape().pixelsPerMeter;
		loc.bigThreat = true;
		a.pois.add(loc);
		
		a = avenues.get(3);
		a.pois = new ArrayList<StreetLocation>();
		loc = new StreetLocation();
		loc.z = 225f * getLandscape().pixelsPerMeter;
		loc.bigThreat = true;
		a.pois.add(loc);
	}

	/**
	 * Passed to initMap in this order. setupLocations and createCafe later read the resulting
	 * lists by index, so reordering or removing entries may break their casts or lookups.
	 */
	private Road[] roadLayout = {
		new CarStreet(0, 1200.f, 786, 763,
			new StreetLane[] {
				new StreetLane(1, 786, 786),
				new StreetLane(2, 763, 763)
			}
		),
		new Street(0, 1200, 805),
		new Street(260, 1160, 940),
		new CarStreet(260, 1160, 945, 945,
			new StreetLane[] {
				new StreetLane(2, 945)
			}		
		),
		new CarStreet(260, 1160, 1130, 1130,
			new StreetLane[] {
				new StreetLane(1, 1130)
			}
		),		
		new Street(260, 1160, 1150),
		new Avenue(295, 290,  10, 50, 1150, 805),
		new Avenue(510, 500,  60, 50, 940, 805),
		new Avenue(570, 570,  50, 40, 940, 805),
		new Avenue(847, 862,  40, 58, 1150, 805)
	};
	
	/**
	 * This grid has 22 entries. For second arguments 0 and 3, the first argument runs from 0 to 5;
	 * for second arguments 1 and 2, it runs from 0 to 4.
	 */
	private final Intersection[] intersectionGrid = {
		new Intersection(0, 0), new Intersection(1, 0), new Intersection(2, 0), new Intersection(3, 0), new Intersection(4, 0), new Intersection(5, 0),
		new Intersection(0, 1), new Intersection(1, 1), new Intersection(2, 1), new Intersection(3, 1), new Intersection(4, 1),
		new Intersection(0, 2), new Intersection(1, 2), new Intersection(2, 2), new Intersection(3, 2), new Intersection(4, 2),
		new Intersection(0, 3), new Intersection(1, 3), new Intersection(2, 3), new Intersection(3, 3), new Intersection(4, 3), new Intersection(5, 3)
	};
	
}
