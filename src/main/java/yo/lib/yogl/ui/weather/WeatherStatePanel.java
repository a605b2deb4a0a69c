/*
 * Shows a fading status strip for a moment model's weather: an "Updating weather" notice, an
 * error, an expiry notice or the last update time, plus a station or provider details line, a
 * reload button and a change button. Listeners subscribed in doStageAdded and removed in
 * doStageRemoved route model changes, new weather tasks, task completion, timer ticks and touches
 * into update(). update() recomputes every child's text and visibility from the model and the
 * notification timer. When a task finishes, a one-shot timer keeps the result on screen for a
 * short window; after it stops, the panel fades out unless an error or expiry still applies.
 * update() dereferences the child controls built in doInit, so doInit must run before it.
 */
package yo.lib.yogl.ui.weather;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.display.TexturedQuad;
import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.locale.RsLocale;
import app.httploader.InternetLock;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;
import app.runtime.task.TaskWrapper;
import lib.ui.control.Button;
import engine.runtime.ui.control.ButtonSkin;
import app.ui.control.ContentControl;
import app.ui.control.LayoutControl;
import app.ui.control.UiManager;
import app.ui.slider.layout.HorizontalLayout;
import app.ui.slider.layout.VerticalLayout;
import app2.ThreadSession;

import java.util.List;

import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.StationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;

public class WeatherStatePanel extends ContentControl {
    /**
     * Notification window after a finished task that contained a manually requested load, against
     * 1000 for other loads.
     */
    private static final long MANUAL_UPDATE_NOTIFICATION_DELAY = 3000;
    private static final long NOTIFICATION_DELAY = 1000;
    private Button myChangeButton;
    private CompositeTask myCurrentWeatherTask;
    private LayoutControl myHorizontalContainer;
    private Button myLabelButton;
    private Button myReloadButton;
    private TexturedQuad myPencilIcon;
    private Button myDetailsButton;
    private TexturedQuad mySmallPencilIcon;
    /**
     * The reload is posted to the main thread controller, so it runs there rather than inside the
     * button's event dispatch.
     */
    private EventListener onReloadAction = new EventListener() {
        public void onEvent(Event event) {
            App.getInstance().mainThreadController.post(new Runnable() {

                public void run() {
                    myMomentModel.location.weather.reload(true);
                }
            });
        }
    };
    /**
     * Only deltas flagged as all or weather trigger a refresh; any other model change is ignored.
     */
    private EventListener onMomentModelChange = new EventListener() {
        public void onEvent(Event event) {
            MomentModelDelta delta = (MomentModelDelta)(((ValueEvent)event).value);
            if (delta.all || delta.weather) {
                update();
            }
        }
    };
    /**
     * The panel tracks at most one task, so a new task that arrives while one is still tracked
     * throws; onWeatherTaskFinish must clear the field first.
     */
    private EventListener onLocationWeatherTaskLaunch = new EventListener() {
        public void onEvent(Event event) {
            if (myCurrentWeatherTask != null) {
                throw new RuntimeException("myCurrentWeatherTask is not null");
            }
            CompositeTask weatherTask = (CompositeTask)((TaskEvent)event).getTask();
            myCurrentWeatherTask = weatherTask;
            weatherTask.onProgressSignal.add(onWeatherTaskProgress);
            weatherTask.onFinishSignal.add(onWeatherTaskFinish);
            update();
        }
    };
    /**
     * Listeners are detached and the field is cleared before anything else, so the next onNewTask
     * is accepted. A cancelled task returns without touching the timer, so no notification follows
     * it. Otherwise the delay is picked (3000 when manual, else 1000) and the timer is cancelled
     * and restarted, so a notification already running gets a full new window.
     */
    private EventListener onWeatherTaskFinish = new EventListener() {
        public void onEvent(Event event) {
            CompositeTask task = myCurrentWeatherTask;
            myCurrentWeatherTask.onFinishSignal.removeListener(onWeatherTaskFinish);
            myCurrentWeatherTask.onProgressSignal.removeListener(onWeatherTaskProgress);
            myCurrentWeatherTask = null;
            if (task.isCancelled()) {
                return;
            }
            boolean isManualUpdate = hasManualTask(task);
            myWasManualUpdate = isManualUpdate;
            myNotificationTimer.setDelay(isManualUpdate ? MANUAL_UPDATE_NOTIFICATION_DELAY : NOTIFICATION_DELAY);
            myNotificationTimer.cancel();
            myNotificationTimer.start();
            update();
        }
    };
    /**
     * Does nothing; it is only attached and detached together with the finish listener.
     */
    private EventListener onWeatherTaskProgress = new EventListener() {
        public void onEvent(Event event) {
        }
    };
    /**
     * Fires when the notification window ends, so update() can leave the error or update-time
     * branch.
     */
    private EventListener tickNotification = new EventListener() {
        public void onEvent(Event event) {
            update();
        }
    };
    /**
     * Every touch event is marked consumed, then dispatched by its phase.
     */
    private EventListener handleMotion = new EventListener() {
        public void onEvent(Event event) {
            TouchInputEvent e = (TouchInputEvent)event;
            e.consumed = true;
            if (e.isDown()) {
                onTouchBegan(e);
            } else if (e.isMove()) {
                onTouchMove(e);
            } else if (e.isUp()) {
                onTouchEnd(e);
            }
        }
    };
    public Signal onAction = new Signal();
    public boolean showWeatherErrorFeedback = true;
    private boolean myIsEditable = false;
    private boolean myWasManualUpdate = false;
    private MomentModel myMomentModel;
    /**
     * Defines the notification window: while it is running, update() shows the error or the update
     * time.
     */
    private Timer myNotificationTimer;

