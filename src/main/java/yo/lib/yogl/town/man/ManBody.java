/*
 * Holds a man's appearance settings and applies them to DragonBones armatures built from the
 * factory. Armatures other than Front, Back and SitFront are mirrored horizontally when built, and
 * each change of armature notifies the man and re-applies umbrella visibility. The umbrella logic
 * uses the armature name to pick which hand is drawn holding it, hides that plain hand while the
 * umbrella shows, and tints the plain umbrella body.
 */
package yo.lib.yogl.town.man;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;
import dragonBones.Bone;

import app.runtime.AppLog;
import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.DisplayObject;

import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.creature.ArmatureBody;

public class ManBody extends ArmatureBody {
	public static final String SIT_ARMATURE = "Sit";
	public static final String BIKE_ARMATURE = "Bike";
	public static final String[] ARMATURE_NAMES = new String[] {"Profile", "Front", "Back"};
	public static final String[] ADULT_ARMATURE_NAMES = new String[] {"Profile", "Front", "Back", "SitFront"};
	protected static int HAND_BEHAVIOR_COUNT = 0;
	/**
	 * Static initializers run in order, so HAND_MOTION is 0, HAND_DOWN is 1 and the counter ends
	 * at 2.
	 */
	public static final int HAND_MOTION = HAND_BEHAVIOR_COUNT++;
	public static final int HAND_DOWN = HAND_BEHAVIOR_COUNT++;

	protected Man myMan;
	protected String myPrimaryHandSide;

	public float[] colorTransform = ColorMatrix.identityMatrix();

	public boolean backpack = false;

	protected boolean myHasHelmet = false;

	public boolean helmetVisor = false;
	public boolean helmetGlass = false;
	
	public int skinTone = -1;

	public int skinColor = 0xffffff;
	
	public int hairColor = 0xffffff;
	
	public int hatIndex = -1;

	public int hatColor = -1;

	public int coatColor = 0xffffff;

	public int shirtColor = 0xffffff;

	public int shoeColor = 0xffffff;

	public int umbrellaBackground = 0xffffff;

	public int umbrellaForeground = 0xffffff;

	public String umbrellaStyle = "plain";

	public int primaryHandBehavior = -1;

	public boolean invisibleMan = false;

	public int sitFrontPostureCount = 0;

	public ManBody(Man man, ArmatureFactory factory) {
		super(man, factory);
		myMan = man;
		myArmatureFactory = factory;
	}
	
	@Override
	public Armature buildArmature(String name) {
		Armature armature = myArmatureFactory.buildArmature(name);
		if (armature == null) {
			AppLog.error("armature missing, name=" + name);
		}
		myPrimaryHandSide = getPrimaryHandSide(armature);
		// Profile, Sit, Bike and any other name are flipped by negating the display's scaleX.
		if (!GeneralUtils.equalsNullSafe(name, "Front") && !GeneralUtils.equalsNullSafe(name, "Back") && !GeneralUtils.equalsNullSafe(name, "SitFront")) armature.getDisplay().setScaleX(-1 * armature.getDisplay().getScaleX());
		return armature;
	}

	@Override
	protected void doAfterArmatureChange() {
		// The man is told first; then the umbrella state is applied to the new armature.
		myMan.onArmatureChange();
		if (myArmature == null) throw new RuntimeException("Armature is null");
		reflectUmbrellaState();
	}

	protected void doUpdateUmbrellaContent(DisplayContainer umbrellaBone, DisplayContainer umbrellaDo) {
		DisplayContainer body = (DisplayContainer)umbrellaDo.getChildByName("body");
		if (body == null) return;

		updateUmbrellaBody(body);
	}

	protected String getPrimaryHandName(Armature armature) {
		return "Hand" + getPrimaryHandSide(armature);
	}

	protected String getPrimaryHandSide(Armature armature) {
		// Front armatures use the right hand as primary; every other armature uses the left.
		return GeneralUtils.equalsNullSafe(armature.name, "Front") ? "Right" : "Left";
	}

