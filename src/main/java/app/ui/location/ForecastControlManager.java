/*
 * Builds and owns the forecast navigation bar and the pieces attached to it: a touch controller
 * whose view fills the bar, a timeline control and a debug dialog. createBar wires them in a fixed
 * order. getOrCreateBar calls createBar only while no bar is stored, and disposeControls releases
 * the dependants.
 */
package app.ui.location;

import app.MainAppController;
import yo.activity.DebugDialog;

public class ForecastControlManager {
    private ForecastNavigationBar navBar;
    private ForecastTouchController panelHolder;
    private TimelineControl timelineControl;
    private DebugDialog debugDialog;
    public int offsetSteps = 14;
    private MainAppController context;

    public ForecastControlManager(MainAppController context) {
        this.context = context;
    }

    /**
     * The bar is initialised before the touch controller is built against it, and the controller's
     * view becomes the bar's content before the timeline and debug dialog are created. The
     * timeline and dialog receive this manager, and the dialog is shown at once. Each call builds
     * a fresh set of dependants and replaces the stored references.
     */
    public ForecastNavigationBar createBar() {
        ForecastNavigationBar bar = new ForecastNavigationBar(this.context);
        bar.init();
        this.navBar = bar;
        this.panelHolder = new ForecastTouchController(this.context, bar);
        bar.setContent(this.panelHolder.getView());
        this.timelineControl = new TimelineControl(this);
        this.timelineControl.init();
        this.debugDialog = new DebugDialog(this);
        this.debugDialog.show();
        return bar;
    }

    /**
     * Each dependant is disposed only if it was created; the bar itself is not disposed here and
     * none of the fields are cleared.
     */
    public void disposeControls() {
        if (this.panelHolder != null) {
            this.panelHolder.dispose();
        }

        if (this.timelineControl != null) {
            this.timelineControl.dispose();
        }

        if (this.debugDialog != null) {
            this.debugDialog.dispose();
        }

    }

    public MainAppController getContext() {
        return this.context;
    }

    public TimelineControl getTimelineControl() {
        return this.timelineControl;
    }

    public ForecastTouchController getPanelHolder() {
        return this.panelHolder;
    }

    public ForecastNavigationBar getBar() {
        return this.navBar;
    }

    public ForecastNavigationBar getOrCreateBar() {
        if (this.navBar == null) {
            this.navBar = this.createBar();
        }

        return this.navBar;
    }
}
