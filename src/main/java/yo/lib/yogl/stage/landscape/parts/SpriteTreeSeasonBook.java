/*
 * Loads the sprite tree for a landscape's current season, from bundled assets or a server
 * download, and shows its root under this part's display container. Each load is a SeasonLoadTask,
 * created at preload time inside a timeout, when the season changes, or when the GL context is
 * restored; its start and finish listeners report to the landscape. A successful finish replaces
 * the old tree. While no tree is shown and the part has the land role, a sky stub covers the land;
 * the new season then fades in over the stub, which is removed once the season is fully opaque.
 * mySeasonLoadTask and myLoadingSeasonId are set together and cleared together, and mySeasonId
 * changes only after a successful load.
 */
package yo.lib.yogl.stage.landscape.parts;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.crashlytics.android.Crashlytics;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.SceneRenderer;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;
import app.runtime.task.TimeoutTask;
import app.runtime.graphics.spritetree.AssetsLoadTask;
import app.runtime.graphics.spritetree.DownloadTask;
import app.runtime.graphics.spritetree.SeasonLoadTask;
import engine.gl.sprite.tree.SpriteTree;

import java.io.File;

import rs.lib.time.TimeUtil;
import rs.lib.util.ActivityUtil;
import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;

import yo.lib.model.appdata.AppdataRepository;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.AppdataServer;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.LandPart;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeStubOfSky;

public class SpriteTreeSeasonBook extends SeasonBook {
	/**
	 * Allowed values of fileResidence; createSeasonLoadTask throws on any other value.
	 */
	public static final int RESIDENCE_ASSETS = 1;
	public static final int RESIDENCE_SERVER = 2;
	/**
	 * RESIDENCE_ASSETS makes createSeasonLoadTask build an AssetsLoadTask and RESIDENCE_SERVER a
	 * DownloadTask; setServerResidenceForNativeLandscape switches to the server together with
	 * serverPath and fileVersionIndex.
	 */
	public int fileResidence = RESIDENCE_ASSETS;
	public int fileVersionIndex = 0;
	
	/**
	 * Relative path joined into the download URL, the local and cache file paths, and the path
	 * passed to markFileUsage, so it must be set before any server load.
	 */
	public String serverPath = null;
	protected SpriteTree mySeasonSpriteTree;
	/**
	 * When true, attaching with no loaded tree, or reloading, puts a sky stub where the land would
	 * be.
	 */
	protected boolean myIsLandRole = true;
	/**
	 * Set by the start listener and reset by the finish listener, so a finish with no recorded
	 * start gets logged.
	 */
	private boolean mySeasonLoadStarted;
	private SeasonLoadTask mySeasonLoadTask;
	/**
	 * Holds id of the season whose SpriteTree is currently being loaded.
	 */
	private String myLoadingSeasonId = null;
	/**
	 * assign only when mySeasonAlpha < 1
	 */
	private LandscapeStubOfSky myLandscapeStub;
	/**
	 * Opacity applied to the content container: 0 when a fade starts and 1 when it ends or is
	 * skipped.
	 */
	private float mySeasonAlpha;
	/**
	 * Set when a GL context restore arrives while detached, so doAttach reloads instead of reusing
	 * the old tree.
	 */
	private boolean myGlContextRestorePending = false;
	
	private Timer mySeasonFadeInTimer;

	public SpriteTreeSeasonBook (String seasonsDir) {
		super(seasonsDir);
		AppLog.debug("SpriteTreeSeasonBook(), path=" + seasonsDir + ", hashCode=" + hashCode());

	}
	
	public SpriteTreeSeasonBook(String seasonsDir, String resId) {
		super(seasonsDir, resId);
	}

	@Override
	protected void doInit () {
		// Removed again in doDispose, so this listener never outlives the part.
		myLandscape.getYoStage().getRenderer().onFrameSignal.add(onGlContextRestored);
	}
	
