/*
 * Event handler that hides the fragment's time badge and, only when the time control bar exists,
 * sets the play button's action state to 0.
 */
package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ActionStateResetListener implements EventListener {
    private final RadarFragment fragment;

    ActionStateResetListener(RadarFragment f) {
        fragment= f;
    }

    @Override
    public void onEvent(Event e) {
        fragment.hideTimeBadge();
        if (fragment.timeControlBar != null) fragment.playButton.setActionState(0);
    }
}
