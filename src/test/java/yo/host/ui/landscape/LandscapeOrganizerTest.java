/*
 * Opens LandscapeOrganizerActivity for a place downloaded through YoServerStub and checks the
 * categories its view model lists and how item clicks are answered. @Before waits for the host UI,
 * starts the server and downloads place info for one server id. It puts the place's id in both
 * locationId and resolvedLocationId. showOrganizer builds the activity and polls until Cities is
 * listed, since categories arrive asynchronously. Tests click items through the view model rather
 * than views and read the outcome from the activity result or the dialog LiveData.
 */
package yo.host.ui.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;

import com.leinardi.android.speeddial.SpeedDialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.storage.DebugPrefs;
import yo.host.ui.options.DebugSettingsActivity;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The organizer lists the showcase of the landscape server replacement by category; a free
 * landscape becomes the result, a locked one (free edition) offers the full version, and no debug
 * switch opens it; a landscape file picked through the speed dial's Photos action is imported into
 * the recent landscapes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class LandscapeOrganizerTest {
	/**
	 * These three fields are shared by the tests; showOrganizer replaces the activity and view
	 * model each time it runs, so tests read the latest ones.
	 */
	private LandscapeOrganizerActivity activity;
	private LandscapeOrganizerViewModel viewModel;
	/**
	 * Kept so showOrganizer can reopen the organizer for the same place.
	 */
	private Intent intent;

	@Before
	public void openOrganizer() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		LocationInfoDownloadTask place = new LocationInfoDownloadTask(new ServerLocationInfoRequest("2643743"), AppHost.getInstance().getModel().getLocationManager());
		place.start();
		LocationOrganizerTest.waitFor(place::isFinished);
		intent = new Intent();
		intent.putExtra("locationId", place.getInfo().getId());
		intent.putExtra("resolvedLocationId", place.getInfo().getId());
		showOrganizer();
	}

	private void showOrganizer() throws Exception {
		activity = Robolectric.buildActivity(LandscapeOrganizerActivity.class, intent).setup().get();
		LandscapeOrganizerFragment fragment = (LandscapeOrganizerFragment) activity.getSupportFragmentManager().findFragmentById(yo.app.R.id.fragment_placeholder);
		viewModel = fragment.viewModel;
		// Cities is awaited as the sign that the showcase has loaded; the tests then index into
		// its items.
		LocationOrganizerTest.waitFor(() -> category("Cities") != null);
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	private LandscapeCategory category(String title) {
		List<LandscapeCategory> categories = viewModel.getCategories().getValue();
		// A null list, as before loading, gives null just like a missing title, so the polling
		// callers never throw.
		if (categories == null) return null;
		for (LandscapeCategory c : categories) {
			// Titles compare exactly, and the first category with a matching title wins.
			if (title.equals(c.title)) return c;
		}
		return null;
	}

	@Test
	public void showcaseIsListedByCategoryAndAFreeLandscapeIsChosen() {
		List<String> titles = new ArrayList<>();
		for (LandscapeCategory c : viewModel.getCategories().getValue()) titles.add(c.title);
		assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("Mountains", "Sea and Coast", "Cities", "Countryside")));
		// Index 1 is the second item in Mountains, which is expected to be Glacier Lake.
		LandscapeItem lake = category("Mountains").items.get(1);
		assertEquals("Glacier Lake", lake.subtitle);

		// A free item finishes the activity, and its title becomes selectedLandscapeId in the
		// result intent.
		viewModel.onItemClick(1, lake);
		assertTrue(activity.isFinishing());
		assertEquals(lake.title, shadowOf(activity).getResultIntent().getStringExtra("selectedLandscapeId"));
	}

	@Test
	public void lockedLandscapeOffersTheFullVersion() {
		LandscapeCategory cities = category("Cities");
		// In Cities the first item is free and the second is premium, so index 1 tests the lock.
		assertFalse(cities.items.get(0).premium);
		LandscapeItem locked = cities.items.get(1);
		assertTrue(locked.premium);

		viewModel.onItemClick(1, locked);
		// The dialog value's checked flag is expected on, and the activity stays open, so no
		// landscape was chosen.
		assertTrue(viewModel.getDialog().getValue().checked);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void debugSwitchesLeaveLockedLandscapesLockedInTheFreeEdition() throws Exception {
		// The developer switch the About page's hidden taps turn on, then the debug screen's "Do not
		// lock landscapes".
		DebugPrefs.setEnabled(true);
		ActivityController<DebugSettingsActivity> debug = Robolectric.buildActivity(DebugSettingsActivity.class).setup();
		PreferenceFragmentCompat screen = (PreferenceFragmentCompat) debug.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		((SwitchPreferenceCompat) screen.findPreference("do_not_lock_landscapes")).setChecked(true);
		// The debug screen is closed first; DebugPrefs must then report the switch as on.
		debug.pause().stop().destroy();
		assertTrue(DebugPrefs.isDoNotLockLandscapes());

		showOrganizer();
		// Reopened with the switch on, the second Cities item is still premium in the free
		// edition.
		assertTrue(category("Cities").items.get(1).premium);
	}

	@Test
	public void pickedLandscapeFileIsImportedIntoRecentLandscapes() throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(file)) {
			zip.putNextEntry(new ZipEntry("landscape.ywlj"));
			// The zip holds one landscape.ywlj entry whose JSON names the picture Hill Pond at 800
			// by 500; that name is what the imported item shows as its subtitle.
			zip.write("{\"type\":\"picture\",\"name\":\"Hill Pond\",\"width\":800,\"height\":500}".getBytes(StandardCharsets.UTF_8));
		}
		Uri picked = Uri.parse("content://downloads/public_downloads/Hill%20Pond.yla");
		// The picked URI is backed by the zip bytes, so reading it through the content resolver
		// returns this file.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(file.toByteArray()));
		// Read access to external storage is granted so the import isn't held back by a permission
		// request.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

		// The speed dial's main button opens its actions.
		SpeedDialView speedDial = activity.findViewById(yo.app.R.id.speedDial);
		speedDial.getMainFab().performClick();
		ArrayList<View> photos = new ArrayList<>();
		// The action is found by its content description, Photos.
		speedDial.findViewsWithText(photos, "Photos", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertFalse("no Photos action shown", photos.isEmpty());
		photos.get(0).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The pick result is delivered as if the picker had returned the file's URI.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		LocationOrganizerTest.waitFor(() -> category("Recent") != null && !category("Recent").items.isEmpty());
		LandscapeItem imported = category("Recent").items.get(0);
		assertEquals("Hill Pond", imported.subtitle);
		// The imported item's title is a URI whose path must name a file that now exists on disk.
		assertTrue(imported.title, new File(Uri.parse(imported.title).getPath()).isFile());
	}
}
