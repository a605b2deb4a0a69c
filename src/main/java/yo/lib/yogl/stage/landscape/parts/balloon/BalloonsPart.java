/*
 * Spawns and manages drifting balloons in a landscape's sky. On attach it builds a spawn rectangle
 * (the sky's size mapped into the parent's content space, stretched down to an optional ground
 * level), may place one balloon at once, and arms a spawn timer; each tick adds a balloon at a
 * side edge and rearms with a fresh random delay. Wind, weather, temperature, play state and the
 * stage's fun switch decide whether the timer runs and whether the initial balloon appears. The
 * special events "fiesta", "spawnBalloon" and "spawnDebugBalloon" spawn on demand, and a live
 * count limits fiestas. Detach removes its listeners and disposes the Balloon children.
 */
package yo.lib.yogl.stage.landscape.parts.balloon;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.runtime.Smoother;
import app.display.DisplayContainer;
import app.display.Quad;
import app.display.Rectangle;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.runtime.ui.actor.ActorEvent;
import app.ui.box.DisplayUtil;

import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;
import rs.lib.util.Timer;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.sky.model.SkyModel;
import yo.lib.yogl.stage.sky.model.SkyModelDelta;

public class BalloonsPart extends LandscapePart {
    /**
     * Each balloon's target depth is drawn uniformly from this range by randomiseTargetZ.
     */
    public FloatRange2 zRange = new FloatRange2(600, 1200);
    /**
     * Stays NaN until setGroundLevel is called; while it is NaN, layoutBounds leaves the sky
     * height unchanged.
     */
    private float myGroundLevel;
    private BalloonFactory myBalloonFactory;
    /**
     * Number of balloons created and not yet disposed: randomiseBalloon raises it and
     * onBalloonDisposed lowers it.
     */
    private int myCount;
    private EventListener onBalloonDisposed;
    /**
     * One Smoother is shared by every balloon and built in doInit, so doInit must run before any
     * balloon is made.
     */
    private Smoother myProjector;
    /**
     * The balloon most recently placed by spawnBalloon(float, float), which debugZoomIn and
     * debugZoomOut move in depth.
     */
    private Balloon myDebugBalloon;
    private Quad debugQuad;
    private EventListener onSkyChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            SkyModelDelta delta = (SkyModelDelta) ((ValueEvent) event).value;
            // Only a full change or a size change can move the sky rectangle, so other deltas skip
            // the relayout.
            if (delta.all || delta.size) {
                layoutBounds();
            }
        }
    };

    /**
     * The delay set here is replaced by updateNextSpawn before every start.
     */
    private Timer mySpawnTimer;
    private Rectangle myBounds;
    private EventListener tickSpawn = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // After the side spawn, updateNextSpawn rechecks the conditions and either stops the
            // timer or starts it with a new delay.
            spawnBalloon(true);
            updateNextSpawn();
        }
    };

    public BalloonsPart(String id) {
        this(id, null);
    }

    public BalloonsPart(String id, String code) {
        super(id, code);
        myGroundLevel = Float.NaN;

        myCount = 0;
        // Each balloon's listener removes itself on disposal, so the count drops once per balloon
        // and the part's listener isn't left attached to dead balloons.
        onBalloonDisposed = new EventListener() {
            @Override
            public void onEvent(Event event) {
                ((ActorEvent) event).actor.onDisposed.removeListener(this);
                myCount--;
            }
        };
        myBounds = new Rectangle(0, 0, 200, 200);
        mySpawnTimer = new Timer(1000, 1);
    }

    /**
     * True only when playing, |wind| is within 2..15, there is no rain, snow or hail, it is not
     * colder than -15, and haveFun holds; e.g. wind -20 or 1.5 gives false.
     */
    private boolean canSpawn() {
        float windSpeed2d = stageModel.getWindSpeed2d();
        boolean result = isPlay();
        if (Math.abs(windSpeed2d) < 2 || Math.abs(windSpeed2d) > 15) result = false;
        MomentWeather mw = stageModel.momentModel.weather;
        if (mw.sky.precipitation.isRain()
                || mw.sky.precipitation.isSnow()
                || mw.sky.precipitation.isHail()) {
            result = false;
        }
        if (mw.temperature.value < -15 || !stageModel.haveFun()) result = false;
        return result;
    }

    private void debugZoomIn() {
        myDebugBalloon.setZ(myDebugBalloon.getZ() - 10);
    }

    private void debugZoomOut() {
        myDebugBalloon.setZ(myDebugBalloon.getZ() + 10);
    }

    /**
     * Rebuilds myBounds in place, so getBounds callers see the update. E.g. a 1000x600 sky at
     * scale 2 gives 2000x1200 before the space conversion.
     */
    private void layoutBounds() {
        SkyModel skyModel = getLandscape().getStageModel().getSkyModel();

        Rectangle r = myBounds;
        r.x = 0;
        r.y = 0;
        r.width = skyModel.getWidth() * skyModel.getScale();
        r.height = skyModel.getHeight() * skyModel.getScale();

        // Sky rectangle from landscape space into the parent's content space
        r = DisplayUtil.localToGlobalRect(getLandscape(), r, r);
        r = DisplayUtil.globalToLocalRect(myParent.getContentContainer(), r, r);

        float horizonLevel = getLandscape().getLand().getSkyHorizonLevel();
        // With horizon 500 and ground 700, the height grows by 200; a ground level above the
        // horizon shrinks it instead.
        if (!Float.isNaN(myGroundLevel)) {
            r.height += (myGroundLevel - horizonLevel);
        }
    }

    private Balloon randomiseBalloon() {
        DisplayContainer dob = (DisplayContainer) myLandscape.getYoStage().getTextureController().aircraftsTask.getLibrary().createSymbolInstance(Balloon.SYMBOL_ID);
        myBalloonFactory.randomiseBalloon(dob);

        Balloon result = new Balloon(this, dob);
        // Every creation path passes through here, so the count covers side, random, debug and
        // fiesta balloons alike.
        myCount++;
        result.onDisposed.addListener(onBalloonDisposed);
        result.setProjector(myProjector);
        result.autodispose = true;
        result.autoHeatControl = true;
        result.autoZFloat = true;

        return result;
    }

    private void saturate() {
        if (!stageModel.haveFun()) return;
        if (!canSpawn()) return;
        // Gives a 10% chance that a sky already has one balloon at a random spot when the part
        // attaches.
        if (Math.random() < 0.1) {
            spawnBalloon(false);
        }
    }

    private void spawnFiestaBalloon() {
        Balloon b = randomiseBalloon();
        b.fiestaLaunch = true;
        float vectorScale = getVectorScale();
        // Upward speed of 15 to 40 units, scaled by the vector scale; the negative sign moves the
        // balloon toward smaller y.
        double speed = -15 - Math.random() * 25;
        b.ySpeed = (float)(speed * vectorScale);
        b.setZ(randomiseTargetZ());
        b.setScreenX(fiestaSpawnScreenXRandomizer.randomize());
        Rectangle r = myBounds;
        // Starts one scaled balloon height below the bottom edge of the bounds, so it rises into
        // view.
        float y = r.y + r.height + b.getHeight() * b.getDobScale();
        b.setScreenY(y);
        getContentContainer().addChild(b);
    }

    private void updateNextSpawn() {

        if (!canSpawn()) {
            mySpawnTimer.stop();
            return;
        }

        // A running timer is left alone, so repeated calls, e.g. from doPlay(true), don't reset a
        // pending delay.
        if (mySpawnTimer.isRunning()) return;
        // Next balloon in 5 seconds to 45 minutes
        long delay = (long)(1000 * RandomUtils.randomFloat(5, 45 * 60));
        mySpawnTimer.setDelay(delay);
        mySpawnTimer.start();
    }

    @Override
    protected void doAttach() {
        YoStageModel stageModel = getLandscape().getYoStage().getStageModel();
        SkyModel skyModel = stageModel.getSkyModel();
        // Bounds must be laid out before saturate, because a spawned balloon's position is read
        // from them.
        layoutBounds();
        saturate();
        updateNextSpawn();
        skyModel.onChange.addListener(onSkyChange);
        mySpawnTimer.dispatcher.addListener(tickSpawn);
    }

    @Override
    protected void doDetach() {
        YoStageModel stageModel = getLandscape().getYoStage().getStageModel();
        SkyModel skyModel = stageModel.getSkyModel();
        skyModel.onChange.removeListener(onSkyChange);
        mySpawnTimer.dispatcher.removeListener(tickSpawn);
        // Its balloons go with it, as the airplanes part's planes do, so none ticks on the stage's
        // ticker after its landscape is gone.
        DisplayContainer c = getContentContainer();
        // Iterating from the end keeps the remaining indices valid if disposal removes a child
        // from the list.
        for (int i = c.children.size() - 1; i >= 0; i--) {
            if (c.children.get(i) instanceof Balloon) c.children.get(i).dispose();
        }
    }

    @Override
    protected void doInit() {
        myProjector = new Smoother();
        float vectorScale = getVectorScale();
        myProjector.setOffsetFromFraction(
                (int)(1024 * vectorScale),
                (int)(1024 * vectorScale),
                500);
        myProjector.setReferenceValue(400);
        myProjector.setEnabled(false);
        myProjector.setLocked(false);

        // The balloon factory needs the stage model, so initialisation fails early without it.
        if (stageModel == null) throw new RuntimeException("this.stageModel is null");
        myBalloonFactory = new BalloonFactory(stageModel);
    }

    @Override
    protected void doPlay(boolean p) {
        super.doPlay(p);
        // On pause the timer stops; updateNextSpawn then applies canSpawn to decide whether a new
        // random delay starts.
        if (!p) {
            mySpawnTimer.stop();
        }
        updateNextSpawn();
    }

    @Override
    protected boolean doSpecialEvent(String name) {
        // Returns true when the name was handled here, false to leave other events unhandled.
        if (GeneralUtils.equalsNullSafe(name, "fiesta")) {
            startFiesta();
            return true;
        }
        if (GeneralUtils.equalsNullSafe(name, "spawnBalloon")) {
            spawnBalloon(false);
            return true;
        }
        if (GeneralUtils.equalsNullSafe(name, "spawnDebugBalloon")) {
            spawnDebugBalloon();
            return true;
        }
        return false;
    }

    private void spawnBalloon(float screenX, float screenY) {
        Balloon balloon = randomiseBalloon();
        balloon.setScreenX(screenX);
        balloon.setScreenY(screenY);
        balloon.setScale(getVectorScale());
        balloon.setZ(randomiseTargetZ());
        getContentContainer().addChild(balloon);
        myDebugBalloon = balloon;
    }

    public FiestaSpawnScreenXRandomizer fiestaSpawnScreenXRandomizer = new FiestaSpawnScreenXRandomizer(this);

    public Rectangle getBounds() {
        return myBounds;
    }

    public float randomiseTargetZ() {
        return RandomUtils.randomFloatInRange(zRange);
    }

    public void setGroundLevel(float value) {
        myGroundLevel = value;
        // Before attach the value is only stored; doAttach's layoutBounds applies it.
        if (!myIsAttached) return;
        layoutBounds();
    }

    public void spawnBalloon(boolean atSide) {
        float x, y;
        Balloon balloon = randomiseBalloon();
        // A side spawn sits half a scaled width beyond the left edge, or beyond the right edge
        // when the wind is negative; e.g. width 100 at scale 0.5 gives x = -25.
        if (atSide) {
            x = 0 - balloon.getWidth() * balloon.getDobScale() / 2;
            if (stageModel.getWindSpeed2d() < 0) {
                x = myBounds.width + balloon.getWidth() * balloon.getDobScale() / 2;
            }
        }
        else {
            x = (float)(myBounds.x + Math.random() * myBounds.width);
        }
        y = (float)(myBounds.y + Math.random() * myBounds.height);
        spawnBalloon(x, y);
    }

    public void spawnDebugBalloon() {
        float x = myBounds.x + myBounds.width / 2;
        float y = (float)(myBounds.y + Math.random() * myBounds.height);
        spawnBalloon(x, y);
    }

    public void startFiesta() {
        if (getContentContainer() == null) return;
        // With more than 5 live balloons the fiesta is skipped; otherwise 12 more are launched
        // together.
        if (myCount > 5) {
            AppLog.debug("Fiesta skipped because there are more than 5 balloons");
            return;
        }
        int N = 12;
        for (int i = 0; i < N; i++) {
            spawnFiestaBalloon();
        }
    }

    /**
     * Picks a fiesta x uniformly across the bounds' width; the public field holding it can be
     * replaced with a subclass to change placement.
     */
    public static class FiestaSpawnScreenXRandomizer {
        protected final BalloonsPart myHost;

        public FiestaSpawnScreenXRandomizer(BalloonsPart host) {
            myHost = host;
        }

        public float randomize() {
            Rectangle r = myHost.getBounds();
            return r.x + RandomUtils.randomFloat(0, r.width);
        }
    }

}
