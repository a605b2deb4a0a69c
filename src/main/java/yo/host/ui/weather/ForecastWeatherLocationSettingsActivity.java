/*
 * Forecast provider screen for one location, taken from extra_location_id or else the selected
 * location. Each pick in the ProviderSelector is saved at once with remember false through
 * changeListener. On back, a changed selection is saved again with remember true and RESULT_OK is
 * returned. Otherwise back works as usual.
 */
package yo.host.ui.weather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import app.runtime.event.EventListener;
import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;

public class ForecastWeatherLocationSettingsActivity extends SingleFragmentActivity {
	
	
	private WeatherSettingsController settings;
	ProviderSelector providerController;

	/**
	 * Added to changeEvent only after the initial selection and show, so those setup calls cannot
	 * reach it.
	 */
	private EventListener changeListener = new ForecastLocationChangeListener(this);

	public ForecastWeatherLocationSettingsActivity() {
		super(AppHost.getInstance().uiController);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.forecast_weather_location_settings_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new ForecastLocationBackListener(this));
		//noinspection ConstantConditions
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		String locationId = getIntent().getStringExtra("extra_location_id");

		settings = new WeatherSettingsController();

		if (locationId==null)
			settings.setLocationIdFromSelected();
		else
			settings.setLocationId(locationId);

		LocationInfo info = settings.getLocationInfo();
		setTitle(RsLocale.translate("Weather forecast") + " - " + info.getName());
		providerController =new ProviderSelector(this);
		providerController.setLocationInfo(info);
		// The saved id is the location's default forecast provider, and the selection is its own
		// forecast provider.
		providerController.setForecastProviderId(settings.getDefaultProviderId("forecast"));
		providerController.setSelectedProviderId(settings.getForecastProviderId());
		providerController.show();

		providerController.changeEvent.add(changeListener);
	}

	@Override
	protected void releaseResources() {
		providerController.clearListeners();
	}

	@Override
	public void onBackPressed() {
		// After "" is mapped, null means no location-specific provider.
		boolean changed = providerController.isChanged();
		Intent data = new Intent();
		if (changed) {
			String selected = providerController.getSelectedProviderId();
			if ("".equals(selected)) selected = null;
			settings.onForecastProviderSelected(selected, true);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Called for each pick. The final commit with remember true happens only in onBackPressed.
	 */
	void applyProvider(String id) {
		settings.onForecastProviderSelected(id, false);
	}

}
