/*
 * Picks a boy's hair, hat, hood, coat, scarf, gloves, trousers, shoes and backpack from the felt
 * temperature and random draws, then applies those picks to the display children of a built
 * armature. randomise stores every choice in fields: kind indices from the small constant tables
 * below, plus colours. buildArmature then reads those fields through updateHead, updateBody,
 * updateHands and updateLegs, so a build shows whatever randomise last chose. The kind constants
 * count up in static declaration order, and the final counts size the weight arrays that
 * randomWeightedIndex draws from.
 */
package yo.lib.yogl.town.man;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;
import dragonBones.Bone;

import app.color.ColorUtil;
import app.color.Hsl;
import app.color.HslConverter;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TexturedQuad;

import rs.lib.util.MathUtils;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.creature.ArmatureBody;

public class BoyBody extends ManBody {

	@SuppressWarnings("unused")
	private Boy myBoy;

	public BoyBody(Boy man, ArmatureFactory factory) {
		super(man, factory);
		myBoy = man;
	}

	/**
	 * Hair kinds count up from 0 in declaration order, so SHORT, HAIR2 and HAIR3 are 0, 1 and 2,
	 * and HAIR_COUNT ends at 3.
	 */
	private static int HAIR_COUNT = 0;
	private static final int SHORT = HAIR_COUNT++;
	private static final int HAIR2 = HAIR_COUNT++;
	private static final int HAIR3 = HAIR_COUNT++;

	/**
	 * The count starts at 1 so that slot 0 stays free for HATLESS; the hats take 1 to 7 and
	 * HAT_COUNT ends at 8, the length of pHat.
	 */
	private static int HAT_COUNT = 1;
	private static final int BEANIE = HAT_COUNT++;
	private static final int CUP = HAT_COUNT++;
	private static final int PEAKED_CAP = HAT_COUNT++;
	private static final int USHANKA = HAT_COUNT++;
	private static final int BASEBALL_CAP = HAT_COUNT++;
	private static final int EDGE = HAT_COUNT++;
	private static final int SUMMER_HAT = HAT_COUNT++;

	/**
	 * HATS and HAT_NAMES are paired by position (CUP with "cup", BEANIE with "beanie", and so on);
	 * updateHat finds each hat's display child through this pairing, so the two arrays must change
	 * together.
	 */
	private static final int[] HATS = new int[] { CUP, BEANIE, PEAKED_CAP, BASEBALL_CAP, USHANKA, EDGE, SUMMER_HAT };
	private static final String[] HAT_NAMES = new String[] { "cup", "beanie", "peakedCap", "baseballCap", "ushanka",
			"edge", "summerHat" };

	private static int COAT_COUNT = 0;
	private static final int SHIRT = COAT_COUNT++;
	private static final int SHIRT_LONG = COAT_COUNT++;
	private static final int JACKET_SHORT = COAT_COUNT++;
	private static final int JACKET_LONG = COAT_COUNT++;

	private static int SHOE_COUNT = 0;
	private static final int BOOT = SHOE_COUNT++;
	private static final int SHOE = SHOE_COUNT++;

	static final int[] LONG_COAT_COLORS = {
			0xd0d0d0, 0x505050, 0x505050, 0x818080, 0x705943, 0x725232,
			0x364935, 0x363d70, 0x283459, 0x8e7a57, 0x83461b
	};

	static final int[] HAT_COLORS = new int[] {
			0xeeeeee, // white
			0x505050, // gray
			0x818080, // gray
			0x705943, // brown
			0x4f874c, // green
			0x6b8e47, // olive
			0x2f3e70, // dark blue
			0x4369a2, // blue
			0x920a10, // dark red
			0xc4a56f, // beige
			0xe4d361, // yellow
			0xd38a56 // orange
	};

	static final int[] BOOT_COLORS = new int[] {
			0x505050, 0x7b6e56,
			0x57390e, 0x3b5188, 0x4f6c4e
	};

	/**
	 * Six of the fourteen entries are the same gray.
	 */
	static final int[] BACKPACK_COLORS = new int[] {
			0x505050, 0x505050, 0x505050, 0x505050, 0x505050, 0x505050, // gray
			0x3b5188, 0x3b5188, 0x4f6c4e, 0x4f6c4e, 0xd5bc91, 0x7aa4be, 0x601520, 0xd38a56 };

	private int head = 1;

	public int hairIndex = SHORT;
	/**
	 * Weights indexed by hat constant, with HATLESS in slot 0; randomiseHat never assigns a weight
	 * to EDGE or SUMMER_HAT.
	 */
	private float[] pHat = new float[HAT_COUNT];
	private static final int HATLESS = 0;
	private boolean hatEdge = false;
	private int hatEdgeColor = 0xffffff;
	private int cupColor = 0xffffff;
	private boolean hoodOn = false;
	private boolean hoodOff = false;

