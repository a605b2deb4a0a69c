/*
 * A runnable that stores the chosen landscape id and flags, then asks the activity to run an
 * ApplyLandscapeRunnable on the UI thread. It does nothing while fragment.isLoaded() is true.
 */
package yo.activity;

/**
 * On the GL thread: shows the landscape chosen in the organizer; a changed landscape is loaded
 * again even when it is the one shown.
 */
class LandscapeSelectedTask implements Runnable {
    final MainFragment fragment;
    final String landscapeId;
    final boolean modified;
    final boolean photo;

    LandscapeSelectedTask(MainFragment fragment, String landscapeId, boolean modified, boolean photo) {
        this.fragment = fragment;
        this.landscapeId = landscapeId;
        this.modified = modified;
        this.photo = photo;
    }

    @Override
    public void run() {
        if (fragment.isLoaded()) return;
        // modified becomes the force argument of ApplyLandscapeRunnable, so a changed landscape is
        // applied even when its id matches the one shown.
        fragment.getActivity().runOnUiThread(new ApplyLandscapeRunnable(fragment, landscapeId, modified));
    }
}
