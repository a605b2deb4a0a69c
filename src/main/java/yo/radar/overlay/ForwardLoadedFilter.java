/*
 * A list predicate over time steps. It looks up the overlay of the tested item, the field
 * inherited from ListUtils.ItemPredicate, by the controller's moment key. It matches when that
 * overlay exists and its cache is not empty, so a step with no overlay never matches.
 */
package yo.radar.overlay;

import app.collections.ListUtils;

/**
 * Matches a moment whose overlay still waits for its tiles (used searching forward, then from the start).
 */
class ForwardLoadedFilter extends ListUtils.ItemPredicate<TilePeriod> {
    final TileOverlayController controller;

    ForwardLoadedFilter(TileOverlayController controller) {
        this.controller = controller;
    }

    @Override
    protected boolean condition() {
        TileOverlayWrapper wrapper = controller.overlays.get(TileOverlayController.getMomentKey(item));
        return wrapper != null && !wrapper.isCacheEmpty();
    }
}
