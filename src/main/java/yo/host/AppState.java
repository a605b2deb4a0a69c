/*
 * Counts started activities. onChange fires only when the count crosses between 0 and 1. For
 * example, a start at count 1 raises it to 2 with no dispatch.
 */
package yo.host;

import app.runtime.event.Signal;

/**
 * Whether any activity of the app is started; onChange fires when the app goes to or comes back
 * from the background.
 */
public class AppState {
	public final Signal onChange = new Signal();
	private int startedCount;

	public boolean isInBackground() {
		return startedCount == 0;
	}

	/**
	 * Called by the Application's activity callbacks.
	 */
	void onActivityStarted() {
		startedCount++;
		if (startedCount == 1) onChange.dispatch(null);
	}

	void onActivityStopped() {
		startedCount--;
		if (startedCount == 0) onChange.dispatch(null);
	}
}
