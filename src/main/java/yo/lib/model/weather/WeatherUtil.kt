/*
 * Turns MomentWeather readings into localized display strings for the weather UI. Most formatters
 * check the same conditions: the weather has data (have), the field has no error, and sometimes
 * the moment has not expired. If a check fails they fall back to "?" or an empty string. Number
 * formatting and unit labels come from UnitManager's current unit system, and phrases come from
 * RsLocale. Temperature, wind-direction, and rain-intensity helpers form a small layered chain.
 * The weather-based overloads check validity and then delegate to the value-based ones.
 */
package yo.lib.model.weather

import app.httploader.InternetLock
import app.locale.RsLocale
import app.runtime.AppLog
import app.units.UnitManager
import app.units.UnitNames
import rs.lib.time.TimeFormatter
import rs.lib.time.TimeUtil
import rs.lib.util.GeneralUtils
import yo.lib.model.weather.model.MomentWeather
import yo.lib.model.yodata.YoNumber
import kotlin.math.abs
import kotlin.math.floor

object WeatherUtil {
	/**
	 * Returns description of the weather moment.
	 */
	@JvmStatic
	fun formatDescription(weather: MomentWeather): String {
		val description = weather.sky.description
		// A missing or erroneous description gives the translated "Description ?" placeholder.
		// Only a real value is passed through SkyDescriptionLocale, and only if it is not flagged
		// isNoTranslate.
		val have = description.error == null && weather.have
		var value = if (have) description.value else RsLocale.translate("Description") + " ?"
		if (have && !description.isNoTranslate) {
			value = SkyDescriptionLocale.get(value)
		}
		return value
	}

	/**
	 * Returns "Dew point" plus a temperature value, for example, "Dew point 33°"
	 */
	@JvmStatic
	fun formatDewPoint(weather: MomentWeather): String {
		val dewPoint = weather.dewPoint
		var text = RsLocale.translate("Dew point")
		// Unlike formatFeelsLike and formatHumidity, an expired moment also hides the dew point.
		if (dewPoint.error == null && weather.have && !weather.isExpired) {
			text += " " + UnitManager.getInstance().formatValue("temperature", dewPoint.value, false) + "\u00b0"
		} else {
			text += " ?"
		}
		return text
	}

	/**
	 * Returns "Feels like" string plus a temperature value, for example "Feels like 6°"
	 */
	@JvmStatic
	fun formatFeelsLike(weather: MomentWeather): String {
		var s = RsLocale.translate("Feels like") + " "
		val feelsLike = weather.feelsLikeTemperature
		if (feelsLike.error == null && weather.have) {
			val c = UnitManager.getInstance().formatValue("temperature", feelsLike.value, false)
			s += c + "\u00b0"
		} else {
			s += "?"
		}
		return s
	}

	/**
	 * Returns localized string representation of forecast provider
	 */
	@JvmStatic
	fun formatForecastProvider(providerId: String): String {
		// An unrecognized provider id returns an empty string, so callers can test for "nothing to
		// show".
		var result = ""
		if ("yrno" == providerId) {
			result = RsLocale.format("Forecast from {0}", "MET Norway")
		}
		if ("nws" == providerId) {
			result = RsLocale.format("Forecast from {0}", "NWS")
		}
		if ("owm" == providerId) {
			result = RsLocale.format("Forecast from {0}", "OWM")
		}
		if ("foreca" == providerId) {
			result = RsLocale.format("Forecast from {0}", "Foreca")
		}
		return result
	}

	/**
	 * Returns "Humidity" string plus the humidity value in percent.
	 */
	@JvmStatic
	fun formatHumidity(weather: MomentWeather): String {
		var s = RsLocale.translate("Humidity") + " "
		val humidity = weather.humidity
		if (humidity.error == null && weather.have) {
			// The humidity value is a fraction. For example, 0.634 becomes round(63.4) and is
			// shown as "63%".
			s += Math.round(humidity.value * 100).toString() + "%"
		} else {
			s += "?"
		}
		return s
	}

