// Stand-in for the platform desk clock's alarm content provider. It hands the storing on to the app's own
// AlarmStorage (the options' "alarmClock" object): an alarm's settings under "alarms", its instance (state and
// next time) under "alarm_instances", both under the alarm's id. "/instances" reads the alarms that are on,
// "/alarms" every alarm; a selection is "column=value" terms joined by AND, "?" taking the next argument.
package com.android.deskclock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yo.host.storage.AlarmStorage;

public class AlarmProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.deskclock";

	private static final String[] COLUMNS = {"_id", "hour", "minutes", "days", "enabled", "vibrate", "volume", "ringtone", "state", "time"};
	/** The columns of the alarm's instance; the others are the alarm's settings. */
	private static final List<String> INSTANCE_COLUMNS = Arrays.asList("state", "time");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The instances are the alarms that are on.
		if (AlarmInstance.CONTENT_URI.getPath().equals(uri.getPath())) {
			selection = selection == null ? "enabled=1" : "enabled=1 AND " + selection;
		}
		List<JSONObject> rows = new ArrayList<>();
		JSONArray alarms = AlarmStorage.getAlarms(false);
		for (int n = 0; alarms != null && n < alarms.length(); n++) {
			JSONObject row = merge(alarms.optJSONObject(n));
			if (matches(row, selection, selectionArgs)) rows.add(row);
		}
		// A sort order is one numeric column, ascending.
		if (sortOrder != null) rows.sort(Comparator.comparingLong(row -> row.optLong(sortOrder)));
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (JSONObject row : rows) {
			MatrixCursor.RowBuilder builder = cursor.newRow();
			for (String column : columns) builder.add(row.opt(column));
		}
		cursor.setNotificationUri(getContext().getContentResolver(), AlarmInstance.CONTENT_URI);
		return cursor;
	}

	/** The alarm's settings with its instance's columns. */
	private static JSONObject merge(JSONObject alarm) {
		JSONObject row = new JSONObject();
		JSONObject instance = AlarmStorage.getAlarmInstance(alarm.optLong("_id"));
		for (String column : COLUMNS) {
			JSONObject from = INSTANCE_COLUMNS.contains(column) ? instance : alarm;
			if (from != null && from.has(column)) put(row, column, from.opt(column));
		}
		return row;
	}

	private static boolean matches(JSONObject row, String selection, String[] args) {
		if (selection == null) return true;
		int arg = 0;
		for (String term : selection.split(" AND ")) {
			String[] pair = term.split("=");
			String value = pair[1].trim().equals("?") ? args[arg++] : pair[1].trim();
			if (!row.optString(pair[0].trim()).equals(value)) return false;
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = AlarmStorage.getNextAlarmId();
		values.put("_id", id);
		JSONObject alarm = new JSONObject();
		JSONObject instance = new JSONObject();
		write(values, alarm, instance);
		AlarmStorage.addAlarm(alarm);
		AlarmStorage.putAlarmInstance(id, instance);
		getContext().getContentResolver().notifyChange(AlarmInstance.CONTENT_URI, null);
		return ContentUris.withAppendedId(AlarmInstance.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		long id = ContentUris.parseId(uri);
		if (AlarmStorage.getAlarm(id) == null) return 0;
		AlarmStorage.removeAlarm(id);
		AlarmStorage.removeAlarmInstance(id);
		getContext().getContentResolver().notifyChange(AlarmInstance.CONTENT_URI, null);
		return 1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		long id = ContentUris.parseId(uri);
		JSONObject alarm = AlarmStorage.getAlarm(id);
		if (alarm == null) return 0;
		JSONObject instance = AlarmStorage.getAlarmInstance(id);
		if (instance == null) instance = new JSONObject();
		write(values, alarm, instance);
		AlarmStorage.putAlarm(id, alarm);
		AlarmStorage.putAlarmInstance(id, instance);
		getContext().getContentResolver().notifyChange(AlarmInstance.CONTENT_URI, null);
		return 1;
	}

	/** Each value goes to the alarm's settings or to its instance. */
	private static void write(ContentValues values, JSONObject alarm, JSONObject instance) {
		for (String column : values.keySet()) {
			JSONObject to = INSTANCE_COLUMNS.contains(column) ? instance : alarm;
			if (values.get(column) == null) to.remove(column);
			else put(to, column, values.get(column));
		}
	}

	private static void put(JSONObject target, String name, Object value) {
		try {
			target.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
