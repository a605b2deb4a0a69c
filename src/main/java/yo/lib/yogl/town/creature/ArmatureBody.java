package yo.lib.yogl.town.creature;

import dragonBones.ArmatureFactory;

import app.color.Hsl;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import j.a.v.armature.ArmatureContainer;

/**
 * Armature display for a Creature that takes over the creature's container, renaming it "body".
 */
public class ArmatureBody extends ArmatureContainer {

	/**
	 * Three-state flags where UNDEF means not yet decided.
	 */
	public static final int UNDEF = -1;
	public static final int NO = 0;
	public static final int YES = 1;

	// Skin
	public String skin = null;

	// Animations
	public final static String DEFAULT_ANIMATION = "default";
	public final static String WALK_ANIMATION = "walk";

	// Slots
	public final static String PROFILE = "Profile";
	public final static String FRONT = "Front";
	public final static String BACK = "Back";
	public final static String SIT_FRONT = "SitFront";

	protected Hsl myTempHsl = new Hsl();

	public ArmatureBody (Creature person, ArmatureFactory armatureFactory)
	{
		super(person.getContainer());
		((DisplayObject)person.getContainer()).name = "body";
		myArmatureFactory = armatureFactory;
	}

	/**
	 * Find the child with the given name; when enabled apply the light and show it, otherwise remove it.
	 */

	protected static void childWithLight (boolean enable, DisplayContainer group, String name, int light)
	{
		// A missing child is skipped quietly, and a disabled one is removed for good, not just
		// hidden, so enabling it later will not bring it back.
		DisplayObject c = group.getChildByName(name);
		if (c==null) return;
		if (enable) {
			c.setColorLight(light);
			c.setVisible(true);
		} else {
			group.removeChild(c);
		}
	}

	/**
	 * Find the child with the given name and remove it when not enabled.
	 */

	protected static void updateChild (boolean enable, DisplayContainer group, String name) {
		DisplayObject c = group.getChildByName(name);
		if (c==null) return;
		if (!enable) {
			group.removeChild(c);
		}
	}

	/**
	 * Find the child with the given name; when enabled apply the color and show it, otherwise remove it.
	 */
	protected static void childWithColor (boolean enable, DisplayContainer group, String name, int color)
	{
		DisplayObject c = group.getChildByName(name);
		if (c==null) return;
		if (enable) {
			c.setColor(color);
			c.setVisible(true);
		} else {
			group.removeChild(c);
		}
	}

}
