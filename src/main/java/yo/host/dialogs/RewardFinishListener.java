/*
 * Passes the rewarded video controller's finish signal to the dialog. Each event is cast to
 * FinishEvent and its success flag goes to onRewardFinished, so any other event type on onFinish
 * would throw ClassCastException.
 */
package yo.host.dialogs;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.app.view.ads.RewardedVideoWithFallbackController;

class RewardFinishListener implements EventListener{
    final PaidFeatureDialog controller;
    RewardFinishListener (PaidFeatureDialog controller){
        this.controller = controller;
    }

    @Override
    public void onEvent(Event e) {
        RewardedVideoWithFallbackController.FinishEvent finishEvent = (RewardedVideoWithFallbackController.FinishEvent)e;
        this.controller.onRewardFinished(finishEvent.success);
    }
}
