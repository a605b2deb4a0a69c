/*
 * Filters stage model changes for AmbientSoundManager. Each onChange event carries a
 * YoStageModelDelta, and sounds update on a full change, a weather change, or an astronomy change
 * in the moment delta.
 */
package landscape.ambient;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * Updates the sounds when the whole stage, the weather or the astronomy changes.
 */
class StageChangeListener implements EventListener {
	final AmbientSoundManager owner;

	StageChangeListener(AmbientSoundManager owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event e) {
		ValueEvent event = (ValueEvent)e;
		YoStageModelDelta delta = (YoStageModelDelta)event.value;
		boolean update = delta.all || delta.weather;
		if (!update) {
			MomentModelDelta momentDelta = delta.momentModelDelta; 
			// A missing moment delta counts as no astronomy change.
			update = (momentDelta != null && momentDelta.astro);
		}
		
		if (update) owner.updateSounds();
	}
	
}
