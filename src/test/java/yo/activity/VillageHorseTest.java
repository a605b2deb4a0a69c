/*
 * Starts the main activity from a launcher intent, on a fixed phone-sized configuration and
 * against the stub server, and sets Home's season to summer. It then finds the first Horse in the
 * landscape tree. The test waits for the horse to leave its first x and come to rest near the
 * middle of the screen. A single tap must bring the idle stand script, and two more must bring the
 * fly script lifting it. Every stage read goes through the GL thread, and uncaught exceptions from
 * any thread are gathered and asserted empty at the end.
 */
package yo.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.display.DisplayObject;
import app.display.Point2;
import app.display.Rectangle;
import app.ui.box.DisplayUtil;
import robolectric.ShadowGLSurfaceView;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.animals.horse.Horse;
import yo.lib.yogl.animals.horse.script.HorseFlyScript;
import yo.lib.yogl.animals.horse.script.HorseStandIdleScript;
import yo.server.YoServerStub;

/**
 * The village, which the main screen shows first from the launcher: its horse walks in onto the
 * phone's screen and stops to graze; three quick taps on it, as touches on the stage's view, make
 * it fly up off the ground.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class, qualifiers = "w411dp-h891dp-xhdpi")
public class VillageHorseTest {

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	@Test
	public void horseWalksInAndFliesAfterThreeQuickTaps() throws Exception {
		// An exception thrown on another thread, such as the GL thread, would not fail the test by
		// itself, so the default handler is swapped for one that records it.
		List<Throwable> uncaught = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
			YoServer.geti().setServerUrl(YoServerStub.start(0));
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
			LocationOrganizerTest.waitFor(() -> activity.getFragment() != null && activity.getFragment().getView() != null);
			MainFragment fragment = activity.getFragment();
			waitFor("the village on the stage", 60, () -> fragment.getGlController().getStageController() != null
					&& fragment.getGlController().getStageController().getStage().getLandscape() != null);
			// Animals keep away in winter: Home's season is fixed to summer, as its place properties let a user do.
			LocationManager places = AppHost.getInstance().getModel().getLocationManager();
			// Home is resolved to a place id and then to a city id; the season is set on that
			// city's info and applied.
			LocationInfo home = LocationInfoCollection.geti().get(places.resolveCityId(places.resolveId(Location.ID_HOME)));
			home.setSeasonId(SeasonMap.SEASON_SUMMER);
			home.apply();
			Horse[] horse = {null};
			// The assignment inside the condition stores the found horse in the one-element array,
			// which the lambdas can write to.
			waitFor("a horse in the village", 90, () -> (horse[0] = MainActivityTest.onGl(fragment,
					() -> find(fragment.getGlController().getStageController().getStage().getLandscape()))) != null);

			// It walks in from beyond the screen's edge and stops on the screen.
			float x0 = MainActivityTest.onGl(fragment, horse[0]::getX);
			float width = fragment.getGlController().getStageHolder().screen.getWidth();
			float[] last = {Float.NaN};
			waitFor("the horse walking onto the screen and stopping", 120, () -> {
				float x = MainActivityTest.onGl(fragment, horse[0]::getX);
				float centre = centre(fragment, horse[0]).x;
				// Standing means x is unchanged since the previous quarter-second look. The first
				// look compares with NaN, which is never equal, so it never counts as standing.
				boolean standing = x == last[0];
				last[0] = x;
				// The horse must have moved more than 1 from its start, must be at rest, and must
				// have its centre at least 20 from either edge. With a width of 800, for example,
				// the centre must lie between 20 and 780.
				return Math.abs(x - x0) > 1 && centre > 20 && centre < width - 20 && standing;
			});

			float y0 = MainActivityTest.onGl(fragment, horse[0]::getY);
			tap(fragment, horse[0]);
			// The first tap must bring the idle stand script before the other two taps are sent.
			waitFor("the horse standing after a tap", 30,
					() -> MainActivityTest.onGl(fragment, () -> horse[0].getScript() instanceof HorseStandIdleScript));
			tap(fragment, horse[0]);
			tap(fragment, horse[0]);
			// A smaller y is higher on the stage, so flying means the fly script plus y more than
			// 1 above the y read before the taps.
			waitFor("the horse flying up after three taps", 60, () -> MainActivityTest.onGl(fragment,
					() -> horse[0].getScript() instanceof HorseFlyScript && horse[0].getY() < y0 - 1));
		} finally {
			// The handler is restored in finally, so later tests in the same process get the usual
			// one back even when a wait times out.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// Checked after the handler is restored, so this failure also leaves the handler reset.
		assertTrue("uncaught " + uncaught, uncaught.isEmpty());
	}

	/** A finger's tap on the stage's view at the middle of the horse. */
	private static void tap(MainFragment fragment, Horse horse) throws Exception {
		Point2 point = centre(fragment, horse);
		View view = fragment.getGlController().getStageHolder().screen;
		long down = SystemClock.uptimeMillis();
		// Down and up are sent at one point with event times 60 ms apart, and the thread sleeps
		// between them so real time passes as well. The last argument is the meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		Thread.sleep(60);
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, point.x, point.y, 0));
		// Lets the main looper run the work that the touch posted.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static Point2 centre(MainFragment fragment, Horse horse) throws Exception {
		return MainActivityTest.onGl(fragment, () -> {
			Rectangle r = horse.getHitRect();
			// The hit rectangle's centre is in the horse's own coordinates. It is converted to
			// global stage coordinates and used as the touch point on the view.
			return DisplayUtil.localToGlobal(horse, new Point2(r.x + r.width / 2, r.y + r.height / 2), null);
		});
	}

	private static Horse find(DisplayObject landscape) {
		List<Horse> horses = new ArrayList<>();
		VillageSmokeTest.collect(landscape, Horse.class, horses);
		// Only the first horse in the depth-first walk is used. Null keeps the caller waiting.
		return horses.isEmpty() ? null : horses.get(0);
	}

	/** The state looked for every quarter second, the stage running meanwhile. */
	private static void waitFor(String what, int seconds, Callable<Boolean> state) throws Exception {
		long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
		while (!state.call()) {
			// The state is checked before the deadline, so a state that is already true passes
			// even with zero seconds. On timeout the message names what was awaited.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			Thread.sleep(250);
		}
	}
}
