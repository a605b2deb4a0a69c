/*
 * Fires on the texture manager's lock signal: it fetches the current reload task, queues it to be
 * shown from the wait screen's thread, and attaches a self-removing finish listener to it.
 */
package yo.host.controller;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.Task2;

class StartWatcherListener implements EventListener {
	final WaitScreenController controller;
	
	StartWatcherListener(WaitScreenController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onEvent(Event e) {
		Task2 task = controller.host.getTextureManager().getReloadTask();
		// show the texture task from the wait screen's thread
		controller.screen.getThreadController().post(new RetryStartTask(this, task));
		task.onFinishSignal.add(new RemoveFinishListener(this, task));
	}
}
