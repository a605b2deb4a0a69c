/*
 * Keeps a last-in, first-out list of entries and dispatches onChange after every push and every
 * successful pop. Only LocationEntry instances can be pushed, while peek and pop return the base
 * Entry type.
 */
package yo.activity;

import java.util.ArrayList;

import app.runtime.event.Signal;

/**
 * The locations the user went through, most recent on top; Back returns along it. onChange fires
 * with each push and pop.
 */
public class LocationStack {
    /**
     * One step of the stack.
     */
    public static class Entry {
    }

    /**
     * A location the user went to.
     */
    public static class LocationEntry extends Entry {
        /**
         * Must not be null, because equals and hashCode call methods on it.
         */
        public final String locationId;

        public LocationEntry(String locationId) {
            this.locationId = locationId;
        }

        @Override
        public boolean equals(Object o) {
            // Two entries are equal when their ids are equal, whatever their identity.
            return o instanceof LocationEntry && locationId.equals(((LocationEntry) o).locationId);
        }

        @Override
        public int hashCode() {
            return locationId.hashCode();
        }
    }

    public final Signal onChange = new Signal();
    private final ArrayList<Entry> entries = new ArrayList<>();

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public boolean canGoBack() {
        // This is the same test as !isEmpty, so a single entry already allows going back.
        return !entries.isEmpty();
    }

    /**
     * The top entry, null when empty.
     */
    public Entry peek() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    public void push(LocationEntry entry) {
        // Duplicates are not checked, so the same id can sit on the stack more than once.
        entries.add(entry);
        onChange.dispatch(null);
    }

    public Entry pop() {
        // An empty stack returns null and does not dispatch onChange.
        if (entries.isEmpty()) return null;
        Entry top = entries.remove(entries.size() - 1);
        onChange.dispatch(null);
        return top;
    }
}
