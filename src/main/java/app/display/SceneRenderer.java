/*
 * GLSurfaceView renderer that owns a scene's Stage, texture manager and sprite batch renderer and
 * drives one frame per draw call. onSurfaceCreated binds the controller thread and creates the
 * stage; the next onSurfaceChanged rebuilds GL state, sets the projection and sizes the stage.
 * onDrawFrame then either dispatches onInitSignal while redrawNeeded is set, or runs queued tasks,
 * renders, runs deferred and pending tasks and reports readiness. redrawNeeded is shared with
 * RendererListener, which sets it from the timer, and with setPaused(false), which clears it.
 */
package app.display;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.audio.SoundManager;
import app.audio.SoundPoolPlayer;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.thread.AbstractThreadController;
import app.thread.ThreadController;
import app2.ThreadSession;
import rs.lib.gl.GlThread;
import rs.lib.util.Timer;

public class SceneRenderer implements GLSurfaceView.Renderer {
	
	private SoundManager soundManager;
	public GL10 gl;
	private int viewportWidth;
	private int viewportHeight;
	private SpriteBatchRenderer renderState;
	private static final Boolean DEBUG = Boolean.valueOf(false);
	private long lastSoundMillis;
	private SoundPoolPlayer soundPlayer;
	public Stage stage;
	private EventListener listener;
	private Timer timer;
	public Signal onFrameSignal;
	public Signal onInitSignal;
	public Signal onReadySignal;
	/**
	 * Run after each rendered frame and never cleared here, so it repeats every frame while set.
	 */
	public Runnable pendingTask;
	public ArrayList<Runnable> queuedTasks;
	public ArrayList<Runnable> deferredTasks;
	public float[] matrix;
	public Rectangle renderTarget;
	public boolean paused;
	public boolean redrawNeeded;
	private boolean released;
	public boolean enabled;
	private final float[] projection;
	/**
	 * Nodes are tracked by hashCode only, so two nodes with equal hashes count as one, and a node
	 * registered twice needs two unregister calls.
	 */
	private final Vector<Integer> registeredHashes;
	private long frameDelay;
	private long lastFrameTime;
	private int fpsWindowMs;
	private int frameCounter;
	private int fps;
	private boolean initPending;
	private TextureManager textureManager;
	private AbstractThreadController threadController;
	private int frameRate;
	public String name;
	
	public SceneRenderer(AbstractThreadController executionContext, String name) {
		listener = new RendererListener(this);
		onFrameSignal = new Signal();
		onInitSignal = new Signal();
		onReadySignal = new Signal();
		pendingTask = null;
		queuedTasks = new ArrayList();
		deferredTasks = new ArrayList();
		matrix = null;
		renderTarget = null;
		paused = false;
		redrawNeeded = false;
		released = false;
		enabled = true;
		projection = Matrices.identity4();
		registeredHashes = new Vector();
		lastFrameTime = 0L;
		fpsWindowMs = 0;
		frameCounter = 0;
		fps = 0;
		initPending = true;
		lastSoundMillis = -1L;
		this.name = name;
		threadController = executionContext;
		textureManager = new TextureManager(this);
		timer = new Timer(2000L, 1);
		// When the timer fires, RendererListener sets redrawNeeded.
		timer.dispatcher.add(listener);
		setFrameRate(50);
	}
	
	private SpriteBatchRenderer getRenderState() {
		if (renderState == null) {
			renderState = new SpriteBatchRenderer(this);
		}
		return renderState;
	}
	
	public boolean bindTexture(BaseTexture baseTexture, int filtering) {
		return textureManager.bindTexture(baseTexture, filtering);
	}
	

	/**
	 * Order: listener off, stage disposed, batch renderer and textures released, controller
	 * dropped; later createTexture calls throw because the texture manager is null.
	 */
	public void release() {
		released = true;
		timer.dispatcher.removeListener(listener);
		timer = null;
		if (stage != null) {
			stage.dispose();
			stage = null;
		}
		if (renderState != null) {
			renderState.release();
			renderState = null;
		}
		textureManager.dispose();
		textureManager = null;
		threadController = null;
	}
	
	public void unregister(TexturedNode node) {
		registeredHashes.removeElement(Integer.valueOf(node.hashCode()));
	}
	

