/*
 * Event listener that redraws the configurator's preview each time the event it is registered for
 * fires.
 */
package yo.widget;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class RefreshListener implements EventListener{
	final WidgetConfigurator controller;
	RefreshListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override
	public void onEvent(Event e) {
		this.controller.updatePreview();
	}
}
