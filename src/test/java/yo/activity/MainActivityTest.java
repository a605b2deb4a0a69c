/*
 * Each test waits for the host's UI to load, points the server at a fresh stub and then builds
 * MainActivity. Progress on the GL thread is awaited by polling with LocationOrganizerTest.waitFor
 * rather than fixed sleeps. The helpers at the end drive the screen as a user would: they open the
 * menu from the toolbar item, pick menu entries by title, and tap HUD controls by sending touch
 * events to the GL view at the control's centre. Control geometry and GL-side state are read on
 * the GL thread through onGl, because the stage's objects belong to that thread.
 */
package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.display.Point2;
import app.ui.box.DisplayUtil;
import app.ui.control.Control;
import main.app.phone.screen.AppPhoneScreenController;
import robolectric.ShadowGLSurfaceView;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationSearchView;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The launcher activity starts as Android starts it: the Application has made the host, the host
 * loads its options, and the main screen's views come up around the landscape view; the overflow
 * menu opens from the app bar, or in landscape from the HUD's button; the HUD's place opens the places,
 * whose GPS button asks for the location permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class MainActivityTest {

	@Test
	public void launcherShowsTheMainScreenOnceTheHostIsReady() throws Exception {
		// The host is made by the Application, so the configured application class must be the one
		// actually running.
		assertEquals(YoApplication.class, RuntimeEnvironment.getApplication().getClass());
		AppHost host = AppHost.getInstance();
		assertNotNull(host);
		LocationOrganizerTest.waitFor(() -> host.uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// The window is laid out: the stage's GL thread has its surface, and the shown place.
		assertNotNull(activity.getFragment().getGlController().getLocationHolder());
		// Polls until the host model and the fragment's view exist, since these are finished on
		// other threads.
		LocationOrganizerTest.waitFor(() -> host.isHostModelLoaded() && activity.getFragment() != null && activity.getFragment().getView() != null);
		assertNull(host.launchError);

		MainFragment fragment = activity.getFragment();
		View content = fragment.getView().findViewById(yo.app.R.id.main_content);
		assertNotNull(content);
		assertEquals(View.VISIBLE, content.getVisibility());
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getStageHolder().screen != null);
		// The GL screen view must be a direct child of main_content, not placed elsewhere in the
		// tree.
		assertTrue(fragment.getGlController().getStageHolder().screen.getParent() == content);

		// The stage draws frames, and the place's weather from the server replacement reaches the
		// screen's moment.
		AtomicInteger frames = new AtomicInteger();
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getStageHolder().getContainer() != null);
		fragment.getGlController().getStageHolder().getContainer().renderTick.dispatcher.add(e -> frames.incrementAndGet());
		// More than two frames shows rendering is ongoing, not only a first frame.
		LocationOrganizerTest.waitFor(() -> frames.get() > 2);
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getLocationHolder().getMomentModel().weather.have);
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getStageController().getStage().getLandscape() != null);
		// The landscape id comes from what the stub serves for the shown place.
		assertEquals("com.yowindow.village", fragment.getGlController().getStageController().getStage().getLandscape().info.getId());

		// The app bar's item opens the overflow menu. It stays open, and the stage keeps drawing,
		// while the weather changes (the place's change comes from the GL thread).
		ObserverPanel panel = openMenu(activity);
		AtomicInteger changes = new AtomicInteger();
		fragment.getLocationHolder().getLocation().onChange.add(e -> changes.incrementAndGet());
		fragment.getGlController().reloadWeather();
		// The listener counts place changes, and reloadWeather has to produce at least one from
		// the GL thread.
		LocationOrganizerTest.waitFor(() -> changes.get() > 0);
		int drawn = frames.get();
		LocationOrganizerTest.waitFor(() -> frames.get() > drawn + 2);
		// Frames must keep coming after the change, and the menu must still be attached to a
		// window.
		assertTrue(isShown(panel));

		// Landscapes opens the landscape organizer inside the main screen, and the menu closes.
		tapMenuEntry(activity, "Landscapes");
		LocationOrganizerTest.waitFor(() -> {
			Fragment organizer = fragment.getChildFragmentManager().findFragmentById(yo.app.R.id.landscape_organizer_container);
			return organizer != null && organizer.getView() != null && organizer.getView().isShown();
		});
		// A null dialog means the panel has closed.
		assertNull(panel.dialog);
	}

	/**
	 * Opened from another app that names itself without a scheme, the main screen comes up.
	 */
	@Test
	public void launchFromAnAppWithAPlainReferrerNameShowsTheMainScreen() throws Exception {
		AppHost host = AppHost.getInstance();
		LocationOrganizerTest.waitFor(() -> host.uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.putExtra(Intent.EXTRA_REFERRER_NAME, "com.example.launcher");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		MainFragment fragment = activity.getFragment();
		LocationOrganizerTest.waitFor(() -> fragment.isAppStarted()
				&& fragment.getGlController().getStageController().getStage().getLandscape() != null);
		assertNull(host.launchError);
	}

	/**
	 * In landscape the HUD's own menu button opens the menu, and the stage draws on.
	 */
	@Test
	@Config(qualifiers = "land")
	public void hudMenuButtonOpensTheMenuInLandscape() throws Exception {
		AppHost host = AppHost.getInstance();
		LocationOrganizerTest.waitFor(() -> host.uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		LocationOrganizerTest.waitFor(() -> activity.getFragment() != null && activity.getFragment().getGlController() != null
				&& activity.getFragment().getGlController().getStageController() != null);
		MainFragment fragment = activity.getFragment();
		AtomicInteger frames = new AtomicInteger();
		fragment.getGlController().getStageHolder().getContainer().renderTick.dispatcher.add(e -> frames.incrementAndGet());
		// menuButton is a private field of AppPhoneScreenController, so it is read by reflection
		// from the stage holder's debugView.
		Field field = AppPhoneScreenController.class.getDeclaredField("menuButton");
		field.setAccessible(true);
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getStageHolder().debugView != null
				&& field.get(fragment.getGlController().getStageHolder().debugView) != null && frames.get() > 2);

		tap(fragment, (Control) field.get(fragment.getGlController().getStageHolder().debugView));
		// getLandscapeLoader gives the same panel that the toolbar item opens in openMenu.
		ObserverPanel panel = fragment.getLandscapeLoader();
		LocationOrganizerTest.waitFor(() -> isShown(panel));
		int drawn = frames.get();
		LocationOrganizerTest.waitFor(() -> frames.get() > drawn + 2);
	}

	/**
	 * A new user taps the HUD's place, and in the places that open, the GPS button: the system asks
	 * for the location permission (it was never asked before), not the app's settings page.
	 */
	@Test
	public void firstTapOfTheGpsButtonAsksForTheLocationPermission() throws Exception {
		AppHost host = AppHost.getInstance();
		LocationOrganizerTest.waitFor(() -> host.uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		// Denying the permission up front makes the GPS button take its first-time request path.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		LocationOrganizerTest.waitFor(() -> activity.getFragment() != null && activity.getFragment().getGlController() != null
				&& activity.getFragment().getGlController().getStageHolder() != null && activity.getFragment().getGlController().getStageHolder().debugView != null
				&& activity.getFragment().locationOrganizer != null && activity.getFragment().appReady);
		MainFragment fragment = activity.getFragment();

		tap(fragment, fragment.getGlController().getStageHolder().debugView.locationPanel.locationButton);
		LocationOrganizerTest.waitFor(() -> fragment.locationOrganizer.isOpen());
		// The places list is the RecyclerView inside LocationSearchView. In row 0, the second
		// child is the view that gets clicked.
		RecyclerView list = find(find(activity.getWindow().getDecorView(), LocationSearchView.class), RecyclerView.class);
		LocationOrganizerTest.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
		((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(1).performClick();

		// Robolectric records a permission request as a started activity with the
		// REQUEST_PERMISSIONS action, whereas the app's settings page would carry a different
		// action.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	/**
	 * Opens the overflow menu as a user does, with the app bar's item.
	 */
	public static ObserverPanel openMenu(MainActivity activity) throws Exception {
		// The first ActionMenuItemView found in the toolbar is taken as the menu item.
		find(activity.findViewById(yo.app.R.id.toolbar_actionbar), ActionMenuItemView.class).performClick();
		ObserverPanel panel = activity.getFragment().getLandscapeLoader();
		LocationOrganizerTest.waitFor(() -> isShown(panel));
		return panel;
	}

	/**
	 * The menu is on the screen: its list is in a window.
	 */
	static boolean isShown(ObserverPanel panel) {
		// A dialog can exist while its list is detached, so both conditions are checked.
		return panel.dialog != null && panel.dialog.getContentView().isAttachedToWindow();
	}

	/**
	 * Opens the overflow menu and taps its entry with the title.
	 */
	static void tapMenuEntry(MainActivity activity, String title) throws Exception {
		ObserverPanel panel = openMenu(activity);
		// Entries are matched by exact title, and an entry's index is used as its list position.
		for (int i = 0; i < panel.entries.size(); i++) {
			if (panel.entries.get(i).title.equals(title)) {
				((ListView) panel.dialog.getContentView()).performItemClick(null, i, i);
				return;
			}
		}
		// Reached only when no entry's title matches.
		throw new AssertionError("no menu entry " + title);
	}

	/**
	 * A finger's tap on the stage, at the middle of a HUD control, once the wait screen is gone.
	 */
	static void tap(MainFragment fragment, Control control) throws Exception {
		// The wait screen covers the stage, and taps made while it shows would not reach the
		// control. Its visibility is read on the GL thread.
		LocationOrganizerTest.waitFor(() -> !onGl(fragment, () -> fragment.getGlController().getStageHolder().waitScreen.isVisible()));
		// The control's centre in its own coordinates is converted to stage-global coordinates.
		// For example, a 100x40 control gives the local point (50, 20).
		Point2 point = onGl(fragment, () -> DisplayUtil.localToGlobal(control, new Point2(control.getWidth() / 2, control.getHeight() / 2), null));
		View view = fragment.getGlController().getStageHolder().screen;
		// Both events share this down time, which ties them into one gesture. The up event carries
		// an event time 100 ms later.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		// The stage draws a frame between the two, as a finger takes its time.
		Thread.sleep(100);
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, point.x, point.y, 0));
	}

	/**
	 * The work's result, computed on the GL thread.
	 */
	static <T> T onGl(MainFragment fragment, Callable<T> work) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		// The work runs on the stage's context thread. An exception there is wrapped and rethrown,
		// but finally still counts the latch down, so the wait ends at once and the result stays
		// null.
		fragment.getGlController().getStageHolder().getStage().getContext().post(() -> {
			try {
				result.set(work.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				done.countDown();
			}
		});
		// Fails the test if the GL thread has not run the work within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return result.get();
	}

	/**
	 * Depth-first search that checks the view itself before its children, in child order. Returns
	 * the first match, or null if none is found.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@After
	public void stopServer() {
		// Each test starts its own stub, so it is stopped after every test.
		YoServerStub.stop();
	}
}
