/*
 * Turns forecast weather into ARGB notification colors. A MomentWeather is looked up for a GMT
 * time and reduced to a cloudiness level from 1 to 3, and the level selects a color from blue to
 * grey.
 */
package app.notify.color;

import rs.lib.util.GeneralUtils;

import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;

public class WeatherColors {
	public static MomentWeather findForecastWeather(ForecastWeather forecast, long t) {
		// Returns null when the forecast has no point for t.
		WeatherPoint p = forecast.findForecastPointForGmt(t);
		if (p == null) return null;
		return p.getWeather();
	}

	public static int cloudinessLevel(MomentWeather moment) {
		// The mostlyCloudy check runs first and gives 2; otherwise overcast gives 3 and anything
		// else gives 1.
		Object clouds = moment.sky.clouds.getValue();
		if (GeneralUtils.equalsNullSafe(clouds, (Object) "mostlyCloudy")) return 2;
		return moment.sky.isOvercast() ? 3 : 1;
	}

	public static int colorForWeather(MomentWeather moment) {
		// Missing weather gets the same color as level 1.
		if (moment == null) return 0xff3c73aa;
		switch (cloudinessLevel(moment)) {
			case 1: return 0xff3c73aa;
			case 2: return 0xff4b7d94;
			case 3: return 0xff838c97;
			default: return 0xff3c73aa;
		}
	}

	/**
	 * cold selects a darker variant of each level's color; unknown levels fall back to level 1.
	 */
	public static int colorForLevel(int level, boolean cold) {
		switch (level) {
			case 1: return cold ? 0xff222f55 : 0xff3c73aa;
			case 2: return cold ? 0xff31444a : 0xff4b7d94;
			case 3: return cold ? 0xff3b4143 : 0xff838c97;
			default: return cold ? 0xff222f55 : 0xff3c73aa;
		}
	}

}
