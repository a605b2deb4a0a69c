/*
 * Shows the possible values of one unit aspect as a single-choice list, and writes the chosen
 * value into the "custom" unit system when the screen stops. onCreateActions reads the aspect id
 * from the fragment arguments and builds the options. For pressure level these are a fixed pair;
 * otherwise they are the unit map's keys. Each option's array index becomes its action id. A click
 * maps that id back into options and sets the changed flag. onStart clears the flag and re-checks
 * the current value. onStop calls saveSelection, which writes only if a click happened since the
 * last start.
 */
package yo.tv.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.locale.RsLocale;
import app.units.AspectLabels;
import app.units.UnitManager;
import app.units.UnitMap;
import app.units.UnitNames;
import app.units.UnitSystem;
import rs.lib.util.GeneralUtils;
import yo.app.R;

/**
 * List of aspect values for Android TV.
 */
public class AspectValueFragment extends GuidedStepFragment {

	private static final String UNIT_SYSTEMS[] = {"us", "metric", "uk", "finland", "russia"};

	/**
	 * Argument key under which the aspect id is passed in; UnitsFragment.openAspect stores it with
	 * this key.
	 */
	public static String ASPECT_ID = "aspectId";
	/**
	 * Option values in display order; the action at index i has id i, so click handling depends on
	 * this array matching the built rows.
	 */
	private String[] options;
	private String aspect;
	private String selectedValue;
	/**
	 * Set only by a click and cleared in onStart, so opening and leaving the screen without
	 * choosing does not switch the app to the custom system.
	 */
	private boolean changed = false;

	public AspectValueFragment() {
	}

	/**
	 * Writes into the "custom" system whatever system was current, then makes custom current.
	 * Pressure level goes through its own setter; every other aspect is stored with putUnit under
	 * the aspect id.
	 */
	private void saveSelection() {
		if (!changed) return;
		UnitSystem system = UnitManager.getInstance().getSystem("custom");
		if (GeneralUtils.equalsNullSafe(aspect, "pressureLevel")) {
			system.setPressureLevel(selectedValue);
		} else {
			system.putUnit(aspect, selectedValue);
		}
		system.validate();
		UnitManager.getInstance().setCurrentSystem("custom");
	}

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
		Bundle args = getArguments();

		// The arguments bundle must be set before the fragment is shown; with no arguments, this
		// call throws a NullPointerException.
		aspect = args.getString(ASPECT_ID);

		UnitSystem system = UnitManager.getInstance().getCurrentSystem();
		if (GeneralUtils.equalsNullSafe(aspect, "pressureLevel")) {
			selectedValue = system.getPressureLevel();
			options = new String[]{"sea", "location"};
		} else {
			selectedValue = system.getUnit(aspect);

			// Options follow the map's key iteration order; toArray fills the exactly sized array
			// in place.
			Map<String, Object> units = UnitMap.getInstance().getAspectUnits(aspect);
			options = new String[units.size()];
			units.keySet().toArray(options);
		}

		for (int i = 0; i < options.length; i++) {

			String option = options[i];

			String optionName;
			if (GeneralUtils.equalsNullSafe(aspect, "pressureLevel")) {
				// Any option other than "sea" is labelled as location level.
				optionName = RsLocale.translate("sea".equals(option) ? "Sea level" : "Location level");
			} else {
				optionName = UnitNames.getUnitLabel(option);
			}

			// A shared non-zero check set id makes the rows behave as one radio group.
			GuidedAction action = new GuidedAction.Builder(getActivity())
					.id(i)
					.title(optionName)
					.checkSetId(1)
					.build();

			// When the current value matches no option, nothing is checked here; onStart then
			// checks the first row.
			if (GeneralUtils.equalsNullSafe(option, selectedValue)) {
				action.setChecked(true);
			}

			actions.add(action);
		}

		super.onCreateActions(actions, savedInstanceState);
	}

	@NonNull
	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String aspectLabel = AspectLabels.getAspectLabel(aspect);
		String title = RsLocale.translate(aspectLabel);
		String desc = null;
		String breadcrumb = getString(R.string.app_name);
		Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp);
		return new GuidanceStylist.Guidance(title, desc, breadcrumb, icon);
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		// Ids were assigned as array indexes, so the id indexes options directly.
		int index = (int) action.getId();
		selectedValue = options[index];
		changed = true;
		super.onGuidedActionClicked(action);
	}

	@Override
	public void onStart() {
		super.onStart();

		changed = false;

		// set current value as selected
		UnitSystem system = UnitManager.getInstance().getCurrentSystem();
		if (GeneralUtils.equalsNullSafe(aspect, "pressureLevel")) {
			selectedValue = system.getPressureLevel();
		} else {
			selectedValue = system.getUnit(aspect);
		}

		// For example, if the current unit is missing from options, indexOf gives -1 and the first
		// row is checked, but selectedValue keeps the current value.
		int valueIndex = Arrays.asList(options).indexOf(selectedValue);
		if (valueIndex == -1) valueIndex = 0;

		GuidedAction action = getActions().get(valueIndex);
		action.setChecked(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs after the superclass stop, so a changed value is persisted each time the user
		// leaves this screen.
		saveSelection();
	}
}
