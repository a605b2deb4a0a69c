/*
 * Lays out the main screen: the landscape view at full size, with the HUD widgets built once by a
 * subclass when the screen first joins a stage. The screen tracks stage size through a resize
 * listener added and removed with the stage. Validation attaches the landscape stage to the view
 * once available, and stores the HUD's bottom edge in the read conflict for the hint label and
 * other readers. A lazily built hint label over the live button carries tutorial and message text.
 */
package app.ui.location;

import app.MainAppController;
import app.display.DisplayContainer;
import app.display.Quad;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.main.model.LocationHolder;
import app.runtime.ui.control.ControlSkin;
import app.runtime.ui.control.HintLabel;
import app.runtime.ui.control.HudReadConflict;
import app.ui.box.LayoutBox;
import main.app.phone.HudCompass;
import main.app.phone.bottom.BottomPanel;
import lib.ui.control.Button;
import main.app.phone.progress.ProgressPanel;
import scene.app.ui.location.LocationPanel;
import yo.lib.yogl.stage.YoStage;

/**
 * The screen of the main stage: the landscape view with the HUD over it (header, forecast, time
 * bar, inspector, buttons and panels). Subclasses build the widgets in createChildren, once the
 * screen is on the stage, and place them in doLayout; the HUD's bottom edge is published as the
 * read conflict for controls that change their look over it.
 */
public abstract class HudScreenBase extends LayoutBox {

    public final MainAppController controller;
    /**
     * Null when the controller had no stage controller at construction; doValidate adds it to the
     * view once it has no parent.
     */
    public YoStage yoStage;

    /** The landscape view, kept under the HUD. */
    public final HudView hudView = new HudView();
    /** A full-screen background under the HUD, laid out when it has a parent. */
    public final LayoutBox background = new LayoutBox();
    public final PanelHolder sideHolder = new PanelHolder();
    public final PanelHolder extraControl = new PanelHolder();
    public LayoutBox layoutBox;

    /**
     * These widget fields are null until a subclass sets them in createChildren, so the getters
     * below return null before the screen is on a stage.
     */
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
    /** The panel with the location button, the title of the header's navigation bar. */
    public final LocationPanel locationPanel = new LocationPanel();

    /**
     * margin is read as the hint label's x when the label is created; later changes do not move
     * it.
     */
    public float gap;
    public float margin;

    /**
     * Set in doValidate from the header's position and mode.
     */
    private final HudReadConflict hudReadConflict = new HudReadConflict();
    private final HudUi ui = new HudUi();
    /**
     * Keeps createChildren to a single call even when the screen leaves and rejoins the stage.
     */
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

    /**
     * The guide's controls on the HUD. Its root control is a hint label laid over the live button:
     * its skin is lit while the tutorial is at the live step, and it shows the HUD's messages.
     */
    public static class HudUi {
        private HintLabel rootControl;
        private ControlSkin skin;

        /**
         * The hint label, null until the live step or a message needs it.
         */
        public HintLabel getRootControl() {
            return this.rootControl;
        }
    }

