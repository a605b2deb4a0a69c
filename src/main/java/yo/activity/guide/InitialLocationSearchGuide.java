/*
 * Watches the location manager until a fixed home id exists. doStart finishes at once if a home is
 * already fixed; otherwise it subscribes to location changes and posts the creation of a button
 * controller to the GL thread. A search timer is restarted on resume while no home is fixed and
 * stopped on stop. doFinish undoes the subscription, the timer and the button controller.
 */
package yo.activity.guide;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import rs.lib.util.Timer;
import scene.app.ui.location.LocationControl;
import yo.host.AppHost;
import yo.lib.model.location.LocationManager;

/**
 * Guide that runs until a fixed home location is selected.
 */
public class InitialLocationSearchGuide extends GuideBase {

    /**
     * Cleared by LocationButtonListener after the first action, once it has detached from the
     * control.
     */
    LocationControl locationControl;
    private final EventListener timerListener = new DeferredCreateListener(this);
    /**
     * Subscribed to the location manager's onChange in doStart and removed in doFinish.
     */
    private EventListener locationChangeListener = new HomeIdListener(this);
    EventListener locationButtonListener = new LocationButtonListener(this);
    private Timer searchTimer;


    public InitialLocationSearchGuide(GuideManager guideManager) {
        super(guideManager);
        searchTimer = new Timer(5000, 1);
        searchTimer.dispatcher.add(timerListener);
    }

    final void onHomeSelected() {
        AppLog.debug("InitialLocaitonSearchGuide.onHomeSelected()");
        finish();
    }

    @Override
    protected void doDispose() {
    }

    @Override
    protected void doFinish() {
        AppHost.getInstance().getModel().getLocationManager().onChange.removeListener(this.locationChangeListener);
        if (searchTimer.isRunning()) {
            searchTimer.stop();
        }
        // Removal is posted to the GL thread, just as doStart posts the creation.
        getHost().glThread.post(new ButtonControllerRemover(this));
    }

    @Override
    protected void doStop() {
        searchTimer.stop();
    }

    @Override
    protected void doResume() {
        LocationManager manager = AppHost.getInstance().getModel().getLocationManager();
        // The timer is only restarted while no home is fixed; once one exists, resuming leaves it
        // stopped.
        if (manager.getFixedHomeId() == null) {
            searchTimer.cancel();
            searchTimer.start();
        }
    }

    @Override
    protected void doStart() {
        LocationManager manager = AppHost.getInstance().getModel().getLocationManager();
        // Returning here skips both the change subscription and the button controller.
        if (manager.getFixedHomeId() != null) {
            AppLog.warn("InitialLocationSearchGuide.doStart(), homeId is already selected");
            finish();
            return;
        }
        manager.onChange.add(this.locationChangeListener);
        getHost().glThread.post(new ButtonControllerCreator((this)));
    }
}
