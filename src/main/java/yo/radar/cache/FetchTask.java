/*
 * Worker step of a FetchRequest: stores the cached tile, counting a null tile as failure, then
 * passes completion to the factory's handler.
 */
package yo.radar.cache;

import yo.radar.data.model.RenderedTile;

class FetchTask implements Runnable {

    final FetchRequest request;

    FetchTask(FetchRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        final RenderedTile data = request.factory.cache.getTile();
        request.setData(data);
        request.setSuccess(data != null);
        request.setFinished(true);
        // The factory's handler must be set by now; listeners then run on the handler's thread,
        // not on this worker.
        request.factory.handler.post(new FinishTask(FetchTask.this));
    }

}
