package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.storage.SettingsPrefs;

/**
 * Clears the pending new-landscapes flag when a landscape guide finishes, unless that guide was
 * cancelled.
 */
class LandscapeNotificationListener implements EventListener {
    final GuideManager manager;

    final LandscapeGuide landscapeGuide;

    LandscapeNotificationListener(GuideManager manager, LandscapeGuide landscapeGuide) {
        this.manager = manager;
        this.landscapeGuide = landscapeGuide;
    }

    @Override
    public void onEvent(Event e) {
        // a cancelled guide leaves the notification pending
        if (landscapeGuide.isCancelled()) {
            return;
        }
        // Writing false means startFirstGuide will not show this guide again on a later launch.
        SettingsPrefs.setBoolean("new_landscapes_notification_pending", false);
    }
}
