/*
 * Serves search suggestions by downloading a JSON array from the location server and copying each
 * element into a row of a MatrixCursor. The text comes from the selection arguments or the URI
 * path; it is trimmed, checked against a minimum length, and then combined with the locale's
 * language and a limit into the request URL. When the download or the JSON parsing fails, the
 * cursor is returned with whatever rows were already added.
 */
package yo.host.ui.location.organizer;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.json.JsonUtil;
import app.locale.RsLocale;
import app.runtime.AppLog;
import yo.lib.model.server.LocationServer;
import yo.lib.model.server.YoServer;

/**
 * Answers the system search with places from the location server. Each row carries the server's
 * item as JSON intent data, which LocationSearchActivity reads for ACTION_VIEW.
 */
public class LocationSuggestionProvider extends ContentProvider {
	private static final String[] COLUMNS = new String[]{
			BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA
	};
	private static final int DEFAULT_LIMIT = 10;

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The query is the last path segment (search_suggest_query/&lt;text&gt;) or the first
	 * selection argument. Queries shorter than the search length, and server failures, give an
	 * empty cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// Selection arguments win over the path; with neither, getLastPathSegment may return null.
		String text = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : uri.getLastPathSegment();
		// A URI that ends at the bare suggest path segment carries no text.
		if (text == null || SearchManager.SUGGEST_URI_PATH_QUERY.equals(text)) {
			return cursor;
		}
		text = text.trim();
		// The minimum is computed from the trimmed text itself.
		if (text.length() < LocationOrganizer.getMinSearchLength(text)) {
			return cursor;
		}
		String limitText = uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT);
		// With no limit parameter, 10 is used; a non-numeric value throws NumberFormatException
		// out of query, since the catch below does not cover it.
		int limit = limitText == null ? DEFAULT_LIMIT : Integer.parseInt(limitText);
		String language = RsLocale.languageOf(RsLocale.getLocale());
		String url = LocationServer.geti().composeLocationSearchUrl(YoServer.geti().locationServerUrl, text, language, limit, "suggest");
		// With no URL, no request is made and the cursor stays empty.
		if (url == null) {
			return cursor;
		}
		try {
			JSONArray items = new JSONArray(download(url));
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// The row id is the array index; an element without a string "value" throws
				// JSONException, which ends the loop and keeps the rows added before it.
				cursor.addRow(new Object[]{i, item.getString("value"), JsonUtil.toText(item)});
			}
		} catch (IOException | JSONException e) {
			AppLog.error("LocationSuggestionProvider.query(), " + e);
		}
		return cursor;
	}

	/**
	 * Reads the whole body into memory and decodes it as UTF-8; an HTTP error status comes out as
	 * an IOException from getInputStream.
	 */
	private static String download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs even when reading fails, so the connection is always released.
			connection.disconnect();
		}
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
