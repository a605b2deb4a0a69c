/*
 * Reloads the held location weather when run: first its current part, then its forecast, each
 * called with true.
 */
package app;

import yo.lib.model.location.weather.LocationWeather;

/**
 * Loads the location's weather at once (test mode runs it in place of the scheduled reload).
 */
class WeatherReloadTask implements Runnable {
    WeatherReloadTask(MainAppController owner, LocationWeather weather) {
        this.owner = owner;
        this.weather = weather;
    }

    final MainAppController owner;
    final LocationWeather weather;

    @Override
    public void run() {
        weather.current.reload(true);
        weather.forecast.reload(true);
    }
}
