/*
 * Runs on the main-thread controller. It casts the app's fragment to MainFragment, takes its guide
 * manager and starts a LandscapeGuide bound to that manager, and the cast throws for any other
 * fragment type.
 */
package app.debug;

import yo.activity.MainFragment;
import yo.activity.guide.GuideManager;
import yo.activity.guide.LandscapeGuide;

class OpenGuideTask implements Runnable {
	final LandscapeGuideListener owner;

	OpenGuideTask (LandscapeGuideListener owner) { super();
		this.owner = owner;
	}

	@Override
	public void run () {
		GuideManager guideManager = ((MainFragment) this.owner.owner.app.getFragment()).getGuideController();
		guideManager.startGuide(new LandscapeGuide(guideManager));
	}
}
