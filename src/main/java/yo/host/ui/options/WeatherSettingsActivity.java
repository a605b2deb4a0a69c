/*
 * Weather settings screen with rows for the current, forecast and location providers, plus three
 * switches for values that a single provider supplies. setupViews creates a
 * WeatherSettingsController for the selected location, binds the rows and switches, and then
 * replays any activity result that arrived before the controller existed. Each row opens a
 * sub-screen with request code 1, 2 or 3, and onActivityResult rebinds the affected rows. Toggling
 * a switch opens a confirmation dialog: accepting goes through confirmProvider and resetProviders
 * to select that provider, while declining or cancelling calls refreshSettings to restore the
 * switches.
 */
package yo.host.ui.options;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.weather.WeatherSettingsController;
import yo.lib.android.view.PropertyView;
import yo.lib.android.view.YoSwitch;
import yo.lib.model.weather.WeatherManager;

public class WeatherSettingsActivity extends SingleFragmentActivity {

	/**
	 * Holds the location's provider choices. It stays null until setupViews runs, and
	 * onActivityResult relies on that to decide whether to defer a result.
	 */
	private WeatherSettingsController providerSettings;
	/**
	 * Request code of a result that arrived before providerSettings existed; -1 means no result is
	 * pending.
	 */
	private int pendingResultCode = -1;

	public WeatherSettingsActivity() {
		super(AppHost.getInstance().uiController);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.weather_settings_activity);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new WeatherBackClickListener(this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(RsLocale.translate("Weather"));

		providerSettings = new WeatherSettingsController();
		// Points the controller at the selected location before any row reads location info from
		// it.
		providerSettings.setLocationIdFromSelected();

		TextView defaultLabel = findViewById(R.id.default_label);
		defaultLabel.setText(RsLocale.translate("Default"));

		bindCurrentProvider();
		bindForecastProvider();
		bindLocationProvider();
		// The switches read providerSettings in isForecaOnly, so they must be bound after the
		// controller is created above.
		refreshSettings();

		// A result that arrived before the controller existed is applied here, after the initial
		// bind, so its rebinding is what stays on screen.
		if (this.pendingResultCode != -1) {
			handleActivityResult(this.pendingResultCode);
		}
	}

	/**
	 * Applies a sub-screen result by its request code. Code 1 (current) applies changes and
	 * rebinds both provider rows and the switches; code 2 (forecast) applies changes and rebinds
	 * the forecast row and the switches; code 3 (location) only refreshes the switches. Each of
	 * these then rebinds the location row, while any other code returns without touching the
	 * views.
	 */
	private void handleActivityResult(int requestCode) {
		if (requestCode == 1) {
			this.providerSettings.applyChanges();
			bindCurrentProvider();
			bindForecastProvider();
			refreshSettings();
		} else if (requestCode == 2) {
			this.providerSettings.applyChanges();
			bindForecastProvider();
			refreshSettings();
		} else if (requestCode != 3) {
			return;
		} else {
			refreshSettings();
		}
		bindLocationProvider();
	}

	/**
	 * Shows the resolved current provider's label; a new click listener is attached on every bind
	 * and replaces the previous one.
	 */
	private void bindCurrentProvider() {
		PropertyView pv = findViewById(R.id.current_provider_property);
		pv.setTitle(RsLocale.translate("Current weather"));
		String currentProviderId = WeatherManager.geti().resolveCurrentProviderId();
		pv.setSummary(getProviderLabel("current", currentProviderId));
		pv.setOnClickListener(new CurrentSettingsClickListener(this));
	}

	private void bindForecastProvider() {
		PropertyView pv = findViewById(R.id.forecast_provider_property);
		pv.setTitle(RsLocale.translate("Weather forecast"));
		String forecastProviderId = WeatherManager.geti().resolveForecastProviderId();
		pv.setSummary(getProviderLabel("forecast", forecastProviderId));

		pv.setOnClickListener(new ForecastSettingsClickListener(this));
	}

	/**
	 * Titles the row with the location name and shows the controller's provider summary in up to
	 * three lines.
	 */
	private void bindLocationProvider() {
		PropertyView pv = findViewById(R.id.location_provider_property);
		pv.setTitle(this.providerSettings.getLocationInfo().getName());
		pv.setSummary(this.providerSettings.getProviderSummary());
		pv.getSummary().setMaxLines(3);

		pv.setOnClickListener(new LocationSettingsClickListener(this));
	}

	/**
	 * The listener is removed before setChecked and attached again afterwards, so setting the
	 * state in code does not open the dialog. When the single provider already serves everything,
	 * the switch is checked and disabled; otherwise it is unchecked and enabled, and turning it on
	 * asks whether to change providers.
	 */
	private void bindUvSwitch() {
		YoSwitch sw = findViewById(R.id.show_uv_index);
		String label = RsLocale.translate("UV index");
		sw.setText(label);
		sw.setOnCheckedChangeListener(null);
		boolean forecaOnly = isForecaOnly();
		sw.setEnabled(!forecaOnly);
		sw.setChecked(forecaOnly);
		sw.setOnCheckedChangeListener(new UvIndexSwitchListener(this, label));
	}

	private void bindWaterSwitch() {
		YoSwitch sw = findViewById(R.id.show_water_temperature);
		sw.setOnCheckedChangeListener(null);
		String label = RsLocale.translate("Water temperature");
		sw.setText(label);
		boolean forecaOnly = isForecaOnly();
		sw.setEnabled(!forecaOnly);
		sw.setChecked(forecaOnly);
		sw.setOnCheckedChangeListener(new WaterTemperatureSwitchListener(this, label));
	}

