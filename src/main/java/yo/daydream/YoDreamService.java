/*
 * Android dream service that shows the scene as a daydream. After window attach and AppHost
 * readiness, startSession applies the preferences, builds a DaydreamSession and hooks its signals.
 * The create signal leads to setupSession on the GL thread, which wires taps to opening the main
 * app. The open signal and finishCallback end the dream. Once the window detaches, the later steps
 * return early.
 */
package yo.daydream;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.service.dreams.DreamService;
import android.support.annotation.MainThread;
import android.widget.RelativeLayout;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.EventListener;
import app.ui.box.TapListener;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.yogl.stage.YoStage;

@SuppressLint("NewApi")
public class YoDreamService extends DreamService {
	private DaydreamSession session;
	/**
	 * The same listener instances are kept so onDetachedFromWindow can remove them.
	 */
	private EventListener scheduleSetupListener = new ScheduleSetupListener(this);
	private EventListener onDreamEventListener = new DreamEventResetListener(this);
	private EventListener setupListener = new LaunchOnEventListener(this);
	private EventListener finishListener = new FinishOnEventListener(this);
	/**
	 * Remembers that dreaming has started, so a session built later still gets onStart.
	 */
	private boolean dreaming = false;
	boolean detached = false;
	/**
	 * True once setupSession added the launch listener; detaching removes it only then.
	 */
	private boolean listening = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		AppHost.getInstance().runWhenReady(new ServiceSetupRunnable(this));
	}

	final void onDreamEvent() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (session == null) return;
		if (detached) return;
		session.onInteraction();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDetachedFromWindow() {
		// Set first, so pending setup and dreaming callbacks stop even before a session exists.
		detached = true;
		if (session == null) return;
		if (listening && !DeviceConfig.isTv) {
			session.getStageHolder().debugView.yoStage.getModel().getContextParams().launchSignal.remove(setupListener);
		}
		session.onCreateSignal.remove(scheduleSetupListener);
		session.onSettingsSignal.remove(onDreamEventListener);
		session.onOpenSignal.remove(finishListener);
		session.dispose();
		session = null;
		super.onDetachedFromWindow();
	}

	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
        AppLog.debug("onDreamingStarted()");
        if (detached) return;
		dreaming = true;
		if (session != null) session.onStart();
	}

	@Override
	public void onDreamingStopped() {
        AppLog.debug("onDreamingStopped()");
        if (detached) return;
		dreaming = false;
		if (session != null) session.onStop();
		super.onDreamingStopped();
	}

	@MainThread
	public void scheduleSetup () {
		if (detached) return;
		session.glThread.post(new SetupRunnable(this));
	}

	final void setupSession () {
		session.finishCallback = new FinishScheduler(this);
		listening = true;
		// On TV the launch signal and tap handling are not wired.
		if (!DeviceConfig.isTv) {
			session.getStageHolder().debugView.yoStage.getModel().getContextParams().launchSignal.add(setupListener);
			// A tap on the scene is what asks for the launch.
			YoStage stage = session.getStageHolder().debugView.yoStage;
			new TapListener().attach(stage.getRenderer().stage, new LaunchTapHandler(stage.getModel().getContextParams().launchSignal));
		}
	}

	final void startSession () {
		if (detached) return;
		// Interactive, so touches reach the scene instead of ending the dream.
		setInteractive(true);
		setFullscreen(DreamPrefs.isFullScreen());
		// Night mode on gives setScreenBright(false), a dim screen.
		setScreenBright(!DreamPrefs.isNightMode());

		if (DeviceConfig.isTv) {
			App.getInstance().analytics.logEvent("tv_open_daydream", null);
		}

		setContentView(R.layout.daydream);

		session = new DaydreamSession(this);
		session.setLaunchMode(2);
		session.onCreate();

		session.onCreateSignal.add(scheduleSetupListener);
		session.onSettingsSignal.add(onDreamEventListener);
		session.onOpenSignal.add(finishListener);

		RelativeLayout contentView = (RelativeLayout)findViewById(R.id.main_content);
		session.onViewCreated(contentView);

		// onDreamingStarted may come before the session exists; this replays it.
		if (dreaming) {
			session.onStart();
		}
	}
}
