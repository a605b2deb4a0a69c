/*
 * Animates and colors a water pump landscape part. On attach, the named children body, snow, vane
 * and wheel are looked up, update derives a wheel speed from the 2D wind speed and recolors the
 * nodes, and a tick listener is registered. That listener turns the wheel on each tick by the
 * stored speed. Weather, light or full stage model changes rerun update, and detach unregisters
 * the listener.
 */
package app.landscape.scenery;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.event.EventListener;

public class WaterPumpPart extends LandscapePart {

    /**
     * A single listener instance is created, so the same object that doAttach adds is the one
     * doDetach removes.
     */
    private EventListener tickListener = new WaterPumpTickListener(this);

    private DisplayObject bodyNode;
    private DisplayObject snowNode;
    private DisplayObject vaneNode;
    /**
     * Package-private so the tick listener can rotate the wheel and read windAngle, which holds
     * the per-second rotation.
     */
    DisplayObject wheelNode;
    float windAngle = 0;
    
    public WaterPumpPart() {
        super("waterPump");
    }

    @Override
    protected void doAttach() {
        
        bodyNode = getContentContainer().getChildByName("body");
        snowNode = getContentContainer().getChildByName("snow");
        if (bodyNode == null) {
            // Without a "body" child, the whole content container is colored as the body.
            bodyNode = getContentContainer();
        }
        vaneNode = getContentContainer().getChildByName("vane");
        wheelNode = getContentContainer().getChildByName("wheel");

        update();

        stageModel.ticker.onTick.add(tickListener);
    }

    @Override
    protected void doDetach() {
        stageModel.ticker.onTick.remove(tickListener);
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta deltaYo) {
        if (deltaYo.all || deltaYo.weather || deltaYo.light) {
            update();
        }
    }


    private void update() {

        // wheel speed grows with the square of the wind speed, in the wind's direction
        float windSpeed = stageModel.getWindSpeed2d();
        float windSpeedSquared = windSpeed * windSpeed;
        // The squared speed is treated as degrees per second and converted to radians: a wind of 3
        // gives 9 × π/180 ≈ 0.157.
        windAngle = (float) (windSpeedSquared * Math.PI/180);
        
        if (windSpeed < 0) {
            // Squaring drops the sign, so it is restored here to turn the wheel the way the wind
            // blows.
            windAngle = - windAngle;
        }
        
        boolean isDark = stageModel.light.isDarkForHuman();
        DisplayContainer pumpDob = (DisplayContainer) getDob();

        // colorize everything
        float[] colorTransform;
        colorTransform = bodyNode.requestColorTransform();
        // The body transform for distance 1200 is copied to the wheel and vane so they share its
        // tint; those two nodes have no null check, so they must exist.
        stageModel.findColorTransform(colorTransform, 1200);
        bodyNode.applyColorTransform();

        DisplayObject baseDob = wheelNode;
        ColorMatrix.copyMatrix(colorTransform, baseDob.requestColorTransform());
        baseDob.applyColorTransform();

        baseDob = vaneNode;
        ColorMatrix.copyMatrix(colorTransform, baseDob.requestColorTransform());
        baseDob.applyColorTransform();

        if (snowNode != null) {
            colorTransform = snowNode.requestColorTransform();
            // Snow is optional and gets its own "snow" variant of the transform.
            stageModel.findColorTransform(colorTransform, 1200, "snow");
            snowNode.applyColorTransform();
        }

    }


}
