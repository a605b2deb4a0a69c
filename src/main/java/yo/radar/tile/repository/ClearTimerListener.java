/*
 * Event listener that TileCache registers on its expiry timer; each event empties the owning cache
 * through clearAll.
 */
package yo.radar.tile.repository;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ClearTimerListener implements EventListener
{
    final TileCache owner;

    ClearTimerListener(TileCache owner)
    {
        this.owner = owner;
    }

    @Override
    public void onEvent(Event event)
    {
        owner.clearAll();
    }
}
