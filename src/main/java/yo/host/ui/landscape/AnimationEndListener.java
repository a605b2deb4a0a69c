/*
 * Runs an optional callback when an event arrives; SpeedDialFragment attaches it to the end events
 * of the pulsing speed-dial animation.
 */
package yo.host.ui.landscape;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class AnimationEndListener implements EventListener {
    final SpeedDialFragment fragment;
    final Runnable onEnd;

    AnimationEndListener(SpeedDialFragment fragment, Runnable onEnd) {
        this.fragment = fragment;
        this.onEnd = onEnd;
    }

    @Override
    public void onEvent(Event event) {
        // A null callback is allowed and turns the event into a no-op.
        if (onEnd != null) onEnd.run();
    }
}
