/*
 * Static part drawn from the groundTrees_mc image, snowed in winter, whose parallax distance
 * equals its drawing distance of 800.
 */
package landscape.ambient;

import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

/**
 * The row of trees standing on the ground behind the house, white in winter.
 */
public class GroundTreesPart extends StaticObjectPart {
	public static final float DISTANCE = 800;

	public GroundTreesPart() {
		super("groundTrees_mc", DISTANCE);
		snowInWinter = true;
		setParallaxDistance(DISTANCE);
	}
}
