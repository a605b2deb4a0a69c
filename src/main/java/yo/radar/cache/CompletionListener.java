/*
 * Forwards a tile request's completion signal to RequestManager.onRequestFinished, passing the
 * request's own success flag; the dispatched event itself is not read.
 */
package yo.radar.cache;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class CompletionListener implements EventListener {

    final RequestManager manager;
    final TileRequest request;

    CompletionListener(RequestManager manager, TileRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void onEvent(Event event) {
        manager.onRequestFinished(request.isSuccess(), request);
    }
}
