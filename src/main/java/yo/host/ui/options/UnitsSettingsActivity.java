/*
 * Lets the user pick a unit system, either a preset chosen from a dialog or per-aspect choices
 * that switch to the "custom" system. The fragment holds the chosen system id in a field.
 * createPreferences fills the list entries, onStart and setUnitSystem display a system's units,
 * onPreferenceChange edits the custom system, and onPause commits the id to UnitManager and the
 * options store. The pressure entry is renamed to "pressure_level" during setup, so every later
 * lookup uses that key.
 */
package yo.host.ui.options;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import app.ui.SingleFragmentActivity;
import app.locale.RsLocale;
import app.units.AspectLabels;
import app.units.UnitManager;
import app.units.UnitMap;
import app.units.UnitNames;
import app.units.UnitSystem;

import rs.lib.util.GeneralUtils;

import yo.app.R;
import yo.host.AppHost;
import yo.host.storage.Options;

public class UnitsSettingsActivity extends SingleFragmentActivity {
	/**
	 * Order matters: getUnitNames returns labels in this order, so dialog item i names system
	 * unitIds[i].
	 */
	static final String[] unitIds = new String[]{"us", "metric", "uk", "finland", "russia"};

	public UnitsSettingsActivity() {
		super(AppHost.getInstance().uiController, android.R.id.content);
	}

	/**
	 * Each id must be known to UnitManager; the label is that system's display name, translated.
	 */
	private static String[] getUnitNames() {
		String[] result = new String[unitIds.length];
		int i = 0;

		for(int n = unitIds.length; i < n; ++i) {
			String id = unitIds[i];
			UnitSystem system = UnitManager.getInstance().getSystem(id);
			String label = system.getDisplayName();
			label = RsLocale.translate(label);
			result[i] = label;
		}

		return result;
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		String title = RsLocale.translate("Units");
		this.setTitle(title);
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return new UnitsFragment();
	}

	public static class UnitsFragment extends SettingsPreferenceFragment {
		/**
		 * Id of the system shown on screen, committed only in saveUnits.
		 */
		private String unitSystem;

		@Override
		protected void createPreferences(Bundle savedInstanceState) {
			this.addPreferencesFromResource(R.xml.units_settings);
			Preference preference = this.findPreference("unit_system");
			String unitsLabel = RsLocale.translate("Unit system:");
			// drop the trailing colon of the label
			int i = unitsLabel.lastIndexOf(":");
			if(i != -1) {
				unitsLabel = unitsLabel.substring(0, i);
			}

			// For example "Unit system:" becomes "Unit system"; a label without a colon is only
			// trimmed.
			unitsLabel = unitsLabel.trim();
			preference.setTitle(unitsLabel);
			UnitSystem unitSystem = UnitManager.getInstance().getCurrentSystem();
			this.unitSystem = unitSystem.getId();
			preference.setSummary(RsLocale.translate(unitSystem.getDisplayName()));
			preference.setOnPreferenceClickListener(new UnitsPreferenceClickListener(this));
			this.populateAspects();
		}

		@Override
		public void onStart() {
			super.onStart();
			// Redisplays the current system on every start, overwriting whatever values the lists
			// held.
			UnitSystem unitSystem = UnitManager.getInstance().getCurrentSystem();
			this.bindUnits(unitSystem);
		}

		private void populateAspects() {
			PreferenceCategory aspectsCategory = (PreferenceCategory)this.findPreference("aspects");
			String lcCaption = RsLocale.translate("Units");
			aspectsCategory.setTitle(lcCaption);

			// aspectKeys and aspectLabels are parallel arrays: index i gives an aspect id and its
			// label.
			for(int i = 0; i < AspectLabels.aspectKeys.length; ++i) {
				String aspectId = AspectLabels.aspectKeys[i];
				ListPreference aspectPreference = (ListPreference)aspectsCategory.findPreference(aspectId);
				if(GeneralUtils.equalsNullSafe(aspectId, "pressureLevel")) {
					this.setupPressurePreference(aspectPreference);
				} else {
					// Entry values are the map keys in the map's iteration order, and each title
					// is built at the same index, so entries and values stay paired.
					Map<String, Object> aspects = UnitMap.getInstance().getAspectUnits(aspectId);
					String[] values = new String[aspects.size()];
					aspects.keySet().toArray(values);
					String[] titles = new String[aspects.size()];

					for(int j = 0; j < values.length; ++j) {
						String unitId = values[j];
						String title = UnitNames.getUnitLabel(unitId);
						titles[j] = title;
					}

					aspectPreference.setEntries(titles);
					aspectPreference.setEntryValues(values);
					aspectPreference.setOnPreferenceChangeListener(this);
					String label = AspectLabels.aspectLabels[i];
					lcCaption = RsLocale.translate(label);
					aspectPreference.setTitle(lcCaption);
				}
			}

		}

