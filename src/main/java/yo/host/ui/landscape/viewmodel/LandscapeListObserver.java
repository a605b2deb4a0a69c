/*
 * Observes the category list and asks the model to rebuild its items on every change; the list
 * itself, null included, is ignored, since refreshItems takes no arguments.
 */
package yo.host.ui.landscape.viewmodel;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import java.util.List;

import yo.host.ui.landscape.LandscapeCategory;

class LandscapeListObserver implements Observer<List<LandscapeCategory>> {

    LandscapeListObserver(LandscapeOrganizerViewModel model) {
        this.model = model;
    }

    @Override
    public void onChanged(@Nullable List<LandscapeCategory> categories) {
        model.refreshItems();
    }

    final LandscapeOrganizerViewModel model;
}