	private EventListener onGlContextRestored = new EventListener() {
		
		@Override
		public void onEvent (Event event) {
			
			// The tree's GL resources need rebuilding: reload at once if attached, otherwise defer
			// until doAttach.
			if (myIsAttached) {
				reloadSeason();
			}
			else {
				myGlContextRestorePending = true;
			}
		}
	};

	@Override
	protected void doDispose () {
		AppLog.debug("SpriteTreeSeasonBook.doDispose(), path=" + myPath + ", mySeasonLoadTask=" + mySeasonLoadTask);
		YoStage stage = myLandscape.getYoStage();
		SceneRenderer renderer = stage.getRenderer();
		renderer.onFrameSignal.remove(onGlContextRestored);
		// A running task is cancelled and an idle one is unhooked from both listeners before the
		// tree is disposed.
		disposeSeasonLoadTask();
		if(mySeasonSpriteTree != null) {
			mySeasonSpriteTree.dispose();
			mySeasonSpriteTree = null;
		}
		if(mySeasonFadeInTimer != null) {
			mySeasonFadeInTimer.stop();
			mySeasonFadeInTimer.dispatcher.remove(onFadeTick);
			mySeasonFadeInTimer = null;
		}
		super.doDispose();
	}

	@Override
	protected void doDetach () {
		if(myLandscapeStub != null) {
			detachLandscapeStub();
		}
		detachSeason();
	}

	@Override
	protected void doAttach () {
		// A pending restore takes priority: reloadSeason shows the stub and loads a fresh tree, so
		// the old tree is not attached.
		if(myGlContextRestorePending) {
			myGlContextRestorePending = false;
			reloadSeason();
			return;
		}
		// Nothing has loaded yet, so only the stub is shown; the finish path calls attachSeason
		// once a tree arrives.
		if(mySeasonSpriteTree == null) {
			if (myIsLandRole) {
				attachLandscapeStub();
			}
			return;
		}
		if(mySeasonSpriteTree.getRoot() == null) {
			throw new RuntimeException("SeasonBook.doAttach(), spriteTree.getRoot() is null, skipped, mySeasonId=" + mySeasonId + ", path=" + myPath);
		}
		attachSeason();
		// Starts a new load if the season changed while the part was detached.
		updateSeasonLoading();
	}
	
	private void attachLandscapeStub() {
		if(myLandscapeStub != null) {
			throw new RuntimeException("myLandscapeStub is not null");
		}
		myLandscapeStub = new LandscapeStubOfSky(getLandscape());
		LandPart land = getLandscape().getLand();
		int skyLevel = land.getSkyHorizonLevel();
		((DisplayContainer)getDob()).addChild(myLandscapeStub);
		// The stub's top sits one vector-scale unit above the horizon and reaches to the land's
		// bottom, e.g. skyLevel 300, scale 2 and land height 500 give y 298 and height 200.
		myLandscapeStub.setY(skyLevel - 1 * getLandscape().getVectorScale());
		myLandscapeStub.setWidth(land.getWidth());
		myLandscapeStub.setHeight(land.getHeight() - skyLevel);
	}
	
    private void detachLandscapeStub() {
		DisplayContainer dobContainer = (DisplayContainer)getDob();
		dobContainer.removeChild(myLandscapeStub);
		myLandscapeStub.dispose();
		myLandscapeStub = null;
	}

	private void attachSeason() {
		DisplayContainer dobContainer = (DisplayContainer)getDob();
		DisplayContainer contentContainer = mySeasonSpriteTree.getRoot();
		dobContainer.addChild(contentContainer);
		// The root becomes the content container that reflectSeasonAlpha and detachSeason act on.
		setContentContainer(contentContainer);
		if(myLandscapeStub != null) {
			//if stub is attached we have fade in
			fadeInSeason();
		}
		
		doAfterAttachSeason();
		
		// The landscape is invalidated and then applied so that it refreshes with the new content.
		Landscape landscape = getLandscape();		
		landscape.invalidate();
		landscape.apply();
	}
	
	/**
	 * Subclass hook, run after the root is added and before the landscape refresh.
	 */
	protected void doAfterAttachSeason() {
		
	}
	
