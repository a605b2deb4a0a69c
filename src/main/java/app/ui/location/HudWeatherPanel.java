/*
 * Wraps a weather state view built from the location's moment model and places it across the
 * screen's width.
 */
package app.ui.location;

import yo.lib.yogl.ui.weather.WeatherStatePanel;

/**
 * The weather state of the HUD (sky, provider, update state), laid out full width under the
 * columns.
 */
public class HudWeatherPanel {

    public WeatherStatePanel view;
    private final HudScreenBase screen;

    public HudWeatherPanel(HudScreenBase screen) {
        this.screen = screen;
        this.view = new WeatherStatePanel(screen.getLocationHolder().getMomentModel());
    }

    public void layoutAt(float y) {
        this.view.setWidth(this.screen.getWidth());
        // Validated after the width is set so its size is measured at that width.
        this.view.validate();
        this.view.setX(0);
        // Floored to a whole pixel; y 120.6 becomes 120.
        this.view.setY((float) Math.floor(y));
    }

    public void dispose() {
        if (this.view != null) {
            this.view.dispose();
            this.view = null;
        }
    }
}
