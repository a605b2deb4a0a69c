/*
 * A walking town figure that places itself on streets, avenues or gates, raises an umbrella hand
 * in rain or hail while outside, and grows to double size after repeated taps. Weather reaches it
 * through doAdded and onStageModelChange, which both recompute the umbrella hand. Each tick
 * advances the body animation, eases the size phase, counts down the tap window and ticks the
 * optional hearts controller. Dispose and removal detach it from its current road, and
 * selectStreetLocation moves it between roads and the street life.
 */
package yo.lib.yogl.town.man;

import app.runtime.AppLog;
import app.runtime.event.ValueEvent;
import app.display.DisplayObject;
import app.display.TouchInputEvent;
import app.audio.SoundPoolPlayer;

import rs.lib.util.RandomUtils;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Precipitation;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.creature.Creature;
import yo.lib.yogl.town.creature.CreatureContext;
import yo.lib.yogl.town.street.Avenue;
import yo.lib.yogl.town.street.GateLocation;
import yo.lib.yogl.town.street.Road;
import yo.lib.yogl.town.street.Street;
import yo.lib.yogl.town.street.StreetLocation;

public class Man extends Creature {
    public final static float SYMBOL_SCALE = 0.35f;

    private ManHeartsController myHeartsController;

	protected static int NO = 0;

	public Man(CreatureContext context) {
		super(context);

        // Names come from a shared counter that is incremented afterwards, so the first man is
        // "man-0", the next "man-1".
        name = "man-" + ourNameCounter;
        ourNameCounter++;
        autoDisposeOnExit = true;
	}

    @Override
    public MomentWeather getWeather() {
        MomentWeather result = super.getWeather();
        if (result != null) return result;
        return myTestWeather;
    }

	public int role = NO;

	public float age = Float.NaN;
	
	public boolean canHoldUmbrella = true;
	
	public boolean canBeBig = true;
	
	public boolean randomHeight = true;
	
	public boolean requireSit = false;
	
	public boolean canSitFront = false;

	public StreetLocation streetLocation;
	
	/**
	 * Starts true, so the umbrella rule applies until setOutside(false) is called.
	 */
	private boolean myIsOutside = true;

	private boolean myIsUmbrellaHandSelected = false;

	private int myTapCounter = 0;
	
	/**
	 * -1 means no countdown is running; otherwise it holds the milliseconds left before the tap
	 * counter resets to 0.
	 */
	private float myTapCounterResetMs = -1;
	
	private boolean myIsBig = false;
	
	private boolean myIsBigThreat = false;
	
	private boolean myIsBigRequest = false;

	/**
	 * Ranges from 0 (normal size) to 1 (fully big); the scale is the identity scale times 1 +
	 * phase, so at most double.
	 */
	private float myBigPhase = 0;
	
	/**
	 * At 0.001 per millisecond, a full grow or shrink takes 1000 ms.
	 */
	private float myBigPhaseSpeed = 0.001f;
	
    private Man myPreviousMan;

	public void requestToast () {
		doToast();
	}
	
	protected void doToast () {
		
	}
	
	public ManBody getManBody () {
		return (ManBody)myBody;
	}

	/**
	 * The hand is raised for rain, hail or a subclass request, but only while outside;
	 * getWeather() must return non-null weather here.
	 */
	private void updateUmbrellaHand() {
        Precipitation precipitation = getWeather().sky.precipitation;
        boolean v = (precipitation.isRain() || precipitation.isHail() || doNeedUmbrellaHand()) && myIsOutside;
        selectUmbrellaHand(v);
	}

	public void setOutside (boolean value) {
		if (myIsOutside==value) return;
		myIsOutside = value;
		updateUmbrellaHand();
	}

	public void setBigThreat (boolean value) {
		if (myIsBigThreat==value) return;
		myIsBigThreat = value;
		validateBig();
	}
	
	public void setBigRequest (boolean value) {
		if (myIsBigRequest==value) return;
		myIsBigRequest = value;
		validateBig();
	}

	public void setPreviousMan (Man value) {
		myPreviousMan = value;
	}
	
	public Man getPreviousMan () {
		return myPreviousMan;
	}

	/**
	 * Looks whether ma is contained in chain of men pushing each other
	 * @param ma The man being searched for
	 * @return True if man is found
	 */
	public boolean findInPreviousMen (Man ma, int stack) {
		if (stack>20) {
			AppLog.error("findInPreviousMen(), stack overflow");
			return false;
		}
		Man pm = getPreviousMan();
		if (pm==null) return false;
		if (pm==ma) return true;

		return pm.findInPreviousMen(ma, stack+1);
	}

	private void validateBig() {
		// A threat hides the size without clearing the request, so the man grows again once the
		// threat ends.
		myIsBig = myIsBigRequest && !myIsBigThreat; 
	}

	private void bigAction () {
		// The power-up sound plays only when the request is being switched on.
		if (!myIsBigRequest) {
			makeMarioSound("mario_powerup");
		}
		myIsBigRequest = !myIsBigRequest;
		validateBig();
	}
	
