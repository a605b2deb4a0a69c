/*
 * Builds the valley scene. doInit puts a sky and a land part under the root, then fills a season
 * book under the land with static sprites, animated parts and effects. Each is placed at a
 * parallax distance. The part also owns a wind model shared with the fir forest and the sound
 * controller. Play state is passed on to both, and both are disposed together. doInit must run
 * before play or dispose, because those calls use the wind model directly.
 */
package scenery.landscape;

import app.landscape.parts.NightLightsPart;
import app.runtime.FloatRange2;

import yo.lib.sound.ValleySoundController;
import yo.lib.yogl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.yogl.stage.landscape.LandPart;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.BirdsPart;
import yo.lib.yogl.stage.landscape.parts.SnowmanPart;
import yo.lib.yogl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;
import yo.lib.yogl.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.yogl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.yogl.stage.sky.ClassicSkyPart;
import yo.lib.yogl.stage.util.DynamicWindModel;

public class ValleyLandscape extends Landscape {

	private DynamicWindModel windModel;
	
	private ValleySoundController soundController;

	public ValleyLandscape() {
		// 1200 is the distance most land sprites below also use.
		setParallaxDistanceToLand(1200);
	}

	/**
	 * Returns null before doInit and after doDispose.
	 */
	public DynamicWindModel getWindModel() {
		return windModel;
	}
	
	@Override
	protected void doContentPlay(boolean value) {
		super.doContentPlay(value);
		windModel.setPlay(value);
		// The sound controller exists only when a sound manager was present at init.
		if(soundController != null){
			soundController.setPlay(value);
		}
	}

	@Override
	protected void doDispose() {
		// The landscape's own resources are released before the base class tears down the rest.
		windModel.dispose();
		windModel = null;
		if(soundController != null){
			soundController.dispose();
			soundController = null;
		}
		super.doDispose();
	}

