/*
 * Opens MainActivity from the dream service, which it reaches through LaunchScheduler and
 * LaunchOnEventListener, then finishes the dream.
 */
package yo.daydream;

import android.content.Intent;

import yo.activity.MainActivity;

class LaunchMainRunnable implements Runnable {
	final LaunchScheduler listener;

	LaunchMainRunnable(LaunchScheduler l) {
		this.listener = l;
	}

	@Override
	public void run() {
		Intent i = new Intent();
		// NEW_TASK is needed because a service, not an activity, starts it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(listener.listener.service, MainActivity.class);
		listener.listener.service.startActivity(i);
		listener.listener.service.finish();
	}
}
