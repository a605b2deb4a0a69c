/*
 * Handles the uninstall prompt's button: starts the system delete action for the package
 * "yo.app.free", then finishes the current activity. The user therefore lands in the uninstall
 * flow instead of returning to this screen.
 */
package yo.host.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallListener implements DialogInterface.OnClickListener {
    final Activity activity;

    UninstallListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent("android.intent.action.DELETE", Uri.fromParts("package", "yo.app.free", (String)null));
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
