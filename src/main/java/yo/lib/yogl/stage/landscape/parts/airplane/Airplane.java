/*
 * Moves one display actor across the landscape on every tick along its current heading, with the
 * on-screen step scaled down the farther away the plane is. It disposes itself once it has fully
 * left either side, unless it is looping. The first tap switches it into LOOP state, raising its
 * target speed and starting a rotation. tick then counts passes through the starting angle until
 * one to three loops are done, and it eases the rotation after the half turn of the last loop.
 * Light changes from the stage model recolor it through a listener added in doAdded and removed in
 * doRemoved.
 */
package yo.lib.yogl.stage.landscape.parts.airplane;

import app.display.DisplayContainer;
import app.display.TouchInputEvent;
import app.runtime.AppLog;
import app.runtime.Direction;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.ui.box.TapListener;

import rs.lib.util.MathUtils;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeActor;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * Airplane crossing the landscape. A tap makes it fly one or more loops.
 */
public class Airplane extends LandscapeActor {

	private static int ourCounter = 0;

	public static final String EVENT_EXIT = "exit";

	public static int IDLE = 0;
	public static int LOOP = 1;

	private TapListener.TapHandler onTap = new TapListener.TapHandler() {

		@Override
		public void handle(TouchInputEvent e) {
			// myLoopSeen is never reset, so only the first tap on a plane starts a loop series and
			// later taps do nothing.
			if (myLoopSeen) return;
			myLoopSeen = true;
			rotationTargetSpeed = 0.0026179939f;
			rotationAcceleration = 1.7453293e-06f;
			targetSpeed = speed * RandomUtils.randomFloat(3.5f, 5);
			myState = LOOP;
			// Normalizes the rotation into [0, 2π); adding 2π first keeps the remainder
			// non-negative, e.g. -0.05 becomes about 6.233.
			myStartRotation = (float)((getRotation() + Math.PI * 2) % (Math.PI * 2));
			myLoopCount = 1;
			// With r uniform in [0, 1): r below 0.05 gives 3 loops (5%), 0.05 up to 0.2 gives 2
			// (15%), and the rest gives 1 (80%).
			float r = (float)Math.random();
			if (r < 0.05)
				myLoopCount = 3;
			else if (r < 0.2)
				myLoopCount = 2;
		}
	};

	private EventListener onStageModelChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			ValueEvent e = (ValueEvent)event;
			// Stage model changes can still arrive after disposal, so they are ignored then.
			if (isDisposed())
				return;
			
