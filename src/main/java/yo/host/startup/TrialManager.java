/*
 * Tracks whether the app is unlocked and the trial period. subscribe registers an options listener
 * and computes the initial state. refreshState treats the unlimited edition or a valid license as
 * unlocked, and fires onStateChange only when that flag flips. The trial start time is kept in
 * TrialPrefs, where zero means no trial was started.
 */
package yo.host.startup;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import rs.lib.time.TimeUtil;
import yo.host.AppHost;
import yo.host.storage.Options;
import yo.host.model.storage.TrialPrefs;

public class TrialManager {
	private EventListener refreshListener = new TrialRefreshListener(this);
	private boolean unlocked;
	public Signal onStateChange = new Signal();

	private long getDaysSinceTrialStart() {
		long ms = TrialPrefs.getTrialStartTime();
		// Returns -1 when no start time is stored; otherwise returns the day difference between
		// now and the start time.
		return ms == 0 ? -1 : TimeUtil.getDayDelta(TimeUtil.now(), ms);
	}

	public int getTrialDaysLeft() {
		if(isUnlocked()) return -1;
		return -1;
	}

	public boolean isLocked() {
		return !isUnlocked();
	}

	public boolean isStoreBuild() {
		return AppConfig.isFree() && (StoreConfig.store == AppConfig.Store.PLAY_STORE || StoreConfig.store == AppConfig.Store.BETA);
	}

	public boolean isTrialActive() {
		long daysSinceStart = getDaysSinceTrialStart();
		if (daysSinceStart < 0) return false;
		// The trial runs through day 7: a start 7 days ago gives daysLeft 0, which is still
		// active, while 8 days ago gives -1, which is not.
		long daysLeft = 7 - daysSinceStart;
		return daysLeft >= 0;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void startTrial() {
		TrialPrefs.setTrialStartTime(TimeUtil.now());
	}

	public void subscribe() {
		Options.getLoadedInstance().onChange.add(refreshListener);
		refreshState();
	}

	public void refreshState() {
		boolean unlocked = AppConfig.edition == AppConfig.Edition.UNLIMITED;
		if (!unlocked) unlocked = AppHost.getInstance().getModel().getLicenseManager().getLicense().isValid();
		if (this.unlocked == unlocked) return;
		this.unlocked = unlocked;
		onStateChange.dispatch((Event) null);
	}
}