	@Override
	protected void doInit() {
		mySkyPart = new ClassicSkyPart("sky");
		myRootPart.add(mySkyPart);

		myLandPart = new LandPart("land");
		myRootPart.add(myLandPart);
		
		SpriteTreeSeasonBook seasonBook = new SpriteTreeSeasonBook("seasonBook");
		// The season book holds every scenery part below, so they switch sprites with the season.
		seasonBook.setServerResidenceForNativeLandscape(this, 0);
		myLandPart.add(seasonBook);
		myLandPart.seasonBook = seasonBook;
		
		// Created before any part that reads it. FirForestPart gets it through getWindModel when
		// it attaches.
		windModel = new DynamicWindModel();
		windModel.setStageModel(getStageModel());
		windModel.setPlay(isPlay());
		
		float d0 = 50;
		// The second StaticObjectPart argument is a per-sprite distance, separate from the
		// parallax distance set afterwards.
		StaticObjectPart o0 = new StaticObjectPart("front", d0);
		o0.snowInWinter = true;
		o0.setParallaxDistance(1000);
		seasonBook.add(o0);
		
		FirForestPart f01 = new FirForestPart();
		f01.setParallaxDistance(1000);
		seasonBook.add(f01);
		
		float d = 50;
		StaticObjectPart o = new StaticObjectPart("stump", d);
		o.snowInWinter = true;
		o.setParallaxDistance(1000);
		seasonBook.add(o);
		
		float d1 = 500;
		StaticObjectPart o1 = new StaticObjectPart("hillLeft", d1);
		o1.snowInWinter = true;
		o1.setParallaxDistance(1200);
		seasonBook.add(o1);
		
		float d1a = 400;
		StaticObjectPart o11 = new StaticObjectPart("haystack1", d1a);
		seasonBook.add(o11);
		o11.setParallaxDistance(1200);
		
		float d1b = 400;
		StaticObjectPart o12 = new StaticObjectPart("haystack2", d1b);
		seasonBook.add(o12);
		o12.setParallaxDistance(1200);
		
		float d1d = 350;
		StaticObjectPart o13 = new StaticObjectPart("fence", d1d);
		seasonBook.add(o13);
		o13.setParallaxDistance(1200);
		
		SheepPart sp = new SheepPart();
		seasonBook.add(sp);
		sp.setParallaxDistance(1500);
		
		float d1f = 450;
		StaticObjectPart o14 = new StaticObjectPart("barn", d1f);
		seasonBook.add(o14);
		o14.setParallaxDistance(1200);
		
		float d1g = 450;
		// The windmill part owns the "windMill" child that EggHuntPart places its egg on.
		WindMillPart obj = new WindMillPart("windMill", d1g);
		seasonBook.add(obj);
		obj.setParallaxDistance(1200);
		
		float db = 1500;
		StaticObjectPart ob = new StaticObjectPart("bridge", db);
		ob.snowInWinter = true;
		seasonBook.add(ob);
		ob.setParallaxDistance(1200);
		
		float dc = 1500;
		StaticObjectPart oc = new StaticObjectPart("bridgeShadow", dc);
		oc.snowInWinter = true;
		seasonBook.add(oc);
		oc.setParallaxDistance(1200);
		
		RiverPart water = new RiverPart();
		seasonBook.add(water);
		water.setParallaxDistance(1200);
		
		float dh = 400;
		StaticObjectPart oh = new StaticObjectPart("riverBushRight", dh);
		oh.snowInWinter = true;
		oh.setParallaxDistance(1200);
		seasonBook.add(oh);
		
		float dd = 1000;
		StaticObjectPart od = new StaticObjectPart("riverBushLeft", dd);
		od.snowInWinter = true;
		od.setParallaxDistance(1200);
		seasonBook.add(od);

		// birds ---------------------------------------------------------------------------
		float bh = 600;
		// Birds are tied to the "hillLeft" sprite added above.
		BirdsPart bsp = new BirdsPart(bh, "birds", "hillLeft");
		seasonBook.add(bsp);
		// This sets the parallax distance of riverBushLeft, not of the birds part.
		od.setParallaxDistance(1500);
		bsp.setVectorHeight(500);
		//----------------------------------------------------------------------------------
		

		float de = 1500;
		StaticObjectPart oe = new StaticObjectPart("villageHill", de);
		oe.snowInWinter = true;
		oe.setParallaxDistance(1500);
		seasonBook.add(oe);
		
		// Village night lights sit at the same parallax distance as the village hill.
		LandscapePart vill = new NightLightsPart("village");
		vill.setParallaxDistance(1500);
		seasonBook.add(vill);
		
		float df = 2000;
		StaticObjectPart of = new StaticObjectPart("woodland", df);
		of.snowInWinter = true;
		of.setParallaxDistance(1500);
		seasonBook.add(of);
		
		float dg = 1000;
		StaticObjectPart og = new StaticObjectPart("hillRight", dg);
		og.snowInWinter = true;
		og.setParallaxDistance(1200);
		seasonBook.add(og);
		
		float dj = 1000;
		StaticObjectPart oj = new StaticObjectPart("hillRightFrontForest", dj);
		oj.snowInWinter = true;
		oj.setParallaxDistance(1200);
		seasonBook.add(oj);
		
		float dk = 1800;
		StaticObjectPart ok = new StaticObjectPart("hillRightBackForest", dk);
		ok.snowInWinter = true;
		ok.setParallaxDistance(1200);
		seasonBook.add(ok);
		//----------------------------------------------------------------------------------

		FirTreesPart firTrees = new FirTreesPart();
		// The nine fir sprites from FirTreesPart share one parallax distance.
		firTrees.setParallaxDistance(1200);
		seasonBook.add(firTrees);
		
		SnowmanPart snowman = new SnowmanPart("snowman");
		snowman.vectorX = 250;
		snowman.vectorY = 950;
		snowman.setParallaxDistance(1000);
		seasonBook.add(snowman);

		// airplanes ---------------------------------------------------------------------------
		AirplanesPart airplanes = new AirplanesPart();
		// Airplanes appear between screen y 400 and 820, at distances 350 to 1100, and are at
		// scale 0.1 at distance 1000.
		airplanes.identityDistance = 1000f;
		airplanes.identityScale = 0.1f;
		airplanes.yRange = new FloatRange2(400f, 820f);
		airplanes.distanceRange = new FloatRange2(350, 1100);
		seasonBook.add(airplanes);
		//----------------------------------------------------------------------------------

		BalloonsPart bal = new BalloonsPart("balloons", "hillRight");
		// Balloons spawn relative to "hillRight" and use BalloonXRandomizer for fiesta x
		// positions.
		bal.fiestaSpawnScreenXRandomizer = new BalloonXRandomizer(this, bal);
		float vs = getVectorScale();
		// With vector scale 1 the ground is at 890.
		bal.setGroundLevel(890 * vs);
		bal.setParallaxDistance(1500);
		seasonBook.add(bal);

		LandscapePart mountains = new MountainsPart();
		seasonBook.add(mountains);
		mountains.setParallaxDistance(2000);

		float pumpkin_r = 50;
		HalloweenPumpkinPart pumpkin = new HalloweenPumpkinPart(pumpkin_r);
		pumpkin.setParallaxDistance(1000);
		pumpkin.x = 240;
		pumpkin.y = 954;
		pumpkin.scaleRadiusPercent = 0.1f;
		pumpkin.identityScale = 1;
		seasonBook.add(pumpkin);
		
		// The egg hunt is added only when enabled, so the windmill egg is absent otherwise.
		if(getStageModel().eggHuntModel.isEnabled()){
			EggHuntPart eggHunt = new EggHuntPart();
			seasonBook.add(eggHunt);
		}
		
		// Without a sound manager there is no sound controller, and the play and dispose hooks
		// skip it.
		if(getStageModel().soundManager != null){
			soundController = new ValleySoundController(getStageModel(), windModel);
			soundController.setPlay(isPlay());
			soundController.start();
		}

	}
}
