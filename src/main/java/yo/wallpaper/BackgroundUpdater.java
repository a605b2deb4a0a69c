/*
 * Keeps a moment-model listener subscribed to the controller's moment model while listening is on,
 * so each moment change refreshes the model's background.
 */
package yo.wallpaper;

import app.runtime.event.EventListener;
import yo.lib.model.location.moment.MomentModel;

public class BackgroundUpdater {

    private EventListener listener = new MomentModelListener(this);
    
    private boolean active = false;
    WallpaperController controller;

    public BackgroundUpdater(WallpaperController contoller) {
        this.controller = contoller;
    }

    public void stopListening() {
        setListening(false);
    }

    public void setListening(boolean on) {
        // A call that repeats the current state returns early, so repeated calls never add the
        // listener twice or remove it when it is absent.
        if (active == on) {
            return;
        }
        active = on;
        MomentModel momentModel = controller.getModel().getLocationModel().getMomentModel();
        if (!on) {
            momentModel.onChange.remove(listener);
            return;
        }
        momentModel.onChange.add(listener);
    }
}
