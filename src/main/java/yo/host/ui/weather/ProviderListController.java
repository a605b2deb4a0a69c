/*
 * Drives a radio-style provider list inside an activity layout, showing each current-weather
 * provider with its latest temperature and icon for one location. Callers set the location, the
 * saved provider id and the selected id, then call setupView. setupView builds the rows, wires the
 * click and adapter-change listeners, and calls loadProviders. loadProviders shows cached weather
 * at once and starts one parallel WeatherLoadTask per provider. ProviderLoadResultListener feeds
 * each result to applyCacheEntry, and ProviderListFinishListener drops the composite when it ends.
 * A user pick goes through selectItem.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.ListView;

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
import app.ui.widget.ListViewHelper;
import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.weather.text.ProviderItem;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIcon;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.WidgetIconHelper;
import astro.SunMoonTracker;

public class ProviderListController {
	private final Activity activity;
	private ListView listView;
	private List<String> providerIds;
	private List<ProviderItem> items;
	ProviderAdapter adapter;
	private SunMoonTracker solarCalculator;
	/**
	 * Set only by selectItem and never cleared here; hasUserChanged reports it.
	 */
	private boolean userChanged;
	private LocationInfo location;
	EventListener finishListener = new ProviderListFinishListener(this);
	CompositeTask loadTasks;
	private EventListener taskListener = new ProviderLoadResultListener(this);
	private Map<String, ProviderAdapter.ProviderWeather> itemStates;
	public Signal selectedSignal = new Signal();
	private String selectedProviderId;
	/**
	 * The provider the default row stands for: the default row's summary names it, and its cached
	 * weather is also shown on the default row.
	 */
	private String savedProviderId;
	private WeatherIconPicker iconPicker = new WeatherIconPicker();
	private boolean dayTime;

	public ProviderListController(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns a new list on each call, with the empty default id first and then the release ids,
	 * or the debug ids when AppLog.debugEnabled is set. N ids give N + 1 entries, matching the row
	 * indexes.
	 */
	@NonNull
	public final static List<String> getProviderIds() {
		String[] providerIds = WeatherManager.CURRENT_PROVIDERS;
		if (AppLog.debugEnabled) {
			providerIds = WeatherManager.DEBUG_CURRENT_PROVIDERS;
		}
		List<String> ids = new ArrayList<String>();
		ids.add("");
		ids.addAll(Arrays.asList(providerIds));
		return ids;
	}
	
	/**
	 * Same flow as the dialog's loader: the empty id requests the provider resolved for "current".
	 * An updated cache entity is applied at once, keyed by the request's provider id. Then one
	 * WeatherLoadTask per id runs in parallel, with taskListener on each task and finishListener
	 * on the composite.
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
			WeatherCache cache = WeatherManager.geti().getCache();
			WeatherCacheEntity entity = cache.getEntity(request, false);
			if (entity != null && entity.isUpdated()) {
				applyCacheEntry(request.getProviderId(), entity);
			}
			Task2 task = new WeatherLoadTask(request);
			task.onFinishSignal.add(taskListener);
			loadTasks.add(task, true, "parallel");
		}
		loadTasks.onFinishSignal.add(finishListener);
		loadTasks.start();
	}
		
	private String getSavedProviderId() {
		return savedProviderId;
	}
	
	/**
	 * A null selection gives -1, and so does an id that is not listed; the adapter receives that
	 * position unchanged.
	 */
	private void updateSelection() {
		int position = -1;
		if (selectedProviderId != null) { 
			position = providerIds.indexOf(selectedProviderId);
		}
		adapter.setSelectedPosition(position);
	}

	public boolean hasUserChanged() {
		return userChanged;
	}

	/**
	 * Created on first use and then reused, so each isNightAt call changes the time of the same
	 * tracker.
	 */
	public SunMoonTracker getSolarCalculator() {
		if (solarCalculator == null) {
			solarCalculator = new SunMoonTracker();
		}
		return solarCalculator;
	}

	/**
	 * null is stored as the empty id, which is the default row. Before setupView there is no
	 * adapter, and setupView applies the stored id itself.
	 */
	public void setSelectedProviderId(String value) {
		selectedProviderId = value;
		if (selectedProviderId == null) {
			selectedProviderId = "";
		}
		if (adapter != null) { 
			updateSelection();
		}
	}

	/**
	 * Must run after setLocation, because isNightAt reads the location's earth position.
	 * setSavedProviderId must also come first, since the default row's summary is built from
	 * savedProviderId here. The initially checked row comes from selectedProviderId, or -1 if that
	 * id is null or not listed.
	 */
	public void setupView() {
		long time = TimeUtil.now();
		dayTime = isNightAt(time, location);

		listView = (ListView) activity.findViewById(R.id.provider_list);
		providerIds = getProviderIds();
		items = buildProviderItems(savedProviderId);
		itemStates = new HashMap<>();
		int position = -1;
		if (selectedProviderId != null) {
			position = providerIds.indexOf(selectedProviderId);
		}
		adapter = new ProviderAdapter(activity, items, position, itemStates);
		adapter.setShowWeather(true);
		adapter.setLayoutRes(R.layout.provider_list_item_layout);
		adapter.setRadioMode(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ProviderItemClickListener(this));
		adapter.changeEvent.add(new ProviderSelectionListener(this));
		ListViewHelper.setHeightToChildren(listView);
		loadProviders();
	}

	/**
	 * Unlike the dialog's version, this also sets userChanged and moves the checked row before it
	 * dispatches selectedSignal.
	 */
	void selectItem(int position) {
		ProviderItem item = (ProviderItem) adapter.getItem(position);
		String providerId = item.providerId;
		userChanged = true;
		selectedProviderId = providerId;
		updateSelection();
		selectedSignal.dispatch(null);
	}
	

	public String getSelectedProviderId() {
		return selectedProviderId;
	}
	
    /**
     * A null id maps to the empty key, and an unknown id falls back to row 0. A null entity shows
     * no temperature and the unsupported icon. For example, with savedProviderId
     * "foreca-nowcasting", a result for that id is stored under "foreca-nowcasting" and under "",
     * so the default row shows the same weather.
     */
    void applyCacheEntry(String providerId, WeatherCacheEntity entity) {
        String key = providerId;
        if (key == null) {
            key = "";
        }
        int position = providerIds.indexOf(key);
        if (position == -1) {
            position = 0;
        }
        ProviderItem item = items.get(position);
        ProviderAdapter.ProviderWeather state = new ProviderAdapter.ProviderWeather();
        int iconStyle = WidgetIconHelper.getIconForStyle(null);
        state.temperature = null;
        state.iconRes = WeatherIcon.UNSUPPORTED + iconStyle;
        if ((entity != null) && (entity.getWeatherModel() != null)) {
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

        itemStates.put(item.providerId, state);
        // the default entry also shows the weather of the saved provider
        if (GeneralUtils.equalsNullSafe(getSavedProviderId(), providerId)) {
            itemStates.put("", state);
        }
        adapter.notifyDataSetChanged();
    }

    @NonNull
    public final static List<ProviderItem> buildProviderItems(String savedProviderId) {
        List<String> providerIds = getProviderIds();
        List<ProviderItem> items = new ArrayList<>(providerIds.size());
        for (int i = 0; i < providerIds.size(); i++) {
            String providerId = providerIds.get(i);
            String providerName = WeatherManager.getProviderName(providerId);
            ProviderItem item = new ProviderItem();
            if (GeneralUtils.equalsNullSafe(providerId, "foreca-nowcasting")) {
                item.summary = "By Foreca";
            }
            item.providerId = providerId;
            item.title = providerName;
            if (i == 0) {
                item.title = RsLocale.translate("Default");
                item.summary = WeatherManager.getCurrentProviderName(savedProviderId);
            }
            items.add(item);
        }
        return items;
    }

    public void setSavedProviderId(String savedProviderId) {
    	this.savedProviderId = savedProviderId;
    }

	/**
	 * Removes every listener from selectedSignal and from the adapter's change event; it needs
	 * setupView to have run, because adapter is null before that.
	 */
	public void dispose() {
		selectedSignal.clear();
		adapter.changeEvent.clear();
	}
	
    /**
     * Sets the shared tracker to the given time and reads the sun's altitude at the location's
     * earth position. It returns true only for an altitude below 0, so an altitude of exactly 0
     * gives false.
     */
    public boolean isNightAt(long value, LocationInfo location) {
        SunMoonTracker solarCalculator = getSolarCalculator();
        solarCalculator.setTime(value);
        double sunAngle = solarCalculator.sunHorizontalAt(location.getEarthPosition()).altitude;
        if (sunAngle < 0.0) {
            return true;
        }
        return false;
    }


	public void setLocation(LocationInfo value) {
		location = value;
	}
}