	private void bindRainSwitch() {
		YoSwitch sw = findViewById(R.id.show_rain_chance);
		String label = RsLocale.translate("Rain chance");
		sw.setText(label);
		sw.setOnCheckedChangeListener(null);
		boolean forecaOnly = isForecaOnly();
		sw.setEnabled(!forecaOnly);
		sw.setChecked(forecaOnly);
		sw.setOnCheckedChangeListener(new RainChanceSwitchListener(this, label));
	}

	/**
	 * Rebinds all three switches from the current provider state; the dialog listeners call this
	 * to revert a toggle the user declined.
	 */
	final void refreshSettings() {
		bindWaterSwitch();
		bindUvSwitch();
		bindRainSwitch();
	}

	/**
	 * Returns true only when both global ids match and each location id is either null, which is
	 * not checked, or also matches. Example: both global ids match, the location current id is
	 * null and the location forecast id matches, so the result is true; a location current id for
	 * any other provider makes it false.
	 */
	private boolean isForecaOnly() {
		boolean globalForeca = isForecaId(WeatherManager.geti().getForecastProviderId())
				&& isForecaProvider(WeatherManager.geti().getCurrentProviderId());
		boolean foreca = true;
		String currentProviderId = this.providerSettings.getCurrentProviderId();
		String forecastProviderId = this.providerSettings.getForecastProviderId();
		if (currentProviderId != null && !isForecaProvider(currentProviderId)) {
			foreca = false;
		} else if (forecastProviderId != null && !isForecaId(forecastProviderId)) {
			foreca = false;
		}
		return globalForeca && foreca;
	}

	/**
	 * Accepts the plain id and its nowcasting variant; resetProviders stores the nowcasting one
	 * for current weather, so it must count as a match here.
	 */
	private boolean isForecaProvider(String currentProviderId) {
		return "foreca".equals(currentProviderId) || "foreca-nowcasting".equals(currentProviderId);
	}

	private boolean isForecaId(String providerId) {
		return "foreca".equals(providerId);
	}

	/**
	 * Returns the translated "Default" when equalsNullSafe reports the id as equal to null, and
	 * otherwise the provider's display name from WeatherManager.
	 */
	private String getProviderLabel(String forecastType, String providerId) {
		if (GeneralUtils.equalsNullSafe(providerId, null)) {
			return RsLocale.translate("Default");
		}
		return WeatherManager.getProviderName(providerId);
	}

	/**
	 * Results are ignored while the host controller is not ready. If setupViews has not built the
	 * controller yet, the request code is stored and replayed at its end. resultCode and data are
	 * not checked, so a sub-screen closed without saving still triggers a rebind.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isControllerReady()) {
			return;
		}

		if (this.providerSettings == null) {
			this.pendingResultCode = requestCode;
		} else {
			handleActivityResult(requestCode);
		}
	}

	/**
	 * Explains that the named parameter comes from one provider only and asks whether to switch to
	 * it. Yes goes to confirmProvider, while No or cancelling refreshes the switches so the
	 * toggled switch returns to its bound state.
	 */
	void showForecaOnlyDialog(String label) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		String translate = RsLocale.format("Parameter \"{0}\" is provided by \"{1}\" weather service only.", label,
				WeatherManager.getProviderName("foreca"));
		dialog.setMessage(
				translate + "\n\n" + RsLocale.format("Receive weather from \"{0}\"?", WeatherManager.getProviderName("foreca"))
		);
		dialog.setPositiveButton(
				RsLocale.translate("Yes"),
				new ConfirmProviderListener(this)
		);
		dialog.setNegativeButton(RsLocale.translate("No"), new RefreshSettingsClickListener(this));
		AlertDialog alert = dialog.create();
		alert.setOnCancelListener(new RefreshCancelListener(this));
		alert.show();
	}

	/**
	 * If the location's ids are null or already match the provider, the choice is applied directly
	 * with resetProviders(false); otherwise a second dialog asks whether to use the provider for
	 * this location.
	 */
	final void confirmProvider() {
		String currentProviderId = this.providerSettings.getCurrentProviderId();
		String forecastProviderId = this.providerSettings.getForecastProviderId();
		if (forecastProviderId == null || isForecaId(forecastProviderId)) {
			if (currentProviderId == null || isForecaProvider(currentProviderId)) {
				resetProviders(false);
				return;
			}
		}
		showUseProviderDialog();
	}

	/**
	 * With alertClosed true, the current and forecast ids are cleared first. In both cases the
	 * nowcasting id goes to onGlobalProviderSelected for current weather and the plain id for the
	 * forecast, and then the switches and all three rows are rebound.
	 */
	void resetProviders(boolean alertClosed) {
		if (alertClosed) {
			this.providerSettings.clearProviderId("current");
			this.providerSettings.clearProviderId("forecast");
		}
		this.providerSettings.onGlobalProviderSelected("foreca-nowcasting", "current");
		this.providerSettings.onGlobalProviderSelected("foreca", "forecast");
		refreshSettings();
		bindCurrentProvider();
		bindForecastProvider();
		bindLocationProvider();
	}

	/**
	 * Asks whether to use the provider for the location named by providerSettings; Yes calls
	 * resetProviders(true), while No or cancelling only refreshes the switches.
	 */
	private void showUseProviderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				RsLocale.format("Do you want to use \"{0}\" for \"{1}\"?",
						WeatherManager.getProviderName("foreca"), this.providerSettings.getLocationInfo().getName())
		);
		String format = RsLocale.translate("Yes");
		builder.setPositiveButton(format, new UseProviderClickListener(this));
		format = RsLocale.translate("No");
		builder.setNegativeButton(format, new CancelProviderClickListener(this));
		builder.setOnCancelListener(new CancelProviderDismissListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
}
