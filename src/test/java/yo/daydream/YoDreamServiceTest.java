/*
 * Runs YoDreamService through the calls the system makes on a dream and checks its window flags
 * and touch handling. DreamPrefs are set before the service is built, and the flags are checked
 * once the scene view appears. A PhoneWindow is attached by hand and stored in the private mWindow
 * field, so the dream has a window to add its views to. The test waits for the scene and for the
 * service's listening flag, then taps the stage on the session's GL thread and expects an intent
 * for MainActivity.
 */
package yo.daydream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.display.Stage;
import robolectric.ShadowGLSurfaceView;
import yo.activity.MainActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;

/**
 * The dream, attached and started as the system does, shows the scene in its window with the
 * window flags its settings ask for; a tap on the scene opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class YoDreamServiceTest {

	/** The system starts the dream behind the application, whose host loads first. */
	@Before
	public void waitForHost() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
	}

	@Test
	public void dreamStartsTheSceneAndATapOpensTheMainScreen() throws Exception {
		DreamPrefs.setFullScreen(true);
		DreamPrefs.setNightMode(true);
		YoDreamService service = Robolectric.setupService(YoDreamService.class);
		// The window the system gives a dream when it attaches it: added to the window manager.
		Window window = new PhoneWindow(service);
		window.setWindowManager(service.getSystemService(WindowManager.class), null, "dream");
		// The string must match the private field name the dream service reads; ReflectionHelpers
		// fails at run time if no such field exists.
		ReflectionHelpers.setField(service, "mWindow", window);
		// The decor view is added to the window manager so the views the dream shows sit in an
		// attached window.
		window.getWindowManager().addView(window.getDecorView(), window.getAttributes());

		service.onAttachedToWindow();
		service.onDreamingStarted();
		DaydreamSession session = ReflectionHelpers.getField(service, "session");
		AtomicBoolean shown = new AtomicBoolean();
		// A flag set from onCreateSignal marks when the scene has been created; the tap is not
		// sent before it.
		session.onCreateSignal.add(e -> shown.set(true));
		LocationOrganizerTest.waitFor(() -> service.findViewById(R.id.main_content) != null
				&& ((ViewGroup) service.findViewById(R.id.main_content)).getChildCount() > 0);
		assertTrue(service.isFullscreen());
		// Night mode shows as a screen that is not bright, and the full-screen preference shows as
		// the fullscreen flag.
		assertFalse(service.isScreenBright());
		assertTrue(service.isInteractive());

		// Once the scene shows and the dream listens for it, a tap on the scene opens the main screen.
		LocationOrganizerTest.waitFor(() -> shown.get() && ReflectionHelpers.<Boolean>getField(service, "listening"));
		Stage stage = session.getStageController().getStage().getRenderer().stage;
		// Touches go to the stage on the GL thread, where the scene handles them; a down and an up
		// at the same point and time make a tap at (10, 10).
		session.glThread.post(() -> {
			long time = SystemClock.uptimeMillis();
			stage.dispatchTouch(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0), time);
			stage.dispatchTouch(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0), time);
		});
		LocationOrganizerTest.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

		// Ends the dream in the system's order, the reverse of how it was started.
		service.onDreamingStopped();
		service.onDetachedFromWindow();
	}
}
