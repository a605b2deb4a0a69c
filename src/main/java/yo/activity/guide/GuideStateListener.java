/*
 * One listener class serves three signals, and kind picks the reaction. PAUSE and RESUME go
 * through Guide's onPaused and onResumed, which drop repeats. Any other kind calls doViewTouch2
 * directly.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Passes the main screen's pause, resume and touch to a running guide.
 */
class GuideStateListener implements EventListener {
    static final int PAUSE = 0;
    static final int RESUME = 1;
    static final int TOUCH = 2;

    final Guide guide;
    final int kind;

    GuideStateListener(Guide guide, int kind) {
        this.guide = guide;
        this.kind = kind;
    }

    @Override
    public void onEvent(Event e) {
        if (kind == PAUSE) {
            guide.onPaused();
        } else if (kind == RESUME) {
            guide.onResumed();
        } else {
            guide.doViewTouch2();
        }
    }
}
