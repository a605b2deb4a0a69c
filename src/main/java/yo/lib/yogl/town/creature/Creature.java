/*
 * Base actor for street creatures: a display container with an armature body, tap handling and a
 * movement speed. The constructor takes the landscape, projector and test weather from a
 * CreatureContext. Adding the creature subscribes it to stage model changes and taps, and removing
 * it undoes both. Speed and scale changes recompute horizontal speed, depth speed and the body's
 * animation time scale together.
 */
package yo.lib.yogl.town.creature;

import app.runtime.AppLog;
import app.audio.SoundPoolPlayer;
import app.display.DisplayContainer;
import app.display.Point2;
import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.runtime.ui.actor.ActorEvent;
import app.ui.box.TapListener;

import rs.lib.util.RandomUtils;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeActor;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.street.StreetLife;

public class Creature extends LandscapeActor {
	protected StreetLife myStreetLife;
	protected ArmatureBody myBody;
	protected MomentWeather myTestWeather;

	public boolean profileProjection = false;

	public String[] tapSoundNames;
	public Signal onExit = new Signal();
	public boolean autoDisposeOnExit = false;
	public float vectorScale;
	public final static String EVENT_EXIT = "exit";

	protected static int ourNameCounter = 0;
	protected float mySpeed = 1;
	private float myPreferredSpeed = Float.NaN;

	public float targetSpeed = Float.NaN;
	public float acceleration = Float.NaN;

	public float animationXSpeed = 1;
	public float animationZSpeed = 1;
	protected float myIdentityScale = 1;
	public float tapVolumeFactor = (float)0.10;

	protected Point2 myTempPoint = new Point2();

	private TapListener.TapHandler onTap = new TapListener.TapHandler() {
		public void handle(TouchInputEvent e) {
			doTap(e);
		}
	};
	private TapListener myTapListener = new TapListener();

	public Creature (CreatureContext context)
	{
		super(null, new DisplayContainer());
		setInteractive(true);
		StreetLife streetLife = context.streetLife;
		if (streetLife != null) {
			myStreetLife = streetLife;
			setProjector(myStreetLife.projector);
			setLandscape(myStreetLife.getLandscape());
		}
		Landscape landscape = context.landscape;
		// A landscape given directly overrides the one taken from the street life.
		if (landscape != null) {
			setLandscape(landscape);
		}
		MomentWeather weather = context.weather;
		if (weather != null) {
			myTestWeather = weather;
		}
		setZOrderUpdateEnabled(true);
	}

	private void updateTimeScale ()
	{
		// Animation rate follows movement speed, divided by the scale's size and by the display
		// scale. Speed 2, animationXSpeed 1, scale -0.5 and display scale 2 give 2*1/0.5/2 = 2.
		// The body must already be set, because setScale and setSpeed call this method.
		float scale = mySpeed*animationXSpeed/Math.abs(getScale())/AppLog.displayScale;
		myBody.setTimeScale(scale);
	}

	@Override
	protected void doAdded() {
		super.doAdded();
		if (this.myLandscape != null) {
			this.myLandscape.getStageModel().onChange.add(handleStageModelChange);
		}
		autoSizeAndHitArea();

		myTapListener.attach(this, onTap);
		updateLight();
	}

	@Override
	protected void doDispose () {
		// A repeat dispose call is logged and ignored.
		if (isDisposed()) {
			AppLog.error("Creature.dispose(), already disposed, skipped");
			return;
		}
		if (parent!=null) parent.removeChild(this);
		if (myScript != null) {
			// A running script is cancelled before the body it drives is disposed.
			if (myScript.isRunning()) myScript.cancel();
			myScript = null;
		}
		if (myBody == null) {
			AppLog.error("myBody is null unexpectedly");
			return;
		}
		myBody.dispose();
		myBody = null;
		super.doDispose();
	}

	@Override
	protected void doRemoved () {
		if (myLandscape != null) myLandscape.getStageModel().onChange.removeListener(handleStageModelChange);
		myTapListener.detach();
		super.doRemoved();
	}

	public void exited ()
	{
		// With autoDisposeOnExit set, no exit event is sent.
		if (autoDisposeOnExit) {
			this.dispose();
		} else {
			ActorEvent e = new ActorEvent(EVENT_EXIT, this);
			onExit.dispatch(e);
		}
	}