	public int getDrawCount() {
		return getRenderState().getLastDrawCalls();
	}
	

	public int getFps() {
		return fps;
	}
	
	public TextureManager getTextureManager() {
		return textureManager;
	}
	
	public AbstractThreadController getContext() {
		return threadController;
	}
	

	public int getQuadCount() {
		return getRenderState().getLastQuadCount();
	}
	

	public void clearAll() {
		textureManager.invalidateTextures();
		registeredHashes.clear();
	}
	

	public boolean isReleased() {
		return released;
	}
	

	public boolean isGlThreadIdle() {
		Thread thread = stage.engine.getContext().getThread();
		return thread instanceof GlThread && ((GlThread) thread).getPendingEventCount() == 0;
	}
	

	/**
	 * Throws if a pending texture already has a GL id. A successful bind steps the index and bound
	 * back, treating the bound texture as gone from the pending list so the next one sits in its
	 * slot.
	 */
	public void flushTextures() {
		ArrayList<BaseTexture> pendingTextures = textureManager.getPendingTextures();
		int count = pendingTextures.size();
		for (int i = 0; i < count; i++) {
			BaseTexture baseTexture = pendingTextures.get(i);
			if (baseTexture.glId != -1) {
				throw new RuntimeException("baseTexture.glTextureName != -1");
			}
			if (bindTexture(baseTexture, baseTexture.filtering)) {
				count--;
				i--;
			}
		}
	}
	
	public void onDrawFrame(GL10 gl_) {

		// The whole frame is skipped while the controller reports isAnyThread.
		if (threadController.isAnyThread()) {
			return;
		}

		// While paused with no redraw flagged, restarts the timer once it has stopped; when it
		// fires, redrawNeeded is set and later frames take the init branch instead of rendering
		// until setPaused(false).
		if (paused && (!redrawNeeded) && (!timer.isRunning())) {
			timer.cancel();
			timer.start();
		}
		boolean isAnimating = timer.isRunning();

		if (redrawNeeded) {
			if (DEBUG && AppLog.debugEnabled) {
				long time = System.currentTimeMillis();
				if (lastSoundMillis == -1L || time - lastSoundMillis > 1000L) {
					lastSoundMillis = time;
					if (soundPlayer == null) {
						soundPlayer = new SoundPoolPlayer(soundManager);
					}
					soundManager.setVolume(0.5F);
					soundPlayer.preload("yolib/horse_snort-03");
				}
			}
			
			onInitSignal.dispatch(null);
		} else {

			// Only the first count tasks are run and removed, so tasks queued while these run wait
			// for the next frame.
			int count = queuedTasks.size();
			if (count != 0) {
				for (int i = 0; i < count; i++) {
					queuedTasks.get(i).run();
				}
				queuedTasks.subList(0, count).clear();
			}
			
			render(stage);

			count = deferredTasks.size();
			if (count != 0) {
				for (int i = 0; i < count; i++) {
					Runnable cur = deferredTasks.get(i);
					// A null entry is reported to the crash logger and skipped rather than run.
					if (cur == null) {
						IllegalStateException ex = new IllegalStateException("runnable is null, skipped");
						com.crashlytics.android.Crashlytics.logException(ex);
					} else {
						cur.run();
					}
				}
				deferredTasks.subList(0, count).clear();
			}

			Runnable mPending = pendingTask;
			if (mPending != null) {
				mPending.run();
			}

			// onReadySignal fires only when the stage's engine thread is a GlThread with no
			// pending events.
			boolean isGlThreadIdle = isGlThreadIdle();
			if (isGlThreadIdle) {
				onReadySignal.dispatch(null);
			}
		}

	}
	
	public void onSurfaceChanged(GL10 gl, int width_, int height_) {
		// The first change after a surface creation drops all textures and registrations and
		// builds a new batch renderer, so no state from the previous surface is reused; later
		// changes only resize.
		if (initPending) {
			initPending = false;
			clearAll();
			if (renderState != null) {
				renderState.release();
			}
			renderState = new SpriteBatchRenderer(this);
			setViewport(width_, height_);
			Event mEvent = new Event("created");
			onFrameSignal.dispatch(mEvent);
			stage.setSize(width_, height_);
		} else {
			setViewport(width_, height_);
			stage.setSize(width_, height_);
		}
	}
	
