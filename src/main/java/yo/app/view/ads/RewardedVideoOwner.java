/*
 * Holds the host model reference until dispose clears it. It shows no ads itself.
 */
package yo.app.view.ads;

import yo.activity.AppHostModel;

/**
 * The rewarded video ad of the screen. The ad stand-in serves no videos, so the feature dialogs
 * fall back to a full-screen ad.
 */
public class RewardedVideoOwner {
	private AppHostModel app;

	public RewardedVideoOwner(AppHostModel app) {
		this.app = app;
	}

	public void dispose() {
		app = null;
	}
}
