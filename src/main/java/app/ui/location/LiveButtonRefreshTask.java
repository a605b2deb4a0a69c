/*
 * Runnable that refreshes the live button's translated label on the hud's thread after a locale
 * change.
 */
package app.ui.location;

class LiveButtonRefreshTask implements Runnable {
    final LiveButtonThreadListener listener;

    LiveButtonRefreshTask(LiveButtonThreadListener c) {
        this.listener = c;
    }

    @Override
    public void run() {
        this.listener.controller.refreshLiveLabel();
    }
}
