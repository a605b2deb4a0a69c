/*
 * Shared state for the landscape guides: step tracks how far the user got, and hintDismissListener
 * ends a hint that was not tapped. requestHint posts a LandscapeButtonHintRunnable with the
 * controller and fragment to the GL thread, and showHint moves step to 1.
 */
package yo.activity.guide;

import app.runtime.event.EventListener;

/**
 * A guide about landscapes: it asks (a dialog, or a hint at the landscape button) and the user
 * confirms or lets it go. "Don't show again" is remembered by the subclass.
 */
public abstract class LandscapesGuideBase extends TimedGuide {
    /** The user ticked "Don't show again". */
    boolean dontShowAgain;
    /** 0 nothing yet, 1 the landscape button's hint was tapped, 2 the landscapes were opened. */
    int step;
    /** The hint at the landscape button was closed. */
    final EventListener hintDismissListener = new HintDismissListener(this);

    public LandscapesGuideBase(GuideManager manager) {
        super(manager);
    }

    /** The user said yes. */
    public abstract void confirm();

    /** Shows the hint at the landscape button (on the GL thread). */
    final void requestHint() {
        getController().glThread.post(new LandscapeButtonHintRunnable(this, getController(), getActivity()));
    }

    /** The hint was tapped: the landscapes are being opened. */
    final void showHint() {
        step = 1;
    }
}
