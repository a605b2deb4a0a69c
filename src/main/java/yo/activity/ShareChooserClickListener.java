/*
 * Routes the share dialog's choice to ShareController. Item 0 shares the weather, and any other
 * value of which shares the landscape file.
 */
package yo.activity;

import android.content.DialogInterface;

/**
 * The share chooser's pick: the weather on screen, or the landscape file.
 */
class ShareChooserClickListener implements DialogInterface.OnClickListener {
    final ShareController controller;

    ShareChooserClickListener(ShareController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            controller.shareWeather();
        } else {
            controller.shareLandscape();
        }
    }
}
