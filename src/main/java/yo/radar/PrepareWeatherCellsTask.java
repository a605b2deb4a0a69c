/*
 * Result task whose run step builds the fragment's weather cells from the items given at
 * construction.
 */
package yo.radar;

import app.task.composite.ResultTask;

import java.util.List;

import yo.radar.util.DebugLog;

class PrepareWeatherCellsTask extends ResultTask<Object> {
    private final RadarFragment fragment;
    private final List items;

    PrepareWeatherCellsTask(RadarFragment f, List items) {
        fragment = f;
        this.items = items;
    }

    @Override
    protected void doRun() {
        DebugLog.verbose("Task", "prepareWeatherCellsData: doRun");
        // The destroyed flag is checked when the task runs, because the fragment may be gone by
        // then.
        if (fragment.isDestroyed) return;
        fragment.buildWeatherCells(items);
    }
}
