/*
 * Keeps a day index per widget in a SparseIntArray keyed by widget id, plus a signal that other
 * code dispatches after weather updates.
 */
package yo.host.widget;

import android.util.SparseIntArray;

import app.runtime.event.Signal;

/**
 * The forecast day each forecast widget shows, chosen by tapping its day cells; 0 is today.
 * onLocationUpdate tells the widgets that a location's weather was updated.
 */
public class SelectedDayProvider {
	public final Signal onLocationUpdate = new Signal();
	private final SparseIntArray selectedDays = new SparseIntArray();

	public int getSelectedDay(int widgetId) {
		// A widget whose day was never set reads 0, today.
		return selectedDays.get(widgetId, 0);
	}

	public void setSelectedDay(int widgetId, int day) {
		selectedDays.put(widgetId, day);
	}
}
