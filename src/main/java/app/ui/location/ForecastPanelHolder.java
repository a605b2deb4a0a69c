/*
 * Creates and tears down the forecast panel and keeps it tied to app state through three
 * listeners. They watch changes to the location's moment model, changes to the panel's own moment,
 * and trial state changes, which lead to a refresh of the panel's limited day count.
 * getOrCreatePanel builds the panel lazily, and disposePanel removes all three subscriptions
 * before disposing the panel.
 */
package app.ui.location;

import app.MainAppController;
import app.main.model.LocationHolder;
import app.runtime.event.EventListener;
import yo.host.AppHost;
import yo.host.startup.TrialManager;
import yo.lib.yogl.ui.forecastPanel.ForecastPanel;

public class ForecastPanelHolder {
    ForecastPanel panel;
    private EventListener locationListener = new LocationChangeListener(this);
    private EventListener momentListener = new ForecastMomentListener(this);
    private EventListener threadListener = new ForecastThreadListener(this);
    /**
     * True until createPanel has finished wiring, so the moment listener ignores the initial copy
     * of the model's moment into the panel.
     */
    boolean suppressEvents = true;
    MainAppController app;

    public ForecastPanelHolder(MainAppController app) {
        this.app = app;
    }

    /**
     * -1 is passed when the trial is not locked; otherwise the panel gets the number of trial days
     * left.
     */
    final void updateLimitedDayCount() {
        TrialManager trialstuff = AppHost.getInstance().getModel().getTrialManager();
        int limitedDayCount = -1;
        if (trialstuff.isLocked()) {
            limitedDayCount = trialstuff.getTrialDaysLeft();
        }

        this.panel.setLimitedDayCount(limitedDayCount);
    }

    /**
     * The panel's moment listener is added before the model's moment is copied into the panel.
     * That copy happens while suppressEvents is still true, so it is not written back to the
     * model.
     */
    private ForecastPanel createPanel() {
        float scale = this.app.getStageHolder().getContainer().getKeyHandler().scale;
        LocationHolder locationHolder = this.app.getLocationHolder();
        locationHolder.getMomentModel().moment.onChange.add(this.locationListener);
        this.panel = new ForecastPanel(locationHolder.getLocation());
        this.panel.setAutoSwipeToSelection(true);
        this.panel.getMoment().onChange.add(this.momentListener);
        this.panel.getMoment().setMoment(locationHolder.getMomentModel().moment);
        // The side margin is 20 scaled units, for example 40 at scale 2.
        this.panel.sideMargin = (int) (scale * 20.0F);
        this.suppressEvents = false;
        // This needs this.panel, which was assigned above; getOrCreatePanel then stores the same
        // object again.
        this.updateLimitedDayCount();
        AppHost.getInstance().getModel().getTrialManager().onStateChange.add(this.threadListener);
        return this.panel;
    }

    public ForecastPanel getPanel() {
        return this.panel;
    }

    public ForecastPanel getOrCreatePanel() {
        if (this.panel == null) {
            this.panel = this.createPanel();
        }

        return this.panel;
    }

    /**
     * Does nothing when no panel exists; afterwards getOrCreatePanel builds a new panel.
     */
    public void disposePanel() {
        if (this.panel != null) {
            AppHost.getInstance().getModel().getTrialManager().onStateChange.remove(this.threadListener);
            this.app.getLocationHolder().getMomentModel().moment.onChange.remove(this.locationListener);
            this.panel.getMoment().onChange.remove(this.momentListener);
            this.panel.dispose();
            this.panel = null;
        }
    }
}
