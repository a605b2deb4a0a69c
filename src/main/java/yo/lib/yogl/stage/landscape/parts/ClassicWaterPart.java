/*
 * Renders water as a container of sheets. A color sheet is tinted from wind, ice temperature,
 * ambient light, thunder flashes and mist. A reflection gets an alpha that depends on wind and
 * temperature, and besides the wave sheet an optional moon wave sheet is placed under the sun or
 * moon. doAttach creates the water, lets subclasses fill it through doInitWater, adds it, runs the
 * full update and then listens to the sky model; doDetach removes, disposes and unsubscribes. A
 * full update follows all, weather or light changes of the stage model, and all or size changes of
 * the sky model.
 */
package yo.lib.yogl.stage.landscape.parts;

import app.color.ColorInterpolator;
import app.color.ColorMatrix;
import app.color.ColorUtil;
import app.display.BaseTexture;
import app.display.Point2;
import app.display.Quad;
import app.display.Stage;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.ui.box.DisplayUtil;

import rs.lib.util.GeneralUtils;
import rs.lib.util.MathUtils;

import yo.lib.yogl.effects.water.Water;
import yo.lib.yogl.effects.water.WaveSheet;
import yo.lib.yogl.effects.water.WindToWaterColorInterpolatorForSea;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.sky.model.SkyModel;
import yo.lib.yogl.stage.sky.model.SkyModelDelta;

/**
 * Landscape part, displaying classic water with visible waves.
 */
public class ClassicWaterPart extends LandscapePart {
    /**
     * Below MAX_ICE_WATER_TEMPERATURE the water counts as icy; the range from MIN to MAX, 8
     * degrees wide, sets how much ice color is mixed into the sheet.
     */
    public final static float MIN_ICE_WATER_TEMPERATURE = -10;

    public final static float MAX_ICE_WATER_TEMPERATURE = -2;

    private static final int ICE_COLOR = 0xffffff;

    protected Water myWater;

    private EventListener onSkyChange = new EventListener() {
        @Override
        public void onEvent (Event e) {
            // Only all or size changes of the sky model cause the water to be redone.
            boolean needUpdate = ((SkyModelDelta)((ValueEvent)e).value).all;
            needUpdate = needUpdate || ((SkyModelDelta)((ValueEvent)e).value).size;
            if(!needUpdate) return;
            update();
        }
    };

    protected boolean myShowMoonWaves = true;

    /**
     * Distance used to tint the reflection, NaN means the average water distance.
     */
    private float myReflectionDistance = Float.NaN;

    private float myFrontDistance = 0;

    private float myBackDistance = 0;

    private Point2 myTempPoint = new Point2();

    /**
     * Maps absolute wind speed to a water color; setWindToWaterColorInterpolator can swap it.
     */
    private ColorInterpolator myWindToWaterColorInterpolator = new WindToWaterColorInterpolatorForSea();

    public ClassicWaterPart () {
        this(null, null);
    }

    public ClassicWaterPart (String name, String linkage) {
        super(name, linkage);
    }

    private void update () {
        doUpdateWaveSheet();
        updateMoonWaveSheet();
        updateLight();
    }

    private void updateLight () {
        // The temperature may be NaN when unknown; each light step treats NaN as not icy.
        float t = stageModel.getWeather().temperature.getValue();
        float wind = stageModel.getWindSpeed2d();

        float waveDistance = getDistanceAverage();
        updateWavesLight(waveDistance, t);
        updateSheetLight(t, wind);
        updateReflectionLight(waveDistance, t, wind);
    }

    private void updateMoonWaveSheet () {
        WaveSheet moonWaveSheet = myWater.getMoonWaveSheet();
        if(moonWaveSheet == null) return;
        boolean isVisible = true;
        SkyModel skyModel = getLandscape().getYoStage().getStageModel().getSkyModel();
        if(skyModel == null) return;
        // Above the horizon the sun point is used, otherwise the moon point; it comes in stage
        // coordinates and is made global for the shine-through test.
        if(stageModel.getAstro().sunMoonState.sunCoord.altitude > 0) {
            skyModel.getSunPointInsideStage(myTempPoint);
        }
        else {
            skyModel.getMoonPointInsideStage(myTempPoint);
        }
        YoStage stage = myLandscape.getYoStage();
        DisplayUtil.localToGlobal(stage, myTempPoint, myTempPoint);
        float sunDiameter = DisplayUtil.measureWidth(stage, skyModel.getSunDiameter() / 2);
        float sunShineThroughLevel = myLandscape.getSunShineThroughLevel(myTempPoint.x, myTempPoint.y, sunDiameter);
        // Where the landscape fully blocks that point, the sheet is hidden and nothing else is
        // checked.
        if(sunShineThroughLevel == 0) {
            moonWaveSheet.setVisible(false);
            return;
        }
        DisplayUtil.globalToLocal(myWater, myTempPoint, myTempPoint);
        float sunX = myTempPoint.x;
        float t = stageModel.getWeather().temperature.getValue();
        // Frozen water at -2 or below, or a mostly cloudy or overcast sky, hides the sheet; a NaN
        // temperature fails the comparison and keeps it visible.
        if(t <= MAX_ICE_WATER_TEMPERATURE) isVisible = false;
        String clouds = stageModel.getWeather().sky.clouds.getValue();
        isVisible &= !GeneralUtils.equalsNullSafe(clouds, "mostlyCloudy");
        isVisible &= !GeneralUtils.equalsNullSafe(clouds, "overcast");
        moonWaveSheet.setVisible(isVisible);
        if(!isVisible) return;
        // The point was converted back into water coordinates, so the sheet's x lines up under the
        // sun or moon.
        moonWaveSheet.setX(sunX);
        doUpdateMoonWaveSheet(moonWaveSheet);
        ColorMatrix.setColorMix(moonWaveSheet.ctVector, ICE_COLOR, 0);
        moonWaveSheet.ctVectorUpdated();
    }

