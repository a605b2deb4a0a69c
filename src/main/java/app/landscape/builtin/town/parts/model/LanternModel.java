/*
 * Derives a lantern's on/off state from the stage model's sun elevation. The constructor
 * subscribes to stage model changes and sets the state once, and each change that reports all or
 * light checks the state again. Light dispatches onSwitch only on a real change, so repeated
 * updates with the same result stay silent. dispose must be called to unsubscribe from the stage
 * model.
 */
package app.landscape.builtin.town.parts.model;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;

import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * A street lantern: its light is on while the sun is below the horizon (and off by day);
 * light.onSwitch is dispatched when it turns on or off.
 */
public class LanternModel {
	/**
	 * Sun elevation, degrees, below which the lanterns are on.
	 */
	public static final float ON_SUN_ELEVATION = -2;

	public static class Light {
		public boolean on = false;
		public Signal onSwitch = new Signal();

		public void setOn(boolean value) {
			// This guard stops onSwitch from firing when the value is unchanged.
			if (on == value) return;
			on = value;
			onSwitch.dispatch(null);
		}
	}

	public static class State {
		public final Light light = new Light();
	}

	private final State myState = new State();
	private YoStageModel myStageModel;

	private EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			YoStageModelDelta delta = (YoStageModelDelta) ((ValueEvent) e).value;
			if (delta.all || delta.light) update();
		}
	};

	public LanternModel(YoStageModel stageModel) {
		myStageModel = stageModel;
		stageModel.onChange.add(onStageModelChange);
		update();
	}

	private void update() {
		// The comparison is strict: at exactly -2 degrees the light is off, and at -2.5 it is on.
		myState.light.setOn(myStageModel.getSkyModel().getSunScreenElevation() < ON_SUN_ELEVATION);
	}

	public State getState() {
		return myState;
	}

	public void dispose() {
		myStageModel.onChange.removeListener(onStageModelChange);
	}
}
