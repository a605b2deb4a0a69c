/*
 * Builds the root TV settings menu and routes each entry to a sub-step or to the system daydream
 * screen. Entries carry fixed ids that onGuidedActionClicked switches on. Their descriptions
 * summarize the current units, weather providers and sound volume. onStart recomputes them, so
 * changes made in sub-steps show on return.
 */
package yo.tv.settings;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import app.UnitsFormatter;
import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import rs.lib.util.ActivityUtil;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.startup.AppConfig;
import yo.host.startup.StoreConfig;
import yo.host.storage.SoundOptions;
import yo.lib.model.weather.WeatherManager;

@SuppressLint("NewApi")
public class SettingsFragment extends GuidedStepFragment {
    private GuidedAction daydreamAction;
	private GuidedAction unitsAction;
    private GuidedAction weatherAction;
    private GuidedAction soundAction;

	/**
	 * Volume is scaled to a whole percent and truncated, so 0.756 gives 75, shown as "75%".
	 */
	private String getSoundDescription() {
	    return ((int) (SoundOptions.getVolume() * 100)) + "%";
	}

    private String getWeatherDescription() {
        // Shows the resolved current and forecast provider names joined as "current / forecast".
        String currentProvider = WeatherManager.geti().resolveProviderId("current");
        String forecastProvider = WeatherManager.geti().resolveProviderId("forecast");
        return WeatherSettingsFragment.providerDisplayName(currentProvider) + " / " + WeatherSettingsFragment.providerDisplayName(forecastProvider);
    }

    private String getUnitsDescription() {
		return UnitsFormatter.getUnitSummary();
	}

	private void openDaydream() {
		// Starts the system TV settings daydream activity by explicit class name. A missing
		// activity logs an analytics assert and shows a short "Error" toast. Any other exception
		// is logged with its stack trace, and the in-app daydream help step is shown instead.
		try {
			Intent target = new Intent("android.intent.action.MAIN");
			target.setClassName("com.android.tv.settings", "com.android.tv.settings.device.display.daydream.DaydreamActivity");
			getActivity().startActivity(target);
			ActivityUtil.onStartActivity(getActivity(), target);
		} catch (ActivityNotFoundException e) {
			AppLog.analyticsAssert("TV Daydream activity not found");
			Toast.makeText(getActivity(), RsLocale.translate("Error"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			AppLog.logAnalyticsAssert("TV Daydream activity crashed", e + ", trace...\n" + GeneralUtils.stackTraceToString(e));
			GuidedStepFragment.add(getFragmentManager(), new DaydreamFragment());
		}
	}

	private void showLocations() {
		AppLog.debug("onLocations()");
	}

    private void openSoundSettings() {
        GuidedStepFragment.add(getFragmentManager(), new SoundFragment());
    }

	private void openUnitsSettings() {
		GuidedStepFragment.add(getFragmentManager(), new UnitsFragment());
    }

    private void openWeatherSettings() {
        GuidedStepFragment.add(getFragmentManager(), new WeatherSettingsFragment());
    }

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
		// The daydream entry is left out for the AMAZON store and for TV devices whose
		// Build.MANUFACTURER equals that vendor string; id 1 then never reaches the click switch.
		if (StoreConfig.store != AppConfig.Store.AMAZON && !(DeviceConfig.isTv && GeneralUtils.equalsNullSafe(Build.MANUFACTURER, "Amazon"))) {
			this.daydreamAction = new GuidedAction.Builder(getActivity()).id(1).title(RsLocale.translate("Daydream")).description(RsLocale.translate("Set As Daydream")).build();
			actions.add(this.daydreamAction);
		}

		String description = getUnitsDescription();
		// Ids are added as 1, 2, 5, 3, so the menu reads Daydream, Units, Weather, Sound; the
		// click switch below is keyed by id, not position.
		this.unitsAction = new GuidedAction.Builder(getActivity()).id(2).title(RsLocale.translate("Units")).description(description).build();
		actions.add(this.unitsAction);

		description = getWeatherDescription();
		this.weatherAction = new GuidedAction.Builder(getActivity()).id(5).title(RsLocale.translate("Weather")).description(description).build();
		actions.add(this.weatherAction);

		description = getSoundDescription();
		this.soundAction = new GuidedAction.Builder(getActivity()).id(3).title(RsLocale.translate("Sound")).description(description).build();
		actions.add(this.soundAction);

		super.onCreateActions(actions, savedInstanceState);
	}

	@Override
	@NonNull
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
	    String title = RsLocale.translate("Options");
        // If the translation returns the key unchanged, the English title "Settings" is used
        // instead of "Options".
        if (title.equals("Options")) title = "Settings";
		String description = null;
		Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp);
		String breadcrumb = getString(R.string.app_name);

		return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
	}


	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		long id = action.getId();
		switch((int) id){
		case 1:
			openDaydream();
			break;
		case 2:
			openUnitsSettings();
			break;
		case 4:
			showLocations();
			break;
		case 5:
		    openWeatherSettings();
		    break;
	    case 3:
		    openSoundSettings();
		    break;
		}
		super.onGuidedActionClicked(action);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every return to this step, so edits made in the units, weather or sound steps
		// appear without rebuilding the actions.
		this.unitsAction.setDescription(getUnitsDescription());
        if (this.weatherAction != null) this.weatherAction.setDescription(getWeatherDescription());
        if (this.soundAction != null) this.soundAction.setDescription(getSoundDescription());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {	
		super.onViewCreated(view, savedInstanceState);
	}
}
