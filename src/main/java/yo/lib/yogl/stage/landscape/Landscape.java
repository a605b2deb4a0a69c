/*
 * Lays out a landscape scene inside a viewport: a land part is scaled and panned by a default or
 * user transform, the sky is sized to the land's horizon, and each part is shifted for parallax.
 * The transform changes through zoom, pan and ratio setters, or through an animation driven by
 * stage ticks. Content-load errors are held until resumeContentTasks resolves them. Horse and cow
 * display sources are built lazily from atlas tasks. Call order: init sets myYoStage, which
 * getStageModel needs; attach registers the listeners; setViewport and invalidate lead to
 * doLayout; detach removes the listeners; dispose releases the atlases and sources.
 */
package yo.lib.yogl.stage.landscape;

import android.animation.TimeInterpolator;
import android.support.annotation.NonNull;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.Point2F;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;
import app.ui.box.DisplayUtil;
import app.ui.box.LayoutBox;
import app.ui.box.MovieClipVectorSource;
import app.runtime.ui.texture.TextureAtlas;
import engine.core.gl.texture.AtlasTask;

import java.util.ArrayList;

import rs.lib.util.GeneralUtils;

import yo.lib.yogl.animals.horse.Horse;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.parts.HouseSmokePart;
import yo.lib.yogl.stage.landscape.photo.PhotoLandscape;
import yo.lib.yogl.stage.model.ILandscapeModel;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.yogl.stage.sky.ClassicSkyPart;
import yo.lib.yogl.stage.sky.model.SkyModel;

public class Landscape extends LayoutBox implements ILandscapeModel {
    /**
     * Starting value of myVectorScale; setVectorScale can replace it.
     */
    public static final float DEFAULT_FLASH_SCALE = 1.3333334F;

    /**
     * Keeps each failing content task's event and consumes it, so resumeContentTasks can later
     * answer its resolution callback.
     */
    private final EventListener onContentError = new EventListener() {

        @Override
        public void onEvent(Event event) {
            TaskEvent e = (TaskEvent)event;
            myContentErrorEvents.add(e);
            e.consume();
        }

    };
    /**
     * Runs the subclass hook first and the part tree second. Any exception is logged as a warning
     * and not rethrown, so it never reaches the stage model's dispatch.
     */
    private EventListener onStageModelChange = new EventListener() {

        @Override
        public void onEvent(Event event) {
            YoStageModelDelta delta = (YoStageModelDelta) ((ValueEvent)event).value;
            try {
                doStageModelChange(delta);
                myRootPart.stageModelChange(delta);
            } catch(Exception e) {
                AppLog.warn("Landscape.onStageModelChange(), landscape=" + Landscape.this + ", errorId=" + e.getMessage() + "\nstack trace...\n" + GeneralUtils.stackTraceToString(e));
            }
        }
    };

    /**
     * Advances the transform animation by elapsed milliseconds times speed: with speed 0.001 and a
     * 16 ms tick the phase grows by 0.016, so a run lasts about one second. Once the phase passes
     * 1, the listener is removed and the phase is clamped to 1, so the last frame lands exactly on
     * the end transform. Scale and pan are blended linearly by the eased k and are not clamped by
     * fitPan.
     */
    private EventListener onStageTick = new EventListener() {

        @Override
        public void onEvent(Event event) {
            // doDispose clears myYoStage, so a tick arriving after disposal could not reach
            // getStageModel.
            if (myIsDisposed) return;
            long dt = getStageModel().ticker.deltaMs;
            float phase = myTransformAnimationPhase + dt * myTransformAnimationSpeed;
            if (phase > 1) {
                finishTransformAnimation();
                phase = 1;
            }
            myTransformAnimationPhase = phase;
            float k = myTransformInterpolator.getInterpolation(phase);
            LandscapeTransform t = requestUserTransform();
            t.scale = myStartAnimationTransform.scale + (myEndAnimationTransform.scale - myStartAnimationTransform.scale) * k;
            t.pan.x = myStartAnimationTransform.pan.x + (myEndAnimationTransform.pan.x - myStartAnimationTransform.pan.x) * k;
            t.pan.y = myStartAnimationTransform.pan.y + (myEndAnimationTransform.pan.y - myStartAnimationTransform.pan.y) * k;
            reflectTransform();
        }
    };
    /**
     * Moves the reaction onto the thread controller's thread. Only a delta flagged as all
     * invalidates the layout; other deltas are ignored here.
     */
    private EventListener onInfoChange = new EventListener() {

        @Override
        public void onEvent(Event event) {
            final LandscapeInfoDelta delta = (LandscapeInfoDelta) ((ValueEvent)event).value;
            getThreadController().execute(new Runnable() {
                
                @Override
                public void run() {
                    if (delta.all) {
                        invalidate();
                    }
                    
                }
            });
        }
    };

    private EventListener onOptionsChange = new EventListener() {

        @Override
        public void onEvent(Event event) {
            doOptionsChange();
        }

    };

    /**
     * Global switch read by addHouseSmokePart; while true, no smoke parts are added to any
     * landscape.
     */
    static public boolean DISABLE_SMOKE = false;

    /**
     * Dispatched with a null event as the last step of init.
     */
    public Signal onInit = new Signal(); 

    /**
     * Fired by dispatchHostEvent.
     */
    public Signal onHostEvent = new Signal(); 

    /**
     * Dispatched when all requested season loads have finished
     */
    public Signal onSeasonLoadFinish = new Signal();
    /**
     * Dispatched with a null event after every reflectParallax pass.
     */
    public Signal onParallaxChange = new Signal();

