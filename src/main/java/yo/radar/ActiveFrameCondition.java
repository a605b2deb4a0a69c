/*
 * List predicate that accepts a TilePeriod only when its selected flag is true, reading the
 * current element from the inherited item field.
 */
package yo.radar;

import app.collections.ListUtils;
import yo.radar.overlay.TilePeriod;

class ActiveFrameCondition extends ListUtils.ItemPredicate<TilePeriod> {
    final RadarFragment fragment;

    ActiveFrameCondition(RadarFragment f) {
        fragment = f;
    }

    @Override
    protected boolean condition() {
        return item.selected;
    }
}