	private int body = 1;

	private boolean collar = false;
	private boolean scarf = false;
	private int scarfColor = 0xffffff;

	private float[] pCoat = new float[COAT_COUNT];
	private int coatIndex = 0;

	private int hands = 1;

	private boolean sleeves = false;
	private boolean shortSleeves = false;
	private boolean gloves = false;
	private int glovesColor = 0xffffff;

	private int backpackColor = 0x000000;

	private int thighs = 1;
	private int legs = 1;
	private boolean pants = false;
	private int pantsColor = 0xffffff;
	private boolean socks = false;
	private int socksColor = 0xffffff;

	private float[] pShoe = new float[SHOE_COUNT];
	public int shoeIndex = BOOT;

	@Override
	public void randomise() {
		randomiseAnyone();
	}

	private void randomiseAnyone() {

		randomiseSkin();

		hairColor = ColorUtil.pickRandom(ChildColor.HAIR);
		if (skinTone == ManColor.SKIN_BLACK) {
			hairColor = 0x000000;
		}

		float temperature = myMan.getWeather().feelsLikeTemperature.safeValue;

		randomiseHat();

		// The random value is below 1, so truncation gives 0, 1 or 2, one per hair kind.
		hairIndex = (int) (SHORT + HAIR_COUNT * Math.random());
		// a hat or a hood only goes with short hair
		if (hatIndex != HATLESS || hoodOn)
			hairIndex = SHORT;

		float scarfProb = MathUtils.interpolate(temperature, 0, 8, .9f, 0);
		scarf = Math.random() < scarfProb;

		pCoat[JACKET_SHORT] = MathUtils.interpolateCyclic(temperature, -10, 0, 15, 20, 0, 1);
		pCoat[JACKET_LONG] = MathUtils.interpolate(temperature, 5, 16, 1, 0);
		// Uses the same interpolation as SHIRT_LONG, so the shirt weight is always a fifth of the
		// long-shirt weight; for example 1 gives .2.
		pCoat[SHIRT] = MathUtils.interpolate(temperature, 5, 16, 0, 1) * .2f;
		pCoat[SHIRT_LONG] = MathUtils.interpolate(temperature, 5, 16, 0, 1);
		coatIndex = RandomUtils.randomWeightedIndex(pCoat);
		// Only the long jacket draws from LONG_COAT_COLORS. coatColor is set here, before
		// hatEdgeColor and glovesColor, which may copy it.
		coatColor = ColorUtil.pickRandom(coatIndex == JACKET_LONG ? LONG_COAT_COLORS : ChildColor.COAT);

		float longPantsProb = MathUtils.interpolate(temperature, 10, 30, 0, 1);
		// pants is true when the draw is at or above longPantsProb; the palette for pantsColor
		// below is chosen by this flag.
		pants = !(Math.random() < longPantsProb);

		backpack = Math.random() < .1;
		backpackColor = ColorUtil.pickRandom(BACKPACK_COLORS);

		float sleevesProb = MathUtils.interpolate(temperature, 15, 25, 1, .2f);
		// Either jacket forces sleeves whatever the draw. Collar and gloves are drawn only when
		// sleeves is true.
		sleeves = coatIndex == JACKET_LONG || coatIndex == JACKET_SHORT || Math.random() < sleevesProb;
		if (!sleeves) {
			shortSleeves = Math.random() < .7;
		}
		if (sleeves) {
			float collarProb = MathUtils.interpolate(temperature, 0, 10, 1, 0);
			collar = Math.random() < collarProb;
		}

		gloves = false;
		if (sleeves) {
			float glovesProb = MathUtils.interpolate(temperature, -5, 15, 1, 0);
			gloves = Math.random() < glovesProb;
		}
		pantsColor = ColorUtil.pickRandom(pants ? ChildColor.PANTS : ChildColor.COAT);

		pShoe[SHOE] = MathUtils.interpolate(temperature, 5, 15, .01f, 1);
		pShoe[BOOT] = 1;
		shoeIndex = RandomUtils.randomWeightedIndex(pShoe);
		// The palette follows the temperature, not the picked shoe kind.
		shoeColor = ColorUtil.pickRandom(temperature > 10 ? ManColor.SNEAKERS : BOOT_COLORS);

		if (shoeIndex == SHOE && pants) {
			socks = Math.random() < .3;
			socksColor = ColorUtil.pickRandom(ChildColor.SOCKS);
		}

		int[] cupColors = ManColor.SNEAKERS;
		// hatColor is already fresh here because randomiseHat ran above.
		scarfColor = Math.random() < .5 ? cupColors[(int) (Math.random() * cupColors.length)] : hatColor;

		if ((float) Math.random() < .6) {
			Hsl hsl = HslConverter.rgbToHsl(hatColor, myTempHsl);
			// Moves lightness .1 toward the middle: .7 becomes .6, .3 becomes .4, and exactly .5
			// rises to .6.
			hsl.setLightness(hsl.getLightness() > .5 ? hsl.getLightness() - .1f : hsl.getLightness() + .1f);
			hatEdgeColor = HslConverter.hslToRgb(hsl);
		} else
			hatEdgeColor = coatColor;

		if (gloves)
			glovesColor = (float) Math.random() < .5 ? hatColor : coatColor;

		umbrellaBackground = ColorUtil.pickRandom(WomanColor.UMBRELLA);
	}

