/*
 * Lets the user pick the global weather forecast provider from a radio list. Items come from the
 * provider selector, which is told whether the selected location is in the USA. The row that
 * matches the current forecast provider is checked on creation. Clicks only record the choice;
 * onStop writes it through the settings controller when it differs from the initial one.
 * hasPendingChanges always returns false, so back is never blocked.
 */
package yo.tv.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.content.ContextCompat;

import java.util.List;

import app.locale.RsLocale;
import yo.app.R;
import yo.host.ui.weather.ProviderSelector;
import yo.host.ui.weather.WeatherSettingsController;
import yo.host.ui.weather.text.ProviderItem;
import yo.lib.model.weather.WeatherManager;

public class ForecastProviderFragment extends BaseSettingsFragment {
    private WeatherSettingsController settings;
	@NonNull
	private String initialForecastProviderId;
	@NonNull
	private String selectedForecastProviderId;
	private List<ProviderItem> forecastProviders;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The settings controller must exist before super.onCreate, because the leanback base
		// builds the actions there and onCreateActions reads the location.
		this.settings = new WeatherSettingsController();
		this.settings.setLocationIdFromSelected();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
		List<ProviderItem> providers = ProviderSelector.buildProviderItems(WeatherManager.geti().getDefaultProviderId("forecast"), this.settings.getLocationInfo().isUsa());
        ProviderItem item;
		GuidedAction action;
		int i;
		String providerId = WeatherManager.geti().getForecastProviderId();
		// A null current id means the default provider, whose item id is the empty string, so it
		// is mapped to "" for the match below.
		if (providerId == null) {
			providerId = "";

		}
		for (i = 0; i < providers.size(); i++) {
		    item = providers.get(i);
			CharSequence description = item.summary;
			String descriptionText = description == null ? "" : description.toString();
			// The action id equals the list index, which onGuidedActionClicked uses to find the
			// item; check set 1 makes the rows one radio group.
			action = new GuidedAction.Builder(getActivity()).id(i).title(item.title).checkSetId(1).description(descriptionText).build();
			if (item.providerId.equals(providerId)) {
				this.initialForecastProviderId = providerId;
				this.selectedForecastProviderId = this.initialForecastProviderId;
				action.setChecked(true);
			}
		    actions.add(action);
		}
		this.forecastProviders = providers;

		super.onCreateActions(actions, savedInstanceState);
    }

	@Override
	@NonNull
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = RsLocale.translate("Weather forecast");
		String description = null;
		Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp);
		String breadcrumb = getString(R.string.app_name);

		return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
	}


	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		long id = action.getId();
		int index = (int) id;
		ProviderItem item = this.forecastProviders.get(index);
		String providerId = item.providerId;
		// The default item's empty id is stored as null, the form passed to
		// onGlobalProviderSelected.
		this.selectedForecastProviderId = "".equals(providerId) ? null : providerId;
		super.onGuidedActionClicked(action);
	}

    @Override
	public void onStop() {
		// Compares by value, treating null and the empty id as the same default provider.
		String initialId = this.initialForecastProviderId == null ? "" : this.initialForecastProviderId;
		if (!initialId.equals(this.selectedForecastProviderId == null ? "" : this.selectedForecastProviderId)) {
			this.settings.onGlobalProviderSelected(this.selectedForecastProviderId, "forecast");
			this.settings.applyChanges();
		}
		super.onStop();
	}

	@Override
	public boolean hasPendingChanges() {
		return false;
	}
}