			YoStageModelDelta delta = (YoStageModelDelta)e.value;
			if (delta.all || delta.light) {
				updateLight();
			}
			
		}

	};

	public Signal onExit = new Signal();

	protected int myState = IDLE;

	public float speed = 0.05f;
	public float preferredSpeed = 0.05f;
	public float targetSpeed = 0.05f;
	public float acceleration = 0.0002f;
	public float manualRotationSpeed = 5;

	public float rotationSpeed = 0;
	public float rotationTargetSpeed = 0;
	public float rotationAcceleration = 1.7453293e-06f;

	public float identityDistance = 1000;
	public float identityScale = 0.5f;
	private boolean myLoopSeen = false;
	private int myLoopCount = 0;

	private TapListener myTapListener = new TapListener();
	private float myStartRotation;

	public Airplane(Landscape landscape, DisplayContainer mc) {
		super(landscape, mc);

		
		name = "airplane-" + ourCounter++;
		setMcDirection(1);
		distance = 1000;
		setInteractive(true);

	}

	@Override
	protected void doAdded() {
		super.doAdded();
		if (myLandscape != null) {
			myLandscape.getStageModel().onChange.add(onStageModelChange);
		}
		myTapListener.attach(this, onTap);
		updateLight();
	}

	@Override
	protected void doDispose() {
		if (isDisposed()) {
			AppLog.error("Airplane.dispose(), already disposed, skipped");
			return;
		}
		super.doDispose();
	}

	@Override
	protected void doRemoved() {
		if (myLandscape != null) {
			myLandscape.getStageModel().onChange.removeListener(onStageModelChange);
		}
		myTapListener.detach();
		super.doRemoved();
	}

	public void down() {
		setRotation(getRotation() + manualRotationSpeed * Direction.sign(getDirection()));
	}

	public void exited() {
		dispose();
	}

	@Override
	public void setColor(int $value) {
		
		getContainer().getChildByName("color").setColorLight($value);
	}

	@Override
	public void tick(float dt) {
		super.tick(dt);

		boolean loopCompleted = false;
		if (rotationSpeed != 0) {
			// The turn is multiplied by the direction's sign, and start and end angles are
			// normalized the same way as myStartRotation so they can be compared.
			float turn = (-rotationSpeed * Direction.sign(getDirection())) * dt;
			float startR = (float)((getRotation() + Math.PI * 2) % (Math.PI * 2));
			float endR = (float)((startR + turn + Math.PI * 2) % (Math.PI * 2));
			boolean passedStart = false;
			// The step counts as passing the start angle when it lands on it or when isInRange
			// finds it between startR and endR, with turn < 0 giving the direction of travel.
			if (endR == myStartRotation || MathUtils.isInRange(startR, endR, myStartRotation, turn < 0)) {
				passedStart = true;
			}
			boolean passedInverted = false;
			if (endR == (float)Math.PI || MathUtils.isInRange(startR, endR, (float)Math.PI, turn < 0)) {
				passedInverted = true;
			}

			// slow the rotation down for the second half of the last loop
			if (passedInverted && myLoopCount == 1) {
				rotationTargetSpeed = 0.0006981317f;
				rotationAcceleration = 1.0471975e-06f;
			}

			setRotation(endR);
			loopCompleted = passedStart;
		}

		if (myState == LOOP) {
			if (rotationSpeed != rotationTargetSpeed) {
				float rDt = ((rotationSpeed < rotationTargetSpeed ? rotationAcceleration : -rotationAcceleration) * dt);
				// The speed moves toward its target unless the step would reach or overshoot it,
				// in which case it snaps to the target.
				if ((rotationTargetSpeed - (rotationSpeed + rDt)) * rDt > 0) {
					rotationSpeed += rDt;
				} else {
					rotationSpeed = rotationTargetSpeed;
				}
			}

			// When the count reaches zero, rotation stops and the state returns to IDLE, but
			// targetSpeed keeps its raised value. With one loop left, there is a 50% chance that
			// target speed is raised by another 20%.
			if (loopCompleted) {
				--myLoopCount;
				if (myLoopCount == 0) {
					myState = IDLE;
					rotationSpeed = 0;
					rotationTargetSpeed = 0;
				} else if (Math.random() < 0.5 && myLoopCount == 1)
					targetSpeed *= 1.2;
			}

		}

		if (speed != targetSpeed) {
			float strt = (speed < targetSpeed ? acceleration : -acceleration) * dt;
			// Example: speed 0.04, target 0.05, acceleration 0.0002, dt 16 gives a step of 0.0032.
			// The remainder 0.0068 is positive, so the step is added and the speed becomes 0.0432.
			if ((targetSpeed - (speed + strt)) * strt > 0) {
				speed += strt;
			} else {
				speed = targetSpeed;
			}
		}

		// Example: distance 2000 with identityDistance 1000 gives 0.5, so farther planes move more
		// slowly on screen.
		float scale = identityDistance / distance;

		float r = getRotation();
		// Direction 2 turns the heading by π. At rotation 0, direction 1 gives dx = -1 (moving
		// left) and direction 2 gives dx = 1 (moving right).
		if (getDirection() == 2) {
			r += Math.PI;
		}

		float dx = (float)-Math.cos(r);
		float dy = (float)-Math.sin(r);
		dx = dx * speed * dt * scale;
		dy = dy * speed * dt * scale;

		setX(getX() + dx);
		setY(getY() + dy);

		// The plane exits only after its whole width is past the edge and it is not looping, so a
		// loop that swings it off screen does not end it.
		if (dx < 0) {
			if (getX() + getWidth() < 0 && myState != LOOP) {
				exited();
			}
		} else if (getX() - getWidth() > myLandscape.getWidth() && myState != LOOP) {
			exited();
		}

	}

	public void up() {
		setRotation(getRotation() - manualRotationSpeed * Direction.sign(getDirection()));
	}


	protected void updateLight() {
		if (myLandscape == null)
			return;
		float aDistance = distance + 1000;
		float[] clr = requestColorTransform();
		myLandscape.getStageModel().findColorTransform(clr, aDistance);
		applyColorTransform();

	}

	
}
