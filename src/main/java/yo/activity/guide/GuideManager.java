/*
 * Decides which onboarding guide to run at startup and hosts the dialogs that guides open.
 * startFirstGuide checks conditions in a fixed order: settings blocked, no fixed home location,
 * lite build, tutorial flags, GDPR, welcome date, landscapes, rating, external storage and
 * promotions. It starts the first guide that applies and keeps it in currentGuide. Guides started
 * through startGuide report their finish to guideFinishListener. The location, tutorial and
 * inspector guides instead get dedicated listeners, which clear currentGuide and may chain the
 * next guide. cancel marks the manager disposed and cancels whatever guide is running.
 */
package yo.activity.guide;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.view.View;
import android.widget.CheckBox;

import java.util.Date;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import astro.RiseSetCalculator;
import rs.lib.time.TimeUtil;
import rs.lib.util.ActivityUtil;
import yo.activity.MainFragment;
import yo.activity.StubController;
import yo.app.R;
import yo.host.AppHost;
import yo.host.startup.AppConfig;
import yo.host.storage.OfferStorage;
import yo.host.storage.PsiDisplayPrefs;
import yo.host.storage.SettingsPrefs;
import yo.host.config.storage.TutorialFlags;
import yo.lib.model.location.LocationManager;
import yo.lib.yogl.stage.model.YoStageModel;

public class GuideManager {
    /**
     * Owning fragment; every dialog here is built with its hosting Activity as the context.
     */
    final MainFragment activity;
    private boolean started;
    /**
     * Running guide or null; the finish listeners in this package read it, cancel it and reset it
     * to null.
     */
    Guide currentGuide;
    /**
     * Set when the inspector tutorial starts, so that startFirstGuide and
     * InspectorTutorialFinishListener together start it at most once per manager.
     */
    boolean inspectorStarted;
    private boolean disposed;

    /**
     * Listeners are created once in the constructor, so the same instance can be attached to the
     * finishSignal of whichever guide needs it.
     */
    private EventListener initialLocationListener;
    EventListener inspectorListener;
    EventListener inspectorInterruptListener;
    private EventListener guideFinishListener;

    public GuideManager(MainFragment activity) {
        this.initialLocationListener = new InitialLocationGuideFinishListener(this);
        this.inspectorListener = new InspectorTutorialFinishListener(this);
        this.inspectorInterruptListener = new InspectorInterruptListener(this);
        this.guideFinishListener = new GuideFinishListener(this);
        this.disposed = false;
        this.activity = activity;
    }


    /**
     * The inflated check box starts ticked. Only the OK button has a listener, so cancelling the
     * dialog stores nothing.
     */
    private void showExternalStorageWarning() {
        View checkBoxView = View.inflate(activity.getActivity(), R.layout.alert_check_box, null);
        CheckBox checkBox = (CheckBox)checkBoxView.findViewById(R.id.alert_checkbox);

        checkBox.setChecked(true);
        String note = RsLocale.translate("Show again");
        checkBox.setText(note);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());
        String message = RsLocale.translate("WARNING: YoWindow Wallpaper and Widgets may NOT be available when YoWindow is installed on an external storage (SD card).");
        String title = RsLocale.translate("YoWindow installed on an external storage.");
        builder.setMessage(message).setView(checkBoxView).setCancelable(true).setTitle(title).setPositiveButton("OK", new CheckBoxDialogClickListener(this, checkBox));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public Guide getCurrentGuide() {
        return this.currentGuide;
    }

    public MainFragment getActivity() {
        return this.activity;
    }

