/*
 * Passes each import request emitted by the view model to the organizer fragment's dispatchAction
 * without inspecting or changing it.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data2.ImportRequest;

class ImportRequestObserver implements Observer<ImportRequest> {
    final LandscapeOrganizerFragment fragment;

    ImportRequestObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ImportRequest value) {
        fragment.dispatchAction(value);
    }
}
