/*
 * Builds the top-level units menu. Row id 1 is the unit system, with a summary as its description.
 * It is followed by one row per AspectLabels entry, described by the current unit or pressure
 * level. A click pushes UnitSystemFragment or AspectValueFragment with add. Those screens write
 * their choice into UnitManager when they stop, so onStart recomputes every description each time
 * this screen starts again. onStop validates the custom system and invalidates the main-thread
 * options.
 */
package yo.tv.settings;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.List;

import app.UnitsFormatter;
import app.locale.RsLocale;
import app.units.AspectLabels;
import app.units.UnitManager;
import app.units.UnitNames;
import app.units.UnitSystem;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.storage.Options;

/**
 * Units settings screen for Android TV.
 */
@SuppressLint("NewApi")
public class UnitsFragment extends GuidedStepFragment {

	/**
	 * Row ids for the aspect rows, taken in AspectLabels.aspectKeys order. This array needs at
	 * least as many entries as aspectKeys. The switch in onGuidedActionClicked maps ids 2 to 7 to
	 * fixed aspect names, so descriptions and clicks agree only if aspectKeys lists those aspects
	 * in that order.
	 */
	private static final int OPTION_IDS[] = {2, 3, 4, 5, 6, 7
	};

	private boolean navigating = false;
	/**
	 * Kept so onStart can update the summary without searching the action list.
	 */
	private GuidedAction systemAction;

	/**
	 * Passes the aspect id under AspectValueFragment.ASPECT_ID and pushes the new screen with add.
	 */
	private void openAspect(String aspectId) {
		navigating = true;
		FragmentManager manager = getFragmentManager();
		Bundle args = new Bundle();
		args.putString(AspectValueFragment.ASPECT_ID, aspectId);
		GuidedStepFragment fragment = new AspectValueFragment();
		fragment.setArguments(args);

		add(manager, fragment);
	}

	/**
	 * Returns the units summary that describes the unit system row.
	 */
	private String getLocationName() {
		return UnitsFormatter.getUnitSummary();
	}

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
		// Same colon stripping as UnitSystemFragment: "Unit system:" becomes "Unit system" before
		// translation.
		String unitSystemTitle = RsLocale.translate("Unit system:");
		int index = unitSystemTitle.lastIndexOf(":");
		if (index != -1) {
			unitSystemTitle = unitSystemTitle.substring(0, index);
		}
		unitSystemTitle = unitSystemTitle.trim();
		String locationName = getLocationName();

		systemAction = new GuidedAction.Builder(getActivity())
				.id(1)
				.title(RsLocale.translate(unitSystemTitle))
				.description(locationName)
				.build();
		actions.add(systemAction);

		UnitSystem unitSystem = UnitManager.getInstance().getCurrentSystem();
		for (int i = 0; i < AspectLabels.aspectKeys.length; i++) {
			int id = OPTION_IDS[i];
			String aspectLabel = AspectLabels.aspectLabels[i];
			String aspectKey = AspectLabels.aspectKeys[i];

			String pressureLevel = null;
			String unit = null;
			String description;
			if (GeneralUtils.equalsNullSafe(aspectKey, "pressureLevel")) {
				pressureLevel = unitSystem.getPressureLevel();
				// Anything other than "sea", including null, is described as location level.
				boolean sea = GeneralUtils.equalsNullSafe(pressureLevel, "sea");
				description = RsLocale.translate(sea ? "Sea level" : "Location level");
			} else {
				unit = unitSystem.getUnit(aspectKey);
				description = RsLocale.translate(UnitNames.getUnitLabel(unit));
			}


			GuidedAction action = new GuidedAction.Builder(getActivity())
					.id(id)
					.title(RsLocale.translate(aspectLabel))
					.description(description)
					.build();

			actions.add(action);
		}

		super.onCreateActions(actions, savedInstanceState);
	}

	@NonNull
	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String string = "Units";
		String title = RsLocale.translate(string);
		String desc = null;
		String breadcrumb = getString(R.string.app_name);
		Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp);
		return new GuidanceStylist.Guidance(title, desc, breadcrumb, icon);
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {

		FragmentManager manager = getFragmentManager();

		GuidedStepFragment fragment = null;

		int index = (int) action.getId();
		// Ids 2 to 7 correspond to OPTION_IDS; any other id only reaches the superclass handler.
		switch (index) {
			case 1:
				fragment = new UnitSystemFragment();
				add(manager, fragment);
				break;
			case 2:
				openAspect("temperature");
				break;
			case 3:
				openAspect("wind_speed");
				break;
			case 4:
				openAspect("pressure");
				break;
			case 5:
				openAspect("pressureLevel");
				break;
			case 6:
				openAspect("distance");
				break;
			case 7:
				openAspect("rain_rate");
				break;
		}

		super.onGuidedActionClicked(action);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so choices made in the screens opened from here appear when this
		// screen is shown again.
		String locationName = getLocationName();
		systemAction.setDescription(locationName);
		updateDescriptions(UnitManager.getInstance().getCurrentSystem());
	}

	@Override
	public void onStop() {
		super.onStop();
		commitAndRefresh();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Validates the custom system before invalidating the main-thread Options instance.
	 */
	private void commitAndRefresh() {
		UnitManager.getInstance().getSystem("custom").validate();
		Options.getMainThreadInstance().invalidate();
	}

	/**
	 * Repeats the description logic of onCreateActions. It assumes the rows after the first appear
	 * in aspectKeys order, as onCreateActions added them.
	 */
	private void updateDescriptions(UnitSystem unitSystem) {
		List<GuidedAction> actions = getActions();
		for (int i = 0; i < AspectLabels.aspectKeys.length; i++) {
			String aspectKey = AspectLabels.aspectKeys[i];


			String pressureLevel = null;
			String unit = null;
			String description;
			if (GeneralUtils.equalsNullSafe(aspectKey, "pressureLevel")) {
				pressureLevel = unitSystem.getPressureLevel();
				boolean sea = GeneralUtils.equalsNullSafe(pressureLevel, "sea");
				description = RsLocale.translate(sea ? "Sea level" : "Location level");
			} else {
				unit = unitSystem.getUnit(aspectKey);
				description = RsLocale.translate(UnitNames.getUnitLabel(unit));
			}

			// the first action is the unit system entry
			GuidedAction action = actions.get(i + 1);
			action.setDescription(description);
		}
	}
}
