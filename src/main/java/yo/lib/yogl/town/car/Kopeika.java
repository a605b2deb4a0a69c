/*
 * Kopeika is a car fully set up in its constructor, with a fixed width, a 12-unit wheel radius,
 * one headlight, a random CarColor.CUTE color and cute honk sounds.
 */
package yo.lib.yogl.town.car;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.street.StreetLife;

public class Kopeika extends Car {
	
	private static final float WHEEL_RADIUS = 12f;

	public Kopeika(StreetLife streetLife) {
		super(streetLife, "KopeikaSymbol");
		setIdentityWidth(155);
		setWheelRadius(WHEEL_RADIUS);
		addHeadlight(78, -30);
		setColor(RandomUtils.pickInt(CarColor.CUTE));
		honkSoundNames = CarSound.CUTE;
	}

}
