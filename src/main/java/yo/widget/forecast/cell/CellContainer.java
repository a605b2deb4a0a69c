/*
 * Composes a widget layout from child cells. Each getRemoteViews call clears the forecast row,
 * time bar and additional row, then adds every child's RemoteViews in insertion order. Children
 * accumulate through addCell and addTimeBarCell until clearCells, while the additional cell and
 * time-bar visibility come from their setters.
 */
package yo.widget.forecast.cell;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.RemoteViews;

import app.runtime.App;
import app.runtime.AppLog;

import java.util.ArrayList;
import java.util.List;

import yo.app.R;

public class CellContainer extends BaseCell {

    /**
     * Both lists are emptied by clearCells; the additional cell is kept until replaced.
     */
    private List<BaseCell> cells = new ArrayList<>();
    private List<BaseCell> timeBarCells = new ArrayList<>();
    private @LayoutRes int layout2;
    private boolean timeBarVisible;
    private BaseCell additionalCell;

    public CellContainer() {
        context = App.getInstance().getContext();
    }

    @Override
    public RemoteViews getRemoteViews() {
        long t = System.currentTimeMillis();
        // Uses layout2 from the overridden setLayout, so setLayout must be called before
        // rendering.
        RemoteViews rv = new RemoteViews(context.getPackageName(), layout2);

        // Clearing first keeps child views from stacking on whatever the inflated layout already
        // holds.
        rv.removeAllViews(R.id.forecast_row1);
        rv.removeAllViews(R.id.timeBar_row);
        rv.removeAllViews(R.id.additional_row);

        AppLog.infoFormat("ForecastContainerView", "getRemoteViews: dayCellCount=%d", cells.size());
        for (int i=0;i < cells.size(); i++) {
            BaseCell cell = cells.get(i);
            rv.addView(R.id.forecast_row1, cell.getRemoteViews());
        }

        // Time-bar visibility is set by the flag alone, whether or not any time-bar cells exist.
        rv.setViewVisibility(R.id.timeBar_row, timeBarVisible ? View.VISIBLE : View.GONE);
        for (int i=0;i < timeBarCells.size(); i++) {
            BaseCell cell = timeBarCells.get(i);
            rv.addView(R.id.timeBar_row, cell.getRemoteViews());
        }

        // The additional row is shown only when a cell was set, and is hidden otherwise.
        boolean additionalCellVisible = additionalCell != null;
        rv.setViewVisibility(R.id.additional_row, additionalCellVisible ? View.VISIBLE : View.GONE);
        if (additionalCellVisible) rv.addView(R.id.additional_row, additionalCell.getRemoteViews());

        if (AppLog.debugEnabled) {
            long dt = System.currentTimeMillis() - t;
            AppLog.infoFormat("ForecastContainerView", "getRemoteViews: day cells finished in %d ms", dt);
        }

        if (AppLog.debugEnabled) {
            long dt = System.currentTimeMillis() - t;
            AppLog.infoFormat("ForecastContainerView", "getRemoteViews: finished in %d ms", dt);
        }

        return rv;
    }

    public void addCell(BaseCell cell) {
        cells.add(cell);
    }

    public void addTimeBarCell(BaseCell cell) {
        timeBarCells.add(cell);
    }

    public void clearCells() {
        cells.clear();
        timeBarCells.clear();
    }

    public void setAdditionalCell(BaseCell additionalCell) {
        this.additionalCell = additionalCell;
    }

    public void setTimeBarVisible(boolean timeBarVisible) {
        this.timeBarVisible = timeBarVisible;
    }

    /**
     * Stores into layout2 instead of BaseCell's layout field.
     */
    @Override
    public void setLayout(int layout) {
        layout2 = layout;
    }
}
