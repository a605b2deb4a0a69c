package yo.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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

/**
 * On TV the navigation list shows the locations; choosing one moves the scene there, and a place
 * found by the search is added to the list.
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

	@Test
	public void navigationListsLocationsAndSwitchesTheScene() throws Exception {
		screen = Robolectric.buildActivity(TvActivity.class).setup();
		TvActivity activity = screen.get();
		TvRootFragment root = activity.getRootFragment();
		TvFragment tv = root.getTvFragment();
		// The list is opened once the scene is up (keys are ignored before).
		LocationOrganizerTest.waitFor(() -> tv.getController() != null);
		root.openLocations();
		NavigationFragment navigation = root.getNavigationFragment();
		LocationListAdapter adapter = (LocationListAdapter) navigation.getLocationList().getAdapter();
		// The fixed home heads the list, then the other recents (the first start's default places among them).
		assertEquals(locationManager.getRecentLocations().size(), adapter.getItemCount());
		assertEquals(london, adapter.getItem(0).locationId);
		assertEquals(paris, adapter.getItem(1).locationId);

		navigation.getLocationList().measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		navigation.getLocationList().layout(0, 0, 320, 600);
		View row = navigation.getLocationList().getLayoutManager().findViewByPosition(1);
		navigation.onChildFocusChanged(row, true);
		row.performClick();
		LocationOrganizerTest.waitFor(() -> paris.equals(tv.getApp().getLocationHolder().getLocation().getId()));
	}

	@Test
	public void placeFoundBySearchIsAdded() throws Exception {
		String berlin = load("2950159");
		screen = Robolectric.buildActivity(TvActivity.class).setup();
		TvActivity activity = screen.get();
		TvRootFragment root = activity.getRootFragment();
		Intent found = new Intent().putExtra("extraLocationId", berlin).putExtra("extraName", "Berlin");
		root.onActivityResult(TvRootFragment.REQUEST_LOCATION_SEARCH, Activity.RESULT_OK, found);
		LocationListAdapter adapter = (LocationListAdapter) root.getNavigationFragment().getLocationList().getAdapter();
		assertTrue(adapter.indexOfLocation(berlin) != -1);
		assertTrue(locationManager.getRecentLocations().contains(berlin));
	}
}
