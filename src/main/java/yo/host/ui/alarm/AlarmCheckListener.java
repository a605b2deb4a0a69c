/*
 * Applies one checkbox or switch change to the alarm it was created for, then hands the alarm to
 * AlarmListActivity.update to be set again.
 */
package yo.host.ui.alarm;

import android.widget.CompoundButton;

import com.android.deskclock.provider.AlarmInstance;

/**
 * An alarm's on/off switch (day -1) or one of its day boxes (0 = Monday ... 6 = Sunday).
 */
class AlarmCheckListener implements CompoundButton.OnCheckedChangeListener {
	final AlarmListActivity activity;
	final AlarmInstance alarm;
	final int day;

	AlarmCheckListener(AlarmListActivity activity, AlarmInstance alarm, int day) {
		this.activity = activity;
		this.alarm = alarm;
		this.day = day;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (day == -1) {
			alarm.enabled = checked;
		} else if (checked) {
			// Bit i stands for the i-th entry of AlarmListActivity's DAYS. Worked example: day 2
			// sets 1 << 2 = 4, and unchecking clears only that bit.
			alarm.days |= 1 << day;
		} else {
			alarm.days &= ~(1 << day);
		}
		// Runs for every change, so the alarm is set again after each tick.
		activity.update(alarm);
	}
}
