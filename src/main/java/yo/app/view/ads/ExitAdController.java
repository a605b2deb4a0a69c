/*
 * openDialog does nothing until start is called, and again after dispose. Otherwise each call
 * builds a new dialog with the Exit? message and a newly loaded AdView as its content. Yes
 * finishes the activity, and No only closes the dialog.
 */
package yo.app.view.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdView;

import app.locale.RsLocale;
import yo.activity.MainFragment;

/**
 * Free users confirm leaving the app in a dialog that carries a banner ad.
 */
public class ExitAdController {
	private final MainFragment fragment;
	private AlertDialog dialog;
	private boolean started;

	public ExitAdController(MainFragment fragment) {
		this.fragment = fragment;
	}

	public void start() {
		started = true;
	}

	public void openDialog() {
		// getActivity is null once the fragment is detached, and both the AdView and the dialog
		// need an activity context.
		if (!started || fragment.getActivity() == null) return;
		AdView adView = new AdView(fragment.getActivity());
		adView.loadAd();
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setMessage(RsLocale.translate("Exit?"));
		builder.setView(adView);
		builder.setPositiveButton(RsLocale.translate("Yes"), new ExitClickListener(fragment));
		builder.setNegativeButton(RsLocale.translate("No"), null);
		// Only the latest dialog is kept, so dispose dismisses that one alone.
		dialog = builder.create();
		dialog.show();
	}

	public void dispose() {
		started = false;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Leaves the app.
	 */
	static class ExitClickListener implements DialogInterface.OnClickListener {
		final MainFragment fragment;

		ExitClickListener(MainFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The activity is checked again at click time, since the fragment can be detached
			// while the dialog is open.
			if (fragment.getActivity() != null) fragment.getActivity().finish();
		}
	}
}
