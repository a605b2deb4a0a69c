/*
 * An event listener that posts a MenuUpdateRunnable to the fragment's UI thread on each event,
 * skipping the post when the fragment is detached.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The stage's landscape context changed (another landscape or location on the stage): the
 * overflow menu follows it.
 */
class LocationSelectListener implements EventListener {
    final MainFragment fragment;

    LocationSelectListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        if (fragment.getActivity() == null) return;
        // The menu is rebuilt on the main thread, where its views live.
        fragment.getActivity().runOnUiThread(new MenuUpdateRunnable(fragment));
    }
}
