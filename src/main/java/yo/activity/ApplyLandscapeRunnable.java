/*
 * A runnable that asks the GL controller to switch to a landscape with a transition, passing the
 * stored force flag. It is skipped while fragment.isLoaded() returns true.
 */
package yo.activity;

/**
 * On the main thread: the landscape becomes the location's, reloaded when forced.
 */
class ApplyLandscapeRunnable implements Runnable {
    final MainFragment fragment;
    final String landscapeId;
    final boolean force;

    ApplyLandscapeRunnable(MainFragment fragment, String landscapeId, boolean force) {
        this.fragment = fragment;
        this.landscapeId = landscapeId;
        this.force = force;
    }

    @Override
    public void run() {
        if (fragment.isLoaded()) return;
        // force comes straight from the constructor, and LandscapeSelectedTask passes its modified
        // flag here.
        fragment.getGlController().setLandscapeWithTransition(landscapeId, true, force);
    }
}
