/*
 * Spawns motorbikes with riders through the spawn hooks of AbstractStreetSpawnController, setting
 * the inherited delay range to 5 000–120 000. Each spawn picks a Vespa or a Harley by weighted
 * chance. It builds the bike with a seated, shadowless, non-interactive driver and sometimes a
 * female passenger, then places and starts it. Spawning is allowed only between 7 and 24 local
 * hours and outside winter.
 */
package yo.lib.yogl.town.street;

import dragonBones.Armature;

import app.runtime.FloatRange2;

import rs.lib.util.RandomUtils;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.town.Vehicle;
import yo.lib.yogl.town.man.ClassicCreatureFactory;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.ManBody;
import yo.lib.yogl.town.man.ManColor;
import yo.lib.yogl.town.man.NewMan;
import yo.lib.yogl.town.man.NewManBody;
import yo.lib.yogl.town.motorbike.Harley;
import yo.lib.yogl.town.motorbike.Motorbike;
import yo.lib.yogl.town.motorbike.Vespa;

public class MotorbikesController extends AbstractStreetSpawnController {
	
	private static final FloatRange2 DELAY_RANGE = new FloatRange2(5000, 120000);
	/**
	 * This counter numbers the bike types during class initialisation: VESPA gets 0 and HARLEY 1,
	 * leaving COUNT at 2. It must be declared before them. The instance field probabilities is
	 * sized after they run.
	 */
	private static int COUNT = 0;
	
	public static final int VESPA = COUNT++;
	public static final int HARLEY = COUNT++;

	/**
	 * Weights are indexed by type constant and passed to randomWeightedIndex. With 0.9 and 0.1,
	 * about nine bikes in ten are Vespas.
	 */
	public float[] probabilities = new float[COUNT];
	
	
	public MotorbikesController(StreetLife streetLife) {
		super(streetLife);
		myDelayRange = DELAY_RANGE;
		probabilities[VESPA] = 0.9f;
		probabilities[HARLEY] = 0.1f;
	}
	
	private Motorbike randomiseHarley() {
		Harley h = new Harley(myHost);
		h.randomise();
		// The bike starts at its preferred speed.
		h.xSpeed = h.getPreferredSpeed();
		
		// The driver shares the bike's z, cannot be tapped or shown big and casts no shadow. His
		// role is set before randomise().
		Man man = (Man) ClassicCreatureFactory.create(myHost.getCreatureContext(), "new_man");
		NewManBody body = (NewManBody) man.getBody();
		man.setInteractive(false);
		man.canBeBig = false;
		man.setProjector(null); // no shadows
		man.setZ(h.getZ());
		man.role = NewMan.BIKER;
		man.randomise();
		// The sit armature is held on the "harley_driver" frame, with the right arm and leg bones
		// hidden.
		Armature a = man.getBody().selectArmature(ManBody.SIT_ARMATURE);
		a.getAnimation().gotoAndStop("harley_driver");
		a.findBone("ShoulderRight").setVisible(false);
		a.findBone("ForearmRight").setVisible(false);
		a.findBone("ThighRight").setVisible(false);
		a.findBone("LegRight").setVisible(false);
		h.selectDriver(man);
		
		float ft = myHost.getLandscape().getStageModel().getWeather().feelsLikeTemperature.safeValue;
		// A passenger appears only on warm days, with a 25% chance when the feels-like temperature
		// is above 18. At 18 or below there is never one.
		if (Math.random() < 0.25 && ft > 18) {
			Man passenger = (Man) ClassicCreatureFactory.create(myHost.getCreatureContext(), "woman");
			ManBody passengerBody = (ManBody)passenger.getBody();
			passenger.setInteractive(false);
			passenger.canBeBig = false;
			passenger.setProjector(null); // no shadows
			passenger.setZ(h.getZ());
			// When the driver has black skin, the passenger gets the same tone with 70% chance,
			// set before randomise().
			if (body.skinTone == ManColor.SKIN_BLACK && Math.random() < 0.7) passengerBody.skinTone = ManColor.SKIN_BLACK;
			passenger.randomise();
			a = passenger.getBody().selectArmature(ManBody.SIT_ARMATURE);
			a.getAnimation().gotoAndStop("harley_passenger");
			h.selectPassenger(passenger);
		}
		return h;
	}

