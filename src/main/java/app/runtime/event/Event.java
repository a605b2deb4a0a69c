/*
 * Carries an event's type string, target object and optional Bundle extras, and EventDispatcher
 * sets the target before listeners run. Signal.dispatch calls dispatchComplete after its listeners
 * have run for a non-null event. That call marks the event dispatched and then calls the
 * overridable doDispatchComplete hook.
 */
package app.runtime.event;

import android.os.Bundle;

/**
 * The basic event class. Base for all system and user level events.
 */
public class Event {
    public static final String ADDED = "added";

    public static final String CHANGE = "change";

    public static final String RENDER = "render";

    public static final String RESIZE = "resize";

    protected boolean myIsDispatched = false;

    protected String myType;
    protected Object myTarget;
    protected Bundle myExtras;

    public Event(String type) {
        myType = type;
    }

    public final void dispatchComplete() {
        // The flag is set before the hook runs, so a subclass hook already sees the event as
        // dispatched.
        myIsDispatched = true;
        doDispatchComplete();
    }

    public Bundle getExtras() {
        return myExtras;
    }

    public Object getTarget() {
        return myTarget;
    }

    public String getType() {
        return myType;
    }

    public void setExtras(Bundle extras) {
        myExtras = extras;
    }

    public void setTarget(Object target) {
        myTarget = target;
    }

    /**
     * If the subclass has to run a hook.
     */
    protected void doDispatchComplete() {

    }
}
