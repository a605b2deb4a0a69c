/*
 * Drives a vehicle actor along a street lane. The constructor builds the symbol and scales it.
 * randomise, randomiseLane and randomiseLocation pick a speed, a lane and a place and add the
 * vehicle to its road and the street life. Each frame the owner calls tickSpeed to ease xSpeed
 * towards a target, then tickMotion to move the vehicle, turn the wheels and fire onExit past the
 * road's end. doAdded creates the headlights and hooks the stage model and taps. From then on,
 * light changes reach updateLight, which tints the body parts and switches the headlights.
 */
package yo.lib.yogl.town;

import app.audio.SoundPoolPlayer;
import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.TouchInputEvent;
import app.runtime.FloatRange2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.runtime.ui.actor.ActorEvent;
import app.ui.box.TapListener;
import engine.gl.sprite.tree.SpriteTree;

import java.util.ArrayList;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.stage.landscape.LandscapeActor;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.street.Road;
import yo.lib.yogl.town.street.StreetLane;
import yo.lib.yogl.town.street.StreetLife;

/**
 * Something that drives along a street lane of the town: a symbol of the actors' sprite tree,
 * moving at its own preferred speed, lit by the stage light, with wheels turning, headlights on
 * in the dark and sounds when tapped.
 * States: 0 idle (not started), 1 moving, 2 stopped.
 */
public class Vehicle extends LandscapeActor {
	public static final String EVENT_START = "start";
	public static final String EVENT_EXIT = "exit";
	/**
	 * Default acceleration, pixels per ms², before the vector scale.
	 */
	private static final float ACCELERATION = 0.0002f;

	public String[] honkSoundNames;
	public String[] tapSoundNames;
	public Signal onStart = new Signal();
	public Signal onExit = new Signal();

	protected final StreetLife myStreetLife;
	protected StreetLane myLane;
	/**
	 * 0 before start, 1 after start, 2 after stop; start is a no-op only in state 1.
	 */
	protected int myState = 0;
	/**
	 * -1 means untinted: tint then applies the plain stage light.
	 */
	protected int myColor = -1;
	protected int myColor2 = -1;
	protected boolean myIsDark = false;
	protected float myPreferredSpeed = 0;
	protected float myPreferredAcceleration;
	protected float[] myLight = ColorMatrix.identityMatrix();
	protected float[] myAirLight = ColorMatrix.identityMatrix();
	protected float[] myTempColorTransform = ColorMatrix.identityMatrix();
	protected float[] myTintTransform = ColorMatrix.identityMatrix();
	protected DisplayObject myWheel1;
	protected DisplayObject myWheel2;

	private final float mySymbolScale;
	/**
	 * Unscaled speed range; randomise multiplies the picked value by the landscape's vector scale.
	 */
	private FloatRange2 mySpeedRange = new FloatRange2(0.1f, 0.2f);
	private float myIdentityWidth = 100;
	/**
	 * NaN or zero disables wheel rotation in tickMotion.
	 */
	private float myWheelRadius = Float.NaN;
	/**
	 * Headlight positions in symbol coordinates; the quads in myHeadlights are made from them on
	 * each doAdded and dropped on doRemoved.
	 */
	private ArrayList<Point2> myHeadlightPoints = new ArrayList<>();
	private ArrayList<DisplayObject> myHeadlights = new ArrayList<>();
	private Point2 myGroundLightPoint = new Point2();
	private boolean myIsVehicleInitialised = false;
	private Road myRoad;
	private TapListener myTapListener = new TapListener();

	private TapListener.TapHandler onTapHandler = new TapListener.TapHandler() {
		public void handle(TouchInputEvent e) {
			onTap(e);
		}
	};

