package app.runtime.event;

import app.thread.ThreadController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents the class, that can dispatch events and track event listeners.
 * 
 */
public class EventDispatcher {
    /**
     * One listener list per event type, created on the first add for that type.
     */
    private Map<String, List<EventListener>> myListenersMap;

    /**
     * Constructor.
     */
    public EventDispatcher() {
        super();
        myListenersMap = new HashMap<String, List<EventListener>>();
    }

    /**
     * Adds listener for specified event type.
     * 
     * @param type
     *            type of event to add listener for.
     * @param listener
     *            listener to be added.
     */
    public void addEventListener(String type, EventListener listener) {
        List<EventListener> listeners = myListenersMap.get(type);
        if (listeners == null) {
            // Copy-on-write lists let listeners add or remove during dispatch; the loop keeps
            // iterating the snapshot it started with.
            listeners = new CopyOnWriteArrayList<EventListener>();
            myListenersMap.put(type, listeners);
        }
        // Duplicates are not checked, so a listener added twice is called twice.
        listeners.add(listener);
    }

    /**
     * Dispatch a event. Event target will be set to this dispatcher
     * instance.
     * 
     * @param event
     *            event instance to trigger.
     * @return always true.
     */
    public boolean dispatchEvent(Event event) {
        List<EventListener> listeners = myListenersMap.get(event.getType());
        // The target is overwritten even when no listener is registered.
        event.setTarget(this);
        if (listeners != null) {
            int size = listeners.size();
            if (size != 0) {
                // Listeners run synchronously on the calling thread, in insertion order.
                for (EventListener l : listeners) {
                    l.onEvent(event);
                }
            }
        }
        return true;
    }

    /**
     * Checks if dispatcher has listeners for the event type specified.
     * 
     * @param type
     *            event type.
     * @return true if dispatcher does have such listeners; otherwise false.
     */
    public boolean hasEventListener(String type) {
        List<EventListener> listeners = myListenersMap.get(type);
        return listeners != null && listeners.size() != 0;
    }

    /**
     * Removes event listener for specified event type from this dispatcher.
     * 
     * @param type
     *            type of event to remove listener from.
     * @param listener
     *            listener to be removed.
     */
    public void removeEventListener(String type, EventListener listener) {
        List<EventListener> listeners = myListenersMap.get(type);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Dispatch a event. Event target will be set to this dispatcher
     * instance.
     * 
     * @param event
     *            event instance to trigger.
     * @param threadController
     *            controller the listener calls are posted to.
     * @return always true.
     */
    public boolean dispatchEvent(Event event, ThreadController threadController) {
        List<EventListener> listeners = myListenersMap.get(event.getType());
        event.setTarget(this);
        if (listeners != null) {
            int size = listeners.size();
            if (size != 0) {
                for (EventListener l : listeners) {
                    // Each listener call is posted separately and runs later, so listeners see the
                    // event after this method returns and its target may be changed by a later
                    // dispatch of the same instance.
                    threadController.post(new DispatchRunnable(EventDispatcher.this, l, event));
                }
            }
        }
        return true;
    }
}
