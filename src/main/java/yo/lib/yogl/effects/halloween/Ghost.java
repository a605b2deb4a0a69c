/*
 * Animates a tappable ghost actor on a landscape. start() makes it active and sets a fade target,
 * and tick() steps alpha toward that target, counts down a life timer, and moves the ghost through
 * flap lift and a sine bob. Once the timer expires and alpha reaches 0, finish() fires onFinish.
 * Stage light changes recolor the body and face and recompute the fade target. A tap flaps the
 * wings and plays a random sound that is panned and attenuated by the ghost's position.
 */
package yo.lib.yogl.effects.halloween;

import app.runtime.ui.actor.ActorEvent;

import app.color.ColorMatrix;
import app.display.DisplayObject;
import app.display.TouchInputEvent;
import app.audio.SoundPoolPlayer;
import app.ui.box.TapListener;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeActor;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class Ghost extends LandscapeActor {
	private static final int IDLE = 0;
	private static final int FLOAT = 1;
	private static final int FINISH = 2;
	private EventListener onStageModelChange = new EventListener() {
		public void onEvent(Event e) {
			YoStageModelDelta d = (YoStageModelDelta) ((ValueEvent)e).value;
			if (d.all || d.light)
				updateLight();
		}
	};
	private TapListener.TapHandler onTap = new TapListener.TapHandler() {
		public void handle (TouchInputEvent e) {
			wingsFlap();
			makeTapSound();
		}
	};
	public String[] tapSoundNames = new String[] {"man_laugh-01", "woman_laugh-01", "dog-08", "horse_neigh-01", "sheep1"};
    public Signal onFinish = new Signal();
	private DisplayObject myBodyOb;
	private DisplayObject myFaceOb;
	private int myState = IDLE;
	public float lifeDelayMs = 5000;
	public boolean applyLightToBody = true;
	public boolean applyLightToFace = false;
	private float myLifeTimerMs = -1;
	private boolean myActive = false;
	private float myBodyAlpha = 1;
	private float myTargetAlpha = 1;
	/**
	 * Alpha change per millisecond, so a full fade from 0 to 1 takes 5000 ms.
	 */
	private float myAlphaSpeed = 0.0002f;
	private float myYPhase = 0;
	private float myYPhaseSpeed = 0.01f;
	private float myBaseY = 0;
	private float myFlyAltitude = 0;
	public float identityVolumeZ = Float.NaN;
	private float[] colorTransform = ColorMatrix.identityMatrix();
	private float[] airColorTransform = ColorMatrix.identityMatrix();
	private TapListener myTapListener = new TapListener();
	
	public Ghost(Landscape landscape, DisplayObject skeleton, String name) {
		super(landscape, skeleton);
		
		this.name = name;
		setInteractive(true);
		
		myBodyOb = getContainer().getChildByName("body");
        myBodyOb.setAlpha(0.6f);
        
        myFaceOb = getContainer().getChildByName("face");
		landscape.getStageModel().onChange.add(onStageModelChange);
		
		updateLight();
		// The ghost starts invisible, and because myActive is false updateFade has already set the
		// target to 0, so nothing shows until start().
		setAlpha(0);
		myTapListener.attach(this, onTap);
	}
	
	private void finish() {
		setY(myBaseY);
		myState = FINISH;
		onFinish.dispatch(new ActorEvent("ghost", this));
	}
	
	private void makeTapSound () {
		SoundPoolPlayer soundPool = getLandscape().getYoStage().getSoundPool();
		if (soundPool == null)
			return;
		SoundPoolPlayer.Entry t = soundPool.loadSound("yolib/" + RandomUtils.pickRandomString(tapSoundNames));
		
		float panx = getScreenX();
		// Maps screen x to stereo pan: x 0 gives -1, half the landscape width gives 0 and the full
		// width gives 1, and out-of-range values are clamped below.
		float pan = (panx / myLandscape.getWidth() * 2 - 1);
		
		float identityVolumeZ = this.identityVolumeZ;
		if (identityVolumeZ == -1)
			throw new Error("identityVolumeZ is not defined");
		// Volume falls with the square of depth: it is 0.4 when myZ equals identityVolumeZ and 0.1
		// at twice that depth, then it is clamped to 0..1.
		float volume = 0.4f * (identityVolumeZ * identityVolumeZ / (myZ * myZ));
		
		t.pan = Math.min(1, Math.max(-1, pan));
		t.volume = Math.min(1, Math.max(0, volume));
		t.play();
	}
	
	private void updateFade () {
		// The target is full opacity in darkness and 0.7 otherwise, and an inactive ghost always
		// targets 0 so tick() fades it out.
		myTargetAlpha = myLandscape.getStageModel().light.isDarkForHuman() ? 1 : 0.7f;
		if (!myActive)
			myTargetAlpha = 0;
	}
	
	private void updateLight () {
		if (myLandscape == null)
			return;
		float distance = this.distance;
		if (Float.isNaN(distance))
			distance = getZ() / myLandscape.pixelsPerMeter;

		myLandscape.getStageModel().findColorTransform(colorTransform, distance);
		myLandscape.getStageModel().findColorTransform(airColorTransform, distance, "light");
		
		// Each part gets either the full scene color transform or the "light" variant, depending
		// on its flag.
		myBodyOb.setColorTransform(applyLightToBody ? colorTransform : airColorTransform);
		myBodyOb.setAlpha(myBodyAlpha);
		
		myFaceOb.setColorTransform(applyLightToFace ? colorTransform : airColorTransform);
		myFaceOb.setAlpha(1);
		
		updateFade();
	}
	
	@Override
	public void doDispose () {
		myLandscape.getStageModel().onChange.removeListener(onStageModelChange);
        myTapListener.detach();
		super.doDispose();
	}

	public void setBodyAlpha (float a) {
		myBodyAlpha = a;
		myBodyOb.setAlpha(a);
	}
	
	public void start () {
		myActive = true;
		myState = FLOAT;
		myLifeTimerMs = lifeDelayMs;
		myBaseY = getY();
		myFlyAltitude = 0;
		ySpeed = 0;
		updateLight();

	}
	
	public void tick (float deltaMs) {
		super.tick(deltaMs);
		if (myState == FINISH)
			return;
		
		// Steps by myAlphaSpeed per ms and snaps to the target once a step overshoots it. Reaching
		// 0 while inactive ends the ghost.
		if (getAlpha() != myTargetAlpha) {
			float a = myAlphaSpeed * deltaMs;
			if (myTargetAlpha < getAlpha())
				a = -a;
			setAlpha(getAlpha() + a);
			if (((a > 0) == (getAlpha() > myTargetAlpha))) {
				setAlpha(myTargetAlpha);
				if (myTargetAlpha == 0 && !myActive) {
					finish();
				}
			}
		}

		if (myState != FINISH) {
			myLifeTimerMs -= deltaMs;
			// When the timer runs out the ghost turns inactive. If it is already invisible it
			// finishes at once; otherwise the target drops to 0 and the fade branch above finishes
			// it later.
			if (myLifeTimerMs < 0) {
				myLifeTimerMs = -1;
				myActive = false;
				if (getAlpha() == 0) {
					finish();
					return;
				}
				else
					updateFade();
			}
			if (ySpeed != 0) {
				// With s = zScale*vectorScale, a flap speed of -0.15*s decays to 0 after about
				// 7500 ms and rises about 560*s pixels. Altitude is kept at or below 0, and the
				// speed resets once it returns there.
				float g = getZScale() * 0.00002f * myLandscape.getVectorScale();
				ySpeed += g * deltaMs;
				float dy = ySpeed * deltaMs;
				myFlyAltitude = Math.min(0, myFlyAltitude + dy);
				if (myFlyAltitude == 0)
					ySpeed = 0;
			}
			// The phase advances 0.01 per tick regardless of deltaMs, so one bob cycle takes 100
			// ticks, with an amplitude of 10 scaled by depth and vector scale.
			myYPhase = (myYPhase + myYPhaseSpeed) % 1;
			setY((float)(myBaseY + myFlyAltitude - 10 * Math.sin(myYPhase * Math.PI * 2) * getZScale() * myLandscape.getVectorScale()));
		}
	}
	
	public void wingsFlap () {
		// A negative speed lifts the ghost, and each flap also adds 5000 ms to the life timer.
		ySpeed = (float)(-0.15 * getZScale() * myLandscape.getVectorScale());
		myLifeTimerMs += 5000;
	}
}
