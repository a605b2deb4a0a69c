/*
 * Defines a woman figure built from the "woman" armature factory, with six numbered laugh sounds
 * and front sitting allowed.
 */
package yo.lib.yogl.town.man;

import dragonBones.ArmatureFactory;

import rs.lib.util.StringUtils;

import yo.lib.yogl.town.creature.CreatureContext;

public class Woman extends Man {

    public Woman(CreatureContext c) {
        super(c);

        ArmatureFactory af = c.getArmatureFactoryCollection().getFactory("woman");
        setBody(new WomanBody(this, af));
        tapSoundNames = new String[6];
        for(int i = 0; i < 6; i++)
        {
            tapSoundNames[i] = "woman_laugh-" + StringUtils.padTwoDigits(i + 1);
        }
        canSitFront = true;
    }

    public void randomise() {
        // When random height is enabled, the scale grows by a random factor in [1, 1.1) before the
        // base randomisation.
        if (randomHeight) {
            setIdentityScale((float)(getIdentityScale() * (1 + Math.random() * 0.1f)));
        }

        super.randomise();
    }
}
