/*
 * Wraps one listener call so that EventDispatcher can post it to a ThreadController; run hands the
 * stored event to the stored listener.
 */
package app.runtime.event;

class DispatchRunnable implements Runnable {
    final EventDispatcher dispatcher;
    final EventListener listener;
    final Event event;

    DispatchRunnable(EventDispatcher dispatcher, EventListener listener, Event event) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        listener.onEvent(event);
    }
}