    /**
     * Filled from info.getLocalPath() in init.
     */
    public String assetsDir;

    public LandscapeInfo info;

    /**
     * Consulted by doGetLandPointAlpha; while null, no point counts as covered.
     */
    public SkyLine skyLine = null;
    protected ClassicSkyPart mySkyPart;
    /**
     * The map for scaling the meter-size of objects to pixels.
     */
    public float pixelsPerMeter = 1;

    /**
     * Created in the constructor, so it holds the stack trace of the place where this landscape
     * was built.
     */
    public Exception constructionStack = null;
    
    /**
     * Scale for converting manifest coordinates to display pixels.
     */
    private float myVectorScale = DEFAULT_FLASH_SCALE;
    /**
     * Set once init() has been called (a photo landscape: once its info has arrived, as onInit)
     */
    protected boolean myIsInitialised = false;
    protected YoStage myYoStage; // can be null;
    protected YoStage myHost;
    /**
     * Stays -1 until setViewport is called; doLayout does nothing while either size is -1.
     */
    protected int myViewportWidth = -1;
    protected int myViewportHeight = -1;
    /**
     * Starts at 0, which never equals the computed 1 or 2, so the first layout always runs the
     * orientation-change branch.
     */
    private int myOrientation = 0;
    private boolean myOwnParallaxAnimation = false;
    /**
     * Logical focal length when calculating parallax effect
     */
    private float myParallaxFocalLength = 1;
    /**
     * Logical distance between viewer and land parts when calculating parallax effect
     */
    private float myParallaxDistanceToLand = 500;
    /**
     * Shared result buffer returned by projectShiftAtDistance; callers must copy it before the
     * next call.
     */
    private Point2 myParallaxProjectResult = new Point2();
    /**
     * Null until setParallaxRotation first runs; projectShiftAtDistance treats null as no shift.
     */
    private Point2 myLandParallaxVector;
    /**
     * Maximum parallax offset in manifest units. The same amount, times myVectorScale and the
     * scale, is kept out of the pan range and out of the default and minimum scales.
     */
    private Point2 myLandParallaxRadiusVector = new Point2(40, 10);
    /**
     * Error events waiting for resumeContentTasks; it swaps in a fresh list before resolving them.
     */
    private ArrayList<TaskEvent> myContentErrorEvents = new ArrayList<TaskEvent>();
    private boolean myWantSky = true;
    /**
     * Number of season loads started but not yet finished; onSeasonLoadFinish fires when it drops
     * back to 0.
     */
    private int mySeasonLoadRequestCounter = 0;
    private String myClimateId = null;

    /**
     * Index 0 holds the "horse" atlas and index 1 the "cow" atlas. The two arrays are created
     * together in init and nulled together in doDispose.
     */
    private AtlasTask[] myHorseAtlasTasks;
    private MovieClipVectorSource[] myHorseSources;


    /**
     * Scratch point shared by the land-alpha and sun-shine methods, so those calls must not
     * overlap.
     */
    protected Point2 myTempPoint = new Point2();
    /**
     * Recomputed by layoutDefaultTransform on every layout.
     */
    private LandscapeTransform myDefaultTransform = new LandscapeTransform();
    /**
     * Null until a pan, zoom, animation or orientation preset needs it; getTransform prefers it
     * over the default transform.
     */
    private LandscapeTransform myUserTransform = null;

    private LandscapeTransform myStartAnimationTransform = new LandscapeTransform();
    private LandscapeTransform myEndAnimationTransform = new LandscapeTransform();
    private TimeInterpolator myTransformInterpolator = new AccelerateDecelerateInterpolator();
    private boolean myIsTransformAnimating = false;
    private float myTransformAnimationPhase = 0;
    /**
     * Phase units per millisecond; animateTransform replaces it.
     */
    private float myTransformAnimationSpeed = 0.001f;


    /**
     * Only stored and returned; this class never reads it for its own logic.
     */
    private boolean myIsReadyToTransform = true;
    protected LandscapeRootPart myRootPart;

    /**
     * Watcher that collects content load tasks. Its error signal fills myContentErrorEvents, and
     * while it has an error, layoutDefaultTransform skips the undisclosed-size fit.
     */
    private CompositeTask myContentTask;

    protected LandPart myLandPart;
    
    
    /**
     * Adds a smoke part at (x, y) to the given part, or does nothing when DISABLE_SMOKE is set.
     */
    public static void addHouseSmokePart(LandscapePart landscapePart, float x, float y, float screenZoom) {
        if (DISABLE_SMOKE) return;
        HouseSmokePart p = new HouseSmokePart(screenZoom);
        p.setLocation(x, y);
        landscapePart.add(p);
    }
    

    /**
     * Starts not playing. The content task is marked as a watcher, and onContentError is
     * subscribed to its errors for this object's lifetime; doDispose removes the subscription.
     */
    public Landscape() {
        super();
        myIsPlay = false;
        myRootPart = new LandscapeRootPart(this);
        myContentTask = new CompositeTask();
        myContentTask.setName("Landscape content watcher");
        myContentTask.setWatcher(true);
        myContentTask.onErrorSignal.add(onContentError);
        constructionStack = new Exception();
    }

