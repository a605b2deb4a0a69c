/*
 * Defines a man figure whose look and behaviour depend on an integer role. The figure uses its own
 * armature factory and six numbered laugh sounds. The bear role gets its own tap reaction and
 * fixed traits. Any other figure still without a role has one drawn at random, weighted by air
 * temperature.
 */
package yo.lib.yogl.town.man;

import dragonBones.ArmatureFactory;

import app.runtime.AppLog;
import app.display.TouchInputEvent;

import rs.lib.util.MathUtils;
import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;

import yo.lib.yogl.town.cafe.ManCafeScript;
import yo.lib.yogl.town.creature.CreatureContext;

public class NewMan extends Man {
    private static int ROLE_COUNT = 1;
    /**
     * Sequential ids: CAPITALIST 1 through BIKER 5. This leaves ROLE_COUNT at 6.
     */
    public static final int CAPITALIST = ROLE_COUNT++;
    public static final int BUBBA = ROLE_COUNT++;
    public static final int SUMMER_COSTUME = ROLE_COUNT++;
    public static final int SOLDIER = ROLE_COUNT++;
    public static final int BIKER = ROLE_COUNT++;

    private static int DEFAULT_ROLE_COUNT = ROLE_COUNT;
    /**
     * BEAR takes id 6. The static block below then runs before MOROZ is set, so MOROZ is 7 and
     * CLAUS is 8.
     */
    public static final int BEAR = DEFAULT_ROLE_COUNT;

    static {
        ROLE_COUNT = DEFAULT_ROLE_COUNT + 1;
    }
    public static final int MOROZ = ROLE_COUNT++;
    public static final int CLAUS = ROLE_COUNT++;

    public NewMan(CreatureContext c) {
        super(c);

        ArmatureFactory af = c.getArmatureFactoryCollection().getFactory("new_man");
        setBody(new NewManBody(this, af));
        tapSoundNames = new String[6];
        for(int i = 0; i < 6; i++)
        {
            tapSoundNames[i] = "man_laugh-" + StringUtils.padTwoDigits(i + 1);
        }
        canSitFront = true;
    }

    @Override
    protected void doTap(TouchInputEvent e) {
        // Each tap on a bear doubles its speed and skips the base tap handling.
        if (role == BEAR)
        {
            makeTapSound();
            setSpeed(getSpeed() * 2);
            updateXSpeed();
            return;
        }
        super.doTap(e);
    }

    protected void doToast() {
        if (!(myScript instanceof ManCafeScript)) {
            AppLog.error("Man.doToast(), myScript is not ManCafeScript, skipped");
            return;
        }
        ((ManCafeScript)myScript).requestToast();
    }

    public void randomise() {
        // A bear gets fixed traits and keeps its scale, skipping the height jitter, temperature
        // read and role draw.
        if (role == BEAR) {
            randomHeight = false;
            profileProjection = true;
            canHoldUmbrella = false;
            tapSoundNames = new String[] {"kalinka"};
            super.randomise();
            return;
        }

        if (randomHeight) {
            // Scales the figure by a random factor in [1, 1.1).
            setIdentityScale((float)(getIdentityScale() * (1 + Math.random() * 0.1f)));
        }

        float airTemperature = getWeather().temperature.value;
        if (Float.isNaN(airTemperature)) {
            // A NaN temperature is only logged and is still passed to the role draw.
            AppLog.error("NewMan temperature is NaN");
        }

        if (role == NO) {
            randomiseRole(airTemperature);
        }

        super.randomise();
    }

    public void randomiseRole(float temperature) {
        // The array has DEFAULT_ROLE_COUNT slots, one per index below BEAR. BEAR, MOROZ and CLAUS
        // therefore have no weight and can't be drawn here.
        float[] variants = new float[DEFAULT_ROLE_COUNT];
        variants[CAPITALIST] = requireSit? 0 : 0.5f * MathUtils.interpolate(temperature, 15, 22, 1, 0);
        // The NO and CAPITALIST weights always sum to 0.9, so warmth shifts weight between them.
        variants[NO] = 0.9f - variants[CAPITALIST];
        variants[SOLDIER] = requireSit? 0 : 0.1f;
        variants[BUBBA] = 0.1f * MathUtils.interpolate(temperature, 20, 25, 0, 1);
        variants[SUMMER_COSTUME] = 0.1f * MathUtils.interpolate(temperature, 20, 25, 0, 1);
        variants[BIKER] = 0.05f;
        role = RandomUtils.randomWeightedIndex(variants);
    }
}
