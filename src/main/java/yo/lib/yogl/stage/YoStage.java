/*
 * Hosts exactly one landscape at a time inside an inner container, layered under a sun glow box
 * and a cover box. It owns the stage model, texture controller and sound pool that parts reach
 * through getters. The texture controller's sky atlas must be loaded before init, which adds the
 * cover box and starts a 12-hour timer that marks the landscape's files as used. setLandscape
 * swaps landscapes, falling back to a reusable stub, then lays out and announces the change
 * through onLandscapeChange. doLayout sizes the landscape to the stage and clips the stage to
 * their overlap.
 */
package yo.lib.yogl.stage;

import android.content.Context;

import app.runtime.AppLog;
import app.audio.SoundManager;
import app.audio.SoundPoolPlayer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.Rectangle;
import app.display.SceneRenderer;
import app.core.display.text.NotificationStyler;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.ui.box.LayoutBox;

import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.yogl.stage.cover.CoverBox;
import yo.lib.yogl.stage.landscape.ClassicSkyLandscape;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeTransform;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.sky.space.SunGlowBox;

/**
 * "Stage" is a rectangular view with a single landscape inside, such as ClassicSkyLandscape.
 * So when landscape is being changed YoStage does not change. 
 */
public final class YoStage extends LayoutBox {
	
	public NotificationStyler smallFontStyle;
	public NotificationStyler mediumFontStyle;
	
	public boolean landscapePreview;
	public Context activityContext;
	private YoStageTextureController myTextureController;
	
	public YoStage(MomentModel landscapeInfo, SceneRenderer renderer, SoundManager soundManager) {
		myModel = new YoStageModel(landscapeInfo, soundManager);
		myRenderer = renderer;
		myTextureController = new YoStageTextureController(renderer);
		myLandscapeContainer = new LayoutBox();
		addChild(myLandscapeContainer);
		mySunGlowBox = new SunGlowBox(this);
		addChild(mySunGlowBox);
		
		if (soundManager != null) mySoundPool = new SoundPoolPlayer(soundManager);
	}

	/**
	 * Parallax is skipped while the landscape has zero width or runs its own parallax animation;
	 * otherwise the glow box is invalidated so it follows the new rotation.
	 */
	private void reflectScrollAndParallaxToLandscape() {
		if (myLandscape == null) return;
		float width = myLandscape.getWidth();
		if (width == 0) return;
		if (myLandscape.isOwnParallaxAnimation()) return;
		myLandscape.setParallaxRotation(myParallaxRotation.x, myParallaxRotation.y);
		mySunGlowBox.invalidate();
	}

	public void closeLandscape() {
		setLandscape(null);
	}

	@Override
	protected void doBeforeChildrenDispose() {
		// Ticking stops before the landscape is detached and disposed, while the children still
		// exist.
		getStageModel().ticker.setRunning(false);
		if (myLandscape != null) {
			myLandscape.detach();
			myLandscape.dispose();
			myLandscape = null;
		}
		super.doBeforeChildrenDispose();
	}

	@Override
	protected void doContentPlay(boolean value) {
		myModel.setPlay(value);

		if (myLandscape == null) return;
		myLandscape.setPlay(value);
	}

	@Override
	protected void doContentVisible(boolean visible) {
		if (visible) invalidate();
	}

	@Override
	public final void doDispose() {
		mySunGlowBox = null;
		myCoverBox = null;
		// The landscape model is cleared before the stage model is disposed.
		myModel.setLandscapeModel(null);
		myModel.dispose();
		myModel = null;
		myTextureController.dispose();
		myTextureController = null;
		myRenderer = null;
		if (mySoundPool != null) {
			mySoundPool.release();
			mySoundPool = null;
		}
		if (myMarkFilesUsageTimer != null) {
			myMarkFilesUsageTimer.dispatcher.removeListener(onMarkUsedFiles);
			myMarkFilesUsageTimer.stop();
			myMarkFilesUsageTimer = null;
		}
	}
	
