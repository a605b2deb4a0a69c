/*
 * Tells the weather cache which location ids are in use by asking the app host's model to collect
 * them.
 */
package yo.host.startup;

import java.util.Set;

import yo.host.AppHost;
import yo.lib.model.weather.cache.WeatherCache;

public class LocationIdsProvider extends WeatherCache.UsedLocationIdsProvider {

    @Override
    public Set<String> provideUsedLocationIds() {
        AppHost appHost = AppHost.getInstance();
        return appHost.getModel().collectLocationIds();
    }
}
