/*
 * Mounts a bike clip on a man. build switches his body to the bike armature and inserts the clip
 * next to the right-leg bone's display. It also moves the lamp onto the man, adds a headlight
 * sprite when there is a landscape, sets bell tap sounds, and subscribes to light changes,
 * disposal and taps. setSpeed keeps the man's speed, the leg animation rate and the crank rotation
 * speed in step. updateLight colours the lamp and headlight by the man's depth and by darkness.
 * The disposal listener removes everything build subscribed.
 */
package yo.lib.yogl.town.bike;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import engine.gl.sprite.tree.SpriteTree;
import app.ui.box.DisplayUtil;
import app.ui.box.TapListener;

import rs.lib.util.StringUtils;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.model.LightModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.man.Boy;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.ManBody;

public class Bike {
    /**
     * Taps cycle through halve, halve, quadruple, so the speed returns after three taps; for
     * example, 8 becomes 4, then 2, then 8.
     */
    private TapListener.TapHandler onTap = new TapListener.TapHandler() { public void handle(TouchInputEvent event) {
        float speed = 0;
        if (myTapCount%3 == 0) speed = myMan.getSpeed()/2;
        if (myTapCount%3 == 1) speed = myMan.getSpeed()/2;
        if (myTapCount%3 == 2) speed = myMan.getSpeed()*4;
        setSpeed(speed);
        myTapCount++;
    }};
    private int myTapCount = 0;
    private SpriteTree mySpriteTree;
    private DisplayContainer myMc;
    /**
     * Scales the crank rotation computed in setSpeed; a Boy uses 0.95.
     */
    public float shatunFactor = 1.0f;
    private DisplayObject myLampMc;
    public float shatunRotationSpeed = 1.0f;
    private Landscape myLandscape;
    private Man myMan;
    private DisplayObject myHeadLightMc;
    private Point2 myTempPoint = new Point2();
    private TapListener myTapListener = new TapListener();

    public Bike(SpriteTree spriteTree, Landscape landscape, Man man, DisplayContainer bikeTree) {
        mySpriteTree = spriteTree;
        myLandscape = landscape;
        myMan = man;
        myMc = bikeTree;
        // This reference stays in use by updateLight after build moves the same lamp object onto
        // the man.
        myLampMc = myMc.getChildByName("lamp");
        myTapListener.consumeTaps = false;
    }

    public void build() {
        // A Boy rides a smaller bike with slightly slower crank rotation.
        if (myMan instanceof Boy) {
            shatunFactor = 0.95f;
            myMc.setScaleX(0.7214391f);
            myMc.setScaleY(0.7214391f);
        }
        ManBody body = (ManBody) myMan.getBody();
        body.selectArmature(ManBody.BIKE_ARMATURE);
        body.setAnimationName("default");
        myMc.setX(0);
        myMc.setY(0);
        DisplayObject legRightMc = body.getCurrentArmature().findBone("LegRight").getDisplay();
        DisplayContainer display = body.getCurrentArmature().getDisplay();
        // Placing the clip at index i + 1 puts it right after the right leg in the armature's
        // child order.
        int i = display.children.indexOf(legRightMc);
        display.addChildAt(myMc, i + 1);

        DisplayObject lampMc = myMc.getChildByName("lamp");

        // move the lamp from the bike clip to the man, keeping its position
        myTempPoint.x = lampMc.getX();
        myTempPoint.y = lampMc.getY();
        // Converting through global coordinates maps the lamp's point from bike space into the
        // man's space, so it stays in the same place on screen after it is moved to the man.
        DisplayUtil.localToGlobal(myMc, myTempPoint, myTempPoint);
        DisplayUtil.globalToLocal(myMan, myTempPoint, myTempPoint);
        lampMc.setX(myTempPoint.x);
        lampMc.setY(myTempPoint.y);
        myMan.addChild(lampMc);

        if (myLandscape != null) {
            // The headlight's anchor point is given in bike-local units scaled by vectorScale and
            // converted into man space the same way as the lamp.
            myTempPoint.x = -47.5f * myMan.vectorScale;
            myTempPoint.y = -82 * myMan.vectorScale;
            DisplayUtil.localToGlobal(myMc, myTempPoint, myTempPoint);
            DisplayUtil.globalToLocal(myMan, myTempPoint, myTempPoint);
            DisplayObject lightMc = mySpriteTree.getObject("HeadLight");
            lightMc.setScaleX(myMan.vectorScale);
            lightMc.setScaleY(myMan.vectorScale);
            lightMc.setX(myTempPoint.x);
            lightMc.setY(myTempPoint.y);
            lightMc.name = "head_light";
            lightMc.setAlpha(0.7f);
            myMan.addChild(lightMc);
            myHeadLightMc = lightMc;
        }
        // Colours are set once now, because the change listener fires only on later light changes.
        updateLight();
        myMan.tapSoundNames = new String[2];
        // The loop fills two bell sound names numbered 1 and 2 through padTwoDigits, then
        // subscribes to events and returns.
        for (int i2 = 0; true; i2++) {
            if (i2 < 2) {
                myMan.tapSoundNames[i2] = "bike_bell-" + StringUtils.padTwoDigits(i2 + 1);
            } else {
                if (myLandscape != null) myLandscape.getStageModel().onChange.addListener(onStageModelChange);
                // onManDisposed undoes the subscriptions made here.
                myMan.onDisposed.addListener(onManDisposed);
                myTapListener.attach(myMan, onTap);
                return;
            }
        }
    }

