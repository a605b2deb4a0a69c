/*
 * Holds the date-dependent facts for one MomentModel: the local day, week day, a temperature
 * range, a season id, sun and moon rise/set calculators and moon phase. Values are computed lazily
 * by the getters and cached in fields that validate() clears. Location and date-change events call
 * invalidate(), which marks the host's day delta so that the host's deferred validation later
 * calls apply() and then validate(). validate() follows the host moment's local time and
 * dispatches onChange only when the calendar day actually moved. Season choice mixes a climate
 * season map with current snow, forecast snow and the temperature range.
 */
package yo.lib.model.location.moment;

import com.crashlytics.android.Crashlytics;

import astro.BodyStatus;
import astro.EventAltitudes;
import astro.RiseSetCalculator;
import astro.SunMoonTracker;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import rs.lib.time.DateChangeMonitor;
import rs.lib.time.Moment;
import rs.lib.time.TemperaturePoint;
import rs.lib.time.TimeUtil;

import rs.lib.util.StringUtils;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.climate.SeasonMapItem;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.TemperaturePointRange;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.yodata.YoNumber;

public class MomentDay {
	/**
	 * Returned by findSeasonId when the location has no info yet.
	 */
	private static final String DEFAULT_SEASON_ID = SeasonMap.SEASON_SUMMER;
	/**
	 * date
	 */
	private long myDate;
	/**
	 * Event IDs
	 */
	public static final int HALLOWEEN = 1;
	public static final int VALENTINE = 2;
	public static final int FOOL_DAY = 3;
	public static final int EASTER = 4;
	/**
	 * Minimum and maximum temperature, including current temperature for today's date
	 */
	private TemperaturePointRange myTemperatureRange = null;
	/**
	 * Set before findTemperatureRange runs, so a null result is cached as well and is only
	 * recomputed after validate() clears the flag.
	 */
	private boolean myIsTemperatureRangeValid = false;
	/**
	 * Null means not computed yet; getSeasonId fills it on demand.
	 */
	private String mySeasonId = null;
	/**
	 * The three calculators are built lazily by their getters for myDate and are reset to null by
	 * validate().
	 */
	private RiseSetCalculator mySunRiseSetTime;
	private RiseSetCalculator mySunHumanDarkTime;
	private RiseSetCalculator myMoonRiseSetTime;
	/**
	 * NaN means not computed yet; getMoonPhase and isMoonGrowing call updateMoonPhase when they
	 * see NaN.
	 */
	private double myMoonPhase;
	private boolean myIsMoonGrowing = false;
	private int myWeekDay;
	/**
	 * When non-null, getSeasonId returns it and ignores the computed season.
	 */
	private String myDebugSeasonId;
	/**
	 * Created once by the first setEnabled call on the host moment; it outlives disable/enable
	 * cycles and is released only by dispose().
	 */
	private DateChangeMonitor myDateChangeMonitor;

	private MomentModel myHost;

	/**
	 * Gate for apply(): false after invalidate(), true again once validate() has run.
	 */
	private boolean myIsValid = false;
	
	public Signal onChange;

	private boolean myIsEnabled = false;

	public MomentDay(MomentModel host) {
		myHost = host;
		onChange = new Signal();
	}
	

	private Location getLocation() {
		return myHost.location;
	}
	
	private Moment getMoment() {
		return myHost.moment;
	}

