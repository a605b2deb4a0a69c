/*
 * Decides how many windows of a building are lit and writes that count to its BuildingWindowSheet.
 * setMoment hooks the moment's change event and calls reflectMoment. On a new local day,
 * reflectMoment stores the date and weekday and builds a civil-twilight RiseSetCalculator, then
 * runs updateRooms and scheduleTick. updateRooms multiplies a darkness factor from twilight times
 * by an awake factor from average wake and sleep hours. Meanwhile one timer shifts the lit pattern
 * at random intervals, a minute timer re-reads the moment, and each render tick recomputes the
 * count while the building is on stage.
 */
package yo.lib.yogl.effects.building.lights;

import app.runtime.AppLog;
import astro.RiseSetCalculator;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.LocationConstants;
import yo.lib.model.location.LocationInfo;

public class BuildingLights extends DisplayContainer {

    private static final boolean DEBUG_ON = false;
	public static final int TYPE_DWELLING = 1;
	public static final int TYPE_BUSINESS = 2;

	protected static final float TIME_AVERAGE_SLEEP = 22.5f;
	protected static final float TIME_AVERAGE_WAKE = 8f;
	
	protected static final float OFF_BUSINESS_WORKDAY_P = 0f;
	protected static final float OFF_BUSINESS_WEEKEND_P = 0.9f;
	protected static final float OFF_DWELLING_P = 0.2f;
	protected static final float DWELLING_VACANT_PERCENT = 0.2f;
    protected static final float SLEEP_WAKE_RADIUS = 2f;

	private EventListener onStaticRenderTick = new EventListener() {

		@Override
		public void onEvent(Event e) {
			updateRooms();
		}

	};
	/**
	 * TYPE_DWELLING caps the awake factor at 0.4, and TYPE_BUSINESS changes the default wake and
	 * sleep hours.
	 */
	public int type;

    protected Moment myMoment;
	
    private float myDay;
    private boolean myIsPlay;
    protected RiseSetCalculator myCivilianRiseSet;
    /**
     * While NaN, the wake and sleep hours come from the type defaults in getTimeAverageWake and
     * getTimeAverageSleep; any set value is used as is.
     */
    public float myTimeAverageSleep;
    public float myTimeAverageWake;
    protected float mySleepWakeRadius;
    protected float myLightSwitchPercent;
    protected float myOffP;
    protected float myVacantP;
    private LocationInfo myLocationInfo;
    /**
     * Zero means no day seen yet; reflectMoment compares its day number with the moment's to
     * detect a day change.
     */
    protected long myDate;

    private EventListener onMomentChange = new EventListener() {

        @Override
        public void onEvent(Event e) {
        	onMomentChange();
        }
    };

    /**
     * Recomputes only when the moment reports a change, then moves the lit pattern by one window
     * and picks the next delay, so the timer keeps rescheduling itself.
     */
    private EventListener tickUpdate = new EventListener() {

        @Override
        public void onEvent(Event e) {
            if (myMoment == null) return;
            if (myMoment.isChanged()) {
                updateRooms();
            }
            switchLights(1);
            scheduleTick();
        }};

        private EventListener tickLive = new EventListener() {

            @Override
            public void onEvent(Event e) {
            	reflectMoment();
            }};
    
    public BuildingWindowSheet windowSheet;

    private Timer myTimer;

    private Timer myLiveTimer;

    public BuildingLights(int windowCount) {
        super();
        type = TYPE_DWELLING;
        myDay = Float.NaN;
        myIsPlay = false;
        myTimeAverageSleep = Float.NaN;
        myTimeAverageWake = Float.NaN;
        mySleepWakeRadius = SLEEP_WAKE_RADIUS;
        myLightSwitchPercent = 0.1f;
        myOffP = OFF_DWELLING_P;
        myVacantP = 0f;
        myLocationInfo = LocationConstants.OXFORD_INFO;
        myDate = 0;
        windowSheet = new BuildingWindowSheet(windowCount);
        addChild(windowSheet);
        myTimer = new Timer(1000,1);
        myTimer.dispatcher.addListener(tickUpdate);
        myLiveTimer = new Timer(60*1000,1);
        myLiveTimer.dispatcher.addListener(tickLive);
    }

