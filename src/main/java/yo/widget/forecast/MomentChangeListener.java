/*
 * Invalidates the widget when the moment model reports a change to everything, weather, day or
 * location. Preview widgets ignore all moment changes.
 */
package yo.widget.forecast;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import yo.lib.model.location.moment.MomentModelDelta;

class MomentChangeListener implements EventListener {
	final ForecastWidgetController controller;

	MomentChangeListener(ForecastWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event event) {
		if (controller.preview) {
			return;
		}

		// The event value must be a MomentModelDelta; the cast fails otherwise.
		MomentModelDelta delta = (MomentModelDelta) ((ValueEvent)event).value;
		if (delta.all ||
				delta.weather ||
				delta.day ||
				(delta.location != null)) {
			controller.invalidate();
		}
	}
}