    /**
     * Creates the two atlas tasks without starting them; requestHorseSource starts a task on first
     * demand. Quality stays -1 unless the device size bucket is 2, 3 or 4, in which case it is 3.
     */
    private void initHorseTasks(YoStage host) {
        int quality = -1;
        int deviceClass = DeviceConfig.sizeBucket;
        switch (deviceClass) {
            case 4: case 3: case 2:
                quality = 3;
                break;
        }
        myHorseAtlasTasks = new AtlasTask[2];
        myHorseSources = new MovieClipVectorSource[2];

        AtlasTask task = new AtlasTask(host.getRenderer(), "horse");
        task.quality = quality;
        task.priority = 1;
        myHorseAtlasTasks[0] = task;

        task = new AtlasTask(host.getRenderer(), "cow");
        task.quality = quality;
        task.priority = 1;
        myHorseAtlasTasks[1] = task;
    }

    /**
     * Half of the land's scaled overflow past the viewport width, less the parallax reserve.
     * Example: width 1000 at scale 1.2 gives 1200; with viewport 800, r = 200. With parallax on,
     * radius x 40 and vector scale 1.3333334, 64 more is reserved, so r = 136. The result is never
     * negative.
     */
    private float computeXPanRadius(float scale) {
        float r = (myLandPart.getWidth() * scale - myViewportWidth) / 2;
        if (myYoStage.isParallaxEnabled()) r -= myLandParallaxRadiusVector.x * myVectorScale * scale;
        return Math.max(0, r);
    }

    /**
     * Stops descending at a part whose descendants set no parallax and that has a display object,
     * and lets that part apply its own shift. Every other part passes the call on to each of its
     * children.
     */
    private void deepReflectParallax(LandscapePart part) {
        if(part == null) return;
        if(!part.isParallaxSetInDescendant() && part.getDob() != null) {
            part.reflectParallax();
            return;
        }
        
        ArrayList<LandscapePart> children = part.myChildren;
        int n = children.size();
        for(int i = 0; i < n; i++) {
            LandscapePart child = children.get(i);
            deepReflectParallax(child);
        }
    }

    /**
     * Clamps pan.x to [-r, r]. pan.y must be at least minY, which is 0 or the scaled parallax y
     * reserve. Only a manifest of type "picture" lets pan.y rise to the scaled land height; for
     * any other type pan.y is pinned exactly to minY.
     */
    private void fitPan(LandscapeTransform t) {
        float scale = t.scale;
        float w = myLandPart.getWidth();
        float h = myLandPart.getHeight();
        
        w *= scale;
        h *= scale;
        float minY = 0;
        float maxY = h;
        
        if (myYoStage.isParallaxEnabled()) minY += myLandParallaxRadiusVector.y * myVectorScale * scale;
        
        float r = computeXPanRadius(scale);
        Point2 pan = t.pan;
        if (pan.x < -r) pan.x = -r;
        else if (pan.x > r) pan.x = r;
        if (pan.y < minY) pan.y = minY;

        String manifestType = info.getManifest().getType();
        if (!"picture".equals(manifestType)) {
            maxY = minY;
        }
        if (pan.y > maxY) pan.y = maxY;
    }

    /**
     * Without sky, the land covers the viewport with pan (0,0), using the larger ratio: a
     * 1000x1000 land in an 800x1200 viewport gets max(0.8, 1.2) = 1.2. With sky, the scale fits
     * the stage width. With parallax, the width first loses twice the reserve: 1000 −
     * 2·40·1.3333334 ≈ 893.3, so a stage width of 800 gives a scale of about 0.8955.
     */
    private LandscapeTransform layoutDefaultTransform(int orientation) {
        LandscapeTransform defT = myDefaultTransform;
        int originalW = myLandPart.getWidth(); 
        int originalH = myLandPart.getHeight();

        if (!wantSky()) {
            float scaleX = myViewportWidth / (float)originalW;
            float scaleY = myViewportHeight / (float)originalH;
            defT.scale = Math.max(scaleX, scaleY);
            Point2 panXY = defT.pan;
            panXY.x = 0;
            panXY.y = 0;
            return defT;
        }

        float vectorScale = myVectorScale;

        LandscapeManifest.OrientationInfo orientationInfo = info.getManifest().getOrientationInfo(orientation);

        float stageWidth = stage.getWidth();
        float stageScaleX = stageWidth / (float)originalW;
        defT.scale = stageScaleX;
        if (myYoStage.isParallaxEnabled()) {
            defT.scale = stageWidth / (originalW - getVectorScale() * myLandParallaxRadiusVector.x * 2);
        }

        // Fits the manifest's undisclosed region into the viewport width and into the height above
        // the HUD, taking the smaller scale. That scale is never below the width fit that leaves
        // room for the parallax reserve.
        if(orientationInfo != null && orientationInfo.getUndisclosedSize() != null && myContentTask.getError() == null) {
            Point2F s = orientationInfo.getUndisclosedSize();
            int hudDisclosureY = myYoStage.getHudDisclosureY();
            int hudHeight = myViewportHeight - hudDisclosureY;

            defT.scale = myViewportWidth / (s.x * vectorScale);
            float stageScaleY = hudHeight / (s.y * vectorScale);
            if(defT.scale > stageScaleY) defT.scale = stageScaleY;

            stageScaleX = myViewportWidth / (originalW - getVectorScale() * myLandParallaxRadiusVector.x * 2);
            if(defT.scale < stageScaleX) {
                defT.scale = stageScaleX;
            }
        }

        // Places the pivot at the horizontal centre; originalW / 2 is integer division, so 1001
        // gives 500. The result is truncated to an int.
        if(orientationInfo != null) {
            defT.pan.x = (int) ((originalW / 2 - orientationInfo.getPivot().x * vectorScale) * defT.scale);
        }
        if(orientationInfo != null) {
            // Puts the pivot's y at the bottom edge, then fitPan brings both pan values back into
            // range.
            defT.pan.y = (int) ((originalH - orientationInfo.getPivot().y * vectorScale) * defT.scale); // put it at bottom by default
        }
        fitPan(defT);
        return defT;
    }

