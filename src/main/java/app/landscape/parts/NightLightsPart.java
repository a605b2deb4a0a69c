/*
 * Tints the content's body, optional snow and lights clips with the stage model's colour
 * transforms for distance 1500. It recomputes them on attach and whenever the light or the whole
 * model changes. The lights clip is shown only while it is dark for a human, and only then tinted.
 */
package app.landscape.parts;

import app.color.ColorMatrix;
import app.display.DisplayObject;
import app.display.Stage;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class NightLightsPart extends LandscapePart {

	public NightLightsPart(String id) {
		super(id);
		setDistance(1500f);
	}

	private void update() {
		boolean dark = stageModel.light.isDarkForHuman();
		// The stage's base, world and local matrices act as buffers that findColorTransform fills
		// before each use.
		float[] colorMatrix = Stage.current().baseMatrix;
		stageModel.findColorTransform(colorMatrix, 1500f);
		float[] lightMatrix = Stage.current().worldMatrix;
		stageModel.findColorTransform(lightMatrix, 1500f, "light");
		DisplayObject lightsClip = getContentContainer().getChildByName("lights");
		ColorMatrix.applyColorTransform(getContentContainer().getChildByName("body"), colorMatrix);
		DisplayObject snowClip = getContentContainer().getChildByName("snow");
		// Only snow may be missing; the body and lights clips are used without a null check, so
		// they must exist.
		if (snowClip != null) {
			colorMatrix = Stage.current().localMatrix;
			stageModel.findColorTransform(colorMatrix, 1500f, "snow");
			ColorMatrix.applyColorTransform(snowClip, colorMatrix);
		}
		lightsClip.setVisible(dark);
		if (dark)
			ColorMatrix.applyColorTransform(lightsClip, lightMatrix);
	}

	@Override
	protected void doAttach() {
		update();
	}

	@Override
	protected void doDetach() {
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light)
			update();
	}
}