    /**
     * One-shot entry point: a second call throws. Each branch returns right after starting its
     * guide, so the first matching check wins and the later checks never run.
     */
    @MainThread
    public void startFirstGuide() {
        if (this.started) {
            throw new IllegalStateException("startFirstGuide() called for the second time");
        }
        // Set before the blocked check, so a call that starts nothing still uses up the single
        // allowed call.
        this.started = true;

        if (this.activity.getGlController().getSettingsController().isBlocked()) {
            return;
        }


        LocationManager lm = AppHost.getInstance().getModel().getLocationManager();
        // With no fixed home location, the location search guide outranks every other guide; its
        // finish listener may chain the tutorial.
        if (lm.getFixedHomeId() == null) {
            this.currentGuide = new InitialLocationSearchGuide(this);
            this.currentGuide.finishSignal.addListener(this.initialLocationListener);
            this.currentGuide.start();
            return;
        }

        // Lite builds stop here, so they never get more than the location search guide.
        if (DeviceConfig.isLite) {
            return;
        }


        // The tutorial's finish goes to inspectorListener, which may chain the inspector tutorial.
        if (!SettingsPrefs.isLocationGuideSeen()) {
            this.currentGuide = new TutorialGuide(this);
            this.currentGuide.finishSignal.addListener(this.inspectorListener);
            this.currentGuide.start();
            return;
        }

        // Runs only when neither the settings flag nor the tutorial flag marks the inspector as
        // seen. Its finish goes to inspectorInterruptListener, which may chain the rate guide.
        if (!SettingsPrefs.isInspectorGuideSeen() && !TutorialFlags.isInspectorShown()) {
            if (this.inspectorStarted) {
                AppLog.warn("Inspector Tutorial was already started");
                return;
            }
            this.inspectorStarted = true;
            this.currentGuide = new InspectorTutorialGuide(this);
            this.currentGuide.finishSignal.addListener(this.inspectorInterruptListener);
            this.currentGuide.start();
            return;
        }
        // This block does not return: an active GDPR controller is stopped and the checks below
        // still run.
        if (AppHost.getInstance().getRemoteConfig().getBoolean("support_gdpr")) {
            StubController controller = this.activity.getGlController().getGdprController();
            if (controller != null && controller.isActive()) {
                controller.onStop();
            }
        }
        YoStageModel stage = this.activity.getGlController().getStageHolder().debugView.yoStage.getModel();
        // The welcome guide is started directly rather than through startGuide, so no
        // guideFinishListener is attached to it.
        if (stage.momentModel.day.isNotableDate(4) && stage.haveFun() && !stage.eggHuntModel.welcomeSeen) {
            this.currentGuide = new WelcomeGuide(this);
            this.currentGuide.start();
            return;
        }
        // Landscapes waiting to be announced for the home location take priority over the pending
        // landscape notification.
        boolean isAboutToStartGuide = lm.findLandscapesToNotifyAbout(lm.getFixedHomeId()).length != 0;
        if (isAboutToStartGuide) {
            LandscapeGuide landscapeGuide = new LandscapeGuide(this);
            startGuide(landscapeGuide);
            return;
        }


        // Returns after starting, so no other guide replaces this landscape guide.
        if (SettingsPrefs.getBoolean("new_landscapes_notification_pending", false)) {
            LandscapeGuide notificationGuide = new LandscapeGuide(this);
            // LandscapeNotificationListener clears the pending flag only when this guide was not
            // cancelled.
            notificationGuide.finishSignal.add(new LandscapeNotificationListener(this, notificationGuide));
            notificationGuide.showImmediately = true;
            this.startGuide(notificationGuide);
            return;
        }

        // The rate guide needs both the rating flag and the rate dialog flag to be unset.
        if (!SettingsPrefs.isRatingSeen() && !SettingsPrefs.isRateDialogSeen()) {
            this.startGuide(new RateGuide(this));
            return;
        }

        // The storage location is logged to analytics as the string "true" or "false" every time
        // this point is reached, even when no warning follows.
        boolean isOnExternalStorage = ActivityUtil.isOnExternalStorage(this.activity.getContext());
        Bundle data = new Bundle();
        data.putString("action", Boolean.toString(isOnExternalStorage));
        App.getInstance().analytics.logEvent("externalStorage", data);
        boolean external = isOnExternalStorage;
        // Starts only when the warning has not been seen and the app is on external storage.
        if (!SettingsPrefs.isStorageWarningSeen() && external) {
            startGuide(new ExternalStorageWarningGuide(this));
            return;
        }
        // Because && binds tighter than ||, this branch runs when (first run done and sale seen)
        // or the launch count is below 2. Every path inside it returns, so FirstRunGuide is
        // reached only when the branch is skipped.
        if (SettingsPrefs.isFirstRunDone() && SettingsPrefs.isSaleSeen() || SettingsPrefs.getLaunchCount() < 2) {
            long c = TimeUtil.now();
            long lastShown = PsiDisplayPrefs.getLastPsiDisplayTime();
            // isOnPsiScreen is true when the last display was today or more than 60000 ms ago. The
            // promo guide below needs it to be false.
            boolean isOnPsiScreen = TimeUtil.isToday(lastShown) || c - lastShown > 60000;
            // PromoGuide needs all of these: not a test build, rate offer unseen, not purchased, a
            // free build, the launch count at or above the next rate offer count, and
            // isOnPsiScreen false.
            if (!AppConfig.isTestBuild && !OfferStorage.isRateOfferSeen() && !SettingsPrefs.isPurchased() && AppConfig.isFree() && SettingsPrefs.getLaunchCount() >= OfferStorage.getNextRateOfferLaunchCount() && !isOnPsiScreen) {
                startGuide(new PromoGuide(activity, this));
                return;
            }
            RiseSetCalculator rs = this.activity.getLocationHolder().getMomentModel().day.getSunRiseSetTime();
            Date math = new Date();
            float hours = math.getHours();
            // Compares the whole local hour with the rise and set values. For example, with rise 6
            // and set 20 the hours 8 through 18 pass, while 7 fails (7 > 7 is false) and 19 fails
            // (19 < 19 is false).
            boolean isBright = hours > rs.getRiseTime() + 1 && hours < rs.getSetTime() - 1;
            if (!SettingsPrefs.isSaleFirstSeen()) {
                // A stored value of -1 skips the sale guide, whatever the launch count.
                long saleDelta = OfferStorage.getOfferLaunchCount(OfferStorage.photoLandscapeFeature);
                if (saleDelta != -1 && SettingsPrefs.getLaunchCount() >= saleDelta && isBright) {
                    startGuide(new SaleGuide(this));
                    return;
                }
            }
            // The sale path needs both remaining sale time from the remote config and a premium
            // license.
            boolean showsSale = AppHost.getInstance().getRemoteConfig().getSaleTimeLeft() > 0 && AppHost.getInstance().getModel().getLicenseManager().getLicense().isPremium();
            if (showsSale) {
                long now = TimeUtil.now();
                long lastSaleStartTime = OfferStorage.getLastSaleDate();
                // The offset 1000*60*60*24*30 ms is 30 days. The window resets when no date is
                // stored (0) or the stored date is more than 30 days old. For example, a sale
                // started 31 days ago resets, storing now, launch count 0 and delta 4.
                boolean localNeedsUpdate28Days = lastSaleStartTime != 0 && lastSaleStartTime + 1000L * 60 * 60 * 24 * 30 >= now ? false : true;
                if (localNeedsUpdate28Days) {
                    OfferStorage.setLastSaleDate(now);
                    OfferStorage.setOfferLaunchCount(OfferStorage.saleFeature, 0);
                    OfferStorage.setOfferLaunchDelta(OfferStorage.saleFeature, 4);
                }
                long start2 = OfferStorage.getOfferLaunchCount(OfferStorage.saleFeature);
                if (start2 != -1) {
                    // There is no return here; control falls through to the return below whether
                    // or not RateOfferGuide started.
                    if (SettingsPrefs.getLaunchCount() >= start2) {
                        startGuide(new RateOfferGuide(this));
                    }
                }
            }
            // Ends the branch even when no guide started, so FirstRunGuide never follows a
            // promotion check.
            return;
        }

        startGuide(new FirstRunGuide(activity, this));
    }