	@Override
	protected void doLayout() {
		// setLandscape never stores null (it substitutes the stub), so this only fires before the
		// first landscape is set.
		if (myLandscape == null) {
			AppLog.error("LandscapeHost.doLayout(), landscape missing");
			return;
		}
		if (!isContentVisible()) return;
		// The viewport is set only once the stage has a real size. With a NaN height the
		// comparison below is false, so y becomes 0.
		if (!Float.isNaN(myWidth) && !Float.isNaN(myHeight)) {
			myLandscape.setViewport((int) myWidth, (int) myHeight);
			myLandscape.apply();
		}
		// A shorter landscape is centred: for stage height 800 and landscape height 600, y = 400 -
		// 300 = 100.
		if (myLandscape.getHeight() < myHeight) {
			// vertical align center
			myLandscape.setY(myHeight / 2 - myLandscape.getHeight() / 2);
		}
		else {
			myLandscape.setY(0);
		}
		reflectScrollAndParallaxToLandscape();
		
		// The clip is the overlap of the stage and the landscape; for a 400x800 stage with that
		// landscape, the clip is (0, 100, 400, 600). The cover box takes these bounds only when
		// the overlap is non-null.
		Rectangle clipRect = new Rectangle(0, 0, myWidth, myHeight);
		Rectangle landscapeClipRect = new Rectangle(myLandscape.getX(), myLandscape.getY(), myLandscape.getWidth(), myLandscape.getHeight());
		clipRect = clipRect.intersection(landscapeClipRect);

		if (myCoverBox != null && clipRect != null) {
			myCoverBox.setBounds(clipRect);
		}
		
		setClipRect(clipRect);
	}

	public CoverBox getCoverBox() {
		return myCoverBox;
	}

	public int getHudDisclosureY() {
		return myHudDisclosureY;
	}

	public Landscape getLandscape() {
		return myLandscape;
	}

	public DisplayObject getLandscapeContainer() {
		return myLandscapeContainer;
	}

	public YoStageModel getModel() {
		return myModel;
	}

	public SceneRenderer getRenderer() {
		return myRenderer;
	}

	public SoundPoolPlayer getSoundPool() {
		return mySoundPool;
	}
	
	
	public YoStageModel getStageModel() {
		return myModel;
	}
	
	public SunGlowBox getSunGlowBox() {
		return mySunGlowBox;
	}
	
	public YoStageTextureController getTextureController() {
		return myTextureController;
	}

	/**
	 * Precondition: the texture controller's load task has produced the sky atlas, otherwise this
	 * throws. The cover box is added after the glow box, so it sits on top.
	 */
	public void init() {
		if (myTextureController.skyAtlasTask.getAtlas() == null) {
			throw new RuntimeException("skyAtlas is null");
		}
		
		myCoverBox = new CoverBox(this);
		addChild(myCoverBox);
		
		mySunGlowBox.init();
		// 12 hours
		myMarkFilesUsageTimer = new Timer(43200000L);
		boolean debugEnabled = AppLog.debugEnabled;
		myMarkFilesUsageTimer.dispatcher.add(onMarkUsedFiles);
		myMarkFilesUsageTimer.start();
	}

	public boolean isParallaxEnabled() {
		return myIsParallaxEnabled;
	}

