/*
 * Drives the provider list of an activity. show() builds the ids and items for the location,
 * creates a radio-mode adapter and wires row clicks, while selectItem records the user's choice,
 * updates the adapter and dispatches changeEvent. Position i in the id list and in the item list
 * refers to the same provider, because both lists come from getProviderIds. setLocationInfo and
 * setForecastProviderId must be called before show(), which reads both.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.event.Signal;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.ui.weather.text.ProviderItem;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.WeatherManager;

/**
 * handles provider selection logic
 */
public class ProviderSelector {

	/**
	 * "change" event
	 */
	public Signal changeEvent = new Signal();

	/**
	 * Selection kept as a provider id; the empty id stands for the first, default entry.
	 */
	private String selectedProviderId;
	private LocationInfo locationInfo;
	private List<ProviderItem> providerItems;
	private final Activity activity;
	private List<String> providerIds;
	ProviderAdapter adapter;
	private String forecastProviderId;
	/**
	 * Set by selectItem and never cleared here, so it reports whether the user has picked any row.
	 */
	private boolean changed;
	private ListView providerList;

	public ProviderSelector(Activity activity) {
		this.activity = activity;
	}

	private void updateSelection() {

		int selectedPosition = 0;

		String providerId = this.selectedProviderId;

		if(providerId != null) {
			selectedPosition = providerIds.indexOf(providerId);
		}

		adapter.setSelectedPosition(selectedPosition);
	}

	public void setSelectedProviderId(String providerId) {
		this.selectedProviderId = providerId;

		if(this.selectedProviderId == null) {
			// Null becomes the id at index 0 of getProviderIds, so the default entry is selected.
			this.selectedProviderId = "";
		}

		if(this.adapter != null) {
			updateSelection();
		}
	}

	public void show() {
		providerList = (ListView)activity.findViewById(R.id.provider_list);

		providerIds = getProviderIds(locationInfo.isUsa());
		providerItems = buildProviderItems(forecastProviderId, locationInfo.isUsa());

		int selectedPosition = 0;

		if(selectedProviderId != null) { // if provider id is not null
			selectedPosition = providerIds.indexOf(selectedProviderId);
		}

		// An empty weather map together with showWeather false keeps the weather widgets of each
		// row out of use.
		adapter = new ProviderAdapter(activity,
				providerItems,
				selectedPosition,
				Collections.<String, ProviderAdapter.ProviderWeather>emptyMap()
		);

		adapter.setShowWeather(false);
		adapter.setLayoutRes(R.layout.provider_list_item_layout);
		adapter.setRadioMode(true);
		adapter.changeEvent.add(new ForecastSettingsChangeListener(this));
		providerList.setAdapter(adapter);

		providerList.setOnItemClickListener(new ForecastProviderItemClickListener(this));
	}

	public boolean isChanged() {
		return changed;
	}

	@NonNull
	public static List<ProviderItem> buildProviderItems(String forecastProviderId, boolean isUsa) {
		List<String> providerIds = getProviderIds(isUsa);
		List<ProviderItem> providerItems = new ArrayList<>(providerIds.size());

		for(int i = 0; i < providerIds.size(); i++) {
			String providerId = providerIds.get(i);

			String providerName = WeatherManager.getProviderName(providerId);
			ProviderItem providerItem = new ProviderItem();

			// One specific provider id gets a fixed attribution summary.
			if(GeneralUtils.equalsNullSafe(providerId, "foreca-nowcasting")) {
				providerItem.summary = "By Foreca";
			}

			providerItem.providerId = providerId;
			providerItem.title = providerName;

			// Entry 0 is the default choice, titled with the translated word Default and
			// summarized with the name of forecastProviderId; for example, ids ["", a, b] give the
			// rows Default, name(a) and name(b).
			if(i == 0) {
				providerItem.title = RsLocale.translate("Default");
				providerItem.summary = WeatherManager.getForecastProviderName(forecastProviderId);
			}

			providerItems.add(providerItem);
		}

		return providerItems;
	}

	public String getSelectedProviderId() {
		return selectedProviderId;
	}

	@NonNull
	public static List<String> getProviderIds(boolean isUSA) {
		String[] providerIds = WeatherManager.FORECAST_PROVIDERS;

		if(AppLog.debugEnabled) {
			providerIds = WeatherManager.DEBUG_FORECAST_PROVIDERS;
		}

		List<String> result = new ArrayList<>();
		// The empty id always comes first, followed by the normal or debug list, and the US-only
		// id comes last; a 3-entry list therefore yields 5 ids for a US location.
		result.add("");
		result.addAll(Arrays.asList(providerIds));

		if(isUSA) {
			result.add("nws");
		}
		return result;
	}

	void selectItem(int position) {
		// The id is read from the adapter's item, so position must be valid for the list built in
		// show().
		String providerId = ((ProviderItem)adapter.getItem(position)).providerId;
		changed = true;
		this.selectedProviderId = providerId;
		updateSelection();
		changeEvent.dispatch(null);
	}

	public void setForecastProviderId(String forecastProviderId) {
		this.forecastProviderId = forecastProviderId;
	}

	public void clearListeners() {
		changeEvent.clear();
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}
}
