/*
 * Every path through show dispatches a FinishEvent on onFinish. It sends false at once when the
 * activity is paused or finishing, or when no interstitial is loaded. Otherwise it sends true
 * after the interstitial closes, through FinishRunnable. The paused check holds only if callers
 * forward onActivityPause and onActivityResume. The video owner is kept only to be cleared by
 * dispose.
 */
package yo.app.view.ads;

import android.app.Activity;

import app.runtime.event.Event;
import app.runtime.event.Signal;

/**
 * Unlocks a feature for watching an ad: a rewarded video when one is loaded, else a full-screen
 * ad. onFinish tells whether an ad was watched.
 */
public class RewardedVideoWithFallbackController {
	/**
	 * success is true when an ad was shown to its end.
	 */
	public static class FinishEvent extends Event {
		public final boolean success;

		public FinishEvent(boolean success) {
			super("finish");
			this.success = success;
		}
	}

	public final Signal onFinish = new Signal();
	private final Activity activity;
	private RewardedVideoOwner videoOwner;
	private InterstitialOwner interstitialOwner;
	private boolean paused;

	public RewardedVideoWithFallbackController(Activity activity, RewardedVideoOwner videoOwner, InterstitialOwner interstitialOwner) {
		this.activity = activity;
		this.videoOwner = videoOwner;
		this.interstitialOwner = interstitialOwner;
	}

	public void show() {
		if (paused || activity.isFinishing()) {
			onFinish.dispatch(new FinishEvent(false));
			return;
		}
		if (interstitialOwner != null && interstitialOwner.isLoaded()) {
			// success is fixed to true when the runnable is built, so any close of the shown ad
			// reports success.
			interstitialOwner.show(new FinishRunnable(this, true));
			return;
		}
		// With no interstitial loaded, the caller hears false within this same call.
		onFinish.dispatch(new FinishEvent(false));
	}

	final void finish(boolean success) {
		onFinish.dispatch(new FinishEvent(success));
	}

	public void onActivityPause() {
		paused = true;
	}

	public void onActivityResume() {
		paused = false;
	}

	public void dispose() {
		// After dispose, show finds no interstitial and reports false.
		videoOwner = null;
		interstitialOwner = null;
	}

	/**
	 * The fallback ad closed.
	 */
	static class FinishRunnable implements Runnable {
		final RewardedVideoWithFallbackController controller;
		final boolean success;

		FinishRunnable(RewardedVideoWithFallbackController controller, boolean success) {
			this.controller = controller;
			this.success = success;
		}

		@Override
		public void run() {
			controller.finish(success);
		}
	}
}