	public ArmatureBody getBody ()
	{
		return myBody;
	}

	public float getIdentityScale ()
	{
		return myIdentityScale;
	}

	public float getPreferredSpeed()
	{
		return myPreferredSpeed;
	}

	public float getSpeed ()
	{
		return mySpeed;
	}

	public StreetLife getStreetLife ()
	{
		return myStreetLife;
	}

	protected void makeTapSound ()
	{
		if (myLandscape == null) return;
		SoundPoolPlayer soundPool = myLandscape.getYoStage().getSoundPool();
		if (soundPool == null) return;
		if (tapSoundNames != null) {
			String sound = RandomUtils.pickRandomString(tapSoundNames);
			SoundPoolPlayer.Entry ss = soundPool.loadSound("yolib/"+sound);
			// Maps screen x to a pan of -1 at the left edge and 1 at the right: x 300 on a width
			// of 1200 gives -0.5.
			float pan = getScreenX() / myLandscape.getWidth() * 2f - 1f;
			float volume = tapVolumeFactor*4;
			// Attenuate the volume by the distance relative to the street's identity volume depth
			if (myStreetLife != null && !Float.isNaN(myStreetLife.identityVolumeZ)) {
				// Inverse-square falloff: the default factor gives a volume of 0.4, and a creature
				// at twice the identity depth gets a quarter of that, 0.1.
				volume *= myStreetLife.identityVolumeZ*myStreetLife.identityVolumeZ/(myZ*myZ);
			}
			ss.pan = Math.min(1, Math.max(-1, pan));
			// Pan is clamped to -1..1 and volume to 0..1.
			ss.volume = Math.min(1, Math.max(0, volume));
			ss.play();
		}
	}

	protected void doTap (TouchInputEvent e) {
	}

	protected void onStageModelChange (ValueEvent event) {
		// Events that arrive after dispose are ignored.
		if (isDisposed()) return;
		YoStageModelDelta stageDelta = (YoStageModelDelta)(event.value);
		if (stageDelta.all || stageDelta.light) updateLight();
	}

	private EventListener handleStageModelChange = new EventListener() {
		public void onEvent(Event e) {
			onStageModelChange((ValueEvent)e);
		}
	};

	public void setBody (ArmatureBody value)
	{
		myBody = value;
	}

	@Override
	public void setDirection (int differentDirection)
	{
		super.setDirection(differentDirection);
		// Depth speed carries the direction sign, so it is recomputed after the direction changes.
		updateZSpeed();
	}

	public void setIdentityScale (float value)
	{
		// Setting the same scale again does nothing, so speeds and time scale are not recomputed.
		if (myIdentityScale==value) return;
		myIdentityScale = value;
		setScale(value);
	}

	public void setPreferredSpeed (float val) {
		if (myPreferredSpeed == val) return;
		myPreferredSpeed = val;
	}

	@Override
	public void setScale(float value) {
		super.setScale(value);
		updateXSpeed();
		updateZSpeed();
		updateTimeScale();
	}

	public void setSpeed (float value)
	{
		if (mySpeed == value) return;
		mySpeed = value;
		updateXSpeed();
		updateZSpeed();
		updateTimeScale();
	}

	protected void updateLight ()
	{
		if (myLandscape == null) return;
		// The creature's depth in meters selects the stage's color transform, which is written
		// into the body's transform buffer and then applied.
		float distance = getZ() / myLandscape.pixelsPerMeter;
		float colorTransform[] = myBody.display.requestColorTransform();
		myLandscape.getStageModel().findColorTransform(colorTransform, distance);
		myBody.display.applyColorTransform();
	}

	public void updateXSpeed ()
	{
		// Horizontal speed shrinks with the depth scale and takes the facing sign.
		xSpeed = (getSpeed()*getZScale()*getDirectionSign());
	}

	public void updateZSpeed ()
	{
		// Depth speed is speed times the ratio of horizontal to depth animation speed, with the
		// facing sign; with both ratios at 1 it equals the signed speed.
		zSpeed = (getSpeed()*animationXSpeed/animationZSpeed*getDirectionSign());
	}

}
