// Stand-in for the platform desk clock's init receiver: after boot, a time change or app start, every
// enabled alarm is set again on AlarmManager.
package com.android.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;

import yo.host.AppHost;

public class AlarmInitReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarms are kept in the app's options, read once its host has loaded them.
		AppHost.getInstance().runWhenReady(() -> a(context));
	}

	/** Reschedules the stored alarms that are on and waiting (not ringing or snoozed). */
	public static void a(Context context) {
		for (AlarmInstance instance : AlarmInstance.getInstances(context.getContentResolver(), "enabled=1 AND state=?", String.valueOf(AlarmInstance.SILENT_STATE))) {
			AlarmStateManager.scheduleAlarm(context, instance);
		}
	}
}
