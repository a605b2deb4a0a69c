/*
 * Passes every LandscapeTitles value, null included, straight to the model's static
 * onTitlesChanged handler, so the reaction to title changes lives in LandscapeOrganizerViewModel
 * rather than here.
 */
package yo.host.ui.landscape.viewmodel;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data.LandscapeTitles;

class StateObserver implements Observer<LandscapeTitles> {

    StateObserver(LandscapeOrganizerViewModel model) {
        this.model = model;
    }

    @Override
    public void onChanged(@Nullable LandscapeTitles titles) {
        LandscapeOrganizerViewModel.onTitlesChanged(model, titles);
    }

    final LandscapeOrganizerViewModel model;
}
