/*
 * Builds the home scene. doInit assembles sky and land parts and a season book holding balloons,
 * trees, house, fences, ground, horses, birds, snowman, airplanes, garland, pumpkins and an
 * optional egg hunt, and it puts a burdock foreground straight on the land part. A
 * DynamicWindModel created in doInit is shared with an AmbientSoundManager, which exists only when
 * the stage model has a sound manager; doContentPlay and doDispose forward play state and disposal
 * to both. setupScreenshot and setupVideoCapture replace the walking horses with fixed poses
 * placed in vector coordinates multiplied by getVectorScale.
 */
package landscape.ambient;

import app.runtime.DeviceConfig;
import app.runtime.FloatRange2;
import rs.lib.util.GeneralUtils;

import yo.lib.yogl.animals.horse.Horse;
import yo.lib.yogl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.yogl.stage.landscape.LandPart;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.parts.AirCoveredPart;
import yo.lib.yogl.stage.landscape.parts.BirdsPart;
import yo.lib.yogl.stage.landscape.parts.FlowerForegroundPart;
import yo.lib.yogl.stage.landscape.parts.SnowmanPart;
import yo.lib.yogl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;
import yo.lib.yogl.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.yogl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.yogl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.yogl.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.yogl.stage.landscape.parts.horse.WalkingHorsePart;
import yo.lib.yogl.stage.sky.ClassicSkyPart;
import yo.lib.yogl.stage.util.DynamicWindModel;

/**
 * Home landscape.
 */
