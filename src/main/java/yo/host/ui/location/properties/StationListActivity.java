/*
 * Lets the user pick a weather station for one location. The intent supplies the location id,
 * coordinates, night flag and server script URL; setupViews builds the list with a leading Default
 * row and, when both coordinates are present, loadStations downloads the station list, which
 * StationsLoadListener turns into rows. As a row without weather is drawn, getView starts a
 * current-weather download tracked in pendingWeatherTasks until WeatherLoadListener passes the
 * result to onWeatherLoaded. Tapping a row returns its provider id, station id and station JSON as
 * the activity result, and releaseResources cancels every download still pending.
 */
package yo.host.ui.location.properties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.json.JsonDownloadTask;
import app.json.JsonUtil;
import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import rs.lib.time.TimeFormatter;
import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherDownloadTask;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIcon;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.WidgetIconHelper;

public class StationListActivity extends SingleFragmentActivity {
	/**
	 * Read from the intent; chooses night or day icons in onWeatherLoaded.
	 */
	private boolean isNight;
	/**
	 * NaN until setupViews reads the intent; if either coordinate stays NaN, no station list is
	 * requested and only the Default row shows.
	 */
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;
	private String locationId;
	private String serverScriptUrl;
	/**
	 * Kept as single instances so the same object can later be removed from a task's finish
	 * signal.
	 */
	private EventListener stationsListener = new StationsLoadListener(this);
	private EventListener weatherListener = new WeatherLoadListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new StationItemClickListener(this);
	private MomentWeather momentWeather = new MomentWeather();
	private WeatherIconPicker iconPicker = new WeatherIconPicker();
	/**
	 * Weather downloads in flight, keyed "providerId_stationId"; for the Default row both parts
	 * are null, so the key is "null_null". An entry blocks a second request for the same key and
	 * is removed by WeatherLoadListener when its task finishes.
	 */
	Map<String,WeatherDownloadTask> pendingWeatherTasks = new HashMap<String, WeatherDownloadTask>();
	LinearLayout progressContainer;
	View errorView;
	Button retryButton;
	StationAdapter adapter;
	/**
	 * The station list download in flight; StationsLoadListener clears it after a finish without
	 * error.
	 */
	JsonDownloadTask loadTask;
	ListView stationList;
	LocationInfo locationInfo;

	public StationListActivity() {
		super(AppHost.getInstance().uiController);
	}
	
	private void hideList() {
		stationList.setVisibility(View.GONE);
	}

	/**
	 * Cancels any earlier station list download, hides the list, shows the progress container and
	 * starts a fresh download.
	 */
	private void loadStations() {
		if (loadTask != null) {
			AppLog.error("myLoadTask is not null");
			loadTask.cancel();
		}
		// Coordinates pass through LocationManager.formatEarthCoordinate rather than plain
		// double-to-string conversion before being placed in the query.
		String url = serverScriptUrl + "?request=station_list&lat=" + LocationManager.formatEarthCoordinate(latitude) + "&lon=" + LocationManager.formatEarthCoordinate(longitude) + "&output=json&format=2";
		hideList();
		progressContainer.setVisibility(View.VISIBLE);
		loadTask = new JsonDownloadTask(url);
		loadTask.manual = true;
		// Subscribing before start puts the listener in place for any finish the task signals.
		loadTask.onFinishSignal.add(stationsListener);
		loadTask.start();
	}

	final void showList() {
		stationList.setVisibility(View.VISIBLE);
	}

	/**
	 * Below API level 11 this returns null, which makes the layout inflater fall back to its own
	 * view creation; from 11 on it defers to the superclass.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if (Build.VERSION.SDK_INT >= 11) {
			return super.onCreateView(parent, name, context, attrs);
		}
		return null;
	}
	
	/**
	 * Detaches the weather listener before cancelling each task, so a cancellation does not reach
	 * WeatherLoadListener and onWeatherLoaded; the map is then emptied.
	 */
	@Override
	protected void releaseResources () {
		for (String key : pendingWeatherTasks.keySet()) {
			WeatherDownloadTask task = pendingWeatherTasks.get(key);
			task.onFinishSignal.remove(weatherListener);
			task.cancel();
		}
		pendingWeatherTasks.clear();
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.station_list);

		// Extras are read first: a missing locationId or serverScriptUrl throws and aborts setup,
		// while missing coordinates only skip the station download.
		isNight = getIntent().getBooleanExtra("extraIsNight", false);
		latitude = getIntent().getDoubleExtra("extraLatitudeId", Double.NaN);
		longitude = getIntent().getDoubleExtra("extraLongitudeId", Double.NaN);
		locationId = getIntent().getStringExtra("extraLocationId");
		if (locationId == null) {
			throw new RuntimeException("locationId missing");
		}
		locationInfo = LocationInfoCollection.geti().get(locationId);

