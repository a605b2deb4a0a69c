/*
 * Queries GlobalLocationSuggestionProvider the way system search does, through a suggestion URI
 * built in query(), with the location server stub answering. One test checks the text and
 * intent-data columns of the single row for "Lond"; the other checks that a two-letter query gives
 * an empty cursor.
 */
package yo.host.ui.location.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import yo.host.AppHost;
import yo.host.YoApplication;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The system search gets its suggestions from the location server replacement; a too short query
 * asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class GlobalLocationSuggestionProviderTest {

	@Before
	public void startServer() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	private static Cursor query(String text) {
		GlobalLocationSuggestionProvider provider = Robolectric.setupContentProvider(GlobalLocationSuggestionProvider.class);
		Uri uri = Uri.parse("content://yo.app.locationsuggestions/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + Uri.encode(text));
		return provider.query(uri, null, null, null, null);
	}

	@Test
	public void suggestionsComeFromTheLocationServer() throws Exception {
		Cursor cursor = query("Lond");
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("London, United Kingdom, England", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// The intent-data column holds a JSON object; only the end of its geoname_id is checked,
		// so any prefix before the number passes.
		JSONObject data = new JSONObject(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
		assertTrue(data.getString("geoname_id").endsWith("2643743"));
	}

	@Test
	public void shortQueryGivesNoSuggestion() {
		// "Lo" has two characters, below the three that LocationOrganizerTest shows as the minimum
		// for Latin text, so no rows come back.
		assertEquals(0, query("Lo").getCount());
	}
}
