/*
 * Builds a water tower landscape part with a garland child and writes the location title on it. On
 * attach, a label is created from the stage's medium font style. update splits the title into at
 * most two lines, steps the text size down as the widest line grows, and centers the label.
 * updateLight recolors the body, the label and any snow for distance 1200. A full stage model
 * change reruns the layout, while a light-only change just recolors.
 */
package app.landscape.scenery;

import java.util.ArrayList;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import app.color.ColorMatrix;
import app.display.DisplayObject;
import engine.core.display.notification.NotificationLabel;
import app.core.display.text.NotificationStyler;

/**
 * Water tower with a garland and the location title written on it.
 */
public class WaterTowerPart extends LandscapePart {
    private DisplayObject bodyNode;
    private DisplayObject snowNode;
    private NotificationLabel label;
    /**
     * Shared buffer that findColorTransform refills for the body, the label and the snow in turn.
     */
    private float[] colorTransform = ColorMatrix.identityMatrix();

    //==============================================================================================
    //															Lifecycle
    //==============================================================================================

    public WaterTowerPart() {
        super("waterTower");

        GarlandPart garland = new GarlandPart("garland");
        garland.setDistance(1200);
        garland.setStyle(4);
        garland.frameFraction = 0.5f;
        add(garland);
    }

    //==============================================================================================
    //                                                         Update
    //==============================================================================================

    private void update() {

        String s = stageModel.getLocation().getInfo().formatTitle();
        if (s == null) {
            s = "";
        }

        label.setText(s);
        float baseWidth = label.style.size;
        float vectorScale = getLandscape().getVectorScale();
        // Maps the font's size to 12 design units; for example, a size of 24 with a vector scale
        // of 2 gives 12 × 2 / 24 = 1.
        float labelScale = 12 * vectorScale / baseWidth;

        // how long is this?
        label.setText(s);
        label.setScaleX(labelScale);
        label.setScaleY(labelScale);
        // The width here already includes labelScale. The split test below compares it directly.
        int width = (int) (label.getWidth() * labelScale);

        int splitter;
        ArrayList<String> parts = new ArrayList();

        // try splitting by space
        splitter = s.indexOf(" ");
        // The first space is dropped, so "New York" becomes "New" and "York".
        if (splitter != -1) {
            parts.add(s.substring(0, splitter));
            parts.add(s.substring(splitter+ 1));

        } else {
            // try splitting by dash
            splitter = s.indexOf("-");
            if (splitter != -1) {
                // The dash stays on the first line, so "Saint-Denis" becomes "Saint-" and "Denis".
                parts.add(s.substring(0, splitter + 1));
                parts.add(s.substring(splitter + 1));
            } else {

                // split by middle
                if (width > 62 * vectorScale) {
                    splitter = (int) (s.length() / 2.0f);
                    parts.add(s.substring(0, splitter));
                    parts.add(s.substring(splitter));
                } else {
                    parts.add(s);
                }

            }
        }


        s = "";

        int maxWidth = 0;
        int l = parts.size();
        // Each part is measured alone to find the widest line, and the parts are joined with
        // newlines into the final text.
        for (int i = 0; i < l; i++) {
            if (i != 0) {
                s += "\n";
            }

            String part = parts.get(i);
            label.setText(part);
            int w = (int) (label.getWidth() * labelScale);
            if (w > maxWidth) {
                maxWidth = w;
            }
            s += part;
        }

        // The thresholds are checked in rising order, so the last one exceeded wins; a widest line
        // of 55 design units picks size 10.
        int preferredMaxSize = 14;

        if (maxWidth > 36 * vectorScale) {
            preferredMaxSize = 12;
        }

        if (maxWidth > 50 * vectorScale) {
            preferredMaxSize = 10;
        }

        if (maxWidth > 60 * vectorScale) {
            preferredMaxSize = 8;
        }

        if (maxWidth > 120 * vectorScale) {
            preferredMaxSize = 4;
        }

        // For example, size 10 shrinks the scale to 10/14 of its base value.
        labelScale = labelScale * preferredMaxSize / 14;
        label.setScaleX(labelScale);
        label.setScaleY(labelScale);

        float centerX = getLandscape().getVectorScale() * 40;
        float centerY = getLandscape().getVectorScale() * 43;

        label.setText(s);

        // Positions the label so its scaled size is centered on the point (40, 43) in design
        // units.
        label.setX(centerX - label.getWidth() * labelScale / 2);
        label.setY(centerY - label.getHeight() * labelScale / 2);

        updateLight();
    }

    private void updateLight() {

        stageModel.findColorTransform(colorTransform, 1200);
        bodyNode.setColorTransform(colorTransform);

        stageModel.findColorTransform(colorTransform, 1200);
        float[] matrix = label.requestColorTransform();
        // The label's tint offset is zeroed before the ambient transform is multiplied in, so the
        // text follows the scene lighting and is drawn at 40% opacity.
        ColorMatrix.setTintOffset(matrix, 0);
        ColorMatrix.multiplyMatrices(matrix, colorTransform);
        label.applyColorTransform();
        label.setAlpha(0.4f);

        if (snowNode != null) {

            stageModel.findColorTransform(colorTransform, 1200, "snow");
            snowNode.setColorTransform(colorTransform);
        }
    }

    //==============================================================================================
    //															Overrides
    //==============================================================================================

    @Override
    protected void doAttach() {
        bodyNode = getContentContainer().getChildByName("body");
        snowNode = getContentContainer().getChildByName("snow");

        NotificationStyler mediumStyle = getLandscape().getYoStage().mediumFontStyle;
        // A new label is made on each attach, and doDetach removes it from the content container.
        label = new NotificationLabel(mediumStyle);
        label.name = "label";
        label.setColor(0);
        label.setAlignment(1);

        getContentContainer().addChild(label);
        update();
    }

    @Override
    protected void doDetach() {
        getContentContainer().removeChild(label);
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta deltaYo) {
        if (deltaYo.all) {
            update();
        } else if (deltaYo.light) {
            updateLight();
        }
    }

}
