/*
 * Task in the start-up chain that waits for the interstitial ad. doStart takes the app's
 * InterstitialOwner and polls it every 100 ms on the main looper until it is loaded or
 * loadTimeoutMs has passed, then marks the task done. show needs the owner that doStart set.
 */
package yo.activity;

import android.os.Handler;

import app.MainAppController;
import app.task.composite.Task2;
import yo.app.view.ads.InterstitialOwner;

/**
 * The full-screen ad after the splash: part of the start's preload, it finishes once the ad is
 * loaded or after loadTimeoutMs, whichever comes first.
 */
public class PostSplashInterstitial extends Task2 {
	/**
	 * Upper bound for the wait; with the 100 ms step, the default 5000 allows at most 50 checks.
	 */
	public long loadTimeoutMs = 5000L;
	private final MainAppController app;
	private InterstitialOwner owner;

	public PostSplashInterstitial(MainAppController app) {
		this.app = app;
		setName("PostSplashInterstitial");
	}

	@Override
	protected void doStart() {
		owner = app.getInterstitialOwner();
		Handler handler = new Handler(app.getContext().getMainLooper());
		// The first check comes one step after start, not at once.
		handler.postDelayed(new LoadCheckRunnable(this, handler), LoadCheckRunnable.STEP_MS);
	}

	public boolean isLoaded() {
		return owner != null && owner.isLoaded();
	}

	public void show(Runnable onClosed) {
		owner.show(onClosed);
	}

	/**
	 * Finishes the task once the ad is loaded or the time is up.
	 */
	static class LoadCheckRunnable implements Runnable {
		static final long STEP_MS = 100L;
		final PostSplashInterstitial task;
		final Handler handler;
		long waitedMs;

		LoadCheckRunnable(PostSplashInterstitial task, Handler handler) {
			this.task = task;
			this.handler = handler;
		}

		@Override
		public void run() {
			// A cancelled or finished task stops the polling, so a late post does nothing.
			if (task.isCancelled() || task.isFinished()) return;
			// Counted in steps, not clock time: after the 50th run waitedMs is 5000 and the
			// default timeout is met.
			waitedMs += STEP_MS;
			if (task.isLoaded() || waitedMs >= task.loadTimeoutMs) {
				task.done();
				return;
			}
			handler.postDelayed(this, STEP_MS);
		}
	}
}
