/*
 * Base box for stage parts that react to YoStageModel changes. It subscribes to the model's
 * onChange only while its content is visible, and it forwards each change to the overridable
 * doStageChange.
 */
package yo.lib.yogl.stage;

import app.audio.SoundManager;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.ui.box.LayoutBox;

import yo.lib.yogl.stage.model.YoStageModel;

/**
 * Stage widget (effect) with access to {@link YoStageModel}
 */
public class StagePartBox extends LayoutBox {
	protected YoStage myYoStage;

	public StagePartBox(YoStage yoStage) {
		myYoStage = yoStage; 
	}
	
	public YoStageModel getModel() {
		return myYoStage.getModel();
	}

	public SoundManager getSoundManager() {
		return getModel().soundManager;
	}

	@Override
	protected void setContentVisible(boolean value) {
		// The guard keeps repeated calls from adding the same listener twice or removing it when
		// it was never added.
		if (myIsContentVisible == value) return;
		super.setContentVisible(value);
		if (value) getModel().onChange.add(onStageModelChange);
		else getModel().onChange.removeListener(onStageModelChange);
	}

	private EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// Model change events are assumed to be ValueEvents; subclasses override doStageChange
			// to react.
			doStageChange((ValueEvent)event);
		}
	};

	protected void doStageChange(ValueEvent e) {}
}
