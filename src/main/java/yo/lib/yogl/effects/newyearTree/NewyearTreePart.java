/*
 * Landscape part that shows the New Year tree only while the New Year monitor says garlands should
 * be visible. It builds the tree from the "NewyearTreeSymbol" symbol and disposes it before its
 * content is removed. It calls updateContent whenever garland visibility or the day changes.
 */
package yo.lib.yogl.effects.newyearTree;

import app.display.DisplayContainer;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import engine.gl.sprite.tree.SpriteTree;

import yo.lib.yogl.stage.landscape.parts.SpriteTreePart;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class NewyearTreePart extends SpriteTreePart {
	
	/**
	 * Fires when garland visibility changes, so the part re-checks doNeedContent.
	 */
	private EventListener onGarlandsVisibleChange = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			updateContent();
		}
	};
	
	private NewyearTree myTree;
	
	public NewyearTreePart (float distance, String name, String moduleName) {
		super("stage/newyearTree", name, moduleName);
		
		myDistance = distance;
	}

	/**
	 * Subscribes to garland visibility while attached. doDetach removes the same listener before
	 * calling the base detach.
	 */
	@Override
	protected void doAttach () {
		super.doAttach();
		
		YoStageModel model = stageModel;
		model.newYearMonitor.onGarlandsVisibleChange.add(onGarlandsVisibleChange);
	}

	/**
	 * Releases the tree's listeners and garland before the content goes away. doPlay checks for
	 * null, so calls made after this point are ignored.
	 */
	@Override
	protected void doBeforeRemoveContent () {
		myTree.dispose();
		myTree = null;
	}

	@Override
	protected void doAfterAddContent () {
	}

	/**
	 * Returns null when the symbol is missing. Otherwise it wraps the container in a NewyearTree,
	 * scales it, and passes on the part's distance and current play state.
	 */
	@Override
	protected DisplayContainer doCreateContent (SpriteTree contentFactory) {
		contentFactory.getOptions().mode = 2;

		DisplayContainer container = (DisplayContainer)contentFactory.createSymbolInstance("NewyearTreeSymbol");
		if(container == null) return null;
		
		myTree = new NewyearTree(getLandscape(), container);
		
		container.setScaleX(scale);
		container.setScaleY(scale);

		myTree.distance = myDistance;
		myTree.setPlay(isPlay());
		
		return container;
	}

	@Override
	protected void doDetach () {
		YoStageModel model = stageModel;
		model.newYearMonitor.onGarlandsVisibleChange.remove(onGarlandsVisibleChange);

		super.doDetach();
	}

	/**
	 * Content is wanted exactly when the monitor reports that garlands should be shown.
	 */
	@Override
	protected boolean doNeedContent () {
		YoStageModel m = getLandscape().getStageModel();
		return m.newYearMonitor.toShowGarlands();
	}

	@Override
	protected void doPlay (boolean value) {
		if(myTree == null) return;
		myTree.setPlay(value);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if(delta.all || delta.day) {
			updateContent();
		}
	}
}
