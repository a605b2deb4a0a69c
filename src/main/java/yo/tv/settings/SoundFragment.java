/*
 * Offers eleven volume steps from 0% to 100% in tens as a radio list. The volume read from
 * SoundOptions decides which step is checked, and a click stores the new volume at once, with no
 * save on stop. Action ids 0 to 10 double as the step number, which links row creation to click
 * handling.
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

import java.util.List;

import app.locale.RsLocale;
import yo.app.R;
import yo.host.storage.SoundOptions;

/**
 * Sound settings screen for Android TV.
 */
@SuppressLint("NewApi")
public class SoundFragment extends GuidedStepFragment {

	public SoundFragment() {
	}

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
		// Scaled to percent so it can be compared with the step values 0, 10, … 100.
		float volume = SoundOptions.getVolume() * 100;
		for (int i = 0; i < 11; i++) {
			float tmp = i * 10;
			String label = ((int) Math.floor(tmp)) + "%";
			GuidedAction action = new GuidedAction.Builder()
					.id(i)
					.title(label)
					.checkSetId(1)
					.build();
			// A step is checked when it lies less than 10 from the stored volume; for example, a
			// volume of 0.3 gives 30, so only the 30% row qualifies, because 20 and 40 are exactly
			// 10 away.
			if (Math.abs(volume - tmp) < 10) {
				action.setChecked(true);
			}
			actions.add(action);
		}

		super.onCreateActions(actions, savedInstanceState);
	}

	@NonNull
	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = RsLocale.translate("Sound");
		String desc = null;
		String breadcrumb = null;
		Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_volume_up_white_48dp);
		return new GuidanceStylist.Guidance(title, desc, breadcrumb, icon);
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		// Converts the step id back to a fraction; for example, id 7 gives 0.7 and id 10 gives
		// 1.0.
		float value = ((int) action.getId()) / 10f;
		SoundOptions.setVolume(value);
		super.onGuidedActionClicked(action);
	}

}
