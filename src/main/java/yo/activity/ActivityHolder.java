/*
 * Listens for an event and, when it fires, posts a ShareDeferredTask carrying this holder to the
 * app handler. The holder keeps the fragment so the posted task can reach it later.
 */
package yo.activity;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Keeps the main fragment for work that runs later: a tap on the HUD's place button, on the GL
 * thread, opens the place organizer on the main thread.
 */
class ActivityHolder implements EventListener {
    final MainFragment fragment;

    ActivityHolder(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        // The work is posted rather than done here, so it runs on the handler's thread and not on
        // the thread that dispatched the event.
        App.getInstance().getHandler().post(new ShareDeferredTask(this));
    }
}
