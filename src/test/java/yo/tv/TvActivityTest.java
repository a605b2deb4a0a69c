package yo.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import robolectric.ShadowGLSurfaceView;
import robolectric.ShadowTvUiModeManager;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;
import yo.tv.search.BaseSearchFragment;

/**
 * On TV the remote's LEFT opens the navigation list of the locations; choosing one moves the scene
 * there, and a place typed and picked on the search screen is added to the list and kept when BACK
 * closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = {ShadowGLSurfaceView.class, ShadowTvUiModeManager.class}, qualifiers = "television")
public class TvActivityTest {
	private LocationManager locationManager;
	private String london;
	private String paris;
	private ActivityController<TvActivity> screen;

	private String load(String id) throws Exception {
		LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest(id), locationManager);
		task.start();
		LocationOrganizerTest.waitFor(task::isFinished);
		return task.getInfo().getId();
	}

	@Before
	public void places() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		locationManager = AppHost.getInstance().getModel().getLocationManager();
		london = load("2643743");
		paris = load("2988507");
		locationManager.setFixedHomeId(london);
		locationManager.putToRecents(Arrays.asList(london, paris));
		locationManager.selectLocation(london);
		locationManager.apply();
	}

	/** The screen is closed, so its GL thread stops before the next test's host start purges this test's places. */
	@After
	public void stopServer() {
		screen.pause().stop().destroy();
		YoServerStub.stop();
	}

	/** A remote key pressed and released, as the TV delivers it to the screen. */
	private static void press(TvActivity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Starts the TV screen and opens the navigation list with the remote's LEFT once the scene is up. */
	private TvRootFragment openList() throws Exception {
		screen = Robolectric.buildActivity(TvActivity.class).setup();
		TvRootFragment root = screen.get().getRootFragment();
		LocationOrganizerTest.waitFor(() -> root.getTvFragment().getController() != null);
		press(screen.get(), KeyEvent.KEYCODE_DPAD_LEFT);
		LocationOrganizerTest.waitFor(root::isNavigationOpen);
		return root;
	}

	@Test
	public void remoteOpensTheListAndARowSwitchesTheScene() throws Exception {
		TvRootFragment root = openList();
		TvFragment tv = root.getTvFragment();
		NavigationFragment navigation = root.getNavigationFragment();
		LocationListAdapter adapter = (LocationListAdapter) navigation.getLocationList().getAdapter();
		// The fixed home heads the list, then the other recents (the first start's default places among them).
		assertEquals(locationManager.getRecentLocations().size(), adapter.getItemCount());
		assertEquals(london, adapter.getItem(0).locationId);
		assertEquals(paris, adapter.getItem(1).locationId);

		navigation.getLocationList().measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		navigation.getLocationList().layout(0, 0, 320, 600);
		View row = navigation.getLocationList().getLayoutManager().findViewByPosition(1);
		row.requestFocus();
		row.performClick();
		LocationOrganizerTest.waitFor(() -> paris.equals(tv.getApp().getLocationHolder().getLocation().getId()));
		// The pick is stored, so the scene stays there when the places change.
		assertEquals(paris, locationManager.resolveId(locationManager.getSelectedId()));
	}

	/** Lays the list out tall enough to show every row, as the screen does after a change. */
	private static void layOut(NavigationFragment navigation) {
		navigation.getLocationList().measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		navigation.getLocationList().layout(0, 0, 320, 4000);
	}

	@Test
	public void downButtonMovesTheRowOneDownOnScreen() throws Exception {
		TvRootFragment root = openList();
		NavigationFragment navigation = root.getNavigationFragment();
		LocationListAdapter adapter = (LocationListAdapter) navigation.getLocationList().getAdapter();
		int n = adapter.getItemCount();
		layOut(navigation);
		String moved = adapter.getItem(n - 2).locationId;
		navigation.getLocationList().getLayoutManager().findViewByPosition(n - 2).requestFocus();
		navigation.menuView.downButton.performClick();
		layOut(navigation);

		assertEquals(moved, adapter.getItem(n - 1).locationId);
		// Every row on screen shows the place the list holds at its position.
		for (int i = 0; i < n; i++) {
			View row = navigation.getLocationList().getLayoutManager().findViewByPosition(i);
			assertEquals(adapter.getItem(i).toString(), ((TextView) row.findViewById(yo.app.R.id.location_label)).getText().toString());
		}
	}

	@Test
	public void afterDeletingTheLastRowUpMovesTheRowNowSelected() throws Exception {
		TvRootFragment root = openList();
		NavigationFragment navigation = root.getNavigationFragment();
		LocationListAdapter adapter = (LocationListAdapter) navigation.getLocationList().getAdapter();
		int n = adapter.getItemCount();
		assertTrue(n >= 4);
		layOut(navigation);
		String above = adapter.getItem(n - 2).locationId;
		navigation.getLocationList().getLayoutManager().findViewByPosition(n - 1).requestFocus();
		navigation.menuView.deleteButton.performClick();
		layOut(navigation);
		assertEquals(n - 1, adapter.getItemCount());

		// The row above the deleted one is now selected, so UP moves that row.
		navigation.menuView.upButton.performClick();
		assertEquals(above, adapter.getItem(n - 3).locationId);
		assertEquals(above, locationManager.resolveId(locationManager.getSelectedId()));
	}

	/** The list's search orb opens the search screen, where Berlin is typed and picked; its answer goes back to the TV screen. */
	private Intent pickBerlinBySearch(TvRootFragment root) throws Exception {
		TvActivity activity = screen.get();
		root.getNavigationFragment().searchOrb.performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<TvLocationSearchActivity> searchScreen = Robolectric.buildActivity(TvLocationSearchActivity.class, request).setup();
		TvLocationSearchActivity search = searchScreen.get();
		BaseSearchFragment fragment = (BaseSearchFragment) search.getFragmentManager().findFragmentById(yo.app.R.id.main_dock);
		((EditText) fragment.getTextEditorView()).setText("Berlin");
		ViewGroup page = (ViewGroup) fragment.getView();
		RecyclerView results = (RecyclerView) page.getChildAt(page.getChildCount() - 1);
		LocationOrganizerTest.waitFor(() -> {
			results.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
			results.layout(0, 0, 320, 600);
			return results.getChildCount() > 0 && ((TextView) results.getChildAt(0)).getText().toString().startsWith("Berlin");
		});
		results.getChildAt(0).requestFocus();
		results.getChildAt(0).performClick();
		LocationOrganizerTest.waitFor(search::isFinishing);
		searchScreen.pause().stop().destroy();
		shadowOf(activity).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		return shadowOf(search).getResultIntent();
	}

	@Test
	public void placeFoundBySearchIsAddedAndKeptAfterBack() throws Exception {
		TvRootFragment root = openList();
		TvActivity activity = screen.get();
		String berlin = pickBerlinBySearch(root).getStringExtra("extraLocationId");
		LocationListAdapter adapter = (LocationListAdapter) root.getNavigationFragment().getLocationList().getAdapter();
		assertTrue(adapter.indexOfLocation(berlin) != -1);
		assertTrue(locationManager.getRecentLocations().contains(berlin));
		LocationOrganizerTest.waitFor(() -> berlin.equals(root.getTvFragment().getApp().getLocationHolder().getLocation().getId()));

		press(activity, KeyEvent.KEYCODE_BACK);
		LocationOrganizerTest.waitFor(() -> !root.isNavigationOpen());
		assertEquals(berlin, locationManager.resolveId(locationManager.getSelectedId()));
	}

	/** A place whose info the app already holds comes back from the search with the name picked. */
	@Test
	public void placeAlreadyKnownComesBackWithItsName() throws Exception {
		load("2950159");
		assertEquals("Berlin", pickBerlinBySearch(openList()).getStringExtra("extraName"));
	}
}