	/**
	 * Subclass hook, run before the fade timer stops and the root is removed.
	 */
	protected void doBeforeDetachSeason() {
		
	}
	
	private void detachSeason() {
		doBeforeDetachSeason();
		// Stopping a fade part-way leaves the stub in place; doDetach or the next completed fade
		// removes it.
		if(mySeasonFadeInTimer != null) {
			//going to kill timer
			mySeasonFadeInTimer.stop();
			mySeasonFadeInTimer.dispatcher.remove(onFadeTick);
			mySeasonFadeInTimer = null;
		}
		if(myContentContainer != null) {
			DisplayContainer dobContainer = (DisplayContainer)getDob();
			dobContainer.removeChild(myContentContainer);
			setContentContainer(null);
		}
	}

	/**
	 * Drops the shown content, restores the stub and starts a fresh load for the current season;
	 * the old tree stays held until a successful finish replaces it.
	 */
	private void reloadSeason() {
		SceneRenderer renderer = myLandscape.getYoStage().getRenderer();
		if(myContentContainer != null) {
			detachSeason();
		}
		if(myLandscapeStub == null && myIsLandRole) {
			attachLandscapeStub();
		}
		// A cancelled task stays registered for callbacks until finishSeasonLoad clears it, so the field
		// is overwritten only after cancel.
		if(mySeasonLoadTask != null) {
			mySeasonLoadTask.cancel();
		}
		String seasonId = resolveSeasonId();
		mySeasonLoadTask = createSeasonLoadTask(renderer, seasonId);
		myLoadingSeasonId = seasonId;
		mySeasonLoadTask.start();
	}

	@Override
	protected Task2 doCreatePreloadTask () {
		YoStage stage = myLandscape.getYoStage();
		SceneRenderer renderer = stage.getRenderer();
		String seasonId = resolveSeasonId();
		// A preload needs a season id; the moment model is included in the message to help
		// diagnosis.
		if(seasonId == null) {
			throw new RuntimeException("seasonId is null, momentModel...\n" + stage.getModel().momentModel);
		}
		// A preload may only be created while no load is pending.
		if(mySeasonLoadTask != null) {
			throw new IllegalStateException("mySeasonLoadTask is not null, mySeasonId=" + mySeasonId);
		}
		mySeasonLoadTask = createSeasonLoadTask(renderer, seasonId);
		myLoadingSeasonId = seasonId;
		// The load is not started here: the caller runs the returned timeout task, which wraps the
		// load.
		TimeoutTask timeoutTask = new TimeoutTask(2000, mySeasonLoadTask);
		timeoutTask.setName("SpriteTreeSeasonBook.doCreatePreloadTask, timeoutTask");
		// Chains the landscape's construction stack so the finish listener's error log shows where
		// the load came from.
		mySeasonLoadTask.constructionStack.initCause(myLandscape.constructionStack);
		return timeoutTask;
	}

	@Override
	protected void doPossibleSeasonChange () {
		updateSeasonLoading();
	}

	/**
	 * Keeps a load running if it already targets the expected season, cancels a load for another
	 * season, and starts a new one only if the shown season differs. Example: showing winter,
	 * loading spring, expected winter, so spring is cancelled and nothing new starts.
	 */
	private void updateSeasonLoading () {
		String expectedSeasonId = resolveSeasonId();
		if(myLoadingSeasonId != null) {
			if(GeneralUtils.equalsNullSafe(myLoadingSeasonId, expectedSeasonId)) {
				return;
			}
			mySeasonLoadTask.cancel();
			mySeasonLoadTask = null;
		}
		
		if (GeneralUtils.equalsNullSafe(mySeasonId, expectedSeasonId)) return;
		YoStage stage = myLandscape.getYoStage();
		SceneRenderer renderer = stage.getRenderer();
		if(mySeasonLoadTask != null) {
			throw new IllegalStateException("mySeasonLoadTask is not null, mySeasonId=" + mySeasonId);
		}
		mySeasonLoadTask = createSeasonLoadTask(renderer, expectedSeasonId);
		myLoadingSeasonId = expectedSeasonId;
		mySeasonLoadTask.start();
	}
	