	private void makeMarioSound (String id) {
        if (myLandscape==null) return;
        SoundPoolPlayer.Entry entry = myLandscape.getYoStage().getSoundPool().loadSound("yolib/"+id);
        // Maps screen x from 0..width to -1..1, e.g. x = width/4 gives pan -0.5.
        float pan = (getScreenX()/myLandscape.getWidth())*2-1;
        float volume = 0.4f;
        if (myStreetLife!=null && !Float.isNaN(myStreetLife.identityVolumeZ)) {
            // Volume falls with the square of depth: at myZ twice identityVolumeZ, 0.4 becomes
            // 0.1.
            volume *= myStreetLife.identityVolumeZ*myStreetLife.identityVolumeZ/(myZ*myZ);
        }
        entry.pan = Math.min(1, Math.max(-1, pan));
        entry.volume = Math.min(1, Math.max(0, volume));
        entry.play();
	}

	/**
	 * Adjusts to the weather
	 */
	private void reflectWeather () {
		updateUmbrellaHand();
	}
	

	@Override
	protected void doAdded() {
		super.doAdded();
		reflectWeather();
	}

	@Override
	protected void doDispose() {
		// Guards against a second dispose running the cleanup twice.
		if (isDisposed()) {
			AppLog.error("Man.dispose(), already disposed, skipped");
			return;
		}
		if (myHeartsController!=null) myHeartsController.dispose();
		if (streetLocation!=null) {
			if (streetLocation.road!=null) streetLocation.road.remove(this);
			// Cleared after leaving the road so later calls do not touch a road the man is no
			// longer on.
			streetLocation = null;
		}
		super.doDispose();
	}
	
	protected boolean doNeedUmbrellaHand () {
		return false;
	}
	
	public boolean isUmbrellaHandSelected () {
		return myIsUmbrellaHandSelected;
	}

	public void selectUmbrellaHand (boolean value) {
		if (myIsUmbrellaHandSelected == value) return;
		myIsUmbrellaHandSelected = value;
		getManBody().reflectUmbrellaState();
	}


	public void onArmatureChange() {
		updateLight();
	}
	
	@Override
    public void onStageModelChange(ValueEvent event) {
        if (isDisposed()) return;
        // In debug builds, a missing or disposed stage throws with diagnostic details; otherwise
        // the event is dropped.
        if (getLandscape()==null || getLandscape().getYoStage()==null || getLandscape().getYoStage().isDisposed()) {
            if (AppLog.debugEnabled) {
                String msg = "problem, name="+name;
                msg += ", this="+this+", landscape="+ this.getLandscape();
                DisplayObject p = parent;
                msg += ", parent="+p;
                if (p!=null) msg += ", parent.name="+p.name;
                if (getLandscape()!=null) {
                    msg += ", getLandscape().isDisposed()="+ this.getLandscape().isDisposed()+", yostage="+ this.getLandscape().getYoStage();
                    if (getLandscape().getYoStage()!=null) {
                        msg += ", yostage.isDisposed()="+ this.getLandscape().getYoStage().isDisposed();
                    }
                }
                throw new RuntimeException(msg);
            }
            return;
        }
        YoStageModelDelta delta = (YoStageModelDelta) event.value;
        // Only full or weather deltas recompute the umbrella; the base class still gets every
        // event.
        if (delta.all || delta.weather) {
            reflectWeather();
        }
        super.onStageModelChange(event);
    }


    @Override
    public void tick(float deltaMs) {
        if (isDisposed()) return;
        DisplayObject landscape = myLandscape;
        if (landscape!=null && landscape.isDisposed()) {
            if (AppLog.debugEnabled) {
                String msg = "Man.tick(), Landscape is disposed";
                msg += ", myLandscape="+myLandscape+", man.name="+ name;
                msg += ", parent="+ parent;
                if (parent!=null) msg += ", parent.name="+ parent.name;
                throw new RuntimeException(msg);
            }
            return;

		}
        float deltaSec = deltaMs/1000;
        if (myBody==null) {
            AppLog.error("myBody is null");
        }
        myBody.advanceTime(deltaSec);
		// The phase eases toward 1 while big and toward 0 otherwise, and the scale is set only
		// while it changes; e.g. deltaMs 16 from phase 0 gives phase 0.016 and scale identity ×
		// 1.016.
		if (myIsBig) {
			if (myBigPhase!=1) {
				myBigPhase += deltaMs*myBigPhaseSpeed;
				if (myBigPhase>1) myBigPhase = 1;
				float scale = getIdentityScale()*(1+1.0f*myBigPhase);
				setScale(scale);
			}
		} 
		else {
			if (myBigPhase!=0) {
				myBigPhase -= deltaMs*myBigPhaseSpeed;
				if (myBigPhase<0) myBigPhase = 0;
				float scale = getIdentityScale()*(1+1.0f*myBigPhase);
				setScale(scale);
			}
		}
		if (myTapCounterResetMs!=-1) {
			myTapCounterResetMs -= deltaMs;
			// When the window expires, the counter resets and the countdown stops.
			if (myTapCounterResetMs<0) {
				myTapCounterResetMs = -1;
				myTapCounter = 0;
			}
		}

		if (myHeartsController!=null) myHeartsController.tick(deltaMs);

		super.tick(deltaMs);
	}
	
