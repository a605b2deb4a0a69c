/*
 * Deferred step that shows a hint bubble above the location panel, telling the user to tap the
 * Landscape button. Tapping the bubble runs GalleryHintRunnable, and closing it notifies the
 * guide's hintDismissListener.
 */
package yo.activity.guide;

import app.locale.RsLocale;
import app.MainAppController;
import scene.app.ui.location.HintBubble;
import scene.app.ui.location.LocationPanel;
import yo.activity.MainFragment;

class LandscapeButtonHintRunnable implements Runnable {

    final LandscapesGuideBase owner;
    final MainAppController appController;
    final MainFragment parent;

    LandscapeButtonHintRunnable(LandscapesGuideBase owner, MainAppController appController, MainFragment parent) {
        this.owner = owner;
        this.appController = appController;
        this.parent = parent;
    }

    @Override
    public void run() {
        // Skipped if the guide was disposed before this ran.
        if (this.owner.isDisposed()) return;
        LocationPanel panel = this.appController.getStageHolder().debugView.getLocationScreen().getPanel();
        HintBubble hint = new HintBubble(panel);
        hint.setText(RsLocale.translate("Tap \"Landscape\" button to open landscapes drawer"));
        hint.direction = HintBubble.DIRECTION_UP;
        hint.onTap = new GalleryHintRunnable(this);
        hint.closeSignal.add(this.owner.hintDismissListener);
        hint.show();
    }
}
