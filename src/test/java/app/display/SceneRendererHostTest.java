/*
 * Puts a GlView with a SceneRenderer into a real activity under ShadowGLSurfaceView, idles the
 * main looper so the view is laid out, and waits for three runs of the renderer's pendingTask. It
 * then checks that the renderer's stage has the view's size and that work posted through the
 * GlThreadController runs on that controller's thread. ShadowGLSurfaceView.reset runs after every
 * test, whatever the outcome.
 */
package app.display;

import android.app.Application;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.thread.GlThreadController;
import app.thread.HandlerThreadController;
import robolectric.ShadowGLSurfaceView;
import rs.lib.gl.view.GlView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scene renderer in a laid-out GL view: it builds its stage on the GL thread, sizes it to the
 * view, draws frames and runs the work posted to the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowGLSurfaceView.class)
public class SceneRendererHostTest {

	@After
	public void tearDown() {
		ShadowGLSurfaceView.reset();
	}

	@Test
	public void rendererGetsSizedStageFramesAndPostedWork() throws Exception {
		new HandlerThreadController(new Handler(Looper.getMainLooper()));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlView view = new GlView(activity);
		GlThreadController glThread = new GlThreadController(view);
		final SceneRenderer renderer = new SceneRenderer(glThread, "test");
		final AtomicInteger frames = new AtomicInteger();
		final CountDownLatch drawn = new CountDownLatch(3);
		// The test uses pendingTask only as a counter: three runs are taken as three drawn frames,
		// which releases the latch.
		renderer.pendingTask = new Runnable() {
			@Override
			public void run() {
				frames.incrementAndGet();
				drawn.countDown();
			}
		};
		// The renderer is set before the view goes into the activity, so it is ready when the
		// surface is created.
		view.setRenderer(renderer);
		activity.setContentView(view);
		// Layout and surface creation are posted to the main looper, so nothing reaches the
		// renderer until it is idled.
		shadowOf(Looper.getMainLooper()).idle();

		// The five-second timeout makes a renderer that never draws fail with a message instead of
		// hanging the run.
		assertTrue("no frames drawn", drawn.await(5, TimeUnit.SECONDS));
		Stage stage = renderer.stage;
		assertNotNull(stage);
		// The size is compared only after the frames are drawn, so the stage has already been
		// sized to the laid-out view.
		assertEquals(view.getWidth(), stage.getWidth());
		assertEquals(view.getHeight(), stage.getHeight());

		// The thread is written on the GL thread and read on the test thread. The latch's
		// countDown/await pair makes the write visible to the read.
		final AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
		final CountDownLatch ran = new CountDownLatch(1);
		glThread.post(new Runnable() {
			@Override
			public void run() {
				ranOn.set(Thread.currentThread());
				ran.countDown();
			}
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// Passes only if the runnable ran on the controller's own thread, not on the test or main
		// thread.
		assertSame(glThread.getThread(), ranOn.get());
	}

}
