/*
 * Runs the time swipe tutorial across two threads. onLaunch posts a START step to the GL thread.
 * There, startTutorial creates and starts the controller and subscribes a FINISHED step.
 * onTutorialFinished then records the tutorial as seen on the main thread and ends the guide. If
 * the guide ends first, doFinish2 posts a STOP step for a tutorial still running.
 */
package yo.activity.guide;

import yo.host.storage.SettingsPrefs;

/**
 * The first-run tutorial: a finger shows how to swipe through the day's time and come back to
 * now. Once done it is not shown again.
 */
public class TutorialGuide extends TimedGuide {
    /** Start at once, without the usual wait (the user has just picked a home). */
    public boolean skipDelay;
    TutorialTimeSwipeController tutorial;

    public TutorialGuide(GuideManager manager) {
        super(manager);
    }

    @Override
    protected void doInit() {
        super.doInit();
        autoLaunch = skipDelay || forced;
    }

    @Override
    protected void onLaunch() {
        getController().glThread.post(new TutorialStep(this, TutorialStep.START));
    }

    /** GL thread. */
    final void startTutorial() {
        // The post may run after the guide was disposed or finished, and then no tutorial is
        // created.
        if (isDisposed() || finished) {
            return;
        }
        tutorial = new TutorialTimeSwipeController(getController());
        tutorial.finishedEvent.add(new TutorialStep(this, TutorialStep.FINISHED));
        tutorial.start();
    }

    /** Main thread: the user went through the tutorial, or it was stopped. */
    final void onTutorialFinished() {
        // A guide that has already ended ignores the late finish and leaves the seen flag unset.
        if (!running) {
            return;
        }
        SettingsPrefs.setBoolean("location_guide_seen", true);
        show();
    }

    @Override
    protected void doFinish2() {
        super.doFinish2();
        if (tutorial != null && !tutorial.isFinished()) {
            getController().glThread.post(new TutorialStep(this, TutorialStep.STOP));
        }
    }
}
