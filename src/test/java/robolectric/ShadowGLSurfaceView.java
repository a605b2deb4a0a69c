/*
 * Implements GLSurfaceView's methods against a GlThread made in setRenderer. The shadow forwards
 * size, render mode, render requests, queued events and pause or resume to that thread, and
 * ignores them before a thread exists. It feeds sizes to the thread in two ways: a layout listener
 * that blocks for a frame, and a daemon watcher that repeats the view's size every 20 ms. A static
 * list lets the resetter end all render threads between tests.
 */
package robolectric;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import rs.lib.gl.GlThread;

/**
 * Stand-in for the GL host under Robolectric: there is no EGL surface here, and the framework's
 * GLSurfaceView never calls its renderer. This shadow runs the renderer it is given on a render
 * thread of its own (rs.lib.gl.GlThread): once the view has been laid out (or a surface size
 * arrives through surfaceChanged) the renderer gets onSurfaceCreated and onSurfaceChanged, then
 * onDrawFrame again and again (continuously, or on requestRender in RENDERMODE_WHEN_DIRTY), with
 * queueEvent runnables run on that thread between frames. As the platform's surfaceChanged does,
 * the layout that gives the view a new size waits on the main thread until a frame is drawn at it
 * (the renderer is up). onPause stops the frames, onResume starts them again. GL itself is
 * Robolectric's fake GLES20, so nothing is drawn.
 * Use it with @Config(shadows = ShadowGLSurfaceView.class).
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	/**
	 * How often, in milliseconds, the size watcher sends the view's current size to the render
	 * thread.
	 */
	private static final long SIZE_POLL_MS = 20;
	/**
	 * Static so reset can reach threads from every view; access is synchronized on the list
	 * itself.
	 */
	private static final ArrayList<GlThread> threads = new ArrayList<GlThread>();

	@RealObject
	private GLSurfaceView realView;

	private GlThread glThread;
	/**
	 * Kept here too, so a mode set before setRenderer reaches the new thread and getRenderMode
	 * works without one.
	 */
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		if (glThread != null) {
			throw new IllegalStateException("setRenderer has already been called for this instance.");
		}
		final GlThread thread = new GlThread(renderer);
		// Daemon, so a render thread left running never keeps the JVM alive.
		thread.setDaemon(true);
		thread.setRenderMode(renderMode);
		glThread = thread;
		synchronized (threads) {
			threads.add(thread);
		}
		thread.start();
		realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Layout bounds give the size, for example 0..1080 wide and 0..1920 high gives
				// 1080 by 1920.
				thread.onSurfaceChanged(right - left, bottom - top);
				try {
					// Blocks the main thread for up to 5 s until a frame is drawn at the new size.
					// An interrupt ends the wait and sets the interrupt flag again.
					thread.waitForFrame(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		// The view's size after layout stands for the surface size.
		Thread sizeWatcher = new Thread("GlSizeWatcher") {
			@Override
			public void run() {
				// Runs as long as the render thread does, so it ends once that thread exits.
				while (thread.isAlive()) {
					thread.onSurfaceChanged(realView.getWidth(), realView.getHeight());
					try {
						Thread.sleep(SIZE_POLL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		sizeWatcher.setDaemon(true);
		sizeWatcher.start();
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (glThread != null) {
			glThread.onSurfaceChanged(w, h);
		}
	}

	@Implementation
	protected void setRenderMode(int mode) {
		renderMode = mode;
		if (glThread != null) {
			glThread.setRenderMode(mode);
		}
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void requestRender() {
		if (glThread != null) {
			glThread.requestRender();
		}
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		if (glThread == null) {
			// Unlike the other forwarding methods, this one fails instead of ignoring the call, so
			// the queued work is never silently dropped.
			throw new IllegalStateException("queueEvent before setRenderer");
		}
		glThread.queueEvent(r);
	}

	@Implementation
	protected void onPause() {
		if (glThread != null) {
			glThread.onPause();
		}
	}

	@Implementation
	protected void onResume() {
		if (glThread != null) {
			glThread.onResume();
		}
	}

	/**
	 * A view taken off its window ends its render thread and waits for it, as the platform's does.
	 */
	@Implementation
	protected void onDetachedFromWindow() throws InterruptedException {
		// Skipped when called on the render thread itself, which would be waiting on its own end.
		// The join is capped at 5 s.
		if (glThread != null && glThread != Thread.currentThread()) {
			glThread.requestExit();
			glThread.join(5000);
		}
	}

	/**
	 * Ends every render thread between tests.
	 */
	@Resetter
	public static void reset() {
		synchronized (threads) {
			// Asks each thread to exit but doesn't join it, so reset doesn't block; the list is
			// cleared for the next test.
			for (GlThread t : threads) {
				t.requestExit();
			}
			threads.clear();
		}
	}

}
