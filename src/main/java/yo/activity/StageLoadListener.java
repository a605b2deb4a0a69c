package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * One-shot listener: it detaches itself from the help controller's signal before resuming the GL thread,
 * so later changes do not resume it again.
 */
class StageLoadListener implements EventListener {
    final MainFragment host;

    StageLoadListener(MainFragment host) {
        this.host = host;
    }

    @Override
    public void onEvent(Event event) {
        this.host.helpController.weatherChangeEvent.remove(this);
        this.host.resumeGlThreadAfterResult();
    }
}
