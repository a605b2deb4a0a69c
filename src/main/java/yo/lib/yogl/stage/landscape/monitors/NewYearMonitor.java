/*
 * Computes garland visibility at construction and again whenever a stage model change reports all
 * or day. It dispatches onGarlandsVisibleChange with null only when the value flips. Without
 * location info the garlands are off. dispose() removes the model listener and clears the signal's
 * listeners.
 */
package yo.lib.yogl.stage.landscape.monitors;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;

import rs.lib.time.TimeUtil;

import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * Tells whether the new-year garlands are up: from 20 December to 10 January of the local date
 * shown (or always, with DEBUG). onGarlandsVisibleChange is dispatched when that changes.
 */
public class NewYearMonitor {
	/**
	 * Static and mutable: setting it shows garlands in every monitor from that monitor's next
	 * update.
	 */
	public static boolean DEBUG = false;

	public Signal onGarlandsVisibleChange = new Signal();

	private YoStageModel myModel;
	private boolean myIsGarlandsVisible;

	private EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			YoStageModelDelta delta = (YoStageModelDelta) ((ValueEvent) e).value;
			if (delta.all || delta.day) update();
		}
	};

	public NewYearMonitor(YoStageModel model) {
		myModel = model;
		myIsGarlandsVisible = computeGarlandsVisible();
		model.onChange.add(onStageModelChange);
	}

	/**
	 * @param date local date, ms
	 */
	public static boolean isNewYearTime(long date) {
		int day = TimeUtil.getDayOfMonth(date);
		int month = TimeUtil.getMonth(date);
		// Months count from 0 here, so 11 and 0 are December and January. For example, 25 December
		// and 5 January give true, and 11 January gives false.
		return (month == 11 && day >= 20) || (month == 0 && day <= 10);
	}

	private boolean computeGarlandsVisible() {
		if (DEBUG) return true;
		if (myModel.momentModel.location.getInfo() == null) return false;
		return isNewYearTime(myModel.getDay().getDate());
	}

	private void update() {
		boolean value = computeGarlandsVisible();
		if (myIsGarlandsVisible == value) return;
		myIsGarlandsVisible = value;
		onGarlandsVisibleChange.dispatch(null);
	}

	public boolean toShowGarlands() {
		return myIsGarlandsVisible;
	}

	public void dispose() {
		myModel.onChange.removeListener(onStageModelChange);
		onGarlandsVisibleChange.clear();
	}
}
