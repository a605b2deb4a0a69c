/*
 * Posted after the location organizer closes; unless isLoaded() is true, it has the GL controller
 * resolve the current location and landscape again, passing true.
 */
package yo.activity;

/**
 * On the GL thread after the location organizer closed: the stage follows the new selection.
 */
class RefreshLocationRunnable implements Runnable {
    final MainFragment fragment;

    RefreshLocationRunnable(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isLoaded()) return;
        fragment.getGlController().resolveCurrentLocationAndLandscape(true);
    }
}
