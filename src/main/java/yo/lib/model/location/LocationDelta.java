/*
 * Flags which parts of a location changed, all false by default, plus an optional weather delta
 * that starts null; toString prints each one as a name=value line.
 */
package yo.lib.model.location;

import yo.lib.model.location.weather.LocationWeatherDelta;

public class LocationDelta {
	public boolean all = false;
	public boolean switched = false;
	public boolean info = false;
	public boolean home = false;
	public boolean transientLocation = false;
	public LocationWeatherDelta weather = null;
	
	@Override
	public String toString () {
		return "all=" + all +
				"\ninfo=" + info +
				"\nweather=" + weather +
				"\nhome=" + home +
				"\nswitched=" + switched +
                "\ntransient=" + transientLocation;
	}
	
}
