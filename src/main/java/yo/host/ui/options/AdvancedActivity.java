/*
 * Hosts a screen of advanced settings. Its fragment inflates the advanced_settings XML and sets
 * translated titles on creation, copies stored values into the switches in onStart, and writes
 * them back and applies Options in onPause. Tapping the send-report or advertising entry finishes
 * the activity with result code 5 or 8, so the starting activity can tell which action was chosen.
 */
package yo.host.ui.options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;

import app.runtime.AppLog;
import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AdsManager;
import yo.host.AppHost;
import yo.host.startup.TrialManager;
import yo.host.storage.DebugPrefs;
import yo.host.storage.Options;
import yo.host.storage.SettingsPrefs;

public class AdvancedActivity extends SingleFragmentActivity {
    public AdvancedActivity() {
        // The second argument is the platform root content view id, and setupViews inflates no
        // layout of its own.
        super(AppHost.getInstance().uiController, android.R.id.content);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setTitle(RsLocale.translate("Advanced"));
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new AdvancedSettingsFragment();
    }

    public static class AdvancedSettingsFragment extends SettingsPreferenceFragment {

        /**
         * Each key must exist in advanced_settings, because a missing switch would fail on
         * isChecked; Options is applied once, after all three values are written.
         */
        private void saveSettings() {
            SwitchPreferenceCompat preference = (SwitchPreferenceCompat) findPreference("fun");
            SettingsPrefs.setFunEnabled(preference.isChecked());
            preference = (SwitchPreferenceCompat)findPreference("exit_confirmation");
            SettingsPrefs.setExitConfirmationEnabled(preference.isChecked());
            preference = (SwitchPreferenceCompat)findPreference("tomorrow_visible");
            DebugPrefs.setTomorrowVisible(preference.isChecked());
            Options.getMainThreadInstance().apply();
        }

        private void loadSettings() {
            SwitchPreferenceCompat preference = (SwitchPreferenceCompat) findPreference("fun");
            preference.setChecked(SettingsPrefs.isFunEnabled());
            preference = (SwitchPreferenceCompat)findPreference("exit_confirmation");
            preference.setChecked(SettingsPrefs.isExitConfirmationEnabled());
            // The exit confirmation switch is visible only while the trial is locked, but it is
            // still loaded and saved when hidden.
            TrialManager manager = AppHost.getInstance().getModel().getTrialManager();
            if (!manager.isLocked()) {
                preference.setVisible(false);
            }
            Preference advertisingPreference = findPreference("advertising");
            AdsManager adsManager = AppHost.getInstance().getAdsManager();
            // The advertising entry appears only when the trial is locked and the support_gdpr
            // feature is enabled; otherwise it is hidden and gets no click listener.
            boolean supported = manager.isLocked() && adsManager.isFeatureEnabled("support_gdpr");
            if (supported) {
                advertisingPreference.setOnPreferenceClickListener(this);
            }
            else {
                advertisingPreference.setVisible(false);
            }
            preference = (SwitchPreferenceCompat)findPreference("tomorrow_visible");
            preference.setChecked(DebugPrefs.isTomorrowVisible());
            // The tomorrow switch is hidden in store builds but is still saved on pause.
            preference.setVisible(!AppLog.storeBuild);
            Preference sendReportPreference = findPreference("send_report");
            // This is the only lookup in the method that tolerates a missing preference.
            if (sendReportPreference != null)
                sendReportPreference.setOnPreferenceClickListener(this);
        }

        @Override
        protected void createPreferences(Bundle savedInstanceState) {
            addPreferencesFromResource(R.xml.advanced_settings);

            PreferenceScreen root = (PreferenceScreen)findPreference("root");

            Preference preference = findPreference("fun");
            preference.setTitle(RsLocale.translate("I want to have fun"));
            preference.setSummary(RsLocale.translate("Enable surprises"));

            preference = findPreference("exit_confirmation");
            preference.setTitle(RsLocale.translate("Exit confirmation"));

            preference = findPreference("advertising");
            preference.setTitle(RsLocale.translate("Advertising"));

            preference = findPreference("send_report");
            preference.setTitle(RsLocale.translate("Send report"));
        }


            /**
             * No explicit save action exists, so saving on pause writes the values whenever the
             * screen is left.
             */
            @Override
        public void onPause() {
            saveSettings();
            super.onPause();
        }


        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            // equalsIgnoreCase also handles a null key; any other key returns false and falls
            // through to default handling.
            if ("send_report".equalsIgnoreCase(key)) {
                getActivity().setResult(5);
                getActivity().finish();
                return true;
            }
            if ("advertising".equalsIgnoreCase(key)) {
                getActivity().setResult(8);
                getActivity().finish();
                return true;
            }
            return false;
        }

        /**
         * Loading in onStart refreshes the switches each time the screen becomes visible, which
         * happens after createPreferences has built them.
         */
        @Override
        public void onStart() {
            super.onStart();
            loadSettings();
        }


        /**
         * Accepts every change; the values are read back from the switches on pause.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return true;
        }
    }
}
