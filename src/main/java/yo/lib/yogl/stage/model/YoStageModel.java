package yo.lib.yogl.stage.model;

import app.color.ColorUtil;
import app.color.Hsl;
import app.color.HslConverter;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.audio.SoundManager;
import app.thread.DeferredFunction;

import rs.lib.time.Moment;
import rs.lib.time.Ticker;

import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentAstro;
import yo.lib.model.location.moment.MomentDay;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.effects.eggHunt.EggHuntModel;
import yo.lib.yogl.stage.landscape.monitors.NewYearMonitor;
import yo.lib.yogl.stage.sky.model.SkyModel;

// the easiest way to render stage is to just recreate all objects when moment changes
// but this will cost memory and performance
// good way to avoid all that, especially on android, is to have delta model
// YoSTageModelDelta part of YostageModel provides set of boolean properties showing what have to be rebuilt
public class YoStageModel {

	public static float DEFAULT_VIEW_ANGLE = 180;

	public String name;
	public MomentModel momentModel;
	public SoundManager soundManager;
	public String clipDir = "clip";
	/**
	 * Role to be applied to all objects created during model construction.
	 */
	public int appRole = 0;

    private boolean myIsPlay;


	//TODO: move he following to MomentModel
	public Moment moment;
	
	public Signal onChange;

	public Ticker ticker;

	public Signal onPlayChange;
	

