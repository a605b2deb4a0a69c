package app.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.MainAppController;
import app.debug.TimeDebugController;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.ui.box.DisplayUtil;
import app.ui.box.SizeableImage;
import app.ui.control.Control;
import app.ui.control.ListScroller;
import lib.core.animation.Animator;
import lib.ui.control.Button;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import robolectric.ShadowGLSurfaceView;
import yo.activity.MainActivity;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.ui.forecastPanel.ForecastPanel;
import yo.server.YoServerStub;

import static yo.host.ui.location.organizer.LocationOrganizerTest.waitFor;

/**
 * The HUD's time controls move the scene's moment as a finger on the landscape view moves them: a
 * drag along the time bar, a tap on a forecast day, a swipe over the header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class HudTimeControlsTest {
	private ActivityController<MainActivity> screen;

	@Test
	public void timeBarDayTileAndHeaderSwipeMoveTheScenesMoment() throws Exception {
		MainAppController app = openMainScreen();
		HudScreenBase hud = app.getStageHolder().debugView;
		Moment moment = app.getLocationHolder().getMomentModel().moment;
		View view = app.getStageHolder().screen;

		float[] bar = onGl(app, () -> box(hud.hudForecastPanel.getTimeBar()));
		swipe(view, bar[0] + bar[2] * 0.3f, bar[1] + bar[3] / 2, bar[0] + bar[2] * 0.8f, bar[1] + bar[3] / 2, 8);
		waitFor(() -> !moment.isLive());

		float[] tile = onGl(app, () -> box(hud.forecastPanelHolder.getPanel().getTileContainer().getChildAt(1)));
		swipe(view, tile[0] + tile[2] / 2, tile[1] + tile[3] / 2, tile[0] + tile[2] / 2, tile[1] + tile[3] / 2, 0);
		waitFor(moment::isTomorrow);

		// A finger moving left over the header goes a day on, as the bar's next button does.
		float[] header = onGl(app, () -> box(hud.forecastControls.getBar()));
		swipe(view, header[0] + header[2] * 0.8f, header[1] + header[3] / 2, header[0] + header[2] * 0.2f, header[1] + header[3] / 2, 8);
		waitFor(() -> TimeUtil.getDayDelta(moment.getLocalTimeMs(), moment.getRealTime()) == 2);
		assertFalse(moment.isLive());
		// The time bar and the forecast panel show that day too.
		assertEquals(moment.getLocalDayStart(), (long) onGl(app, () -> TimeUtil.getDayStart(hud.hudForecastPanel.getTimeBar().getMoment().getLocalTimeMs())));
		assertTrue(onGl(app, () -> hud.forecastPanelHolder.getPanel().getSelectedTile() == hud.forecastPanelHolder.getPanel().getTileContainer().getChildAt(2)));
	}

	@Test
	public void liveButtonAfterTomorrowsTileBringsTheMomentBackToLive() throws Exception {
		MainAppController app = openMainScreen();
		HudScreenBase hud = app.getStageHolder().debugView;
		Moment moment = app.getLocationHolder().getMomentModel().moment;
		float[] tile = onGl(app, () -> box(hud.forecastPanelHolder.getPanel().getTileContainer().getChildAt(1)));
		swipe(app.getStageHolder().screen, tile[0] + tile[2] / 2, tile[1] + tile[3] / 2, tile[0] + tile[2] / 2, tile[1] + tile[3] / 2, 0);
		waitFor(moment::isTomorrow);

		// A day away, LIVE animates the moment back to now on the GL thread; when that ends it is live.
		Button live = hud.liveButtonController.getButton();
		waitFor(() -> onGl(app, () -> live.isVisible() && live.getWidth() > 0));
		float[] button = onGl(app, () -> box(live));
		swipe(app.getStageHolder().screen, button[0] + button[2] / 2, button[1] + button[3] / 2, button[0] + button[2] / 2, button[1] + button[3] / 2, 0);
		Field rewind = TimeDebugController.class.getDeclaredField("timer");
		rewind.setAccessible(true);
		waitFor(() -> onGl(app, () -> !((Animator) rewind.get(app.getRenderHolder())).isRunning() && moment.isLive()));
		// The screen follows: today's tile is selected again and the LIVE button goes.
		waitFor(() -> onGl(app, () -> hud.forecastPanelHolder.getPanel().getSelectedTile() == hud.forecastPanelHolder.getPanel().getTileContainer().getChildAt(0)
				&& !hud.liveButtonController.liveVisible));
	}

	@Test
	public void dayTilesSwipedBackFromTheLastPageRestOnATileEdge() throws Exception {
		MainAppController app = openMainScreen();
		HudScreenBase hud = app.getStageHolder().debugView;
		View view = app.getStageHolder().screen;
		Field field = ForecastPanel.class.getDeclaredField("mySwipeController");
		field.setAccessible(true);
		ListScroller days = (ListScroller) field.get(hud.forecastPanelHolder.getPanel());
		AtomicInteger settles = new AtomicInteger();
		onGl(app, () -> { days.settled.add(e -> settles.incrementAndGet()); return null; });
		Control tiles = hud.forecastPanelHolder.getPanel().getTileContainer();
		float[] panel = onGl(app, () -> box(hud.forecastPanelHolder.getPanel()));
		float left = panel[0] + panel[2] * 0.1f, right = panel[0] + panel[2] * 0.9f, y = panel[1] + panel[3] / 2;
		// Page by page to the last day, whose tile ends at the panel's end.
		float[] last;
		do {
			int n = settles.get();
			swipe(view, right, y, left, y, 8);
			waitFor(() -> settles.get() > n);
			last = onGl(app, () -> box(tiles.getChildAt(tiles.children.size() - 1)));
		} while (last[0] + last[2] > panel[0] + panel[2] + 0.5f);
		// A page back, the tiles rest on a tile edge, not shifted by the last page's end padding.
		int n = settles.get();
		swipe(view, left, y, right, y, 8);
		waitFor(() -> settles.get() > n);
		assertEquals(0, onGl(app, () -> days.getOffset() % days.getCellSize()), 0.01f);
	}

	@Test
	@Config(qualifiers = "ar")
	public void liveButtonSkinCoversTheButtonInRightToLeft() throws Exception {
		MainAppController app = openMainScreen();
		HudScreenBase hud = app.getStageHolder().debugView;
		float[] bar = onGl(app, () -> box(hud.hudForecastPanel.getTimeBar()));
		// Right-to-left the bar's later hours lie to the left.
		swipe(app.getStageHolder().screen, bar[0] + bar[2] * 0.8f, bar[1] + bar[3] / 2, bar[0] + bar[2] * 0.3f, bar[1] + bar[3] / 2, 8);
		waitFor(() -> !app.getLocationHolder().getMomentModel().moment.isLive());

		// Off live the LIVE button shows; its skin, mirrored in right-to-left, lies over it.
		Button live = hud.liveButtonController.getButton();
		waitFor(() -> onGl(app, () -> live.isVisible() && live.getWidth() > 0 && live.getSkin() != null));
		float[] button = onGl(app, () -> box(live));
		float[] skin = onGl(app, () -> {
			SizeableImage image = (SizeableImage) ((DisplayContainer) live.getSkin()).getChildAt(0);
			float a = DisplayUtil.localToGlobal(image, new Point2(0, 0), null).x;
			float b = DisplayUtil.localToGlobal(image, new Point2(image.getWidth(), 0), null).x;
			return new float[] {Math.min(a, b), Math.max(a, b)};
		});
		assertTrue("skin " + skin[0] + ".." + skin[1] + ", button " + button[0] + ".." + (button[0] + button[2]),
				skin[0] <= button[0] && skin[1] >= button[0] + button[2]);
	}

	@Test
	@Config(qualifiers = "ar")
	public void timeBarDragFollowsTheFingerInRightToLeft() throws Exception {
		MainAppController app = openMainScreen();
		HudScreenBase hud = app.getStageHolder().debugView;
		Moment moment = app.getLocationHolder().getMomentModel().moment;
		View view = app.getStageHolder().screen;
		float[] bar = onGl(app, () -> box(hud.hudForecastPanel.getTimeBar()));
		float y = bar[1] + bar[3] / 2;
		// Right-to-left the bar runs from now at the right edge to later hours at the left, so a
		// finger moving left takes the moment later.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar[0] + bar[2] * 0.7f, y, 0));
		for (float f : new float[] {0.65f, 0.6f}) {
			pause();
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, bar[0] + bar[2] * f, y, 0));
		}
		waitFor(() -> !moment.isLive());
		long before = moment.getLocalTimeMs();
		for (float f : new float[] {0.5f, 0.4f, 0.3f}) {
			pause();
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, bar[0] + bar[2] * f, y, 0));
		}
		waitFor(() -> !moment.isLive() && moment.getLocalTimeMs() > before + TimeUtil.HOUR_MS);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bar[0] + bar[2] * 0.3f, y, 0));
	}

	/** Opens the main screen from the launcher and waits until its HUD is laid out and the wait screen over it is gone. */
	private MainAppController openMainScreen() throws Exception {
		waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		waitFor(() -> screen.get().getFragment() != null && screen.get().getFragment().getGlController() != null);
		MainAppController app = screen.get().getFragment().getGlController();
		waitFor(() -> app.getLocationHolder() != null && app.getLocationHolder().getMomentModel().weather.have && app.getStageController().getStage().getLandscape() != null && app.getStageHolder().debugView != null
				&& app.getStageHolder().debugView.forecastPanelHolder != null && app.getStageHolder().debugView.hudForecastPanel != null);
		HudScreenBase hud = app.getStageHolder().debugView;
		waitFor(() -> onGl(app, () -> hud.forecastPanelHolder.getPanel().getTileContainer().children.size() > 1 && hud.hudForecastPanel.getTimeBar().getWidth() > 0
				&& !app.getStageHolder().waitScreen.isVisible()));
		return app;
	}

	static <T> T onGl(MainAppController app, Callable<T> work) throws Exception {
		AtomicReference<T> out = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		app.getStageHolder().getStage().getContext().post(() -> {
			try {
				out.set(work.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return out.get();
	}

	/** Global x, y, width and height of a control on the stage. */
	static float[] box(DisplayObject o) {
		Point2 p = DisplayUtil.localToGlobal(o, new Point2(0, 0), null);
		return new float[] {p.x, p.y, ((Control) o).getWidth(), ((Control) o).getHeight()};
	}

	/** A finger on the landscape view: down, moved in steps, up. */
	static void swipe(View view, float x1, float y1, float x2, float y2, int steps) throws Exception {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= steps; i++) {
			float f = i / (float) steps;
			pause();
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
		}
		pause();
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static void pause() throws InterruptedException {
		ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
		Thread.sleep(40);
	}

	@After
	public void stopScreenAndServer() {
		if (screen != null) screen.pause().stop().destroy();
		YoServerStub.stop();
	}
}
