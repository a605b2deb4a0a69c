/*
 * Loads a landscape photo with a PhotoLoadTask and installs the resulting photo, depth and
 * parallax textures as a PhotoSprite inside a container, then fades it in over a sky stub. A load
 * starts either from doCreatePreloadTask or from reloadContent, and onPhotoLoadFinish sets the
 * land's size, rotation, horizon and vector scale from the task and manifest. Light and fade share
 * myContentAlpha, which updateLight multiplies with the ambient light colour. Parallax focus,
 * quality and radius come from the manifest unless a debug override is set. Detaching disposes all
 * textures and sets a pending flag, so the next attach or renderer frame signal reloads the photo.
 */
package yo.lib.yogl.stage.landscape.photo;

import android.graphics.Bitmap;

import app.color.ColorMatrix;
import app.display.BaseTexture;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.SceneRenderer;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.CallbackTask;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;
import app.runtime.task.TimeoutTask;

import rs.lib.util.Timer;

import yo.lib.yogl.stage.landscape.DepthInfo;
import yo.lib.yogl.stage.landscape.LandPart;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeStubOfSky;
import yo.lib.yogl.stage.landscape.ParallaxInfo;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class PhotoLand extends LandPart {
	private static final String LOG_TAG = "PhotoLand";
	private BaseTexture myPhotoTexture;
	private Bitmap myMaskBitmap8;
	private DisplayObject myContent;
	private PhotoLoadTask myPhotoLoadTask;
	/**
	 * Starts as identity. Once content exists, it holds the matrix returned by
	 * myContent.requestColorTransform.
	 */
	private float[] colorTransform = ColorMatrix.identityMatrix();
	/**
	 * Set in onPhotoLoadFinish from the manifest rotation and the texture dimensions.
	 */
	private Point2 myRotationShift = new Point2();
	private Timer myFadeInTimer;
	private LandscapeStubOfSky myLandscapeStub;
	/**
	 * Alpha passed with the ambient light colour. The fade sets it to 0 at the start and raises it
	 * to 1.
	 */
	private float myContentAlpha = 1;
	private PhotoSprite myPhotoSprite;
	/**
	 * Scratch point reused by updateLandscapeParallaxRadius, so each update needs no new
	 * allocation.
	 */
	private Point2 myTempPoint = new Point2();

	/**
	 * False by default, so doReflectParallax gives the sprite zero radius and offset until
	 * setParallaxEnabled(true) is called.
	 */
	private boolean myIsParallaxEnabled;

	private BaseTexture myDepthTexture;

	private BaseTexture myParallaxTexture;

	public PhotoLand(String name) {
		super(name);
	}

	/**
	 * The cast throws if the landscape is not a PhotoLandscape. The start listener reports the
	 * task to the landscape, and the finish callback installs the loaded content.
	 */
	private PhotoLoadTask createPhotoLoadTask() {
		LandscapeInfo info = getLandscape().info;
		PhotoLandscape landscape = (PhotoLandscape)getLandscape();
		
		PhotoLoadTask task = new PhotoLoadTask(landscape, info);
		
		task.onStartSignal.addListener(onPhotoLoadStart);
		task.onFinishCallback = onPhotoLoadFinish;
		
		return task;
	}

	private void detachContent() {
		// The fade timer is stopped first so onFadeTick cannot call updateLight on disposed
		// content. After that the stub, the content and every GPU texture are released, and the
		// mask bitmap is recycled.
		if (myContent == null) throw new IllegalStateException("myContent is null");
		
		if (myFadeInTimer != null) {
			myFadeInTimer.stop();
			myFadeInTimer.dispatcher.removeListener(onFadeTick);
			myFadeInTimer = null;
		}
		
		if (myLandscapeStub != null) {
			detachLandscapeStub();
		}
		
		getContentContainer().removeChild(myContent);
		myContent.dispose();
		myContent = null;
		myPhotoSprite = null;
		
		if (myPhotoTexture != null) {
			myPhotoTexture.dispose();
			myPhotoTexture = null;
		}
		
		if (myMaskBitmap8 != null) {
			myMaskBitmap8.recycle();
			myMaskBitmap8 = null;
		}
		
		if (myDepthTexture != null) {
			myDepthTexture.dispose();
			myDepthTexture = null;
		}
		
		if (myParallaxTexture != null) {
			myParallaxTexture.dispose();
			myParallaxTexture = null;
		}
	}

	private void detachLandscapeStub() {
		if (myLandscapeStub == null) throw new IllegalStateException("myLandscapeStub is null");
		getContentContainer().removeChild(myLandscapeStub);
		myLandscapeStub.dispose();
		myLandscapeStub = null;
	}

	private void enterSkyMode() {
		// A placeholder 1024x768 size with the horizon at the bottom makes the whole area sky
		// until a loaded photo sets the real size.
		setSize(1024, 768);
		setSkyHorizonLevel(getHeight());
		getLandscape().setWantSky(true);
		apply();
	}

	/**
	 * The manifest focus is used unless the debug focus is set, meaning it is not NaN. The result
	 * can still be NaN if the manifest gives NaN.
	 */
	private float findFocus() {
		float focus = 0;
		
		ParallaxInfo parallaxInfo = getParallaxInfo();
		if (parallaxInfo != null) {
			focus = parallaxInfo.getFocus();
		}
		
		if (!Float.isNaN(myDebugParallaxFocus)) {
			focus = myDebugParallaxFocus;
		}
		
		return focus;
	}

	/**
	 * Finds landscape parallax radius vector taking into account manifest settings and
	 * debug override.
	 * @param pv vector to fill in
	 */
	private void findLandscapeParallaxRadiusVector(Point2 pv) {
		if (myPhotoSprite == null) return;
		
		// For a 2000 px photo at vectorScale 0.5 the factor is 4000 * 0.05 = 200, so a radius
		// factor of (0.5, 0.25) gives a span of (100, 50).
		float vectorScale = myLandscape.getVectorScale();
		
		float proportion = 0.05f;
		float factor = (myPhotoTexture.getWidth() / vectorScale) * proportion;
		
		float spanX = 0;
		float spanY = 0;
		
		ParallaxInfo parallaxInfo = getParallaxInfo();
		if (parallaxInfo != null) {
			Point2 radiusFactor = parallaxInfo.getRadiusFactor();
			spanX = radiusFactor.x * factor;
			spanY = radiusFactor.y * factor;
		}
		
		Point2 debugRadius = myDebugParallaxRadius;
		if (debugRadius != null) {
			spanX = debugRadius.x * factor;
			spanY = debugRadius.y * factor;
		}
		
		pv.x = spanX;
		pv.y = spanY;
	}

	/**
	 * Finds parallax quality taking into account manifest settings and debug override. 
	 * @return quality
	 */
	private int findQuality() {
		// -1 means no quality was chosen, and a debug value of -1 means no override.
		int quality = -1;
		
		ParallaxInfo parallaxInfo = getParallaxInfo();
		if (parallaxInfo != null) {
			quality = parallaxInfo.getQuality();
		}
		
		if (myDebugParallaxQuality != -1) {
			quality = myDebugParallaxQuality;
		}
		
		return quality;
	}

	private ParallaxInfo getParallaxInfo() {
		return myLandscape.info.getManifest().getParallaxInfo();
	}

	/**
	 * Detaches any old content and returns to sky mode so the sky renders meanwhile. It cancels an
	 * in-flight task before starting the new one, so only one finish callback installs content.
	 */
	private void reloadContent() {
		if (myContent != null) {
			detachContent();
		}
		enterSkyMode();
		myLandscape.invalidate();
		myLandscape.apply();
		if (myPhotoLoadTask != null) {
			myPhotoLoadTask.cancel();
		}
		myPhotoLoadTask = createPhotoLoadTask();
		myPhotoLoadTask.start();
	}

	/**
	 * Synchronises parallax focus between the Landscape and the PhotoSprite.
	 */
	private void updateFocus() {
		if (myPhotoSprite == null) return;
		
		float focus = findFocus();
		if (Float.isNaN(focus)) {
			focus = 0;
		}
		
		myPhotoSprite.setParallaxFocus(focus);
	}
	
	private void updateLandscapeParallaxRadius() {
		Point2 pv = myTempPoint;
		
		findLandscapeParallaxRadiusVector(pv);
		myLandscape.setLandParallaxRadiusVector(pv.x, pv.y);
		
		doReflectParallax();
	}
	
	private void updateLight() {
		if (myContent == null) return;
		
		int ambientLightColor = stageModel.light.getAmbientLightColor();
		// The returned matrix is edited in place and then pushed back by updateColorTransform.
		colorTransform = myContent.requestColorTransform();
		// For example, alpha 0.5 draws the photo half transparent, tinted by the ambient colour.
		ColorMatrix.setColorMultiplier(colorTransform, ambientLightColor, myContentAlpha);
		myContent.updateColorTransform();
	}

	private void updateParallaxQuality() {
		if (myPhotoSprite == null) return;

		int quality = findQuality();
		myPhotoSprite.setParallaxQuality(quality);
	}
	
	@Override
	protected void doAttach() {
		super.doAttach();
		
		// A context loss that arrived while detached, or content that doDetach dropped, is handled
		// here. Old content would hold lost textures, so it is reloaded instead of re-added.
		if (myGlContextRestorePending) {
			myGlContextRestorePending = false;
			reloadContent();
			return;
		}
		
		if (myContent != null) {
			getContentContainer().addChild(myContent);
			updateLight();
		}
	}
	
	@Override
	protected Task2 doCreatePreloadTask() {
		final CompositeTask c = new CompositeTask();
		c.setName("PhotoLand.preloadTask");
		
		if (myLandscape.isInitialised()) {
			myPhotoLoadTask = createPhotoLoadTask();
			c.add(myPhotoLoadTask);
		}
		else {
			// Started at once and finished from onInit, this task keeps the composite open until
			// the photo task has been added.
			final CallbackTask manifestWaitTask = new CallbackTask();
			manifestWaitTask.start();
			c.add(manifestWaitTask);
			
			// the photo load task can only be created once the landscape is initialised
			myLandscape.onInit.addOnce(new EventListener() {
				@Override
				public void onEvent(Event event) {
					myPhotoLoadTask = createPhotoLoadTask();
					c.add(myPhotoLoadTask);
					manifestWaitTask.done();
				}
			});
		}
		
		// The whole preload is capped at 2000 ms.
		return new TimeoutTask(2000, c);
	}
	
	@Override
	protected void doDetach() {
		if (myContent != null) {
			detachContent();
			// Tells doAttach to load fresh content instead of re-adding the disposed container.
			myGlContextRestorePending = true;
		}
		super.doDetach();
	}

	@Override
	protected void doDispose() {
		SceneRenderer renderer = myLandscape.getYoStage().getRenderer();
		// The check avoids removing a listener that doStart never added.
		if (renderer.onFrameSignal.hasListener(onGlContextRestored)) {
			renderer.onFrameSignal.removeListener(onGlContextRestored);
		}
		if (myPhotoLoadTask != null) {
			myPhotoLoadTask.cancel();
			myPhotoLoadTask = null;
		}
	}
	
	@Override
	protected void doInit() {
		super.doInit();
		enterSkyMode();
	}
	
	@Override
	protected void doReflectParallax() {
		if (myContent == null) return;
		
		// Radius and offset are both scaled by vectorScale and the parallax factor at
		// myParallaxDistance, and the y offset is negated. For example, pv (0.1, 0.2) with
		// vectorScale 2 and pf 0.5 gives an offset of (0.1, -0.2). Non-null myContent implies
		// myPhotoSprite is set.
		Point2 localPv = myLandscape.getLandParallaxRadiusVector();
		boolean physParallax = myLandscape.getYoStage().isParallaxEnabled() && myIsParallaxEnabled;
		
		if (physParallax) {
			float vectorScale = myLandscape.getVectorScale();
			Point2 pv = myLandscape.getLandParallaxVector();
			float pf = myLandscape.findParallaxFactorAtDistance(myParallaxDistance);
			float vx = 0;
			float vy = 0;
			if (pv != null) {
				vx = pv.x * vectorScale * pf;
				vy = -pv.y * vectorScale * pf;
			}
			myPhotoSprite.setParallaxOffset(vx, vy);
			float xRadius = localPv.x * vectorScale * pf;
			float yRadius = localPv.y * vectorScale * pf;

			myPhotoSprite.setParallaxRadius(xRadius, yRadius);
		}
		else {
			myPhotoSprite.setParallaxRadius(0, 0);
			myPhotoSprite.setParallaxOffset(0, 0);
		}
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.light) {
			updateLight();
		}
	}

	@Override
	protected void doStart() {
		SceneRenderer renderer = myLandscape.getYoStage().getRenderer();
		renderer.onFrameSignal.addListener(onGlContextRestored);
	}

	public void fadeIn() {
		// When the GL thread is idle, the content is shown at once at full alpha and any stub is
		// dropped.
		if (myLandscape.stage.engine.isGlThreadIdle()) {
			if (myLandscapeStub != null) {
				myLandscapeStub.dispose();
				myLandscapeStub = null;
			}
			myContentAlpha = 1;
			updateLight();
			return;
		}
		
		myContentAlpha = 0;
		
		updateLight();

		int framesPerSecond = 60;
		// 1000 / 60 is integer division, so the timer ticks every 16 ms.
		myFadeInTimer = new Timer(1000 / framesPerSecond);
		myFadeInTimer.dispatcher.addListener(onFadeTick);
		myFadeInTimer.start();
		
		// The stub covers the area below the horizon, starting one vector unit above it. It is
		// inserted at index 0 so it stays behind the photo.
		myLandscapeStub = new LandscapeStubOfSky(myLandscape);
		
		float horizonLevel = getSkyHorizonLevel();
		myLandscapeStub.setY(horizonLevel - getLandscape().getVectorScale() * 1);
		myLandscapeStub.setWidth(getWidth());
		myLandscapeStub.setHeight(getHeight() - getSkyHorizonLevel());
		
		getContentContainer().addChildAt(myLandscapeStub, 0);
	}

	public Bitmap getMaskBitmap8() {
		return myMaskBitmap8;
	}
	
	public PhotoSprite getPhotoSprite() {
		return myPhotoSprite;
	}
	
	public boolean haveParallaxTexture() {
		return myParallaxTexture != null;
	}

	public boolean isContentInstalled() {
		return myContent != null;
	}

	public void setDebugParallaxFocus(float value) {
		// NaN never equals itself, so resetting the focus to NaN always reaches updateFocus.
		if (myDebugParallaxFocus == value) return;
		
		myDebugParallaxFocus = value;

		updateFocus();
	}

	public void setDebugParallaxQuality(int quality) {
		if (myDebugParallaxQuality == quality) return;
		
		myDebugParallaxQuality = quality;
		
		updateParallaxQuality();
	}
	
	public void setDebugParallaxRadius(Point2 r) {
		// Null clears the override. Otherwise the values are copied into a Point2 owned by this
		// land, so later changes to r have no effect.
		if (r == null) {
			myDebugParallaxRadius = null;
		}
		else {
			if (myDebugParallaxRadius == null) {
				myDebugParallaxRadius = new Point2();
			}
			myDebugParallaxRadius.x = r.x;
			myDebugParallaxRadius.y = r.y;
		}

		updateLandscapeParallaxRadius();
	}

	public void setParallaxEnabled(boolean value) {
		if (myIsParallaxEnabled == value) return;
		
		myIsParallaxEnabled = value;
		
		doReflectParallax();
	}

	@Override
	public void setScale(float value) {
		super.setScale(value);
	}
	
	// переменная, которую используем для флажка- нужно ли восстановить текстуры после сворачивания приложения
	private boolean myGlContextRestorePending = false;
	
	private int myDebugParallaxQuality = -1;
	private float myDebugParallaxFocus = Float.NaN;
	private Point2 myDebugParallaxRadius = null;
	
	//Пересоздание потеряных текстур	
	private EventListener onGlContextRestored = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (myIsAttached) {
				reloadContent();
			}
			else {
				// we remember that we need to reload when moment is appropriate
				myGlContextRestorePending = true;
			}
		}
	};

	private EventListener onFadeTick = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// With a 16 ms delay each tick adds 16/600 ≈ 0.027, reaching 1 after about 38 ticks,
			// roughly 600 ms.
			myContentAlpha += (float)myFadeInTimer.getDelay() / 600f;
			if (myContentAlpha > 1) {
				myContentAlpha = 1;
				myFadeInTimer.stop();
				myFadeInTimer.dispatcher.removeListener(this);
				myFadeInTimer = null;
				if (myLandscapeStub != null) {
					myLandscapeStub.dispose();
					myLandscapeStub = null;
				}
			}
			updateLight();
		}
	};

	private EventListener onPhotoLoadStart = new EventListener() {
		@Override
		public void onEvent(Event event) {
			Task2 task = ((TaskEvent)event).getTask();
			myLandscape.contentLoadTaskStart(task);
		}
	};

	private Task2.TaskFinishListener onPhotoLoadFinish = new Task2.TaskFinishListener() {
		@Override
		public void onFinish(TaskEvent event) {
			// The task's listeners are removed before anything else. A failed load returns early
			// and leaves the land in sky mode.
			myPhotoLoadTask.onStartSignal.removeListener(onPhotoLoadStart);
			myPhotoLoadTask.onFinishCallback = null;
			
			PhotoLoadTask task = myPhotoLoadTask;
			myPhotoLoadTask = null;
			
			if (!task.isSuccess()) return;
			
			myPhotoTexture = task.getTexture();
			myMaskBitmap8 = task.getMaskBitmap8();

			DisplayContainer po = new DisplayContainer();
			
			myContent = po;
			
			myDepthTexture = task.getDepthTexture();
			
			myParallaxTexture = task.getParallaxTexture();
			
			BaseTexture depthTexture = myDepthTexture;
			BaseTexture parallaxTexture = myParallaxTexture;
			
			DepthInfo depthInfo = getLandscape().info.getManifest().getDepthInfo();
			
			// The sprite draws the textures held by this land, and detachContent disposes them.
			PhotoSprite sprite = new PhotoSprite(myLandscape.getYoStage().getRenderer(), stageModel, depthInfo, myPhotoTexture, depthTexture, parallaxTexture);
			myPhotoSprite = sprite;
			
			int quality = findQuality();
			myPhotoSprite.setParallaxQuality(quality);
			
			float focus = findFocus();
			myPhotoSprite.setParallaxFocus(focus);
			// This runs after both myPhotoTexture and myPhotoSprite are assigned, because the
			// radius and doReflectParallax read them. myContent was already set, so the reflection
			// is not skipped.
			updateLandscapeParallaxRadius();
			
			po.addChild(sprite);
			
			LandscapeInfo info = getLandscape().info;
			int rotation = info.getManifest().getRotation();
			
			// Values that are not a multiple of 90 throw here. Multiples such as -90 or 450 pass
			// this check and throw in the final else, and 360 is treated like 0.
			if (rotation % 90 != 0) throw new RuntimeException("Rotation must be a multiple of 90, rotation=" + rotation);
			
			if (rotation == 0) {
				myRotationShift.x = 0;
				myRotationShift.y = 0;
			}
			else if (rotation == 90) {
				myRotationShift.x = myPhotoTexture.getHeight(); 
				myRotationShift.y = 0;
			}
			else if (rotation == 180) {
				myRotationShift.x = myPhotoTexture.getWidth(); 
				myRotationShift.y = myPhotoTexture.getHeight();
			}
			else if (rotation == 270) {
				myRotationShift.x = 0; 
				// Uses the width. A 1000x600 photo at 270 degrees shifts y by 1000.
				myRotationShift.y = myPhotoTexture.getWidth();
			}
			else if (rotation == 360) {
				myRotationShift.x = 0; 
				myRotationShift.y = 0;
			}
			else {
				throw new RuntimeException("Unexpected rotation value=" + rotation);
			}
			
			// Degrees are converted to radians, so 90 becomes π/2.
			myContent.setRotation((float)(rotation * Math.PI / 180d));
			
			// The size is the unrotated texture size in pixels.
			setSize(myPhotoTexture.getWidth(), myPhotoTexture.getHeight());
			
			float scale = task.scale;
			// The manifest horizon is given in source pixels and is scaled by the load scale. For
			// example, horizon 800 at scale 0.5 gives 400. The "unset" marker -1 is kept as is.
			setSkyHorizonLevel(info.getManifest().getHorizonLevel() == -1 ? -1 : (int)(info.getManifest().getHorizonLevel() * scale));
			getLandscape().setVectorScale(scale);
			getLandscape().setWantSky(info.getManifest().wantSky());

			// When not attached, the content is kept and doAttach adds it later.
			if (myIsAttached) {
				getContentContainer().addChild(myContent);
				myLandscape.invalidate();
				myLandscape.getYoStage().invalidate();
			}

			// The landscape is marked ready whether or not the land is attached. Only the fade-in
			// requires attachment.
			getLandscape().setReadyToTransform(true);
			
			if (!myIsAttached) return;

			fadeIn();
		}
	};

}
