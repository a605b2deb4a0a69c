/*
 * Per-element list action that turns each TilePeriod into a TimeCell and appends it to a list
 * supplied by the caller. The selected period is shown with the given label. Every other period
 * shows its time converted from GMT to the location's time zone. Cell positions run evenly from 0
 * to 1 across the points list.
 */
package yo.radar;

import app.collections.ListUtils;
import rs.lib.time.TimeUtil;
import yo.radar.overlay.TilePeriod;
import yo.radar.tile.view.TimeCell;
import yo.radar.tile.view.TimeLineSeekBar;

import java.util.ArrayList;
import java.util.List;

class CellBuildTask extends ListUtils.ItemAction<TilePeriod> {
    private final RadarFragment fragment;
    private final String label;
    private final List points;
    private final ArrayList cells;

    CellBuildTask(RadarFragment f, String label, List points, ArrayList cells) {
        this.fragment = f;
        this.label = label;
        this.points = points;
        this.cells = cells;
    }

    @Override
    public void run() {
        String text = item.selected
                ? label
                : TimeLineSeekBar.formatTime(TimeUtil.gmtToLocal(item.getTime(), fragment.location.getInfo().getTimeZone()));
        // With 5 points, index 2 gives 2/4 = 0.5. With a single point the cell is placed at 0.
        float pos = points.size() > 1 ? (float)index / (float)(points.size() - 1) : 0f;
        // The cell stores the period's raw GMT time, while the text uses the local time.
        cells.add(new TimeCell(text, item.selected, item.getTime(), pos));
    }
}
