/*
 * Keeps an ordered list of event listeners and calls each one in turn when an event is dispatched.
 * A flag set under the object's lock marks a dispatch in progress. During that time,
 * removeListener and clear only queue listeners in pendingRemoval, and the queue is applied once
 * the loop ends. Listeners registered through addOnce are also queued after their first call, so
 * they hear one dispatch and are then dropped.
 */
package app.runtime.event;

import app.runtime.AppLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Signal {
    private ArrayList<EventListener> listeners = new ArrayList();
    private Set<EventListener> onceListeners;
    private boolean dispatching = false;
    private Set<EventListener> pendingRemoval;

    public void dispatch(Event event) {
        synchronized (this) {
            if(listeners == null)
                return;

            dispatching = true;
        }
        
        EventListener listener;
        // The count is read once before the loop, so the pass covers only the listeners present at
        // its start. A listener appended meanwhile sits past index n, and removals are deferred so
        // they cannot shift the indexes.
        for (int i = 0, n = listeners.size(); i < n; i++) {
            listener = listeners.get(i);
            listener.onEvent(event);

            // A once listener is taken out of onceListeners after its first call and queued, so
            // the end of this pass drops it from the list.
            if(onceListeners != null && onceListeners.remove(listener)) {
                if(pendingRemoval == null) {
                    pendingRemoval = new HashSet<EventListener>();
                }
                pendingRemoval.add(listener);
            }
        }
        // Runs only after every listener has been called, so a subclass hook sees the event after
        // delivery; ValidateRunnable dispatches null, which skips this step.
        if (event != null)
        {
            event.dispatchComplete();
        }
        
        synchronized (this) {
            dispatching = false;

            // Applies the queued removals and empties the queue; for example, a listener that
            // removed itself inside onEvent is dropped here.
            if(pendingRemoval != null && pendingRemoval.size() != 0) {
                for(EventListener i : pendingRemoval) {
                    listeners.remove(i);
                }
                pendingRemoval.clear();
            }
        }
    }
    
    /**
     * Add listeners to be removed after the first dispatch.
     * 
     * @param listener
     */
    public void addOnce(EventListener listener) {
        addListener(listener, true);
    }

    public boolean hasListener(EventListener listener) {
        return listeners.contains(listener);
    }

    public void removeListener(EventListener listener) {
        synchronized (this) {
            // During a dispatch the listener is only queued, because removing it now would shift
            // the indexes the loop is walking.
            if(dispatching) {
                if(pendingRemoval == null)
                    pendingRemoval = new HashSet<EventListener>();
                pendingRemoval.add(listener);
                return;
            }
        
        listeners.remove(listener);
        }
    }
    
    /**
     * Same as removeListener.
     */
    public void remove(EventListener listener) {
        removeListener(listener);
    }

    public void clear() {
        synchronized (this) {
            // Queues every current listener instead of clearing the list mid-dispatch, for the
            // same reason as removeListener.
            if(dispatching && listeners != null) {
                if(pendingRemoval == null)
                    pendingRemoval = new HashSet<EventListener>();
                pendingRemoval.addAll(listeners);
                return;
            }
            if(listeners != null)
            listeners.clear();
        }
    }
    
    /**
     * Add an {@link EventListener} to Signal.
     * @param listener
     */
    public void add(EventListener listener) {
        addListener(listener, false);
    }

    /**
     * Same as add.
     */
    public void addListener(EventListener listener) {
        addListener(listener, false);
    }

    private void addListener(EventListener listener, boolean isOnce) {
        synchronized (this) {
            if(isOnce) {
            if(onceListeners == null)
                onceListeners = new HashSet<EventListener>();

                onceListeners.add(listener);
        }
        
        if (listener != null) {
                if(listeners == null || !listeners.contains(listener)) {
                    if(listeners == null)
                        listeners = new ArrayList<EventListener>();

                    listeners.add(listener);
                }
                else {
                    // A listener already on the list is normally a duplicate and is logged as an
                    // error. If it was queued for removal during the current dispatch, re-adding
                    // it cancels that removal so it stays after the pass.
                    if(pendingRemoval == null || !pendingRemoval.contains(listener)) {
                        AppLog.error("Signal.add(), listener is already added");
                        AppLog.assertNoBreak();
        }
                    else {
                        pendingRemoval.remove(listener);
                        }
                    }
        }
        else
        {
                // A null listener is only logged and never added to the list.
                AppLog.error("Signal.add(), listener is null");
                }
            }
        }

    public boolean hasListeners() {
        synchronized (this) {
            return listeners.size() != 0;
        }
    }
}