	@Override
	public DisplayObject buildDobForKey(String dobName) {
		// Named objects can only be built from the tree that is attached.
		if(!myIsAttached) {
			throw new RuntimeException("SeasonBook is not attached");
		}
		SpriteTree goSpriteTree = mySeasonSpriteTree;
		if(goSpriteTree == null) {
			throw new RuntimeException("myCurrentSpriteTree is null, name=" + dobName + ", seasonBook is attached");
		}
		DisplayObject result = goSpriteTree.getObject(dobName);
		return result;
	}
	
	private SeasonLoadTask createSeasonLoadTask (SceneRenderer r, String seasonId) {
		
		SeasonLoadTask result;
		if(fileResidence == RESIDENCE_SERVER) {
			result = createDownloadTask(r, seasonId);
		}
		else if(fileResidence == RESIDENCE_ASSETS) {
			result = createAssetsLoadTask(r, seasonId);
		}
		else {
			throw new IllegalStateException("Unexpected fileResidence=" + fileResidence);
		}
		// Both hooks are cleared again in finishSeasonLoad or disposeSeasonLoadTask.
		result.onStartSignal.add(onSeasonLoadStart);
		result.onFinishCallback = onSeasonLoadFinish;
		return result;
	}
	
	private SeasonLoadTask createAssetsLoadTask(SceneRenderer r, String seasonId) {
		String base = resolveAssetsUrlForSeasonId(seasonId);
		if(base == null) {
			throw new RuntimeException("createSeasonLoadTask(), url is null, seasonId=" + seasonId);
		}
		boolean isAssets = false;
		// resolveAssetsUrlForSeasonId adds the 7-character "assets:" prefix; it is removed here
		// and passed on as a flag, e.g. "assets:land/winter" becomes "land/winter" with isAssets
		// true.
		if(base != null && base.startsWith("assets:")) {
			isAssets = true;
			base = base.substring(7);
		}
		AssetsLoadTask result = new AssetsLoadTask(r, base, isAssets);
		return result;
	}

	private SeasonLoadTask createDownloadTask(SceneRenderer r, String seasonId) {

		App app = App.getInstance();
		Context context = app.getContext();
		// The remote URL and the local path under the app's files directory both come from
		// serverPath; a path in the cache directory is also set on the task.
		String url = "http://appdata.landscapes.example/landscape/" + serverPath;
		String localUrl = "appdata/landscape/" + serverPath;
		// Built from the season id and used when the download finishes to extend the file's
		// expiration.
		final String appdataPath = AppdataServer.buildRelativePathForLandscapeResource(seasonId);
		File file = new File(context.getFilesDir(), localUrl);
		final DownloadTask downloadTask = new DownloadTask(seasonId, fileVersionIndex, r, file, url);
		File cacheFile = new File(ActivityUtil.getCacheDir(context), localUrl);
		downloadTask.setCacheFile(cacheFile);
		downloadTask.onFinishSignal.addOnce(new EventListener() {
			
			@MainThread
			@Override
			public void onEvent (Event event) {
				AppLog.debug("SpriteTreeSeasonBook.onStartMainThread(), appdataPath=" + appdataPath);
				markFileUsage(appdataPath);
			}
		});
		// Reports the download to the landscape once it starts.
		downloadTask.onStartSignal.addOnce(new EventListener() {
			
			@Override
			public void onEvent (Event event) {
				getLandscape().contentLoadTaskStart(downloadTask);
			}
		});

		return downloadTask;
	}
	
	private EventListener onSeasonLoadStart = new EventListener() {

		@Override
		public void onEvent (Event e) {
			mySeasonLoadStarted = true;
			// After disposal the start is still recorded but the landscape is not notified.
			if(myIsDisposed) {
				AppLog.analyticsAssert("SpriteTreeSeasonBook LoadTask.onStartSignal(), but part disposed");
				return;
			}
			myLandscape.notifyOnSeasonLoadStart();
		}
	};
	
