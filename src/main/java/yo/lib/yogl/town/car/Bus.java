/*
 * Builds a bus that is wider and slower than the Car defaults and has its own headlight, ground
 * light point and honk sound. When the vehicle is initialised, the second-deck parts of the body
 * and cabin are hidden unless doubleDecker is set.
 */
package yo.lib.yogl.town.car;

import app.display.DisplayContainer;

import yo.lib.yogl.town.street.StreetLife;

public class Bus extends Car {
	/**
	 * Read only in doInitVehicle, so it must be set before that runs.
	 */
	public boolean doubleDecker = false;

	public Bus (StreetLife streetLife) {
		super(streetLife, "BusSymbol");

		setIdentityWidth(380);
		setWheelRadius(23.2f);
		setSpeedRange(0.1f, 0.1f);
		addHeadlight(189, -32);
		setGroundLightPoint(35, 25);

		honkSoundNames = new String[]{"honk-bus"};
	}

	protected void doInitVehicle () {
		super.doInitVehicle();

		// A double decker keeps every layer visible.
		if (doubleDecker) return;

		DisplayContainer bodyContainer = (DisplayContainer)getContainer().getChildByName("body");
		bodyContainer.getChildByName("body2").setVisible(false);
		bodyContainer.getChildByName("backOverlay2").setVisible(false);
		bodyContainer.getChildByName("roof2").setVisible(false);

		DisplayContainer cabinContainer = (DisplayContainer)getContainer().getChildByName("cabin");
		cabinContainer.getChildByName("cabin2").setVisible(false);
	}

	protected void doTapSound () {
		if (myState == 2) honk("bus_applause", 10); else honk("bus_ouch", 10);
	}
}
