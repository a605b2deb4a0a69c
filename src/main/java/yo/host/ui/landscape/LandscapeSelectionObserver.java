/*
 * Observer that passes each emitted selection to the activity's handleSelection, which writes it
 * into a result intent and finishes the activity.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data.LandscapeIntentData;

class LandscapeSelectionObserver implements Observer<LandscapeIntentData> {
    final ViewModelFragmentCallback callback;

    LandscapeSelectionObserver(ViewModelFragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged(@Nullable LandscapeIntentData data) {
        callback.activity.handleSelection(data);
    }
}
