/*
 * Flags the stage for redraw only while the host fragment is not yet loaded, and does nothing once
 * it is.
 */
package yo.activity;

class StageRefreshTask implements Runnable {
    final MainFragment host;

    StageRefreshTask(MainFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (this.host.isLoaded()) {
            return;
        }
        this.host.getGlController().getStageHolder().getStage().redrawNeeded = true;
    }
}
