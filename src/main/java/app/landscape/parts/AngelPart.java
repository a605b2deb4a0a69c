/*
 * Shows the "Angel" symbol from the "stage/angel" sprite tree and tints it with the stage model's
 * "light" color transform at distance 225. The tint is applied on attach and again when a stage
 * model change reports all fields or light as changed.
 */
package app.landscape.parts;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import engine.gl.sprite.tree.SpriteTree;

import yo.lib.yogl.stage.landscape.parts.SpriteTreePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class AngelPart extends SpriteTreePart {
	public AngelPart(String name) {
		super("stage/angel", name, null);
	}
	
	/**
	 * Requests the display object's color matrix, lets the stage model fill it in place, then
	 * applies it so the filled values take effect.
	 */
	private void updateLight () {
		DisplayObject dob = getDob();
		float[] matrix = dob.requestColorTransform();
		stageModel.findColorTransform(matrix, 225, "light");
		dob.applyColorTransform();
	}


	@Override
	protected void doAttach () {
		super.doAttach();
		updateLight();
	}

	@Override
	protected void doAfterAddContent () {
	}

	@Override
	protected boolean doNeedContent () {
		return true;
	}

	@Override
	protected DisplayContainer doCreateContent (SpriteTree builder) {
		builder.getOptions().mode = 2;
		DisplayContainer container = (DisplayContainer)builder.createSymbolInstance("Angel");
		return container;
	}

	@Override
	protected void doBeforeRemoveContent () {
	}

	@Override
	protected void doDetach () {
		super.doDetach();
	}

	@Override
	protected void doStageModelChange (YoStageModelDelta delta) {
		if (!delta.all && !delta.light) return;
		updateLight();
	}
}
