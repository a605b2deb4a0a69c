/*
 * Holds one cached weather result as a row of the Room table weather, keyed by location id,
 * request id and provider id together, with the weather model stored in the json column through
 * EntityTypeConverter. Download times are kept as GMT strings, and the String setters pull any
 * time more than a second ahead of now back to now. isExpired judges age by the last successful
 * download against a fixed limit per request id. getNextUpdateTime and isUpdated instead use a
 * delay that WeatherManager derives from expireAgeSec.
 */
package yo.lib.model.weather.cache;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.runtime.AppLog;
import app.runtime.LoaderError;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;

import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherModel;

/**
 * The three key columns form both the primary key and a unique index, so each location, request
 * and provider combination has at most one row.
 */
@Entity(indices = { @Index(value = { "locationId", "requestId", "internalProviderId" }, unique = true) }
		,primaryKeys = { "locationId", "requestId", "internalProviderId" }
		,tableName = "weather")
@TypeConverters({ EntityTypeConverter.class })
public class WeatherCacheEntity implements Cloneable {

	// Age limits for isExpired: 3,600,000 ms is one hour for "current" requests, and 28,800,000 ms
	// is eight hours for "forecast" requests.
	private static final long CURRENT_WEATHER_AGE_EXPIRED_MS = 3600000L;
	private static final long FORECAST_WEATHER_AGE_EXPIRED_MS = 28800000L;

	@ColumnInfo(name = "locationId")
	@NonNull
	private String locationId = "";

	@ColumnInfo(name = "requestId")
	@NonNull
	private String requestId = "";

	// Key columns are non-null, so a missing provider is stored as the empty string; getProviderId
	// maps the empty string back to null.
	@ColumnInfo(name = "internalProviderId")
	@NonNull
	private String internalProviderId = "";

	@ColumnInfo(name = "json")
	private WeatherModel weatherModel;

	@ColumnInfo(name = "downloadTime")
	private String downloadTime;

	@ColumnInfo(name = "successfulDownloadTime")
	private String successfulDownloadTime;

	@ColumnInfo(name = "expireAgeSec")
	private int expireAgeSec;

	@ColumnInfo(name = "stationId")
	private String stationId;

	// Not a column, so it is never persisted and reads back as false on every entity the DAO
	// builds.
	@Ignore
	private boolean savePending;

	@ColumnInfo(name = "error")
	private LoaderError error;

	public WeatherCacheEntity() {
	}

	// A null locationId or requestId is checked by GeneralUtils.assertNotNull, while a null
	// providerId becomes the empty string.
	@Ignore
	public WeatherCacheEntity(@NonNull String locationId, @NonNull String requestId, String providerId) {
		GeneralUtils.assertNotNull(locationId, "locationId can NOT be null");
		this.locationId = locationId;
		GeneralUtils.assertNotNull(requestId, "requestId can NOT be null");
		this.requestId = requestId;
		this.internalProviderId = providerId == null ? "" : providerId;
	}

	@Override
	public Object clone() {
		// Passing getProviderId() through the constructor round-trips the empty string: "" becomes
		// null, and the constructor turns it back into "". savePending is not copied, and the
		// clone shares the same WeatherModel object.
		WeatherCacheEntity node = new WeatherCacheEntity(locationId, requestId, getProviderId());
		node.weatherModel = weatherModel;
		node.downloadTime = downloadTime;
		// Going through the String setter runs correctDownloadTime, whereas downloadTime above is
		// copied as it is.
		node.setSuccessfulDownloadTime(successfulDownloadTime);
		node.setExpireAgeSec(expireAgeSec);
		node.setError(error);
		node.setStationId(stationId);
		return node;
	}

