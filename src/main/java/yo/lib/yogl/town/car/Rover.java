/*
 * Defines a car with its own two-colour palette, its size, wheel radius, headlight and honk sound.
 */
package yo.lib.yogl.town.car;

import yo.lib.yogl.town.street.StreetLife;

public class Rover extends Car {
	private static final int[] COLORS = new int[] {0x222222, 0x215421};

	public Rover(StreetLife streetLife) {
		super(streetLife, "RoverSymbol");
		
		setIdentityWidth(166);
		setWheelRadius(14.8f);
		addHeadlight(77, -33);
		// Math.random() is below 1, so the index is always 0 or 1.
		setColor(COLORS[(int)(Math.random() * COLORS.length)]);
		honkSoundNames = new String[] {"honk-rover"};
	}


}
