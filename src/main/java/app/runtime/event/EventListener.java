package app.runtime.event;

/**
 * Common event listener type.
 * 
 */
public interface EventListener {
    /**
     * This handler is invoked when an event is triggered.
     * 
     * @param e
     *            event object.
     */
    void onEvent(Event e);
}
