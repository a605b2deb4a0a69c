/*
 * Hosts a Garland light-string effect that exists only while the part is attached and has a
 * display object. Settings given before attach are stored and applied when the garland is created;
 * once it exists, setters write straight to it. Lighting is recomputed from the stage's colour
 * transform at the part's distance on light changes and on distance changes. Detach disposes the
 * garland, so values written directly to a live garland are not kept; the next attach uses the
 * stored values.
 */
package yo.lib.yogl.stage.landscape.parts.garland;

import app.color.ColorMatrix;

import yo.lib.yogl.effects.garland.Garland;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class GarlandPart extends LandscapePart {

    public GarlandPart(String id) {
        super(id);
        // This distance is used to look up the garland's light colour transform.
        myDistance = 1000;
    }

    private Garland myGarland;
    /**
     * Reused buffer that updateLight refills with each lookup.
     */
    float[] lampCtv = ColorMatrix.identityMatrix();
    /**
     * Values of -1 and NaN mean "not set", so the garland keeps its own defaults.
     */
    public int period = -1;
    public float offPhase = Float.NaN;
    public float frameFraction = Float.NaN;
    private float myInitLampScale = 1;
    private float myInitGlowAlpha = 1;
    private int myInitStyle = 1;

    private void updateLight() {
        // Light updates can arrive before attach or after detach, when no garland exists.
        if (myGarland == null) return;
        stageModel.findColorTransform(lampCtv, myDistance, "light");
        boolean dark = stageModel.light.isDarkForHuman();
        myGarland.updateLight(lampCtv, dark);
    }

    @Override
    protected void doAttach() {
        // Without a display object no garland is made, and every later garland call here does
        // nothing.
        if (myDob == null) return;
        myGarland = new Garland(getContentContainer(), getLandscape().getStageModel().ticker);
        myGarland.setNewYearMonitor(stageModel.newYearMonitor);
        boolean play = isPlay();
        myGarland.setPlay(play);
        Garland g = myGarland;
        g.lampScale = myInitLampScale;
        g.glowAlpha = myInitGlowAlpha;
        g.setStyle(myInitStyle);
        if (period != -1) g.period = period;
        if (!Float.isNaN(offPhase)) g.offPhase = offPhase;
        if (!Float.isNaN(frameFraction)) g.frameFraction = frameFraction;
        updateLight();
    }

    @Override
    protected void doDetach() {
        if (myGarland == null) return;
        myGarland.dispose();
        myGarland = null;
    }

    @Override
    protected void doPlay(boolean play) {
        if (myGarland == null) return;
        myGarland.setPlay(play);
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        if (delta.all || delta.light) {
            updateLight();
        }
    }

    public Garland getGarland() {
        return myGarland;
    }

    @Override
    public void setDistance(float value) {
        // The base setter runs first so the lookup in updateLight uses the new distance.
        super.setDistance(value);
        updateLight();
    }

    public void setGlowAlpha(float value) {
        if (myGarland != null) {
            myGarland.glowAlpha = value;
            return;
        }
        myInitGlowAlpha = value;
    }

    public void setLampScale(float value) {
        if (myGarland != null) {
            myGarland.lampScale = value;
            return;
        }
        myInitLampScale = value;
    }

    public void setStyle(int value) {
        if (myGarland != null) {
            myGarland.setStyle(value);
            return;
        }
        myInitStyle = value;
    }
}
