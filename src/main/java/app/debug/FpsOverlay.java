/*
 * Shows an FPS and memory readout in the fragment's fpsTextView, switched by the debug FPS
 * preference. start finds the view, subscribes to Options changes and calls updateVisibility, and
 * each change re-runs it through FpsEventListener and FpsRefreshTask. When enabled, statsTask
 * becomes the renderer's pendingTask. It copies counters into the shared fps, drawCount and
 * quadCount fields, then posts textTask to format them.
 */
package app.debug;

import android.widget.TextView;

import app.main.view.LandscapeView;
import app.runtime.App;
import app.runtime.event.EventListener;
import yo.activity.MainFragment;
import yo.app.R;
import yo.host.storage.DebugPrefs;
import yo.host.storage.Options;

public class FpsOverlay {
	MainFragment activity;
    TextView fpsTextView;
	private EventListener eventListener = new FpsEventListener(this);
	private Runnable statsTask = new FpsStatsUpdateTask(this);
	Runnable textTask = new FpsTextUpdateTask(this);
	int fps = 0;
	int drawCount = 0;
	int quadCount = 0;
	StringBuilder textBuffer = new StringBuilder();
	char[] textChars = new char[128];
	/**
	 * Set by stop, so queued FpsRefreshTask runs return early.
	 */
	boolean stopped;

	public FpsOverlay (MainFragment activity) {
		this.activity = activity;
	}

	final void updateVisibility () {
		LandscapeView stageView = this.activity.getGlController().getStageHolder().screen;
		boolean visible = DebugPrefs.isFpsCounterEnabled();
		if (stageView.renderer != null) {
			// Disabling clears pendingTask, so stats stop being handed to the renderer.
			stageView.renderer.pendingTask = visible ? this.statsTask : null;
		}
		// FpsVisibilityTask dereferences fpsTextView, so start must have looked the view up before
		// this runs.
		App.getInstance().getHandler().post(new FpsVisibilityTask(this, visible));
	}

	public void stop () {
		this.stopped = true;
		Options.getInstance().onChange.remove(this.eventListener);
	}

	public void start () {
        this.fpsTextView = (TextView) this.activity.getView().findViewById(R.id.fpsTextView);
		Options.getInstance().onChange.add(this.eventListener);
		updateVisibility();
	}
}