	/**
	 * Returns the current weather's snow level when fromLocalTime falls on the location's current
	 * local day, and NaN otherwise or when there is no current weather.
	 */
	private float findDateSnowLevel(long fromLocalTime) {
		float timeZone = this.getLocation().getInfo().getTimeZone();
		Calendar cal = Calendar.getInstance();
		if (!Float.isNaN(timeZone)) {
			String[] timeZones = TimeZone.getAvailableIDs((int)timeZone);
			if (timeZones != null && timeZones.length > 0) {
				TimeZone tz = TimeZone.getTimeZone(timeZones[0]);
				cal.setTimeZone(tz);
			}
		}
		long now = Float.isNaN(timeZone) ? cal.getTimeInMillis() : TimeUtil.getLocalNow(timeZone);
		CurrentWeather currentWeather = this.getLocation().weather.current;
		if (!currentWeather.have()) return Float.NaN;
		if (TimeUtil.getDayStart(now) == TimeUtil.getDayStart(fromLocalTime))
			return currentWeather.getWeather().sky.precipitation.snow.level;
		
		return Float.NaN;
	}
		
	
	/**
	 * Linear interpolation between point and its successor by elapsed-time fraction. Example:
	 * point at 12:00 with 10°, next at 15:00 with 16°, whenGmt 13:00 gives ratio 1/3 and 12°. With
	 * no successor the point's own value is returned.
	 */
	private float findForecastTemperatureAt(long whenGmt, WeatherPoint point) {
		if (point == null) return Float.NaN;
		WeatherPoint next = point.getNext();
		if (next == null) return point.getWeather().temperature.getValue();
		long startTime = point.getStart();
		
		float whenRel = (float)(whenGmt - startTime) / (next.getStart() - startTime);
		return interpolateNumber(point.getWeather().temperature, next.getWeather().temperature, whenRel);
	}
	
	
	/**
	 * Priority: a season id set on the location, then snow on the day forces winter, then the
	 * season map entry corrected by temperature and snow. A NaN snow level fails both snowLevel >
	 * 0 and snowLevel == 0, so it neither forces winter nor triggers the thaw branch by itself.
	 */
	private String findSeasonId(long dateLocal) {
		Location location = myHost.location;
		TemperaturePointRange temperatureRange = getTemperatureRange();
		LocationInfo info = location.getInfo();
		if (info == null) {
			return DEFAULT_SEASON_ID;
		}
		String seasonId = location.getSeasonId();
		// An explicit season on the location overrides every calculation below.
		if (seasonId != null) return seasonId;
		SeasonMap seasonMap = info.getSeasonMap();
		List<SeasonMapItem> seq = seasonMap.getSequence();
		// An empty sequence would make seq.get fail, so it is logged and summer is used.
		if (seq.size() == 0) {
			AppLog.logException(new RuntimeException("seq.size()=0, seasonMap=" + seasonMap));
			return SeasonMap.SEASON_SUMMER;
		}
		int seasonIndex = seasonMap.findSeasonIndex(dateLocal);
		String result = seq.get(seasonIndex).seasonId;
		float snowLevel = findDateSnowLevel(dateLocal);
		
		if (snowLevel > 0)
			return SeasonMap.SEASON_WINTER;

		if (SeasonMap.SEASON_WINTER.equals(result)) {
			// Find when next season begins
			if (snowLevel == 0 || (temperatureRange != null && temperatureRange.max.value >= 5)) {
				SeasonMapItem nextSeason = seasonMap.findClosestSeasonToDate(seasonIndex, dateLocal);
				if (SeasonMap.SEASON_WINTER.equals(nextSeason.seasonId)) {
					return SeasonMap.SEASON_NAKED;
				} else {
					return nextSeason.seasonId;
				}
			}
		} else if (temperatureRange != null) {
			// very cold days are winter anyway, milder ones need snow in the sky
			if (temperatureRange.max.value <= -5
					|| (temperatureRange.max.value <= -2 || temperatureRange.min.value < -5) && findSkySnow()) {
				return SeasonMap.SEASON_WINTER;
			} 
		}
		return result;
	}

