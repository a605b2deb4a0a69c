/*
 * For each new landscape name, re-applies the repository's current categories while the model is
 * organizing, then looks up a pending landscape in the pending folder if none is set yet, and last
 * forwards the name to the mediator.
 */
package yo.host.ui.landscape.viewmodel;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import java.util.List;

import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.viewmodel.data.LandscapeName;

class OrganizerChangeObserver implements Observer<LandscapeName> {

    OrganizerChangeObserver(LandscapeOrganizerViewModel model, MediatorLiveData liveData) {
        this.model = model;
        this.liveData = liveData;
    }

    @Override
    public void onChanged(@Nullable LandscapeName landscapeName) {
        // categories are re-applied only while organizing
        if (model.organizing) {
            List<LandscapeCategory> categories = model.repository.getCategories().getValue();
            LandscapeOrganizerViewModel.applyCategories(model, categories);
        }

        // An already found pending landscape is kept, so the lookup repeats only while it has come
        // back null.
        if (model.pendingLandscape == null && model.pendingFolder != null) {
            model.pendingLandscape = model.repository.findItemInCategory(landscapeName.name, model.pendingFolder);
        }
        // Forwarding last means observers see categories and pending landscape already updated.
        liveData.setValue(landscapeName);
    }

    final LandscapeOrganizerViewModel model;
    final MediatorLiveData liveData;
}
