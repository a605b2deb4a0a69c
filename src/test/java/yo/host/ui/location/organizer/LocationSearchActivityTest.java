/*
 * Starts LocationSearchActivity as system search would, with an ACTION_SEARCH intent carrying the
 * query, the stub's server URL and "en" as language. It reads the results adapter, loadTask and
 * hintView directly. An unknown name must produce one row whose subtitle is "error" and whose
 * title is the nothing-found text. An empty query and a two-letter submit must leave loadTask
 * null.
 */
package yo.host.ui.location.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import yo.host.AppHost;
import yo.host.YoApplication;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The system search screen: an unknown name ends in the screen's own "nothing found" row, an
 * empty one and a too short one send no search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class LocationSearchActivityTest {

	@Before
	public void startServer() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	private static LocationSearchActivity search(String query) {
		Intent intent = new Intent(RuntimeEnvironment.application, LocationSearchActivity.class);
		intent.setAction(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		intent.putExtra("extraServerUrl", YoServer.geti().locationServerUrl);
		intent.putExtra("extraLanguage", "en");
		return Robolectric.buildActivity(LocationSearchActivity.class, intent).setup().get();
	}

	@Test
	public void unknownNameShowsNothingFound() throws Exception {
		LocationSearchActivity activity = search("Qqqzzx");
		// Results arrive asynchronously, so the test waits until the adapter holds at least one
		// row.
		LocationOrganizerTest.waitFor(() -> activity.resultsAdapter.getCount() > 0);
		LocationSearchActivity.SearchResult row = activity.resultsAdapter.getItem(0);
		// The nothing-found row is marked by the subtitle "error", not by a separate view.
		assertEquals("error", row.subtitle);
		assertEquals("Nothing was found for \"Qqqzzx\"", row.title);
	}

	@Test
	public void emptyOrShortQuerySendsNoSearch() {
		// An empty query starts no load task and leaves the list empty.
		LocationSearchActivity activity = search("");
		assertNull(activity.loadTask);
		assertEquals(0, activity.resultsAdapter.getCount());

		// Submitting two characters through the query listener also starts no task and leaves the
		// hint visible.
		new SearchQueryTextListener(activity).onQueryTextSubmit("ab");
		assertNull(activity.loadTask);
		assertEquals(View.VISIBLE, activity.hintView.getVisibility());
	}
}