	/**
	 * Looks for snow on myDate: current weather is checked only when myDate is today at the
	 * location, then every forecast point from the one covering the day's start up to, but not
	 * including, the one covering one day later.
	 */
	private boolean findSkySnow() {
		float timeZone = this.getLocation().getInfo().getTimeZone();
		ForecastWeather forecast = this.getLocation().weather.forecast;
		if (TimeUtil.getDayDelta(TimeUtil.getLocalNow(timeZone), myDate) == 0) {
			// current weather counts for today only
			CurrentWeather currentWeather = this.getLocation().weather.current;
			if (currentWeather.have()) {
				if (currentWeather.weather.sky.precipitation.isSnow()) return true;
			}
		}
		long startMillis = TimeUtil.localToGmt(myDate, timeZone);
		int fromIndex = forecast.findForecastPointIndexForGmt(startMillis);
		int toIndex = forecast.findForecastPointIndexForGmt(startMillis + TimeUtil.DAY_MS);
		// If either end of the day is not found in the forecast, forecast snow is not considered.
		if (fromIndex == -1 || toIndex == -1) return false;
		
		List<WeatherPoint> points = forecast.forecastPoints;
		if (points == null) return false;
		for (int index = fromIndex; index < toIndex; index++) {
			WeatherPoint point = points.get(index);
			if (point.getWeather().sky.precipitation.isSnow()) return true;
		}
		return false;
	}


	/**
	 * Builds the day's min/max from the forecast (converted to local time) and widens it with the
	 * current temperature when the current weather was updated on the same local day. Returns null
	 * when there is no location, no info, no forecast list or no usable start point. If only
	 * current weather matches, the range is a single point used as both min and max.
	 */
	private TemperaturePointRange findTemperatureRange(long date) {
		if (date == 0) throw new IllegalStateException("date is NaN");
		Location location = this.getLocation();
		if (location == null) {
			AppLog.error("MomentDay.findForecastTemperatureRange(), getLocation() is null, skipped");
			return null;
		}
		if (this.getLocation().getInfo() == null) 
		{
			AppLog.error("MomentDay.findForecastTemperatureRange(), getLocation().getInfo() is null, skipped, id=" + this.getLocation().getResolvedId());
			return null;
		}
			
		float timezone = this.getLocation().getInfo().getTimeZone();
		long nowGmt = TimeUtil.now();
		ForecastWeather forecast = this.getLocation().weather.forecast;
		List<WeatherPoint> points = forecast.forecastPoints;
		
		if (points == null) {
			AppLog.assertFail("MomentDay.findTemperatureRange(), date=" + date + ", locationId=" + this.getLocation().getResolvedId());
			return null;
		}
		
		boolean isToday = TimeUtil.getDayDelta(TimeUtil.getLocalNow(timezone), date) == 0;
		long fromGmtView;
		long fromGmt;
		// For today the range starts at the forecast point after the one covering now, so past
		// hours of the day are not included; other days start at local midnight.
		if (isToday && points.size() != 0) {
			int indexStart = forecast.findForecastPointIndexForGmt(nowGmt) + 1;
			if (indexStart >= points.size()) {
				AppLog.error("indexStart is out of bounds, indexStart=" + indexStart
						+ ", forecastPoints.size()=" + points.size()
						+ ", gmtNow=" + nowGmt);
				return null;
			}
			WeatherPoint fromPoint = points.get(indexStart);
			fromGmtView = fromPoint.getStart();
		} else {
			fromGmtView = TimeUtil.localToGmt(TimeUtil.setHours(date, 0), timezone);
		}
		long toGmtView = fromGmtView + (long)(3.6E06F * timezone);
		TemperaturePointRange result = null;
		if (toGmtView <= date + TimeUtil.DAY_MS) {
			fromGmt = fromGmtView;
			// The range ends at 23:59 local time, since 23.983334 hours is 23 h 59 min.
			long toGmt = TimeUtil.localToGmt(TimeUtil.setHours(date, 23.983334F), timezone);
			result = findForecastTemperatureRangeGmtForGmtRange(fromGmt, toGmt);
			if (result != null) {
				result.toLocalTime(timezone);
			}
		} 
		CurrentWeather currentWeather = this.getLocation().weather.current;
		if (currentWeather.have()) {
			long currentWeatherGmt = currentWeather.getWeather().updateTime.value;
			// A current weather record without an update time is treated as a broken state rather
			// than silently skipped.
			if (TimeUtil.isNaN(currentWeatherGmt)) throw new IllegalStateException("currentWeatherGmt is NaN");
			long currentWeatherLocalTime = TimeUtil.gmtToLocal(currentWeatherGmt, timezone);
			if (TimeUtil.getDayDelta(currentWeatherLocalTime, date) == 0) {
				float currentWeatherTemperature = currentWeather.weather.temperature.getValue();
				if (result == null) { 
					TemperaturePoint point = new TemperaturePoint(currentWeatherLocalTime, currentWeatherTemperature);
					result = new TemperaturePointRange(point, point);
				} else {
					// expand widens the existing range so today's actual temperature is always
					// included.
					result.expand(currentWeatherLocalTime, currentWeatherTemperature);
				}
			}
		}
		return result;
	}

