/*
 * Lists the five fixed unit systems by display name as a radio group and applies the chosen one
 * when the screen stops. A click records the system id at the row's index. onStart re-reads the
 * current system and checks its row. onStop always passes selectedUnit to
 * UnitManager.setCurrentSystem, so leaving without a click re-applies the system that was current.
 */
package yo.tv.settings;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

import app.locale.RsLocale;
import app.units.UnitManager;
import rs.lib.util.GeneralUtils;
import yo.app.R;

/**
 * Unit system list for Android TV.
 */
@SuppressLint("NewApi")
public class UnitSystemFragment extends GuidedStepFragment {
	private String selectedUnit;
	/**
	 * The array order gives the action ids. "custom" is not listed, so while it is current onStart
	 * checks the first row, but selectedUnit stays "custom" and that is what is re-applied on
	 * stop.
	 */
	private static final String UNIT_SYSTEMS[] = {"us", "metric", "uk", "finland", "russia"};

	private void applySelection() {
		UnitManager.getInstance().setCurrentSystem(selectedUnit);
	}

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
		selectedUnit = UnitManager.getInstance().getCurrentSystem().getId();

		for (int i = 0; i < UNIT_SYSTEMS.length; i++) {
			String unit = UNIT_SYSTEMS[i];
			String nameLabel = UnitManager.getInstance().getSystem(unit).getDisplayName();
			GuidedAction action = new GuidedAction.Builder(getActivity())
					.id(i)
					.title(RsLocale.translate(nameLabel))
					.checkSetId(1)
					.build();

			if (GeneralUtils.equalsNullSafe(unit, selectedUnit)) {
				action.setChecked(true);
			}

			actions.add(action);
		}

		super.onCreateActions(actions, savedInstanceState);
	}

	@NonNull
	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		// Strips everything from the last colon and trims; for example, "Unit system:" becomes
		// "Unit system", which is then translated again as the title.
		String unitSystemTitle = RsLocale.translate("Unit system:");
		int index = unitSystemTitle.lastIndexOf(":");
		if (index != -1) {
			unitSystemTitle = unitSystemTitle.substring(0, index);
		}
		unitSystemTitle = unitSystemTitle.trim();
		String title = RsLocale.translate(unitSystemTitle);
		String desc = null;
		String breadcrumb = null;
		Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_volume_up_white_48dp);
		return new GuidanceStylist.Guidance(title, desc, breadcrumb, icon);
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		int index = (int) action.getId();
		// The action id is the index into UNIT_SYSTEMS assigned in onCreateActions.
		selectedUnit = UNIT_SYSTEMS[index];

		super.onGuidedActionClicked(action);
	}

	@Override
	public void onStart() {
		super.onStart();

		// set current unit as selected
		String unit = UnitManager.getInstance().getCurrentSystem().getId();
		int valueIndex = Arrays.asList(UNIT_SYSTEMS).indexOf(unit);
		if (valueIndex == -1) valueIndex = 0;

		GuidedAction action = getActions().get(valueIndex);
		action.setChecked(true);

		// Reset after checking the row, so a start-then-stop with no click does not apply an
		// earlier choice.
		selectedUnit = unit;
	}

	@Override
	public void onStop() {
		super.onStop();
		applySelection();
	}

}
