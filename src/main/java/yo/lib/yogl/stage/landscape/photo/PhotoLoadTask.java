/*
 * Loads the textures for a photo landscape as successive child tasks. For ids starting with
 * "http", the mask, photo and any depth and parallax files are downloaded first. The photo texture
 * (with an 8-bit mask bitmap), then the optional depth and parallax textures follow. On success
 * the textures and mask are kept and a failed parallax texture is dropped. On cancel or error
 * every texture created is disposed and the mask bitmap is recycled.
 */
package yo.lib.yogl.stage.landscape.photo;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

import app.runtime.App;
import app.runtime.AppLog;
import app.display.BaseTexture;
import app.display.TexturedSprite;
import app.task.composite.CompositeTask;
import app.runtime.task.DeferredTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;
import app.runtime.task.TaskFactory;

import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.DepthInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.ParallaxInfo;

public class PhotoLoadTask extends CompositeTask {
	/**
	 * Set on success to 1 / mipLevels of the photo texture; two levels give 0.5.
	 */
	public float scale = 1;
	private PhotoLandscape myPhotoLandscape;
	private BaseTexture myTexture;
	private BaseTexture myDepthTexture;
	private Bitmap myMaskBitmap8;
	private PhotoTextureLoadTask myPhotoTextureLoadTask;
	private BaseTexture myParallaxTexture;
	private TexturedSprite myParallaxTextureLoadTask;
	private final LandscapeInfo myLandscapeInfo;

	public PhotoLoadTask (PhotoLandscape photoLandscape, LandscapeInfo info) {
		myPhotoLandscape = photoLandscape;
		myLandscapeInfo = info;
		setName("PhotoLoadTask(), landscape.id=" + info.getId());
	}

	@Override
	@TargetApi(12)
	public void doFinish (TaskEvent event) {
		super.doFinish(event);
		if (!isCancelled() && myError == null) {
			// The parallax load error is checked separately even on overall success. Only the
			// parallax texture is dropped, and the photo and depth textures stay in use.
			if (myParallaxTextureLoadTask != null && myParallaxTextureLoadTask.getError() != null) {
				myParallaxTexture.dispose();
				myParallaxTexture = null;
			}
			scale = 1f / myTexture.mipLevels;
			myMaskBitmap8 = myPhotoTextureLoadTask.getMaskBitmap8();
			myPhotoTextureLoadTask = null;
			return;
		} else {
			// On cancel or error, each texture created so far is disposed and its field nulled, so
			// the getters return null.
			if (myTexture != null) {
				myTexture.dispose();
				myTexture = null;
			}
			if (myDepthTexture != null) {
				myDepthTexture.dispose();
				myDepthTexture = null;
			}
			if (myParallaxTexture != null) {
				myParallaxTexture.dispose();
				myParallaxTexture = null;
			}
			// If the photo texture task was never created, there is no mask bitmap to recycle, so
			// only a warning is logged.
			if (myPhotoTextureLoadTask == null) {
				AppLog.warn("myPhotoTextureLoadTask is null, log...\n" + AppLog.trace);
				return;
			}
			Bitmap bitmap = myPhotoTextureLoadTask.getMaskBitmap8();
			if (bitmap != null) bitmap.recycle();
			myPhotoTextureLoadTask = null;
		}
	}

	@Override
	protected void doStart() {
		// Local path and id are preconditions; a missing value throws before any child task is
		// added.
		if (myLandscapeInfo.getLocalPath() == null) {
			throw new RuntimeException("myLandscapeInfo.localPath missing, url=" + myLandscapeInfo.getId() + ", myLandscapeInfo...\n" + myLandscapeInfo + ", log...\n" + AppLog.trace);
		}
		final String id = myLandscapeInfo.getId();
		if (id == null) throw new RuntimeException("url is null");

		final DepthInfo depthInfo = myLandscapeInfo.getManifest().getDepthInfo();
		final ParallaxInfo parallaxInfo = myLandscapeInfo.getManifest().getParallaxInfo();
		if (id.startsWith("http") || id.startsWith("https")) {
			// Download tasks are built on the main thread when the deferred task runs, because
			// createFileDownloadTask is main-thread only. Being added first and successive, the
			// files exist before the texture tasks read them.
			Task2 filesTask = new DeferredTask(App.getInstance().mainThreadController, new TaskFactory() {
				@Override
				public Task2 build() {
					CompositeTask cl = new CompositeTask();
					cl.add(myPhotoLandscape.createFileDownloadTask("mask.png"));
					cl.add(myPhotoLandscape.createFileDownloadTask("photo.jpg"));
					if (depthInfo != null) {
						cl.add(myPhotoLandscape.createFileDownloadTask("depth_map.jpg"));
					}
					if (parallaxInfo != null) {
						cl.add(myPhotoLandscape.createFileDownloadTask("parallax_map.jpg"), true);
					}
					return cl;
				}});
			filesTask.setName("PhotoLoadTask.filesDownloadTask");
			add(filesTask, false, "successive");
		}
		YoStage stage = myPhotoLandscape.getYoStage();
		myTexture = stage.getRenderer().createTexture();
		myTexture.debugName = "photo, landscape.name=" + myLandscapeInfo.getManifest().getName();
		// The builder is kept as the texture's factory and also creates the load task. It is
		// configured to clean alpha in the first pixel row and to produce the 8-bit mask bitmap.
		PhotoTextureLoadTask.Builder builder = new PhotoTextureLoadTask.Builder(myTexture, myLandscapeInfo);
		builder.cleanAlphaForFirstPixelRow = true;
		myTexture.factory = builder;
		TexturedSprite loadTask = myPhotoTextureLoadTask = (PhotoTextureLoadTask)builder.create();
		myPhotoTextureLoadTask.createMaskBitmap8 = true;
		add(loadTask, false, "successive");
		if (depthInfo != null) {
			myDepthTexture = stage.getRenderer().createTexture();
			// Depth and parallax maps use single-channel luminance textures, each loaded from its
			// own jpg file.
			myDepthTexture.setFormat(GL10.GL_LUMINANCE);
			myDepthTexture.debugName = "depth, landscape.name=" + myLandscapeInfo.getManifest().getName();
			myDepthTexture.factory = new DepthTextureLoadTask.Builder(myDepthTexture, myLandscapeInfo, "depth_map.jpg");
			add(myDepthTexture.factory.create(), false, "successive");
		}
		if (parallaxInfo != null) {
			myParallaxTexture = stage.getRenderer().createTexture();
			myParallaxTexture.setFormat(GL10.GL_LUMINANCE);
			myParallaxTexture.debugName = "parallax, landscape.name=" + myLandscapeInfo.getManifest().getName();
			myParallaxTexture.factory = new DepthTextureLoadTask.Builder(myParallaxTexture, myLandscapeInfo, "parallax_map.jpg");
			myParallaxTextureLoadTask = myParallaxTexture.factory.create();
			add(myParallaxTextureLoadTask, true, "successive");
		}
	}

	public BaseTexture getTexture() {
		return myTexture;
	}

	public BaseTexture getDepthTexture() {
		return myDepthTexture;
	}

	public BaseTexture getParallaxTexture() {
		return myParallaxTexture;
	}

	public Bitmap getMaskBitmap8() {
		return myMaskBitmap8;
	}

}
