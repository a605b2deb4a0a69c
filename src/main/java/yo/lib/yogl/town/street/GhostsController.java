/*
 * Places ghosts and a single death figure on a fixed set of landscape spawn points, recording
 * which ghost occupies each point in a parallel array. Ordinary ghosts come from doSpawn, capped
 * at four live ones, and free their point and their count when they finish. The death figure
 * exists only while the day is notable date 1; when it finishes it is disposed and recreated if
 * that still holds. doStart must run after vectorPoints is assigned, because it sizes the
 * occupancy array from it.
 */
package yo.lib.yogl.town.street;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.runtime.Smoother;
import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.ui.actor.ActorEvent;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.effects.halloween.Ghost;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapePoint;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class GhostsController extends AbstractStreetSpawnController {
    private static final boolean GHOSTS_ENABLED = false;
    private static final int IDENTITY_VOLUME_Z = 805;
    /**
     * Used on notable date 1: a fixed one-second delay, against 60 to 240 seconds otherwise.
     */
    private static final FloatRange2 HALLOWEEN_DELAY_RANGE = new FloatRange2(1000.0f, 1000.0f);
    private static final FloatRange2 REGULAR_DELAY_RANGE = new FloatRange2(60000.0f, 240000.0f);
    private Ghost myDeath;
    /**
     * Slot i holds the ghost standing on vectorPoints[i], or null when that point is free.
     */
    private Ghost[] myPointsTaken;
    private EventListener onDeathFinish = new EventListener() {

        @Override
        public void onEvent(Event event) {
            // Releases and disposes the death, then updateDeathLife spawns a fresh one if the date
            // still calls for it.
            GhostsController.this.releasePoint(GhostsController.this.myDeath);
            GhostsController.this.disposeDeath();
            GhostsController.this.updateDeathLife();
        }
    };
    private EventListener onGhostFinish = new EventListener() {

        @Override
        public void onEvent(Event e) {
            Ghost ghost = (Ghost) ((ActorEvent) e).actor;
            ghost.onFinish.removeListener(GhostsController.this.onGhostFinish);
            ghost.dispose();
            GhostsController.this.releasePoint(ghost);
            // This decrement pairs with the increment in spawnGhost and frees room under the cap
            // of four.
            GhostsController.this.myGhostCount--;
        }
    };
    public LandscapePoint[] vectorPoints = null;

    private int myGhostCount = 0;

    public GhostsController(StreetLife streetLife) {
        super(streetLife);
    }

    private void disposeDeath() {
        if (this.myDeath == null) {
            return;
        }
        releasePoint(this.myDeath);
        if (this.myDeath.parent != null) {
            this.myHost.getContentContainer().removeChild(this.myDeath);
        }
        this.myDeath.onFinish.removeListener(this.onDeathFinish);
        this.myDeath.dispose();
        this.myDeath = null;
    }

    private int randomiseVacantPointIndex() {
        // Linear probing from a random start that wraps to 0: with four points, a start of 2 and
        // slots 2 and 3 taken, index 0 is returned if it is free.
        int index = RandomUtils.randomObjectIndex(this.vectorPoints);
        int length = this.vectorPoints.length;
        for (int i = 0; i < length; i++) {
            if (this.myPointsTaken[index] == null) {
                return index;
            }
            index++;
            if (index == length) {
                index = 0;
            }
        }
        // After length steps the index is back at its start, so a taken slot here means every slot
        // is taken.
        if (this.myPointsTaken[index] != null) {
            return -1;
        }
        return index;
    }

    private void releasePoint(Ghost ghost) {
        // Matches by identity and clears only the first slot holding this ghost; a ghost that
        // holds no slot changes nothing.
        int count = this.myPointsTaken.length;
        for (int i = 0; i < count; i++) {
            if (ghost == this.myPointsTaken[i]) {
                this.myPointsTaken[i] = null;
                return;
            }
        }
    }

    private void spawnDeath() {
        // Only one death figure may exist at a time.
        if (this.myDeath != null) {
            AppLog.analyticsAssert("myDeath is not null");
            return;
        }
        DisplayObject symbol = this.myHost.getActorsSpriteTree().getObject("DeathSymbol");
        this.myDeath = new Ghost(this.myHost.getLandscape(), symbol, "death");
        this.myDeath.setZOrderUpdateEnabled(true);
        this.myDeath.identityVolumeZ = IDENTITY_VOLUME_Z * this.myHost.getVectorScale();
        this.myDeath.setProjector(this.myHost.projector);
        this.myHost.getContentContainer().addChild(this.myDeath);
        this.myDeath.onFinish.add(this.onDeathFinish);
        Smoother projector = this.myHost.projector;
        float vectorScale = this.myHost.getVectorScale();
        LandscapePoint point = takeRandomPoint(this.myDeath);
        if (point == null) {
            AppLog.analyticsAssert("Ghost spawn skipped because no spawn points available.");
            return;
        }
        this.myDeath.setX(point.x * vectorScale);
        // A NaN height falls back to 0.
        this.myDeath.setY(Float.isNaN(point.y) ? 0.0f : point.y * vectorScale);
        this.myDeath.setZ(projector.solve(point.z * vectorScale));
        this.myDeath.setDirection(Math.random() < 0.5d ? 1 : 2);
        // The death's life delay falls between 10 and 25 seconds.
        this.myDeath.lifeDelayMs = (float) (((Math.random() * 15.0d) + 10.0d) * 1000.0d);
        this.myDeath.start();
    }

    private void spawnGhost() {
        AppLog.debug("spawnGhost()");
        this.myGhostCount++;
        Landscape landscape = this.myHost.getLandscape();
        float vectorScale = this.myHost.getVectorScale();
        String symbolName = Math.random() < 0.5d ? "Ghost2Symbol" : "Ghost1Symbol";
        DisplayObject symbol = this.myHost.myActorsSpriteTree.getObject(symbolName);
        Ghost ghost = new Ghost(landscape, symbol, "ghost");
        ghost.autodispose = true;
        // Ghosts are drawn nearly transparent at 0.1 alpha, ignore lighting and live 15 seconds.
        ghost.setBodyAlpha(0.1f);
        ghost.applyLightToFace = false;
        ghost.applyLightToBody = false;
        ghost.setZOrderUpdateEnabled(true);
        ghost.setProjector(this.myHost.projector);
        ghost.identityVolumeZ = IDENTITY_VOLUME_Z * this.myHost.getVectorScale();
        ghost.lifeDelayMs = 15000.0f;
        LandscapePoint point = takeRandomPoint(ghost);
        if (point == null) {
            AppLog.analyticsAssert("Ghost spawn skipped because no spawn points available.");
            return;
        }
        ghost.setX(point.x * vectorScale);
        ghost.setY(Float.isNaN(point.y) ? 0.0f : point.y * vectorScale);
        ghost.setZ(ghost.getProjector().solve(point.z * vectorScale));
        this.myHost.getContentContainer().addChild(ghost);
        ghost.onFinish.add(this.onGhostFinish);
        ghost.start();
    }

    private void takePoint(int index, Ghost ghost) {
        if (this.myPointsTaken[index] != null) {
            // An occupied slot is logged but still overwritten.
            AppLog.error("GhostsController.takePoint(), point already taken, index=" + index + ", ghost=" + ghost);
        }
        this.myPointsTaken[index] = ghost;
    }

    private LandscapePoint takeRandomPoint(Ghost ghost) {
        int index = randomiseVacantPointIndex();
        if (index == -1) {
            return null;
        }
        LandscapePoint point = this.vectorPoints[index];
        takePoint(index, ghost);
        return point;
    }

    private void updateDeathLife() {
        boolean isLife = this.myHost.stageModel.getDay().isNotableDate(1);
        // Nothing to do when the presence of the death already matches the date.
        if (isLife == (this.myDeath != null)) {
            return;
        }
        if (isLife) {
            spawnDeath();
        } else {
            disposeDeath();
        }
    }

    private void updateDelayRange() {
        this.myDelayRange = REGULAR_DELAY_RANGE;
        if (this.myHost.stageModel.getDay().isNotableDate(1)) {
            this.myDelayRange = HALLOWEEN_DELAY_RANGE;
        }
    }

    @Override
    protected int doProvideSaturateCount() {
        return 1;
    }

    @Override
    protected boolean doCanSpawn() {
        YoStageModel model = this.myHost.stageModel;
        // Returns false regardless of the stage model.
        return false;
    }

    @Override
    protected void doSpawn(boolean atEdge) {
        // Caps live ghosts at four.
        if (this.myGhostCount < 4) {
            spawnGhost();
        }
    }

    @Override
    protected void doDispose() {
        if (this.myDeath != null) {
            disposeDeath();
        }
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        // Only a full or day change can alter the notable date.
        if (delta.all || delta.day) {
            updateDelayRange();
            updateDeathLife();
        }
    }

    @Override
    protected void doStart() {
        updateDelayRange();
        // Allocated before updateDeathLife, which may take a point for the death.
        this.myPointsTaken = new Ghost[this.vectorPoints.length];
        updateDeathLife();
    }
}
