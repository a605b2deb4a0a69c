/*
 * A dog creature whose body is built from the "dog" armature factory. It gets a unique name from
 * the shared creature counter. A tap plays one of four sounds at reduced volume. tick advances the
 * armature only while the body is playing, then runs the base tick.
 */
package yo.lib.yogl.town.dog;

import dragonBones.ArmatureFactory;

import app.display.TouchInputEvent;

import yo.lib.yogl.town.creature.Creature;
import yo.lib.yogl.town.creature.CreatureContext;

public class Dog extends Creature {
	public static final float ANIMATION_SPEED = 20;
	public static final float VECTOR_SCALE = 35e-2f;
	
	public Dog(CreatureContext context) {
		super(context);
		ArmatureFactory factory = context.getArmatureFactoryCollection().getFactory("dog");
		name = "dog-" + Creature.ourNameCounter;
		Creature.ourNameCounter++;
		myBody = new DogBody(this, factory);
		tapSoundNames = new String[]{"dog-05", "dog-06", "dog-07", "dog-08"};
		tapVolumeFactor = 0.2f;
	}
	
	@Override
	protected void doDispose() {
		super.doDispose();
	}
	
	@Override
	protected void doTap(TouchInputEvent e) {
		makeTapSound();
	}
	
	public DogBody getDogBody() {
		return (DogBody) myBody;
	}
	
	public void randomise() {
		DogBody body = getDogBody();
		body.randomise();
	}
	
	@Override
	public void tick(float delta) {
		if (isDisposed()) return;
		// Divides by 1000, so a delta of 16 gives the armature 0.016.
		float dt = delta / 1e3f;
		if (myBody.isPlay()) myBody.advanceTime(dt);
		super.tick(delta);
	}
	
}
