/*
 * Forwards app-state change events to a ForegroundLocationInfoDownloader, reading the background
 * flag from the app host when the event arrives and calling onBackground or onForeground to match;
 * the event object itself is not read.
 */
package yo.host.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.AppHost;

class BackgroundStateListener implements EventListener {
    final ForegroundLocationInfoDownloader downloader;

    BackgroundStateListener(ForegroundLocationInfoDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onEvent(Event e) {
        boolean background = AppHost.getInstance().getAppState().isInBackground();
        if (background) {
            this.downloader.onBackground();
        } else {
            this.downloader.onForeground();
        }
    }
}