	// Replaces a download time lying in the future with the current time.
	private String correctDownloadTime(String downloadTimeString) {
		long gmt = TimeUtil.now();
		// Null or empty input parses as 0 and is returned unchanged. Example: with now at 10,000
		// ms, a parsed time of 10,900 is kept, while 11,500 exceeds the one-second slack and is
		// replaced by the formatted current time and reported through AppLog.
		long downloadTime = TextUtils.isEmpty(downloadTimeString) ? 0L : TimeUtil.parseGmt(downloadTimeString);
		if (downloadTime != 0 && downloadTime > gmt + 1000) {
			String correctedTime = TimeUtil.formatGmt(gmt);
			AppLog.logAnalyticsAssert("WeatherCacheEntity.correctDownloadTime(). Download time is in the future", "gmt=" + gmt + ", downloadTime=" + downloadTime + ", downloadTimeString=" + downloadTimeString + ", correctedTime=" + correctedTime + ", trace..." + "\n" +  GeneralUtils.currentStackTrace());
			downloadTimeString = correctedTime;
		}
		return downloadTimeString;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	@Nullable
	public long getDownloadTimeAsDate() {
		return TextUtils.isEmpty(downloadTime) ? 0 : TimeUtil.parseGmt(downloadTime);
	}

	@Nullable
	public LoaderError getError() {
		return error;
	}

	public int getExpireAgeSec() {
		return expireAgeSec;
	}

	@NonNull
	public String getInternalProviderId() {
		return internalProviderId;
	}

	@NonNull
	public String getLocationId() {
		return locationId;
	}

	@Nullable
	public long getNextUpdateTime() {
		// Only a null time yields 0. Otherwise the result is the successful download time plus,
		// converted to milliseconds, the delay that WeatherManager.getUpdateDelaySec returns for
		// expireAgeSec.
		if (successfulDownloadTime == null) return 0;
		long updateDelayMs = 1000L * WeatherManager.getUpdateDelaySec(getExpireAgeSec());
		return TimeUtil.parseGmt(successfulDownloadTime) + updateDelayMs;
	}

	@Nullable
	public String getProviderId() {
		return "".equals(internalProviderId) ? null : internalProviderId;
	}

	@NonNull
	public String getRequestId() {
		return requestId;
	}

	public String getStationId() {
		return stationId;
	}

	public String getSuccessfulDownloadTime() {
		return successfulDownloadTime;
	}

	public long getSuccessfulDownloadTimeAsDate() {
		return TextUtils.isEmpty(successfulDownloadTime) ? 0 : TimeUtil.parseGmt(successfulDownloadTime);
	}

	public WeatherModel getWeatherModel() {
		return weatherModel;
	}

	public boolean isExpired() {
		long gmt = TimeUtil.now();
		long cacheUpdateTime = getSuccessfulDownloadTimeAsDate();
		// An entity with no successful download, null or empty, counts as expired.
		if (cacheUpdateTime == 0) return true;
		long durationMs;
		if ("current".equals(requestId)) {
			durationMs = CURRENT_WEATHER_AGE_EXPIRED_MS;
		} else if ("forecast".equals(requestId)) {
			durationMs = FORECAST_WEATHER_AGE_EXPIRED_MS;
		} else {
			throw new IllegalStateException("Unexpected requestId=" + requestId);
		}
		// The comparison is strictly greater: a "current" entry downloaded at T is still valid at
		// T + 3,600,000 ms and expired one millisecond later. Any other requestId throws above.
		return gmt - cacheUpdateTime > durationMs;
	}

	public boolean isSavePending() {
		return savePending;
	}

	public boolean isUpdated() {
		long nextUpdateTime = getNextUpdateTime();
		// A value of 0 means no successful download yet, so the entry is never up to date.
		// Otherwise it stays updated until now passes the next update time, inclusive.
		if (nextUpdateTime == 0) {
			return false;
		}
		return TimeUtil.now() <= nextUpdateTime;
	}

	public void setDownloadTime(String value) {
		this.downloadTime = correctDownloadTime(value);
	}

	public void setDownloadTime(long downloadTimeMs) {
		// Formats the milliseconds with EntityTypeConverter, then applies the same future-time
		// correction as the String overload.
		String downloadTimeString = EntityTypeConverter.downloadTimeToString(downloadTimeMs);
		setDownloadTime(downloadTimeString);
	}

	public void setError(LoaderError error) {
		this.error = error;
	}

	public void setExpireAgeSec(int expireAgeSec) {
		this.expireAgeSec = expireAgeSec;
	}

	public void setInternalProviderId(@NonNull String value) {
		GeneralUtils.assertNotNull(value, "providerId can NOT be null");
		this.internalProviderId = value;
	}

	public void setLocationId(@NonNull String value) {
		GeneralUtils.assertNotNull(value, "locationId can NOT be null");
		this.locationId = value;
	}

	public void setRequestId(@NonNull String value) {
		GeneralUtils.assertNotNull(value, "requestId can NOT be null");
		this.requestId = value;
	}

	public void setSavePending(boolean savePending) {
		this.savePending = savePending;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	// Unlike the String overload, this stores the formatted value without the future-time
	// correction.
	public void setSuccessfulDownloadTime(long successfulDownloadTimeMs) {
		this.successfulDownloadTime = EntityTypeConverter.downloadTimeToString(successfulDownloadTimeMs);
	}

	public void setSuccessfulDownloadTime(String value) {
		this.successfulDownloadTime = correctDownloadTime(value);
	}

	public void setWeatherModel(WeatherModel value) {
		this.weatherModel = value;
	}

	@Override
	public String toString() {
		// hasJson reports only whether a weather model is attached, not its contents.
		return super.toString() + String.format(": location=%s, request=%s, provider=%s, hasJson=%b",
				locationId, requestId, internalProviderId, weatherModel != null);
	}

	public interface Callback {
		void run(WeatherCacheEntity weatherCacheNode);
	}
}
