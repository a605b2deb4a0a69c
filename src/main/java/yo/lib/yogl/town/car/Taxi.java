/*
 * Defines a car that becomes a taxi when the taxi flag is set before initialisation. A taxi gets a
 * fixed colour and extra tap sounds. updateLight shows the roof light and the checkers only for
 * taxis and lights each of them.
 */
package yo.lib.yogl.town.car;

import app.display.DisplayObject;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.street.StreetLife;

public class Taxi extends Car {
	
	public Taxi(StreetLife streetLife) {
		super(streetLife, "TaxiSymbol");
		setIdentityWidth(174);
		setWheelRadius(12.85f);
		addHeadlight(85, -34);		
		honkSoundNames = new String[] {"honk-chrysler"};
	}

	public boolean taxi = false; //to be set before init

	@Override
	protected void doInitVehicle() {
		super.doInitVehicle();
		if(taxi){
			setColor(0xffc000);
			tapSoundNames = new String[] {"honk-chrysler", "taxi_driver-01", "taxi_driver-02", "taxi_driver-03"};
		}
		else if(myColor == -1){
			setColor(RandomUtils.pickInt(CarColor.TAXI));
		}
	}

	@Override
	protected void updateLight() {
		super.updateLight();
		DisplayObject taxiLight = getContainer().getChildByName("taxi_light");
		// Visibility is set again on every light update, so a change to the taxi flag shows up
		// here without a new initialisation.
		taxiLight.setVisible(taxi);
		if(taxiLight.isVisible()){
			taxiLight.setColorTransform(myAirLight);	
		}
		
		DisplayObject checkers = getContainer().getChildByName("checkers");
		checkers.setVisible(taxi);
		if(checkers.isVisible()){
			checkers.setColorTransform(myLight);
		}
	}

}
