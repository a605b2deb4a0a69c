/*
 * Defines a plain car: its size, headlight position, a random colour from the POBEDA palette and
 * its honk sound.
 */
package yo.lib.yogl.town.car;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.street.StreetLife;

public class Pobeda extends Car {

	public Pobeda(StreetLife streetLife) {
		super(streetLife, "PobedaSymbol");
		setIdentityWidth(180);
		addHeadlight(82, -28);
		setColor(RandomUtils.pickInt(CarColor.POBEDA));
		honkSoundNames = new String[] {"honk-chrysler"};
	}

}
