/*
 * Opens the fragment's speed dial when run; applyFlags passes it to endSpeedDial so the dial opens
 * once the pulse ends.
 */
package yo.host.ui.landscape;

class ShowSpeedDialRunnable implements Runnable {
    final SpeedDialFragment fragment;

    ShowSpeedDialRunnable(SpeedDialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.speedDial.open();
    }
}