	public void onSurfaceCreated(GL10 gl_, EGLConfig config) {
		gl = gl_;
		// Thread binding happens only on the first surface, and the stage is created once and
		// survives surface recreation.
		if (threadController.getThread() == null) {
			threadController.setThread(Thread.currentThread());
			// The GL thread's session holds what its scenes share (the UI atlas).
			ThreadSession.create(Thread.currentThread());
		}
		if (stage == null) {
			stage = new Stage(this);
		}
		initPending = true;
	}
	

	public BaseTexture createTexture() {
		return textureManager.createTexture();
	}
	
	public double getTextureMemoryMb() {
		return textureManager.textureMemoryMb;
	}

	public BaseTexture createTexture(String src, boolean onloadImmediately) {
		if (textureManager == null) {
			throw new RuntimeException("PixiRenderer.myTextureManager is null, myIsDisposed=" + this.released);
		}
		return textureManager.createTexture(src, onloadImmediately);
	}
	
	public BaseTexture createTexture(Context context_, int res) {
		if (textureManager == null) {
			throw new RuntimeException("PixiRenderer.myTextureManager is null, myIsDisposed=" + this.released);
		}
		return textureManager.createTexture(context_, res);
	}
	

	/**
	 * Builds a column-major orthographic projection from pixels to clip space with y flipped. For
	 * an 800x600 viewport, x=800 gives 800*2/800-1=1 and y=600 gives 600*-2/600+1=-1. Unchanged
	 * sizes return early.
	 */
	public void setViewport(int width_, int height_) {
		if (viewportWidth == width_ && viewportHeight == height_) {
			return;
		}
		viewportWidth = width_;
		viewportHeight = height_;

		projection[0] = (2.0F / viewportWidth);
		projection[5] = (-2.0F / viewportHeight);
		projection[12] = -1.0F;
		projection[13] = 1.0F;
	}
	
	public boolean isRegistered(TexturedNode node) {
		return registeredHashes.contains(Integer.valueOf(node.hashCode()));
	}
	
	/**
	 * Texture release and the transform update come before drawing; after drawing, renderTick
	 * fires, the frame is paced, and due controller tasks run.
	 */
	public void render(Stage source) {

		textureManager.releaseGlTextures();
		source.updateTransform();

		GLES20.glViewport(0, 0, viewportWidth, viewportHeight);

		getRenderState().render(source, projection);
		source.renderTick.dispatcher.dispatch(null);

		// frame rate limiting and fps counting
		long ticks = System.currentTimeMillis();
		// The first frame only records its time. Later frames sleep off the rest of frameDelay: at
		// 50 fps (20 ms), a 12 ms frame sleeps 8 ms. A clock that goes backwards gives dt 0.
		if (lastFrameTime == 0L) {
			lastFrameTime = ticks;
		} else {
			long dt = ticks - lastFrameTime;
			if (dt < 0L) {
				dt = 0L;
			}
			if (dt < frameDelay) {
				try {
					Thread.sleep(frameDelay - dt);
					ticks = System.currentTimeMillis();
					dt = ticks - lastFrameTime;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			lastFrameTime = ticks;
			fpsWindowMs += dt;
			// Elapsed times add up to a one-second window; when it fills, fps becomes the number
			// of frames counted in it.
			if (fpsWindowMs >= 1000) {
				fps = frameCounter;
				frameCounter = 0;
				fpsWindowMs = 0;
			}
			frameCounter = frameCounter + 1;
		}
		threadController.runDue();
	}
	

	public void addRenderable(DisplayObject root) {
		getRenderState().renderNode(root);
	}
	
	public void register(TexturedNode node) {
		registeredHashes.add(Integer.valueOf(node.hashCode()));
		node.doInit();
	}
	

	public void setFrameRate(int value) {
		if (frameRate == value) {
			return;
		}
		frameRate = value;
		// Truncates to whole milliseconds, so 60 gives 16 ms, pacing slightly faster than 60 fps.
		frameDelay = ((long) (1000.f / value));
	}
	
	public void setPaused(boolean value) {
		if (!value) {
			redrawNeeded = false;
			timer.stop();
		}
		paused = value;
	}
	

	public void setSoundManager(SoundManager soundManager) {
		this.soundManager = soundManager;
	}
	
}
