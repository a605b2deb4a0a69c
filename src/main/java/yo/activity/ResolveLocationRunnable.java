package yo.activity;

/**
 * On the main thread: the app switches to the selected location and its landscape.
 */
class ResolveLocationRunnable implements Runnable {
    final MainFragment fragment;

    ResolveLocationRunnable(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isLoaded()) return;
        fragment.getGlController().resolveCurrentLocationAndLandscape(true);
    }
}
