/*
 * Carries one tutorial step from an event to the main thread. onEvent posts this same object to
 * the guide's main handler. run then starts the tutorial, cancels it, or reports it finished,
 * chosen by the step code given at construction.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The time tutorial's steps between threads: start and stop run on the GL thread; the tutorial's
 * end is passed to the guide on the main thread.
 */
class TutorialStep implements Runnable, EventListener {
    static final int START = 0;
    static final int STOP = 1;
    static final int FINISHED = 2;

    final TutorialGuide guide;
    final int step;

    TutorialStep(TutorialGuide guide, int step) {
        this.guide = guide;
        this.step = step;
    }

    @Override
    public void onEvent(Event e) {
        guide.mainHandler.post(this);
    }

    @Override
    public void run() {
        if (step == START) {
            guide.startTutorial();
        } else if (step == STOP) {
            guide.tutorial.cancel();
        } else {
            guide.onTutorialFinished();
        }
    }
}
