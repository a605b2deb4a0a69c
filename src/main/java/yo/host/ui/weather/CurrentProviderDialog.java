/*
 * Shows an AlertDialog that lists the current-weather providers for one location, with each row's
 * latest temperature and icon, and lets the user pick one. The provider id list starts with an
 * empty id that stands for the default entry, followed by the configured provider ids. The rows in
 * providerItems, the adapter positions and every indexOf lookup use that same order. showDialog
 * builds the rows and the adapter, shows the dialog and then calls loadProviders. loadProviders
 * fills rows from the weather cache at once and starts one parallel WeatherLoadTask per provider,
 * whose results reach applyCacheEntry. selectItem records the chosen id and dispatches
 * selectedSignal.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.locale.RsLocale;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.weather.text.ProviderItem;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIcon;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.WidgetIconHelper;

public class CurrentProviderDialog {
	private List<String> providerIds;
	private boolean showLocationToggle;
	private LocationInfo location;
	private boolean isHome;
	/**
	 * Kept as a weak reference, so showDialog reads the activity through get() and needs it to
	 * still be reachable when the dialog is built.
	 */
	private WeakReference<Activity> activityRef;
	private DialogInterface.OnDismissListener dismissListener = new DialogDismissListener(this);

	private ProviderAdapter adapter;
	private boolean dayTime;
	EventListener finishListener = new WeatherLoadCleanupListener(this);
	/**
	 * Holds the composite of per-provider load tasks while a load runs; cancelLoad cancels it and
	 * sets it back to null.
	 */
	CompositeTask loadTasks;
	private EventListener loadListener = new WeatherLoadListener(this);
	/**
	 * One item per entry of providerIds, at the same index; showDialog clears and rebuilds it on
	 * each call.
	 */
	private List<ProviderItem> providerItems;
	public Signal selectedSignal = new Signal();
	public Signal changedSignal = new Signal();
	/**
	 * The empty string stands for the default row; getSelectedProviderId returns the value as is.
	 */
	private String selectedProviderId;
	private WeatherIconPicker iconPicker;
	/**
	 * The default row's summary names this provider, and cache results keyed by this id are also
	 * shown on the default row.
	 */
	private final String currentProviderId;
	private final LocationManager locationManager;
	private boolean useCurrentLocation;
	/**
	 * Starts empty; updateSelection(true) reloads it from the home geo location or from this
	 * location, and updateSelection(false) selects it.
	 */
	private String locationProviderId;
	private final GeoLocationInfo geoLocation;
	AlertDialog dialog;
	
	/**
	 * Weather per row, keyed by provider id, with the empty key used for the default row; it is
	 * passed to the adapter when the adapter is built.
	 */
	private Map<String, ProviderAdapter.ProviderWeather> itemStates;
	private ListView listView;

	/**
	 * Reads the location manager and the geo location once from the app host. The id list gets the
	 * empty default id at index 0, so N configured providers give N + 1 ids and N + 1 rows.
	 */
	public CurrentProviderDialog(Activity activity, boolean isHome, LocationInfo location, String providerId) {
		this.iconPicker = new WeatherIconPicker();
		this.locationProviderId = "";
		activityRef = new WeakReference<Activity>(activity);
		AppHost host = AppHost.getInstance();
		locationManager = host.getModel().getLocationManager();
		this.isHome = isHome;
		this.location = location;
		geoLocation = locationManager.getGeoLocationInfo();
		this.currentProviderId = providerId;
		String[] providerIds = WeatherManager.CURRENT_PROVIDERS;
		// With AppLog.debugEnabled set, the debug provider set replaces the release one.
		if (AppLog.debugEnabled) {
			providerIds = WeatherManager.DEBUG_CURRENT_PROVIDERS;
		}
		this.providerIds = new ArrayList<String>();
		this.providerIds.add("");
		this.providerIds.addAll(Arrays.asList(providerIds));
		this.providerItems = new ArrayList<>();
	}
	
	/**
	 * Moves the adapter's checked row. With restoreCurrent true, it takes WeatherManager's global
	 * current provider and refreshes locationProviderId from the home geo location or from this
	 * location. With false, it selects locationProviderId. useCurrentLocation is always the
	 * opposite of restoreCurrent. It reads adapter, so it must run after showDialog.
	 */
	final void updateSelection(boolean restoreCurrent) {
		useCurrentLocation = !restoreCurrent;
		String providerId;
		if (restoreCurrent) {
			providerId = WeatherManager.geti().getCurrentProviderId();
			selectedProviderId = providerId;
			if (isHome) {
				locationProviderId = locationManager.getGeoLocationInfo().getCurrentProviderId();
			}
			else {
				locationProviderId = location.getCurrentProviderId();
			}
		}
		else {
			providerId = locationProviderId;
		}
		// This overwrites the assignment above, so in both branches the selection ends up equal to
		// providerId.
		selectedProviderId = providerId;
		// A null id becomes the empty id and therefore row 0; an id that is not listed gives
		// indexOf -1, which reaches setSelectedPosition unchanged.
		if (providerId == null) {
			selectedProviderId = "";
			providerId = "";
		}
		int i = providerIds.indexOf(providerId);
		if ("".equals(providerId)) {
			i = 0;
		}
		// Row 0 is the default entry; its summary is reset to the name of currentProviderId's
		// provider.
		ProviderItem item = (ProviderItem) adapter.getItem(0);
		item.summary = WeatherManager.getCurrentProviderName(currentProviderId);
		adapter.setSelectedPosition(i);
	}

	/**
	 * Builds one "current" request per provider id for the resolved location id. The empty id is
	 * replaced by the provider that WeatherManager resolves for "current". A cached entity that is
	 * present and updated is shown at once. A WeatherLoadTask is then added in parallel mode with
	 * loadListener attached, so N + 1 ids start N + 1 tasks. finishListener runs when the whole
	 * composite finishes.
	 */
	private void loadProviders() {
		loadTasks = new CompositeTask();
		AppHost host = AppHost.getInstance();
		LocationManager locationManager = host.getModel().getLocationManager();
		for (String providerId: providerIds) {
			String locationId = locationManager.resolveId(location.getId());
			WeatherRequest request = new WeatherRequest(locationId, "current");
			if ("".equals(providerId)) {
				request.setProviderId(WeatherManager.geti().resolveProviderId("current"));
			}
			else {
				request.setProviderId(providerId);
			}
			WeatherCacheEntity entity = WeatherManager.geti().getCache().getEntity(request, false);
			if (entity != null && entity.isUpdated()) {
				// Keyed by the request's provider id, so cached data for the default row lands on
				// the resolved provider's row, or on row 0 if that id is null or not listed.
				applyCacheEntry(request.getProviderId(), entity);
			}
			Task2 task = new WeatherLoadTask(request);
			task.onFinishSignal.add(loadListener);
			loadTasks.add(task, true, "parallel");
		}
		loadTasks.onFinishSignal.add(finishListener);
		loadTasks.start();
	}
	
	/**
	 * Only a running composite is cancelled and dropped. Before showDialog, or after the load
	 * ends, this does nothing.
	 */
	public void cancelLoad() {
		if ((loadTasks != null) && (loadTasks.isRunning())) {
			loadTasks.cancel();
			loadTasks = null;
		}
	}
	
	/**
	 * The parameter shadows the field and only picks the initially checked row: the empty id is
	 * row 0, and an unknown id gives -1. adapter and dialog are stored after show(). loadProviders
	 * runs last, because applyCacheEntry needs the adapter, providerItems and itemStates to exist.
	 */
	public void showDialog(String selectedProviderId) {
		providerItems.clear();
		for (int i = 0; i < providerIds.size(); i++) {
			String providerId = providerIds.get(i);
			String providerName = WeatherManager.getProviderName(providerId);
			ProviderItem item = new ProviderItem();
			// Only the nowcasting entry gets a fixed attribution summary; the other non-default
			// rows have none until a cache result sets one.
			if (GeneralUtils.equalsNullSafe(providerId, "foreca-nowcasting")) {
				item.summary = "By Foreca";
			}
			item.providerId = providerId;
			item.title = providerName;
			// Row 0 is always the default entry, titled with the translated "Default" and
			// summarising currentProviderId's provider.
			if (i == 0) {
				item.title = RsLocale.translate("Default");
				item.summary = WeatherManager.getCurrentProviderName(currentProviderId);
			}
			providerItems.add(item);
		}
		
		// A fresh map on each showing, so weather from an earlier showing is not carried over.
		itemStates = new HashMap<>();
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
		String title = RsLocale.translate("Current weather");
		// Without the toggle the title carries the location. For a home location named Paris, the
		// title is the translated "Home" followed by " (Paris)". For any other location it is
		// "Paris - " followed by the translated "Current weather".
		if (!showLocationToggle) {
			if (isHome) {
				title = RsLocale.translate("Home") + " (" + location.getName() + ")";
			}
			else {
				title = location.getName() + " - " + title;
			}
		}
		builder.setTitle(title);
		int position = providerIds.indexOf(selectedProviderId);
		if ("".equals(selectedProviderId)) {
			position = 0;
		}
		ProviderAdapter adapter = new ProviderAdapter(activityRef.get(), providerItems, position, itemStates);
		adapter.setShowWeather(true);
		Context context = activityRef.get();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.current_provider_dialog, null, false);
		listView = (ListView)rootView.findViewById(R.id.list);
		listView.setOnItemClickListener(new DialogItemClickListener(this));
		listView.setAdapter(adapter);
		Switch locationSwitch = (Switch)rootView.findViewById(R.id.current_location);
		// Reflects the useCurrentLocation value that the last updateSelection call left.
		locationSwitch.setChecked(useCurrentLocation);
		if (!showLocationToggle) {
			// The hidden switch takes no space in the layout.
			locationSwitch.setVisibility(View.GONE);
		}
		else {
			String locationName = location.getName();
			String forText;
			if (isHome) {
				locationName = RsLocale.translate("Home") + " (" + location.getName() + ")";
			}
			// {0} is filled with locationName, giving for example For "Home (Paris)" only.
			forText = RsLocale.format("For \"{0}\" only", locationName);
			locationSwitch.setText(forText);
			locationSwitch.setOnCheckedChangeListener(new DialogCheckedListener(this));
		}

		builder.setView(rootView);
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
		this.adapter = adapter;
		this.dialog = dialog;
		loadProviders();
	}
	
	public String getSelectedProviderId() {
		return selectedProviderId;
	}
	
	public void setDayTime(boolean day) {
		dayTime = day;
	}
	
	/**
	 * Turns a cache entity into the temperature and icon shown on a row. A null provider id maps
	 * to the empty key, and an id that is not listed falls back to row 0. A null entity or model
	 * leaves the row with no temperature and the unsupported icon. A null provider id with a model
	 * also resets the default row's summary from the server info of the entity's location.
	 */
	final void applyCacheEntry(String providerId, WeatherCacheEntity entity) {
		String key = providerId;
		if (key == null) {
			key = "";
		}
		int position = providerIds.indexOf(key);
		if (position == -1) {
			position = 0;
		}
		ProviderItem item = providerItems.get(position);
		ProviderAdapter.ProviderWeather state = new ProviderAdapter.ProviderWeather();
		
		// The style value is added to a WeatherIcon value to get the icon resource, for the
		// unsupported icon and for the picked icon alike.
		int iconStyle = WidgetIconHelper.getIconForStyle(null);
		state.temperature = null;
		state.iconRes = WeatherIcon.UNSUPPORTED + iconStyle;
		if ((entity != null) && (entity.getWeatherModel() != null)) {
			// Every request here asks for "current" weather, and the cast relies on the entity
			// holding a CurrentWeatherModel.
			CurrentWeatherModel model = (CurrentWeatherModel) entity.getWeatherModel();
			MomentWeather weather = model.weather;
			state.temperature = WeatherUtil.formatTemperature(weather, false);
			state.iconRes = iconStyle + iconPicker.pickForDayTime(weather, dayTime);
			if (providerId == null) {
				LocationInfoCollection collection = LocationInfoCollection.geti();
				LocationInfo info = collection.get(entity.getLocationId());
				if (info != null) {
					ServerLocationInfo serverInfo = info.getServerInfo();
					if (serverInfo.getCurrentProviderId() != null) {
						item.summary = WeatherManager.getCurrentProviderName(serverInfo.getCurrentProviderId());
					}
				}
			}
		}
	
		// Stored under the row's own id, so an unknown id that fell back to row 0 is stored under
		// the empty key.
		itemStates.put(item.providerId, state);
		// the default entry also shows the weather of the provider it stands for
		if (GeneralUtils.equalsNullSafe(currentProviderId, providerId)) {
			itemStates.put("", state);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the id from the adapter row, so row 0 yields the empty id. It does not move the
	 * checked row; it only records the id and dispatches selectedSignal with a null payload.
	 */
	void selectItem(int position) {
		ProviderItem item = (ProviderItem) adapter.getItem(position);
		selectedProviderId = item.providerId;
		selectedSignal.dispatch(null);
	}
}