    private void updateReflectionLight (float waveDistance, float t, float wind) {
        float reflectionDistance = myReflectionDistance;
        // NaN means the average of the front and back distances; for example, 100 and 300 give
        // 200.
        if(Float.isNaN(reflectionDistance)) reflectionDistance = waveDistance;
        float a;
        // Icy water below -2 gets alpha 0.2 from both interpolation ends; otherwise alpha is
        // interpolated from the absolute wind speed, with 1 at 4 and 0 at 10.
        if(!Float.isNaN(t) && t < MAX_ICE_WATER_TEMPERATURE) {
            a = MathUtils.interpolate(t, MIN_ICE_WATER_TEMPERATURE, MAX_ICE_WATER_TEMPERATURE, 0.2f, 0.2f);
        }
        else a = MathUtils.interpolate(Math.abs(wind), 4, 10, 1, 0);
        float[] tm = Stage.current().baseMatrix;
        stageModel.findColorTransform(tm, reflectionDistance);
        ColorMatrix.scaleAlpha(tm, a);
        ColorMatrix.applyColorTransform(myWater.getReflection(), tm);
    }

    private void updateSheetLight (float t, float wind) {
        float iceColorPercents;
        if(!Float.isNaN(t) && t < MAX_ICE_WATER_TEMPERATURE) {
            // The ice share falls as t rises, with t clamped to [-10, -2]. So -10 gives 1, -6
            // gives 1 - 4/8 = 0.5, and anything colder than -10 also gives 1.
            float k = 1 - (Math.max(MIN_ICE_WATER_TEMPERATURE, Math.min(MAX_ICE_WATER_TEMPERATURE, t)) - MIN_ICE_WATER_TEMPERATURE) / 8;
            iceColorPercents = k;
        }
        else {
            iceColorPercents = 0;
        }

        // The interpolator returns a boxed color, hence the cast.
        int waterColor = (Integer) myWindToWaterColorInterpolator.get(Math.abs(wind));
        if(iceColorPercents != 0) {
            waterColor = ColorUtil.blendWithAlpha(waterColor, iceColorPercents, ICE_COLOR);
        }
        // Ice is mixed in before ambient light is applied, so icy water darkens the same way open
        // water does; a thunder flash then whitens the water and the mist alike.
        waterColor = ColorUtil.multiply(waterColor, stageModel.light.getAmbientLightColor());
        int mistColor = stageModel.air.mistColor;
        if(stageModel.thunder.isFlash()) {
            float k = stageModel.thunder.findFlashCoverAlpha();
            waterColor = ColorUtil.blendWithAlpha(waterColor, k, 0xffffff);
            mistColor = ColorUtil.blendWithAlpha(mistColor, k, 0xffffff);
        }
        // Each edge mixes in mist by its own air alpha. The back color goes to vertices 0 and 1
        // and the front color to vertices 2 and 3, matching the distances from setDistanceRange.
        int colorFront = ColorUtil.blendWithAlpha(waterColor, stageModel.air.distanceAirAlpha(myFrontDistance), mistColor);
        int colorBack = ColorUtil.blendWithAlpha(waterColor, stageModel.air.distanceAirAlpha(myBackDistance), mistColor);
        Quad colorSheet = myWater.getColorSheet();
        colorSheet.setVertexColor(0, colorBack);
        colorSheet.setVertexColor(1, colorBack);
        colorSheet.setVertexColor(2, colorFront);
        colorSheet.setVertexColor(3, colorFront);
    }

