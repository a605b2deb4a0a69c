// Stand-in for the platform desk clock's alarm content provider: one SQLite table of alarms.
package com.android.deskclock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AlarmProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.deskclock";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, minutes INTEGER, days INTEGER, enabled INTEGER, vibrate INTEGER, volume REAL, ringtone TEXT, state INTEGER, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The instances are the alarms that are on.
		if (AlarmInstance.CONTENT_URI.getPath().equals(uri.getPath())) {
			selection = selection == null ? "enabled=1" : "enabled=1 AND (" + selection + ")";
		}
		Cursor cursor = helper.getReadableDatabase().query("instances", projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), AlarmInstance.CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert("instances", null, values);
		getContext().getContentResolver().notifyChange(AlarmInstance.CONTENT_URI, null);
		return ContentUris.withAppendedId(AlarmInstance.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().delete("instances", "_id=?", new String[] {String.valueOf(ContentUris.parseId(uri))});
		getContext().getContentResolver().notifyChange(AlarmInstance.CONTENT_URI, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().update("instances", values, "_id=?", new String[] {String.valueOf(ContentUris.parseId(uri))});
		getContext().getContentResolver().notifyChange(AlarmInstance.CONTENT_URI, null);
		return n;
	}
}
