/*
 * Runs callbacks once its locale task finishes: if the task is already finished the callback runs
 * at once; otherwise a one-shot listener waits for the finish signal, and the task is started on
 * the first request.
 */
package yo.host.startup;

import app.runtime.Translator;

public class DeferredTask extends Translator {
	public LocaleTask task = new LocaleTask();

	@Override
	public void runWhenLoaded(Runnable runnable) {
		if (task.isFinished()) {
			runnable.run();
			return;
		}

		task.onFinishSignal.addOnce(new RunnableListener(this, runnable));
		if (!task.isStarted()) {
			task.start();
		}
	}

	@Override
	public boolean isLoaded() {
		return task != null && task.isFinished();
	}
}
