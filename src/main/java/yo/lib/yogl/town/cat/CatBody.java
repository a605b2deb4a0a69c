/*
 * Colours the cat armatures. Five fur styles live in a static table that is built by the first
 * CatBody constructed. randomise or setStyle copies a style's body and stripe colours into the
 * instance. buildArmature builds an armature mirrored horizontally, then applies those colours to
 * each joint of Profile or to the body and stripe bones of the sitting poses. A colour change only
 * shows on armatures built after it.
 */
package yo.lib.yogl.town.cat;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;
import dragonBones.Bone;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.AppLog;

import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.creature.ArmatureBody;

public class CatBody extends ArmatureBody {
	
	public static final String SITDOWN = "SitDown";
	public static final String SITUP = "SitUp";
	public static final String[] ARMATURE_NAMES = new String[] { "Profile", 
		SITUP, 
		SITDOWN
	};
	
	/**
	 * Each constant below takes the current value and then increments it, so RED is 0 and BLACK is
	 * 4, and STYLE_COUNT ends at 5, the table size.
	 */
	private static int STYLE_COUNT  = 0;
	public static final int RED = STYLE_COUNT++;
	public static final int GRAY = STYLE_COUNT++;
	public static final int LIGHT_GRAY = STYLE_COUNT++;
	public static final int WHITE = STYLE_COUNT++;
	public static final int BLACK = STYLE_COUNT++;
	
	
	/**
	 * Static and filled lazily, so randomise and setStyle need at least one CatBody to have been
	 * constructed.
	 */
	private static CatStyle[] ourStyles;
	
	private int color = 0;
	/**
	 * A value of -1 means no stripe, and stripe layers are then hidden.
	 */
	private int stripeColor = 0;
	
	public CatBody(Cat cat, ArmatureFactory armatureFactory){
		super(cat, armatureFactory);
		if(ourStyles == null){
			ourStyles = new CatStyle[STYLE_COUNT];
			ourStyles[RED] = new CatStyle(0xD59A56, 0xC9772D);
			ourStyles[GRAY] = new CatStyle(0x8A8A8A, 0x707070);
			ourStyles[LIGHT_GRAY] = new CatStyle(0xDDDDDD, 0xAAAAAA);
			ourStyles[WHITE] = new CatStyle(0xEEEEEE);
			ourStyles[BLACK] = new CatStyle(0x303030);
		}
	}
	
	private void updateProfile(Armature armature){
		updateProfileJoint(armature, "Head"); 
		updateProfileJoint(armature, "Body");
		updateProfileJoint(armature, "Tail");
		
		updateProfileJoint(armature, "L11"); 
		updateProfileJoint(armature, "L12"); 
		updateProfileJoint(armature, "L13"); 
		updateProfileJoint(armature, "L14"); 
		
		updateProfileJoint(armature, "L21"); 
		updateProfileJoint(armature, "L22"); 
		updateProfileJoint(armature, "L23"); 
		updateProfileJoint(armature, "L24"); 
		
		updateProfileJoint(armature, "L31"); 
		updateProfileJoint(armature, "L32"); 
		updateProfileJoint(armature, "L33"); 
		
		updateProfileJoint(armature, "L41"); 
		updateProfileJoint(armature, "L42"); 
		updateProfileJoint(armature, "L43"); 
	}
	
	private void updateProfileJoint(Armature armature, String name){
		Bone bone = armature.findBone(name); 
		if(bone == null){
			AppLog.error("bone not found, name=" + name);
		}
		DisplayObject dob = bone.getDisplay();
		// For a container joint, its child named body takes the main colour if it exists;
		// otherwise the container itself is coloured.
		if(dob instanceof DisplayContainer){
			DisplayContainer cont = (DisplayContainer)dob;
			DisplayObject rendered = cont.getChildByName("body");
			if(rendered != null) dob = rendered;
			
			DisplayObject stripe = cont.getChildByName("stripe");
			// Joints without a stripe child simply skip the stripe.
			if(stripe != null){
				stripe.setVisible(stripeColor != -1);
				if(stripe.isVisible()){
					stripe.setColor(stripeColor);
				}
			}
		}
		dob.setColor(color);
	}
	
	private void updateStaticPose(Armature armature){
		Bone bodyBone = armature.findBone("body"); 
		DisplayObject body = bodyBone.getDisplay();
		
		Bone stripeBone = armature.findBone("stripe"); 
		DisplayObject stripe = stripeBone.getDisplay();
		
		body.setColor(color);
		// The stripe is shown only when the style has a stripe colour.
		stripeBone.setVisible(stripeColor != -1);
		if(stripeBone.isVisible()){
			stripe.setColor(stripeColor);
		}
	}
	
	@Override
	public Armature buildArmature(String armatureName) {
		Armature armature = myArmatureFactory.buildArmature(armatureName);
		DisplayObject dob = armature.getDisplay();
		// Negating scaleX mirrors the armature horizontally, so every pose faces the other way.
		dob.setScaleX(-1 * dob.getScaleX());
		
		// Profile has per-joint layers, while SitUp and SitDown carry one body bone and one stripe
		// bone; any other name is returned uncoloured.
		if(GeneralUtils.equalsNullSafe(armatureName, "Profile") ){
			updateProfile(armature);
		}
		else if(GeneralUtils.equalsNullSafe(armatureName, "SitUp") || GeneralUtils.equalsNullSafe(armatureName, "SitDown")){
			updateStaticPose(armature);
		}
		return armature;
	}
	
	public void randomise(){
		// Each of the five styles is equally likely.
		CatStyle style = (CatStyle)RandomUtils.pickObject(ourStyles);
		color = style.color;
		stripeColor = style.stripeColor;
	}
	
	public void setStyle(int sid){
		// sid must be one of the style constants from 0 to 4.
		CatStyle style = ourStyles[sid];
		color = style.color;
		stripeColor = style.stripeColor;
	}
}
