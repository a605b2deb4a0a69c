/*
 * Forwards only the start and stop lifecycle callbacks to AppState, and leaves the others empty.
 * AppState counts only while these callbacks are registered with the Application. Each start is
 * matched by a stop, which keeps the count balanced.
 */
package yo.host;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities into the host's {@link AppState}.
 */
class AppStateCallbacks implements Application.ActivityLifecycleCallbacks {
	final AppState state;

	AppStateCallbacks(AppState state) {
		this.state = state;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		state.onActivityStarted();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		state.onActivityStopped();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
