/*
 * Turns a notification's launch intent into an analytics event and at most one dialog or guide.
 * handleIntent logs the id first, then checks in order: an update prompt when the intent's version
 * is newer than the installed one, an open dialog when a landscape extra is present, and finally a
 * guide chosen by id. The fragment must be set when handleIntent runs; clear drops it.
 */
package yo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.runtime.App;
import app.runtime.AppLog;
import rs.lib.util.GeneralUtils;
import yo.activity.guide.EasterEggHuntGuide;
import yo.activity.guide.GuideManager;
import yo.activity.guide.PhotoLandscapeGuide;
import yo.activity.guide.SaleGuide;

public class NotificationHandler {
    /**
     * Notification ids that select the guides started at the end of handleIntent; they are
     * compared exactly.
     */
    private static String easterEggHuntId = "easterEggHunt";
    private static String photoLandscapeId = "photoLandscape";
    private static String saleId = "sale";
    private MainFragment fragment;

    public NotificationHandler(MainFragment host) {
        this.fragment = host;
    }

    public void clear() {
        this.fragment = null;
    }

    public void handleIntent(Intent intent) {

        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String id = intent.getStringExtra("id");
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        App.getInstance().analytics.logEvent("notifications", bundle);

        // The value -1 means no usable version. A missing extra makes parseInt throw
        // NumberFormatException, which is logged, and the value stays -1.
        int versionCode = -1;
        try {
            versionCode = Integer.parseInt(intent.getStringExtra("versionCode"));
        } catch (NumberFormatException e) {
            AppLog.logException(e);
        }

        boolean needUpgrade = false;
        if (versionCode != -1) {
            try {
                Activity context = this.fragment.getActivity();
                // For example, an installed versionCode of 40 with extra "41" gives needUpgrade
                // true, while extra "40" gives false.
                needUpgrade = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode < versionCode;
            } catch (PackageManager.NameNotFoundException e2) {
                AppLog.logException(e2);
            }
        }

        GuideManager guide = this.fragment.getGuideController();
        // The update prompt takes priority, so an outdated app shows only that dialog and ignores
        // the landscape and id.
        if (needUpgrade) {
            guide.showUpdateDialog(title);
            return;
        }

        String landscape = intent.getStringExtra("landscape");
        if (landscape != null) {
            guide.showOpenDialog(title, message, landscape);
            return;
        }

        // An id matching none of the three shows nothing beyond the analytics event logged
        // earlier; each matching guide is flagged as coming from a notification before it starts.
        if (id != null) {
            if (GeneralUtils.equalsNullSafe(id, photoLandscapeId)) {
                PhotoLandscapeGuide g = new PhotoLandscapeGuide(guide);
                g.fromNotification = true;
                g.start();
                return;
            } else if (GeneralUtils.equalsNullSafe(id, saleId)) {
                SaleGuide g2 = new SaleGuide(guide);
                g2.fromNotification = true;
                g2.start();
                return;
            } else if (GeneralUtils.equalsNullSafe(id, easterEggHuntId)) {
                EasterEggHuntGuide g3 = new EasterEggHuntGuide(guide);
                g3.fromNotification = true;
                g3.start();
            }
        }
    }
}
