package app.ui.location;

import app.MainAppController;
import yo.lib.yogl.ui.timeBar.TimeBar;

/**
 * The time bar of the HUD: the hours of the location's day, made on first use.
 */
public class HudForecastPanel {

    private final MainAppController controller;
    private TimeBar timeBar;

    public HudForecastPanel(MainAppController controller) {
        this.controller = controller;
    }

    public TimeBar getTimeBar() {
        if (this.timeBar == null) {
            this.timeBar = new TimeBar(this.controller.getLocationHolder().getLocation(), this.controller.getLocationHolder().getMomentModel());
        }
        return this.timeBar;
    }

    public void dispose() {
        if (this.timeBar != null) {
            this.timeBar.dispose();
            this.timeBar = null;
        }
    }
}
