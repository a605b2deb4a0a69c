/*
 * Shows which weather providers are set for the selected location, as two clickable property rows.
 * setupViews creates a WeatherSettingsController bound to the selected location, uses the location
 * name as the title and fills both rows. When a result comes back for request code 1 or 2, the
 * rows are refreshed from the controller.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.weather.WeatherSettingsController;
import yo.lib.android.view.PropertyView;

public class LocationWeatherSettingsActivity extends SingleFragmentActivity {
    /**
     * Created in setupViews; both update methods read labels from it, so they cannot run before it
     * exists.
     */
    private WeatherSettingsController settings;

    public LocationWeatherSettingsActivity() {
        super(AppHost.getInstance().uiController);
    }

    /**
     * Title, summary and listener are set on every call, so the method can run again after a
     * provider changes.
     */
    private void updateCurrentProvider() {
        PropertyView property = (PropertyView)findViewById(R.id.current_provider_property);
        property.setTitle(RsLocale.translate("Current weather"));
        property.setSummary(settings.getCurrentProviderLabel());
        property.setOnClickListener(new CurrentLocationClickListener(this));
    }

    private void updateForecastProvider() {
        PropertyView property = (PropertyView)findViewById(R.id.forecast_provider_property);
        property.setTitle(RsLocale.translate("Weather forecast"));
        property.setSummary(settings.getForecastProviderLabel());
        property.setOnClickListener(new ForecastLocationClickListener(this));
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.location_weather_settings_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // be used.
        toolbar.setNavigationOnClickListener(new LocationBackClickListener(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        settings = new WeatherSettingsController();
        settings.setLocationIdFromSelected();
        setTitle(settings.getLocationInfo().getName());

        updateCurrentProvider();
        updateForecastProvider();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored while isControllerReady is false.
        if (!isControllerReady()) return;

        // 1: current weather provider selection, 2: forecast provider selection
        if (requestCode == 1) {
            // Code 1 refreshes both rows, code 2 refreshes only the forecast row, and any other
            // code goes to the superclass.
            updateCurrentProvider();
            updateForecastProvider();
        }
        else
        if (requestCode == 2) {
            updateForecastProvider();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
