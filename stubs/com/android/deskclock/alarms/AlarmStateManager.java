// Stand-in for the platform desk clock's alarm state machine: schedules stored alarms through AlarmManager,
// fires them (opening the app's alarm screen) and applies snooze and dismiss.
package com.android.deskclock.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.android.deskclock.provider.AlarmInstance;

import java.util.Calendar;

public class AlarmStateManager extends BroadcastReceiver {
	public static final String ACTION_FIRE = "com.android.deskclock.FIRE";
	public static final String ACTION_CHANGE_STATE = "com.android.deskclock.CHANGE_STATE";
	/** The action the app's main screen handles to show a ringing alarm. */
	public static final String ACTION_ALARM_TRIGGERED = "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED";

	public static Intent createStateChangeIntent(Context context, String tag, AlarmInstance instance, int state) {
		Intent intent = new Intent(context, AlarmStateManager.class);
		intent.setAction(ACTION_CHANGE_STATE);
		intent.addCategory(tag);
		intent.putExtra("_id", instance.id);
		intent.putExtra("state", state);
		return intent;
	}

	/** Stores the alarm with its next time (from now) and sets it on AlarmManager; a disabled alarm is cancelled. */
	public static void scheduleAlarm(Context context, AlarmInstance instance) {
		if (!instance.enabled) {
			instance.time = 0;
			instance.save(context.getContentResolver());
			cancel(context, instance);
			return;
		}
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		setAt(context, instance, instance.computeNextTime(now).getTimeInMillis(), AlarmInstance.SILENT_STATE);
	}

	public static void cancel(Context context, AlarmInstance instance) {
		getAlarmManager(context).cancel(createFireIntent(context, instance));
	}

	private static void setAt(Context context, AlarmInstance instance, long time, int state) {
		instance.time = time;
		instance.state = state;
		instance.save(context.getContentResolver());
		getAlarmManager(context).setExact(AlarmManager.RTC_WAKEUP, time, createFireIntent(context, instance));
	}

	private static PendingIntent createFireIntent(Context context, AlarmInstance instance) {
		Intent intent = new Intent(context, AlarmStateManager.class);
		intent.setAction(ACTION_FIRE);
		intent.putExtra("_id", instance.id);
		return PendingIntent.getBroadcast(context, (int) instance.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmInstance instance = AlarmInstance.getInstance(context.getContentResolver(), intent.getLongExtra("_id", -1));
		if (instance == null) {
			return;
		}
		if (ACTION_FIRE.equals(intent.getAction())) {
			instance.state = AlarmInstance.FIRED_STATE;
			instance.save(context.getContentResolver());
			AlarmService.current = instance;
			Intent open = new Intent(ACTION_ALARM_TRIGGERED);
			open.setPackage(context.getPackageName());
			open.putExtra("_id", instance.id);
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(open);
			return;
		}
		if (!ACTION_CHANGE_STATE.equals(intent.getAction())) {
			return;
		}
		AlarmService.current = null;
		int state = intent.getIntExtra("state", AlarmInstance.DISMISSED_STATE);
		if (state == AlarmInstance.SNOOZE_STATE) {
			setAt(context, instance, System.currentTimeMillis() + AlarmInstance.SNOOZE_MINUTES * DateUtils.MINUTE_IN_MILLIS, AlarmInstance.SNOOZE_STATE);
			return;
		}
		// Dismissed: a repeating alarm moves to its next day, a one-time alarm is switched off.
		if (instance.days == 0) {
			instance.enabled = false;
		}
		scheduleAlarm(context, instance);
		if (!instance.enabled) {
			instance.state = AlarmInstance.DISMISSED_STATE;
			instance.save(context.getContentResolver());
		}
	}
}
