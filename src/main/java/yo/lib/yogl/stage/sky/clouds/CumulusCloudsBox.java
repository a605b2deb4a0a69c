/*
 * Drives the cumulus cloud field from the stage model: weather sets density and horizon gap
 * through named templates, light and mist set its color transform, wind sets its scroll speed, and
 * the stage ticker advances it each frame. Sky-model changes re-read the weather at once and
 * invalidate the box, and doValidate then pushes position, size, speed, color and play state into
 * the field. It also owns the AmelieController, creating it first and disposing it in doDispose.
 */
package yo.lib.yogl.stage.sky.clouds;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.color.ColorAlpha;
import app.color.ColorMatrix;
import app.color.ColorUtil;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.runtime.ui.texture.TextureAtlas;

import java.util.HashMap;

import rs.lib.util.GeneralUtils;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherSky;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.sky.ClassicSky;
import yo.lib.yogl.stage.sky.Sky;
import yo.lib.yogl.stage.sky.SkyPartBox;
import yo.lib.yogl.stage.sky.clouds.classicCloudField.ClassicCloudField;
import yo.lib.yogl.stage.sky.model.SkyModelDelta;

public class CumulusCloudsBox extends SkyPartBox {
    private ClassicCloudField myField;
    private ColorAlpha myTempAlphaColor = new ColorAlpha();
    public String textureNamePrefix = "cloud";
    public int textureCount = 5;
    public float debugAcceleration = 1f; //DEBUG
    private EventListener tick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Forwards the stage ticker's frame time in ms to the field on each tick.
            float dt = mySky.getModel().stageModel.ticker.deltaMs;
            myField.tick(dt);
        }
    };
    private AmelieController myAmelieController;
    private HashMap<String, CumulusCloudTemplate> myTemplateMap;

    public CumulusCloudsBox(Sky sky) {
        super(sky);
        // Created before myField exists; its constructor leaves the field alone while play is
        // false.
        myAmelieController = new AmelieController(this);
        TextureAtlas atlas = ((ClassicSky)mySky).getAtlas();
        myField = new ClassicCloudField(atlas, textureNamePrefix, textureCount);
        myField.coupleScaleAndZ(1, 4000);
        myField.setZRange(new FloatRange2(2000, 4500));
        addChild(myField);
        mySky.getModel().stageModel.ticker.onTick.add(tick);
    }

    private CumulusCloudTemplate getTemplate(String mode) {
        // Built lazily on first lookup; only these three modes have templates.
        if (myTemplateMap == null) {
            myTemplateMap = new HashMap();
            myTemplateMap.put("fair", new CumulusCloudTemplate(104, 0.075f));
            myTemplateMap.put("partlyCloudy", new CumulusCloudTemplate(104, 0.75f));
            myTemplateMap.put("mostlyCloudy", new CumulusCloudTemplate(52, 1.5f));
        }
        CumulusCloudTemplate template = myTemplateMap.get(mode);
        // Any other cloud mode reaching this point throws instead of falling back to default
        // values.
        if (template == null) {
            throw new RuntimeException("clouds template not found, cloudsMode=\"" + mode + "\"");
        }
        return template;
    }

    private void reflectSkyModel() {
        WeatherSky model = getStageModel().momentModel.weather.sky;
        String clouds = model.clouds.getValue();
        String cloudsNext = model.cloudsNext.getValue();

        // Null, "clear" and "overcast" give density and gap 0 without a template lookup; any other
        // value must be one of the template modes.
        boolean cloudsHave = clouds != null && !GeneralUtils.equalsNullSafe((Object)clouds, (Object)"clear") && !GeneralUtils.equalsNullSafe((Object)clouds, (Object)"overcast");
        float density = 0;
        float horizonGap = 0;
        if (cloudsHave) {
            CumulusCloudTemplate template = getTemplate(clouds);
            density = template.density;
            horizonGap = template.horizonGap;
        }
        myField.setHorizonGap(horizonGap);
        myField.setDensity(density);

        boolean cloudsNextHave = cloudsNext != null && !GeneralUtils.equalsNullSafe((Object)cloudsNext, (Object)"clear") && !GeneralUtils.equalsNullSafe((Object)cloudsNext, (Object)"overcast");
        float cloudsNextDensity = 0f;
        float cloudsNextHorizonGap = 0f;
        if (cloudsNextHave) {
            CumulusCloudTemplate template = getTemplate(cloudsNext);
            cloudsNextDensity = template.density;
            cloudsNextHorizonGap = template.horizonGap;
        }
        myField.setNextHorizonGap(cloudsNextHorizonGap);
        myField.setNextDensity(cloudsNextDensity);

        float transitionPhase = 0;
        // Equal current and next modes keep phase 0; e.g. "fair" to "mostlyCloudy" sets density
        // 0.075 and next density 1.5, gap 104 and next gap 52, with the model's phase.
        if (!GeneralUtils.equalsNullSafe((Object)clouds, (Object)cloudsNext)) {
            transitionPhase = model.getCloudsTransitionPhase();
        }
        myField.setTransitionPhase(transitionPhase);

        myField.apply();
    }

    private void updateLight() {
        int pureColor = getStageModel().light.getCloudsLightColor();
        // Mist is sampled at the vertical center of the box; a missing or fully transparent sample
        // leaves mist color 0.
        float centerY = myHeight / 2.0F;
        ColorAlpha mistAlphaColor = getSkyModel().getMistCover().getAlphaColorForY(centerY, myTempAlphaColor);
        int mistColor = 0;
        if (mistAlphaColor != null && mistAlphaColor.alpha != 0.0F) {
            mistColor = ColorUtil.withAlpha(mistAlphaColor.color, mistAlphaColor.alpha);
        }
        ColorMatrix.setColorMix(myField.getColorTransformVector(), pureColor, mistColor);
        myField.invalidateColorTransform();
    }

    private void updatePlay() {
        boolean play = myIsContentPlay;
        myField.setPlay(play);
        // The controller is null after doDispose, so this check keeps later play updates from
        // failing.
        if (myAmelieController != null) myAmelieController.setPlay(play);
    }

    @Override
    protected void doContentPlay(boolean isPlay) {
        updatePlay();
    }

    @Override
    protected void doDispose() {
        myAmelieController.dispose();
        myAmelieController = null;
        // Detaching from the ticker stops the field from receiving frame times after disposal.
        mySky.getModel().stageModel.ticker.onTick.remove(tick);
    }

    @Override
    protected void doSkyChange(ValueEvent e) {
        SkyModelDelta d = (SkyModelDelta)e.value;
        // Deltas without a stage part leave the clouds unchanged.
        if (d.stageDelta == null) {
           return;
        }
         // Weather is re-read on every stage delta, before deciding how much to invalidate.
         reflectSkyModel();
        YoStageModelDelta md = d.stageDelta;
        if (md.all || md.weather) {
            invalidate();
        }
        else if (md.light) {
            // Light-only changes invalidate only while the field is visible.
            if (myField.isVisible()) invalidate();
        }
    }

    @Override
    protected void doValidate() {
        MomentWeather weather = getStageModel().momentModel.weather;
        myField.setX(getX());
        myField.setY(0);
        myField.setSize(myWidth, myHeight);
        float windSpeed = getStageModel().getWindSpeed2d();
        // Wind speed is doubled and divided by the time scale: wind 5 with acceleration 1 and time
        // scale 1 gives speed 10.
        float speed = windSpeed * 2 * debugAcceleration / AppLog.timeScale;
        myField.setSpeed(speed);
        updateLight();
        updatePlay();
    }

    public AmelieController getAmelieController() {
        return myAmelieController;
    }

    public ClassicCloudField getField() {
        return myField;
    }

    @Override
    protected void setContentVisible(boolean value) {
        if (myIsContentVisible == value) return;
        super.setContentVisible(value);
        // Re-reads the weather each time content becomes visible, so the field shows the current
        // cloud mode at once.
        if (value) reflectSkyModel();
    }
}
