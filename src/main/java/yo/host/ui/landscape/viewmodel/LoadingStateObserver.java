/*
 * Forwards every change of the observed ViewMode to
 * LandscapeOrganizerViewModel.onLoadingStateChanged and ignores the value itself, so a null mode
 * triggers the same redraw as any other.
 */
package yo.host.ui.landscape.viewmodel;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data2.ViewMode;

/**
 * The loading or error row below the categories comes or goes: the list is redrawn.
 */
class LoadingStateObserver implements Observer<ViewMode> {
    LoadingStateObserver(LandscapeOrganizerViewModel model) {
        this.model = model;
    }

    @Override
    public void onChanged(@Nullable ViewMode mode) {
        model.onLoadingStateChanged();
    }

    final LandscapeOrganizerViewModel model;
}