		serverScriptUrl = getIntent().getStringExtra("extraServerScriptUrl");
		if (serverScriptUrl == null) {
			throw new RuntimeException("myServerScriptUrl is null");
		}

		setTitle(locationInfo.getName() + " / " + RsLocale.translate("Weather station"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The adapter starts empty and the Default row is added first, so it sits at position 0,
		// which onWeatherLoaded and the click handler rely on.
		adapter = new StationAdapter(this, R.layout.station_item_layout, new ArrayList<StationListActivity.StationItem>());

		stationList = (ListView)findViewById(R.id.station_list);
		stationList.setAdapter(adapter);
		stationList.setOnItemClickListener(itemClickListener);
		progressContainer = (LinearLayout)findViewById(R.id.progress_container);
		errorView = findViewById(R.id.errorView);
		errorView.setVisibility(View.GONE);
		TextView messageLabel = (TextView)errorView.findViewById(R.id.label);
		messageLabel.setText(RsLocale.translate("Error"));
		retryButton = (Button)findViewById(R.id.retryButton);
		retryButton.setText(RsLocale.translate("Retry"));

		// The Default row has an empty key, so loadWeather and returnSelectedStation use null
		// provider and station ids for it; its summary line shows the translated "We recommend"
		// text stored in stationId.
		StationItem item = new StationItem("", RsLocale.translate("Default"));
		item.stationId = RsLocale.translate("We recommend");
		adapter.add(item);

		if (!(Double.isNaN(latitude)) && !(Double.isNaN(longitude))) {
			loadStations();
		}
	}

	/**
	 * Derives provider and station from the row's key: an empty key leaves both null, and every
	 * other key becomes the station id with provider "metar". For example key "pws:ABC1" gives the
	 * map key "metar_pws:ABC1", and the Default row gives "null_null".
	 */
	private void loadWeather(StationItem item) {
		AppLog.debugFormat("StationListActivity", "loadWeather: item=%s", item.title);
		String providerId = null;
		String stationId = null;
		if (!GeneralUtils.equalsNullSafe(item.stationKey, "")) {
			stationId = item.stationKey;
			stationId.indexOf("pws:");
			providerId = "metar";
		}
		String key = providerId + "_" + stationId;
		// Rows that share a key share one download, so a key already pending is not requested
		// again.
		if (pendingWeatherTasks.containsKey(key)) {
			return;
		}
		// Asks for "current" weather at this activity's location; provider and station are set
		// only when non-empty, so the Default row's request carries neither.
		WeatherRequest request = new WeatherRequest(this.locationId, "current");
		if (!TextUtils.isEmpty(providerId)) {
			request.setProviderId(providerId);
		}
		if (!TextUtils.isEmpty(stationId)) {
			request.setStationId(stationId);
		}
		WeatherDownloadTask loadTask = new WeatherDownloadTask(request);
		loadTask.onFinishSignal.add(weatherListener);
		// The task is recorded as pending and the row flagged as requested before start, so
		// redrawing the row does not start another download.
		pendingWeatherTasks.put(key, loadTask);
		item.weatherRequested = true;
		loadTask.start();
	}

	/**
	 * Finds the row for a finished download, marks it loaded and fills its temperature, icon and
	 * age text; a null json leaves only a fallback icon and no temperature, so getView hides both
	 * the weather and the spinner.
	 */
	final void onWeatherLoaded(String providerId, String stationId, JSONObject json) {
		AppLog.debugFormat("StationListActivity", "onWeatherLoaded: provider=%s, station=%s, success=%b", providerId, stationId, json != null);
		StationItem item;
		int n;
		// An empty provider means the Default row at position 0; otherwise rows from 1 on are
		// searched by station key, falling back to row 0 when none matches.
		if (TextUtils.isEmpty(providerId)) {
			item = adapter.getItem(0);
		}
		else {
			n = adapter.getCount();
			item = adapter.getItem(0);
			for(int i = 1; i < n; i++) {
				StationItem current = adapter.getItem(i);
				if (current.stationKey.equals(stationId)) {
					item = adapter.getItem(i);
					break;
				}
			}
		}
		item.loaded = true;
		// Icon ids are offsets from a base resource given by WidgetIconHelper: the fallback adds
		// WeatherIcon.UNSUPPORTED, and a successful load adds the picker's day or night choice
		// instead.
		int iconResource = WidgetIconHelper.getIconForStyle(null);
		item.temperatureText = null;
		item.iconResource = WeatherIcon.UNSUPPORTED + iconResource;
		if (json != null) {
			// momentWeather is one shared instance reused for every row, so each result overwrites
			// the previous one before its values are copied into the item.
			momentWeather.readJson(json);
			item.temperatureText = WeatherUtil.formatTemperature(momentWeather, false);
			item.iconResource = iconResource + iconPicker.pickForDayTime(momentWeather, isNight);
			long updateTime = momentWeather.updateTime.value;
			// An update time of 0 raises an analytics assertion and leaves updatedText unset.
			if (updateTime == 0) {
				AppLog.analyticsAssert("StationsListActivity, updateTime is null");
			}
			else {
				// Integer division truncates to whole seconds, e.g. an update 125900 ms old gives
				// 125 seconds to TimeFormatter.formatAge.
				long ageInMs = TimeUtil.now() - updateTime;
				long ageInSeconds = ageInMs / 1000;
				item.updatedText = TimeFormatter.formatAge(ageInSeconds);
			}
		}
		// Redraws the list so getView picks up the new values.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the result with the same key rules as loadWeather: the Default row returns null
	 * provider and station ids, any other row its key with provider "metar", plus its station JSON
	 * as text; it then finishes with RESULT_OK.
	 */
	void returnSelectedStation(StationItem item) {
		Intent intent = new Intent();
		intent.setClass(this, StationListActivity.class);
		String providerId = null;
		String stationId = null;
		if (!GeneralUtils.equalsNullSafe(item.stationKey, "")) {
			stationId = item.stationKey;
			stationId.indexOf("pws:");
			providerId = "metar";
		}
		intent.putExtra("extraProviderId", providerId);
		intent.putExtra("extraStationId", stationId);
		String stationJson = JsonUtil.toText(item.stationJson);
		intent.putExtra("extraStationJson", stationJson);
		setResult(RESULT_OK, intent);
		finish();
    }

	/**
	 * One list row. stationKey is "pws:" plus the id for personal stations, the bare id for
	 * others, or empty for Default, while stationId holds the summary text. The remaining fields
	 * track and display that row's weather download.
	 */
	static class StationItem {
		public String stationKey;
		public String stationId;
		public JSONObject stationJson;
		public String title;
		public boolean loaded;
		public String temperatureText;
		public String updatedText;
		public int iconResource;
		public boolean weatherRequested;

		public StationItem(String stationKey, String title) {
			this.stationKey = stationKey;
			this.title = title;
		}
	}

	/**
	 * Inflates rows from the given layout id, reusing convertView when one is offered; drawing a
	 * row is also what starts its weather loading.
	 */
	class StationAdapter extends ArrayAdapter<StationItem> {
		private LayoutInflater inflater;
		private int layoutResId;

		public StationAdapter(Context context, int resource, List<StationItem> objects) {
			super(context, resource, objects);
			this.layoutResId = resource;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(layoutResId, parent, false);
			}
			StationItem item = getItem(position);
			TextView titleView = (TextView)view.findViewById(R.id.title);
			titleView.setText(item.title);
			TextView summaryView = (TextView)view.findViewById(R.id.summary);
			// The summary shows stationId, followed by " (" + updatedText + ")" once the age is
			// known; rows with a null stationId hide it.
			boolean summaryVisible = item.stationId != null;
			summaryView.setVisibility(summaryVisible ? View.VISIBLE : View.GONE);
			if (summaryVisible) {
				String text = item.stationId;
				if (item.updatedText != null) {
					text += " (" + item.updatedText + ")";
				}
				summaryView.setText(text);
			}
			ImageView weatherIconView = (ImageView)view.findViewById(R.id.weather_icon);
			TextView temperatureView = (TextView)view.findViewById(R.id.temperature);
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress);
			// The spinner stays until onWeatherLoaded marks the row loaded, even if that load
			// produced no temperature.
			progressBar.setVisibility(item.loaded ? View.GONE : View.VISIBLE);
			boolean weatherVisible = !TextUtils.isEmpty(item.temperatureText);
			temperatureView.setVisibility(weatherVisible ? View.VISIBLE : View.GONE);
			weatherIconView.setVisibility(weatherVisible ? View.VISIBLE : View.GONE);
			if (weatherVisible) {
				temperatureView.setText(item.temperatureText);
				weatherIconView.setImageResource(item.iconResource);
			}
			else {
				// A row with no temperature that has not yet requested weather starts its download
				// here, so only rows that get drawn cause network requests.
				if (!item.weatherRequested) {
					loadWeather(item);
				}
			}
			view.setTag(item);
			return view;
		}
	}
}
