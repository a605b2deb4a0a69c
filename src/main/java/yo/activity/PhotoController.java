/*
 * Builds a send intent for feedback from the fragment's activity. The subject carries the
 * translated word and the installed version name, and the body the device maker, model and Android
 * release. A chooser then lets the user pick the app.
 */
package yo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import app.locale.RsLocale;

/**
 * Feedback to the makers: opens the user's mail or messaging app with the app version and the
 * device filled in.
 */
public class PhotoController {
    final MainFragment fragment;

    public PhotoController(MainFragment fragment) {
        this.fragment = fragment;
    }

    public void open() {
        // A detached fragment has no activity, so nothing can be looked up or started.
        if (fragment.getActivity() == null) return;
        String version = "";
        try {
            version = fragment.getActivity().getPackageManager().getPackageInfo(fragment.getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure of the package lookup leaves "?" in the subject instead of aborting.
            version = "?";
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, RsLocale.translate("Feedback") + " " + version);
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        try {
            fragment.startActivity(Intent.createChooser(intent, RsLocale.translate("Feedback")));
        } catch (ActivityNotFoundException e) {
            // no app to write with
        }
    }
}
