/*
 * Refreshes the observer panel's view and then subscribes the panel to location changes, unless
 * the fragment reports loaded.
 */
package yo.activity;

class RegisterChangeRunnable implements Runnable {
    final ObserverPanel dialog;

    RegisterChangeRunnable(ObserverPanel dialog) {
        this.dialog = dialog;
    }

    public void run() {
        if (!this.dialog.fragment.isLoaded()) {
            this.dialog.updateView();
            // The flag is set in the same step that adds the listener, so it matches the
            // subscription.
            this.dialog.isListening = true;
            this.dialog.fragment.getLocationHolder().getLocation().onChange.add(this.dialog.locationListener);
        }
    }
}
