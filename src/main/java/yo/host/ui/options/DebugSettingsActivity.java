/*
 * Hosts a debug preference screen. Its fragment loads switch states and the hours value from
 * DebugPrefs in onStart, and writes them back and applies Options in onPause. The hours list is
 * filled with the values 6 to 24 at load time and parsed back to an integer on save.
 */
package yo.host.ui.options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.SwitchPreferenceCompat;

import app.runtime.AppLog;
import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.host.storage.DebugPrefs;
import yo.host.storage.Options;

public class DebugSettingsActivity extends SingleFragmentActivity {
    public DebugSettingsActivity() {
        super(AppHost.getInstance().uiController, android.R.id.content);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setTitle(RsLocale.translate("Debug"));
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new DebugSettingsFragment();
    }

    public static class DebugSettingsFragment extends SettingsPreferenceFragment {

        private void saveSettings() {
            SwitchPreferenceCompat preference = (SwitchPreferenceCompat)findPreference("fps_counter");
            DebugPrefs.setFpsCounterEnabled(preference.isChecked());

            preference = (SwitchPreferenceCompat)findPreference("debug_panel");
            DebugPrefs.setDebugPanelEnabled(preference.isChecked());

            preference = (SwitchPreferenceCompat)findPreference("parallax_panel");
            DebugPrefs.ParallaxPrefs.setParallaxPanelEnabled(preference.isChecked());

            preference = (SwitchPreferenceCompat)findPreference("debug_visibility");
            DebugPrefs.setDebugVisibility(preference.isChecked());

            preference = (SwitchPreferenceCompat)findPreference("do_not_lock_landscapes");
            DebugPrefs.setDoNotLockLandscapes(preference.isChecked());

            // A missing list or a list with no selected value leaves the stored hours unchanged.
            ListPreference listPreference = (ListPreference)findPreference("minimal_hours_to_fill_screen");
            if (listPreference != null) {
                String value = listPreference.getValue();
                if (value != null) {
                    // The entry values are the numeric strings built in loadSettings, so parsing
                    // yields an hour count from 6 to 24.
                    DebugPrefs.setMinimalHoursToFillScreen(Integer.parseInt(value));
                }
            }

            Options.getMainThreadInstance().apply();
            Options.getMainThreadInstance().apply();
        }

        private void loadSettings() {
            SwitchPreferenceCompat preference = (SwitchPreferenceCompat)findPreference("fps_counter");
            preference.setChecked(DebugPrefs.isFpsCounterEnabled());

            preference = (SwitchPreferenceCompat)findPreference("debug_panel");
            preference.setChecked(DebugPrefs.isDebugPanelEnabled());

            preference = (SwitchPreferenceCompat)findPreference("parallax_panel");
            preference.setChecked(DebugPrefs.ParallaxPrefs.isParallaxPanelEnabled());

            preference = (SwitchPreferenceCompat)findPreference("debug_visibility");
            preference.setChecked(DebugPrefs.isDebugVisible());

            preference = (SwitchPreferenceCompat)findPreference("do_not_lock_landscapes");
            preference.setChecked(DebugPrefs.isDoNotLockLandscapes());
            // The switch is shown only in debug builds, but it is saved in every build.
            preference.setVisible(AppLog.isDebugBuild);

            String defaultValue = "" + DebugPrefs.getMinimalHoursToFillScreen();
            // The cast requires the XML to declare CustomListPreference, which gives the dialog no
            // cancel button.
            CustomListPreference listPref = (CustomListPreference)findPreference("minimal_hours_to_fill_screen");
            // The 19 slots hold the hours 6 through 24: i runs from 6 to 24 and is stored at index
            // i - 6, so 6 goes to index 0 and 24 to index 18.
            String[] values = new String[19];
            for(int i = 6; i < 25; i++) {
                values[i  - 6] = "" + i;
            }
            // The same strings serve as both the visible labels and the stored values.
            listPref.setEntries(values);
            listPref.setEntryValues(values);
            listPref.setDialogTitle(RsLocale.translate("Minimal hours to fill screen"));
            // A default takes effect only when the preference has no persisted value.
            listPref.setDefaultValue(defaultValue);
        }

        @Override
        protected void createPreferences(Bundle savedInstanceState) {
            addPreferencesFromResource(R.xml.debug_settings);
            setupPreferences();
        }

        private void setupPreferences() {

        }

        @Override
        public void onPause () {
            // Saving before super.onPause writes the values whenever the screen is left.
            saveSettings();
            super.onPause();
        }

        @Override
        public void onStart() {
            super.onStart();
            loadSettings();
        }
    }
}
