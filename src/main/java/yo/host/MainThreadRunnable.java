package yo.host;

import android.os.Handler;

/**
 * Hands the runnable over to the main thread.
 */
class MainThreadRunnable implements Runnable {
	final Handler mainHandler;
	final Runnable runnable;

	MainThreadRunnable(Handler mainHandler, Runnable runnable) {
		this.mainHandler = mainHandler;
		this.runnable = runnable;
	}

	@Override
	public void run() {
		mainHandler.post(runnable);
	}
}
