/*
 * Callback taking one typed value, as called by ValueSignal's dispatch.
 */
package app.runtime.event;

public interface ValueListener<T> {
    public void onValue(T object);
}
