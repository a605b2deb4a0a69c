/*
 * Sets up a motorbike body with its symbol, width, speed range, headlight and ground light points
 * and honk sounds, and places the driver and passenger seats in scaled art coordinates.
 */
package yo.lib.yogl.town.motorbike;

import app.display.Point2;

import yo.lib.yogl.town.street.StreetLife;

public class Harley extends Motorbike {
	public Harley(StreetLife streetLife) {
		super(streetLife, "HarleySymbol");

        setIdentityWidth(204);
        float vectorScale = streetLife.getLandscape().getVectorScale();
        float art2Vector = 0.35f * vectorScale;

        // Seat offsets are art units times 0.35 times the landscape vector scale, so at vector
        // scale 1 the driver sits at (-19.95, -21).
        myDriverSitPoint = new Point2(-57 * art2Vector, -60 * art2Vector);
        myPassengerSitPoint = new Point2(-85 * art2Vector, -62 * art2Vector);

		setSpeedRange(0.06f, 0.15f);

        addHeadlight(48, -83);

        setGroundLightPoint(120, 40);
		
		honkSoundNames = new String[] { "harley-01", "harley-02" };
	}
}
