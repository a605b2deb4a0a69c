/*
 * Request that reads one rendered tile from the factory's global cache by submitting a FetchTask
 * to its executor.
 */
package yo.radar.cache;

import yo.radar.data.model.RenderedTile;

class FetchRequest extends AbstractRequest<RenderedTile> {

    final RequestFactory factory;

    FetchRequest(RequestFactory factory) {
        this.factory = factory;
    }

    @Override
    public void execute() {
        getExecutor().execute(new FetchTask(FetchRequest.this));
    }

}
