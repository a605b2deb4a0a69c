/*
 * Builds the MomentWeather shown for the host model's moment from the location's current weather,
 * its forecast, or a blend of the two. It works lazily: listeners on the location, the moment and
 * any debug weather call invalidate(), which clears myIsValid and flags the host delta, and the
 * next apply() recomputes once. updateWeather() chooses the source from how far the moment lies
 * from now and what forecast points exist. Debug weather fields then override the result, and
 * apply() on the weather commits it. setEnabled(true) must run before changes are tracked, and
 * dispose() detaches everything.
 */
package yo.lib.model.location.moment;

import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;

import yo.lib.model.location.Location;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Wind;
import yo.lib.model.yodata.YoString;

public class MomentWeatherController {
	/**
	 * Owner of the location and moment that all lookups read; requestDelta() on it records what
	 * changed.
	 */
	private MomentModel myHost;
	/**
	 * Target that every reflect and interpolate step writes into; it is reused, not replaced,
	 * across updates.
	 */
	private MomentWeather myWeather;
	/**
	 * Optional override whose provided fields are copied over the computed weather after each
	 * update.
	 */
	private MomentWeather myDebugWeather;

	private EventListener onLocationChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			invalidate();
		}
	};
	/**
	 * A moment change also flags the moment part of the host delta, then marks the weather stale.
	 */
	private EventListener onMomentChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			myHost.requestDelta().moment = true;
			invalidate();
		}
	};
	private EventListener onLocationWeatherTaskLaunch = new EventListener() {
		@Override
		public void onEvent(Event event) {
		}
	};

	private EventListener onDebugWeatherChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			invalidate();
		}
	};
	/**
	 * False until apply() has run update() since the last invalidate().
	 */
	private boolean myIsValid = false;
	private boolean myIsEnabled = false;
	/**
	 * Day limit for setLimited(); -1 means no limit.
	 */
	private int myLimitedDaysCount = -1;

	public MomentWeatherController(MomentModel momentModel, MomentWeather momentWeather) {
		myHost = momentModel;
		myWeather = momentWeather;
	}

	/**
	 * Copies only the fields the debug weather provides, so unset fields keep the real values.
	 */
	private void debugOverrideWeather() {
		if (myDebugWeather == null) return;
		MomentWeather w1 = myWeather;
		MomentWeather w2 = myDebugWeather;

		if (w2.have) w1.have = true;

		if (w2.temperature.isProvided()) w1.temperature.setNumber(w2.temperature);

		if (w2.sky.clouds.getValue() != null) w1.sky.clouds.setString(w2.sky.clouds);

		// A debug precipitation value clears visibility so it does not contradict the forced
		// precipitation.
		if (w2.sky.precipitation.isProvided()) {
			w1.sky.precipitation.setContent(w2.sky.precipitation);
			w1.visibility.clear();
		}

		// A forced thunderstorm also forces the description and, when a storm is present, overcast
		// clouds.
		if (w2.sky.thunderstorm.isProvided()) {
			w1.sky.thunderstorm.setContent(w2.sky.thunderstorm);
			w1.sky.description.setValue("Thunderstorm");
			if (w2.sky.thunderstorm.have()) w1.sky.clouds.setValue("overcast");
		}

		if (w2.wind.speed.isProvided()) {
			w1.wind.speed.setNumber(w2.wind.speed);
			w1.wind.speed.calm = w2.wind.speed.calm;
			w1.wind.gustsSpeed.setNumber(w2.wind.gustsSpeed);
		}

		if (w2.wind.direction.isProvided()) {
			w1.wind.direction.setNumber(w2.wind.direction);
			w1.wind.direction.variable = w2.wind.direction.variable;
		}

		if (w2.visibility.isProvided()) w1.visibility.set(w2.visibility);

		if (w2.humidity.isProvided()) w1.humidity.setNumber(w2.humidity);
	}

	/**
	 * Loads current weather into myWeather first, then blends it toward the forecast point, so
	 * phase 0 is pure current and phase 1 is pure forecast.
	 */
	private void interpolateBetweenCurrentAndForecast(float phase, WeatherPoint forecastPoint, long deltaMinutes) {
		reflectCurrent();
		MomentWeather w1 = myWeather; // we've just reflected the current there
        MomentWeather w2 = forecastPoint.getWeather();
		interpolateWeather(phase, w1, w2, deltaMinutes);
	}

	/**
	 * Numeric fields blend linearly by phase; visibility and clouds only switch near the end of
	 * the interval.
	 */
	private void interpolateWeather(float phase, MomentWeather w1, MomentWeather w2, long deltaMinutes) {
		w1.temperature.interpolate(w2.temperature, phase);
		Wind wind = w1.wind;
		wind.speed.interpolate(w2.wind.speed, phase);
		wind.gustsSpeed.interpolate(w2.wind.gustsSpeed, phase);
		wind.direction.interpolate(w2.wind.direction, phase);
		w1.pressure.interpolate(w2.pressure, phase);
		w1.humidity.interpolate(w2.humidity, phase);

		// visibility and clouds, switched over the last part of the interval
        final float cloudsTransitionTime = 40f;
		// phase2 climbs from 0 to 1 over the last 40 units of the interval and is negative before
		// that. With deltaMinutes 180 and phase 0.9: (162 - 140) / 40 = 0.55.
		float phase2 = ((long) (phase * deltaMinutes) - (deltaMinutes - cloudsTransitionTime)) / cloudsTransitionTime;
		// Clamps so visibility and the cloud phase stop at the target once phase runs past the
		// interval end.
		if (phase2 > 1) phase2 = 1;

		if (phase2 >= 0) {
			w1.visibility.interpolate(w2.visibility, phase2);
			YoString clouds1 = w1.sky.clouds;
			YoString clouds2 = w2.sky.clouds;
            // The cloud transition is set only when the cloud values differ; null-safe compare
            // treats two nulls as equal.
            if (!GeneralUtils.equalsNullSafe(clouds1.getValue(), clouds2.getValue())) {
                w1.sky.setCloudsTransitionPhase(phase2);
                w1.sky.cloudsNext.setString(clouds2);
            }
		}
	}

	/**
	 * Copies current weather plus its expiry, provider id and link, and tags the source as
	 * "current".
	 */
	private void reflectCurrent() {
		Location l = myHost.location;
		CurrentWeather cw = l.weather.current;
		MomentWeather w2 = cw.getWeather();
		myWeather.setContent(w2);
		myWeather.setExpired(cw.isExpired());
		myWeather.setSource("current");
		myWeather.providerId = cw.getLastResponseProviderId();
		myWeather.link = cw.getWeatherLink();
	}

	/**
	 * Copies the forecast point, then blends toward the next point by how far gmt lies into this
	 * one. Example: a point from 12:00 to 15:00 with gmt 13:30 gives phase 0.5 and deltaMinutes
	 * 180.
	 */
	private void reflectForecast(long gmt, WeatherPoint forecastPoint) {
		Location l = myHost.location;
		ForecastWeather forecast = l.weather.forecast;
		LoaderError error = forecast.error;
		// Error is recorded before the content copy.
		if (error != null) {
			myWeather.setError(error.getCode(), error.getMessage());
		}
        MomentWeather w1 = myWeather;
        w1.setContent(forecastPoint.getWeather());
        w1.apply();
        w1.setExpired(false);
		w1.updateTime.value = forecast.getUpdateTime();
		w1.setSource("forecast");
		w1.providerId = forecast.getDataProviderId();
		w1.link = forecast.getWeatherLink();
		WeatherPoint next = forecastPoint.getNext();
		// The last forecast point has nothing to blend toward, so its values stand unblended.
		if (next == null) return;

		long start = forecastPoint.getStart();
		long end = forecastPoint.getEnd();
		long deltaMs = end - start;
		float phase = (gmt - start) / (float) deltaMs;

		MomentWeather w2 = next.getWeather();
		long deltaMinutes = (long)(deltaMs / (60 * 1000D));
		interpolateWeather(phase, w1, w2, deltaMinutes);

	}

	/**
	 * Debug override runs after the computed weather so its fields win, and apply() comes last to
	 * commit both.
	 */
	private void update() {
		updateWeather();
		debugOverrideWeather();
		myWeather.apply();
	}

	private void updateWeather() {
		Location location = myHost.location;
		LocationWeather locationWeather = location.weather;
		long gmt = myHost.moment.getGmt();
		long now = TimeUtil.now();
		long start = myHost.moment.getStart();
		long end = myHost.moment.getEnd();

		// Limited when a day count is set and the day delta of the moment's end and start reaches
		// it; with a count of 4, a five-day span is limited.
		myWeather.setLimited(myLimitedDaysCount != -1 && (TimeUtil.getDayDelta(end, start) >= myLimitedDaysCount));

        if (myHost.moment.isCurrent()) {
            reflectCurrent();
        }
		else {
            // Hours from now to the moment, negative for the past; a moment 90 minutes ahead gives
            // 1.5.
            float deltaMomentHours = (gmt - now) / 1000.0f / 60 / 60;
            // Past moments use current weather only inside the advantage radius, otherwise nothing
            // is shown.
            if (deltaMomentHours <= 0) {
                if (Math.abs(deltaMomentHours) < MomentWeather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS) {
                    reflectCurrent();
                }
                else {
                    myWeather.clear();
                }
                return;
            }

            ForecastWeather forecast = locationWeather.forecast;
            WeatherPoint forecastPointFound = forecast.findForecastPointForGmt(gmt);
            boolean forecastComputed = forecastPointFound != null;
            float cloudsTransitionTimeHours = MomentWeather.DEFAULT_CLOUD_TRANSITION_TIME_HOURS;
            // Near-future moments blend from current to forecast over a window that ends at the
            // edge of the radius; with no forecast point, current weather is used.
            if (Math.abs(deltaMomentHours) < MomentWeather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS) {
                if (!forecastComputed) {
                    reflectCurrent();
                    return;
                }

                long t1;
                long t2;
                float cloudsTransitionTimeHours2 = MomentWeather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS - cloudsTransitionTimeHours;
                // For the "foreca" provider the blend window is the first half hour from now; past
                // it the forecast is used directly.
                if ("foreca".equals(forecast.getDataProviderId())) {
                    if (deltaMomentHours > 0.5) {
                        reflectForecast(gmt, forecastPointFound);
                        return;
                    }
                    t2 = (long)(now + 0.5f * 3600000f);
                    t1 = now;
                } else {
                    // Other providers keep pure current weather until the last transition period
                    // before the radius edge.
                    if (deltaMomentHours < cloudsTransitionTimeHours2) {
                        reflectCurrent();
                        return;
                    }
                    t2 = (long)(now + MomentWeather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS * 3600000f);
                    t1 = (long)(now + cloudsTransitionTimeHours2 * 3600000f);
                }
                long deltaMs = t2 - t1;
                // Phase runs 0 at t1 to 1 at t2. With the half-hour window and a moment 15 minutes
                // ahead: phase 0.5, deltaMinutes 30, and in interpolateWeather phase2 = (15 - (30
                // - 40)) / 40 = 0.625.
                float phase = (gmt - t1) / (float) deltaMs;
                interpolateBetweenCurrentAndForecast(phase, forecastPointFound, (long)(deltaMs / (60 * 1000D)));
                return;
            }

            WeatherPoint firstForecastPoint = null;
            if (forecast.forecastPoints.size() != 0) firstForecastPoint = forecast.forecastPoints.get(0);

            // A moment before the first forecast point, with no point matching it, falls back to
            // current weather.
            boolean allowCurrentForComputing = !forecastComputed && firstForecastPoint != null && gmt < firstForecastPoint.getStart();
            if (allowCurrentForComputing) {
                reflectCurrent();
                return;
            }

            // Without forecast content, or without a point for gmt, the weather is cleared rather
            // than left stale.
            if (!forecast.have()) {
                myWeather.clear();
                return;
            }

            if (!forecastComputed) {
                myWeather.clear();
                return;
            }

            reflectForecast(gmt, forecastPointFound);
        }
	}

	/**
	 * Recomputes only when stale, so repeated calls between invalidations do no work.
	 */
	public void apply() {
		if (myIsValid) return;
		update();
		myIsValid = true;
	}

	/**
	 * Disabling first removes the location and moment listeners; the debug listener is removed
	 * separately.
	 */
	public void dispose() {
        setEnabled(false);
		myWeather = null;
		if (myDebugWeather != null) {
			myDebugWeather.onChange.removeListener(onDebugWeatherChange);
			myDebugWeather = null;
		}
	}

	/**
	 * Creates and subscribes the debug weather on first use, so later edits to it trigger
	 * invalidation.
	 */
	public MomentWeather getDebugWeather() {
		if (myDebugWeather == null) {
			myDebugWeather = new MomentWeather();
			myDebugWeather.onChange.add(onDebugWeatherChange);
		}
		return myDebugWeather;
	}

	/**
	 * The stale flag is cleared even when the host returns no delta; only the weather flag is
	 * skipped then.
	 */
	public void invalidate() {
		myIsValid = false;
		MomentModelDelta d = myHost.requestDelta();
		if (d == null) {
			AppLog.error("MomentWeatherController, delta is null");
			return;
		}
		d.weather = true;
	}

	/**
	 * Subscribes the new debug weather, if any, and invalidates so the next apply() uses it.
	 */
	public void setDebugWeather(MomentWeather value) {
		myDebugWeather = value;
		if (myDebugWeather != null) myDebugWeather.onChange.add(onDebugWeatherChange);
		invalidate();
	}

	public void setEnabled(boolean isEnabled){
        if (myIsEnabled == isEnabled) return;
		myIsEnabled = isEnabled;
        Location location = myHost.location;
        // Checked before either branch, so disabling also throws when the location has no weather.
        if (location.weather == null) {
            throw new RuntimeException("myHost.location.weather is null");
        }
        if (!isEnabled) {
            location.onChange.removeListener(onLocationChange);
            myHost.location.weather.onNewTask.removeListener(onLocationWeatherTaskLaunch);
            myHost.moment.onChange.removeListener(onMomentChange);
            return;
        }
        location.onChange.add(onLocationChange);
        myHost.location.weather.onNewTask.add(onLocationWeatherTaskLaunch);
        myHost.moment.onChange.add(onMomentChange);
        // Invalidates on enable because changes made while disabled were not tracked.
        invalidate();
	}

	/**
	 * Sets long term weather views state on
	 * @param value day count limiting the range where there is weather view (e.g. 4)
	 */
	public void setLimitedDaysCount(int value) {
		// Repeating the same value does nothing; a new value forces a recompute.
		if (myLimitedDaysCount == value) return;
		myLimitedDaysCount = value;
		invalidate();
	}

}
