/*
 * Shows the daydream preference screen and keeps it in step with DreamPrefs: values load in
 * onStart, and in onPause they are saved and then applied to the options. The "set as daydream"
 * entry stays only when the launching intent carries inApp true. Clicking that entry finishes the
 * activity with result code 6 for the caller.
 */
package yo.daydream;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;

import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.host.storage.Options;
import yo.host.ui.options.SettingsPreferenceFragment;
import yo.host.ui.options.SoundPreference;

public class DreamSettingsActivity extends SingleFragmentActivity {
	public DreamSettingsActivity() {
		super(AppHost.getInstance().uiController, android.R.id.content);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		// Hardware volume keys change media volume while this screen is open.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return new SettingsFragment();
	}

	public static class SettingsFragment extends SettingsPreferenceFragment {
		/**
		 * Copied from the intent's inApp extra in createPreferences.
		 */
		private boolean inApp = false;

		private void saveSettings() {
			SwitchPreferenceCompat p = (SwitchPreferenceCompat)findPreference("full_screen");
			if (p != null) {
				DreamPrefs.setFullScreen(p.isChecked());
			}
			p = (SwitchPreferenceCompat)findPreference("night_mode");
			if (p != null) {
				DreamPrefs.setNightMode(p.isChecked());
			}
			SoundPreference soundPref = (SoundPreference)findPreference("sound");
			// The preference works in 0–100 and DreamPrefs in 0–1, so a value of 75 is stored as
			// 0.75f.
			float value = soundPref.getValue()/100.0f;
			DreamPrefs.setVolume(value);
			soundPref.releaseResources();
			// The setters only change the JSON and invalidate the options; apply runs once, after
			// all three.
			Options.getMainThreadInstance().apply();
		}

		private void loadSettings() {
			PreferenceScreen root = (PreferenceScreen)findPreference("root");
			SoundPreference soundPref = (SoundPreference)findPreference("sound");
			// Reverse scaling: a stored 0.75 shows as 75, and the int cast truncates, so 0.333
			// shows as 33.
			soundPref.setValue((int)(DreamPrefs.getVolume()*100));
			SwitchPreferenceCompat p = (SwitchPreferenceCompat)findPreference("full_screen");
			if (p != null) {
				p.setChecked(DreamPrefs.isFullScreen());
			}
			p = (SwitchPreferenceCompat)findPreference("night_mode");
			if (p != null) p.setChecked(DreamPrefs.isNightMode());
		}

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		}

		@Override
		protected void createPreferences(Bundle savedInstanceState) {
			addPreferencesFromResource(R.xml.dream_settings);
			Intent intent = getActivity().getIntent();
			// A missing extra counts as false, and the set-as-daydream entry is then removed
			// below.
			inApp = intent.getBooleanExtra("inApp", false);
			PreferenceScreen root = (PreferenceScreen)findPreference("root");
			Preference p = findPreference("set_as_daydream");
			p.setTitle(RsLocale.translate("Set As Daydream"));
			if (!inApp) {
				root.removePreference(p);
			}
			p = findPreference("sound");
			if (p != null) {
				p.setTitle(RsLocale.translate("Sound"));
			}
			p = findPreference("full_screen");
			p.setTitle(RsLocale.translate("Full Screen"));
			p = findPreference("night_mode");
			p.setTitle(RsLocale.translate("Night mode"));
			p.setSummary(RsLocale.translate("Very dim display (for dark rooms)"));
		}

		@Override
		public void onPause() {
			// Saving here keeps the switches and volume however the screen is left.
			saveSettings();
			super.onPause();
		}

		@Override
		public boolean onPreferenceClick(Preference p) {
			// Other preferences are still reported as handled, with no action taken.
			if ("set_as_daydream".equalsIgnoreCase(p.getKey())) {
				getActivity().setResult(6);
				getActivity().finish();
			}
			return true;
		}

		@Override
		public void onResume() {
			super.onResume();
			PreferenceScreen root = (PreferenceScreen)findPreference("root");
			Preference p = findPreference("set_as_daydream");
			// The entry is null when it was removed outside the app, so the listener is set only
			// when it is shown.
			if (p != null) {
				p.setOnPreferenceClickListener(this);
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			getActivity().setTitle(RsLocale.translate("Daydream"));
			// Loading here refreshes the controls each time the screen becomes visible again after
			// onPause saved them.
			loadSettings();
		}
	}
}
