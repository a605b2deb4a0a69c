/*
 * Holds the HUD's inspector folder together with the inspector and temperature indicator it was
 * built from. All three getters return null until createFolder runs.
 */
package main.app.phone;

import app.ui.location.HudScreenBase;
import yo.lib.yogl.ui.TemperatureIndicator;
import yo.lib.yogl.ui.inspector.InspectorFolder;
import yo.lib.yogl.ui.inspector.Inspector;

/**
 * The inspector of the HUD: the temperature indicator that folds out into the full
 * inspector. The folder is made by the screen's first layout.
 */
public class HudCompass {

    private InspectorFolder folder;
    private Inspector inspector;
    private TemperatureIndicator temperatureIndicator;

    public HudCompass(HudScreenBase screen) {
    }

    public InspectorFolder createFolder(Inspector inspector, TemperatureIndicator indicator) {
        // Each call makes a new folder from the given pair and returns it, and getFolder then
        // returns this newest folder.
        this.inspector = inspector;
        this.temperatureIndicator = indicator;
        this.folder = new InspectorFolder(inspector, indicator);
        return this.folder;
    }

    public InspectorFolder getFolder() {
        return this.folder;
    }

    public Inspector getInspector() {
        return this.inspector;
    }

    public TemperatureIndicator getTemperatureIndicator() {
        return this.temperatureIndicator;
    }

    public void dispose() {
        // The folder is nulled after disposal so a second dispose does nothing; the inspector and
        // indicator references are kept.
        if (this.folder != null) {
            this.folder.dispose();
            this.folder = null;
        }
    }
}
