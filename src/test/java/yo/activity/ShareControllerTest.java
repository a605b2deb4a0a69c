/*
 * Builds the main activity against the stub server and shows a picture landscape on the stage
 * only. It then runs the Share menu twice: once picking the screenshot line and once the archive
 * line. Each time, the chooser wrapping a send intent is taken from the activity's shadow and its
 * type and extras are checked. The attached file is then read back through the content resolver.
 * The screenshot must start with the JPEG start bytes and its text with the place's title; the
 * archive must be a zip holding exactly three named entries. The provider's static cache is
 * cleared before each test and the stub stopped after it.
 */
package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import robolectric.ShadowGLSurfaceView;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.server.YoServerStub;

/**
 * Sharing from the main screen while a showcase photo landscape is shown: the chooser offers the
 * weather screenshot with its text and the landscape archive; each goes out in a send intent whose
 * file the app's file provider serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class ShareControllerTest {

	/**
	 * The file provider keeps the roots it has read in a static cache; an earlier test in the same
	 * sandbox left them at that test's own data folder.
	 */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// Reflection on a private static field of FileProvider; if the field were absent,
		// getDeclaredField would throw NoSuchFieldException and every test in the class would fail
		// in setup.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void screenshotAndLandscapeArchiveAreSentAsReadableFiles() throws Exception {
		AppHost host = AppHost.getInstance();
		LocationOrganizerTest.waitFor(() -> host.uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		LocationOrganizerTest.waitFor(() -> host.isHostModelLoaded() && activity.getFragment() != null && activity.getFragment().getView() != null);
		MainFragment fragment = activity.getFragment();
		// A stage and a first landscape must exist before another landscape can be selected on it.
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getStageController() != null && fragment.getGlController().getStageController().getStage().getLandscape() != null);
		MomentModel model = fragment.getLocationHolder().getMomentModel();
		// Weather must have arrived, since the share text below is checked for the sky
		// description.
		LocationOrganizerTest.waitFor(() -> model.weather.have);
		// Shown on the stage only, so the place keeps its own landscape for the tests after this one.
		fragment.getGlController().glThread.post(() -> fragment.getGlController().selectLandscape("http://landscape.example/l/101", true));
		// The selection is posted to the GL thread, so the test polls until the stage's landscape
		// has the picked id and a manifest of type picture; the archive's photo and mask entries
		// rely on that type.
		LocationOrganizerTest.waitFor(() -> {
			LandscapeInfo info = fragment.getGlController().getStageController().getStage().getLandscape().info;
			return info.getId().endsWith("/l/101") && "picture".equals(info.getManifest().getType());
		});

		Intent chooser = share(activity, 0);
		Intent screenshot = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", screenshot.getType());
		String text = screenshot.getStringExtra(Intent.EXTRA_TEXT);
		// The title must be followed by a newline. The whole text is the failure message, so a
		// mismatch shows what was sent.
		assertTrue(text, text.startsWith(model.location.getInfo().formatTitle() + "\n"));
		assertTrue(text, text.contains(model.weather.sky.description.getValue()));
		byte[] jpeg = read(activity, screenshot);
		// 0xff then 0xd8 are the two bytes every JPEG stream starts with.
		assertEquals((byte) 0xff, jpeg[0]);
		assertEquals((byte) 0xd8, jpeg[1]);
		// Delivers an OK result for the chooser, as a returning system chooser would, before the
		// second share is started.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);

		Intent archive = share(activity, 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/yowindow", archive.getType());
		// Only the end of the subject is checked; on failure the whole subject is printed.
		assertTrue(archive.getStringExtra(Intent.EXTRA_SUBJECT), archive.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("| Alpine Meadow"));
		Set<String> entries = new HashSet<>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(read(activity, archive)));
		// Only entry names are kept. Comparing sets ignores order, and exact equality also fails
		// on any extra or missing entry.
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) entries.add(e.getName());
		assertEquals(new HashSet<>(Arrays.asList("landscape.ywlj", "photo.jpg", "mask.png")), entries);
	}

	/**
	 * Share from the overflow menu, pick the line of the share dialog, and return the system chooser
	 * started for a send intent.
	 */
	private static Intent share(MainActivity activity, int choice) throws Exception {
		MainActivityTest.tapMenuEntry(activity, "Share");
		// The latest alert dialog is the share dialog the menu tap just opened. Choice 0 is used
		// here for the screenshot and 1 for the archive.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		// The chooser may start some time after the click, so the test polls with a peek that
		// leaves it queued, then takes it.
		LocationOrganizerTest.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		return chooser;
	}

	/**
	 * The sent file, read the way a receiving app reads it: through the content uri of the
	 * app's file provider, with the read grant the intent carries. The stream is left open, as
	 * closing a provider's stream fails under Robolectric on Java 17.
	 */
	private static byte[] read(Activity activity, Intent send) throws Exception {
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// A receiving app can read the file only through this provider's authority and only if the
		// intent carries the read grant flag.
		assertEquals("yo.app.fileprovider", uri.getAuthority());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// readAllBytes reads until end of stream, so the whole file comes back as one array.
		return activity.getContentResolver().openInputStream(uri).readAllBytes();
	}

	@After
	public void stopServer() {
		// Runs after the test even when it failed, so the next test can start its own stub.
		YoServerStub.stop();
	}
}
