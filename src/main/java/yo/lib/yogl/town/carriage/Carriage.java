/*
 * Defines a slow vehicle that plays a random baby sound when tapped and counts its taps. At
 * initialisation it turns both wheels to random angles. tick moves it only while myState is 1.
 */
package yo.lib.yogl.town.carriage;

import app.display.TouchInputEvent;

import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;

import yo.lib.yogl.town.Vehicle;
import yo.lib.yogl.town.car.CarColor;
import yo.lib.yogl.town.car.CarSound;
import yo.lib.yogl.town.street.StreetLife;

public class Carriage extends Vehicle {
	
	private int myTapCount = 0;
	
	public Carriage(StreetLife streetLife) {
		// The third argument is 0.35, where the car classes use the two-argument constructor.
		super(streetLife, "CarriageSymbol", 0.35f);
		setIdentityWidth(85);
		setWheelRadius(11.975f);
		setColor(RandomUtils.pickInt(CarColor.CUTE));
		honkSoundNames = CarSound.CUTE;
	}
	
	@Override
	public void doDispose() {
		super.doDispose();
	}
	
	@Override
	public void randomise(){
		super.randomise();
	}
	
	@Override
	protected void doInitVehicle() {
		super.doInitVehicle();
		
		// 360 * random * PI / 180 gives a value between 0 and 2π, so each wheel starts at its own
		// random angle.
		myWheel1.setRotation((float)(360 * Math.random() * Math.PI/180));
		myWheel2.setRotation((float)(360 * Math.random() * Math.PI/180));
	}
	
	@Override
	protected void doTapSound() {
		// The number from randomInt is padded before it is appended, giving names of the form
		// baby-NN.
		startSound("baby-" + StringUtils.padTwoDigits(RandomUtils.randomInt(1, 10)));
	}
	
	@Override
	protected void onTap(TouchInputEvent event){
		super.onTap(event);
		myTapCount++;
	}

	@Override
	public void tick(float dt) {
		super.tick(dt);
		// State 0 and any state other than 1 leave the carriage where it is; only state 1 advances
		// its motion.
		switch(myState){
			case 0:
				break;
			case 1:
				tickMotion(dt);
				break;
		}
	}


}