	/**
	 * Returns string representation of pressure value, according to current unit system
	 */
	@JvmStatic
	fun formatPressureValue(weather: MomentWeather): String {
		val pressure = weather.pressure
		// This formatter does not check have or error; it formats whatever value is stored.
		var value = pressure.value
		// With the "sea" pressure level the sea-level value is shown instead of the raw pressure.
		val system = UnitManager.getInstance().currentSystem!!
		val acc = true
		if (GeneralUtils.equalsNullSafe(system.getPressureLevel(), "sea")) {
			value = pressure.valueSea
		}
		val string = UnitManager.getInstance().formatValue("pressure", value, acc)
		return string
	}

	/**
	 * Returns string representation of wind direction without number degrees value.
	 * For example, "S" or "SW".
	 */
	@JvmStatic
	fun formatShorterWindDirection(weather: MomentWeather): String {
		val wind = weather.wind
		// Both invalid data and a variable direction return an empty string. This differs from
		// formatWindDirection(weather), which returns "Variable" in that case.
		if (!weather.have || weather.isExpired || wind.error != null) {
			return ""
		}
		val d = wind.direction
		if (d.variable) {
			return ""
		}
		return formatWindDirection(d.getValue(), true, false)
	}

	@JvmStatic
	@JvmOverloads
	fun formatTemperature(weather: MomentWeather, withPostfix: Boolean, noDegree: Boolean = false): String {
		val temperature = weather.temperature
		return formatTemperature(weather, temperature, withPostfix, noDegree)
	}

	/**
	 * Returns string representing update date/time of the moment weather: can be "Observed" or "Forecast issued" plus age.
	 */
	@JvmStatic
	fun formatUpdateTime(weather: MomentWeather): String {
		var s: String
		var isKnownSource = true
		val source = weather.getSource()
		if (GeneralUtils.equalsNullSafe(source, "current")) {
			s = RsLocale.translate("Observed")
		} else if (GeneralUtils.equalsNullSafe(source, "forecast")) {
			s = RsLocale.translate("Forecast issued")
		} else {
			// An unknown source still uses the "Forecast issued" label, but its age is replaced
			// with "?".
			s = RsLocale.translate("Forecast issued")
			isKnownSource = false
		}
		var age = "?"
		val ageSec = getWeatherAgeSec(weather)
		// The age is shown for known sources only
		if (ageSec != -1L && isKnownSource) {
			age = TimeFormatter.formatAge(ageSec)
		}
		return s + " " + age
	}

	/**
	 * Returns "Visibility" string plus the localized visibility value.
	 */
	@JvmStatic
	fun formatVisibility(weather: MomentWeather): String {
		val visibility = weather.visibility.raw
		var s = RsLocale.translate("Visibility")
		if (visibility.error == null && weather.have) {
			// An unlimited visibility shows the translated word instead of a distance.
			var dis = (if (visibility.isUnlimited)
				RsLocale.translate("Unlimited")
				else
					UnitManager.getInstance().formatValue("distance", visibility.getDistance(), true))!!
			s += " " + dis
		} else {
			s += " ?"
		}
		return s
	}

	/**
	 * Returns string representation of the wind direction, for example N or NW or "Variable".
	 */
	@JvmStatic
	fun formatWindDirection(weather: MomentWeather): String {
		val wind = weather.wind
		if (!weather.have || weather.isExpired || wind.error != null) {
			return ""
		}
		val d = wind.direction
		if (d.variable) {
			return RsLocale.translate("Variable")
		}
		return formatWindDirection(d.value, true, false)
	}

