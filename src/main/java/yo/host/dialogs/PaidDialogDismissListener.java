/*
 * Cleans up whenever the paid-feature dialog closes, by any path. It disposes the rewarded video
 * controller and clears the reference, then dispatches statsTracker with no event.
 */
package yo.host.dialogs;

import android.content.DialogInterface;

import app.runtime.event.Event;

class PaidDialogDismissListener implements DialogInterface.OnDismissListener {
    final PaidFeatureDialog controller;

    PaidDialogDismissListener(PaidFeatureDialog controller) {
        this.controller = controller;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        // onRewardFinished already disposes and nulls the controller before cancelling, so this
        // check stops a second dispose.
        if (this.controller.rewardedVideo != null) {
            this.controller.rewardedVideo.dispose();
            this.controller.rewardedVideo = null;
        }
        this.controller.statsTracker.dispatch((Event)null);
    }
}
