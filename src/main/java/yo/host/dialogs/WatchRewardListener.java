/*
 * Handles the reward button in one of two modes fixed when the dialog is built. With a rewarded
 * video, it starts playback and leaves the dialog open until onRewardFinished closes it. Without
 * one, it runs onPurchased at once and cancels the dialog.
 */
package yo.host.dialogs;

import android.app.Dialog;
import android.view.View;

class WatchRewardListener implements View.OnClickListener {
    final boolean watchReward;
    final Dialog dialog;
    final PaidFeatureDialog controller;

    WatchRewardListener(PaidFeatureDialog controller, boolean watchReward, Dialog dialog) {
        this.controller = controller;
        this.watchReward = watchReward;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if(this.watchReward) {
            this.controller.showRewardedVideo();
        } else {
            this.controller.onPurchased.run();
            this.dialog.cancel();
        }

    }
}
