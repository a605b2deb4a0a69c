/*
 * Hosts the notification preference screen. createPreferences inflates notification_settings, sets
 * translated titles, removes rows the running Android version cannot use and prepares the theme
 * list. onStart sets the title, loads the stored NotificationOptions values and attaches
 * listeners. Every click and every theme change calls saveSettings straight away, and onPause
 * calls it again; each save applies Options. The show switch enables or disables the lock-screen,
 * forecast and status-bar temperature rows.
 */
package yo.host.ui.options;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;

import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.host.startup.TrialManager;
import yo.host.storage.NotificationOptions;
import yo.host.storage.Options;

public class NotificationSettingsActivity extends SingleFragmentActivity {
    public NotificationSettingsActivity() {
        super(AppHost.getInstance().uiController, android.R.id.content);
    }

    /**
     * Left empty; the fragment sets the title in onStart.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {

    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new NotificationSettingsFragment();
    }

    public static class NotificationSettingsFragment extends SettingsPreferenceFragment {
        private static final CharSequence themeKey = "theme";

        /**
         * Rows that createPreferences may have removed are null-checked; the show switch has no
         * check, so it must always exist.
         */
        private void saveSettings() {
            SwitchPreferenceCompat show = (SwitchPreferenceCompat) findPreference("show");
            NotificationOptions.setEnabled(show.isChecked());

            SwitchPreferenceCompat showOnLockScreen=(SwitchPreferenceCompat) findPreference("show_on_lock_screen");
            if (showOnLockScreen != null) NotificationOptions.setLockScreenEnabled(showOnLockScreen.isChecked());

            SwitchPreferenceCompat showTemperatureInStatusBar=(SwitchPreferenceCompat) findPreference("show_temperature_in_status_bar");
            if (showTemperatureInStatusBar != null) NotificationOptions.setTemperatureEnabled(showTemperatureInStatusBar.isChecked());

            SwitchPreferenceCompat show_forecast= (SwitchPreferenceCompat) findPreference("show_forecast");
            if (show_forecast != null) NotificationOptions.setForecastEnabled(show_forecast.isChecked());

            SwitchPreferenceCompat enable_landscape_notification= (SwitchPreferenceCompat) findPreference("enable_landscape_notification");
            if (enable_landscape_notification != null) NotificationOptions.setLandscapeNotificationsEnabled(enable_landscape_notification.isChecked());

            ListPreference themePref = (ListPreference) findPreference(themeKey);
            if (themePref != null) {
                String theme = themePref.getValue();
                // A theme with no selected value is not written.
                if(theme != null) {
                    NotificationOptions.setTheme(theme);
                }
            }
            Options.getMainThreadInstance().apply();
        }

        private void loadSettings() {
            SwitchPreferenceCompat show = (SwitchPreferenceCompat) findPreference("show");
            boolean enabled = NotificationOptions.isEnabled();
            show.setChecked(enabled);
            // The fragment itself is the click listener, so each toggle is saved at once.
            show.setOnPreferenceClickListener(this);
            // The dependent rows follow the stored enabled state, so they start disabled when
            // notifications are off.
            setSubPreferencesEnabled(enabled);

            SwitchPreferenceCompat showOnLockScreen = (SwitchPreferenceCompat) findPreference("show_on_lock_screen");
            if (showOnLockScreen != null) {
                showOnLockScreen.setChecked(NotificationOptions.isLockScreenEnabled());
                showOnLockScreen.setOnPreferenceClickListener(this);
            }

            SwitchPreferenceCompat showTemperatureInStatusBar = (SwitchPreferenceCompat) findPreference("show_temperature_in_status_bar");
            if (showTemperatureInStatusBar != null) {
                showTemperatureInStatusBar.setChecked(NotificationOptions.isTemperatureEnabled());
                showTemperatureInStatusBar.setOnPreferenceClickListener(this);
            }

            SwitchPreferenceCompat show_forecast = (SwitchPreferenceCompat)findPreference("show_forecast");
            if (show_forecast != null){
                show_forecast.setChecked(NotificationOptions.isForecastEnabled());
                show_forecast.setOnPreferenceClickListener(this);
            }

            ListPreference themePref = (ListPreference) findPreference(themeKey);
            if (themePref != null) {
                // getEntry returns the label at the index of the stored value, and that label
                // becomes the summary; a stored value not found among the entry values gives null.
                themePref.setValue(NotificationOptions.getTheme());
                themePref.setOnPreferenceChangeListener(this);
                CharSequence entry = themePref.getEntry();
                themePref.setSummary(entry);
            }

            SwitchPreferenceCompat enable_landscape_notification= (SwitchPreferenceCompat) findPreference("enable_landscape_notification");
            if (enable_landscape_notification != null) {
                // This row is not part of setSubPreferencesEnabled, so the show switch never
                // disables it.
                enable_landscape_notification.setChecked(NotificationOptions.isLandscapeNotificationsEnabled());
                enable_landscape_notification.setOnPreferenceClickListener(this);
            }
        }

