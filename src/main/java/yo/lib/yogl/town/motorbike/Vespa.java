package yo.lib.yogl.town.motorbike;

import app.display.Point2;

import yo.lib.yogl.town.street.StreetLife;

/**
 * Sets up a scooter body like the other motorbike, and also gives it its own preferred
 * acceleration and four honk sounds.
 */
public class Vespa extends Motorbike {
	private static final float ACCELERATION = 0.0001f;

	public Vespa(StreetLife streetLife) {
		super(streetLife, "VespaSymbol");

		float vectorScale = streetLife.getLandscape().getVectorScale();
        float art2Vector = 0.35f * vectorScale;

		setIdentityWidth(160);

		setSpeedRange(0.06f, 0.15f);

        myDriverSitPoint = new Point2(-30 * art2Vector, -72 * art2Vector);
        myPassengerSitPoint = new Point2(-60 * art2Vector, -72 * art2Vector);
        addHeadlight(42, -91);
        setGroundLightPoint(140, 50);

        // Scaling by the vector scale keeps acceleration in proportion to the drawn size.
        myPreferredAcceleration = ACCELERATION * vectorScale;
		honkSoundNames = new String[] { "vespa-01", "vespa-02", "vespa-03", "vespa-04" };
	}
}