    private boolean isWeekendTomorrow() {
        return myDay == 6 || myDay == 7;
    }

    private void onMomentChange() {
        reflectMoment();
    }

    private void reflectMoment() {
    	long time = myMoment.getLocalTimeMs();
    	// A zero local time is treated as missing and reported, and the state is left untouched.
    	if (time == 0) {
    		AppLog.analyticsAssert("date is null");
    		return;
    	}
        // The rise/set calculation and the weekday are rebuilt only when the local day changes.
        if (TimeUtil.dayNumberOf(myDate) != TimeUtil.dayNumberOf(time)) {
            myDate = time;
            myDay = TimeUtil.getDayOfWeek(time);
            updateCivilianRiseSet();
        }
        updateRooms();
        scheduleTick();
    }

    /**
     * Fewer lit rooms mean longer gaps. cr is 600000 ms, so with 20 lit rooms the delay is random
     * below 30000 ms. With none lit, or a delay that rounds to 0, it waits 300000 ms. The timer is
     * restarted only while playing.
     */
    private void scheduleTick() {
    	if (windowSheet == null) return;
        int n = windowSheet.roomLitCount;
        long cr = (long)(60 * 10 * 1000f);
        long delay = 0;
        if (n != 0) delay = (long)(Math.random() * (cr / n));
        if (delay == 0) delay = 5 * 60 * 1000;
        myTimer.setDelay(delay);
        myTimer.cancel();
        if (myIsPlay) myTimer.start();
    }

    private void switchLights(int steps) {
        if (windowSheet != null) {
            windowSheet.roomIndexOffset += steps;
        }
    }

    /**
     * Uses the stored myDate, so it runs after myDate or the location changes.
     */
    private void updateCivilianRiseSet() {
        myCivilianRiseSet = new RiseSetCalculator(myLocationInfo.getEarthPosition(), myDate, myLocationInfo.getTimeZone(), "civilianTwilight");
    }

    private void updateRooms() {
        if (windowSheet == null) return;
        // Throws until a RiseSetCalculator exists, which reflectMoment builds on a new day and
        // setLocationInfo builds directly. Because the render tick also lands here, one of them
        // must run before the building reaches the stage; getRealHour also needs myMoment.
        if (myCivilianRiseSet == null) {
        	throw new RuntimeException("myCivilianRiseSet is null, locationInfo="+ myLocationInfo.toString() + ", myDate=" + myDate);
        }
        float sunSet = (float) myCivilianRiseSet.getSetTime();
        float sunRise = (float) myCivilianRiseSet.getRiseTime();
        float radius = getRiseSetRadius();
        // The sun factor is 1 through the night and ramps at dusk and dawn; the awake factor is 1
        // between wake and sleep. For a 50-window dwelling at 23:00 with set 19.5 and rise 6.5,
        // the sun factor is 1 and the awake factor is 0.375, giving round(50 × 0.375) = 19 lit
        // windows.
        float sunShineAmount = computeLightPercent(getRealHour(), sunSet, sunRise, radius);
        float moonShineAmount = computeLightPercent(getRealHour(), getTimeAverageWake(), getTimeAverageSleep(), SLEEP_WAKE_RADIUS);
        int roomLit;
        if (type == TYPE_DWELLING) {
            moonShineAmount = Math.min(0.4f, moonShineAmount);
        }
        // The 0.1 floor keeps some windows lit even in deep sleep hours; 50 windows still give 5.
        moonShineAmount = Math.max(0.1f, moonShineAmount);
        roomLit = Math.round(windowSheet.getWindowCount() * (sunShineAmount * moonShineAmount));
        windowSheet.roomLitCount = roomLit;
    }

    private void validateTimer() {
        // Both timers simply follow the play flag.
        myTimer.setRunning(myIsPlay);
        myLiveTimer.setRunning(myIsPlay);
    }

    @Override
    protected void doBeforeChildrenDispose() {
        DisplayObject wrapper = windowSheet;
        if (wrapper != null) {
        	wrapper.dispose();
        	// Nulling the sheet makes later scheduleTick, switchLights and updateRooms calls
        	// return early.
        	windowSheet = null;
        }
    }

