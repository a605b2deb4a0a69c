package yo.activity;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Returning true from shouldAutoUploadCrashes() is the only behaviour added over the base class.
 */
class AutoSendCrashManager extends CrashManagerListener {

	final MainFragment fragment;

	AutoSendCrashManager(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldAutoUploadCrashes() {
		return true;
	}
}
