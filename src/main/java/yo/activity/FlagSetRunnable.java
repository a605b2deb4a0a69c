/*
 * Sets the panel's expanded flag to the value given at construction when the runnable runs.
 */
package yo.activity;

class FlagSetRunnable implements Runnable {
    final ObserverPanel host;
    final boolean enabled;

    FlagSetRunnable(ObserverPanel host, boolean enabled) {
        this.host = host;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        this.host.expanded = this.enabled;
    }
}
