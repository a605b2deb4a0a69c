package yo.widget.clock.text;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import com.android.deskclock.provider.AlarmInstance;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uses Clock app to find out when the next alarm is set to go off and formats
 * it into a human-consumable string.
 */
public class NextAlarmFormatter {

	/**
	 * Queries alarms in the system to determine when the soonest alarm will be
	 * fired and returns a human-formatted string of the time and day of the
	 * alarm.
	 */
	@Nullable
	public static String getNextAlarmText(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		String nextAlarmText = null;
		// A null or empty result yields null, which callers treat as no alarm.
		List<AlarmInstance> alarms = AlarmInstance.getInstances(contentResolver, null, new String[] {null});
		if (alarms != null && !alarms.isEmpty()) {
			AlarmInstance nextAlarm = null;
			for (AlarmInstance alarm : alarms) {
				if (nextAlarm == null) {
					nextAlarm = alarm;
				} else if (alarm.getAlarmTime().before(nextAlarm.getAlarmTime())) {
					nextAlarm = alarm;
				}
			}

			if (nextAlarm != null) {
				nextAlarmText = formatAlarmTime(context, nextAlarm.getAlarmTime().getTimeInMillis());
			}
		}
		return nextAlarmText;
	}

	private static String formatAlarmTime(Context context, long alarm) {
		String skeleton;
		// Older releases get a fixed pattern; newer ones let the locale reorder the skeleton while
		// keeping the 12/24 hour choice from the system setting.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (DateFormat.is24HourFormat(context)) {
				skeleton = "EE H:mm";
			}
			else {
				skeleton = "EE h:mm a";
			}
		}
		else {
			if (DateFormat.is24HourFormat(context)) {
				skeleton = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EE H:mm");
			}
			else {
				skeleton = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EE h:mm a");
			}
		}

		return android.text.format.DateFormat.format(skeleton, new Date(alarm)).toString();
	}

}
