/*
 * Spawns cats that wander along one of the streets listed in the host's man street indices.
 * doProvideSaturateCount decides how many cats to add at once. doSpawn builds each cat, sizes it
 * from the landscape vector scale, places it on a random street and runs a CatBrowseScript. That
 * script's finish callback removes the cat from the host and disposes it.
 */
package yo.lib.yogl.town.street;

import app.runtime.Direction;
import app.runtime.FloatRange2;
import app.display.Point2;
import app.runtime.script.Script;
import j.a.v.armature.ArmatureContainer;
import app.ui.box.DisplayUtil;

import yo.lib.yogl.town.cat.Cat;
import yo.lib.yogl.town.cat.CatBrowseScript;
import yo.lib.yogl.town.man.ClassicCreatureFactory;

public class CatsController extends AbstractStreetSpawnController {
    private static final FloatRange2 DELAY_DEMO_RANGE = new FloatRange2(5000f, 5000f);
    private static final FloatRange2 DELAY_RANGE = new FloatRange2(5000f, 240000f);
    /**
     * Reused buffer for the measured body size, so each spawn writes into the same point instead
     * of allocating one.
     */
    private Point2 myTempPoint = new Point2();

    public CatsController(StreetLife life) {
        super(life);
        myDelayRange = DELAY_RANGE;
    }

    @Override
    protected int doProvideSaturateCount() {
        // The thresholds are nested, so one draw gives 0 to 3 cats: r=0.02 passes 0.3 and 0.05 for
        // a count of 2, and r below 0.0001 gives 3.
        double r = (float) Math.random();
        int count = 0;
        if (r < 0.3) {
            count++;
        }
        if (r < 0.05) {
            count++;
        }
        if (r < 0.0001) {
            count++;
        }
        // This is a reference comparison of the two constants; when it holds, the count is forced
        // to 6.
        if (DELAY_RANGE == DELAY_DEMO_RANGE) {
            count = 6;
        }
        return count;
    }

    @Override
    protected void doSpawn(boolean atEdge) {
        StreetLife life = myHost;
        final Cat cat = (Cat) ClassicCreatureFactory.create(life.getCreatureContext(), "cat");
        // Size, animation and motion all scale with s2: a landscape vector scale of 2 gives s2=1,
        // animationXSpeed 20, speed 0.04 and acceleration 0.0002.
        float s2 = 0.5f * life.getLandscape().getVectorScale();
        cat.vectorScale = s2;
        cat.animationXSpeed = 20 / s2;
        float speed = 0.04f * s2;
        cat.setPreferredSpeed(speed);
        cat.setSpeed(speed);
        cat.acceleration = 0.0002f * s2;
        cat.randomise();
        int index = life.manStreetIndices.get((int) (Math.random() * life.manStreetIndices.size()));
        Street street = life.streets.get(index);
        cat.setDirection(2);
        ArmatureContainer body = cat.getCatBody();
        body.selectArmature("Profile");
        // z is drawn uniformly between the street's z2 and z1.
        cat.setZ((float) (street.z2 + (street.z1 - street.z2) * Math.random()));
        // Width and height come from the Profile armature measured after it is selected, times the
        // cat's scale, so the selection must come first.
        DisplayUtil.measureBounds(body.display, this.myTempPoint);
        cat.setWidth(this.myTempPoint.x * cat.getScale());
        cat.setHeight(this.myTempPoint.y * cat.getScale());
        final CatBrowseScript script = new CatBrowseScript(cat);
        // The bounds sit one cat width beyond each street end, so an edge spawn starts fully past
        // the street.
        script.left = street.x1 - cat.getWidth();
        script.right = street.x2 + cat.getWidth();
        // An edge spawn starts at left with direction 2, or half the time at right with the
        // reverse of that. Any other spawn lands anywhere on the street with direction 2 or, half
        // the time, 1.
        if (atEdge) {
            cat.setX(script.left);
            if (Math.random() < 0.5) {
                cat.setX(script.right);
                cat.setDirection(Direction.reverse(cat.getDirection()));
            }
        } else {
            cat.setX((float) (street.x1 + (street.x2 - street.x1) * Math.random()));
            if (Math.random() < 0.5) {
                cat.setDirection(1);
            }
        }
        script.onFinishCallback = new Script.OnFinishCallback() {

            @Override
            public void onEvent(Script script2) {
                // A cancelled script leaves the cat alone; only a normal finish removes it from
                // the host, if it is still a child, and disposes it.
                if (script2.isCancelled()) {
                    return;
                }
                if (myHost.isChild(cat)) {
                    myHost.removeActor(cat);
                }
                cat.dispose();
            }
        };
        // The cat is added to the host before its script starts running.
        life.addActor(cat);
        cat.runScript(script);
    }
}
