/*
 * Tests the organizer's search against the location server stub, building a LocationPickerActivity
 * each time and reading its search_view_root. Results are observed through getItems() and
 * getMessage(). waitFor, shared by every test class here, polls a condition while pumping the main
 * looper. One test picks a result and checks the returned id against the place collection. Others
 * cover the "nothing found" message, a short query that shows nothing, and the per-script minimum
 * search length.
 */
package yo.host.ui.location.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.LocationPickerActivity;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The place search of the organizer, on the location server replacement: a typed name lists the
 * matching places, the chosen one is loaded and returned; a short name is filtered locally.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class LocationOrganizerTest {

	/**
	 * Waits for the host to load before setting the server URL to the newly started stub.
	 */
	@Before
	public void startServer() throws Exception {
		waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	/**
	 * Polls for up to 20 s. Each round gives the main looper 10 ms and sleeps the test thread 10
	 * ms so background threads can progress. The condition is evaluated once more at the end, so
	 * it passes if it became true right at the deadline; exceptions from the condition propagate.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue("condition not met in time", condition.call());
	}

	private static LocationSearchView searchViewOf(Activity activity) {
		return activity.findViewById(yo.app.R.id.search_view_root);
	}

	@Test
	public void typedNameListsMatchingPlacesAndTheChosenOneIsReturned() throws Exception {
		Activity activity = Robolectric.buildActivity(LocationPickerActivity.class, new Intent()).setup().get();
		LocationSearchView view = searchViewOf(activity);
		// "Pari" meets the three-character minimum, so a server search starts; the wait ends on an
		// exact first title.
		view.setSearchText("Pari");
		waitFor(() -> !view.getItems().isEmpty() && "Paris, France, Ile-de-France".equals(view.getItems().get(0).title));

		// The row's holder is read without waiting, so the row must already be laid out once the
		// item list is filled.
		view.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String id = shadowOf(activity).getResultIntent().getStringExtra("locationId");
		// The returned id must resolve in the process-wide collection to a place named Paris,
		// which shows the chosen place was loaded.
		assertEquals("Paris", LocationInfoCollection.getInstance().get(id).getName());
	}

	@Test
	public void unknownNameShowsNothingFound() throws Exception {
		Activity activity = Robolectric.buildActivity(LocationPickerActivity.class, new Intent()).setup().get();
		LocationSearchView view = searchViewOf(activity);
		view.setSearchText("Qqqzzx");
		// An unknown name ends with a message set and no items.
		waitFor(() -> view.getMessage() != null);
		assertEquals("Nothing was found for \"Qqqzzx\"", view.getMessage().toString());
		assertTrue(view.getItems().isEmpty());
	}

	@Test
	public void shortTextIsFilteredLocallyWithoutSearch() throws Exception {
		Activity activity = Robolectric.buildActivity(LocationPickerActivity.class, new Intent()).setup().get();
		LocationSearchView view = searchViewOf(activity);
		// "zq" is shorter than the Latin minimum of 3, so after idling there are no items and no
		// message.
		view.setSearchText("zq");
		ShadowLooper.idleMainLooper();
		assertTrue(view.getItems().isEmpty());
		assertEquals(null, view.getMessage());
	}

	@Test
	public void cjkNamesAreSearchedFromOneCharacter() {
		// A single CJK character already meets its minimum of 1, while "Pa" needs 3.
		assertEquals(1, LocationOrganizer.getMinSearchLength("東"));
		assertEquals(3, LocationOrganizer.getMinSearchLength("Pa"));
	}
}
