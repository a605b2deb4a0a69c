/*
 * Runnable that collapses the speed dial fragment's buttons; SpeedDialStateListener posts it when
 * the fragment has failed.
 */
package yo.host.ui.landscape;

class RefreshRunnable implements Runnable {
    final SpeedDialStateListener listener;

    RefreshRunnable(SpeedDialStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.collapseButtons();
    }
}
