/*
 * A landscape backed by a photo identified by a Uri. It builds a default part tree of sky, photo
 * land and balloons, then loads the landscape manifest through a deferred preload task on the main
 * thread and marks itself initialised once the manifest is available. For remote landscapes the
 * manifest callback also extends the file expiry, schedules at most one server version check per
 * day and saves the info collection. While attached it follows stage model changes and drives an
 * optional parallax rotation from the stage ticker. Land hit tests sample the alpha of an 8-bit
 * mask bitmap under a stage point.
 */
package yo.lib.yogl.stage.landscape.photo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.MainThread;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.FloatRange2;
import app.display.Point2;
import app.download.CachedFileTask;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.task.composite.CompositeTask;
import app.runtime.task.DelayedTask;
import app.runtime.task.DeferredTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;
import app.runtime.task.TaskFactory;
import app.ui.box.DisplayUtil;

import java.io.File;
import java.util.List;

import rs.lib.time.TimeUtil;

import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.CheckLandscapeServerVersionTask;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeManifest;
import yo.lib.yogl.stage.landscape.LandscapeManifestLoadTask;
import yo.lib.yogl.stage.landscape.ParallaxInfo;
import yo.lib.yogl.stage.landscape.RemoveLandscapeFilesTask;
import yo.lib.yogl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.sky.ClassicSkyPart;

