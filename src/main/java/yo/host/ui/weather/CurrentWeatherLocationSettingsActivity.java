/*
 * Settings screen for the current-weather provider or weather station of one location, which is
 * taken from the extra_location_id intent extra or, when that is absent, from the selected
 * location. A WeatherSettingsController holds the location and writes each choice. A
 * ProviderListController shows the provider rows and reports picks to changeListener, which saves
 * them at once through applyProvider. Results with request code 1 carry a picked station, and a
 * private station must be confirmed in a dialog before it is applied. On back, a user-changed row
 * is committed with remember true, after the screen may first offer the "foreca" id for forecasts
 * as well.
 */
package yo.host.ui.weather;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import org.json.JSONObject;

import app.runtime.event.EventListener;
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

/**
 Provider selection
 */
public class CurrentWeatherLocationSettingsActivity extends SingleFragmentActivity {
    /**
     * Created in setupViews and bound to this screen's location before any other call is made on
     * it.
     */
    WeatherSettingsController settings;
    /**
     * Selection ids here use "" where this class uses null, so reads go through
     * getSelectedProviderId.
     */
    ProviderListController providerController;
    private PropertyView stationProperty;
    /**
     * Added to providerController.selectedSignal at the very end of setupViews.
     */
    private EventListener changeListener = new LocationSettingsProviderListener(this);
    /**
     * While true, leaving the screen with a "foreca" row selected may offer the same provider for
     * forecasts.
     */
    boolean firstRun = true;

    public CurrentWeatherLocationSettingsActivity() {
        super(AppHost.getInstance().uiController);
    }

    /**
     * Saves with remember true and returns RESULT_OK with an empty Intent, so the caller can tell
     * that something changed.
     */
    final void commitAndFinish() {
        String selected = getSelectedProviderId();
        settings.onCurrentProviderSelected(selected, true);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Maps the controller's "" to null, which callers read as no explicit provider.
     */
    @Nullable
    private String getSelectedProviderId() {
        String selected = providerController.getSelectedProviderId();
        if ("".equals(selected)) {
            selected = null;
        }
        return selected;
    }

    /**
     * True only on the first run, when the row is "foreca" or "foreca-nowcasting" and the
     * location's forecast provider is not already "foreca". For example, "foreca-nowcasting" with
     * a null forecast provider gives true.
     */
    private boolean shouldOfferForecastProvider() {
        String selected = getSelectedProviderId();
        if (!firstRun) return false;
        return (("foreca".equals(selected) || "foreca-nowcasting".equals(selected)) && !"foreca".equals(settings.getForecastProviderId()));
    }

    /**
     * The Yes, No and cancel actions each get a listener bound to this activity, and onBackPressed
     * returns without finishing while the dialog is up.
     */
    private void showForecastProviderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(RsLocale.format("Receive Weather Forecast from \"{0}\" as well?", WeatherManager.getProviderName("foreca")));
        builder.setPositiveButton(RsLocale.translate("Yes"), new LocationSettingsForecaListener(this));
        builder.setNegativeButton(RsLocale.translate("No"), new LocationSettingsDismissListener(this));
        builder.setOnCancelListener(new LocationSettingsCancelListener(this));
        builder.create().show();
    }

    /**
     * Call this after every settings change that may alter the station label.
     */
    private void updateStationProperty() {
        stationProperty.setTitle(RsLocale.translate("Weather station"));
        stationProperty.setSummary(settings.getStationLabel());
    }

    @Override
    protected void releaseResources() {
        providerController.dispose();
    }

    /**
     * Ignores results while isControllerReady is false. Request code 1 is the station result, and
     * every other code goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isControllerReady()) return;
        if (requestCode == 1) {
            handleStationResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With no user change, back works as usual and nothing is saved. With a change, the activity
     * either finishes itself through commitAndFinish or waits on the forecast dialog.
     */
    @Override
    public void onBackPressed() {
        if (providerController.hasUserChanged()) {
            if (shouldOfferForecastProvider()) {
                showForecastProviderDialog();
                return;
            }
            commitAndFinish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.current_weather_settings_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new LocationSettingsBackListener(this));
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String locationId = getIntent().getStringExtra("extra_location_id");
        settings = new WeatherSettingsController();
        if (locationId == null) {
            settings.setLocationIdFromSelected();
        } else {
            settings.setLocationId(locationId);
        }
        LocationInfo info = settings.getLocationInfo();
        setTitle(RsLocale.translate("Current weather") + " - " + info.getName());

        stationProperty = (PropertyView) findViewById(R.id.station_property);
        updateStationProperty();
        stationProperty.setOnClickListener(new LocationSettingsPickListener(this));

        providerController = new ProviderListController(this);
        providerController.setLocation(info);
        providerController.setSavedProviderId(settings.getDefaultProviderId("current"));
        // A null current provider becomes "", which is the controller's id for no explicit choice.
        String selectedProviderId = (info.getCurrentProviderId() == null) ? "" : info.getCurrentProviderId();

        // When a station is set, no provider row is preselected. This matches applyStation, which
        // clears the row when a station is chosen.
        if (info.getStationInfo() == null)
            providerController.setSelectedProviderId(selectedProviderId);

        providerController.setupView();
        // Registered only after the initial selection and setupView, so those setup calls cannot
        // reach changeListener.
        providerController.selectedSignal.add(changeListener);
    }

    /**
     * Reads the provider id, station id and station JSON from the result. A station whose JSON
     * type is "pws" gets a "pws:" prefix on its id and a warning dialog whose OK listener holds
     * providerId and station. Any other station goes straight to applyStation.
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
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton("OK", new LocationSettingsStationListener(this, providerId, station));
            builder.setNegativeButton(RsLocale.translate("Cancel"), new LocationSettingsNegativeListener(this));
            builder.create().show();
        } else {
            applyStation(providerId, station);
        }
    }

    void applyStation(String providerId, StationInfo station) {
        // Choosing a station clears the provider row selection. The station is committed at once:
        // leaving the screen commits a provider row only.
        providerController.setSelectedProviderId(null);
        settings.onStationSelected(providerId, station, true);
        updateStationProperty();
    }

    /**
     * Runs for each provider pick and saves with remember false. The station summary is refreshed
     * afterwards because the label comes from settings.
     */
    void applyProvider(String providerId) {
        settings.onCurrentProviderSelected(providerId, false);
        updateStationProperty();
    }

}
