// Stand-in for the platform desk clock's alarm instance (not published as a package): one stored alarm
// (time, days, ringtone, volume, state) read and written through AlarmProvider, with its next fire time.
package com.android.deskclock.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class AlarmInstance {
	/** The alarms that are on (scheduled). */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY + "/instances");
	/** Every stored alarm, on or off. */
	public static final Uri ALARMS_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY + "/alarms");

	public static final int SILENT_STATE = 0;
	public static final int SNOOZE_STATE = 4;
	public static final int FIRED_STATE = 5;
	public static final int DISMISSED_STATE = 7;

	/** Minutes a snoozed alarm waits before it rings again. */
	public static final int SNOOZE_MINUTES = 10;

	public long id = -1;
	public int hour;
	public int minutes;
	/** Repeat days, bit 0 = Monday ... bit 6 = Sunday; 0 = once. */
	public int days;
	public boolean enabled = true;
	public boolean vibrate = true;
	/** Volume, 0..1. */
	public float i = 1f;
	/** Ringtone uri as text, or the landscape's sound. */
	public String j;
	public int state = SILENT_STATE;
	/** Next fire time, ms; 0 when not scheduled. */
	public long time;

	public static AlarmInstance getInstance(ContentResolver resolver, long id) {
		List<AlarmInstance> list = query(resolver, ALARMS_URI, "_id=?", String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	/** The alarms that are on and match the selection (null = all), soonest first. */
	public static List<AlarmInstance> getInstances(ContentResolver resolver, String selection, String... args) {
		return query(resolver, CONTENT_URI, selection, args);
	}

	/** Every stored alarm, on or off, in the order they were added. */
	public static List<AlarmInstance> getAlarms(ContentResolver resolver) {
		return query(resolver, ALARMS_URI, null);
	}

	private static List<AlarmInstance> query(ContentResolver resolver, Uri uri, String selection, String... args) {
		List<AlarmInstance> result = new ArrayList<>();
		Cursor cursor = resolver.query(uri, null, selection, selection == null ? null : args, uri == CONTENT_URI ? "time" : "_id");
		if (cursor == null) {
			return result;
		}
		try {
			while (cursor.moveToNext()) {
				AlarmInstance alarm = new AlarmInstance();
				alarm.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				alarm.hour = cursor.getInt(cursor.getColumnIndexOrThrow("hour"));
				alarm.minutes = cursor.getInt(cursor.getColumnIndexOrThrow("minutes"));
				alarm.days = cursor.getInt(cursor.getColumnIndexOrThrow("days"));
				alarm.enabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) != 0;
				alarm.vibrate = cursor.getInt(cursor.getColumnIndexOrThrow("vibrate")) != 0;
				alarm.i = cursor.getFloat(cursor.getColumnIndexOrThrow("volume"));
				alarm.j = cursor.getString(cursor.getColumnIndexOrThrow("ringtone"));
				alarm.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				alarm.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
				result.add(alarm);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	public void save(ContentResolver resolver) {
		ContentValues values = new ContentValues();
		values.put("hour", hour);
		values.put("minutes", minutes);
		values.put("days", days);
		values.put("enabled", enabled ? 1 : 0);
		values.put("vibrate", vibrate ? 1 : 0);
		values.put("volume", i);
		values.put("ringtone", j);
		values.put("state", state);
		values.put("time", time);
		if (id == -1) {
			id = ContentUris.parseId(resolver.insert(ALARMS_URI, values));
			return;
		}
		resolver.update(ContentUris.withAppendedId(ALARMS_URI, id), values, null, null);
	}

	public void delete(ContentResolver resolver) {
		resolver.delete(ContentUris.withAppendedId(ALARMS_URI, id), null, null);
	}

	/**
	 * The first time after now at hour:minutes on one of the repeat days (any day when days is 0);
	 * a time already past today moves to the next such day.
	 */
	public Calendar computeNextTime(Calendar now) {
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, minutes);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (!next.after(now)) {
			next.add(Calendar.DAY_OF_YEAR, 1);
		}
		while (days != 0 && (days & (1 << ((next.get(Calendar.DAY_OF_WEEK) + 5) % 7))) == 0) {
			next.add(Calendar.DAY_OF_YEAR, 1);
		}
		return next;
	}

	/** When this alarm rings next. */
	public Calendar getAlarmTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	@Override
	public String toString() {
		return "AlarmInstance{id=" + id + ", " + hour + ":" + minutes + ", days=" + days + ", state=" + state + ", time=" + time + "}";
	}
}
