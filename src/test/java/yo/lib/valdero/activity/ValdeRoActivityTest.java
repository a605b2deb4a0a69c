/*
 * Drives ValdeRoActivity under Robolectric with native graphics. writeFile makes a 40 by 30 photo
 * whose top 12 rows are a given sky colour over green ground. open() starts the editor on a uri,
 * and save() presses Next then Save and opens the archive named in the result. The tests check the
 * saved mask for a transparent sky, the horizon after tapping and erasing an opaque sky through
 * touch(), a MediaStore uri that has no extension, and the error path for bytes that are not an
 * image. Each step waits for the editor's state before the next.
 */
package yo.lib.valdero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.host.ui.location.organizer.LocationOrganizerTest.waitFor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import app.ui.editor.SaveFragment;
import robolectric.ShadowColorKiller;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.lib.valdero.core.DrawingView;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

/**
 * The editor turns a photo whose sky is see-through into a landscape archive: the mask marks the
 * sky and leaves the ground; a gallery photo, whose uri has no extension, opens too; a file that is
 * no image ends with the editor's error (native graphics: the legacy bitmap shadow decodes any
 * bytes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowColorKiller.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValdeRoActivityTest {
	private static final int WIDTH = 40;
	private static final int HEIGHT = 30;
	/**
	 * Rows 0 to 11 are sky and rows 12 to 29 are ground.
	 */
	private static final int SKY_ROWS = 12;

	@Before
	public void waitForHost() throws Exception {
		// The host UI must be loaded before any editor activity is built.
		waitFor(() -> AppHost.getInstance().uiController.isLoaded());
	}

	/** Sky over green ground; no image for a null sky. */
	private static Uri writeFile(String name, Integer sky) throws Exception {
		// Files live in the app's cache directory; the same name overwrites an earlier file.
		File file = new File(RuntimeEnvironment.application.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (sky == null) {
				// Plain text under an image name, so the file's extension alone does not make it
				// an image.
				out.write("not an image".getBytes("UTF-8"));
				return Uri.fromFile(file);
			}
			Bitmap photo = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
			// The whole bitmap is painted green first, then the sky rows are painted over it.
			photo.eraseColor(Color.rgb(60, 140, 40));
			for (int y = 0; y < SKY_ROWS; y++) {
				for (int x = 0; x < WIDTH; x++) {
					photo.setPixel(x, y, sky);
				}
			}
			// PNG keeps a transparent sky's alpha. JPEG has no alpha, which is why the JPEG test
			// uses an opaque blue sky.
			photo.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private static ValdeRoActivity open(Uri photo) {
		// The photo travels as the intent's data under ACTION_OPEN_NEW_PHOTO.
		Intent intent = new Intent(ValdeRoActivity.ACTION_OPEN_NEW_PHOTO, photo, RuntimeEnvironment.application, ValdeRoActivity.class);
		// setup() drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(ValdeRoActivity.class, intent).setup().get();
	}

	/** Next, then Save: the landscape archive. */
	private static ZipFile save(ValdeRoActivity activity, String name) throws Exception {
		// The Next button would act on an unloaded photo otherwise.
		waitFor(() -> activity.getSceneState().photoLoaded);
		activity.findViewById(yo.app.R.id.button).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(yo.app.R.id.sky_eraser_fragment_container) instanceof SaveFragment);
		// The form is read by child position: the name field is child 0 and the save button is
		// child 1, so a new layout order breaks this helper.
		android.view.ViewGroup form = (android.view.ViewGroup) activity.getSupportFragmentManager().findFragmentById(yo.app.R.id.sky_eraser_fragment_container).getView();
		((EditText) form.getChildAt(0)).setText(name);
		((Button) form.getChildAt(1)).performClick();
		// The result intent's data is the archive's file uri, which resolveUserFilePath turns into
		// a path for ZipFile.
		waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
		return new ZipFile(LandscapeInfo.resolveUserFilePath(shadowOf(activity).getResultIntent().getData().toString()));
	}

	@Test
	public void photoWithPlainSkyBecomesALandscapeWhoseMaskSeparatesSkyAndGround() throws Exception {
		// A transparent sky is given, and no touch is made before saving.
		try (ZipFile archive = save(open(writeFile("field.png", Color.TRANSPARENT)), "Green field")) {
			assertTrue(archive.getEntry("landscape.ywlj") != null);
			Bitmap mask;
			try (InputStream in = archive.getInputStream(archive.getEntry("mask.png"))) {
				mask = BitmapFactory.decodeStream(in);
			}
			assertEquals(WIDTH, mask.getWidth());
			// The sky centre at (20, 6) must be covered by the mask, and a ground pixel at (20,
			// 27) must be left clear.
			assertTrue("sky is masked", Color.alpha(mask.getPixel(WIDTH / 2, SKY_ROWS / 2)) > 0);
			assertEquals("ground is kept", 0, Color.alpha(mask.getPixel(WIDTH / 2, HEIGHT - 3)));
		}
	}

	/** The sky tapped (step 1) and erased (step 2): the horizon is the mask's last sky row. */
	@Test
	public void erasedSkySetsTheHorizon() throws Exception {
		// An opaque light-blue sky, stored as JPEG.
		ValdeRoActivity activity = open(writeFile("meadow.jpg", Color.rgb(110, 160, 225)));
		waitFor(() -> activity.getSceneState().photoLoaded);
		DrawingView drawing = activity.findViewById(yo.app.R.id.drawing);
		// A tap at the sky's centre (20, 6) picks the sky.
		touch(drawing, MotionEvent.ACTION_DOWN, WIDTH / 2, SKY_ROWS / 2);
		touch(drawing, MotionEvent.ACTION_UP, WIDTH / 2, SKY_ROWS / 2);
		activity.findViewById(yo.app.R.id.penButton).performClick();
		// A stroke along row 10 (SKY_ROWS - 2): DOWN at x = 1, MOVE at x = 3 to 37 in steps of 2,
		// and UP at x = 39.
		for (int x = 1; x < WIDTH; x += 2) {
			touch(drawing, x == 1 ? MotionEvent.ACTION_DOWN : x < WIDTH - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, SKY_ROWS - 2);
		}
		save(activity, "Meadow").close();
		// Row 11 is the last row of sky (SKY_ROWS - 1).
		assertEquals(SKY_ROWS - 1, activity.getPhotoData().landscapeInfo.getManifest().getHorizonLevel());
	}

	/** A touch at a point of the photo. */
	private static void touch(DrawingView view, int action, float x, float y) {
		Matrix toScreen = new Matrix();
		// The inverted draw matrix maps screen to photo, so inverting it again gives photo to
		// screen.
		view.getInvertedDrawMatrix().invert(toScreen);
		// The view's padding is added to the photo point before it is mapped.
		float[] p = {x + view.getPaddingX(), y + view.getPaddingY()};
		toScreen.mapPoints(p);
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime; meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
		// Runs the main-looper work due within 100 ms, so each event is handled before the next
		// one is sent.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void galleryPhotoWithoutExtensionOpens() throws Exception {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The row holds only a MIME type, so its content uri has no file extension for the editor
		// to go by.
		Uri photo = RuntimeEnvironment.application.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// These JPEG bytes are what the resolver returns when the uri is opened.
		shadowOf(RuntimeEnvironment.application.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));

		ValdeRoActivity activity = open(photo);
		// The test passes once the photo has loaded.
		waitFor(() -> activity.getSceneState().photoLoaded);
	}

	@Test
	public void fileThatIsNoImageShowsTheError() throws Exception {
		ValdeRoActivity activity = open(writeFile("broken.png", null));
		// The editor finishes itself on a decode failure.
		waitFor(activity::isFinishing);
		// The user sees the "Error" toast, and the caller gets RESULT_CANCELED with no archive.
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