    @Override
    protected void doDispose() {
    	if (myMoment != null) {
    		// Detaching the listeners stops a disposed object from receiving moment or timer
    		// events.
    		myMoment.onChange.removeListener(onMomentChange);
    		myMoment = null;
    	}
    	myTimer.stop();
    	myTimer.dispatcher.removeListener(tickUpdate);
    	myTimer = null;
    	myLiveTimer.stop();
    	myLiveTimer.dispatcher.removeListener(tickLive);
    	myLiveTimer = null;
    }

    @Override
    protected void doStageAdded() {
        // While the building is on stage, updateRooms runs on every render frame.
        stage.renderTick.dispatcher.addListener(onStaticRenderTick);
    }

    @Override
    protected void doStageRemoved() {
        stage.renderTick.dispatcher.removeListener(onStaticRenderTick);
    }

    public boolean getPlay() {
    	return myIsPlay;
    }
    
    protected float getRealHour() {
        return TimeUtil.getHour(myMoment.getLocalTimeMs());
    }

    protected float getTimeAverageSleep() {
        if (!Float.isNaN(myTimeAverageSleep)) return myTimeAverageSleep;

        float time = TIME_AVERAGE_SLEEP;
        if (isWeekendTomorrow()) {
        }
        // Business defaults are 9 to 18, or 11 to 17 when myDay is 1.
        if (type == TYPE_BUSINESS) {
        	time = 18;
        	if (myDay == 1) time = 17;
        }
        return time;
    }

    protected float getTimeAverageWake() {
        if (!Float.isNaN(myTimeAverageWake)) return myTimeAverageWake;

        float time = TIME_AVERAGE_WAKE;
        if (isWeekendTomorrow()) {
        }
        if (type == TYPE_BUSINESS) {
        	time = 9;
        	if (myDay == 1) time = 11;
        }
        return time;
    }
    protected boolean isWeekend() {
        return myDay == 7 || myDay == 1;
    }

    public void setLocationInfo(LocationInfo value) {
        // Locations are compared by getId. A new location rebuilds rise/set with the stored date
        // and recounts the lit rooms.
        if (myLocationInfo.getId() == value.getId()) return;
        myLocationInfo = value;
        updateCivilianRiseSet();
        updateRooms();
    }

    /**
     * Attaching runs reflectMoment immediately; value must be non-null.
     */
    public void setMoment(Moment value) {
    	if (myMoment == value) return;
    	if (myMoment != null) {
    		myMoment.onChange.removeListener(onMomentChange);
    	}
    	myMoment = value;
        myMoment.onChange.addListener(onMomentChange);
        onMomentChange();
    }

    public void setPlay(boolean value) {
    	if (myIsPlay == value) return;
        myIsPlay = value;
        validateTimer();
    }

    public void updateAirColorTransform(float[] value) {
    	BuildingWindowSheet wrapper = windowSheet;
        if (wrapper == null) return;
        wrapper.updateAirColorTransform(value);
    }
    
    /**
     * Widens [start, end] by the radius on both sides and unwraps across midnight by adding 24.
     * The amount ramps 0→1 over 2 × radius hours after the widened start and 1→0 over 2 × radius
     * hours before the widened end; it is 1 between the ramps and 0 outside. With set 19.5, rise
     * 6.5 and radius 1.8333, the window is 17.667..32.333, so at 18:00 the amount is 0.333 / 3.667
     * ≈ 0.09.
     */
    private float computeLightPercent(float current, float start, float end, float rangeAroundStartAndEnd) {
        start -= rangeAroundStartAndEnd;
        end += rangeAroundStartAndEnd;
        if (start < 0) start += 24;
        if (end < start) end += 24;
        if (current < start) current += 24;

        float amount = 0;
        if (start < current && current < end) {
            float from = end - current;
            float r2 = rangeAroundStartAndEnd * 2;
            if (from < r2) {
                float x = (from * 1);
                amount = x / r2;
            } else {
                from = current - start;
                if (from < r2) {
                    float x = (from * 1);
                    amount = x / r2;
                } else {
                    amount = 1;
                }
            }
        }
        return amount;
    }

    protected float getRiseSetRadius() {
        // 1.8333333 hours is 1 h 50 min of padding on each side of the twilight times.
        return 1.8333333f;
    }

}