	private void randomiseHat() {
		float temperature = myMan.getWeather().feelsLikeTemperature.safeValue;

		pHat[HATLESS] = MathUtils.interpolate(temperature, .01f, 10, 0, 2);
		pHat[PEAKED_CAP] = MathUtils.interpolate(temperature, 0, 10, 0, 1);
		// Peaked and baseball caps share one weight, as do cup and beanie below.
		pHat[BASEBALL_CAP] = pHat[PEAKED_CAP];
		pHat[CUP] = MathUtils.interpolate(temperature, 5, 16, 1, 0);
		pHat[BEANIE] = pHat[CUP];
		pHat[USHANKA] = MathUtils.interpolate(temperature, -5, 0, 1, 0);

		// the edge depends on the picked hat even when a hood replaces it
		int pickedHat = RandomUtils.randomWeightedIndex(pHat);
		hatIndex = pickedHat;

		// A hood is possible only above -10 degrees. When it is on, the hat is hidden by setting
		// HATLESS, while pickedHat keeps the original draw.
		hoodOn = temperature > -10 && Math.random() < .2 * MathUtils.interpolate(temperature, 20, 30, 1, 0);
		if (hoodOn)
			hatIndex = HATLESS;
		// A hood hanging off is never combined with a hood on or with an ushanka.
		hoodOff = !hoodOn && hatIndex != USHANKA && Math.random() < .2;

		hatEdge = pickedHat == CUP || pickedHat == BEANIE ? Math.random() < .5 : false;

		// Runs after hatIndex is final, so a hood case takes its colour from HAT_COLORS.
		randomiseHatColors();
	}

	private void randomiseHatColors() {
		// cupColor is updated only for an ushanka: the ushanka colour darkened by .1 lightness.
		// updateHat tints the "cup" child with it when an ushanka is worn.
		if (hatIndex == USHANKA) {
			hatColor = ColorUtil.pickRandom(ManColor.USHANKA);
			Hsl hsl = HslConverter.rgbToHsl(hatColor, myTempHsl);
			hsl.setLightness(hsl.getLightness() - .1f);
			cupColor = HslConverter.hslToRgb(hsl);
		} else
			hatColor = ColorUtil.pickRandom(HAT_COLORS);
	}

	private void updateHead(Armature armature) {
		Bone headBone = armature.findBone("Head");
		// Both axes get the ratio of the infant head scale to the infant body scale for the man's
		// age.
		headBone.getOrigin().scaleX = headBone.getOrigin().scaleY = AnthropoUtil
				.getInfantHeadScaleForAge(myMan.age) / AnthropoUtil.getInfantScaleForAge(myMan.age);
		DisplayContainer container = (DisplayContainer) headBone.getDisplay();
		updateFace(container);
		updateHair(armature, container);
		updateHat(container);
	}

	private void updateBody(Armature armature) {
		DisplayContainer body = (DisplayContainer) armature.findBone("Body").getDisplay();
		ArmatureBody.childWithLight(collar, body, "collar", coatColor);
		updateScarf(armature);
		// coatIndex holds one value, so at most one of these four coat conditions is true.
		ArmatureBody.childWithLight(coatIndex == JACKET_LONG, body, "jacketLong", coatColor);
		ArmatureBody.childWithLight(coatIndex == JACKET_SHORT, body, "jacketShort", coatColor);
		ArmatureBody.childWithLight(coatIndex == SHIRT, body, "shirt", coatColor);
		ArmatureBody.childWithLight(coatIndex == SHIRT_LONG, body, "shirtLong", coatColor);
		// The pelvis piece goes with every coat except the long jacket and takes the trouser
		// colour.
		ArmatureBody.childWithLight(coatIndex == SHIRT || coatIndex == SHIRT_LONG || coatIndex == JACKET_SHORT, body,
				"pelvis", pantsColor);
		ArmatureBody.childWithLight(backpack, body, "backpack", backpackColor);
	}

