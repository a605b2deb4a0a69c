/*
 * Relays every LandscapeName it is notified of, possibly null, to the MediatorLiveData passed in
 * through setValue, which runs on the main thread where LiveData calls observers, re-emitting the
 * value unchanged.
 */
package yo.host.ui.landscape.viewmodel;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data.LandscapeName;

class MediatorValueForwarder implements Observer<LandscapeName> {

    MediatorValueForwarder(LandscapeOrganizerViewModel model, MediatorLiveData liveData) {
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
