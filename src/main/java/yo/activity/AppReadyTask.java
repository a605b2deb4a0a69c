/*
 * A runnable that wires the place button to an ActivityHolder and then asks the fragment's
 * activity to run a RefreshRunnable on the UI thread. It does nothing when the fragment has no
 * activity.
 */
package yo.activity;

/**
 * On the GL thread, the last step of the app's start: the HUD's place button opens the place
 * organizer, and back on the main thread the fragment starts following the location and the
 * landscape.
 */
class AppReadyTask implements Runnable {
    final MainFragment fragment;

    AppReadyTask(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A detached fragment has no activity to post to, so the step is skipped.
        if (fragment.getActivity() == null) return;
        // Each run adds a new ActivityHolder listener to the button's onAction.
        fragment.glController.getStageHolder().debugView.getLocationButtonHost().locationButton.onAction.add(new ActivityHolder(fragment));
        fragment.getActivity().runOnUiThread(new RefreshRunnable(fragment));
    }
}
