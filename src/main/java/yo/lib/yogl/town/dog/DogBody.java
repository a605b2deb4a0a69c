/*
 * Armature body for the dog. The first instance builds a shared table of two colour styles.
 * randomise picks the colour from that table. buildArmature mirrors each armature horizontally,
 * and for the Profile armature it tints the body and twelve leg bones with that colour, so
 * randomise should run before the armature is built.
 */
package yo.lib.yogl.town.dog;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;

import app.display.DisplayObject;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.creature.ArmatureBody;

public class DogBody extends ArmatureBody {
	public final static String SIT = "Sit";
	private static DogStyle[] ourStyles;

	public final static String[] ARMATURE_NAMES = new String[] {"Profile"};
	
	/**
	 * Each static style constant takes the current count and then raises it, giving WHITE 0, BLACK
	 * 1 and a count of 2. This works only while STYLE_COUNT is declared above them.
	 */
	private static int STYLE_COUNT = 0;
	private final static int WHITE = STYLE_COUNT++;
	private final static int BLACK = STYLE_COUNT++;
	
	public int color = -1;
	public DogBody(Dog dog, ArmatureFactory factory) {
		super(dog, factory);
		// Built once by the first instance and shared by all later ones.
		if (ourStyles == null) {
			ourStyles = new DogStyle[STYLE_COUNT];
			ourStyles[WHITE] = new DogStyle(0xeeeeee);
			ourStyles[BLACK] = new DogStyle(0x303030);
		}
	}
	
	private void updateProfile(Armature armature) {
		updateProfileJoint(armature, "BodyAll");
		updateProfileJoint(armature, "L11");
		updateProfileJoint(armature, "L12");
		updateProfileJoint(armature, "L13");
		updateProfileJoint(armature, "L21");
		updateProfileJoint(armature, "L22");
		updateProfileJoint(armature, "L23");
		updateProfileJoint(armature, "L31");
		updateProfileJoint(armature, "L32");
		updateProfileJoint(armature, "L33");
		updateProfileJoint(armature, "L41");
		updateProfileJoint(armature, "L42");
		updateProfileJoint(armature, "L43");
	}

	private void updateProfileJoint(Armature armature, String name) {
		DisplayObject dob = armature.findBone(name).getDisplay();
		dob.setColorLight(color);
	}


	private void updateStaticPose(Armature armature) {
		DisplayObject d = armature.findBone("body").getDisplay();
	}

	@Override
	public Armature buildArmature(String name) {
		Armature armature = myArmatureFactory.buildArmature(name);
		DisplayObject d = armature.getDisplay();
		// Negating the horizontal scale mirrors the whole armature.
		d.setScaleX(d.getScaleX() * -1);
		if (name == "Profile") updateProfile(armature);
		return armature;
	}

	public void randomise() {
		DogStyle style = (DogStyle) RandomUtils.pickObject(ourStyles);
		// Only the first call sets the colour; later calls keep it.
		if (color == -1) color = style.color;
	}
	
}