	/**
	 * Returns string representation of wind speed value plus postfix, according to the current unit system.
	 */
	@JvmStatic
	fun formatWindSpeed(weather: MomentWeather): String {
		val wind = weather.wind
		val speed = wind.speed
		val value = speed.value
		// Calm wind shows only the translated word, with no unit label.
		if (!weather.have || weather.isExpired || wind.error != null) {
			return "?"
		}
		if (wind.speed.calm) {
			return RsLocale.translate("Calm")
		}
		var s = UnitManager.getInstance().formatValue("wind_speed", abs(value), false)
		val gusts = wind.gustsSpeed
		val gustsValue = gusts.value
		// A NaN gust value means no gusts. Gusts are also skipped when they differ from the speed
		// by 0.01 or less, or when both format to the same text. For example, speed 5 and gusts 8
		// give "5-8" followed by the unit label.
		if (!java.lang.Float.isNaN(gustsValue)) {
			val difference = abs(abs(value) - abs(gustsValue))
			if (difference > 0.01) {
				val g = UnitManager.getInstance().formatValue("wind_speed", abs(gustsValue), false)
				if (g != s) {
					s += "-" + g
				}
			}
		}
		val system = UnitManager.getInstance().currentSystem
		val unit = system.getUnit("wind_speed")
		s +=  " " + UnitNames.getUnitLabel(unit)
		return s
	}

	@JvmStatic
	fun getWeatherAgeSec(weather: MomentWeather): Long {
		val updateTime = weather.updateTime.value
		// An updateTime of 0 means unknown and yields -1, which formatUpdateTime checks for. A
		// clock skew that puts the update in the future is clamped to age 0. For example, 90 500
		// ms gives 90 s.
		if (updateTime == 0L) return -1
		var ageMs = TimeUtil.now() - updateTime
		var ageSec = floor((ageMs / 1000f).toDouble()).toLong()
		if (ageSec < 0) ageSec = 0
		return ageSec
	}

	@JvmStatic
	fun mapRainRateToIntensity(rate: Float?): String? {
		// Null input is rejected and NaN means no data. Negative rates are logged and treated as
		// 0, which returns null. Thresholds: (0, 1] is light, (1, 4] is regular, above 4 is heavy.
		// For example, 1.0 gives "light" and 4.1 gives "heavy".
		if (rate == null) throw NullPointerException()
		if (java.lang.Float.isNaN(rate)) return null
		var rate: Float = rate
		if (rate < 0) {
			AppLog.error("rate < 0")
			rate = 0F
		}

		if (rate == 0F) {
			return null
		} else if (rate <= 1) {
			return "light"
		} else if (rate <= 4) {
			return "regular"
		} else {
			return "heavy"
		}
	}

	/**
	 * Snow uses exactly the same thresholds as rain.
	 */
	fun mapSnowRateToIntensity(rate: Float?): String? {
		return mapRainRateToIntensity(rate)
	}

	@JvmStatic
	fun formatTemperature(weather: MomentWeather, tem: YoNumber, withPostfix: Boolean, noDegree: Boolean): String {
		// An expired moment is still shown while InternetLock is locked. Without the lock, expiry
		// gives TEMPERATURE_UNKNOWN.
		if (!weather.have || (weather.isExpired && !InternetLock.isLocked()) || tem.error != null) {
			return TEMPERATURE_UNKNOWN
		}
		return formatTemperature(tem.value, withPostfix, noDegree)
	}

	/**
	 * A mutable shared placeholder that is returned for every unknown temperature.
	 */
	@JvmField
	var TEMPERATURE_UNKNOWN: String = "?"

	@JvmStatic
	fun formatTemperature(value: Float, withPostfix: Boolean, noDegree: Boolean): String {
		var s = ""
		if (!noDegree) {
			s +=  if (UnitManager.getInstance().currentSystem.isShowPlusSign) "" else "\u00b0"
		} else {
			s += "\u00b0"
		}
		// With withPostfix, the unit label replaces whatever suffix was built above instead of
		// adding to it.
		if (withPostfix) {
			val system = UnitManager.getInstance().currentSystem
			val unit = system.getUnit("temperature")
			s = UnitNames.getUnitLabel(unit)!!
		}
		var t = UnitManager.getInstance().formatValue("temperature", value, false)
		t += s
		return t
	}

