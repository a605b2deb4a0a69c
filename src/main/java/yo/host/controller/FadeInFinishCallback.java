/*
 * Runs when the wait screen's fade-in ends, then starts the pending task under the watcher group
 * if nothing has started, finished or cancelled it yet.
 */
package yo.host.controller;

import app.runtime.AppLog;
import app.task.composite.Task2;
import yo.lib.yogl.ui.screen.wait.WaitScreen;

class FadeInFinishCallback implements WaitScreen.FinishCallback {
	final WaitScreenController controller;
	final Task2 task;

	FadeInFinishCallback(WaitScreenController controller, Task2 task) {
		this.controller = controller;
		this.task = task;
	}
	
	@Override
	public void onFinish(boolean success) {
		if (!task.isCancelled() && !task.isRunning() && !task.isFinished()) {
			
			if (controller.screen.getAlpha() != 1) {
				AppLog.assertFail("unexpected condition, this.name=" + controller.name);
			}
			// add the task before starting it
			controller.watcherTask.add(task);
			task.start();
		}
		// An empty group means nothing keeps the screen up, for example when the task was
		// cancelled before the fade ended, so the screen fades straight back out.
		if (controller.watcherTask.getChildren().size() == 0) {
			controller.screen.fadeOut(controller.finishCallback);
		}
	}
}
