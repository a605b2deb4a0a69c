/*
 * Defines a creature drawn with a dragonBones armature from the cat factory. Taps play a sound and
 * are passed on to the running CatBrowseScript. tick advances the armature animation before the
 * base creature tick.
 */
package yo.lib.yogl.town.cat;

import dragonBones.ArmatureFactory;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.display.TouchInputEvent;

import yo.lib.yogl.town.creature.Creature;
import yo.lib.yogl.town.creature.CreatureContext;

public class Cat extends Creature {
	
	public static final float ANIMATION_SPEED = 20f;
	/**
	 * Minimum and maximum cat speeds, multiplied by the creature's vectorScale wherever
	 * CatBrowseScript uses them.
	 */
	public static final FloatRange2 SPEED_RANGE = new FloatRange2(0.02f, 0.12f);

	public static final float VECTOR_SCALE = 0.5f;
	public static final float ACCELERATION = 0.0002f;
	public static final float REGULAR_SPEED = 0.04f;
	
	public Cat(CreatureContext ctx) {
		super(ctx);
		// The counter is static on Creature, so every creature that uses it gets a distinct
		// suffix.
		name = "cat-" + Creature.ourNameCounter;
		Creature.ourNameCounter++;

		ArmatureFactory armatureFactory =  ctx.getArmatureFactoryCollection().getFactory("cat");
		myBody =  new CatBody(this, armatureFactory);
		tapSoundNames = new String[]{"cat-01"};

	}

	@Override
	protected void doDispose() {
		super.doDispose();
		
	}

	@Override
	protected void doTap(TouchInputEvent event) {
		makeTapSound();
		// Only a CatBrowseScript knows how to react to taps; with any other script the tap is only
		// logged as an error.
		if(myScript instanceof CatBrowseScript){
			((CatBrowseScript)myScript).tapped();
		}
		else {
			AppLog.error("Cat.onMouseDown() Not a browse script");
		}
	}
	
	public CatBody getCatBody(){
		return (CatBody)myBody;
	}

	public void randomise(){
		getCatBody().randomise();
	}

	@Override
	public void tick(float dt) {
		if(isDisposed())return;
		// For example, dt of 16 becomes 0.016, which is what advanceTime receives.
		float dtSec = dt/1000f;
		
		// The animation only advances while the body is playing.
		if(myBody.isPlay()){
			myBody.advanceTime(dtSec); //for dragonBones
		}
		super.tick(dt);
	}
}
