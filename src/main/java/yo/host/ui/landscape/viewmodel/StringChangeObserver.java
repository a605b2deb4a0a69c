/*
 * Forwards each observed string, possibly null, to LandscapeOrganizerViewModel.selectLandscape
 * together with the model, so every value change triggers a landscape selection.
 */
package yo.host.ui.landscape.viewmodel;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

class StringChangeObserver implements Observer<String> {

    StringChangeObserver(LandscapeOrganizerViewModel model) {
        this.model = model;
    }

    @Override
    public void onChanged(@Nullable String value) {
        LandscapeOrganizerViewModel.selectLandscape(model, value);
    }

    final LandscapeOrganizerViewModel model;
}
