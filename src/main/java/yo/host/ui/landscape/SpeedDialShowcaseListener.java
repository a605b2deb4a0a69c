/*
 * Logs when the speed-dial showcase is displayed and dismissed, runs an optional callback on
 * display, and clears the fragment's showcase reference on dismissal.
 */
package yo.host.ui.landscape;

import app.runtime.AppLog;
import tour.guide.view.showcase.ShowcaseListener;
import tour.guide.view.showcase.ShowcaseView;

class SpeedDialShowcaseListener implements ShowcaseListener {
    final Runnable onDisplayed;
    final SpeedDialFragment fragment;

    SpeedDialShowcaseListener(SpeedDialFragment fragment, Runnable onDisplayed) {
        this.fragment = fragment;
        this.onDisplayed = onDisplayed;
    }

    @Override
    public void onShowcaseDisplayed(ShowcaseView showcaseView) {
        AppLog.info("SpeedDialFragment", "onShowcaseDisplayed");
        if (onDisplayed != null) onDisplayed.run();
    }

    @Override
    public void onShowcaseDismissed(ShowcaseView showcaseView) {
        AppLog.info("SpeedDialFragment", "onShowcaseDismissed");
        // Clearing the reference keeps updateStatus from hiding a showcase that is already gone.
        fragment.showcase = null;
    }
}
