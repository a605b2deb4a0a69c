/*
 * Maps the category resource's state onto the model's view mode: loading switches it on, an error
 * sets auto, and any other state, such as loaded data, switches it off.
 */
package yo.host.ui.landscape.viewmodel;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import java.util.List;

import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.repository.Resource;
import yo.host.ui.landscape.viewmodel.data2.ViewMode;

class ResourceStateObserver implements Observer<Resource<List<LandscapeCategory>>> {

    ResourceStateObserver(LandscapeOrganizerViewModel model) {
        this.model = model;
    }

    @Override
    public void onChanged(@Nullable Resource<List<LandscapeCategory>> resource) {
        ViewMode viewMode;
        // Loading is tested before error, so a resource reporting both counts as loading.
        if (resource.isLoading()) {
            viewMode = ViewMode.createOn();
        } else if (resource.isError()) {
            viewMode = ViewMode.createAuto();
        } else {
            viewMode = ViewMode.createOff();
        }
        model.viewMode.setValue(viewMode);
    }

    final LandscapeOrganizerViewModel model;
}