	@Override
	protected void doRemoved() {
		// Unlike dispose, removal keeps streetLocation and only leaves the road.
		if (streetLocation!=null) {
			if (streetLocation.road!=null) streetLocation.road.remove(this);
		}
		super.doRemoved();
	}


	private void removeFromRoad(StreetLocation location) {
		if (isDisposed()) return;
		Road road = location.road;
		if (road!=null) road.remove(this);
	}

	private void addToRoad(StreetLocation location) {
		if (isDisposed()) return;
		float x = Float.NaN;
		// Location z and x are used when given; otherwise an avenue derives x from the current z
		// and direction.
		if (!Float.isNaN(location.z)) setZ(location.z);
		if (!Float.isNaN(location.x)) x = location.x;
		if (Float.isNaN(x) && location.road instanceof Avenue) x = ((Avenue)location.road).getXForZ(getZ(), location.direction);
		if (!Float.isNaN(x)) setScreenX(x);
		if (location.direction!=0) setDirection(location.direction);
		if (location.road!=null) location.road.add(this);

		Road road = location.road;

		// Streets use the profile armature; avenues face front for direction 4 and back for any
		// other.
		if (road instanceof Street) {
			Street street = (Street)road;
			myBody.selectArmature("Profile");
			if (location.anchor==1) {
				getWidth();
				float x1 = location.road.x1;
				getWidth();
			} else if (location.anchor==2) {
				getWidth();
				float x2 = location.road.x2;
				getWidth();
			}
		} else if (road instanceof Avenue) {
			Avenue avenue = (Avenue)road;
			myBody.selectArmature(location.direction==4 ? "Front" : "Back");
		}
	}

	@Override
	protected void doTap(TouchInputEvent event) {
		// Each tap restarts the 10-second window in which taps are counted.
		myTapCounter++;
		myTapCounterResetMs = 10000;
		if (canBeBig) {
			// A third tap within the window toggles big on unless threatened; while a request is
			// on, any tap toggles it off and plays the tap sound, while switching on plays only
			// the power-up sound.
			boolean makeBig = myTapCounter>=3 && !myIsBigThreat;
			if (makeBig) myTapCounter=0;
			if (makeBig || myIsBigRequest) {
				bigAction();
				if (!myIsBigRequest) {
					makeTapSound();
				}
				return;
			}
		}
		makeTapSound();
	}
	
	public boolean getBig () {
		return myIsBig;
	}
	
	/**
	 * An unchanged location is a no-op; otherwise the man leaves the old road and the street life
	 * first.
	 */
	public void selectStreetLocation (StreetLocation location) {
		if (streetLocation==location) return;
		if (streetLocation!=null) {
			// A disposed man returns here without recording the new location.
			if (isDisposed()) return;
			Road road = streetLocation.road;
			if (road!=null) {
				road.remove(this);
			}
			if (myStreetLife.isChild(this)) myStreetLife.removeActor(this);
		}
		if (location!=null) {
			// A gate takes the man itself, and the man does not join the street life.
			if (location instanceof GateLocation) {
				GateLocation gateLocation = (GateLocation)location;
				gateLocation.add(this);
			} else {
				if (location.road!=null) addToRoad(location);
				else {
					if (!Float.isNaN(location.z)) setZ(location.z);
					if (!Float.isNaN(location.x)) setScreenX(location.x);
					if (!Float.isNaN(location.y)) setScreenY(location.y);
					if (location.direction!=0) setDirection(location.direction);
				}
				if (!myStreetLife.isChild(this)) myStreetLife.addActor(this);
			}
		}
		streetLocation = location;
	}

	public void randomise () {
		float speedWhenStand = 13;
		float speedWhenRun = 30;
		float vScale = vectorScale;

		animationXSpeed = speedWhenStand/vScale;
		animationZSpeed = speedWhenRun/vScale;

		// Speed is time over distance scaled by vectorScale; e.g. 0.0245 / 0.35 = 0.07, then times
		// vectorScale.
		float time = RandomUtils.randomFloat(20, 27)/1000f;
		float distance = SYMBOL_SCALE;

		float speed = time/distance;
		speed *= vectorScale;

		setPreferredSpeed(speed);
		setSpeed(speed);

		getManBody().randomise();
	}

	public void setHeartsController(ManHeartsController value) {
		// Only one controller may be set; a second call throws an Error.
		if (myHeartsController!=null) throw new Error("myHeartsController is not null");
		myHeartsController = value;
	}
}