	private void updateHand(Armature armature, String lr) {
		DisplayContainer hand = (DisplayContainer) armature.findBone("Hand" + lr).getDisplay();
		ArmatureBody.childWithLight(sleeves, hand, "sleeve", coatColor);
		ArmatureBody.childWithLight(shortSleeves, hand, "shortSleeve", coatColor);
		DisplayObject skinChild = hand.getChildByName("skin");
		// Gloves recolour the skin child outright with setColor; bare hands get the skin tone
		// through setColorLight.
		if (gloves) {
			skinChild.setColor(glovesColor);
		} else {
			skinChild.setColorLight(skinTone);
		}
	}

	private void updateLeg(Armature armature, String lr) {
		DisplayContainer leg = (DisplayContainer) armature.findBone("Leg" + lr).getDisplay();
		Bone thighBone = armature.findBone("Thigh" + lr);
		DisplayObject thigh;
		// Handles two rig layouts: a separate Thigh bone, or "thigh" and "leg" children inside the
		// Leg bone's display.
		if (thighBone != null) {
			thigh = thighBone.getDisplay();
		} else {
			thigh = leg.getChildByName("thigh");
			leg = (DisplayContainer) leg.getChildByName("leg");
		}
		// The thigh display is either a single quad or a container whose "pants" child is tinted.
		if (!(thigh instanceof TexturedQuad))
			thigh = ((DisplayContainer) thigh).getChildByName("pants");
		thigh.setColorLight(pantsColor);
		thigh.setVisible(true);
		ArmatureBody.childWithLight(pants, leg, "pants", pantsColor);

		ArmatureBody.childWithColor(shoeIndex == BOOT, leg, "boot", shoeColor);
		ArmatureBody.childWithColor(shoeIndex == SHOE, leg, "shoe", shoeColor);
	}

	private void updateHands(Armature armature) {
		updateHand(armature, "Left");
		updateHand(armature, "Right");
		// The umbrella hand gets the same sleeve and glove treatment as the two real hands.
		updateHand(armature, "Umbrella");
	}

	private void updateLegs(Armature armature) {
		updateLeg(armature, "Left");
		updateLeg(armature, "Right");
	}

	private void updateFace(DisplayContainer container) {
		DisplayObject skinChild = container.getChildByName("skin");
		// Rigs name the head's skin child either "skin" or "face".
		if (skinChild != null) {
			skinChild.setColorLight(skinTone);
		} else {
			skinChild = container.getChildByName("face");
			skinChild.setColorLight(skinTone);
		}
	}

	private void updateScarf(Armature armature) {
		DisplayContainer body = (DisplayContainer) armature.findBone("Body").getDisplay();
		DisplayObject scarfMc = body.getChildByName("scarf");
		// The scarf is looked up first as a child of the body display, then as the display of a
		// Scarf bone.
		if (scarfMc == null) {
			Bone scarfBone = armature.findBone("Scarf");
			if (scarfBone != null)
				scarfMc = scarfBone.getDisplay();
		}
		if (scarf) {
			scarfMc.setColorLight(scarfColor);
		} else {
			// Detaches the scarf from whichever parent holds it, body container or bone display.
			scarfMc.parent.removeChild(scarfMc);
		}
	}

	@Override
	public Armature buildArmature(String animation) {
		// updateBody also handles the scarf, through updateScarf.
		Armature armature = super.buildArmature(animation);
		updateHead(armature);
		updateBody(armature);
		updateHands(armature);
		updateLegs(armature);
		return armature;
	}

	protected void updateHair(Armature armature, DisplayContainer container) {
		ArmatureBody.childWithColor(hairIndex == SHORT, container, "hairShort", hairColor);
		ArmatureBody.childWithColor(hairIndex == HAIR2, container, "hair2", hairColor);
		ArmatureBody.childWithColor(hairIndex == HAIR3, container, "hair3", hairColor);
	}

	protected void updateHat(DisplayContainer container) {
		int l = HATS.length;
		// HATLESS is 0 and matches no id here, so a bare head removes every hat child except the
		// edge when hatEdge is set. For example, a beanie with hatEdge keeps "beanie" in hatColor
		// and "edge" in hatEdgeColor, and removes the rest.
		for (int i = 0; i < l; i++) {
			int id = HATS[i];
			DisplayObject hat = container.getChildByName(HAT_NAMES[i]);
			if (hat != null) {
				if (hatIndex == id) {
					// Unlike the other hats, the summer hat keeps its texture colours.
					if (id != SUMMER_HAT) // summer hat always natural
						hat.setColor(hatColor);
				} else if (hatIndex == USHANKA && id == CUP) {
					hat.setColor(cupColor);
				} else if (id == EDGE && hatEdge) {
					hat.setColor(hatEdgeColor);
				} else
					container.removeChild(hat);
			}
		}

		// Both hood pieces take the coat colour.
		ArmatureBody.childWithColor(hoodOn, container, "hoodOn", coatColor);
		ArmatureBody.childWithColor(hoodOff, container, "hoodOff", coatColor);
	}

}
