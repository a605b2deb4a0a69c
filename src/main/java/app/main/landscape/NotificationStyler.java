/*
 * Extends TaskHolder to tie landscape changes to the main screen's app controller. Every stage
 * call goes through getStage, which yields null when there is no stage controller, and the method
 * then does nothing. Loading puts the landscape on the stage and reports its id. Back and reset
 * both reselect the landscape mapped to the current location id. sleep and wake toggle a flag, so
 * each sleep request to the stage controller is matched by one release.
 */
package app.main.landscape;

import app.MainAppController;
import app.landscape.TaskHolder;
import app.task.composite.Task2;
import yo.host.AppHost;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.Landscape;

/**
 * The landscape side of the main screen: puts loaded landscapes on the stage, runs the landscape
 * and location switches, leaves a landscape preview on Back, and lets the landscape sleep while
 * the screen is stopped. It holds the running special event (football, fiesta) as its task.
 */
public class NotificationStyler extends TaskHolder {
	/**
	 * Told when a landscape is put on the stage.
	 */
	public interface Callback {
		void onLandscapeSelected(String landscapeId);
	}

	/**
	 * Starts the stage's switch tasks; a switch that waits for the next frame is started all the
	 * same, the stage applies it when ready.
	 */
	public static class TaskRunner {
		/**
		 * updateNow is not read; the task is always started at once.
		 */
		public void run(Task2 task, boolean updateNow) {
			task.start();
		}
	}

	public Callback callback;
	private final MainAppController app;
	private final TaskRunner taskRunner = new TaskRunner();
	private boolean sleeping;

	public NotificationStyler(MainAppController app) {
		this.app = app;
	}

	public TaskRunner getTaskRunner() {
		return taskRunner;
	}

	private YoStage getStage() {
		return app.getStageController() == null ? null : app.getStageController().getStage();
	}

	/**
	 * The start-up landscape is loaded: it goes on the stage.
	 */
	public void onLandscapeLoaded(Landscape landscape) {
		YoStage stage = getStage();
		// With no stage controller or stage, the loaded landscape is dropped.
		if (stage == null) return;
		stage.setLandscape(landscape);
		// The callback hears only of landscapes that have info, since the id comes from it.
		if (callback != null && landscape.info != null) {
			callback.onLandscapeSelected(landscape.info.getId());
		}
	}

	/**
	 * Back while a landscape is only previewed: the location's own landscape comes back.
	 */
	public boolean onBackPressed() {
		YoStage stage = getStage();
		// Returns false, leaving Back to other handlers, unless a preview is showing.
		if (stage == null || !stage.landscapePreview) return false;
		stage.landscapePreview = false;
		String locationId = app.getLocationHolder().getLocation().getId();
		app.selectLandscape(AppHost.getInstance().getModel().findLandscapeIdForLocationId(locationId), true);
		return true;
	}

	/**
	 * The stage model is applied again (after a debug change).
	 */
	public void refresh() {
		YoStage stage = getStage();
		if (stage == null) return;
		stage.getStageModel().apply();
	}

	/**
	 * The location's landscape is loaded anew.
	 */
	public void reset() {
		String locationId = app.getLocationHolder().getLocation().getId();
		app.selectLandscape(AppHost.getInstance().getModel().findLandscapeIdForLocationId(locationId), true);
	}

	/**
	 * On the GL thread: the landscape stops playing while the screen is stopped.
	 */
	public void sleep() {
		// The flag keeps sleep and wake balanced: a second sleep before a wake sends no second
		// request.
		if (sleeping || app.getStageController() == null) return;
		sleeping = true;
		app.getStageController().requestSleep();
	}

	public void wake() {
		if (!sleeping || app.getStageController() == null) return;
		sleeping = false;
		app.getStageController().releaseSleep();
	}

	/**
	 * Only the callback is dropped; a task held by the base class is not touched.
	 */
	public void dispose() {
		callback = null;
	}
}