	private Task2.TaskFinishListener onSeasonLoadFinish = new Task2.TaskFinishListener() {
		
		@Override
		public void onFinish (TaskEvent event) {
			SeasonLoadTask task = (SeasonLoadTask)event.getTask();
			if(!mySeasonLoadStarted) {
				AppLog.error("Season load start is not recorded, myPath=" + myPath);
			}
			mySeasonLoadStarted = false;
			// Runs before the null-landscape check, so the task fields are already cleared when
			// the error log is built.
			finishSeasonLoad();
			if (myLandscape == null) {
				String log = "myLandscape is null, isDisposed()=" + myIsDisposed + ", isAttached=" + myIsAttached + ", this=" + this + ", myPath=" + myPath + ", mySeasonLoadTask=" + mySeasonLoadTask;
				if (mySeasonLoadTask != null) {
					log += ", mySeasonLoadTask.isCancelled()=" + mySeasonLoadTask.isCancelled()+ ", mySeasonLoadTask.getError()=" + mySeasonLoadTask.getError() + ", mySeasonLoadTask.isRunning()=" + mySeasonLoadTask.isRunning();
				}
				log += ", task.constructionStack...\n" + GeneralUtils.stackTraceToString(task.constructionStack);
				throw new IllegalStateException(log);
			}

			myLandscape.notifyOnSeasonLoadFinish(task);
		}

		@Nullable
		private void finishSeasonLoad() {
			// The finish must belong to the current task, which has started and is no longer
			// running.
			if (mySeasonLoadTask.isRunning()) {
				throw new IllegalStateException("mySeasonLoadTask is running");
			}

			if (!mySeasonLoadTask.isStarted()) {
				throw new IllegalStateException("mySeasonLoadTask was not started");
			}

			if (myLoadingSeasonId == null) {
				throw new IllegalStateException("SeasonBook, myLoadingSeasonId is null, skipped, this=" + this);
			}

			// Local copies are kept and the fields cleared before the early returns, so a failed
			// load, a cancelled load or a disposed part still frees the slot for the next load.
			SeasonLoadTask loadTask = mySeasonLoadTask;
			String loadedSeasonId = myLoadingSeasonId;
			mySeasonLoadTask.onStartSignal.remove(onSeasonLoadStart);
			mySeasonLoadTask.onFinishCallback = null;
			mySeasonLoadTask = null;
			myLoadingSeasonId = null;

			if (myIsDisposed) return;

			// A failed load keeps the current tree and mySeasonId.
			if (!loadTask.isSuccess()) return;

			mySeasonId = loadedSeasonId;
			if (myIsAttached) {
				// The old root is removed before its tree is disposed.
				detachSeason();
			}

			if (mySeasonSpriteTree != null) {
				mySeasonSpriteTree.dispose();
			}

			mySeasonSpriteTree = loadTask.getSpriteTree();
			// A successful task must supply a tree; if it doesn't, the part would be left attached
			// with no content.
			if (mySeasonSpriteTree == null) {
				throw new IllegalStateException("spriteTree is null, loadedSeasonId=" + mySeasonId + ", landscape=" + myLandscape.info.getId());
			}

			if (myIsAttached) {
				attachSeason();
			}
		}
	};
	
	public void fadeInSeason() {
		// When the GL thread is idle there is no animation: the stub is removed and the season is
		// shown at full opacity.
		if(myLandscape.stage.engine.isGlThreadIdle()) {
			if(myLandscapeStub != null) {
				detachLandscapeStub();
			}
			mySeasonAlpha = 1;
			reflectSeasonAlpha();
			return;
		}
		mySeasonAlpha = 0;
		reflectSeasonAlpha();
		if(mySeasonFadeInTimer != null) {
			AppLog.warn("mySeasonFadeInTimer != null");
		}
		// A 16 timer drives onFadeTick, starting from alpha 0.
		mySeasonFadeInTimer = new Timer(16);
		mySeasonFadeInTimer.dispatcher.add(onFadeTick);
		mySeasonFadeInTimer.start();
	}
	