	// code to move into other models started
    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            ValueEvent ve = (ValueEvent) e;
            onMomentModelChange(ve);
        }
    };

	public ThunderModel thunder;
	public AirModel air;
	public LightModel light;
	private ILandscapeModel myLandscapeModel;
	public NewYearMonitor newYearMonitor;
	public EggHuntModel eggHuntModel;

    // TODO: make mask and landscape cleaner

    //code to move into other models finished

	private DeferredFunction myValidateAction;

	private Runnable validate = new Runnable() {

        @Override
        public void run() {
            // A deferred validate with no pending delta is logged and dropped, so onChange only
            // fires when something requested a delta since the last dispatch.
            if (myDelta == null) {
                AppLog.error("YoStageModel.validate(), myDelta instanceof null");
                return;
            }
            YoStageModelDelta delta = myDelta;
            delta.model = YoStageModel.this;
            // Clearing myDelta before dispatch means any requestDelta() made by a listener starts
            // a fresh delta and schedules another validate instead of mutating the one being
            // delivered.
            myDelta = null;
            ValueEvent e = new ValueEvent("change", delta);
            onChange.dispatch(e);
        }
        
    };

	private float myViewDirection = DEFAULT_VIEW_ANGLE;

    public long uin = 0;
	private static long ourUin;

	/**
	 * What the stage tells the app hosting it: launchSignal asks the host to open the main app.
	 */
	public static class ContextParams {
		public final Signal launchSignal = new Signal();
	}

	private final ContextParams myContextParams = new ContextParams();

	public ContextParams getContextParams() {
		return myContextParams;
	}

    private float computeWindSpeedSign() {
		MomentWeather weather = getWeather();
		// y aixs of horizon map in GL is directed from camera to the horizon (forward)
		// so y is plus 90 degrees, x is right +0 and left -180 and z is up +90.
		// yet wind direction to the left is +90 and vice versa, 
		// zero and 360 deegrees correspond to wind blown into camera (device).
		float windDelta = (weather.wind.direction.getValue() - myViewDirection + 360) % 360;
		
		// Example: wind 270, view 180 gives windDelta 90, sign -1; wind 90 gives windDelta 270,
		// sign +1. Exactly 180 counts as +1. The result is always 1 or -1.
		return (windDelta - 180 >= 0) ? 1 : -1;
    }
    

    //------------------------------------

    private static void fillVectorWithLightAndCover(float[] dest, int lightColor, int coverColor) {
        fillVectorWithLightAndCover(dest, lightColor, coverColor, 1f);
    }

    public YoStageModel(MomentModel momentModel, SoundManager soundManager) {
        // The counter is static and not synchronized, so uin is only unique when models are built
        // on one thread.
        ourUin++;
		uin = ourUin;
        ticker = new Ticker();
        this.momentModel = momentModel;
        this.soundManager = soundManager;
        moment = momentModel.moment;
        onChange = new Signal();
        onPlayChange = new Signal();

        //begin MomentModel domain
        momentModel.onChange.add(onMomentModelChange);
        thunder = new ThunderModel(this);
        air = new AirModel(this);
        light = new LightModel(this);
        myLandscapeModel = null;
        newYearMonitor = new NewYearMonitor(this);
        eggHuntModel = new EggHuntModel();

        //end MomentModel domain codes

        myValidateAction = new DeferredFunction(validate, "YoStageModel.validate()");

        // A full delta is pushed through onMomentModelChange so the first validate after
        // construction rebuilds everything.
        MomentModelDelta mmd = new MomentModelDelta();
        mmd.all = true;
		onMomentModelChange(new ValueEvent("change", mmd));
       
		// The sky model is created after that first change pass, so code reached from
		// onMomentModelChange must not rely on getSkyModel() yet.
		mySkyModel = new SkyModel(this);
        mySkyModel.useHackScreenGap = false;
	}

    private void onMomentModelChange(ValueEvent ev) {
    	// Without location info nothing is recomputed and no delta is requested.
    	if (momentModel.location.getInfo() == null) return;

		//TODO: remove below
        
        thunder.onMomentModelChange(null);

        // Overcast light is invalidated and the mist color updated before light and air handle the
        // change, keeping this order.
        light.invalidateOvercastSheetLight();

        air.updateMistColor();
        light.onMomentModelChange();
        air.onMomentModelChange();
        MomentModelDelta mmd = (MomentModelDelta) ev.value;
        YoStageModelDelta d = requestDelta();
        // An "all" flag is only ever set here, never cleared, so it survives later partial changes
        // merged into the same pending delta.
        if (mmd.all) {
	        d.all = true;
        }
        d.momentModelDelta = mmd;
        d.weather = mmd.weather;
        d.day = mmd.day;
    }

	public void apply() {
        momentModel.apply();
		// Applies the moment model first so its change events are merged into the pending delta,
		// then dispatches that delta at once instead of waiting for the deferred run.
		myValidateAction.runNow();
    }

	public void dispose() {
		newYearMonitor.dispose();
		newYearMonitor = null;

        // Called once; the nulled fields make a second dispose or any later apply fail.
        momentModel.onChange.removeListener(onMomentModelChange);
		thunder.dispose();
		air.dispose();
		light.dispose();

		myValidateAction.dispose();
		myValidateAction = null;
    	mySkyModel.dispose();
    	mySkyModel = null;

        //TODO: dispose landscapeDef, not environmentLandscapeModel
		myLandscapeModel = null;
        ticker.dispose();
		ticker = null;
	}


	public void findColorTransform(float[] dest, float y) {
		findColorTransform(dest, y, "ground");
	}

	public MomentAstro getAstro() {
		return momentModel.astro;
	}
	
	public MomentDay getDay() {
		return momentModel.day;
	}

	public ILandscapeModel getLandscapeModel() {
		return myLandscapeModel;
	}

	public Location getLocation() {
		return momentModel.location;
	}
	
	public SkyModel getSkyModel() {
		return mySkyModel;
	}

	public float getViewDirection() {
		return myViewDirection;
	}

	public MomentWeather getWeather() {
		return momentModel.weather;
	}

	/**
	 * Wind blows to right < 0 .. 180 > blows to left 
	 * @return wind velocity in camera plane, positive if blown to the right
	 */
	public float getWindSpeed2d() {
		MomentWeather weather = getWeather();
		
		float speed = weather.wind.speed.getValue();
		// A missing speed counts as calm.
		if (Float.isNaN(speed)) speed = 0;
		// y aixs of horizon map in GL is directed from camera to the horizon (forward)
		// so y is plus 90 degrees, x is right +0 and left -180 and z is up +90.
		// yet wind direction to the left is +90 and vice versa, 
		// zero and 360 deegrees correspond to wind blown into camera (device).
		float sign = computeWindSpeedSign();
		// computeWindSpeedSign only returns 1 or -1, so this branch never runs.
		if( Float.isNaN(sign)) {
			AppLog.error("wind sign instanceof missing");
			return speed;
		}
		return speed * sign;
	}

    public boolean haveFun() {
		return myIsFun;
	}

	public boolean isPlay() {
		return myIsPlay;
	}

	void onThunderChange() {
        air.updateMistColor();
        light.onThunderChange();
        air.onThunderChange();
    }

	private YoStageModelDelta myDelta = null;

	// TODO: separate persistent parameters from those what cause re-layout
	// move landscape model to env model, empty env model if no landscape associated
	public YoStageModelDelta requestDelta() {
		if (myDelta == null) {
			myDelta = new YoStageModelDelta();
		}
		myValidateAction.defer();
		return myDelta;
	}

    public void setAnimatePhotoLanscapes(boolean value) {
    	if( myIsAnimatePhotoLanscapes == value) return;
    	myIsAnimatePhotoLanscapes = value;
    	// The flag is only raised on a real change of value.
    	requestDelta().animatePhotoLandscapes = true; //TODO: implement
    }


	public void setFun(boolean value) {
		if(myIsFun == value) return;
		myIsFun = value;
		requestDelta().all = true;
	}


	public void setLandscapeModel(ILandscapeModel value) {
		if (myLandscapeModel == value) return;
        myLandscapeModel = value;
		requestDelta().all = true;
	}

	public static int MOON_LIGHT_COLOR = 0xdbd8a2;
	private boolean myIsAnimatePhotoLanscapes = true;
	private boolean myIsFun = true;
	private SkyModel mySkyModel;

	public void setPlay(boolean value) {
		boolean wasPlay = myIsPlay;
		if (wasPlay == value) return;
		myIsPlay = value;
        // The play signal goes out before ticker and thunder switch, so listeners reading them
        // still see the previous state.
        onPlayChange.dispatch(null);
        ticker.setPlay(value);
        thunder.setPlay(value);
	}

	public void setViewDirection(float value) {
		if (myViewDirection == value) return;
        myViewDirection = value;
		requestDelta().all = true;
	}

	public boolean toAnimatePhotoLanscapes() {
		return myIsAnimatePhotoLanscapes;
	}
	
	public String toString() {
		return super.toString() + ", name=" + name;
	}
	
    private static void fillVectorWithLightAndCover(float[] dest, int lightColor, int coverColor, float alpha) {

        // Cover alpha uses /256 here but the cover color below uses /255; for cover 0x80 alpha and
        // alpha 1, coverAlpha is 0.5 and light gets the remaining 0.5.
        float coverAlpha = ((coverColor >> 24) & 0xff)/ 256f * alpha;
        float lightAlpha = (1 - coverAlpha) * alpha;

        float lf = lightAlpha / 256f; //colors base 256: 0..255

        dest[0] = ((lightColor >> 16) & 0xff) * lf;
        dest[1] = ((lightColor >> 8) & 0xff) * lf;
        dest[2] = (lightColor & 0xff) * lf;
        // Slots 0-3 hold premultiplied light and alpha, slots 4-6 premultiplied cover with slot 7
        // always 0; dest needs at least 8 elements.
        dest[3] = alpha;

        lf = coverAlpha / 255f;
        dest[4] = ((coverColor >> 16) & 0xff) * lf;
        dest[5] = ((coverColor >> 8) & 0xff) * lf;
        dest[6] = (coverColor & 0xff) * lf;
        dest[7] = 0;

    }

    //--------------
  	// code to move into other models started

    public void findColorTransform(float[] dest, float y, String surfaceCode) {
        findColorTransform(dest, y, surfaceCode, 0xffffff);
    }


    private Hsl myTempHsl = new Hsl();
	public void findColorTransform(float[] dest, float y, String surfaceCode, int surfaceColor) {
        // The overcast phase is only used to blend snow reflection between reflected and plain
        // light.
        float phase = getWeather().sky.getOvercastTransitionPhase();


        boolean isFlash = thunder.isFlash();

        int coverColor = air.findDistanceAirCover(y);

		int lightColor;
        // During a flash the cover is pulled toward white by its own air alpha and its opacity
        // becomes the larger of air and flash alpha; the light is full white.
        if (isFlash) {
            float a = thunder.findFlashCoverAlpha();
            float airAlpha = ((coverColor >> 24) & 0xff) / 255f;

			coverColor =  ColorUtil.blendWithAlpha(0xffffff, airAlpha, coverColor & 0xffffff);
            coverColor =  ColorUtil.withAlpha(coverColor, Math.max(airAlpha, a));
			lightColor = 0xffffff;
        }
        else if ("light".equals(surfaceCode)) {
            lightColor = 0xffffff;
        } else {
            // White surfaces skip the multiply and take the ambient light directly.
            lightColor = surfaceColor == 0xffffff ? 
                    light.getAmbientLightColor() : ColorUtil.multiply(surfaceColor, light.getAmbientLightColor());
            if ("air_snow".equals(surfaceCode)) {
            	float rr = LightModel.AIR_SNOW_REFLECTION_RATIO;
            	// myTempHsl is reused to avoid allocation, so this method is not safe to call from
            	// several threads at once.
            	myTempHsl = HslConverter.rgbToHsl(lightColor, myTempHsl);
            	// Lightness is capped at 1 after scaling, and saturation removed so reflected air
            	// snow is grey.
            	myTempHsl.setLightness( Math.min(1f, myTempHsl.getLightness() * rr) );
            	myTempHsl.setSaturation(0f);
            	
            	lightColor = HslConverter.hslToRgb(myTempHsl);
            } else if ("snow".equals(surfaceCode)) {
            	myTempHsl = HslConverter.rgbToHsl(lightColor, myTempHsl);
            	myTempHsl.setLightness( Math.min(1f, myTempHsl.getLightness() * LightModel.DEFAULT_SNOW_REFLECTION_RATIO ) );
            	int rColor = HslConverter.hslToRgb(myTempHsl);
            	lightColor = ColorUtil.interpolate(rColor, lightColor, phase);
            }
        }
        fillVectorWithLightAndCover(dest, lightColor, coverColor);
    }




}