	private Motorbike randomiseVespa() {
		Vespa v = new Vespa(myHost);
		v.randomise();
		v.xSpeed = v.getPreferredSpeed();
		
		Man man = (Man) ClassicCreatureFactory.create(myHost.getCreatureContext(), "new_man");
		NewManBody body = (NewManBody) man.getBody();
		man.setInteractive(false);
		man.canBeBig = false;
		man.setProjector(null); // no shadows
		man.setZ(v.getZ());
		
		// Half of drivers get a helmet. It has a visor with 50% chance, otherwise glass with 50%,
		// and in 70% of cases hatColor takes the bike's colour.
		if (Math.random() < 0.5) {
			body.selectHelmet();
			body.helmetVisor = Math.random() < 0.5;
			if (!body.helmetVisor) body.helmetGlass = Math.random() < 0.5;
			if (Math.random() < 0.7) body.hatColor = v.getColor();
		}
		man.randomise();
		Armature a = man.getBody().selectArmature(ManBody.SIT_ARMATURE);
		a.getAnimation().gotoAndStop("vespa_driver");
		// Only the right shoulder and forearm are hidden here, fewer bones than on the Harley
		// driver.
		a.findBone("ShoulderRight").setVisible(false);
		a.findBone("ForearmRight").setVisible(false);
		v.selectDriver(man);
		
		float mirror = man.getScaleX();
		// A Vespa passenger appears with 50% chance, whatever the temperature.
		if (Math.random() < 0.5) {
			Man passenger = (Man) ClassicCreatureFactory.create(myHost.getCreatureContext(), "woman");
			ManBody passengerBody = (ManBody)passenger.getBody();
			passenger.setInteractive(false);
			passenger.canBeBig = false;
			passenger.setProjector(null); // no shadows
			passenger.setZ(v.getZ());
			if (body.skinTone == ManColor.SKIN_BLACK && Math.random() < 0.7) passengerBody.skinTone = ManColor.SKIN_BLACK;
			
			// The passenger is likelier to wear a helmet when the driver has one: 80% instead of
			// 50%.
			float chance = body.hasHelmet() ? 0.8f : 0.5f;
			if (Math.random() < chance) {
				passengerBody.selectHelmet();
				passengerBody.helmetVisor = Math.random() < 0.5;
				if (!passengerBody.helmetVisor) passengerBody.helmetGlass = Math.random() < 0.5;
				if (Math.random() < 0.7) passengerBody.hatColor = v.getColor();
			}
			
			passenger.randomise();
			a = passenger.getBody().selectArmature(ManBody.SIT_ARMATURE);
			a.getAnimation().gotoAndStop("vespa_passenger");
			v.selectPassenger(passenger);
		}

		return v;
	}


	@Override
	protected boolean doCanSpawn() {
		// Hours must lie strictly between 7 and 24, so 7.0 is refused and 7.5 allowed.
		float h = myHost.stageModel.moment.getLocalRealHour();
		String season = myHost.stageModel.getDay().getSeasonId();
		return h > 7 && h < 24 && season != SeasonMap.SEASON_WINTER;
	}


	@Override
	protected int doProvideSaturateCount() {
		// Returns 1 with 10% chance, else 0.
		return (float) Math.random() < 0.1 ? 1 : 0;
	}
	

	@Override
	protected void doSpawn(boolean isRepeat) {
		// Any index other than HARLEY yields a Vespa in randomise().
		int i = RandomUtils.randomWeightedIndex(probabilities);
		Vehicle car = randomise(i);
		car.randomiseLocation(isRepeat);
		car.start();
	}


	public Motorbike randomise(int which) {
		if (which == HARLEY) {
			return randomiseHarley();
		}
		else return randomiseVespa();
	}
}
