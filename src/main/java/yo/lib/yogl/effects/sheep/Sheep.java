/*
 * A single sheep that wanders in straight steps toward random points inside its flock's moving
 * pivot rectangle. Each step picks a target, derives a speed and splits it into x and z
 * velocities. tick moves the sheep until the distance covered passes the step length, then starts
 * the next step. updateLight tints the sheep with its own colour combined with the flock's air
 * matrix.
 */
package yo.lib.yogl.effects.sheep;

import app.color.ColorMatrix;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.Rectangle;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeActor;

public class Sheep extends LandscapeActor {

	/**
	 * Base tint. The flock sets one random sheep to a darker grey before the first light update.
	 */
	public int color = 0xcccccc;
	
	private SheepFlock myFlock;
	private Point2 myTargetPoint = new Point2();
	private float mySpeed = 0;
	private float myStepLength = Float.NaN;
	private float myStepProgress = 0;
	private float[] lightColor = ColorMatrix.identityMatrix();

	public Sheep (SheepFlock flock, Landscape landscape, DisplayObject content) {
		super(landscape, content);
		
		myFlock = flock;
	}
	
	private void onStepFinish () {
		myStepProgress = 0;
		myStepLength = 0;
		startNextStep();
	}

	/**
	 * The target's y is projected to z. A stopped sheep starts at 0.001 per ms. A fast sheep stays
	 * fast with probability 0.7, and a slow one speeds up with probability 0.2, to a random speed
	 * between 0.002 and 0.007.
	 */
	private void startNextStep () {
		Rectangle aroundRect = myFlock.getPivotRect();
		Point2 newPos = myFlock.randomisePointInsideArea(aroundRect);
		
		myTargetPoint.x = newPos.x;
		myTargetPoint.y = getProjector().solve(newPos.y);
		if(mySpeed == 0) mySpeed = 0.001f;
		else {
			// to speed up or not to speed up: that is the question
			float probability = mySpeed > 0.001f ? 0.7f : 0.2f;
			if(Math.random() < probability) mySpeed = (float)((Math.random()*5 + 2)/1000);
			else mySpeed = 0.001f;
		}
		mySpeed *= myFlock.vectorScale;
		float dx = myTargetPoint.x-getX();
		float dz = myTargetPoint.y-getZ();
		myStepLength = (float)Math.sqrt(dx*dx + dz*dz);
		myStepProgress = 0;
		// Splits the speed along the step direction. For example, dx 30, dz 40 gives length 50. At
		// speed 0.001, xSpeed is 0.0006 and zSpeed is 0.0008, and the step ends after 50000 ms.
		xSpeed = dx*mySpeed/myStepLength;
		zSpeed = mySpeed*dz/myStepLength;
	}

	@Override
	protected void doDispose () {
		super.doDispose();
	}
	
	public void start() { startNextStep(); }
	
	@Override
	public void tick (float dt) {
		super.tick(dt);
		if(mySpeed != 0) {
			// Progress adds speed times dt, the same distance the x/z velocities cover, so it ends
			// the step when the target is passed.
			myStepProgress += mySpeed*dt;
			if(myStepProgress > myStepLength) {
				onStepFinish();
			}
			else {
				setX(getX()+xSpeed*dt);
				setZ(getZ()+zSpeed*dt);
			}
		}
	}
	
	/**
	 * Colours the sheep: the colour offset weighted by smoothAlfa, then multiplied by the air
	 * matrix.
	 */
	public void updateLight (float[] airColor, float smoothAlfa) {
		ColorMatrix.setColorOffset(lightColor, color, smoothAlfa);
		ColorMatrix.multiplyMatrices(lightColor, airColor);
		ColorMatrix.applyColorTransform(getContent(), lightColor);
	}

}
