/*
 * Copies the app host's weather auto-update flag from its ads manager onto the current weather of
 * the owner's widget location, on every event.
 */
package yo.widget;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.AppHost;

class AutoUpdateListener implements EventListener {
	AutoUpdateListener(PreviewWidget controller) {
		owner = controller;
	}

	final PreviewWidget owner;

	@Override
	public void onEvent(Event e) {
		boolean on = AppHost.getInstance().getAdsManager().isWeatherAutoUpdate();
		owner.widgetModel.getLocation().weather.current.setAutoUpdate(on);
	}
}
