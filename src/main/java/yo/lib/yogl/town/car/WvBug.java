/*
 * Defines a small car: its size, wheel radius, headlight, a random BUG colour and the CUTE honk
 * sounds.
 */
package yo.lib.yogl.town.car;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.street.StreetLife;

public class WvBug extends Car {

	public WvBug(StreetLife streetLife) {
		super(streetLife, "WvBugSymbol");
		setIdentityWidth(147);
		setWheelRadius(11.75f);
		addHeadlight(67, -26);
		setColor(RandomUtils.pickInt(CarColor.BUG));
		honkSoundNames = CarSound.CUTE;
	}


}
