/*
 * Shows a two-row list for one location, current weather and forecast, where each row carries a
 * provider id and a resolved provider name. Tapping a row starts a settings activity for that
 * kind. When that activity returns RESULT_OK, the fragment applies the location's changes through
 * its controller and refreshes the row. The location comes from the extra_location_id argument,
 * which must be present before the view is created.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.BaseFragment;
import app.locale.RsLocale;
import rs.lib.ui.MenuItem2;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.location.properties.SummaryListAdapter;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherManager;

public class WeatherPropertiesFragment extends BaseFragment {
	private ListView weatherList;
	private AdapterView.OnItemClickListener itemClickListener = new SettingsItemClickListener(this);
	private SummaryListAdapter propertyAdapter;
	private List<MenuItem2> items;
	/**
	 * Created in setupViews; every result handler and row update reads it.
	 */
	private WeatherSettingsController controller;

	private LocationInfo locationInfo;
	String locationId;
	private LocationManager locationManager;
	private String cityId;

	public WeatherPropertiesFragment() {
		setTag("WeatherPropertiesFragment");
	}

	private void handleCurrentStationResult(int resultCode, Intent data) {
		switch(resultCode) {
			case Activity.RESULT_OK:
				controller.applyChanges();
				updateCurrentItem();
				break;
			case Activity.RESULT_CANCELED:
				break;
		}
	}

	private void handleForecastStationResult(int resultCode, Intent data) {
		switch(resultCode) {
			case Activity.RESULT_OK:
				controller.applyChanges();
				updateForecastItem();
				break;
			case Activity.RESULT_CANCELED:
				break;
		}
	}

	private void updateCurrentItem() {
		// Row 0 is the current-weather row, and setupViews adds it before calling this method.
		MenuItem2 item = items.get(0);
		String providerId = controller.getCurrentProviderId();
		if(providerId == null) {
			providerId = "";
		}

		// A null provider id is stored as the empty id, while the label uses the id that
		// locationManager resolves for the current kind.
		item.iconUrl = providerId;
		item.tag = WeatherManager.getProviderName(locationManager.resolveProviderId(locationId, "current"));
		// Null during the first calls from setupViews, which happen before the adapter is created.
		if(propertyAdapter != null) {
			propertyAdapter.notifyDataSetChanged();
		}
	}

	private void updateForecastItem() {
		// Row 1 is the forecast row, added second in setupViews.
		MenuItem2 item = items.get(1);
		String providerId = controller.getForecastProviderId();
		if(providerId == null) {
			providerId = "";
		}
		item.iconUrl = providerId;
		item.tag = WeatherManager.getProviderName(locationManager.resolveProviderId(locationId, "forecast"));
		if(propertyAdapter != null) {
			propertyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		dispatchActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.weather_properties_layout, container, false);
		setupViews(root);
		return root;
	}

	private void setupViews(ViewGroup root) {
		FragmentActivity activity = getActivity();
		Bundle arguments = getArguments();

		locationManager = AppHost.getInstance().getModel().getLocationManager();

		// getArguments must be non-null and hold this key, because both the controller and the
		// city lookup depend on it.
		locationId = arguments.getString("extra_location_id");

		controller = new WeatherSettingsController();
		controller.setLocationId(locationId);
		cityId = locationManager.resolveCityId(locationId);
		locationInfo = LocationInfoCollection.geti().get(cityId);

		boolean showLocationName = arguments.getBoolean("arg_show_location_name");

		TextView locationNameText = (TextView)root.findViewById(R.id.location_name);
		// The city's LocationInfo must exist in the collection, since its name is read here.
		locationNameText.setText(locationInfo.getName());
		locationNameText.setVisibility(showLocationName ? View.VISIBLE : View.GONE);

		weatherList = (ListView)root.findViewById(R.id.weatherList);

		items = new ArrayList<>();

		// The order of the add and update calls matters: each update reads its row by index, so
		// row 0 must exist before updateCurrentItem and row 1 before updateForecastItem.
		items.add(new MenuItem2("current", RsLocale.translate("Current weather")));

		updateCurrentItem();

		items.add(new MenuItem2("forecast", RsLocale.translate("Weather forecast")));
		updateForecastItem();

		propertyAdapter = new SummaryListAdapter(activity, R.layout.property_view_item, items);
		weatherList.setAdapter(propertyAdapter);
		weatherList.setOnItemClickListener(itemClickListener);
	}

	public void putLocationExtra(Intent data) {
		// Passes the resolved city id, not the raw location id, under the same key used for the
		// argument.
		data.putExtra("extra_location_id", cityId);
	}

	private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 come from SettingsItemClickListener; any other code is ignored.
		switch(requestCode) {
			case 1:
				handleCurrentStationResult(resultCode, data);
				break;
			case 2:
				handleForecastStationResult(resultCode, data);
				break;
			default:
				break;
		}
	}
}
