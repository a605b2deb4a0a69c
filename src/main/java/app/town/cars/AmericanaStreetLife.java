/*
 * Sets up street life for the Americana landscape: the road layout, the car, ghost and motorbike
 * controllers, and the people, animals and places that move through it. doCreatePreloadTask builds
 * one composite of a sprite tree load and an armature load, and doStart consumes both results, so
 * it expects preloading to have finished. doStart then builds the projector, the street map, and
 * the door, gate and cafe locations. doDispose cancels an armature load still running and releases
 * the projector and sprite tree before the base class disposes. The armature task field is shared
 * with ArmatureLoadListener, which reads it when that load ends.
 */
package app.town.cars;

import app.runtime.AppLog;
import app.runtime.Smoother;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import j.a.v.armature.ArmatureFactoryCollectionLoadTask;
import app.runtime.visual.sprite.SpriteTreeLoadTask;
import app.town.AmericanaLandscape;
import app.town.SceneryProjector;

import java.util.Arrays;
import java.util.List;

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
import yo.lib.yogl.town.street.MotorbikesController;
import yo.lib.yogl.town.street.Road;
import yo.lib.yogl.town.street.Street;
import yo.lib.yogl.town.street.StreetDoorLocation;
import yo.lib.yogl.town.street.StreetLane;
import yo.lib.yogl.town.street.StreetLife;
import yo.lib.yogl.town.street.StreetLocation;

/**
 * Roads and intersections are plain data handed to initMap in doStart; later code reads streets by
 * position, casting entries 0 and 3 to CarStreet and using 1 and 4 for points of interest, and in
 * roads positions 0 and 3 hold the two CarStreets.
 */
public class AmericanaStreetLife extends StreetLife {
	// desription of streets
	public Road[] roads = new Road[] {
		new CarStreet (0, 1200, 831, 810,
				new StreetLane[] {
					new StreetLane (1, 831, 831),
					new StreetLane (2, 800, 800)
				}),
		new Street (0, 1200, 852, 860),
		new Street (0, 1200, 975),
		new CarStreet (0, 1200, 1000, 1070,
			new StreetLane[] {
				new StreetLane (1, 1050, 1050),
				new StreetLane (2, 1000, 1000)
			}),
		new Street (0, 1200, 1085, 1095),
		new Avenue (403, 403, 25, 30, 1095, 860),
		new Avenue (790, 790, 25, 30, 1095, 860)	
	};
	
	// road intersections
	private final Intersection[] intersections = new Intersection[] {
			new Intersection (0, 0),
			new Intersection (1, 0),
			new Intersection (2, 0),
			new Intersection (3, 0),
			new Intersection (4, 0),
			new Intersection (0, 1),
			new Intersection (1, 1),
			new Intersection (2, 1),
			new Intersection (3, 1),
			new Intersection (4, 1)
	};	

	public AmericanaStreetLife (String name) {
		super (name);		
	}
	
	/**
	 * Runs the base attach first, then sets the VESPA and HARLEY entries of the motorbike
	 * probabilities to 0.5 each; entries for any other kinds keep whatever values they had.
	 */
	@Override
	protected void doAfterAttach ()
	{
		super.doAfterAttach ();
		MotorbikesController controller = getMotorbikesController ();
		float[] probabilities = controller.probabilities;
		probabilities[MotorbikesController.VESPA] = 0.5f;
		probabilities[MotorbikesController.HARLEY] = 0.5f;		
	}
	
	@Override
	protected CarsController doCreateCarsController () {
		CarsController ctr = new CarsController (this);	
		// Cars on these streets come from StreetCarFactory, which picks among its weighted makers.
		ctr.setFactory (new StreetCarFactory (this));
		return ctr;
	}
	
	@Override
	protected GhostsController doCreateGhostsController () 
	{
		GhostsController controller = new GhostsController (this);
		// The first point is given with an explicit middle coordinate through xyz, the other four
		// through xz only.
		controller.vectorPoints = new LandscapePoint[] 
		{ 
			LandscapePoint.xyz (540, 300, 1034),
			LandscapePoint.xz (640, 1146),		
			LandscapePoint.xz (315, 1127),		
			LandscapePoint.xz (384, 1047),
			LandscapePoint.xz (590, 1105)
		};
		return controller;
	}
	
