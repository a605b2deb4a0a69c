package app.task.composite;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import java.util.Map;

class ChildErrorListener implements EventListener {

	final CompositeTask composite;

	ChildErrorListener(CompositeTask composite) {
		this.composite = composite;
	}

	@Override
	public void onEvent(Event e_) {
		final TaskEvent e = (TaskEvent) e_;
		final Task2 task = e.getTask();

		int uin = task.getUin();
		// Data is null only for a child this composite never registered; it is logged and the
		// error is passed on.
		Map<String, String> data = composite.myTaskDataMap.get(uin);
		if (data == null) {
			AppLog.error("CompositeTask.onChildError(), data is null, task=" + task);
		}

		// A child added with skipError does not pass its error on to the composite.
		if (task.getError() != null && data != null && data.containsKey("skipError")) {
			return;
		}
		e.errorCount++;

		composite.myThreadController.execute(new ErrorSignalRunnable(this, task, e));
	}

}
