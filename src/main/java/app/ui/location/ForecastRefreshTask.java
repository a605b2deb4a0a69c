/*
 * Runnable posted by the trial state listener so that the forecast panel's limited day count is
 * recomputed on the GL thread.
 */
package app.ui.location;

class ForecastRefreshTask implements Runnable {
    final ForecastThreadListener listener;

    ForecastRefreshTask(ForecastThreadListener fl) {
        this.listener = fl;
    }

    @Override
    public void run() {
        this.listener.holder.updateLimitedDayCount();
    }
}