    /**
     * Sets disposed, cancels the running guide if there is one, and always leaves currentGuide
     * null.
     */
    public void cancel() {
        this.disposed = true;
        if (this.currentGuide != null) {
            this.currentGuide.cancel();
        }
        this.currentGuide = null;
    }

    /**
     * A guide that is still running is disposed and logged as an error before the new one replaces
     * it. guideFinishListener is attached before start().
     */
    public void startGuide(Guide guide) {
        if (this.currentGuide != null) {
            AppLog.error("startGuide(), myCurrentGuide is not null, value=" + this.currentGuide + ", cancelled");
            this.currentGuide.dispose();
        }

        this.currentGuide = guide;
        this.currentGuide.finishSignal.addListener(this.guideFinishListener);
        this.currentGuide.start();

    }

    /**
     * The caller's text becomes the title. The Update button goes through
     * UpdateDialogClickListener, which opens the website via the fragment.
     */
    public void showUpdateDialog(String localText) {
        String bodyText = RsLocale.translate("You need to update YoWindow");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.getActivity());
        builder.setMessage(bodyText).setCancelable(true).setIcon(yo.app.R.mipmap.ic_launcher).setTitle(localText).setPositiveButton(RsLocale.translate("Update"), new UpdateDialogClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The Open button hands url to OpenLinkClickListener. Cancelling the dialog does nothing.
     */
    public void showOpenDialog(String headerText, String messageText, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.getActivity());
        builder.setTitle(headerText).setMessage(messageText).setCancelable(true).setIcon(yo.app.R.mipmap.ic_launcher).setPositiveButton(RsLocale.translate("Open"), new OpenLinkClickListener(this, url));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The static instance only drives a warning when a new PromoGuide is built before the previous
     * one reached doInit, which clears it. onLaunch disables the weather controller before
     * showing.
     */
    public static class PromoGuide extends TimedGuide {
        private final MainFragment activity;
        private static PromoGuide instance;

        public PromoGuide(MainFragment activity, GuideManager g) {
            super(g);
            if (instance != null) {
                AppLog.warn("ourInstance is not null");
            }

            this.instance = this;
            this.activity = activity;
        }

        @Override
        protected void doInit() {
            super.doInit();
            instance = null;
        }

        @Override
        protected void onLaunch() {
            activity.getWeatherController().setEnabled(false);
            this.show();
        }
    }

    /**
     * Non-static so that onLaunch can call showExternalStorageWarning on the enclosing manager
     * before showing itself.
     */
    private class ExternalStorageWarningGuide extends TimedGuide {
        public ExternalStorageWarningGuide(GuideManager g) {
            super(g);
        }

        @Override
        protected void onLaunch() {
            GuideManager.this.showExternalStorageWarning();
            this.show();
        }
    }

    /**
     * Uses the same static instance warning as PromoGuide. onLaunch queues a GL thread job on the
     * fragment, then shows.
     */
    private static class FirstRunGuide extends TimedGuide {
        private final MainFragment activity;
        private static FirstRunGuide instance;

        public FirstRunGuide(MainFragment activity, GuideManager g) {
            super(g);
            if (instance != null) {
                AppLog.warn("ourInstance is not null");
            }

            instance = this;
            this.activity = activity;
        }

        @Override
        protected void doInit() {
            super.doInit();
            instance = null;
        }

        @Override
        protected void onLaunch() {
            activity.queueGlThreadJob();
            this.show();
        }
    }


    /**
     * onLaunch does not show the guide. It posts InspectorReadyRunnable, and the guide appears
     * only after the inspector controller dispatches a touch event to readyListener, which posts
     * InspectorDelayedRunnable.
     */
    public static class InspectorTutorialGuide extends TimedGuide {
        /**
         * Kept as one instance so that the same object added to the touch dispatcher can later be
         * removed from it.
         */
        EventListener readyListener;
        private static InspectorTutorialGuide instance;


        public InspectorTutorialGuide(GuideManager g) {
            super(g);
            this.readyListener = new InspectorReadyListener(this);
            if (instance != null) {
                AppLog.warn("ourInstance is not null");
            }

            this.instance = this;
        }

        @Override
        protected void doInit() {
            super.doInit();
            this.instance = null;
        }

        @Override
        protected void onLaunch() {
            App.getInstance().getHandler().post(new InspectorReadyRunnable(this));
        }
    }
}