public class PhotoLandscape extends Landscape {
	private Uri myUrl;
	private Task2 myLoadTask;
	/**
	 * Reacts only to deltas that flag a change in photo landscape animation, and then decides
	 * again whether the parallax tick should run.
	 */
	private EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			YoStageModelDelta d = (YoStageModelDelta)((ValueEvent)event).value;
			if (d.animatePhotoLandscapes) {
				updateParallaxAnimation();
			}
		}
	};

	/**
	 * Cancelled, failed or disposed loads are ignored. A missing info or manifest is recorded as a
	 * crash and not thrown. Remote info is updated and saved right here, but the fields the
	 * landscape reads are assigned on its thread controller, so onInit fires from that thread.
	 */
	private Task2.TaskFinishListener onLandscapeManifestLoad = new Task2.TaskFinishListener() {

	@Override
	@MainThread
	public void onFinish (TaskEvent event) {
		LandscapeManifestLoadTask loadTask = (LandscapeManifestLoadTask)event.getTask();
		if (loadTask.isCancelled()) return;
		if (loadTask.getError() != null) return;
		if (myIsDisposed) return;
		LandscapeInfoCollection lic = LandscapeInfoCollection.geti();
		final LandscapeInfo info = lic.get(loadTask.getLandscapeId());
		if (info == null) {
			AppLog.recordCrash("info is null", "myUrl=" + myUrl + ", loadTask.getLandscapeId()=" + loadTask.getLandscapeId());
			return;
		}
		if (info.getManifest() == null) {
			AppLog.recordCrash("info.manifest is null", "myUrl=" + myUrl + ", loadTask.getLandscapeId()=" + loadTask.getLandscapeId());
			return;
		}
		String id = info.getId();
		if (LandscapeInfo.isRemote(id)) {
			updateLandscapeFileTimestamp(info);
			checkForUpdates(info);
			info.apply();
			LandscapeInfoCollection.geti().apply();
		}

		// Disposal is checked again inside the posted Runnable, because the landscape may be
		// disposed between this callback and the post running. Setting info, assetsDir and the
		// init flag together keeps them consistent when onInit is dispatched.
		getThreadController().post(new Runnable() {
		@Override
		public void run () {
			if (myIsDisposed) return;
			PhotoLandscape.this.info = info;
			assetsDir = info.getLocalPath();
			myIsInitialised = true;
			onInit.dispatch(null);
		}});
	}};
		

	/**
	 * Transforms stay off until the landscape is loaded. Parallax starts with a zero radius, focal
	 * length 1 and land distance 1000, the same distance that cleanInit gives the sky and land
	 * parts.
	 */
	public PhotoLandscape(Uri url) {
		myUrl = url;
		setReadyToTransform(false);
		setOwnParallaxAnimation(true);
		setLandParallaxRadiusVector(0, 0);
		setParallaxFocalLength(1);
		setParallaxDistanceToLand(1000);
	}

	/**
	 * The timestamp is stored before the task starts, so a NaN stamp (never checked) or one older
	 * than TimeUtil.DAY_MS triggers one check, and later calls on the same day skip it. Example:
	 * after a check at T, a call at T+23h does nothing and a call at T+25h starts a new check.
	 */
	private void checkForUpdates(LandscapeInfo info) {
		String id = info.getId();
		long now = TimeUtil.now();
		long check = info.getServerVersionCheckTimestamp();
		if (LandscapeInfo.isRemote(id)) {
			boolean doCheck = TimeUtil.isNaN(check) || now > check + TimeUtil.DAY_MS;
			if (doCheck) {
				AppLog.debug("CheckLandscapeServerVersion for " + id);
				info.setServerVersionCheckTimestamp(now);
				new CheckLandscapeServerVersionTask(id).start();
			}
		}
	}

	@MainThread
	private CompositeTask createPreloadTask() {
		if (App.getInstance().mainThreadController.getThread() != Thread.currentThread()) {
			throw new RuntimeException("Not main thread");
		}
		CompositeTask preloadTask = new CompositeTask();
		preloadTask.setName("PhotoLandscape.preloadTask()");
		final String url = myUrl.toString();
		final LandscapeInfo info = LandscapeInfoCollection.geti().get(url);
		// If a reload is pending and the short-id folder exists, the files are removed first, and
		// the flag is cleared only when removal succeeds, so a failed removal is retried on the
		// next preload. If there is no folder, the flag is cleared at once.
		if (info != null && info.isReloadPending()) {
			File photoDir = LandscapeServer.resolveFile("landscape/" + parseShortId(url));
			if (photoDir.exists()) {
				final RemoveLandscapeFilesTask reloadTask = new RemoveLandscapeFilesTask(url);
				preloadTask.add(reloadTask, false, "successive");
				reloadTask.onFinishSignal.addOnce(new EventListener() {

					@Override
					public void onEvent(Event event) {
						if (reloadTask.isSuccess()) {
							info.setReloadPending(false);
							info.apply();
							LandscapeInfoCollection.geti().apply();
						}
					}});
			} else {
				info.setReloadPending(false);
				info.apply();
				LandscapeInfoCollection.geti().apply();
			}
		}
		// Added as a successive child after any removal task, so the manifest load sees the folder
		// in its post-removal state.
		Task2 t = new LandscapeManifestLoadTask(myUrl.toString());
		t.onFinishCallback = onLandscapeManifestLoad;
		preloadTask.add(t, false, "successive");
		return preloadTask;
	}

	public static String parseShortId(String url) {
		return parseShortId(Uri.parse(url));
	}

	/**
	 * Sets myYoStage, which attach and the parallax code read. Builds placeholder info whose
	 * manifest asks for sky at 1024x768 scaled by density; density 2 gives 2048x1536. The balloons
	 * sit inside the land part with a z range of 300 to 800.
	 */
	public void cleanInit(YoStage stage) {
		myYoStage = stage;
		float density = DeviceConfig.density;
		LandscapeInfo info =  new LandscapeInfo(myUrl.toString());
		LandscapeManifest manifest = new LandscapeManifest();
		manifest.setWantSky(true);
		manifest.setWidth((int)(1024 * density));
		manifest.setHeight((int)(768 * density));
		info.setManifest(manifest);
		this.info = info;
		mySkyPart = new ClassicSkyPart("sky");
		mySkyPart.setParallaxDistance(1000);
		myRootPart.add(mySkyPart);
		myLandPart = new PhotoLand("land");
		myLandPart.setParallaxDistance(1000);
		myRootPart.add(myLandPart);

		BalloonsPart t = new BalloonsPart("balloons", "#first"); 
		t.zRange = new FloatRange2(300, 800);
		myLandPart.add(t);
		myRootPart.init();
	}

	/**
	 * The short id is the second path segment: a path /landscape/abc gives "abc". Fewer than two
	 * segments throws.
	 */
	public static String parseShortId(Uri url) {
		List<String> segments = url.getPathSegments();
		if (segments.size() < 2) throw new RuntimeException("pathSegments.size() is less than 2, url: " + url);
		return segments.get(1);
	}

	@Override
	public String toString() {
		if (info != null && info.getManifest().getName() != null) return info.getManifest().getName();
		if (myUrl != null) return myUrl.toString();
		return super.toString();
	}

	@MainThread
	public CachedFileTask createFileDownloadTask(String fileName) {
		String remoteUrl = info.getId();
		String dst = LandscapeServer.resolvePhotoFileUrl(parseShortId(remoteUrl), fileName);
		File dstDir = LandscapeServer.resolveFile("landscape/" + parseShortId(remoteUrl));
		return new CachedFileTask(dst, dstDir);
	}

	@Override
	protected void doContributePreloadTask(CompositeTask all, final YoStage stage) {
		// createPreloadTask throws off the main thread, so the deferred task builds it on the main
		// thread controller only when it runs. The DelayedTask holds its start back by 2000 ms
		// within the successive chain.
		myLoadTask = new DeferredTask(App.getInstance().mainThreadController, new TaskFactory() {
			@Override
			public Task2 build() {
				return createPreloadTask();
			}});
		myLoadTask.setName("PhotoLandscape.myLoadTask, myUri=" + myUrl);
		myLoadTask.onStartSignal.addOnce(new EventListener() {
			@Override
			public void onEvent(Event event) {
				contentLoadTaskStart(myLoadTask);
			}});
		all.add(new DelayedTask(2000, myLoadTask), false, "successive");
		// This name replaces the one set above.
		myLoadTask.setName("PhotoLandscape.doContributePreloadTask(), loadTask, myUri=" + myUrl);
	}
	
	/**
	 * Each remote manifest load pushes the expiry to 7 days from now (7 * 86400000 = 604800000
	 * ms). The previous value is only logged.
	 */
	private void updateLandscapeFileTimestamp(LandscapeInfo info) {
		long last = info.getFilesExpirationGmt();
		String id = info.getId();
		AppLog.debug("PhotoLandscape.onManifestLoad(), id=" + id + ", lastUsed=" + (TimeUtil.isNaN(last) ? "?" : TimeUtil.formatDate(last) + " GMT"));
		info.setFilesExpirationGmt(TimeUtil.now() + 7 * 86400000);
	}
	
	@Override
	protected void doAttach () {
		myYoStage.getModel().onChange.add(onStageModelChange);
		updateParallaxAnimation();
	}

	@Override
	protected void doDetach() {
		myYoStage.getModel().onChange.removeListener(onStageModelChange);
		// The tick listener is present only while parallax is enabled, so it is removed only if
		// found.
		if (myYoStage.getModel().ticker.onTick.hasListener(tick)) {
			myYoStage.getModel().ticker.onTick.removeListener(tick);
		}
	}

	private float myParallaxSpeedRps;
	
	/**
	 * Elapsed time below 40 ms counts as 40 ms. Example: 0.1 rps with 16 ms elapsed is treated as
	 * 40 ms, giving 0.04 * 360 * 0.1 = 1.44 degrees. The rotation is passed as the cosine and sine
	 * of the accumulated angle.
	 */
	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event event) {
			long t = myYoStage.getModel().ticker.elapsedMs;
			
			if (t < 40) {
				t = 40;
			}
			
			float degChange = (float)t / 1000 * 360 * myParallaxSpeedRps;
			
			myParallaxRotationAngle += degChange;
			float q1 = (float)Math.cos(myParallaxRotationAngle * Math.PI / 180);
			float q2 = (float)Math.sin(myParallaxRotationAngle * Math.PI / 180);
			
			setParallaxRotation(q1, q2);
		}
	};
	
	private float myParallaxRotationAngle = 0;
	private boolean myIsDebugParallaxAnimation = false;
	/**
	 * NaN means no debug speed override.
	 */
	private float myDebugParallaxSpeedRps = Float.NaN;

	private Point2 myTempPoint = new Point2();

	/**
	 * Parallax runs only when the landscape owns its animation, the model allows photo animation,
	 * stage parallax is on, and the manifest has parallax info or debug mode has a parallax
	 * texture. Speed priority, from lowest: the default, then the manifest value, then the debug
	 * override. Disabling removes the tick and resets the rotation to (0, 0).
	 */
	private void updateParallaxAnimation() {
		ParallaxInfo parallaxInfo = info.getManifest().getParallaxInfo();
		boolean enable = false;
		YoStageModel model = myYoStage.getModel();
		boolean stageParallax = isOwnParallaxAnimation() && model.toAnimatePhotoLanscapes() && myYoStage.isParallaxEnabled();
		if (stageParallax && (parallaxInfo != null || myIsDebugParallaxAnimation && getPhotoLand().haveParallaxTexture())) enable = true;
		Signal onTick = myYoStage.getModel().ticker.onTick;
		getPhotoLand().setParallaxEnabled(enable);

		if (enable) {
			myParallaxSpeedRps = ParallaxInfo.SPEED_RPS;
			if (parallaxInfo != null) myParallaxSpeedRps = parallaxInfo.getSpeedRps();
			if (!Float.isNaN(myDebugParallaxSpeedRps)) myParallaxSpeedRps = myDebugParallaxSpeedRps;
			if (!onTick.hasListener(tick)) onTick.add(tick);
		} else if (onTick.hasListener(tick)){
			onTick.removeListener(tick);
			setParallaxRotation(0, 0);
		}
	}

	@Override
	protected void doInit() {
	}

	public PhotoLand getPhotoLand () {
		return (PhotoLand)myLandPart;
	}

	public void setUrl(Uri url) {
		myUrl = url;
	}

	public Uri getUrl() {
		return myUrl;
	}

	@Override
	protected void doDispose() {
		// An unfinished load is cancelled so no preload work runs for a disposed landscape.
		if (myLoadTask != null) {
			if (!myLoadTask.isFinished()) {
				myLoadTask.cancel();
			}
			myLoadTask = null;
		}
		super.doDispose();
	}
	
	public void setDebugParallaxAnimation(boolean value) {
		// An unchanged value returns early and skips a redundant update.
		if (myIsDebugParallaxAnimation == value) return;
		myIsDebugParallaxAnimation = value;
		updateParallaxAnimation();
	}

	public void setDebugParallaxSpeed(float value) {
		if (myDebugParallaxSpeedRps == value) return;
		myDebugParallaxSpeedRps = value;
		updateParallaxAnimation();
	}

	/**
	 * Returns 0 when there is no mask bitmap or photo sprite. The stage point is converted into
	 * the sprite's local pixels. Outside the bitmap the pixel stays 0xffffffff, which gives 0.
	 * Inside, the result is one minus the mask alpha: alpha 255 gives 0, alpha 0 gives 1, and
	 * alpha 128 gives about 0.498.
	 */
	@Override
	protected float doGetLandPointAlpha(float x, float y) {
		PhotoLand part = (PhotoLand)myLandPart;
		PhotoSprite photoSprite = part.getPhotoSprite();
		Bitmap bitmap = part.getMaskBitmap8();
		if (bitmap == null) return 0;
		if (photoSprite == null) return 0;
		myTempPoint.set(x, y);
		DisplayUtil.globalToLocal(photoSprite, myTempPoint, myTempPoint);

		int pixel = 0xffffffff;
		int ix = (int)myTempPoint.x;
		int iy = (int)myTempPoint.y;
		if (iy >= 0 && iy < bitmap.getHeight() && ix >= 0 && ix < bitmap.getWidth()) {
			pixel = bitmap.getPixel((int)myTempPoint.x, (int)myTempPoint.y);
		}
		float alpha = 1 - ((pixel >> 24) & 0xff) / 255f;
		return alpha;
	}
}
