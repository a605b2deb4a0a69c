/*
 * Man built from the "boy" armature factory at age 16; randomise sets animation speeds by vector
 * scale and scales the identity scale by the age factor before the base randomisation.
 */
package yo.lib.yogl.town.man;

import dragonBones.ArmatureFactory;

import yo.lib.yogl.town.creature.CreatureContext;

public class Boy extends Man {
	private static int ROLE_COUNT = 1;

	public Boy(CreatureContext context) {
		super(context);

		ArmatureFactory factory = context.getArmatureFactoryCollection().getFactory("boy");

		setBody(new BoyBody(this, factory));

		age = 16;
	}

	@Override
	public void randomise() {
		animationXSpeed = 15.6f / vectorScale;
		animationZSpeed = 40 / vectorScale;
		float identityScale = getIdentityScale();
		// At age 16 this multiplies by 1.2.
		identityScale *= AnthropoUtil.getInfantScaleForAge(age);

		setIdentityScale(identityScale);

		super.randomise();
	}
}
