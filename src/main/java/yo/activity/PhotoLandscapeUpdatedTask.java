/*
 * Reapplies a photo landscape after it was edited: run from the GL thread, it hands an
 * ApplyLandscapeRunnable with the uri and true to the UI thread.
 */
package yo.activity;

/**
 * On the GL thread: the photo landscape at the uri was edited, so it is loaded again.
 */
class PhotoLandscapeUpdatedTask implements Runnable {
    final MainFragment fragment;
    final String landscapeUri;

    PhotoLandscapeUpdatedTask(MainFragment fragment, String landscapeUri) {
        this.fragment = fragment;
        this.landscapeUri = landscapeUri;
    }

    @Override
    public void run() {
        // Skipped when isLoaded() is true or no uri was given.
        if (fragment.isLoaded() || landscapeUri == null) return;
        fragment.getActivity().runOnUiThread(new ApplyLandscapeRunnable(fragment, landscapeUri, true));
    }
}
