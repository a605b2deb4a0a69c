/*
 * Static accessors over a private preferences file named "trial", reached through the host's
 * context. A key that was never written reads as 0, and writes go out asynchronously through
 * apply.
 */
package yo.host.model.storage;

import android.content.Context;

import yo.host.AppHost;

/**
 * When the trial of the paid features was started; 0 means never.
 */
public class TrialPrefs {
	private static final String KEY = "trial_start_time";

	public static long getTrialStartTime() {
		return AppHost.getInstance().getContext().getSharedPreferences("trial", Context.MODE_PRIVATE).getLong(KEY, 0);
	}

	public static void setTrialStartTime(long time) {
		AppHost.getInstance().getContext().getSharedPreferences("trial", Context.MODE_PRIVATE).edit().putLong(KEY, time).apply();
	}
}
