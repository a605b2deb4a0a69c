/*
 * Models the sky layer of a stage: its position, size, scale and screen top, where the sun and
 * moon sit in it, and the vertical color gradient behind them. Setters and the stage-change
 * listener record what changed in one SkyModelDelta through requestDelta, which also defers
 * validate. validate then sends that delta once as a "change" ValueEvent on onChange, and apply
 * forces it at once. The gradient is cached, built from the sun altitude and blended with the mist
 * cover, and dropped when astro, weather or air data change. The constructor subscribes to the
 * stage model, so dispose must be called to unsubscribe.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.AppLog;
import astro.HorizontalCoord;
import astro.SunMoonTracker;
import app.color.ColorAlpha;
import app.color.ColorUtil;
import j.a.f.gradient.GradientPoint;
import j.a.f.gradient.GradientUtil;
import app.display.Point2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.thread.DeferredFunction;

import java.util.ArrayList;
import java.util.Calendar;

import rs.lib.time.CalendarUtil;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public final class SkyModel {
    public static final float TOP_DISTANCE = 2000;
    public static final float HORIZON_DISTANCE = 7000;
    /**
     * These two colors are not final, yet initStatic copies them into the overcast gradient only
     * on its first call, so later assignments never reach the cached list.
     */
    public static int TOP_OVERCAST_COLOR = 0xACC3D6;
    public static int BOTTOM_OVERCAST_COLOR = 0x9DAAB2;
    public static final int OVERCAST_BACKGROUND = BOTTOM_OVERCAST_COLOR;
    public static final int OVERCAST_FOREGROUND = 0xe0e0e0;
    public static final int DARK_OVERCAST_BACKGROUND = 0x4A5A65;
    public static final int DARK_OVERCAST_FOREGROUND = 0x7F96A4;
    public static float DEFAULT_WIDTH = 1024;
    public static float DEFAULT_SUN_DIAMETER = 60;
    public static float DEFAULT_MOON_DIAMETER = 40;

    private static ArrayList<GradientPoint> OVERCAST_GRADIENT = null;

    public static ArrayList<GradientPoint> getOvercastGradient() {
        initStatic();
        return OVERCAST_GRADIENT;
    }

    /**
     * Lazily builds the shared two-point overcast gradient, with the top color at ratio 0 and the
     * bottom color at 255; getOvercastGradient hands the same list to every caller.
     */
    private static ArrayList<GradientPoint> initStatic() {
        if (OVERCAST_GRADIENT == null) {
            ArrayList<GradientPoint> gradient = new ArrayList<GradientPoint>();
            gradient.add(new GradientPoint(TOP_OVERCAST_COLOR, 0));
            gradient.add(new GradientPoint(BOTTOM_OVERCAST_COLOR, 255));
            OVERCAST_GRADIENT = gradient;
        }
        return OVERCAST_GRADIENT;
    }

    /**
     * Fades the cover in over about the first degree of elevation: 0.045529 * e^(3.2894e - 0.2)
     * gives about 0.037 at 0 degrees and about 0.9999 at 1 degree, and the clamp to 0..1 makes
     * higher elevations give 1.
     */
    public static float getSunCoverAlpha(float elevation) {
        float a = (float)Math.exp(3.2894 * elevation - 0.2) * 0.045529f;
        a = Math.max(0, a);
        a = Math.min(1, a);
        return a;
    }

    private static float DEFAULT_VERTICAL_ANGLE = 40;
    /**
     * Sun altitude in degrees below which isSunObserved reports false.
     */
    private static float SUN_INVISIBLE_ELEVATION = -2;
    /**
     * Runs when myValidateAction fires after requestDelta deferred it, and does nothing when no
     * delta is pending. The delta is cleared before dispatch, so a listener that changes the model
     * again starts a fresh delta instead of editing the one being sent.
     */
    private Runnable validate = new Runnable() {
        @Override
        public void run() {
            if (myDelta == null) return;
            var event = new ValueEvent("change", myDelta);
            myDelta = null;
            onChange.dispatch(event);
        }
    };

    /**
     * Folds each stage change into the pending sky delta. The cached gradient is dropped when the
     * change covers everything, astro data, weather or air; weather and air also flag mist. The
     * noon sun elevation is recomputed when the stage or moment change covers everything, the day
     * changed, or the location was replaced or fully changed.
     */
    private EventListener onStageModelChange = new EventListener() {

        @Override
        public void onEvent(Event event) {
            var stageDelta = (YoStageModelDelta) ((ValueEvent) event).value;
            SkyModelDelta skyDelta = requestDelta();
            skyDelta.stageDelta = stageDelta;
            if (!stageDelta.all) {
                if (stageDelta.momentModelDelta != null) {
                    if (stageDelta.momentModelDelta.astro) {
                        myGradient = null;
                    }
                }
            } else {
                myGradient = null;
            }

            if (stageDelta.weather || stageDelta.air) {
                skyDelta.mist = true;
                myGradient = null;
            }

            if (stageDelta.all) {
                updateMaxSunElevation();
            } else if (stageDelta.momentModelDelta != null && stageDelta.momentModelDelta.all) {
                updateMaxSunElevation();
            } else if (stageDelta.day) {
                updateMaxSunElevation();

            } else {
                MomentModelDelta momentDelta = stageDelta.momentModelDelta;
                // A change without a moment or location delta still keeps the stage delta recorded
                // above.
                if (momentDelta == null) return;
                LocationDelta locationDelta = momentDelta.location;
                if (locationDelta == null) return;
                if (locationDelta.all || locationDelta.switched) {
                    updateMaxSunElevation();
                }
            }
        }

    };


    public YoStageModel stageModel;

    public MomentModel momentModel;

    public Signal onChange;

    public boolean useHackScreenGap = true;

    private ColorAlpha myTempAlphaColor = new ColorAlpha();

    private float myX = 0;

    private float myY = 0;

    private float myWidth = 400;

    private float myHeight = 400;

    /**
     * Width in sky units over which the 360 degrees of sun azimuth are spread, centered in the
     * layer; NaN means the full layer width.
     */
    private float mySunAzimuthWidth = Float.NaN;

    private float myDistance = Float.NaN;

    private float myScale = 1;

    private DeferredFunction myValidateAction;

    /**
     * Degrees of screen elevation that span the usable sky height; the sun range follows the noon
     * elevation, while the moon range is set to 20 in the constructor.
     */
    private float mySunVerticalAngleRange;

    private float myMoonVerticalAngleRange;

    private double myMaxSunElevation = 0;

    private float myMinimalOvercastSheetLight = 0;

    /**
     * Top of the visible screen in stage pixels; divided by myScale it becomes sky units for the
     * sun and moon height limits.
     */
    private float myScreenTopY = 0;

    private SunLevelToSkyGradientInterpolator mySunLevelToSkyGradientInterpolator = new SunLevelToSkyGradientInterpolator();
    private SkyModelDelta myDelta;
    private ArrayList<GradientPoint> myGradient;
    private boolean myIsSunVisible = true;
    private boolean myIsMoonVisible = true;
    private boolean myIsCloudsVisible = true;
    private int myOvercastForeground = OVERCAST_FOREGROUND;
    private int myOvercastBackground = OVERCAST_BACKGROUND;
    private SkyMistCover myMistCover;

    public String name;

    /**
     * When set, used as the moon position instead of the astronomical one
     */
    public Point2 screenshotMoonPoint;

    /**
     * Reads the moment model from the stage, sizes the sun range from the noon elevation of the
     * current day, and only then subscribes to stage changes.
     */
    public SkyModel(YoStageModel stageModel) {
        this.stageModel = stageModel;
        momentModel = stageModel.momentModel;
        onChange = new Signal();
        myValidateAction = new DeferredFunction(validate, "SkyModel.validate()");
        mySunVerticalAngleRange = DEFAULT_VERTICAL_ANGLE;
        myMoonVerticalAngleRange = 20;
        myMistCover = new SkyMistCover(this);
        updateMaxSunElevation();
        stageModel.onChange.add(onStageModelChange);
    }

    /**
     * Adapts (converts) astronomical elevation of a planet to its position on the screen.
     * Elevations above three quarters of the vertical angle range are compressed,
     * so that 90 degrees lands at the top of the range.
     */
    private double adaptPlanetElevationForScreen(double elevation, float verticalAngleRange) {
        double maxAngle = 90E0;
        // Values above 90 are logged and clamped before compression.
        if (elevation > maxAngle) {
            AppLog.error("elevation > 90, value=" + elevation);
            elevation = maxAngle;
        }

        // With a 40 degree range the threshold is 30 and the extra is 10, so elevations up to 30
        // pass unchanged. 60 degrees maps to 30 + 10 * 30 / 60 = 35, and 90 maps to 40, the top of
        // the range.
        float borderThreshold = 3 * verticalAngleRange / 4;
        float adj = (1 * verticalAngleRange / 4);
        if (elevation > borderThreshold) {
            elevation = borderThreshold + adj * (elevation - borderThreshold) / (90 - borderThreshold);
        }
        return elevation;
    }

    /**
     * Maps moon azimuth linearly onto the layer width; at latitudes of 0 or below, the azimuth is
     * turned by 180 degrees first. With width 1024 and azimuth 90 this gives 256 in the north and
     * 768 in the south.
     */
    private float getMoonXForAsimuth(double asimuth) {
        if (momentModel.location.getInfo() == null) {
            AppLog.error("getMoonXForAsimuth(), Location.info missing");
            return Float.NaN;
        }
        boolean isNorthHemisphere = momentModel.location.getInfo().getEarthPosition().getLatitude() > 0;
        if (isNorthHemisphere) return (float) (myWidth * asimuth / 360);
        asimuth = (asimuth + 180) % 360;
        return (float) (myWidth * asimuth / 360);
    }


    /**
     * Works like the moon mapping, but the 360 degrees fill mySunAzimuthWidth centered in the
     * layer. Width 1024, azimuth width 512 and azimuth 180 give 256 + 0.5 * 512 = 512. Returns NaN
     * when the width or location info is missing.
     */
    private float getSunXForAsimuth(float asimuth) {
        if (Float.isNaN(myWidth)) {
            AppLog.error("getSunXForAsimuth(), getWidth() is undefined");
            return Float.NaN;
        }
        if (momentModel.location.getInfo() == null) {
            AppLog.error("getSunXForAsimuth(), Location.info missing");
            return Float.NaN;
        }
        boolean isNorthHemisphere = momentModel.location.getInfo().getEarthPosition().getLatitude() > 0;
        if (!isNorthHemisphere) asimuth = (asimuth + 180) % 360;

        float x = asimuth / 360;
        float width = myWidth;
        if (!Float.isNaN(mySunAzimuthWidth)) {
            width = mySunAzimuthWidth;
        }
        return (myWidth - width) / 2 + width * x;
    }

    /**
     * Takes the raw altitude and compresses it with the sun range. The usable height runs from the
     * bottom up to the screen top, but is never less than two default sun diameters (120). Height
     * 400, screen top 0, range 40: altitude 20 stays 20 and gives y = 400 - 20 / 40 * 400 = 200.
     */
    private float sunElevationToY(double elevation) {
        float screenTop = myScreenTopY / getScale();
        double maxSheight = Math.max(DEFAULT_SUN_DIAMETER * 2, myHeight - screenTop);
        double screenElevation = adaptPlanetElevationForScreen(elevation, mySunVerticalAngleRange);
        return myHeight - (float) (screenElevation / mySunVerticalAngleRange * maxSheight);
    }

    /**
     * Dispatches any pending delta now instead of waiting for the deferred run.
     */
    public void apply() {
        myValidateAction.runNow();
    }

    /**
     * Sky gradient color behind the moon's current position.
     */
    public int createMoonDarkColor() {
        return getSkyColorForY(moonElevationToY(getMoonScreenElevation()));
    }

    public void dispose() {
        // Detaches from the stage model, so the listener stops writing into deltas.
        stageModel.onChange.removeListener(onStageModelChange);
        myMistCover.dispose();
    }

    /**
     * The ratio must lie in 0..255. The loop finds the first point whose ratio is at least the
     * requested one and interpolates from the point before it; with points at 0 and 255, ratio 51
     * blends 0.2 of the way. At or below the first point, that point's color is returned; past the
     * last point, -1 is returned.
     */
    public int findGradientColorForRatio(int ratio) {
        if (ratio < 0 || ratio > 255) {
            throw new RuntimeException("ratio is out of range, ratio=" + ratio);
        }

        ArrayList<GradientPoint> gradient = getGradient();
        // throws on an empty gradient
        gradient.get(0);
        GradientPoint a = null;
        GradientPoint b = null;
        int n = gradient.size();
        for (int i = 0; i < n; i++) {
            b = gradient.get(i);
            if (ratio <= b.ratio) {
                if (a == null) return b.color;
                float dist = b.ratio - a.ratio;
                return ColorUtil.interpolate(a.color, b.color, (ratio - a.ratio) / dist);
            }
            a = b;
        }

        return -1;
    }

    /**
     * Built once per invalidation from a copy of the sky gradient for the current sun altitude.
     * Each point is then recolored in place toward the mist color, using the mist alpha at that
     * point's own ratio. Only the stage-change listener clears this cache.
     */
    public ArrayList<GradientPoint> getGradient() {
        if (myGradient != null) return myGradient;

        double sunElevation = momentModel.astro.sunMoonState.sunCoord.altitude;
        myGradient = (ArrayList) mySunLevelToSkyGradientInterpolator.getCopy((float) sunElevation);

        ArrayList<GradientPoint> alphaGradient = myMistCover.getAlphaGradient();
        if (alphaGradient != null) {
            for (GradientPoint gp : myGradient) {
                GradientUtil.getLinearAlphaColor(alphaGradient, gp.ratio, myTempAlphaColor);
                gp.color = ColorUtil.interpolate(gp.color, myTempAlphaColor.color, myTempAlphaColor.alpha);
            }
        }

        return myGradient;
    }

    public float getHeight() {
        return myHeight;
    }

    public float getMinimalOvercastSheetLight() {
        return myMinimalOvercastSheetLight;
    }

    public SkyMistCover getMistCover() {
        return myMistCover;
    }

    /**
     * Diameter is keyed on the moon's compressed screen elevation, not on its raw altitude.
     */
    public float getMoonDiameter() {
        double elevation = getMoonScreenElevation();
        return (Float) MoonDiameterInterpolator.instance.get((float) elevation);
    }

    /**
     * Calculates moon position inside the sky layer for the current moon position
     */
    public Point2 getMoonPointInsideSky(Point2 result) {
        // A screenshot point overrides the astronomy and is returned unscaled.
        if (screenshotMoonPoint != null) {
            result.x = screenshotMoonPoint.x;
            result.y = screenshotMoonPoint.y;
            return result;
        }

        HorizontalCoord moonCrd = momentModel.astro.sunMoonState.moonCoord;
        // With no moon coordinate this returns null and leaves result untouched.
        if (moonCrd == null) return null;
        double asim = moonCrd.azimuth;
        float elevation = getMoonScreenElevation();
        result.x = getMoonXForAsimuth(asim);
        result.y = moonElevationToY(elevation);
        return result;
    }

    /**
     * Multiplying sky coordinates by myScale gives stage coordinates.
     */
    public Point2 getMoonPointInsideStage(Point2 result) {
        getMoonPointInsideSky(result);
        result.x = result.x * myScale;
        result.y = result.y * myScale;
        return result;
    }

    /**
     * Moon altitude compressed with the 20 degree moon range; moonElevationToY expects this value
     * and does not compress it again.
     */
    public float getMoonScreenElevation() {
        return (float) adaptPlanetElevationForScreen(momentModel.astro.sunMoonState.moonCoord.altitude, myMoonVerticalAngleRange);
    }

    public int getOvercastBackground() {
        return myOvercastBackground;
    }

    public int getOvercastForeground() {
        return myOvercastForeground;
    }

    public float getScale() {
        return myScale;
    }

    /**
     * Maps y over the layer height to a gradient ratio in 0..255 and clamps rows outside it, so y
     * = height / 2 gives 127.5. A zero height or a null lookup gives white.
     */
    public int getSkyColorForY(float y) {
        if (myHeight == 0) return 0xffffff;
        float n = y / myHeight;
        if (n < 0)
            n = 0;
        else if (n > 1) n = 1;
        n = n * 255;
        ColorAlpha c = GradientUtil.getLinearAlphaColor(getGradient(), n, myTempAlphaColor);
        if (c == null) {
            AppLog.error("alphaColor is null");
            return 0xffffff;
        }
        return c.color;
    }

    /**
     * Color and diameter are keyed on the raw sun altitude in degrees, since getSunScreenElevation
     * does not compress it.
     */
    public int getSunColor() {
        float y = getSunScreenElevation();
        return (Integer) SunColorInterpolator.instance.get(y);
    }


    public float getSunDiameter() {
        float y = getSunScreenElevation();
        return (Float) SunDiameterInterpolator.instance.get(y);
    }

    /**
     * Calculates sun position inside the sky layer for the current sun position
     */
    public Point2 getSunPointInsideSky(Point2 result) {
        // Unlike the moon, the sun needs both a width and a sun coordinate; if either is missing,
        // the method logs and returns null.
        if (Float.isNaN(myWidth)) {
            AppLog.error("getSunLocation(), this.width instanceof NaN");
            return null;
        }

        HorizontalCoord sunCrd = momentModel.astro.sunMoonState.sunCoord;
        if (sunCrd == null) {
            AppLog.error("SkyModel.get-sunPoint(), sunp missing");
            return null;
        }
        double asim = sunCrd.azimuth;
        // This is the raw altitude; sunElevationToY applies the compression.
        double elevation = getSunScreenElevation();

        result.x = getSunXForAsimuth((float) asim);
        result.y = sunElevationToY(elevation);
        return result;
    }

    public Point2 getSunPointInsideStage(Point2 result) {
        getSunPointInsideSky(result);
        result.x = result.x * myScale;
        result.y = result.y * myScale;
        return result;
    }

    /**
     * Unlike the moon variant, this value is not adapted to the screen.
     */
    public float getSunScreenElevation() {
        return (float) momentModel.astro.sunMoonState.sunCoord.altitude;
    }

    public float getWidth() {
        return myWidth;
    }

    public float getX() {
        return myX;
    }

    public float getY() {
        return myY;
    }

    /**
     * Flags the mist as changed in the pending delta, which also schedules a dispatch.
     */
    void invalidateMist() {
        SkyModelDelta delta = requestDelta();
        delta.mist = true;
    }

    public boolean isCloudsVisible() {
        return myIsCloudsVisible;
    }

    public boolean isCoveredWithClouds() {
        // True only once the overcast transition phase is exactly 1.
        return momentModel.weather.sky.getOvercastTransitionPhase() == 1.0f;
    }

    public boolean isMoonVisible() {
        return myIsMoonVisible;
    }

    /**
     * The sun counts as observed when the sky is not fully overcast and the sun's altitude is at
     * least -2 degrees.
     */
    public boolean isSunObserved() {
        if (isCoveredWithClouds()) return false;
        float y = getSunScreenElevation();
        boolean result = y >= SUN_INVISIBLE_ELEVATION;
        return result;
    }

    public boolean isSunVisible() {
        return myIsSunVisible;
    }

    /**
     * Unlike sunElevationToY, the limit sits half a default sun diameter (30) below the screen
     * top, and no compression is applied. Height 400, screen top 0: the usable height is max(120,
     * 370) = 370, so elevation 10 with range 20 gives y = 400 - 185 = 215.
     */
    public float moonElevationToY(double elevation) {
        float borderThreshold = myScreenTopY / getScale();
        borderThreshold = borderThreshold + (DEFAULT_SUN_DIAMETER / 2);
        double maxSheight = Math.max(DEFAULT_SUN_DIAMETER * 2, myHeight - borderThreshold);
        float y = myHeight - (float) (elevation / myMoonVerticalAngleRange * maxSheight);
        return y;
    }

    /**
     * Setters that raise a change come through here. The same delta object collects flags until
     * validate sends it, so several changes before then produce one event.
     */
    public SkyModelDelta requestDelta() {

        if (myDelta == null) myDelta = new SkyModelDelta();
        myValidateAction.defer();
        return myDelta;
    }

    /**
     * Like the other setters, this returns early on an unchanged value, so no delta is requested
     * then.
     */
    public void setCloudsVisible(boolean value) {
        if (myIsCloudsVisible == value) return;
        myIsCloudsVisible = value;
        SkyModelDelta delta = requestDelta();
        delta.all = true;
    }

    public void setLocation(float x, float y) {
        if (myX == x && myY == y) return;
        myX = x;
        myY = y;
        SkyModelDelta delta = requestDelta();
        delta.location = true;
    }

    public void setMinimalOvercastSheetLight(float value) {
        if (myMinimalOvercastSheetLight == value) return;
        myMinimalOvercastSheetLight = value;
        SkyModelDelta delta = requestDelta();
        delta.all = true;
    }

    public void setMoonVisible(boolean value) {
        if (myIsMoonVisible == value) return;
        myIsMoonVisible = value;
        SkyModelDelta delta = requestDelta();
        delta.all = true;
    }

    public void setOvercastBackground(int value) {
        if (myOvercastBackground == value) return;
        myOvercastBackground = value;
        SkyModelDelta delta = requestDelta();
        delta.all = true;

    }

    public void setOvercastForeground(int value) {
        if (myOvercastForeground == value) return;
        myOvercastForeground = value;
        SkyModelDelta delta = requestDelta();
        delta.all = true;

    }

    public void setScale(float value) {
        if (myScale == value) return;
        myScale = value;
        SkyModelDelta delta = requestDelta();
        delta.size = true;
    }

    public void setScreenTopY(float value) {
        if (myScreenTopY == value) return;
        myScreenTopY = value;
        SkyModelDelta delta = requestDelta();
        delta.size = true;
    }

    /**
     * Width must be positive and not NaN; height is checked only when assertions are enabled. A
     * real change marks size and invalidates the mist cover.
     */
    public void setSize(float width, float height) {
        if (Float.isNaN(width) || width <= 0) {
            AppLog.logAnalyticsAssert("SkyModel.setSize(), unexpected width", "width=" + width);
            return;
        }
        if (AppLog.assertionsEnabled) {
            if (Float.isNaN(height) || height <= 0) {
                AppLog.logAnalyticsAssert("SkyModel.setSize(), unexpected height", "height=" + height);
                return;
            }
        }
        if (myWidth == width && myHeight == height) return;
        myWidth = width;
        myHeight = height;
        SkyModelDelta delta = requestDelta();
        delta.size = true;
        myMistCover.invalidate();
    }

    /**
     * No delta is requested here; the value is read on the next sun position query.
     */
    public void setSunAzimuthWidth(float value) {
        if (mySunAzimuthWidth == value) return;
        mySunAzimuthWidth = value;
    }

    /**
     * Values outside 1..90 are logged and ignored, and no delta is requested.
     */
    public void setSunVerticalAngleRange(float value) {
        if (value < 1 || value > 90) {
            AppLog.error("ClassicSkyPart, setSunVerticalAngleRange(), the angle is invalid, angle=" + value);
            return;
        }

        mySunVerticalAngleRange = value;
    }

    public void setSunVisible(boolean value) {
        if (myIsSunVisible == value) return;
        myIsSunVisible = value;
        SkyModelDelta delta = requestDelta();
        delta.all = true;
    }

    /**
     * Computes the sun altitude at hour 12 of the moment's local day, converted to GMT for the
     * tracker, and uses it as the sun range with a floor of 10. A noon altitude of 5, or one below
     * zero, gives 10; one of 60 gives 60. With no location info the range is left as it was.
     */
    private void updateMaxSunElevation() {
        Location location = stageModel.getLocation();
        SunMoonTracker sunMoonStateComputer = location.requestSunMoonStateComputer();
        Moment moment = momentModel.moment;
        long time = moment.getLocalTimeMs();
        Calendar c = CalendarUtil.createCalendar();
        c.setTimeInMillis(time);
        // Only the hour is set; minutes and seconds keep the moment's values.
        c.set(Calendar.HOUR_OF_DAY, 12);
        time = c.getTimeInMillis();
        sunMoonStateComputer.setTime(TimeUtil.localToGmt(time, moment.getTimeZone()));
        LocationInfo locationInfo = location.getInfo();
        if (locationInfo == null) return;
        myMaxSunElevation = sunMoonStateComputer.sunHorizontalAt(locationInfo.getEarthPosition()).altitude;
        double v = myMaxSunElevation < 10 ? 10 : myMaxSunElevation;
        setSunVerticalAngleRange((float) v);
    }

}
