/*
 * Simulates one gift particle in per-frame steps. The host builds it around a display object, sets
 * its position, speeds, ground level and rotation, and then calls start, which records the
 * starting scale and registers the particle with the host. Each tick applies the host's gravity
 * above the ground and friction along it, bounces with elasticity, and writes position and
 * rotation to the display object. Once both speeds reach zero, stop removes the particle from the
 * host's list and clears running, which the host's loop checks.
 */
package yo.lib.yogl.town.man.moroz;

import app.display.DisplayContainer;
import app.display.DisplayObject;

/**
 * Частица подарка (коробка, звезда или лента). Летит под действием ускорения хоста,
 * отскакивает от земли, тормозит и вращается, а после остановки сообщает хосту.
 */
public class GiftParticle {

	public GiftParticle(GiftParticleHost myHost, DisplayContainer myMc) {
		this.myHost = myHost;
		this.myMc = myMc;
		// The name uses the per-instance id from the instance initializer, which runs before the
		// constructor body, so each particle gets a distinct name.
		this.myMc.name = "particle-" + myId;
		((DisplayContainer) this.myMc).setInteractive(false);
	}

	public DisplayObject getMc() {
		return myMc;
	}

	public void start() {
		running = true;
		myStartScaleX = myMc.getScaleX();
		myStartScaleY = myMc.getScaleY();
		myHost.particleStarted(this);
	}

	public void stop() {
		myHost.particleStopped(this);
		running = false;
	}

	public void tick(float dt) {
		// Clamping the step after a long frame gap keeps a particle from jumping far in one tick.
		if (dt > 50f) {
			dt = 50f;
		}
		float acceleration = 0;
		if (y < yGround) {
			acceleration = myHost.groundAcceleration * myHost.scale;
		}
		float timeSlice = acceleration * dt;
		if (y == yGround && xSpeed != 0) {
			float k = -1.5f;
			// Friction is proportional to speed and opposite to it: xSpeed 0.02 with dt 16 gives
			// dxSpeed -0.00048.
			float frictionAcceleration = k * xSpeed / 1000f;
			float dxSpeed = frictionAcceleration * dt;
			// A step that would flip the sign stops the particle at zero instead of reversing it.
			if ((dxSpeed + xSpeed) * xSpeed < 0) {
				xSpeed = 0;
				dxSpeed = 0;
			}
			xSpeed += dxSpeed;
		}
		if (ySpeed * (ySpeed + timeSlice) == -1) {
			timeSlice = 0;
		}
		// Gravity is withheld for a step that would carry the particle below its ground.
		if (y + (ySpeed + timeSlice) * dt > yGround) {
			timeSlice = 0;
		}
		ySpeed += timeSlice;
		x += xSpeed * dt;
		y += ySpeed * dt;
		if (ySpeed > 0) {
			if (y > yGround) {
				// On landing, the particle snaps to the ground, keeps 75 percent of its horizontal
				// speed and reverses its vertical speed scaled by elasticity: ySpeed 0.5 with
				// elasticity 0.4 becomes -0.2.
				y = yGround;
				xSpeed = (float) (xSpeed * 0.75);
				ySpeed = ySpeed * elasticity;
				ySpeed = -ySpeed;
				float minY = myHost.scale * 0.01f;
				if (Math.abs(ySpeed) < minY) {
					ySpeed = 0;
					if (xSpeed == 0) {
						stop();
						return;
					}
				}
			}
		}
		// Rest thresholds scale with the host scale, so larger scenes stop particles at
		// proportionally larger speeds.
		float minX = myHost.scale * 0.005f;
		if (Math.abs(xSpeed) < minX) {
			xSpeed = 0;
			if (ySpeed == 0) {
				stop();
				return;
			}
		}
		float dRotation = 0.15f * xSpeed / myHost.scale;
		if (!box || xSpeed == 0 || Math.abs(dRotation) >= 0.0055f) {
			// вращение следует за горизонтальной скоростью
		} else if (rotation != 0) {
			// медленная коробка докатывается до нулевого угла
			dRotation = 0.0055f;
			if (xSpeed <= 0) {
				dRotation = -dRotation;
			}
			// The rolling box stops at a full turn, or at zero when turning backwards, so it
			// settles at angle 0.
			double newVal = rotation + dRotation * dt;
			if (dRotation > 0 && newVal > Math.PI * 2 || dRotation < 0 && newVal < 0) {
				rotation = 0;
				dRotation = 0;
			}
		} else {
			dRotation = 0;
		}
		// Adding a full turn before the modulo keeps the angle non-negative after small negative
		// steps.
		rotation = (float) ((rotation + dRotation * dt + Math.PI * 2) % (Math.PI * 2));
		myMc.setX(x);
		myMc.setY(y);
		myMc.setRotation(rotation);
	}

	public float x = 0;
	public float y = 0;
	public float xSpeed = 0;
	public float ySpeed = 0;
	public float rotation = 0;
	public float elasticity = 0.4f;
	public float stripeRotation = 0;
	public float stripeRotationSpeed = 0.6f;
	public float yGround = 0;
	public boolean box = false;
	public boolean stripe = false;
	public boolean running = false;
	private long myId;
	private GiftParticleHost myHost;
	private float myStartScaleX;
	private float myStartScaleY;
	protected DisplayObject myMc;
	private static long ourId = 0;

	{
		// The static counter is shared by all particles.
		myId = ourId++;
	}
}