	/**
	 * Returns NaN if either end is NaN, so a gap in the data propagates instead of producing a
	 * partial value.
	 */
	private float interpolateNumber(YoNumber number1, YoNumber number2, float ratio) {
		float value1 = number1.getValue();
		float value2 = number2.getValue();
		if (Float.isNaN(value1) || Float.isNaN(value2)) return Float.NaN;

		return value1 + (ratio * (value2 - value1));
	}


	/**
	 * Moon state is computed at the local start of myDate, converted to GMT, using the location's
	 * shared sun/moon tracker; illumination is stored as the phase.
	 */
	private void updateMoonPhase() {
		LocationInfo info = getLocation().getInfo();
		if (info == null) return;
		
		float timeZone = info.getTimeZone();
		long date = TimeUtil.getDayStart(myDate);
		long utc = TimeUtil.localToGmt(date, timeZone);
		SunMoonTracker state = getLocation().requestSunMoonStateComputer();
		state.setTime(utc);
		BodyStatus status = state.compute(info.getEarthPosition());
		myMoonPhase = status.illumination;
		myIsMoonGrowing = status.waxing;
		
	}

	/**
	 * Clears every lazily computed value, then moves myDate to the moment's local time only when
	 * the day differs. Returns early without touching myDate or the week day when location info is
	 * missing.
	 */
	private void validate() {
		myIsTemperatureRangeValid = false;
		mySeasonId = null;
		mySunRiseSetTime = null;
		mySunHumanDarkTime = null;
		myMoonRiseSetTime = null;
		myMoonPhase = Float.NaN;

		LocationInfo info = getLocation().getInfo();
		if (info == null) return;

		long dateTime = getMoment().getLocalTimeMs();
		boolean dateModified = false;
		if (TimeUtil.getDayDelta(myDate, dateTime) != 0) {
			myDate = dateTime;
			dateModified = true;
		}
		if (dateTime == 0) {
			// A zero moment time is reported to Crashlytics with the moment's text but processing
			// continues.
			Crashlytics.setString("moment", "" + getMoment());
			IllegalStateException exception = new IllegalStateException("date is NaN");
			Crashlytics.logException(exception);
		}
		myWeekDay = TimeUtil.getDayOfWeek(dateTime);

		// onChange fires only on a real day change; a time change within the same day stays
		// silent.
		if (!dateModified) return;
		onChange.dispatch(null);
	}

	/**
	 * Called from the host's validate; does nothing unless invalidate() has run since the last
	 * apply.
	 */
	public void apply() {
		if (myIsValid) return;
		validate();
		myIsValid = true;
	}

	public void dispose() {
		// Detaches the location and date listeners before releasing the date monitor; myDate is
		// reset to 0 afterwards.
		this.setEnabled(false);
		if (myDateChangeMonitor == null) return;
		myDateChangeMonitor.dispose();
		myDateChangeMonitor = null;
		myDate = 0L;
	}
	

