/*
 * Shows an in-app daydream help step, which the root menu opens when starting the system daydream
 * screen throws. Its guidance uses a custom stylist that renders a help string as HTML. The nested
 * image getter supplies the inline icons that the HTML names.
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
import android.text.Html;

import java.util.List;

import app.locale.RsLocale;
import yo.app.R;

@SuppressLint("NewApi")
public class DaydreamFragment extends GuidedStepFragment {

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
		super.onCreateActions(actions, savedInstanceState);
	}

	@Override
	@NonNull
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = RsLocale.translate("Daydream");
		String description = null;
		Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_system_daydream_white_48dp);
		String breadcrumb = "SkyPanel";

		return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
	}

	@Override
	public GuidanceStylist onCreateGuidanceStylist() {
		return new DaydreamGuidanceStylist(this);
	}

	/**
	 * Non-static so it can reach the fragment's resources; names other than "settings" and
	 * "daydream" yield null.
	 */
	class DaydreamImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String name) {
            int id;
            if (name.equals("settings")) {
				id = R.drawable.ic_settings_white_24px;
			} else if (name.equals("daydream")) {
				id = R.drawable.ic_settings_system_daydream_white_24px;
			} else {
				return null;
			}
			Drawable d = getResources().getDrawable(id);
			// Html image spans need bounds; the intrinsic size draws each icon at its natural
			// dimensions.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	}
}
