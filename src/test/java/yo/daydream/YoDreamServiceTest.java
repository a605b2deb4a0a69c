package yo.daydream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.Window;

import com.android.internal.policy.PhoneWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import robolectric.ShadowGLSurfaceView;
import yo.app.R;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;

/**
 * The dream, attached and started as the system does, shows the scene in its window with the
 * window flags its settings ask for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class YoDreamServiceTest {

	@Test
	public void dreamStartsTheSceneWithItsSettings() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		DreamPrefs.setFullScreen(true);
		DreamPrefs.setNightMode(true);
		YoDreamService service = Robolectric.setupService(YoDreamService.class);
		// The window the system gives a dream when it attaches it.
		Window window = new PhoneWindow(service);
		ReflectionHelpers.setField(service, "mWindow", window);

		service.onAttachedToWindow();
		service.onDreamingStarted();
		LocationOrganizerTest.waitFor(() -> service.findViewById(R.id.main_content) != null
				&& ((ViewGroup) service.findViewById(R.id.main_content)).getChildCount() > 0);
		assertTrue(service.isFullscreen());
		assertFalse(service.isScreenBright());
		assertTrue(service.isInteractive());

		service.onDreamingStopped();
		service.onDetachedFromWindow();
	}
}
