/*
 * Tints a landscape quad's four vertices with the stage model's air color transform, using a back
 * distance for one edge and a front distance for the opposite edge, so the part fades into the air
 * with depth. The quad is either the part's display object itself or that object's child named
 * "content". Tinting runs on attach and again on every all or light change of the stage model. In
 * winter the "snow" material can replace "ground".
 */
package yo.lib.yogl.stage.landscape.parts;

import app.runtime.AppLog;
import app.display.DisplayContainer;
import app.display.Stage;
import app.display.TexturedQuad;

import rs.lib.util.GeneralUtils;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * Air covered part, its vertices are tinted by the front and back distances.
 */
public class AirCoveredPart extends LandscapePart {
    private float myFrontDistance = 0;
    private float myBackDistance = 0;

    public String orientation = "vertical";
    /**
     * So far support for snow in winter
     */
    public boolean snowInWinter = false;

    public AirCoveredPart (String name, float frontDistance, float backDistance) {
        super(name);

        // The part's own distance is taken from the back edge.
        setDistance(backDistance);

        myFrontDistance = frontDistance;
        myBackDistance = backDistance;
    }

    @Override
    protected void doAttach () {
        // Without a display object there is nothing to tint.
        if(getDob() == null) return;

        update();
    }

    private void update() {
        TexturedQuad dob;
        if(getDob() instanceof TexturedQuad) {
            dob = (TexturedQuad) getDob();
        }
        else {
            DisplayContainer container = (DisplayContainer)getDob();
            dob = (TexturedQuad) container.getChildByName("content");
            if(dob == null) {
                AppLog.error("dob instanceof not Image, dob=" + getDob());
                if(getDob() != null) {
                    AppLog.error("dob name=" + getDob().name);
                }
                return;
            }
        }

        String seasonId = getLandscape().getYoStage().getStageModel().getDay().getSeasonId();
        // Snow is chosen only when snowInWinter is set and the model's season id equals the winter
        // id; any other season, including a null id, gives "ground".
        String materialFilter = (snowInWinter && GeneralUtils.equalsNullSafe(seasonId, SeasonMap.SEASON_WINTER)) ? "snow" : "ground";

        // tint vertices

        float[] tm = Stage.current().baseMatrix;
        // The stage's shared base matrix is reused as scratch: it is filled for the back distance
        // and written to the back edge (vertices 0 and 1 when vertical, 0 and 3 otherwise), then
        // refilled for the front distance below.
        stageModel.findColorTransform(tm, myBackDistance, materialFilter);
        if(GeneralUtils.equalsNullSafe(orientation, "vertical")) {
            dob.setVertexColorTransform(0, tm);
            dob.setVertexColorTransform(1, tm);
        }
        else {
            dob.setVertexColorTransform(0, tm);
            dob.setVertexColorTransform(3, tm);
        }

        stageModel.findColorTransform(tm, myFrontDistance, materialFilter);
        if(orientation == "vertical") {
            dob.setVertexColorTransform(2, tm);
            dob.setVertexColorTransform(3, tm);
        }
        else {
            dob.setVertexColorTransform(1, tm);
            dob.setVertexColorTransform(2, tm);
        }
    }

    @Override
    protected void doDetach () {
    }

    @Override
    protected void doStageModelChange (YoStageModelDelta delta) {
        if(delta.all || delta.light) {
            update();
        }
    }
}
