/*
 * Runs the wallpaper settings screen as a single-fragment activity. Its fragment binds preference
 * titles, loads values from the wallpaper and weather settings, and writes them back on pause.
 * Choosing a landscape opens the landscape organizer with request code 1. onActivityResult routes
 * the reply to onLandscapeOrganizerResult, which either imports a content URI behind a progress
 * dialog or saves the id and reloads the preferences. The fragment defers its setup until the app
 * host is ready, through runWhenReady.
 */
package yo.wallpaper;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.TwoStatePreference;

import app.runtime.AppLog;
import app.runtime.display.ScreenInfo;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import app.task.composite.Task2;
import app.ui.SingleFragmentActivity;
import rs.lib.util.FileUtils;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.host.startup.AppConfig;
import yo.host.storage.Options;
import yo.host.ui.landscape.LandscapeOrganizerActivity;
import yo.host.ui.options.AboutActivity;
import yo.host.ui.options.SettingsPreferenceFragment;
import yo.host.ui.options.SoundPreference;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeImportTask;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeManifestLoadTask;
import yo.wallpaper.model.settings.WallpaperSettings;
import yo.wallpaper.model.settings.WeatherSettings;

public class WallpaperSettingsActivity extends SingleFragmentActivity<WallpaperSettingsActivity.SettingsFragment> {
    /*package*/ LandscapeImportTask landscapeImportTask;
    /**
     * Non-null only while a dialog is shown; showProgressDialog creates at most one, and
     * dismissProgressDialog nulls it again.
     */
    private ProgressDialog progressDialog;
    /**
     * A single listener created with the activity and added to the finish signal of each import.
     */
    final EventListener importFinishListener = new ImportFinishListener(this);

    public WallpaperSettingsActivity() {
        // The fragment is placed in the platform content view, using the app host's UI controller.
        super(AppHost.getInstance().uiController, android.R.id.content);
    }

    /**
     * Cancels and forgets the current dialog; with no dialog it does nothing, so calling it twice
     * has no effect.
     */
    final void dismissProgressDialog() {
        ProgressDialog dialog = progressDialog;
        if (dialog == null) {
            return;
        }
        dialog.cancel();
        progressDialog = null;
    }

    /**
     * Shows a non-cancelable, indeterminate "Please wait..." dialog unless one exists, so a second
     * call does not stack dialogs.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(RsLocale.translate("Please wait..."));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored until the controller is ready, and any request code other than 1,
        // the organizer request, is ignored.
        if (!isControllerReady()) {
            return;
        }

        switch (requestCode) {
            case 1:
                onLandscapeOrganizerResult(resultCode, data);
                break;
        }
    }

    // Static access to saveLandscapeId() for listeners outside this class.
    static void saveLandscapeIdOf(WallpaperSettingsActivity activity, String id) {
        activity.saveLandscapeId(id);
    }

    @Override
    protected void setupViews(Bundle bundle) {
        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setTitle(RsLocale.translate("Wallpaper"));

    }

    @Override
    protected SettingsFragment createFragment(Bundle bundle) {
        return new SettingsFragment();
    }

    /**
     * A null intent is logged and dropped; only RESULT_OK reads the selected landscape id, and any
     * other result code is ignored.
     */
    public void onLandscapeOrganizerResult(int resultCode, Intent data) {
        if (data == null) {
            AppLog.error("onLandscapeOrganizerFinish(), intent is null, skipped");
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                String id = data.getStringExtra("selectedLandscapeId");
                applyLandscapeId(id);
                break;
        }
    }

    /**
     * Writes the id only when it differs from the stored one, with two nulls counting as equal,
     * then invalidates and applies the main-thread options.
     */
    private void saveLandscapeId(String id) {
        if (GeneralUtils.equalsNullSafe(WallpaperSettings.getLandscapeId(), id)) {
            return;
        }
        WallpaperSettings.setLandscapeId(id);
        Options.getMainThreadInstance().invalidate();
        Options.getMainThreadInstance().apply();
    }

    private void applyLandscapeId(String id) {
        // An id that FileUtils accepts as a URL and that starts with "content:" is imported
        // asynchronously behind the dialog; that path returns without saving anything here.
        if (FileUtils.isUrl(id) && id.startsWith("content:")) {
            Uri uri = Uri.parse(id);
            landscapeImportTask = new LandscapeImportTask(uri);
            landscapeImportTask.onFinishSignal.add(importFinishListener);
            showProgressDialog();
            landscapeImportTask.start();
            return;
        }

        // Any other id is saved at once, and the fragment reloads its preferences to refresh the
        // landscape summary.
        saveLandscapeId(id);
        ((SettingsFragment) getFragment()).loadPreferences();
    }