    /**
     * The sky covers the space from the top of the viewport down to the land's horizon on screen.
     * With parallax, the height grows by the scaled y reserve, and a photo landscape's sky also
     * moves up by that amount. Size and sun width are divided by the sky's own scale before they
     * are applied. When the horizon lies at or above the top, nothing is applied.
     */
    private void layoutSky() {
        SkyModel skyModel = getStageModel().getSkyModel();
        float s = myLandPart.getScale();
        float skyMaxY = myLandPart.getSkyHorizonLevel() * s;
        float w = myViewportWidth;
        
        int locX = 0;
        float h = (int)(myLandPart.getY() + skyMaxY);
        float shiftY = myLandParallaxRadiusVector.y * myVectorScale * s;
        int locY = 0;
        if (myYoStage.isParallaxEnabled()) {
            if (this instanceof PhotoLandscape) {
                locY -= shiftY;
            }
           
            h += shiftY;
        }
        if(h <= 0) return;
        float ss = skyModel.getScale();
        skyModel.setSize(w / ss, h / ss);
        float skyDisplayRadius = Math.min(myViewportWidth, myViewportHeight) / ss;
        skyModel.setSunAzimuthWidth(skyDisplayRadius);
        skyModel.setLocation(locX, locY);
        skyModel.apply();
    }


    /**
     * @param x absolute x
     * @param y absolute y
     * @return 1 if the point is covered by the sky line, otherwise 0
     */
    protected float doGetLandPointAlpha(float x, float y) {
        Point2 p = myTempPoint;
        p.x = x;
        p.y = y;
        LandPart landPart = myLandPart;
        // Takes the global point into the land's local space, removes the land's own parallax
        // shift (distance NaN), then applies the fixed ratios below before the skyLine test.
        p = DisplayUtil.globalToLocal(landPart.getDob(), p, p);
        Point2 shift = myLandPart.projectShiftAtDistance(Float.NaN);
        p.x -= shift.x;
        p.y -= shift.y;
        p.x *= (960 / 1280f);
        p.y *= (720 / 960f);
        return skyLine != null && skyLine.isCovered(p) ? 1 : 0;
    }

    @Override
    protected void doContentPlay(boolean isPlay) {
        myRootPart.setPlay(isPlay);
    }

    @Override
    protected void doBeforeChildrenDispose() {
        // Disposes the part tree before the display children.
        myRootPart.dispose();
    }

    /**
     * Cancels any running animation first, so the tick listener is removed while myYoStage can
     * still reach the stage model; myYoStage is cleared only at the end. A horse atlas request
     * still pending finds myHorseSources null and reports null to its callback.
     */
    @Override
    protected void doDispose() {
        AppLog.debug("Landscape.doDispose()");
        myContentTask.onErrorSignal.removeListener(onContentError);
        if(myIsTransformAnimating) {
            cancelTransformAnimation();
        }
        if(myHorseAtlasTasks != null) {
            TextureAtlas atlasData = myHorseAtlasTasks[0].getAtlas();
            if(atlasData != null) atlasData.dispose();
            atlasData = myHorseAtlasTasks[1].getAtlas();
            if(atlasData != null) atlasData.dispose();
            myHorseAtlasTasks = null;
        }
        if(myHorseSources != null) {
            MovieClipVectorSource source = myHorseSources[0];
            if(source != null) source.dispose();
            source = myHorseSources[1];
            if(source != null) source.dispose();
            
            myHorseSources = null;
        }
        myYoStage = null;
        super.doDispose();
    }

    protected void doDetach() {
    }

    protected void doContributePreloadTask(CompositeTask task, YoStage host) {
    }

    /**
     * Samples nine points: the centre, then eight points on the circle at 45° steps. Each point
     * above the horizon line adds 1 minus its land alpha. The sum times 4/9 is capped at 1, so one
     * open point gives about 0.44, two give 0.89, and three or more give 1. Returns 1 when the
     * land is not attached, has no display object, or the manifest has no horizon (-1).
     */
    protected float doGetSunShineThroughLevel(float x, float y, float radius) {
        if (!myLandPart.isAttached()) {
            return 1;
        }
        if(myLandPart.getDob() == null) {
            AppLog.logAnalyticsAssert("Landscape.doGetSunShineThroughLevel(), myLandPart.getDob() is null", "skipped, landscape=" + this + ", log...\n" + AppLog.getTrace());
            return 1;
        }
        int horizonLevel = info.getManifest().getHorizonLevel();
        if(horizonLevel == -1) return 1;
        
        
        Point2 p = myTempPoint;
        p.x = 0;
        p.y = (int)(horizonLevel * getVectorScale());
        
        p = DisplayUtil.localToGlobal(myLandPart.getDob(), p);
        // Global y of the horizon; only points at least one pixel above it are counted.
        float landMaxY = p.y; // max y in global coordinates on land part where we can take color to shine
        
        float sum = 0;
        int s = 9;
        for(int i = 0; i < 9; i++) {
            if(i == 0) {
                p.x = x;
                p.y = y;
            }
            else {
                double angle = (float)((i - 1) * Math.PI * 2 / (s - 1)); // angle not included repeating last point that is identical to the first
                double radiusD = radius;
                p.x = (float)(x + Math.sin(angle) * radiusD);
                p.y = (float)(y + Math.cos(angle) * radiusD);
            }
            if (Math.ceil(p.y) <= landMaxY-1) sum += 1 - doGetLandPointAlpha(p.x, p.y);
        }
        return Math.min(1, (sum * 4) / 9);
    }

