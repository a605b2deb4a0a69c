/*
 * Runnable that shows memory statistics on the fragment, doing nothing if the fragment's
 * isDestroyed flag is already set.
 */
package yo.radar;

class IfActiveUpdateRunnable implements Runnable {
    private final RadarFragment fragment;

    IfActiveUpdateRunnable(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        if (fragment.isDestroyed) return;
        fragment.showMemoryStats();
    }
}
