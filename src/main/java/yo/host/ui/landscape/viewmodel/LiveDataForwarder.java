/*
 * Observer that copies each landscape name, null included, into the mediator live data given at
 * construction, so that live data's observers receive every value from whatever source this
 * observes.
 */
package yo.host.ui.landscape.viewmodel;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data.LandscapeName;

class LiveDataForwarder implements Observer<LandscapeName> {

    LiveDataForwarder(LandscapeOrganizerViewModel model, MediatorLiveData liveData) {
        this.model = model;
        this.liveData = liveData;
    }

    @Override
    public void onChanged(@Nullable LandscapeName landscapeName) {
        liveData.setValue(landscapeName);
    }

    final LandscapeOrganizerViewModel model;
    final MediatorLiveData liveData;
}
