/*
 * Settings screen for the global current-weather provider, shown for the selected location, with
 * rows preselected from WeatherManager's current provider. On back, a user change may first offer
 * the "foreca" id for forecasts. After that, if the location has its own current provider, a
 * dialog asks whether to use the choice for this location, and its Yes and No listeners call
 * applyChoice and finish. If the location has no provider of its own, the choice is saved at once
 * with remember false and the screen closes. Station results with request code 1 are applied with
 * remember false.
 */
package yo.host.ui.weather;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import org.json.JSONObject;

import app.json.JsonUtil;
import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.android.view.PropertyView;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.StationInfo;
import yo.lib.model.weather.WeatherManager;

public class CurrentWeatherSettingsActivity extends SingleFragmentActivity {
	/**
	 * Bound to the selected location in setupViews.
	 */
	WeatherSettingsController settings;
	private PropertyView stationProperty;
	private ProviderListController providerController;
	/**
	 * Controls whether applyChoice with remember true also clears the location's forecast
	 * provider.
	 */
	boolean forecastEnabled;
	boolean firstRun = true;

	public CurrentWeatherSettingsActivity() {
		super(AppHost.getInstance().uiController);
	}

	/**
	 * Returns false when a dialog is shown and the decision waits on its listeners. Returns true
	 * when the choice is already saved and the caller may close the screen. For example, a
	 * location provider "nws" shows the dialog and returns false, while null runs
	 * applyChoice(false) and returns true.
	 */
	final boolean confirmChoice() {
		if (settings.getCurrentProviderId()!=null) {
			showProviderDialog();
			return false;
		}
		applyChoice(false);
		return true;
	}

	private String getSelectedProviderId() {
		String selected = providerController.getSelectedProviderId();
		if ("".equals(selected)) selected = null;
		return selected;
	}

	/**
	 * A null selection falls back to the default current provider id before the name is looked up.
	 */
	private String getProviderTitle() {
		String selected = getSelectedProviderId();
		return WeatherManager.getProviderName(selected==null? WeatherManager.geti().getDefaultProviderId("current"):selected);
	}

	/**
	 * Same rule as the per-location screen, but it checks the global forecast provider from
	 * WeatherManager.
	 */
	private boolean shouldOfferForecastProvider() {
		String selected = getSelectedProviderId();
		if (!firstRun) return false;
		return (("foreca".equals(selected) || "foreca-nowcasting".equals(selected)) && !"foreca".equals(WeatherManager.geti().getForecastProviderId()));
	}

	/**
	 * The message names the chosen provider and the location. Yes applies with remember true, No
	 * with false, and both finish the activity.
	 */
	private void showProviderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(RsLocale.format("Do you want to use \"{0}\" for \"{1}\"?", getProviderTitle(), settings.getLocationInfo().getName()));
		builder.setPositiveButton(RsLocale.translate("Yes"), new CurrentWeatherConfirmListener(this));
		builder.setNegativeButton(RsLocale.translate("No"), new CurrentWeatherDeclineListener(this));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showForecastProviderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(RsLocale.format("Receive Weather Forecast from \"{0}\" as well?", WeatherManager.getProviderName("foreca")));
		builder.setPositiveButton(RsLocale.translate("Yes"), new SettingsForecaListener(this));
		builder.setNegativeButton(RsLocale.translate("No"), new SettingsDoneListener(this));
		builder.setOnCancelListener(new SettingsCancelListener(this));
		builder.create().show();
	}

	private void updateStationProperty() {
		stationProperty.setTitle(RsLocale.translate("Weather station"));
		stationProperty.setSummary(settings.getStationLabel());
	}

	@Override
	protected void releaseResources() {
		providerController.dispose();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 carries a picked station, and other codes go to the base class.
		if (!isControllerReady()) return;
		if (requestCode==1) {
			handleStationResult(resultCode, data);
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When confirmChoice returns false, the dialog is responsible for finishing. When it returns
	 * true, the base back handling closes the screen after the save.
	 */
	@Override
	public void onBackPressed() {
		if (providerController.hasUserChanged()) {
			if (shouldOfferForecastProvider()) {
				showForecastProviderDialog();
				return;
			}
			if (!confirmChoice()) return;
		}
		super.onBackPressed();
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.current_weather_settings_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new SettingsBackListener(this));
		//noinspection ConstantConditions
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(RsLocale.translate("Current weather"));
		settings = new WeatherSettingsController();
		settings.setLocationIdFromSelected();

		stationProperty = (PropertyView) findViewById(R.id.station_property);
		updateStationProperty();
		stationProperty.setOnClickListener(new SettingsPickListener(this));
		LocationInfo info = settings.getLocationInfo();

		providerController = new ProviderListController(this);
		providerController.setLocation(info);
		// The saved id is the default current provider, while the selection is the global current
		// provider rather than the location's own.
		providerController.setSavedProviderId(WeatherManager.geti().getDefaultProviderId("current"));
		providerController.setSelectedProviderId(WeatherManager.geti().getCurrentProviderId());
		providerController.setupView();
	}

	/**
	 * A station whose JSON type is "pws" gets a "pws:" prefix and a warning dialog before it is
	 * applied. Any other station is applied directly.
	 */
	private void handleStationResult(int resultCode, Intent data) {
		if (RESULT_OK != resultCode) {
			return;
		}

		String providerId = data.getStringExtra("extraProviderId");
		String stationId = data.getStringExtra("extraStationId");
		JSONObject json = JsonUtil.parseObject(data.getStringExtra("extraStationJson"));
		StationInfo station = StationInfo.fromJson(json);

		boolean isPws = GeneralUtils.equalsNullSafe(JsonUtil.getString(json, "type"), "pws");
		if (isPws) {
			stationId = "pws:" + stationId;
		}

		if (stationId != null && isPws) {
			String title = RsLocale.translate("Warning").toUpperCase();
			String message = RsLocale.format("Private Weather Stations may not be reliable.");
			message += "\n\n" + RsLocale.format("Do you really want to receive the weather from \"{0}\"?", station.getCleanId() + " " + station.getName());
			AlertDialog.Builder builder = new AlertDialog.Builder(CurrentWeatherSettingsActivity.this);
			builder.setMessage(message);
			builder.setTitle(title);
			builder.setPositiveButton("OK", new SettingsStationListener(this, providerId, station));
			builder.setNegativeButton(RsLocale.translate("Cancel"), new SettingsNegativeListener(this));

			AlertDialog dialog = builder.create();
			dialog.show();

		} else {
			applyStation(providerId, station);
		}
	}

	/**
	 * Saves with remember false and leaves the provider row selection as it is.
	 */
	void applyStation(String providerId, StationInfo station) {
		settings.onStationSelected(providerId, station, false);
		updateStationProperty();
	}

	/**
	 * With remember true, clearProviderId runs for "current", and also for "forecast" when
	 * forecastEnabled is set; the global provider is saved in both cases.
	 */
	void applyChoice(boolean remember) {
		// Null here stands for the Default row, and getProviderTitle resolves it to the default
		// provider's name.
		String global = getSelectedProviderId();
		if (remember) {
			settings.clearProviderId("current");
			if (forecastEnabled) {
				settings.clearProviderId("forecast");
			}
		}
		settings.onGlobalProviderSelected(global, "current");
	}

}