    /**
     * Preference fragment for the wallpaper settings; it inflates the XML and reads the inApp
     * extra in createPreferences, and saves the switches on pause once values have been loaded.
     */
    public static class SettingsFragment extends SettingsPreferenceFragment {
        /**
         * Manifest load started by loadPreferences for a URL landscape; a non-null value stops
         * another load from starting, and onDestroyView cancels it.
         */
        Task2 manifestLoadTask;
        EventListener manifestFinishListener = new ManifestFinishListener(this);
        /**
         * True when the launching intent carries inApp=true; it keeps set-as-wallpaper and hides
         * the vote and about items.
         */
        private boolean inApp = false;
        /**
         * Set by loadPreferences; onPause saves only after this is true, so switch states that
         * were never loaded do not overwrite the stored settings.
         */
        private boolean uiInitialized;
        /**
         * The landscape id last computed by loadPreferences, and whether it was the default; it
         * becomes the organizer's preselection.
         */
        private SelectedLandscape landscapeSelection;

        public SettingsFragment() {
        }

        /**
         * Sets translated titles and summaries and removes items that do not apply:
         * set-as-wallpaper unless inApp, vote when inApp or disabled by config, about when inApp,
         * and full screen when the reported rotation is -1.
         */
        final void bindPreferences() {
            Preference prefById;

            PreferenceScreen root = (PreferenceScreen) findPreference("root");

            Preference set_as_wallpaper_pref = findPreference("set_as_wallpaper");
            set_as_wallpaper_pref.setTitle(RsLocale.translate("Set As Wallpaper"));
            if (!inApp) {
                root.removePreference(set_as_wallpaper_pref);
            }

            Preference vote_pref = findPreference("vote");
            vote_pref.setTitle(RsLocale.translate("Vote!"));
            vote_pref.setSummary(RsLocale.translate("Vote for YoWindow, thank you") + " :)");

            vote_pref.setOnPreferenceClickListener(this);
            if (inApp || AppConfig.voteDisabled) {
                root.removePreference(vote_pref);
            }

            Preference about_pref = findPreference("about");
            about_pref.setTitle(RsLocale.translate("About"));
            about_pref.setOnPreferenceClickListener(this);
            if (inApp) {
                root.removePreference(about_pref);
            }

            Preference landscapePref = findPreference("landscape");
            landscapePref.setTitle(RsLocale.translate("Landscape"));
            landscapePref.setOnPreferenceClickListener(this);

            Preference enable_animations_pref = findPreference("enable_animations");
            enable_animations_pref.setTitle(RsLocale.translate("Enable animations"));
            enable_animations_pref.setSummary(RsLocale.translate("No animation - almost no battery power consumed."));
            enable_animations_pref.setOnPreferenceClickListener(this);

            Preference parallaxPref = findPreference("parallax_effect");
            parallaxPref.setTitle(RsLocale.translate("Parallax effect"));
            parallaxPref.setSummary(RsLocale.translate("An illusion of 3D space when you tilt the device"));

            prefById = findPreference("darkGlass");
            prefById.setTitle(RsLocale.translate("Dark glass"));
            prefById.setSummary(RsLocale.translate("App icons are easy to see"));

            prefById = findPreference("centered");
            prefById.setTitle(RsLocale.translate("Centered"));

            Preference fullScreenPref = findPreference("full_screen");
            fullScreenPref.setTitle(RsLocale.translate("Full Screen"));
            if(ScreenInfo.get().getRotation() == -1) {
                root.removePreference(fullScreenPref);
            }

            // Only this lookup is null-checked; the other keys are dereferenced directly, so a key
            // missing from the XML throws NullPointerException.
            prefById = findPreference("sound");
            if (prefById != null) {
                prefById.setTitle(RsLocale.translate("Sound"));
            }

            prefById = findPreference("show_weather");
            prefById.setTitle(RsLocale.translate("Show weather"));
        }

        final void refreshPreferences() {
            loadPreferences();
        }

