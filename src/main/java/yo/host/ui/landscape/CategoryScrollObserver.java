/*
 * Forwards each category index from the view model to the organizer fragment as a scroll, deferred
 * through the categories list view.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

class CategoryScrollObserver implements Observer<Integer> {
    final LandscapeOrganizerFragment fragment;

    CategoryScrollObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Integer index) {
        // Posting to the view's queue runs the scroll later on the UI thread, not inside the
        // observer callback.
        fragment.categoriesList.post(new ScrollToCategoryRunnable(this, index));
    }
}