    private EventListener onManDisposed = new EventListener() { public void onEvent(Event event) {
        myTapListener.detach();
        myMan.onDisposed.removeListener(onManDisposed);
        if (myLandscape != null) myLandscape.getStageModel().onChange.removeListener(onStageModelChange);
    }};

    public DisplayContainer getMc() {
        return myMc;
    }

    private EventListener onStageModelChange = new EventListener() { public void onEvent(Event event) {
        YoStageModelDelta d = (YoStageModelDelta) ((ValueEvent) event).value;
        if (d.all || d.light) updateLight();
    }};

    public void setSpeed(float speed) {
        myMan.setSpeed(speed);
        // k removes the man's scale and vectorScale, so animation rate and crank speed follow
        // speed in unscaled units; for example, speed 2, scale 1 and vectorScale 2 give k 0.5 and
        // time scale 2 × 3.81 × 0.5 = 3.81.
        float k = 1/myMan.getScale()/myMan.vectorScale;
        myMan.getBody().getCurrentArmature().getAnimation().setTimeScale(speed*3.81f*k);
        // The crank turns against the direction of speed and is divided by the clip's x scale; for
        // a Boy with speed 2 and k 1, this gives −2 / 0.7214391 × 0.95 ≈ −2.634 degrees, about
        // −0.046 radians per time unit.
        float degreesPerTick = (-speed)*1*k/myMc.getScaleX()*shatunFactor;
        shatunRotationSpeed = (float) (degreesPerTick * Math.PI/180);
        myMan.updateXSpeed();
    }

    protected void updateLight() {
        if (myLandscape == null) return;
        float z = myMan.getZ();
        // The man's z is converted to meters and used as the depth for looking up colour
        // transforms.
        float mh = z/myLandscape.pixelsPerMeter;
        LightModel lightModel = myLandscape.getStageModel().light;
        String key;
        if (myHeadLightMc != null) {
            // The headlight is shown only when it is dark for humans, and it always uses the
            // "light" transform.
            myHeadLightMc.setVisible(lightModel.isDarkForHuman());
            float[] cx = myHeadLightMc.requestColorTransform();
            key = "light";
            myLandscape.getStageModel().findColorTransform(cx, mh, key);
            myHeadLightMc.applyColorTransform();
        }
        float[] cx = myLampMc.requestColorTransform();
        key = "ground";
        // The lamp takes the ground colour by day and the light colour in darkness.
        if (lightModel.isDarkForHuman()) key = "light";
        myLandscape.getStageModel().findColorTransform(cx, mh, key);
        myLampMc.applyColorTransform();
    }
}
