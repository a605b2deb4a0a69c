/*
 * Turns a moment's weather into a WeatherIcon code in two steps: pickWeatherId reduces the sky
 * data to a text id by fixed priority, and convertForDayTime maps that id to a code, choosing
 * night variants for cloud-cover ids. Missing weather gives a null id and then -1, which
 * WeatherIcon treats as hidden.
 */
package yo.lib.yogl.ui.weather;

import app.runtime.AppLog;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherSky;

public class WeatherIconPicker {
	public static final int INDEX_LOCK = 22;

	public int convertForDayTime (String icon, boolean isNight) {
		if (icon == null) {
			return -1;
		}

		// Only the four cloud-cover ids have night codes; every other id maps the same by day and
		// night.
		if ("clear".equals(icon)) return isNight ? WeatherIcon.CLEAR_NIGHT : WeatherIcon.CLEAR;
		if ("fair".equals(icon)) return isNight ? WeatherIcon.FAIR_NIGHT : WeatherIcon.FAIR;
		if ("partlyCloudy".equals(icon)) return isNight ? WeatherIcon.PARTLY_CLOUDY_NIGHT : WeatherIcon.PARTLY_CLOUDY;
		if ("mostlyCloudy".equals(icon)) return isNight ? WeatherIcon.MOSTLY_CLOUDY_NIGHT : WeatherIcon.MOSTLY_CLOUDY;

		if ("cloudy".equals(icon)) return WeatherIcon.OVERCAST;

		if ("mist".equals(icon)) return WeatherIcon.FOG;
		if ("thickMist".equals(icon)) return WeatherIcon.THICK_MIST;

		if ("thunderstorm".equals(icon)) return WeatherIcon.THUNDERSTORM;

		if ("lightRain".equals(icon)) return WeatherIcon.LIGHT_RAIN;
		if ("rain".equals(icon)) return WeatherIcon.RAIN;
		if ("heavyRain".equals(icon)) return WeatherIcon.HEAVY_RAIN;

		if ("lightSnow".equals(icon)) return WeatherIcon.LIGHT_SNOW;
		if ("snow".equals(icon)) return WeatherIcon.SNOW;
		if ("heavySnow".equals(icon)) return WeatherIcon.HEAVY_SNOW;

		if ("unsupported".equals(icon)) return WeatherIcon.UNSUPPORTED;

		// Any id not listed above falls back to UNSUPPORTED.
		return WeatherIcon.UNSUPPORTED;
	}

	public void dispose () {
	}

	public int pickForDayTime (MomentWeather w, boolean isNight) {
		String icon = pickWeatherId(w);
		return convertForDayTime(icon, isNight);
	}

	public String pickWeatherId (MomentWeather w) {
		if (w == null || !w.have) {
			return null;
		}

		WeatherSky sky = w.sky;
		String cc = sky.clouds.getValue();
		String pm = sky.precipitation.mode;
		String mt = sky.mist.type;

		// Checks run in priority order: thunderstorm, rain or hail, snow, mist type, low
		// visibility, then cloud cover, so a thunderstorm with rain still yields the thunderstorm
		// id.
		if (sky.thunderstorm.have()) {
			return "thunderstorm";
		}

		String precInt = sky.precipitation.intensity;

		// Hail shares the rain icons; an "unknown" intensity counts as regular, and any other
		// value, null included, gives unsupported.
		if ("rain".equals(pm) || "hail".equals(pm)) {

			if ("light".equals(precInt)) return "lightRain";
			if ("regular".equals(precInt) || "unknown".equals(precInt)) return "rain";
			if ("heavy".equals(precInt)) return "heavyRain";
			if (precInt == null) AppLog.debug("SkyBitmapPicker, rain intensity missing");

			return "unsupported";
		}

		if ("snow".equals(pm)) {
			if ("light".equals(precInt)) return "lightSnow";
			if ("regular".equals(precInt) || "unknown".equals(precInt)) return "snow";
			if ("heavy".equals(precInt)) return "heavySnow";
			if (precInt == null) AppLog.debug("SkyBitmapPicker, rain intensity missing");

			return "unsupported";
		}

		if (mt != null) return "mist";

		// NaN means no reading and skips this test; a distance of 800, for example, gives
		// thickMist.
		float visibility = w.visibility.raw.getDistance();
		if (!Float.isNaN(visibility) && visibility < 1000) return "thickMist";

		// Cloud cover decides only when there is no precipitation; "overcast" becomes the "cloudy"
		// id.
		if (pm == null || "no".equals(pm)) {
			if ("clear".equals(cc)) return "clear";
			if ("fair".equals(cc)) return "fair";
			if ("partlyCloudy".equals(cc)) return "partlyCloudy";
			if ("mostlyCloudy".equals(cc)) return "mostlyCloudy";
			if ("overcast".equals(cc)) return "cloudy";

			return "unsupported";
		}

		// Reached only with a precipitation mode other than rain, hail, snow or no.
		AppLog.error("WeatherIconPicker, precipMode missing");
		return "unsupported";
	}

}
