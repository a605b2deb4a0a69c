/*
 * Gates an InterstitialOwner. A show needs start to have been called, a live owner, the free
 * licence, and MIN_INTERVAL_MS since the last show. Both show paths stamp lastShowTime before
 * showing.
 */
package yo.app.view.ads;

import app.MainAppController;
import yo.host.AppHost;

/**
 * Full-screen ads between screens for free users: shown on request, at most once per
 * {@link #MIN_INTERVAL_MS}.
 */
public class InterstitialController {
	/**
	 * Five minutes, in milliseconds.
	 */
	static final long MIN_INTERVAL_MS = 5 * 60 * 1000L;

	private final MainAppController app;
	private InterstitialOwner owner;
	private boolean started;
	private long lastShowTime;

	public InterstitialController(MainAppController app, InterstitialOwner owner) {
		this.app = app;
		this.owner = owner;
	}

	public void start() {
		started = true;
	}

	private boolean isAllowed() {
		// lastShowTime starts at 0, so the first request passes the interval test.
		return started && owner != null && AppHost.getInstance().getModel().getLicenseManager().isFree()
				&& System.currentTimeMillis() - lastShowTime >= MIN_INTERVAL_MS;
	}

	/**
	 * Shows an ad now when one is loaded and allowed.
	 */
	public void requestShow() {
		// isAllowed checks owner first, so after dispose the owner.isLoaded call is never reached.
		if (!isAllowed() || !owner.isLoaded()) return;
		lastShowTime = System.currentTimeMillis();
		owner.show(null);
	}

	/**
	 * The app's own ad at start: after runs once it closes, or at once when none can show.
	 */
	public void showYoInterstitial(Runnable after) {
		// A paused app also skips the ad. Whenever the ad is skipped, after runs at once, so the
		// caller's flow goes on without waiting.
		if (!isAllowed() || !owner.isLoaded() || app.isPaused()) {
			after.run();
			return;
		}
		lastShowTime = System.currentTimeMillis();
		owner.show(after);
	}

	public void dispose() {
		started = false;
		owner = null;
	}
}
