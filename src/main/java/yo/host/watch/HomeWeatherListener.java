/*
 * Weather cache listener that passes on only changes for the current home location and for one of
 * the known weather request kinds.
 */
package yo.host.watch;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import rs.lib.util.GeneralUtils;

import yo.host.AppHost;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCache;

/**
 * Sends Home's weather to the watch when it arrives in the weather cache.
 */
class HomeWeatherListener implements EventListener {
    final WatchController controller;

    HomeWeatherListener(WatchController controller) {
        this.controller = controller;
    }

    public void onEvent(Event event) {
        // The cast means this listener must be registered only where WeatherChangeEvent is
        // dispatched.
        WeatherCache.WeatherChangeEvent e = (WeatherCache.WeatherChangeEvent) event;
        // Home is resolved on every event, so a home change is followed without registering again.
        String homeId = AppHost.getInstance().getModel().getLocationManager().resolveHomeId();
        // Ids are compared after LocationUtil.normalizeId on both sides, so two forms of the same
        // location id still match.
        if (!WeatherRequest.WEATHER_REQUESTS.contains(e.requestId) || !GeneralUtils.equalsNullSafe(LocationUtil.normalizeId(e.locationId), LocationUtil.normalizeId(homeId))) {
            return;
        }
        controller.putWeather(homeId, e.requestId);
    }
}