		private void setupPressurePreference(ListPreference pressurePreference) {
			String[] values = new String[]{"sea", "location"};
			String[] titles = new String[]{RsLocale.translate("Sea level"), RsLocale.translate("Location level")};
			pressurePreference.setEntries(titles);
			pressurePreference.setEntryValues(values);
			pressurePreference.setOnPreferenceChangeListener(this);
			// Renames the key, so from here on the entry is found as "pressure_level", not
			// "pressureLevel"; bindUnits and saveCustomUnits rely on this.
			pressurePreference.setKey("pressure_level");
			String caption = RsLocale.translate(RsLocale.translate("Display pressure for"));
			pressurePreference.setTitle(caption);
		}

		private void bindUnits(UnitSystem unitSystem) {
			for(int i = 0; i < AspectLabels.aspectKeys.length; ++i) {
				String aspectId = AspectLabels.aspectKeys[i];
				ListPreference aspectPreference = (ListPreference)this.findPreference(aspectId);
				if(!GeneralUtils.equalsNullSafe(aspectId, "pressureLevel")) {
					String unit = unitSystem.getUnit(aspectId);
					aspectPreference.setValue(unit);
					// The unit must be one of the entries filled in populateAspects; a system unit
					// missing from the aspect's map throws instead of showing a wrong label.
					int ui = aspectPreference.findIndexOfValue(unit);
					if(ui == -1) {
						throw new RuntimeException("unitIndex = -1, unitId=" + unit + ", aspectId=" + aspectId);
					}

					String summary = aspectPreference.getEntries()[ui].toString();
					String translated = RsLocale.translate(summary);
					aspectPreference.setSummary(translated);
				}
			}

			// Pressure is set separately because its entries are levels, not units.
			this.setPressureLevel(unitSystem.getPressureLevel());
			Preference preference = this.findPreference("unit_system");
			String caption = RsLocale.translate(unitSystem.getDisplayName());
			preference.setSummary(caption);
		}

		private void setPressureLevel(String level) {
			ListPreference pressurePreference = (ListPreference)this.findPreference("pressure_level");
			pressurePreference.setValue(level);
			// Any value other than "sea", null included, is labeled as location level.
			String labelKey = "sea".equals(level)?"Sea level":"Location level";
			String label = RsLocale.translate(labelKey);
			pressurePreference.setSummary(label);
		}

		/**
		 * Displays the chosen preset's units without saving; the id is committed on pause.
		 */
		final void setUnitSystem(String unitSystem) {
			this.unitSystem = unitSystem;
			UnitSystem system = UnitManager.getInstance().getSystem(unitSystem);
			this.bindUnits(system);
		}

		final void showUnitPicker() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			builder.setItems(UnitsSettingsActivity.getUnitNames(), new UnitsDialogClickListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		@Override
		public void onPause() {
			// Saving before super.onPause commits the choice whenever the screen leaves the
			// foreground.
			this.saveUnits();
			super.onPause();
		}

		private void saveUnits() {
			UnitManager.getInstance().setCurrentSystem(this.unitSystem);
			UnitSystem customSystem = UnitManager.getInstance().getSystem("custom");
			// The custom system is validated on every save, even when a preset is chosen.
			customSystem.validate();
			Options.getMainThreadInstance().invalidate().apply();
		}

		/**
		 * Copies each list's current value into the custom system, so custom becomes a full copy
		 * of what is on screen.
		 */
		private void saveCustomUnits() {
			UnitSystem unitSystem = UnitManager.getInstance().getSystem("custom");

			for(int i = 0; i < AspectLabels.aspectKeys.length; ++i) {
				String aspectId = AspectLabels.aspectKeys[i];
				if(!GeneralUtils.equalsNullSafe("pressureLevel", aspectId)) {
					ListPreference aspectPreference = (ListPreference)this.findPreference(aspectId);
					unitSystem.putUnit(aspectId, aspectPreference.getValue());
				}
			}

			ListPreference pressurePreference = (ListPreference)this.findPreference("pressure_level");
			unitSystem.setPressureLevel(pressurePreference.getValue());
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String key = preference.getKey();
			UnitSystem customUnitSystem = UnitManager.getInstance().getSystem("custom");
			// The first edit made while a preset is shown copies that preset's displayed values
			// into custom. The list's own value is not yet updated while this listener runs, so
			// the edited aspect is written separately below. Example: with "metric" shown,
			// changing one aspect copies all metric values, then overwrites that aspect with
			// newValue.
			if(!GeneralUtils.equalsNullSafe(this.unitSystem, "custom")) {
				this.saveCustomUnits();
				Preference systemPreference = this.findPreference("unit_system");
				systemPreference.setSummary(RsLocale.translate(customUnitSystem.getDisplayName()));
			}

			this.unitSystem = "custom";
			ListPreference listPreference = (ListPreference)preference;
			// The summary is the entry label at the index of the new value.
			int newIndex = ArrayUtils.indexOf(listPreference.getEntryValues(), newValue);
			preference.setSummary(listPreference.getEntries()[newIndex]);
			if("pressure_level".equals(key)) {
				customUnitSystem.setPressureLevel((String)newValue);
			} else {
				customUnitSystem.putUnit(key, (String)newValue);
			}

			// Returning true lets the list store the new value.
			return true;
		}
	}
}
