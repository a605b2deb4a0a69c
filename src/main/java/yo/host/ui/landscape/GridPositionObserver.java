/*
 * Forwards each grid position from the view model to the organizer fragment's scroll handling,
 * deferred through the categories list view.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data2.GridPosition;

class GridPositionObserver implements Observer<GridPosition> {
    final LandscapeOrganizerFragment fragment;

    GridPositionObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(GridPosition value) {
        // The post makes the scroll run later on the UI thread, outside this observer callback.
        fragment.categoriesList.post(new ScrollToItemRunnable(this, value));
    }
}
