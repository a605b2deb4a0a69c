/*
 * Mimics a push message by launching MainActivity with an ACTION_MAIN intent whose extras carry an
 * origin, a title, a message and a landscape address. It then checks the dialog this raises and
 * what the dialog's positive button opens. The test waits for the host UI to load and polls for
 * the latest AlertDialog, because the dialog appears after setup.
 */
package yo.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import robolectric.ShadowGLSurfaceView;
import yo.activity.MainActivity;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;

/**
 * A push message reaches the main screen as a launcher intent; one naming a landscape shows the
 * dialog that opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class PushMessageTest {

	@Test
	public void landscapeMessageShowsItsOpenDialog() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		Intent push = new Intent(Intent.ACTION_MAIN)
				.putExtra("origin", "firebase-notification")
				.putExtra("title", "New landscape")
				.putExtra("message", "A new landscape is out")
				.putExtra("landscape", "https://landscapes.example/new");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		LocationOrganizerTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title is taken from the "title" extra of the launch intent.
		assertEquals("New landscape", shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog hands the click to its listener through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent's data must equal the parsed "landscape" extra, so the positive
		// button opens exactly that address.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(Uri.parse("https://landscapes.example/new"), opened.getData());
	}
}