        /**
         * Opens the organizer for the home location, sending the home alias and its resolved id.
         * The current landscape is preselected only when it was chosen explicitly, so a default
         * pick opens with no selection.
         */
        private void openLandscapeOrganizer() {
            Intent intent = new Intent();
            String selectedLocationId = AppHost.getInstance().getModel().getLocationManager().resolveId(Location.ID_HOME);
            String locationId = Location.ID_HOME;
            intent.putExtra("locationId", locationId);
            intent.putExtra("resolvedLocationId", selectedLocationId);
            intent.putExtra("openEnabled", true);
            intent.putExtra("extra_show_default_landscape", true);
            intent.putExtra("extra_landscape_selection_mode", true);
            if (landscapeSelection != null && !landscapeSelection.isDefault) {
                intent.putExtra("selectedLandscapeId", landscapeSelection.landscapeId);
            }

            intent.setClass(getActivity(), LandscapeOrganizerActivity.class);
            // The request is started on the activity, not the fragment, so the result arrives in
            // WallpaperSettingsActivity.onActivityResult with code 1.
            getActivity().startActivityForResult(intent, 1);
        }

        @Override
        public void onDestroyView() {
            // Any pending manifest load is cancelled before the view is torn down.
            if(manifestLoadTask != null) {
                manifestLoadTask.cancel();
            }
            super.onDestroyView();
        }

