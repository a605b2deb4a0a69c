/*
 * Shows two rows, current weather and weather forecast, each described by the provider that
 * WeatherManager resolves for it. Clicking a row opens CurrentWeatherFragment or
 * ForecastProviderFragment. onStart refreshes the descriptions and then subscribes a
 * ProviderListener to onProviderChange, so any provider change while the screen is started
 * refreshes them again. onStop removes that same listener.
 */
package yo.tv.settings;

import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.content.ContextCompat;

import java.util.List;

import app.locale.RsLocale;
import app.runtime.event.EventListener;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.lib.model.weather.WeatherManager;

/**
 * Weather providers settings fragment for Android TV.
 */
public class WeatherSettingsFragment extends GuidedStepFragment {
	/**
	 * One listener instance is held for the fragment's lifetime so that onStop removes the exact
	 * object onStart added.
	 */
	private EventListener providerListener = new ProviderListener(this);

	private void openForecastSettings() {
		FragmentManager manager = getFragmentManager();
		GuidedStepFragment fragment = new ForecastProviderFragment();
		add(manager, fragment);
	}

	/**
	 * Package-visible so ProviderListener can call it. Row id 1 resolves the "current" provider,
	 * id 2 the "forecast" provider, and any other row is skipped.
	 */
	final void refreshDescriptions () {
		List<GuidedAction> actions = getActions();
		for (int i=0; i < actions.size();i++) {
			GuidedAction action = actions.get(i);
			String id;
			if (action.getId() == 1) {
				id = WeatherManager.geti().resolveProviderId("current");
			} else if (action.getId() == 2) {
				id = WeatherManager.geti().resolveProviderId("forecast");
			} else {
				continue;
			}
			action.setDescription(providerDisplayName(id));
		}
	}

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

		// The description starts empty and is filled by refreshDescriptions on each start.
		GuidedAction currentAction = new GuidedAction.Builder(getActivity())
				.id(1)
				.title(RsLocale.translate("Current weather"))
				.description("")
				.build();
		actions.add(currentAction);

		GuidedAction forecastAction = new GuidedAction.Builder(getActivity())
				.id(2)
				.title(RsLocale.translate("Weather forecast"))
				.description("")
				.build();
		actions.add(forecastAction);

		super.onCreateActions(actions, savedInstanceState);
	}

	@NonNull
	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String string = "Weather";
		String title = RsLocale.translate(string);
		String desc = null;
		String breadcrumb = getString(R.string.app_name);
		Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp);
		return new GuidanceStylist.Guidance(title, desc, breadcrumb, icon);
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		int index = (int) action.getId();
		switch(index) {
			case 1:
				openCurrentSettings();
				break;
			case 2:
				openForecastSettings();
				break;
			// Rows 1 and 2 open a child screen without calling the superclass handler; only other
			// ids reach it.
			default:
				super.onGuidedActionClicked(action);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		refreshDescriptions();
		// Descriptions are computed once before subscribing; after that, only provider-change
		// events update them.
		WeatherManager.geti().onProviderChange.add(providerListener);
	}

	@Override
	public void onStop() {
		// Unsubscribes before the superclass stop, so no refresh runs on a stopped screen.
		WeatherManager.geti().onProviderChange.remove(providerListener);
		super.onStop();
	}

	/**
	 * A null provider id is shown as the translated "Default"; any other id is named by
	 * WeatherManager.
	 */
	public static String providerDisplayName(String id) {
		if (GeneralUtils.equalsNullSafe(id, null)) {
			return RsLocale.translate("Default");
		}
		return WeatherManager.getProviderName(id);
	}

	private void openCurrentSettings() {
		FragmentManager manager = getFragmentManager();
		GuidedStepFragment fragment = new CurrentWeatherFragment();
		add(manager, fragment);
	}
}