	/**
	 * Returns string representation of direction azimuth, for example, "N" or "NNW"
	 */
	@JvmStatic
	fun formatWindDirection(azimuth: Float, shorter: Boolean, important: Boolean): String {
		if (java.lang.Float.isNaN(azimuth)) {
			return ""
		}
		// In shorter mode each cardinal word is cut to its first letter. The "pl", "uk", and "hu"
		// locales override some letters with fixed strings.
		val locale = RsLocale.languageOf(RsLocale.getLocale())
		var north = RsLocale.translate("North")
		if (shorter) {
			north = north.substring(0, 1)
			if ("pl" == locale) north = "N"
			else if ("uk" == locale) north = "\u041f\u043d"
		}
		var south = RsLocale.translate("South")
		if (shorter) {
			south = south.substring(0, 1)
			if ("pl" == locale) south = "S"
			else if ("uk" == locale) south = "\u041f\u0434"
		}
		var west = RsLocale.translate("West")
		if (shorter) {
			west = west.substring(0, 1)
			if ("pl" == locale) west = "W"
			else if ("hu" == locale) west = "NY"
		}
		var east = RsLocale.translate("East")
		if (shorter) {
			if ("pl" == locale) east = "E"
			east = east.substring(0, 1)
		}

		// The compass is split into 16 sectors of 22.5°, each centered on its direction, so the
		// boundaries fall at 11.25° plus multiples of 22.5°. Azimuths below 11.25° or above
		// 348.75° are north.
		val DELTA = 22.5f
		val hd = DELTA / 2

		if (azimuth < hd || azimuth > 360 - hd) {
			return north
		}

		// Short forms are joined with no separator ("NE"), while full forms use hyphens
		// ("North-East").
		val sep = if (shorter) "" else "-"

		// With important, all 16 points are used; otherwise only 8, and the in-between sectors
		// fall through to the next wider check. For example, 30° gives NNE when important (30 <
		// 33.75) and NE otherwise (30 < 56.25).
		if (important && azimuth < hd + DELTA) {
			return north + sep + north + sep + east  // NNE
		}

		if (azimuth < hd + DELTA * 2) {
			return north + sep + east  // NE
		}

		if (important && azimuth < hd + DELTA * 3) {
			return east + sep + north + sep + east  // ENE
		}

		// Without important, E covers 56.25° up to 101.25°. For example, 100° gives E.
		if (azimuth < hd + DELTA * 4) {
			return east  // E
		}

		if (important && azimuth < hd + DELTA * 5) {
			return east + sep + south + sep + east  // ESE
		}

		if (azimuth < hd + DELTA * 6) {
			return south + sep + east  // SE
		}

		if (important && azimuth < hd + DELTA * 7) {
			return south + sep + south + sep + east  // SSE
		}

		if (azimuth < hd + DELTA * 8) {
			return south  // S
		}

		if (important && azimuth < hd + DELTA * 9) {
			return south + sep + south + sep + west  // SSW
		}

		if (azimuth < hd + DELTA * 10) {
			return south + sep + west  // SW
		}

		if (important && azimuth < hd + DELTA * 11) {
			return west + sep + south + sep + west  // WSW
		}

		if (azimuth < hd + DELTA * 12) {
			return west  // W
		}

		if (important && azimuth < hd + DELTA * 13) {
			return west + sep + north + sep + west  // WNW
		}

		if (azimuth < hd + DELTA * 14) {
			return north + sep + west  // NW
		}

		if (important && azimuth < hd + DELTA * 15) {
			return north + sep + north + sep + west  // NNW
		}

		// This catches the NNW band (326.25°–348.75°) when important is false.
		if (azimuth < hd + DELTA * 16) {
			return north
		}  // N

		AppLog.error("WindArrow, text not found for direction")
		return ""
	}
}
