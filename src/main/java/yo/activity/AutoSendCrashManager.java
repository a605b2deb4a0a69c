package yo.activity;

import net.hockeyapp.android.n;

/**
 * Returning true from p() is the only behaviour added over the base class.
 */
class AutoSendCrashManager extends n {

	final MainFragment fragment;

	AutoSendCrashManager(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean p() {
		return true;
	}
}