	/**
	 * Collects the forecast temperatures between fromGmt and toGmt: interpolated values exactly at
	 * both ends when those ends fall within the forecast, plus the start temperature of every
	 * point strictly after the start point and up to the end point. Returns null when neither end
	 * is found or no value was added.
	 */
	public TemperaturePointRange findForecastTemperatureRangeGmtForGmtRange(long fromGmt, long toGmt) {
		TemperaturePointRange result = new TemperaturePointRange(null, null);
		ForecastWeather forecast = this.getLocation().weather.forecast;
		List<WeatherPoint> points = forecast.forecastPoints;
		int indexFrom = forecast.findForecastPointIndexForGmt(fromGmt);
		int indexTo = forecast.findForecastPointIndexForGmt(toGmt);
		if (indexFrom == -1 && indexTo == -1) return null;
		
		int startIndex;
		// A start before the forecast begins scans from the first point.
		if (indexFrom == -1) {
			startIndex = 0;
		} else {
			WeatherPoint startPoint = points.get(indexFrom);
			result.expand(fromGmt, this.findForecastTemperatureAt(fromGmt, startPoint));
			startIndex = indexFrom + 1;
			// The start is in the last point, so only its interpolated value is in the range.
			if (startIndex == points.size()) return result;
		}
		
		int endIndex;
		// An end beyond the forecast scans to the last point.
		if (indexTo == -1) {
			endIndex = points.size() - 1;
		} else {
			WeatherPoint endPoint = points.get(indexTo);
			result.expand(toGmt, this.findForecastTemperatureAt(toGmt, endPoint));
			endIndex = indexTo;
		}
		
		for (int i = startIndex; i <= endIndex; i++) {
			WeatherPoint point = points.get(i);
			float temperature = point.getWeather().temperature.getValue();
			result.expand(point.getStart(), temperature);
		}
		
		if (result.min == null || result.max == null) {
			AppLog.assertFail("range.min or range.max is null, range=" + result);
			return null;
		}
	
		return result;
	}
	

	/**
	 * Gets date in local timezone, ms
	 */
	public long getDate() {
		return myDate;
	}

	public double getMoonPhase() {
		// A NaN phase triggers a lazy calculation.
		if (Double.isNaN(myMoonPhase)) updateMoonPhase();
		return myMoonPhase;
	}

	public RiseSetCalculator getMoonRiseSetTime() {
		LocationInfo info = getLocation().getInfo();
		if (info == null) return null;
		if (myMoonRiseSetTime == null) {
			// Like the sun calculators, this one is given myDate converted to GMT.
			long gmtDate = TimeUtil.localToGmt(myDate, info.getTimeZone());
			myMoonRiseSetTime = new RiseSetCalculator(info.getEarthPosition(), gmtDate, info.getTimeZone(), EventAltitudes.moonRiseSetEvent); 
		}
		return myMoonRiseSetTime;
	}

	public String getSeasonId() {
		if (myDebugSeasonId != null) return myDebugSeasonId;
		if (mySeasonId == null) {
			// Without a valid date the season cannot be computed, so the location's disposed state
			// is recorded for the crash report before throwing.
			if (TimeUtil.isNaN(myDate)) {
				Crashlytics.setBool("location.isDisposed()", myHost.location.isDisposed());
				throw new IllegalStateException("myDate is NaN");
			}
			mySeasonId = findSeasonId(myDate);
		}
		return mySeasonId;
	}

	public RiseSetCalculator getSunHumanDarkTime() {
		LocationInfo info = getLocation().getInfo();
		if (info == null) return null;
		if (mySunHumanDarkTime == null) {
			float timezone = info.getTimeZone();
			long gmtDate = TimeUtil.localToGmt(myDate, timezone);
			mySunHumanDarkTime = new RiseSetCalculator(info.getEarthPosition(), gmtDate, info.getTimeZone(), EventAltitudes.humanDarkEvent); 
		}
		return mySunHumanDarkTime;
	}

	public RiseSetCalculator getSunRiseSetTime() {
		LocationInfo info = getLocation().getInfo();
		if (info == null) return null;
		if (mySunRiseSetTime == null) {
			float timezone = this.getLocation().getInfo().getTimeZone();
			long gmtDate = TimeUtil.localToGmt(myDate, timezone);
			mySunRiseSetTime = new RiseSetCalculator(info.getEarthPosition(), gmtDate, info.getTimeZone(), EventAltitudes.sunRiseSetEvent); 
		}
		return mySunRiseSetTime;
	}
	
	/**
	 * Gets temperature range at this date. Try read it from "current" and "forecast" weather.
	 */
	public TemperaturePointRange getTemperatureRange() {
		// The flag is set before the lookup, so a null result is also cached until the next
		// validate().
		if (!myIsTemperatureRangeValid) {
			myIsTemperatureRangeValid = true;
			myTemperatureRange = findTemperatureRange(myDate);
		}
		return myTemperatureRange;
	}
	