	protected String getUmbrellaSideHandName(Armature armature) {
		if (GeneralUtils.equalsNullSafe(armature.name, "Profile")) return getPrimaryHandName(armature);

		// For non-Profile armatures, the umbrella goes in the hand opposite the current armature's
		// primary side: Front gives HandLeft, Back gives HandRight.
		return "Hand" + (GeneralUtils.equalsNullSafe(getPrimaryHandSide(myArmature), "Left") ? "Right" : "Left");
	}

	public boolean hasHelmet() {
		return myHasHelmet;
	}

	public void randomise() {
		invisibleMan = Math.random() < 0.005;

		randomiseSkin();
	}

	protected void randomiseSkin() {
		// A skinTone of -1 is left unchanged; any other value is replaced by a pick from
		// SKIN_TONES.
		if (skinTone == -1) return;
		
		skinTone = RandomUtils.pickInt(ManColor.SKIN_TONES);
	}
	
	public void reflectUmbrellaState() {
		if (myArmature == null) return;
		// The umbrella shows only when the man has the umbrella hand selected and can hold one.
		boolean umbrellaVisible = myMan.isUmbrellaHandSelected() && myMan.canHoldUmbrella;
		String handName = getUmbrellaSideHandName(myArmature);

		// adjust primary hand visibility
		Bone primaryHand = myArmature.findBone(handName);
		if (primaryHand != null) primaryHand.setVisible(!umbrellaVisible);

		// adjust umbrella hand visibility
		Bone umbrellaHand = myArmature.findBone("HandUmbrella");
		// Armatures without a HandUmbrella bone get no further umbrella handling.
		if (umbrellaHand == null) return;

		umbrellaHand.setVisible(umbrellaVisible);

		Bone umbrellaBone = myArmature.findBone("Umbrella");

		// The umbrella display comes from a dedicated Umbrella bone when one exists, otherwise
		// from the umbrella child of the HandUmbrella display.
		DisplayContainer umbrellaBoneDo;

		// adjust umbrella visibility
		if (umbrellaBone != null) {
			umbrellaBone.setVisible(umbrellaVisible);
			umbrellaBoneDo = (DisplayContainer)umbrellaBone.getDisplay();
		} else {
			DisplayContainer handUmbrella = (DisplayContainer)umbrellaHand.getDisplay();
			umbrellaBoneDo = (DisplayContainer)handUmbrella.getChildByName("umbrella");
		}

		DisplayContainer doContainer = (DisplayContainer)umbrellaBoneDo.getChildByName("umbrella");
		// The content may sit in a nested umbrella child; without one, the bone's display itself
		// is used. The content is refreshed even while the umbrella is hidden.
		if (doContainer == null) doContainer = umbrellaBoneDo;
		
		doUpdateUmbrellaContent(umbrellaBoneDo, doContainer);
		
	}
	
	public void selectHelmet() {
		hatIndex = 0;
		myHasHelmet = true;
	}

	protected void updateHelmet(DisplayContainer helmetBone) {
		DisplayContainer helmetDo = (DisplayContainer)helmetBone.getChildByName("helmet");
		if (helmetDo == null) return;
		
		// Without a helmet, the helmet display is removed from the bone rather than hidden.
		if (!myHasHelmet) {
			helmetBone.removeChild(helmetDo);
			return;
		}

		DisplayObject color = helmetDo.getChildByName("color");
		color.setColorLight(hatColor);

		DisplayObject visor = helmetDo.getChildByName("visor");
		visor.setVisible(helmetVisor);

		DisplayObject glass = helmetDo.getChildByName("glass");
		glass.setVisible(helmetGlass);
	}

	protected void updateUmbrellaBody(DisplayContainer body) {
		// Only the plain style shows the plain layer, tinted with umbrellaBackground.
		boolean plain = GeneralUtils.equalsNullSafe(umbrellaStyle, "plain");
		DisplayObject plainDo = body.getChildByName("plain");
		if (plainDo != null) plainDo.setVisible(plain);

		if (plain && plainDo != null) {
			ColorMatrix.setTint(plainDo.requestColorTransform(), umbrellaBackground);
			plainDo.applyColorTransform();
		}
		
	}

}
