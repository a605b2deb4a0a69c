/*
 * Builds the time bar on first request and keeps its moment and the location's moment equal in
 * both directions. Each side's onChange listener copies into the other, and the suppressEvents
 * flag stops the copy's own change event from copying straight back. dispose removes both
 * listeners before the bar.
 */
package app.ui.location;

import app.MainAppController;
import app.runtime.event.EventListener;
import rs.lib.time.Moment;
import yo.lib.yogl.ui.timeBar.TimeBar;

/**
 * The time bar of the HUD: the hours of the location's day, made on first use. Its moment and the
 * location's follow each other; a copy made by one side is not written back.
 */
public class HudForecastPanel {

    private final MainAppController controller;
    private TimeBar timeBar;
    /**
     * True only while copy() is writing, so the change event raised by that write returns early
     * instead of echoing back.
     */
    private boolean suppressEvents;
    private final EventListener locationListener = e -> copy(locationMoment(), this.timeBar.getMoment());
    private final EventListener barListener = e -> copy(this.timeBar.getMoment(), locationMoment());

    public HudForecastPanel(MainAppController controller) {
        this.controller = controller;
    }

    private Moment locationMoment() {
        return this.controller.getLocationHolder().getMomentModel().moment;
    }

    private void copy(Moment from, Moment to) {
        if (this.suppressEvents) {
            return;
        }
        // Without the flag around setMoment, each copy would trigger the opposite listener and
        // bounce between the moments.
        this.suppressEvents = true;
        to.setMoment(from);
        this.suppressEvents = false;
    }

    public TimeBar getTimeBar() {
        if (this.timeBar == null) {
            this.timeBar = new TimeBar(this.controller.getLocationHolder().getLocation(), this.controller.getLocationHolder().getMomentModel());
            // Listeners are added only once the bar exists, since both read timeBar.
            locationMoment().onChange.add(this.locationListener);
            this.timeBar.getMoment().onChange.add(this.barListener);
            // One manual call starts the bar at the location's current moment.
            this.locationListener.onEvent(null);
        }
        return this.timeBar;
    }

    public void dispose() {
        if (this.timeBar != null) {
            // Removes the same listener instances that getTimeBar added.
            locationMoment().onChange.remove(this.locationListener);
            this.timeBar.getMoment().onChange.remove(this.barListener);
            this.timeBar.dispose();
            this.timeBar = null;
        }
    }
}