    /**
     * Starts hidden and fully transparent; update() makes it visible and fades it in with
     * setTargetAlpha.
     */
    public WeatherStatePanel(MomentModel momentModel) {
        super(new LayoutControl(createRootLayout()));
        this.myMomentModel = momentModel;
        this.name = "weatherStatePanel";
        this.myNotificationTimer = new Timer(NOTIFICATION_DELAY, 1);
        this.setVisible(false);
        this.setAlpha(0);
    }

    private static HorizontalLayout createRootLayout() {
        HorizontalLayout result = new HorizontalLayout();
        result.setAlignment(5);
        return result;
    }

    // Whether any weather load task in the task tree was requested manually.
    private boolean hasManualTask(CompositeTask task) {
        // Wrappers are unwrapped and composite children are searched recursively; every other
        // child must be a WeatherLoadTask, or the cast fails. The loop does not stop at a match,
        // but a true result is never reset. Example: children [wrapper(load, not manual),
        // composite[load, manual]] give a continue, then a true recursion, so the result is true.
        List<Task2> children = task.getChildren();
        int n = children.size();
        boolean result = false;
        for (int i = 0; i < n; i++) {
            Task2 child = children.get(i);
            if (child instanceof TaskWrapper) {
                child = ((TaskWrapper)child).getTask();
            }
            if (child instanceof CompositeTask) {
                if (!hasManualTask((CompositeTask)child)) {
                    continue;
                }
            }
            else {
                // Unwraps a second time for a wrapper nested inside a wrapper; deeper nesting is
                // not unwrapped.
                if (child instanceof TaskWrapper) {
                    child = ((TaskWrapper) child).getTask();
                }
                if (!((WeatherLoadTask) child).getRequest().isManual()) {
                    continue;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * A press starts only when no other control has captured the touch.
     */
    private void onTouchBegan(TouchInputEvent e) {
        AppLog.debug("WeatherStatePanel.onTouchBegan(), e.consumed=" + e.captured);
        if (!e.captured) {
            setPressed(true);
        }
    }

    /**
     * onAction fires only if the press started here, the pointer is still over the panel and the
     * touch is not captured; the pressed state is reset either way.
     */
    private void onTouchEnd(TouchInputEvent e) {
        AppLog.debug("WeatherStatePanel.onTouchEnd()");
        if (myIsPressed && isHit() && !e.captured) {
            onAction.dispatch(null);
        }
        setPressed(false);
    }

    private void onTouchMove(TouchInputEvent e) {
        reflectPress();
    }

    /**
     * The skin looks pressed only while the pointer is still over the panel, so dragging off
     * unpresses it without dropping the press, and dragging back presses it again.
     */
    private void reflectPress() {
        boolean isPressed = myIsPressed && isHit();
        if (mySkin instanceof ButtonSkin) {
            ((ButtonSkin)mySkin).setPressed(isPressed);
        }
        update();
    }

    /**
     * Lets outside code drop a press, so the following release does not dispatch onAction.
     */
    public void cancelPress() {
        setPressed(false);
    }

    /**
     * The timer field is null afterwards, so the stage hooks and update() cannot run after
     * disposal.
     */
    @Override
    public void doDispose() {
        this.myNotificationTimer.stop();
        this.myNotificationTimer = null;
        super.doDispose();
    }

    /**
     * The two pencil icons get different scales: 1 for the change button and 0.8 for the details
     * line.
     */
    @Override
    protected void doInit() {
        UiManager manager = this.stage.getKeyHandler();
        this.myPencilIcon = ThreadSession.current().worker.getTexture("pencil");
        this.myPencilIcon.setScaleX(1);
        this.myPencilIcon.setScaleY(1);
        this.mySmallPencilIcon = ThreadSession.current().worker.getTexture("pencil");
        this.mySmallPencilIcon.setScaleX(0.8f);
        this.mySmallPencilIcon.setScaleY(0.8f);

        // The label and reload buttons stack in this container, while the change and details
        // buttons go straight into the horizontal root content.
        VerticalLayout layoutContainer = new VerticalLayout();
        layoutContainer.setAlignment(2);
        this.myHorizontalContainer = new LayoutControl(layoutContainer);
        this.myHorizontalContainer.setVisibleOnly(true);
        this.getContent().addChild(this.myHorizontalContainer);
        Button labelButton = new Button();
        labelButton.transparent = true;
        labelButton.name = "yo-transparent-button";
        labelButton.setFillMode("alpha");
        labelButton.setColorMode("color");
        labelButton.init();
        // Placeholder text; update() replaces it in its updating, error, expired and update-time
        // branches.
        labelButton.getLabel().setText("Test...");
        labelButton.setInteractive(false);
        this.myLabelButton = labelButton;
        this.myHorizontalContainer.addChild(labelButton);
        labelButton.validate();
        Button button = new Button();
        button.transparent = true;
        button.setFillMode("alpha");
        button.setColorMode("color");
        this.myReloadButton = button;
        button.name = "yo-transparent-button";
        button.onAction.add(this.onReloadAction);
        // Touch targets are at least 44 units times the UI scale, for example 88 at scale 2.
        float scale = manager.scale;
        button.setIcon(ThreadSession.current().worker.getTexture("reload"));
        button.setPivotX(0 * scale);
        button.setPivotY(0 * scale);
        button.minTouchWidth = 44f * scale;
        button.minTouchHeight = 44f * scale;
        this.myHorizontalContainer.addChild(button);

        Button changeButton = new Button();
        changeButton.transparent = true;
        changeButton.name = "yo-transparent-button";
        changeButton.setFillMode("alpha");
        changeButton.setColorMode("color");
        changeButton.init();
        // Zero minimum sizes let the button shrink to its icon and label.
        changeButton.setMinWidth(0);
        changeButton.setMinHeight(0);
        changeButton.getLabel().setText(RsLocale.translate("Change"));
        changeButton.setIcon(this.myPencilIcon);
        changeButton.setAlign(Button.ALIGN_LEFT);
        changeButton.setInteractive(false);
        this.myChangeButton = changeButton;
        changeButton.validate();
        this.getContent().addChild(changeButton);
        // Stays hidden until update() finds a PWS station together with an error or expiry.
        changeButton.setVisible(false);

        Button detailsButton = new Button();
        detailsButton.name = "yo-transparent-button";
        detailsButton.transparent = true;
        detailsButton.setFillMode("alpha");
        detailsButton.setColorMode("color");
        detailsButton.init();
        detailsButton.setMinWidth(0);
        detailsButton.setMinHeight(0);
        // The label uses the body style, and its width is capped at 300 units times the scale.
        detailsButton.getLabel().style = manager.rootControl.getBodyLayout();
        detailsButton.getLabel().setMaxWidth(scale * 300f);
        detailsButton.setInteractive(false);
        detailsButton.setAlign(Button.ALIGN_LEFT);
        this.myDetailsButton = detailsButton;
        detailsButton.setVisible(false);
        detailsButton.validate();
        this.getContent().addChild(detailsButton);
    }

    /**
     * Subscribes to everything, then adopts a task that is already in flight. A finished task is
     * dropped because its finish signal will not fire again. The final update() draws the initial
     * state.
     */
    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        UiManager manager = this.stage.getKeyHandler();
        float scale = manager.scale;
        VerticalLayout layout = (VerticalLayout)this.myHorizontalContainer.getLayout();
        layout.setItemSpacing( 10f* scale);
        this.myNotificationTimer.dispatcher.add(this.tickNotification);
        this.onMotion.add(this.handleMotion);
        this.myMomentModel.onChange.add(this.onMomentModelChange);
        this.myMomentModel.location.weather.onNewTask.add(this.onLocationWeatherTaskLaunch);
        this.myCurrentWeatherTask = this.myMomentModel.location.weather.getWeatherTask();
        if (this.myCurrentWeatherTask != null && this.myCurrentWeatherTask.isFinished()) {
            this.myCurrentWeatherTask = null;
        }
        if (this.myCurrentWeatherTask != null) {
            this.myCurrentWeatherTask.onFinishSignal.add(this.onWeatherTaskFinish);
            this.myCurrentWeatherTask.onProgressSignal.add(this.onWeatherTaskProgress);
        }
        this.update();
    }

    /**
     * Mirrors doStageAdded, so the model, task and timer keep no listeners pointing at the panel;
     * clearing the task field makes a later re-add read it from the model again.
     */
    @Override
    protected void doStageRemoved() {
        if (this.myCurrentWeatherTask != null) {
            this.myCurrentWeatherTask.onFinishSignal.removeListener(this.onWeatherTaskFinish);
            this.myCurrentWeatherTask.onProgressSignal.removeListener(this.onWeatherTaskProgress);
            this.myCurrentWeatherTask = null;
        }
        this.myMomentModel.onChange.removeListener(this.onMomentModelChange);
        this.myMomentModel.location.weather.onNewTask.removeListener(this.onLocationWeatherTaskLaunch);
        this.myNotificationTimer.dispatcher.removeListener(this.tickNotification);
        super.doStageRemoved();
        this.onMotion.removeListener(this.handleMotion);
    }

    public Button getReloadButton() {
        return this.myReloadButton;
    }

    /**
     * Does nothing when the value is unchanged; update() later recomputes the details icon and
     * hides it while the change button shows.
     */
    public void setEditable(boolean isEditable) {
        if (this.myIsEditable == isEditable) {
            return;
        }
        this.myIsEditable = isEditable;
        this.setInteractive(isEditable);
        if (this.myDetailsButton != null) {
            this.myDetailsButton.setIcon(isEditable ? this.mySmallPencilIcon : null);
        }
    }

    /**
     * The guard avoids redundant reflectPress and update() calls for an unchanged state.
     */
    @Override
    public void setPressed(boolean isPressed) {
        if (this.myIsPressed == isPressed) {
            return;
        }
        this.myIsPressed = isPressed;
        reflectPress();
    }

    /**
     * The branches go in order of precedence: updating, then an error inside the notification
     * window, then expiry, then a stopped timer (hidden), then the update time.
     */
    public void update() {
        CompositeTask currentWeatherTask = this.myMomentModel.location.weather.getWeatherTask();
        boolean isUpdating = currentWeatherTask != null && !currentWeatherTask.isFinished();
        MomentWeather weather = this.myMomentModel.weather;
        LocationInfo locInfo = this.myMomentModel.location.getInfo();
        // Station info applies only when the weather source is "current"; the location's own
        // station is preferred, with the server info's station as fallback.
        StationInfo stationInfo = !GeneralUtils.equalsNullSafe(weather.getSource(), "current") ? null :
                ((locInfo.getStationInfo() != null ? locInfo.getStationInfo() : locInfo.getServerInfo().getStationInfo()));
        // A PWS counts only in test mode and only when the weather has no error.
        boolean hasPws = stationInfo != null && stationInfo.isPws() && AppLog.isTestMode && weather.getError() == null;
        LoaderError error = weather.getError();
        // Reload shows only when no task exists at all, an error is present, error feedback is on
        // and the code is not "internetAccessLocked".
        this.myReloadButton.setVisible(currentWeatherTask == null && error != null && this.showWeatherErrorFeedback && !GeneralUtils.equalsNullSafe(error.getCode(), "internetAccessLocked"));
        this.myHorizontalContainer.invalidateAll();
        boolean isErrorOnScreen = false;
        boolean isExpired = false;
        boolean isVisible = true;
        // A null translation falls back to the generic "Update error" text.
        String errorText = error == null ? null : RsLocale.translate(error.getMessage());
        if (error != null && errorText == null) {
            errorText = RsLocale.translate("Update error");
        }
        if (isUpdating) {
            this.myLabelButton.getTextLabel().setText(RsLocale.translate("Updating weather") + "...");
            this.myLabelButton.setIcon(null);
        } else if (error != null && (this.showWeatherErrorFeedback && !GeneralUtils.equalsNullSafe(error.getCode(), "internetAccessLocked")) && this.myNotificationTimer.isRunning()) {
            this.myLabelButton.getTextLabel().setText(RsLocale.translate(errorText));
            isErrorOnScreen = true;
            isVisible = true;
        } else if (weather.isExpired() && (this.showWeatherErrorFeedback && !InternetLock.isLocked()) ) {
            this.myLabelButton.getTextLabel().setText(hasPws ? RsLocale.translate("Station is out of order") : RsLocale.translate("Weather expired"));
            isErrorOnScreen = false;
            isExpired = true;
            isVisible = true;
        } else if (!this.myNotificationTimer.isRunning()) {
            if (AppLog.debugEnabled) {
                isVisible = this.myIsPressed;
                isErrorOnScreen = false;
                isExpired = false;
            } else {
                isVisible = false;
                isErrorOnScreen = false;
                isExpired = false;
            }
        } else {
            this.myLabelButton.getTextLabel().setText(WeatherUtil.formatUpdateTime(weather));
            isExpired = false;
            isVisible = true;
            isErrorOnScreen = false;
        }
        this.myLabelButton.setVisible(true);
        this.myChangeButton.setVisible(hasPws && (isErrorOnScreen || isExpired));
        // Skips the details and fade work when the panel should hide and already is hidden; label
        // and change-button visibility are still set above.
        if (!isVisible && !this.isVisible()) {
            return;
        }
        if (this.myDetailsButton != null) {
            // && binds tighter than ||, so expiry alone makes the details visible, even while
            // updating.
            boolean isDetailsVisible = (!isUpdating) && GeneralUtils.equalsNullSafe(weather.getSource(), "current") && stationInfo != null || isExpired;
            // Layout is invalidated only when the visibility actually changes.
            if (this.myDetailsButton.isVisible() != isDetailsVisible) {
                this.myDetailsButton.setVisible(isDetailsVisible);
                this.getContent().invalidate();
                this.invalidate();
            }
            if (isDetailsVisible) {
                // Defaults to the provider name. For current weather with a named station, it
                // becomes the station name, prefixed with the clean id, and with "Airport" for
                // non-PWS stations, for example "Airport ABC - Field".
                String detailsText = WeatherManager.getProviderName(weather.providerId);
                if (GeneralUtils.equalsNullSafe(weather.getSource(), "current") && stationInfo != null && stationInfo.getName() != null) {
                    detailsText = stationInfo.getName();
                    if (detailsText != null) {
                        String awsId = stationInfo.getCleanId();
                        if (awsId != null) {
                            detailsText = awsId + " - " + detailsText;
                        }
                        if (!stationInfo.isPws()) {
                            detailsText = RsLocale.translate("Airport") + " " + detailsText;
                        }
                    }
                }
                // Expired weather adds the update time as a second line.
                if (isExpired) {
                    detailsText += "\n" + WeatherUtil.formatUpdateTime(weather);
                }
                this.myDetailsButton.getLabel().setText(detailsText);
                this.myDetailsButton.invalidate();
                this.invalidate();
            }
            // The details pencil shows only when editable and the change button is hidden, so at
            // most one pencil is visible.
            this.myDetailsButton.setIcon(this.myIsEditable && !this.myChangeButton.isVisible() ? this.mySmallPencilIcon : null);
        }
        float targetAlpha = 0;
        // A hidden panel is reset to alpha 0 before it is shown, so it fades in from transparent.
        if (isVisible && !this.isVisible()) {
            this.setAlpha(0);
            this.setVisible(true);
        }
        this.setTargetAlpha(isVisible ? 1 : targetAlpha);
        this.invalidate();
        this.myLabelButton.invalidate();
        this.myHorizontalContainer.invalidate();
        this.validate();
    }
}
