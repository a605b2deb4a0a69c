/*
 * A callback for a selected landscape that posts a StageUpdateRunnable to the fragment's UI
 * thread. The landscape id itself is not passed on.
 */
package yo.activity;

import app.main.landscape.NotificationStyler;

/**
 * The landscape manager tells the screen when a landscape was selected on the stage.
 */
class LandscapeManagerCallback implements NotificationStyler.Callback {
    final MainFragment fragment;

    LandscapeManagerCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLandscapeSelected(String landscapeId) {
        // When the fragment is detached there is no activity, and the update is dropped.
        if (fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(new StageUpdateRunnable(fragment));
    }
}
