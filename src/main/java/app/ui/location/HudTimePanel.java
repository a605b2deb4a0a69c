/*
 * Creates, once, a clock bound to the location's moment and disposes it on request.
 */
package app.ui.location;

import yo.lib.yogl.ui.TimeIndicator;

/**
 * The clock of the HUD showing the location's moment, made on first use.
 */
public class HudTimePanel {

    private final HudScreenBase screen;
    private TimeIndicator timeIndicator;

    public HudTimePanel(HudScreenBase screen) {
        this.screen = screen;
    }

    public TimeIndicator getTimeIndicator() {
        if (this.timeIndicator == null) {
            // The indicator keeps the moment object current at creation.
            this.timeIndicator = new TimeIndicator(this.screen.getLocationHolder().getMomentModel().moment);
        }
        return this.timeIndicator;
    }

    public void dispose() {
        if (this.timeIndicator != null) {
            this.timeIndicator.dispose();
            this.timeIndicator = null;
        }
    }
}
