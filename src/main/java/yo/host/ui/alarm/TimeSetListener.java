/*
 * Writes the picked time into the alarm, switches it on and lets AlarmListActivity.update set it
 * again.
 */
package yo.host.ui.alarm;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.android.deskclock.provider.AlarmInstance;

/**
 * The time picked for an alarm; the alarm is switched on with it.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final AlarmListActivity activity;
	final AlarmInstance alarm;

	TimeSetListener(AlarmListActivity activity, AlarmInstance alarm) {
		this.activity = activity;
		this.alarm = alarm;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		alarm.hour = hourOfDay;
		alarm.minutes = minute;
		// Picking a time also turns on an alarm that was off.
		alarm.enabled = true;
		activity.update(alarm);
	}
}
