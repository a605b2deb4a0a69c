/*
 * Event listener for NewLandscapeFragment that treats every incoming event as a thumbnail-changed
 * event and reads its category index and landscape item.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.thumbs.LandscapeThumbnailLoader;

class LandscapeSelectListener implements EventListener {

    final NewLandscapeFragment fragment;

    LandscapeSelectListener(NewLandscapeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        // Any other event type reaching here makes this cast throw ClassCastException.
        LandscapeThumbnailLoader.ThumbChangedEvent e = (LandscapeThumbnailLoader.ThumbChangedEvent)event;
        int categoryIndex = e.index;
        LandscapeItem item = e.item;
    }
}
