/*
 * Defines a car with a sport and a coupe body, picked by the style field when the vehicle is
 * initialised. The constructor sets its size, headlight, wheel radius, random colour and sounds.
 * updateLight reuses the body references cached in doInitVehicle, so it depends on that method
 * having run first.
 */
package yo.lib.yogl.town.car;

import app.display.DisplayObject;

import app.color.ColorMatrix;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.street.StreetLife;

public class Mustang extends Car {
	public static final int SPORT = 0;
	public static final int COUPE = 1;
	
	/**
	 * Must be set before doInitVehicle runs, because that is the only place it is read.
	 */
	public int style = COUPE;
	private DisplayObject mySportDob;
	private DisplayObject myCoupeDob;


	public Mustang(StreetLife streetLife) {
		super(streetLife, "MustangSymbol");
		setIdentityWidth(167);
		
		addHeadlight(81, -25);
		setWheelRadius(13);
		setColor(RandomUtils.pickInt(CarColor.MUSTANG));
		tapSoundNames = new String[] {"sport_revv-01", "sport_revv-02"};
		honkSoundNames = new String[] {"honk-chrysler"};
	}
	
	@Override
	protected void doInitVehicle(){
		mySportDob = getContainer().getChildByName("sport");
		myCoupeDob = getContainer().getChildByName("coupe");
		// Exactly one body is shown for SPORT or COUPE; any other value hides both.
		mySportDob.setVisible(style == SPORT);
		myCoupeDob.setVisible(style == COUPE);
	}

	@Override
	protected void updateLight() {
		super.updateLight();
		// Color is applied as a tint offset and the light multiplied into the same matrix, then both
		// bodies get it, hidden or not.
		ColorMatrix.setTintOffset(myTintTransform, myColor);
		ColorMatrix.multiplyMatrices(myTintTransform, myLight);
		
		mySportDob.setColorTransform(myTintTransform);
		mySportDob.applyColorTransform();
		myCoupeDob.setColorTransform(myTintTransform);
		myCoupeDob.applyColorTransform();
	}

}
