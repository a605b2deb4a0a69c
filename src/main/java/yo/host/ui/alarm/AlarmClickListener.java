/*
 * One click handler per button of the alarm list; the action code picks which AlarmListActivity
 * method gets the alarm.
 */
package yo.host.ui.alarm;

import android.view.View;

import com.android.deskclock.provider.AlarmInstance;

/**
 * The alarm list's buttons: add, and for one alarm its time, sound and delete.
 */
class AlarmClickListener implements View.OnClickListener {
	/**
	 * The add button passes a null alarm, which is fine because ADD never reads it.
	 */
	static final int ADD = 0;
	static final int TIME = 1;
	static final int RINGTONE = 2;
	static final int DELETE = 3;

	final AlarmListActivity activity;
	final AlarmInstance alarm;
	final int action;

	AlarmClickListener(AlarmListActivity activity, AlarmInstance alarm, int action) {
		this.activity = activity;
		this.alarm = alarm;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		// Any other action code is ignored.
		switch (action) {
			case ADD:
				activity.addAlarm();
				break;
			case TIME:
				activity.pickTime(alarm);
				break;
			case RINGTONE:
				activity.pickRingtone(alarm);
				break;
			case DELETE:
				activity.delete(alarm);
				break;
		}
	}
}