    protected void doInit() {
    }

    /**
     * The usual frame of a vector landscape: the classic sky, then the land with the season book
     * that the landscape's parts are added to.
     */
    protected SpriteTreeSeasonBook addSkyAndLand() {
        // Creates myLandPart, which the layout, pan and parallax code dereference, so a landscape
        // that relies on those methods needs it before its first layout. The sky is added to the
        // root part before the land.
        mySkyPart = new ClassicSkyPart("sky");
        myRootPart.add(mySkyPart);

        myLandPart = new LandPart("land");
        myRootPart.add(myLandPart);

        SpriteTreeSeasonBook seasonBook = new SpriteTreeSeasonBook("seasonBook");
        myLandPart.add(seasonBook);
        // The season book is stored on the land part as well as returned.
        myLandPart.seasonBook = seasonBook;
        return seasonBook;
    }

    // called when options change, subclasses may override
    protected void doOptionsChange() {
    }

    protected void doStageModelChange(YoStageModelDelta delta) {
        
    }

    /**
     * Leaves early until content is visible, a host is attached and a viewport is set. Chooses the
     * orientation, resolves the effective transform, positions the land, adds the sky height above
     * the horizon, attaches and lays out the part tree, fires resize only when the size changes,
     * and ends by reapplying parallax.
     */
    @Override
    protected void doLayout() {
        if (!isContentVisible()) return;
        // there can be no dob and no view size set yet on initial layout
        if (getHost() == null || myViewportWidth == -1 || myViewportHeight == -1) return;
        SkyModel skyModel = getStageModel().getSkyModel();
        // Example: a density of 480 dpi gives a sky scale of 480/160·0.8 = 2.4.
        skyModel.setScale(DeviceConfig.densityDpi / 160f * 0.8f);
        YoStageModel m = getYoStage().getStageModel();
        LandPart landPart = myLandPart;
        int originalW = landPart.getWidth(); 
        int originalH = landPart.getHeight();
        int skyHorizonLevel = landPart.getSkyHorizonLevel();

        //
        // Orientation change
        //
        int orientation = myViewportWidth < myViewportHeight ? 1 : 2;
        // On an orientation change, the animation and user transform are dropped. Unless appRole
        // is 4, a copy of the info's preset transform for the new orientation becomes the user
        // transform.
        if(myOrientation != orientation) {
            if(myIsTransformAnimating) cancelTransformAnimation();
            myUserTransform = null;
            if(m.appRole != 4) {
                LandscapeTransform t = info.getOrientationInfo(orientation).transform;
                if(t != null) {
                    myUserTransform = new LandscapeTransform(t);
                }
            }
            myOrientation = orientation;
        }

        LandscapeTransform defaultTransform = layoutDefaultTransform(orientation);

        LandscapeTransform t = myUserTransform;
        if(t == null) t = defaultTransform;

        float s = t.scale;
        float newScaledW = originalW * s;
        float newScaledH = originalH * s;
        landPart.setScale(s);
        // Centres the land and then adds the pan; the land's bottom edge meets the viewport bottom
        // when pan.y is 0. Example: viewport 800x1200, 1000x1000 land at scale 0.8, zero pan gives
        // x = 0 and y = 400.
        landPart.setX((int)(myViewportWidth / 2f - newScaledW / 2 + t.pan.x));
        landPart.setY((int)(myViewportHeight - newScaledH + t.pan.y));

        int fullHeight = (int)newScaledH;
        landPart.setFullHeight(fullHeight);

        int height = fullHeight;
        if (wantSky()) {
            layoutSky();
            // The reported height is the land below its horizon plus the full sky height in
            // display pixels.
            height = (int)(newScaledH - (skyHorizonLevel != -1 ? (int)(skyHorizonLevel * s) : skyHorizonLevel) + skyModel.getHeight() * skyModel.getScale());
        }

        int width = (int)newScaledW;
        boolean size_changed = myWidth != width || myHeight != height;
        if (size_changed) {
            myWidth = width;
            myHeight = height;
        }        

        // The part tree is attached on the first complete layout and laid out only once it has
        // started.
        if(!myRootPart.isAttached()) {
            myRootPart.attach();
        }
        if(myRootPart.isStarted()) {
            myRootPart.layout();
        }
        if (size_changed) {
            Event e = new Event("resize");
            onResize.dispatch(e);
        }
        reflectParallax();
    }

    /**
     * Only stops ticking; the transform keeps whatever value the last tick or the cancel left in
     * it.
     */
    private void finishTransformAnimation() {
        myIsTransformAnimating = false;
        getStageModel().ticker.onTick.removeListener(onStageTick);
    }

    public void setupScreenshot(String screenshotLabel) {
        
    }

    public void setupVideoCapture(String videoLabel) {
        
    }
    

    /**
     * Starts from the current effective transform, which may be the default one. If an animation
     * is already running, cancelling it first snaps the transform to the old end, so the new
     * animation begins from there. The end transform is not clamped.
     */
    public void animateTransform(LandscapeTransform t, float speed) {
        if(myIsTransformAnimating) cancelTransformAnimation();
        myStartAnimationTransform.assign(getTransform());
        myEndAnimationTransform.assign(t);
        myTransformAnimationPhase = 0;
        myTransformAnimationSpeed = speed;
        myIsTransformAnimating = true;
        getStageModel().ticker.onTick.add(onStageTick);
    }