        /**
         * Only labels are returned, in the order Default, Day, Night; the entry values are never
         * set in code, so they must come from the XML in the same order.
         */
        private CharSequence[] getThemeEntries(){
            return new CharSequence[]{
                    RsLocale.translate("Default"),
                    RsLocale.translate("Day"),
                    RsLocale.translate("Night")
            };
        }

        /**
         * Both keys must exist, because neither lookup is null-checked.
         */
        private void updateTitles() {
            Preference category = findPreference("other_category");
            category.setTitle(RsLocale.translate("Other"));

            SwitchPreferenceCompat enable_landscape_notification= (SwitchPreferenceCompat) findPreference("enable_landscape_notification");
            enable_landscape_notification.setTitle(RsLocale.translate("New landscape"));
        }

        private void setupThemePreference() {
            ListPreference themePref = (ListPreference) findPreference(themeKey);
            themePref.setTitle(RsLocale.translate("Theme"));
            CharSequence[] entries = getThemeEntries();
            themePref.setEntries(entries);
            themePref.setDialogTitle(RsLocale.translate("Theme"));
            // Used only when no theme value has been persisted.
            themePref.setDefaultValue("default");
        }

        @Override
        protected void createPreferences(Bundle savedInstanceState) {
            addPreferencesFromResource(R.xml.notification_settings);

            PreferenceGroup root = (PreferenceScreen)findPreference("root");

            Preference category = findPreference("weather_category");
            category.setTitle(RsLocale.translate("Weather"));

            Preference preference = findPreference("show");
            preference.setTitle(RsLocale.translate("Show Notifications"));


            Preference show_forecast = findPreference("show_forecast");
            show_forecast.setTitle(RsLocale.translate("Weather forecast"));
            TrialManager manager = AppHost.getInstance().getModel().getTrialManager();
            // A locked trial only changes the summary; the forecast switch stays usable.
            if (manager.isLocked()) {
                show_forecast.setSummary(RsLocale.translate("Available in Full Version"));
            }
            preference = findPreference("show_on_lock_screen");
            preference.setTitle(RsLocale.translate("Show on Lock Screen"));
            // The lock-screen row is removed below API 21, which is why later lookups of it are
            // null-checked.
            if (Build.VERSION.SDK_INT < 21) {
                root.removePreference(preference);
            }
            preference = findPreference("show_temperature_in_status_bar");
            preference.setTitle(RsLocale.translate("Temperature in Status Bar"));
            preference.setSummary(RsLocale.translate("Show temperature for \"Home\" location"));
            // The temperature row is kept only for API 16 through 25, and it is removed from
            // whichever group contains it.
            if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT >= 26) {
                preference.getParent().removePreference(preference);
            }

            // Both calls look up theme and other_category rows that are never removed, so they run
            // after the version-based removals without null checks.
            setupThemePreference();
            updateTitles();
        }

        @Override
        public void onPause() {
            saveSettings();
            super.onPause();
        }

        /**
         * Only the theme list registers this listener. It is called before the list stores the new
         * value, so the value is set here first so that saveSettings and the summary see it.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if(preference instanceof ListPreference) {
                ListPreference listPref = (ListPreference)preference;
                listPref.setValue((String) newValue);
                CharSequence entry = listPref.getEntry();
                listPref.setSummary(entry);
                saveSettings();
            }

            return true;
        }

        /**
         * The click arrives after a switch has toggled, so isChecked already holds the new state.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if ("show".equalsIgnoreCase(key)) {
                boolean enabled = ((SwitchPreferenceCompat) preference).isChecked();
                setSubPreferencesEnabled(enabled);
            }
            saveSettings();
            return true;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The title is set here because the host activity's setupViews is empty.
            getActivity().setTitle(RsLocale.translate("Notification"));
            loadSettings();
        }

        /**
         * Each row is null-checked because createPreferences may have removed it on some Android
         * versions.
         */
        private void setSubPreferencesEnabled(boolean enabled){
            Preference pref = findPreference("show_on_lock_screen");
            if (pref != null)
                pref.setEnabled(enabled);
            pref = findPreference("show_forecast");
            if (pref != null)
                pref.setEnabled(enabled);

            pref = findPreference("show_temperature_in_status_bar");
            if (pref != null)
                pref.setEnabled(enabled);
        }
    }
}
