/*
 * Dresses the woman on top of AdultBody, picking skirt and umbrella colours and adding the skirt
 * to the Body bone after the shared dressing.
 */
package yo.lib.yogl.town.man;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;

import app.color.ColorUtil;
import app.display.DisplayContainer;

/**
 * The woman's body: coat and skirt, an umbrella of her own colour, or a hand on the baby
 * carriage.
 */
public class WomanBody extends AdultBody {
	/**
	 * Takes the next free hand behaviour number from the shared counter and advances it when the
	 * class is initialised.
	 */
	public static final int HAND_BABY_CARRIAGE = HAND_BEHAVIOR_COUNT++;

	private int mySkirtColor;

	public WomanBody(Woman woman, ArmatureFactory factory) {
		super(woman, factory);
	}

	@Override
	protected int[] coatColors() {
		return WomanColor.COAT;
	}

	@Override
	public void randomise() {
		super.randomise();
		mySkirtColor = ColorUtil.pickRandom(WomanColor.SKIRT);
		umbrellaBackground = ColorUtil.pickRandom(WomanColor.UMBRELLA);
	}

	@Override
	public Armature buildArmature(String name) {
		Armature armature = super.buildArmature(name);
		if (armature == null) return null;
		DisplayContainer body = boneContainer(armature, "Body");
		if (body != null) childWithLight(true, body, "skirt", mySkirtColor);
		return armature;
	}
}
