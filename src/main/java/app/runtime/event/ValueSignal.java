/*
 * Delivers a typed value to an ordered list of ValueListener callbacks. Each dispatch copies the
 * list under the object's lock and walks the copy, so listeners added or removed while it runs do
 * not change that pass. The dispatching flag and the pendingRemoval queue work as in Signal, with
 * queued listeners taken off the real list once the pass ends.
 */
package app.runtime.event;

import app.runtime.AppLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ValueSignal<T> {
    private ArrayList<ValueListener<T>> listeners = new ArrayList();
    private Set<ValueListener<T>> onceListeners;
    private boolean dispatching = false;
    private Set<ValueListener<T>> pendingRemoval;

    public void dispatch(T value) {
        ArrayList<ValueListener<T>> snapshot;
        synchronized (this) {
            if(listeners == null)
                return;

            dispatching = true;
            // This copy is the list the pass walks, so a listener added during the pass first
            // hears the next dispatch.
            snapshot = new ArrayList<ValueListener<T>>(listeners);
        }
        
        ValueListener<T> listener;
        // The listeners are fixed at the start, as in Signal.
        for (int i = 0, n = snapshot.size(); i < n; i++) {
            listener = snapshot.get(i);
            listener.onValue(value);

            // Once handling takes the lock because addListener also changes onceListeners and
            // pendingRemoval under the same lock.
            synchronized (this) {
                if(onceListeners != null && onceListeners.remove(listener)) {
                    if(pendingRemoval == null) {
                        pendingRemoval = new HashSet<ValueListener<T>>();
                    }
                    pendingRemoval.add(listener);
                }
            }
        }
        
        synchronized (this) {
            dispatching = false;

            if(pendingRemoval != null && pendingRemoval.size() != 0) {
                for(ValueListener<T> i : pendingRemoval) {
                    listeners.remove(i);
                }
                pendingRemoval.clear();
            }
        }
    }
    
    /**
     * Add a {@link ValueListener} to Signal.
     * @param listener
     */
    public void add(ValueListener<T> listener) {
        addListener(listener, false);
    }

    private void addListener(ValueListener<T> listener, boolean isOnce) {
        synchronized (this) {
            if(isOnce) {
            if(onceListeners == null)
                    onceListeners = new HashSet<ValueListener<T>>();

                onceListeners.add(listener);
        }
        
        if (listener != null) {
                if(listeners == null || !listeners.contains(listener)) {
                    if(listeners == null)
                        listeners = new ArrayList<ValueListener<T>>();

                    listeners.add(listener);
                }
                else {
                    // Adding a listener that is already present logs an error, unless it is queued
                    // for removal; in that case the queued removal is cancelled.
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
                AppLog.error("Signal.add(), listener is null");
                }
            }
        }

    public void clear() {
        synchronized (this) {
            // Unlike Signal.clear, this empties the list at once even mid-dispatch; a running pass
            // still calls every listener in its copy.
            if(listeners != null)
            listeners.clear();
        }
    }
}
