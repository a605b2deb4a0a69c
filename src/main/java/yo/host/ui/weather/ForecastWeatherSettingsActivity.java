/*
 * Screen for the global forecast provider, opened for the selected location, with ProviderSelector
 * preselected from WeatherManager's forecast provider. On back, a changed selection is saved at
 * once with remember false if settings report no forecast provider. Otherwise a dialog asks
 * whether to use the choice for this location, and the back press returns and waits for the
 * dialog's Yes or No listener. With no change, back closes the screen as usual.
 */
package yo.host.ui.weather;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.WeatherManager;

public class ForecastWeatherSettingsActivity extends SingleFragmentActivity {
	
	
	private WeatherSettingsController settings;
	private ProviderSelector providerController;

	public ForecastWeatherSettingsActivity() {
		super(AppHost.getInstance().uiController);
	}

	private String getSelectedProviderId() {
		String selected = providerController.getSelectedProviderId();
		if ("".equals(selected)) selected = null;
        return selected;
    }

	private String getProviderTitle() {
		String selected = getSelectedProviderId();
		// A null selection, as from the Default row, falls back to the default forecast provider
		// id before the name is looked up.
		return WeatherManager.getProviderName(selected==null? WeatherManager.geti().getDefaultProviderId("forecast"):selected);
	}

	/**
	 * Both buttons go to listeners bound to this activity. The message names the chosen provider
	 * and the location.
	 */
	private void showProviderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(RsLocale.format("Do you want to use \"{0}\" for \"{1}\"?", getProviderTitle(), settings.getLocationInfo().getName()));
        builder.setPositiveButton(RsLocale.translate("Yes"), new SaveAndExitListener(this));
        builder.setNegativeButton(RsLocale.translate("No"), new DiscardAndExitListener(this));

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.forecast_weather_settings_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new BackButtonListener(this));
		//noinspection ConstantConditions
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(RsLocale.translate("Weather forecast"));

        settings = new WeatherSettingsController();
		settings.setLocationIdFromSelected();

		LocationInfo info = settings.getLocationInfo();
		providerController =new ProviderSelector(this);
		providerController.setLocationInfo(info);
		providerController.setForecastProviderId(WeatherManager.geti().getDefaultProviderId("forecast"));
		providerController.setSelectedProviderId(WeatherManager.geti().getForecastProviderId());
		providerController.show();
	}

	@Override
	protected void releaseResources() {
		providerController.clearListeners();
	}

	@Override
	public void onBackPressed() {
		if (providerController.isChanged()) {
			// A non-null provider means the dialog decides, so this method returns without closing
			// the screen.
			if (settings.getForecastProviderId()!=null) {
				showProviderDialog();
				return;
			}
			applyChoice(false);
		}
		super.onBackPressed();
	}

	/**
	 * With remember set, clearProviderId runs for "forecast"; the global forecast provider is
	 * always saved.
	 */
	void applyChoice(boolean remember) {
		// A null here comes from the Default row and is passed on unchanged.
		String global = getSelectedProviderId();
		if (remember) {
			settings.clearProviderId("forecast");
		}
		settings.onGlobalProviderSelected(global, "forecast");
	}

}
