/*
 * Listens for ads-manager change events and, on each one, copies the current weather auto-update
 * flag onto the forecast of the widget model's location.
 */
package yo.widget.forecast;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.host.AppHost;

class AutoUpdateListener implements EventListener {
	final ForecastWidgetController controller;

	AutoUpdateListener(ForecastWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event event) {
		boolean autoUpdate = AppHost.getInstance().getAdsManager().isWeatherAutoUpdate();
		controller.widgetModel.getLocation().weather.forecast.setAutoUpdate(autoUpdate);
	}
}