    private void updateWavesLight (float waveDistance, float t) {
        if(myWater.getWaveSheet() == null) return;
        String materialType = GeneralUtils.equalsNullSafe(stageModel.getWeather().sky.clouds.getValue(), "overcast") ? "ground" : "snow";
        stageModel.findColorTransform(myWater.getWaveSheet().ctVector, waveDistance, materialType);
        boolean isWaveSheetVisible = true;
        // Waves are hidden below 2 degrees, which is above the ice limit. A NaN temperature keeps
        // them visible, and a hidden sheet skips the tint update.
        if(!Float.isNaN(t)) if(t < 2) isWaveSheetVisible = false;
        myWater.getWaveSheet().setVisible(isWaveSheetVisible);
        if(!isWaveSheetVisible) return;
        myWater.getWaveSheet().ctVectorUpdated();
    }

    /**
     * These hooks are empty for subclasses to fill. doInitWater fills the new water before it is
     * added, doUpdateWaveSheet runs on each update, and doUpdateMoonWaveSheet runs only while the
     * moon sheet is visible.
     */
    protected void doInitWater () {
    }

    protected void doUpdateWaveSheet () {
    }

    protected void doUpdateMoonWaveSheet (WaveSheet moonWaveSheet) {
    }

    /**
     * Builds a sheet on the shared wave texture that copies the source's scale, period, shift, eye
     * height, focal length, depth range and density; nothing here adds it to the water.
     */
    public WaveSheet createMoonWaveSheetFromSource (WaveSheet waveSheet) {
        WaveSheet moonWaveSheet;
        BaseTexture waveTexture = myLandscape.getYoStage().getTextureController().waveTextureTask.getTexture();
        moonWaveSheet = new WaveSheet(waveTexture);
        moonWaveSheet.name = "moonWaves_mc";
        moonWaveSheet.setWaveIdentityScale(waveSheet.getWaveIdentityScale());
        moonWaveSheet.periodMs = waveSheet.periodMs;
        moonWaveSheet.waveShiftXDiameter = waveSheet.waveShiftXDiameter;
        moonWaveSheet.setEyeY(waveSheet.getEyeY());
        moonWaveSheet.setFocalLength(waveSheet.getFocalLength());
        moonWaveSheet.setFrontZ(waveSheet.getFrontZ());
        moonWaveSheet.setBackZ(waveSheet.getBackZ());
        moonWaveSheet.setDensity(waveSheet.getDensity());
        return moonWaveSheet;
    }

    @Override
    protected void doAttach () {
        myWater = new Water();
        myWater.name = "water_mc";
        doInitWater();
        // update reads myWater and its sheets, so the water is created and initialised first.
        getContentContainer().addChild(myWater);
        update();
        myWater.setPlay(isPlay());
        SkyModel skyModel = getLandscape().getYoStage().getStageModel().getSkyModel();
        if(skyModel != null) {
            skyModel.onChange.add(onSkyChange);
        }
    }

    @Override
    protected void doStart () {
    }

    @Override
    protected void doDetach () {
        getContentContainer().removeChild(myWater);
        myWater.dispose();
        myWater = null;
        SkyModel skyModel = getLandscape().getYoStage().getStageModel().getSkyModel();
        if(skyModel != null) {
            skyModel.onChange.remove(onSkyChange);
        }
    }

    @Override
    protected void doDispose () {
    }

    @Override
    protected void doPlay (boolean play) {
        myWater.setPlay(play);
    }

    @Override
    protected boolean doSpecialEvent (String type) {
        // Handles only "waterSwitchVisible", which toggles the water; any other type returns false
        // as unhandled.
        if(GeneralUtils.equalsNullSafe(type, "waterSwitchVisible")) {
            myWater.setVisible(!myWater.isVisible());
            return true;
        }

        return false;
    }

    @Override
    protected void doStageModelChange (YoStageModelDelta delta) {
        if(!delta.all && !delta.weather && !delta.light) return;
        update();
    }

    protected float getDistanceAverage () {
        return myFrontDistance + (myBackDistance - myFrontDistance) / 2;
    }

    public Water getWater () {
        return myWater;
    }

    protected boolean isNoWaveTemperature () {
        float t = stageModel.getWeather().temperature.getValue();
        // This uses the same -2 limit as MAX_ICE_WATER_TEMPERATURE; NaN returns false.
        return !Float.isNaN(t) && t < -2;
    }

    /**
     * Both distances start at 0 and take effect at the next update.
     */
    public void setDistanceRange (float frontDistance, float backDistance) {
        myFrontDistance = frontDistance;
        myBackDistance = backDistance;
    }

    /**
     * @param distance distance used to tint the reflection
     */
    public void setReflectionDistance (float distance) {
        myReflectionDistance = distance;
    }

    public void setShowMoonWaves (boolean value) {
        if(myShowMoonWaves == value) return;
        myShowMoonWaves = value;
    }

    public void setWindToWaterColorInterpolator (ColorInterpolator v) {
        myWindToWaterColorInterpolator = v;
    }

}
