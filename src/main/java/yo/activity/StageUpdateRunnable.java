/*
 * Refreshes the fragment's cached currentLocationInfo from the location holder's current location,
 * unless isLoaded() is true.
 */
package yo.activity;

/**
 * Re-reads the location info the screen shows.
 */
class StageUpdateRunnable implements Runnable {
    final MainFragment fragment;

    StageUpdateRunnable(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isLoaded()) return;
        fragment.currentLocationInfo = fragment.getLocationHolder().getLocation().getInfo();
    }
}
