/*
 * Wraps one InterstitialAd. It loads the ad at construction and shows it with a callback stored in
 * closeCallback. On close it reloads the ad and runs that callback. dispose detaches the listener
 * and drops the ad.
 */
package yo.app.view.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import app.MainAppController;

/**
 * Keeps one full-screen ad loaded for the screen; shows it and reports when it closes.
 */
public class InterstitialOwner {
	private InterstitialAd ad;
	private Runnable closeCallback;

	public InterstitialOwner(MainAppController app) {
		ad = new InterstitialAd(app.getContext());
		ad.setAdListener(new OwnerAdListener(this));
		ad.loadAd();
	}

	public boolean isLoaded() {
		return ad != null && ad.isLoaded();
	}

	/**
	 * Shows the ad; onClosed runs once it is closed (at once when none is loaded).
	 */
	public void show(Runnable onClosed) {
		if (!isLoaded()) {
			if (onClosed != null) onClosed.run();
			return;
		}
		// Only one callback is held, so a show before the previous close replaces the earlier
		// callback.
		closeCallback = onClosed;
		ad.show();
	}

	final void onClosed() {
		// The callback is taken and cleared before it runs, so a callback that calls show again
		// keeps its new callback.
		Runnable callback = closeCallback;
		closeCallback = null;
		// Reloads so that the next show finds an ad. This is skipped after dispose.
		if (ad != null) ad.loadAd();
		if (callback != null) callback.run();
	}

	public void dispose() {
		// With the listener detached, a late close no longer reaches this disposed owner.
		if (ad != null) ad.setAdListener(null);
		ad = null;
		closeCallback = null;
	}

	/**
	 * Hears the ad close.
	 */
	static class OwnerAdListener extends AdListener {
		final InterstitialOwner owner;

		OwnerAdListener(InterstitialOwner owner) {
			this.owner = owner;
		}

		@Override
		public void onAdClosed() {
			owner.onClosed();
		}
	}
}
