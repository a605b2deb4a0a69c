/*
 * Sets up a GLES 2 surface that renders continuously and passes each GL callback to a
 * SceneRenderer. Touches are copied and queued onto the GL thread, where the stage receives them
 * and the copy is recycled, while onChange fires at once on the UI thread. When the GL surface is
 * created, the renderer first gets any debug sound manager, then onSurfaceCreated is dispatched.
 */
package app.main.view;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.MainAppController;
import app.audio.SoundManager;
import app.display.SceneRenderer;
import app.runtime.event.Signal;
import app.thread.GlSurfaceViewThreadController;

/**
 * The GL view the landscape is drawn in. Its renderer runs on the view's GL thread;
 * onSurfaceCreated fires there once the surface exists, and onChange on the main thread with each
 * touch.
 */
@SuppressLint("ViewConstructor")
public class LandscapeView extends GLSurfaceView {
	public final Signal onSurfaceCreated = new Signal();
	public final Signal onChange = new Signal();
	/**
	 * Sounds played by the renderer when debugging.
	 */
	public final AtomicReference<SoundManager> debugSound = new AtomicReference<>();
	public SceneRenderer renderer;
	private GlSurfaceViewThreadController threadController;
	private final MainAppController app;

	public LandscapeView(MainAppController app) {
		super(app.getContext());
		this.app = app;
		threadController = new GlSurfaceViewThreadController(this);
		renderer = new SceneRenderer(threadController, "landscape");
		// GLSurfaceView requires the client version to be set before setRenderer.
		setEGLContextClientVersion(2);
		setRenderer(new ViewRenderer(this));
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public GlSurfaceViewThreadController getThreadController() {
		return threadController;
	}

	/**
	 * Touches go to the stage on the GL thread.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A copy is needed because Android may recycle the original event after this method
		// returns; TouchRunnable recycles the copy.
		final MotionEvent copy = MotionEvent.obtain(event);
		queueEvent(new TouchRunnable(this, copy));
		onChange.dispatch(null);
		// Always returns true, so this view consumes every touch.
		return true;
	}

	final void onGlSurfaceCreated() {
		// Read here on the GL thread; the atomic reference lets another thread set it.
		SoundManager sound = debugSound.get();
		if (sound != null) renderer.setSoundManager(sound);
		onSurfaceCreated.dispatch(null);
	}

	/**
	 * The thread controller outlives the view: the app destroys it last.
	 */
	public void dispose() {
		renderer.release();
	}

	/**
	 * Passes the GL callbacks to the scene renderer and tells of the new surface.
	 */
	static class ViewRenderer implements GLSurfaceView.Renderer {
		final LandscapeView view;

		ViewRenderer(LandscapeView view) {
			this.view = view;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// The renderer sets up its surface before the view is told, so onSurfaceCreated
			// listeners find it ready.
			view.renderer.onSurfaceCreated(gl, config);
			view.onGlSurfaceCreated();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			view.renderer.onSurfaceChanged(gl, width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			view.renderer.onDrawFrame(gl);
		}
	}

	/**
	 * A touch handed to the stage on the GL thread.
	 */
	static class TouchRunnable implements Runnable {
		final LandscapeView view;
		final MotionEvent event;

		TouchRunnable(LandscapeView view, MotionEvent event) {
			this.view = view;
			this.event = event;
		}

		@Override
		public void run() {
			// With no stage the touch is dropped, but the copy is still recycled.
			if (view.renderer.stage != null) {
				view.renderer.stage.dispatchTouch(event, event.getEventTime());
			}
			event.recycle();
		}
	}
}
