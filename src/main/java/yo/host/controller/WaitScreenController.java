/*
 * Keeps a wait screen up while tasks run under it. show() starts the controller, fades the screen
 * in and adds the task to a watcher composite task. The group's start arms a watchdog, and its
 * finish cancels the watchdog and schedules a deferred check. After two more deferred hops, that
 * check fades the screen out if the group is still empty, and a successful fade-out stops the
 * controller and fires stopEvent. startWatcher() must run before show(), and a texture reload
 * signal also sends its reload task through show().
 */
package yo.host.controller;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.display.SceneRenderer;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import app.thread.Deferrer;
import app.thread.ThreadRegistry;
import rs.lib.util.Timer;
import yo.host.AppHost;
import yo.lib.yogl.ui.screen.wait.WaitScreen;

/*
 * Controller for wait screen.
 */
public class WaitScreenController {
	
	private EventListener watcherStartListener = new WatchdogStartListener(this);
	private EventListener watcherStopListener = new WatchdogStopListener(this);
	WaitScreen.FinishCallback finishCallback = new StopOnFinishCallback(this);

	private EventListener watcherStartHandler = new StartWatcherListener(this);

	public Signal startEvent = new Signal();
	public Signal stopEvent = new Signal();
	public String name = "empty";

	private boolean running = false;
	SceneRenderer host; 
	WaitScreen screen;
	/**
	 * Null until startWatcher() runs and again after dispose(); show() refuses to work while it is
	 * null.
	 */
	CompositeTask watcherTask;
	/**
	 * Created lazily by WatchdogStartListener, and cancelled and cleared in dispose().
	 */
	Timer watchdogTimer;
	
	/**
	 * Constructor.
	 */
	public WaitScreenController(SceneRenderer host) {
		this.host = host;

		// WaitScreen construction
		WaitScreen o = new WaitScreen();

		o.fadeIntervalSec = 0.3f;
		o.setLocationManager(AppHost.getInstance().getModel().getLocationManager());
		o.setVisible(true);
		o.invalidate();
		
		this.screen = o;
	}
	
	/**
	 * Stop
	 */
	final void stop() {
		if (!this.running) {
			AppLog.error("WaitScreenController.onFinish(), not running, name=" + this.name);
			return;
		}
		this.running = false;
		this.stopEvent.dispatch(null);
	}
	
	/**
	 * Schedules checking of running status
	 */
	final void scheduleCheck() {
		// Takes the deferrer of the calling thread, so the fade-out check runs on the thread where
		// the watcher group finished.
		Deferrer deferrer = ThreadRegistry.current().getDeferrer();
		deferrer.scheduleApply();
		deferrer.post(new PostWatcherTask(this, deferrer));
	}
	
	/**
	 * Start
	 */
	private void start() {
		if (this.running) {
			AppLog.error("WaitScreenController.onStart(), already running, name=" + this.name);
			return;
		}
		this.running = true;
		this.startEvent.dispatch(null);
	}

	/**
	 * Returns wait screen
	 */
	public WaitScreen getScreen() {
		return this.screen;
	}

	/**
	 * Is it running
	 */
	public boolean isRunning() {
		return this.running;
	}

	/**
	 * Starts watcher task for this wait screen controller.
	 */
	public void startWatcher() {
		// tasks from this task group keep wait screen from hiding
		this.watcherTask = new CompositeTask();
		this.watcherTask.setName("WatcherTask, " + this.name);
		this.watcherTask.setWatcher(true);
		this.watcherTask.onStartSignal.add(this.watcherStartListener);
		this.watcherTask.onFinishSignal.add(this.watcherStopListener);
		this.screen.setTask(this.watcherTask);
		
		this.host.getTextureManager().lock.add(this.watcherStartHandler);
	}
	
	/**
	 * Dispose
	 */
	public void dispose() {
		// The finish listener comes off before cancel, so any finish signal raised by cancelling
		// does not reach WatchdogStopListener.
		this.screen.dispose();
		this.host.getTextureManager().lock.removeListener(this.watcherStartHandler);
		if (this.watcherTask != null) {
			this.watcherTask.onFinishSignal.removeListener(this.watcherStopListener);
			this.watcherTask.cancel();
			this.watcherTask = null;			
		}

		if (this.watchdogTimer != null) {
			if (this.watchdogTimer.isRunning()) this.watchdogTimer.cancel();
			this.watchdogTimer = null;
		}
	}

	/**
	 * Shows wait screen and runs the task under it.
	 */
	public void show(Task2 task, boolean changeImmediately) {
		if (this.host.isGlThreadIdle()) changeImmediately = true;
		if (this.watcherTask == null) {
			AppLog.assertFail("myWatcherTask is null");
			return;
		}
		// A finished task needs no wait screen, and returning before start() keeps the controller
		// from being marked running for no reason.
		if (task.isFinished()) return;
		if (!this.running) {
			this.start();
		}
		// On the immediate path the task is added now and started on the screen's thread through
		// StartOrRemoveTask; the fade path leaves both steps to FadeInFinishCallback once the
		// fade-in ends.
		if (changeImmediately) {
			this.screen.instantFadeIn();
			this.watcherTask.add(task);
			// start the task on the screen's thread
			this.screen.getThreadController().post(new StartOrRemoveTask(this, task));
		} else {
			FadeInFinishCallback callback = new FadeInFinishCallback(this, task);
			this.screen.fadeIn(callback);
		}
	}

}
