/*
 * Hosts the app's main settings screen: the activity only sets the title and volume stream, and
 * hands the window content to SettingsFragment. The fragment builds its preference tree from an
 * XML resource and translates titles once in createPreferences. On every onResume it attaches
 * click listeners, decides which entries are visible from the license, store build, remote config
 * and debug flags, and loads stored values into the switches and the sound slider. onPause writes
 * those values back. Clicks open sub-screens, and three of those sub-screens can close this screen
 * too by returning certain result codes, which are passed on unchanged.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.TwoStatePreference;

import app.ui.SingleFragmentActivity;
import app.UnitsFormatter;
import app.runtime.AppLog;
import app.locale.RsLocale;

import rs.lib.util.ActivityUtil;

import yo.activity.launch.Intents;
import yo.activity.launch.Marker;
import yo.app.R;
import yo.daydream.DreamSettingsActivityForApp;
import yo.host.AppHost;
import yo.host.startup.AppConfig;
import yo.host.startup.StoreConfig;
import yo.host.storage.DebugPrefs;
import yo.host.storage.Options;
import yo.host.storage.SettingsPrefs;
import yo.host.storage.SoundOptions;
import yo.host.ui.alarm.AlarmListActivity;
import yo.wallpaper.WallpaperSettingsActivityForApp;

public class SettingsActivity extends SingleFragmentActivity {

	/**
	 * Passes the shared UI controller and the platform content container id, so the fragment
	 * returned by createFragment fills the whole window.
	 */
	public SettingsActivity() {
		super(AppHost.getInstance().uiController, android.R.id.content);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		// If the lookup comes back as the literal "Options", the title "Settings" is shown
		// instead; any other text is kept as returned.
		String title = RsLocale.translate("Options");
		if(title.equals("Options")) title = "Settings";
		setTitle(title);
		// Hardware volume keys control the media stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return new SettingsFragment();
	}

	public static class SettingsFragment extends SettingsPreferenceFragment {

		/**
		 * Debug entry, found once through the root screen and reused on later resumes.
		 */
		private Preference debugPreference;

		/**
		 * Copies the current widget states into stored settings and is called from onPause. The
		 * animated-landscape and full-screen switches are null-checked because findPreference
		 * returns null when a key is not in the tree.
		 */
		private void saveSettings() {
			SwitchPreferenceCompat parallaxPreference = (SwitchPreferenceCompat)findPreference("parallax_effect");
			SettingsPrefs.setParallaxEffect(parallaxPreference.isChecked());
			TwoStatePreference animatePhotoLandscapesPreference = (SwitchPreferenceCompat)findPreference("animate_photo_landscapes");
			if (animatePhotoLandscapesPreference != null) SettingsPrefs.setAnimatePhotoLandscapes(animatePhotoLandscapesPreference.isChecked());
			TwoStatePreference fullScreenPreference = (SwitchPreferenceCompat)findPreference("full_screen");
			if (fullScreenPreference != null) SettingsPrefs.setFullScreen(fullScreenPreference.isChecked());
			SoundPreference soundPreference = (SoundPreference)findPreference("sound");
			// The slider works in whole percent, while the stored volume is a fraction. A slider
			// at 75 gives (float)75/100 = 0.75; casting before the division keeps it from being
			// integer division, which would give 0.
			SoundOptions.setVolume((float)soundPreference.getValue()/100);
			// Frees the sound objects held by the slider when the screen leaves the foreground; a
			// second call does nothing.
			soundPreference.releaseResources();
			// Commits the values just set through the shared options store.
			Options.getMainThreadInstance().apply();
		}

		/**
		 * Reverse of saveSettings, run at the end of every onResume so the widgets show stored
		 * values even after another screen changed them.
		 */
		private void loadSettings() {
			SwitchPreferenceCompat parallaxPreference = (SwitchPreferenceCompat)findPreference("parallax_effect");
			parallaxPreference.setChecked(SettingsPrefs.isParallaxEffect());
			TwoStatePreference animatePhotoLandscapesPreference = (SwitchPreferenceCompat)findPreference("animate_photo_landscapes");
			if (animatePhotoLandscapesPreference != null) animatePhotoLandscapesPreference.setChecked(SettingsPrefs.isAnimatePhotoLandscapes());
			TwoStatePreference fullScreenPreference = (SwitchPreferenceCompat)findPreference("full_screen");
			if (fullScreenPreference != null) {
				fullScreenPreference.setChecked(SettingsPrefs.isFullScreen());
			}
			SoundPreference soundPreference = (SoundPreference)findPreference("sound");
			// Converts the fraction back to percent; the int cast truncates, so 0.333 becomes 33.
			// SoundPreference only caches this number until its slider is bound again.
			soundPreference.setValue((int)(SoundOptions.getVolume() * 100f));
		}

		@Override
		protected void createPreferences(Bundle savedInstanceState) {
			// Runs once when the fragment creates its tree; only titles and summaries are set
			// here, while listeners and visibility are left to onResume.
			addPreferencesFromResource(R.xml.settings);

			PreferenceScreen prefRoot = (PreferenceScreen)this.findPreference("root");

			Preference preference = this.findPreference("get_full_version");
			preference.setTitle(RsLocale.translate("Get Full Version"));
			// The summary is assembled from two translated phrases, for example "No ads. Remove
			// limitations.", and the joined text is then looked up once more as a whole.
			String features = RsLocale.translate("No ads");
			features += ". " + RsLocale.translate("Remove limitations") + ".";
			features = RsLocale.translate(features);

			preference.setSummary(features);

			preference = findPreference("units");
			preference.setTitle(RsLocale.translate("Units"));

			preference = findPreference("notification");
			preference.setTitle(RsLocale.translate("Notification"));
			preference.setSummary(RsLocale.translate("Temperature in Status Bar"));

			preference = findPreference("alarm_clock");
			preference.setTitle(RsLocale.translate("Alarm Clock"));
			preference.setSummary(RsLocale.translate("Wake up with YoWindow"));

			preference = findPreference("sound");
			preference.setTitle(RsLocale.translate("Sound"));

			preference = findPreference("view");
			preference.setTitle(RsLocale.translate("View"));

			preference = findPreference("parallax_effect");
			preference.setTitle(RsLocale.translate("Parallax effect"));
			preference.setSummary(RsLocale.translate("An illusion of 3D space when you tilt the device"));

			// Optional entries that are null when the XML lacks them, so they are only titled if
			// present.
			preference = findPreference("animate_photo_landscapes");
			if (preference != null) preference.setTitle(RsLocale.translate("Animate photo-landscapes"));

			preference = findPreference("full_screen");
			if (preference != null) preference.setTitle(RsLocale.translate("Full Screen"));

			preference = findPreference("wallpaper");
			// The word "Android" is prefixed without translation.
			preference.setTitle("Android " + RsLocale.translate("Wallpaper"));

			preference = findPreference("dream");
			preference.setTitle(RsLocale.translate("Daydream"));

			preference = findPreference("more");
			preference.setTitle(RsLocale.translate("More"));

			preference = findPreference("advanced");
			preference.setTitle(RsLocale.translate("Advanced"));

			preference = findPreference("about");
			preference.setTitle(RsLocale.translate("About"));

			preference = findPreference("widgets");
			preference.setTitle(RsLocale.translate("Widgets"));

			preference = findPreference("weather");
			preference.setTitle(RsLocale.translate("Weather"));

			preference = findPreference("subscription_settings");
			preference.setTitle(RsLocale.translate("Subscription"));
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results that arrive before the hosting activity's controller is ready are dropped.
			if(!((SingleFragmentActivity)this.getActivity()).isControllerReady()) return;
			// Request codes match the startActivityForResult calls in onPreferenceClick: 1 for
			// advanced, 2 for daydream, 3 for wallpaper. Only the listed result codes are
			// forwarded, by finishing with the same code so this screen's own caller receives it.
			// Any other code leaves the screen open.
			switch(requestCode) {
				case 1:
					if(resultCode == 5 || resultCode == 8) {
						this.getActivity().setResult(resultCode);
						this.getActivity().finish();
					}
					break;
				case 2:
					if(resultCode == 6) {
						this.getActivity().setResult(resultCode);
						this.getActivity().finish();
					}
					break;
				case 3:
					if(resultCode == 7) {
						this.getActivity().setResult(resultCode);
						this.getActivity().finish();
					}
			}

		}

		@Override
		public void onPause() {
			super.onPause();
			// Runs every time the screen leaves the foreground, including when a sub-screen opens
			// on top of it.
			saveSettings();
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Every change is accepted, so the preference library keeps the new widget state;
			// saveSettings reads those states back.
			return true;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Keys compare ignoring case. Handled keys return true, and unknown keys return false
			// so the library can apply its default handling.
			String key = preference.getKey();
			// Both purchase entries finish this screen with result 1 and leave what happens next
			// to the caller.
			if("get_full_version".equalsIgnoreCase(key)) {
				getActivity().setResult(1);
				getActivity().finish();
			}
			else if("subscriptions".equalsIgnoreCase(key)) {
				getActivity().setResult(1);
				getActivity().finish();
			}
			else if("subscription_settings".equalsIgnoreCase(key)) {
				Intent intent = Intents.createSimpleIntent(getActivity());
				startActivity(intent);
			}
			else if("units".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), UnitsSettingsActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in the task and
				// closes the activities above it, instead of stacking a second copy.
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if("notification".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), NotificationSettingsActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if("alarm_clock".equalsIgnoreCase(key)) {
				AlarmListActivity.start(getActivity());
			}
			else if("wallpaper".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), WallpaperSettingsActivityForApp.class);
				// The "inApp" extra is set to true for the target to read. Request code 3 lets
				// onActivityResult forward result 7.
				intent.putExtra("inApp", true);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 3);
			}
			else if("widgets".equalsIgnoreCase(key)) {
				startActivity(new Intent(getActivity(), WidgetSettingsActivity.class));
			}
			else if("dream".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), DreamSettingsActivityForApp.class);
				intent.putExtra("inApp", true);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The daydream screen starts only when some activity resolves the intent;
				// otherwise the click does nothing but still counts as handled.
				if (ActivityUtil.canResolve(getActivity(), intent)) {
					startActivityForResult(intent, 2);
				}
			}
			else if("debug".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), DebugSettingsActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if("about".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if("advanced".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), AdvancedActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 lets result 5 or 8 from this screen close the settings screen as
				// well.
				startActivityForResult(intent, 1);
			} else if("weather".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), WeatherSettingsActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else
				return false;

			return true;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Runs on every return to the screen, so visibility and summaries follow changes made
			// while other screens were open.
			PreferenceScreen rootPrefs = (PreferenceScreen) findPreference("root");
			Preference preference = this.findPreference("get_full_version");

			// The upgrade entry is clickable only with an active subscription outside the Huawei
			// store build, and is hidden otherwise. It is hidden again below for premium licenses.
			if (AppHost.getInstance().getModel().getLicenseManager().getLicense().isSubscriptionActive()
          && StoreConfig.store != AppConfig.Store.HUAWEI) {
				preference.setOnPreferenceClickListener(this);
			} else if(preference != null) {
				preference.setVisible(false);
			}

			// A marker from Intents decides which of the two subscription entries a premium user
			// sees; users without premium see neither.
			Marker marker = Intents.findMarker();
			boolean isPremium = AppHost.getInstance().getModel().getLicenseManager().getLicense().isPremium();
			boolean debug = AppLog.debugEnabled;

			if (isPremium) {
				preference.setVisible(false);
			}

			preference = this.findPreference("subscriptions");
			preference.setOnPreferenceClickListener(this);
			// Exactly one of the two shows for premium: "subscriptions" when there is no marker,
			// "subscription_settings" when a marker exists.
			preference.setVisible(isPremium && (marker == null));

			preference = this.findPreference("subscription_settings");
			preference.setOnPreferenceClickListener(this);
			preference.setVisible(isPremium && (marker != null));

			preference = this.findPreference("units");
			preference.setOnPreferenceClickListener(this);
			// The summary is refreshed on each resume so it reflects changes made on the units
			// screen.
			preference.setSummary(UnitsFormatter.getUnitSummary());

			preference = this.findPreference("notification");
			preference.setOnPreferenceClickListener(this);

			preference = this.findPreference("alarm_clock");
			if (preference != null) preference.setOnPreferenceClickListener(this);

			preference = this.findPreference("full_screen");

			// Remote config flag: when false, the animated-landscapes switch is hidden; when true,
			// its visibility is left unchanged.
			boolean animateLandscapesVisible = (AppHost.getInstance().getRemoteConfig().getBoolean("photo_landscape_magic_parallax"));
			if (!animateLandscapesVisible) {
				preference = this.findPreference("animate_photo_landscapes");
				if (preference != null) preference.setVisible(false);
			}

			preference = (PreferenceCategory)rootPrefs.findPreference("android");

			preference = this.findPreference("wallpaper");
			if (preference != null) {
				// Hidden in the Amazon store build and clickable everywhere else.
				if (StoreConfig.store == AppConfig.Store.AMAZON) {
					preference.setVisible(false);
				} else {
					preference.setOnPreferenceClickListener(this);
				}
			}

			preference = this.findPreference("dream");
			preference.setOnPreferenceClickListener(this);

			preference = this.findPreference("advanced");
			preference.setOnPreferenceClickListener(this);

			preference = (PreferenceCategory)this.findPreference("more");
			// Looked up through rootPrefs once and kept in the field for later resumes.
			if (this.debugPreference == null) {
				this.debugPreference = rootPrefs.findPreference("debug");
			}
			preference = this.debugPreference;
			preference.setOnPreferenceClickListener(this);
			// Visible only when debug prefs are enabled; the listener is attached either way.
			boolean showDebugOption = DebugPrefs.isEnabled();
			preference.setVisible(showDebugOption);

			preference = this.findPreference("about");
			preference.setOnPreferenceClickListener(this);

			preference = this.findPreference("widgets");
			preference.setOnPreferenceClickListener(this);

			preference = this.findPreference("weather");
			preference.setOnPreferenceClickListener(this);

			// Runs last, after listeners and visibility are set, so the switches and the slider
			// show stored values.
			loadSettings();
		}

	}
}
