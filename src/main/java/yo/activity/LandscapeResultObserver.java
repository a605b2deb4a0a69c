/*
 * Observes landscape intent data and hands each non-null value to
 * MainFragment.dispatchLandscapeResult.
 */
package yo.activity;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data.LandscapeIntentData;

/**
 * The inline landscape organizer closed with a result.
 */
class LandscapeResultObserver implements Observer<LandscapeIntentData> {
    final MainFragment fragment;

    LandscapeResultObserver(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(LandscapeIntentData data) {
        // An observer can receive null, and a null result is dropped without dispatching.
        if (data == null) return;
        MainFragment.dispatchLandscapeResult(fragment, data);
    }
}