	private EventListener onMarkUsedFiles = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if(myLandscape == null) return;
			AppLog.debug("YoStage.onMarkUsedFiles(), name=" + name);
			myLandscape.markFilesUsage();
		}
	};

	/**
	 * If stub is requested this means we need non-null landscape, but we should not allocate resources
	 * until it will be 100% needed. 
	 */
	public ClassicSkyLandscape requestStubLandscape() {
		// Created lazily on first request and then reused, so every fallback gets the same
		// instance.
		if (myStubLandscape == null) myStubLandscape = new ClassicSkyLandscape(this);
		return myStubLandscape;
	}

	public void setHudDisclosureY(int value) {
		myHudDisclosureY = value;
	}

	/**
	 * Replace existing landscape with new one.
	 * Paste it to landscape container (DisplayObject).
	 * Call any initialization methods of the landscape.
	 */
	public void setLandscape(Landscape value) {
		// Null becomes the stub. Setting the current landscape again returns early, with no event.
		// A missing info is only reported, and setup continues.
		if (value == null) value = requestStubLandscape();
		if (myLandscape == value) return;
		if (value.info == null) {
			String details = "landscape=" + value;
			AppLog.logAnalyticsAssert("YoStage.setLandscape(), landscape.info is null", details);
		}
		
		if (myLandscape != null) {
			myLandscapeContainer.removeChild(myLandscape);
			// The stub is only detached here, never disposed, so later fallbacks can reuse it.
			if (myLandscape == requestStubLandscape()) {
				// stub reused so don't dispose it
				requestStubLandscape().detach();
			} else {
				myLandscape.detach();
				myLandscape.dispose();
			}
		}
		// If attaching fails, the failed landscape is taken out of the container and the stub is
		// attached in its place without info.
		try {
			myLandscapeContainer.addChild(value);
			value.attach(this, value.info);
		} catch (Exception e) {
			String s = "YoStage, landscape.attach(), error..." + e;
			s += ", stack trace...\n";
			s += GeneralUtils.stackTraceToString(e);
			AppLog.warn(s);
			s = "error...\n" + e + "\n" + GeneralUtils.stackTraceToString(e);
			AppLog.error(s);
			myLandscapeContainer.removeChild(value);
			value = requestStubLandscape();
			value.attach(this);
		}
		// The event is built before myLandscape is overwritten, so oldLandscape holds the previous
		// one, which is null on the first call.
		LandscapeChangeEvent e = new LandscapeChangeEvent();
		e.oldLandscape = myLandscape;
		e.newLandscape = value;
		myLandscape = value;
		myModel.setLandscapeModel(value);
		// The new landscape adopts the stage's current play state, and it is laid out immediately
		// if the stage is visible.
		value.setPlay(myIsContentPlay);
		if (isContentVisible()) {
			invalidate();
			apply();
		}
		// When the GL thread is busy and the landscape can transform, it starts at 1.05 times its
		// scale and animates back to a copy of its original transform; for example, scale 1.0
		// jumps to 1.05 and eases back to 1.0.
		if (!myRenderer.isGlThreadIdle() && myLandscape.isReadyToTransform()) {
			LandscapeTransform t1 = myLandscape.getTransform();
			LandscapeTransform t2 = new LandscapeTransform(t1);
			
			LandscapeTransform t3 = new LandscapeTransform(t2);
			float scale = 1.05f;
			t3.scale *= scale;
			
			myLandscape.assignTransform(t3);
			myLandscape.animateTransform(t2, 0.000625f);
		}
		
		// Listeners are notified last, after the landscape is attached, laid out and set playing.
		onLandscapeChange.dispatch(e);
	}
	
	public void setParallaxEnabled(boolean value) {
		// Toggling parallax only invalidates the landscape so it redraws with the new setting.
		if (myIsParallaxEnabled == value) return;
		myIsParallaxEnabled = value;
		if (myLandscape != null) {
			// reflect parallax disabling
			myLandscape.invalidate();
		}
	}
	
	public void setParallaxRotation(float rx, float ry) {
		// An unchanged rotation is ignored, which avoids repeated glow invalidation.
		if (myParallaxRotation.x == rx && myParallaxRotation.y == ry) return;
		myParallaxRotation.x = rx;
		myParallaxRotation.y = ry;
		reflectScrollAndParallaxToLandscape();
	}

	public void setStubLandscape() {
		setLandscape(null);
	}
	
	private Point2 myParallaxRotation = new Point2(0, 0);
	private boolean myIsParallaxEnabled = false;
	private Timer myMarkFilesUsageTimer;
	private Landscape myLandscape;
	private ClassicSkyLandscape myStubLandscape; 
	private YoStageModel myModel;
	private CoverBox myCoverBox;
	private SceneRenderer myRenderer;
	private LayoutBox myLandscapeContainer;
	private SunGlowBox mySunGlowBox;
	
	private SoundPoolPlayer mySoundPool;
	
	public int myHudDisclosureY = 0;
	
	public Signal onLandscapeChange = new Signal();
	
}
