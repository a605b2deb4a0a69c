/*
 * Sets up home search only while the fragment is not yet loaded and its location organizer is
 * inactive, and otherwise does nothing.
 */
package yo.activity;

class ShareDeferredTask implements Runnable {
    final ActivityHolder holder;

    ShareDeferredTask(ActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        MainFragment fragment = this.holder.fragment;
        if (fragment.isLoaded()) {
            return;
        }

        if (fragment.locationOrganizer.isActive()) {
            return;
        }

        this.holder.fragment.setupHomeSearch();
    }
}
