/*
 * Dresses a grown-up. randomise picks warmth from the feels-like temperature and then hair, coat,
 * shirt and shoe colours. buildArmature applies them to the Head, Body and Leg bones of the built
 * armature. Subclasses supply coat colours and may change the head through updateHead, so
 * randomise must run before buildArmature.
 */
package yo.lib.yogl.town.man;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;
import dragonBones.Bone;

import app.color.ColorUtil;
import app.display.DisplayContainer;

/**
 * Dressing shared by grown-ups: hair, coat and shoes picked for the felt temperature, drawn onto
 * the armature's Head, Body and Leg bones.
 */
abstract class AdultBody extends ManBody {
	protected boolean myIsWarm;

	AdultBody(Man man, ArmatureFactory factory) {
		super(man, factory);
	}

	@Override
	public void randomise() {
		super.randomise();
		float temperature = myMan.getWeather().feelsLikeTemperature.safeValue;
		// Above 18 degrees felt counts as warm; at exactly 18 it does not.
		myIsWarm = temperature > 18;
		hairColor = ColorUtil.pickRandom(ManColor.HAIR);
		// When warm, the coat colour comes from the summer costume list instead of the subclass's
		// coat list.
		coatColor = ColorUtil.pickRandom(myIsWarm ? ManColor.SUMMER_COSTUME : coatColors());
		shirtColor = ColorUtil.pickRandom(ManColor.SUMMER_COSTUME);
		shoeColor = ColorUtil.pickRandom(ManColor.SNEAKERS);
	}

	protected abstract int[] coatColors();

	@Override
	public Armature buildArmature(String name) {
		Armature armature = super.buildArmature(name);
		if (armature == null) return null;
		DisplayContainer head = boneContainer(armature, "Head");
		if (head != null) {
			childWithLight(true, head, "skin", skinTone);
			childWithColor(true, head, "hair", hairColor);
			updateHead(head);
		}
		DisplayContainer body = boneContainer(armature, "Body");
		if (body != null) {
			// The first argument is true for the coat only when it is not warm, and a warm shirt
			// wears the coat colour.
			childWithLight(!myIsWarm, body, "coat", coatColor);
			childWithLight(true, body, "shirt", myIsWarm ? coatColor : shirtColor);
		}
		for (String lr : new String[] {"Left", "Right"}) {
			DisplayContainer leg = boneContainer(armature, "Leg" + lr);
			if (leg != null) childWithColor(true, leg, "shoe", shoeColor);
		}
		return armature;
	}

	/**
	 * Hook for subclasses, run after skin and hair are applied.
	 */
	protected void updateHead(DisplayContainer head) {
	}

	static DisplayContainer boneContainer(Armature armature, String boneName) {
		Bone bone = armature.findBone(boneName);
		// Null when the bone is missing or its display is not a container, so callers skip that
		// part.
		if (bone == null || !(bone.getDisplay() instanceof DisplayContainer)) return null;
		return (DisplayContainer) bone.getDisplay();
	}
}