    /**
     * Copies the pan and scale into the user transform and clamps the pan before repositioning the
     * land.
     */
    public void assignTransform(LandscapeTransform t) {
        LandscapeTransform userTransform = requestUserTransform();
        userTransform.pan.copyFrom(t.pan);
        userTransform.scale = t.scale;
        fitPan(userTransform);
        reflectTransform();
    }

    public final void attach(YoStage host) {
        attach(host, null);
    }

    @Override
    public boolean wantSkyMist() {
        return true;
    }


    /**
     * Does not stop mid-way: the user transform jumps to the animation's end value.
     */
    public void cancelTransformAnimation() {
        if(!myIsTransformAnimating) {
            AppLog.warn("Animation is not in progress");
            return;
        }
        LandscapeTransform t = requestUserTransform();
        t.assign(myEndAnimationTransform);
        finishTransformAnimation();
    }
    
    /**
     * Throws unless called on the thread controller's thread or on this landscape's own thread.
     */
    public void contentLoadTaskStart(Task2 task) {
        if(!getThreadController().isOnThread() && myThread != Thread.currentThread()) throw new IllegalThreadStateException("GL thread expected");
        myContentTask.add(task);
    }

    /**
     * Subclass contributions are added first and the parts' preload task last, if one exists. The
     * returned task is not started here.
     */
    public final Task2 createPreloadTask(YoStage host) {
        CompositeTask preloadTask = new CompositeTask();
        preloadTask.setName("Landscape preload, landscape=" + this);
        doContributePreloadTask(preloadTask, host);
        Task2 partsTask = myRootPart.getCompositePreloadTask();
        if(partsTask != null) preloadTask.add(partsTask);
        return preloadTask;
    }

    /**
     * Undoes attach. It needs myYoStage still set, so it must run before dispose.
     */
    public final void detach() {
        getStageModel().onChange.removeListener(onStageModelChange);
        if(info != null) info.onChange.removeListener(onInfoChange);
        myRootPart.detach();
        myHost = null;
        doDetach();
    }

    public void dispatchHostEvent(LandscapeHostEvent e) {
        onHostEvent.dispatch(e);
    }

    public float findParallaxFactorAtDistance(float distance) {
        if(Float.isNaN(distance)) return 1;
        // Example: with a land distance of 500 and a focal length of 1, an object at 500 gets 1,
        // one at 100 gets 501/101 ≈ 4.96, and one at 1000 gets about 0.5. NaN means the land
        // itself and gives 1.
        return (myParallaxDistanceToLand + myParallaxFocalLength) / (distance + myParallaxFocalLength);
    }

    public String getAssetsTextureDir() {
        return assetsDir;
    }

    public String getClimateId() {
        return myClimateId;
    }

    public CompositeTask getContentTask() {
        return myContentTask;
    }

    public LandscapeTransform getDefaultTransform() {
        return myDefaultTransform;
    }

    /**
     * Null until requestHorseSource has built the source for this role.
     */
    public MovieClipVectorSource getHorseSource(int role) {
        return myHorseSources[role];
    }

    public final YoStage getHost() {
        return myHost;
    }

    public final LandPart getLand() {
        return myLandPart;
    }

    public Point2 getLandParallaxRadiusVector() {
        return myLandParallaxRadiusVector;
    }

    public Point2 getLandParallaxVector() {
        return myLandParallaxVector;
    }

    public final LandscapeRootPart getRootPart() {
        return myRootPart;
    }

    public ClassicSkyPart getSkyPart() {
        return mySkyPart;
    }

    /**
     * Requires init to have set myYoStage.
     */
    public final YoStageModel getStageModel() {
        return myYoStage.getModel();
    }

    @Override
    public float getSunShineThroughLevel(float x, float y, float radius) {
        return doGetSunShineThroughLevel(x, y, radius);
    }

    public LandscapeTransform getTransform() {
        return myUserTransform != null ? myUserTransform : myDefaultTransform;
    }

    public float getVectorScale() {
        return myVectorScale;
    }

    public float getViewportHeight() {
        return myViewportHeight;
    }

    public float getViewportWidth() {
        return myViewportWidth;
    }

    public YoStage getYoStage() {
        return myYoStage;
    }

    public float getZoom() {
        return getTransform().scale;
    }

    public boolean haveContentTasks() {
        // True while at least one content error event is held for resumeContentTasks.
        return myContentErrorEvents.size() != 0;
    }

    /**
     * doInit runs before the root part's init, so parts the subclass adds there are initialised
     * with the rest; onInit fires last.
     */
    public final void init(YoStage yoStage, LandscapeInfo info) {
        myIsInitialised = true;
        myYoStage = yoStage;
        this.info = info;
        assetsDir = info.getLocalPath();
        initHorseTasks(yoStage);
        doInit();
        (myRootPart).init();
        onInit.dispatch(null);
    }

    public boolean isInitialised() {
        return myIsInitialised;
    }

    public boolean isOwnParallaxAnimation() {
        return myOwnParallaxAnimation;
    }

    public boolean isReadyToTransform() {
        return myIsReadyToTransform;
    }

    public boolean isSeasonLoading() {
        return mySeasonLoadRequestCounter != 0;
    }

    public void markFilesUsage() {
        myRootPart.markFilesUsage();
    }

