/*
 * When the whole provider load group finishes, it detaches itself and clears the fragment's group
 * reference, so a later onStart can start a new load.
 */
package yo.tv.settings;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class GroupFinishListener implements EventListener {
	final CurrentWeatherFragment owner;

	GroupFinishListener(CurrentWeatherFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		if (owner.groupFinishListener != null && owner.loadGroup != null) {
			owner.loadGroup.onFinishSignal.remove(owner.groupFinishListener);
			owner.loadGroup = null;
		}
	}
}