        @Override
        public void onPause() {
            if (uiInitialized) {
                savePreferences();
            }
            super.onPause();
        }
        @Override
        public boolean onPreferenceClick(Preference preference) {
            boolean processed = false;
            String key = preference.getKey();

            if ("vote".equalsIgnoreCase(key)) {
                // The configured share URL is tried first; if no activity handles it, a fixed
                // store URL is tried, and if that fails too, the first exception is logged.
                String uri = AppConfig.getShareUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(uri));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free"));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException failedAgain) {
                        AppLog.logException(ex);
                    }
                }
            } else if ("about".equalsIgnoreCase(key)) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if ("landscape".equalsIgnoreCase(key)) {
                openLandscapeOrganizer();
            }

            if ("set_as_wallpaper".equalsIgnoreCase(key)) {
                // Finishes with result code 7 for the caller.
                getActivity().setResult(7);
                getActivity().finish();
                processed = true;
            }
            return processed;
        }

        @Override
        public void onResume() {
            super.onResume();
            // bindPreferences removes this item when not inApp, so the lookup can return null; the
            // click listener is attached again on each resume.
            Preference prefById = findPreference("set_as_wallpaper");
            if(prefById != null) {
                prefById.setOnPreferenceClickListener(this);
            }
        }

        @Override
        public void onStart() {
            AppLog.debug("WallpaperSettingsActivity.onStart()");
            super.onStart();
            AppHost appHost = AppHost.getInstance();
            // Each start schedules HostStartListener through runWhenReady, so its work waits for
            // the app host.
            appHost.runWhenReady(new HostStartListener(this));
        }

        /**
         * Copies each switch into WallpaperSettings or WeatherSettings, then applies the
         * main-thread options once at the end.
         */
        private void savePreferences() {
            SoundPreference soundPrefById;

            WallpaperSettings.setAnimationsEnabled(((SwitchPreferenceCompat) findPreference("enable_animations")).isChecked());

            WallpaperSettings.setParallax(((SwitchPreferenceCompat) findPreference("parallax_effect")).isChecked());

            boolean isChecked = ((SwitchPreferenceCompat) findPreference("darkGlass")).isChecked();
            WallpaperSettings.setDarkGlass(isChecked);

            isChecked = ((SwitchPreferenceCompat) findPreference("centered")).isChecked();
            WallpaperSettings.setCentered(isChecked);

            TwoStatePreference fullScreen = (SwitchPreferenceCompat)findPreference("full_screen");
            if(fullScreen != null) {
                // Full screen can be removed by bindPreferences, hence the null check; checked
                // means the status bar is hidden, so the stored value is inverted.
                WallpaperSettings.setStatusBarVisible(fullScreen.isChecked() == false);
            }

            isChecked = ((SwitchPreferenceCompat) findPreference("show_weather")).isChecked();
            WeatherSettings.setShowWeather(isChecked);

            soundPrefById = (SoundPreference) findPreference("sound");
            // The sound slider is stored as a fraction, so a value of 75 saves scale 0.75.
            WallpaperSettings.setScale(soundPrefById.getValue() / 100F);
            // The sound preference's resources are released on every save, after its value has
            // been read.
            soundPrefById.releaseResources();

            Options options = Options.getMainThreadInstance();
            options.apply();
        }

        final void loadPreferences() {
            // The flag is set first, so a later onPause saves even if this method returns early
            // for a missing home location.
            uiInitialized = true;

            ((SwitchPreferenceCompat)findPreference("enable_animations")).setChecked(WallpaperSettings.isAnimationsEnabled());

            ((SwitchPreferenceCompat)findPreference("parallax_effect")).setChecked(WallpaperSettings.isParallaxEnabled());

            ((SwitchPreferenceCompat)findPreference("darkGlass")).setChecked(WallpaperSettings.isDarkGlass());

            ((SwitchPreferenceCompat)findPreference("centered")).setChecked(WallpaperSettings.isCentered());

            TwoStatePreference fullScreen = (SwitchPreferenceCompat)findPreference("full_screen");
            if(fullScreen != null) {
                fullScreen.setChecked(WallpaperSettings.isStatusBarVisible() == false);
            }

            SoundPreference soundPrefById = (SoundPreference) findPreference("sound");
            // Scale is shown as a whole percent, truncated: a scale of 0.755 shows 75.
            soundPrefById.setValue((int) (WallpaperSettings.getScale() * 100));

            ((SwitchPreferenceCompat)findPreference("show_weather")).setChecked(WeatherSettings.isShowWeather());

            Preference landscapePref = findPreference("landscape");

            String landscapeId;
            // The home alias is resolved to a concrete id before its location info is looked up.
            String homeId = AppHost.getInstance().getModel().getLocationManager().resolveId(Location.ID_HOME);

            // With no home location info, the method returns here, so the landscape summary is
            // left as it was.
            if (LocationInfoCollection.geti().get(homeId) == null) {
                return;
            }

            boolean isDefault = false;
            landscapeId = WallpaperSettings.getLandscapeId();
            // With no stored landscape, the home location's own landscape is used and marked as
            // default.
            if (landscapeId == null) {
                landscapeId = AppHost.getInstance().getModel().findLandscapeIdForLocationId(Location.ID_HOME);
                isDefault = true;
            }

            LandscapeInfo landscapeInfo = null;
            if (landscapeId != null) {
                landscapeInfo = LandscapeInfoCollection.geti().get(landscapeId);
            }

            // The selection is recorded before the summary is known, so the organizer can
            // preselect it while a manifest is still loading.
            landscapeSelection = new SelectedLandscape(landscapeId, isDefault);
            String summary = "";
            // Without a loaded manifest, the summary is "Default" for a default pick and empty
            // otherwise; for example, an explicitly chosen http id with no info sets an empty
            // summary and starts a manifest load.
            if (landscapeInfo == null || landscapeInfo.getManifest() == null) {
                if (isDefault) summary = "Default";
                boolean isURL = landscapeId != null && (landscapeId.startsWith("http") || landscapeId.startsWith("https"));
                if (isURL) {
                    // While a manifest load is already pending, the method returns, so the
                    // summary is set when that load finishes.
                    if (manifestLoadTask != null) {
                        return;
                    }
                    LandscapeManifestLoadTask task = new LandscapeManifestLoadTask(landscapeId);
                    task.onFinishSignal.add(manifestFinishListener);
                    manifestLoadTask = task;
                    manifestLoadTask.start();
                }
            }
            else {
                // With a manifest, the translated landscape name is shown; a default landscape
                // named Village reads "Village (Default)" before translation of the label.
                summary = RsLocale.translate(landscapeInfo.getManifest().getName());
                if (isDefault) {
                    summary += " (" + RsLocale.translate("Default") + ")";
                }
            }
            landscapePref.setSummary(summary);
        }

        @Override
        protected void createPreferences(Bundle savedInstanceState) {
            // The XML is inflated before the inApp extra is read, and further work is deferred
            // through runWhenReady.
            addPreferencesFromResource(R.xml.wallpaper_settings);
            inApp = getActivity().getIntent().getBooleanExtra("inApp", false);
            AppHost appHost = AppHost.getInstance();
            appHost.runWhenReady(new ActivityHolder(this));
        }



        /**
         * Holds a landscape id, which may be null, and whether it came from the location's default
         * rather than from settings.
         */
        private static class SelectedLandscape {
            public String landscapeId;
            public boolean isDefault;

            public SelectedLandscape(String landscapeId, boolean aIsDefault) {
                this.landscapeId = landscapeId;
                this.isDefault = aIsDefault;
            }

        }
    }

}
