/*
 * Posts LaunchMainRunnable to the main thread, so the launch runs as a further task after this
 * one.
 */
package yo.daydream;

import app.runtime.App;

class LaunchScheduler implements Runnable {
	final LaunchOnEventListener listener;

	LaunchScheduler(LaunchOnEventListener l) {
		this.listener = l;
	}

	@Override
	public void run() {
		App.getInstance().mainThreadController.post(new LaunchMainRunnable(this));
	}
}
