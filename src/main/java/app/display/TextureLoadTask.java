/*
 * Task sprite that loads a texture's pixel data, taking it from the bitmap cache when present and
 * otherwise starting a BitmapRequestTask. doStart and the engine-based constructors must run on
 * the thread checked by myThreadController. The task finishes at once when the texture already
 * holds data or the cache has it; otherwise the request's finish signal is watched through
 * finishListener until doCancel detaches it.
 */
package app.display;

import android.content.Context;

import app.bitmap.BitmapManager;
import app.bitmap.BitmapRequestTask;
import app.bitmap.PixelBuffer;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;

public class TextureLoadTask extends TexturedSprite {

	BitmapRequestTask loadTask;

	private final EventListener finishListener = new TextureLoadListener(this);

	private SceneRenderer factory;

	public TextureLoadTask(SceneRenderer engine, String path) {
		this(engine, path, true);
	}

	@Override
	protected void doCancel() {
		// Detaching the listener before cancelling stops this task from reacting to that request,
		// and clearing the field makes a second cancel do nothing.
		if (loadTask != null) {
			loadTask.onFinishSignal.removeListener(finishListener);
			loadTask.cancel();
			loadTask = null;
		}
	}

	@Override
	protected void doFinish(TaskEvent event) {
	}

	@Override
	protected void doStart() {
		if (!myThreadController.isOnThread()) {
			throw new RuntimeException("main thread, expecting GL thread");
		}

		if (AppLog.debugEnabled) {
			AppLog.debug("BaseTextureLoadTask.doStart(), path=" + myBaseTexture.getPath());
		}

		if (myBaseTexture.getResource() != null) {
			done();
			return;
		}

		String path = myBaseTexture.getPath();
		boolean assetSource = myBaseTexture.isResource();

		Context ctx = myBaseTexture.getContext();
		int resId = myBaseTexture.getResourceId();

		if (path != null) {
			PixelBuffer data = BitmapManager.getInstance().peekBuffer(path, assetSource);
			if (data != null) {
				myBaseTexture.setResource(data);
				done();
				return;
			}
			loadTask = new BitmapRequestTask(path, assetSource);
		} else {
			// With no path the texture must come from an Android resource, so a context and a
			// resource id other than -1 are both required.
			if (ctx == null || resId == -1) {
				throw new IllegalStateException("Unexpected input, path=" + path + ", resourceId=" + resId);
			}
			PixelBuffer data = BitmapManager.getInstance().peekBitmap(ctx, resId);
			if (data != null) {
				myBaseTexture.setResource(data);
				done();
				return;
			}
			loadTask = new BitmapRequestTask(ctx, resId);
		}

		loadTask.onFinishSignal.add(finishListener);
		loadTask.start();
	}

	/**
	 * Creates the texture through the engine; the two-argument form passes true for assetSource.
	 */
	public TextureLoadTask(SceneRenderer engine, String path, boolean assetSource) {
		super(engine.createTexture(path, assetSource));
		setName(path);
		this.factory = engine;
		if (!myThreadController.isOnThread()) {
			throw new RuntimeException("main thread, path=" + path);
		}
	}

	public TextureLoadTask(SceneRenderer engine, Context ctx, int resId) {
		super(engine.createTexture(ctx, resId));
		setName("resource:" + resId);
		this.factory = engine;
		if (!myThreadController.isOnThread()) {
			throw new RuntimeException("main thread, resourceId=" + resId);
		}
	}

	/**
	 * @param texture BaseTexture for loading & wrapping into TexturedSprite
	 */
	public TextureLoadTask(BaseTexture texture) {
		super(texture);
		setName(texture.getPath());
	}

	/**
	 * Each create() wraps the same BaseTexture in a new task, so all tasks it makes share that
	 * texture and skip the thread check.
	 */
	public static class TextureLoadTaskFactory extends TextureFactory {

		private final BaseTexture source;

		public TextureLoadTaskFactory(BaseTexture source) {
			this.source = source;
		}

		@Override
		public TexturedSprite create() {
			return new TextureLoadTask(source);
		}
	}
}
