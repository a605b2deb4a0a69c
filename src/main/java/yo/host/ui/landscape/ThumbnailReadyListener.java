/*
 * Refreshes one cell when a landscape thumbnail is ready. It looks up the list stored under the
 * item's id in the fragment's categoryLists and tells that list's adapter that the event's index
 * changed. A missing list is only logged.
 */
package yo.host.ui.landscape;

import android.support.v7.widget.RecyclerView;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.ui.landscape.thumbs.LandscapeThumbnailLoader;

class ThumbnailReadyListener implements EventListener {
    final LandscapeOrganizerFragment fragment;

    ThumbnailReadyListener(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event e) {
        // The cast assumes only ThumbChangedEvent reaches this listener; any other event type
        // throws ClassCastException.
        LandscapeThumbnailLoader.ThumbChangedEvent event = (LandscapeThumbnailLoader.ThumbChangedEvent) e;
        int position = event.index;
        LandscapeItem item = event.item;
        RecyclerView section = fragment.categoryLists.get(item.id);
        if (section == null) {
            AppLog.infoFormat("LandscapeOrganizerFragment", "onThumbnailReady: list NOT found for %s", item.id);
        } else {
            section.getAdapter().notifyItemChanged(position);
        }
    }
}
