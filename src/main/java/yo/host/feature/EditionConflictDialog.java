/*
 * Builds an alert with a translated message and an OK button that has no click handler. Closing
 * the screen is left to the dismiss listener, so any way the dialog goes away finishes the
 * activity.
 */
package yo.host.feature;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import app.locale.RsLocale;

/**
 * Both the free and the full edition are installed: tells the user to keep one, and closes the
 * screen when dismissed.
 */
public class EditionConflictDialog {
	public static void show(FragmentActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(RsLocale.translate("Two editions of the app are installed. Please, uninstall one of them."));
		builder.setPositiveButton(RsLocale.translate("OK"), null);
		builder.setOnDismissListener(new FinishActivityListener(activity));
		builder.create().show();
	}
}