    /**
     * Inserts dob before the first visible child that is nearer than distance; a child's pseudoZ,
     * when set, counts as pseudoZ / pixelsPerMeter. Invisible children are skipped, and dob is
     * appended when none is nearer. Example: visible distances [800, 300, 50] with 500 inserts at
     * index 1, keeping far-to-near order.
     */
    public void nestAtDistance(DisplayContainer parent, DisplayObject dob, float distance) {
        
        int i = 0;
        for(i = 0; i < parent.children.size(); i++) {
            DisplayObject curr = parent.getChildAt(i);
            if(curr.isVisible()) {
                float currDistance = curr.distance;
                if (!Float.isNaN(curr.pseudoZ)) {
                    currDistance = curr.pseudoZ / pixelsPerMeter;
                }
                if(currDistance < distance) break;
            }
        }
        parent.addChildAt(dob, i);
    }

    public void notifyOnSeasonLoadFinish(Task2 task) {
        // Decrements before the check, so a finish without a matching start throws.
        // onSeasonLoadFinish fires each time the count returns to 0.
        if (--mySeasonLoadRequestCounter < 0) throw new RuntimeException("mySeasonLoadRequestCounter < 0, log...\n" + AppLog.trace);
        if(mySeasonLoadRequestCounter == 0) onSeasonLoadFinish.dispatch(null);
    }

    public void notifyOnSeasonLoadStart() {
        mySeasonLoadRequestCounter++;
    }

    /**
     * The shift is opposite to the parallax vector, scaled by the vector scale and the distance
     * factor. Example: vector (20, 5), scale 1.3333334, factor 1 gives about (−26.67, −6.67). It
     * stays (0,0) when parallax is off, no vector exists yet, or distance is NaN.
     */
    public Point2 projectShiftAtDistance(float distance, float angle) {
        Point2 result = myParallaxProjectResult;
        result.x = result.y = 0;
        float scale = findParallaxFactorAtDistance(distance);
        if (myYoStage.isParallaxEnabled() && myLandParallaxVector != null && !Float.isNaN(distance)) {
            result.x -= myLandParallaxVector.x * getVectorScale() * scale;
            result.y -= myLandParallaxVector.y * getVectorScale() * scale;
        }
        return result;
    }

    protected void reflectParallax() {
        // Dispatches onParallaxChange after the whole tree has been updated.
        deepReflectParallax(myRootPart);
        onParallaxChange.dispatch(null);
    }

    /**
     * Answers from the cache at once, or requests the atlas when its task is finished. Otherwise
     * it adds a one-shot finish listener and starts the task if it is not running. The callback
     * may therefore run now or later.
     */
    public void requestHorseSource(int role, MovieClipVectorSource.ReadyCallback callback) {
        if(myHorseSources[role] != null) {
            callback.onReady(myHorseSources[role]);
            return;
        }
        final AtlasTask task = myHorseAtlasTasks[role];
        if(task.isFinished()) {
            requestHorseSource(role, task, callback);
            return;
        }
            
        task.onFinishSignal.add(new EventListener() {
            
            @Override
            public void onEvent(Event e) {
                task.onFinishSignal.removeListener(this);
                requestHorseSource(role, task, callback);
            }
        });
        if(!task.isRunning()) task.start();
    }

    /**
     * Builds and caches the source from the atlas. A null atlas, or arrays already cleared by
     * dispose, yields null for the callback.
     */
    private void requestHorseSource(int role, final AtlasTask task, final MovieClipVectorSource.ReadyCallback callback) {
        task.requestAtlas(new AtlasTask.ReadyCallback() {

            @Override
            public void onReady(TextureAtlas data) {
                if(data == null) {
                    callback.onReady(null);
                    return;
                }
                if(myHorseSources == null) {
                    AppLog.assertFail("myHorseSources is null");
                    callback.onReady(null);
                    return;
                }
                myHorseSources[role] = Horse.createHorseSource(role, data);
                callback.onReady(myHorseSources[role]);
            }

        });
    }    
    
    /**
     * Swaps in a new list before resolving, so errors raised during resolution are kept for the
     * next call. Each event is resolved with true and with the inverse of force.
     */
    public void resumeContentTasks(boolean isSilent, boolean force) {
        if(myContentErrorEvents.size() == 0) return;
        ArrayList<TaskEvent> errorEvents = myContentErrorEvents; 
        myContentErrorEvents = new ArrayList<TaskEvent>();

        int n = errorEvents.size();
        for(int i = 0; i < n; i++) {
            TaskEvent e = errorEvents.get(i);
            e.resolutionCallback.onResolved(true, !force);
        }
    }

    public void setClimateId(String value) {
        myClimateId = value;
    }

    public void setLandParallaxRadiusVector(float x, float y) {
        if(myLandParallaxRadiusVector.x == x && myLandParallaxRadiusVector.y == y) return;
        myLandParallaxRadiusVector.x = x;
        myLandParallaxRadiusVector.y = y;
        // Invalidates because pan limits, default scale and sky height all depend on this reserve.
        invalidate();
    }

    public void setOwnParallaxAnimation(boolean value) {
        if(myOwnParallaxAnimation == value) return;
        myOwnParallaxAnimation = value;
    }

    public void setParallaxDistanceToLand(float value) {
        if(myParallaxDistanceToLand == value) return;
        myParallaxDistanceToLand = value;
    }

    public void setParallaxFocalLength(float value) {
        if(myParallaxFocalLength == value) return;
        myParallaxFocalLength = value;
    }

