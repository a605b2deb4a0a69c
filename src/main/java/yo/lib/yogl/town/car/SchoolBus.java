/*
 * Defines a long, slow bus with a cabin of up to seven children. The constructor shows each child
 * at random, once per bus. doTapSound picks its sound from the vehicle state. doUpdateCabinLight
 * lights the cabin body and the children that are shown.
 */
package yo.lib.yogl.town.car;

import app.display.DisplayObject;
import app.display.DisplayContainer;

import yo.lib.yogl.town.street.StreetLife;

public class SchoolBus extends Car {
	private final static int KID_COUNT = 7;

	public SchoolBus(StreetLife streetLife) {
		super(streetLife, "SchoolBusSymbol");
		setIdentityWidth(386);
		setWheelRadius(23.2f);
		// The minimum and maximum speed are equal, so the bus always moves at 0.1.
		setSpeedRange(0.1f, 0.1f);
		addHeadlight(178, -39);
		setGroundLightPoint(35, 25);
		honkSoundNames = new String[]{"honk-bus"};
		
		DisplayContainer cabin = (DisplayContainer)getContainer().getChildByName("cabin");
		DisplayContainer kids = (DisplayContainer)cabin.getChildByName("kids");
		for(int i = 0; i < KID_COUNT; i++){
			// Each child is shown with a probability of 0.8, so a bus carries about 5.6 children
			// on average.
			boolean visible = Math.random() < 0.8;
			// Children are found by the names k1 to k7, which the symbol must provide.
			DisplayObject kido = kids.getChildByName("k" + (i + 1));
			kido.setVisible(visible);
		}
	}
	
	@Override
	protected void doTapSound(){
		// State 2 gives the applause sound, and every other state gives the ouch sound.
		if (myState == 2){
			honk("bus_applause");	
		}
		else {
			honk("bus_ouch");
		}
	}
	
	@Override
	protected void doUpdateCabinLight(DisplayObject cabin) {
		DisplayContainer cabinContainer = (DisplayContainer)cabin;
		DisplayObject body = cabinContainer.getChildByName("body");
		// The body takes the air light, while the children take the plain light.
		body.setColorTransform(myAirLight);
		
		DisplayContainer kids = (DisplayContainer)cabinContainer.getChildByName("kids");
		for(int i = 0; i < KID_COUNT; i++){
			DisplayObject kido = kids.getChildByName("k" + (i + 1));
			if(kido.isVisible()){
				kido.setColorTransform(myLight);
			}
		}
		body.setColorTransform(myAirLight);	
	}

}