	@Override  
	protected Task2 doCreatePreloadTask ()
	{
		// Both loads are grouped so callers run a single task; doStart later reads each child's
		// result.
		CompositeTask preloadTask = new CompositeTask ();
		
		YoStage yoStage = myLandscape.getYoStage ();		
		
		// preload vectors
		myActorsSpriteTreeLoadTask = new SpriteTreeLoadTask (yoStage.getRenderer(), "landscape/share/actors", true);
		preloadTask.add (myActorsSpriteTreeLoadTask);		
		
		String clipDir = getLandscape ().getStageModel ().clipDir;
		
		// load armatures
		String dir = clipDir + "/stage/man";
		myArmatureFactoryCollectionLoadTask = new ArmatureFactoryCollectionLoadTask (dir);
		// Human armatures are given as bare names next to the man directory passed to the
		// constructor, while cat and dog carry their full path under the animals directory.
		myArmatureFactoryCollectionLoadTask.addFiles (new String[] { "new_man", "woman", "boy", "girl"}, 0.37333333f);
		
		String animalsDir = getLandscape ().getStageModel ().clipDir + "/stage/animals";
		myArmatureFactoryCollectionLoadTask.addFiles (new String[] { animalsDir + "/cat" }, 0.53333336f);
		myArmatureFactoryCollectionLoadTask.addFiles (new String[] { animalsDir + "/dog" }, 0.37333333f);
		
		preloadTask.add (myArmatureFactoryCollectionLoadTask);
		
		// takes the armature task out of the preload task once it is finished
		myArmatureFactoryCollectionLoadTask.onFinishCallback = new ArmatureLoadListener (this, preloadTask);

		return preloadTask;		
	}
	
	@Override 
	protected void doDispose ()
	{
		AppLog.debug ("AmericanaStreeetLife.doDispose()");
		
		// doStart sets this field to null, so this branch matters when disposal comes between
		// preload creation and start; a load still in progress is cancelled, not left to finish.
		if (myArmatureFactoryCollectionLoadTask != null)
		{
			AppLog.debug ("myArmatureFactoryCollectionLoadTask.isRunning()=" + myArmatureFactoryCollectionLoadTask.isRunning ());
			
			if (myArmatureFactoryCollectionLoadTask.isRunning ())
				myArmatureFactoryCollectionLoadTask.cancel ();
			myArmatureFactoryCollectionLoadTask = null;
		}
		
		// The projector is reset before its reference is dropped, the sprite tree is disposed
		// next, and the base doDispose runs only after these are released.
		if (projector != null) {
			projector.reset ();
			projector = null;
		}
		
		if (myActorsSpriteTree != null) {
			myActorsSpriteTree.dispose ();
			myActorsSpriteTree = null;
		}
		
		super.doDispose ();
	}
	
	
	@Override 
	protected void doStart ()
	{
		super.doStart ();
		
		AppLog.debug ("AmericanaStreeetLife.doStart()");
						
		float s = getVectorScale ();
					
		// Needs the preload task to have finished: the sprite tree and the armature registry are
		// taken from the load tasks here, and both task fields are then nulled so doDispose will
		// not cancel them.
		myActorsSpriteTree = myActorsSpriteTreeLoadTask.getSpriteTree ();
		myActorsSpriteTree.getOptions ().mode = 2;
		myActorsSpriteTreeLoadTask = null;
				
		setArmatureFactoryCollection (myArmatureFactoryCollectionLoadTask.registry);
		myArmatureFactoryCollectionLoadTask = null;

		Smoother proj = new SceneryProjector (getLandscape ());
		// All projector values scale with the vector scale; with s = 1.5, setup receives 1576.5,
		// 1645.5, 1800 and 1162.5, and the limit becomes 1140.
		proj.setup (1051 * s, 1097 * s, 1200 * s, 775 * s);
		proj.setLimit (s * 760);
		
		// The projector starts disabled and is kept in the projector field so doDispose can reset
		// it.
		proj.setEnabled (false);
		projector = proj;		
		
		// Must come before the two steps below, which both index into streets.
		initMap (roads, intersections);
				
		// Uses z2 of street 1, the same street that holds the west block locations and the cafe
		// chairs.
		identityVolumeZ = streets.get (1).z2;
				
		// home locations
		addLocations ();	
	}
	