	private EventListener onFadeTick = new EventListener() {
		
		@Override
		public void onEvent (Event event) {
			// Each tick adds elapsed time divided by 600, e.g. an elapsed time of 300 adds 0.5;
			// above 1 the alpha is clamped, the timer is torn down and the stub is removed.
			float value = mySeasonAlpha + mySeasonFadeInTimer.getElapsedTime() / 600.0f;
			mySeasonAlpha = value;
			if(value > 1) {
				mySeasonAlpha = 1;
				mySeasonFadeInTimer.stop();
				mySeasonFadeInTimer.dispatcher.remove(this);
				mySeasonFadeInTimer = null;
				if(myLandscapeStub != null) {
					detachLandscapeStub();
				}
			}
			reflectSeasonAlpha();
		}
	};
	
	
	private void reflectSeasonAlpha () {
		// Needs a content container, which attachSeason sets before any fade starts.
		myContentContainer.setAlpha(mySeasonAlpha);
	}

	@Override
	@WorkerThread
	protected void doMarkFilesUsage () {
		// There is nothing to mark before the first successful load.
		if(mySeasonId == null) return;
		// Builds serverPath/seasonId so that the last segment is the season id that markFileUsage
		// checks.
		String path = serverPath + "/" + mySeasonId;
		path = AppdataServer.buildRelativePathForLandscapeResource(path);
		glMarkFileUsage(path);
	}
	
	@WorkerThread
	private void glMarkFileUsage (final String filePath) {
		
		App app = App.getInstance();
		// Marking runs on the app executor and is skipped if the part is disposed by then.
		app.executor.execute(new Runnable() {
			
			@Override
			public void run () {
				if (myIsDisposed) return;
				markFileUsage(filePath);
			}
		});
	}
	
	@MainThread
	private void markFileUsage (String filePath) {
		// The text after the last slash must be a known season id, e.g. "x/winter" gives "winter";
		// otherwise the values are recorded for crash reports and it throws.
		int i = filePath.lastIndexOf("/");
		if(i == -1) {
			throw new IllegalStateException("slash missing in path");
		}
		String seasonId = filePath.substring(i + 1);
		if(!SeasonMap.SEASONS.contains(seasonId)) {
			Crashlytics.setString("season", seasonId);
			Crashlytics.setString("filePath", filePath);
			throw new IllegalStateException("File name is not a season");
		}
		AppdataRepository appdataRep = YoRepository.geti().getAppDataRepository();
		// With debug logging enabled the expiration delay is shorter.
		long expirationDelay = (AppLog.debugEnabled) ? 43200000L : 604800000L;
		appdataRep.setFileExpirationGmt(filePath, TimeUtil.now() + expirationDelay);
	}
		
	private void disposeSeasonLoadTask() {
		if(mySeasonLoadTask != null) {
			if(mySeasonLoadTask.isRunning()) {
				mySeasonLoadTask.cancel();
			}
			else {
				mySeasonLoadTask.onStartSignal.remove(onSeasonLoadStart);
				mySeasonLoadTask.onFinishCallback = null;
			}
			mySeasonLoadTask = null;
		}
	}
	
	public void setServerResidenceForNativeLandscape(Landscape landscape, int versionIndex) {
		fileResidence = RESIDENCE_SERVER;
		serverPath = AppdataServer.resolveNativeLandscapePath(landscape.info.getId());
		fileVersionIndex = versionIndex;
	}
	
	private String resolveAssetsUrlForSeasonId(String seasonId) {
		String dir = getLandscape().assetsDir;
		// A path set on the book itself overrides the landscape's assetsDir; the result is
		// "assets:<dir>/<seasonId>".
		if(assetsDir != null) {
			dir = assetsDir;
		}
		String url = "assets:" + dir + "/" + seasonId;
		return url;
	}
}
