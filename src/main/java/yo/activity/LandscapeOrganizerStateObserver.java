/*
 * Observes a Boolean busy state and disables the weather controller while it is true, enabling it
 * again when it is false.
 */
package yo.activity;

import android.arch.lifecycle.Observer;

/**
 * The inline landscape organizer's busy state: the stage waits while it works.
 */
class LandscapeOrganizerStateObserver implements Observer<Boolean> {
    final MainFragment fragment;

    LandscapeOrganizerStateObserver(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean busy) {
        // Null values and a missing weather controller are ignored, and the null check also keeps
        // the unboxing in !busy from throwing.
        if (busy == null || fragment.getWeatherController() == null) return;
        fragment.getWeatherController().setEnabled(!busy);
    }
}