	/**
	 * Builds a cafe with two tables of two chairs each on street 1; every chair is linked to the
	 * cafe, to its table, into the table's chair list and into the cafe's chairs, with coordinates
	 * scaled by the vector scale.
	 */
	private Cafe createCafe ()
	{
		float s = getVectorScale ();
		Street street = streets.get (1);
		
		AmericanaLandscape landscape = (AmericanaLandscape)getLandscape ();
		Cafe cafe = new Cafe (this);
		CafeTable table;
		CafeChairLocation l;
		
		// front table
		table = new CafeTable ("cafeTable1");
		cafe.addTable (table);
		
		l = new CafeChairLocation ("cafeChair1", street, s * 626, s * 890, s * 620, s * 1117, 2); 
		l.cafe = cafe;
		table.chairs.add (l);
		l.table = table;
		cafe.addChair (l);
				
		l = new CafeChairLocation ("cafeChair2", street, s * 654, s * 890, s * 660, s * 1117, 1);
		l.cafe = cafe;
		table.chairs.add (l);
		l.table = table;
		cafe.addChair (l);

		// back table
		table = new CafeTable ("cafeTable2");
		cafe.addTable (table);
		
		l = new CafeChairLocation ("cafeChair3", street, s * 724, s * 890, s * 715, s * 1117, 2);
		l.cafe = cafe;
		table.chairs.add (l);
		l.table = table;
		cafe.addChair (l);
		
		l = new CafeChairLocation ("cafeChair4", street, s * 753, s * 890, s * 760, s * 1117, 1);
		l.cafe = cafe;
		table.chairs.add (l);
		l.table = table;
		cafe.addChair (l);		
		
		return cafe;
	}
	
	/**
	 * Registers door locations in two groups, each built against a street for points of interest
	 * and a car street; each group becomes the points of interest of that car street's first lane,
	 * and each location is added both as a gate and as an entrance.
	 */
	private void addLocations ()
	{
		Street poisSt;
		poisSt = streets.get (1);
		
		AmericanaLandscape landscape = (AmericanaLandscape)getLandscape ();
		CarStreet carSt = (CarStreet)streets.get (0);
		
		List loc = Arrays.asList (new StreetLocation[] {				
				new StreetDoorLocation (this, landscape.westBlock.houseOne.firstLineHouse.door, "house1", 		 	poisSt, carSt),
				new StreetDoorLocation (this, landscape.westBlock.houseTwo.firstLineHouse.door, "house2", 		poisSt, carSt),
				new StreetDoorLocation (this, landscape.westBlock.market.shop.door, "shop", 			 	poisSt, carSt),
				new StreetDoorLocation (this, landscape.westBlock.hedgeRow.cafeHouse.door, "cafe", 		 		poisSt, carSt),
				new StreetDoorLocation (this, landscape.westBlock.houseThree.firstLineHouse.door, "house3", 		poisSt, carSt),
				new StreetDoorLocation (this, landscape.westBlock.houseFour.house.door, "house4", 		poisSt, carSt)
		});
		
		carSt.lanes[0].pois = loc;
		int n = loc.size ();
		for (int i = 0; i < n; i++) {
			// The cast requires StreetDoorLocation to be a GateLocation; the same object is
			// registered once as a gate and once as an entrance.
			addGateLocation ((GateLocation) loc.get (i));
			addEntranceLocation ((GateLocation) loc.get (i));
		}   								
		
		// cafe
		setCafe (createCafe ());	
		
		// church square
		poisSt = streets.get (4);
		// Second group: the east block's church, both town hall doors and a house, on street 4
		// with car street 3.
		carSt = (CarStreet)streets.get (3);
		
		loc = Arrays.asList (new StreetLocation[] { 
				new StreetDoorLocation (this, landscape.eastBlock.church.door, "church", poisSt, carSt),	
				new StreetDoorLocation (this, landscape.eastBlock.townHall.door, "townHall.door1", poisSt, carSt),
				new StreetDoorLocation (this, landscape.eastBlock.townHall.door2, "townHall.door2", poisSt, carSt),
				new StreetDoorLocation (this, landscape.eastBlock.house2.door, "house2", poisSt, carSt)
		});
		
		n = loc.size ();
		for (int i = 0; i < n; i++) {
			addGateLocation ((GateLocation) loc.get (i));
			addEntranceLocation ((GateLocation) loc.get (i));
		}
		carSt.lanes[0].pois = loc;
	}
	
}
