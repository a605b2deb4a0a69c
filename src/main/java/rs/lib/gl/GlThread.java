/*
 * Runs a render loop for a GLSurfaceView.Renderer on its own thread, with all state guarded by
 * this thread's monitor. Other threads change that state through the synchronized methods, each of
 * which calls notifyAll to wake the loop. Each pass takes one queued event or one frame and runs
 * it outside the lock. onSurfaceCreated and onSurfaceChanged are delivered just before the first
 * frame at a new size, never on their own, and waitForFrame blocks on the completion the loop
 * signals after each draw.
 */
package rs.lib.gl;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

/**
 * Render thread of a GL view: brings the renderer up once a surface size is known (surface
 * created, then changed), then draws frames, continuously or on request, and runs the events
 * queued to it before each frame. Paused, it only runs queued events. As the platform's, a new
 * surface size can be waited on until a frame is drawn at it ({@link #waitForFrame}).
 */
public class GlThread extends Thread {

	private final GLSurfaceView.Renderer renderer;
	private final ArrayList<Runnable> events = new ArrayList<Runnable>();
	private boolean exit;
	private boolean paused;
	private boolean continuous = true;
	private boolean renderRequested = true;
	private boolean surfaceCreated;
	private boolean sizeChanged;
	private boolean renderComplete;
	private int width;
	private int height;

	public GlThread(GLSurfaceView.Renderer renderer) {
		super("GlThread");
		this.renderer = renderer;
	}

	@Override
	public void run() {
		while (true) {
			Runnable event = null;
			boolean create = false;
			boolean change = false;
			boolean draw = false;
			int w;
			int h;
			synchronized (this) {
				// Sleeps while there is nothing to do; an interrupt ends the thread just as
				// requestExit does.
				while (!exit && events.isEmpty() && !canDraw()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (exit) {
					return;
				}
				// Queued events run before any frame, one per pass, so a long queue delays drawing
				// until it empties.
				if (!events.isEmpty()) {
					event = events.remove(0);
				} else {
					// surfaceCreated is never reset, so onSurfaceCreated runs once, on the first
					// drawable pass.
					create = !surfaceCreated;
					surfaceCreated = true;
					change = sizeChanged;
					sizeChanged = false;
					draw = true;
					renderRequested = false;
				}
				// The size is copied under the lock so the renderer gets a consistent pair even if
				// onSurfaceChanged runs meanwhile.
				w = width;
				h = height;
			}
			if (event != null) {
				event.run();
				continue;
			}
			if (create) {
				renderer.onSurfaceCreated(null, null);
			}
			if (change) {
				renderer.onSurfaceChanged(null, w, h);
			}
			if (draw) {
				renderer.onDrawFrame(null);
				synchronized (this) {
					// If the size changed during the draw, this frame was drawn at the old size,
					// so waiters keep waiting for the next one.
					if (!sizeChanged) {
						renderComplete = true;
					}
					notifyAll();
				}
			}
		}
	}

	private boolean canDraw() {
		// Nothing is drawn at zero size or while paused. Otherwise continuous mode, a render
		// request or a new size allows a frame. For example, a surface of 1080 by 1920 that is not
		// paused, in render-when-dirty mode with no request and no size change, gives false, so
		// the loop sleeps.
		return !paused && width > 0 && height > 0 && (continuous || renderRequested || sizeChanged);
	}

	public synchronized void queueEvent(Runnable r) {
		events.add(r);
		notifyAll();
	}

	/**
	 * Counts the events still waiting; 0 means the thread has nothing queued.
	 */
	public synchronized int getPendingEventCount() {
		return events.size();
	}

	public synchronized void setRenderMode(int mode) {
		continuous = mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		notifyAll();
	}

	public synchronized void requestRender() {
		renderRequested = true;
		notifyAll();
	}

	public synchronized void onSurfaceChanged(int w, int h) {
		// The same size twice is ignored, so it neither triggers onSurfaceChanged nor resets
		// renderComplete.
		if (w == width && h == height) {
			return;
		}
		width = w;
		height = h;
		sizeChanged = true;
		renderComplete = false;
		notifyAll();
	}

	/**
	 * Waits, at most ms, until a frame is drawn after the last size change, unless the thread is
	 * paused or ends (the platform's surfaceChanged waits so on the main thread).
	 */
	public synchronized void waitForFrame(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!exit && !paused && !renderComplete && width > 0 && height > 0 && System.currentTimeMillis() < end) {
			// At least 1 ms, because wait(0) would wait with no time limit.
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
	}

	public synchronized void onPause() {
		paused = true;
		notifyAll();
	}

	public synchronized void onResume() {
		paused = false;
		// Resuming asks for one frame even in render-when-dirty mode.
		renderRequested = true;
		notifyAll();
	}

	public synchronized void requestExit() {
		exit = true;
		notifyAll();
	}

}
