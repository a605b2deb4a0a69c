/*
 * Runs a runtime permission request for a fragment and reports the outcome through the onGranted
 * and onDenied callbacks. requestPermission calls onGranted at once when the permission is already
 * held, or else asks the fragment to request it. The host must pass the result on to
 * handlePermissionResult. On denial with a rationale, a dialog shows: Retry requests again and
 * Cancel reports denial. Without a rationale, denial is reported at once.
 */
package yo.host.ui.landscape;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import app.locale.RsLocale;

public class PermissionRequester {
    private final String rationale;
    public Runnable onGranted;
    public Runnable onDenied;
    private final Fragment fragment;
    private final Activity activity;
    private final String permission;

    public int requestCode;

    public PermissionRequester(Fragment fragment, int requestCode, Runnable onGranted, Runnable onDenied, String permission, String rationale) {
        // The activity is captured at construction, so the fragment must already be attached;
        // getActivity returns null otherwise.
        activity = fragment.getActivity();
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.onGranted = onGranted;
        this.permission = permission;
        this.rationale = rationale;
        this.onDenied = onDenied;
    }

    private void showRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = RsLocale.translate(RsLocale.translate("Landscapes"));
        builder.setMessage(RsLocale.translate(rationale))
                .setCancelable(true)
                .setTitle(title)
                .setNegativeButton(RsLocale.translate("Cancel"), new CancelClickListener(this));
        builder.setPositiveButton(RsLocale.translate("Retry"), new RetryClickListener(this));
        builder.create().show();
    }

    final void notifyDenied() {
        if (onDenied != null) {
            onDenied.run();
        }
    }

    @SuppressLint("NewApi")
    public void requestPermission() {
        if (hasPermission(activity, permission)) {
            // onGranted must be non-null here, while onDenied is checked before use.
            onGranted.run();
            return;
        }
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so the check returns true.
        return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void handlePermissionResult(int code, String[] permissions, int[] grantResults) {
        // An empty result array, which Android gives for an interrupted request, runs neither
        // callback.
        if (grantResults != null && grantResults.length != 0) {
            // Results for other request codes are ignored.
            if (code != requestCode) return;
            // Only the first result is read, since exactly one permission is requested.
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                onGranted.run();
                return;
            }

            if (rationale == null) {
                notifyDenied();

            } else {
                showRationale();
            }
        }
    }
}
