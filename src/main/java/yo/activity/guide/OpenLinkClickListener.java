/*
 * Dialog button that opens url through an ACTION_VIEW intent started from the manager's fragment.
 * When no installed app can handle it, the ActivityNotFoundException is caught and the url logged,
 * so the click cannot crash.
 */
package yo.activity.guide;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.runtime.AppLog;

/**
 * Opens the link a message named (for example a landscape's page).
 */
class OpenLinkClickListener implements DialogInterface.OnClickListener {
    final GuideManager manager;
    final String url;

    OpenLinkClickListener(GuideManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            manager.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLog.error("No activity to open " + url);
        }
    }
}