    /**
     * Angles are in radians; the sine keeps each component within ±radius, so π/6 with radius x 40
     * gives 20. The first call always creates the vector and reflects it; later calls with
     * unchanged values return early.
     */
    public void setParallaxRotation(float orientationY, float orientationX) {
        float x = (float)(Math.sin(orientationY) * myLandParallaxRadiusVector.x);
        float y = (float)(Math.sin(orientationX) * myLandParallaxRadiusVector.y);
        if(myLandParallaxVector == null) {
            myLandParallaxVector = new Point2(0, 0);
        }
        else if(myLandParallaxVector.x == x && myLandParallaxVector.y == y) return;
        myLandParallaxVector.x = x;
        myLandParallaxVector.y = y;
        reflectParallax();
    }

    public void setReadyToTransform(boolean value) {
        myIsReadyToTransform = value;
    }

    public void setVectorScale(float value) {
        myVectorScale = value;
    }

    public final void setViewport(int width, int height) {
        if(myViewportWidth == width && myViewportHeight == height) return;
        // The layout is invalidated only when either size actually changes.
        if(Float.isNaN(width) || Float.isNaN(height)) {
            AppLog.error("Landscape.setViewWidth(), unexpected input, viewportWidth=" + width + ", viewportHeight=" + height);
            return;
        }
        myViewportWidth = width;
        myViewportHeight = height;
        invalidate();
    }

    public void setWantSky(boolean value) {
        if(myWantSky == value) return;
        myWantSky = value;
        invalidate();
    }

    /**
     * Sets pan according to xPanRatio for current scale
     * @param xPanRatio where 0 is max left, 0.5 is center and 1 - max right
     */
    public void setXPanRatio(float xPanRatio) {
        // Example with r = 200: ratio 0 gives pan.x 200, 0.5 gives 0, and 1 gives −200. pan.y is
        // reset to 0, and then fitPan raises it to its lower bound.
        LandscapeTransform t = requestUserTransform();
        float r = computeXPanRadius(t.scale);
        float x = (0.5f - xPanRatio) * 2 * r;
        setPan(x, 0);
    }

    /**
     * @param s stage scale
     * @param fx focus X for zoom scrolling (zoom in to the place what you have touched)
     * @param fy same for y
     */
    public void setZoom(float s, float fx, float fy) {
        if(myIsTransformAnimating) cancelTransformAnimation();
        LandscapeTransform t = requestUserTransform();
        // The scale is bounded between the width fit minus the parallax reserve and four times
        // that value; the reserve is subtracted even when parallax is off.
        float minScale = myViewportWidth / (myLandPart.getWidth() - 2 * myLandParallaxRadiusVector.x * myVectorScale);
        if(s < minScale) s = minScale;
        float maxScale = 4 * minScale;
        if(s > maxScale) s = maxScale;
        float scaleK = s / t.scale;
        t.scale = s;
        // Keeps the focus point fixed on screen. Example: viewport width 800, fx 600, pan.x 0,
        // scale 1 to 2 gives k = 2, so pan.x becomes −200 and the point stays at 600. For y, the
        // anchor is the viewport bottom, where the land is aligned.
        t.pan.x -= (fx - myViewportWidth / 2f - t.pan.x) * (scaleK - 1); 
        t.pan.y -= (fy - myViewportHeight - t.pan.y) * (scaleK - 1); 
        fitPan(t);
        reflectTransform();
    }

    public void shiftPan(float dx, float dy) {
        if(myIsTransformAnimating) cancelTransformAnimation();
        // Cancelling first snaps any animation to its end, and the shift is added to that.
        LandscapeTransform t = requestUserTransform();
        t.pan.x += dx;
        t.pan.y += dy;
        fitPan(t);
        reflectTransform();
    }

    public void specialEvent(String name) {
        myRootPart.specialEvent(name);
    }
    
    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean wantMist() {
        return false;
    }

    @Override
    public boolean wantSky() {
        return myWantSky;
    }

    /**
     * Registers onInfoChange only when info is given; with null, the existing info is kept without
     * a listener. It needs myYoStage from init for getStageModel.
     */
    public final void attach(YoStage host, LandscapeInfo info) {
        myHost = host;
        invalidate();
        doAttach();
        if (info != null) {
            this.info = info;
            info.onChange.add(onInfoChange);
        }
        getStageModel().onChange.add(onStageModelChange);
    }

    protected void doAttach() {
        
    }

    @NonNull
    private LandscapeTransform requestUserTransform() {
        if(myUserTransform == null) {
            myUserTransform = new LandscapeTransform(myDefaultTransform);
        }
        return myUserTransform;
    }

    /**
     * Repositions only the land and the sky. Unlike doLayout, it fires no resize and does not
     * reapply parallax. It returns early while the land size is still -1.
     */
    private void reflectTransform() {
        LandscapeTransform t = getTransform();

        float originalW = myLandPart.getWidth();
        float originalH = myLandPart.getHeight();
        if(originalW == -1 || originalH == -1) return;
        myLandPart.setScale(t.scale);

        myLandPart.setX((int)(myViewportWidth / 2f - originalW * t.scale / 2 + t.pan.x));
        myLandPart.setY((int)(myViewportHeight - originalH * t.scale + t.pan.y));
        if(wantSky()) {
            layoutSky();
        }
    }

    private void setPan(float x, float y) {
        // Cancelling first snaps any animation to its end; the given pan then replaces that end
        // and is clamped.
        if(myIsTransformAnimating) cancelTransformAnimation();
        LandscapeTransform t = requestUserTransform();
        t.pan.x = x;
        t.pan.y = y;
        fitPan(t);
        reflectTransform();
    }



}
