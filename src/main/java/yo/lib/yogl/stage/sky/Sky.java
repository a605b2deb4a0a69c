/*
 * Base sky layer: keeps the stage and the stage's SkyModel, read once at construction, for the sky
 * boxes to use.
 */
package yo.lib.yogl.stage.sky;

import app.ui.box.LayoutBox;

import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.sky.model.SkyModel;

/**
 * The sky layer of a stage. Its boxes (SkyPartBox) read the stage's SkyModel through it.
 */
public class Sky extends LayoutBox {
	protected YoStage myYoStage;
	protected SkyModel myModel;

	public Sky(YoStage yoStage) {
		myYoStage = yoStage;
		// The model is read once here; a new model on the stage would not be picked up.
		myModel = yoStage.getModel().getSkyModel();
		name = "sky";
	}

	public SkyModel getModel() {
		return myModel;
	}

	public YoStage getYoStage() {
		return myYoStage;
	}
}