public class HomeLandscape extends Landscape {
/**
 * Land distance passed to the birds part.
 */
private static float landDistance = 600;


/**
 * Kept public together with foregroundPart and balloonsPart below; each is assigned once in
 * doInit.
 */
public LocationSession housePart;

public FlowerForegroundPart foregroundPart;

public BalloonsPart balloonsPart;

/**
 * Null when the stage model has no sound manager, which is why doContentPlay and doDispose check
 * it first.
 */
private AmbientSoundManager soundController;
private DynamicWindModel windModel;

/**
 * Held so setupScreenshot and setupVideoCapture can replace its horses; it is set in doInit, so
 * those methods need doInit to have run.
 */
private WalkingHorsesArrangement horsesPart;

public HomeLandscape () {
	setParallaxFocalLength(1f);
	setParallaxDistanceToLand(500f);

}
@Override
protected void doContentPlay(boolean play) {
	super.doContentPlay(play);
	// windModel is created in doInit, so play changes are expected only after init.
	windModel.setPlay(play);
	if (soundController != null)
		soundController.setPlay(play);
}

@Override
protected void doDispose() {
	// The wind model is disposed and cleared first, then the sound manager, and the base disposal
	// runs last.
	windModel.dispose();
	windModel = null;
	if (soundController != null)
		soundController.dispose();
	super.doDispose();
}

@Override
protected void doInit () {
	mySkyPart = new ClassicSkyPart("sky");
	myRootPart.add(mySkyPart);

	myLandPart = new LandPart("land");
	myRootPart.add(myLandPart);

	SpriteTreeSeasonBook seasonBook = new SpriteTreeSeasonBook("seasonBook");
	myLandPart.add(seasonBook);
	// The season book is both a child of the land part and registered as its seasonBook field;
	// most parts below are added to it rather than directly to the land part.
	myLandPart.seasonBook = seasonBook;

	windModel = new DynamicWindModel();
	windModel.setStageModel(getStageModel());
	// Starts in the landscape's current play state, because doContentPlay only forwards later
	// changes.
	windModel.setPlay(myIsContentPlay);
	
	BalloonsPart part = new BalloonsPart("balloons", "trees_mc");
	// The ground level is 855 in vector units, scaled to screen; with a vector scale of 2 it
	// becomes 1710.
	part.setGroundLevel(855 * getVectorScale());
	seasonBook.add(part);
	balloonsPart = part;

	// ground trees
	GroundTreesPart groundTreesPart = new GroundTreesPart();
	seasonBook.add(groundTreesPart);

	// single tree
	SingleTreePart singleTreePart = new SingleTreePart("singleTreeContainer_mc");
	singleTreePart.setParallaxDistance(500);
	seasonBook.add(singleTreePart);

	// house
	LocationSession sessionPart = new LocationSession("house_mc");
	// The house, trees, distant fence and garland all use LocationSession.PARALLAX_DISTANCE, so
	// they shift together under parallax.
	sessionPart.setParallaxDistance(LocationSession.PARALLAX_DISTANCE);
	seasonBook.add(sessionPart);
	housePart = sessionPart;

	// trees part
	StaticObjectPart treesPart = new StaticObjectPart("trees_mc", LocationSession.PARALLAX_DISTANCE);
	treesPart.setParallaxDistance(LocationSession.PARALLAX_DISTANCE);
	treesPart.snowInWinter = true;
	seasonBook.add(treesPart);

	// distant fence part
	StaticObjectPart distFencePart = new StaticObjectPart("distantFence_mc", LocationSession.PARALLAX_DISTANCE);
	distFencePart.setParallaxDistance(LocationSession.PARALLAX_DISTANCE);
	seasonBook.add(distFencePart);

	// ground part
	AirCoveredPart groundPart = new AirCoveredPart("ground_mc", 50, 1000);
	// Placed at distance 5000 but given parallax distance 500, the same as the single tree,
	// horses, snowman and pumpkins.
	groundPart.setDistance(5000);
	groundPart.setParallaxDistance(500);
	seasonBook.add(groundPart);
	groundPart.snowInWinter = true;

	// horses part
	WalkingHorsesArrangement horsesPart = new WalkingHorsesArrangement("horses");
	horsesPart.setDistance(500);
	horsesPart.setParallaxDistance(500);
	seasonBook.add(horsesPart);
	this.horsesPart = horsesPart;

	// foreground
	FlowerForegroundPart myForegroundPart = new FlowerForegroundPart("foreground");
	// Assets come from the burdocks folder under the stage model's clip directory; this part goes
	// onto the land part, not into the season book.
	myForegroundPart.assetsDir = getStageModel().clipDir + "/stage/foreground/burdocks";
	myForegroundPart.setParallaxDistance(300);
	myLandPart.add(myForegroundPart);
	foregroundPart = myForegroundPart;

	// birds
	BirdsPart birdsPart = new BirdsPart(landDistance, "birds", "trees_mc");
	birdsPart.birdType = "crow";
	birdsPart.setVectorHeight(125);
	seasonBook.add(birdsPart);

	// snowman
	SnowmanPart snowmanPart = new SnowmanPart("snowman");
	// The snowman at vector (330, 930) and the pumpkins at (320, 928) sit almost on the same spot.
	snowmanPart.vectorX = 330;
	snowmanPart.vectorY = 930;
	seasonBook.add(snowmanPart);
	snowmanPart.setParallaxDistance(500);

	// airplanes
	AirplanesPart airplanesPart = new AirplanesPart();
	airplanesPart.yRange = new FloatRange2(550, 750);
	airplanesPart.distanceRange = new FloatRange2(1200, 2000);
	seasonBook.add(airplanesPart);
	
	// garland
	GarlandPart garlandPart = new GarlandPart("garland_mc");
	garlandPart.setParallaxDistance(LocationSession.PARALLAX_DISTANCE);
	seasonBook.add(garlandPart);

	// pumpkins
	HalloweenPumpkinPart pumpkinPart = new HalloweenPumpkinPart(1000);
	pumpkinPart.setParallaxDistance(500);
	pumpkinPart.x = 320;
	pumpkinPart.y = 928;
	pumpkinPart.scaleRadiusPercent = .1f;
	pumpkinPart.identityScale = .75f;
	seasonBook.add(pumpkinPart);

	// egg hunt part
	if (getStageModel().eggHuntModel.isEnabled()) {
		EggHuntPart eggHuntPart = new EggHuntPart();
		seasonBook.add(eggHuntPart);
	}

	// sound part
	if (getStageModel().soundManager != null) {
		soundController = new AmbientSoundManager(getStageModel(), windModel);
		soundController.setPlay(myIsContentPlay);
		soundController.start();
	}
}
@Override
public void setupScreenshot (String type) {
	// Takes the first walking area, the left strip from 0 to 320 that
	// WalkingHorsesArrangement.doStart builds, so the horses part must have started.
	HorseWalkingArea area = horsesPart.areas.get(0);
	// Clears the existing horses from the content container before the posed horses are added.
	horsesPart.getContentContainer().removeChildren();


	// Tablets get their own positions and return early; in both branches any type other than "0"
	// or "1", including null, leaves no horses at all.
	if (DeviceConfig.isTablet) {
		if (GeneralUtils.equalsNullSafe(type, "0")) {
			WalkingHorsePart part = horsesPart.createHorsePart(0, area);
			horsesPart.add(part);
			Horse horse = part.getHorse();
			horse.getTrackStack().play("start_walk_head_down_left").next();
			// Positions are vector units scaled to screen; for example, 82.089554 with a vector
			// scale of 2 puts the horse at x 164.18.
			horse.setX(82.089554f * getVectorScale());
			horse.setY(860.44775f * getVectorScale());

			part = horsesPart.createHorsePart(1, area);
			horsesPart.add(part);
			horse = part.getHorse();
			// The track is reset and then sought to 11, so the pose does not depend on where the
			// track stood before.
			horse.getTrackStack().play("start_walk_left").reset().seek(11);
			horse.setDirection(1);
			horse.setX(820.8955f * getVectorScale());
			horse.setY(860.44775f * getVectorScale());

			part = horsesPart.createHorsePart(1, area);
			horsesPart.add(part);
			horse = part.getHorse();
			horse.getTrackStack().play("graze_left");
			horse.setDirection(1);
			horse.setX(671.6418f * getVectorScale());
			horse.setY(895.52234f * getVectorScale());
			// Multiplies the horse's current scale, here making it 1.5 times larger than created.
			horse.setScale(horse.getScale() * 1.5f);
		}
		else if (GeneralUtils.equalsNullSafe(type, "1")) {
			WalkingHorsePart part = horsesPart.createHorsePart(0, area);
			horsesPart.add(part);
			Horse horse = part.getHorse();
			horse.getTrackStack().play("start_walk_head_down_left").next();
			horse.setX(320.8955f * getVectorScale());
			horse.setY(869.40295f * getVectorScale());

			part = horsesPart.createHorsePart(1, area);
			horsesPart.add(part);
			horse = part.getHorse();
			horse.getTrackStack().play("graze_left");
			horse.setX(82.089554f * getVectorScale());
			horse.setY(873.1343f * getVectorScale());
			horse.setScale(horse.getScale() * 1.3f);

			part = horsesPart.createHorsePart(1, area);
			horsesPart.add(part);
			horse = part.getHorse();
			horse.getTrackStack().play("graze_left");
			horse.setDirection(1);
			horse.setX(783.5821f * getVectorScale());
			horse.setY(860.44775f * getVectorScale());
		}

		return;
	}

	// Non-tablet layouts: type "1" differs from "0" only in the first horse's position and the
	// third horse's direction, 2 instead of 1.
	if (GeneralUtils.equalsNullSafe(type, "0")) {
		WalkingHorsePart part = horsesPart.createHorsePart(0, area);
		horsesPart.add(part);
		Horse horse = part.getHorse();
		horse.getTrackStack().play("start_walk_head_down_left").next();
		horse.setX(253.73134f * getVectorScale());
		horse.setY(865.67163f * getVectorScale());

		part = horsesPart.createHorsePart(1, area);
		horsesPart.add(part);
		horse = part.getHorse();
		horse.getTrackStack().play("start_walk_left").reset().seek(11);
		horse.setDirection(1);
		horse.setX(708.9552f * getVectorScale());
		horse.setY(860.44775f * getVectorScale());
		horse.setScale(horse.getScale() * 0.9f);

		part = horsesPart.createHorsePart(1, area);
		horsesPart.add(part);
		horse = part.getHorse();
		horse.getTrackStack().play("graze_left");
		horse.setDirection(1);
		horse.setX(634.32837f * getVectorScale());
		horse.setY(880.597f * getVectorScale());
		horse.setScale(horse.getScale() * 1.1f);
	}
	else if (GeneralUtils.equalsNullSafe(type, "1")) {
		WalkingHorsePart part = horsesPart.createHorsePart(0, area);
		horsesPart.add(part);
		Horse horse = part.getHorse();
		horse.getTrackStack().play("start_walk_head_down_left").next();
		horse.setX(320.8955f * getVectorScale());
		horse.setY(869.40295f * getVectorScale());

		part = horsesPart.createHorsePart(1, area);
		horsesPart.add(part);
		horse = part.getHorse();
		horse.getTrackStack().play("start_walk_left").reset().seek(11);
		horse.setDirection(1);
		horse.setX(708.9552f * getVectorScale());
		horse.setY(860.44775f * getVectorScale());
		horse.setScale(horse.getScale() * 0.9f);

		part = horsesPart.createHorsePart(1, area);
		horsesPart.add(part);
		horse = part.getHorse();
		horse.getTrackStack().play("graze_left");
		horse.setDirection(2);
		horse.setX(634.32837f * getVectorScale());
		horse.setY(880.597f * getVectorScale());
		horse.setScale(horse.getScale() * 1.1f);
	}
}

@Override
public void setupVideoCapture(String type) {
	HorseWalkingArea area = horsesPart.areas.get(0);
	// Clears with removeAll on the part, unlike setupScreenshot. The two horses below then take
	// the same tracks and positions as the first two tablet type "0" horses.
	horsesPart.removeAll();

	WalkingHorsePart part = horsesPart.createHorsePart(0, area);
	horsesPart.add(part);
	Horse horse = part.getHorse();
	horse.getTrackStack().play("start_walk_head_down_left").next();
	horse.setX(82.089554f * getVectorScale());
	horse.setY(860.44775f * getVectorScale());
	part.browse();

	part = horsesPart.createHorsePart(1, area);
	horsesPart.add(part);
	horse = part.getHorse();
	horse.getTrackStack().play("start_walk_left").reset().seek(11);
	horse.setDirection(1);
	horse.setX(820.8955f * getVectorScale());
	horse.setY(860.44775f * getVectorScale());
	part.browse();
}

}