	public int getWeekDay() {
		return myWeekDay;
	}

	/**
	 * Does nothing if already invalid, so repeated events request at most one day delta per
	 * validation cycle.
	 */
	public void invalidate() {
		if (!myIsValid) return;
		myIsValid = false;
		myHost.requestDelta().day = true;
	}

	public boolean isMoonGrowing() {
		if (Double.isNaN(myMoonPhase)) updateMoonPhase();
		return myIsMoonGrowing;
	}

	/**
	 * Checks, if this is a notable date (valentines day etc)
	 * @param eventType one of HALLOWEEN, VALENTINE, FOOL_DAY, EASTER constants
	 */
	public boolean isNotableDate(int eventType) {
		// Months and days are compared as TimeUtil returns them. HALLOWEEN covers day 29 onward of
		// month 9 plus day 1 of month 10; VALENTINE covers days 12 to 14 of month 1; FOOL_DAY is
		// day 1 of month 3.
		int day = TimeUtil.getDayOfMonth(myDate);
		int month = TimeUtil.getMonth(myDate);
		switch (eventType) {
			case HALLOWEEN: return (month == 9 && day >= 29) || (month == 10 && day == 1);
			case VALENTINE: return month == 1 && day >= 12 && day <= 14;
			case FOOL_DAY: return month == 3 && day == 1;
			case EASTER: {
				// Easter spans five days, from three days before Easter to the day after; for CIS
				// locations the non-western calculation is used.
				long dayOrdinal = TimeUtil.dayNumberOf(myDate);
				boolean isWestern = !this.myHost.location.getInfo().isCis();
				long easterOrdinal = TimeUtil.dayNumberOf(EasterDateFinder.find(TimeUtil.getYear(myDate), isWestern));
				return dayOrdinal <= easterOrdinal + 1 && dayOrdinal >= easterOrdinal - 3;
			}
			default: return false;
		}
	}

	public boolean isWeekend() {
		return this.myWeekDay == 6 || this.myWeekDay == 0;
	}

	public void setDebugSeasonId(String seasonId) {
		// Compared by reference, so an equal but distinct string still invalidates.
		if (myDebugSeasonId == seasonId) return;
		myDebugSeasonId = seasonId;
		invalidate();
	}

	public void setEnabled(boolean value) {
		if (myIsEnabled == value) return;
		myIsEnabled = value;
		// On first use the date monitor is bound to the host's moment and myDate is seeded from
		// it, so getters work before the first validate().
		if (myDateChangeMonitor == null) {
			myDateChangeMonitor = new DateChangeMonitor(myHost.moment);
			myDate = myHost.moment.getLocalTimeMs();
			
		}
		if (!value) {
			myHost.location.onChange.removeListener(onLocationChange);
			myDateChangeMonitor.onChange.removeListener(onDateChange);
		} else {
			myHost.location.onChange.add(onLocationChange);
			myDateChangeMonitor.onChange.add(onDateChange);
		}
	}

	/**
	 * Location changes and date changes both just mark the day invalid; the host's deferred
	 * validation does the recomputation.
	 */
	private EventListener onLocationChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			invalidate();
		}
	};
	
	private EventListener onDateChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			invalidate();
		}
	};

	/**
	 * Calls the lazy getters, so printing can trigger computation, and it throws via getSeasonId
	 * when myDate is NaN.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("temperature range  ");
			builder.append(getTemperatureRange());
		builder.append("\nseasonId=");
		builder.append(getSeasonId());
		if (getSunRiseSetTime() != null) {
			builder.append("\nSun...\n");
			builder.append(StringUtils.indent(getSunRiseSetTime().toString()));
		}
		if (getMoonRiseSetTime() != null) {
			builder.append("\nMoon...\n");
			builder.append(StringUtils.indent(getMoonRiseSetTime().toString()));
		}
		return builder.toString();
	}
	
	

}
