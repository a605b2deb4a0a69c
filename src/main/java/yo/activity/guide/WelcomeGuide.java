/*
 * When the guide launches, it shows the egg hunt welcome dialog and marks the welcome as seen in
 * the stage model.
 */
package yo.activity.guide;

import android.app.AlertDialog;

import app.locale.RsLocale;
import yo.lib.yogl.stage.model.YoStageModel;

/**
 * On the egg hunt day: a welcome that tells there are eggs hidden in the landscapes. Seen once.
 */
public class WelcomeGuide extends NotifiedGuide {

    public WelcomeGuide(GuideManager manager) {
        super(manager);
    }

    @Override
    protected void onLaunch() {
        // OK has no listener of its own. Every dismissal, by OK or otherwise, reaches
        // GuideDismissListener with this guide.
        new AlertDialog.Builder(getActivity().getActivity())
                .setTitle(RsLocale.translate("Egg hunt"))
                .setMessage(RsLocale.translate("Eggs are hidden in the landscapes. Find them all!"))
                .setPositiveButton(RsLocale.translate("OK"), null)
                .setOnDismissListener(new GuideDismissListener(this))
                .show();
        // The flag is set as soon as show returns, not on dismissal. The welcome therefore counts
        // as seen even if the dialog is never answered.
        YoStageModel stage = getController().getStageHolder().debugView.yoStage.getModel();
        stage.eggHuntModel.welcomeSeen = true;
    }
}
