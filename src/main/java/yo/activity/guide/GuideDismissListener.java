/*
 * However the guide's dialog is dismissed, this calls show, which ends the guide through finish.
 */
package yo.activity.guide;

import android.content.DialogInterface;

/**
 * The guide's dialog has gone: the guide is done.
 */
class GuideDismissListener implements DialogInterface.OnDismissListener {
    final Guide guide;

    GuideDismissListener(Guide guide) {
        this.guide = guide;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        guide.show();
    }
}
