/*
 * Pairs a queued runnable with its name and a cancelled flag; Deferrer sets the flag to skip an
 * entry whose round is already running.
 */
package app.thread;

class DeferrerEntry {
    private final Runnable runnable;
    public final String name;
    private boolean cancelled = false;

    DeferrerEntry(Runnable r, String name) {
        this.runnable = r;
        this.name = name;
    }

    public void setCancelled(boolean value) {
        this.cancelled = value;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public Runnable getRunnable() {
        return this.runnable;
    }
}
