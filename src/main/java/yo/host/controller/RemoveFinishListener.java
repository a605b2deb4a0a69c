/*
 * One-shot listener attached to a reload task: when the task's finish signal fires, it removes
 * itself from that signal and does nothing more.
 */
package yo.host.controller;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.Task2;

class RemoveFinishListener implements EventListener {
	final StartWatcherListener listener;
	final Task2 task;
	
	RemoveFinishListener(StartWatcherListener listener, Task2 task) {
		this.listener = listener;
		this.task = task;
	}
	
	@Override
	public void onEvent(Event e) {
		this.task.onFinishSignal.removeListener(this);
	}
}
