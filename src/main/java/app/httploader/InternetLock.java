/*
 * Holds a process-wide flag that blocks loaders from going online; setLocked notifies listeners
 * only when the value actually changes, and dispatches outside the synchronized block.
 */
package app.httploader;

import android.support.annotation.MainThread;

import app.runtime.event.Signal;

/**
 Internet connection lock
 */

@MainThread
public class InternetLock {
    static public Signal listeners = new Signal();
    private static Object lock = new Object();
    private static boolean locked = false;

    static public void setLocked(boolean value) {
        synchronized (lock) {
            if (locked == value)
                return;
            locked = value;
        }
        listeners.dispatch(null);
    }

    static public boolean isLocked() {
        synchronized (lock) {
            return locked;
        }
    }

}