	private EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Change events can still arrive after disposal, and updateLight would then touch a
			// disposed symbol.
			if (isDisposed()) return;
			YoStageModelDelta delta = (YoStageModelDelta) ((ValueEvent) e).value;
			if (delta.all || delta.light) updateLight();
		}
	};

	public Vehicle(StreetLife streetLife, String symbolName, float symbolScale) {
		// createSymbol falls back to an empty container when the sprite tree or the symbol is
		// missing, so getContainer always has something to search.
		super(streetLife.getLandscape(), createSymbol(streetLife, symbolName));
		myStreetLife = streetLife;
		mySymbolScale = symbolScale;
		name = symbolName;
		setProjector(streetLife.projector);
		setInteractive(true);
		float vs = streetLife.getLandscape().getVectorScale();
		setScale(symbolScale * vs);
		// Acceleration scales with the landscape like the symbol does, so motion looks the same at
		// any vector scale.
		myPreferredAcceleration = ACCELERATION * vs;
	}

	private static DisplayObject createSymbol(StreetLife streetLife, String symbolName) {
		SpriteTree tree = streetLife.getActorsSpriteTree();
		DisplayObject symbol = tree == null ? null : tree.createSymbolInstance(symbolName);
		return symbol != null ? symbol : new DisplayContainer();
	}

	private void initVehicle() {
		// Guards the one-time lookups and the doInitVehicle hook, since randomise,
		// randomiseLocation, start and doAdded all call this.
		if (myIsVehicleInitialised) return;
		myIsVehicleInitialised = true;
		DisplayContainer c = getContainer();
		myWheel1 = c.getChildByName("wheel1");
		myWheel2 = c.getChildByName("wheel2");
		doInitVehicle();
	}

	/**
	 * Called once, before the vehicle is first shown; what subclasses read from their settings
	 * (style, colour) is read here.
	 */
	protected void doInitVehicle() {
	}

	/**
	 * Picks the speed within the speed range and makes the vehicle ready.
	 */
	public void randomise() {
		initVehicle();
		// Example: a picked 0.15 at vector scale 2 gives a preferred speed of 0.3.
		myPreferredSpeed = RandomUtils.randomFloatInRange(mySpeedRange) * myLandscape.getVectorScale();
	}

	public StreetLane randomiseLane() {
		ArrayList<CarStreet> streets = new ArrayList<>();
		// Only the streets listed in carStreetIndices are candidates, and each is cast to
		// CarStreet.
		for (Integer i : myStreetLife.carStreetIndices) streets.add((CarStreet) myStreetLife.streets.get(i));
		CarStreet street = streets.get(RandomUtils.randomInt(0, streets.size() - 1));
		StreetLane lane;
		if (street.lanes != null && street.lanes.length != 0) {
			lane = street.lanes[RandomUtils.randomInt(0, street.lanes.length - 1)];
		} else {
			// A street without lanes gets a new lane of random direction, 1 or 2, spanning the
			// street's depth range.
			lane = new StreetLane(Math.random() < 0.5 ? 1 : 2, street.z1, street.z2);
			lane.street = street;
		}
		if (lane.street == null) lane.street = street;
		myLane = lane;
		return lane;
	}

	public void randomiseLocation(boolean isEntrance) {
		randomiseLocation(isEntrance, randomiseLane());
	}

	/**
	 * Puts the vehicle on the lane: at the lane's entrance side, or anywhere along it, and adds it
	 * to the town.
	 */
	public void randomiseLocation(boolean isEntrance, StreetLane lane) {
		initVehicle();
		myLane = lane;
		Road road = lane.street;
		setDirection(lane.direction);
		// The depth is random within the lane's z1 and z2, whichever order they are in.
		setZ(RandomUtils.randomFloat(Math.min(lane.z1, lane.z2), Math.max(lane.z1, lane.z2)));
		float half = getBoundsWidth() / 2;
		float x;
		if (isEntrance) {
			// An entering vehicle starts fully outside the road: left of x1 when the direction is
			// 2, right of x2 otherwise.
			x = lane.direction == 2 ? road.x1 - half : road.x2 + half;
		} else {
			x = RandomUtils.randomFloat(road.x1 + half, road.x2 - half);
			// A mid-road place keeps half the bounds width from each end and is then passed to
			// doFindVacantX, which subclasses may use to move it; the base returns it unchanged.
			x = doFindVacantX(x);
		}
		setScreenX(x);
		myRoad = road;
		road.add(this);
		myStreetLife.addActor(this);
	}

	protected float doFindVacantX(float x) {
		return x;
	}

	public StreetLane getLane() {
		return myLane;
	}

	public void start() {
		initVehicle();
		// A second start while moving dispatches no second onStart.
		if (myState == 1) return;
		myState = 1;
		onStart.dispatch(new ActorEvent(EVENT_START, this));
	}

	protected void stop() {
		myState = 2;
		// Stopping zeroes xSpeed at once, without deceleration.
		xSpeed = 0;
	}

	public FloatRange2 getSpeedRange() {
		return mySpeedRange;
	}

	public void setSpeedRange(float min, float max) {
		mySpeedRange = new FloatRange2(min, max);
	}

	public float getPreferredSpeed() {
		return myPreferredSpeed;
	}

	public void setIdentityWidth(float value) {
		myIdentityWidth = value;
	}

	public float getBoundsWidth() {
		// Example: identity width 100 at scale -0.5 gives 50; the absolute value ignores a
		// mirroring flip.
		return myIdentityWidth * Math.abs(getScaleX());
	}

	public void setWheelRadius(float value) {
		myWheelRadius = value;
	}

	public void addHeadlight(float x, float y) {
		myHeadlightPoints.add(new Point2(x, y));
	}

	public void setGroundLightPoint(int x, int y) {
		myGroundLightPoint.set(x, y);
	}

	public int getColor() {
		return myColor;
	}

	@Override
	public void setColor(int value) {
		myColor = value;
		// Before initialisation the colour is only stored; doAdded applies it through updateLight.
		if (myIsVehicleInitialised) updateLight();
	}

	public void setColor2(int value) {
		myColor2 = value;
		if (myIsVehicleInitialised) updateLight();
	}

	/**
	 * Speed eases to the preferred one by the acceleration given.
	 */
	public void tickSpeed(float ms, float preferredSpeed, float acceleration) {
		// Moves by at most acceleration times ms and never overshoots: at 0.05, target 0.15,
		// acceleration 0.0002 and 16 ms the speed becomes 0.0532.
		if (xSpeed < preferredSpeed) xSpeed = Math.min(preferredSpeed, xSpeed + acceleration * ms);
		else if (xSpeed > preferredSpeed) xSpeed = Math.max(preferredSpeed, xSpeed - acceleration * ms);
	}

	/**
	 * Moves on by the speed; the wheels turn with the distance and past the end of its street the
	 * vehicle exits.
	 */
	public void tickMotion(float ms) {
		// xSpeed is unsigned; the direction sign turns it into screen movement.
		float dx = xSpeed * ms * getDirectionSign();
		setScreenX(getScreenX() + dx);
		if (!Float.isNaN(myWheelRadius) && myWheelRadius != 0) {
			// Rolling distance over on-screen radius: dx 10 with radius 5 at scale 0.5 adds 10 /
			// 2.5 = 4 to each wheel's rotation.
			float angle = dx / (myWheelRadius * Math.abs(getScaleX()));
			if (myWheel1 != null) myWheel1.setRotation(myWheel1.getRotation() + angle);
			if (myWheel2 != null) myWheel2.setRotation(myWheel2.getRotation() + angle);
		}
		if (myRoad == null) return;
		float half = getBoundsWidth() / 2;
		// The vehicle counts as out once its whole width has passed the far end: beyond x2 for
		// direction 2, before x1 otherwise.
		boolean out = getDirection() == 2 ? getScreenX() - half > myRoad.x2 : getScreenX() + half < myRoad.x1;
		if (out) exited();
	}

	/**
	 * Vehicles move themselves (tickMotion) with an unsigned speed, each kind from its own tick.
	 */
	@Override
	public void tick(float ms) {
	}

	protected void exited() {
		onExit.dispatch(new ActorEvent(EVENT_EXIT, this));
		// Listeners see the exit before disposal; the check stops a second dispose if a listener
		// already disposed it.
		if (!isDisposed()) dispose();
	}

	public void honk() {
		if (honkSoundNames == null) return;
		honk(RandomUtils.pickRandomString(honkSoundNames));
	}

	public void honk(String soundName) {
		honk(soundName, 1);
	}

	public void honk(String soundName, int volumeFactor) {
		// Example: volume factor 10 gives 1.0; larger factors are capped at 1 in playSound.
		playSound(soundName, 0.1f * volumeFactor);
	}

	public void startSound(String soundName) {
		playSound(soundName, 0.4f);
	}

	private void playSound(String soundName, float volume) {
		// Without a landscape, stage or sound pool the sound is skipped silently.
		if (myLandscape == null || myLandscape.getYoStage() == null) return;
		SoundPoolPlayer pool = myLandscape.getYoStage().getSoundPool();
		if (pool == null) return;
		SoundPoolPlayer.Entry entry = pool.loadSound("yolib/" + soundName);
		// Pan follows the screen position: x 0 gives -1, the middle 0, the right edge 1, and it is
		// clamped to that range.
		float pan = getScreenX() / myLandscape.getWidth() * 2f - 1f;
		entry.pan = Math.min(1, Math.max(-1, pan));
		entry.volume = Math.min(1, volume);
		entry.play();
	}

	protected void onTap(TouchInputEvent event) {
		doTapSound();
	}

	protected void doTapSound() {
		if (tapSoundNames != null) startSound(RandomUtils.pickRandomString(tapSoundNames));
		else honk();
	}

	/**
	 * The body takes the stage light at the vehicle's depth, tinted by its colours; the lights
	 * (headlights, cabin) take the air light; in the dark the headlights are on.
	 */
	protected void updateLight() {
		if (myLandscape == null) return;
		// Depth in pixels becomes metres, so the light matches the vehicle's distance.
		float distance = getZ() / myLandscape.pixelsPerMeter;
		myLandscape.getStageModel().findColorTransform(myLight, distance);
		myLandscape.getStageModel().findColorTransform(myAirLight, distance, "light");
		// Headlights turn on once the sun's screen elevation drops below -2.
		myIsDark = myLandscape.getStageModel().getSkyModel().getSunScreenElevation() < -2;
		DisplayContainer c = getContainer();
		tint(c.getChildByName("body"), myColor);
		tint(c.getChildByName("color"), myColor);
		tint(c.getChildByName("color2"), myColor2);
		for (DisplayObject light : myHeadlights) light.setVisible(myIsDark);
	}

	private void tint(DisplayObject dob, int color) {
		if (dob == null) return;
		// Untinted parts take the stage light as it is.
		if (color == -1) {
			dob.setColorTransform(myLight);
			return;
		}
		// The tint matrix takes the colour as offset and white as tint, and is then multiplied
		// with the stage light into myTintTransform.
		ColorMatrix.setTintOffset(myTempColorTransform, color);
		ColorMatrix.setTint(myTempColorTransform, 0xffffff);
		ColorMatrix.multiplyInto(myTempColorTransform, myLight, myTintTransform);
		dob.setColorTransform(myTintTransform);
	}

	@Override
	protected void doAdded() {
		super.doAdded();
		initVehicle();
		// Headlights are rebuilt from the stored points on every add, which is why doRemoved
		// clears the list.
		for (Point2 p : myHeadlightPoints) {
			DisplayObject light = new app.display.Quad();
			light.setX(p.x);
			light.setY(p.y);
			light.name = "headlight";
			getContainer().addChild(light);
			myHeadlights.add(light);
		}
		// The listener is added here and removed in doRemoved, so each add and remove pair stays
		// balanced.
		myLandscape.getStageModel().onChange.add(onStageModelChange);
		myTapListener.attach(this, onTapHandler);
		// Applies light and any colour set before the vehicle was shown.
		updateLight();
	}

	@Override
	protected void doRemoved() {
		myLandscape.getStageModel().onChange.removeListener(onStageModelChange);
		myTapListener.detach();
		// on dispose the symbol has let its lights go already
		for (DisplayObject light : myHeadlights) if (light.parent == getContainer()) getContainer().removeChild(light);
		// Clearing lets the next doAdded create fresh headlights without duplicates.
		myHeadlights.clear();
		super.doRemoved();
	}

	@Override
	public void doDispose() {
		if (myRoad != null) {
			// Leaves the road before the base disposal runs, and clears the reference so a second
			// dispose skips this.
			myRoad.remove(this);
			myRoad = null;
		}
		super.doDispose();
	}
}
