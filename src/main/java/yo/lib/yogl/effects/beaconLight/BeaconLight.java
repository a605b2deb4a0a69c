/*
 * Draws a rotating beacon: a ray quad under a lamp quad. Each tick advances the angle, which
 * BeaconRay turns into the ray's vertex positions, and derives the lamp's brightness from the same
 * angle; updateLight then applies ctv to the ray and a brightness-scaled matrix to the lamp.
 */
package yo.lib.yogl.effects.beaconLight;

import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.Stage;
import app.display.TexturedQuad;
import app.runtime.AppLog;

public class BeaconLight extends DisplayContainer {
	
	public static final String LAMP_ID="BeaconLight_Lamp";
	public static final String RAY_ID="BeaconLight_Ray";
	
	private TexturedQuad myLampImage;	
	private TexturedQuad myRayImage;		
	
	private float myAngle=0f;
	/**
	 * Degrees added per tick, divided by AppLog.timeScale.
	 */
	private float myAngleDelta=1.7f;
	private BeaconRay myRayLight;
	
	/**
	 * After changing it, call ctvUpdated so both quads pick it up.
	 */
	public float[] ctv=ColorMatrix.identityMatrix();
	private float myLampAlpha=1;
	
	public BeaconLight(TexturedQuad lampImage,TexturedQuad rayImage) {
		setInteractive(false);		
		myLampImage=lampImage;
		myRayImage=rayImage;
		
		myRayLight=new BeaconRay(rayImage);
		
		addChild(myRayImage);
		myRayLight.setAngle(myAngle);
		addChild(myRayImage);
		addChild(myLampImage);		
	}	
	
	private void updateLight() {
		float[] colorMatrix=Stage.current().baseMatrix;
		ColorMatrix.scaleMatrix(ctv, myLampAlpha, false,colorMatrix);
		myLampImage.setColorTransform(colorMatrix);
		myRayImage.setColorTransform(ctv);				
	}
		
	public void ctvUpdated() {
		updateLight();
	}
		
	
	public void setAngle(float angle) {
		myAngle=angle;
		myRayLight.setAngle(myAngle);
	}

	public void setAngleDelta(float angleDelta) {
		myAngleDelta=angleDelta;
	}

	public void setRayFarHeight(float rayFarHeight) {
		myRayLight.setRayFarHeight(rayFarHeight);
	}

	public void setRayLength(float rayLength) {
		myRayLight.setRayLength(rayLength);		
	}

	public void setRayNearHeight(float rayNearHeight) {
		myRayLight.setRayNearHeight(rayNearHeight);
	}

	public void setVectorScale(float vectorScale) {
		myRayLight.vectorScale=vectorScale;
	}

	public void tick(float timeMillis) {
		// Wraps to exactly 0 once past 360 and drops the remainder: 359.5 plus 1.7 gives 0, not
		// 1.2.
		float newAngle=myAngle+myAngleDelta/AppLog.timeScale;
		setAngle(newAngle>360?0:newAngle);		

		// The lamp only shines while the ray points to the front half of the circle.
		myLampAlpha=0;
		// At 60 degrees the alpha is 0.5; at 0 it is 1.
		if (myAngle<90 || myAngle>270)
			myLampAlpha=(float) Math.cos(myAngle*Math.PI/180);
		

		updateLight();						
	}
	
	@Override
	public void doDispose() {		
	}
}