    public HudScreenBase(MainAppController controller) {
        this.controller = controller;
        // Without a stage controller yoStage stays null and doValidate skips attaching it.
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

    /**
     * The landscape view under the HUD, refreshed when the shown moment changes.
     */
    public HudView getOverlay() {
        return this.hudView;
    }

    /**
     * The container in the HUD that holds added controls, such as the debug panel.
     */
    public DisplayContainer getControlLayer() {
        return this.contentContainer;
    }

    /**
     * The object that owns the HUD's location button and makes controllers for it.
     */
    public LocationPanel getLocationButtonHost() {
        return this.locationPanel;
    }

    /**
     * The location screen is this screen: the HUD over the landscape.
     */
    public HudScreenBase getLocationScreen() {
        return this;
    }

    /**
     * The location panel the HUD shows.
     */
    public LocationPanel getPanel() {
        return this.locationPanel;
    }

    public HudUi getUi() {
        return this.ui;
    }

    /**
     * Tells whether the tutorial is at the live step: the hint over the live button takes the live
     * button's place and text, and its skin is lit while the step lasts.
     */
    public void setLiveStep(boolean live) {
        // The hint is built here if needed, so this needs hud and liveButtonController set.
        HintLabel hint = getOrCreateHint();
        Button liveButton = this.liveButtonController.getButton();
        // When leaving the step the hint keeps its last text and position; only its skin is
        // hidden.
        if (live && liveButton != null) {
            hint.setText(liveButton.getText());
            hint.setX(liveButton.getX());
            hint.setY(liveButton.getY());
        }
        // skin is set together with rootControl in getOrCreateHint, so it is never null here.
        this.ui.skin.setVisible(live);
        hint.invalidate();
    }

    /**
     * Shows a message on the HUD, in the hint over the live button.
     */
    public void showMessage(String text) {
        getOrCreateHint().setText(text);
    }

    private HintLabel getOrCreateHint() {
        // Built once and added to the header, so hud must already exist; it then slides with the
        // header.
        if (this.ui.rootControl == null) {
            HintLabel hint = new HintLabel();
            ControlSkin skin = new ControlSkin(new Quad());
            // The skin takes its colour and alpha from these named properties.
            skin.setColorProperty("backgroundColor");
            skin.setAlphaProperty("backgroundAlpha");
            skin.setVisible(false);
            hint.setDefaultSkin(skin);
            // It takes no touches, so a tap reaches the live button under it.
            hint.setEnabled(false);
            // Shares the screen's read conflict, so the hint sees the HUD bottom edge computed in
            // doValidate.
            hint.setHudReadConflict(this.hudReadConflict);
            hint.setX(this.margin);
            this.hud.addChild(hint);
            this.ui.skin = skin;
            this.ui.rootControl = hint;
        }
        return this.ui.rootControl;
    }

    public ForecastControlManager getForecastControls() {
        return this.forecastControls;
    }

    /**
     * Where the HUD rests when it is slid away: 0 keeps it in place, a negative offset lifts it up
     * past its top panels.
     */
    public void setContentOffset(float offset) {
        // A hidden HUD moves to the new offset at once; a shown one uses it on its next hide.
        this.hud.getSwipeController().setHiddenOffset(offset);
    }

    /**
     * Told by the HUD's swipe how far the HUD is shown, from 0 (hidden) to 1 (in place); screens
     * move the parts that slide with it.
     */
    public void setHudProgress(float progress) {
    }

    /**
     * Lays the screen out again after the options or the location changed; callers on another
     * thread hand the work to the stage's thread.
     */
    public void refresh() {
        // Both the view and the screen are laid out inside the same queued task.
        getThreadController().execute(new Runnable() {
            @Override
            public void run() {
                hudView.refresh();
                invalidate();
            }
        });
    }

    /**
     * Bottom edge of the HUD on the stage, -1 while it is hidden.
     */
    public HudReadConflict getHudReadConflict() {
        return this.hudReadConflict;
    }

    protected abstract void createChildren();

    /** The screen covers the stage and follows its size. */
    private final EventListener onStageResize = new EventListener() {
        @Override
        public void onEvent(Event e) {
            setSize(stage.getWidth(), stage.getHeight());
        }
    };

    @Override
    public void doStageAdded() {
        super.doStageAdded();
        // The listener is removed again in doStageRemoved, so repeated adds do not stack
        // listeners.
        stage.invalidator.add(this.onStageResize);
        // The screen matches the stage as soon as it is added, before any resize.
        setSize(stage.getWidth(), stage.getHeight());
        if (!this.childrenCreated) {
            this.childrenCreated = true;
            createChildren();
            // A subclass may leave forecastControls null, so the bar title is set only when one
            // exists.
            if (this.forecastControls != null) {
                this.forecastControls.getOrCreateBar().setTitle(this.locationPanel);
            }
        }
        invalidate();
    }

    @Override
    public void setSize(float width, float height) {
        // The flag is raised only on an actual size change, before the new size is applied.
        if (getWidth() != width || getHeight() != height) {
            this.myWasResized = true;
        }
        super.setSize(width, height);
        // The landscape view always takes the screen's full size.
        this.hudView.setSize(width, height);
    }

    @Override
    public void doStageRemoved() {
        // Removes the same listener instance added in doStageAdded.
        stage.invalidator.removeListener(this.onStageResize);
        super.doStageRemoved();
    }

    @Override
    protected void doValidate() {
        // The landscape stage, once the app hands it over, is shown in the landscape view.
        if (this.yoStage != null && this.yoStage.parent == null) {
            this.hudView.addChild(this.yoStage);
        }
        super.doValidate();
        if (this.hud != null) {
            // getY includes the swipe offset; a shown header at y -100 with height 300 gives 200,
            // and a hidden one gives -1.
            this.hudReadConflict.setValue(this.hud.isHudShown() ? this.hud.getY() + this.hud.getHeight() : -1);
        }
    }
}
