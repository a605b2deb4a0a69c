/*
 * Dismiss listener that holds the activity and calls finish on it whenever the dialog it is
 * attached to is dismissed.
 */
package yo.host.feature;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity when its dialog goes.
 */
class FinishActivityListener implements DialogInterface.OnDismissListener {
	final Activity activity;

	FinishActivityListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
