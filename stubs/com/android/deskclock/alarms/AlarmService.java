// Stand-in for the platform desk clock's alarm service: keeps the alarm that is ringing now.
package com.android.deskclock.alarms;

import com.android.deskclock.provider.AlarmInstance;

public class AlarmService {
	/** The alarm that fired and is not yet snoozed or dismissed, or null. */
	static AlarmInstance current;

	/** 1 when the ringing alarm asks for vibration, else 0. */
	public static int a() {
		AlarmInstance instance = current;
		return instance != null && instance.vibrate ? 1 : 0;
	}
}
