/*
 * Controls one lantern post with a left and right lamp, each handled by a LanternLight built on
 * attach from the "leftLamp" and "rightLamp" children. Both swings take their base angle from the
 * parent LanternsPart wind factor. Stage changes to all, day or light recolor the body and both
 * lamps, and detach disposes both lights. The post named "lantern2" gives egg 7 from the egg hunt
 * model to its right lamp.
 */
package app.landscape.parts;

import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TexturedQuad;

import rs.lib.util.GeneralUtils;

import yo.lib.yogl.effects.eggHunt.Egg;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class LanternPart extends LandscapePart {
	private LanternLight leftGarland;
	private LanternLight rightGarland;
	private TexturedQuad body;
	private float[] bodyColor = ColorMatrix.identityMatrix();
	private float[] lightColor = ColorMatrix.identityMatrix();
	
	public LanternPart (float distance, String name) {
		super(name);
		myDistance = distance;
	}


	@Override
	protected void doAttach () {
		getContentContainer().setInteractive(false);
		// Ground light offset is 30 vector-scale units, negated for the left lamp, so with scale 2
		// the masks shift by -60 and +60.
		float d = getVectorScale() * 30;
		DisplayContainer leftLantern = (DisplayContainer)getContentContainer().getChildByName("leftLamp");
		DisplayContainer rightLantern = (DisplayContainer)getContentContainer().getChildByName("rightLamp");
		leftGarland = new LanternLight(this, leftLantern, -d);
		rightGarland = new LanternLight(this, rightLantern, d);
		body = (TexturedQuad)getContentContainer().getChildByName("body");
		body.setInteractive(false);
		String dobName = getDob().name;
		if (GeneralUtils.equalsNullSafe(dobName, "lantern2")) {
			Egg egg = stageModel.eggHuntModel.getEgg(7);
			rightGarland.egg = egg;
		}
		applySway();
		update();
	}


	private void applySway () {
		// The parent must be a LanternsPart or the cast fails. The negated wind factor becomes the
		// base angle of both swings, and the null check skips this before attach has built the
		// lamps.
		float factor = -((LanternsPart)myParent).getWindFactor();
		if (leftGarland == null) return;
		leftGarland.swing.setBaseAngle(factor);
		rightGarland.swing.setBaseAngle(factor);
	}

	public void onWindChange () {
		applySway();
	}

	private void update () {
		DisplayObject dob = getContentContainer().getChildByName("body");
		// bodyColor and lightColor are reused arrays, filled in place and passed to both lamps on
		// every update.
		stageModel.findColorTransform(bodyColor, 225);
		stageModel.findColorTransform(lightColor, 225, "light");
		dob.setColorTransform(bodyColor);
		leftGarland.updateColors(bodyColor, lightColor);
		rightGarland.updateColors(bodyColor, lightColor);
	}

	@Override
	protected void doDetach () {
		leftGarland.dispose();
		rightGarland.dispose();
		
	}


	@Override
	protected void doStageModelChange (YoStageModelDelta delta) {
		if (delta.all || delta.day || delta.light) {
			update();
		}
		
	}

}
