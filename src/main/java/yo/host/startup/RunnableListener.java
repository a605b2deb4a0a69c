/*
 * Adapts a Runnable to the event listener interface so DeferredTask can queue it on its task's
 * finish signal; the event argument is ignored.
 */
package yo.host.startup;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class RunnableListener implements EventListener {
	final Runnable runnable;
	final DeferredTask owner;

    RunnableListener(DeferredTask deferredtask, Runnable runnable)
    {
        this.owner = deferredtask;
        this.runnable = runnable;
    }

    @Override
    public void onEvent(Event event)
    {
        this.runnable.run();
    }
}
