/*
 * Static part for the house at distance 600. When it initialises, it adds a chimney smoke part at
 * a fixed point multiplied by the vector scale.
 */
package landscape.ambient;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

/**
 * The house of the village, with smoke from its chimney.
 */
public class LocationSession extends StaticObjectPart {
	/**
	 * Shared by the house and the things next to it, so they shift together.
	 */
	public static final float PARALLAX_DISTANCE = 600;
	private static final float CHIMNEY_X = 585;
	private static final float CHIMNEY_Y = 700;

	public LocationSession(String path) {
		super(path, PARALLAX_DISTANCE);
		snowInWinter = true;
	}

	@Override
	protected void doInit() {
		float vs = getVectorScale();
		// Example: at vector scale 2 the smoke sits at 1170, 1400.
		Landscape.addHouseSmokePart(this, CHIMNEY_X * vs, CHIMNEY_Y * vs, vs);
	}
}
