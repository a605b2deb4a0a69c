/*
 * List predicate that accepts a TilePeriod whose selected flag is true, reading the element
 * through getItem.
 */
package yo.radar;

import app.collections.ListUtils;
import yo.radar.overlay.TilePeriod;

class SelectedFrameCondition extends ListUtils.ItemPredicate<TilePeriod> {
    final RadarFragment fragment;

    SelectedFrameCondition(RadarFragment f) {
        fragment = f;
    }

    @Override
    protected boolean condition() {
        return getItem().selected;
    }
}
