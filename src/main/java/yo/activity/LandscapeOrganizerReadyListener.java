/*
 * When the ready event fires, finds the child fragment in the landscape organizer container and
 * hands it to a new OrganizerViewModelCallback.
 */
package yo.activity;

import android.support.v4.app.Fragment;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The inline landscape organizer is ready: the fragment follows its results.
 */
class LandscapeOrganizerReadyListener implements EventListener {
    final MainFragment fragment;

    LandscapeOrganizerReadyListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        Fragment organizer = fragment.getChildFragmentManager().findFragmentById(yo.app.R.id.landscape_organizer_container);
        // The lookup returns null when the container holds no fragment yet, and then nothing is
        // wired.
        if (organizer != null) {
            new OrganizerViewModelCallback(fragment).onValue(organizer);
        }
    }
}
