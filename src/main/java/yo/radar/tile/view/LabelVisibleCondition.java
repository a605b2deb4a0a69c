/*
 * Predicate that matches a timeline Label backed by a selected TimeCell; labels without a cell,
 * such as intermediate ones, never match.
 */
package yo.radar.tile.view;

import app.collections.ListUtils;

class LabelVisibleCondition extends ListUtils.ItemPredicate<TimeLineSeekBar.Label> {
    final TimeLineSeekBar owner;

    LabelVisibleCondition(TimeLineSeekBar owner) {
        this.owner = owner;
    }

    @Override
    protected boolean condition() {
        return item.cell != null && item.cell.selected;
    }
}
