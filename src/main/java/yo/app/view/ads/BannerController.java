/*
 * For free users, start adds a banner AdView pinned to the bottom of the fragment's main_content
 * layout. dispose detaches and destroys that AdView. setTop only moves the stage-drawn view, which
 * is a separate object from the AdView.
 */
package yo.app.view.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import app.MainAppController;
import app.display.DisplayObject;
import yo.host.AppHost;
import yo.tv.ui.TvScreenController;

/**
 * The banner ad along the bottom of the main screen, for free users.
 */
public class BannerController {
	private final MainAppController app;
	private AdView adView;
	/**
	 * The banner drawn on the stage, for a screen that lays it out in its HUD; null while the ad
	 * shows as a view over the stage.
	 */
	public DisplayObject view;

	public BannerController(MainAppController app) {
		this.app = app;
	}

	/**
	 * Uses the TV screen's app controller, so the banner setup is the same as on the main screen.
	 */
	public BannerController(TvScreenController screen) {
		this(screen.getApp());
	}

	public void start() {
		// Paid users get no banner. start returns here, and dispose later finds adView null.
		if (!AppHost.getInstance().getModel().getLicenseManager().isFree()) return;
		// The fragment, its view or the content layout may each be missing. Any missing piece
		// skips the ad.
		View root = app.getFragment() == null ? null : app.getFragment().getView();
		ViewGroup content = root == null ? null : (ViewGroup) root.findViewById(yo.app.R.id.main_content);
		if (content == null) return;
		adView = new AdView(app.getContext());
		// Full width and its own height. ALIGN_PARENT_BOTTOM takes effect only when the parent is
		// a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		content.addView(adView, params);
		adView.loadAd();
	}

	/**
	 * Places the stage banner's top edge at the given y of the HUD.
	 */
	public void setTop(float y) {
		if (view != null) view.setY(y);
	}

	public void dispose() {
		if (adView == null) return;
		// The parent is checked, so a view that is already detached is only destroyed.
		if (adView.getParent() instanceof ViewGroup) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		adView.destroy();
		// Cleared so that a second dispose returns at once.
		adView = null;
	}
}
