/*
 * Runnable that shows tile statistics on the fragment, skipping the call once the fragment is
 * flagged as destroyed.
 */
package yo.radar;

class IfActiveRefreshRunnable implements Runnable {

    private final RadarFragment fragment;

    IfActiveRefreshRunnable(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        if (fragment.isDestroyed) return;
        fragment.showTileStats();
    }
}
