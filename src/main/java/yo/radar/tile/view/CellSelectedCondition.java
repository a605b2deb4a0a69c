/*
 * Predicate for ListUtils.findIndex that matches a TimeCell whose selected flag is set;
 * TimeLineSeekBar uses it to find the pivot cell.
 */
package yo.radar.tile.view;

import app.collections.ListUtils;

class CellSelectedCondition extends ListUtils.ItemPredicate<TimeCell> {
    final TimeLineSeekBar owner;

    CellSelectedCondition(TimeLineSeekBar owner) {
        this.owner = owner;
    }

    @Override
    protected boolean condition() {
        return item.selected;
    }
}
