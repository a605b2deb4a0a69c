package app.ui.location;

import app.MainAppController;
import app.display.DisplayContainer;
import app.main.model.LocationHolder;
import app.runtime.ui.control.HudReadConflict;
import app.ui.box.LayoutBox;
import main.app.phone.HudCompass;
import main.app.phone.bottom.BottomPanel;
import main.app.phone.progress.ProgressPanel;
import yo.lib.yogl.stage.YoStage;

/**
 * The screen of the main stage: the landscape view with the HUD over it (header, forecast, time
 * bar, inspector, buttons and panels). Subclasses build the widgets in createChildren, once the
 * screen is on the stage, and place them in doLayout; the HUD's bottom edge is published as the
 * read conflict for controls that change their look over it.
 */
public abstract class HudScreenBase extends LayoutBox {

    public final MainAppController controller;
    public YoStage yoStage;

    /** The landscape view, kept under the HUD. */
    public final HudView hudView = new HudView();
    /** A full-screen background under the HUD, laid out when it has a parent. */
    public final LayoutBox background = new LayoutBox();
    public final PanelHolder sideHolder = new PanelHolder();
    public final PanelHolder extraControl = new PanelHolder();
    public LayoutBox layoutBox;

    public HudHeader hud;
    public DisplayContainer contentContainer;
    public ForecastControlManager forecastControls;
    public ForecastPanelHolder forecastPanelHolder;
    public HudForecastPanel hudForecastPanel;
    public HudTimePanel hudTimePanel;
    public HudCompass hudCompass;
    public HudWeatherPanel hudWeatherPanel;
    public LiveButtonController liveButtonController;
    public HudFlagPanel hudFlagPanel;
    public HudDayPanel hudDayPanel;
    public HudAvatarPanel hudAvatarPanel;
    public HudExtraPanel hudExtraPanel;
    public BottomPanel bottomPanel;
    public ProgressPanel progressPanel;

    public float gap;
    public float margin;

    private final HudReadConflict hudReadConflict = new HudReadConflict();
    private boolean childrenCreated;

    /**
     * The landscape view of the screen, as large as the screen; it keeps the y under which the HUD
     * is disclosed.
     */
    public static class HudView extends LayoutBox {
        private int hudDisclosureY;

        public void setHudDisclosureY(int y) {
            this.hudDisclosureY = y;
        }

        /**
         * Lays the view out again after what it shows has changed.
         */
        public void refresh() {
            invalidate();
        }
    }

    /**
     * Holds an optional layout control that the screen stacks under the HUD.
     */
    public static class PanelHolder {
        private app.ui.control.LayoutControl control;

        public app.ui.control.LayoutControl getControl() {
            return this.control;
        }

        public void setControl(app.ui.control.LayoutControl control) {
            this.control = control;
        }
    }

    public HudScreenBase(MainAppController controller) {
        this.controller = controller;
        if (controller.getStageController() != null) {
            this.yoStage = controller.getStageController().getStage();
        }
    }

    public MainAppController getApp() {
        return this.controller;
    }

    public LocationHolder getLocationHolder() {
        return this.controller.getLocationHolder();
    }

    public HudHeader getHeader() {
        return this.hud;
    }

    public HudExtraPanel getExtraPanel() {
        return this.hudExtraPanel;
    }

    public HudCompass getCompass() {
        return this.hudCompass;
    }

    public HudForecastPanel getBottomBar() {
        return this.hudForecastPanel;
    }

    public ForecastControlManager getForecastControls() {
        return this.forecastControls;
    }

    /**
     * Where the HUD rests when it is slid away: 0 keeps it in place, a negative offset lifts it up
     * past its top panels.
     */
    public void setContentOffset(float offset) {
        this.hud.getSwipeController().setHiddenOffset(offset);
    }

    /**
     * Told by the HUD's swipe how far the HUD is shown, from 0 (hidden) to 1 (in place); screens
     * move the parts that slide with it.
     */
    public void setHudProgress(float progress) {
    }

    /**
     * Lays the screen out again after the options or the location changed.
     */
    public void refresh() {
        this.hudView.refresh();
        invalidate();
    }

    /**
     * Bottom edge of the HUD on the stage, -1 while it is hidden.
     */
    public HudReadConflict getHudReadConflict() {
        return this.hudReadConflict;
    }

    protected abstract void createChildren();

    @Override
    public void doStageAdded() {
        super.doStageAdded();
        if (!this.childrenCreated) {
            this.childrenCreated = true;
            createChildren();
        }
        invalidate();
    }

    @Override
    public void setSize(float width, float height) {
        if (getWidth() != width || getHeight() != height) {
            this.myWasResized = true;
        }
        super.setSize(width, height);
        this.hudView.setSize(width, height);
    }

    @Override
    protected void doValidate() {
        super.doValidate();
        if (this.hud != null) {
            this.hudReadConflict.setValue(this.hud.isHudShown() ? this.hud.getY() + this.hud.getHeight() : -1);
        }
    }
}
