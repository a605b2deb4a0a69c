/*
 * Reacts to the season switch: turning it off clears the override at once, while turning it on
 * shows a warning dialog asking to confirm the override for the resolved location. Confirm goes to
 * SeasonOverrideConfirmListener; Cancel and back press both cancel the dialog, and its cancel
 * listener unchecks the switch again.
 */
package yo.host.ui.location.properties;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.widget.CompoundButton;

import app.locale.RsLocale;
import yo.lib.model.location.LocationInfo;

class SeasonSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final LocationPropertiesFragment fragment;

	SeasonSwitchListener(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
		// The decision reads the fragment's geoSwitch state, not the enabled argument.
		if (!this.fragment.geoSwitch.isChecked()) {
			this.fragment.setSeasonOverride(false);
			return;
		}
		String title = RsLocale.translate("Warning").toUpperCase();
		LocationInfo info = this.fragment.resolveLocationInfo();
		String locationName = info.formatTitle();
		// A geolocation entry is named with the translated "Current Location" instead of its
		// formatted title.
		if (this.fragment.isGeoLocation()) {
			locationName = RsLocale.translate("Current Location");
		}
		String message = RsLocale.format("Do you really want to override the season for {0}?", locationName);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
		builder.setMessage(message);

		builder.setTitle(title);
		builder.setPositiveButton("OK", new SeasonOverrideConfirmListener(this));
		builder.setNegativeButton(RsLocale.translate("Cancel"), new SeasonOverrideCancelListener(this));
		//Dialog lifecycle listeners
		builder.setOnCancelListener(new SeasonOverrideDismissListener(this));

		builder.create().show();
	}
}
